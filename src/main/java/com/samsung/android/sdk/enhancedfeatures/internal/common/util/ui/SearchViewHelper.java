/*
 * Keeps one SearchView in a static field set by attach; attach must run before getQueryTextView or
 * restrictOnKeyguard, which look up the platform's query text field inside it by resource name.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.ui;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

/**
 * Reaches the query text field inside a SearchView.
 */
public class SearchViewHelper {
    private static SearchView searchView;

    public static void attach(SearchView view) {
        searchView = view;
    }

    public static View getQueryTextView() {
        // The id is resolved at run time from the fully qualified name android:id/search_src_text;
        // getIdentifier returns 0 when no such id exists.
        int id = searchView.getResources().getIdentifier("android:id/search_src_text", null, null);
        return searchView.findViewById(id);
    }

    /**
     * On the lock screen the query field offers no cut/copy/paste menu.
     */
    public static void restrictOnKeyguard() {
        View view = getQueryTextView();
        // When the field is not found or is not a TextView, nothing is changed.
        if (view instanceof TextView) {
            ActionMode.Callback noMenu = new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning false here cancels the action mode, so no text menu is shown; the
                    // same callback serves selection and insertion.
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            };
            ((TextView) view).setCustomSelectionActionModeCallback(noMenu);
            ((TextView) view).setCustomInsertionActionModeCallback(noMenu);
        }
    }
}
