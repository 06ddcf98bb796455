package ru.telbeza.core.foundation.component.datatable;

import ca.odell.glazedlists.matchers.Matcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Matcher combining an external matcher with per-property matchers
 *
 * @param <E> type of object for filtering
 */
class DataTableMatcher<E> implements Matcher<E> {

    private Map<String, PropertyMatcherI> matcherMap_ = new HashMap<String, PropertyMatcherI>();
    private Matcher<E> externalMatcher_;

    public boolean matches(E item)
    {
        // The external matcher is checked first; a rejected item never reaches the per-property
        // matchers.
        if (externalMatcher_ != null && !externalMatcher_.matches(item)) {
            return false;
        }
        // With no property filters, every item the external matcher accepts (or every item, if
        // none is set) matches.
        if (matcherMap_.isEmpty()) {
            return true;
        }

        // Property matchers are combined with AND: one failing matcher excludes the item.
        // Iteration order of the HashMap does not matter.
        for (PropertyMatcherI pMatcher : matcherMap_.values()) {
            if (!pMatcher.matches(item)) {
                //in case of any rule not true
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the live map. Adding or removing entries changes filtering on the next view update
     * without any copy.
     */
    Map<String, PropertyMatcherI> getMatcherMap()
    {
        return matcherMap_;
    }

    /**
     * Set an another rule to filter item in DataTable
     * 
     * @param matcher with rule to set external on System filters
     */
    void setExternalMatcher(Matcher<E> matcher) {
        this.externalMatcher_ = matcher;
    }
}
