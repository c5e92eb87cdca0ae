package com.alsatec.center.datacollector.entity;

/**
 * Description of this device and app, sent with every request to the center's servers.
 */
public class HeadInfo {
    public String packageName;
    public String versionName;
    public int versionCode;
    public String androidId;
    public String brand;
    public String model;
    public int sdkInt;
    public String language;
    public String country;
    public String operator;
}
