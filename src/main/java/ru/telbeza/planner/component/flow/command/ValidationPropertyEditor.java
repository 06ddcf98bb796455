package ru.telbeza.planner.component.flow.command;

import javax.swing.JButton;

import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.utils.Translator;

/**
 * Editor of the "validation" property of a node: the validation text (the project model adds the
 * date to it for a file) and a button clearing it.
 */
public class ValidationPropertyEditor extends TextButtonPropertyEditor
{
  public ValidationPropertyEditor()
  {
    super(new JButton(Translator.translate("CLEAR")));
  }

  @Override
  protected void buttonPressed()
  {
    textField_.setText("");
    // The cleared text goes out in a single notification that carries both EXPLICIT_VALIDATION and
    // VALUE_CHANGED.
    notifyMaster(PropertyEditorObserverI.EXPLICIT_VALIDATION | PropertyEditorObserverI.VALUE_CHANGED);
  }
}
