/*
 * Shows the app's privacy policy web page in a WebView, with a loading dialog, a 20-second timeout
 * and a retry button. onCreateView sets up the top bar, applies the theme color, configures the
 * WebView and its client, then starts the load. The order matters: setThemeColor needs the top
 * bar, and loadHelpPage needs the WebView, button and dialog. The client, the timeout runnable and
 * loadHelpPage all switch between the same views. A successful page shows the WebView, while
 * showOnErrorViews hides it and shows the retry button. mIsPageLoadSuccess is the shared flag the
 * timeout reads before reporting an error.
 */
package com.alsatec.galleryvault.setting.PrivacyPolicy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.tools_privacyspacy.utils.CommonUtil;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;
import com.alsatec.tools_privacyspacy.widget.PrivacyLoadingDialog;

import java.util.Locale;

public class PrivacyPolicyFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PrivacyPolicyFragment";

    private TextView mTopTitle;
    private View mTopBar;

    private WebView mWebView;
    private ViewGroup mWebViewContainer;
    private PrivacyLoadingDialog mProgressBar;

    public static final String PRIVACY_PAGE_BASE_URL = "http://app-site.example/galleryvault_policy.html";

    /**
     * Cached start URL. It is filled on the first call to createPolicyPageStartUrl and reused, so
     * onPageFinished compares against the same string that loadHelpPage loaded.
     */
    private String mPrivacyPageInitUrl = "";

    /**
     * Set once any page other than the start URL finishes and never reset, so after one success
     * every later timeout leaves the views alone.
     */
    private boolean mIsPageLoadSuccess = false;
    private static final long LOADING_TIME_LIMIT_MILLIS = 20000;
    private Button mRetryButton;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper LOADING_TIME_LIMIT_MILLIS after a page starts. It swaps in the error
     * views only while the fragment is attached to an activity that is not finishing and no page
     * has finished successfully.
     */
    private Runnable mOvertimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDetached() && null != getActivity()
                    && !getActivity().isFinishing()
                    && !mIsPageLoadSuccess) {
                showOnErrorViews();
            }
        }
    };

    public static PrivacyPolicyFragment newInstance() {
        return new PrivacyPolicyFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        initTopbar(root);
        setThemeColor();
        initWebView(root);
        loadHelpPage();
        return root;
    }

    private void initWebView(View rootView) {
        mWebViewContainer = (ViewGroup) rootView.findViewById(R.id.webview_container);
        mWebView = (WebView) rootView.findViewById(R.id.webview_privacy);
        // Dialog tied to the activity; it is shown while loading and dismissed on success, on
        // error or on timeout.
        mProgressBar = new PrivacyLoadingDialog(getActivity());
        mRetryButton = (Button) rootView.findViewById(R.id.btn_privacy_retry);
        mRetryButton.setOnClickListener(this);
        WebSettings settings = mWebView.getSettings();
        // Enable JavaScript.
        settings.setJavaScriptEnabled(true);
        // Enable zooming out.
        settings.setLoadWithOverviewMode(true);
        // A wide viewport with overview mode lays the page out at its full width and then zooms
        // out to fit the screen.
        settings.setUseWideViewPort(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start, including a redirect, posts another timeout while earlier posts
                // stay queued, so the first one to expire decides.
                mHandler.postDelayed(mOvertimeRunnable, LOADING_TIME_LIMIT_MILLIS);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished: url : " + url);
                // Finishing the start URL itself does not count as success. Only a different URL,
                // such as the page reached after a redirect, dismisses the dialog and shows the
                // WebView.
                if (!url.equals(createPolicyPageStartUrl())) {
                    mProgressBar.dismiss();
                    mIsPageLoadSuccess = true;
                    mWebView.setVisibility(View.VISIBLE);
                    mRetryButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Any failed request reported here, not only the main page, switches to the error
                // views.
                mProgressBar.dismiss();
                showOnErrorViews();
            }

        });
    }

    private void loadHelpPage() {
        // Without a network the WebView is not asked to load anything, and the retry button
        // appears at once.
        if (CommonUtil.isNetworkAvailable(getActivity())) {
            mRetryButton.setVisibility(View.GONE);
            mProgressBar.show();
            mWebView.loadUrl(createPolicyPageStartUrl());
        } else {
            showOnErrorViews();
        }
    }

    private void showOnErrorViews() {
        // Stopping the load first keeps a later finish callback from making the WebView visible
        // again over the error state.
        mWebView.stopLoading();
        mWebView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.VISIBLE);
        mProgressBar.dismiss();
    }

    @NonNull
    private String createPolicyPageStartUrl() {
        // Locale.toString gives forms like en_US, so for that locale the result is
        // PRIVACY_PAGE_BASE_URL followed by ?channel=gp&language=en_US. The locale is read only
        // once per fragment instance.
        if (mPrivacyPageInitUrl.isEmpty()) {
            mPrivacyPageInitUrl = PRIVACY_PAGE_BASE_URL + "?channel=gp&" + "language=" + Locale.getDefault().toString();
        }
        return mPrivacyPageInitUrl;
    }

    private void initTopbar(View rootView) {
        mTopTitle = (TextView) rootView.findViewById(R.id.toolbar_title);
        mTopTitle.setText(R.string.setting_privacy_policy);
        mTopTitle.setOnClickListener(this);
        mTopBar = rootView.findViewById(R.id.top_bar);
    }


    /**
     * The title works as a back control by finishing the host activity. The retry button repeats
     * the network check and the load.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.toolbar_title:
                getActivity().finish();
                break;
            case R.id.btn_privacy_retry:
                loadHelpPage();
                break;
            default:
                break;
        }
    }

    private void setThemeColor() {
        ThemeData theme = ThemeUtils.getTheme(getActivity());
        int toolBarColor = theme.getToolBarBgColor();
        // Colors the status bar to match the toolbar background taken from the current theme.
        StatusBarCompat.compat(getActivity(), toolBarColor);
        mTopBar.setBackgroundColor(toolBarColor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //handle webview leak here
        mWebView.stopLoading();
        mWebViewContainer.removeAllViews();
        mHandler.removeCallbacks(mOvertimeRunnable);
        mWebView.destroy();
        CommonUtil.fixInputMethodManagerLeak(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the WebView suspend and restart its own processing
        // along with the fragment.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }
    
}
