// A stand-in for ML Kit's ImageLabeler, because ML Kit image labeling is not served here.
// It labels a picture by its colours: each sampled pixel falls into one colour class, and a
// label's confidence is 0.5 + half its share of the samples.
package com.google.mlkit.vision.label;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageLabeler {

    private final float confidenceThreshold;

    ImageLabeler(float confidenceThreshold) {
        this.confidenceThreshold = confidenceThreshold;
    }

    public Task<List<ImageLabel>> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        Image media = image.getMediaImage();
        // Only bitmaps and JPEG media images give pixels here; ML Kit also labels YUV media
        // images, which this stub fails.
        if (bitmap == null && media != null && media.getFormat() == ImageFormat.JPEG) {
            ByteBuffer buffer = media.getPlanes()[0].getBuffer().duplicate();
            buffer.rewind();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        if (bitmap == null)
            return Tasks.forException(new IllegalArgumentException("No pixels in the input image"));

        Map<String, Integer> counts = new HashMap<>();
        int stepX = Math.max(1, bitmap.getWidth() / 64);
        int stepY = Math.max(1, bitmap.getHeight() / 64);
        int samples = 0;
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                samples++;
                String name = classify(bitmap.getPixel(x, y));
                if (name != null)
                    counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
            }
        }

        List<ImageLabel> labels = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            float confidence = 0.5f + entry.getValue() / (2f * samples);
            if (confidence >= confidenceThreshold)
                labels.add(new ImageLabel(entry.getKey(), confidence));
        }
        Collections.sort(labels, new Comparator<ImageLabel>() {
            @Override
            public int compare(ImageLabel a, ImageLabel b) {
                return Float.compare(b.getConfidence(), a.getConfidence());
            }
        });
        // Returned already complete, whereas ML Kit runs its model and completes the task later,
        // off the caller's path.
        return Tasks.forResult(labels);
    }

    // The colour class of one pixel, or null for grey.
    private static String classify(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float h = hsv[0], s = hsv[1], v = hsv[2];
        if (v < 0.2f) return "Night";
        if (s < 0.15f) return v > 0.85f ? "Snow" : null;
        if (h < 45f && v < 0.6f) return "Sand";
        if (h < 45f || h >= 260f) return "Flower";
        if (h < 70f) return "Sun";
        if (h < 170f) return "Plant";
        return "Sky";
    }
}
