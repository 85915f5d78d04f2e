/*
 * Holds the bindings of the toolbar and master-switch layouts included in a settings screen. It
 * declares no variables, so its binding hooks are empty or return false.
 */
package com.samsung.android.app.simplesharing.ui.databinding;

import android.view.View;

import com.samsung.android.app.simplesharing.R;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of its layout, as the data-binding compiler writes it: the views the code uses, no variables.
 */
public class ActivitySettingsDeleteExpiredItemsBinding extends ViewDataBinding {
    public final NewestToolbarBinding toolbarInclude;
    public final MasterSwitchBinding masterSwitchInclude;

    public ActivitySettingsDeleteExpiredItemsBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The include ids must be present in the layout. Each nested binding calls methods on its
        // root, so a missing include ends in a NullPointerException.
        this.toolbarInclude = new NewestToolbarBinding(bindingComponent, root.findViewById(R.id.toolbar_include));
        this.masterSwitchInclude = new MasterSwitchBinding(bindingComponent, root.findViewById(R.id.master_switch_include));
        // setRootTag tags the root view with this binding.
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
