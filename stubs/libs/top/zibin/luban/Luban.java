/* Stand-in for Luban (top.zibin.luban), not served: decodes an image (downsampled when large) and
   re-encodes it as a new JPEG file in the cache dir. Only with(Context).get(String) is used. */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {
    // Longest side the decoded bitmap is brought down towards (by powers of two).
    private static final int MAX_SIDE = 1280;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Compresses the image at path into a new file and returns it; the original is untouched.
         */
        public File get(String path) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("Cannot decode image: " + path);
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("Cannot decode image: " + path);
            }
            bitmap = rotate(bitmap, orientation(path));

            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            File out = File.createTempFile("luban", ".jpg", dir);
            try (FileOutputStream stream = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream)) {
                    throw new IOException("Cannot encode image: " + path);
                }
            } finally {
                bitmap.recycle();
            }
            return out;
        }

        private static int sampleSize(int width, int height) {
            // Only the long side sets the factor here. It halves while the halved side stays at
            // least 1280: 5000 px gives 2, because 5000/2 is 2500 but 5000/4 is 1250, below 1280.
            // Luban's own engine also weighs the ratio of the short side to the long side.
            int longSide = Math.max(width, height);
            int size = 1;
            while (longSide / (size * 2) >= MAX_SIDE) {
                size *= 2;
            }
            return size;
        }

        // Re-encoding drops EXIF, so the rotation it asks for is applied to the pixels.
        private static int orientation(String path) {
            try {
                switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }

        private static Bitmap rotate(Bitmap bitmap, int degrees) {
            if (degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        }
    }
}
