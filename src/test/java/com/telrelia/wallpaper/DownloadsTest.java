/*
 * Tests the my-downloads screen, its picture preview and the DBManager records. Before each test,
 * three pictures are fetched from the TestServer, saved in the download folder and recorded. The
 * grid is read through its view holders, so each tap waits until the grid has no layout pending.
 * Statically imported helpers (swipe, setsLockHomeAndBoth, toast, tapTogglesAndPullCloses) cover
 * the preview screen's actions.
 */
package com.telrelia.wallpaper;

import static com.telrelia.wallpaper.PictureTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.telrelia.wallpaper.activity.*;
import com.telrelia.wallpaper.db.DBManager;
import com.telrelia.wallpaper.utils.Constants;
import com.telrelia.wallpaper.utils.Utils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** My downloads, the downloaded-picture preview and their records. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Index i holds picture 1001 + i in insertion order, which the grid and DBManager.query are
     * expected to keep.
     */
    private final File[] files = new File[3];
    private MyDownLoadActivity a;
    private RecyclerView grid;

    /** Three pictures saved and recorded, as downloads leave them; then my downloads. */
    @Before
    public void setUp() throws Exception {
        TestServer.get();
        for (int i = 0; i < 3; i++) {
            // File names follow the picture ids, from 1001.jpg to 1003.jpg.
            files[i] = new File(Utils.createFiles(), (1001 + i) + ".jpg");
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                // Downloads the bytes synchronously, so the files exist before the activity reads
                // them.
                out.write(new OkHttpClient().newCall(new Request.Builder()
                        .url(Constants.baseUrl + "image/" + (1001 + i) + ".jpg").build()).execute().body().bytes());
            }
            // Records each file as a download would, so that MyDownLoadActivity lists it.
            new DBManager(app).insertPic(files[i]);
        }
        a = Robolectric.buildActivity(MyDownLoadActivity.class).setup().get();
        grid = a.findViewById(R.id.rv_mydownload);
        // Waits until all three rows are laid out, since item and box need bound view holders.
        TestServer.idleUntil(() -> grid.getChildCount() == 3);
    }

    private View item(int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private CheckBox box(int position) {
        return item(position).findViewById(R.id.cb_select);
    }

    private void click(int id) throws Exception {
        tap(a.findViewById(id));
    }

    private void tap(View v) throws Exception {
        v.performClick();
        // Waits out any relayout the tap starts, so the view holders read next show the new state.
        TestServer.idleUntil(() -> !grid.isLayoutRequested());
    }

    private int color(int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    private int icon(int id) {
        // Identifies the icon by the resource id its drawable was created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gridEditCancelAndTapOpensPreview() throws Exception {
        assertEquals(3, grid.getAdapter().getItemCount());
        click(R.id.tv_edit);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lly_bottom).getVisibility());
        assertEquals(View.VISIBLE, box(0).getVisibility());
        // In edit mode, a tap checks the item's box instead of opening the preview.
        tap(item(1));
        assertTrue(box(1).isChecked());
        // Cancelling hides the bar and the boxes and clears the selection; the same tap on the
        // item then opens the preview.
        click(R.id.lly_cancale_edit);
        assertEquals(View.GONE, a.findViewById(R.id.lly_bottom).getVisibility());
        assertEquals(View.GONE, box(1).getVisibility());
        assertFalse(box(1).isChecked());

        tap(item(1));
        Intent next = TestServer.nextStarted();
        assertEquals(MyDownloadPictureEditActivity.class.getName(), next.getComponent().getClassName());
        // The preview gets the tapped position and the full file list, in grid order.
        assertEquals(1, next.getIntExtra("position", -1));
        assertEquals(Arrays.asList(files), next.getSerializableExtra("list"));
    }

    @Test
    public void selectAllTogglesBarFollowsAndDeleteKeepsOthers() throws Exception {
        int orange = app.getColor(R.color.orange1), gray = app.getColor(R.color.gray3);
        click(R.id.tv_edit);
        tap(item(0));
        // With one of the three items selected, select all stays gray while delete turns orange
        // and shows its selected icon.
        assertEquals(gray, color(R.id.tv_select_all));
        assertEquals(orange, color(R.id.tv_delete));
        assertEquals(R.mipmap.icon_delete_selected, icon(R.id.iv_delete));
        click(R.id.lly_select_all);
        assertTrue(box(0).isChecked() && box(1).isChecked() && box(2).isChecked());
        assertEquals(orange, color(R.id.tv_select_all));
        assertEquals(orange, color(R.id.tv_delete));
        // A second select-all clears every box and returns delete to gray with its normal icon.
        click(R.id.lly_select_all);
        assertFalse(box(0).isChecked() || box(1).isChecked() || box(2).isChecked());
        assertEquals(gray, color(R.id.tv_delete));
        assertEquals(R.mipmap.icon_delete_normal, icon(R.id.iv_delete));

        tap(item(0));
        tap(item(2));
        // Deleting the first and third items removes their files and records, leaving only
        // 1002.jpg; with nothing selected any more, delete goes gray again.
        click(R.id.lly_delete);
        assertFalse(files[0].exists() || files[2].exists());
        assertTrue(files[1].exists());
        assertEquals(Arrays.asList(files[1]), new DBManager(app).query());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(gray, color(R.id.tv_delete));
        assertEquals(R.mipmap.icon_delete_normal, icon(R.id.iv_delete));
    }

    @Test
    public void previewSwipesSetsWallpapersTogglesAndPullCloses() throws Exception {
        tap(item(0));
        MyDownloadPictureEditActivity p = Robolectric.buildActivity(MyDownloadPictureEditActivity.class,
                TestServer.nextStarted()).setup().get();
        ViewPager pager = p.findViewById(R.id.viewPager);
        // Swiping from the first picture lands on index 1.
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
        setsLockHomeAndBoth(p.findViewById(R.id.tv_lock_screen), p.findViewById(R.id.tv_desktop), p.findViewById(R.id.tv_setting));
        // The download button shows the wallpagerdownloaded message for a picture that is already
        // saved.
        assertEquals(app.getString(R.string.wallpagerdownloaded), toast(p.findViewById(R.id.tv_download)));
        tapTogglesAndPullCloses(p);
    }

    @Test
    public void dbKeepsOneRecordPerNameInOrderAndDeletesByName() throws Exception {
        DBManager db = new DBManager(app);
        // This file has the same name as files[0] but sits in another folder, so inserting it
        // replaces the first record in place instead of adding a fourth.
        File moved = new File(app.getCacheDir(), files[0].getName());
        db.insertPic(moved);
        assertEquals(Arrays.asList(moved, files[1], files[2]), db.query());
        // deletePic removes the file on disk as well as its record.
        db.deletePic(files[1]);
        assertFalse(files[1].exists());
        assertEquals(Arrays.asList(moved, files[2]), db.query());
    }
}
