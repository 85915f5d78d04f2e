package com.samsung.android.app.simplesharing.ui.common.lifecycle;

/**
 * A value posted through LiveData that is handled once, not again when an observer comes back.
 */
public class Event<T> {
    private final T content;
    private boolean handled;

    public Event(T content) {
        this.content = content;
    }

    public T getContentIfNotHandled() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }
}
