/*
 * Tests the feedback screen, reached from MineActivity, which sends through the shared TestServer;
 * the server keeps each feedback body it receives as JSON. setUp gives the shadow TelephonyManager
 * a device id before the screen opens, so the sent deviceId can be checked. The tests read the
 * submit button's background resource to follow whether text is present. The main looper is idled
 * after each submit and after each test.
 */
package com.telrelia.wallpaper;

import static android.os.Looper.getMainLooper;
import static com.telrelia.wallpaper.TestServer.idleUntil;
import static com.telrelia.wallpaper.TestServer.nextStarted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telrelia.wallpaper.activity.FeedbackActivity;
import com.telrelia.wallpaper.activity.MineActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private FeedbackActivity feedback;
    private EditText edit;
    private Button submit;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Gives the shadow TelephonyManager the device id that the first test later expects as
        // deviceId.
        shadowOf(mine.getSystemService(TelephonyManager.class)).setDeviceId("8600001");
        // Opens feedback the way a user does, then builds the activity from the intent that click
        // started.
        mine.findViewById(R.id.lly_feedback).performClick();
        feedback = Robolectric.buildActivity(FeedbackActivity.class, nextStarted()).setup().get();
        edit = feedback.findViewById(R.id.edit_feedback);
        submit = feedback.findViewById(R.id.btn_submit);
    }

    @After
    public void tearDown() {
        // Runs any main-thread work a test left posted, before the next test starts.
        shadowOf(getMainLooper()).idle();
    }

    private int background() {
        return shadowOf(submit.getBackground()).getCreatedFromResId();
    }

    private void submit() {
        submit.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void submitSendsTrimmedTextWithDeviceDetailsAndCloses() throws Exception {
        // Counts the earlier submissions first, since the server's list carries over between
        // tests.
        int sent = TestServer.get().feedback().size();
        // The surrounding spaces are expected to be trimmed before sending; any text turns the
        // button red.
        edit.setText("  壁纸很好看  ");
        assertEquals(R.drawable.shape_red, background());
        submit();
        idleUntil(feedback::isFinishing);
        assertTrue(feedback.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(sent + 1, TestServer.get().feedback().size());
        JsonObject got = TestServer.get().feedback().get(sent);
        assertEquals("壁纸很好看", got.get("content").getAsString());
        assertEquals(Build.BRAND, got.get("iphoneManufacturer").getAsString());
        assertEquals(Build.VERSION.RELEASE, got.get("phoneVersion").getAsString());
        // appVersion is the versionCode, sent as text.
        assertEquals("" + feedback.getPackageManager().getPackageInfo(feedback.getPackageName(), 0).versionCode,
                got.get("appVersion").getAsString());
        assertEquals("8600001", got.get("deviceId").getAsString());
    }

    @Test
    public void refusedSubmitShowsServerMessageAndStays() throws Exception {
        // With the first token removed, the server is expected to refuse with "invalid token"; the
        // finally block resets the server for the other tests.
        TestServer.get().data().getAsJsonArray("tokens").remove(0);
        try {
            edit.setText("壁纸");
            submit();
            idleUntil(() -> "invalid token".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("invalid token", ShadowToast.getTextOfLatestToast());
            assertFalse(feedback.isFinishing());
        } finally {
            TestServer.reset();
        }
    }

    @Test
    public void emptyTextIsGreyPromptsAndSendsNothing() throws Exception {
        int sent = TestServer.get().feedback().size();
        // Empty text keeps the button gray, and a submit then only prompts for content.
        assertEquals(R.drawable.shape_gray, background());
        submit();
        assertEquals(feedback.getString(R.string.feedbackcontent), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, TestServer.get().feedback().size());
        assertFalse(feedback.isFinishing());
        // The background follows the text as it changes: red for any text, and gray again once it
        // is emptied.
        edit.setText("x");
        assertEquals(R.drawable.shape_red, background());
        edit.setText("");
        assertEquals(R.drawable.shape_gray, background());
    }
}
