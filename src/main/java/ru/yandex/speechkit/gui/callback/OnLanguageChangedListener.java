package ru.yandex.speechkit.gui.callback;

/**
 * Колбек при изменении языка
 * */
public interface OnLanguageChangedListener {
    /**
     * Вызывается после анимации
     * */
    public void onLanguageChanged();
}
