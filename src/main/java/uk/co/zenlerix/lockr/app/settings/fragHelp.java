package uk.co.zenlerix.lockr.app.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;


import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.Utils;

/**
 * Shows help pages in a WebView. The host activity must implement Callbacks so it can hold a
 * reference to this fragment.
 */
public class fragHelp
    extends Fragment
{

    WebView web;
    ProgressBar prg;
    TextView text;
    String url = Utils.BaseUrl+"/lockrz";
    private Callbacks callBacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    void CallAfterViews() {
        // The help pages depend on JavaScript, so it is enabled before the first load.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.v("WEB Start", url);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.v("WEB End", url);
            }

            // This older overload and the API 24 overload below share one routing rule, covering
            // both older and newer platforms.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUri(view, url);
            }

            @TargetApi(24)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUri(view, request.getUrl().toString());
            }

            // Help pages stay in the WebView, anything else opens in the browser
            private boolean handleUri(WebView view, String url) {
                // The URL is lowercased before the comparison, but the base prefix is not.
                if ((url.toLowerCase().startsWith((Utils.BaseUrl+"/lockrz")))) {
                    view.loadUrl(url);
                    return true;
                }
                else {
                    Utils.OpenBrowser(getActivity(), url);
                    return true;
                }
            }

        }
        );
        web.setWebChromeClient(new WebChromeClient() {
            // The progress bar and text appear on the first update below 100 and hide again at
            // 100.
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    if (newProgress < 100) {
                        if ((prg.getVisibility() == View.GONE)) {
                            if (prg!= null) {
                                prg.setVisibility(View.VISIBLE);
                            }
                            if (text!= null) {
                                text.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (prg!= null) {
                        prg.setProgress(newProgress);
                    }
                    if ((newProgress == 100)) {
                        if (prg!= null) {
                            prg.setVisibility(View.GONE);
                        }
                        if (text!= null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        );
        web.loadUrl(url);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when attached to a host that cannot receive the fragment reference.
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        callBacks = ((Callbacks) context);
        callBacks.setFragment(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (callBacks!= null) {
            // Clearing the host's reference on detach stops it from calling into a detached
            // fragment.
            callBacks.setFragment(null);
            callBacks = null;
        }
    }

    void mnuOpenInBrowser() {
        Utils.OpenBrowser(getActivity(), url);
    }

    /**
     * Returns true when the WebView took the back press by going to its previous page. False means
     * there is no history and the host should handle the press.
     */
    public boolean onBackPressed() {
        if (web.canGoBack()) {
            web.goBack();
            return true;
        }
        else {
            return false;
        }
    }

    public interface Callbacks {
        void setFragment(fragHelp frag);

    }

}
