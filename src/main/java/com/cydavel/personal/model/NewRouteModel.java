/*
 * Holds one saved route as the province, city and county names for loading and unloading, plus a
 * reference to an area picker. toStr joins the six names into one route string.
 */
package com.cydavel.personal.model;

import com.cydavel.personal.widget.picker.AreaPickerView;

/**
 * 常用路线
 */
public class NewRouteModel {

    private String sendP;// 装货省
    private String sendC;// 装货市
    private String sendD;// 装货县
    private String unsendP;// 卸货省
    private String unsendC;// 卸货市
    private String unsendD;// 卸货县
    /**
     * A view reference rather than route text, so toStr leaves it out.
     */
    private AreaPickerView pickerView;// 地区选择器

    public String getSendP() {
        return sendP;
    }

    public void setSendP(String sendP) {
        this.sendP = sendP;
    }

    public String getSendC() {
        return sendC;
    }

    public void setSendC(String sendC) {
        this.sendC = sendC;
    }

    public String getSendD() {
        return sendD;
    }

    public void setSendD(String sendD) {
        this.sendD = sendD;
    }

    public String getUnsendP() {
        return unsendP;
    }

    public void setUnsendP(String unsendP) {
        this.unsendP = unsendP;
    }

    public String getUnsendC() {
        return unsendC;
    }

    public void setUnsendC(String unsendC) {
        this.unsendC = unsendC;
    }

    public String getUnsendD() {
        return unsendD;
    }

    public void setUnsendD(String unsendD) {
        this.unsendD = unsendD;
    }

    public AreaPickerView getPickerView() {
        return pickerView;
    }

    public void setPickerView(AreaPickerView pickerView) {
        this.pickerView = pickerView;
    }

    /**
     * 省市区格式化
     */
    public String toStr() {
        // Joins the loading names with commas, then "->", then the unloading names, then ";". With
        // sendP=A, sendC=B, sendD=C, unsendP=X, unsendC=Y and unsendD=Z, the result is
        // "A,B,C->X,Y,Z;". A field that was never set appears as the text "null" because of string
        // concatenation.
        return sendP + "," + sendC + "," + sendD + "->" + unsendP + "," + unsendC + "," + unsendD + ";";
    }
}
