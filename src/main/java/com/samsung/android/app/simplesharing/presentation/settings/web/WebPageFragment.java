package com.samsung.android.app.simplesharing.presentation.settings.web;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.samsung.android.app.simplesharing.presentation.LinkSharingApplication;
import com.samsung.android.app.simplesharing.data.repository.SettingsStore;


import javax.inject.Inject;

/**
 * Shows one of the service's web pages (terms, privacy notice, licences: by page type), served by
 * the link-sharing server (the {@code server_url} setting) under {@code /pages/<type>}.
 */
public class WebPageFragment extends Fragment {
    private static final String ARG_TYPE = "type_web_page";

    @Inject
    SettingsStore settings;

    public static WebPageFragment newInstance(int webPageType) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, webPageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        LinkSharingApplication.component(requireActivity().getApplication()).inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.loadUrl(settings.getServerUrl() + "/pages/" + requireArguments().getInt(ARG_TYPE));
        return webView;
    }
}
