/*
 * Supplies a source's command builders; CommandManager keeps registered providers.
 */
package ru.telbeza.core.foundation.command;

import java.util.List;

public interface CommandProviderI
{

  public List<CommandBuilder> getAllCommandBuilder();
}
