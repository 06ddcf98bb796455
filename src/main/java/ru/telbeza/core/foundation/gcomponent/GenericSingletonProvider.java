/*
 * Provider that creates its class once, on the first getParameter call, and returns that same
 * instance afterwards; subclasses can override createInstance to change how it is built.
 */
package ru.telbeza.core.foundation.gcomponent;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CascadedContext;

public class GenericSingletonProvider <T> implements GProviderI
{
    private static final Logger LOGGER = Logger.getLogger(GenericSingletonProvider.class);

    private T instance_;
    private Class<?> cl_;
    private GContextI ctx_;

    public GenericSingletonProvider(Class<?> cl)
    {
        cl_ = cl;
    }

    public Class<?> getProvidedClass()
    {
        return cl_;
    }

	public T getParameter() throws CascadedContext.RetrievalException
    {
        // If creation fails, the error is logged, null is returned and instance_ stays null, so
        // the next call tries again.
        if (instance_ == null) {
            try {
                instance_ = createInstance();
            } catch (InstantiationException e) {
                LOGGER.error("Cannot instanciate the class: " + cl_.getCanonicalName(), e);
            } catch (IllegalAccessException e) {
              LOGGER.error("Cannot instanciate the class: " + cl_.getCanonicalName(), e);
            }
        }
        return instance_;
    }

    @SuppressWarnings("unchecked")
	protected T createInstance() throws InstantiationException, IllegalAccessException
    {
        return (T)cl_.newInstance();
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
