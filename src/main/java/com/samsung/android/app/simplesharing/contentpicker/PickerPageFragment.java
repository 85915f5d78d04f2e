/*
 * Shows one media-store file list per picker page and keeps its checked rows in step with the
 * selection held by PickerActivity. The page type comes from the fragment arguments. It picks both
 * the query filter and the activity method a new pick goes to. On creation the page queries the
 * files and checks rows whose _id is already selected. Each tap flips one file in or out of the
 * selection, adjusts the byte total and asks the activity to redraw its bottom bar. This fragment
 * owns the cursor and closes it with the view.
 */
package com.samsung.android.app.simplesharing.contentpicker;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * One page of PickerActivity: the media store's files of its type (0 photos and videos, 1 audio,
 * 2 documents). A tap picks or drops a file: the activity gets the row (setCursor), the file
 * (addImageOrVideo, addAudio, addDocument or removeSelection), the keys and the total size.
 */
public class PickerPageFragment extends ListFragment {
    /**
     * Indexed by page type, so type must be 0, 1 or 2. MediaStore media_type 1 and 3 are images
     * and videos, 2 is audio, and 0 is other files whose mime type is set and is not image, video
     * or audio.
     */
    private static final String[] SELECTIONS = {
            "media_type = 1 OR media_type = 3", "media_type = 2",
            "media_type = 0 AND mime_type IS NOT NULL AND mime_type NOT LIKE 'image/%'"
                    + " AND mime_type NOT LIKE 'video/%' AND mime_type NOT LIKE 'audio/%'"};
    private Cursor cursor;
    private int type;

    static PickerPageFragment newInstance(int type) {
        PickerPageFragment fragment = new PickerPageFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        type = getArguments().getInt("type");
        String[] projection = {"_id", "_data", "_display_name", "title", "mime_type", "_size",
                MediaStore.Audio.Media.ARTIST};
        cursor = getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                projection, SELECTIONS[type], null, "_display_name");
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice,
                cursor, new String[] {"_display_name"}, new int[] {android.R.id.text1}, 0));
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        Set<String> selected = ((PickerActivity) getActivity()).getSelectedKeys();
        // Walks rows by position until moveToPosition fails past the last row; a null cursor skips
        // the loop.
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            getListView().setItemChecked(i, selected.contains(cursor.getString(0)));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        PickerActivity activity = (PickerActivity) getActivity();
        // Positions the shared cursor first so that setCursor and the reads below see the tapped
        // row.
        cursor.moveToPosition(position);
        activity.setCursor(cursor);
        String key = cursor.getString(0);
        long size = cursor.getLong(cursor.getColumnIndex("_size"));
        // Works on a copy of the activity's key set and stores it back with setSelectedKeys after
        // the change.
        Set<String> keys = new HashSet<>(activity.getSelectedKeys());
        // remove returns true when the file was already picked, so a tap toggles: dropping a 2 MB
        // file from a 10 MB total leaves 8 MB.
        if (keys.remove(key)) {
            activity.removeSelection(key);
            activity.setSelectedSize(activity.getSelectedSize() - size);
        } else {
            keys.add(key);
            if (type == 0) {
                activity.addImageOrVideo(key);
            } else if (type == 1) {
                activity.addAudio(key);
            } else {
                activity.addDocument(key);
            }
            activity.setSelectedSize(activity.getSelectedSize() + size);
        }
        activity.setSelectedKeys(keys);
        activity.updateBottomBar();
    }
}
