/*
 * Shows two bitmaps in one frame, with the old image left of a vertical split and the new image
 * right of it. setBitmap or setOldBitmap store the images and request a redraw. onMeasure derives
 * the height from the old image's aspect ratio, and onLayout allocates an offscreen bitmap the
 * size of the view. onDraw composites everything into that bitmap and then copies it to the
 * screen, with the split placed at the fraction splitRatio of the width.
 */
package com.bridavia.photorepair.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class EasyBeforeAfterBitmapView extends View {

    /**
     * onDraw draws only when both images are non-null, and the setters ignore null, so an image
     * once set is never cleared.
     */
    private Bitmap oldBitmap;
    private Bitmap newBitmap;
    //图片分隔比例
    private float splitRatio = 0.5f;

    private Paint mImageSplitPaint;
    /**
     * Offscreen ARGB bitmap, recreated at the view's size on every layout, that receives the split
     * mask and both images before it is drawn to the screen.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private int mWidth;
    private int mHeight;
    private Paint mOldBitmapPaint;
    private Paint mNewBitmapPaint;
    private Path mImageSplitPath;
    private Rect mBespreadRect;
    private int mSplitAreaHeight;
    private int mSplitAreaWidth;
    //旧图像缩放
    private Matrix mOldMatrix = new Matrix();
    //新图像缩放
    private Matrix mNewMatrix = new Matrix();


    public EasyBeforeAfterBitmapView(Context context) {
        this(context, null);
    }

    public EasyBeforeAfterBitmapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyBeforeAfterBitmapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setBitmap(Bitmap oldBitmap,Bitmap newBitmap){
        if(oldBitmap==null || newBitmap==null){
            return;
        }
        this.oldBitmap = oldBitmap;
        this.newBitmap = newBitmap;
        // Each new pair of images starts with the split in the middle.
        splitRatio=0.5f;
        postInvalidate();
    }


    public void setOldBitmap(Bitmap oldBitmap) {
        if(oldBitmap==null){
            return;
        }
        this.oldBitmap = oldBitmap;
        postInvalidate();
    }


    public void setNewBitmap(Bitmap newBitmap) {
        if(newBitmap==null){
            return;
        }
        this.newBitmap = newBitmap;
    }

    private void init(Context context) {
        //禁用GPU加速硬件层
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);

        mImageSplitPaint = new Paint();
        mImageSplitPaint.setColor(Color.parseColor("#E3DBCD"));
        mImageSplitPaint.setStyle(Paint.Style.FILL);
        mOldBitmapPaint = new Paint();
        // SRC_IN keeps the old image only where the offscreen bitmap already has alpha, which is
        // inside the filled split rectangle.
        mOldBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mNewBitmapPaint = new Paint();
        // DST_ATOP keeps the existing pixels where the new image is opaque and shows the new image
        // where the destination is still transparent, so the new image fills the area right of the
        // split.
        mNewBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        mImageSplitPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (oldBitmap != null) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Height follows the old image's aspect ratio in integer arithmetic: a width of 1080
            // with a 2000x1500 bitmap gives 1080*1500/2000 = 810.
            int h = w * oldBitmap.getHeight() / oldBitmap.getWidth();
            Log.i("onMeasure", "w " + w + "  h " + h);
            setMeasuredDimension(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = right - left;
        mHeight = bottom - top;
        mBespreadRect = new Rect(0,0, mWidth,mHeight);

        mSplitAreaWidth = mWidth;
        mSplitAreaHeight = mHeight;
        // Allocated here, so onDraw relies on a layout pass having run first.
        mBitmap = Bitmap.createBitmap(mSplitAreaWidth,mSplitAreaHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        //抗锯齿,位图过滤
        mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mImageSplitPath.rewind();
        // The path and the offscreen bitmap are reused, so both are cleared at the start of every
        // frame.
        mBitmap.eraseColor(Color.TRANSPARENT);

        if (oldBitmap != null && newBitmap != null) {

            //bitmap和view大小不等，执行缩放
            if(mWidth!=oldBitmap.getWidth() || mWidth!=newBitmap.getWidth()
                    || mHeight!=oldBitmap.getHeight() || mHeight!=newBitmap.getHeight()){
                // X and Y are scaled independently, so an image with another aspect ratio is
                // stretched to fill the view; 2000x1500 into 1080x810 gives 0.54 on both axes.
                mOldMatrix.setScale(mWidth*1f/oldBitmap.getWidth(),mHeight*1f/oldBitmap.getHeight());
                mNewMatrix.setScale(mWidth*1f/newBitmap.getWidth(),mHeight*1f/newBitmap.getHeight());
            }else{
                mOldMatrix.reset();
                mNewMatrix.reset();
            }


            //绘制分隔区域
            mImageSplitPath.moveTo(0, 0);
            // The mask is a rectangle from x = 0 to width * splitRatio over the full height; with
            // width 1080 and ratio 0.5 it ends at x = 540.
            mImageSplitPath.lineTo(mSplitAreaWidth * splitRatio, 0);
            mImageSplitPath.lineTo(mSplitAreaWidth * splitRatio, mSplitAreaHeight);
            mImageSplitPath.lineTo(0, mSplitAreaHeight);
            mImageSplitPath.close();
            mCanvas.drawPath(mImageSplitPath, mImageSplitPaint);

            //绘制第一张图片
            mCanvas.drawBitmap(oldBitmap, mOldMatrix, mOldBitmapPaint);

            //绘制第二张图片
            mCanvas.drawBitmap(newBitmap, mNewMatrix, mNewBitmapPaint);

            //覆盖
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }
}
