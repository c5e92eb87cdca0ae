/*
 * Gson-mapped pair of a message type and its level.
 */
package com.alsatec.galleryvault.home.msg;

import com.google.gson.annotations.SerializedName;

public class NetMsgLevel {
    @SerializedName("msgType")
    int msgType;

    @SerializedName("level")
    int level;
}
