package ru.telbeza.core.foundation.command;

import ru.telbeza.core.foundation.common.Status;

/**
 * Interface of a Command. Used in the context of command pattern.
 */
public interface CommandI
{
  /**
   * Executes the command.
   * @return execution status. If execution failed it is up to implementer to decide how to report problems.
   */
  public Status execute();


  /**
   * Method to query whether this command is undoable.
   * @return true if given command is able to perfom <code>undo</code> operation
   */
  public boolean isUndoable();


  /**
   * Undoes the command execution.
   */
  public Status undo();


  /**
   * Get command input
   * @return command input
   */
  public Object[] getInput();


  /**
   * Get command output
   * @return command output
   */
  public Object getOutput();
}
