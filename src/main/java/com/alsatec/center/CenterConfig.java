package com.alsatec.center;

import com.alsatec.center.datacollector.database.CollectionSource;
import com.alsatec.center.update.FineUpdateSource;

/**
 * Settings of the center code, set by the application at start.
 * The system property "center.server" (a base URL ending in "/") points every server address of
 * the app (update, feedback, news, data collector, store page) at one server, e.g. a local one.
 */
public class CenterConfig {
    public static final String SERVER_SETTING = "center.server";
    private static final String STORE_BASE_URL = "https://play.google.com/";

    private static boolean sIs2b;
    private static boolean sDebugMode;
    private static CollectionSource sCollectionSource;

    public static void setIs2b(boolean is2b) {
        sIs2b = is2b;
    }

    /**
     * True: updates come from the own update server; false: from the store page.
     */
    public static boolean is2b() {
        return sIs2b;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void setCollectionSource(CollectionSource source) {
        sCollectionSource = source;
    }

    public static CollectionSource getCollectionSource() {
        return sCollectionSource;
    }

    public static String getServerBaseUrl() {
        return serverUrl(FineUpdateSource.SERVER_HQ_YAHOO_RESOURCE_BASE);
    }

    /**
     * The store's details page of a package.
     */
    public static String getStorePageUrl(String packageName) {
        return serverUrl(STORE_BASE_URL) + "store/apps/details?id=" + packageName;
    }

    /**
     * The given address, or the server of the "center.server" setting when it is set.
     */
    public static String serverUrl(String defaultUrl) {
        String url = System.getProperty(SERVER_SETTING);
        return url == null || url.isEmpty() ? defaultUrl : url;
    }
}
