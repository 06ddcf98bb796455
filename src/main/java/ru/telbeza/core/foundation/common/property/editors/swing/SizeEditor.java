/*
 * Edits a size held as a long, turning typed text into a number through a SizeConverter. init
 * takes the converter from the property's formatter when that formatter is a SizeValueFormatter,
 * and otherwise logs a warning and builds an IEC 1024-based default. getValue depends on that
 * converter, so init must run before any text is read.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Component;

import javax.swing.JTextField;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.SizeConverter;
import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.SizeValueFormatter;
import ru.telbeza.core.foundation.common.property.editors.swing.util.AbstractTextFieldEditor;

public class SizeEditor extends AbstractTextFieldEditor {

    // ================================================ FIELDS
    private static final Logger LOGGER = Logger.getLogger(SizeEditor.class);

    private SizeConverter converter_;

    // ================================================ INIT
    @Override
    public void init(PropertyEditorObserverI observer, PropertyType pt, Object parentGUI) {
        // Runs first so that getValueFormatter can return the formatter set up by the parent.
        super.init(observer, pt, parentGUI);
        ValueFormatter formatter = getValueFormatter();

        if (formatter instanceof SizeValueFormatter) {
            converter_ = ((SizeValueFormatter) formatter).getConverter();
        } else {
            LOGGER.warn("SizeEditor not properly initialized with size converter. Using default.");
            // The fallback converter keeps text parsing working when the formatter is of another
            // type, at the cost of ignoring that formatter's settings.
            converter_ = new SizeConverter(
                SizeConverter.Standard.IEC_1024, SizeConverter.Compactness.OnlyMultiplierIfAny);
        }
    }

    // ================================================ CUSTOM COMPONENTS
    @Override
    public Component[] getCustomComponents() {
    	return new Component[0];
    }

    // ================================================ BUILD TEXT FIELD
    @Override
    public JTextField buildTextField() {
        return new JTextField();
    }

    // ================================================ INVERSE
    @Override
    public Object getValue(String text) {
        // The converter yields a double, and the cast to long drops any fraction toward zero, so
        // 1536.7 becomes 1536.
        double size = converter_.convertTextToValue(text);
        return (long) size;
    }
}
