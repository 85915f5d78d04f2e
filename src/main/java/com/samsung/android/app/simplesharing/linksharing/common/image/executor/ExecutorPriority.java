package com.samsung.android.app.simplesharing.linksharing.common.image.executor;

/** Which of the image pools runs a task: HIGH for work the user waits on, NORMAL for the rest. */
public enum ExecutorPriority {
    HIGH, NORMAL
}
