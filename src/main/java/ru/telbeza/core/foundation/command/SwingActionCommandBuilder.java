/*
 * Wraps a Swing Action as a command builder that applies in every context. The label comes from
 * the action's NAME, and the image is taken only when the small icon is an ImageIcon. Each built
 * command fires the action once per execute and offers no undo, input or output.
 */
package ru.telbeza.core.foundation.command;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.common.Status;

public class SwingActionCommandBuilder extends CommandBuilder
{
  private Action action_;


  public SwingActionCommandBuilder(final Action action)
  {
    action_ = action;
    setLabel((String) action.getValue(Action.NAME));
    Object iconObj = action.getValue(Action.SMALL_ICON);
    if (iconObj instanceof ImageIcon)
    {
      ImageIcon ii = (ImageIcon) iconObj;
      setImage(ii.getImage());
    }
  }


  @Override
  public boolean isApplicableTo(ContextI context)
  {
    return true;
  }


  @Override
  public CommandI buildCommand(final ContextI context)
  {
    return new SwingActionCommand();
  }


  @Override
  public KeyStroke getKeyStroke()
  {
    return null;
  }


  private class SwingActionCommand implements CommandI
  {
    public Status execute()
    {
      // The event's source is the command object, its id is 0 and its command string is the
      // builder's translated label.
      action_.actionPerformed(new ActionEvent(this, 0, getLabel()));
      return Status.fromSuccess();
    }


    public boolean isUndoable()
    {
      return false;
    }


    public Status undo()
    {
      return null;
    }


    public Object[] getInput()
    {
      return null;
    }


    public Object getOutput()
    {
      return null;
    }
  }
}
