// A stand-in for ML Kit's ImageLabel, because ML Kit image labeling is not served here.
package com.google.mlkit.vision.label;

public class ImageLabel {

    private final String text;
    private final float confidence;

    public ImageLabel(String text, float confidence) {
        this.text = text;
        this.confidence = confidence;
    }

    public String getText() {
        return text;
    }

    public float getConfidence() {
        return confidence;
    }
}
