/*
 * Builds news page fragments that each show one channel in a WebView. The channel is kept as a
 * string fragment argument, so it survives fragment re-creation; create(int) turns a tab id into
 * that string. Each page loads the host config's newsUrl with the channel appended, and stays
 * blank when newsUrl is empty.
 */
package com.qb.mon.internal.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qb.mon.MonSdk;

/** News pages: a WebView on the host's "newsUrl" followed by the channel. */
public class NewsPageFactory {
    private static final String ARG_CHANNEL = "channel";

    public static Fragment create(int tabId) {
        return create(String.valueOf(tabId));
    }

    static Fragment create(String channel) {
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL, channel);
        NewsPage page = new NewsPage();
        page.setArguments(args);
        return page;
    }

    public static class NewsPage extends Fragment {
        private WebView webView;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            webView = new WebView(inflater.getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            String newsUrl = MonSdk.getConfigString("newsUrl", "");
            if (!TextUtils.isEmpty(newsUrl)) {
                // Plain concatenation, so newsUrl must end exactly where the channel belongs.
                // requireArguments throws for a page that was not built through create.
                webView.loadUrl(newsUrl + requireArguments().getString(ARG_CHANNEL));
            }
            return webView;
        }

        @Override
        public void onDestroyView() {
            // Destroyed together with its view, since onCreateView makes a new WebView each time.
            // The field is nulled so the fragment keeps no reference to the dead view.
            webView.destroy();
            webView = null;
            super.onDestroyView();
        }
    }
}
