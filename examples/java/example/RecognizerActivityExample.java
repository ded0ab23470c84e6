/*
 * Drives RecognizerActivity end to end inside a Robolectric test. It grants the recording
 * permission, configures SpeechKit and queues the WAV's PCM on the stub microphone, then builds
 * the activity from an Intent and pumps the main looper. On each pass, screen takes a text
 * snapshot of what the activity shows, and the snapshot is printed only when it changes. The run
 * ends when the activity finishes, and then its result code and extras are printed. It also ends
 * when an error fragment or results dialog appears, because those stay on screen until a user
 * acts.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import enginestub.Microphone;
import enginestub.Wav;
import ru.yandex.speechkit.SpeechKit;
import ru.yandex.speechkit.gui.RecognizerActivity;
import ru.yandex.speechkit.gui.ResourceRegistery;
import ru.yandex.speechkit.gui.ResultsDialog;
import ru.yandex.speechkit.gui.fragment.ErrorFragment;
import ru.yandex.speechkit.gui.util.ConfigUtil;

/**
 * A host app of the recognition GUI, run under Robolectric (see README): it starts
 * RecognizerActivity by an Intent, with the 16 kHz mono WAV of -Dlisten as the microphone, and
 * prints each screen and the result the activity returns. -DresultsList=true lists the hypotheses.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognizerActivityExample {

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The permission is granted before the activity starts because the recognizer it creates
        // in onCreate needs the microphone; RecognizerTest shows that without it the engine
        // reports ERROR_MICROPHONE.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechKit.getInstance().configure(application, "example-api-key");
        // The audio must be queued before setup(), since onCreate starts recording at once.
        Microphone.feed(Wav.read(Path.of(System.getProperty("listen"))).pcm);
        // Read by the activity's listener when recognition is done: true shows a ResultsDialog of
        // all hypotheses instead of finishing with the best text.
        ConfigUtil.showResultsList = Boolean.getBoolean("resultsList");

        Intent intent = new Intent(application, RecognizerActivity.class)
                .putExtra(RecognizerActivity.EXTRA_LANGUAGE, System.getProperty("language", "en-EN"))
                .putExtra(RecognizerActivity.EXTRA_MODEL, "general");
        // setup() runs the lifecycle through onCreate, which shows WaitDialog and starts the
        // recognizer.
        RecognizerActivity activity = Robolectric.buildActivity(RecognizerActivity.class, intent).setup().get();
        String screen = "";
        while (true) {
            // The Recognizer posts its callbacks to the main looper, so they run only here; the
            // short sleep below gives the engine time to produce more.
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.isFinishing()) {
                break;
            }
            String shown = screen(activity);
            if (!shown.equals(screen)) {
                screen = shown;
                System.out.println("screen: " + screen);
                // Both screens wait for input that nothing here gives, so the loop would never see
                // the activity finish.
                if (screen.startsWith("ErrorFragment") || screen.startsWith("ResultsDialog")) {
                    return; // waits on the user
                }
            }
            Thread.sleep(10);
        }
        // In the shown activity code, finishing goes through onRecognitionDoneInternal or
        // onErrorInternal, and both call setResult before finish, so the result intent is set
        // here.
        Bundle extras = shadowOf(activity).getResultIntent().getExtras();
        // Any code other than RESULT_OK is printed as RESULT_ERROR.
        System.out.println("result code: " + (shadowOf(activity).getResultCode() == RecognizerActivity.RESULT_OK
                ? "RESULT_OK" : "RESULT_ERROR"));
        for (String key : extras.keySet()) {
            System.out.println("extra " + key + ": " + extras.get(key));
        }
    }

    /**
     * Describes the top of the UI as one line, e.g. ResultsDialog "hello world" "hello word", then
     * any other showing dialog by class name, then an ErrorFragment with its title and code, else
     * "none".
     */
    private static String screen(RecognizerActivity activity) {
        ResourceRegistery R = ResourceRegistery.getInstance();
        // Only the most recently created dialog is checked; one dismissed by dismissDialogs
        // reports isShowing false and falls through to the fragment check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof ResultsDialog && dialog.isShowing()) {
            ListView list = dialog.findViewById(R.get("id", "bro_common_speech_list"));
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                items.append(" \"").append(list.getAdapter().getItem(i)).append('"');
            }
            return "ResultsDialog" + items;
        }
        if (dialog != null && dialog.isShowing()) {
            return dialog.getClass().getSimpleName();
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.get("id", "ysk_fragment_container"));
        // getView() is null until the fragment's view exists, so an ErrorFragment without a view
        // still reads as "none" and is caught on a later pass.
        if (fragment instanceof ErrorFragment && fragment.getView() != null) {
            TextView title = fragment.getView().findViewById(R.get("id", "fragment_title"));
            return "ErrorFragment \"" + title.getText() + "\" (error " + ((ErrorFragment) fragment).getError().getCode() + ")";
        }
        return "none";
    }
}
