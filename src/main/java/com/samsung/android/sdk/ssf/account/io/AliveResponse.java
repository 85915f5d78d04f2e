/*
 * Holds three long values, interval, dormant and expired, through plain getters and setters. The
 * no-argument constructor leaves all three at zero.
 */
package com.samsung.android.sdk.ssf.account.io;

public class AliveResponse {
    private long interval;
    private long dormant;
    private long expired;

    public AliveResponse() {
    }

    public AliveResponse(long interval, long dormant, long expired) {
        this.interval = interval;
        this.dormant = dormant;
        this.expired = expired;
    }

    public long getInterval() {
        return this.interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getDormant() {
        return this.dormant;
    }

    public void setDormant(long dormant) {
        this.dormant = dormant;
    }

    public long getExpired() {
        return this.expired;
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    /**
     * Prints all three fields in declaration order.
     */
    public String toString() {
        return "AliveResponse [interval=" + this.interval + ", dormant=" + this.dormant + ", expired=" + this.expired + "]";
    }
}
