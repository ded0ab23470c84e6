/*
 * Finds every R.get("type", "name") lookup with literal names in the main sources and resolves
 * each through ResourceRegistery against a real activity. Layouts are inflated, and values are
 * read for every other type except id. It also checks each SupportedLanguage's drawable and title
 * plus two icons, the mapping from short codes to recognition languages, and Error.fromCode.
 */
package ru.yandex.speechkit.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.yandex.speechkit.Error;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final ResourceRegistery R = ResourceRegistery.getInstance();

    @Test
    public void everyResourceTheCodeNamesResolvesAndEveryLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Matches only calls with two literal strings and word-character names. Lookups built from
        // variables aren't matched, and the language and icon resources are checked separately
        // below.
        Pattern lookup = Pattern.compile("R\\.get\\(\"(\\w+)\", *\"(\\w+)\"\\)");
        List<Path> sources;
        // The path is relative, so the test must run from the module's directory.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            sources = files.filter(file -> file.toString().endsWith(".java")).collect(Collectors.toList());
        }
        int names = 0;
        for (Path source : sources) {
            Matcher m = lookup.matcher(Files.readString(source));
            while (m.find()) {
                // R.get throws IllegalArgumentException for an unknown name, as the last assertion
                // shows, so any unresolved lookup fails the test here.
                int id = R.get(m.group(1), m.group(2));
                if (m.group(1).equals("layout")) {
                    assertNotNull(LayoutInflater.from(activity).inflate(id, new FrameLayout(activity), false));
                } else if (!m.group(1).equals("id")) {
                    TypedValue value = new TypedValue();
                    // With resolveRefs true, references are followed, so a missing resource throws
                    // here instead of passing unnoticed.
                    activity.getResources().getValue(id, value, true);
                }
                names++;
            }
        }
        // The floor keeps the test from passing with nothing checked if the pattern stops
        // matching.
        assertTrue(names > 60);
        for (SupportedLanguage language : SupportedLanguage.values()) {
            assertNotNull(activity.getDrawable(language.getDrawableRes(R)));
            assertTrue(activity.getString(language.getTitleRes(R)).length() > 0);
        }
        for (String icon : new String[]{"ysk_ic_error", "ysk_ic_megafon"}) {
            assertNotNull(activity.getDrawable(R.get("drawable", icon)));
        }
        assertThrows(IllegalArgumentException.class, () -> R.get("layout", "no_such_layout"));
    }

    @Test
    public void languageCodesMapToRecognitionLanguages() {
        // "uk" maps both ways. getLanguageCode gives the full recognition language, and both
        // lookups return null for a null code or an unsupported one such as "de".
        assertEquals(SupportedLanguage.UKRAINIAN, SupportedLanguage.getByCode("uk"));
        assertEquals("uk", SupportedLanguage.UKRAINIAN.getCode());
        assertEquals("uk-UA", SupportedLanguage.getLanguageCode("uk"));
        assertEquals("en-EN", SupportedLanguage.getLanguageCode("en"));
        assertNull(SupportedLanguage.getByCode(null));
        assertNull(SupportedLanguage.getLanguageCode("de"));
    }

    @Test
    public void errorFromCodeKeepsTheCode() {
        // Code 10 has to give ERROR_NO_SPEECH with its message, while an unknown code such as 99
        // is kept as it is instead of failing.
        assertEquals(Error.ERROR_NO_SPEECH, Error.fromCode(10).getCode());
        assertEquals("No speech detected.", Error.fromCode(10).getMessage());
        assertEquals(99, Error.fromCode(99).getCode());
        // The message for code 3 has to mention the player.
        assertTrue(Error.fromCode(3).getMessage().contains("player"));
    }
}
