/*
 * Callbacks for a task: start with total and task count, updates, then completion.
 */
package com.alsatec.galleryvault.media.video;

public interface VideoListener {
    void onTaskStart(long total, int taskNum);

    void onTaskUpdate();

    void onTaskComplete(String message);
}
