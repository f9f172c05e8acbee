package builders.are.we.waf.libraries.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Copies the image to out, then rewrites out as a JPEG turned upright by the source's EXIF
     * orientation and scaled down, keeping its aspect, to fit within maxWidth x maxHeight.
     */
    public static void copyResizeAndRotate(FileInputStream in, File out, int maxWidth, int maxHeight, int quality) throws IOException {
        // The raw copy lets ExifInterface read the file by path, which every API level supports.
        try (FileOutputStream rawStream = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                rawStream.write(buffer, 0, length);
            }
        }
        int rotation = getRotation(new ExifInterface(out.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), options);
        float scale = getScale(options.outWidth, options.outHeight, rotation, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Power-of-two subsampling while the decoded image stays at least the target size.
        while (options.inSampleSize * 2 <= 1 / scale) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(out.getPath(), options);

        scale = getScale(source.getWidth(), source.getHeight(), rotation, maxWidth, maxHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        try (FileOutputStream stream = new FileOutputStream(out)) {
            result.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    private static int getRotation(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Scale (at most 1) that fits the image, once rotated, within maxWidth x maxHeight.
     */
    private static float getScale(int width, int height, int rotation, int maxWidth, int maxHeight) {
        boolean turned = rotation % 180 != 0;
        float widthScale = maxWidth / (float) (turned ? height : width);
        float heightScale = maxHeight / (float) (turned ? width : height);
        return Math.min(1f, Math.min(widthScale, heightScale));
    }
}
