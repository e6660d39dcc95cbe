package ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.printer.settings2.PrinterSettings;

import ru.a402d.rawbtprinter.R;

/**
 * The web page screen: a URL, HTML text or an HTML file in a WebView. Without arguments it shows
 * the start page from the settings.
 */
public class WebPageFragment extends Fragment {

    WebView webView;

    public static WebPageFragment newUrlInstance(String url) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    public static WebPageFragment newHtmlInstance(String html) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("html", html);
        fragment.setArguments(args);
        return fragment;
    }

    public static WebPageFragment newFileInstance(Uri uri) {
        return newUrlInstance(uri.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_page, container, false);
        webView = rootView.findViewById(R.id.website);
        // links open in this view; file:// for shared files and the app's asset pages
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        Bundle args = getArguments();
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else if (args != null && args.getString("html") != null) {
            webView.loadDataWithBaseURL(null, args.getString("html"), "text/html", "utf-8", null);
        } else if (args != null && args.getString("url") != null) {
            webView.loadUrl(args.getString("url"));
        } else {
            webView.loadUrl(PrinterSettings.getInstance().getStartUrl());
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) webView.saveState(outState);
    }

    /**
     * Back press: goes back in the page history and returns false; returns true when there is no
     * history, so that MainActivity leaves the page.
     */
    public boolean goBackOrLeave() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }
}
