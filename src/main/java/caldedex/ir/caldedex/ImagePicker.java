/*
 * Starts a system chooser for any image type and, when the result comes back, returns it either as
 * a downsampled bitmap or as a raw stream. Callers set the minimum size, call pickImage, then pass
 * their onActivityResult arguments to getImageFromResult or getInputStreamFromResult. Both return
 * null for any result that is not a successful pick.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick an image and reads the result. The result arrives in the activity's
 * onActivityResult with request code 234.
 */
public class ImagePicker {
    public static final int PICK_IMAGE_ID = 234;

    /**
     * These are shared by every caller and both start at 0. With a 0 bound the halving loop runs
     * until it reaches its cap of 64.
     */
    private static int minWidth = 0;
    private static int minHeight = 0;

    /**
     * The decoded bitmap is scaled down only as far as it stays at least this large.
     */
    public static void setMinQuality(int width, int height) {
        minWidth = width;
        minHeight = height;
    }

    public static void pickImage(Activity activity, String title) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pick, title), PICK_IMAGE_ID);
    }

    private static Uri pickedImage(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_ID || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getData();
    }

    public static Bitmap getImageFromResult(Context context, int requestCode, int resultCode, Intent data) {
        Uri uri = pickedImage(requestCode, resultCode, data);
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so sizing the image does not load its
            // pixels.
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Example: a 2000x1500 image with a 192x192 minimum doubles the sample to 2, then 4,
            // then stops because 1500/8 = 187 is below 192, so the image decodes at 500x375. The
            // sample stays a power of two.
            while (bounds.outWidth / (options.inSampleSize * 2) >= minWidth
                    && bounds.outHeight / (options.inSampleSize * 2) >= minHeight
                    && options.inSampleSize < 64) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    public static InputStream getInputStreamFromResult(Context context, int requestCode, int resultCode, Intent data) {
        Uri uri = pickedImage(requestCode, resultCode, data);
        if (uri == null) {
            return null;
        }
        try {
            return context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
