/*
 * Converts the platform SpeechRecognizer's output into SpeechKit types and builds the Intent that
 * starts platform recognition. Final and partial result Bundles become a Recognition of
 * hypotheses, each split into words that share its confidence. Platform error codes become Error
 * objects from a table that the static initializer fills once. The class holds no other state, and
 * isPlatformRecognizerAllowed always returns false.
 */
package ru.yandex.speechkit;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Only static helpers live here, and the constructor throws, so even a reflective instantiation
 * fails.
 */
final class RecognizerHelper {

    /**
     * Bundle key for a float array of per-hypothesis scores, read in parallel with the result
     * strings, index for index.
     */
    private static final String CONFIDENCE_SCORES = "confidence_scores";
    /**
     * Shared Error instances. Several platform codes map to the same SpeechKit code (ERROR_NETWORK
     * or ERROR_OTHER), so the code alone cannot be mapped back to one platform error.
     */
    private static final Map<Integer, Error> ERRORS = new HashMap<>(9);

    static {
        // Maps platform SpeechRecognizer error codes to SpeechKit error codes
        ERRORS.put(SpeechRecognizer.ERROR_NETWORK_TIMEOUT, new Error(Error.ERROR_NETWORK, "Network operation timed out."));
        ERRORS.put(SpeechRecognizer.ERROR_NETWORK, new Error(Error.ERROR_NETWORK, "Network related errors."));
        ERRORS.put(SpeechRecognizer.ERROR_AUDIO, new Error(Error.ERROR_AUDIO, "Audio recording error."));
        ERRORS.put(SpeechRecognizer.ERROR_SERVER, new Error(Error.ERROR_SERVER, "Server sends error status."));
        ERRORS.put(SpeechRecognizer.ERROR_CLIENT, new Error(Error.ERROR_OTHER, "Other client side errors."));
        ERRORS.put(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, new Error(Error.ERROR_NO_SPEECH, "No speech input."));
        ERRORS.put(SpeechRecognizer.ERROR_NO_MATCH, new Error(Error.ERROR_OTHER, "No recognition result matched."));
        ERRORS.put(SpeechRecognizer.ERROR_RECOGNIZER_BUSY, new Error(Error.ERROR_BUSY, "RecognitionService busy."));
        ERRORS.put(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS, new Error(Error.ERROR_OTHER, "Insufficient permissions."));
    }

    private RecognizerHelper() {
        throw new UnsupportedOperationException("RecognizerHelper instances are prohibited!");
    }

    /**
     * Returns null when the Bundle has no result list or the score count differs from the result
     * count. When there are no scores, it makes up scores by position: the first hypothesis gets
     * 1.0 and the rest get 0.0.
     */
    public static Recognition convertAndroidToSKResults(Bundle results) {
        ArrayList<String> recognitionResults = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (recognitionResults == null) {
            Log.d(SpeechKit.TAG, "Recognition results are null");
            return null;
        }
        float[] confidenceScores = results.getFloatArray(CONFIDENCE_SCORES);
        // The loop below reads confidenceScores[h] for each result index, so a shorter array would
        // throw. For example, 3 results with 2 scores returns null.
        if (confidenceScores != null && confidenceScores.length != recognitionResults.size()) {
            Log.d(SpeechKit.TAG, "Result count doesn't match confidence count!");
            return null;
        }
        if (confidenceScores == null) {
            confidenceScores = new float[recognitionResults.size()];
            final int length = confidenceScores.length;
            // An empty result list gives a zero-length array and a Recognition with no hypotheses,
            // not null, unlike the partial-results path.
            if (length > 0) {
                confidenceScores[0] = 1.0f;
                if (length > 1) {
                    // A new float array is already all zeros, so this loop only restates the
                    // default. For 3 results the scores end as [1.0, 0.0, 0.0].
                    for (int i = 1; i < length; ++i) {
                        confidenceScores[i] = 0.0f;
                    }
                }
            }
        }
        RecognitionHypothesis[] recognitionHypotheses = new RecognitionHypothesis[recognitionResults.size()];
        for (int h = 0; h < recognitionResults.size(); ++h) {
            String normalized = recognitionResults.get(h);
            float confidence = confidenceScores[h];
            // Splitting on a single space keeps empty words between repeated or leading spaces:
            // "hi  there" gives ["hi", "", "there"]. An empty string gives one empty word.
            String[] words = normalized.split(" ");
            RecognitionWord[] recognitionWords = new RecognitionWord[words.length];
            for (int w = 0; w < words.length; ++w) {
                // trim removes whitespace left at either end of a word, such as tabs or newlines,
                // since only spaces were split on. Every word takes its hypothesis's confidence,
                // because the platform gives no per-word scores.
                recognitionWords[w] = new RecognitionWord(words[w].trim(), confidence);
            }
            // The hypothesis keeps the whole unsplit string next to its words.
            recognitionHypotheses[h] = new RecognitionHypothesis(recognitionWords, normalized, confidence);
        }
        return new Recognition(recognitionHypotheses);
    }

    /**
     * Rejects an empty list as well as a missing one. It ignores any score array and always gives
     * confidence by position.
     */
    public static Recognition convertAndroidToSKPartialResults(Bundle results) {
        ArrayList<String> recognitionResults = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (recognitionResults == null || recognitionResults.size() == 0) {
            Log.d(SpeechKit.TAG, "Partial recognition results are null");
            return null;
        }
        RecognitionHypothesis[] recognitionHypotheses = new RecognitionHypothesis[recognitionResults.size()];
        for (int h = 0; h < recognitionResults.size(); ++h) {
            String normalized = recognitionResults.get(h);
            // For example, partial results ["a b", "a c"] get confidences 1.0 and 0.0.
            float confidence = (h == 0 ? 1.0f : 0.0f);
            String[] words = normalized.split(" ");
            RecognitionWord[] recognitionWords = new RecognitionWord[words.length];
            for (int w = 0; w < words.length; ++w) {
                recognitionWords[w] = new RecognitionWord(words[w].trim(), confidence);
            }
            recognitionHypotheses[h] = new RecognitionHypothesis(recognitionWords, normalized, confidence);
        }
        return new Recognition(recognitionHypotheses);
    }

    /**
     * Known codes return the shared instance. Any other code gets a new Error with ERROR_OTHER and
     * the platform code in the message.
     */
    public static Error androidErrorToSKError(int androidErrorCode) {
        Error error = ERRORS.get(androidErrorCode);
        if (error == null) {
            error = new Error(Error.ERROR_OTHER, "Unknown SpeechRecognizer error with code = " + androidErrorCode);
        }
        return error;
    }

    public static boolean isSupportedLanguage(String language) {
        // Matches exactly and is case-sensitive against these four tags. A null language throws
        // NullPointerException.
        return language.equals("en-EN") ||
                language.equals("ru-RU") ||
                language.equals("tr-TR") ||
                language.equals("uk-UA");
    }

    public static boolean isPlatformRecognizerAllowed() {
        return false;
    }

    /**
     * The Intent carries the caller's package, asks for partial results and sends the same
     * language tag as both the language and the language preference.
     */
    public static Intent buildIntent(String language, String packageName) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, packageName);

        // Asks the recognizer for interim Bundles, the kind that convertAndroidToSKPartialResults
        // reads.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

        // Всегда используется общая модель распознавания
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "web_search");

        // Язык передается явно
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);

        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, false);

        return intent;
    }

}
