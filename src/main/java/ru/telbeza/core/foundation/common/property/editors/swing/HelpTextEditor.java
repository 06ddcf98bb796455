package ru.telbeza.core.foundation.common.property.editors.swing;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

import org.apache.commons.lang.StringUtils;

import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.editors.swing.util.AbstractMultiLineTextEditor;

/**
 * Allows to display a multi-line help text.
 * <p/>This editor is used for property which is a simple help message.
 * During property construction, provide the default value using help text.
 */
public class HelpTextEditor extends AbstractMultiLineTextEditor {

    @Override
    public JTextArea buildTextField() {
        JTextArea area = new JTextArea();
        // This is a placeholder; init resizes the area to fit the help text.
        area.setRows(4);
        area.setEditable(false);
        area.setOpaque(false);
        area.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        return area;
    }

    @Override
    public void allowEdition(boolean b) {
    }

    @Override
    public void setValue(Object o) {
    }

    @Override
    public Object getValue(String text) {
        // The text argument is ignored. The value is always the text shown in the area, which init
        // sets from the default value.
        return getTextArea().getText();
    }

    @Override
    public void init(PropertyEditorObserverI observer, PropertyType pt, Object parentGUI) {
        // Call super class
        super.init(observer, pt, parentGUI);

        // The help text is the property's default value; one row per line
        String text = (String) pt.getDefaultValue();
        // The row count is the number of line breaks plus one, so "a\nb\nc" gives 3 rows. The
        // default value must be a String.
        int n = StringUtils.countMatches(text, "\n");
        getTextArea().setRows(1 + n);
        getTextArea().setText(text);
    }
}
