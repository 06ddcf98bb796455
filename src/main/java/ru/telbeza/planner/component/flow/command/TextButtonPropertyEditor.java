/*
 * Shows a text property as a text field with a button to its right and reports edits to one
 * observer. init builds the panel and attaches the listeners. Enter, focus loss and the button's
 * action send notifications through notifyMaster, with flags that tell how the edit ended.
 * Subclasses reach the field and the button directly and define what the button does.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;

/**
 * Editor of a text property: a text field and, beside it, a button whose action the subclass
 * gives. Enter, focus loss and the button's action notify the observer.
 */
abstract class TextButtonPropertyEditor implements PropertyEditorI<String>
{
  private JPanel mainPanel_ = new JPanel(new BorderLayout());
  /**
   * Subclasses read and write the text through this field and give the button its tooltip.
   */
  protected final JTextField textField_ = new JTextField();
  protected final JButton button_;
  private PropertyEditorObserverI master_;
  private Object userObject_;

  TextButtonPropertyEditor(JButton button)
  {
    button_ = button;
  }

  /** The button's action. */
  protected abstract void buttonPressed();

  /**
   * Each call adds the components and listeners again, so init is meant to be called once per
   * editor.
   */
  public void init(PropertyEditorObserverI observer, PropertyType propertyType, Object parentGUI)
  {
    master_ = observer;
    mainPanel_.add(textField_, BorderLayout.CENTER);
    mainPanel_.add(button_, BorderLayout.EAST);
    // Enter counts as an explicit validation of the changed value.
    textField_.addActionListener(e -> notifyMaster(PropertyEditorObserverI.EXPLICIT_VALIDATION
        | PropertyEditorObserverI.VALUE_CHANGED));
    textField_.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        // Leaving the field reports a change flagged as focus loss rather than explicit
        // validation.
        notifyMaster(PropertyEditorObserverI.FOCUS_LOST | PropertyEditorObserverI.VALUE_CHANGED);
      }
    });
    button_.addActionListener(e -> buttonPressed());
  }

  protected void notifyMaster(int flags)
  {
    // Before init no observer is set, and notifications are dropped.
    if (master_ != null)
    {
      master_.notifyUpdate(this, flags);
    }
  }

  /**
   * The property type is ignored; only the value is shown.
   */
  public void reset(PropertyType propertyType, String value)
  {
    setValue(value);
  }

  public Component getEditorComponent()
  {
    return mainPanel_;
  }

  public String getValue()
  {
    return textField_.getText();
  }

  public void setValue(String value)
  {
    // Null is shown as an empty field, so getValue then returns "" and never null.
    textField_.setText(value == null ? "" : value);
  }

  public boolean isValid()
  {
    // Every text is accepted.
    return true;
  }

  public void allowEdition(boolean allow)
  {
    // The button is disabled along with the field, so a read-only editor cannot change the value
    // through the chooser either.
    textField_.setEditable(allow);
    button_.setEnabled(allow);
  }

  public boolean hasFixedHeight()
  {
    return true;
  }

  public Object getUserObject()
  {
    return userObject_;
  }

  public void setUserObject(Object object)
  {
    userObject_ = object;
  }

  public Component[] getCustomComponents()
  {
    return new Component[]{};
  }
}
