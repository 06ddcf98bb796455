/*
 * Builds and describes the user-configurable elements of a data list layout: property
 * placeholders, literal text, separators and glue. Every element keeps its settings in a GBean
 * under string keys, and each concrete element fills in its defaults and its type when
 * constructed. createUserElement turns a stored bean back into an element by choosing the class
 * from the bean's type entry and then copying every key over those defaults. TypePropertyFactory
 * converts the type enum to and from a bean holding its name, and property editors query
 * getPropertyType and isPropertyModifiable key by key.
 */
package ru.telbeza.core.foundation.component.datalist;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.config.GBeanFactoryI;

public class UserElements {

  /**
   * Element kinds; the value is stored in each element's bean under UserElement.TYPE_PROPERTY and
   * selects the concrete class in createUserElement.
   */
  public enum TypeProperty {
    PROPERTY, TEXT, SEPARATOR, GLUE;
  }

  /**
   * Persists a TypeProperty as a bean with one "Type" entry holding the constant's name, so
   * buildObject(buildGBean(TEXT)) yields TEXT again.
   */
  public static class TypePropertyFactory implements GBeanFactoryI {

    public Object buildObject(GBeanI gbean) {
      String type = gbean.getString("Type");
      // valueOf throws IllegalArgumentException for a name that matches no constant.
      return TypeProperty.valueOf(type);
    }

    public GBeanI buildGBean(Object object) {
      TypeProperty t = (TypeProperty) object;
      GBean bean = new GBean("TypePropertyFactory");
      bean.setString("Type", t.name());
      return bean;
    }

  }

  /**
   * The bean must already hold a TypeProperty under TYPE_PROPERTY; propertyList is used only for
   * PROPERTY elements, as the choices offered for their Available properties entry.
   */
  public static UserElement createUserElement(GBeanI bean, List<String> propertyList) {
    UserElement userElement = null;
    TypeProperty typeProp = (TypeProperty) bean.getProperty(UserElement.TYPE_PROPERTY);
    if (typeProp.equals(TypeProperty.PROPERTY)) {
      userElement = new PropertyElement(propertyList);
    } else if (typeProp.equals(TypeProperty.TEXT))
      userElement = new TextElement();
    else if (typeProp.equals(TypeProperty.SEPARATOR))
      userElement = new SeparatorElement();
    else if (typeProp.equals(TypeProperty.GLUE))
      userElement = new GlueElement();

    // Copies every stored key, including TYPE_PROPERTY, over the defaults the constructor set;
    // keys absent from the bean keep their defaults, so a bean holding only a TEXT type and "Text
    // value" = "Total" gives a text element with the default font and black colour.
    Iterator it = bean.keyIterator();
    String key;
    while (it.hasNext()) {
      key = (String) it.next();
      userElement.setProperty(key, bean.getProperty(key));
    }
    return userElement;
  }

  /**
   * Base for all elements: the settings map is the GBean passed to init, which every accessor
   * reads and writes directly, so init must run before any property call.
   */
  public static abstract class UserElement implements ConfigI {
    private GBeanI bean;
    public static final String TYPE_PROPERTY = "TYPE_PROPERTY";

    public void init(GBeanI gbean) {
      this.bean = gbean;
    }

    public GBeanI getGBean() {
      return bean;
    }

    public void setProperty(String key, Object value) {
      bean.setProperty(key, value);
    }

    public Object getProperty(String key) {
      return bean.getProperty(key);
    }

    public abstract Icon getIcon();
    public abstract String getName();
    public abstract void setIcon(Icon icon);
    public abstract void setName(String name);
    public abstract void setEmptyProperties();

    public Iterator getKeys() {
      return bean.keyIterator();
    }

    public PropertyType getPropertyType(String key) {
      return PropertyTypes.NONE;
    }

    public boolean isPropertyModifiable(String key) {
      return true;
    }

    public String buildPersistentID() {
      return "UserElement";
    }

    /**
     * Every element compares equal to any other, and every element reports the same persistent ID.
     */
    public int compareTo(Object object) {
      return 0;
    }

    public TypeProperty getType() {
      return (TypeProperty) bean.getProperty(TYPE_PROPERTY);
    }

    protected final void setType(TypeProperty typePorperty) {
      setProperty(TYPE_PROPERTY, typePorperty);
    }

  }

  /**
   * Adds font and foreground colour settings plus a read-only "Element type" label for elements
   * drawn as text.
   */
  public static abstract class StringElement extends UserElement {

    public StringElement() {
      init(new GBean());
      // This dispatches to the subclass override, which runs before the subclass constructor body;
      // the overrides use only constants, so the subclass's own fields are not needed yet.
      this.setEmptyProperties();
    }

    public PropertyType getPropertyType(String key) {
      if (key.equals("Font"))
        return PropertyTypes.FONT;
      else if (key.equals("Foreground color"))
        return PropertyTypes.COLOR;
      else if (key.equals(ELEMENT_TYPE_PROPERTY))
        return PropertyTypes.STRING;
      return super.getPropertyType(key);
    }

    /**
     * Only the Element type label is locked; every other key, including TYPE_PROPERTY, is reported
     * as editable.
     */
    public boolean isPropertyModifiable(String key) {
      if (key.equals(ELEMENT_TYPE_PROPERTY))
        return false;
      else
        return true;
    }

    public void setEmptyProperties() {
      // A fresh JLabel supplies the look-and-feel's default label font as the starting font.
      JLabel def = new JLabel();
      super.setProperty("Font", def.getFont());
      super.setProperty("Foreground color", Color.BLACK);
    }

    public static final String FONT_PROPERTY = "Font";
    public static final String FOREGROUND_COLOR_PROPERTY = "Foreground color";
    public static final String ELEMENT_TYPE_PROPERTY = "Element type";
  }

  public static class TextElement extends StringElement {

    public TextElement() {
      setType(TypeProperty.TEXT);
    }

    public PropertyType getPropertyType(String key) {
      if (key.equals(TEXT_VALUE))
        return PropertyTypes.STRING;
      return super.getPropertyType(key);
    }

    public void setEmptyProperties() {
      super.setEmptyProperties();
      super.setProperty(ELEMENT_TYPE_PROPERTY, "Text");
      super.setProperty(TEXT_VALUE, "");
    }

    public String getName() {
      return (String) this.getProperty(TEXT_VALUE);
    }

    public Icon getIcon() {
      return null;
    }

    public void setIcon(Icon icon) {
    }

    public void setName(String name) {
      setProperty(TEXT_VALUE, name);
    }

    public static final String TEXT_VALUE = "Text value";
  }

  public static class PropertyElement extends StringElement {

    private List<String> propertyList_;

    /**
     * propertyList_ is only read when getPropertyType builds the single-selection type for
     * Available properties.
     */
    public PropertyElement(List<String> propertyList) {
      setType(TypeProperty.PROPERTY);
      propertyList_ = propertyList;
    }

    public PropertyType getPropertyType(String key) {
      if (key.equals(AVAILABLE_PROPERTIES_PROPERTY))
        return PropertyTypes.createMonoselectionPropertyType(propertyList_);
      return super.getPropertyType(key);
    }

    public void setEmptyProperties() {
      super.setEmptyProperties();
      super.setProperty(ELEMENT_TYPE_PROPERTY, "Property");
      super.setProperty(AVAILABLE_PROPERTIES_PROPERTY, "");
    }

    /**
     * Wraps the chosen property name in placeholder syntax: "Name" gives "${ Name }", and the
     * empty default gives "${  }".
     */
    public String getName() {
      StringBuffer str = new StringBuffer();
      str.append("${ ");
      str.append(getProperty(AVAILABLE_PROPERTIES_PROPERTY));
      str.append(" }");
      return str.toString();
    }

    public Icon getIcon() {
      return null;
    }

    public void setIcon(Icon icon) {
    }

    public void setName(String name) {
      setProperty(AVAILABLE_PROPERTIES_PROPERTY, name);
    }

    public static final String AVAILABLE_PROPERTIES_PROPERTY = "Available properties";
  }

  public static class SeparatorElement extends UserElement {

    /**
     * Width defaults to 10 and is typed INTEGER for editors; name and icon are fixed, and their
     * setters ignore input.
     */
    public SeparatorElement() {
      init(new GBean());
      this.setEmptyProperties();
      setType(TypeProperty.SEPARATOR);
    }

    public PropertyType getPropertyType(String key) {
      if (key.equals(WIDTH_PROPERTY))
        return PropertyTypes.INTEGER;
      return super.getPropertyType(key);
    }

    public void setEmptyProperties() {
      super.setProperty(WIDTH_PROPERTY, 10);
    }

    public Icon getIcon() {
      return null;
    }

    public String getName() {
      return "Separator";
    }

    public void setIcon(Icon icon) {
    }

    public void setName(String name) {
    }

    public static final String WIDTH_PROPERTY = "Separator width";
  }

  public static class GlueElement extends UserElement {

    public GlueElement() {
      init(new GBean());
      this.setEmptyProperties();
      setType(TypeProperty.GLUE);
    }

    public PropertyType getPropertyType(String key) {
      if (key.equals(GLUE_ELEMENT))
        return PropertyTypes.STRING;
      return super.getPropertyType(key);
    }

    /**
     * Glue exposes one fixed "Glue" entry and reports every key, including that one, as read-only.
     */
    public boolean isPropertyModifiable(String key) {
      return false;
    }

    public void setEmptyProperties() {
      super.setProperty(GLUE_ELEMENT, GLUE_ELEMENT);
    }

    public Icon getIcon() {
      return null;
    }

    public String getName() {
      return GLUE_ELEMENT;
    }

    public void setIcon(Icon icon) {

    }

    public void setName(String name) {

    }

    public static final String GLUE_ELEMENT = "Glue";
  }

}
