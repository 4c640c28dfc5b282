/*
 * Draws a solid downward-pointing triangle as a ShapeDrawable, 30 by 20 pixels, filled with the
 * title-bar color unless setColor changes it.
 */
package com.wellara.user.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;

import com.wellara.user.R;

@SuppressLint("WrongCall")
public final class ArrowView extends View
{
    private int width = 30, height = 20;
    protected ShapeDrawable shape;

    public ArrowView(Context context, AttributeSet attrs, View parent)
    {
        super(context, attrs);
        Path mPath = new Path();
        // The path runs (0,0) to (30,0) to (15,20) and back, a triangle with its point at the
        // bottom centre.
        mPath.moveTo(0, 0);
        mPath.lineTo(width, 0);
        mPath.lineTo(width/2, height);
        mPath.lineTo(0, 0);
        // The PathShape standard size equals the path size, so the shape is not scaled within
        // these bounds.
        shape = new ShapeDrawable(new PathShape(mPath,width,height));
        shape.getPaint().setColor(getResources().getColor(R.color.common_titlebg));
        shape.setBounds(0, 0, width, height);
    }
    public void setColor(int color){
    	shape.getPaint().setColor(color);
    }
    public Drawable getDrawable(){
    	Canvas canvas = new Canvas();
    	shape.draw(canvas);
    	onDraw(canvas);
    	return shape;
    }
}
