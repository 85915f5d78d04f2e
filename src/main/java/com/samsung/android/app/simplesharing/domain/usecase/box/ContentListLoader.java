package com.samsung.android.app.simplesharing.domain.usecase.box;

import com.samsung.android.app.simplesharing.domain.model.EntityTypes;

import io.reactivex.Single;

/**
 * Loads a box with the list of its files.
 */
public interface ContentListLoader {
    Single<EntityTypes> load(long boxId);
}
