/*
 * Holds one snap row as strings: ids, names, timer, the image URL, status and several times, with
 * an Integer message type. Nothing is parsed or checked here, so each value keeps whatever form
 * its source gave it.
 */
package com.jalvefen.Pojo;

/**
 * One sent or received snap row of the chat list, built from a local record or a socket message.
 */
public class Notification_Pojo {
    /**
     * id, doc_id, gid and _id are separate fields, and each is filled only through its own setter.
     */
    private String id;
    private String doc_id;
    private String gid;
    private String _id;
    /**
     * _rev, payload, type, acknowledged, value_senderTime, value_receiverTime, userName and
     * messageType have setters but no getters in this class.
     */
    private String _rev;
    private String payload;
    private String type;
    private String selectedName;
    /**
     * Stored as text; any countdown arithmetic needs a parse first.
     */
    private String timer;
    private String amazon_URL;
    private String acknowledged;
    private String status;
    private String receivingTime;
    private String sendingTime;
    private String value_senderTime;
    private String value_receiverTime;
    private String timestamp;
    private String userName;
    /**
     * An Integer rather than an int, so it can be null when no type was set.
     */
    private Integer messageType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void set_rev(String _rev) {
        this._rev = _rev;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public String getAmazon_URL() {
        return amazon_URL;
    }

    public void setAmazon_URL(String amazon_URL) {
        this.amazon_URL = amazon_URL;
    }

    public void setAcknowledged(String acknowledged) {
        this.acknowledged = acknowledged;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReceivingTime() {
        return receivingTime;
    }

    public void setReceivingTime(String receivingTime) {
        this.receivingTime = receivingTime;
    }

    public String getSendingTime() {
        return sendingTime;
    }

    public void setSendingTime(String sendingTime) {
        this.sendingTime = sendingTime;
    }

    public void setValue_senderTime(String value_senderTime) {
        this.value_senderTime = value_senderTime;
    }

    public void setValue_receiverTime(String value_receiverTime) {
        this.value_receiverTime = value_receiverTime;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }
}
