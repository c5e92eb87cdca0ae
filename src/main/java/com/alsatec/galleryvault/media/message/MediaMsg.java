package com.alsatec.galleryvault.media.message;

/**
 * One media folder the home tip can suggest: the app's folder, its preference key, its package and
 * the tip's current level (below 0: never show).
 */
public class MediaMsg {
    public String appDir;
    public String spKey;
    public String pkgName;
    public int level;

    @Override
    public String toString() {
        return "MediaMsg{appDir='" + appDir + "', spKey='" + spKey + "', pkgName='" + pkgName
                + "', level=" + level + "}";
    }
}
