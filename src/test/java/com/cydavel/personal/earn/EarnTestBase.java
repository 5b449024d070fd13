package com.cydavel.personal.earn;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.ApiTestBase;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.stub.api.Db;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A logged-in, verified user (张三) for the earnings and bank card jobs, and the steps they share.
 */
public abstract class EarnTestBase extends ApiTestBase {
    protected static final String PAY_PWD = "123456";
    protected Db.User user;

    @Before
    public void logIn() {
        user = server.db().register("13812345678", null);
        user.idcardName = "张三";
        user.status = 1;
        user.payPwd = PyUtils.getMD5(PAY_PWD); // as SetPayPwdActivity stores it
        PersonalPreferences.setToken(server.db().issueToken(user));
        PersonalPreferences.setUserID(String.valueOf(user.id));
        PersonalPreferences.setUserName(user.idcardName);
        PersonalPreferences.setAudit(1);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Lays the list out on a phone-sized area so that its rows exist as views. */
    protected static RecyclerView layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /** The newest dialog on screen that holds the view id (the loader may sit above it), or null. */
    protected static Dialog shownDialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        return null;
    }

    protected static Dialog awaitDialogWith(int viewId) throws Exception {
        await(() -> shownDialogWith(viewId) != null);
        return shownDialogWith(viewId);
    }

    /** Calls the API as the app does and waits; returns the answer, or throws on failure. */
    protected static JSONObject call(ApiCall c) throws Exception {
        final Object[] result = new Object[1];
        c.send(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                result[0] = JSONObject.parseObject(responseObj.toString());
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                result[0] = new AssertionError(String.valueOf(reasonObj.getEmsg()));
            }

            @Override
            public void onTokenInvald() {
                result[0] = new AssertionError("token invalid");
            }
        });
        await(() -> result[0] != null);
        if (result[0] instanceof AssertionError) {
            throw (AssertionError) result[0];
        }
        return (JSONObject) result[0];
    }

    protected interface ApiCall {
        void send(DisposeDataListener l);
    }

    /** Binds a card in the user's name (as AddBankCardActivity does); returns its cardId. */
    protected static String bindCard(String number, String bankId) throws Exception {
        RequestParams params = new RequestParams();
        params.put("bankCarNumber", number);
        params.put("bankCategoryId", bankId);
        params.put("cardHolder", PersonalPreferences.getUserName());
        JSONObject card = call(l -> RequestCenter.bindBankCard(l, params)).getJSONObject("data");
        assertNotNull(card);
        return card.getString("cardId");
    }

    /** Withdraws cents to the card (pay password check, then the application). */
    protected static void withdraw(String cardId, int cents) throws Exception {
        call(l -> RequestCenter.checkPayPwd(l, PyUtils.getMD5(PAY_PWD)));
        call(l -> RequestCenter.applyExtract(l, cardId, String.valueOf(cents)));
    }

    /** The available balance the stand-in holds, in cents. */
    protected static long availableCents() throws Exception {
        return call(RequestCenter::getBalance).getJSONObject("data").getLongValue("availableAmount");
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
