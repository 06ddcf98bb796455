package ru.telbeza.toolkit.gui.tagseteditor;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Set;

/**
 * A set of tags (words), kept in the order they were added. Its observers are told of every
 * change. It is stored as CSV text: the tags separated by commas.
 */
public class TagSet extends Observable {

    /**
     * LinkedHashSet keeps the adding order and drops duplicates. The comparison is case-sensitive,
     * so "A" and "a" are both kept.
     */
    private final Set<String> tags_ = new LinkedHashSet<String>();

    public TagSet() {
    }

    /**
     * @return the tags, unmodifiable
     */
    public Set<String> getTags() {
        return Collections.unmodifiableSet(tags_);
    }

    public boolean contains(String tag) {
        return tags_.contains(tag);
    }

    /**
     * Adds a tag; blank tags are ignored, the others trimmed.
     */
    public void add(String tag) {
        // Observers are told only when the set changes, so adding a tag already present tells
        // nobody.
        if (tag != null && !tag.trim().isEmpty() && tags_.add(tag.trim())) {
            changed();
        }
    }

    public void addAll(Collection<String> tags) {
        boolean modified = false;
        for (String tag : tags) {
            if (tag != null && !tag.trim().isEmpty()) {
                modified |= tags_.add(tag.trim());
            }
        }
        // One notification for the whole batch.
        if (modified) {
            changed();
        }
    }

    public void remove(String tag) {
        // Removal needs the exact stored text; the text is not trimmed.
        if (tags_.remove(tag)) {
            changed();
        }
    }

    public void clear() {
        if (!tags_.isEmpty()) {
            tags_.clear();
            changed();
        }
    }

    /**
     * Replaces the tags by those of a CSV text, such as "a, b,c".
     */
    public void setFromCSV(String csv) {
        // Observers are told even when the tags are the same. Null or empty text leaves no tags,
        // and "a,,b" gives a and b.
        tags_.clear();
        if (csv != null) {
            for (String tag : csv.split(",")) {
                if (!tag.trim().isEmpty()) {
                    tags_.add(tag.trim());
                }
            }
        }
        changed();
    }

    /**
     * @return the tags separated by commas, such as "a,b,c"
     */
    public String asCSV() {
        return String.join(",", tags_);
    }

    @Override
    public String toString() {
        return asCSV();
    }

    private void changed() {
        setChanged();
        notifyObservers();
    }
}
