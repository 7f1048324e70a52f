package games.outgo;

import android.graphics.Bitmap;

import jp.wasabeef.picasso.transformations.gpu.GPUFilterTransformation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setup (robolectric.properties): the host has no OpenGL ES, which GPUImage's filters need to
 * draw. A GPU filter transformation (the vignette) hands the picture on unfiltered; the other
 * transformations (the blur, the circle crop) run as they are.
 */
@Implements(GPUFilterTransformation.class)
public class CienFiltraGpu {

    @Implementation
    public Bitmap transform(Bitmap source) {
        // The same bitmap is returned untouched, so no GL drawing happens.
        return source;
    }
}
