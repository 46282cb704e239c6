/*
 * Exercises the history tab of MainActivity under Robolectric with two entries, one dated
 * yesterday and inserted straight into the database, one saved today through HistorySaveUtils.
 * Tests open the tab, read the date groups and entries from nested RecyclerViews, and drive share
 * and delete from the detail screen and from the popup menu, plus logout from the settings screen.
 * Setup resets static state by reflection, the cached list in HistorySaveUtils and the
 * FileProvider root cache, because both outlive a single test. The tall screen qualifier lets the
 * rows lay out so child counts can be compared with entry counts.
 */
package com.bridavia.photorepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavia.photorepair.activitys.HistoryDetailActivity;
import com.bridavia.photorepair.activitys.MainActivity;
import com.bridavia.photorepair.activitys.SetAtivity;
import com.bridavia.photorepair.activitys.fragment.HistoryFragment;
import com.bridavia.photorepair.db.HistoryBean;
import com.bridavia.photorepair.db.HistoryDBHelper;
import com.bridavia.photorepair.db.HistorySaveUtils;
import com.bridavia.photorepair.db.UserCache;
import com.bridavia.photorepair.utils.MiscUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Issue 5: the history tab, its detail screen, delete and share, and logout emptying it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h2000dp")
public class HistoryTest {
    /**
     * One day in milliseconds, used to date the older entry and to build yesterday's expected
     * title.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The upsell's countdown reposts itself, so it is closed before the screen goes on.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        // Idling after create lets the dialog fragment attach so it can be found by tag and
        // dismissed.
        ShadowLooper.idleMainLooper();
        ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("SubDialog")).dismiss();
        // The remaining lifecycle steps run by hand because setup() would run them all before the
        // dialog could be dismissed.
        main = controller.start().postCreate(null).resume().visible().get();
        // Yesterday's result, written as the app writes its files, then the list is read anew
        // from this test's database (the static list outlives earlier tests).
        String dir = main.getFilesDir().getAbsolutePath();
        // The timestamp lies one day back, so the list groups this entry under yesterday's date.
        HistoryDBHelper.getInstance().insert(new HistoryBean("20000101000000000", "黑白照上色",
                MiscUtil.saveBitmap(bitmap(Color.BLUE), dir, MiscUtil.getCurrentPhotoName()),
                MiscUtil.saveBitmap(bitmap(Color.YELLOW), dir, MiscUtil.getCurrentPhotoName()),
                System.currentTimeMillis() - DAY));
        Field list = HistorySaveUtils.class.getDeclaredField("historyBeans");
        list.setAccessible(true);
        list.set(null, HistoryDBHelper.getInstance().getHistoryList());
        // Today's entry goes through the app's own save path with a red source and a green result;
        // it is appended after the inserted row, so today() reads index 1.
        HistorySaveUtils.savePictures(bitmap(Color.RED), bitmap(Color.GREEN), 1);
        // FileProvider keeps the roots of the first test's data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static Bitmap bitmap(int color) {
        // Single-colour 16 x 12 bitmaps; pixel (3,3) is read later to tell the source from the
        // result.
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void idle() {
        // A bounded idle: only tasks due within 50 ms run, so callbacks that repost themselves
        // cannot keep it looping.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private RecyclerView openHistoryTab() {
        main.findViewById(R.id.main_fragment_history).performClick();
        idle();
        return main.findViewById(R.id.history_main_rv);
    }

    /**
     * Collects the text of view id from each laid-out child, in display order.
     */
    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /**
     * Each outer row is one date group holding its own inner RecyclerView of entries.
     */
    private static RecyclerView day(RecyclerView rv, int row) {
        return rv.getChildAt(row).findViewById(R.id.itme_history_rv);
    }

    private static void confirm(FragmentActivity activity) {
        idle();
        // Deleting asks first; the test checks the dialog's title and agrees.
        DialogFragment hint = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HintDialog");
        assertEquals("确认删除", ((TextView) hint.getDialog().findViewById(R.id.hint_title_tv)).getText().toString());
        hint.getDialog().findViewById(R.id.tv_agree).performClick();
        idle();
    }

    private static Bitmap shared(Activity from, String tarPath) throws Exception {
        // The chooser is taken from the activity that shared, not from the application.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.bridavia.photorepair.fileprovider", uri.getAuthority());
        // Only the file name is compared, since FileProvider maps the folder under its own root
        // name.
        assertTrue(uri.getPath().endsWith(tarPath.substring(tarPath.lastIndexOf('/'))));
        try (InputStream in = from.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Bitmap shown(View view, String name) throws Exception {
        // Looks up the field on the view's runtime class, which must declare it itself.
        Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (Bitmap) field.get(view);
    }

    private HistoryBean today() {
        return HistorySaveUtils.getHistoryBeans().get(1);
    }

    @Test
    public void entriesOfTwoDaysShowUnderTwoDates() {
        RecyclerView rv = openHistoryTab();
        SimpleDateFormat title = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        long now = System.currentTimeMillis();
        // Newest date first: today's group, then yesterday's.
        assertEquals(List.of(title.format(now), title.format(now - DAY)), texts(rv, R.id.item_time_title));
        assertEquals(List.of("老照片修复"), texts(day(rv, 0), R.id.item_history_title));
        assertEquals(List.of("黑白照上色"), texts(day(rv, 1), R.id.item_history_title));
        assertEquals(View.GONE, main.findViewById(R.id.history_null_tv).getVisibility());
    }

    @Test
    public void detailShowsSharesAndDeletesTheEntry() throws Exception {
        RecyclerView rv = openHistoryTab();
        HistoryBean bean = today();
        day(rv, 0).getChildAt(0).findViewById(R.id.cardview01).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), open.getComponent().getClassName());

        // The system hands the screen a parcelled copy of the Intent, so its bean is a copy too.
        Parcel parcel = Parcel.obtain();
        open.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        open = Intent.CREATOR.createFromParcel(parcel);
        // The detail screen holds a copy of the bean, yet the original must still vanish from the
        // cached list below.
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, open).setup().get();
        assertEquals("老照片修复", ((TextView) detail.findViewById(R.id.details_name_tv)).getText().toString());
        View comparison = detail.findViewById(R.id.detail_comparison);
        assertEquals(View.VISIBLE, comparison.getVisibility());
        // Red and green are the source and result saved in setUp.
        assertEquals(Color.RED, shown(comparison, "oldBitmap").getPixel(3, 3));
        assertEquals(Color.GREEN, shown(comparison, "newBitmap").getPixel(3, 3));

        detail.findViewById(R.id.share_btn).performClick();
        assertEquals(Color.GREEN, shared(detail, bean.getTarPath()).getPixel(3, 3));

        detail.findViewById(R.id.del_btn).performClick();
        confirm(detail);
        assertTrue(detail.isFinishing());
        assertFalse(HistorySaveUtils.getHistoryBeans().contains(bean));
        assertEquals(1, HistoryDBHelper.getInstance().getHistoryList().size());
        // Pausing and resuming the main screen makes the tab reload, leaving yesterday's entry
        // alone.
        controller.pause().resume();
        idle();
        assertEquals(1, rv.getChildCount());
        assertEquals(List.of("黑白照上色"), texts(day(rv, 0), R.id.item_history_title));
    }

    @Test
    public void moreSharesAndDeletesThroughThePopup() throws Exception {
        RecyclerView rv = openHistoryTab();
        HistoryBean bean = today();
        day(rv, 0).getChildAt(0).findViewById(R.id.item_history_more).performClick();
        idle();
        Fragment fragment = null;
        // The fragment is found by type; the last HistoryFragment in the list is the one whose
        // popup is read.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryFragment) {
                fragment = f;
            }
        }
        Field field = HistoryFragment.class.getDeclaredField("mPopupWindow");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(fragment);
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.history_popup_bg).getVisibility());

        popup.getContentView().findViewById(R.id.more_btn_share).performClick();
        assertEquals(Color.GREEN, shared(main, bean.getTarPath()).getPixel(3, 3));

        // Delete is tapped on the same popup content after sharing.
        popup.getContentView().findViewById(R.id.more_btn_del).performClick();
        confirm(main);
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.history_popup_bg).getVisibility());
        assertFalse(HistorySaveUtils.getHistoryBeans().contains(bean));
        assertEquals(1, HistoryDBHelper.getInstance().getHistoryList().size());
        assertEquals(1, rv.getChildCount());
        assertEquals(List.of("黑白照上色"), texts(day(rv, 0), R.id.item_history_title));
    }

    @Test
    public void aClosedHistoryTabNoLongerAnswersMore() {
        openHistoryTab();
        controller.pause().stop().destroy();
        // a receiver left registered would reach for the closed screen and throw
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("More").putExtra("detail_bean", today()));
        // No assertion follows; the test passes when the broadcast and the idle throw nothing.
        idle();
    }

    @Test
    public void logoutEmptiesTheList() {
        RecyclerView rv = openHistoryTab();
        assertEquals(2, rv.getChildCount());
        // Logging in first gives the settings screen a user to log out.
        UserCache.getInstance().Login("u1", "name");
        SetAtivity set = Robolectric.buildActivity(SetAtivity.class).setup().get();
        set.findViewById(R.id.setting_logout_btn).performClick();
        assertTrue(HistorySaveUtils.getHistoryBeans().isEmpty());
        assertTrue(HistoryDBHelper.getInstance().getHistoryList().isEmpty());
        // Resuming reloads the tab; with both lists empty it shows the empty notice and hides the
        // title.
        controller.pause().resume();
        idle();
        assertEquals(0, rv.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.history_null_tv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.history_title_tv).getVisibility());
    }
}
