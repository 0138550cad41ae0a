/*
 * Forwards title, progress and file chooser events from the web view to optional listeners. Each
 * listener field stays null until its setter is called, and every callback checks for null before
 * forwarding. Both file chooser paths, the single-Uri openFileChooser and the array-based
 * onShowFileChooser, go to the same FileChooserListener.
 */
package com.fenralia.jsbridge.client;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class BridgeChromeClient extends WebChromeClient {

    private ProgressListener progressListener;
    private FileChooserListener fileChooserListener;
    private TitleListener titleListener;


    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (titleListener != null) {
            titleListener.onReceivedTitle(view, title);
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setFileChooserListener(FileChooserListener fileChooserListener) {
        this.fileChooserListener = fileChooserListener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Unlike the title hook, the listener runs before the superclass sees the progress value.
        if (progressListener != null) {
            progressListener.onProgressChanged(view, newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    /**
     * With no listener the callback is answered with null at once, so it is not left without a
     * reply.
     */
    public void notifyFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        if (fileChooserListener != null) {
            fileChooserListener.onOpenFileChooser(valueCallback, acceptType);
        } else {
            valueCallback.onReceiveValue(null);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // The capture argument is dropped; only the accept type reaches the listener.
        notifyFileChooser(valueCallback, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (fileChooserListener != null) {
            // The listener takes over filePathCallback and has to call onReceiveValue on it later;
            // fileChooserParams is not passed on.
            fileChooserListener.onShowFileChooser(filePathCallback);
        }


        // Reports the chooser as handled only when a listener is set to answer filePathCallback;
        // otherwise the web view cancels the file input itself.
        return fileChooserListener != null;
    }

    public interface ProgressListener {
        void onProgressChanged(WebView view, int newProgress);
    }

    public interface TitleListener {
        void onReceivedTitle(WebView view, String title);
    }

    /**
     * onShowFileChooser receives a callback for a Uri array, while onOpenFileChooser receives one
     * for a single Uri plus the accept type.
     */
    public interface FileChooserListener {
        void onShowFileChooser(ValueCallback<Uri[]> filePathCallback);

        void onOpenFileChooser(ValueCallback<Uri> valueCallback, String acceptType);
    }
}
