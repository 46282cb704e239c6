/*
 * Screens that let the user pick a photo extend this class. A caller goes through the generated
 * dispatcher, which checks storage permission before calling toPhoto. toPhoto records the request
 * code and launches the system picker. onActivityResult resolves the picked file and rejects
 * missing, non-image or oversized images; otherwise it starts ClipActivity with the path and the
 * request code. The permission dialog and the too-big dialog are kept in fields so they can be
 * dismissed later.
 */
package com.bridavia.photorepair.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.bridavia.photorepair.base.BaseActivity;
import com.bridavia.photorepair.utils.BitmapUtils;
import com.bridavia.photorepair.utils.MiscUtil;
import com.bridavia.photorepair.views.dialog.BaseDialogFragment;
import com.bridavia.photorepair.views.dialog.ImgTooBigDialog;
import com.bridavia.photorepair.views.dialog.PermissionDialog;

import java.io.File;

import permissions.dispatcher.PermissionRequest;

/**
 * @ClassName: BaseExampleActivity
 * @Description: 选择照片的流程，都继承这个，才能选取照片
 */
public class BaseExampleActivity extends BaseActivity {
    public PermissionDialog permissionDialog;

    protected ImgTooBigDialog imgTooBigDialog;
    private boolean isAllowPermissions=false;
    /**
     * Holds the last code passed to toPhoto. Picker results with any other code are ignored, and
     * the too-big dialog reopens the picker with this code.
     */
    private int requestCode = 1;



    /**
     * Reached through showRationale. Confirming asks the system for the permissions again through
     * request.proceed, while cancelling ends in showDenied.
     */
    public void showPermissionDialog(PermissionRequest request) {
        permissionDialog = PermissionDialog.newInstance(new BaseDialogFragment.OnClickListener() {
            @Override
            public void onConfirm() {
                request.proceed();
                permissionDialog.dismiss();
                permissionDialog=null;

            }

            @Override
            public void onCancel() {
                request.cancel();
                permissionDialog.dismiss();
                permissionDialog=null;
            }
        });

        permissionDialog.show(getSupportFragmentManager(), "PermissionDialog");


    }

    public void dismissPermissionDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }


    /**
     * The resource_code serves as the startActivityForResult code and is later sent to
     * ClipActivity as AI_TYPE.
     */
    public void toPhoto(int resource_code) {
        requestCode=resource_code;
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        // The base type still matches any image, but this extra limits the picker to PNG and JPEG.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/jpeg"});
        BaseExampleActivity.this.startActivityForResult(intent, resource_code);

    }

    public void showRationale(PermissionRequest request) {
        showPermissionDialog(request);
    }

    public void showDenied() {
        Toast.makeText(this, "无法获得权限", Toast.LENGTH_SHORT).show();
    }






    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can either resume a pending pick or report the
        // denial.
        BaseExampleActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (requestCode == this.requestCode) {
            // A code of 4 stops here after matching, so no clip screen opens for it.
            if (this.requestCode == 4) return;
            if (data==null)return;
            String uri = MiscUtil.getFileAbsolutePath(BaseExampleActivity.this, data.getData());
            File file = new File(uri);
            if(!file.exists()){
                showToast(this,"所选图片文件不存在。");
                return;
            }

            if (checkIsImage(uri)) {

                Bitmap bitmap = BitmapUtils.loadBitmap(uri, 1080, 1920);
                // For example, a 1080 x 1920 bitmap has 2,073,600 pixels and passes. A 1081 x 1920
                // bitmap exceeds that count and shows the dialog instead of opening ClipActivity.
                if ((bitmap.getWidth() * bitmap.getHeight()) > 1080 * 1920) {
                    bitmap.recycle();
                    showImgTooBigDialog();
                    return;
                }
                bitmap.recycle();


                final Intent i = new Intent(this, ClipActivity.class);
                i.putExtra("FilePath", uri);
                i.putExtra("AI_TYPE", this.requestCode);
                startActivity(i);

            } else {
                showToast(this, "不支持的文件");
            }


        }
    }

    protected void showImgTooBigDialog() {
        imgTooBigDialog = ImgTooBigDialog.newInstance(new BaseDialogFragment.OnClickListener() {
            @Override
            public void onConfirm() {
                dismissImgTooBigDialog();
                // Confirming reopens the picker with the same code so the user can choose a
                // smaller image.
                toPhoto(requestCode);
            }
            @Override
            public void onCancel() {
                dismissImgTooBigDialog();
            }
        });

        imgTooBigDialog.show(getSupportFragmentManager(), "ImgTooBigDialog");
    }

    protected void dismissImgTooBigDialog() {
        if (imgTooBigDialog != null) {
            imgTooBigDialog.dismiss();
            imgTooBigDialog=null;
        }
    }

}
