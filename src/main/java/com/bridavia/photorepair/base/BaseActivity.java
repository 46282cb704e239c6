/*
 * Shared base for the app's activities. It keeps at most one loading dialog and one login-hint
 * dialog in fields so that later calls can dismiss them. It also offers helpers for centred
 * toasts, extension-based image checks, status bar colour and window dimming. The login dialog's
 * confirm button first sends a WeChat authorization request through the application-wide API from
 * BaseApplication, then passes the click on to the caller's optional listener.
 */
package com.bridavia.photorepair.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bridavia.photorepair.views.dialog.BaseDialogFragment;
import com.bridavia.photorepair.views.dialog.LoginHintDialog;
import com.bridavia.photorepair.views.dialog.MMLoading;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;

public class BaseActivity extends AppCompatActivity
{

    public static final String FILE_PATH = "FilePath";
    public static final String AI_TYPE = "AI_TYPE";
    protected MMLoading mmLoading;
    protected LoginHintDialog loginHintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * 取消加载等待弹窗
     */
    public void dismissLoading()
    {
        if (mmLoading != null)
        {
            mmLoading.dismiss();
        }
    }

    /**
     * 加载等待弹窗
     *
     * @param content 弹窗内容
     */
    protected void showLoading(String content)
    {
        // Any dialog still showing is dismissed first, so replacing the field never leaves a
        // visible dialog that nothing can reach.
        if (mmLoading != null)
        {
            mmLoading.dismiss();
        }
        // Neither a back press nor an outside touch closes it; only dismissLoading or another
        // showLoading call does.
        mmLoading = new MMLoading.Builder(this).setMessage(content).setCancelable(false).setCancelOutside(false).create();
        mmLoading.show();
    }

    public void showToast(Context context, String s)
    {
        final Toast toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToast(Context context, int resId)
    {
        // The resource id is resolved with the given context, and the string overload then shows
        // it centred.
        showToast(context, context.getString(resId));
    }

    /**
     * 判断路径文件是否是图片
     *
     * @param filePath 文件路径
     * @return 是否是图片文件
     */
    protected boolean checkIsImage(String filePath)
    {
        File file = new File(filePath);
        // Only the extension is checked, and case does not matter: "A.JPEG" passes, while "a.webp"
        // or a name with no extension fails. The file does not have to exist.
        final String name = file.getName().toLowerCase();
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg");
    }

    /**
     * @param colorId 自定义状态栏颜色
     */
    protected void setStatusBarColor(int colorId)
    {
        Window window = getWindow();
        // Translucent status is cleared and system bar backgrounds are enabled so the window draws
        // the colour itself; below API 21 only these flags change.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // colorId is a colour resource id, which is resolved to a colour value here.
            window.setStatusBarColor(getResources().getColor(colorId));
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha)
    {
        // bgAlpha applies to the whole window, from 0 (fully transparent) to 1 (opaque). For
        // example, 0.5 makes it half transparent, and a later call with 1 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置透明度
        lp.alpha = bgAlpha;

        getWindow().setAttributes(lp);
    }

    protected void showLoginDialog()
    {
        // With no listener, only the built-in authorization and dismiss steps run.
        showLoginDialog(null);
    }

    /**
     * 显示登录提示弹窗
     */
    public void showLoginDialog(BaseDialogFragment.OnClickListener listener)
    {
        // Each call builds a new dialog and overwrites the field, so dismissLoginDialog reaches
        // only the most recent one.
        loginHintDialog = LoginHintDialog.newInstance(new BaseDialogFragment.OnClickListener()
        {
            @Override
            public void onConfirm()
            {
                // Confirm asks the WeChat SDK for user-info authorization; this method does not
                // receive the result.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                BaseApplication.getWxApi().sendReq(req);
                // The field is cleared after dismissing, so a later dismissLoginDialog does
                // nothing for a dialog that is already closed. The caller's listener runs last.
                loginHintDialog.dismiss();
                loginHintDialog = null;
                if (listener != null)
                {
                    listener.onConfirm();
                }
            }

            @Override
            public void onCancel()
            {
                loginHintDialog.dismiss();
                loginHintDialog = null;
                if (listener != null)
                {
                    listener.onCancel();
                }
            }
        });
        loginHintDialog.show(getSupportFragmentManager(), "PrivacyDialog");
    }


    /**
     * 关闭登录提示弹窗
     */
    protected void dismissLoginDialog()
    {
        if (loginHintDialog != null)
        {
            // The field is not cleared here, unlike in the dialog's own button handlers.
            loginHintDialog.dismiss();
        }
    }
}
