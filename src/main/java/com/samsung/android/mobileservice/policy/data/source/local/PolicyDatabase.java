package com.samsung.android.mobileservice.policy.data.source.local;

import androidx.room.RoomDatabase;

/**
 * Room database of the policy library.
 */
public abstract class PolicyDatabase extends RoomDatabase {
    public static final String NAME = "policy.db";

    public abstract PolicyDao policyDao();
}
