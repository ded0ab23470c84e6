/*
 * Shows a wait layout in the speech dialog style while the activity works, and both back and
 * cancellation forward to the activity's cancel.
 */
package ru.yandex.speechkit.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

@SuppressWarnings("deprecation")
public class WaitDialog extends Dialog {
    private final RecognizerActivity recognizerActivity;
    private final ResourceRegistery R;

    public WaitDialog(Context context, RecognizerActivity recognizerActivity) {
        // The style is looked up inline because fields cannot be set before the superclass
        // constructor runs.
        super(context, ResourceRegistery.getInstance().get("style", "BrowserCommonSpeechDialog"));
        this.recognizerActivity = recognizerActivity;
        this.R = ResourceRegistery.getInstance();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.get("layout", "bro_common_speech_wait_dialog"));
        setCancelable(true);
        // Touching outside is ignored, which leaves back as the user's only way out.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(onCancelListener);
    }

    /**
     * Calls cancel without dismissing, so the dialog stays until the activity closes it.
     */
    public void onBackPressed() {
        recognizerActivity.cancel();
    }

    private final OnCancelListener onCancelListener = new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            recognizerActivity.cancel();

        }
    };
}
