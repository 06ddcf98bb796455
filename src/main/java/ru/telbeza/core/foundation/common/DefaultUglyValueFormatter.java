package ru.telbeza.core.foundation.common;

import javax.swing.ImageIcon;

/**
 * A very basic formatter ({@code ValueFormatter} implementation) which simply formats the given object using the
 * {@code Object.toString()} method.
 */
public class DefaultUglyValueFormatter<T> implements ValueFormatter<T> {
    @Override
    public String getDisplayableText(T value) {
        // A null value is shown as an empty string rather than the text "null".
        return value == null ? "" : value.toString();
    }

    @Override
    public ImageIcon getDisplayableImage(T value) {
        // No icon is ever supplied; callers must accept a null image.
        return null;
    }
}
