/*
 * Runs StartActivity and the screens after it, using helpers from LoginTestBase. The tests cover
 * the privacy dialog and its answer, the permission request, and the version check that shows
 * either the update dialog or the skip countdown. They also cover the guide on a first start, the
 * invite link that stores a recommender before login, and the two agreement links. Server version
 * answers are steered through the api.app.version system property, which is cleared in finally so
 * later tests see the default.
 */
package com.cydavel.personal.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavel.personal.R;
import com.cydavel.personal.login.LoginTestBase;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.GuideActivity;
import com.cydavel.personal.view.activity.PrivacyActivity;
import com.cydavel.personal.view.activity.SchemeActivity;
import com.cydavel.personal.view.activity.ServiceAgreementActivity;
import com.cydavel.personal.view.activity.StartActivity;
import com.cydavel.personal.view.activity.login.LoginActivity;
import com.cydavel.personal.view.activity.login.PhoneLoginActivity;
import com.cydavel.stub.api.Db;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** First start, the guide, the invite link, the agreement pages; the update dialog. */
public class StartJobsTest extends LoginTestBase {

    @Test
    public void firstStartGoesThroughPrivacyAndGuideToLogin() throws Exception {
        StartActivity start = open(StartActivity.class);
        // Agreeing in the privacy dialog leads to a request for exactly PERMISSIONS.
        dialogWith("请您务必认真阅读").findViewById(R.id.privacy_agree).performClick();
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(PERMISSIONS, asked);
        // Granting alone does not reach the activity, so the result callback is called by hand
        // with request code 3. It gets an array of zeros, PERMISSION_GRANTED for each permission.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        start.onRequestPermissionsResult(3, asked, new int[asked.length]);
        // version check answers the app's own version: the countdown runs; a tap skips it
        await(() -> texts(start.getWindow().getDecorView()).contains("s跳过"));
        // Tapping the countdown skips it. On a first start the next screen is the guide, which
        // clears the first-start flag.
        click(start, R.id.start_timer);

        GuideActivity guide = follow(GuideActivity.class);
        assertFalse(PersonalPreferences.getIsFirstStart());
        View enter = guide.findViewById(R.id.guide_view_btn);
        // The guide's view holds the pager as its first child. The enter button stays hidden until
        // the third page is shown.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.guide_view)).getChildAt(0);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        follow(LoginActivity.class);
    }

    @Test
    public void refusingPrivacyOrPermissionsClosesTheApp() throws Exception {
        StartActivity refused = open(StartActivity.class);
        // Refusing privacy finishes the screen at once.
        dialogWith("不同意").findViewById(R.id.privacy_no_agree).performClick();
        assertTrue(refused.isFinishing());

        StartActivity denied = open(StartActivity.class);
        dialogWith("同意").findViewById(R.id.privacy_agree).performClick();
        for (String p : PERMISSIONS) {
            // With the rationale still allowed and every result -1, PERMISSION_DENIED, the screen
            // finishes instead of asking again.
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        int[] refusedAll = new int[PERMISSIONS.length];
        java.util.Arrays.fill(refusedAll, -1);
        denied.onRequestPermissionsResult(3, PERMISSIONS, refusedAll);
        assertTrue(denied.isFinishing());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialogAndDownloadsThePackage() throws Exception {
        System.setProperty("api.app.version", "1.1.0");
        try {
            shadowOf(app()).grantPermissions(PERMISSIONS);
            // Package installs are allowed and the first-start flag is off, so the start screen
            // goes to the version check without the first-start steps.
            shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
            PersonalPreferences.setIsFirstStart(false);
            StartActivity start = open(StartActivity.class);
            // The update dialog is found by its release notes text.
            Dialog update = dialogWith("优化发货流程\n修复已知问题");
            update.findViewById(R.id.dialog_update_info_download).performClick();
            Intent install = null;
            // The download may complete off the main looper. The loop therefore waits on the wall
            // clock for up to ten seconds, idling the looper each round and dropping started
            // intents that are not ACTION_VIEW.
            long end = System.currentTimeMillis() + 10_000;
            while (install == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                Intent i = shadowOf(app()).getNextStartedActivity();
                if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
                    install = i;
                }
            }
            assertNotNull(install);
            assertEquals("application/vnd.android.package-archive", install.getType());
            byte[] expected = server.db().file("app-1.1.0.apk").bytes;
            // The APK is looked for by the last segment of the install Uri, first in the external
            // files dir and then in the cache dir. It must match the server's file byte for byte.
            File apk = new File(app().getExternalFilesDir(null), install.getData().getLastPathSegment());
            if (!apk.exists()) {
                apk = new File(app().getCacheDir(), install.getData().getLastPathSegment());
            }
            assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
            // While the update is offered, the skip countdown does not appear.
            assertFalse(texts(start.getWindow().getDecorView()).contains("s跳过"));
        } finally {
            System.clearProperty("api.app.version");
        }
    }

    @Test
    public void olderServerVersionWithALongerPartOffersNoUpdate() throws Exception {
        // Version 0.10.1 has a two-digit part. The test expects no update dialog, so the countdown
        // must appear.
        System.setProperty("api.app.version", "0.10.1");
        try {
            shadowOf(app()).grantPermissions(PERMISSIONS);
            PersonalPreferences.setIsFirstStart(false);
            StartActivity start = open(StartActivity.class);
            await(() -> texts(start.getWindow().getDecorView()).contains("s跳过"));
        } finally {
            System.clearProperty("api.app.version");
        }
    }

    @Test
    public void inviteLinkKeepsTheRecommenderForTheLogin() throws Exception {
        Db.User recommender = server.db().register("13700000001", null);
        noSimCard();
        // The invite code travels in the scheme link's invitCode parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cydavelpersonal://open?invitCode=" + recommender.invitCode));
        Robolectric.buildActivity(SchemeActivity.class, link).setup();
        // Two seconds of looper time let SchemeActivity's delayed step run. It must open
        // PhoneLoginActivity and store the code as the recommend preference.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PhoneLoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(recommender.invitCode, PersonalPreferences.getRecommend());
        // Only that one screen is started.
        assertNull(shadowOf(app()).getNextStartedActivity());
        smsLogin("13812345678");
        // After SMS login, the new user's recommender is the inviting user's code.
        assertEquals(recommender.invitCode, server.db().userByPhone("13812345678").recommender);
    }

    @Test
    public void privacyLinksOpenTheAgreementPages() throws Exception {
        open(StartActivity.class);
        TextView text = dialogWith("请您务必认真阅读").findViewById(R.id.privacy_tv);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The privacy text holds exactly two links. The first opens the service agreement and the
        // second the privacy policy, each titled as the checks expect.
        assertEquals(2, links.length);
        links[0].onClick(text);
        ServiceAgreementActivity service = follow(ServiceAgreementActivity.class);
        assertTrue(texts(service.getWindow().getDecorView()).startsWith("[星程服务协议]"));
        links[1].onClick(text);
        PrivacyActivity privacy = follow(PrivacyActivity.class);
        assertTrue(texts(privacy.getWindow().getDecorView()).startsWith("[隐私政策]"));
    }
}
