package com.cydavel.personal.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.cydavel.personal.widget.picker.AreaPickerView;
import com.cydavel.personal.widget.picker.CarTypeView;

import java.util.List;

/**
 * 项目：店铺id、名称与线路列表。Gson 转成 JSON 提交（saveProject / editProject），
 * fastjson 从项目数据读回（EditProjectActivity）。
 */
public class ProjectModel {

    private String projectId;// 项目id，新建时为空
    private String projectName;// 项目名称
    private List<RouteModel> routeDtos;// 线路
    private String shopId;// 店铺id

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public List<RouteModel> getRouteDtos() {
        return routeDtos;
    }

    public void setRouteDtos(List<RouteModel> routeDtos) {
        this.routeDtos = routeDtos;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    /**
     * 编辑中的一条线路：线路字段之外还缓存这一行的地区选择器与车型选择器，
     * 选择器只属于界面，transient 且不参与 fastjson 序列化。
     */
    public static class RouteDto {

        private String carTypeId;// 车型id，多个以逗号分隔
        private String carTypeName;// 车型名称
        private String description;// 线路说明
        private String receiveCity;// 卸货市
        private String receiveProvince;// 卸货省
        private String receiveRegion;// 卸货区县
        private String sendCity;// 装货市
        private String sendProvince;// 装货省
        private String sendRegion;// 装货区县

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

        private transient AreaPickerView areaPickerView;// 地区选择器
        private transient CarTypeView carTypeView;// 车型选择器

        @JSONField(serialize = false, deserialize = false)
        public AreaPickerView getAreaPickerView() {
            return areaPickerView;
        }

        @JSONField(serialize = false, deserialize = false)
        public void setAreaPickerView(AreaPickerView areaPickerView) {
            this.areaPickerView = areaPickerView;
        }

        @JSONField(serialize = false, deserialize = false)
        public CarTypeView getCarTypeView() {
            return carTypeView;
        }

        @JSONField(serialize = false, deserialize = false)
        public void setCarTypeView(CarTypeView carTypeView) {
            this.carTypeView = carTypeView;
        }
    }
}
