/*
 * Runs the launch screen under Robolectric against TestServer and checks what it does before
 * reaching the main screen. This covers ad ids and ad configs stored in Constants, the pictures
 * folder scanned into DBManager, and a refused permission. It also covers the optional and forced
 * update dialog with its hand-off to UpdateActivity, and the splash ad countdown. Tests edit the
 * server's data or Constants first, then call launch(), which grants permissions only when the
 * screen asked for any. Each test reads where the launch screen went from the started-Intent
 * queue, through nextStarted or startedScreen.
 */
package com.telrelia.wallpaper;

import static com.telrelia.wallpaper.TestServer.answerPermissions;
import static com.telrelia.wallpaper.TestServer.idleUntil;
import static com.telrelia.wallpaper.TestServer.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telrelia.wallpaper.activity.LunachActivity;
import com.telrelia.wallpaper.activity.MainActivity;
import com.telrelia.wallpaper.activity.UpdateActivity;
import com.telrelia.wallpaper.db.DBManager;
import com.telrelia.wallpaper.utils.Constants;
import com.telrelia.wallpaper.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * This MIME type is expected both on the install Intent and from the content resolver for the
     * saved file's URI.
     */
    private static final String APK = "application/vnd.android.package-archive";

    @Before
    public void setUp() {
        // The server is reached before any test edits its data or launches a screen.
        TestServer.get();
    }

    @After
    public void tearDown() {
        // Resets the server after each test so data edits made by one test are not seen by the
        // next.
        TestServer.reset();
    }

    private LunachActivity launch() {
        LunachActivity a = Robolectric.buildActivity(LunachActivity.class).setup().get();
        // The request is answered only when the screen recorded one; otherwise the screen is
        // returned as built.
        if (shadowOf(a).getLastRequestedPermission() != null) {
            answerPermissions(a, true);
        }
        return a;
    }

    /** The next screen the app started, passing over the system's permission screen; null if none. */
    private static Intent startedScreen() {
        Intent i;
        // Keeps polling the application's started-activity queue, dropping Intents without a
        // component, until one has a component or the queue runs dry.
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (i != null && i.getComponent() == null);
        return i;
    }

    private JsonObject version(boolean forced) {
        // Edits the server's live version record for the app's package in place and returns that
        // same object. This lets a caller read fields such as updateUrl that the server already
        // holds.
        JsonObject v = TestServer.get().data().getAsJsonObject("versions").getAsJsonObject("com.telrelia.wallpaper");
        v.addProperty("currentVersion", 2);
        v.addProperty("forcedUpdate", forced);
        v.addProperty("message", "new pictures");
        return v;
    }

    @Test
    public void launchSetsAdIdsScansFolderAndOpensMain() throws Exception {
        File dir = Utils.createFiles();
        new File(dir, "7.jpg").createNewFile();
        new File(dir, "sub").mkdir();
        // Blanks these three ids and the config list so the values asserted below can only come
        // from this launch.
        Constants.APPID = Constants.SplashPosID = Constants.BannerPosID = "";
        Constants.configListBeans = null;
        LunachActivity a = launch();
        // With permissions granted and no update or splash ad set up, the launch goes straight to
        // the main screen and finishes itself.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The server's seven ad configs are parsed into Constants.
        assertEquals(7, Constants.configListBeans.size());
        assertEquals("1100000001", Constants.APPID);
        assertEquals("2000000001", Constants.BannerPosID);
        assertEquals("2000000002", Constants.SplashPosID);
        assertEquals("2000000003", Constants.NativeExpressPosID);
        assertEquals("2000000004", Constants.InterteristalPosID);
        assertEquals("187725", Constants.TuiA);
        // The scan records files only: the subfolder is absent, and 7.jpg is stored under its
        // absolute path.
        assertTrue(new DBManager(a).query("sub").isEmpty());
        assertEquals(new File(dir, "7.jpg").getAbsolutePath(), new DBManager(a).query("7.jpg").get(0).getAbsolutePath());
    }

    @Test
    public void refusedPermissionToastsAndStaysAndKeysAreSwallowed() throws Exception {
        // The phone state permission is denied, and the request is answered with a refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LunachActivity a = Robolectric.buildActivity(LunachActivity.class).setup().get();
        answerPermissions(a, false);
        // Lets two seconds of delayed work run; the only visible result should be the permit
        // toast, with no screen started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(a.getString(R.string.permit), ShadowToast.getTextOfLatestToast());
        assertNull(startedScreen());
        // Back and home key presses, down then up, still leave the screen open.
        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertFalse(a.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndUpdateInstalls() throws Exception {
        JsonObject v = version(true);
        LunachActivity a = launch();
        // The dialog appears only after the version check returns, so the test waits for it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("new pictures", ((TextView) d.findViewById(R.id.tv_dialog_version_contents)).getText().toString());
        // A forced update hides the cancel button and makes the dialog not cancelable, so the only
        // way on is the update button.
        assertEquals(View.GONE, d.findViewById(R.id.btn_dialog_cancel).getVisibility());
        assertFalse(shadowOf(d).isCancelable());
        d.findViewById(R.id.btn_dialog_update).performClick();
        Intent i = nextStarted();
        assertEquals(UpdateActivity.class.getName(), i.getComponent().getClassName());
        // The download url is the server's base url joined to the record's updateUrl, and the
        // launch screen finishes after handing off.
        assertEquals(TestServer.get().baseUrl() + v.get("updateUrl").getAsString(), i.getStringExtra("url"));
        assertTrue(a.isFinishing());
        // Building UpdateActivity downloads the package and starts a VIEW Intent on a content URI
        // under UpdateActivity.AUTHORITY, with read permission granted.
        UpdateActivity u = Robolectric.buildActivity(UpdateActivity.class, i).setup().get();
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(UpdateActivity.AUTHORITY, install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(APK, install.getType());
        assertEquals(APK, u.getContentResolver().getType(install.getData()));
        // The download is saved in the files directory under the URI's last path segment. APK
        // files are zip archives, so their bytes start with "PK".
        File saved = new File(u.getFilesDir(), install.getData().getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").startsWith("PK"));
    }

    @Test
    public void updateCancelOrBackGoesOnToAdConfig() throws Exception {
        version(false);
        // Both rounds share the same optional version record. The first round dismisses with the
        // cancel button, the second with back, and each builds a fresh launch screen.
        for (boolean back : new boolean[]{false, true}) {
            launch();
            // Waits until the dialog is showing, not only created, so the click and back press
            // reach a live dialog.
            idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog d = ShadowDialog.getLatestDialog();
            if (back) {
                d.onBackPressed();
            } else {
                d.findViewById(R.id.btn_dialog_cancel).performClick();
            }
            // Either dismissal closes the dialog and moves on to the main screen.
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void splashAdShowsCountsDownAndOpensMain() throws Exception {
        TestServer.ad("首页插屏广告", true);
        LunachActivity a = launch();
        View placeholder = a.findViewById(R.id.iv_splash);
        // The placeholder turns INVISIBLE once the ad is ready, and the ad's view is then the
        // container's only child.
        idleUntil(() -> placeholder.getVisibility() == View.INVISIBLE);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.splash_container)).getChildCount());
        assertEquals("点击跳过 3", ((TextView) a.findViewById(R.id.skip_view)).getText().toString());
        // One second of idle time lowers the countdown's trailing number from 3 to 2, and no
        // screen has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("点击跳过 2", ((TextView) a.findViewById(R.id.skip_view)).getText().toString());
        assertNull(startedScreen());
        // Three more seconds pass the end of the countdown, so the main screen opens without a
        // skip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noSplashAdEmptyOrBadConfigOpenMainAtOnce() throws Exception {
        JsonObject data = TestServer.get().data();
        TestServer.ad("首页插屏广告", true);
        JsonArray infos = data.getAsJsonArray("adInfoVos");
        // Removes entry 1 of adInfoVos and blanks SplashPosID. Even with the splash remark on, the
        // launch then opens the main screen at once, and all 7 configs are still parsed.
        infos.remove(1);
        Constants.SplashPosID = "";
        launch();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(7, Constants.configListBeans.size());

        JsonArray entries = data.getAsJsonArray("adConfigs");
        // Walks backwards so removing an entry doesn't shift an index not yet visited. Going from
        // 7 configs to 6 shows exactly one had the splash remark.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if ("首页插屏广告".equals(entries.get(i).getAsJsonObject().get("remark").getAsString())) {
                entries.remove(i);
            }
        }
        launch();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(6, Constants.configListBeans.size());

        // A config entry with no fields except display, set to a JSON object.
        JsonArray bad = new JsonArray();
        bad.add(new JsonObject());
        bad.get(0).getAsJsonObject().add("display", new JsonObject());
        // Both an empty config array and the odd entry still open the main screen, with the config
        // list left null.
        for (JsonArray configs : new JsonArray[]{new JsonArray(), bad}) {
            data.add("adConfigs", configs);
            launch();
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertNull(Constants.configListBeans);
            // Refilling the list between rounds ensures the null in the next round comes from that
            // launch.
            Constants.configListBeans = new java.util.ArrayList<>();
        }
    }
}
