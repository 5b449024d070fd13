/*
 * Holds one driver's details as tied to an order, with one getter and setter per field. Every
 * field is a String, and nothing is parsed or checked, so prices and flags travel as text. Only
 * the implicit no-argument constructor exists, so each field stays null until its setter is
 * called.
 */
package com.cydavel.personal.model;

/**
 * 司机model
 */
public class Driver {

    private String orderCode;// 订单id
    /**
     * Kept apart from price below; the class never derives either value from the other.
     */
    private String dirverSetPrice;// 设置价格
    private String driverCarNumber;// 司机车牌号
    private String driverCarType;// 司机车辆信息
    private String driverId;// 司机id
    private String driverImageKey;// 司机头像key
    private String driverImageUrl;// 司机图片地址
    private String driverMobile;// 司机电话
    private String driverName;// 司机名称
    /**
     * Stored as a String like the other flags; this class defines no accepted values.
     */
    private String driverWhetherFans;
    private String driverWhetherSafe;// 是否添加安全司机
    /**
     * Set only through setPrice and independent of dirverSetPrice.
     */
    private String price;// 司机本次定价

    /**
     * The accessor keeps the field's spelling, so renaming either one changes the bean property
     * name derived from it.
     */
    public String getDirverSetPrice() {
        return dirverSetPrice;
    }

    public void setDirverSetPrice(String dirverSetPrice) {
        this.dirverSetPrice = dirverSetPrice;
    }

    public String getDriverCarNumber() {
        return driverCarNumber;
    }

    public void setDriverCarNumber(String driverCarNumber) {
        this.driverCarNumber = driverCarNumber;
    }

    public String getDriverCarType() {
        return driverCarType;
    }

    public void setDriverCarType(String driverCarType) {
        this.driverCarType = driverCarType;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverImageKey() {
        return driverImageKey;
    }

    public void setDriverImageKey(String driverImageKey) {
        this.driverImageKey = driverImageKey;
    }

    public String getDriverImageUrl() {
        return driverImageUrl;
    }

    public void setDriverImageUrl(String driverImageUrl) {
        this.driverImageUrl = driverImageUrl;
    }

    public String getDriverMobile() {
        return driverMobile;
    }

    public void setDriverMobile(String driverMobile) {
        this.driverMobile = driverMobile;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverWhetherFans() {
        return driverWhetherFans;
    }

    public void setDriverWhetherFans(String driverWhetherFans) {
        this.driverWhetherFans = driverWhetherFans;
    }

    public String getDriverWhetherSafe() {
        return driverWhetherSafe;
    }

    public void setDriverWhetherSafe(String driverWhetherSafe) {
        this.driverWhetherSafe = driverWhetherSafe;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
