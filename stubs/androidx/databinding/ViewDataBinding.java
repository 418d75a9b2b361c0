/** Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime is not served here): a binding's root view. */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /**
     * Does nothing; the library's unbind detaches observed fields.
     */
    public void unbind() {
    }
}
