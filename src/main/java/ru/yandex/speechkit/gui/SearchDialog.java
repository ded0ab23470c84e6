/*
 * Shows the recording state for RecognizerActivity. While listening it shows a ready button and
 * animated rings; once recognition runs it switches to a wait title with an animated progress
 * view. The ready button, the cancel button and a cancel by back are forwarded to the activity.
 * onPowerUpdated turns sound levels into rings on CirclesAnimationView, accepting at most one
 * level per 100 ms.
 */
package ru.yandex.speechkit.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class SearchDialog extends Dialog {
    private final RecognizerActivity recognizerActivity;
    private View progress;
    private ImageView image;
    private TextView title;
    private Button readyButton;
    private CirclesAnimationView circles;
    private Animation progressAnimation;
    private static final long RMS_DELAY = 100L;
    
    /**
     * Time of the last accepted power update; it starts at 0, so the first update always passes.
     */
    private long rmsTime;
    
    private static String TAG = "SpeechKit.SearchDialog";
    private final ResourceRegistery R;

    public SearchDialog(Context context, RecognizerActivity recognizerActivity) {
        super(context);
        this.recognizerActivity = recognizerActivity;
        R = ResourceRegistery.getInstance();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.get("layout", "bro_common_speech_search_dialog"));
        setCancelable(true);
        // Outside touches do not cancel, but back does through setCancelable(true), which reaches
        // onCancelListener.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(onCancelListener);

        readyButton = (Button) findViewById(R.get("id", "bro_common_speech_ready"));
        readyButton.setOnClickListener(readyButtonListener);
        Button cancelButton = (Button) findViewById(R.get("id", "bro_common_speech_cancel"));
        cancelButton.setOnClickListener(cancelButtonListener);
        progress = findViewById(R.get("id", "bro_common_speech_progress"));
        image = (ImageView) findViewById(R.get("id", "bro_common_speech_mic_back"));
        title = (TextView) findViewById(R.get("id", "bro_common_speech_title"));
        circles = (CirclesAnimationView) findViewById(R.get("id", "bro_common_speech_titles"));

        progressAnimation = AnimationUtils.loadAnimation(context,
                R.get("anim", "bro_common_speech_mic_animation"));
    }

    private final View.OnClickListener readyButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recognizerActivity.finishRecording();
        }
    };

    private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recognizerActivity.cancel();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        
        // Gives the rings the mic image, so minRadius sits just outside it, and restarts the frame
        // loop each time the dialog is shown.
        circles.setImage(image);
        circles.playAnimation();
        
        // Shown again on every start because showAsRecognizingInProgress hides it.
        readyButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the progress animation when the dialog is hidden so it does not keep running.
        progress.clearAnimation();
    }

    public void showAsRecognizingInProgress() {
        title.setText(R.get("string", "bro_common_speech_dialog_wait"));
        progress.setVisibility(View.VISIBLE);
        progress.startAnimation(progressAnimation);
        // Stops the rings and hides the ready button so recording cannot be finished again from
        // this state.
        circles.stopAnimation();
        readyButton.setVisibility(View.GONE);
    }

    public void showAsListening() {
        title.setText(R.get("string", "bro_common_speech_dialog_hint"));
        image.setVisibility(View.VISIBLE);
        progress.setVisibility(View.INVISIBLE);
    }

    private final OnCancelListener onCancelListener = new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            recognizerActivity.cancel();
        }
    };

    public void onPowerUpdated(float power) {
        long currTime = System.currentTimeMillis();

        // Throttle: after an accepted update at 1000 ms, one at 1040 is dropped (40 < 100) and one
        // at 1120 is accepted.
        if(currTime - rmsTime < RMS_DELAY) {
            return;
        }
        rmsTime = currTime;

        // Clamps to 0..1; a negative level becomes 0, which also resets the running average inside
        // addCircle.
        if(power < 0f) {
            power = 0f;
        } else if(power > 1.0f) {
            power = 1.0f;
        }

        circles.addCircle(power);
    }
}
