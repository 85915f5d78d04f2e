package com.samsung.android.app.simplesharing.quickscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

/** Ends the handle's slide to a new section: the view goes back to its place and redraws. */
class HandleAnimatorListener extends AnimatorListenerAdapter {
    private final TwIndexScrollView view;
    private final AnimatorSet animatorSet;

    HandleAnimatorListener(TwIndexScrollView view, AnimatorSet animatorSet) {
        this.view = view;
        this.animatorSet = animatorSet;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        view.setTranslationY(0);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animatorSet.removeListener(this);
        view.invalidate();
    }
}
