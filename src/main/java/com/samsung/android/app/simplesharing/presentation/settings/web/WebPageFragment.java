package com.samsung.android.app.simplesharing.presentation.settings.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.samsung.android.app.simplesharing.linksharing.common.util.CountryUtil;
import com.samsung.android.app.simplesharing.util.Logger;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows one of the service's pages by page type: the terms and conditions and the privacy notice
 * are the legal pages that the core's settings web screen loads (the country's page in the
 * user's language, else in the default language, else the global one); the open source licences
 * are the bundled NOTICE.
 */
public class WebPageFragment extends Fragment {
    public static final int TYPE_TERMS = 0;
    public static final int TYPE_PRIVACY = 1;
    public static final int TYPE_LICENCES = 2;
    private static final String ARG_TYPE = "type_web_page";
    private static final String LEGAL = "https://static.legal.example/contents/legal/";

    private Disposable loading;

    public static WebPageFragment newInstance(int webPageType) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, webPageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        int type = requireArguments().getInt(ARG_TYPE);
        if (type == TYPE_LICENCES) {
            webView.loadUrl("file:///android_asset/NOTICE");
        } else if (type == TYPE_TERMS || type == TYPE_PRIVACY) {
            String page = type == TYPE_TERMS ? "general_esu.html" : "pp_esu.html";
            String country = CountryUtil.getMcc(inflater.getContext());
            String language = getResources().getConfiguration().locale.getISO3Language();
            loading = Single.fromCallable(() -> legalPage(country, language, page))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(webView::loadUrl, e -> Logger.error("WebPageFragment", e));
        }
        return webView;
    }

    /** The first legal page that the server has, in the core's order; the global one last. */
    static String legalPage(String country, String language, String page) {
        for (String url : new String[]{LEGAL + country + "/" + language + "/" + page, LEGAL + country + "/default/" + page}) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() == 200) {
                    return url;
                }
            } catch (IOException e) {
                Logger.error("WebPageFragment", "IOException occurred!" + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return LEGAL + "global/default/" + page;
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }
}
