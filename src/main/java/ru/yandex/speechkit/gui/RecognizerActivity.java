/*
 * Hosts one recognition at a time behind a dialog- and fragment-based UI. onCreate takes the
 * language and model from the Intent, falling back to the saved language and "general", then calls
 * start. start clears fragments and dialogs, shows WaitDialog and launches a Recognizer whose
 * events go to the inner Listener. The Listener replaces WaitDialog with SearchDialog when
 * recording begins and updates it on power changes and at the end of recording. When recognition
 * finishes, it either shows a ResultsDialog or finishes with the best text; an error replaces the
 * screen with an ErrorFragment. The recognizer field names the only run whose events count, so
 * events from a canceled or replaced run are ignored.
 */
package ru.yandex.speechkit.gui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.speechkit.Recognition;
import ru.yandex.speechkit.RecognitionHypothesis;
import ru.yandex.speechkit.Recognizer;
import ru.yandex.speechkit.gui.callback.DefaultRecognizerListener;
import ru.yandex.speechkit.gui.callback.OnCancelListener;
import ru.yandex.speechkit.gui.callback.OnLanguageChangedListener;
import ru.yandex.speechkit.gui.callback.OnRepeatRecognitionListener;
import ru.yandex.speechkit.gui.fragment.BaseFragment;
import ru.yandex.speechkit.gui.fragment.ErrorFragment;
import ru.yandex.speechkit.gui.util.ConfigUtil;

/**
 * Экран распознавания. Запускается приложением через Intent с языком и моделью; возвращает
 * распознанный текст (RESULT_OK, EXTRA_RESULT) или ошибку (RESULT_ERROR, EXTRA_ERROR).
 */
public class RecognizerActivity extends FragmentActivity
        implements OnCancelListener, OnRepeatRecognitionListener, OnLanguageChangedListener {

    public static final String EXTRA_LANGUAGE = "ru.yandex.speechkit.gui.extra.LANGUAGE";
    public static final String EXTRA_MODEL = "ru.yandex.speechkit.gui.extra.MODEL";
    public static final String EXTRA_RESULT = "ru.yandex.speechkit.gui.extra.RESULT";
    public static final String EXTRA_ERROR = "ru.yandex.speechkit.gui.extra.ERROR";
    /**
     * RESULT_FIRST_USER is the first result code Android leaves to apps, so it cannot clash with
     * RESULT_OK or RESULT_CANCELED.
     */
    public static final int RESULT_ERROR = RESULT_FIRST_USER;

    /**
     * Resolves to "en-EN" through SupportedLanguage.
     */
    private static final String DEFAULT_LANGUAGE = SupportedLanguage.getLanguageCode("en");
    private static final String DEFAULT_MODEL = "general";

    private ResourceRegistery R;
    private String language;
    private String model;
    private Recognizer recognizer;
    private WaitDialog waitDialog;
    private SearchDialog searchDialog;
    /**
     * When true, Back cancels and finishes with ERROR_CANCELED; when false, FragmentActivity
     * handles Back.
     */
    private boolean finishOnBackPressed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are looked up by name at run time, so this must be set before setContentView
        // and every later R.get.
        R = ResourceRegistery.getInstance();
        setContentView(R.get("layout", "speechkit_recognizer_activity"));
        ConfigUtil.setDeviceType(this);

        // An Intent extra takes priority; without one, the language saved by ConfigUtil is used.
        language = getIntent().getStringExtra(EXTRA_LANGUAGE);
        if (language == null) {
            language = savedLanguage();
        }
        model = getIntent().getStringExtra(EXTRA_MODEL);
        if (model == null) {
            model = DEFAULT_MODEL;
        }
        start();
    }

    private String savedLanguage() {
        // Maps the saved GUI code, e.g. "uk" to "uk-UA"; an unknown or missing code gives null and
        // so the default.
        String saved = SupportedLanguage.getLanguageCode(ConfigUtil.getLanguage(this));
        return saved == null ? DEFAULT_LANGUAGE : saved;
    }

    public String getModel() {
        return model;
    }

    /**
     * Starts a new recognition on a clean screen: WaitDialog until recording begins.
     */
    public void start() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops the whole back stack at once, so fragments added during earlier runs do not stay
        // under the new one.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment current = fragmentManager.findFragmentById(R.get("id", "ysk_fragment_container"));
        // Fragments committed without the back stack, such as the ErrorFragment from
        // Listener.onError, survive the pop and are removed here; commitNow applies the removal
        // before the dialog appears.
        if (current != null) {
            fragmentManager.beginTransaction().remove(current).commitNow();
        }
        dismissDialogs();
        waitDialog = new WaitDialog(this, this);
        waitDialog.show();
        // The new Recognizer becomes the current one, so callbacks still queued from a previous
        // run fail the r == recognizer checks in Listener.
        recognizer = Recognizer.create(language, model, new Listener());
        recognizer.start();
    }

    public void finishRecording() {
        // Does nothing once the run is done, canceled or failed, because those paths set
        // recognizer to null.
        if (recognizer != null) {
            recognizer.finishRecording();
        }
    }

    /**
     * Cancels recognition and finishes with ERROR_CANCELED.
     */
    public void cancel() {
        if (recognizer != null) {
            recognizer.cancel();
            // Clearing the field makes any callback still posted by the canceled run be ignored.
            recognizer = null;
        }
        // Canceling finishes through the same path as engine errors, so the caller gets
        // RESULT_ERROR with ERROR_CANCELED in EXTRA_ERROR.
        onErrorInternal(ru.yandex.speechkit.Error.ERROR_CANCELED);
    }

    public void onRecognitionDoneInternal(String text) {
        dismissDialogs();
        // Dialogs are dismissed first so none is left showing after the activity finishes.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        finish();
    }

    public void onErrorInternal(ru.yandex.speechkit.Error error) {
        dismissDialogs();
        // Error is Serializable, which is what lets it travel in the Intent as an extra.
        setResult(RESULT_ERROR, new Intent().putExtra(EXTRA_ERROR, error));
        finish();
    }

    public void setFinishOnBackPressed(boolean finishOnBackPressed) {
        this.finishOnBackPressed = finishOnBackPressed;
    }

    @Override
    public void onBackPressed() {
        if (finishOnBackPressed) {
            cancel();
        } else {
            super.onBackPressed();
        }
    }

    public void switchFragment(BaseFragment frag, boolean addToBackStack, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.get("id", "ysk_fragment_container"), frag, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commitAllowingStateLoss lets the switch go through even after the state was saved, for
        // example when an error arrives in the background; such a change may be lost if the
        // activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The bar's cancel: finishes with the shown error, or with ERROR_CANCELED.
     */
    @Override
    public void onCancel(boolean byUser) {
        // Looked up by tag, so only a fragment committed with ErrorFragment.TAG counts; its error
        // is returned instead of ERROR_CANCELED.
        ErrorFragment errorFragment = (ErrorFragment) getSupportFragmentManager().findFragmentByTag(ErrorFragment.TAG);
        if (errorFragment != null) {
            onErrorInternal(errorFragment.getError());
        } else {
            cancel();
        }
    }

    @Override
    public void onRepeatRecognition() {
        start();
    }

    @Override
    public void onLanguageChanged() {
        // Re-reads the saved language, so a language passed in the Intent is replaced by the one
        // from ConfigUtil.
        language = savedLanguage();
        start();
    }

    private void dismissDialogs() {
        dismiss(waitDialog);
        dismiss(searchDialog);
        // Clearing both fields makes later power and recording-done events skip the dialog
        // updates.
        waitDialog = null;
        searchDialog = null;
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private class Listener extends DefaultRecognizerListener {
        @Override
        public void onRecordingBegin(Recognizer r) {
            // Ignores events from any Recognizer other than the current one.
            if (r != recognizer) {
                return;
            }
            dismissDialogs();
            searchDialog = new SearchDialog(RecognizerActivity.this, RecognizerActivity.this);
            searchDialog.show();
            searchDialog.showAsListening();
        }

        @Override
        public void onPowerUpdated(Recognizer r, float power) {
            if (r == recognizer && searchDialog != null) {
                searchDialog.onPowerUpdated(power);
            }
        }

        @Override
        public void onSpeechEnds(Recognizer r) {
            // End of speech is shown the same way as end of recording: the dialog switches to
            // recognizing.
            onRecordingDone(r);
        }

        @Override
        public void onRecordingDone(Recognizer r) {
            if (r == recognizer && searchDialog != null) {
                searchDialog.showAsRecognizingInProgress();
            }
        }

        @Override
        public void onRecognitionDone(Recognizer r, Recognition recognition) {
            if (r != recognizer) {
                return;
            }
            // Cleared first so stray events from the finished run, and later finishRecording
            // calls, are ignored.
            recognizer = null;
            // With the list on, the activity stays open on the ResultsDialog instead of finishing.
            if (ConfigUtil.showResultsList) {
                dismissDialogs();
                List<String> results = new ArrayList<String>();
                for (RecognitionHypothesis hypothesis : recognition.getHypotheses()) {
                    results.add(hypothesis.getNormalized());
                }
                new ResultsDialog(RecognizerActivity.this, RecognizerActivity.this, results).show();
            } else {
                // Only the first hypothesis is returned; an empty result returns an empty string.
                onRecognitionDoneInternal(recognition.getBestResultText());
            }
        }

        @Override
        public void onError(Recognizer r, ru.yandex.speechkit.Error error) {
            if (r != recognizer) {
                return;
            }
            recognizer = null;
            dismissDialogs();
            // The error is shown rather than returned, and onCancel later returns it from this
            // fragment; since it is not on the back stack, start removes it explicitly.
            switchFragment(ErrorFragment.newInstance(error.getMessage(), "ysk_ic_error", error),
                    false, ErrorFragment.TAG);
        }
    }
}
