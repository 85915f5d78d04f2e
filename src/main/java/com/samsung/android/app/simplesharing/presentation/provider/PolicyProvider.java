/*
 * Exposes a read-only daily quota value to other apps through a content provider. onCreate injects
 * GetPolicyUseCase. query matches the URI against a single pattern and, on a match, builds a
 * one-row cursor from the use case's current PolicyInfo. Inserts, deletes and updates are accepted
 * but change nothing.
 */
package com.samsung.android.app.simplesharing.presentation.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

import com.samsung.android.app.simplesharing.domain.model.PolicyInfo;
import com.samsung.android.app.simplesharing.domain.usecase.policy.GetPolicyUseCase;
import com.samsung.android.app.simplesharing.util.Logger;

public class PolicyProvider extends ContentProvider {
    private static final String POLICY_TAG = "PolicyProvider";
    private static final String LINK_SHARING_URI = "com.samsung.android.app.simplesharing.provider";
    private static final String POLICY_COLUMN = "quota_per_day";

    private static final int GET_POLICY = 100;

    @Inject
    GetPolicyUseCase getPolicyUseCase;

    private static final UriMatcher uriMatcher = createUriMatcher();

    /**
     * Maps only "<authority>/policy" to GET_POLICY. The -1 root code is UriMatcher.NO_MATCH, so
     * match returns -1 for any other URI.
     */
    public static UriMatcher createUriMatcher() {
        UriMatcher uri = new UriMatcher(-1);
        uri.addURI(LINK_SHARING_URI, "policy", GET_POLICY);
        return uri;
    }


    /**
     * Called on every matching query, so each cursor holds the policy as the use case returns it
     * at that moment, as one column with one row. The divisor is 2^30, so a quota of 5368709120
     * bytes is reported as 5.
     */
    private Cursor buildPolicyCursor() {
        PolicyInfo policyInfo = getPolicyUseCase.execute();
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{POLICY_COLUMN});
        // bytes to GB
        matrixCursor.addRow(new Object[] {(policyInfo.getQuotaPerDay() / 1073741824L)});

        return matrixCursor;
    }

    @Override
    public boolean onCreate() {
        // Injection must happen here, before any query, because buildPolicyCursor dereferences
        // getPolicyUseCase.
        AndroidInjection.inject(this);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Projection, selection, arguments and sort order are ignored. A URI that does not match
        // returns null rather than an empty cursor.
        switch (uriMatcher.match(uri)) {
            case GET_POLICY:
                Logger.info(POLICY_TAG, " getPolicy from " + POLICY_TAG);
                cursor = buildPolicyCursor();
                break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Unlike query, which returns null for an unknown URI, getType throws for it.
        if (uriMatcher.match(uri) != GET_POLICY) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return "*/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
