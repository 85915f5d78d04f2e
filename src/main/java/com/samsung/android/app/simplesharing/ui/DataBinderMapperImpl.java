/*
 * Returns the binding for three layouts, each built on the given view: the precondition screen,
 * the permission rationale dialog and the screen that deletes expired items.
 */
package com.samsung.android.app.simplesharing.ui;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.ui.databinding.ActivitySettingsDeleteExpiredItemsBinding;
import com.samsung.android.app.simplesharing.ui.databinding.PermissionRationaleBinding;
import com.samsung.android.app.simplesharing.ui.databinding.PreconditionBinding;

/**
 * Data-binding mapper of the ui module: maps its layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_precondition) {
            return new PreconditionBinding(component, view);
        } else if (layoutId == R.layout.permission_rational_dialog) {
            return new PermissionRationaleBinding(component, view);
        } else if (layoutId == R.layout.activity_settings_delete_expired_items) {
            return new ActivitySettingsDeleteExpiredItemsBinding(component, view);
        }
        // Any other layout id returns null.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Layouts bound from several root views are not mapped here, so this always returns null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Every tag maps to 0, and below every BR id maps to null, so lookups by tag or by id name
        // find nothing in this mapper.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
