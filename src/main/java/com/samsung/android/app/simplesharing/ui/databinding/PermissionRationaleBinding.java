/*
 * Binds the permission rationale view: a row layout, an icon and a label for contacts, and the
 * same three for storage. They are found by id in the root's subtree at construction. With no
 * variables, the binding hooks do nothing.
 */
package com.samsung.android.app.simplesharing.ui.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of its layout, as the data-binding compiler writes it: the views the code uses, no variables.
 */
public class PermissionRationaleBinding extends ViewDataBinding {
    public final LinearLayout contactsLayout;
    public final ImageView contactsIcon;
    public final TextView contactsLabel;
    public final LinearLayout storageLayout;
    public final ImageView storageIcon;
    public final TextView storageLabel;

    public PermissionRationaleBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each lookup yields null if the layout lacks that id, so code that hides a row or changes
        // its label has to allow for a missing view.
        this.contactsLayout = root.findViewById(R.id.contacts_layout);
        this.contactsIcon = root.findViewById(R.id.contacts_icon);
        this.contactsLabel = root.findViewById(R.id.contacts_label);
        this.storageLayout = root.findViewById(R.id.storage_layout);
        this.storageIcon = root.findViewById(R.id.storage_icon);
        this.storageLabel = root.findViewById(R.id.storage_label);
        // setRootTag tags the root with this binding so that it can be found again from the view.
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
