/*
 * One recipient number as a country calling code and a number, with an optional index and update
 * type. All three constructors require both strings to be non-empty; one parses the index from
 * text and one range-checks the update type, while the setters store values with no checks. Fields
 * are package-private, so code in this package can read them directly.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

public class PhoneNumber
{
    /**
     * Has no getter; set by the String-index constructor or setTo_index, and left out of toString.
     */
    int to_index;
    String to_ccc;
    String to_number;
    long update_type;

    public PhoneNumber(String ccc, String number) {
        if (TextUtils.isEmpty(ccc)) {
            throw new IllegalArgumentException("Country code can not be null or empty");
        }
        if (TextUtils.isEmpty(number)) {
            throw new IllegalArgumentException("Number can not be null or empty");
        }
        to_ccc = ccc;
        to_number = number;
    }

    public PhoneNumber(String ccc, String number, String to_index) {
        if (TextUtils.isEmpty(ccc)) {
            throw new IllegalArgumentException("Country code can not be null or empty");
        }
        if (TextUtils.isEmpty(number)) {
            throw new IllegalArgumentException("Number can not be null or empty");
        }
        to_ccc = ccc;
        to_number = number;
        // A non-numeric or null index falls back to 0 instead of failing, e.g. "3" gives 3 but "x"
        // gives 0.
        try {
            this.to_index = Integer.parseInt(to_index);
        } catch (NumberFormatException e) {
            this.to_index = 0;
        }
    }

    public PhoneNumber(String ccc, String number, long updateType) {

        if (TextUtils.isEmpty(ccc)) {
            throw new IllegalArgumentException("Country code can not be null or empty");
        }
        if (TextUtils.isEmpty(number)) {
            throw new IllegalArgumentException("Number can not be null or empty");
        }
        // Only 0 or 1 pass, a narrower range than the 0 to 2 that ContentForUpdate accepts; this
        // check runs after the two string checks.
        if (updateType < 0 || updateType > 1)
            throw new IllegalArgumentException("Invalid update type");
        update_type = updateType;
        to_ccc = ccc;
        to_number = number;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PhoneNumber{");
        sb.append("to_ccc='").append(to_ccc).append('\'');
        sb.append(", to_number='").append(to_number).append('\'');
        sb.append(", update_type='").append(update_type).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public String getTo_ccc() {
        return to_ccc;
    }

    public void setTo_ccc(String to_ccc) {
        this.to_ccc = to_ccc;
    }

    public String getTo_number() {
        return to_number;
    }

    public void setTo_number(String to_number) {
        this.to_number = to_number;
    }

    public long getUpdate_type() {
        return update_type;
    }

    public void setUpdate_type(long update_type) {
        this.update_type = update_type;
    }

    public void setTo_index(int to_index) {
        this.to_index = to_index;
    }
}
