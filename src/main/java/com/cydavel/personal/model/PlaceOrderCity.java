package com.cydavel.personal.model;

/**
 * 同城下单请求体：小件快送的全部字段（PlaceOrderExpress），另加是否需要小推车与回单类型。
 * Gson 连同父类字段一起转成 JSON 提交。
 */
public class PlaceOrderCity extends PlaceOrderExpress {

    private String cart;// 是否需要小推车 1是 0否
    private String receiptType;// 回单类型 0电子回单 1纸质回单

    public String getCart() {
        return cart;
    }

    public void setCart(String cart) {
        this.cart = cart;
    }

    public String getReceiptType() {
        return receiptType;
    }

    public void setReceiptType(String receiptType) {
        this.receiptType = receiptType;
    }
}
