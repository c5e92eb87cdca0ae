/*
 * One wallpaper choice (icon, background, stored name, selected flag), serializable for intent
 * extras.
 */
package com.alsatec.galleryvault.theme;

import java.io.Serializable;

public class LockThemeData implements Serializable{

	private static final long serialVersionUID = -2387824253271681301L;

	public int iconId;

    public int drawableId;

    public String drawableName;

    public boolean flag;
	
}
