/*
 * Provider that builds a new instance of its class on every getParameter call through the
 * no-argument constructor, so each retrieval gets a fresh object; the context is only stored for
 * callers.
 */
package ru.telbeza.core.foundation.gcomponent;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CascadedContext;

public class GenericProvider <T> implements GProviderI
{
    private static final Logger LOGGER = Logger.getLogger(GenericProvider.class);

    private Class<?> cl_;
    private GContextI ctx_;

    public GenericProvider(Class<?> cl)
    {
        cl_ = cl;
    }

    public Class<?> getProvidedClass()
    {
        return cl_;
    }

    @SuppressWarnings("unchecked")
    public T getParameter() throws CascadedContext.RetrievalException
    {
        T instance  = null;

        // A construction failure is logged and null is returned instead of a RetrievalException.
        try {
            instance = (T) cl_.newInstance();
        } catch (InstantiationException e) {
            LOGGER.error("Cannot instanciate the class: " + cl_.getCanonicalName(), e);
        } catch (IllegalAccessException e) {
          LOGGER.error("Cannot instanciate the class: " + cl_.getCanonicalName(), e);
        }
        return instance;
    }

    public void setContext(GContextI ctx)
    {
        ctx_ = ctx;
    }

    public GContextI getContext()
    {
        return ctx_;
    }
}
