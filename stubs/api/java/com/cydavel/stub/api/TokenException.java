/* Part of the API stand-in (the app's server replacement): token missing, unknown or expired,
 * answered as {"code":401,"message":"登录已失效"}. */
package com.cydavel.stub.api;

public class TokenException extends ApiException {
    private static final long serialVersionUID = 1L;

    public TokenException() {
        super("登录已失效");
    }

    @Override
    public int code() {
        return 401;
    }
}
