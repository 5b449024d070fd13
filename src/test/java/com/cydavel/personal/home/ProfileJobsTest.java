/*
 * Exercises the edit-profile screen: changing the avatar by pick, crop and upload, and changing
 * the nickname on a second screen whose result is fed back. userInfo builds the screen and waits
 * until its content layout is visible before any row is clicked. Each test then checks the
 * server's user record, the stored preferences, and the result code 10002 the screen returns to
 * its caller.
 */
package com.cydavel.personal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydavel.personal.R;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.user.ChangeNickNameActivity;
import com.cydavel.personal.view.activity.user.UserInfoActivity;
import com.tencent.imsdk.StandInImStore;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Edit profile: avatar and nickname. */
public class ProfileJobsTest extends HomeTestBase {

    private UserInfoActivity userInfo() throws Exception {
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        View content = a.findViewById(R.id.user_info_content_layout);
        // The wait ends only when the content layout is visible, so callers never click rows
        // before the screen has finished loading.
        await(() -> content.getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShownAfterAFailedCrop() throws Exception {
        // Camera and storage permissions are granted up front so that clicking the avatar row goes
        // straight to picking an image.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoActivity a = userInfo();
        assertEquals("", PersonalPreferences.getHeadImage());
        a.findViewById(R.id.user_info_head_image_layout).performClick();
        Intent crop = pick(a, "me.png");
        // First pass: the cropper reports an error. The screen must show its crop-failure toast
        // and leave the server's head image unset.
        shadowOf(a).receiveResult(crop, UCrop.RESULT_ERROR, new Intent());
        assertEquals("裁剪失败,请选择重新选择图片", ShadowToast.getTextOfLatestToast());
        assertNull(user.headImageUrl);
        a.findViewById(R.id.user_info_head_image_layout).performClick();
        crop = pick(a, "me.png");
        cropped(a, crop);
        // The upload completes after the click has returned, so the test waits until the stored
        // head image is non-empty. Only then does it compare that image with the server record and
        // the IM face URL.
        await(() -> !PersonalPreferences.getHeadImage().isEmpty());
        String url = PersonalPreferences.getHeadImage();
        assertEquals(url, user.headImageUrl);
        assertTrue(url.startsWith(server.baseUrl() + "/files/"));
        // The IM profile is keyed by "c_" plus the user id, for example "c_42" for id 42.
        assertEquals(url, StandInImStore.faceUrl("c_" + user.id));
        // 返回时告诉上个页面刷新
        a.findViewById(R.id.user_info_bar).findViewById(R.id.core_nav_back).performClick();
        // 10002 is the result code the screen hands back so that the screen before it refreshes.
        assertEquals(10002, shadowOf(a).getResultCode());
    }

    @Test
    public void nicknameChangeRefusesAnEmptyNameAndRefreshesTheProfile() throws Exception {
        UserInfoActivity a = userInfo();
        assertEquals("货主5678", ((TextView) a.findViewById(R.id.user_info_name)).getText().toString());
        a.findViewById(R.id.user_info_name_layout).performClick();
        Intent change = next(a);
        assertEquals(ChangeNickNameActivity.class.getName(), change.getComponent().getClassName());
        ChangeNickNameActivity c = Robolectric.buildActivity(ChangeNickNameActivity.class, change).setup().get();
        EditText et = c.findViewById(R.id.change_nike_name_et);
        assertEquals("货主5678", et.getText().toString());
        // An empty name must be refused with a toast and must leave the nickname screen open.
        et.setText("");
        c.findViewById(R.id.change_nike_name_btn).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!c.isFinishing());
        et.setText("老张");
        c.findViewById(R.id.change_nike_name_btn).performClick();
        await(c::isFinishing);
        assertEquals("老张", user.nickname);
        assertEquals(10002, shadowOf(c).getResultCode());

        // Feeds the nickname screen's own result intent back to the profile screen, as the system
        // would, so the profile reloads and shows the new name.
        shadowOf(a).receiveResult(change, 10002, shadowOf(c).getResultIntent());
        TextView name = a.findViewById(R.id.user_info_name);
        await(() -> "老张".equals(name.getText().toString()));
        assertEquals("老张", PersonalPreferences.getNikeName());
        // Leaving by the back key must report 10002 as well, just as the bar's back button does.
        a.onBackPressed();
        assertEquals(10002, shadowOf(a).getResultCode());
    }
}
