/*
 * Binding for the records screen: the toolbar, an included header, a note field, the list, and the
 * view shown when the list is empty.
 */
package com.peltemex.callrecorder.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.sparkling.infinixcallrecorder.R;

/**
 * Binding of fragment_records.
 */
public class RecordsBinding extends ViewDataBinding {

    public final Toolbar toolbar;
    public final RecordsHeaderBinding header;
    public final EditText noteInput;
    public final RecyclerView recyclerView;
    public final TextView emptyView;

    public RecordsBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        // The header gets its own binding rooted at the included view, so its ids such as
        // titleText and timeText are searched only inside that subtree.
        header = new RecordsHeaderBinding(root.findViewById(R.id.header));
        noteInput = root.findViewById(R.id.noteInput);
        recyclerView = root.findViewById(R.id.recyclerView);
        emptyView = root.findViewById(R.id.emptyView);
    }
}
