package ru.telbeza.planner.component.flow.command;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;

import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.utils.Translator;

/**
 * Editor of the "sub-project path" of a folder: the path of the sub-project directory, typed or
 * chosen in a directory chooser opened in the project home (first entry of the init data).
 */
public class SubProjectPropertyEditor extends TextButtonPropertyEditor
{
  private String projectHome_;

  public SubProjectPropertyEditor()
  {
    super(new JButton("..."));
  }

  @Override
  public void init(PropertyEditorObserverI observer, PropertyType propertyType, Object parentGUI)
  {
    // Only the first init entry is used, as text. Without it the chooser opens at JFileChooser's
    // default directory.
    Object[] init = propertyType.getInitData();
    if (init != null && init.length > 0 && init[0] != null)
    {
      projectHome_ = init[0].toString();
    }
    button_.setToolTipText(Translator.translate("SUB_PROJECT_PATH"));
    super.init(observer, propertyType, parentGUI);
  }

  @Override
  protected void buttonPressed()
  {
    String current = textField_.getText();
    // A typed path takes precedence over the project home.
    JFileChooser chooser = new JFileChooser(current.length() > 0 ? current : projectHome_);
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (chooser.showOpenDialog(getEditorComponent()) == JFileChooser.APPROVE_OPTION)
    {
      File dir = chooser.getSelectedFile();
      textField_.setText(dir.getPath());
      // These are the same flags as Enter in the text field, so a chosen directory is validated at
      // once.
      notifyMaster(PropertyEditorObserverI.EXPLICIT_VALIDATION | PropertyEditorObserverI.VALUE_CHANGED);
    }
  }
}
