/*
 * Lists one box's files in a ListView and acts on a tapped row. The box id comes from the
 * activity's intent. The box's contents are read on an IO thread, then appended on the main thread
 * to both the contents list and the adapter, so row n always matches contents.get(n). A tap opens
 * a local file with a viewing app. A tapped file with no local copy but with a remote address
 * instead enqueues one download request for every such file of the box.
 */
package com.samsung.android.app.simplesharing.presentation.viewer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.presentation.LinkSharingApplication;
import com.samsung.android.app.simplesharing.data.entity.ContentEntity;
import com.samsung.android.app.simplesharing.data.repository.BoxStore;
import com.samsung.android.app.simplesharing.presentation.worker.foreground.DownloadProgressWorker;
import com.samsung.android.app.simplesharing.util.Logger;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * The files of the box named by the activity's "boxId" extra; a tap opens a file that is on the
 * device, and downloads the box's files that are not (a received box's).
 */
public class ContentViewerFragment extends Fragment {
    @Inject
    BoxStore boxStore;

    private final List<ContentEntity> contents = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Disposable loading;

    public static ContentViewerFragment newInstance() {
        return new ContentViewerFragment();
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach so that boxStore is set before onCreateView uses
        // it.
        LinkSharingApplication.component(requireActivity().getApplication()).inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setId(R.id.newest_viewer_list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // The click position indexes contents directly, which relies on show() adding to contents
        // and to the adapter in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> open(contents.get(position)));
        long boxId = requireActivity().getIntent().getLongExtra("boxId", -1);
        // An error is only logged, which leaves the list empty.
        loading = Single.fromCallable(() -> boxStore.getContents(boxId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, e -> Logger.error("ContentViewerFragment", e));
        return list;
    }

    private void show(List<ContentEntity> loaded) {
        contents.addAll(loaded);
        for (ContentEntity content : loaded) {
            adapter.add(content.fileName + " · " + Formatter.formatShortFileSize(requireContext(), content.fileSize));
        }
    }

    private void open(ContentEntity content) {
        // A file without a local copy is never opened. It starts a download only when it is not
        // yet downloaded and has a remote address.
        if (content.localUri == null) {
            if (!content.isDownloaded && content.remoteUri != null) {
                download();
            }
            return;
        }
        try {
            // The read grant lets the viewing app read the content URI. When no app handles the
            // mime type, the error is only logged.
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(content.localUri), content.mimeType)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            Logger.error("ContentViewerFragment", e);
        }
    }

    /** The download worker fetches the files that are on the server only. */
    private void download() {
        // The tapped file passed this same test in open(), so missing has at least one entry for
        // get(0). All the ids go into one request; for example, three remote-only files give a
        // contentIds array of length 3.
        List<ContentEntity> missing = contents.stream().filter(c -> !c.isDownloaded && c.remoteUri != null)
                .collect(Collectors.toList());
        WorkManager.getInstance(requireContext()).enqueue(new OneTimeWorkRequest.Builder(DownloadProgressWorker.class)
                .setInputData(new Data.Builder().putLong("boxId", missing.get(0).boxId)
                        .putLongArray("contentIds", missing.stream().mapToLong(c -> c.id).toArray())
                        .putString("firstFileName", missing.get(0).fileName).build()).build());
    }

    @Override
    public void onDestroyView() {
        // Disposing keeps a pending load from calling show() after the view is gone.
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }
}
