/* Part of the API stand-in (the app's server replacement): AccountApi endpoints. */
package com.cydavel.stub.api;

public final class AccountApi {
    private AccountApi() {
    }

    public static void register(ApiServer s) {
    }
}
