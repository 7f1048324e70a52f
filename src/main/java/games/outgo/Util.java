/*
 * Static helpers for an exclusive range check, MD5 hex digests, trimming float output to at most
 * two decimals, and matching the camera preview to the display rotation.
 */
package games.outgo;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    public static boolean numberBetween(Number leftBorder, Number value, Number rightBorder) {
        // Both borders are excluded and values are compared as doubles, so numberBetween(1, 1, 5)
        // is false and numberBetween(1, 2, 5) is true.
        return leftBorder.doubleValue() < value.doubleValue() && value.doubleValue() < rightBorder.doubleValue();
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String usunZbedneMiejscaPoPrzecinku(float value) {
        int valueInt = (int) value;
        // Whole values drop the fraction, so 3.0 gives 3. Other values round to two places:
        // 3.14159 becomes round(314.159) = 314, then 3.14.
        return value == valueInt ? "" + valueInt : ""
                + (Math.round(value * 100) / (float) 100);
    }

    /*
Metoda ustawia prawidłowy obrót kamery
        camera – uchwyt obiektu „Camera”
        camera_id - identyfikator wybranej kamery
*/
    public static void setCameraDisplayOrientation(Activity activity, int camera_id, Camera camera) {
        android.hardware.Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(camera_id, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored, so the angles are added and then inverted. With sensor
            // orientation 270 and display rotation 90, (270 + 90) % 360 = 0 and the result stays
            // 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // kompensacja odbicia
        } else {
            // The added 360 keeps the value non-negative: sensor 90 with display rotation 180
            // gives (90 - 180 + 360) % 360 = 270.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
}
