/*
 * Maps the short codes the GUI stores to recognition language codes, and to per-language drawable
 * and string resources named after the short code.
 */
package ru.yandex.speechkit.gui;

/**
 * Languages the GUI offers. The code is what ConfigUtil saves; the language code is the
 * recognition language the model lists.
 */
public enum SupportedLanguage {
    RUSSIAN("ru", "ru-RU"),
    ENGLISH("en", "en-EN"),
    UKRAINIAN("uk", "uk-UA"),
    TURKISH("tr", "tr-TR");

    private final String code;
    private final String languageCode;

    SupportedLanguage(String code, String languageCode) {
        this.code = code;
        this.languageCode = languageCode;
    }

    public String getCode() {
        return code;
    }

    /**
     * @return the language with that code, or null for an unknown or null code
     */
    public static SupportedLanguage getByCode(String code) {
        // A linear scan over the four values; because language.code is never null, a null argument
        // just fails every equals and ends in null.
        for (SupportedLanguage language : values()) {
            if (language.code.equals(code)) {
                return language;
            }
        }
        return null;
    }

    /**
     * @return the recognition language for a GUI code, or null for an unknown code
     */
    public static String getLanguageCode(String code) {
        SupportedLanguage language = getByCode(code);
        return language == null ? null : language.languageCode;
    }

    public int getDrawableRes(ResourceRegistery R) {
        // Example: ENGLISH resolves drawable ysk_ic_lang_en; a missing resource makes R.get throw
        // IllegalArgumentException.
        return R.get("drawable", "ysk_ic_lang_" + code);
    }

    public int getTitleRes(ResourceRegistery R) {
        return R.get("string", "ysk_gui_lang_" + code);
    }
}
