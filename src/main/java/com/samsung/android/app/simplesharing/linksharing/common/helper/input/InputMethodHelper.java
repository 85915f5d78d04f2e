package com.samsung.android.app.simplesharing.linksharing.common.helper.input;

import android.view.inputmethod.InputMethodManager;

/** The soft keyboard's state. */
public class InputMethodHelper {

    private static final InputMethodHelper INSTANCE = new InputMethodHelper();

    public static InputMethodHelper getInstance() {
        return INSTANCE;
    }

    /** Whether the keyboard is up: a view has the input method's connection. */
    public boolean isKeyboardShown(InputMethodManager manager) {
        return manager != null && manager.isAcceptingText();
    }
}
