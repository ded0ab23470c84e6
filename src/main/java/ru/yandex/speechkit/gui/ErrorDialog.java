/*
 * Shows a recognition error with a message and two buttons. Repeat marks a retry and restarts
 * recognition through the activity, while cancel closes the dialog the same way as back. When the
 * dialog stops, the stored error is handed to the activity unless a retry was marked, so every
 * close path except repeat reports it.
 */
package ru.yandex.speechkit.gui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class ErrorDialog extends Dialog {
    private final ru.yandex.speechkit.Error error;
    private final ResourceRegistery R;
    private final RecognizerActivity recognizerActivity;
    private static final String TAG = "SpeechKit.ErrorDialog";
    private boolean nextTry;

    public ErrorDialog(Context context, RecognizerActivity activity, ru.yandex.speechkit.Error error, int messageTextId) {
        super(context);
        Log.d(TAG, "ErrorDialog");
        recognizerActivity = activity;
        this.error = error;
        R = ResourceRegistery.getInstance();

        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.get("layout", "bro_common_speech_error_dialog"));
        TextView titleTextView = (TextView) findViewById(R.get("id", "bro_common_speech_title"));
        // The id is a string resource, so the text comes from resources rather than being shown as
        // a number.
        titleTextView.setText(messageTextId);
        initButtons();
    }

    private void initButtons() {
        Log.d(TAG, "InitButtons");
        Button repeat = (Button) findViewById(R.get("id", "bro_common_speech_repeat"));
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onRepeatClick");
                // Marks a retry so onStop does not report the error.
                nextTry = true;
                recognizerActivity.start();
            }
        });
        Button cancel = (Button) findViewById(R.get("id", "bro_common_speech_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onCancelClick");
                // Goes through onBackPressed so that cancel and back share one dismiss path.
                onBackPressed();
            }
        });
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        // Any other way of closing, including cancel and back, passes the error to the activity.
        if (!nextTry) {
            recognizerActivity.onErrorInternal(error);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        dismiss();
    }
}
