/*
 * Carries one event between components. action holds one of the string constants, msg and arg
 * carry text, and progressSize carries a count for the progress events.
 */
package com.alsatec.galleryvault.util;

public class ProcessEvent {
    public static final String SHOW_COMPLETE = "show_complete";
    public static final String SHOW_PROGRESS = "show_progress";
    public static final String SHOW_TOAST = "show_toast";
    public static final String UPDATE_PROGRESS = "update_progress";
    public static final String HIDE_PROGRESS = "hide_progress";
    public static final String UPDATE_HOME_MSG = "update_home_msg";
    public static final String DELETE_ALBUM_MSG = "delete_album_msg";
    public static final String SHOW_ERROR = "show_error";
    public static final String SHOW_OPEN_COMPLETE = "show_open_complete";
    public static final String ACTION_DECRYPT_PLAY_COMPLETE = "decrypt_restore_complete";
    /**
     * Fields are public and mutable, and the sender fills them in directly before posting the
     * event.
     */
    public String action;
    public String msg;
    public String arg;
    public int progressSize;
}
