/*
 * Unwraps LiveData events and passes each event's content to the consumer at most once. A null
 * event, or content already taken by an earlier call, produces no call, so the consumer never
 * receives null.
 */
package com.samsung.android.app.simplesharing.ui.common.lifecycle;

import androidx.core.util.Consumer;
import androidx.lifecycle.Observer;

/**
 * Observes {@link Event}s and hands each value on once.
 */
public class ObserverWrapper<T> implements Observer<Event<T>> {
    private final Consumer<T> consumer;

    public ObserverWrapper(Consumer<T> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onChanged(Event<T> event) {
        T content = event == null ? null : event.getContentIfNotHandled();
        if (content != null) {
            consumer.accept(content);
        }
    }
}
