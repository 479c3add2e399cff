/*
 * Checks the mine screen and what it opens, under Robolectric against TestServer. This covers its
 * rows, the ad image slot, the recommended apps grid with its web page, cache clearing, and the
 * about screen. mine() loads the server's ad configs into Constants itself and reaches
 * MineActivity through the home screen's mine icon, so no launch screen runs. open() taps a view
 * and asserts which screen it started. tearDown drains the main looper before resetting the server
 * so work a test queued still runs against that test's state.
 */
package com.telrelia.wallpaper;

import static android.os.Looper.getMainLooper;
import static com.telrelia.wallpaper.TestServer.idleUntil;
import static com.telrelia.wallpaper.TestServer.nextStarted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrelia.wallpaper.activity.*;
import com.telrelia.wallpaper.entity.ConfigListBean;
import com.telrelia.wallpaper.utils.Constants;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Mine, about and the recommended page. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Before
    public void setUp() throws Exception {
        // The server is reached before any test edits its data or launches a screen.
        TestServer.get();
    }

    @After
    public void tearDown() {
        shadowOf(getMainLooper()).idle();
        TestServer.reset();
    }

    /** The mine screen as the home screen's mine icon opens it, with 我的上面 on or off. */
    private static MineActivity mine(boolean ad) throws Exception {
        // The remark is switched first, then adConfigs is parsed straight into Constants, standing
        // in for what the launch screen would have stored.
        TestServer.ad("我的上面", ad);
        Constants.configListBeans = new Gson().fromJson(TestServer.get().data().getAsJsonArray("adConfigs"),
                new TypeToken<List<ConfigListBean>>() { }.getType());
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.iv_mine).performClick();
        // MineActivity is built from the Intent the mine icon started, so it gets the same extras
        // as in the app.
        return Robolectric.buildActivity(MineActivity.class, nextStarted()).setup().get();
    }

    /** Taps the view; returns the screen it opens, which must be this one. */
    private static Intent open(Activity a, int id, Class<?> screen) throws Exception {
        // Idles first so work queued by earlier steps runs before the click; then the next started
        // Intent must be for the given screen.
        shadowOf(getMainLooper()).idle();
        a.findViewById(id).performClick();
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void rowsOpenTheirScreensAboutShowsPictureAndGoesBack() throws Exception {
        MineActivity mine = mine(false);
        open(mine, R.id.lly_my_download, MyDownLoadActivity.class);
        open(mine, R.id.lly_feedback, FeedbackActivity.class);
        // With the ad off, the image is GONE and a click on it starts nothing.
        assertEquals(View.GONE, mine.findViewById(R.id.image).getVisibility());
        mine.findViewById(R.id.image).performClick(); // no ad: opens nothing
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Intent intent = open(mine, R.id.lly_about, AboutActivity.class);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        ImageView pic = about.findViewById(R.id.iv_about_us);
        // The about picture is checked by the drawable resource it was created from.
        assertEquals(R.drawable.about_us, shadowOf(pic.getDrawable()).getCreatedFromResId());
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void recommendedAppsFillGridAndOpenTheirPage() throws Exception {
        GridView grid = mine(false).findViewById(R.id.mine_gridview);
        // The recommended list loads asynchronously, so the test waits for the first items.
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        String[] names = {"每日天气", "计步助手", "记账本"};
        assertEquals(names.length, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.tv_recommend_name)).getText().toString());
            // Glide stores its Request in the target view's tag, so each icon is shown to be
            // loaded through Glide.
            assertTrue(item.findViewById(R.id.iv_recommend).getTag() instanceof Request);
        }
        // Item 0 opens a page that loads the base url plus app/weather.html, and its back button
        // finishes the page.
        grid.performItemClick(null, 0, 0);
        RecommenActivity page = Robolectric.buildActivity(RecommenActivity.class, nextStarted()).setup().get();
        assertEquals(TestServer.get().baseUrl() + "app/weather.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void clearCacheRemovesFilesAndToasts() throws Exception {
        MineActivity mine = mine(false);
        File dir = new File(mine.getCacheDir(), "sub");
        File inner = new File(dir, "a.jpg");
        File top = new File(mine.getCacheDir(), "b.tmp");
        // One file sits inside a subfolder and one directly in the cache dir, so clearing must
        // remove nested files, the folder itself and top-level files.
        assertTrue(dir.mkdirs() && inner.createNewFile() && top.createNewFile());
        mine.findViewById(R.id.lly_clear_cache).performClick();
        assertFalse(inner.exists() || dir.exists() || top.exists());
        assertEquals(mine.getString(R.string.clearsucessful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adSlotOnShowsTuiaAdAndOpensItsClickUrl() throws Exception {
        Constants.TuiA = "187725"; // as the launch sets it from the server's TuiYa entry
        MineActivity mine = mine(true);
        ImageView image = mine.findViewById(R.id.image);
        // The ad image is set after its load completes, so the test waits for a drawable before
        // checking.
        idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        assertEquals(View.VISIBLE, image.getVisibility());
        // The ad's click opens the recommended page with the url "about:blank".
        assertEquals("about:blank", open(mine, R.id.image, RecommenActivity.class).getStringExtra("url"));
    }
}
