/*
 * Robolectric tests of app-wide behaviour, run with the shared TestServer: a failed update
 * download, language switching, and the activity stack.
 */
package com.telrelia.wallpaper;

import static com.telrelia.wallpaper.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.telrelia.wallpaper.activity.AboutActivity;
import com.telrelia.wallpaper.activity.UpdateActivity;
import com.telrelia.wallpaper.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() {
        // Makes sure the shared TestServer is in place before each test.
        TestServer.get();
    }

    @Test
    public void failedUpdateDownloadSaysSoAndStartsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra("url", TestServer.get().baseUrl() + "update/none.apk");
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        String failed = a.getString(R.string.updatefailed);
        // Waits until the failure toast shows, then checks that the status text matches it and
        // that no activity was started.
        idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ((TextView) a.findViewById(R.id.tv_update_status)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void appSwitchesLocaleByLanguage() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The start-up language is Constants.lan when it is en, bh or bn, and zh otherwise, which
        // is the same fallback the fr case below expects.
        String lan = Arrays.asList("en", "bh", "bn").contains(Constants.lan) ? Constants.lan : "zh";
        assertEquals(lan, app.getResources().getConfiguration().locale.getLanguage());
        // Each pair is the requested language and the expected locale language; the first value
        // also serves as the assertion message.
        String[][] cases = {{"en", "en"}, {"zh", "zh"}, {"bh", "bh"}, {"bn", "bn"}, {"fr", "zh"}};
        for (String[] c : cases) {
            app.switchLanguage(c[0]);
            Locale locale = app.getResources().getConfiguration().locale;
            assertEquals(c[0], c[1], locale.getLanguage());
        }
    }

    @Test
    public void screensJoinAndLeaveTheStackAndExitFinishesAll() {
        // Clears the singleton first, so activities left over from earlier tests do not change the
        // counts.
        ActivityStackManager stack = ActivityStackManager.getsInstance();
        stack.clear();
        ActivityController<AboutActivity> first = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity second = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(2, stack.getSize());
        assertEquals(second, stack.getLast());
        // Destroying the first activity takes it off the stack, leaving the second one as last.
        first.destroy();
        assertEquals(1, stack.getSize());
        assertEquals(second, stack.getLast());
        AboutActivity third = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // exit finishes every activity on the stack and empties it; the second and third
        // activities were both on it.
        stack.exit();
        assertEquals(0, stack.getSize());
        assertTrue(second.isFinishing() && third.isFinishing());
    }
}
