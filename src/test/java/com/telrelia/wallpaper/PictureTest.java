/*
 * Opens PictureEditActivity directly with the position and list extras, using a list fetched from
 * the server's feed. It then checks swiping between pages, downloading, setting lock and home
 * wallpapers, failure on an unknown picture, tap and pull gestures, and interstitial ads shown by
 * page count. The static helpers drive views with real touch events and read results from
 * Robolectric shadows. They take only views or activities, so they don't depend on this class's
 * list field.
 */
package com.telrelia.wallpaper;

import static android.os.Looper.getMainLooper;
import static com.telrelia.wallpaper.TestServer.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrelia.wallpaper.activity.PictureEditActivity;
import com.telrelia.wallpaper.db.DBManager;
import com.telrelia.wallpaper.entity.*;
import com.telrelia.wallpaper.http.ApiRetrofit;
import com.telrelia.wallpaper.utils.Constants;
import com.telrelia.wallpaper.utils.Utils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

/** The picture detail, started with the position and list extras that a feed tap sends; its helpers serve DownloadsTest too. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {
    /**
     * The Robolectric application, used for building Intents and reading strings, broadcasts and
     * the database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The pictures passed to each opened screen. Filled in setUp, and a test may replace it before
     * calling open.
     */
    private List<UniversalListBean> list;

    @Before
    public void setUp() {
        TestServer.get();
        // An empty config list means no ad applies unless a test loads its own configs.
        Constants.configListBeans = new ArrayList<>();
        // Fetches page 1, size 15, of feed "2" through ApiRetrofit, so the beans match what a feed
        // tap sends. blockingFirst makes the call synchronous, and the "list" JSON is parsed back
        // into beans.
        list = beans(ApiRetrofit.getInstance().getImageList(Constants.token, "2", 15, 1, "android", "1",
                "1080×1920", "official").blockingFirst().getData().get("list").toString());
    }

    @After
    public void tearDown() {
        TestServer.reset();
    }

    private static <T> T beans(String json) {
        // Whatever T the call site infers, the JSON is parsed as an ArrayList of
        // UniversalListBean.
        return new Gson().fromJson(json, new TypeToken<ArrayList<UniversalListBean>>() { }.getType());
    }

    private PictureEditActivity open(int position) {
        // The screen gets a copy of the list, so later changes to the list field don't reach an
        // Intent already sent.
        return Robolectric.buildActivity(PictureEditActivity.class, new Intent(app, PictureEditActivity.class)
                .putExtra("position", position).putExtra("list", new ArrayList<>(list))).setup().get();
    }

    static CharSequence toast(View v) throws Exception {
        // Compares toast counts rather than texts, so a second toast with the same text as the
        // last one is still caught.
        int shown = ShadowToast.shownToastCount();
        v.performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both the current time, and the 20 ms sleep gives each
        // following event a later timestamp.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        SystemClock.sleep(20);
    }

    /** A finger drag from (x0, y0) to (x1, y1); the same point twice is a tap. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        for (int s = 1; s <= 4; s++) {
            // Four equal steps: a drag from y 100 to 300 moves through 150, 200, 250 and 300.
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * s / 4, y0 + (y1 - y0) * s / 4);
        }
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        // A second of idle time lets any animation or delayed work from the gesture finish before
        // assertions.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void swipe(ViewPager pager) {
        // Drags from near the right edge to near the left at height 200, which pages forward by
        // one.
        drag(pager, pager.getWidth() - 10, 200, 10, 200);
    }

    static Bitmap wallpaper(int flag) {
        // Returns the bitmap the shadow WallpaperManager holds for that flag, or null when none
        // has been set for it.
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(flag);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at o's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void swipesAndDownloads() throws Exception {
        PictureEditActivity a = open(1);
        ViewPager pager = a.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        swipe(pager);
        // A swipe from position 1 reaches position 2, so the download below is for list entry 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(app.getString(R.string.loaddownsucess), toast(a.findViewById(R.id.lly_download)));
        // The file is named by the picture's id plus ".jpg" in the pictures folder, is recorded
        // first in the database, and is announced by a media scanner broadcast.
        File file = new File(Utils.createFiles(), list.get(2).getId() + ".jpg");
        assertTrue(file.length() > 0);
        assertEquals(file, new DBManager(app).query().get(0));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
        // A second download of the same picture toasts that it is already downloaded.
        assertEquals(app.getString(R.string.wallpagerdownloaded), toast(a.findViewById(R.id.lly_download)));
    }

    /** Lock screen, home screen, then both: each sets the bitmap under its flags and toasts. */
    static void setsLockHomeAndBoth(View lockScreen, View home, View both) throws Exception {
        String ok = RuntimeEnvironment.getApplication().getString(R.string.settingsuccess);
        // The lock action sets only the lock flag; the home flag stays empty.
        assertEquals(ok, toast(lockScreen));
        Bitmap lock = wallpaper(WallpaperManager.FLAG_LOCK);
        assertNotNull(lock);
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
        assertEquals(ok, toast(home));
        // The home action sets the home flag and leaves the lock bitmap as the same object.
        assertSame(lock, wallpaper(WallpaperManager.FLAG_LOCK));
        assertNotNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
        assertEquals(ok, toast(both));
        // Setting both installs a new bitmap, the same object under both flags.
        assertNotSame(lock, wallpaper(WallpaperManager.FLAG_LOCK));
        assertSame(wallpaper(WallpaperManager.FLAG_LOCK), wallpaper(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void setsWallpapersDownloadingFirst() throws Exception {
        PictureEditActivity a = open(0);
        setsLockHomeAndBoth(a.findViewById(R.id.lly_screen), a.findViewById(R.id.lly_desktop), a.findViewById(R.id.tv_setting));
        // Setting the wallpaper also downloaded the picture, since it is now the first database
        // record.
        assertEquals(new File(Utils.createFiles(), list.get(0).getId() + ".jpg"), new DBManager(app).query().get(0));
        Bitmap lock = wallpaper(WallpaperManager.FLAG_LOCK);
        swipe(a.findViewById(R.id.viewPager)); // a picture not yet downloaded: home screen only
        assertEquals(app.getString(R.string.settingsuccess), toast(a.findViewById(R.id.lly_desktop)));
        // Only the home bitmap changes; the lock bitmap is still the one set earlier.
        assertSame(lock, wallpaper(WallpaperManager.FLAG_LOCK));
        assertNotSame(lock, wallpaper(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void unknownPictureToastsFailure() throws Exception {
        // Gson's lenient parsing accepts the single quotes. The list holds one picture with an id
        // the server doesn't have.
        list = beans("[{id:'9999'}]");
        PictureEditActivity a = open(0);
        String failed = app.getString(R.string.settingfailed);
        assertEquals(failed, toast(a.findViewById(R.id.lly_download)));
        assertEquals(failed, toast(a.findViewById(R.id.tv_setting)));
        // Neither failed action leaves a file in the pictures folder.
        assertEquals(0, Utils.createFiles().list().length);
    }

    /** A tap on the page hides the back button and the bar, a second shows them; a pull fades, then closes. */
    static void tapTogglesAndPullCloses(Activity a) throws Exception {
        ViewPager pager = a.findViewById(R.id.viewPager);
        View page = null, back = a.findViewById(R.id.iv_back), bar = a.findViewById(R.id.lly_setting);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager children include neighbouring pages, so the page is found by the position
            // stored in its layout params.
            if ((int) field(pager.getChildAt(i).getLayoutParams(), "position") == pager.getCurrentItem()) {
                page = pager.getChildAt(i);
            }
        }
        // Same start and end point, so this is a tap.
        drag(page, 100, 100, 100, 100);
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        drag(page, 100, 100, 100, 100);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A 60 px pull drops the root background below full alpha; releasing there keeps the
        // screen open.
        touch(page, MotionEvent.ACTION_DOWN, 100, 100);
        touch(page, MotionEvent.ACTION_MOVE, 100, 160);
        assertTrue(Utils.getRootView(a).getBackground().getAlpha() < 255);
        touch(page, MotionEvent.ACTION_UP, 100, 160);
        assertFalse(a.isFinishing());
        // A 200 px pull closes the screen.
        drag(page, 100, 100, 100, 300);
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapTogglesControlsAndPullCloses() throws Exception {
        tapTogglesAndPullCloses(open(1));
    }

    @Test
    public void interstitialOnPageCountRestartsAfterClose() throws Exception {
        TestServer.ad("3", true);
        // Configs are loaded straight into Constants, and the interstitial position id is set by
        // hand, since no launch screen runs here.
        Constants.configListBeans = new Gson().fromJson(TestServer.get().data().get("adConfigs"),
                new TypeToken<List<ConfigListBean>>() { }.getType());
        Constants.InterteristalPosID = "2000000004";
        PictureEditActivity a = open(0);
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Counting the opening page, the ad appears on the third page shown: none after one swipe,
        // an ad after the second.
        swipe(pager);
        assertNull(ad(a));
        swipe(pager);
        // Closing the ad restarts the count: two more swipes show none, and the third shows it
        // again.
        ad(a).performClick();
        shadowOf(getMainLooper()).idle();
        swipe(pager);
        swipe(pager);
        assertNull(ad(a));
        swipe(pager);
        assertNotNull(ad(a));
    }

    /** The placeholder ad the screen shows, if any. */
    private static View ad(Activity a) {
        ArrayList<View> found = new ArrayList<>();
        // Collects views whose text contains that label and returns the first, or null when none
        // is shown.
        a.getWindow().getDecorView().findViewsWithText(found, "广告", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }
}
