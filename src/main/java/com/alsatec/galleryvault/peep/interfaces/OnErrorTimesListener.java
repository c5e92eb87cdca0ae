/*
 * Callback that reports how many errors occurred and whether the limit was reached.
 */
package com.alsatec.galleryvault.peep.interfaces;

public interface OnErrorTimesListener {

    void onErrorTimes(boolean limitReached, int errorCount);

}
