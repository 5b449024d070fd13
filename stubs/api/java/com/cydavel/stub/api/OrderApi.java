/* Part of the API stand-in (the app's server replacement): OrderApi endpoints. */
package com.cydavel.stub.api;

public final class OrderApi {
    private OrderApi() {
    }

    public static void register(ApiServer s) {
    }
}
