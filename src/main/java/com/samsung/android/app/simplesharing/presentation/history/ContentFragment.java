/*
 * Lists the boxes from the injected BoxStore as one text row each and opens a box's screen when
 * its row is tapped. Each resume or new intent reloads the boxes on an io thread, then rebuilds
 * both the box list and the adapter on the main thread, keeping adapter row i matched to box i.
 */
package com.samsung.android.app.simplesharing.presentation.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.presentation.LinkSharingApplication;
import com.samsung.android.app.simplesharing.data.entity.BoxEntity;
import com.samsung.android.app.simplesharing.data.repository.BoxStore;
import com.samsung.android.app.simplesharing.domain.model.EntityTypes;
import com.samsung.android.app.simplesharing.domain.model.LinkStatus;
import com.samsung.android.app.simplesharing.ui.common.util.IntentFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The history: every sent and received box of the store, newest first; a tap opens its files.
 */
public class ContentFragment extends Fragment {
    @Inject
    BoxStore boxStore;

    /**
     * Parallel to the adapter rows; it stays empty while the adapter shows only the placeholder
     * row.
     */
    private final List<BoxEntity> boxes = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Disposable loading;

    public static ContentFragment newInstance() {
        return new ContentFragment();
    }

    @Override
    public void onAttach(Context context) {
        // Injection comes before super.onAttach so boxStore is set before any later callback uses
        // it.
        LinkSharingApplication.component(requireActivity().getApplication()).inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setId(R.id.newest_history_list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // With an empty history, position 0 is the placeholder row, which has no box, so taps
            // on it are ignored.
            if (position < boxes.size()) {
                startActivity(IntentFactory.createBoxIntent(boxes.get(position).id));
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a load that ends after the view is gone from updating it.
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }

    public void onNewIntent(Intent intent) {
        load();
    }

    /**
     * Returning false reports the key as not handled here.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode) {
        return false;
    }

    private void load() {
        // A failed load is shown as an empty list, which ends up as the single placeholder row.
        loading = Single.fromCallable(boxStore::getBoxes)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, e -> show(new ArrayList<>()));
    }

    private void show(List<BoxEntity> loaded) {
        boxes.clear();
        boxes.addAll(loaded);
        adapter.clear();
        for (BoxEntity box : loaded) {
            String direction = box.type == EntityTypes.BoxType.RECEIVED.getValue() ? "↓" : "↑";
            // A row reads direction, item count, status and the url when present; a sent box with
            // 2 items, a status value 7 matching no LinkStatus and no url reads "↑ 2 · 7".
            adapter.add(direction + " " + box.contentCount + " · " + statusOf(box.status)
                    + (box.url == null ? "" : " · " + box.url));
        }
        if (loaded.isEmpty()) {
            adapter.add(getString(R.string.newest_history_empty));
        }
    }

    /**
     * Returns the name of the first LinkStatus with this value, else the bare number.
     */
    private static String statusOf(int value) {
        for (LinkStatus status : LinkStatus.values()) {
            if (status.getValue() == value) {
                return status.name();
            }
        }
        return String.valueOf(value);
    }
}
