/*
 * Immutable pair of a recognized word's text and its confidence score.
 */
package ru.yandex.speechkit;

/**
 * Распознанное слово и уверенность в нем.
 */
public class RecognitionWord {
    private final String text;
    private final float confidence;

    public RecognitionWord(String text, float confidence) {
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
