/*
 * Binds a master switch row: the root frame serving as its background, the container inside it,
 * the label and the switch. All four are looked up once, at construction. With no variables, the
 * binding hooks do nothing.
 */
package com.samsung.android.app.simplesharing.ui.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.samsung.android.app.simplesharing.R;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of its layout, as the data-binding compiler writes it: the views the code uses, no variables.
 */
public class MasterSwitchBinding extends ViewDataBinding {
    public final FrameLayout masterSwitchBackground;
    public final LinearLayoutCompat masterSwitchContainer;
    public final TextView masterSwitchText;
    public final SwitchCompat masterSwitch;

    public MasterSwitchBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The root itself is the background, so the layout's top view must be a FrameLayout or
        // this cast throws ClassCastException.
        this.masterSwitchBackground = (FrameLayout) root;
        // These lookups search the root's subtree and yield null for any id the layout lacks.
        this.masterSwitchContainer = root.findViewById(R.id.master_switch_container);
        this.masterSwitchText = root.findViewById(R.id.master_switch_text);
        this.masterSwitch = root.findViewById(R.id.master_switch);
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }
}
