package ru.yandex.speechkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static ru.yandex.speechkit.TestSupport.waitFor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VocalizerTest {
    private final List<String> events = new ArrayList<String>();
    private final List<Synthesis> syntheses = new ArrayList<Synthesis>();
    private final List<Error> errors = new ArrayList<Error>();

    private final VocalizerListener listener = new VocalizerListener() {
        @Override public void onSynthesisBegin(Vocalizer vocalizer) { events.add("synthesisBegin"); }
        @Override public void onSynthesisDone(Vocalizer vocalizer, Synthesis synthesis) {
            events.add("synthesisDone");
            syntheses.add(synthesis);
        }
        @Override public void onPlayingBegin(Vocalizer vocalizer) { events.add("playingBegin"); }
        @Override public void onPlayingDone(Vocalizer vocalizer) { events.add("playingDone"); }
        @Override public void onVocalizerError(Vocalizer vocalizer, Error error) {
            events.add("error");
            errors.add(error);
        }
    };

    @Before
    public void configure() {
        SpeechKit.getInstance().configure(RuntimeEnvironment.getApplication(), "api-key");
    }

    /**
     * Returns the newest synthesis, or null when the run ended in an error. Waiting on either
     * event keeps the error case from timing out. A test that calls it twice must clear events in
     * between, or the first synthesisDone would end the second wait at once.
     */
    private Synthesis speak(String text, boolean autoPlay) {
        Vocalizer vocalizer = Vocalizer.createVocalizer(Vocalizer.Language.ENGLISH, text, autoPlay);
        vocalizer.setListener(listener);
        vocalizer.start();
        waitFor(() -> events.contains("synthesisDone") || events.contains("error"));
        return syntheses.isEmpty() ? null : syntheses.get(syntheses.size() - 1);
    }

    @Test
    public void autoPlaySpeaksTheTextThroughTheSpeaker() {
        final ByteArrayOutputStream heard = new ByteArrayOutputStream();
        // Every byte written to an AudioTrack is appended here. The final comparison therefore
        // needs playback of exactly the synthesis's data, no more and no less.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.write(data, 0, data.length));

        Synthesis synthesis = speak("hello world", true);
        waitFor(() -> events.contains("playingDone"));

        assertEquals(List.of("synthesisBegin", "synthesisDone", "playingBegin", "playingDone"), events);
        SoundInfo info = synthesis.getAudio().getSoundInfo();
        // The sound is expected at 22050 Hz with two bytes per sample, as the length check on the
        // next line shows.
        assertEquals(22050, info.getSampleRate());
        assertEquals(synthesis.getAudio().getData().length, 2 * info.getSampleCount());
        assertArrayEquals(synthesis.getAudio().getData(), heard.toByteArray());
    }

    @Test
    public void longerTextGivesLongerSpeech() {
        int shortCount = speak("hi", false).getAudio().getSoundInfo().getSampleCount();
        events.clear();
        int longCount = speak("hello there, this is a much longer sentence", false).getAudio().getSoundInfo().getSampleCount();
        // The short text still has to give more than 1000 samples, so the ratio check means
        // something. With autoPlay false, no playing events follow.
        assertTrue(shortCount > 1000);
        assertTrue(longCount > 3 * shortCount);
        assertEquals(List.of("synthesisBegin", "synthesisDone"), events);
    }

    @Test
    public void emptyTextReachesOnVocalizerError() {
        // Empty text gives synthesisBegin and then an error with no synthesisDone, so speak
        // returns null here.
        speak("", true);
        assertEquals(List.of("synthesisBegin", "error"), events);
        assertEquals(Error.ERROR_OTHER, errors.get(0).getCode());
    }

    /** Counts the player's playing-done reports to the engine. */
    @Implements(className = "ru.yandex.speechkit.internal.SoundPlayerHelper", isInAndroidSdk = false)
    public static class PlayingDoneReports {
        /**
         * Written by whichever thread reports playing-done and read by the test thread. volatile
         * makes the writes visible to the test thread.
         */
        static volatile int count;

        @Implementation
        protected void call_onPlayingDone(long cPlayer) {
            count++;
        }
    }

    private static Object player() throws ClassNotFoundException {
        // The count is reset before each player is built. The constructor gets 1L and 22050, the
        // same rate the chunks in play use.
        PlayingDoneReports.count = 0;
        return ReflectionHelpers.callConstructor(Class.forName("ru.yandex.speechkit.internal.SoundPlayerHelper"),
                from(long.class, 1L), from(int.class, 22050));
    }

    private static void play(Object player, int bytes) {
        // Each chunk is mono, 16-bit and uncompressed at 22050 Hz, with bytes/2 samples. For
        // example, 2205 bytes give 1102 samples, about 50 ms.
        ReflectionHelpers.callInstanceMethod(player, "play", from(Synthesis.class, new Synthesis(new SoundBuffer(
                new byte[bytes], new SoundInfo(SoundInfo.Codec.NONE, 1, 22050, 2, bytes / 2)))));
    }

    @Test
    @Config(shadows = PlayingDoneReports.class)
    public void playingDoneFollowsTheChunksPlayingTime() throws Exception {
        Object longPlayer = player();
        play(longPlayer, 8600000); // 195 s: its time in ms overflows an int
        ReflectionHelpers.callInstanceMethod(longPlayer, "setAllSoundSent");
        Thread.sleep(500);
        // Half a second in, the 195-second chunk must not yet be reported done, even though all
        // sound was marked sent. cancel then stops it before the next player starts.
        assertEquals(0, PlayingDoneReports.count);
        ReflectionHelpers.callInstanceMethod(longPlayer, "cancel");

        Object player = player();
        play(player, 2205);
        Thread.sleep(300);
        // The first chunk's roughly 50 ms have passed, but no report comes yet. The one-byte chunk
        // has to bring exactly one report.
        assertEquals(0, PlayingDoneReports.count);
        play(player, 1); // a one-byte end chunk after the first has played
        waitFor(() -> PlayingDoneReports.count == 1);
    }
}
