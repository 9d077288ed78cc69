/*
 * Describes one extra data file of an app, held in ApplicationInfo's data packet list, as four
 * strings with plain accessors.
 */
package com.obnero.bean;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure, and any change to
 * the fields changes it.
 */
public class DataPacket implements java.io.Serializable {
    
    private String dataPacketName;
    private String dataPacketUrl;
    /**
     * Both the size and its display text are strings, and neither is converted here.
     */
    private String dataPacketSize;
    private String dataPacketSizeStr;
    
    public String getDataPacketName() {
        return dataPacketName;
    }
    public void setDataPacketName(String dataPacketName) {
        this.dataPacketName = dataPacketName;
    }
    public String getDataPacketUrl() {
        return dataPacketUrl;
    }
    public void setDataPacketUrl(String dataPacketUrl) {
        this.dataPacketUrl = dataPacketUrl;
    }
    public String getDataPacketSize() {
        return dataPacketSize;
    }
    public void setDataPacketSize(String dataPacketSize) {
        this.dataPacketSize = dataPacketSize;
    }
    public String getDataPacketSizeStr() {
        return dataPacketSizeStr;
    }
    public void setDataPacketSizeStr(String dataPacketSizeStr) {
        this.dataPacketSizeStr = dataPacketSizeStr;
    }
    
    

}
