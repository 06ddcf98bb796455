/*
 * Collects command providers in registration order, keeping duplicates. getCommandList returns a
 * fresh copy, so callers may alter it without touching the registered list.
 */
package ru.telbeza.core.foundation.command;

import java.util.ArrayList;
import java.util.List;

public class CommandManager
{

  private List<CommandProviderI> registerCommandsProvider_;

  public CommandManager()
  {
    registerCommandsProvider_ = new ArrayList<CommandProviderI>();
  }


  public void registerCommandProvider(CommandProviderI commandProvider)
  {
    registerCommandsProvider_.add(commandProvider);
  }


  public List<CommandProviderI> getCommandList()
  {
    return new ArrayList<CommandProviderI>(registerCommandsProvider_);
  }
}
