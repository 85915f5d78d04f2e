/*
 * Binds a layout whose root is the toolbar itself, casting the root rather than searching for it.
 * With no variables, the binding hooks do nothing.
 */
package com.samsung.android.app.simplesharing.ui.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of its layout, as the data-binding compiler writes it: the views the code uses, no variables.
 */
public class NewestToolbarBinding extends ViewDataBinding {
    public final Toolbar toolbar;

    public NewestToolbarBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // A root of any other class, even the platform Toolbar, fails this cast with
        // ClassCastException.
        this.toolbar = (Toolbar) root;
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
