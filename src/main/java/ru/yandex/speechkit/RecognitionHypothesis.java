/*
 * Value object for one hypothesis: its word array, normalized text and confidence score, all fixed
 * at construction.
 */
package ru.yandex.speechkit;

/**
 * Одна гипотеза распознавания: слова, нормализованный текст и уверенность.
 */
public class RecognitionHypothesis {
    private final RecognitionWord[] words;
    private final String normalized;
    private final float confidence;

    public RecognitionHypothesis(RecognitionWord[] words, String normalized, float confidence) {
        this.words = words;
        this.normalized = normalized;
        this.confidence = confidence;
    }

    /**
     * Returns the stored array, not a copy.
     */
    public RecognitionWord[] getWords() {
        return words;
    }

    public String getNormalized() {
        return normalized;
    }

    public float getConfidence() {
        return confidence;
    }
}
