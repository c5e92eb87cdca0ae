package com.alsatec.center.datacollector.collector;

/**
 * Told when collected data has been stored; the argument is the new row id (-1 on failure).
 */
public interface CollectResultListener {
    void insertAppInfoResult(long rowId);

    void insertDeviceInfoResult(long rowID);
}
