/*
 * ImageView that shows a bitmap with chosen corners rounded, through RoundedDrawable. The drawable
 * stretches the bitmap over its bounds with a shader and draws one rounded rectangle. It then
 * paints square patches with the same shader over each corner that is not selected, so those
 * corners look square again.
 */
package com.daldato.lazyswipe.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param cornerFlags bit mask of the corners to round: 1 top left, 2 top right, 4 bottom left, 8 bottom right
     */
    public void setRoundedBitmap(Bitmap bitmap, int radius, int cornerFlags) {
        setImageDrawable(new RoundedDrawable(bitmap, radius, cornerFlags));
    }

    /**
     * The drawable's size comes only from its bounds. The bitmap is scaled to fill them on each
     * axis separately.
     */
    public static class RoundedDrawable extends Drawable {
        protected final float radius;

        protected final RectF viewRect = new RectF();
        protected final RectF bitmapRect;
        protected final BitmapShader shader;
        protected final Paint paint;

        private int cornerFlags;

        public RoundedDrawable(Bitmap bitmap, int radius, int cornerFlags) {
            this.radius = radius;
            this.cornerFlags = cornerFlags;
            // CLAMP repeats edge pixels if drawing ever reaches past the bitmap's edges.
            shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
            bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
        }

        @Override
        public void draw(Canvas canvas) {
            // All four corners are rounded first. The rectangles below restore the corners that
            // are not selected.
            canvas.drawRoundRect(viewRect, radius, radius, paint);

            // corners that are not rounded are painted square again
            int flags = cornerFlags ^ (0x1 | 0x1 << 1 | 0x1 << 2 | 0x1 << 3);

            // XOR with 15 flips the mask: cornerFlags 3 (top-left and top-right) becomes 12, so
            // only the two bottom corners get squared.
            if ((flags & 1) != 0) {
                // Each patch is a radius-by-radius square in its corner. It is drawn with the same
                // shader, so it fills the cut curve with the matching bitmap pixels.
                canvas.drawRect(0, 0, radius, radius, paint);
            }
            if ((flags & (0x1 << 1)) != 0) {
                canvas.drawRect(viewRect.right - radius, 0, viewRect.right,
                        radius, paint);
            }

            if ((flags & (0x1 << 2)) != 0) {

                canvas.drawRect(0, viewRect.bottom - radius, radius,
                        viewRect.bottom, paint);
            }
            if ((flags & (0x1 << 3)) != 0) {
                canvas.drawRect(viewRect.right - radius,
                        viewRect.bottom - radius, viewRect.right,
                        viewRect.bottom, paint);
            }
        }

        @Override
        public int getOpacity() {
            // Rounded corners leave transparent pixels, so the drawable cannot report itself as
            // opaque.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            // The rectangle always starts at 0,0 with the size of the bounds; any offset in the
            // bounds' left and top is not used.
            viewRect.set(0, 0, bounds.width(), bounds.height());

            Matrix m = new Matrix();
            // FILL scales the two axes separately; for example, a 200x100 bitmap in 400x300 bounds
            // is scaled by 2 horizontally and by 3 vertically.
            m.setRectToRect(bitmapRect, viewRect, ScaleToFit.FILL);
            shader.setLocalMatrix(m);
        }

        @Override
        public void setAlpha(int alpha) {
            // The alpha is applied through the shared paint, so it affects the rounded shape and
            // the corner patches alike.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
