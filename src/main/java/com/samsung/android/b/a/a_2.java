package com.samsung.android.b.a;

/**
 * Bubble that shows the current label of a fluid index scroll.
 */
public abstract class a_2 {

    /**
     * Lays the bubble out in the given bounds.
     */
    public abstract void a(int left, int top, int right, int bottom);

    /**
     * Hides the bubble.
     */
    public abstract void a();
}
