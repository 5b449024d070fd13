/*
 * Carries every field of a trunk-line order request as a mutable bean with one getter and setter
 * per field. Every scalar value, including money, weight, volume, coordinates and yes/no flags, is
 * a String, so nothing here parses, checks or converts it; callers must produce the unit and
 * format written beside each field. The nested OrderFile describes one uploaded file, and a list
 * of them travels in fileDtos.
 */
package com.cydavel.personal.model;

import java.util.List;

/**
 * 干线下单请求体，由 Gson 转成 JSON 提交；数字、坐标与标记均为 String，格式由调用方决定。
 * 嵌套的 OrderFile 也用于同城与小件快送订单的图片列表。
 */
public class PlaceOrderLine {

    /**
     * Comma-separated lists are stored exactly as given; nothing here splits or trims them, so a
     * stray space stays in the value.
     */
    private String carTypeId;// 车型id，多个以逗号分隔
    private String carTypeName;// 车型名称，多个以逗号分隔
    /**
     * Money is in fen, the smallest unit, so a price of 12.50 yuan is set as "1250"; a decimal
     * string would be passed through unchanged.
     */
    private String consignorPrice;// 货主定义价格（分）
    /**
     * Flag fields such as this one take "1" or "0" as text, not a boolean.
     */
    private String driverWhetherMargin;// 司机是否需缴保证金 1是 0否
    private List<OrderFile> fileDtos;// 上传文件List
    private String goodsIds;// 货物类型id，逗号分隔
    private String goodsNames;// 货物类型名称，逗号分隔
    /**
     * Volume and weight use different units, cubic metres and tonnes, and both are free text here,
     * so a value such as "3.5" is not range checked.
     */
    private String goodsVolume;// 货物体积（方）
    private String goodsWeight;// 货物重量（吨）
    private String kmSum;// 总公里数
    private String oilCard;// 是否油卡
    private String oilPrice;// 油卡金额
    private String orderCount;// 件数
    /**
     * Pay type uses 1 and 2, while the flag fields use 1 and 0 and receiptType starts at 0.
     */
    private String orderPayType;// 支付方式 1线上 2线下
    private String receiptType;// 回单类型 0电子回单 1纸质回单
    private String receiveArea;// 卸货区县
    private String receiveCity;// 卸货市
    /**
     * Latitude and longitude are separate strings; a request with the two swapped still builds
     * without error.
     */
    private String receiveLat;// 卸货地址纬度
    private String receiveLon;// 卸货地址经度
    private String receiveProvince;// 卸货省
    private String remarks;// 备注
    private String sendArea;// 发货区县
    private String sendCity;// 发货市
    private String sendLat;// 发货地址纬度
    private String sendLon;// 发货地址经度
    private String sendProvince;// 发货省
    /**
     * The time has minute precision in the stated pattern; it is not parsed here, so a wrong
     * pattern goes out unchanged.
     */
    private String sendTime;// 装货时间 yyyy-MM-dd HH:mm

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

    public String getConsignorPrice() {
        return consignorPrice;
    }

    public void setConsignorPrice(String consignorPrice) {
        this.consignorPrice = consignorPrice;
    }

    public String getDriverWhetherMargin() {
        return driverWhetherMargin;
    }

    public void setDriverWhetherMargin(String driverWhetherMargin) {
        this.driverWhetherMargin = driverWhetherMargin;
    }

    /**
     * Returns the stored list itself, so adding to the result changes this request's file list; it
     * is null until set.
     */
    public List<OrderFile> getFileDtos() {
        return fileDtos;
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setFileDtos(List<OrderFile> fileDtos) {
        this.fileDtos = fileDtos;
    }

    public String getGoodsIds() {
        return goodsIds;
    }

    public void setGoodsIds(String goodsIds) {
        this.goodsIds = goodsIds;
    }

    public String getGoodsNames() {
        return goodsNames;
    }

    public void setGoodsNames(String goodsNames) {
        this.goodsNames = goodsNames;
    }

    public String getGoodsVolume() {
        return goodsVolume;
    }

    public void setGoodsVolume(String goodsVolume) {
        this.goodsVolume = goodsVolume;
    }

    public String getGoodsWeight() {
        return goodsWeight;
    }

    public void setGoodsWeight(String goodsWeight) {
        this.goodsWeight = goodsWeight;
    }

    public String getKmSum() {
        return kmSum;
    }

    public void setKmSum(String kmSum) {
        this.kmSum = kmSum;
    }

    public String getOilCard() {
        return oilCard;
    }

    public void setOilCard(String oilCard) {
        this.oilCard = oilCard;
    }

    public String getOilPrice() {
        return oilPrice;
    }

    public void setOilPrice(String oilPrice) {
        this.oilPrice = oilPrice;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    public String getOrderPayType() {
        return orderPayType;
    }

    public void setOrderPayType(String orderPayType) {
        this.orderPayType = orderPayType;
    }

    public String getReceiptType() {
        return receiptType;
    }

    public void setReceiptType(String receiptType) {
        this.receiptType = receiptType;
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

    /**
     * 订单附带的已上传文件
     */
    public static class OrderFile {

        /**
         * Key and URL describe the same uploaded file; this class keeps both as given and never
         * derives one from the other.
         */
        private String imgKey;// 文件key
        /**
         * Only type "1", a remark image, is named here; other values are passed through as text.
         */
        private String imgType;// 文件类型 1备注图片
        private String imgUrl;// 文件地址

        public String getImgKey() {
            return imgKey;
        }

        public void setImgKey(String imgKey) {
            this.imgKey = imgKey;
        }

        public String getImgType() {
            return imgType;
        }

        public void setImgType(String imgType) {
            this.imgType = imgType;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
