/*
 * Holds one route inside a project, meaning the loading and unloading province, city and district,
 * the car types and a free-text description, all as plain strings with paired getters and setters;
 * ProjectModel.RouteDto extends it with picker fields.
 */
package com.cydavel.personal.model;

/**
 * 项目中的一条线路，随 ProjectModel 由 Gson 转成 JSON 提交，也由 fastjson 从项目数据读回。
 */
public class RouteModel {

    /**
     * The id field may hold several comma-separated ids, stored as given with no splitting.
     */
    private String carTypeId;// 车型id，多个以逗号分隔
    private String carTypeName;// 车型名称
    private String description;// 线路说明
    private String receiveCity;// 卸货市
    private String receiveProvince;// 卸货省
    /**
     * Districts are named region here but area in PlaceOrderLine, so the property names, and any
     * JSON keys derived from them, differ between the two models.
     */
    private String receiveRegion;// 卸货区县
    private String sendCity;// 装货市
    private String sendProvince;// 装货省
    private String sendRegion;// 装货区县

    /**
     * Getters return the stored value unchanged, null included.
     */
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReceiveCity() {
        return receiveCity;
    }

    public void setReceiveCity(String receiveCity) {
        this.receiveCity = receiveCity;
    }

    public String getReceiveProvince() {
        return receiveProvince;
    }

    public void setReceiveProvince(String receiveProvince) {
        this.receiveProvince = receiveProvince;
    }

    public String getReceiveRegion() {
        return receiveRegion;
    }

    public void setReceiveRegion(String receiveRegion) {
        this.receiveRegion = receiveRegion;
    }

    public String getSendCity() {
        return sendCity;
    }

    public void setSendCity(String sendCity) {
        this.sendCity = sendCity;
    }

    public String getSendProvince() {
        return sendProvince;
    }

    public void setSendProvince(String sendProvince) {
        this.sendProvince = sendProvince;
    }

    public String getSendRegion() {
        return sendRegion;
    }

    public void setSendRegion(String sendRegion) {
        this.sendRegion = sendRegion;
    }
}
