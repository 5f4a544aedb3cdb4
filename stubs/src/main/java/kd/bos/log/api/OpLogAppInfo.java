// Stand-in for the host platform: one operation log entry of an application.
package kd.bos.log.api;

import java.util.Date;

public class OpLogAppInfo {

    private long userID;
    private String bizAppID;
    private String bizObjID;
    private String keyWord;
    private String opName;
    private String opDescription;
    private String clientType;
    private String clientIP;
    private long orgID;
    private Date opTime;
    private String status;

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getBizAppID() {
        return bizAppID;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getOpDescription() {
        return opDescription;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public long getOrgID() {
        return orgID;
    }

    public void setOrgID(long orgID) {
        this.orgID = orgID;
    }

    public Date getOpTime() {
        return opTime;
    }

    public void setOpTime(Date opTime) {
        this.opTime = opTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "OpLogAppInfo{userID=" + userID + ", bizAppID=" + bizAppID + ", bizObjID=" + bizObjID
                + ", keyWord=" + keyWord + ", opName=" + opName + ", opDescription=" + opDescription
                + ", orgID=" + orgID + ", status=" + status + "}";
    }
}
