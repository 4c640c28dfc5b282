/*
 * Draws a vertical strip of short labels and turns touches on it into selections for a listener.
 * setIndeces stores the labels and redraws, dispatchDraw paints them one above another, and
 * onTouchEvent maps the touch height to a label.
 */
package com.wellara.user.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.wellara.user.R;
import com.wellara.user.utils.LogUtils;

import java.util.List;

public class IndexView extends  RelativeLayout {
	private List<String> mIndeces;
	Paint mPaint = new Paint();
	public interface OnIndexTouchedListener     {
		public void onIndexTouched(String indexText, int index);
		public void onIndexTouchDown();
		public void onIndexTouchUp();
	}
	private Context mContext = null;
	
	private OnIndexTouchedListener mListener = null;
	
	public IndexView(Context context) {
		this(context,null);
	}

	public IndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Mode 0 sets a background and 9dp grey text, but setIndeces later sets the text size to
		// 12dp.
		this.setIndexViewMode(0);
		this.setClickable(true);
	}

	
	public void setIndexViewMode(int style){
		if(0==style){
			setBackgroundResource(R.drawable.index_view_bg_iphone_style_selector);
			mPaint.setColor(Color.rgb(127, 127, 127));
			mPaint.setTextSize(LogUtils.dip2px(mContext, 9));
		}else{
			mPaint.setColor(Color.WHITE);
		}
	}
	public void setIndeces(List<String> indece) {
		this.mIndeces = indece;
		mPaint.setTextSize(LogUtils.dip2px(mContext, 12));
		mPaint.setAntiAlias(true);
		invalidate();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float measurewidth;
		int h = getHeight();
		List<String> indeces = this.mIndeces;
		if (null != indeces) {
			int count = indeces.size();
			for (int i=0; i<count; i++) {
                measurewidth = mPaint.measureText(mIndeces.get(i));
                // Each label is centred horizontally; label i has its baseline at (i + 1) * h /
                // (count + 0.5), e.g. h = 450 and count = 4 give 100, 200, 300 and 400.
                canvas.drawText(indeces.get(i), 
                        (getWidth() - measurewidth)/2, (float)((i + 1) * h / (count+0.5)), mPaint);
            }
		}
	}

	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		List<String> indeces = this.mIndeces;
		if (null != indeces && !indeces.isEmpty()) {
			int y = (int)event.getY();
	        int height = getHeight();
	        int count = indeces.size();
	        
	        // The height is split into count equal bands, then clamped into range: h = 450 and
	        // count = 4 give bands of 112.5, so y = 230 picks index 2 and y = 500 picks 3.
	        float firstItemHeight = (float) height / count;
	        int index = (int) (y / firstItemHeight);
	        if (index < 0) {
	            index = 0;
	        }
	        if (index >= count) {
	            index = count - 1;
	        }
	        String indexText = this.mIndeces.get(index);
	        // Every event first reports touch down and the touched label; the switch then adds a
	        // second touch down on ACTION_DOWN, touch up on ACTION_UP or ACTION_CANCEL, and a
	        // second onIndexTouched on ACTION_MOVE.
	        if(mListener != null) {
	        	this.mListener.onIndexTouchDown();
	            mListener.onIndexTouched(indexText, index);
	        }
			
			 switch(event.getAction()) {
             case MotionEvent.ACTION_DOWN:
                 // 手指落下
                 if(mListener != null) {
                 	this.mListener.onIndexTouchDown();
                 }
                 break;
             case MotionEvent.ACTION_CANCEL:
             case MotionEvent.ACTION_UP:
                 // 手指起来
                 if(mListener != null) {
                 	this.mListener.onIndexTouchUp();
                 }
                 break;
             case MotionEvent.ACTION_MOVE:
            	 if(mListener != null) {
                     mListener.onIndexTouched(indexText, index);
                 }
             	break;
             }
			 super.onTouchEvent(event);
		     // Returning true keeps the gesture coming to this view; with no labels it returns
		     // false, so later events of the gesture are not delivered.
		     return true;
			}
	     return false;
    }
	public void setOnIndexTouchedListener(OnIndexTouchedListener listener) {
        this.mListener = listener;
    }
}
