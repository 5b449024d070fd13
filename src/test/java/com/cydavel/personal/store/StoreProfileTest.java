/*
 * Tests how a user reaches and edits a store profile. Without a store, the store row on the home
 * screen's me tab opens the create screen; with a store, it opens store management. The create
 * screen checks its fields in a fixed order, takes an introduction from the StoreIntroduceModel
 * screen by a hand-delivered activity result, and needs labels before it posts. On success it
 * stores the shop id and moves on to projects. Editing loads the store JSON from an extra, allows
 * a single rename and then locks the name field.
 */
package com.cydavel.personal.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.HomeActivity;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.view.activity.store.NewProjectActivity;
import com.cydavel.personal.view.activity.store.StoreIntroduceModel;
import com.cydavel.personal.view.activity.store.StoreManagementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Open my store, create it, edit its profile. */
public class StoreProfileTest extends StoreTestBase {

    /** The next started activity whose class is one of the store screens. */
    private static String awaitStoreScreen(HomeActivity home) throws Exception {
        // A one-element array lets the lambda record the found class name, because locals captured
        // by a lambda must be effectively final.
        final String[] name = new String[1];
        await(() -> {
            // On each poll, drains the activities started so far and skips those outside the store
            // package; the loop stops at the first match, and await keeps polling until one turns
            // up.
            for (Intent i = nextStarted(home); i != null && name[0] == null; i = nextStarted(home)) {
                if (i.getComponent() != null && i.getComponent().getClassName().contains(".store.")) {
                    name[0] = i.getComponent().getClassName();
                }
            }
            return name[0] != null;
        });
        return name[0];
    }

    @Test
    public void meRowOpensCreateWithoutAStoreAndManagementWithOne() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("type", 2)).setup().get();
        home.findViewById(R.id.me_layout_view).performClick();
        // Idles the main looper so the me fragment is attached before its store row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.fg_me_store).performClick();
        assertEquals(NewCreateStoreActivity.class.getName(), awaitStoreScreen(home));

        // After a store is opened on the server and its shop id saved, the same row routes to
        // StoreManagementActivity.
        openStore("京津冀快运货站");
        home.findViewById(R.id.fg_me_store).performClick();
        assertEquals(StoreManagementActivity.class.getName(), awaitStoreScreen(home));
    }

    @Test
    public void createStoreChecksItsFieldsUsesTheTemplateAndLeadsToProjects() throws Exception {
        NewCreateStoreActivity a = Robolectric.buildActivity(NewCreateStoreActivity.class).setup().get();
        // The fields are validated in order: name first, then introduction.
        a.findViewById(R.id.new_create_store_btn).performClick();
        assertEquals("请输入店铺名称", toast());
        ((EditText) a.findViewById(R.id.new_create_store_name_et)).setText("京津冀快运");
        a.findViewById(R.id.new_create_store_btn).performClick();
        assertEquals("请输入货站简介", toast());

        a.findViewById(R.id.new_create_store_model).performClick();
        // Robolectric does not deliver activity results by itself. So the template screen is built
        // from the intent the create screen started, its second template is clicked, and its
        // result is passed back through receiveResult.
        Intent pick = nextStarted(a);
        StoreIntroduceModel model = Robolectric.buildActivity(StoreIntroduceModel.class, pick).setup().get();
        String template = ((TextView) model.findViewById(R.id.introduce_model_2)).getText().toString();
        model.findViewById(R.id.introduce_model_2).performClick();
        shadowOf(a).receiveResult(pick, shadowOf(model).getResultCode(), shadowOf(model).getResultIntent());
        assertEquals(template, ((EditText) a.findViewById(R.id.new_create_store_introduce_et)).getText().toString());

        a.findViewById(R.id.new_create_store_btn).performClick();
        // With no labels chosen, the post is blocked and the server still has no store.
        assertEquals("选两个标签试试？", toast());
        assertNull(store());

        ViewGroup labels = a.findViewById(R.id.new_create_store_label);
        // Tapping the second and fifth labels yields storeLabel "结款快,信誉好", as asserted below.
        labels.getChildAt(1).performClick();
        labels.getChildAt(4).performClick();
        a.findViewById(R.id.new_create_store_btn).performClick();
        // The success dialog's single button must be pressed before the store is saved locally and
        // the projects screen is started.
        awaitDialogWith(R.id.custom_single_button_dialog_btn).findViewById(R.id.custom_single_button_dialog_btn).performClick();

        JSONObject st = store();
        assertEquals("京津冀快运", st.getString("storeName"));
        assertEquals(template, st.getString("storeSummary"));
        assertEquals("结款快,信誉好", st.getString("storeLabel"));
        assertEquals(st.getString("shopId"), PersonalPreferences.getShopID());
        Intent next = nextStarted(a);
        assertEquals(NewProjectActivity.class.getName(), next.getComponent().getClassName());
        // NewProjectActivity is opened with finishType 1, and the create screen finishes itself.
        assertEquals(1, next.getIntExtra("finishType", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void editStoreRenamesOnceThenTheNameIsLocked() throws Exception {
        // openStore sets the summary and the labels "货源足,结款快"; the edit screen reads them from the
        // storeData JSON.
        openStore("京津冀快运");
        NewCreateStoreActivity a = Robolectric.buildActivity(NewCreateStoreActivity.class,
                new Intent().putExtra("storeData", store().toJSONString())).setup().get();
        assertEquals("专跑京津冀整车", ((EditText) a.findViewById(R.id.new_create_store_introduce_et)).getText().toString());
        ViewGroup labels = a.findViewById(R.id.new_create_store_label);
        labels.getChildAt(0).performClick(); // 货源足 off, 结款快 stays
        ((EditText) a.findViewById(R.id.new_create_store_name_et)).setText("京津冀快运专线");
        a.findViewById(R.id.new_create_store_btn).performClick();
        await(a::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("京津冀快运专线", store().getString("storeName"));
        assertEquals("结款快", store().getString("storeLabel"));
        // After one rename the server sets modifyStatus to 1.
        assertEquals(1, store().getIntValue("modifyStatus"));

        NewCreateStoreActivity locked = Robolectric.buildActivity(NewCreateStoreActivity.class,
                new Intent().putExtra("storeData", store().toJSONString())).setup().get();
        // Opened again with the updated JSON, the name field is not focusable and the tip explains
        // why.
        assertFalse(locked.findViewById(R.id.new_create_store_name_et).isFocusable());
        assertEquals("半年内已经修改过一次货站名称了", ((TextView) locked.findViewById(R.id.new_create_store_tip)).getText().toString());
    }
}
