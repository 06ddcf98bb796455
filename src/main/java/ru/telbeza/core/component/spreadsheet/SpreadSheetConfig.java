package ru.telbeza.core.component.spreadsheet;

import java.util.HashMap;

import ru.telbeza.core.foundation.io.config.ConfigModel;

/**
 * <p><b>Description:</b> Configuration of spreadsheet </p>
 * 
 */
public class SpreadSheetConfig extends ConfigModel {

    /** <br> <br> <i>field:</i> save state of rowHeader visibility */
    private boolean rowHeaderOption_;

    /** <br> <br> <i>field:</i> save state of selectAllDataButton visibility */
    private boolean selectAllDataButtonOption_;

    /** <br> <br> <i>field:</i> save state of statusBar visibility */
    private boolean statusBarOption_;

    /** <br> <br> <i>field:</i> save state of helpButton visibility */
    private boolean helpButton_;

    /** <br> <br> <i>field:</i> save state of resizeButton visibility */
    private boolean resizeButton_;

    /** <br> <br> <i>field:</i> save state of visibleColumnButton visibility */
    private boolean visibleColumnButton_;

    /** <br> <br> <i>field:</i> save state of rendererButton visibility */
    private boolean rendererButton_;

    /** <br> <br> <i>field:</i> save state of button border */
    private boolean withButtonBorder_;

    /** <br> <br> <i>field:</i> values used in place of null, by type */
    private HashMap<Class<?>, Object> nullValueSet_ = new HashMap<Class<?>, Object>();

    /** <p><b>Description:</b> Default constructor </p>
     * 
     */
    public SpreadSheetConfig() {

        // Every element starts visible (or, for the border, drawn); callers opt out through the
        // setters.
        rowHeaderOption_ = true;
        selectAllDataButtonOption_ = true;
        statusBarOption_ = true;
        helpButton_ = true;
        resizeButton_ = true;
        visibleColumnButton_ = true;
        rendererButton_ = true;
        withButtonBorder_ = true;

        // Runs after the flags are set, so a subclass overriding initNullValues sees them already
        // at their defaults. Because it is called from the constructor, an override runs before
        // the subclass's own field initializers, and any fields it reads are still at their zero
        // values.
        initNullValues();
    }

    /**
     * <p><b>Description:</b> Getter for rowHeaderOption_ field </p>
     * 
     * @return boolean
     */
    public final boolean isRowHeaderOption() {
        return rowHeaderOption_;
    }

    /**
     * <p><b>Description:</b> Setter for rowHeaderOption_ field </p>
     *
     * <p><b>Example:</b> <pre>
     * {@code setRowHeaderOption(false);}
     * <p><b>or</b><p>
     * {@code setRowHeaderOption(someBoolflag);} <pre>
     * 
     * @param rowHeaderOption boolean
     */
    public final void setRowHeaderOption(boolean rowHeaderOption) {
        this.rowHeaderOption_ = rowHeaderOption;
    }

    /**
     * <p><b>Description:</b> Getter for selectAllDataButtonOption_ field </p>
     * 
     * @return boolean
     */
    public final boolean isSelectAllDataButtonOption() {
        return this.selectAllDataButtonOption_;
    }

    /**
     * <p><b>Description:</b> Setter for selectAllDataButtonOption_ field </p>
     *
     * <p><b>Example:</b> <pre>
     * {@code setSelectAllDataButtonOption(false);}
     * <p><b>or</b><p>
     * {@code setSelectAllDataButtonOption(someBoolflag);} <pre>
     * 
     * @param selectAllDataButtonOption boolean
     */
    public final void setSelectAllDataButtonOption(boolean selectAllDataButtonOption) {
        this.selectAllDataButtonOption_ = selectAllDataButtonOption;
    }

    /**
     * <p><b>Description:</b> Getter for statusBarOption_ field </p>
     * 
     * @return boolean
     */
    public final boolean isStatusBarOption() {
        return this.statusBarOption_;
    }

    /**
     * <p><b>Description:</b> Setter for statusBarOption_ field </p>
     *
     * <p><b>Example:</b> <pre>
     * {@code setStatusBarOption(false);}
     * <p><b>or</b><p>
     * {@code setStatusBarOption(someBoolflag);} <pre>
     * 
     * @param statusBarOption boolean
     */
    public final void setStatusBarOption(boolean statusBarOption) {
        this.statusBarOption_ = statusBarOption;
    }

    /**
     * <p><b>Description:</b> Getter for helpButton_ field </p>
     * 
     * @return boolean
     */
    public final boolean isHelpButton() {
        return this.helpButton_;
    }

    /**
     * <p><b>Description:</b> Setter for helpButton_ field </p>
     *
     * <p><b>Example:</b> <pre>
     * {@code setHelpButton(false);}
     * <p><b>or</b><p>
     * {@code setHelpButton(someBoolflag);} <pre>
     * 
     * @param helpButton boolean
     */
    public final void setHelpButton(boolean helpButton) {
        this.helpButton_ = helpButton;
    }

    /**
     * <p><b>Description:</b> Getter for resizeButton_ field </p>
     * 
     * @return boolean
     */
    public boolean isResizeButton() {
        return this.resizeButton_;
    }

    /**
     * <p><b>Description:</b> Setter for resizeButton_ field </p>
     *
     * <p><b>Example:</b> <pre>
     * {@code setResizeButton(false);}
     * <p><b>or</b><p>
     * {@code setResizeButton(someBoolflag);} <pre>
     * 
     * @param resizeButton boolean
     */
    public void setResizeButton(boolean resizeButton) {
        this.resizeButton_ = resizeButton;
    }

    /**
     * <p><b>Description:</b> Getter for rendererButton_ field </p>
     * 
     * @return boolean
     */
    public boolean isRendererButton() {
        return this.rendererButton_;
    }

    /**
     * <p><b>Description:</b> Setter for rendererButton_ field </p>
     *
     * <p><b>Example:</b> <pre>
     * {@code setRendererButton(false);}
     * <p><b>or</b><p>
     * {@code setRendererButton(someBoolflag);} <pre>
     * 
     * @param rendererButton boolean
     */
    public void setRendererButton(boolean rendererButton) {
        this.rendererButton_ = rendererButton;
    }

    /**
     * <p><b>Description:</b> Getter for withButtonBorder_ field </p>
     * 
     * @return boolean
     */
    public boolean isWithButtonBorder() {
        return this.withButtonBorder_;
    }

    /**
     * <p><b>Description:</b> Setter for withButtonBorder_ field </p>
     *
     * <p><b>Example:</b> <pre>
     * {@code setWithButtonBorder(false);}
     * <p><b>or</b><p>
     * {@code setWithButtonBorder(someBoolflag);} <pre>
     * 
     * @param withButtonBorder boolean
     */
    public void setWithButtonBorder(boolean withButtonBorder) {
        this.withButtonBorder_ = withButtonBorder;
    }

    /**
     * <p><b>Description:</b> Getter for visibleColumnButton_ field </p>
     * 
     * @return boolean
     */
    public boolean isVisibleColumnButton() {
        return this.visibleColumnButton_;
    }

    /**
     * <p><b>Description:</b> Setter for visibleColumnButton_ field </p>
     *
     * <p><b>Example:</b> <pre>
     * {@code setVisibleColumnButton(false);}
     * <p><b>or</b><p>
     * {@code setVisibleColumnButton(someBoolflag);} <pre>
     * 
     * @param visibleColumnButton boolean
     */
    public void setVisibleColumnButton(boolean visibleColumnButton) {
        this.visibleColumnButton_ = visibleColumnButton;
    }

    /**
     * <p><b>Description:</b> Getter for nullValueSet_ field </p>
     *
     * <p><b>Example:</b> <pre>
     * {@code Object obj = getNullValue(Integer.class);}
     * </pre> 
     * 
     * @param classe Class<?>
     * 
     * @return Object
     */
    public final Object getNullValue(Class<?> classe) {
        // Returns null both for a class mapped to null (String by default) and for a class with no
        // entry. Callers cannot tell the two apart without checking the map.
        return this.nullValueSet_.get(classe);
    }

    /**
     * <p><b>Description:</b> Setter for nullValueSet_ field </p>
     * 
     * <p><b>Example:</b> <pre>
     * {@code setNullValue(Integer.class, 10);}
     * </pre>
     * @param classe Class<?>
     * @param nullValue Object
     */
    public final void setNullValue(Class<?> classe, Object nullValue) {
        // Replaces any earlier value for the same class. Setting the wrapper does not change the
        // primitive entry; set both Integer.class and int.class to keep them equal.
        this.nullValueSet_.put(classe, nullValue);
    }

    /**
     * <p><b>Description:</b> Put some default value to some type of nullValueSet_ field </p>
     * 
     */
    protected void initNullValues() {

        // Each numeric type is registered under both its wrapper and its primitive class, because
        // a column may report either one.
        nullValueSet_.put(Integer.class, 0);
        nullValueSet_.put(int.class, 0);

        // Every stored value must match its key's type. A Float key holds a Float zero, not an
        // Integer 0, so a caller that casts to the key's type does not fail.
        nullValueSet_.put(Float.class, new Float(0));
        nullValueSet_.put(float.class, new Float(0));

        nullValueSet_.put(Double.class, 0.0);
        nullValueSet_.put(double.class, 0.0);

        // The cast makes the value a Short. Without it, the 0 would box to an Integer and break
        // that rule.
        nullValueSet_.put(Short.class, (short) 0);
        nullValueSet_.put(short.class, (short) 0);

        nullValueSet_.put(Long.class, 0L);
        nullValueSet_.put(long.class, 0L);

        // Maps String explicitly to null, so the key exists but getNullValue still returns null.
        nullValueSet_.put(String.class, null);
    }

    /** 
     * <p><b>Description:</b> Return identifier of this configuration model </p>
     * 
     * <p><b>Returns:</b> String
     */
    @Override
    public String getModelID() {
        // The same fixed identifier for every instance, so all instances share one model ID.
        return "default";
    }

    /** 
     * <p><b>Description:</b> Do nothing </p>
     *
     */
    @Override
    protected void setEmptyProperties() {

    }
}
