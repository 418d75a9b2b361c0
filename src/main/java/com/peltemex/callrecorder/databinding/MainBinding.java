/*
 * Binding for the main activity's layout: the drawer, the toolbar, the main list and the drawer's
 * list, all found when the binding is built.
 */
package com.peltemex.callrecorder.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sparkling.infinixcallrecorder.R;

/**
 * Binding of activity_main.
 */
public class MainBinding extends ViewDataBinding {

    public final DrawerLayout drawerLayout;
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;
    public final RecyclerView drawerList;

    public MainBinding(View root) {
        super(root);
        // The layout's root must itself be the DrawerLayout, and any other root type makes this
        // cast throw ClassCastException.
        drawerLayout = (DrawerLayout) root;
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recyclerView);
        drawerList = root.findViewById(R.id.drawerList);
    }
}
