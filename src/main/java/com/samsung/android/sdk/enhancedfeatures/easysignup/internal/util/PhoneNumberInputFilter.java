/*
 * An InputFilter that drops every non-digit from an edit and cuts what is left to the room
 * remaining under maxLength.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only digits into a phone number field, up to a maximum length.
 */
public class PhoneNumberInputFilter implements InputFilter {
    private final int maxLength;

    public PhoneNumberInputFilter(Context context, int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder digits = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (Character.isDigit(source.charAt(i))) {
                digits.append(source.charAt(i));
            }
        }
        // Room is maxLength minus the text that stays: with maxLength 10 and an 8-character dest,
        // inserting "a123" at the end gives digits "123" and room 2, so "12" goes in; returning
        // null keeps the edit unchanged.
        int room = maxLength - (dest.length() - (dend - dstart));
        if (digits.length() > room) {
            digits.setLength(Math.max(room, 0));
        }
        return digits.length() == end - start ? null : digits;
    }
}
