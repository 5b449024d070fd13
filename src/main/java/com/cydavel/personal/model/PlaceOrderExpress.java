/*
 * Carries the data for placing an express order: vehicle type, load, prices, sending and receiving
 * addresses with coordinates, loading time, remarks and attached files. Every value except the
 * file list is a String and nothing is parsed or validated, so numbers, coordinates and flags move
 * as text that callers must format. Attachments reuse the OrderFile type nested in PlaceOrderLine.
 * Only the implicit no-argument constructor exists, so each field is null until its setter is
 * called.
 */
package com.cydavel.personal.model;

import java.util.List;

public class PlaceOrderExpress {

    private String carTypeId;// 车型id
    private String carTypeName;// 车型名称
    /**
     * Kept as text; no unit or numeric range is enforced here.
     */
    private String carry;// 吨位
    /**
     * Independent of standardPrice; the class never compares or derives one price from the other.
     */
    private String consignorPrice;// 货主定义价格
    /**
     * Stored as a String flag; this class defines no accepted values.
     */
    private String isNow;// 是否立即装货
    /**
     * Stored as a String, so any arithmetic on the distance needs parsing by the caller.
     */
    private String kmSum;// 总公里数
    private String orderCount;// 件数
    private String receiveAddress;// 卸货地址
    private String receiveArea;// 区县
    private String receiveCity;// 市
    /**
     * Latitude and longitude are separate strings; nothing here ensures both are set together or
     * lie in valid ranges.
     */
    private String receiveLat;// 卸货地址纬度
    private String receiveLon;// 卸货地址经度
    private String receiveProvince;// 省
    private String remarks;// 备注
    private String sendAddress;// 发货地址
    private String sendArea;// 发货区县
    private String sendCity;// 发货市
    /**
     * Same pairing rule as the receiving coordinates: each is set on its own and never checked
     * against the other.
     */
    private String sendLat;// 发货地址纬度
    private String sendLon;//发货地址经度
    private String sendProvince;// 发货地址省
    /**
     * No date or time format is imposed here, so the sender and the reader of this value must
     * agree on one.
     */
    private String sendTime;// 装货时间
    /**
     * Null until setFileDtos is called.
     */
    private List<PlaceOrderLine.OrderFile> fileDtos;// 上传文件List
    private String standardPrice;// 标准价格

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public String getCarry() {
        return carry;
    }

    public void setCarry(String carry) {
        this.carry = carry;
    }

    public String getConsignorPrice() {
        return consignorPrice;
    }

    public void setConsignorPrice(String consignorPrice) {
        this.consignorPrice = consignorPrice;
    }

    public String getIsNow() {
        return isNow;
    }

    public void setIsNow(String isNow) {
        this.isNow = isNow;
    }

    public String getKmSum() {
        return kmSum;
    }

    public void setKmSum(String kmSum) {
        this.kmSum = kmSum;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public void setReceiveAddress(String receiveAddress) {
        this.receiveAddress = receiveAddress;
    }

    public String getReceiveArea() {
        return receiveArea;
    }

    public void setReceiveArea(String receiveArea) {
        this.receiveArea = receiveArea;
    }

    public String getReceiveCity() {
        return receiveCity;
    }

    public void setReceiveCity(String receiveCity) {
        this.receiveCity = receiveCity;
    }

    public String getReceiveLat() {
        return receiveLat;
    }

    public void setReceiveLat(String receiveLat) {
        this.receiveLat = receiveLat;
    }

    public String getReceiveLon() {
        return receiveLon;
    }

    public void setReceiveLon(String receiveLon) {
        this.receiveLon = receiveLon;
    }

    public String getReceiveProvince() {
        return receiveProvince;
    }

    public void setReceiveProvince(String receiveProvince) {
        this.receiveProvince = receiveProvince;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSendAddress() {
        return sendAddress;
    }

    public void setSendAddress(String sendAddress) {
        this.sendAddress = sendAddress;
    }

    public String getSendArea() {
        return sendArea;
    }

    public void setSendArea(String sendArea) {
        this.sendArea = sendArea;
    }

    public String getSendCity() {
        return sendCity;
    }

    public void setSendCity(String sendCity) {
        this.sendCity = sendCity;
    }

    public String getSendLat() {
        return sendLat;
    }

    public void setSendLat(String sendLat) {
        this.sendLat = sendLat;
    }

    public String getSendLon() {
        return sendLon;
    }

    public void setSendLon(String sendLon) {
        this.sendLon = sendLon;
    }

    public String getSendProvince() {
        return sendProvince;
    }

    public void setSendProvince(String sendProvince) {
        this.sendProvince = sendProvince;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getStandardPrice() {
        return standardPrice;
    }

    public void setStandardPrice(String standardPrice) {
        this.standardPrice = standardPrice;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object's attachments.
     */
    public List<PlaceOrderLine.OrderFile> getFileDtos() {
        return fileDtos;
    }

    /**
     * Stores the given reference as is, so later changes to that list by the caller show up here
     * too.
     */
    public void setFileDtos(List<PlaceOrderLine.OrderFile> fileDtos) {
        this.fileDtos = fileDtos;
    }
}
