/*
 * Drives the launcher screen under Robolectric through both answers to the first-start consent
 * dialog. Each test builds IndexActivity, idles the main looper so the dialog fragment is
 * attached, and clicks a button inside it. It then checks the consent flag cached under
 * "isPrivacy" and which activity the application started once the looper has run one second ahead.
 */
package com.bridavia.photorepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.bridavia.photorepair.activitys.IndexActivity;
import com.bridavia.photorepair.activitys.MainActivity;
import com.bridavia.photorepair.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launcher as the manifest joins it: privacy consent, welcome delay, MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest
{
    /**
     * Idles the looper first because a dialog fragment shown during setup is attached only when
     * pending transactions run; returns null when no fragment has that tag.
     */
    private static DialogFragment privacyDialog(IndexActivity activity)
    {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PrivacyDialog");
    }

    @Test
    public void agreeingStoresConsentAndOpensMainAfterTheWelcome()
    {
        Application app = RuntimeEnvironment.getApplication();
        IndexActivity first = Robolectric.buildActivity(IndexActivity.class).setup().get();
        DialogFragment dialog = privacyDialog(first);
        assertNotNull("first start asks for consent", dialog);

        dialog.getDialog().findViewById(R.id.tv_agree).performClick();
        assertEquals(true, ACache.staticGet("isPrivacy", false));
        // Before the clock moves, nothing has started, so the jump to MainActivity is posted with
        // a delay that one second of looper time covers.
        assertNull("welcome delay not over", shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // A second launch in the same test reads the stored consent, so it must skip the dialog
        // and still reach MainActivity after the delay.
        ActivityController<IndexActivity> second = Robolectric.buildActivity(IndexActivity.class).setup();
        assertNull("second start goes straight on", privacyDialog(second.get()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningEndsTheAppsActivities()
    {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        privacyDialog(index).getDialog().findViewById(R.id.tv_refuse).performClick();
        assertTrue(index.isFinishing());
        // The default passed is true, so the assertion passes only if false was actually written.
        assertEquals(false, ACache.staticGet("isPrivacy", true));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
