/*
 * A fixed-size banner that layers a HorizontalListView with a row of indicator dots in its
 * bottom-right corner. The two dot bitmaps are static, so every instance shares them and only the
 * first instance builds them. A caller builds the row with initDots and then moves the highlight
 * with setSelected, which only repaints the dots initDots has already added.
 */
package com.wellara.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.common.util.Tools;

public class AdvertiseView extends RelativeLayout {
    private HorizontalListView viewPager;
    private LinearLayout dotsParent;
    private static Bitmap selectedBmp;
    private static Bitmap unselectedBmp;
    private int selected;
    private int width;
    private int height;
    public int scrollState;

    public AdvertiseView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        init();
    }

    /**
     * The parent's specs are ignored, so the view is always measured at exactly the constructor's
     * size. For example, width 720 and height 300 give 720x300 even under wrap_content.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private void init() {
        // Both bitmaps are circles sized from 5dp that differ only in their colour arguments. Each
        // null check means only the first instance creates its bitmap.
        if (unselectedBmp == null) {
            unselectedBmp = Tools.makeCircle(Tools.getPixelByDip(getContext(), 5),
                    false, 0.0F, 255, 1, 96, 186);
        }
        if (selectedBmp == null) {
            selectedBmp = Tools.makeCircle(Tools.getPixelByDip(getContext(), 5),
                    false, 0.0F, 255, 255, 255, 255);
        }

        dotsParent = new LinearLayout(getContext());
        // The 10dp right padding and the 10dp bottom margin keep the dots away from the banner's
        // corner.
        dotsParent.setPadding(0, 0, Tools.getPixelByDip(getContext(), 10), 0);
        LayoutParams dotsLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dotsLayoutParams.bottomMargin = Tools.getPixelByDip(getContext(), 10);
        dotsLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        dotsLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        dotsParent.setOrientation(LinearLayout.HORIZONTAL);
        dotsParent.setLayoutParams(dotsLayoutParams);
        dotsParent.setGravity(Gravity.CENTER_HORIZONTAL);
        viewPager = new HorizontalListView(getContext(), width, height);

        // A RelativeLayout draws later children on top, so adding the pager first keeps the dots
        // visible over it.
        addView(viewPager);
        addView(dotsParent);
    }

    public HorizontalListView getViewPager() {
        return viewPager;
    }

    /**
     * Any existing dots are cleared first, so calling this again replaces the row instead of
     * adding to it. Each dot is 10dp square, and every dot after the first gets a 10dp left
     * margin. For example, len 3 gives a row 50dp wide. If selected is outside 0..len-1, no dot is
     * highlighted.
     */
    public void initDots(int len, int selected) {
        dotsParent.removeAllViews();
        for (int i = 0; i < len; ++i) {
            ImageView dotImage = new ImageView(getContext());
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(Tools.getPixelByDip(getContext(), 10)
                    , Tools.getPixelByDip(getContext(), 10));
            if (i == selected) {
                dotImage.setImageBitmap(selectedBmp);
            } else {
                dotImage.setImageBitmap(unselectedBmp);
            }
            if (i != 0) {
                itemParams.leftMargin = Tools.getPixelByDip(getContext(), 10);
            }

            dotImage.setLayoutParams(itemParams);
            dotImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            dotsParent.addView(dotImage);
        }
    }

    /**
     * If selected is outside the current dot count, every dot shows the unselected bitmap.
     */
    public void setSelected(int selected) {
        if (dotsParent != null) {
            for (int i = 0; i < dotsParent.getChildCount(); ++i) {
                ImageView dotImage = (ImageView) dotsParent.getChildAt(i);
                if (i == selected) {
                    dotImage.setImageBitmap(selectedBmp);
                } else {
                    dotImage.setImageBitmap(unselectedBmp);
                }
            }
        }
    }
}
