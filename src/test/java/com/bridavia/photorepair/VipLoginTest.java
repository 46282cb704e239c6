/*
 * Robolectric tests of VIP status, buying, WeChat login, logout and log-off against a local
 * BackendStub whose URL reaches the app through a system property. setUp resets the UserCache
 * singleton before each test, because it keeps its state between tests. Backend replies arrive
 * asynchronously, so await polls a condition in real time while idling the paused main looper.
 * wxAnswer delivers a WeChat response the way the SDK's channel does and checks that the entry
 * activity finishes at once. Controllers kept in started are paused and stopped in tearDown.
 */
package com.bridavia.photorepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bridavia.photorepair.activitys.MainActivity;
import com.bridavia.photorepair.activitys.SetAtivity;
import com.bridavia.photorepair.activitys.SubscriptionActivity;
import com.bridavia.photorepair.base.BaseApplication;
import com.bridavia.photorepair.db.UserCache;
import com.bridavia.photorepair.module.CallBackListener;
import com.bridavia.photorepair.module.LoginModule;
import com.bridavia.photorepair.module.ParameterModule;
import com.bridavia.photorepair.views.dialog.MMLoading;
import com.bridavia.photorepair.wxapi.WXEntryActivity;
import com.bridavia.photorepair.wxapi.WXPayEntryActivity;
import com.bridavia.stubs.BackendStub;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Issue 6: VIP status, buying, WeChat login, logout and log off against the unpaid BackendStub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipLoginTest {
    /**
     * A fresh stub per test, read through its calls, orders and users and driven by setPaid and
     * stop.
     */
    private BackendStub backend;
    private Application app;
    /** started screens keep their broadcast receivers until stopped */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        backend = new BackendStub();
        // Set before any screen is built, so the app's requests go to this stub.
        System.setProperty("photorepair.backend.url", backend.url());
        app = RuntimeEnvironment.getApplication();
        UserCache user = UserCache.getInstance();
        // UserCache is a singleton, so login and both VIP flags are cleared explicitly.
        user.logout();
        user.setVip(false);
        user.setLifelongVip(false);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Stopping releases the broadcast receivers these screens registered.
            controller.pause().stop();
        }
        // The stub may already be stopped here, as in the failed log-off test.
        System.clearProperty("photorepair.backend.url");
        backend.stop();
    }

    private static void await(String what, BooleanSupplier done) {
        // Gives up after 10 s of wall-clock time, polling every 20 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            // Each pass runs whatever other threads posted to the main looper since the last one.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever the satisfying callback posted after it.
        ShadowLooper.idleMainLooper();
    }

    /** WeChat's answer as the SDK's channel delivers it to the entry activity. */
    private void wxAnswer(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response is serialised into the bundle alongside the token key the SDK channel
        // expects.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=WX_APP_ID_PLACEHOLDER";
        args.bundle = bundle;
        // The SDK starts the entry activity, but Robolectric only records the start, so the intent
        // is read back and the activity built by hand.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(entry.getName(), intent.getComponent().getClassName());
        // The entry activity must hand the response on and finish during setup.
        assertTrue(Robolectric.buildActivity(entry, intent).setup().get().isFinishing());
        ShadowLooper.idleMainLooper();
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Idling commits pending fragment transactions. The method returns null when no fragment
        // has that tag.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The main screen up to onCreate: its start asks for the VIP status and adds the upsell. */
    private static MainActivity mainCreated() {
        // Only onCreate runs; the activity is never started or resumed.
        return Robolectric.buildActivity(MainActivity.class).create().get();
    }

    /**
     * The "me" tab after the user closed the upsell (its countdown reposts itself on every loop
     * pass, so the paused looper would never run empty while it shows).
     */
    private MainActivity meTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // Dismissed straight after create, before start, so the countdown never runs.
        dialog(controller.get(), "SubDialog").dismiss();
        MainActivity main = controller.start().postCreate(null).resume().visible().get();
        // Recorded so tearDown stops it and its receivers.
        started.add(controller);
        ((RadioGroup) main.findViewById(R.id.main_fragment_radiogroup)).check(R.id.main_fragment_my);
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void signIn(String code) {
        // The callbacks do nothing; success is judged by the cache alone.
        LoginModule.getWXLoginOpenid(code, new CallBackListener() {
            public void onSuccess(String... values) {
            }

            public void onFail(String message) {
            }

            public void onProcess(String message) {
            }
        });
        // Returns once UserCache reports a logged-in user.
        await("sign-in", () -> UserCache.getInstance().isLogin());
    }

    @Test
    public void startAsksTheBackendAndAnUnpaidUserSeesTheUpsell() {
        // Starting from true shows it is the backend's answer that clears the flag.
        UserCache.getInstance().setVip(true); // stale flag from an earlier run
        assertNotNull(dialog(mainCreated(), "SubDialog"));
        await("VIP status", () -> !UserCache.getInstance().isVip());
        assertTrue(backend.calls.contains("/photo/user/getvip"));
        assertFalse(UserCache.getInstance().isLifelongVip());
    }

    @Test
    public void buyingCreatesTheOrderReachesWeChatPayAndEndsUnpaid() {
        ActivityController<SubscriptionActivity> controller = Robolectric.buildActivity(SubscriptionActivity.class).setup();
        started.add(controller);
        SubscriptionActivity sub = controller.get();
        sub.findViewById(R.id.pay_cl).performClick();
        // The order is awaited on the stub's side, not in the app.
        await("order", () -> !backend.orders.isEmpty());
        JsonObject order = backend.orders.values().iterator().next();
        assertEquals("wx", order.get("channel").getAsString());
        // The order must be for the lifelong price.
        assertEquals(ParameterModule.getLIFELONG(), order.get("totalFee").getAsInt());
        assertEquals(UserCache.getInstance().getPhotoId(), order.get("photoId").getAsString());
        // WeChat is not installed here: the SDK takes the PayReq and refuses it for want of the app
        await("WeChat Pay request", () -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq")));

        PayResp paid = new PayResp();
        paid.errCode = 0;
        paid.prepayId = "any";
        // A success response is delivered to the pay entry activity.
        wxAnswer(WXPayEntryActivity.class, paid);
        // The stub has not marked the order paid, so the app's check fails and shows this toast.
        await("order check", () -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.calls.contains("/photo/order/updateorder"));
        // The order's status stays 0 and the user is still not VIP.
        assertEquals(0, order.get("status").getAsInt());
        assertFalse(UserCache.getInstance().isVip());
    }

    @Test
    public void aUserPaidOnTheBackendIsLifelongVipAndNoLongerSeesTheUpsell() {
        backend.setPaid(UserCache.getInstance().getPhotoId(), true);
        // The first start adds the upsell before the VIP answer arrives. Once the cache holds
        // lifelong VIP, a second start adds none.
        assertNotNull("the first start does not know yet", dialog(mainCreated(), "SubDialog"));
        await("VIP status", () -> UserCache.getInstance().isLifelongVip());
        assertTrue(UserCache.getInstance().isVip());
        assertNull(dialog(mainCreated(), "SubDialog"));
    }

    @Test
    public void weChatLoginAnswerSignsInAndTheMeTabShowsTheUser() {
        MainActivity main = meTab();
        main.findViewById(R.id.my_user_cl).performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "auth-code-1";
        wxAnswer(WXEntryActivity.class, resp);
        await("login", () -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));

        String id = UserCache.getInstance().getPhotoId();
        assertTrue(UserCache.getInstance().isLogin());
        assertEquals(backend.users.get(id), text(main, R.id.my_user_phone));
        // The id is masked to its first two characters, four asterisks and its last six. For
        // example, "ab1234567890" shows as "ab****567890".
        assertEquals(id.substring(0, 2) + "****" + id.substring(id.length() - 6), text(main, R.id.my_user_id));
    }

    @Test
    public void aMeTabShownAfterTheAppCameBackExchangesTheCodeOnce() throws InterruptedException {
        MainActivity main = meTab();
        RadioGroup tabs = main.findViewById(R.id.main_fragment_radiogroup);
        tabs.check(R.id.main_fragment_main);
        ShadowLooper.idleMainLooper();
        // The tab was left and the app sent to the background and back, and one login must still
        // reach the backend only once.
        started.get(0).pause().stop().restart().resume(); // the app went to the background and came back
        tabs.check(R.id.main_fragment_my);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.my_user_cl).performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "auth-code-5";
        wxAnswer(WXEntryActivity.class, resp);
        await("login", () -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // Gives any second exchange time to reach the stub before counting.
        Thread.sleep(200);
        assertEquals(1, backend.calls.stream().filter("/photo/user/wxlogin"::equals).count());
    }

    @Test
    public void weChatIsReachedAgainAfterTheLastScreenClosed() {
        // BaseApplication's activity list still holds screens from earlier tests.
        BaseApplication.getActivityList().clear(); // the screens of earlier tests
        ActivityController<SetAtivity> set = Robolectric.buildActivity(SetAtivity.class).setup();
        // The WeChat API is obtained while a screen is alive, then that last screen is destroyed.
        // A later login tap must still log sendReq.
        BaseApplication.getWxApi();
        set.pause().stop().destroy();
        meTab().findViewById(R.id.my_user_cl).performClick();
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(log -> log.msg.startsWith("sendReq")));
    }

    @Test
    public void aRefusedWeChatLoginOnlyClosesTheLoading() {
        MainActivity main = meTab();
        main.findViewById(R.id.my_user_cl).performClick();
        // The tap must have shown the MMLoading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof MMLoading && loading.isShowing());
        SendAuth.Resp resp = new SendAuth.Resp();
        // A user-cancelled response has to close the loading dialog without calling wxlogin.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wxAnswer(WXEntryActivity.class, resp);
        assertFalse(loading.isShowing());
        assertFalse(UserCache.getInstance().isLogin());
        assertFalse(backend.calls.contains("/photo/user/wxlogin"));
    }

    @Test
    public void logoutClearsTheSession() {
        signIn("auth-code-2");
        SetAtivity set = Robolectric.buildActivity(SetAtivity.class).setup().get();
        View buttons = set.findViewById(R.id.set_btn_cl);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        set.findViewById(R.id.setting_logout_btn).performClick();
        assertEquals(View.GONE, buttons.getVisibility());
        assertFalse(UserCache.getInstance().isLogin());
        assertEquals("", UserCache.getInstance().getPhotoName());
    }

    @Test
    public void logOffDeletesTheUserOnTheBackendAndHidesTheButtons() {
        signIn("auth-code-3");
        String id = UserCache.getInstance().getPhotoId();
        assertTrue(backend.users.containsKey(id));
        SetAtivity set = Robolectric.buildActivity(SetAtivity.class).setup().get();
        set.findViewById(R.id.setting_logoff_btn).performClick();
        // Confirms the HintDialog by tapping its tv_agree view.
        dialog(set, "HintDialog").getDialog().findViewById(R.id.tv_agree).performClick();
        View buttons = set.findViewById(R.id.set_btn_cl);
        // The buttons are hidden only after the backend deletes the user.
        await("log off", () -> buttons.getVisibility() == View.GONE);
        assertNull("the log-off dialog is closed", dialog(set, "HintDialog"));
        assertFalse(backend.users.containsKey(id));
        assertFalse(UserCache.getInstance().isLogin());
    }

    @Test
    public void aFailedLogOffKeepsTheSession() {
        signIn("auth-code-4");
        // Stopping the stub makes the log-off request fail, so the toast shows, the buttons stay
        // and the session is kept.
        backend.stop();
        SetAtivity set = Robolectric.buildActivity(SetAtivity.class).setup().get();
        set.findViewById(R.id.setting_logoff_btn).performClick();
        dialog(set, "HintDialog").getDialog().findViewById(R.id.tv_agree).performClick();
        await("failure", () -> "注销失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, set.findViewById(R.id.set_btn_cl).getVisibility());
        assertTrue(UserCache.getInstance().isLogin());
    }
}
