package ru.telbeza.core.business.io.jobmanager;

import java.awt.Component;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JTextField;

import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.editors.swing.util.AbstractTextFieldEditor;
import ru.telbeza.toolkit.gui.formattextdocument.StringTextField;

/**
 * Property type holding a date as a long value (milliseconds), displayed as a date.
 *
 */
public class DateAsLong {
    /**
     * Standard formatter which does not show the year
     */
    public static DateAsLongFormatter FORMATTER_NOYEAR = new DateAsLongFormatter(false);
    /**
     * Standard formatter which shows the year
     */
    public static DateAsLongFormatter FORMATTER_YEAR = new DateAsLongFormatter(true);
    /**
     * Registered in the static block with a default of 0 and FORMATTER_YEAR as its init data.
     */
    static PropertyType TYPE;
    static {
        Class<DateAsLongEditor> editorClass = DateAsLongEditor.class;
        DateAsLongFormatter formatter = FORMATTER_YEAR;
        TYPE = PropertyTypes.createCustomPropertyType(editorClass, new Long(0));
        TYPE.setInitData(new Object[] { formatter});
        }
    
    public static class DateAsLongEditor extends AbstractTextFieldEditor
    {
        public JTextField buildTextField() { 
            return new StringTextField(); // allows any input
            }
        public Object getValue(String text)
        {
            // Blank text maps to 0, which getDateText shows as empty; non-numeric text throws
            // NumberFormatException.
            return text != null && text.trim().length() > 0 ? new Long(text).longValue() : 0;
            }
        public Component[] getCustomComponents() {
            return new Component[0];
        }
    }

    /**
     * Formatter to apply to a long value in order to print it as a date
     */
    public static class DateAsLongFormatter implements ValueFormatter<Long>
    {
        private boolean year_;
        private DateAsLongFormatter(boolean year) {
            year_ = year;
            }
        /**
         * @return the corresponding date text formatted as '[YYYY/]MM/DD H:mm:ss'
         */
        public String getDisplayableText(Long value) { return getDateText(value); }
        /**
         * @return <code>null</code>, text only
         */
        public ImageIcon getDisplayableImage(Long value) { return null; }
        
        /**
         * @return the corresponding date text formatted as '[YYYY/]MM/DD H:mm:ss',
         * or an empty string for a null, zero or maximum value
         */
        public String getDateText(Long value)
        {
            // 0 and Long.MAX_VALUE are treated as no date and give an empty string.
            if(value == null || value.equals(0L) || value.equals(Long.MAX_VALUE)) return "";
            // Uses the default time zone and locale, so the same value can print differently on
            // another machine.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(value);
            StringBuilder buf = new StringBuilder();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);
            if(year_) buf.append(year).append('/');
            // Month and day are zero-padded by hand, e.g. March 5 gives "03/05"; the hour is not
            // padded, e.g. 7:04:09 gives "7:04:09".
            buf.append(month/10).append(month%10).append('/').append(day/10).append(day%10).append(' ');
            buf.append(hour).append(':').append(minute/10).append(minute%10).append(':').append(second/10).append(second%10);
            return buf.toString();
            }
        }

    }
