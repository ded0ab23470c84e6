/*
 * Exercises the library's two engines directly, without the GUI: speak synthesizes and plays text
 * while capturing what reaches the audio track, and recognize runs a Recognizer over PCM queued on
 * the stub microphone. Both start asynchronous work whose listener callbacks are posted to the
 * main looper. Each then calls runMainLooperUntilDone, which pumps that looper until a terminal
 * callback sets the shared done flag. done is reset before each start so the flag left by speaking
 * cannot end recognition early.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import enginestub.Microphone;
import enginestub.Wav;
import ru.yandex.speechkit.Error;
import ru.yandex.speechkit.Recognition;
import ru.yandex.speechkit.RecognitionHypothesis;
import ru.yandex.speechkit.RecognitionWord;
import ru.yandex.speechkit.Recognizer;
import ru.yandex.speechkit.RecognizerListener;
import ru.yandex.speechkit.SpeechKit;
import ru.yandex.speechkit.Synthesis;
import ru.yandex.speechkit.Vocalizer;
import ru.yandex.speechkit.VocalizerListener;

/**
 * Library example, run under Robolectric (see README): speaks the text of -Dsay with Vocalizer and
 * writes what the speaker played to the WAV file of -Dspeaker; recognizes the 16 kHz mono WAV of
 * -Dlisten with Recognizer. Prints the listeners' events.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechKitExample {
    /**
     * Set by the terminal callbacks (playing done, recognition done or any error) and polled by
     * runMainLooperUntilDone.
     */
    private volatile boolean done;

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SpeechKit.getInstance().configure(application, "example-api-key");
        // Each step runs only when its system property is set, so either can be used alone.
        if (System.getProperty("say") != null) {
            speak(System.getProperty("say"), Path.of(System.getProperty("speaker", "speaker.wav")));
        }
        if (System.getProperty("listen") != null) {
            // Granted only for recognition; speaking does not touch the microphone.
            shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
            recognize(Wav.read(Path.of(System.getProperty("listen"))));
        }
    }

    private void speak(String text, Path speakerFile) throws Exception {
        final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
        // Every buffer written to an AudioTrack is appended in write order, so the stream holds
        // the played PCM back to back.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> speaker.write(data, 0, data.length));
        // A one-element array lets the anonymous listener hand the sample rate back to this
        // method; it stays 0 if onSynthesisDone never runs.
        final int[] sampleRate = new int[1];
        Vocalizer vocalizer = Vocalizer.createVocalizer(Vocalizer.Language.ENGLISH, text, true);
        vocalizer.setListener(new VocalizerListener() {
            @Override public void onSynthesisBegin(Vocalizer v) { print("synthesis begin"); }
            @Override public void onSynthesisDone(Vocalizer v, Synthesis synthesis) {
                sampleRate[0] = synthesis.getAudio().getSoundInfo().getSampleRate();
                print("synthesis done: " + synthesis.getAudio().getSoundInfo().getSampleCount()
                        + " samples at " + sampleRate[0] + " Hz");
            }
            @Override public void onPlayingBegin(Vocalizer v) { print("playing begin"); }
            @Override public void onPlayingDone(Vocalizer v) {
                print("playing done");
                done = true;
            }
            @Override public void onVocalizerError(Vocalizer v, Error error) {
                print("error: " + error);
                done = true;
            }
        });
        // Reset before start so a previous operation's flag cannot end this wait at once.
        done = false;
        vocalizer.start();
        runMainLooperUntilDone();
        // No file is written when nothing was played, for example after a vocalizer error.
        if (speaker.size() > 0) {
            // The played bytes are paired with the rate reported by onSynthesisDone.
            Wav played = new Wav(speaker.toByteArray(), sampleRate[0]);
            played.write(speakerFile);
            print("speaker played " + played.sampleCount() + " samples, written to " + speakerFile);
        }
    }

    private void recognize(Wav wav) throws Exception {
        // Only the rate is checked: a 44100 Hz file stops here with a message and no recognition
        // runs.
        if (wav.sampleRate != 16000) {
            print("the WAV must be 16 kHz mono, not " + wav.sampleRate + " Hz");
            return;
        }
        // The PCM is queued before create and start, so recording reads it from the beginning.
        Microphone.feed(wav.pcm);
        done = false;
        Recognizer.create("en-EN", "general", new RecognizerListener() {
            // Running total of the recorded chunk sizes, printed at onRecordingDone.
            private int soundBytes;

            @Override public void onRecordingBegin(Recognizer r) { print("recording begin"); }
            @Override public void onSpeechDetected(Recognizer r) { print("speech detected"); }
            @Override public void onSpeechEnds(Recognizer r) { print("speech ends"); }
            @Override public void onRecordingDone(Recognizer r) { print("recording done: " + soundBytes + " bytes recorded"); }
            @Override public void onSoundDataRecorded(Recognizer r, byte[] data) { soundBytes += data.length; }
            @Override public void onPowerUpdated(Recognizer r, float power) { print(String.format("power %.2f", power)); }
            @Override public void onPartialResults(Recognizer r, Recognition recognition, boolean endOfUtt) {
                print("partial results: \"" + recognition.getBestResultText() + "\"" + (endOfUtt ? " (end of utterance)" : ""));
            }
            @Override public void onRecognitionDone(Recognizer r, Recognition recognition) {
                print("recognition done");
                for (RecognitionHypothesis hypothesis : recognition.getHypotheses()) {
                    StringBuilder words = new StringBuilder();
                    for (RecognitionWord word : hypothesis.getWords()) {
                        // Each word is printed with four decimals, e.g. " hello(0.9300)" for a
                        // confidence of 0.93.
                        words.append(String.format(" %s(%.4f)", word.getText(), word.getConfidence()));
                    }
                    print(String.format("hypothesis \"%s\" confidence %.4f, words:%s",
                            hypothesis.getNormalized(), hypothesis.getConfidence(), words));
                }
                done = true;
            }
            @Override public void onError(Recognizer r, Error error) {
                print("error: " + error);
                done = true;
            }
        }).start();
        runMainLooperUntilDone();
    }

    /**
     * Listener callbacks are delivered only while the main looper runs, so this loop both
     * dispatches them and waits; it never returns if no terminal callback arrives.
     */
    private void runMainLooperUntilDone() throws InterruptedException {
        while (!done) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
