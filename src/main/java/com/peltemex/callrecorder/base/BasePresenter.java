package com.peltemex.callrecorder.base;

import android.os.Handler;
import android.os.Looper;

public class BasePresenter<V extends BaseView> {

    Handler handler = new Handler(Looper.getMainLooper());
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    /**
     * Attachment is checked when posting and again when the runnable runs on the main thread, so
     * it is skipped if the view detaches before it executes.
     */
    public void runIfAttached(Runnable runnable) {
        if (isViewAttached()) {
            handler.post(() -> {
                if (isViewAttached()) runnable.run();
            });
        }
    }
}
