/*
 * Carries a numeric error code and the raw message object from a failed request. The message also
 * becomes the exception text through String.valueOf, so a null message reads "null".
 */
package com.cydavel.core.http.exception;

/**
 * 请求失败：错误码与错误信息
 */
public class OkHttpException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int ecode;
    private final Object emsg;

    public OkHttpException(int ecode, Object emsg) {
        super(String.valueOf(emsg));
        this.ecode = ecode;
        this.emsg = emsg;
    }

    public int getEcode() {
        return ecode;
    }

    public Object getEmsg() {
        return emsg;
    }
}
