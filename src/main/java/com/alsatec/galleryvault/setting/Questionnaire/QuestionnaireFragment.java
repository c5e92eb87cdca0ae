/*
 * Shows a questionnaire web page in a WebView, using the same flow as the privacy policy screen.
 * onCreateView sets up the top bar, the theme color and the WebView client, then loads
 * QUESTIONNAIRE_URL if a network is available. A loading dialog covers the load, and either a
 * 20-second timeout or a load error replaces the WebView with the retry button. A finished page
 * whose URL differs from the start URL marks success. The title and the retry button register this
 * fragment as their click listener, and its onClick body is empty, so taps on them do nothing
 * here.
 */
package com.alsatec.galleryvault.setting.Questionnaire;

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

public class QuestionnaireFragment extends Fragment implements View.OnClickListener {


    private static final String TAG = "QuestionnaireFragment";


    private WebView mWebView;
    private ViewGroup mWebViewContainer;
    private PrivacyLoadingDialog mProgressBar;


    public static final String QUESTIONNAIRE_URL = "http://app-site.example/questionnaire/questionnaire.html";
    public static final String TEST_URL = "http://app-site.example/qyl/index.html";
    public static final String HELP_PAGE_BASE_URL = "http://www.surveygizmo.com/s3/2826604/Weather-User-Research";

    /**
     * Set to QUESTIONNAIRE_URL on first use and returned unchanged after that, so the load and the
     * finish check compare the same string.
     */
    private String mHelpPageInitUrl = "";

    /**
     * Read by the timeout runnable; it is set once a page other than the start URL finishes and is
     * never cleared.
     */
    private boolean mIsPageLoadSuccess = false;
    private static final long LOADING_TIME_LIMIT_MILLIS = 20000;
    private Button mRetryButton;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted from onPageStarted. After 20000 ms it shows the error views only if the fragment is
     * still attached, the activity is not finishing and no page has succeeded.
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
    private TextView mTopTitle;
    private View mTopBar;

    public static QuestionnaireFragment newInstance() {
        return new QuestionnaireFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: setThemeColor needs mTopBar from initTopbar, and loadHelpPage needs
        // the WebView, dialog and button from initWebView.
        View root = inflater.inflate(R.layout.fragment_questionnaire, container, false);
        initTopbar(root);
        setThemeColor();
        initWebView(root);
        loadHelpPage();
        return root;
    }

    private void initWebView(View rootView) {
        mWebViewContainer = (ViewGroup) rootView.findViewById(R.id.webview_container);
        mWebView = (WebView) rootView.findViewById(R.id.webview_questionnaire);
        mProgressBar = new PrivacyLoadingDialog(getActivity());
        mRetryButton = (Button) rootView.findViewById(R.id.btn_help_retry);
        mRetryButton.setOnClickListener(this);
        WebSettings settings = mWebView.getSettings();
        // Enable JavaScript.
        settings.setJavaScriptEnabled(true);
        // Enable zooming out.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start queues another timeout without removing the earlier ones.
                mHandler.postDelayed(mOvertimeRunnable, LOADING_TIME_LIMIT_MILLIS);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished: url : " + url);
                // When the finished URL equals the start URL nothing changes. A page with any
                // other URL, such as one reached through a redirect, dismisses the dialog and
                // shows the WebView.
                if (!url.equals(createHelpPageStartUrl())) {
                    mProgressBar.dismiss();
                    mIsPageLoadSuccess = true;
                    mWebView.setVisibility(View.VISIBLE);
                    mRetryButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Runs for any failed request reported to the client, so a single failure hides
                // the whole page.
                mProgressBar.dismiss();
                showOnErrorViews();
            }

        });
    }

    @Override
    public void onClick(View v) {
    }

    private void loadHelpPage() {
        // When offline, no load is attempted and the retry button appears right away.
        if (CommonUtil.isNetworkAvailable(getActivity())) {
            mRetryButton.setVisibility(View.GONE);
            mProgressBar.show();
            mWebView.loadUrl(createHelpPageStartUrl());
        } else {
            showOnErrorViews();
        }
    }

    private void showOnErrorViews() {
        // Stopping the load first keeps a later finish callback from showing the WebView again
        // over the error state.
        mWebView.stopLoading();
        mWebView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.VISIBLE);
        mProgressBar.dismiss();
    }

    @NonNull
    private String createHelpPageStartUrl() {
        if (mHelpPageInitUrl.isEmpty()) {
            mHelpPageInitUrl = QUESTIONNAIRE_URL;
        }
        return mHelpPageInitUrl;
    }

    private void initTopbar(View rootView) {
        mTopTitle = (TextView) rootView.findViewById(R.id.toolbar_title);
        mTopTitle.setText(R.string.setting_questionnaire_title);
        mTopTitle.setOnClickListener(this);
        mTopBar = rootView.findViewById(R.id.top_bar);
    }

    private void setThemeColor() {
        ThemeData theme = ThemeUtils.getTheme(getActivity());
        int toolBarColor = theme.getToolBarBgColor();
        StatusBarCompat.compat(getActivity(), toolBarColor);
        mTopBar.setBackgroundColor(toolBarColor);
    }

}
