/*
 * Holds cell display settings (font, font color, background color, horizontal alignment, underline
 * and icon) as ConfigModel properties keyed by translated names. The static KEY_LIST sets which
 * keys getKeys reports. getPropertyType offers the ALIGNMENT_LIST choices for alignment and the
 * ICON type for the icon. Constructors either fill defaults, copy another style over the defaults,
 * or load from a GBean. AlignmentPropertiesFactory converts alignments to and from a GBean by enum
 * name.
 */
package ru.telbeza.core.component.spreadsheet;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.io.config.GBeanFactoryI;
import ru.telbeza.utils.Translator;

public class Style extends ConfigModel
{
    
    public enum AlignmentProperties
    {
        Center,
        Left,
        Right;
        
        /**
         * Display text is translated, while persistence in AlignmentPropertiesFactory uses name(),
         * so saved values do not depend on the language.
         */
        @Override
        public String toString()
        {
            return Translator.translate(this.name());
        }
    }
    
    public static final String ICON_PROPERTY = "Icon";
    
    /**
     * Keys are translated when the class loads, so every lookup must pass Translator.translate of
     * the same English text to match.
     */
    public static List<String> KEY_LIST = new ArrayList<String>();        
              
    /**
     * The alignment choices are offered in this order: Center, Right, Left.
     */
    private static List<AlignmentProperties> ALIGNMENT_LIST = new ArrayList<AlignmentProperties>();
    
    
    static 
    {      
        KEY_LIST.add(Translator.translate("Font"));
        KEY_LIST.add(Translator.translate("Font color"));     
        KEY_LIST.add(Translator.translate("Background cell color"));  
        KEY_LIST.add(Translator.translate("Horizontal alignment"));
        KEY_LIST.add(Translator.translate("Underlined"));
        KEY_LIST.add(Translator.translate("Icon"));
        
        ALIGNMENT_LIST.add(AlignmentProperties.Center);
        ALIGNMENT_LIST.add(AlignmentProperties.Right);
        ALIGNMENT_LIST.add(AlignmentProperties.Left);       

    }
    
    public Style(boolean defaultValues) 
    {        
        if(defaultValues)
        {
            // The label is created only to read the platform's default font, which is then made
            // bold.
            JLabel label = new JLabel();
                        
            setStyleProperty(Translator.translate("Background cell color"), new Color(255, 255, 255));
            setStyleProperty(Translator.translate("Font color"), Color.BLACK);
            setStyleProperty(Translator.translate("Horizontal alignment"), AlignmentProperties.Right);
            setStyleProperty(Translator.translate("Font"), label.getFont().deriveFont(Font.BOLD));
            setStyleProperty(Translator.translate("Icon"), null);            
            setStyleProperty(Translator.translate("Underlined"), false);          
        }
                
    }
    
    public Style()
    {
        this(true);
    }
    
    public Style(Style style)
    {
        this();
        
        // Starts from the defaults and overwrites only the keys whose source value is non-null, so
        // a null icon in the source leaves the default in place.
        copyStyle(this, style);
    }
    
    public Style(GBeanI gbean)
    {
        // Unlike the other constructors, no defaults are set here; the values come only from the
        // bean.
        super.init(gbean);
    }
    
    public Object getStyleProperty(String propertyKey) 
    {
        return getProperty(propertyKey);
    }
    
    public void setStyleProperty(String propertyKey, Object property)
    {
        setProperty(propertyKey, property);
    }
    
    public static void copyStyle(Style copyStyle, Style originStyle)
    {                  
        // Iterates the source's keys, so a TableStyle source also copies its two line settings,
        // which a plain Style's getKeys will not list.
        Iterator<String> it = originStyle.getKeys();
        
        while(it.hasNext())
        {
            String pKey = it.next();            
            if(originStyle.getProperty(pKey) != null)
            {
                copyStyle.setProperty(pKey, originStyle.getProperty(pKey));
            }
        }
        
    }
  
    @Override
    public String getModelID() {
        return "default";
    }
    
    @Override
    protected void setEmptyProperties() {
        
    }
    
    /**
     * Returns an iterator over the shared static list, so every instance reports the same six
     * keys.
     */
    @Override
    public Iterator getKeys() {
        return KEY_LIST.iterator();
    }        

    
    @Override
    public PropertyType getPropertyType(String propertyName)
    {
        // propertyName must be the translated key, because it is compared against translated text.
        if(propertyName.equals(Translator.translate("Horizontal alignment")))
        {                        
            return PropertyTypes.createMonoselectionPropertyType(ALIGNMENT_LIST);
        }
        else if(propertyName.equals(Translator.translate("Icon")))
        {
            return PropertyTypes.ICON;
        }
        
        return super.getPropertyType(propertyName);
    }      
   
    
    public static class AlignmentPropertiesFactory implements GBeanFactoryI<AlignmentProperties>
    {        
        @Override
        public AlignmentProperties buildObject(GBeanI bean)
        {
            String align = bean.getString("Alignment");
            // valueOf expects an exact constant name such as "Right", matching what buildGBean
            // writes; any other string throws IllegalArgumentException.
            return AlignmentProperties.valueOf(align);
        }

        @Override
        public GBeanI buildGBean(AlignmentProperties o)
        {
            GBean bean = new GBean("AlignmentPropertiesFactory");
            bean.setString("Alignment", o.name());
            
            return bean;
        }        
    }
}
