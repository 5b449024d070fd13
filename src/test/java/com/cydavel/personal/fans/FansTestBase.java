package com.cydavel.personal.fans;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.ApiTestBase;
import com.cydavel.personal.R;
import com.cydavel.personal.util.signature.GenerateTestUserSig;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.HomeActivity;
import com.cydavel.stub.api.Db;
import com.tencent.imsdk.StandInImStore;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A consignor logged in to the API and the IM stand-in, the driver side of the stand-in, and what
 * the fan screens show. A tall screen, so the lists below the tab headers get room.
 */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class FansTestBase extends ApiTestBase {
    protected Db.User user;
    private String token;

    @Before
    public void logIn() throws Exception {
        user = server.db().register("13800000001", null);
        token = server.db().issueToken(user);
        PersonalPreferences.setToken(token);
        PersonalPreferences.setUserID(String.valueOf(user.id));
        String imId = "c_" + user.id;
        final boolean[] done = new boolean[1];
        TUIKit.login(imId, GenerateTestUserSig.genTestUserSig(imId), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                done[0] = true;
            }

            @Override
            public void onError(String module, int code, String desc) {
                throw new AssertionError("IM login: " + desc);
            }
        });
        await(() -> done[0]);
    }

    /** Opens the user's store through the API (as NewCreateStoreActivity does); answers its shopId. */
    protected String openStore() throws Exception {
        String shopId = ((JSONObject) call("/v4/shop/create", "storeName", "顺达货站")).getString("shopId");
        PersonalPreferences.setShopID(shopId);
        return shopId;
    }

    /** A seed driver follows the store ago days before now, for a contract of days. */
    protected void follow(String shopId, String driverId, int days, int ago) throws Exception {
        call("/stub/driver/follow", "shopId", shopId, "driverId", driverId, "days", String.valueOf(days),
                "ago", String.valueOf(ago));
    }

    /** A same-city order of this user that the driver takes. */
    protected void orderTakenBy(String driverId) throws Exception {
        String code = (String) call("/v4/city/place", "carTypeId", "211", "isNow", "1", "consignorPrice", "9900",
                "sendProvince", "北京市", "sendCity", "北京市", "sendArea", "朝阳区", "sendAddress", "国贸",
                "sendLat", "39.9096", "sendLon", "116.4610",
                "receiveProvince", "北京市", "receiveCity", "北京市", "receiveArea", "海淀区", "receiveAddress", "中关村",
                "receiveLat", "39.9837", "receiveLon", "116.3164");
        call("/stub/driver/apply", "orderCode", code, "driverId", driverId);
    }

    /** POSTs form fields with the user's token; answers the data of the (successful) answer. */
    protected Object call(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(server.baseUrl() + path).header("token", token)
                .post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject answer = JSONObject.parseObject(response.body().string());
            assertEquals(answer.toJSONString(), 200, answer.getIntValue("code"));
            return answer.get("data");
        }
    }

    /** HomeActivity on its fans tab, once the fan count has come. */
    protected HomeActivity openFansTab() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fans_layout_view).performClick();
        await(() -> home.findViewById(R.id.fg_fans_count) != null
                && ((TextView) home.findViewById(R.id.fg_fans_count)).length() > 0);
        return home;
    }

    /** The text of view id in each laid-out row of the list. */
    protected static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The list of the activity once it is there (fragments are added on the main looper). */
    protected static RecyclerView list(final Activity activity, final int id) throws Exception {
        await(() -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    /** Waits until the list shows n rows. */
    protected static void awaitRows(final RecyclerView list, final int n) throws Exception {
        await(() -> list.getAdapter().getItemCount() == n && list.getChildCount() == n);
    }

    /** The first fragment of the given class under the activity, searched through child managers. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = fragment(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    protected static TextView text(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    protected static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /** The custom messages the driver received from this user. */
    protected List<TIMMessage> messagesTo(String driverId) {
        return StandInImStore.messages("d_" + driverId, TIMConversationType.C2C, "c_" + user.id);
    }

    protected static JSONObject customData(TIMMessage message) {
        return JSONObject.parseObject(new String(((TIMCustomElem) message.getElement(0)).getData(), StandardCharsets.UTF_8));
    }
}
