/*
 * Stand-in for the carrier one-tap login SDK's TokenRet: the JSON answer {"code","msg","token"}
 * of the listeners, read with fastjson (JSON.parseObject(ret, TokenRet.class), hence the setters).
 */
package com.mobile.auth.gatewayauth.model;

public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
