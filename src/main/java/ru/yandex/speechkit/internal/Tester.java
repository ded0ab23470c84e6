/*
 * Holds a LogListener given at construction and forwards each string passed to print to it.
 */
package ru.yandex.speechkit.internal;

public class Tester {

    private LogListener log_listener;

    public Tester(LogListener listener) {
        this.log_listener = listener;
    }

    // Implemented in the native library.
    public native void call();

    public void print(final String text) {
        // A null listener from the constructor throws NullPointerException here.
        this.log_listener.onTextReceived(text);
    }

    public interface LogListener {
        void onTextReceived(String text);
    }
}
