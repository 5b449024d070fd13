/* Part of the API stand-in (the app's server replacement): an error the user can cause, answered as
 * {"code":500,"message":<message>}. */
package com.cydavel.stub.api;

public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    public ApiException(String message) {
        super(message);
    }

    /** 答复里的 code */
    public int code() {
        return 500;
    }
}
