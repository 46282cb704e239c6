/*
 * Plain order record with a getter and setter for each of its five fields, turned into JSON by
 * field name.
 */
package com.bridavia.photorepair.bean;

/**
 * 订单，Gson 按字段名生成请求体，例如 {"photoId":"a","channel":"wx","totalFee":9800,"status":0}
 */
public class PhotoOrderEntity {
    private String photoId;
    private String channel;
    /**
     * totalFee and status are ints, so an order that never had them set still serializes them as
     * 0, while unset String fields are left out by Gson's default null handling.
     */
    private int totalFee;
    private String orderId;
    private int status;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
