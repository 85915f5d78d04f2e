package com.sec.android.diagmonagent.log.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The provider through which the diagnostics agent reads an app's logs: call("get") answers the
 * app's log settings, and a log file listed by e() is opened read-only, only with the user's
 * consent (a()). Nothing is queried or written through the table methods.
 */
public abstract class AbstractLogProvider extends ContentProvider {

    /** The user's consent to log collection. */
    protected abstract boolean a();

    /** Absolute paths of the log files the agent may read. */
    protected abstract List<String> e();

    protected Bundle info() {
        Bundle info = new Bundle();
        info.putBoolean("agreed", a());
        info.putStringArrayList("logList", new ArrayList<>(e()));
        return info;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("get".equals(method)) {
            return info();
        }
        return super.call(method, arg, extras);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath();
        if (!a() || !e().contains(path)) {
            throw new FileNotFoundException("not an agreed log file: " + path);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
