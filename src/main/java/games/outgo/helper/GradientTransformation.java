/*
 * Picasso transformation that darkens the bottom of an image. It copies the source into a mutable
 * bitmap, paints over it a vertical gradient from transparent at 70% of the height to black at
 * alpha 210 at 90%, and returns the copy; CLAMP keeps everything below 90% at full shade.
 */
package games.outgo.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class GradientTransformation implements Transformation {

    int startColor = Color.argb(0, 0, 0, 0);
    int endColor   = Color.argb(210, 0, 0, 0);

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap bitmap = source.copy( source.getConfig() , true );
        Canvas canvas = new Canvas(bitmap);
        LinearGradient linearGradient
                = new LinearGradient(width / 2, height * 0.7f, width / 2, height * 0.9f, startColor, endColor, Shader.TileMode.CLAMP);
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setShader(null);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setShader(linearGradient);
        canvas.drawPaint(paint);
        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle();

        return bitmap;
    }

    @Override
    public String key() {
        // The constant key makes every instance share cached results.
        return "Gradient";
    }
}
