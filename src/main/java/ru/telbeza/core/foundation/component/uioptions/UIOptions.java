/*
 * Stores named UI colours as configuration under the model ID "global", reached only through
 * static methods over a lazily created single instance. Reads check an in-memory colour cache
 * first, then fall back to a stored property bean with red, green, blue and alpha ints. Writes
 * update both the cache and that bean. save writes the instance out through dump.
 */
package ru.telbeza.core.foundation.component.uioptions;

import java.awt.Color;
import java.util.HashMap;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.ConfigModel;

final public class UIOptions extends ConfigModel{

    static public final String BG_GRADIENT_COLOR1 = "Background gradient color 1";
    static public final String BG_GRADIENT_COLOR2 = "Background gradient color 2";
    
    static public final Color DEFAULT_BG_GRADIENT_COLOR1 = new Color(222,222,222);
    static public final Color DEFAULT_BG_GRADIENT_COLOR2 = Color.WHITE;
    
    private static UIOptions instance_ = null;
    /**
     * Cache keyed by property name. Entries are filled on first read and on every write, and are
     * never removed.
     */
    private static HashMap colors_ = new HashMap();
    
    
    
    private UIOptions(){
        // The constructor loads the persisted properties, so the first static accessor call
        // triggers that load.
        load();//fetch persistent props.
    }
    
    
    private static UIOptions instance(){
        if(instance_ == null){
            instance_ = new UIOptions();
        }
        return instance_;
    }
    
    
    public static void save(){
        instance().dump();
    }
    
    
    
    
    
    public String getModelID(){
    	return "global";
    }
    
    protected void setEmptyProperties(){
    
    }
    
    
    
    /**
     * To be preferred to Graphics2D' grey gradient to ensure consistent
     * background.
     */
    static public Color getGradientBGColor1(){
        return getColor(BG_GRADIENT_COLOR1, DEFAULT_BG_GRADIENT_COLOR1);
    }
    
    static public Color getGradientBGColor2(){
        return getColor(BG_GRADIENT_COLOR2, DEFAULT_BG_GRADIENT_COLOR2);
    }
    
    
    static public void setGradientBGColor1(Color c){
        putColor(BG_GRADIENT_COLOR1, c);
    }
    
    static public void setGradientBGColor2(Color c){
        putColor(BG_GRADIENT_COLOR2, c);
    }
    
    
    
    static public Color getColor(String name, Color defaultColor){
        Color c = fetchColor(name);
        // A missing colour is written back as the default. For example, the first
        // getGradientBGColor1 call stores (222,222,222), and later reads return it from the cache.
        if(c == null){
            c = defaultColor;
            setColor(name, defaultColor);
        }
        return c;
    }
    
    static public void setColor(String name, Color c){
        putColor(name, c);
    }
    
    
    
    private static Color fetchColor(String name){
        Color c = (Color)colors_.get(name);
        if(c != null){
            return c;
        }
        else{
            GBeanI b = (GBeanI)instance().getProperty(name);
            if(b != null){
                int r = b.getInt("red");
                int g = b.getInt("green");
                int bl = b.getInt("blue");
                int al = b.getInt("alpha");
                // The four-argument constructor keeps the stored alpha, so translucent colours
                // round-trip.
                c = new Color(r, g, bl, al);
                colors_.put(name, c);
                return c;
            }
        }
        return null;
    }
    
    
    private static void putColor(String name, Color c){
        colors_.put(name, c);
        GBeanI b = (GBeanI)instance().getProperty(name);
        // A new bean is created only when no property exists yet; an existing one is updated in
        // place and set again.
        if(b == null) {
            b = new GBean();
        }
        b.setInt("red", c.getRed());
        b.setInt("green", c.getGreen());
        b.setInt("blue", c.getBlue());
        b.setInt("alpha", c.getAlpha());
        instance().setProperty(name, b);
    }
}
