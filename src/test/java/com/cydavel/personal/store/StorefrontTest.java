/*
 * Robolectric tests drive StoreManagementActivity through its decoration, share, data and sales
 * tabs, and StoreQrCodeActivity, seeding data through helpers from StoreTestBase and checking
 * views, toasts, started intents and loaded URLs. The private helpers open the management screen
 * past its launch dialog, find the decoration fragment and the first WebView in a view tree, and
 * answer the picker and crop intent pair with generated JPEG files. The decoration test uploads
 * pictures strictly in turn: after each tap it waits for the store field to be set and for the
 * fragment's isLoad flag to clear before the next tap.
 */
package com.cydavel.personal.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.listener.AndroidInterfaceWeb;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.SalesManagementActivity;
import com.cydavel.personal.view.activity.store.StoreManagementActivity;
import com.cydavel.personal.view.activity.store.StoreQrCodeActivity;
import com.cydavel.personal.view.fragment.store.StoreDecorFragment;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Decorate the storefront, share the store, data / QR code / sales pages. */
public class StorefrontTest extends StoreTestBase {

    /**
     * Builds the activity through setup() and closes the dialog that appears on launch, so later
     * clicks reach the management layout instead of that dialog.
     */
    private StoreManagementActivity openManagement() {
        StoreManagementActivity sm = Robolectric.buildActivity(StoreManagementActivity.class).setup().get();
        shownDialog().findViewById(R.id.dialog_home_close).performClick();
        return sm;
    }

    /** Opens the decoration tab and waits for its store data. */
    private static View openDecor(StoreManagementActivity sm) throws Exception {
        sm.findViewById(R.id.store_management_decor_layout).performClick();
        View content = sm.findViewById(R.id.store_management_content_layout);
        // The name view may still be null before the tab's layout is inflated, hence the null
        // check; non-empty text is the sign that the store answer has arrived.
        await(() -> {
            TextView name = content.findViewById(R.id.fg_store_decor_info_store_name);
            return name != null && name.isShown() && name.getText().length() > 0;
        });
        return content;
    }

    /**
     * Returns null until the decoration tab has been opened at least once, so callers run it after
     * openDecor.
     */
    private static StoreDecorFragment decorOf(StoreManagementActivity sm) {
        for (Fragment f : sm.getSupportFragmentManager().getFragments()) {
            if (f instanceof StoreDecorFragment) {
                return (StoreDecorFragment) f;
            }
        }
        return null;
    }

    /**
     * Writes a blank 40x40 bitmap as a quality-90 JPEG into the cache directory; reusing a name
     * such as pick.jpg overwrites the earlier file.
     */
    private static File jpeg(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Taps a picture button, picks an image, and answers the crop with resultCode / data. */
    private static void pickAndCrop(StoreManagementActivity sm, View button, int cropResult, Intent cropData) throws Exception {
        button.performClick();
        Intent pick = nextStarted(sm);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker is answered with RESULT_OK and a Uri of a fresh JPEG, which makes the
        // activity start the UCrop activity checked next.
        shadowOf(sm).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("pick.jpg"))));
        Intent crop = nextStarted(sm);
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // The crop answer goes back to the activity as given: the callers pass
        // UCrop.EXTRA_OUTPUT_URI with RESULT_OK, or UCrop.EXTRA_ERROR with UCrop.RESULT_ERROR.
        shadowOf(sm).receiveResult(crop, cropResult, cropData);
    }

    /**
     * Depth-first search in child order, with the root checked first; gives the first WebView
     * found, or null when the tree has none.
     */
    private static WebView webIn(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView w = webIn(((ViewGroup) root).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void decorUploadsPicturesAndShowsOrders() throws Exception {
        openStore("京津冀快运");
        // 86400000 ms is 24 hours, so sendTime is this time tomorrow in yyyy-MM-dd HH:mm:ss form.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
        // consignorPrice 3500 later shows as 35.00 in the order list, that is 3500 / 100; this
        // single order is also what makes the decoration tab read 累计下单 1.
        call("/v4/line/place", "carTypeId", "101", "sendProvince", "北京市", "sendCity", "北京市", "sendArea", "朝阳区",
                "receiveProvince", "广东省", "receiveCity", "深圳市", "receiveArea", "南山区", "goodsWeight", "12",
                "sendTime", tomorrow, "consignorPrice", "3500");
        // Permissions are granted on the application shadow before the activity starts, so the
        // permission checks behind the picture buttons pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StoreManagementActivity sm = openManagement();
        View content = openDecor(sm);
        assertTrue(shows(content, "累计下单 1"));
        assertEquals("京津冀快运", ((TextView) content.findViewById(R.id.fg_store_decor_info_store_name)).getText().toString());

        content.findViewById(R.id.fg_store_decor_order_layout).performClick();
        // The order row joins province, city and area without separators, giving 北京市北京市朝阳区 for the
        // send address.
        await(() -> shows(content, "北京市北京市朝阳区"));
        assertTrue(shows(content, "35.00"));
        content.findViewById(R.id.fg_store_decor_project_layout).performClick();

        // the upload's own answer clears isLoad; the global loader also closes on other answers
        Field isLoad = StoreDecorFragment.class.getDeclaredField("isLoad");
        isLoad.setAccessible(true);
        StoreDecorFragment decor = decorOf(sm);
        // Index i decides what the wait checks: 0 (background) waits for headBackgroundUrl, 1
        // (head image) waits for shopLogoUrl, and 2 (image 3) waits for intrList to hold exactly
        // one entry.
        int[] buttons = {R.id.fg_store_decor_info_replace_bg, R.id.fg_store_decor_info_replace_head_img,
                R.id.fg_store_decor_info_store_image3};
        for (int i = 0; i < buttons.length; i++) {
            // The lambdas need an effectively final copy of the loop index.
            final int n = i;
            // Each round crops to its own file, crop0.jpg to crop2.jpg, so every upload sends a
            // distinct file.
            Intent cropped = new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(jpeg("crop" + i + ".jpg")));
            pickAndCrop(sm, content.findViewById(buttons[i]), Activity.RESULT_OK, cropped);
            await(() -> n == 0 ? store().getString("headBackgroundUrl") != null
                    : n == 1 ? store().getString("shopLogoUrl") != null : store().getJSONArray("intrList").size() == 1);
            await(() -> !isLoad.getBoolean(decor)); // 上传的回答到了，才能传下一张
        }
        // 照片3 在前两格都空时放进第一格；再打开时门面带着三处图片
        openDecor(openManagement());
        assertNotNull(server.db().file(store().getJSONArray("intrList").getString(0).replaceAll(".*/", "")));
    }

    @Test
    public void failedCropIsToldByTheActivityAndByTheFragment() throws Exception {
        openStore("京津冀快运");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StoreManagementActivity sm = openManagement();
        View content = openDecor(sm);
        // The crop answer is an error carrying a throwable, which the activity reports as a toast.
        pickAndCrop(sm, content.findViewById(R.id.fg_store_decor_info_replace_bg), UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("crop")));
        assertEquals("裁剪失败,请选择重新选择图片", toast());

        // 裁剪失败的结果回到碎片时同样提示，不上传
        ShadowToast.reset();
        // The fragment's onActivityResult is called directly with UCrop.REQUEST_CROP, so its own
        // error branch is checked apart from the activity's.
        decorOf(sm).onActivityResult(UCrop.REQUEST_CROP, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("crop")));
        assertEquals("裁剪失败,请选择重新选择图片", toast());
        assertEquals(null, store().getString("headBackgroundUrl"));
    }

    @Test
    public void shareTextComesFromTheShareDataAndGoesToQq() throws Exception {
        openStore("京津冀快运货站");
        // The linePath holds two routes separated by a semicolon; with this one project, the
        // expected share text reads 1个项目2条线路.
        call("/v4/shop/upgrade/project/add", "projectName", "北京到深圳家电", "goodsIds", "1", "carTypeId", "101",
                "linePath", "北京市,北京市,朝阳区->广东省,深圳市,南山区;北京市,不限,不限->全国,全国,全国");
        // The invitation code is stored so that the shared link ends in invitCode=ABC123.
        PersonalPreferences.setInvitCode("ABC123");
        StoreManagementActivity sm = openManagement();
        // The share action is the right view of the navigation bar.
        TextView share = ((NavigationBarView) sm.findViewById(R.id.store_management_bar)).getRightView();
        share.performClick();
        // With neither app installed, the WeChat and QQ options each end in a toast; share is
        // tapped again before QQ to bring up the sheet anew.
        Dialog sheet = awaitDialogWith(R.id.share_store_qq);
        sheet.findViewById(R.id.share_store_wechat).performClick();
        assertEquals("未安装微信", toast());
        share.performClick();
        shownDialog().findViewById(R.id.share_store_qq).performClick();
        assertEquals("未安装QQ", toast());

        // Installing a package named com.tencent.mobileqq on the package manager shadow makes QQ
        // count as installed, so the QQ option now starts an ACTION_SEND intent aimed at that
        // package.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        share.performClick();
        shownDialog().findViewById(R.id.share_store_qq).performClick();
        Intent sent = nextStarted(sm);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start and end of the text are checked; passing text as the message prints it
        // whole on failure.
        assertTrue(text, text.startsWith("京津冀快运货站，1个项目2条线路，为司机提供稳定货源、欢迎签约合作！"));
        assertTrue(text, text.endsWith("userId=" + user.id + "&invitCode=ABC123"));
    }

    @Test
    public void aOneCharacterStoreNameIsShared() throws Exception {
        // A one-character store name must still open the share sheet; nothing beyond the sheet's
        // appearance is checked.
        openStore("顺");
        StoreManagementActivity sm = openManagement();
        ((NavigationBarView) sm.findViewById(R.id.store_management_bar)).getRightView().performClick();
        awaitDialogWith(R.id.share_store_qq);
    }

    @Test
    public void webPagesLoadAndTheirBridgeRuns() throws Exception {
        openStore("京津冀快运");
        StoreManagementActivity sm = openManagement();
        sm.findViewById(R.id.store_management_data_layout).performClick();
        // Idling the main looper finishes the tab switch and the WebView setup before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // On the data tab the share action in the navigation bar is hidden.
        assertEquals(View.GONE, ((NavigationBarView) sm.findViewById(R.id.store_management_bar)).getRightView().getVisibility());
        WebView data = webIn(sm.findViewById(R.id.store_management_content_layout));
        assertEquals("https://www.freight-app.example/shopdata?token=" + PersonalPreferences.getToken(), shadowOf(data).getLastLoadedUrl());
        // The page's JavaScript bridge is registered under the name slifeJsAgent.
        AndroidInterfaceWeb bridge = (AndroidInterfaceWeb) shadowOf(data).getJavascriptInterface("slifeJsAgent");
        // Android calls JavaScript interface methods off the main thread, so the bridge is invoked
        // from a separate thread that is joined before the share sheet is awaited.
        Thread js = new Thread(() -> bridge.invoke_native("inviteDriver"));
        js.start();
        js.join();
        awaitDialogWith(R.id.share_store_qq).findViewById(R.id.share_store_cancel).performClick();

        sm.findViewById(R.id.store_management_sales_layout).performClick();
        // Robolectric does not launch started activities, so the sales activity is built by hand
        // from the intent the tab started.
        SalesManagementActivity sales = Robolectric.buildActivity(SalesManagementActivity.class, nextStarted(sm)).setup().get();
        assertTrue(shadowOf(webIn(sales.getWindow().getDecorView())).getLastLoadedUrl().endsWith("&shopFanType=marketing"));

        // The QR activity is built directly with the store's shopId extra, and its page URL
        // carries the same shopId.
        StoreQrCodeActivity qr = Robolectric.buildActivity(StoreQrCodeActivity.class,
                new Intent().putExtra("shopId", store().getString("shopId"))).setup().get();
        WebView page = webIn(qr.getWindow().getDecorView());
        assertEquals("https://p.storefront.example/shop?shopId=" + store().getString("shopId"), shadowOf(page).getLastLoadedUrl());
        ((AndroidInterfaceWeb) shadowOf(page).getJavascriptInterface("slifeJsAgent")).invoke_native("inviteDriver");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("货站分享", toast());
    }
}
