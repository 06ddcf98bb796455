package ru.telbeza.utils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Переводчик текстов интерфейса.
 *
 * Тексты хранятся в пакете ресурсов {@value #BUNDLE_NAME}. Ключ, которого нет в пакете, возвращается как есть:
 * имена команд, меню и колонок из конфигурации тоже проходят через перевод. Если нет самого пакета,
 * бросается MissingResourceException.
 */
public final class Translator {

    /** Имя пакета ресурсов с текстами */
    public static final String BUNDLE_NAME = "ru.telbeza.utils.Translation";

    private Translator() {
    }

    /**
     * @return пакет ресурсов с текстами
     * @throws MissingResourceException если пакета нет
     */
    public static ResourceBundle getBundle() {
        // Looked up on each call with the default locale. ResourceBundle caches the loaded
        // bundles.
        return ResourceBundle.getBundle(BUNDLE_NAME);
    }

    /**
     * Переводит ключ.
     *
     * @param key ключ
     * @return текст ключа, или сам ключ, если его нет в пакете
     * @throws MissingResourceException если нет пакета ресурсов
     */
    public static String translate(String key) {
        ResourceBundle bundle = getBundle();
        // A null key gives null. A key missing from the bundle comes back unchanged, so configured
        // names pass through.
        return key != null && bundle.containsKey(key) ? bundle.getString(key) : key;
    }

    /**
     * @return язык текстов
     */
    public static Locale getLocale() {
        Locale locale = getBundle().getLocale();
        // The base bundle has no language and is reported as English.
        return locale.getLanguage().isEmpty() ? Locale.ENGLISH : locale;
    }

    /**
     * @return код языка текстов ("en")
     */
    public static String getLanguage() {
        return getLocale().getLanguage();
    }

    /**
     * @param original ключ
     * @param value проверяемое значение
     * @return true, если значение равно ключу или его переводу
     */
    public static boolean equalOriginalOrTranslation(String original, String value) {
        // A null original is never equal, and value may be null. The bundle is loaded only when
        // value differs from original.
        return original != null && (original.equals(value) || translate(original).equals(value));
    }
}
