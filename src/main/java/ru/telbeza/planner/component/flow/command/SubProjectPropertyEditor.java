package ru.telbeza.planner.component.flow.command;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.utils.Translator;

/**
 * Editor of the "sub-project path" of a folder: the path of the sub-project directory, typed or
 * chosen in a directory chooser opened in the project home (first entry of the init data).
 */
public class SubProjectPropertyEditor implements PropertyEditorI<String>
{
  private JPanel mainPanel_ = new JPanel(new BorderLayout());
  private JTextField pathField_ = new JTextField();
  private JButton browseButton_ = new JButton("...");
  private PropertyEditorObserverI master_;
  private Object userObject_;
  private String projectHome_;

  public void init(PropertyEditorObserverI observer, PropertyType propertyType, Object parentGUI)
  {
    master_ = observer;
    Object[] init = propertyType.getInitData();
    if (init != null && init.length > 0 && init[0] != null)
    {
      projectHome_ = init[0].toString();
    }
    browseButton_.setToolTipText(Translator.translate("SUB_PROJECT_PATH"));
    mainPanel_.add(pathField_, BorderLayout.CENTER);
    mainPanel_.add(browseButton_, BorderLayout.EAST);
    pathField_.addActionListener(e -> notifyMaster(PropertyEditorObserverI.EXPLICIT_VALIDATION
        | PropertyEditorObserverI.VALUE_CHANGED));
    pathField_.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        notifyMaster(PropertyEditorObserverI.FOCUS_LOST | PropertyEditorObserverI.VALUE_CHANGED);
      }
    });
    browseButton_.addActionListener(e -> browse());
  }

  private void browse()
  {
    String current = pathField_.getText();
    JFileChooser chooser = new JFileChooser(current.length() > 0 ? current : projectHome_);
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (chooser.showOpenDialog(mainPanel_) == JFileChooser.APPROVE_OPTION)
    {
      File dir = chooser.getSelectedFile();
      pathField_.setText(dir.getPath());
      notifyMaster(PropertyEditorObserverI.EXPLICIT_VALIDATION | PropertyEditorObserverI.VALUE_CHANGED);
    }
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
    return pathField_.getText();
  }

  public void setValue(String value)
  {
    pathField_.setText(value == null ? "" : value);
  }

  public boolean isValid()
  {
    return true;
  }

  public void allowEdition(boolean allow)
  {
    pathField_.setEditable(allow);
    browseButton_.setEnabled(allow);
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
