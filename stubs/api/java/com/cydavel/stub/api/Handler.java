/* Part of the API stand-in (the app's server replacement): an endpoint. The returned value becomes
 * the "data" of {"code":200,"message":"success","data":...}; an ApiException becomes code 500
 * (TokenException 401). */
package com.cydavel.stub.api;

public interface Handler {
    Object handle(Req req) throws ApiException;
}
