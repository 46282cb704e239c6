/*
 * Wraps ACache storage for login and membership state: VIP flags, the login flag and time, user id
 * and name, plus install-time and device-id bookkeeping. Each getInstance call builds a fresh
 * wrapper over ACache.get, so all state lives in the cache and none in the object. initACacheData
 * runs from BaseApplication.onCreate. It resets the privacy flag after an install or update and
 * drops the login after seven days. logout also clears saved history through HistorySaveUtils.
 */
package com.bridavia.photorepair.db;

import com.bridavia.photorepair.base.BaseApplication;
import com.bridavia.photorepair.utils.ACache;
import com.bridavia.photorepair.utils.UUIDUtil;

public class UserCache
{

    private static UserCache mInstance;
    private ACache aCache;

    private UserCache()
    {
        aCache = ACache.get(BaseApplication.getContext());
    }

    public static UserCache getInstance()
    {
        mInstance = new UserCache();
        return mInstance;
    }


    public boolean isVip()
    {
        // A missing key yields false through the supplied default.
        return (boolean) aCache.getAsObject("isVip", false);
    }

    public void setVip(boolean isVip)
    {
        aCache.put("isVip", isVip);
    }

    public boolean isLifelongVip()
    {
        return (boolean) aCache.getAsObject("isLifelongVip", false);
    }

    public void setLifelongVip(boolean isLifelongVip)
    {
        aCache.put("isLifelongVip", isLifelongVip);
    }

    public boolean isLogin()
    {
        // No default is given, so this relies on initACacheData or Login having stored the key
        // first.
        return (boolean) aCache.getAsObject("isLogin");
    }

    public String getPhotoId()
    {
        String id = aCache.getAsString("photoId");
        // An empty id, which logout writes, counts as missing and falls back to the Android ID.
        if (id == null || "".equals(id))
        {
            return UUIDUtil.getAndroidId(BaseApplication.getInstance());
        }
        else
        {
            return id;
        }
    }

    public String getPhotoName()
    {
        return aCache.getAsString("photoName");
    }


    public void Login(String photoId, String photoName)
    {
        aCache.put("isLogin", true);
        aCache.put("photoId", photoId);
        aCache.put("photoName", photoName);
        aCache.put("loginTime", System.currentTimeMillis());
    }

    public void logout()
    {
        // VIP flags and history are cleared only when a login was recorded; the login fields are
        // reset in every case.
        if (isLogin())
        {
            aCache.put("isLifelongVip", false);
            aCache.put("isVip", false);
            HistorySaveUtils.clear();
        }
        aCache.put("isLogin", false);
        aCache.put("loginTime", 0l);
        aCache.put("photoName", "");
        aCache.put("photoId", "");
    }


    public void initACacheData()
    {
        aCache.put("localClientId", UUIDUtil.getAndroidId(BaseApplication.getInstance())); // 以 Android ID 作为设备标识
        // 首次安装或应用更新后重置隐私协议状态
        if (aCache.getAsObject("LastInstallTime") == null)
        {
            aCache.put("LastInstallTime", BaseApplication.getPackageLastUpdateTime());
            ACache.staticPut("isPrivacy", false);
        }
        else
        {
            long lastUpdateTime = (long) aCache.getAsObject("LastInstallTime");
            // An app update raises the package update time above the stored value, so the new time
            // is recorded and isPrivacy is reset.
            if (BaseApplication.getPackageLastUpdateTime() > lastUpdateTime)
            {
                aCache.put("LastInstallTime", BaseApplication.getPackageLastUpdateTime());
                ACache.staticPut("isPrivacy", false);
            }
        }

        Object loginTime = aCache.getAsObject("loginTime");
        // 1000*60*60*24*7 = 604,800,000 ms, which fits in an int. A login from eight days ago
        // exceeds this and resets the VIP flag, the login flag, loginTime and ClientId; a missing
        // loginTime does the same.
        long TimeOut = 1000 * 60 * 60 * 24 * 7; //对应有效期为7天
        if (loginTime == null || System.currentTimeMillis() - (long) loginTime > TimeOut)
        {
            aCache.put("isVip", false);
            aCache.put("isLogin", false);
            aCache.put("loginTime", 0l);
            aCache.put("ClientId", "");
        }
    }

}
