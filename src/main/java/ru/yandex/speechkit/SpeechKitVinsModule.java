/*
 * Connects a native VINS module to the VinsModule interface. The constructor creates a native
 * listener first, then a native module bound to it, and keeps both ids. Every public query or
 * command passes the module id to a matching native method. Recording, recognition, synthesis,
 * playback and error events arrive through the private internal* methods. Each of those posts a
 * runnable to the Handler built in the constructor, so listener calls run on that Handler's thread
 * in posting order. Both native objects stay alive until finalize destroys them, module first and
 * listener second.
 */
package ru.yandex.speechkit;

import android.os.Handler;
import android.util.Log;

public class SpeechKitVinsModule implements VinsModule {
    private static final String TAG = "SpeechKitVinsModule";
    
    /**
     * Receives every event, and is called only from runnables posted to handler, never directly
     * from an internal* method.
     */
    SpeechKitVinsModuleListener listener;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread
     * running the constructor. That thread must have a Looper, or construction throws.
     */
    Handler handler;
    
    /**
     * Ids returned by the native create calls. The module id goes to every later native call; the
     * listener id is handed to the module once, at creation.
     */
    long nativeListenerId;
    long nativeModuleId;
    
    private native long createNativeListener();
    private native void destroyNativeListener(long id);
    private native long createNativeModule(String language, String model, long listenerId);
    private native void destroyNativeModule(long id);

    private native void nativeStartRecognition(long moduleId);
    private native void nativeStopRecognition(long moduleId);

    private native void nativeStartPlaying(long moduleId);
    private native void nativeCancelVocalization(long moduleId);
    private native String nativeGetName(long moduleId);
    private native String nativeGetVersion(long moduleId);
    private native String nativeGetData(long moduleId);

    private native boolean nativeIsSequential(long moduleId);
    private native void nativeOnCommand(long moduleId, String command, String contents);
    
    public static SpeechKitVinsModule create(String language, String model, SpeechKitVinsModuleListener listener) {
        return new SpeechKitVinsModule(language, model, listener);
    }

    public SpeechKitVinsModule(String language, String model, SpeechKitVinsModuleListener listener) {
        // Obtained before any native call and its result discarded, so only the side effects of
        // getInstance matter here.
        SpeechKit.getInstance();
        this.handler = new Handler();
        this.listener = listener;
        // Order matters: the listener must exist first because its id is an argument to
        // createNativeModule on the next line.
        this.nativeListenerId = createNativeListener();
        this.nativeModuleId = createNativeModule(language, model, nativeListenerId);
    }

    @Override
    public String getName() {
        return nativeGetName(nativeModuleId);
    }

    @Override
    public String getVersion() {
        return nativeGetVersion(nativeModuleId);
    }
    
    @Override
    public String getData() {
        return nativeGetData(nativeModuleId);
    }
    
    @Override
    public boolean isSequential() {
        return nativeIsSequential(nativeModuleId);
    }

    @Override
    public void onCommand(String command, String contents) {
        nativeOnCommand(nativeModuleId, command, contents);
    }
    
    public void startRecognition() {
        nativeStartRecognition(nativeModuleId);
    }
    
    public void stopRecognition() {
        nativeStopRecognition(nativeModuleId);
    }
    
    public void startPlaying() {
        Log.v(TAG, "startPlaying()");
        nativeStartPlaying(nativeModuleId);
    }
    
    public void cancelVocalization() {
        nativeCancelVocalization(nativeModuleId);
    }
    
    /**
     * Carries the outer module into each posted runnable so the callback can pass it to the
     * listener as the event source; the value equals SpeechKitVinsModule.this.
     */
    private abstract class MyRunnable implements Runnable {
        protected SpeechKitVinsModule module;

        public MyRunnable(SpeechKitVinsModule module) {
            this.module = module;
        }
    }
    
    /**
     * Posting instead of calling the listener directly moves the callback off the caller's thread
     * onto handler's thread; the same pattern repeats in every internal* method below.
     */
    private void internalOnStartRecording() {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onStartRecording(module);
            }
        });
    }

    private void internalOnFinishRecording() { 
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onFinishRecording(module);
            }
        });
    }

    private void internalOnRecordSoundData(final byte[] data) {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onRecordSoundData(module, data);
            }
        });
    }

    private void internalOnUpdatePower(final float power) {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onUpdatePower(module, power);
            }
        });
    }

    /**
     * The recognition and the end-of-utterance flag are captured as finals and handed to the
     * listener unchanged.
     */
    private void internalOnPartialResults(final Recognition results, final boolean endOfUtterance) {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onPartialResults(module, results, endOfUtterance);
            }
        });
    }

    private void internalWillStartPlaying() {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.willStartPlaying(module);
            }
        });
    }

    private void internalOnSynthesisDone() {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onSynthesisDone(module);
            }
        });
    }

    private void internalOnStartPlaying() {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onStartPlaying(module);
            }
        });
    }

    private void internalOnFinishPlaying() {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onFinishPlaying(module);
            }
        });
    }

    /**
     * Errors follow the same posted path as other events, so onError is ordered after any event
     * posted before it.
     */
    private void internalOnError(final Error error) {
        handler.post(new MyRunnable(this) {
            @Override
            public void run() {
                listener.onError(module, error);
            }
        });
    }
    
    /**
     * Destroys the module before the listener it was given at creation. This runs only when the
     * garbage collector finalizes the object, so the native objects outlive the last Java
     * reference for an unspecified time.
     */
    @Override
    protected void finalize() {
        destroyNativeModule(nativeModuleId);
        destroyNativeListener(nativeListenerId);
    }
}
