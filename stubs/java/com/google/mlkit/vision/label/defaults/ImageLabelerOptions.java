// A stand-in for ML Kit's default image labeler options, because ML Kit image labeling is not served here.
package com.google.mlkit.vision.label.defaults;

public class ImageLabelerOptions {

    private final float confidenceThreshold;

    private ImageLabelerOptions(float confidenceThreshold) {
        this.confidenceThreshold = confidenceThreshold;
    }

    public float getConfidenceThreshold() {
        return confidenceThreshold;
    }

    public static class Builder {
        private float confidenceThreshold = 0.5f;

        public Builder setConfidenceThreshold(float confidenceThreshold) {
            this.confidenceThreshold = confidenceThreshold;
            return this;
        }

        public ImageLabelerOptions build() {
            return new ImageLabelerOptions(confidenceThreshold);
        }
    }
}
