/*
 * EditText that reports key events to a listener before the input method sees them, without
 * consuming them.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface KeyImeChangeListener {
        public void onKeyImeChanged(int keyCode, KeyEvent event);
    }

    // This method can be used to handled event in subclass and IME taking care of it later.
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeListener != null) {
            keyImeListener.onKeyImeChanged(keyCode, event);
        }
        return false;
    }

    private KeyImeChangeListener keyImeListener;

    /**
     * Only one listener is held; setting another replaces it, and null stops the forwarding.
     */
    public void setKeyImeChangeListener(KeyImeChangeListener keyListener) {
        this.keyImeListener = keyListener;
    }
}
