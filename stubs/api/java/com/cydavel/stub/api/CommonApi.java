/* Part of the API stand-in (the app's server replacement): CommonApi endpoints. */
package com.cydavel.stub.api;

public final class CommonApi {
    private CommonApi() {
    }

    public static void register(ApiServer s) {
    }
}
