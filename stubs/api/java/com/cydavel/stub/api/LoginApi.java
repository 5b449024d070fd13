/* Part of the API stand-in (the app's server replacement): LoginApi endpoints. */
package com.cydavel.stub.api;

public final class LoginApi {
    private LoginApi() {
    }

    public static void register(ApiServer s) {
    }
}
