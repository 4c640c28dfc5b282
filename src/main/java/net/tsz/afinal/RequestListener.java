package net.tsz.afinal;

import android.view.View;

/**
 * Request callbacks; the progress view is passed along for the listener to update.
 */
public interface RequestListener {

    /**
     * 更新进度条
     *
     * @param percent  百分比
     * @param message  消息
     * @param progress 进度条
     */
    void onUpdate(float percent, String message, View progress);


    /**
     * 完成
     *
     * @param progress 进度条
     */
    void onComplete(View progress);

    void onError(final Exception e);

    void onProgress();
}
