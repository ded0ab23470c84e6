/*
 * Sets up a process-wide native VINS client. initialize builds a NativeListener holding the Java
 * listener and a Handler, creates its native counterpart, and passes that id with the language to
 * nativeInitialize. Modules are added and removed, and requests sent, through static native
 * methods that each return an Error. Error events come back through onErrorInternal and are posted
 * to the Handler, so onError runs on the thread that called initialize.
 */
package ru.yandex.speechkit;

import android.os.Handler;

public class VinsClient {
    private static class NativeListener {
        private VinsClientListener listener;
        private Handler handler;
        private long id;
        
        private native long createNative();
        private native void destroyNative(long id);
        
        private NativeListener() {
        }
        
        /**
         * The Handler is created here, so create must run on a thread with a Looper; the native
         * object is created last, after handler and listener are set.
         */
        public static NativeListener create(VinsClientListener listener) {
            NativeListener result = new NativeListener();
            result.handler = new Handler();
            result.listener = listener;
            result.id = result.createNative();
            return result;
        }
        
        public long getId() {
            return id;
        }
        
        /*
         * Сигнатура нативных методов-обработчиков событий
         */
        
        @SuppressWarnings("unused")
        public void onErrorInternal(final Error error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        }
        
        @Override
        protected void finalize() {
            destroyNative(id);
        }
    }
    
    /**
     * Held statically so the listener stays reachable while native code uses its id; a second
     * initialize replaces it and leaves the old one to be finalized.
     */
    private static NativeListener nativeListener;
    private static native void nativeInitialize(long id, String language);
    public static native Error addModule(VinsModule module);
    public static native Error removeModule(VinsModule module);
    public static native Error sendRequest();
    
    public static void initialize(VinsClientListener listener, String language) {
        SpeechKit.getInstance();
        nativeListener = NativeListener.create(listener);
        nativeInitialize(nativeListener.getId(), language);
    }
}
