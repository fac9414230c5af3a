package com.velrerix.lib.tools.converters;

import com.velrerix.lib.res.LanguageLib;

/**
 * Перечисление стилей форматирования данных.
 *
 */
public enum TypePerfomanceAlgorithm {

    /**
     * Без отображения.
     */
    NON("NON"),
    /**
     * Отображение по методике Долны.
     */
    DOLNY("DOLNY"),
    /**
     * Отображение по методике Инженера.
     */
    ENGINEERING("ENGINEERING");

    /**
     * Ключ перечисления.
     */
    private final String text;

    /**
     * Конструктор,
     *
     * @param text Ключ перечисления
     */
    private TypePerfomanceAlgorithm(String text) {
        this.text = text;
    }

    /**
     * Возвращает перечисление по заданному тексту ключа
     *
     * @param text Значение ключа для поиска стиля
     * @return Объект стиля с именем ключа
     */
    public static TypePerfomanceAlgorithm fromString(String text) {
        // Matching ignores case, so "dolny" gives DOLNY. A null or unknown text gives null.
        for (TypePerfomanceAlgorithm b : TypePerfomanceAlgorithm.values()) {
            if (b.text.equalsIgnoreCase(text)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Возвращает имя постороннего типа стиля отображения данных. Присутствует
     * обращение к ключу библиотеки.
     *
     * @param type Объект типа форматирования данных
     * @return Имя для отображения
     */
    public static String getName(TypePerfomanceAlgorithm type) {
        // The type must not be null, since a switch on null throws NullPointerException. Texts
        // come from keys such as display_formats.non.name.
        String result = "";
        switch (type) {
            case NON:
                result = getString("non.name");
                break;
            case DOLNY:
                result = getString("dolny.name");
                break;
            case ENGINEERING:
                result = getString("engineering.name");
                break;
            default:
                result = "";
                break;
        }
        return result;

    }

    /**
     * Возвращает описание постороннего типа стиля отображения данных.
     * Присутствует обращение к ключу библиотеки.
     *
     * @param type Объект типа форматирования данных
     * @return Описание для показа
     */
    public static String getDescription(TypePerfomanceAlgorithm type) {
        // Same rule as getName: a null type throws. Keys end in .description.
        String result = "";
        switch (type) {
            case NON:
                result = getString("non.description");
                break;
            case DOLNY:
                result = getString("dolny.description");
                break;
            case ENGINEERING:
                result = getString("engineering.description");
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Возвращает имя ключа в виде текста.
     *
     * @return Ключ строкой
     */
    @Override
    public String toString() {
        // Returns the key text, which fromString maps back to the same constant.
        return this.text;
    }

    /**
     * Обрабатывает запрос к ключу библиотеки локал.
     *
     * @param key Key
     * @return Текст оответсвенного ключу
     */
    private static String getString(String key) {
        // Every key here is looked up under the display_formats. prefix.
        return LanguageLib.getInstance().getString("display_formats." + key);
    }
}
