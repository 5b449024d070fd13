/* Part of the API stand-in (the app's server replacement): UserApi endpoints. */
package com.cydavel.stub.api;

public final class UserApi {
    private UserApi() {
    }

    public static void register(ApiServer s) {
    }
}
