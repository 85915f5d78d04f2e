package com.samsung.android.app.simplesharing.quickscroll;

import android.graphics.drawable.Drawable;

/**
 * Custom look of a TwIndexScrollView: the preview's background, the handle strip (idle and
 * pressed), the touched row, the handle's text and shadow colours and its column width. Colours
 * and width of -1 are unset.
 */
public class ThemeSet {
    public Drawable background;
    public Drawable handle;
    public Drawable handlePressed;
    public Drawable focused;
    public int textColor = -1;
    public int shadowColor = -1;
    public int width = -1;
}
