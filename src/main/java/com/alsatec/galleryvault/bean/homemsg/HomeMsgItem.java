/*
 * Holds one home-screen message record as a plain bean with boxed fields, so any field can be
 * null. It has no logic beyond accessors and a debug string, and is the entity type that
 * HomeMsgDaoSession registers with its DAO.
 */
package com.alsatec.galleryvault.bean.homemsg;

public class HomeMsgItem {
    private Long id;
    private Integer msgType;
    private Boolean hasHomeMsg;
    private Integer defautLevel;//默认显示优先级
    private Integer level;//显示优先级
    private String openTime;
    private String ignoreTime;
    private Integer lastModify;
    public HomeMsgItem() {
    }
    /**
     * Sets only the id; every other field stays null until a setter runs.
     */
    public HomeMsgItem(Long id) {
        this.id = id;
    }
    /**
     * Copies each argument straight into its field with no checks, so nulls are stored as given.
     */
    public HomeMsgItem(Long id, Integer msgType, Boolean hasHomeMsg,
            Integer defautLevel, Integer level, String openTime, String ignoreTime,
            Integer lastModify) {
        this.id = id;
        this.msgType = msgType;
        this.hasHomeMsg = hasHomeMsg;
        this.defautLevel = defautLevel;
        this.level = level;
        this.openTime = openTime;
        this.ignoreTime = ignoreTime;
        this.lastModify = lastModify;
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
    /**
     * Returns the boxed value, which may be null; unboxing it into a boolean would then throw.
     */
    public Boolean getHasHomeMsg() {
        return this.hasHomeMsg;
    }
    public void setHasHomeMsg(Boolean hasHomeMsg) {
        this.hasHomeMsg = hasHomeMsg;
    }
    public Integer getDefautLevel() {
        return this.defautLevel;
    }
    public void setDefautLevel(Integer defautLevel) {
        this.defautLevel = defautLevel;
    }
    public Integer getLevel() {
        return this.level;
    }
    public void setLevel(Integer level) {
        this.level = level;
    }
    public String getOpenTime() {
        return this.openTime;
    }
    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }
    public String getIgnoreTime() {
        return this.ignoreTime;
    }
    public void setIgnoreTime(String ignoreTime) {
        this.ignoreTime = ignoreTime;
    }
    public Integer getLastModify() {
        return this.lastModify;
    }
    public void setLastModify(Integer lastModify) {
        this.lastModify = lastModify;
    }
    @Override
    public String toString() {
        // Lists defautLevel first, then the rest. String fields are wrapped in single quotes, so a
        // null time prints as 'null' while a null number prints as null.
        return "HomeMsgItem{" +
                "defautLevel=" + defautLevel +
                ", id=" + id +
                ", msgType=" + msgType +
                ", hasHomeMsg=" + hasHomeMsg +
                ", level=" + level +
                ", openTime='" + openTime + '\'' +
                ", ignoreTime='" + ignoreTime + '\'' +
                ", lastModify=" + lastModify +
                '}';
    }
}
