/** Stand-in for the data-binding runtime: maps an inflated layout to its generated binding. */
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /**
     * Takes no DataBindingComponent, unlike the library's mapper.
     */
    public abstract ViewDataBinding getDataBinder(View root, int layoutId);
}
