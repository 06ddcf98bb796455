/*
 * Filters table rows by testing one column's value against an operator and parameter held in an
 * OperatorValue. On construction the starting operator is chosen from the property type: a
 * pseudo-regex match for string types, otherwise a pass-all filter. matches reads the column value
 * through the table format and, if the operator rejects it, falls back to a case-insensitive
 * substring test. The operator can be saved as a "symbol@sentence" string plus its value, and
 * setMatcherInfo restores it by looking the operator up again among the property type's operators.
 */
package ru.telbeza.core.foundation.component.datatable.impl;

import java.util.Calendar;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.DefaultUglyValueFormatter;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyOperatorI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.operators.StringOperators;
import ru.telbeza.core.foundation.component.datatable.DataTableFormatI;
import ru.telbeza.core.foundation.component.datatable.PropertyMatcherI;

public class GPropertyMatcher<T> implements PropertyMatcherI<T> {
    private static final Logger LOGGER =
        Logger.getLogger(GPropertyMatcher.class);
    /**
     * Separates the operator's first symbol character from its sentence in the saved matcher
     * string.
     */
    private static final String SPEC_SEPARATOR = "@";

    private OperatorValue<Object> matcherImpl_;
    private final DataTableFormatI<T> format_;
    int column_;
    private ValueFormatter formatter_;
    private PropertyType propertyType_;

    /**
     * Derives the property type from the column's visible name through the format's own name
     * lookup.
     */
    public GPropertyMatcher(GPropertyTableFormat baseFormat, int column) {
        this(baseFormat,
             baseFormat.getPropertyType(baseFormat.getColumnName(column)),
             column);
    }

    public GPropertyMatcher(DataTableFormatI<T> baseFormat,
                            PropertyType propertyType, int column) {
        format_ = baseFormat;
        propertyType_ = propertyType;
        column_ = column;
        initMatcher();
    }

    public boolean matches(T object) {
        // With no operator set, every row passes.
        if (matcherImpl_ == null) {
            return true;
        }
        Object value = format_.getColumnValue(object, column_);

        // A null column value never passes, not even the pass-all filter.
        if (value == null) {
            return false;
        }
        if (matcherImpl_.matches(value)) {
            return true;
        }
        // Fallback when the operator rejects the value: a case-insensitive test of whether the
        // parameter's text occurs in the value's text decides, negated for NOT_CONTAINS; for
        // example, parameter "ab" accepts the value "xABy" under any other operator.
        String searchString = matcherImpl_.getValue().toString().toUpperCase();
        if (matcherImpl_.getOperator().equals(StringOperators.NOT_CONTAINS)) {
            return !value.toString().toUpperCase().contains(searchString);
        } else {
            return value.toString().toUpperCase().contains(searchString);
        }
    }

    public String getString() {
        return matcherImpl_.getOperator().getSymbol() + ' ' +
            formatter_.getDisplayableText(matcherImpl_.getValue());
    }

    public void setMatcherInfo(String matcherString, String value, Class type) {
        // Each operator whose first symbol character and sentence both match replaces the current
        // matcher with the parsed value, so the last such operator wins; if none matches, the
        // matcher is left as it was.
        if (matcherImpl_ != null) {
            //restore existing matcher
            String[] array = matcherString.split(SPEC_SEPARATOR);
            PropertyOperatorI[] operators = this.propertyType_.getOperators();
            for (PropertyOperatorI op : operators) {
                if (("" + op.getSymbol().charAt(0)).equals(array[0]) &&
                    op.getSentence().equals(array[1])) {
                    Object objValue = getObjectValueFromString(value, type);
                    matcherImpl_ = new OperatorValue(op, objValue);
                }
            }
        }
    }

    private void initMatcher() {
        // The type's default value becomes the starting parameter, and a missing formatter is
        // replaced by a default one so getString has one to use.
        Object value = propertyType_.getDefaultValue();
        formatter_ = propertyType_.getFormatter();
        if (formatter_ == null) {
            formatter_ = new DefaultUglyValueFormatter();
        }
        PropertyOperatorI op;
        // Reference comparison: only the shared STRING_OPERATORS array itself selects the string
        // operator.
        if (propertyType_.getOperators() == StringOperators.STRING_OPERATORS) {
            op = StringOperators.MATCHES_PSEUDOREGEX;
        } else {
            op = new YesFilter();
        }
        matcherImpl_ = new OperatorValue(op, value);
    }

    /**
     * Only the first character of the symbol is kept; setMatcherInfo compares it with the first
     * character of each operator's symbol.
     */
    public String getMatcherString() {
        String symbol =
                "" + matcherImpl_.getOperator().getSymbol().charAt(0);
        String sentence = matcherImpl_.getOperator().getSentence();
        return symbol + SPEC_SEPARATOR + sentence;
    }

    public String getValueAsString() {
        return matcherImpl_.getValue().toString();
    }

    public Class getValueType() {
        return matcherImpl_.getValue().getClass();
    }

    OperatorValue<Object> getMatcherImpl() {
        return matcherImpl_;
    }

    void setMatcherImpl(OperatorValue<Object> matcherImpl) {
        this.matcherImpl_ = matcherImpl;
    }

    public PropertyMatcherI<T> copy() {
        // The fresh matcher gets a new OperatorValue pair with the same operator and the same
        // value object, so replacing the copy's pair leaves this matcher unchanged.
        GPropertyMatcher<T> gpm = new GPropertyMatcher(format_, propertyType_, column_);
        gpm.matcherImpl_ = new OperatorValue(matcherImpl_.getOperator(), matcherImpl_.getValue());
        return gpm;
    }

    private Object getObjectValueFromString(String value, Class type) {
        try {
            // Blank input for any type other than String or Character becomes "0" before parsing,
            // so, for example, an empty Integer value restores as 0.
            if ((value == null || value.trim().length() <= 0) &&
                type != String.class && type != Character.class) {
                value = "0";
            }
            if (type == Integer.class || type == int.class) {
                return Integer.parseInt(value);
            } else if (type == Float.class || type == float.class) {
                return Float.parseFloat(value);
            } else if (type == Double.class || type == double.class) {
                return Double.parseDouble(value);
            } else if (type == Long.class || type == long.class) {
                return Long.parseLong(value);
            } else if (type == Short.class || type == short.class) {
                return Short.parseShort(value);
            } else if (type == GDate.class) {
                return GDate.parseDate(Calendar.getInstance(), value);
            }
        } catch (NumberFormatException e) {
            LOGGER.error("Cannot parse the value as a number: " + value +
                         " with the type: " + type, e);
        }
        return value;
    }

    /**
     * Pass-all operator used when the property type lacks the string operators; compute accepts
     * every value.
     */
    private static class YesFilter implements PropertyOperatorI {

        public String getSymbol() {
            return "\u2217";
        }

        public String getSentence(Object parameterValue) {
            return getSentence();
        }

        public boolean compute(Object testedValue, Object parameterValue) {
            return true;
        }

        public String getSentence() {
            return "is anything";
        }
    }
}
