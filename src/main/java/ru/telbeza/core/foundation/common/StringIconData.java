package ru.telbeza.core.foundation.common;

import java.awt.Color;

import javax.swing.Icon;

/**
 * A utility class, encapsulating an icon and a String.
 */
public class StringIconData {
    /**
     * Only the name and the icon count for equals and hashCode; the color, visibility and index do
     * not.
     */
    private String name_;
    private Icon   icon_;
    private Color  foreground_;
    private boolean isVisible_;
    private int     index_;

    /** Constructs an unitialized instance */
    public StringIconData() {
    }

    public StringIconData(String name, Icon icon) {
        name_ = name;
        icon_ = icon;
        this.foreground_ = null;
    }

    public StringIconData(String name, Icon icon, boolean isVisible) {
        name_ = name;
        icon_ = icon;
        isVisible_ = isVisible;
        this.foreground_ = null;
    }

    /**
     * Constructs an instance given the specified name, icon, visibility and
     * foreground color.
     * 
     * @param name
     *            the name
     * @param icon
     *            the icon
     * @param isVisible
     *            the visibility flag
     * @param foreground
     *            the color
     */
    public StringIconData(String name, Icon icon, boolean isVisible, Color foreground) {
        name_ = name;
        icon_ = icon;
        isVisible_ = isVisible;
        this.foreground_ = foreground;
    }

    /**
     * Creates a shallow copy of this StringIconData object.
     */
    public StringIconData cloneStringIconData() {
        // The index is not copied, so the copy starts with index 0.
        return new StringIconData(getName(), getIcon(), isVisible(), getForeground());
    }

    public Icon getIcon() {
        return icon_;
    }

    public int getIndex() {
        return index_;
    }

    public boolean isVisible() {
        return isVisible_;
    }

    public String getName() {
        return name_;
    }

    public Color getForeground() {
        return foreground_;
    }

    public void setIcon(Icon icon) {
        icon_ = icon;
    }

    public void setIndex(int index) {
        index_ = index;
    }

    public void setVisible(boolean visible) {
        this.isVisible_ = visible;
    }

    public void setName(String name) {
        this.name_ = name;
    }

    /**
     * Overrides to provide string representation of this object
     * 
     * @return a text representation
     */
    @Override
    public String toString() {
        return name_;
    }

    /**
     * Sets foreground color to use while rendering
     * this object.
     * 
     * @param color
     *            the color to use
     */
    public void setForeground(Color color) {
        foreground_ = color;
    }

    /**
     * Overrides for compare to other StringIconData.
     * 
     * @param obj
     *            the object to compare with
     * @return true if names and icons are equal else false
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StringIconData) {
            StringIconData sid = (StringIconData) obj;
            if (areEqual(name_, sid.name_) && areEqual(icon_, sid.icon_)) {
                return true;
            }
        }
        return false;
    }

    private boolean areEqual(Object first, Object second) {
        if (first == null) {
            // Two nulls count as equal, and a null never equals a non-null value.
            return second != null ? false : true;
        }
        return second == null ? false : first.equals(second);
    }

    @Override
    public int hashCode() {
        // A null field leaves the hash unchanged instead of mixing in 0, so a null name with icon
        // X hashes the same as name X with a null icon, which is allowed because equals still
        // tells them apart.
        int h = 846823901;
        h = updateHashCode(name_, h);
        h = updateHashCode(icon_, h);
        return h;
    }
    
    private int updateHashCode(final Object value, final int h) {
        return value == null ? h : h * 31 + value.hashCode();
    }
}
