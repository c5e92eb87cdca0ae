/*
 * Reads the latest published version name from this app's store page. checkUpdate cancels any
 * running VersionChecker and starts a new one on the thread pool. The task loads the page with
 * Jsoup and takes the text of the softwareVersion element. onPostExecute accepts the text only if
 * it starts with "V" and contains a digit, and wraps it with version code -1. Anything else gives
 * an empty info.
 */
package com.alsatec.center.update;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alsatec.center.CenterConfig;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * The update info source from Google Play server.
 */
public class GoogleUpdateSource implements UpdateSource {
    private static final String TAG = "Update.GoogleSource";

    private Context context;
    private String mAppID;
    private VersionChecker mChecker = null;
    private UpdateInfoListener updateInfoListener;

    public GoogleUpdateSource(Context context, UpdateInfoListener l) {
        this.context = context;
        this.mAppID = context.getPackageName();

        setUpdateInfoListener(l);
    }

    @Override
    public void checkUpdate() {
        // A cancelled AsyncTask calls onCancelled rather than onPostExecute, so only the newest
        // check reports to the listener.
        if (mChecker != null) {
            mChecker.cancel(true);
        }
        mChecker = new VersionChecker();
        // THREAD_POOL_EXECUTOR runs the check in parallel instead of waiting behind other tasks on
        // the default serial executor.
        mChecker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setUpdateInfoListener(UpdateInfoListener listener) {
        this.updateInfoListener = listener;
    }

    public class VersionChecker extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String newVersion = "";
            try {
                // Requests the English page by appending "&hl=en", which assumes the URL from
                // CenterConfig already has a query string. The timeout is 3000 ms.
                Element versionElement = Jsoup.connect(CenterConfig.getStorePageUrl(mAppID) + "&hl=en")
                        .timeout(3000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]").first();
                // The page may not contain the version element
                if (versionElement != null) {
                    newVersion = versionElement.ownText();
                }
            } catch (IOException e) {
                // On an IOException, a timeout included, the empty string is returned, and
                // onPostExecute rejects it.
                e.printStackTrace();
            }

            return newVersion;
        }

        @Override
        protected void onPostExecute(String result) {
            UpgradeAPKInfo info;
            // For example, "V1.2.3" passes; "1.2.3" fails for lacking the leading V; "Varies"
            // starts with V but has no digit, so it fails.
            if (result != null && result.startsWith("V") && result.matches(".*\\d.*")) {
                info = new UpgradeAPKInfo();
                info.setPacakageName(context.getPackageName());
                info.setVersionName(result);
                // The page gives no version code, so -1 is set here, while the empty info uses 0.
                info.setVersionCode(-1);
            } else {
                Log.e(TAG, "Wrong VersionName: [" + result + "]");
                info = creatEmptyAPKInfo();
            }
            if (updateInfoListener != null) {
                updateInfoListener.onGetAPKInfo(info);
            }
        }
    }

    /**
     * Same empty value as FineUpdateSource's: blank strings and version code 0, so the listener
     * never gets null.
     */
    public UpgradeAPKInfo creatEmptyAPKInfo() {
        UpgradeAPKInfo upgradeInfo = new UpgradeAPKInfo();
        upgradeInfo.setDownloadURL("");
        upgradeInfo.setPacakageName("");
        upgradeInfo.setUpgradeContent("");
        upgradeInfo.setVersionCode(0);
        upgradeInfo.setVersionName("");

        return upgradeInfo;
    }
}
