/*
 * Part of the speech engine stand-in: the engine's synthesis and recognition are handed to
 * Debian's espeak-ng and pocketsphinx (pocketsphinx-en-us model, 16 kHz 16-bit mono).
 */
package enginestub;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import ru.yandex.speechkit.Recognition;
import ru.yandex.speechkit.RecognitionHypothesis;
import ru.yandex.speechkit.RecognitionWord;

public final class Speech {
    static final int RECOGNITION_SAMPLE_RATE = 16000;
    /** Recognition languages of the engine; only those in LOCAL_MODELS can be recognized here. */
    static final String[] LANGUAGES = {"ru-RU", "en-EN", "uk-UA", "tr-TR"};
    private static final String ENGLISH_MODEL = "/usr/share/pocketsphinx/model/en-us";
    private static final int MAX_HYPOTHESES = 5;
    /** pocketsphinx's -logbase: its scores are logarithms in this base. */
    private static final double LOG_BASE = 1.0001;
    /** An N-best line of pocketsphinx: words, then the score. */
    private static final Pattern NBEST = Pattern.compile("^(.*?) ?(-?\\d+)$");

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
     * Recognizes 16 kHz speech with pocketsphinx: up to five different texts, best first. Returns
     * null when it heard no word.
     */
    static Recognition recognize(byte[] pcm) throws IOException {
        Path dir = Files.createTempDirectory("recognition");
        try {
            Files.write(dir.resolve("recording.raw"), pcm);
            Files.writeString(dir.resolve("recording.ctl"), "recording\n");
            run(null, "pocketsphinx_batch", "-ctl", dir.resolve("recording.ctl").toString(),
                    "-cepdir", dir.toString(), "-cepext", ".raw", "-adcin", "yes",
                    "-nbest", String.valueOf(MAX_HYPOTHESES), "-nbestdir", dir.toString(),
                    "-hmm", ENGLISH_MODEL + "/en-us", "-lm", ENGLISH_MODEL + "/en-us.lm.bin",
                    "-dict", ENGLISH_MODEL + "/cmudict-en-us.dict", "-logfn", "/dev/null");
            Path nbest = dir.resolve("recording.hyp");
            return Files.exists(nbest) ? parseNbest(Files.readAllLines(nbest)) : null;
        } finally {
            try (Stream<Path> files = Files.list(dir)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.deleteIfExists(file);
                }
            }
            Files.deleteIfExists(dir);
        }
    }

    /**
     * Reads pocketsphinx's N-best lines (words, then the score in log base LOG_BASE), which need not
     * come in the order of their scores. Each distinct text keeps its best score and gets its
     * posterior among the distinct texts as its confidence; the best comes first.
     */
    private static Recognition parseNbest(List<String> lines) {
        Map<String, Long> scores = new LinkedHashMap<>();
        for (String line : lines) {
            Matcher m = NBEST.matcher(line.trim());
            if (!m.matches()) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            for (String word : m.group(1).split(" ")) {
                // Fillers such as <s>, <sil> and [NOISE] are no words; "the(2)" is an alternate
                // pronunciation of "the".
                if (!word.isEmpty() && !word.startsWith("<") && !word.startsWith("[")) {
                    text.append(text.length() == 0 ? "" : " ").append(word.replaceAll("\\(\\d+\\)$", ""));
                }
            }
            if (text.length() > 0) {
                scores.merge(text.toString(), Long.parseLong(m.group(2)), Math::max);
            }
        }
        if (scores.isEmpty()) {
            return null;
        }
        List<Map.Entry<String, Long>> ranked = new ArrayList<>(scores.entrySet());
        ranked.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        long best = ranked.get(0).getValue();
        double sum = 0;
        for (long score : scores.values()) {
            sum += Math.pow(LOG_BASE, score - best);
        }
        List<RecognitionHypothesis> hypotheses = new ArrayList<>();
        for (Map.Entry<String, Long> entry : ranked) {
            float confidence = (float) (Math.pow(LOG_BASE, entry.getValue() - best) / sum);
            String[] texts = entry.getKey().split(" ");
            RecognitionWord[] words = new RecognitionWord[texts.length];
            for (int i = 0; i < texts.length; i++) {
                words[i] = new RecognitionWord(texts[i], confidence);
            }
            hypotheses.add(new RecognitionHypothesis(words, entry.getKey(), confidence));
        }
        return new Recognition(hypotheses.toArray(new RecognitionHypothesis[0]));
    }

    private static void run(String input, String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream stdin = process.getOutputStream()) {
            if (input != null) {
                stdin.write(input.getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            if (process.waitFor() != 0) {
                throw new IOException(command[0] + " failed with exit code " + process.exitValue());
            }
        } catch (InterruptedException e) {
            process.destroy();
            throw new IOException(command[0] + " was interrupted", e);
        }
    }
}
