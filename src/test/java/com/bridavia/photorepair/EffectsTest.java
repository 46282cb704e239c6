/*
 * Walks the photo effects end to end under Robolectric. A home-tab entry opens an example screen,
 * its next button opens the image picker, and the test answers with a generated PNG. The crop or
 * zoom screen then leads to ShowEnhancedActivity, whose bitmap, video, save and share are checked.
 * Service addresses are handed to the app through system properties set once per class, and each
 * test starts with storage granted and the user flagged VIP. The helpers take each started Intent
 * from the application shadow and build the target activity from it, so each step consumes the
 * Intent of the step before.
 */
package com.bridavia.photorepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bridavia.photorepair.activitys.ClipActivity;
import com.bridavia.photorepair.activitys.ColourizeExampleActivity;
import com.bridavia.photorepair.activitys.DenoisingActivity;
import com.bridavia.photorepair.activitys.DubMotionExampleActivity;
import com.bridavia.photorepair.activitys.MagniftSelectActivity;
import com.bridavia.photorepair.activitys.MainActivity;
import com.bridavia.photorepair.activitys.MotionExampleActivity;
import com.bridavia.photorepair.activitys.OldExampleActivity;
import com.bridavia.photorepair.activitys.ShowEnhancedActivity;
import com.bridavia.photorepair.activitys.SubscriptionActivity;
import com.bridavia.photorepair.activitys.SuperResolutionExampleActivity;
import com.bridavia.photorepair.base.Constant;
import com.bridavia.photorepair.db.HistoryBean;
import com.bridavia.photorepair.db.HistoryDBHelper;
import com.bridavia.photorepair.db.UserCache;
import com.bridavia.stubs.BaiduStub;
import com.bridavia.stubs.ImageServiceStub;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/** Each effect from its screen through the picker, cropping or the zoom screen to the result, then save and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest
{
    /**
     * Both storage permissions, granted before each test and denied in the one test that checks
     * the permission request.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static ImageServiceStub images;
    private static BaiduStub baidu;
    /**
     * Address of a local port that was bound and then released, used where a connection is meant
     * to fail: as the backend address and, in the failure test, as the baidu address.
     */
    private static String closed;
    private Application app;
    private MainActivity main;

    @BeforeClass
    public static void startStandIns() throws Exception
    {
        images = ImageServiceStub.start();
        baidu = new BaiduStub();
        // Port 0 lets the system pick a free port; the socket is closed as the try block ends, so
        // only the address is kept.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            closed = "http://127.0.0.1:" + socket.getLocalPort();
        }
        System.setProperty("iecore.url", images.url());
        System.setProperty("photorepair.baidu.url", baidu.url());
        // no backend: its VIP answer must not overwrite the VIP flag the tests set
        System.setProperty("photorepair.backend.url", closed);
    }

    @AfterClass
    public static void stopStandIns()
    {
        // The properties are cleared so later test classes in the same JVM do not reach services
        // stopped just below.
        System.clearProperty("iecore.url");
        System.clearProperty("photorepair.baidu.url");
        System.clearProperty("photorepair.backend.url");
        images.stop();
        baidu.stop();
    }

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        // Constant and FileProvider keep the external storage of the test that first used them
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.PHOTO_FILE_PATH).getParentFile().getParentFile().toPath());
        // With VIP set, processing and sharing go ahead; the tests of the non-VIP path clear both
        // flags themselves.
        UserCache.getInstance().setVip(true);
        // a lifelong VIP gets no subscription offer at home, whose countdown never lets the looper idle
        UserCache.getInstance().setLifelongVip(true);
        // A fresh MainActivity per test; its home-tab views are the entry points the tests click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** w x h gradient with dark and light specks, written as PNG */
    private File png(String name, int w, int h) throws Exception
    {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Each pixel gets a gradient (red from 40 to under 230 across, green from 30 to under 230
        // down, blue 120) unless 7x + 3y is a multiple of 11, which gives white on even columns
        // and black on odd ones; for example (0,0) is white, while (1,1) gives 10 and stays
        // gradient.
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++)
        {
            int x = i % w, y = i / w;
            pixels[i] = (x * 7 + y * 3) % 11 == 0 ? (x % 2 == 0 ? Color.WHITE : Color.BLACK)
                    : Color.rgb(40 + x * 190 / w, 30 + y * 200 / h, 120);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        // Written into the app cache directory so the picker result can point to it with a file
        // URI.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Polls the supplier every 20 ms for up to 60 seconds, idling the main looper between tries so
     * callbacks posted by background work can run; null means not ready yet, and the final idle
     * runs whatever the awaited event posted after itself.
     */
    private static <T> T await(String what, Supplier<T> value) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 60_000;
        T result;
        while ((result = value.get()) == null)
        {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return result;
    }

    private Intent started(String what) throws InterruptedException
    {
        // Returns and removes the next Intent the application started, waiting because the work
        // that starts it may finish on another thread.
        return await(what, () -> shadowOf(app).getNextStartedActivity());
    }

    private <T extends Activity> T next(Class<T> type) throws InterruptedException
    {
        // Checks that the Intent targets type and builds that activity from the same Intent, so
        // the extras the app put in reach it.
        Intent intent = started(type.getSimpleName());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** taps an entry of the home tab */
    private <T extends Activity> T home(int id, Class<T> type) throws InterruptedException
    {
        main.findViewById(id).performClick();
        return next(type);
    }

    /** answers the picker the screen opened with file */
    private void pick(Activity screen, File file) throws InterruptedException
    {
        Intent picker = started("picker");
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertTrue("camera photos are JPEG", List.of(picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains("image/jpeg"));
        // The file URI is delivered as RESULT_OK straight to the screen that asked, as the picker
        // would.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** picks file on screen, crops (the whole picture) and processes it */
    private ShowEnhancedActivity cropAndProcess(Activity screen, File file, int aiType) throws InterruptedException
    {
        pick(screen, file);
        ClipActivity clip = next(ClipActivity.class);
        // The crop screen must receive the AI_TYPE this effect's screen passes; the default 0
        // makes a missing extra fail.
        assertEquals(aiType, clip.getIntent().getIntExtra("AI_TYPE", 0));
        // top_next is tapped twice in a row; next() then waits up to 60 seconds for the service
        // call to finish and the result screen to start.
        clip.findViewById(R.id.top_next).performClick();
        clip.findViewById(R.id.top_next).performClick();
        return next(ShowEnhancedActivity.class);
    }

    /**
     * Reads a static Bitmap field of ShowEnhancedActivity by reflection; f.get(null) works only
     * because the field is static.
     */
    private static Bitmap shown(String field) throws Exception
    {
        Field f = ShowEnhancedActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return (Bitmap) f.get(null);
    }

    /** the result has the picture's size and at least a twentieth of its pixels clearly changed */
    private static void assertChanged(ShowEnhancedActivity show, File picked) throws Exception
    {
        Bitmap before = BitmapFactory.decodeFile(picked.getPath()), after = shown("mNewBitmap");
        assertEquals(before.getWidth(), after.getWidth());
        assertEquals(before.getHeight(), after.getHeight());
        int changed = 0;
        for (int y = 0; y < before.getHeight(); y++)
        {
            for (int x = 0; x < before.getWidth(); x++)
            {
                int a = before.getPixel(x, y), b = after.getPixel(x, y);
                // A pixel counts as changed when the summed absolute difference of red, green and
                // blue exceeds 40, e.g. (100,100,100) to (115,115,115) sums to 45 and counts.
                if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b)) > 40)
                {
                    changed++;
                }
            }
        }
        // changed * 20 > area means more than five percent: for a 96 x 64 picture (6144 pixels) at
        // least 308 must differ, since 307 * 20 = 6140.
        assertTrue("changed pixels: " + changed, changed * 20 > before.getWidth() * before.getHeight());
        assertEquals(View.VISIBLE, show.findViewById(R.id.show_comparison).getVisibility());
    }

    /** the result screen plays an MP4 that is kept as a file; returns its bytes */
    private static byte[] assertPlaysVideo(ShowEnhancedActivity show) throws Exception
    {
        assertEquals(View.VISIBLE, show.findViewById(R.id.show_videoview).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.show_comparison).getVisibility());
        // The VideoView does not really play here; the test fires the prepared listener itself and
        // checks that the screen reacts by starting playback.
        ShadowVideoView player = shadowOf((VideoView) show.findViewById(R.id.easy_videoview));
        String path = player.getVideoPath();
        assertEquals(show.getIntent().getStringExtra("FilePath"), path);
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        byte[] video = Files.readAllBytes(new File(path).toPath());
        // Bytes 4 to 7 of an MP4 file hold the box type "ftyp" that opens the container.
        assertEquals("ftyp", new String(video, 4, 4, StandardCharsets.US_ASCII));
        return video;
    }

    private static int count(String dir)
    {
        // File.list() returns null when dir does not exist; counting that as zero lets the first
        // save into a new folder still show a difference of one.
        String[] names = new File(dir).list();
        return names == null ? 0 : names.length;
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag)
    {
        // Idling first commits pending fragment transactions; null means the dialog is not shown
        // yet, which keeps await polling.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Save writes one file into dir and one history row named funName */
    private void assertSaves(ShowEnhancedActivity show, String dir, String funName) throws Exception
    {
        // Counts are taken before the click, so the check holds whatever earlier tests left in the
        // folder and database.
        int files = count(dir);
        int rows = HistoryDBHelper.getInstance().getHistoryList().size();
        show.findViewById(R.id.save_btn).performClick();
        await("saved", () -> dialog(show, "SaveSucDialog"));
        assertEquals(files + 1, count(dir));
        List<HistoryBean> history = HistoryDBHelper.getInstance().getHistoryList();
        assertEquals(rows + 1, history.size());
        // The new row is expected last in the list getHistoryList returns.
        HistoryBean row = history.get(history.size() - 1);
        assertEquals(funName, row.getFunName());
        assertTrue(new File(row.getSrcPath()).length() > 0);
        assertTrue(new File(row.getTarPath()).length() > 0);
    }

    /** Share (the user is VIP) offers the result through the FileProvider; returns what it serves */
    private byte[] assertShares(ShowEnhancedActivity show, String type) throws Exception
    {
        show.findViewById(R.id.share_btn).performClick();
        Intent chooser = started("chooser");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        // Without the read grant the receiving app could not open the content URI; the bytes are
        // then read back through the content resolver as a receiver would.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bridavia.photorepair.fileprovider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri))
        {
            return in.readAllBytes();
        }
    }

    @Test
    public void oldPhotoRepairOpensThePickerOnceStorageIsGrantedThenSaves() throws Exception
    {
        // Storage is denied first, so the next tap must ask for permission instead of opening the
        // picker.
        shadowOf(app).denyPermissions(STORAGE);
        OldExampleActivity screen = home(R.id.main_oldrepair_cl, OldExampleActivity.class);
        screen.findViewById(R.id.example_btn_next).performClick();
        assertEquals("the system asks first", PackageManager.ACTION_REQUEST_PERMISSIONS, started("request").getAction());
        assertNull("no picker before the permission", shadowOf(app).getNextStartedActivity());
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(STORAGE);
        // The permission request gets no answer on its own here, so the test calls
        // onRequestPermissionsResult itself with the request's code and both permissions granted;
        // only then may the picker open.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        File picked = png("old.png", 96, 64);
        ShowEnhancedActivity show = cropAndProcess(screen, picked, 1);
        assertTrue(baidu.calls.contains("contrast_enhance"));
        assertChanged(show, picked);
        assertSaves(show, Constant.PHOTO_FILE_PATH, "老照片修复");
    }

    @Test
    public void colourizeWaitsForVipThenSharesTheResult() throws Exception
    {
        // With both VIP flags cleared, processing must stop at the subscription offer before any
        // service call.
        UserCache.getInstance().setVip(false);
        UserCache.getInstance().setLifelongVip(false);
        ColourizeExampleActivity screen = home(R.id.main_bw_img, ColourizeExampleActivity.class);
        screen.findViewById(R.id.example_btn_next).performClick();
        File picked = png("bw.png", 80, 60);
        pick(screen, picked);
        ClipActivity clip = next(ClipActivity.class);
        int calls = baidu.calls.size();
        clip.findViewById(R.id.top_next).performClick();
        clip.findViewById(R.id.top_next).performClick();
        // Three seconds of looper time let any delayed step run, so the following check that no
        // call was sent means something.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        DialogFragment tovip = dialog(clip, "TovipDialog");
        assertNotNull("not VIP: offered the subscription", tovip);
        assertEquals("nothing sent", calls, baidu.calls.size());

        tovip.getDialog().findViewById(R.id.tv_refuse).performClick(); // its confirm
        Intent subscription = started("subscription");
        assertEquals(SubscriptionActivity.class.getName(), subscription.getComponent().getClassName());
        UserCache.getInstance().setVip(true);
        // The user becomes VIP before the subscription screen returns its result, and the clip
        // screen then goes on and sends the colourize request itself.
        shadowOf(clip).receiveResult(subscription, Activity.RESULT_OK, null);
        ShowEnhancedActivity show = next(ShowEnhancedActivity.class);
        assertEquals("colourize", baidu.calls.get(baidu.calls.size() - 1));
        assertChanged(show, picked);

        byte[] shared = assertShares(show, "image/*");
        // The shared file must decode to exactly the bitmap shown as the result.
        assertTrue(BitmapFactory.decodeByteArray(shared, 0, shared.length).sameAs(shown("mNewBitmap")));
    }

    @Test
    public void animatedPhotoPlaysTheVideoAndSavesIt() throws Exception
    {
        MotionExampleActivity screen = home(R.id.main_dynamic_img, MotionExampleActivity.class);
        screen.findViewById(R.id.example_btn_next).performClick();
        ShowEnhancedActivity show = cropAndProcess(screen, png("motion.png", 96, 64), 3);
        assertPlaysVideo(show);
        assertSaves(show, Constant.VIDEO_FILE_PATH, "动态老照片");
    }

    @Test
    public void losslessZoomMakesThePictureThreeTimesAsLarge() throws Exception
    {
        SuperResolutionExampleActivity screen = home(R.id.main_magnify_img, SuperResolutionExampleActivity.class);
        screen.findViewById(R.id.example_btn_next).performClick();
        // A 90 x 60 picture at the third zoom option is expected to come back as 270 x 180, the
        // numbers asserted below and in the resolution text.
        pick(screen, png("zoom.png", 90, 60));
        MagniftSelectActivity zoom = next(MagniftSelectActivity.class);
        zoom.findViewById(R.id.magnify_select3).performClick();
        zoom.findViewById(R.id.magnify_btn_next).performClick();
        ShowEnhancedActivity show = next(ShowEnhancedActivity.class);
        assertEquals(270, shown("mNewBitmap").getWidth());
        assertEquals(180, shown("mNewBitmap").getHeight());
        assertEquals("修复后分辨率：270*180", ((TextView) show.findViewById(R.id.super_new_resolution_tv)).getText().toString());
        assertSaves(show, Constant.PHOTO_FILE_PATH, "无损放大");
    }

    @Test
    public void denoisingRemovesTheSpecksAndShareNeedsVip() throws Exception
    {
        DenoisingActivity screen = home(R.id.main_denoise_img, DenoisingActivity.class);
        screen.findViewById(R.id.example_btn_next).performClick();
        File picked = png("noisy.png", 96, 64);
        ShowEnhancedActivity show = cropAndProcess(screen, picked, 5);
        assertEquals("image_definition_enhance", baidu.calls.get(baidu.calls.size() - 1));
        assertChanged(show, picked);

        // VIP is dropped only after processing, so it is the share button that must send the user
        // to the subscription screen.
        UserCache.getInstance().setVip(false);
        UserCache.getInstance().setLifelongVip(false);
        show.findViewById(R.id.share_btn).performClick();
        assertEquals(SubscriptionActivity.class.getName(), started("subscription").getComponent().getClassName());
    }

    @Test
    public void animatedPhotoWithMusicHasTheSoundTrack() throws Exception
    {
        main.findViewById(R.id.CardView1).performClick();
        DubMotionExampleActivity screen = next(DubMotionExampleActivity.class);
        screen.findViewById(R.id.example_btn_next).performClick();
        ShowEnhancedActivity show = cropAndProcess(screen, png("dub.png", 96, 64), 6);
        byte[] video = assertPlaysVideo(show);
        // "mp4a" is the sample entry of an AAC audio track; ISO-8859-1 maps each byte to one
        // character, so a plain text search finds it.
        assertTrue("AAC track", new String(video, StandardCharsets.ISO_8859_1).contains("mp4a"));
        byte[] shared = assertShares(show, "video/*");
        // Only the lengths are compared: the file served for sharing has the size of the one
        // played.
        assertEquals(video.length, shared.length);
    }

    @Test
    public void overexposureRepairStartsFromTheHomeTab() throws Exception
    {
        // This entry sits on the home tab itself, so main is the screen that receives the picker
        // result.
        main.findViewById(R.id.main_overexposure_img).performClick();
        File picked = png("bright.png", 96, 64);
        ShowEnhancedActivity show = cropAndProcess(main, picked, 8);
        assertChanged(show, picked);
        assertEquals("过曝修复", ((TextView) show.findViewById(R.id.top_title)).getText().toString());
    }

    @Test
    public void aPickedFileThatIsNoImageIsRefusedAndATooLargeOneOffersAnotherPick() throws Exception
    {
        OldExampleActivity screen = home(R.id.main_oldrepair_cl, OldExampleActivity.class);
        screen.findViewById(R.id.example_btn_next).performClick();
        File text = new File(app.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        pick(screen, text);
        // A text file cannot be decoded as an image, so the screen shows a toast and starts
        // nothing.
        assertEquals("不支持的文件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        screen.findViewById(R.id.example_btn_next).performClick();
        // A 1200 x 2000 picture is expected to be refused as too large, the screen answering with
        // ImgTooBigDialog instead of opening the crop screen.
        Bitmap big = Bitmap.createBitmap(1200, 2000, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.GRAY);
        File bigFile = new File(app.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(bigFile))
        {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(screen, bigFile);
        DialogFragment tooBig = dialog(screen, "ImgTooBigDialog");
        assertNotNull(tooBig);
        assertNull(shadowOf(app).getNextStartedActivity());
        tooBig.getDialog().findViewById(R.id.tv_agree).performClick();
        // Agreeing reopens the picker from the same screen with request code 1.
        assertEquals(1, shadowOf(screen).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aFailingServiceShowsTheFailureAndTheScreenWorksAgain() throws Exception
    {
        ColourizeExampleActivity screen = home(R.id.main_bw_img, ColourizeExampleActivity.class);
        screen.findViewById(R.id.example_btn_next).performClick();
        File picked = png("fail.png", 80, 60);
        pick(screen, picked);
        ClipActivity clip = next(ClipActivity.class);
        // The baidu address now points at the released port so the request fails; finally restores
        // it for the retry below and for later tests.
        System.setProperty("photorepair.baidu.url", closed);
        try
        {
            clip.findViewById(R.id.top_next).performClick();
            clip.findViewById(R.id.top_next).performClick();
            // await needs a non-null value, so a matching toast maps to true and anything else to
            // null.
            await("failure", () -> "上色失败！".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        }
        finally
        {
            System.setProperty("photorepair.baidu.url", baidu.url());
        }
        // After the failure the crop screen must be back in its cropping state: loading hidden,
        // crop view shown, title reset.
        assertEquals(View.GONE, clip.findViewById(R.id.loading_cl).getVisibility());
        assertEquals(View.VISIBLE, clip.findViewById(R.id.crop_view).getVisibility());
        assertEquals("裁剪", ((TextView) clip.findViewById(R.id.top_title)).getText().toString());

        // With the service restored, a retry on the same screen must succeed.
        clip.findViewById(R.id.top_next).performClick();
        clip.findViewById(R.id.top_next).performClick();
        assertChanged(next(ShowEnhancedActivity.class), picked);
    }
}
