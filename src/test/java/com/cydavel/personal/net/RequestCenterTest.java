/*
 * Drives three RequestCenter calls against the test server and checks which DisposeDataListener
 * callback each one ends in. A version check succeeds on the main looper thread. A login with a
 * wrong password ends in onFailure with a non-empty message. An audit-info request whose stored
 * token was expired on the server ends in onTokenInvald. Each test hands a Recorder to the call
 * and polls await until one of the three outcomes is recorded.
 */
package com.cydavel.personal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.personal.ApiTestBase;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.stub.api.Db;

import org.junit.Test;

/**
 * core.http against the API stand-in: answers on the main thread, errors to onFailure, an expired
 * token to onTokenInvald.
 */
public class RequestCenterTest extends ApiTestBase {

    /** Records which callback the request ended in, and on which thread. */
    static class Recorder implements DisposeDataListener {
        JSONObject success;
        OkHttpException failure;
        boolean tokenInvalid;
        Thread thread;

        /**
         * await polls this and it turns true as soon as any one callback has run, so a test
         * unblocks however the request ended.
         */
        boolean done() {
            return success != null || failure != null || tokenInvalid;
        }

        @Override
        public void onSuccess(Object responseObj) {
            thread = Thread.currentThread();
            // The response is parsed again from its string form, so the assertions always work on
            // a fastjson JSONObject.
            success = JSONObject.parseObject(responseObj.toString());
        }

        @Override
        public void onFailure(OkHttpException reasonObj) {
            thread = Thread.currentThread();
            failure = reasonObj;
        }

        @Override
        public void onTokenInvald() {
            thread = Thread.currentThread();
            tokenInvalid = true;
        }
    }

    @Test
    public void versionCheckReachesTheStandInAndAnswersOnTheMainThread() throws Exception {
        // The version check is expected to answer with this value as data.versionName. The finally
        // block clears the property so later tests don't see it.
        System.setProperty("api.app.version", "2.3.4");
        try {
            Recorder r = new Recorder();
            RequestCenter.requestCheckAppversion(r);
            await(r::done);
            assertNotNull(r.success);
            assertEquals("2.3.4", r.success.getJSONObject("data").getString("versionName"));
            // Comparing with the main looper's thread proves the callback ran on the main thread
            // and not on whichever thread made the call.
            assertSame(Looper.getMainLooper().getThread(), r.thread);
        } finally {
            System.clearProperty("api.app.version");
        }
    }

    @Test
    public void serverErrorGoesToOnFailureWithItsMessage() throws Exception {
        Recorder r = new Recorder();
        RequestParams params = new RequestParams();
        params.put("mobile", "13800000000");
        params.put("password", "wrong");
        RequestCenter.passwordLogin(r, params);
        await(r::done);
        assertNotNull(r.failure);
        assertTrue(r.failure.getEmsg().toString().length() > 0);
    }

    @Test
    public void expiredTokenGoesToOnTokenInvald() throws Exception {
        Db.User user = server.db().register("13800000001", null);
        String token = server.db().issueToken(user);
        // The token is saved as the session before it is expired, so the request carries a token
        // the server knows but rejects.
        PersonalPreferences.setToken(token);
        server.db().expireToken(token);
        Recorder r = new Recorder();
        RequestCenter.getUserAuditInfo(r);
        await(r::done);
        assertTrue(r.tokenInvalid);
    }
}
