/*
 * Holds one shared resource bundle for the base name com.velrerix.lib.res.language. initInstance
 * loads it for the first locale given and ignores later calls; getInstance returns null until
 * then.
 */
package com.velrerix.lib.res;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <p>
 * Класс для хранения загрученного файла свойств, локализации..
 *
 */
public class LanguageLib {

    private static ResourceBundle resourceBundle;
    private static LanguageLib instance;

    public static void initInstance(Locale locale) {
	if (instance == null) {
	    instance = new LanguageLib(locale);
	}
    }

    public static LanguageLib getInstance() {
	return instance;
    }

    private LanguageLib(Locale locale) {
	resourceBundle = loadBundle(locale);
    }

    private static ResourceBundle loadBundle(Locale locale) {
	return ResourceBundle.getBundle("com.velrerix.lib.res.language", locale);
    }

    /**
     * <p>
     * Получение локализованной строки.
     *
     * @param key - ключ строки.
     * @return локализованная строка.
     */
    public String getString(String key) {
	try {
	    return resourceBundle.getString(key);
	} catch (MissingResourceException e) {
	    // A missing key comes back wrapped in exclamation marks, so key "1s" gives "!1s!".
	    return '!' + key + '!';
	}
    }
}
