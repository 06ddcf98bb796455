/*
 * Holds the Class describing a command's output, as set through setOutput.
 */
package ru.telbeza.core.foundation.command;

public class CommandOutput
{

  private Class outputClass_;

  public Class getOutput()
  {
    return outputClass_;
  }


  public void setOutput(Class output)
  {
    outputClass_ = output;
  }
}
