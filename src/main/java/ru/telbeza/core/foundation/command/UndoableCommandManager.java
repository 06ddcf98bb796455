package ru.telbeza.core.foundation.command;

import org.apache.commons.collections.buffer.CircularFifoBuffer;

/**
 * Keeps only the most recent commands; when full, adding discards the oldest.
 */
public class UndoableCommandManager
{

  private CircularFifoBuffer undoableCommands_;
  private int undoSize_= 20;


  public UndoableCommandManager()
  {
    // The capacity is fixed at construction; changing undoSize_ later has no effect.
    undoableCommands_ = new CircularFifoBuffer(undoSize_);
  }


  public void addCommand(CommandI command)
  {
    undoableCommands_.add(command);
  }


  public CommandI getLastCommand()
  {
    // get and remove act on the oldest buffered element, and both throw on an empty buffer.
    return (CommandI) undoableCommands_.get();
  }
  
  
  public void removeCommand()
  {
    undoableCommands_.remove();
  }

}
