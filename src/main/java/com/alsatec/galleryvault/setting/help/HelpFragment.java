package com.alsatec.galleryvault.setting.help;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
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
import com.alsatec.galleryvault.setting.Questionnaire.QuestionnaireFragment;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.tools_privacyspacy.utils.CommonUtil;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;
import com.alsatec.tools_privacyspacy.widget.PrivacyLoadingDialog;

/**
 * The help page: a web page with a loading dialog, a 20 s time limit and a retry button.
 */
public class HelpFragment extends Fragment implements View.OnClickListener {

    private static final long LOADING_TIME_LIMIT_MILLIS = 20000;

    private WebView mWebView;
    private ViewGroup mWebViewContainer;
    private PrivacyLoadingDialog mProgressBar;
    private Button mRetryButton;
    private View mTopBar;
    private boolean mIsPageLoadSuccess;
    private boolean mHasError;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mOvertimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDetached() && null != getActivity() && !getActivity().isFinishing() && !mIsPageLoadSuccess) {
                showOnErrorViews();
            }
        }
    };

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_help, container, false);
        TextView title = (TextView) root.findViewById(R.id.toolbar_title);
        title.setText(R.string.setting_help);
        title.setOnClickListener(this);
        mTopBar = root.findViewById(R.id.top_bar);
        ThemeData theme = ThemeUtils.getTheme(getActivity());
        StatusBarCompat.compat(getActivity(), theme.getToolBarBgColor());
        mTopBar.setBackgroundColor(theme.getToolBarBgColor());
        initWebView(root);
        loadHelpPage();
        return root;
    }

    private void initWebView(View rootView) {
        mWebViewContainer = (ViewGroup) rootView.findViewById(R.id.webview_container);
        mWebView = (WebView) rootView.findViewById(R.id.webview_help);
        mProgressBar = new PrivacyLoadingDialog(getActivity());
        mRetryButton = (Button) rootView.findViewById(R.id.btn_help_retry);
        mRetryButton.setOnClickListener(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mHandler.postDelayed(mOvertimeRunnable, LOADING_TIME_LIMIT_MILLIS);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!mHasError) {
                    mProgressBar.dismiss();
                    mIsPageLoadSuccess = true;
                    mWebView.setVisibility(View.VISIBLE);
                    mRetryButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                showOnErrorViews();
            }
        });
    }

    private void loadHelpPage() {
        if (CommonUtil.isNetworkAvailable(getActivity())) {
            mHasError = false;
            mRetryButton.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mProgressBar.show();
            mWebView.loadUrl(QuestionnaireFragment.HELP_PAGE_BASE_URL);
        } else {
            showOnErrorViews();
        }
    }

    private void showOnErrorViews() {
        mHasError = true;
        mWebView.stopLoading();
        mWebView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.VISIBLE);
        mProgressBar.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_title:
                getActivity().finish();
                break;
            case R.id.btn_help_retry:
                loadHelpPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.stopLoading();
        mWebViewContainer.removeAllViews();
        mHandler.removeCallbacks(mOvertimeRunnable);
        mWebView.destroy();
        CommonUtil.fixInputMethodManagerLeak(getActivity());
    }
}
