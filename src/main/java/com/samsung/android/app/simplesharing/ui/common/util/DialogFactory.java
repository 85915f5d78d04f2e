/*
 * Builds an AlertDialog that shows a message above a caller-supplied view, with a settings button
 * and a cancel button; what each click or dismissal does is left to the caller's listeners.
 */
package com.samsung.android.app.simplesharing.ui.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.samsung.android.app.simplesharing.ui.StringIds;

/**
 * Builds the app's dialogs.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    /** The dialog that names the denied permissions and offers to open the app's settings. */
    public static AlertDialog createPermissionDialog(Context context, View content, CharSequence message,
                                                     DialogInterface.OnClickListener onSettings,
                                                     DialogInterface.OnClickListener onCancel,
                                                     DialogInterface.OnDismissListener onDismiss) {
        // create() returns the dialog without showing it, so the caller must call show(). Both
        // buttons close the dialog, so the dismiss listener runs after either click and also after
        // back cancels it.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setView(content)
                .setPositiveButton(StringIds.rational_setting, onSettings)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .setOnDismissListener(onDismiss)
                .create();
    }
}
