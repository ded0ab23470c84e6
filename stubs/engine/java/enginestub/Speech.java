/*
 * Part of the speech engine stand-in: the engine's synthesis and recognition are handed to
 * Debian's espeak-ng and pocketsphinx (pocketsphinx-en-us model, 16 kHz 16-bit mono).
 */
package enginestub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.yandex.speechkit.Recognition;
import ru.yandex.speechkit.RecognitionHypothesis;
import ru.yandex.speechkit.RecognitionWord;

public final class Speech {
    static final int RECOGNITION_SAMPLE_RATE = 16000;
    /** Recognition languages of the engine; only those in LOCAL_MODELS can be recognized here. */
    static final String[] LANGUAGES = {"ru-RU", "en-EN", "uk-UA", "tr-TR"};
    private static final String ENGLISH_MODEL = "/usr/share/pocketsphinx/model/en-us";
    /** A timed word line of pocketsphinx: word, start, end, posterior. */
    private static final Pattern WORD = Pattern.compile("^(\\S+) [\\d.]+ [\\d.]+ ([\\d.]+)$");

    private Speech() {
    }

    static boolean hasLocalModel(String language) {
        return "en-EN".equals(language) && Files.isDirectory(Path.of(ENGLISH_MODEL));
    }

    /**
     * Speaks text with espeak-ng in the voice of the language: female voices get a female
     * variant, the others a male one.
     */
    public static Wav synthesize(String text, String language, String voice) throws IOException {
        if (text == null || text.trim().isEmpty()) {
            throw new IOException("Nothing to synthesize: the text is empty");
        }
        String variant = "ermil".equals(voice) || "zahar".equals(voice) ? "+m3" : "+f3";
        Path out = Files.createTempFile("synthesis", ".wav");
        try {
            // The text goes through stdin, so it is never read as an option.
            run(text, "espeak-ng", "--stdin", "-v", language.toLowerCase(Locale.ROOT) + variant, "-w", out.toString());
            Wav wav = Wav.read(out);
            if (wav.sampleCount() == 0) {
                throw new IOException("espeak-ng gave no audio for the text");
            }
            return wav;
        } finally {
            Files.deleteIfExists(out);
        }
    }

    /**
     * Recognizes 16 kHz speech with pocketsphinx. Returns null when it heard no word.
     */
    static Recognition recognize(byte[] pcm) throws IOException {
        Path in = Files.createTempFile("recording", ".wav");
        try {
            new Wav(pcm, RECOGNITION_SAMPLE_RATE).write(in);
            String output = run(null, "pocketsphinx_continuous", "-infile", in.toString(), "-time", "yes",
                    "-logfn", "/dev/null");
            List<RecognitionWord> words = new ArrayList<>();
            StringBuilder text = new StringBuilder();
            float confidence = 0;
            for (String line : output.split("\n")) {
                Matcher m = WORD.matcher(line.trim());
                // Fillers such as <s>, <sil> and [NOISE] are no words; "the(2)" is an alternate
                // pronunciation of "the".
                if (!m.matches() || m.group(1).startsWith("<") || m.group(1).startsWith("[")) {
                    continue;
                }
                String word = m.group(1).replaceAll("\\(\\d+\\)$", "");
                float posterior = Float.parseFloat(m.group(2));
                words.add(new RecognitionWord(word, posterior));
                text.append(text.length() == 0 ? "" : " ").append(word);
                confidence += posterior;
            }
            if (words.isEmpty()) {
                return null;
            }
            RecognitionHypothesis hypothesis = new RecognitionHypothesis(
                    words.toArray(new RecognitionWord[0]), text.toString(), confidence / words.size());
            return new Recognition(new RecognitionHypothesis[]{hypothesis});
        } finally {
            Files.deleteIfExists(in);
        }
    }

    private static String run(String input, String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream stdin = process.getOutputStream()) {
            if (input != null) {
                stdin.write(input.getBytes(StandardCharsets.UTF_8));
            }
        }
        String output;
        try (InputStream stdout = process.getInputStream()) {
            output = new String(stdout.readAllBytes(), StandardCharsets.UTF_8);
        }
        try {
            if (process.waitFor() != 0) {
                throw new IOException(command[0] + " failed with exit code " + process.exitValue());
            }
        } catch (InterruptedException e) {
            process.destroy();
            throw new IOException(command[0] + " was interrupted", e);
        }
        return output;
    }
}
