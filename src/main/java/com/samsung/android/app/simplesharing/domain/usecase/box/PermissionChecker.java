package com.samsung.android.app.simplesharing.domain.usecase.box;

import io.reactivex.Single;

/**
 * Checks that the given package may read every file of a box.
 */
public interface PermissionChecker {
    Single<Boolean> check(long boxId, String packageName);
}
