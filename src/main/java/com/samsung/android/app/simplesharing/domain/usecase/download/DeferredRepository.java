package com.samsung.android.app.simplesharing.domain.usecase.download;

import io.reactivex.Single;

import java.util.List;

/**
 * Puts chosen contents of a received box on hold and gives the progress reached (percent).
 */
public interface DeferredRepository {
    Single<Integer> deferContents(long boxId, List<Long> contentIds);
}
