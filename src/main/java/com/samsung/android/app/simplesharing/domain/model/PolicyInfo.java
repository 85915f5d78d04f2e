package com.samsung.android.app.simplesharing.domain.model;

/**
 * The sharing policy: how many boxes and how many bytes a user may upload a day.
 */
public class PolicyInfo {
    private final int dailyQuota;
    private final long quotaPerDay;

    public PolicyInfo(int dailyQuota, long quotaPerDay) {
        this.dailyQuota = dailyQuota;
        this.quotaPerDay = quotaPerDay;
    }

    public int getDailyQuota() {
        return dailyQuota;
    }

    /** Bytes a user may upload a day. */
    public long getQuotaPerDay() {
        return quotaPerDay;
    }

    public long getMaxDailyUploadSize() {
        return quotaPerDay;
    }
}
