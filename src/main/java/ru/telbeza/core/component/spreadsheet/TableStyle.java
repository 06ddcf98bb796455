/*
 * Extends Style with two table-wide settings, horizontal and vertical grid lines, both true by
 * default. Its own static KEY_LIST hides the parent's and adds the two line keys, and getKeys
 * returns it, so key iteration covers eight entries instead of six.
 */
package ru.telbeza.core.component.spreadsheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.utils.Translator;

public class TableStyle extends Style
{
    
    public static final String SHOW_HORIZONTAL_LINES_PROPERTY = "Show horizontal lines";
    public static final String SHOW_VERTICAL_LINES_PROPERTY = "Show vertical lines";
    
    public static List<String> KEY_LIST = new ArrayList<String>();
    
    
    static 
    {
        KEY_LIST.add(Translator.translate("Font"));
        KEY_LIST.add(Translator.translate("Font color"));     
        KEY_LIST.add(Translator.translate("Background cell color"));  
        KEY_LIST.add(Translator.translate("Horizontal alignment"));
        KEY_LIST.add(Translator.translate("Show horizontal lines"));
        KEY_LIST.add(Translator.translate("Show vertical lines"));
        KEY_LIST.add(Translator.translate("Underlined"));
        KEY_LIST.add(Translator.translate("Icon"));         
    }
    
    public TableStyle() 
    {                
        // Style() has already run through the implicit super() call, so the cell defaults are set
        // before the two line flags.
        setStyleProperty(Translator.translate("Show horizontal lines"), true);
        setStyleProperty(Translator.translate("Show vertical lines"), true);
    }
    
    public TableStyle(Style style)
    {
        this();
        
        // A plain Style source supplies only its six keys, so both line settings keep their
        // default of true.
        copyStyle(this, style);
    }
    
    public TableStyle(GBeanI gbean)
    {
        // The implicit super() call runs Style() first, so the cell defaults are set before the
        // bean is loaded, unlike Style(GBeanI); the line flags are not set here.
        super.init(gbean);
    }

    
    @Override
    public Iterator getKeys() 
    {
        return KEY_LIST.iterator();
    }
        
}
