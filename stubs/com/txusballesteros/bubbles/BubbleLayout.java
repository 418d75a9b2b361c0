/** Stand-in for the Bubbles for Android library: a floating bubble view with click and remove listeners. */
package com.txusballesteros.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private OnBubbleClickListener onBubbleClickListener;
    private OnBubbleRemoveListener onBubbleRemoveListener;
    private boolean shouldStickToWall = true;

    public BubbleLayout(Context context) {
        super(context);
        init();
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBubbleClickListener != null) {
                    onBubbleClickListener.onBubbleClick(BubbleLayout.this);
                }
            }
        });
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        onBubbleClickListener = listener;
    }

    public void setOnBubbleRemoveListener(OnBubbleRemoveListener listener) {
        onBubbleRemoveListener = listener;
    }

    /**
     * The value is only stored, because this stub has no dragging, whereas the library's bubble
     * follows touch drags and, when this is true, slides to the nearest screen edge on release.
     */
    public void setShouldStickToWall(boolean shouldStick) {
        shouldStickToWall = shouldStick;
    }

    void notifyRemoved() {
        if (onBubbleRemoveListener != null) {
            onBubbleRemoveListener.onBubbleRemoved(this);
        }
    }

    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleLayout bubble);
    }

    public interface OnBubbleRemoveListener {
        void onBubbleRemoved(BubbleLayout bubble);
    }
}
