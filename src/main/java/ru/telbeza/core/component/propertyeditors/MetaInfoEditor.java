package ru.telbeza.core.component.propertyeditors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;

/**
 * Meta info editor
 */
public class MetaInfoEditor extends GUIComponent 
							implements PropertyEditorI<String>
{
    
    /** Property type for this Editor */
    public static PropertyType META_INFO_TYPE = PropertyTypes.createCustomPropertyType(MetaInfoEditor.class, new String());
    
    /**
     * Listener of the editor
     */
    private PropertyEditorObserverI master_; 
    
    /**
     * Value of the editor
     */
    private String metaInfo_;
    
    /**
     * The user object of the editor
     */
    private Object userObject_;
    
    /**
     * Nested text area
     */

    private JTextArea textArea_;

    /**
     * Creates a meta info editor
     */
    public MetaInfoEditor()
    {
        super(null, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ControllerI createDefaultController()
    {
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected ModelI createModel()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Component createSource(Object parent)
    {
        JPanel panel = new JPanel(new BorderLayout());
        textArea_ = new JTextArea();
        textArea_.setEditable(false);
        // A fixed-width font keeps column-aligned text lined up.
        textArea_.setFont(Font.decode("Monospaced 14"));
        panel.add(new JScrollPane(textArea_));
        // The preferred size gives the text area a large initial viewing area inside its scroll
        // pane.
        panel.setPreferredSize(new Dimension(600, 600));
        return panel;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void createSubComponent()
    {
    }
    

    /**
     * {@inheritDoc}
     */
	public void allowEdition(boolean b)
    {
    }

    /**
     * {@inheritDoc}
     */
	public Component[] getCustomComponents()
    {
        return new Component[0];
    }

    /**
     * {@inheritDoc}
     */
	public Component getEditorComponent()
    {
        return getGUI();
    }

    /**
     * {@inheritDoc}
     */
	public Object getUserObject()
    {
        return userObject_;
    }
	
	/**
     * {@inheritDoc}
     */
	public String getValue()
	{
		return metaInfo_;
	}
	
    /**
     * {@inheritDoc}
     */
	public boolean hasFixedHeight()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
	public void init(PropertyEditorObserverI observer, PropertyType pt, Object parentGUI)
    {
        master_ = observer;
    }
	
	/**
     * {@inheritDoc}
     */
	public boolean isValid()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
	public void reset(PropertyType pt, String value)
    {
        // DO nothing if the value is not a valid value
        // The value must be always processed in the init or setValue methods
        // Resetting the type is allow but internally it is always the same class type
    }

    /**
     * {@inheritDoc}
     */
	public void setUserObject(Object userObj)
    {
        userObject_ = userObj;
    }
	
	/**
     * {@inheritDoc}
     */
	public void setValue(String value)
	{
		metaInfo_ = value;
		// textArea_ is created in createSource, so this must not run before the GUI is built.
		textArea_.setText(metaInfo_);
		// Resets the caret so the text area scrolls back to the first line after each new value.
		textArea_.setCaretPosition(0);
	}
	
}
