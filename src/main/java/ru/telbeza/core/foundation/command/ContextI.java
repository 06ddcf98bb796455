/*
 * Supplies command inputs by class, accepts registered inputs and receives exceptions raised by
 * commands.
 */
package ru.telbeza.core.foundation.command;

public interface ContextI
{
  public Object[] getInput(final Class[] formalParameters);


  public <T> T getInput(Class<T> cls);


  public void registerInput(final Class<?> ref, final Object input);


  public void handleException(final CommandI command, final Throwable cause);
}
