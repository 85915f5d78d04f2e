package com.samsung.android.app.simplesharing.linksharing.ui.broker;

import android.view.View;

import com.samsung.android.app.simplesharing.linksharing.ui.widget.view.CustomLinearLayout;

/**
 * Moves the share panel with the user's vertical swipes (on tablets the panel floats): a swipe
 * down past a third of the panel's height dismisses it, a tap beside it too.
 */
public class PanelSlider implements CustomLinearLayout.SwipeListener {

    /** Told when the panel moves or goes away; a screen overrides the callbacks it knows. */
    public interface PanelListener {
        default void onPanelMoved(boolean isKeyboardVisible) {
            onPanelSlide(isKeyboardVisible);
        }

        default void onPanelSlide(boolean isKeyboardVisible) {
        }

        default void onPanelDismissed() {
            onPanelClosed();
        }

        default void onPanelClosed() {
        }
    }

    private final PanelListener listener;
    private final View panel;
    private final int panelHeight;
    private int listHeight;
    private int extraHeight;

    public PanelSlider(PanelListener listener, View panel, int panelHeight) {
        this.listener = listener;
        this.panel = panel;
        this.panelHeight = panelHeight;
    }

    public void setListHeight(int listHeight) {
        this.listHeight = listHeight;
    }

    public void setExtraHeight(int extraHeight) {
        this.extraHeight = extraHeight;
    }

    /** Puts the panel at this offset from its place. */
    public void moveTo(float offset) {
        panel.setTranslationY(offset);
        listener.onPanelMoved(false);
    }

    private int height() {
        return Math.max(panelHeight, listHeight + extraHeight);
    }

    @Override
    public void onSwipeDown(float amount) {
        float offset = panel.getTranslationY() + amount;
        if (offset > height() / 3f) {
            listener.onPanelDismissed();
        } else {
            moveTo(Math.max(0, offset));
        }
    }

    @Override
    public void onSwipeUp(float amount) {
        moveTo(Math.max(0, panel.getTranslationY() - Math.abs(amount)));
    }

    @Override
    public boolean isScrollUpDisabled() {
        return panel.getTranslationY() <= 0;
    }

    @Override
    public void onTap() {
        listener.onPanelDismissed();
    }
}
