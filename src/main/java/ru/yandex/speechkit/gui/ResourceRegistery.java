/*
 * Hands out one lazily created shared instance and resolves each id by reflection on a nested
 * class of the generated R.
 */
package ru.yandex.speechkit.gui;

/**
 * Finds the library's resource ids by type and name in the generated R class, so the GUI code
 * does not depend on R's constants.
 */
public class ResourceRegistery {
    private static final String R_CLASS = "ru.yandex.speechkit.R$";
    private static ResourceRegistery instance;

    private ResourceRegistery() {
    }

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized ResourceRegistery getInstance() {
        if (instance == null) {
            instance = new ResourceRegistery();
        }
        return instance;
    }

    /**
     * @param type тип ресурса ("layout", "id", "string"...)
     * @param name имя ресурса
     * @return идентификатор ресурса
     * @throws IllegalArgumentException when the library has no such resource
     */
    public int get(String type, String name) {
        try {
            // Example: get("id", "fragment_title") reads the static int field fragment_title of
            // class R$id; the reflection runs on every call, and nothing is cached.
            return Class.forName(R_CLASS + type).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No resource " + type + "/" + name, e);
        }
    }
}
