/*
 * Turns an incoming link into a received box: it resolves the link's address, shows it as text,
 * fetches the link's contents and stores the box with them on an io thread, then opens the stored
 * box and finishes its activity. If the fetch or the store fails, it shows the expired message and
 * finishes the activity instead.
 */
package com.samsung.android.app.simplesharing.presentation.ui.deeplink;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.presentation.LinkSharingApplication;
import com.samsung.android.app.simplesharing.data.entity.BoxEntity;
import com.samsung.android.app.simplesharing.data.repository.BoxStore;
import com.samsung.android.app.simplesharing.data.source.remote.TransferClient;
import com.samsung.android.app.simplesharing.domain.model.EntityTypes;
import com.samsung.android.app.simplesharing.domain.model.LinkStatus;
import com.samsung.android.app.simplesharing.ui.common.util.IntentFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Takes a received link into the history as a received box with the link's files as the server
 * lists them, and opens it. A "linksharing:" link carries the real address in its "url" query
 * parameter.
 */
public class DeepLinkFragment extends Fragment {
    private static final String ARG_URI = "uri";

    @Inject
    BoxStore boxStore;

    @Inject
    TransferClient transferClient;

    private Disposable saving;

    public static DeepLinkFragment newInstance(String uri) {
        DeepLinkFragment fragment = new DeepLinkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    static String resolveUrl(String link) {
        if (link.toLowerCase(Locale.ENGLISH).startsWith("linksharing:")) {
            return Uri.parse(link).getQueryParameter("url");
        }
        return link;
    }

    @Override
    public void onAttach(Context context) {
        // Injection comes before super so both fields are set before onCreateView starts the save.
        LinkSharingApplication.component(requireActivity().getApplication()).inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String url = resolveUrl(requireArguments().getString(ARG_URI));
        TextView text = new TextView(inflater.getContext());
        text.setText(url);
        BoxEntity box = new BoxEntity();
        box.type = EntityTypes.BoxType.RECEIVED.getValue();
        box.url = url;
        box.createTime = System.currentTimeMillis();
        // The box is given no expiry.
        box.expireTime = Long.MAX_VALUE;
        box.status = LinkStatus.NONE.getValue();
        // fetchContents and addBox both run on the io thread; the value addBox returns is the id
        // used to open the box.
        saving = Single.fromCallable(() -> boxStore.addBox(box, transferClient.fetchContents(box)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(boxId -> {
                    startActivity(IntentFactory.createBoxIntent(boxId));
                    // Finishing the activity keeps this screen off the back stack once the box
                    // opens.
                    requireActivity().finish();
                }, e -> {
                    Toast.makeText(requireActivity(), R.string.expired, Toast.LENGTH_SHORT).show();
                    requireActivity().finish();
                });
        return text;
    }

    @Override
    public void onDestroy() {
        // Disposed in onDestroy rather than onDestroyView, so the save outlives a recreated view
        // but not the fragment.
        if (saving != null) {
            saving.dispose();
        }
        super.onDestroy();
    }
}
