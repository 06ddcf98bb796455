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
import ru.telbeza.utils.Translator;

/**
 * Editor of the "validation" property of a node: the validation text (the project model adds the
 * date to it for a file) and a button clearing it.
 */
public class ValidationPropertyEditor implements PropertyEditorI<String>
{
  private JPanel mainPanel_ = new JPanel(new BorderLayout());
  private JTextField textField_ = new JTextField();
  private JButton clearButton_ = new JButton(Translator.translate("CLEAR"));
  private PropertyEditorObserverI master_;
  private Object userObject_;

  public void init(PropertyEditorObserverI observer, PropertyType propertyType, Object parentGUI)
  {
    master_ = observer;
    mainPanel_.add(textField_, BorderLayout.CENTER);
    mainPanel_.add(clearButton_, BorderLayout.EAST);
    textField_.addActionListener(e -> notifyMaster(PropertyEditorObserverI.EXPLICIT_VALIDATION
        | PropertyEditorObserverI.VALUE_CHANGED));
    textField_.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        notifyMaster(PropertyEditorObserverI.FOCUS_LOST | PropertyEditorObserverI.VALUE_CHANGED);
      }
    });
    clearButton_.addActionListener(e -> {
      textField_.setText("");
      notifyMaster(PropertyEditorObserverI.EXPLICIT_VALIDATION | PropertyEditorObserverI.VALUE_CHANGED);
    });
  }

  private void notifyMaster(int flags)
  {
    if (master_ != null)
    {
      master_.notifyUpdate(this, flags);
    }
  }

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
    textField_.setText(value == null ? "" : value);
  }

  public boolean isValid()
  {
    return true;
  }

  public void allowEdition(boolean allow)
  {
    textField_.setEditable(allow);
    clearButton_.setEnabled(allow);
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
