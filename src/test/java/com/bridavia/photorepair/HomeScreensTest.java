/*
 * Robolectric tests of the home screen and the screens it leads to: the banner that turns on a
 * timer, the home entries and the screens they start, the example screens that swap their
 * before/after pictures or videos, and the about, settings and contact screens. The main looper is
 * paused, so time moves only when a test idles it. Started activities are recorded on the shadow
 * application, not launched. next() reads them back one at a time, and tests drain that queue with
 * an empty loop before the clicks they check. main() returns a home screen with the upsell dialog
 * already dismissed.
 */
package com.bridavia.photorepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bridavia.photorepair.activitys.*;
import com.bridavia.photorepair.db.UserCache;
import com.bridavia.photorepair.views.BeforeAfterBitmapView;
import com.bridavia.photorepair.views.EasyBeforeAfterBitmapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** Issue 7: home tab, example screens, about, contact us and permission settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreensTest {
    /**
     * Prefix of the android.resource URIs the video views are expected to play; a raw clip's URI
     * is this prefix followed by the resource's numeric id.
     */
    private static final String RES = "android.resource://com.bridavia.photorepair/";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Removes and returns the oldest recorded activity start, or null when none are left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A click that started nothing makes next() return null, so this throws a NullPointerException
     * rather than failing the assertion.
     */
    private void assertOpens(Class<?> screen) {
        assertEquals(screen.getName(), next().getComponent().getClassName());
    }

    /**
     * Decodes the drawable afresh and compares it with the shown bitmap; sameAs needs the same
     * size and config as well as the same pixels.
     */
    private boolean same(Bitmap shown, int drawable) {
        return shown.sameAs(BitmapFactory.decodeResource(app.getResources(), drawable));
    }

    /**
     * Runs every task that falls due within ms on the paused main looper and moves its clock
     * forward by that much.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The main screen once the upsell is closed (its countdown would keep the looper busy). */
    private static ActivityController<MainActivity> main() {
        // Only create runs before the lookup; idling commits the transaction that adds
        // "SubDialog". Without it findFragmentByTag returns null and the dismiss call throws.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("SubDialog")).dismiss();
        // The rest of the lifecycle runs only after the dialog is gone, so its countdown is never
        // running.
        return c.start().postCreate(null).resume().visible();
    }

    /**
     * The view must already be laid out, because createBitmap rejects a width or height of zero.
     */
    private static Bitmap render(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(b));
        return b;
    }

    /** Idles until the banner turns (within 50 ms), so later reads keep clear of the ticks. */
    private static int untilTurn(ViewPager2 pager) {
        int from = pager.getCurrentItem();
        // Steps through t = 0, 50, …, 2000, which is 41 steps and 2050 ms in all. That is just
        // past one 2000 ms period, and the loop stops at the first step in which the page changed.
        for (int t = 0; t < 2050 && pager.getCurrentItem() == from; t += 50) idle(50);
        // The pager must be exactly one page further on: a skipped page or no turn at all both
        // fail.
        assertEquals(from + 1, pager.getCurrentItem());
        return from + 1;
    }

    @Test
    public void bannerTurnsEveryTwoSecondsOnlyWhileShown() {
        ActivityController<MainActivity> main = main();
        ViewPager2 pager = main.get().findViewById(R.id.main_banner);
        RadioGroup indicator = main.get().findViewById(R.id.main_banner_indicator);
        // Page 0, 4, 8 and so on all show the first banner, so the indicator check below can use
        // page % 4.
        assertEquals("starts on a multiple of the 4 banners", 0, pager.getCurrentItem() % 4);
        int page = untilTurn(pager);
        int[] dots = {R.id.indicator_1, R.id.indicator_2, R.id.indicator_3, R.id.indicator_4};
        for (int k = 0; k < 2; k++) {
            // Taken just after a turn, so the difference read after the next turn measures one
            // whole period.
            long turned = SystemClock.uptimeMillis();
            // At 1500 ms into a 2000 ms period, no second turn may have happened yet.
            idle(1500);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(++page, untilTurn(pager));
            // Each turn is detected at most 50 ms late. A turn at T + 2000, seen by T + 2050,
            // stays inside the 100 ms tolerance.
            assertEquals(2000, SystemClock.uptimeMillis() - turned, 100);
            // For example, page 5 has the second dot, indicator_2, checked.
            assertEquals(dots[page % 4], indicator.getCheckedRadioButtonId());
        }
        main.pause();
        // 6000 ms covers three periods, and no tick may fire during them.
        idle(6000);
        assertEquals("paused: no turn", page, pager.getCurrentItem());
        main.resume();
        // If resume started a second ticker beside the old one, both could fire within the same 50
        // ms step and the pager would land on page + 2.
        assertEquals("resumed: one turn per tick, not two", page + 1, untilTurn(pager));
    }

    @Test
    public void bannerTapOpensTheScreenOfTheShownBanner() {
        // art and screens are parallel arrays: banner k's picture and the screen a tap on it
        // opens. Entries 1 and 3 lead to the subscription screen.
        int[] art = {R.drawable.banner_repair1, R.drawable.banner_repair3, R.drawable.banner_repair2, R.drawable.banner_repair4};
        Class<?>[] screens = {OldExampleActivity.class, SubscriptionActivity.class, MotionExampleActivity.class, SubscriptionActivity.class};
        MainActivity main = main().get();
        ViewPager2 pager = main.findViewById(R.id.main_banner);
        // Waiting for a turn first keeps the reads below clear of the ticks; the start queue is
        // then emptied.
        untilTurn(pager);
        while (next() != null) ;
        boolean[] seen = new boolean[4];
        // Turns 0 to 3 show four consecutive pages, so they cover all four banners.
        for (int turn = 0; ; turn++) {
            if (turn > 0) untilTurn(pager);
            // Without this idle, the view holder for the current item may not be laid out yet.
            idle(500); // the smooth scroll settles
            RecyclerView rv = (RecyclerView) pager.getChildAt(0);
            ImageView shown = rv.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView.findViewById(R.id.item_banner_image);
            int k = 0;
            while (!same(((BitmapDrawable) shown.getDrawable()).getBitmap(), art[k])) k++;
            seen[k] = true;
            // Lifelong VIP is set only now, after every banner has opened its screen once as an
            // ordinary user.
            if (turn == 4) {
                assertTrue("all four banners came round", seen[0] && seen[1] && seen[2] && seen[3]);
                UserCache.getInstance().setLifelongVip(true);
            }
            shown.performClick();
            // Because subscription banners alternate with the others, at most one extra turn is
            // needed past turn 4 to reach one.
            if (turn < 4 || screens[k] != SubscriptionActivity.class) {
                assertOpens(screens[k]);
                continue;
            }
            assertNull("lifelong VIP: no subscription screen", next());
            assertEquals("您已经是永久VIP了，敬请使用吧", ShadowToast.getTextOfLatestToast());
            return;
        }
    }

    @Test
    public void homeEntriesOpenTheirScreensAndVideosPlayFromRaw() {
        // Both storage permissions are granted before the home screen is built.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = main().get();
        int[] videos = {R.id.main_dynamic_vv, R.id.main_dubbing_vv1, R.id.main_dubbing_vv2};
        int[] raws = {R.raw.motion_example, R.raw.motion_example1, R.raw.motion_example2};
        // Each of the three video views must have been given its own raw clip and been started.
        for (int k = 0; k < 3; k++) {
            VideoView vv = main.findViewById(videos[k]);
            assertEquals(RES + raws[k], shadowOf(vv).getVideoURIString());
            assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
        }
        while (next() != null) ;
        // ids and opens are parallel arrays, and each click's start is read in order. One extra
        // start from any click would shift every check after it.
        int[] ids = {R.id.main_oldrepair_cl, R.id.main_bw_img, R.id.text4, R.id.text44, R.id.main_dynamic_img,
                R.id.text5, R.id.text55, R.id.main_magnify_img, R.id.main_denoise_img, R.id.main_vip_iv};
        Class<?>[] opens = {OldExampleActivity.class, ColourizeExampleActivity.class, ColourizeExampleActivity.class,
                ColourizeExampleActivity.class, MotionExampleActivity.class, MotionExampleActivity.class, MotionExampleActivity.class,
                SuperResolutionExampleActivity.class, DenoisingActivity.class, SubscriptionActivity.class};
        for (int k = 0; k < ids.length; k++) {
            main.findViewById(ids[k]).performClick();
            assertOpens(opens[k]);
        }
        main.findViewById(R.id.CardView1).performClick();
        // Only the example index carried by the first card's start is checked here; the second
        // card's target class is checked below.
        assertEquals(0, next().getIntExtra("example", -1));
        main.findViewById(R.id.CardView2).performClick();
        Intent dub = next();
        assertEquals(DubMotionExampleActivity.class.getName(), dub.getComponent().getClassName());
        assertEquals(1, dub.getIntExtra("example", -1));
        main.findViewById(R.id.main_overexposure_img).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick;
        // Skips other for-result starts until request code 8. If none has that code, pick ends up
        // null and the loop throws.
        do pick = shadowOf(main).getNextStartedActivityForResult(); while (pick.requestCode != 8);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    }

    @Test
    public void exampleScreensSwitchTheirBeforeAfterPair() {
        // Each row holds the screen class, its comparison view id, and the prefix of its drawable
        // names.
        Object[][] screens = {{OldExampleActivity.class, R.id.oldexample_comparison_view, "oldexample"},
                {ColourizeExampleActivity.class, R.id.colourize_comparison_view, "colourize"},
                {SuperResolutionExampleActivity.class, R.id.superresolution_comparison_view, "super"},
                {DenoisingActivity.class, R.id.denoising_comparison_view, "denoising"}};
        int[] frames = {R.id.selectframe_cl1, R.id.selectframe_cl2, R.id.selectframe_cl3};
        BeforeAfterBitmapView view = null;
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
            // Lets the opening sweep animation finish before the first render.
            idle(2500); // the opening sweep
            view = a.findViewById((Integer) s[1]);
            Bitmap shown = render(view);
            // -1 checks the pair shown on opening. Frames 2, 3 and 1 are then tapped, so every tap
            // changes the pair, including the return to the first.
            for (int k : new int[]{-1, 1, 2, 0}) {
                if (k >= 0) a.findViewById(R.id.constraintLayout).findViewById(frames[k]).performClick();
                int n = k < 0 ? 1 : k + 1; // -1: as opened
                for (String half : new String[]{"old", "new"}) {
                    // For example, "colourize" with frame index 1 gives n = 2, and so the names
                    // colourize_big_old2 and colourize_big_new2.
                    int art = app.getResources().getIdentifier(s[2] + "_big_" + half + n, "drawable", app.getPackageName());
                    // Reads the view's oldBitmap and newBitmap fields by reflection, so renaming
                    // those fields breaks this check.
                    assertTrue(s[0] + " " + half + n, same(ReflectionHelpers.getField(view, half + "Bitmap"), art));
                }
                Bitmap drawn = render(view);
                // Every tap must change the drawn pixels. The render taken on opening is only kept
                // for the next comparison.
                assertTrue(s[0] + " draws the new pair", k < 0 || !drawn.sameAs(shown));
                shown = drawn;
            }
        }
        // taken off the window and put back, as a list or pager does, it still draws its split button
        Bitmap before = render(view);
        // This is the view of the last screen in the table. Removing it and adding it back at the
        // same index detaches it from the window and attaches it again.
        ViewGroup parent = (ViewGroup) view.getParent();
        int at = parent.indexOfChild(view);
        parent.removeView(view);
        parent.addView(view, at);
        assertTrue(render(view).sameAs(before));
    }

    @Test
    public void easyBeforeAfterViewStretchesEachNewPairToItsSize() {
        EasyBeforeAfterBitmapView view = new EasyBeforeAfterBitmapView(app);
        Bitmap big = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        view.setBitmap(big, big);
        // The view is laid out at 100x75 and drawn once with a 200x150 pair, so it holds whatever
        // it derived from the first pair.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(75, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 75);
        render(view);
        // as wide as the view, lower than it
        Bitmap blue = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        view.setBitmap(blue, blue);
        // A 100x50 bitmap drawn at its own size would leave rows 50 to 74 empty. Blue at (90, 70)
        // shows the new pair was stretched to 100x75.
        assertEquals(Color.BLUE, render(view).getPixel(90, 70));
    }

    @Test
    public void motionExamplesSwitchTheirVideo() {
        Uri second = Uri.parse(RES + R.raw.motion_example2);
        // Width and height metadata are registered only for the second clip; the other clips have
        // none.
        DataSource source = DataSource.toDataSource(app, second); // the placeholder's 160x90
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90");
        Activity a = Robolectric.buildActivity(MotionExampleActivity.class).setup().get();
        // Gives the player's posted setup 100 ms to run.
        idle(100);
        View player = a.findViewById(R.id.colourize_comparison_view);
        VideoView vv = player.findViewById(R.id.easy_videoview);
        assertEquals(RES + R.raw.motion_example, shadowOf(vv).getVideoURIString());

        View frames = a.findViewById(R.id.constraintLayout);
        frames.findViewById(R.id.selectframe_cl2).performClick();
        assertEquals(second.toString(), shadowOf(vv).getVideoURIString());
        int w = player.getWidth();
        assertTrue(w > 0);
        // The height follows the clip's 160:90 shape. For example, a player 320 pixels wide gets
        // 320 * 90 / 160 = 180.
        assertEquals(w * 90 / 160f, player.getLayoutParams().height, 1f);
        frames.findViewById(R.id.selectframe_cl3).performClick();
        assertEquals(RES + R.raw.motion_example3, shadowOf(vv).getVideoURIString());
        // The third clip has no registered metadata, so its height equals the width.
        assertEquals("unreadable size counts as square", w, player.getLayoutParams().height);
        frames.findViewById(R.id.selectframe_cl1).performClick();
        assertEquals(RES + R.raw.motion_example1, shadowOf(vv).getVideoURIString());

        // while the user drags, the progress loop's ticks do not seek back
        SeekBar bar = player.findViewById(R.id.easy_progressbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        bar.setMax(10_000);
        // A user drag to 3000 seeks the video there. The later programmatic setProgress(1000),
        // which is what a progress tick does, must not move the position while tracking.
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 3000, true);
        bar.setProgress(1000);
        assertEquals(3000, vv.getCurrentPosition());
        drag.onStopTrackingTouch(bar);

        // Example 0 plays the third clip and example 1 the second.
        int[] dubbed = {R.raw.motion_example3, R.raw.motion_example2}; // by the tapped card
        for (int example = 0; example < 2; example++) {
            Intent i = new Intent(app, DubMotionExampleActivity.class).putExtra("example", example);
            Activity dub = Robolectric.buildActivity(DubMotionExampleActivity.class, i).setup().get();
            idle(100);
            vv = dub.findViewById(R.id.dub_videoview).findViewById(R.id.easy_videoview);
            assertEquals(RES + dubbed[example], shadowOf(vv).getVideoURIString());
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensBothPagesInHtmlActivity() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version name comes from the package manager, and the shown text is trimmed before it
        // is compared.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("V" + version, ((TextView) about.findViewById(R.id.app_version_tv)).getText().toString().trim());

        int[] entries = {R.id.about_user_agreement_cl, R.id.about_privacy_policy_cl};
        String[] pages = {"html/用户协议.html", "html/隐私协议.html"};
        for (int k = 0; k < 2; k++) {
            about.findViewById(entries[k]).performClick();
            Intent i = next();
            assertEquals(HtmlActivity.class.getName(), i.getComponent().getClassName());
            String url = "file:///android_asset/" + pages[k];
            assertEquals(url, i.getStringExtra("url"));
            // substring(5) drops the "html/" prefix, so the file is looked up in the html asset
            // folder list.
            assertTrue(java.util.Arrays.asList(app.getAssets().list("html")).contains(pages[k].substring(5)));
            HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, i).setup().get();
            // The web view must have loaded exactly the url extra.
            assertEquals(url, shadowOf((android.webkit.WebView) html.findViewById(R.id.html_webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void permissionEntryOpensThisAppsSystemSettings() {
        SetAtivity set = Robolectric.buildActivity(SetAtivity.class).setup().get();
        set.findViewById(R.id.permission_set_cl).performClick();
        Intent i = next();
        assertEquals(PermissionSetActivity.class.getName(), i.getComponent().getClassName());
        Activity perm = Robolectric.buildActivity(PermissionSetActivity.class, i).setup().get();
        perm.findViewById(R.id.permission_external_set_cl).performClick();
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: URI names this app, so the settings open on its detail page.
        assertEquals("package:com.bridavia.photorepair", settings.getDataString());
    }

    @Test
    public void contactUsOffersAMailChooser() {
        MainActivity main = main().get();
        ((RadioGroup) main.findViewById(R.id.main_fragment_radiogroup)).check(R.id.main_fragment_my);
        // idle(0) runs the posted tab switch without moving the clock.
        idle(0);
        while (next() != null) ;
        main.findViewById(R.id.contact_us_cl).performClick();
        // The chooser wraps a SENDTO intent with mailto data.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("请选择邮箱应用", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        main.findViewById(R.id.about_us_cl).performClick();
        assertOpens(AboutActivity.class);
        main.findViewById(R.id.setting_cl).performClick();
        assertOpens(SetAtivity.class);
    }
}
