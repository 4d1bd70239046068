package com.almelix.gkp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Glide 加载图片（网址字符串或资源 id）
 */
public class GlideUtils {
    private static final String TAG = GlideUtils.class.getName();

    public static void load(Object src, ImageView imageView) {
        try {
            Glide.with(imageView.getContext()).load(src).into(imageView);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /** 只把 cornerType 一侧的两个角切成半径 radius 的圆角 */
    public static void loadRoundedCorners(Object src, int radius, RoundedCornersTransformation.CornerType cornerType, ImageView imageView) {
        try {
            Context context = imageView.getContext();
            Glide.with(context).load(src).asBitmap()
                    .transform(new CornerTransformation(context, radius, cornerType)).into(imageView);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private static class CornerTransformation extends BitmapTransformation {
        private final int radius;
        private final RoundedCornersTransformation.CornerType cornerType;

        CornerTransformation(Context context, int radius, RoundedCornersTransformation.CornerType cornerType) {
            super(context);
            this.radius = radius;
            this.cornerType = cornerType;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int w = source.getWidth();
            int h = source.getHeight();
            Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
            if (cornerType == RoundedCornersTransformation.CornerType.TOP) {
                canvas.drawRect(0, h / 2f, w, h, paint);
            } else if (cornerType == RoundedCornersTransformation.CornerType.BOTTOM) {
                canvas.drawRect(0, 0, w, h / 2f, paint);
            }
            return result;
        }

        @Override
        public String getId() {
            return "GlideUtils.CornerTransformation(" + radius + "," + cornerType + ")";
        }
    }
}
