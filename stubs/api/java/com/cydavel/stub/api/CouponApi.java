/* Part of the API stand-in (the app's server replacement): CouponApi endpoints. */
package com.cydavel.stub.api;

public final class CouponApi {
    private CouponApi() {
    }

    public static void register(ApiServer s) {
    }
}
