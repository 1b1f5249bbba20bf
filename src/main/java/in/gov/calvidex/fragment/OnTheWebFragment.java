/*
 * Shows one configured web page in a WebView inside a pull-to-refresh layout, with a fallback
 * panel for when there is no connection or a load fails. onCreateView builds the view, opens a
 * progress dialog and loads the page only if Utils reports a connection. The chrome and view
 * clients then close the dialog and the refresh spinner when loading completes, and switch between
 * the web content and the fallback panel. Swipe-to-refresh and taps on the fallback view both go
 * through callWebview.
 */
package in.gov.calvidex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.gov.calvidex.R;
import in.gov.calvidex.customview.ProgressDialog;
import in.gov.calvidex.util.Utils;

public class OnTheWebFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rlNoViewFound;
    private LinearLayout lnNoViewFound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_webview_ontheweb, container, false);
        webView = view.findViewById(R.id.activity_webview_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        rlNoViewFound = view.findViewById(R.id.noViewFound);

        lnNoViewFound = view.findViewById(R.id.fragment_mycollection_ln_add);
        lnNoViewFound.setOnClickListener(this);

        // The dialog is closed at once when offline; otherwise onProgressChanged at 100 and
        // onPageFinished can both close it for the same load.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.showProgressDialog();
        dialog.setCancelable(true);

        swipeRefreshLayout = view.findViewById(R.id.fragment_mycollection_swipe);
        swipeRefreshLayout.setOnRefreshListener(this);

        // When offline nothing is loaded, but the clients below are still attached, so a later
        // refresh loads and reports normally.
        if (Utils.isConnected(getActivity())) {
            webView.loadUrl(getString(R.string.fragment_ontheweb_url));

        } else {
            Utils.displayToast(getActivity(), getString(R.string.msg_no_connection));
            dialog.dismissProgressDialog();
            rlNoViewFound.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                try {
                    // Page progress runs from 0 to 100 and the window progress bar runs to 10000,
                    // so 100 percent fills the bar. If getActivity returns null after detach, the
                    // exception is only logged.
                    getActivity().setProgress(progress * 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (progress == 100) {
                    dialog.dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView.
                // The content is shown again in case an earlier error hid it.
                view.loadUrl(url);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                rlNoViewFound.setVisibility(View.GONE);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error, including one for a followed link, hides the content until
                // callWebview or a followed link shows it again.
                try {
                    rlNoViewFound.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialog.dismissProgressDialog();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        callWebview();
    }

    /**
     * Reloads the start URL rather than the current page, with no connectivity check; offline,
     * onReceivedError shows the fallback panel again.
     */
    public void callWebview() {
        webView.loadUrl(getString(R.string.fragment_ontheweb_url));
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        rlNoViewFound.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        callWebview();
    }
}
