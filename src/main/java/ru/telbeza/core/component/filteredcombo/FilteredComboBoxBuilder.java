/*
 * Collects the optional settings for a FilteredComboBox through chained calls and creates the box
 * with them in build; the box's constructor is package-private, so code outside this package uses
 * build.
 */
package ru.telbeza.core.component.filteredcombo;

import java.util.Collection;

public class FilteredComboBoxBuilder<T> {

    /**
     * By default the listener ignores stopEditing, and every flag starts false.
     */
    private FilteredComboBoxInteraction filteredComboBoxInteraction_ =
            FilteredComboBoxInteraction.NULL;
    private boolean keepPreviouslySelectedAsInitialValue_ = false;
    private boolean disableRequestFocusOnTextField_ = false;
    private boolean waitUntilUpdateContentsIndicator_ = false;

    public static <T> FilteredComboBoxBuilder<T> init() {
        return new FilteredComboBoxBuilder<T>();
    }

    public FilteredComboBoxBuilder<T> withComboBoxInteraction(FilteredComboBoxInteraction filteredComboBoxInteraction) {
        filteredComboBoxInteraction_ = filteredComboBoxInteraction;
        return this;
    }

    public FilteredComboBoxBuilder<T> keepPreviouslySelectedAsInitialValue() {
        keepPreviouslySelectedAsInitialValue_ = true;
        return this;
    }

    public FilteredComboBoxBuilder<T> disableRequestFocusOnTextField() {
        disableRequestFocusOnTextField_ = true;
        return this;
    }

    public FilteredComboBoxBuilder<T> withWaitUntilUpdateContentsIndicator() {
        waitUntilUpdateContentsIndicator_ = true;
        return this;
    }

    /**
     * Each call creates a new combo box from the current settings and the given choices, so one
     * builder can make several boxes.
     */
    public FilteredComboBox<T> build(Collection<T> choices) {
        return new FilteredComboBox<T>(choices,
                filteredComboBoxInteraction_, keepPreviouslySelectedAsInitialValue_,
                disableRequestFocusOnTextField_, waitUntilUpdateContentsIndicator_);
    }
}
