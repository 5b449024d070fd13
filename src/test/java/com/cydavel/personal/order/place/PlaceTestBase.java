package com.cydavel.personal.order.place;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.ApiTestBase;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.stub.api.Db;
import com.cydavel.stub.api.OrderApi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Logged-in user, device position 国贸 北京, and the moves the order forms need: the screen a form
 * started for its result, rows of lists, the dialogs shown, the orders the stand-in holds.
 */
public abstract class PlaceTestBase extends ApiTestBase {
    protected Db.User user;

    @Before
    public void logIn() {
        user = server.db().register("13812345678", null);
        PersonalPreferences.setToken(server.db().issueToken(user));
        PersonalPreferences.setUserID(String.valueOf(user.id));
        System.setProperty("amap.location", "39.9096,116.4610");
    }

    @After
    public void clearLocation() {
        System.clearProperty("amap.location");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by {@code millis} (delayed steps of the screens). */
    protected static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The showing dialog of that class, the newest first. */
    protected static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    /** Starts the screen that {@code from} started for a result, as the system would. */
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull("nothing started", next);
        if (!next.intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + next.intent.getComponent().getClassName());
        }
        shadowOf(from).getNextStartedActivityForResult();
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** Hands the result of the finished screen {@code done} back to {@code to}. */
    protected static void returnResult(Activity done, Activity to, int requestCode) {
        ShadowActivity s = shadowOf(done);
        if (!done.isFinishing()) {
            throw new AssertionError(done.getClass().getSimpleName() + " did not finish");
        }
        shadowOf(to).receiveResult(new Intent(done, done.getClass()), s.getResultCode(), s.getResultIntent());
        idle();
    }

    /** Lays out the list and clicks the row showing {@code text} (null: the first row). */
    protected static void clickRow(RecyclerView rv, String text) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        View row = text == null ? rv.getChildAt(0) : find(rv, text);
        assertNotNull("no row " + text, row);
        while (text == null && !row.hasOnClickListeners() && row instanceof ViewGroup) {
            row = ((ViewGroup) row).getChildAt(0);
        }
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The screen {@code from} started last. */
    protected static Intent lastStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** Answers the gallery that {@code screen} opened (through Matisse) with these pictures. */
    protected static void pickPictures(Activity screen, Uri... pictures) {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no gallery opened", pick);
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("pictures", pictures[0]);
        for (int i = 1; i < pictures.length; i++) {
            clip.addItem(new ClipData.Item(pictures[i]));
        }
        data.setClipData(clip);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, data);
    }

    /** A small PNG picture as the gallery would hand it over. */
    protected static Uri picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 4, 0xFF0000);
        ImageIO.write(img, "png", f);
        return Uri.fromFile(f);
    }

    /** The orders the stand-in holds for the user, newest first. */
    protected List<JSONObject> orders() {
        return OrderApi.ordersOf(server, user.id);
    }
}
