/*
 * Runs the app under Robolectric with native graphics and writes a PNG of each screen it reaches
 * to target/start. It first points three service URLs at local stubs through system properties. It
 * then launches the launcher activity, taps agree on the privacy dialog and builds the next
 * activity by hand. Next it closes the upsell, drives the lifecycle and waits for network replies.
 * Finally it clicks the history and my tabs. Each step idles the main looper before its snapshot,
 * so posted work has run first.
 */
package com.bridavia.photorepair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bridavia.stubs.BackendStub;
import com.bridavia.stubs.BaiduStub;
import com.bridavia.stubs.ImageServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (README): runs the app in Robolectric as Android starts it, against the stand-ins of
 * stubs/, and writes a PNG of each screen it reaches to target/start/. Not a test: surefire runs it
 * only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
    /**
     * The output path is relative to the working directory.
     */
    private static final File OUT = new File("target/start");

    @Test
    public void start() throws Exception
    {
        // The properties are set before any activity is built.
        System.setProperty("iecore.url", ImageServiceStub.start().url());
        System.setProperty("photorepair.backend.url", new BackendStub().url());
        System.setProperty("photorepair.baidu.url", new BaiduStub().url());
        OUT.mkdirs();

        Application app = RuntimeEnvironment.getApplication();
        // This is the launcher activity's intent from the package manager.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity index = start(launch);
        snap(index, "1-index");
        ((DialogFragment) ((FragmentActivity) index).getSupportFragmentManager().findFragmentByTag("PrivacyDialog"))
                .getDialog().findViewById(R.id.tv_agree).performClick();
        // Advances the clock by one second and runs the tasks that fall due, including delayed
        // work posted after agreeing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Robolectric records started activities without launching them, so the next one is taken
        // from here and built manually.
        Intent toMain = shadowOf(app).getNextStartedActivity();
        // Only create runs here; the remaining lifecycle waits until the upsell is closed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityType(toMain), toMain).create();
        ShadowLooper.idleMainLooper();
        // The upsell refreshes its countdown on every loop pass while it shows, so the looper
        // would never run dry: close it, as the user would, before the screen is shown.
        DialogFragment upsell = (DialogFragment) ((FragmentActivity) controller.get()).getSupportFragmentManager().findFragmentByTag("SubDialog");
        upsell.dismiss();
        // The rest of the lifecycle runs once the looper can go idle.
        Activity main = controller.start().postCreate(null).resume().visible().get();
        System.out.println("Reached " + main.getClass().getSimpleName());
        // Gives background requests time to answer before home is drawn.
        waitForBackend();
        snap(main, "2-home");
        // Each tab click is followed by an idle, so fragment transactions finish before the
        // snapshot.
        main.findViewById(R.id.main_fragment_history).performClick();
        ShadowLooper.idleMainLooper();
        snap(main, "3-history");
        main.findViewById(R.id.main_fragment_my).performClick();
        ShadowLooper.idleMainLooper();
        snap(main, "4-me");
        System.out.println("Screens written to " + OUT.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityType(Intent intent) throws ClassNotFoundException
    {
        // The activity class comes from the intent's component name, so the intent must be
        // explicit.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException
    {
        Class<? extends Activity> type = activityType(intent);
        // setup runs create, start, postCreate, resume and visible in one call.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Reached " + type.getSimpleName());
        return activity;
    }

    private static void waitForBackend() throws InterruptedException
    {
        // Twenty rounds of 100 ms give about 2 s of real time. The sleeps let network threads
        // finish, and each idle runs the main-thread callbacks they posted.
        for (int i = 0; i < 20; i++)
        {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The activity's window with its open dialogs drawn on top, centred. */
    private static void snap(Activity activity, String name) throws Exception
    {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
        {
            // Fragments that are not dialogs, or that have no dialog, are skipped.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null)
            {
                View dialog = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
                canvas.save();
                // Centres the dialog; for example, a 1080-wide root and a 900-wide dialog shift it
                // by 90.
                canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
                dialog.draw(canvas);
                // Restoring undoes the translation, so the next dialog is centred from the origin
                // again.
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png")))
        {
            // PNG is lossless, so the quality of 100 is ignored; try-with-resources closes the
            // file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
