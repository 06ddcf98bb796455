/*
 * Holds a command's input as reflection fields; getInput returns the stored array itself.
 */
package ru.telbeza.core.foundation.command;

import java.lang.reflect.Field;

public class CommandInput
{

  private Field[] parameters_;

  public Field[] getInput()
  {
    return parameters_;
  }


  public void setField(Field[] field)
  {
    parameters_ = field;
  }
}
