/* Part of the API stand-in (the app's server replacement): StoreApi endpoints. */
package com.cydavel.stub.api;

public final class StoreApi {
    private StoreApi() {
    }

    public static void register(ApiServer s) {
    }
}
