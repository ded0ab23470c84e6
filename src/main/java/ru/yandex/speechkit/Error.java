/*
 * Carries an engine error as a numeric code with a message; the codes are int constants, and
 * fromCode builds an Error with a fixed text for each known code.
 */
package ru.yandex.speechkit;

import java.io.Serializable;

/**
 * Ошибка движка: код и текст. Serializable, so the GUI can return it to the calling app in an
 * Intent extra.
 */
public class Error implements Serializable {

    /**
     * The values are not contiguous; code 1 belongs to ERROR_CANCELED below.
     */
    public static final int ERROR_AUDIO = 2;
    public static final int ERROR_AUDIO_PLAYER = 3;
    public static final int ERROR_MICROPHONE = 4;
    public static final int ERROR_NETWORK = 7;
    public static final int ERROR_SERVER = 8;
    public static final int ERROR_NO_SPEECH = 10;
    public static final int ERROR_NOT_AVAILABLE = 12;
    public static final int ERROR_BUSY = 13;
    public static final int ERROR_OTHER = 14;

    /**
     * The user canceled the operation.
     */
    public static final Error ERROR_CANCELED = new Error(1, "Canceled.");

    private final int code;
    private final String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Creates an Error with the standard text of the code.
     */
    public static Error fromCode(int code) {
        // Codes without a case, such as ERROR_OTHER, get a text built from the number:
        // fromCode(14) gives the message "Error 14.".
        switch (code) {
            case ERROR_AUDIO: return new Error(code, "Audio error.");
            case ERROR_AUDIO_PLAYER: return new Error(code, "Audio player error.");
            case ERROR_MICROPHONE: return new Error(code, "Microphone is not available.");
            case ERROR_NETWORK: return new Error(code, "Network error.");
            case ERROR_SERVER: return new Error(code, "Server error.");
            case ERROR_NO_SPEECH: return new Error(code, "No speech detected.");
            case ERROR_NOT_AVAILABLE: return new Error(code, "Not available.");
            case ERROR_BUSY: return new Error(code, "Busy.");
            default: return new Error(code, "Error " + code + ".");
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Example: fromCode(7).toString() returns "Error 7: Network error.".
        return "Error " + code + ": " + message;
    }
}
