/*
 * Holds a project, meaning its shop id, name and list of routes, as a mutable bean whose routes
 * are RouteModel objects. RouteDto adds the editing screen's area and car-type pickers to a route
 * and keeps them out of JSON: the fields are transient, which Gson skips, and each accessor
 * carries @JSONField with both serialize and deserialize off, which fastjson honours because it
 * works through getters and setters.
 */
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

    /**
     * Returns the stored list itself, so edits to it change the project; it stays null until set.
     */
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
     * 编辑中的一条线路：RouteModel 的线路字段之外还缓存这一行的地区选择器与车型选择器，
     * 选择器只属于界面，transient 且不参与 fastjson 序列化。
     */
    public static class RouteDto extends RouteModel {

        /**
         * One picker pair per route row, held only while that row is being edited.
         */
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
