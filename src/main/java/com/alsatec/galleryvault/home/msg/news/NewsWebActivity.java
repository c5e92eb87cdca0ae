/*
 * Shows a news item's web page in a WebView under a themed top bar. gotoNewsDetail hands the item
 * over through a static field set before the activity starts, not through the Intent, and onCreate
 * reads it for the title and URL, skipping both when it is null. Links open in the same WebView, a
 * progress bar tracks loading, and Back steps through the page history before leaving.
 */
package com.alsatec.galleryvault.home.msg.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.tools.theme.ThemeItem;
import com.alsatec.tools.theme.ThemeTools;
import com.alsatec.tools.theme.ThemeType;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;

public class NewsWebActivity extends BaseActivity{

    private ProgressBar progressBar;
    private WebView newsWebView;
    /**
     * Static, so it holds the item from the most recent gotoNewsDetail call for every instance and
     * lasts only while the process lives.
     */
    private static  NewsBean newsBean;
    private View mTopBar;
    private TextView mTopTitle;

    public static void gotoNewsDetail(Context context,
                                      NewsBean baseBean){
        newsBean = baseBean;
        Intent intent = new Intent(context, NewsWebActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_web);
        mTopBar = findViewById(R.id.top_bar);
        mTopTitle = (TextView) findViewById(R.id.toolbar_title);
        if(newsBean!=null){
            mTopTitle.setText(newsBean.title);
        }
        // Tapping the title closes the activity.
        mTopTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newsWebView = (WebView) findViewById(R.id.news_webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        // Clients and settings are installed before loadUrl so they apply to the first page load.
        initWebview();
        if(newsBean!=null){
            newsWebView.loadUrl(newsBean.webUrl);
        }
        applyTheme();
    }

    private void applyTheme() {
        ThemeTools themeTools = ThemeTools.getIns(this);
        ThemeItem toolbarBgColor = themeTools.readThemeItem(
                ThemeType.TOOLBAR_BG_COLOR);
        // With no stored theme item, the top bar and status bar keep their layout colors.
        if(toolbarBgColor!=null){
            mTopBar.setBackgroundColor(toolbarBgColor.getColor());
            StatusBarCompat.compat(this, toolbarBgColor.getColor());
        }
    }

    private void initWebview() {
        newsWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //加载进度改变
                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        newsWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //在当前Webview中打开
                view.loadUrl(url);
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                return true;
            }


        });
        WebSettings webSettings = newsWebView.getSettings();
        // JavaScript is enabled while file and content access, including from file URLs, are
        // turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // The page is laid out at its own viewport width and zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; once none is left, the default handling closes the
        // activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && newsWebView.canGoBack()){
            newsWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
