/*
 * Checks each PhotoAnimationFactory effect end to end against an ImageServiceStub that is started
 * once for the class and published as the iecore.url system property. setUp re-initialises the
 * factory and writes three inputs to the app cache directory: a valid PNG, a .png holding plain
 * text, and an empty file. Every test starts its effect calls through run, which pumps the
 * Robolectric main looper until every Result has a URL, a base64 image or a failure. Success tests
 * then demand an exact progress sequence and inspect the output, checking sampled pixels within a
 * small tolerance for images and reading the track size from the MP4 for videos. Failure tests
 * feed the text or empty file and expect one exact message with no result.
 */
package com.solnero.iecore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.bridavia.stubs.ImageServiceStub;
import com.solnero.iecore.callback.RequestCallback;
import com.solnero.iecore.entity.CartoonFaceDataEntity;
import com.solnero.iecore.entity.ResolutionDataEntity;
import com.solnero.iecore.service.Extra;
import com.solnero.iecore.service.ResolutionExtra;
import com.solnero.iecore.service.AlgoType;
import com.solnero.iecore.service.DynamicType;
import com.solnero.iecore.util.BitmapUtil;
import com.solnero.iecore.util.ProjectUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** Every effect of PhotoAnimationFactory against the image service stand-in, then the failures the steps report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class PhotoAnimationFactoryTest
{
    /**
     * Input colours; pixel (5,5) of any output is expected to come from BG, and the MARK square
     * gives edges to sharpen, smooth or remove.
     */
    private static final int BG = Color.rgb(200, 120, 40), MARK = Color.rgb(40, 80, 160);
    /**
     * Shared by all tests: created before the first test and stopped after the last.
     */
    private static ImageServiceStub stub;
    /**
     * Recreated in setUp before every test, so no test sees another's files.
     */
    private File image, bad, empty;

    @BeforeClass
    public static void startStub() throws Exception
    {
        stub = ImageServiceStub.start();
        // Set before any test runs, so every effect call in the class finds the ImageServiceStub
        // address in this property.
        System.setProperty("iecore.url", stub.url());
    }

    @AfterClass
    public static void stopStub()
    {
        stub.stop();
    }

    @Before
    public void setUp() throws Exception
    {
        // Runs before every test, ahead of any effect call.
        PhotoAnimationFactory.INSTANCE.init("test-device", 0L, "photorepair");
        image = png("in.png", BG, MARK);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        bad = new File(dir, "bad.png");
        // Text bytes under a .png name: readable as a file but not decodable as an image, which
        // the failure tests use to make the processing steps fail.
        Files.write(bad.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        empty = new File(dir, "empty.png");
        // Zero bytes; the upload failure test passes this file as the effect input.
        Files.write(empty.toPath(), new byte[0]);
    }

    /** 64x48 of bg with a 10x10 square of mark at (20,16) */
    private static File png(String name, int bg, int mark)
    {
        // The square covers x 20..29 and y 16..25, so (25,21) is inside it, (19,20) and (20,20)
        // straddle its left edge, and (5,5) and (10,10) are background.
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(bg);
        for (int y = 16; y < 26; y++)
        {
            for (int x = 20; x < 30; x++)
            {
                bmp.setPixel(x, y, mark);
            }
        }
        return BitmapUtil.INSTANCE.bitmapToFile(bmp, RuntimeEnvironment.getApplication().getCacheDir().getPath(), name);
    }

    /**
     * Records what one effect call reported; the fields are volatile and the list synchronized so
     * values written off the test thread are seen by run's polling loop.
     */
    static class Result implements RequestCallback
    {
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        volatile String url, base64, failure;

        @Override
        public void onProgress(int p)
        {
            // Every progress value is kept in arrival order, because the tests compare the whole
            // sequence.
            progress.add(p);
        }

        @Override
        public void onTaskProcessSucceed(String u)
        {
            // Each handler overwrites its field, so only the last value of each kind survives.
            url = u;
        }

        @Override
        public void onTaskProcessFailure(String m)
        {
            failure = m;
        }

        @Override
        public void onTaskProcessSucceedBase64(String b)
        {
            base64 = b;
        }

        boolean done()
        {
            // True as soon as any one outcome has arrived; done does not check that only one did.
            return url != null || base64 != null || failure != null;
        }
    }

    /** starts each call, then runs the main looper until all have answered (30 s at most) */
    @SafeVarargs
    private static Result[] run(Consumer<RequestCallback>... calls) throws Exception
    {
        // All calls are started before any waiting, so several effects run concurrently and share
        // the one wait budget.
        Result[] results = new Result[calls.length];
        for (int i = 0; i < calls.length; i++)
        {
            results[i] = new Result();
            calls[i].accept(results[i]);
        }
        // 1500 rounds with at least 20 ms of sleep each gives roughly 30 s before the run is
        // abandoned.
        for (int n = 0; n < 1500; n++)
        {
            // Runs whatever has been posted to the main looper, so callbacks posted there only
            // reach the Results while this loop is idling.
            shadowOf(Looper.getMainLooper()).idle();
            boolean all = true;
            for (Result r : results)
            {
                all &= r.done();
            }
            if (all)
            {
                // After the last outcome, one more pause and idle lets trailing callbacks land
                // before the callers compare complete progress lists.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                return results;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer");
    }

    /**
     * Runs one call and requires no failure and an exact progress list; for example ok(call, 50,
     * 100) passes only if progress is [50, 100], not [50] and not [25, 50, 100].
     */
    private static Result ok(Consumer<RequestCallback> call, Integer... progress) throws Exception
    {
        Result r = run(call)[0];
        assertEquals(null, r.failure);
        assertEquals(List.of(progress), r.progress);
        return r;
    }

    private static byte[] fetch(String url) throws Exception
    {
        try (InputStream in = new URL(url).openStream())
        {
            return in.readAllBytes();
        }
    }

    private static Bitmap bitmap(Result r) throws Exception
    {
        // An image result arrives either as a URL fetched from the server or as base64 text; the
        // URL wins when both are set.
        byte[] b = r.url != null ? fetch(r.url) : Base64.getDecoder().decode(r.base64);
        // decodeByteArray returns null for bytes that are not an image, which the next assertion
        // reports.
        Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
        assertNotNull("result is an image", bmp);
        return bmp;
    }

    private static void assertImage(Result r, int w, int h, int x, int y, int rgb) throws Exception
    {
        Bitmap bmp = bitmap(r);
        // Width and height are compared as one "WxH" string, so a failure message shows both.
        assertEquals(w + "x" + h, bmp.getWidth() + "x" + bmp.getHeight());
        int p = bmp.getPixel(x, y);
        String msg = Integer.toHexString(p) + " vs " + Integer.toHexString(rgb);
        // Each RGB channel may differ by at most 2 and alpha is ignored; for example BG
        // (200,120,40) accepts (198,121,42) but not (197,120,40).
        assertTrue(msg, Math.abs(Color.red(p) - Color.red(rgb)) <= 2
                && Math.abs(Color.green(p) - Color.green(rgb)) <= 2 && Math.abs(Color.blue(p) - Color.blue(rgb)) <= 2);
    }

    /** an MP4 whose video track is w x h (tkhd width/height, 16.16 fixed point) */
    private static void assertVideo(Result r, int w, int h) throws Exception
    {
        assertNotNull(r.url);
        byte[] b = fetch(r.url);
        // The first box type of an MP4 sits at bytes 4 to 7, after the 4-byte size.
        assertEquals("ftyp", new String(b, 4, 4, StandardCharsets.ISO_8859_1));
        // ISO_8859_1 maps each byte to one char, so this string index is also the byte offset of
        // the first "tkhd" type name in the file.
        int tkhd = new String(b, StandardCharsets.ISO_8859_1).indexOf("tkhd");
        ByteBuffer buf = ByteBuffer.wrap(b);
        // Width lies 80 bytes past the type name (4 type bytes plus 76 bytes of version-0 header
        // fields) and height 4 bytes later; shifting by 16 drops the fraction, so 0x00400000 reads
        // as 64.
        assertEquals(w + "x" + h, (buf.getInt(tkhd + 80) >> 16) + "x" + (buf.getInt(tkhd + 84) >> 16));
    }

    @Test
    public void dewaterMaskFillsTheMaskedAreaFromAroundIt() throws Exception
    {
        // Same geometry as the input, so the white part of the mask covers exactly the MARK
        // square.
        File mask = png("mask.png", Color.BLACK, Color.WHITE);
        Result r = ok(c -> PhotoAnimationFactory.INSTANCE.dewaterMask(image, mask, c), 30, 60, 65, 100);
        // (25,21) lies inside the masked square and must be refilled with the surrounding BG.
        assertImage(r, 64, 48, 25, 21, BG);
    }

    @Test
    public void dynamicPhotoMakesAVideoForEachType() throws Exception
    {
        // All three types run at once; each must report 10, 20, 25, 100 and yield a 64x48 video.
        Result[] rs = run(c -> PhotoAnimationFactory.INSTANCE.dynamicPhoto(image, DynamicType.DynamicPhoto, c),
                c -> PhotoAnimationFactory.INSTANCE.dynamicPhoto(image, DynamicType.Ants, c),
                c -> PhotoAnimationFactory.INSTANCE.dynamicPhoto(image, DynamicType.OnlyYou, c));
        for (Result r : rs)
        {
            assertEquals(List.of(10, 20, 25, 100), r.progress);
            assertVideo(r, 64, 48);
        }
    }

    @Test
    public void douPai() throws Exception
    {
        // The template is fetched from the /files path of the same server.
        Result r = ok(c -> PhotoAnimationFactory.INSTANCE.douPai(image, stub.url() + "/files/template.mp4", c), 20, 25, 100);
        assertVideo(r, 64, 48);
    }

    @Test
    public void cartoonFace() throws Exception
    {
        assertVideo(ok(c -> PhotoAnimationFactory.INSTANCE.cartoonFace(image, c), 35, 40, 100), 64, 48);
    }

    @Test
    public void oldPicPaint() throws Exception
    {
        assertVideo(ok(c -> PhotoAnimationFactory.INSTANCE.oldPicPaint(image, c), 35, 40, 100), 64, 48);
    }

    @Test
    public void resolutionChangeScalesTheVideo() throws Exception
    {
        // A factor of 2f must double the 64x48 input to a 128x96 track.
        assertVideo(ok(c -> PhotoAnimationFactory.INSTANCE.resolutionChange(image, 2f, c), 35, 40, 100), 128, 96);
    }

    @Test
    public void ageChange() throws Exception
    {
        Result r = ok(c -> PhotoAnimationFactory.INSTANCE.ageChange(image, new Integer[]{20, 60}, c), 50, 100);
        assertImage(r, 64, 48, 5, 5, Color.rgb(120, 120, 120));
    }

    @Test
    public void genderChange() throws Exception
    {
        assertImage(ok(c -> PhotoAnimationFactory.INSTANCE.genderChange(image, c), 50, 100), 64, 48, 5, 5, Color.rgb(255, 120, 10));
    }

    @Test
    public void humanAnime() throws Exception
    {
        Result r = ok(c -> PhotoAnimationFactory.INSTANCE.humanAnime(image, AlgoType.ANIME, c), 50, 100);
        assertImage(r, 64, 48, 5, 5, Color.rgb(255, 85, 0));
    }

    @Test
    public void losslessZoomScalesTheImage() throws Exception
    {
        // Factor 2 doubles the size; (10,10) maps back to background in the input, so it must
        // still match BG.
        assertImage(ok(c -> PhotoAnimationFactory.INSTANCE.losslessZoom(image, 2, c), 50, 100), 128, 96, 10, 10, BG);
    }

    @Test
    public void photoColoring() throws Exception
    {
        Result r = ok(c -> PhotoAnimationFactory.INSTANCE.photoColoring(image, c), 50, 100);
        assertImage(r, 64, 48, 5, 5, Color.rgb(178, 158, 123));
    }

    @Test
    public void photoClearSharpensEdges() throws Exception
    {
        Result r = ok(c -> PhotoAnimationFactory.INSTANCE.photoClear(image, c), 50, 100);
        assertImage(r, 64, 48, 5, 5, BG);
        // across the square's left edge, (19,20) to (20,20), the contrast grew
        Bitmap bmp = bitmap(r);
        // The input step across this edge is Color.red(BG) - Color.red(MARK) = 200 - 40 = 160 in
        // red; the sharpened output must show more than 160.
        assertTrue(Color.red(bmp.getPixel(19, 20)) - Color.red(bmp.getPixel(20, 20)) > Color.red(BG) - Color.red(MARK));
    }

    @Test
    public void imageNoiseReductionSmoothsEdges() throws Exception
    {
        Result r = ok(c -> PhotoAnimationFactory.INSTANCE.imageNoiseReduction(image, c), 50, 100);
        // (19,20) is the last background pixel before the square; the expected (146,106,80) lies
        // channel by channel between BG (200,120,40) and MARK (40,80,160), showing the two were
        // blended.
        assertImage(r, 64, 48, 19, 20, Color.rgb(146, 106, 80));
    }

    @Test
    public void overexposureRepairDarkens() throws Exception
    {
        Result r = ok(c -> PhotoAnimationFactory.INSTANCE.overexposureRepair(image, c), 50, 100);
        // Every channel of the expected colour is below BG's: 157 < 200, 56 < 120, 6 < 40.
        assertImage(r, 64, 48, 5, 5, Color.rgb(157, 56, 6));
    }

    @Test
    public void pictureDefoggingStretchesLevels() throws Exception
    {
        Result r = ok(c -> PhotoAnimationFactory.INSTANCE.pictureDefogging(image, c), 50, 100);
        // Against BG (200,120,40), the strongest channel is pushed to 255 and the weakest to 0.
        assertImage(r, 64, 48, 5, 5, Color.rgb(255, 127, 0));
    }

    @Test
    public void requestEntitiesSerializeAndDataThatIsNoImageGivesNoBitmap() throws Exception
    {
        CartoonFaceDataEntity face = new CartoonFaceDataEntity("g1", "", new Extra("s1"), new ArrayList<>(List.of("u1")));
        ResolutionDataEntity zoom = new ResolutionDataEntity("g2", "", new ResolutionExtra("s2", 2f), new ArrayList<>(List.of("u2")));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A round trip through Java serialization passes only if both entities, with their Extra
        // and ResolutionExtra, are Serializable and compare equal by value.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(face);
            out.writeObject(zoom);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
        {
            assertEquals(face, in.readObject());
            assertEquals(zoom, in.readObject());
        }
        // Base64 of bytes that are not an image must yield null rather than throw.
        assertNull(ProjectUtil.INSTANCE.base64toBitmap(Base64.getEncoder().encodeToString("no image".getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Each result must carry exactly this message and no URL or base64, so a failure may not come
     * with a partial result.
     */
    private static void assertFailures(String message, Result... rs)
    {
        for (Result r : rs)
        {
            assertEquals(message, r.failure);
            assertEquals(null, r.url);
            assertEquals(null, r.base64);
        }
    }

    @Test
    public void failedUploadStopsEveryUploadingEffect() throws Exception
    {
        // The empty file is the input for all six calls; dewaterMask still gets a valid mask, so
        // it is the input upload that fails.
        assertFailures("上传失败", run(c -> PhotoAnimationFactory.INSTANCE.dewaterMask(empty, image, c),
                c -> PhotoAnimationFactory.INSTANCE.dynamicPhoto(empty, DynamicType.Ants, c),
                c -> PhotoAnimationFactory.INSTANCE.douPai(empty, "", c),
                c -> PhotoAnimationFactory.INSTANCE.cartoonFace(empty, c),
                c -> PhotoAnimationFactory.INSTANCE.oldPicPaint(empty, c),
                c -> PhotoAnimationFactory.INSTANCE.resolutionChange(empty, 2f, c)));
    }

    @Test
    public void taskCodesEndTheRun() throws Exception
    {
        // 100500 when the task is not created, 100603 from the result poll
        Result[] rs = run(c -> PhotoAnimationFactory.INSTANCE.dynamicPhoto(bad, DynamicType.DynamicPhoto, c),
                c -> PhotoAnimationFactory.INSTANCE.douPai(bad, "", c));
        assertFailures("服务器处理异常", rs[0]);
        // Progress stopped after 10 and 20: the run ends once the task code arrives, without
        // reporting 25 or 100.
        assertEquals(List.of(10, 20), rs[0].progress);
        assertFailures("合成失败", rs[1]);
    }

    @Test
    public void receiveCmdCodeMinusOneEndsThePolling() throws Exception
    {
        Result[] rs = run(c -> PhotoAnimationFactory.INSTANCE.oldPicPaint(bad, c),
                c -> PhotoAnimationFactory.INSTANCE.resolutionChange(bad, 2f, c),
                c -> PhotoAnimationFactory.INSTANCE.cartoonFace(bad, c),
                c -> PhotoAnimationFactory.INSTANCE.dewaterMask(bad, image, c));
        // oldPicPaint and resolutionChange report the same message, while cartoonFace and
        // dewaterMask each report their own.
        assertFailures("处理失败", rs[0], rs[1]);
        assertFailures("合成失败", rs[2]);
        assertFailures("去水印失败", rs[3]);
    }

    @Test
    public void answerWithMessageAndNoImageIsAFailure() throws Exception
    {
        // Every effect that answers with an image reports this same message when the input cannot
        // be decoded.
        assertFailures("无法识别图片", run(c -> PhotoAnimationFactory.INSTANCE.ageChange(bad, new Integer[]{60}, c),
                c -> PhotoAnimationFactory.INSTANCE.genderChange(bad, c),
                c -> PhotoAnimationFactory.INSTANCE.humanAnime(bad, AlgoType.SKETCH, c),
                c -> PhotoAnimationFactory.INSTANCE.losslessZoom(bad, 2, c),
                c -> PhotoAnimationFactory.INSTANCE.photoColoring(bad, c),
                c -> PhotoAnimationFactory.INSTANCE.photoClear(bad, c),
                c -> PhotoAnimationFactory.INSTANCE.imageNoiseReduction(bad, c),
                c -> PhotoAnimationFactory.INSTANCE.overexposureRepair(bad, c),
                c -> PhotoAnimationFactory.INSTANCE.pictureDefogging(bad, c)));
    }
}
