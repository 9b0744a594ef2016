/*
 * Shows its drawable clipped to a rectangle with rounded top corners and square bottom corners.
 * The radius is an explicit pixel value when one has been set, otherwise a dp value converted to
 * pixels, 13 dp by default. The clip is applied before ImageView's own drawing, which then paints
 * the image inside it.
 */
package com.zensatra.sdk.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zensatra.sdk.utils.DensityUtils;

public class RoundImageView extends ImageView {

    private int cornerRadiusDp = 13;
    /**
     * A value of -1 means no pixel radius is set, so onDraw converts cornerRadiusDp instead.
     */
    private float cornerRadiusPx = -1;
    private BitmapShader mBitmapShader;
    private Matrix mMatrix;
    private Paint mPaint;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void setCornerRadiusDp(int dp) {
        cornerRadiusDp = Math.max(0, dp);
        // Clears any pixel radius so the new dp value takes effect.
        cornerRadiusPx = -1;
        invalidate();
    }

    public void setCornerRadiusPx(float px) {
        cornerRadiusPx = Math.max(0, px);
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        Bitmap bmp = drawableToBitmap(getDrawable());
        mBitmapShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1.0f;
        if (bmp.getWidth() != getWidth() || bmp.getHeight() != getHeight()) {
            // 如果图片的宽或者高与view的宽高不匹配，计算出需要缩放的比例；缩放后的图片的宽高，一定要大于我们view的宽高；所以我们这里取大值；
            scale = Math.max(getWidth() * 1.0f / bmp.getWidth(), getHeight() * 1.0f / bmp.getHeight());
        }
        // shader的变换矩阵，我们这里主要用于放大或者缩小
        mMatrix.setScale(scale, scale);
        mBitmapShader.setLocalMatrix(mMatrix);
        mPaint.setShader(mBitmapShader);
        // A pixel radius of 0 or more wins over the dp radius.
        float radiusPx = cornerRadiusPx >= 0 ? cornerRadiusPx : DensityUtils.dip2px(getContext(), cornerRadiusDp);
        Path path = new Path();
        path.addRoundRect(
                new RectF(0, 0, getWidth(), getHeight()),
                new float[]{radiusPx, radiusPx, radiusPx, radiusPx, 0, 0, 0, 0}, Path.Direction.CW);
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.onDraw(canvas);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        }
        // A drawable with no intrinsic size, which reports 0 or less, is rendered at the view's
        // current width or height instead.
        int w = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
