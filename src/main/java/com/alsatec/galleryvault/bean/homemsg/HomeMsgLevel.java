package com.alsatec.galleryvault.bean.homemsg;

/**
 * Entity for one row of default levels: the display level the server gives a home message type.
 */
public class HomeMsgLevel {
    private Long id;
    private Integer msgType;
    private Integer level;
    public HomeMsgLevel() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Integer getMsgType() {
        return this.msgType;
    }
    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }
    public Integer getLevel() {
        return this.level;
    }
    public void setLevel(Integer level) {
        this.level = level;
    }
}
