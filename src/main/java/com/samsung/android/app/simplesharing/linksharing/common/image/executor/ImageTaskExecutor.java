package com.samsung.android.app.simplesharing.linksharing.common.image.executor;

/** The image pools under the name the services use (see ImageExecutors). */
public class ImageTaskExecutor extends ImageExecutors {
}
