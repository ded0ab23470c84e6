/*
 * Drives RecognizerActivity under Robolectric, feeding speech to the fake microphone, and checks
 * which dialog or fragment shows and what result the activity finishes with. start() launches the
 * activity for en-EN and the general model. dialog() reads the latest shown dialog, and views are
 * found by name through ResourceRegistery. Before each test, configure grants recording, sets up
 * SpeechKit and turns the results list off, so only a test that wants the list switches it on.
 * Tests that feed no speech reach the error screen, and they use it to exercise retry, cancel and
 * the language picker.
 */
package ru.yandex.speechkit.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.yandex.speechkit.TestSupport.waitFor;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import enginestub.Microphone;
import ru.yandex.speechkit.SpeechKit;
import ru.yandex.speechkit.TestSupport;
import ru.yandex.speechkit.gui.fragment.ErrorFragment;
import ru.yandex.speechkit.gui.fragment.LanguageFragment;
import ru.yandex.speechkit.gui.util.ConfigUtil;
import ru.yandex.speechkit.gui.view.LanguageView;

@RunWith(RobolectricTestRunner.class)
public class RecognizerActivityTest {
    /**
     * Resolves resource ids at run time by type and name; the tests look up every view and
     * drawable through it.
     */
    private final ResourceRegistery R = ResourceRegistery.getInstance();

    @Before
    public void configure() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechKit.getInstance().configure(application, "api-key");
        // The flag is static, so it would carry over from a test that set it unless it is reset
        // here.
        ConfigUtil.showResultsList = false;
    }

    private RecognizerActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognizerActivity.class)
                .putExtra(RecognizerActivity.EXTRA_LANGUAGE, "en-EN")
                .putExtra(RecognizerActivity.EXTRA_MODEL, "general");
        // setup() brings the activity to the resumed, visible state before the test inspects it.
        return Robolectric.buildActivity(RecognizerActivity.class, intent).setup().get();
    }

    private static Dialog dialog() {
        // The latest dialog changes as the activity moves from waiting to searching to results, so
        // each call reads it afresh.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void speechFinishesWithTheRecognizedText() throws Exception {
        Microphone.feed(TestSupport.speech("hello world"));
        RecognizerActivity activity = start();
        // The first dialog shown has to be the wait dialog, before the search dialog replaces it.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof WaitDialog);
        waitFor(() -> dialog() instanceof SearchDialog && dialog().isShowing());
        // The short speech ends by itself, so the activity finishes with no click.
        waitFor(activity::isFinishing);

        assertEquals(RecognizerActivity.RESULT_OK, shadowOf(activity).getResultCode());
        String text = shadowOf(activity).getResultIntent().getStringExtra(RecognizerActivity.EXTRA_RESULT);
        assertFalse(text.isEmpty());
        // Finishing has to dismiss the search dialog.
        assertFalse(dialog().isShowing());
    }

    private void click(String id) {
        // Only the latest dialog is searched, so the id must belong to the dialog currently shown.
        dialog().findViewById(R.get("id", id)).performClick();
    }

    private ru.yandex.speechkit.Error resultError(RecognizerActivity activity) {
        assertEquals(RecognizerActivity.RESULT_ERROR, shadowOf(activity).getResultCode());
        // The error is carried as a Serializable extra under EXTRA_ERROR, next to the RESULT_ERROR
        // code checked first.
        return (ru.yandex.speechkit.Error) shadowOf(activity).getResultIntent()
                .getSerializableExtra(RecognizerActivity.EXTRA_ERROR);
    }

    @Test
    public void readyFinishesRecordingAndCancelCancels() throws Exception {
        byte[] longSpeech = TestSupport.longSpeech("hello world");
        Microphone.feed(longSpeech);
        RecognizerActivity activity = start();
        waitFor(() -> dialog() instanceof SearchDialog && dialog().isShowing());
        // Lets the long speech run into the recognizer for a while before the rings are drawn and
        // Ready is clicked.
        Thread.sleep(1500);
        CirclesAnimationView circles = dialog().findViewById(R.get("id", "bro_common_speech_titles"));
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        circles.onDraw(canvas); // a frame while listening sets the rings playing
        click("bro_common_speech_ready");
        waitFor(() -> dialog().findViewById(R.get("id", "bro_common_speech_ready")).getVisibility() == View.GONE);
        // The flag is cleared before a frame is drawn after recording ends, so it shows only
        // whether that frame asks for another one.
        shadowOf(circles).clearWasInvalidated();
        circles.onDraw(canvas);
        // 100 ms of looper time gives any posted redraw a chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse("the rings stop with the recording", shadowOf(circles).wasInvalidated());
        waitFor(activity::isFinishing);
        assertEquals(RecognizerActivity.RESULT_OK, shadowOf(activity).getResultCode());

        // The cancel path runs twice, through the Cancel button and through the dialog's back
        // press, and both must finish with ERROR_CANCELED.
        for (boolean byBack : new boolean[]{false, true}) {
            Microphone.feed(longSpeech);
            RecognizerActivity canceled = start();
            waitFor(() -> dialog() instanceof SearchDialog && dialog().isShowing());
            if (byBack) {
                dialog().onBackPressed();
            } else {
                click("bro_common_speech_cancel");
            }
            // A single idle is enough here: the cancel has to finish the activity without any wait
            // on engine threads.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(canceled.isFinishing());
            assertEquals(ru.yandex.speechkit.Error.ERROR_CANCELED.getCode(), resultError(canceled).getCode());
        }
    }

    @Test
    public void resultsListReturnsTheTappedHypothesisOrCancels() throws Exception {
        // Switched on only for this test; configure sets it back to false before the next one.
        ConfigUtil.showResultsList = true;
        byte[] speech = TestSupport.speech("hello world");
        Microphone.feed(speech);
        RecognizerActivity activity = start();
        waitFor(() -> dialog() instanceof ResultsDialog && dialog().isShowing());
        ListView list = dialog().findViewById(R.get("id", "bro_common_speech_list"));
        // The second hypothesis is used so the result can't match the first by chance. It must be
        // non-empty and differ from item 0.
        String second = (String) list.getAdapter().getItem(1);
        assertFalse(second.isEmpty());
        assertFalse(second.equals(list.getAdapter().getItem(0)));
        // With a null convertView the adapter builds a new row. Clicking it sets the result at
        // once, with no looper run.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(RecognizerActivity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(second, shadowOf(activity).getResultIntent().getStringExtra(RecognizerActivity.EXTRA_RESULT));

        Microphone.feed(speech);
        RecognizerActivity closed = start();
        waitFor(() -> dialog() instanceof ResultsDialog && dialog().isShowing());
        click("bro_common_speech_cancel");
        // Cancel from the results list also finishes with ERROR_CANCELED.
        assertEquals(ru.yandex.speechkit.Error.ERROR_CANCELED.getCode(), resultError(closed).getCode());
    }

    private static ErrorFragment errorFragment(RecognizerActivity activity) {
        // Idles first so pending fragment transactions commit. A fragment that is found but not
        // yet resumed counts as absent.
        shadowOf(Looper.getMainLooper()).idle();
        ErrorFragment fragment = (ErrorFragment) activity.getSupportFragmentManager().findFragmentByTag(ErrorFragment.TAG);
        return fragment != null && fragment.isResumed() ? fragment : null;
    }

    private <T extends View> T view(Fragment fragment, String id) {
        // Works only once the fragment has created its view.
        return fragment.getView().findViewById(R.get("id", id));
    }

    @Test
    public void silenceShowsTheErrorScreenWithRetryAndCancel() {
        RecognizerActivity activity = start();
        // With no speech fed, recognition ends on the error screen.
        waitFor(() -> errorFragment(activity) != null);
        ErrorFragment error = errorFragment(activity);
        assertEquals("No speech detected.", this.<TextView>view(error, "fragment_title").getText().toString());

        // The icon retries: a wait or search dialog shows at once, and a new ErrorFragment then
        // replaces the old one. The identity check tells the two apart.
        view(error, "layout_icon_image").performClick();
        assertTrue(dialog() instanceof WaitDialog || dialog() instanceof SearchDialog);
        waitFor(() -> errorFragment(activity) != null && errorFragment(activity) != error);

        // main_btn retries too. Cancelling from the error screen then gives ERROR_NO_SPEECH, not
        // ERROR_CANCELED.
        view(errorFragment(activity), "main_btn").performClick();
        waitFor(() -> errorFragment(activity) != null);
        view(errorFragment(activity), "cancel_button").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ru.yandex.speechkit.Error.ERROR_NO_SPEECH, resultError(activity).getCode());
    }

    @Test
    public void chosenLanguageIsSavedAndRecognitionRestartsInIt() {
        RecognizerActivity activity = start();
        waitFor(() -> errorFragment(activity) != null);
        ImageView languageButton = view(errorFragment(activity), "language_button");
        assertEquals(View.VISIBLE, languageButton.getVisibility());
        languageButton.performClick();
        // One second of looper time lets the fragment switch settle before the picker is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Fragment languageFragment = activity.getSupportFragmentManager()
                .findFragmentById(R.get("id", "ysk_fragment_container"));
        assertTrue(languageFragment instanceof LanguageFragment);
        LanguageView languages = (LanguageView) this.<ViewGroup>view(languageFragment, "fragment_content").getChildAt(0);
        ViewGroup row = (ViewGroup) languages.getChildAt(0);
        // The picker's first row has one child per language that the general model supports.
        assertEquals(SpeechKit.getInstance().getSupportedLanguages("general").size(), row.getChildCount());
        // The swipe moves the selection from the first language to the second.
        swipeLeft(languages);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SupportedLanguage.values()[1], languages.getLanguage());
        // Tapping by ordinal relies on the row's children being in SupportedLanguage order.
        row.getChildAt(SupportedLanguage.TURKISH.ordinal()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SupportedLanguage.TURKISH, languages.getLanguage());

        view(languageFragment, "main_btn").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Confirming saves "tr" and restarts recognition, which is expected to end on the error
        // screen with ERROR_NOT_AVAILABLE.
        assertEquals("tr", ConfigUtil.getLanguage(activity));
        waitFor(() -> errorFragment(activity) != null);
        ErrorFragment error = errorFragment(activity);
        assertEquals(ru.yandex.speechkit.Error.ERROR_NOT_AVAILABLE, error.getError().getCode());
        ImageView shown = view(error, "language_button");
        // The new error screen's language button has to show the drawable made from
        // ysk_ic_lang_tr.
        assertEquals(R.get("drawable", "ysk_ic_lang_tr"), shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    private static void swipeLeft(View view) {
        // The drag starts at x=300, y=50 and moves 10 px every 10 ms over 20 moves, then lifts at
        // x=100 after 210 ms: a 200 px drag to the left.
        long start = SystemClock.uptimeMillis();
        float x = 300;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 50, 0));
        for (int i = 1; i <= 20; i++) {
            x -= 10;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, x, 50, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 210, MotionEvent.ACTION_UP, x, 50, 0));
    }
}
