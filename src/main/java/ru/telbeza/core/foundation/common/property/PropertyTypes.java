/*
 * Defines a fixed set of shared PropertyType constants, most pairing an editor class with a
 * default value, plus operators for strings, numbers and dates. It also offers factory methods for
 * types that carry extra settings in an init-data array. getDefaultPropertyType maps a value or
 * class back to one of these constants. Enums get a freshly built single-choice type, and anything
 * unmatched gets STRING. The static initializer assigns every constant in declaration order. Two
 * nested formatters turn choice values into translated display text.
 */
package ru.telbeza.core.foundation.common.property;

import ca.odell.glazedlists.EventList;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.UserFriendlyName;
import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.property.editors.swing.BooleanEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.ColorEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.ConditionalValueEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.DateEditors;
import ru.telbeza.core.foundation.common.property.editors.swing.DoubleEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.FilteredMonoselectionEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.FloatEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.FontEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.HelpTextEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.IconEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.IntegerEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.IntegerInRangeEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.ListEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.LongEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.MonoselectionEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.MultiLineNumberTextEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.MultiLineTextEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.MultiselectionEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.MultiselectionlistEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.OperatorValueEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.PathEditors;
import ru.telbeza.core.foundation.common.property.editors.swing.ReadOnlySimpleMapEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.ShortEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.SizeEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.StringEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.TagSetPropertyEditor;
import ru.telbeza.core.foundation.common.property.editors.swing.util.DefaultItemProvider;
import ru.telbeza.core.foundation.common.property.editors.swing.util.ItemProvider;
import ru.telbeza.core.foundation.common.property.operators.Comparators;
import ru.telbeza.core.foundation.common.property.operators.StringOperators;
import ru.telbeza.toolkit.gui.tagseteditor.TagSet;
import ru.telbeza.utils.Translator;

/**
 * This class contains information about supported properties types.
 * 
 * @category PropertiesUtilities
 */
public final class PropertyTypes
{

    /**
     * This class is a pure "holder", so no instantiation for it is allowed.
     */
    private PropertyTypes()
    {
    }


    /**
     * Special property type that should be used when we do not know anything
     * about type of property value.
     */
    public static final PropertyType NONE;


    /**
     * Property type for string type.
     */
    public static final PropertyType STRING;

    /**
     * Property type for multi-line string type.
     */
    public static final PropertyType MULTI_LINE_TEXT;


    /**
     * Property type for multi-line numeric text.
     */
    public static final PropertyType MULTI_LINE_NUMBER_TEXT;

    /**
     * Property type for boolean type.
     */
    public static final PropertyType BOOLEAN;


    /**
     * Property type for short values.
     */
    public static final PropertyType SHORT;

    /**
     * Property type for integer values.
     */
    public static final PropertyType INTEGER;

    /**
     * Property type for float values.
     */
    public static final PropertyType FLOAT;

    /**
     * Property type for long values.
     */
    public static final PropertyType LONG;

    /**
     * Property type for double values.
     */
    public static final PropertyType DOUBLE;


    /**
     * The three path types share the default "/" and differ only in the editor class chosen in the
     * static block.
     */
    public static final PropertyType PATH;

    public static final PropertyType PATH_TO_FILE;

    public static final PropertyType PATH_TO_DIRECTORY;


    /**
     * Property type for list values.
     */
    public static final PropertyType LIST;

    /**
     * Property type for icon values.
     */
    public static final PropertyType ICON;

    /**
     * Colour type whose default is Color.BLACK; getDefaultPropertyType returns it for Color and
     * any subclass.
     */
    public static final PropertyType COLOR;

    /**
     * DATE, TIME and DATE_TIME all hold java.util.Date values with date comparators; only the
     * editor class differs between them.
     */
    public static final PropertyType DATE;

    public static final PropertyType TIME;

    public static final PropertyType DATE_TIME;

    /**
     * Uses the project's GDate value rather than java.util.Date, with the same date comparators.
     */
    public static final PropertyType GDATE;

    /**
     * getDefaultPropertyType returns this for Font and its subclasses.
     */
    public static final PropertyType FONT;

    /**
     * Returned by getDefaultPropertyType for any Map implementation; its default is an empty
     * HashMap.
     */
    public static final PropertyType READ_ONLY_MAP;

    /**
     * Long values with number comparators, shown through a 1024-based SizeValueFormatter.
     */
    public static final PropertyType SIZE;

    /**
     * Holds the very same instance as SIZE because of the chained assignment in the static block.
     */
    @Deprecated
    public static final PropertyType BYTES_QUANTITY;

    /**
     * The default is an empty TagSet with no predefined tags; see
     * createTagSetPropertyTypeWithPredefinedTags for a type that supplies them.
     */
    public static final PropertyType TAG_SET;


    /**
     * Used only by UserTranslateValueFormatter to report reflection failures.
     */
    private static final Logger LOGGER;


    static {
        // Built with a null editor, and no default value or operators are set.
        NONE = new PropertyType(null);


        // Only STRING and the numeric and date types get operator arrays; the text variants below
        // have editor and default only.
        STRING = createCustomPropertyType(StringEditor.class,
                StringOperators.STRING_OPERATORS, "");
        MULTI_LINE_TEXT = createCustomPropertyType(MultiLineTextEditor.class,
                "");
        MULTI_LINE_NUMBER_TEXT = createCustomPropertyType(
                MultiLineNumberTextEditor.class, "");

        // The default is Boolean.FALSE; createCustomBooleanPropertyType builds variants with
        // custom yes/no labels.
        BOOLEAN = createCustomPropertyType(BooleanEditor.class, Boolean.FALSE);

        // Each numeric default is zero boxed in its own wrapper class, so a default value's class
        // maps back to the same constant through getDefaultPropertyType.
        SHORT = createCustomPropertyType(ShortEditor.class,
                Comparators.NUMBER_COMPARATORS, Short.valueOf((short) 0));
        INTEGER = createCustomPropertyType(IntegerEditor.class,
                Comparators.NUMBER_COMPARATORS, Integer.valueOf(0));
        FLOAT = createCustomPropertyType(FloatEditor.class,
                Comparators.NUMBER_COMPARATORS, Float.valueOf(0));
        LONG = createCustomPropertyType(LongEditor.class,
                Comparators.NUMBER_COMPARATORS, Long.valueOf(0));
        DOUBLE = createCustomPropertyType(DoubleEditor.class,
                Comparators.NUMBER_COMPARATORS, Double.valueOf(0));

        PATH = createCustomPropertyType(PathEditors.PathEditor.class, "/");
        PATH_TO_FILE = createCustomPropertyType(PathEditors.FilePathEditor.class, "/");
        PATH_TO_DIRECTORY = createCustomPropertyType(PathEditors.DirectoryPathEditor.class,
                "/");

        // The default is an empty raw ArrayList created with capacity zero.
        LIST = createCustomPropertyType(ListEditor.class, new ArrayList(0));

        ICON = createCustomPropertyType(IconEditor.class, new ImageIcon());
        COLOR = createCustomPropertyType(ColorEditor.class, Color.BLACK);

        // Each new Date() here is evaluated once, when the class initialises.
        DATE = createCustomPropertyType(DateEditors.DateEditor.class,
                Comparators.DATE_COMPARATORS, new Date());
        TIME = createCustomPropertyType(DateEditors.TimeEditor.class,
                Comparators.DATE_COMPARATORS, new Date());
        DATE_TIME = createCustomPropertyType(DateEditors.DateTimeEditor.class,
                Comparators.DATE_COMPARATORS, new Date());
        GDATE = createCustomPropertyType(DateEditors.GDateEditor.class,
                Comparators.DATE_COMPARATORS, new GDate());

        // Font.decode reads the trailing number as the point size; "condensed" is not a style
        // word, so this gives the plain face "dejavu sans condensed" at size 12.
        FONT = createCustomPropertyType(FontEditor.class, Font
                .decode("dejavu sans condensed 12"));

        READ_ONLY_MAP = createCustomPropertyType(
                ReadOnlySimpleMapEditor.class, new HashMap());

        // true selects IEC 1024 multipliers in the formatter; both fields receive this one object.
        BYTES_QUANTITY = SIZE = createSizePropertyType(true);

        TAG_SET = createCustomPropertyType(TagSetPropertyEditor.class,
                new TagSet());

        // Assigned after every type is built; it is only read later, when a formatter runs.
        LOGGER = Logger.getLogger(PropertyTypes.class);
    }


    /**
     * A null value has no class to inspect, so it gets NONE; otherwise the runtime class decides.
     */
    public static PropertyType getDefaultPropertyType(Object value)
    {

        return value == null ? NONE
                : getDefaultPropertyType(value.getClass());
    }


    /**
     * String, the wrapper classes and GDate are matched by exact class, so their subclasses fall
     * through. Color, Font and Map are matched by assignability; for example, a LinkedHashMap
     * yields READ_ONLY_MAP. Primitive classes such as int.class match none of these checks.
     */
    public static PropertyType getDefaultPropertyType(Class type)
    {
        if (type == String.class)
            return STRING;
        else
            if (type == Boolean.class)
                return BOOLEAN;
            else
                if (type == Short.class)
                    return SHORT;
                else
                    if (type == Integer.class)
                        return INTEGER;
                    else
                        if (type == Float.class)
                            return FLOAT;
                        else
                            if (type == Long.class)
                                return LONG;
                            else
                                if (type == Double.class)
                                    return DOUBLE;
                                else if (type == GDate.class) {
                                    return GDATE;
                                }
                                else if (Color.class.isAssignableFrom(type)) {
                                    return COLOR;
                                }
                                else
                                    if (Font.class.isAssignableFrom(type))
                                        return FONT;
                                    else
                                        if (Map.class.isAssignableFrom(type)) {
                                            return READ_ONLY_MAP;
                                        }
        // Enums get a new monoselection type on each call rather than a cached one; every other
        // unmatched class is treated as STRING.
        return type.isEnum() ? createEnumPropertyType(type) : STRING;
    }


    /**
     * No operators are set, so the type keeps whatever PropertyType itself starts with.
     */
    public static PropertyType createCustomPropertyType(
            Class editor, Object defaultValue)
    {

        PropertyType t = new PropertyType(editor);

        t.setDefaultValue(defaultValue);

        return t;

    }


    public static PropertyType createCustomPropertyType(
            Class editor, PropertyOperatorI[] operators, Object defaultValue)
    {

        PropertyType t = new PropertyType(editor);

        t.setOperators(operators);

        t.setDefaultValue(defaultValue);

        return t;

    }


    /**
     * Uses no formatter and a non-editable selection.
     */
    public static PropertyType createMonoselectionPropertyType(List choice)
    {

        return createMonoselectionPropertyType(choice, null, false);

    }


    public static PropertyType createMonoselectionPropertyType(
            List choice, ValueFormatter formatter, boolean editable)
    {

        // Wraps the plain list in a DefaultItemProvider so both list- and provider-based callers
        // share one path.
        ItemProvider provider = new DefaultItemProvider(choice);
        return createMonoselectionPropertyType(provider, formatter, editable);

    }


    public static PropertyType createMonoselectionPropertyType(
            ItemProvider provider, ValueFormatter formatter, boolean editable)
    {

        // The default is the first item, or null when the provider is empty; for choices [A, B]
        // the default is A.
        PropertyType pt = createCustomPropertyType(MonoselectionEditor.class,
                provider.getItemCount() > 0 ? provider.getItemAt(0) : null);

        pt.setFormatter(formatter);

        // The init data holds the provider first, then the editable flag autoboxed to Boolean.
        pt.setInitData(new Object[] { provider, editable});

        return pt;

    }


    public static PropertyType createMultiselectionListPropertyType(List choice)
    {

        return createMultiselectionListPropertyType(choice, null);

    }


    public static PropertyType createMultiselectionListPropertyType(
            List choice, ValueFormatter formatter)
    {

        // The default is an empty selection; the full choice list is the sole init-data entry.
        PropertyType pt = createCustomPropertyType(MultiselectionlistEditor.class,
                new ArrayList(0));

        pt.setFormatter(formatter);

        pt.setInitData(new Object[] { choice});

        return pt;

    }


    public static PropertyType createMultiselectionPropertyType(List choice)
    {
        // Falls back to translating each choice's toString().
        return createMultiselectionPropertyType(choice,
                new TranslateValueFormatter());

    }


    public static PropertyType createMultiselectionPropertyType(
            List choice, ValueFormatter formatter)
    {

        // Same layout as the multiselection-list type: an empty default and the choice list as the
        // only init-data entry, but with MultiselectionEditor.
        PropertyType pt = createCustomPropertyType(MultiselectionEditor.class,
                new ArrayList(0));

        pt.setFormatter(formatter);

        pt.setInitData(new Object[] { choice});

        return pt;

    }


    public static PropertyType createCustomBooleanPropertyType(
            String yes, String no)
    {

        // The default stays FALSE; only the labels change.
        PropertyType t = createCustomPropertyType(BooleanEditor.class,
                Boolean.FALSE);

        // The yes label comes first and the no label second.
        Object[] initData = { yes, no};

        t.setInitData(initData);

        return t;

    }


    public static PropertyType createIntegerInRangePropertyType(
            long min, long max, int step)
    {

        // The default is min narrowed to int, which keeps only its low 32 bits; for example, min =
        // 5 gives 5.
        PropertyType pt = createCustomPropertyType(
                IntegerInRangeEditor.class, Integer.valueOf((int) min));

        // min and max are boxed as Long and step as Integer, in that order.
        Object[] initData = { min, max, step};

        pt.setInitData(initData);

        return pt;

    }


    public static PropertyType createSizePropertyType(boolean isBinary)
    {
        // The value is a Long byte count; isBinary only affects how the formatter prints it.
        PropertyType pt = createCustomPropertyType(SizeEditor.class,
                Comparators.NUMBER_COMPARATORS, Long.valueOf(0));
        pt.setFormatter(new SizeValueFormatter(isBinary));
        return pt;
    }

    public static PropertyType createOperatorValuePropertyType(
            PropertyType valueType)
    {
        // The default pairs EQUAL_TO with the inner type's default, so valueType must be non-null;
        // the inner type itself is the sole init-data entry.
        PropertyType pt = createCustomPropertyType(OperatorValueEditor.class,
                new OperatorValue(Comparators.EQUAL_TO,
                        valueType.getDefaultValue()));
        pt.setInitData(new Object[] { valueType});
        return pt;
    }

    public static PropertyType createHelpTextPropertyType(String text)
    {
        // The help text is stored as the default value; no init data is set.
        return createCustomPropertyType(HelpTextEditor.class, text);
    }

    public static PropertyType createTagSetPropertyTypeWithPredefinedTags(
            Set<String> predefinedTags)
    {
        PropertyType pt = createCustomPropertyType(TagSetPropertyEditor.class,
                new TagSet());
        // The predefined tags go into init data while the default stays an empty TagSet.
        pt.setInitData(new Object[] { predefinedTags});
        return pt;
    }


    public static PropertyType createConditionalPropertyType(
            PropertyType conditionType, OperatorValue condition,
            PropertyType conditionedType)
    {
        // The default is built from the two types' defaults only; the condition OperatorValue
        // appears solely in the init data, between the two types.
        PropertyType pt = createCustomPropertyType(ConditionalValueEditor.class,
                new ConditionalValue(conditionType.getDefaultValue(),
                        conditionedType.getDefaultValue()));

        Object[] initData = { conditionType, condition, conditionedType};
        pt.setInitData(initData);

        return pt;
    }


    @SuppressWarnings({"unchecked"})
    public static PropertyType createEnumPropertyType(
            Class<? extends Enum> e)
    {
        // EnumSet.allOf lists the constants in declaration order, so the first constant becomes
        // the monoselection default.
        EnumSet s = EnumSet.allOf(e);
        List list = Arrays.asList(s.toArray());
        // Not editable, so only the enum's constants can be chosen; display text comes from
        // UserTranslateValueFormatter.
        return createMonoselectionPropertyType(list,
                new UserTranslateValueFormatter(e),
                        false);
    }


    public static PropertyType createFilteredMonoselectionPropertyType(
            EventList choices,
            boolean waitUntilUpdatingContentsIndicator)
    {
        // No default value; the editor receives the live EventList and the wait flag as init data.
        PropertyType propertyType = createCustomPropertyType(
                FilteredMonoselectionEditor.class, null);

        propertyType.setInitData(new Object[] { choices,
                waitUntilUpdatingContentsIndicator});
        return propertyType;
    }

    public static PropertyType createTextDelayedPropertyType(
            Class editor, PropertyOperatorI[] operators, Object defaultValue, int delay)
    {

        // The delay becomes the sole init-data entry, boxed as Integer.
        PropertyType t = createCustomPropertyType(editor, operators, defaultValue);

        Object[] initData = { delay};

        t.setInitData(initData);

        return t;

    }


    /**
     * Display text for enum constants: a UserFriendlyName annotation on the constant's field wins,
     * otherwise underscores become spaces.
     */
    private static class UserTranslateValueFormatter implements ValueFormatter
    {

        /**
         * Read only when building the error log message.
         */
        private final Class cl;


        public UserTranslateValueFormatter(Class cl)
        {
            this.cl = cl;
        }


        @Override
        public ImageIcon getDisplayableImage(Object value)
        {
            return null;
        }


        @Override
        public String getDisplayableText(Object value)
        {
            // toString() is used as the field name, which matches the public field of an enum
            // constant when toString is not overridden. For example, NO_LIMIT without an
            // annotation becomes "NO LIMIT".
            String text = value.toString();
            try {
                Field field = value.getClass().getField(text);
                UserFriendlyName friendlyName = field
                        .getAnnotation(UserFriendlyName.class);
                if (friendlyName != null)
                    text = Translator.translate(friendlyName.value());
                else
                    text = text.replaceAll("_", " ");
            } catch (NoSuchFieldException ex) {
                // Технически этого не может быть,
                // но все равно, исключение нужно игнорировать, потому что это
                // весьма нормальная ситуация (значение не определено через
                // enum)
            } catch (Exception ex) {
                // Any other reflection failure is logged, and the raw toString() text is then
                // translated as is.
                LOGGER
                        .error("Failed to get field '" + text + "' in class '"
                                + cl + "'", ex);
            }
            // Runs on every path, so an annotated name that was already translated above goes
            // through Translator.translate a second time.
            return Translator.translate(text);
        }

    }


    /**
     * Translates a value's toString() directly with no enum lookup; it is the default formatter
     * for createMultiselectionPropertyType.
     */
    private static class TranslateValueFormatter implements ValueFormatter
    {

        @Override
        public ImageIcon getDisplayableImage(Object value)
        {
            return null;
        }


        @Override
        public String getDisplayableText(Object value)
        {
            String text = value.toString();

            return Translator.translate(text);
        }

    }



}
