/*
 * Runs the identity verification screen against the stub server as a logged-in user. The user
 * fills in a name and ID number, gets each card picture through the rules screen, the picker and
 * the cropper, then submits. One test checks that a full submit moves the server user to status 2
 * with both files stored. Another checks that empty fields, a missing picture and a failed crop
 * are each refused with a toast and leave the user untouched. The last checks that a refusal, and
 * then a freeze, set through the stub audit endpoint show up when the screen is reopened.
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
import com.cydavel.personal.view.activity.user.AuditImageRulesActivity;
import com.cydavel.personal.view.activity.user.UserAuditActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Identity verification. */
public class AuditJobsTest extends HomeTestBase {

    /**
     * Grants the camera and storage permissions on the shadow application before each test, ahead
     * of any screen being built.
     */
    @Before
    public void grant() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds a new verification activity on each call and waits until its content layout is
     * visible. Calling it again therefore shows whatever state the server now holds for the user.
     */
    private UserAuditActivity audit() throws Exception {
        UserAuditActivity a = Robolectric.buildActivity(UserAuditActivity.class).setup().get();
        View content = a.findViewById(R.id.user_audit_content_layout);
        await(() -> content.getVisibility() == View.VISIBLE);
        return a;
    }

    /** Taps a card slot, accepts the picture rules and answers the picker; returns the crop request. */
    private Intent pickCard(UserAuditActivity a, int slot, String name) throws Exception {
        // The slot must start the rules screen. That screen is built from the very intent the slot
        // started, its button is pressed, and its result code and intent are fed back to the
        // verification screen. Only after that does the verification screen start the picker that
        // pick answers.
        a.findViewById(slot).performClick();
        Intent rules = next(a);
        assertEquals(AuditImageRulesActivity.class.getName(), rules.getComponent().getClassName());
        AuditImageRulesActivity r = Robolectric.buildActivity(AuditImageRulesActivity.class, rules).setup().get();
        r.findViewById(R.id.audit_image_rules_btn).performClick();
        shadowOf(a).receiveResult(rules, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        return pick(a, name);
    }

    private static void submit(UserAuditActivity a) {
        a.findViewById(R.id.user_audit_btn).performClick();
    }

    @Test
    public void fullSubmitReachesReviewing() throws Exception {
        UserAuditActivity a = audit();
        ((EditText) a.findViewById(R.id.user_audit_name)).setText("张三");
        ((EditText) a.findViewById(R.id.user_audit_id_number)).setText("51010419900101123X");
        // Each card goes through pickCard and then cropped, so the cropped file already sits at
        // the requested output path when the screen receives RESULT_OK.
        cropped(a, pickCard(a, R.id.user_audit_front_layout, "front.png"));
        cropped(a, pickCard(a, R.id.user_audit_behind_layout, "back.png"));
        submit(a);
        TextView tip = a.findViewById(R.id.user_audit_tip);
        await(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("资料审核中,请耐心等待", tip.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.user_audit_btn).getVisibility());
        // After submission the server user has status 2 and the stored name. The front URL lies
        // under the server's files path. The back file is looked up by the last path segment of
        // its URL and must hold some bytes.
        assertEquals(2, user.status);
        assertEquals("张三", user.idcardName);
        assertTrue(user.idcardFrontUrl.startsWith(server.baseUrl() + "/files/"));
        assertTrue(server.db().file(user.idcardBackUrl.substring(user.idcardBackUrl.lastIndexOf('/') + 1)).bytes.length > 0);
    }

    @Test
    public void emptyFieldsMissingImagesAndAFailedCropAreRefused() throws Exception {
        UserAuditActivity a = audit();
        // A submit with nothing filled gets the fields toast. After that, fields plus only the
        // front card get the pictures toast.
        submit(a);
        assertEquals("请将信息填写完整", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.user_audit_name)).setText("张三");
        ((EditText) a.findViewById(R.id.user_audit_id_number)).setText("51010419900101123X");
        cropped(a, pickCard(a, R.id.user_audit_front_layout, "front.png"));
        submit(a);
        assertEquals("请将图片选择完整", ShadowToast.getTextOfLatestToast());
        Intent crop = pickCard(a, R.id.user_audit_behind_layout, "back.png");
        // The back card's crop answers RESULT_ERROR with an error extra instead of a file. The
        // screen shows the crop-failure toast, and the user's status stays 0 with no front URL, so
        // nothing was uploaded.
        shadowOf(a).receiveResult(crop, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new Throwable("bad")));
        assertEquals("裁剪失败,请选择重新选择图片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, user.status);
        assertNull(user.idcardFrontUrl);
    }

    @Test
    public void aRefusedVerificationShowsTheReasonAndCanBeSentAgain() throws Exception {
        UserAuditActivity a = audit();
        ((EditText) a.findViewById(R.id.user_audit_name)).setText("张三");
        ((EditText) a.findViewById(R.id.user_audit_id_number)).setText("5101041990");
        cropped(a, pickCard(a, R.id.user_audit_front_layout, "front.png"));
        cropped(a, pickCard(a, R.id.user_audit_behind_layout, "back.png"));
        submit(a);
        await(() -> "身份证号格式错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.user_audit_id_number)).setText("51010419900101123X");
        submit(a);
        await(() -> user.status == 2);
        // Status 3 with remarks refuses the verification through the stub endpoint. A freshly
        // built screen then shows the refusal reason and keeps the submit button visible.
        assertEquals(200, stub("/stub/audit?status=3&remarks=%E7%85%A7%E7%89%87%E6%A8%A1%E7%B3%8A&userId=" + user.id).getIntValue("code"));
        a = audit();
        assertEquals("拒绝原因: 照片模糊", ((TextView) a.findViewById(R.id.user_audit_tip)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_audit_btn).getVisibility());

        // Status 4 freezes the account, and a newly built screen shows the frozen tip.
        assertEquals(200, stub("/stub/audit?status=4&userId=" + user.id).getIntValue("code"));
        TextView frozen = audit().findViewById(R.id.user_audit_tip);
        assertEquals(View.VISIBLE, frozen.getVisibility());
        assertEquals("账户已被冻结", frozen.getText().toString());
    }
}
