/*
 * Mutable holder for one launchable app's package name, class name, label and icon, filled through
 * setters. Nothing is validated, so any getter returns null until its setter has run.
 */
package com.alsatec.galleryvault.applock.data;

import android.graphics.drawable.Drawable;

public class AppLaunchInfo{

	private String pkgName;
	private Drawable appIcon;
	private String appLabel;
	private String className;

	public AppLaunchInfo() {
		super();
	}

	/**
	 * The getPackageName and setPackageName pair reads and writes the pkgName field.
	 */
	public String getPackageName() {
		return pkgName;
	}

	public void setPackageName(String packageName) {
		this.pkgName = packageName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public String getLabel() {
		return appLabel;
	}

	public void setLabel(String label) {
		this.appLabel = label;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
