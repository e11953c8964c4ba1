/*
 * Scales a bitmap so its longer side becomes 700 pixels and encodes it as JPEG, either whole or
 * cropped to a region that CropDetector chooses. The result carries the bytes together with the
 * scale and crop rectangle that were used, so callers can map its pixels back to the original.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class ThumbnailCompressor {
    private CropDetector cropper;

    public ThumbnailCompressor() {
        cropper = new CropDetector();
    }

    private double computeScale(Bitmap original) {
        int maxDimension = Math.max(original.getWidth(), original.getHeight());
        // The scale enlarges small bitmaps as well as shrinking large ones. For example, 1400x900
        // gives 0.5, and 350x200 gives 2.0.
        return 700.0 / maxDimension;
    }

    private Bitmap scaleBitmap(Bitmap original, double scale) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 333 × 0.7 = 233.1,
        // which becomes 233.6 and truncates to 233.
        int height = (int) (original.getHeight() * scale + 0.5);
        int width = (int) (original.getWidth() * scale + 0.5);
        return Bitmap.createScaledBitmap(original, width, height, true);
    }

    private CompressedImage buildResult(Bitmap bitmap, double scale, Rect cropRect, boolean isOriginal, int quality) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        CompressedImage result = new CompressedImage(this);
        result.output = os;
        result.cropRect = cropRect;
        result.scale = scale;
        result.isOriginal = isOriginal;
        return result;
    }

    public CompressedImage compress(Bitmap original, boolean lowQuality) {
        boolean enabled = CompressedImage.enabled;
        double scale = computeScale(original);
        // JPEG quality is 30 for low quality and 80 otherwise.
        int quality = lowQuality ? 30 : 80;

        Bitmap scaledBitmap = scaleBitmap(original, scale);
        // In the uncropped case the crop rectangle covers the whole scaled bitmap, in scaled
        // pixels.
        Rect cropRect = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        CompressedImage result = buildResult(scaledBitmap, scale, cropRect, true, quality);
        if (enabled) {
            FlowCounter.count++;
        }
        return result;
    }

    public CompressedImage compressCropped(Bitmap original) {
        double scale = computeScale(original);
        Bitmap scaledBitmap = scaleBitmap(original, scale);

        // The crop is searched on the scaled bitmap, so its coordinates are in scaled pixels, and
        // cropBitmap uses them as they are. When no crop is found, the method returns null and
        // nothing is encoded.
        Rect cropRect = cropper.findCropRect(scaledBitmap);
        if (cropRect == null) {
            return null;
        }
        Bitmap croppedBitmap = cropBitmap(scaledBitmap, cropRect);

        // A cropped image is marked as not original and always uses quality 80.
        return buildResult(croppedBitmap, scale, cropRect, false, 80);
    }

    private Bitmap cropBitmap(Bitmap original, Rect cropRect) {
        return Bitmap.createBitmap(original,
                cropRect.left,
                cropRect.top,
                cropRect.right - cropRect.left,
                cropRect.bottom - cropRect.top); // width, height
    }

}
