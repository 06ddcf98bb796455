package ru.telbeza.utils;

import java.math.BigDecimal;

/**
 * Операции над строками.
 */
public final class StringTools {

    private StringTools() {
    }

    /**
     * Приводит строку с числом к записи без экспоненты и без лишних нулей ("1.50E2" -> "150").
     *
     * @param value строка с числом
     * @return запись числа, или сама строка, если это не число
     */
    public static String formatFloatString(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Surrounding blanks are ignored. For example, " 1.50E2 " gives "150" and "0.00" gives
            // "0".
            return new BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            // A non-number comes back unchanged, without trimming.
            return value;
        }
    }
}
