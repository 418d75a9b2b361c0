/** Stand-in for the Bubbles for Android library: adds bubbles to the WindowManager as overlays. */
package com.txusballesteros.bubbles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class BubblesManager {
    private final Context context;
    /**
     * The stub keeps this id but never inflates it, while the library shows this layout as the
     * drop target that removes a dragged bubble.
     */
    private final int trashLayoutResId;
    private final OnInitializedCallback initializationCallback;
    private final List<BubbleLayout> bubbles = new ArrayList<>();

    private BubblesManager(Context context, int trashLayoutResId, OnInitializedCallback callback) {
        this.context = context;
        this.trashLayoutResId = trashLayoutResId;
        this.initializationCallback = callback;
    }

    /**
     * No service is bound here: the callback is simply posted to the main looper, whereas the
     * library calls it once its bubbles service has connected.
     */
    public void initialize() {
        if (initializationCallback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initializationCallback.onInitialized();
            }
        });
    }

    public void addBubble(BubbleLayout bubble, int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        windowManager().addView(bubble, params);
        bubbles.add(bubble);
    }

    public void recycle() {
        WindowManager windowManager = windowManager();
        for (BubbleLayout bubble : bubbles) {
            windowManager.removeView(bubble);
            bubble.notifyRemoved();
        }
        bubbles.clear();
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static class Builder {
        private final Context context;
        private int trashLayoutResId;
        private OnInitializedCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTrashLayout(int layoutResId) {
            trashLayoutResId = layoutResId;
            return this;
        }

        public Builder setInitializationCallback(OnInitializedCallback callback) {
            this.callback = callback;
            return this;
        }

        public BubblesManager build() {
            return new BubblesManager(context, trashLayoutResId, callback);
        }
    }
}
