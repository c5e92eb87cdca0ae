package com.alsatec.tools.home.msg;

/**
 * A home message of one type with its data.
 */
public class HomeMsg<T> {
    private int msgType;
    private T msgData;

    public HomeMsg(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() {
        return msgType;
    }

    public T getMsgData() {
        return msgData;
    }

    public void setMsgData(T msgData) {
        this.msgData = msgData;
    }
}
