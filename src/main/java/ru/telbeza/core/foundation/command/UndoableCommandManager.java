/*
 * Keeps the last twenty commands added in a fixed-size FIFO buffer; adding to a full buffer drops
 * the oldest one.
 */
package ru.telbeza.core.foundation.command;

import java.util.Iterator;

import org.apache.commons.collections.buffer.CircularFifoBuffer;

public class UndoableCommandManager
{

  private CircularFifoBuffer undoableCommands_;
  private int undoSize_= 20;


  public UndoableCommandManager()
  {
    // The capacity is read only here, so changing undoSize_ afterwards has no effect on the
    // buffer.
    undoableCommands_ = new CircularFifoBuffer(undoSize_);
  }


  public void addCommand(CommandI command)
  {
    undoableCommands_.add(command);
  }


  public CommandI getLastCommand()
  {
    // getLastCommand and removeCommand act on the newest buffered element, and both throw on an empty buffer.
    Object last = undoableCommands_.get();
    for (Iterator it = undoableCommands_.iterator(); it.hasNext();)
    {
      last = it.next();
    }
    return (CommandI) last;
  }
  
  
  public void removeCommand()
  {
    undoableCommands_.get();
    Iterator it = undoableCommands_.iterator();
    while (it.hasNext())
    {
      it.next();
    }
    // Removes the element the iteration ended on, which is the newest one.
    it.remove();
  }

}
