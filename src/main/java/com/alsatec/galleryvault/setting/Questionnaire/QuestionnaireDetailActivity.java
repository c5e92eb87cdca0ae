/*
 * Opens a web survey in a WebView, choosing the survey address from the EXTRA_FROM intent extra.
 * initView picks the URL and calls loadQuestionnaire, which resets the progress views, installs
 * both web clients and starts the load. The next button stops any current load and repeats that
 * same call. The Chrome client hides the progress views at 100 percent, and the static nested
 * client shows the error view when a load fails.
 */
package com.alsatec.galleryvault.setting.Questionnaire;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatec.galleryvault.R;

public class QuestionnaireDetailActivity extends AppCompatActivity {

    private ProgressBar mQuestionnaireDetailPb;
    private WebView mQuestionnaireDetailWv;
    /**
     * Static so that the static nested client can reach them; each initView overwrites them with
     * the views of the activity created most recently.
     */
    static View mQuestionnaireErrorLl;
    static TextView mWaiting;

    /**
     * Recognised values for EXTRA_FROM. Any other value, or no extra at all, falls back to the
     * default survey.
     */
    public static String EXTRA_FROM = "extra_from";
    public static String EXTRA_FROM_1_3_START = "extra_from_1_3_start";
    public static String EXTRA_FROM_4_START = "extra_from_4_start";

    private void initView() {
        mQuestionnaireDetailPb = (ProgressBar) findViewById(R.id.question_progressbar);
        mQuestionnaireDetailWv = (WebView) findViewById(R.id.webview_questionnaire);
        mQuestionnaireErrorLl = findViewById(R.id.btn_help_retry);
        ImageButton next = (ImageButton) findViewById(R.id.next);
        mWaiting = (TextView) findViewById(R.id.waiting);
        String url;

        // Pick the survey by where this screen was opened from.
        String from = getIntent().getStringExtra(EXTRA_FROM);
        // A null extra and an unmatched value both select the same default address.
        if (from == null) {
            url = "http://www.surveygizmo.com/s3/2826604/Weather-User-Research";
        } else if (from.equals(EXTRA_FROM_1_3_START)) {
            url = "http://www.surveygizmo.com/s3/2874248/Product-Research";
        } else if (from.equals(EXTRA_FROM_4_START)) {
            url = "http://www.surveygizmo.com/s3/2874253/User-Feedback";
        } else {
            url = "http://www.surveygizmo.com/s3/2826604/Weather-User-Research";
        }
        loadQuestionnaire(url);
        // Effectively final copy, so the anonymous click listener can capture it and reload the
        // same survey.
        final String finalUrl = url;
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuestionnaireDetailWv.stopLoading();
                loadQuestionnaire(finalUrl);
            }
        });
    }

    private void loadQuestionnaire(String url) {
        // Every call resets progress to 0, hides the error view and reinstalls fresh clients
        // before loading.
        mQuestionnaireDetailPb.setProgress(0);
        mQuestionnaireDetailPb.setVisibility(View.VISIBLE);
        mWaiting.setVisibility(View.VISIBLE);
        mQuestionnaireErrorLl.setVisibility(View.GONE);
        mQuestionnaireDetailWv.getSettings().setJavaScriptEnabled(true);
        // Uses a cached copy whenever one exists, even a stale one, and goes to the network only
        // otherwise.
        mQuestionnaireDetailWv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mQuestionnaireDetailWv.setWebViewClient(new WebQuestionnaireDetailsClient());
        mQuestionnaireDetailWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webview, int progress) {
                // Progress runs from 0 to 100. At 100 the bar becomes INVISIBLE, keeping its
                // layout space, and the waiting text is removed.
                if (progress == 100) {
                    mQuestionnaireDetailPb.setVisibility(View.INVISIBLE);
                    mWaiting.setVisibility(View.GONE);
                } else {
                    mQuestionnaireDetailPb.setProgress(progress);
                }
            }
        });
        mQuestionnaireDetailWv.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.fragment_questionnaire, null);
        setContentView(contentView);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (android.R.id.home == itemId) {
            finish();
        }
        // Consumes every menu item, but only the home (up) item closes the activity.
        return true;
    }

    static class WebQuestionnaireDetailsClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Hides the waiting text and reveals the retry view; the progress bar keeps whatever
            // state it had.
            mWaiting.setVisibility(View.GONE);
            mQuestionnaireErrorLl.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base WebViewClient cancels the request on an SSL error, so such pages do not
            // load.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in this same view and returning true keeps navigation inside the
            // app instead of handing it to another browser.
            view.loadUrl(url);
            return true;
        }
    }

}
