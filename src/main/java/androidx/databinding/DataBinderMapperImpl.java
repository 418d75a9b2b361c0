/*
 * Maps a layout resource id to the binding object that wraps an inflated view of that layout.
 * getDataBinder compares the id against seven layouts in turn and builds the matching binding
 * around the given root, and an id it does not know gives null.
 */
package androidx.databinding;

import android.view.View;

import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.databinding.DrawerHeaderBinding;
import com.peltemex.callrecorder.databinding.DrawerItemBinding;
import com.peltemex.callrecorder.databinding.DrawerSwitchBinding;
import com.peltemex.callrecorder.databinding.IncomingItemBinding;
import com.peltemex.callrecorder.databinding.MainBinding;
import com.peltemex.callrecorder.databinding.OutgoingItemBinding;
import com.peltemex.callrecorder.databinding.RecordsBinding;

/**
 * The app's layout-to-binding map, which the data-binding compiler would have generated.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(View root, int layoutId) {
        // Each binding's constructor looks up its child views in root at once, so root must
        // already be inflated from the layout that layoutId names.
        if (layoutId == R.layout.activity_main) return new MainBinding(root);
        if (layoutId == R.layout.fragment_records) return new RecordsBinding(root);
        if (layoutId == R.layout.item_drawer_header) return new DrawerHeaderBinding(root);
        if (layoutId == R.layout.item_drawer_switch) return new DrawerSwitchBinding(root);
        if (layoutId == R.layout.item_drawer) return new DrawerItemBinding(root);
        if (layoutId == R.layout.item_recording_incoming) return new IncomingItemBinding(root);
        if (layoutId == R.layout.item_recording_outgoing) return new OutgoingItemBinding(root);
        return null;
    }
}
