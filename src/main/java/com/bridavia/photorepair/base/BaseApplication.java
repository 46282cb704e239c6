/*
 * Application object that sets up process-wide state at start and exposes it through static
 * accessors. That state is the instance and its context, a list of live activities kept by
 * lifecycle callbacks, and a lazily created WeChat API that is detached once the last activity is
 * destroyed. onCreate installs the crash handler and starts tracking activities. It then
 * initializes UserCache data, which reads the package update time from this class, and on Huawei
 * devices calls ParameterModule.getIsAudit. Static helpers that go through getContext work only
 * after onCreate has set the instance.
 */
package com.bridavia.photorepair.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.bridavia.photorepair.db.UserCache;
import com.bridavia.photorepair.module.ParameterModule;
import com.bridavia.photorepair.utils.BrandUtils;
import com.bridavia.photorepair.utils.CrashHandlerUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application
{

    private static BaseApplication mInstance;
    /**
     * Holds activities in creation order, and exitApp finishes each entry. The list is static,
     * shared by every caller and not synchronized.
     */
    private static List<Activity> activityList = new LinkedList<>();
    private static IWXAPI wx_api;

    public static Context getContext()
    {
        // mInstance stays null until onCreate runs, so a call before that fails.
        return mInstance.getApplicationContext();
    }

    public static BaseApplication getInstance()
    {
        return mInstance;
    }

    public static List<Activity> getActivityList()
    {
        return activityList;
    }

    private static final String TAG = "BaseApplication";


    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set first because the crash handler, UserCache and getWxApi all reach the application
        // through it or through getContext.
        mInstance = this;
        CrashHandlerUtils.getInstance().init(mInstance); // 异常捕获
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
                Log.v(TAG, activity.getLocalClassName() + " onCreate");
                // Added on creation and removed in onActivityDestroyed, so the list holds only
                // activities not yet destroyed.
                activityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity)
            {
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                Log.v(TAG, activity.getLocalClassName() + " onCreate");
                activity.finish();
                // Its emptiness after this removal is what marks the last activity as gone.
                activityList.remove(activity);
                // The WeChat API is detached once the last activity is gone, and only if it was
                // ever created; the next getWxApi creates a new one.
                if (activityList.size() == 0 && null != wx_api)
                {
                    wx_api.detach();
                    wx_api = null;
                }
            }
        });
        // Runs after mInstance is set, because initACacheData calls getPackageLastUpdateTime and
        // getContext.
        UserCache.getInstance().initACacheData();
        if (BrandUtils.isHuawei())
        {
            ParameterModule.getIsAudit();
        }

    }


    public synchronized static IWXAPI getWxApi()
    {
        // Creation is synchronized, so concurrent first callers share one instance. After the
        // detach in onActivityDestroyed, the next call creates and registers a fresh one.
        if (wx_api == null)
        {
            wx_api = WXAPIFactory.createWXAPI(getContext(), "WX_APP_ID_PLACEHOLDER", true);
            wx_api.registerApp("WX_APP_ID_PLACEHOLDER");
        }
        return wx_api;
    }

    /**
     * 获取应用的最后更新时间
     *
     * @return 毫秒
     */
    public static long getPackageLastUpdateTime()
    {
        String pkName = getContext().getPackageName();
        long lastInstallTime;
        try
        {
            // lastUpdateTime is in epoch milliseconds. Any failure returns 0, which is never
            // greater than a stored time, so UserCache then sees no update.
            lastInstallTime = getContext().getPackageManager().getPackageInfo(pkName, 0).lastUpdateTime;
        } catch (Exception e)
        {
            e.printStackTrace();
            lastInstallTime = 0L;
        }
        return lastInstallTime;
    }

    public static int packageCode()
    {
        PackageManager packageManager = getContext().getPackageManager();
        int versionCode = 0;
        try
        {
            PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            // Stays 0 if the package lookup throws.
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String packageCodeName()
    {
        PackageManager packageManager = getContext().getPackageManager();
        // This default is returned only if the package lookup throws.
        String versionName = "1.0.0";
        try
        {
            PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    public void exitApp()
    {
        // Each tracked activity is asked to finish; entries leave the list as their
        // onActivityDestroyed callbacks run.
        for (Activity activity : activityList)
        {
            activity.finish();
        }
    }
}
