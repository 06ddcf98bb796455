/*
 * Supplies a parameter of one class and keeps a link to its context.
 */
package ru.telbeza.core.foundation.gcomponent;

import ru.telbeza.core.foundation.command.CascadedContext;

public interface GProviderI extends CascadedContext.ParameterRetriever
{
    public Class getProvidedClass();

    void setContext(GContextI ctx);

    GContextI getContext();
}
