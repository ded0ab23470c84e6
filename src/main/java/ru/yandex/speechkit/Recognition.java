/*
 * Holds a recognition result's hypotheses array as given and offers the first one's text as a
 * shortcut.
 */
package ru.yandex.speechkit;

/**
 * Результат распознавания: гипотезы, лучшая первой.
 */
public class Recognition {
    private final RecognitionHypothesis[] hypotheses;

    public Recognition(RecognitionHypothesis[] hypotheses) {
        this.hypotheses = hypotheses;
    }

    public RecognitionHypothesis[] getHypotheses() {
        // Returns the stored array itself, so a caller's changes to it are seen by every later
        // call.
        return hypotheses;
    }

    /**
     * Returns the normalized text of the first hypothesis, or "" when there is none.
     */
    public String getBestResultText() {
        return hypotheses.length == 0 ? "" : hypotheses[0].getNormalized();
    }
}
