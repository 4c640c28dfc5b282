/*
 * Swaps between two views with a two-stage 3D flip: the shown view turns out, and when that half
 * ends the other view turns in, after which the optional Animation3DListener is told which way the
 * swap went. setup must be called first; it stores both views and marks the first as current.
 * mCurrentView is the only state slideNext and slidePrevious check, so each animates only from its
 * own starting view, and it is updated when the outgoing half ends. setVisibleWithNoAnimaiton
 * jumps straight to a view and stops both animations.
 */
package com.common.util;

import android.view.View;
import android.view.animation.Animation;

import com.common.animation.Rotate3dAnimation;

/**
 * 描述：3D旋转动画
 */
public class Rotation3DUtil {

    /** 当前显示的view */
    private View mCurrentView;
    /** 上一个view */
    private View mPreviousView;
    /** 下一个view */
    private View mNextView;
    
    /**
     * The four animations are built once and reused; their listeners and centers are set again on
     * every swap.
     */
    private Rotate3dAnimation mNextOneIn;
    private Rotate3dAnimation mNextOneOut;
    
    private Rotate3dAnimation mPreOneIn;
    private Rotate3dAnimation mPreOneOut;
    
    /**
     * Total swap time in milliseconds; each half runs for DURATION/2, which is 375 ms.
     */
    private static final long DURATION = 750;
    
    private Animation3DListener m3DListenr;
    
    /**
     * @return the m3DListenr
     */
    public Animation3DListener getM3DListenr() {
        return m3DListenr;
    }

    /**
     * @param m3dListenr the m3DListenr to set
     */
    public void setM3DListenr(Animation3DListener m3dListenr) {
        m3DListenr = m3dListenr;
    }

    /**
     * 创建前后切换用的四个旋转动画
     */
    public Rotation3DUtil(){

        // Outgoing animations start at 0 and incoming ones end at 0, with the previous side on
        // negative values and the next side on positive ones, so the values keep changing in one
        // direction across both halves of a swap.
        mPreOneOut = new Rotate3dAnimation(0, -90, 0, true);
        mNextOneIn = new Rotate3dAnimation(90, 0, 0, false);
        mNextOneOut = new Rotate3dAnimation(0, 90, 0, true);
        mPreOneIn = new Rotate3dAnimation(-90, 0, 0, false);
       
        mPreOneOut.setDuration(DURATION/2);
        mNextOneIn.setDuration(DURATION/2);
        mPreOneIn.setDuration(DURATION/2);
        mNextOneOut.setDuration(DURATION/2);
        
        // Fill-after holds each outgoing view at its end pose after it stops, so it does not snap
        // back while the other view turns in.
        mPreOneOut.setFillAfter(true);
        mNextOneOut.setFillAfter(true);
        
        mNextOneIn.setFillBefore(true);
        mNextOneIn.setFillBefore(true);
        
        
    }

    /**
     * 设置当前的,前后两个view
     * @param view1
     * @param view2
     */
    public void setup(View view1, View view2) {

        mPreviousView = view1;
        mNextView = view2;
        mCurrentView = view1;
    }
    
    public View slideNext() {
        // Runs only while the first view is current; otherwise nothing starts, but the next view
        // is still returned.
        if (mCurrentView == mPreviousView) {
            mPreOneOut.setCenterPosition(mCurrentView.getWidth() / 2, mCurrentView.getHeight() / 2);
            mPreOneOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(
                        Animation animation) {
                    // During the first half, the outgoing view is on top and the incoming one is
                    // hidden.
                    mPreviousView.bringToFront();
                    mNextView.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onAnimationRepeat(
                        Animation animation) {
                    
                }

                @Override
                public void onAnimationEnd(
                        Animation animation) {
                    mNextView.bringToFront();
                    mNextView.setVisibility(View.VISIBLE);
                    // The pivot is set to the centre of the incoming view, taken from its current
                    // size.
                    mNextOneIn.setCenterPosition(mNextView.getWidth() / 2, mNextView.getHeight() / 2);
                    mNextOneIn.setAnimationListener(new Animation.AnimationListener() {
                        
                        @Override
                        public void onAnimationStart(
                                Animation animation) {
                            
                        }
                        
                        @Override
                        public void onAnimationRepeat(
                                Animation animation) {
                            
                        }
                        
                        @Override
                        public void onAnimationEnd(
                                Animation animation) {

                            if(m3DListenr != null){
                                // false tells the listener that the swap moved to the next view.
                                m3DListenr.onAnimationEnd(false);
                            }
                        }
                    });
                    mNextView.startAnimation(mNextOneIn);
                    // The current view switches when the outgoing half ends, not when the incoming
                    // half ends.
                    mCurrentView = mNextView;
                }
            });
            mPreviousView.startAnimation(mPreOneOut);
        }
        return mNextView;
    }

    /**
     * 当前到上一个之间动画
     * @return 上一个view
     */
    public View slidePrevious() {

        // Mirror of slideNext: runs only while the second view is current, turning it out and the
        // first view in.
        if (mCurrentView == mNextView) {
            mNextOneOut.setCenterPosition(mNextView.getWidth() / 2, mNextView.getHeight() / 2);
            mNextOneOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(
                        Animation animation) {
                    mNextView.bringToFront();
                    mPreviousView.setVisibility(View.INVISIBLE);
                    
                }

                @Override
                public void onAnimationRepeat(
                        Animation animation) {
                    
                }

                @Override
                public void onAnimationEnd(
                        Animation animation) {
                    mPreviousView.bringToFront();
                    mPreviousView.setVisibility(View.VISIBLE);
                    mPreOneIn.setCenterPosition(mPreviousView.getWidth() / 2, mPreviousView.getHeight() / 2);
                    mPreOneIn.setAnimationListener(new Animation.AnimationListener() {
                        
                        @Override
                        public void onAnimationStart(
                                Animation animation) {
                            
                        }
                        
                        @Override
                        public void onAnimationRepeat(
                                Animation animation) {
                            
                        }
                        
                        @Override
                        public void onAnimationEnd(
                                Animation animation) {
                            if(m3DListenr != null){
                                // true reports a move back to the previous view.
                                m3DListenr.onAnimationEnd(true);
                            }
                        }
                    });
                    mPreviousView.startAnimation(mPreOneIn);
                    mCurrentView = mPreviousView;
                }
            });
            mNextView.startAnimation(mNextOneOut);
        }
        return mPreviousView; 
    }
    
    public void setVisibleWithNoAnimaiton(View view){
        // Clearing both animations stops any flip in progress before the views are reset.
        mNextView.clearAnimation();
        mPreviousView.clearAnimation();
        mCurrentView = view ;
        view.bringToFront();
        view.setVisibility(View.VISIBLE);
        // Any view other than mNextView, including one not passed to setup, hides mNextView; GONE
        // also removes the hidden view from layout.
        if(view != mNextView){
            mNextView.setVisibility(View.GONE);
        }else{
            mPreviousView.setVisibility(View.GONE);
        }
    }
    
    
    public interface Animation3DListener{
        
        /**
         * 3D动画结束回调函数
         * @param isPre 是否为上一个的词条
         */
        void onAnimationEnd(boolean isPre);
    }
}
