package ru.telbeza.core.foundation.command;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Resolves inputs by class, first from this context's retrievers and then by falling back to the
 * parent chain.
 */
public abstract class CascadedContext implements ContextI
{
  protected ContextI parentContext_;
  protected Map<Class, ParameterRetriever> map_ = new HashMap<Class, ParameterRetriever>();


  private static final Logger LOGGER = Logger.getLogger(CascadedContext.class);


  public CascadedContext(ContextI parent)
  {
    parentContext_ = parent;
  }


  public abstract void handleException(CommandI command, Throwable cause);


  /**
   * get the input instance of a given class.
   * @param clazz the class of the object to get
   * @return an instance of clazz, or null if not obtainable
   */
  public <T> T getInput(Class<T> clazz)
  {
    try
    {
      return getInputImpl(clazz);
    } catch (RetrievalException e)
    {
      LOGGER.error("Failed to retrieve object of class " + clazz, e);
      return null;
    }
  }

  private <T> T getInputImpl(Class<T> clazz) throws RetrievalException
  {
    // Lookup is by exact class only; a subclass instance registered under its own class is not
    // found when asked for by its supertype.
    ParameterRetriever pr = map_.get(clazz);

    Object o = null;
    if (pr != null)
    {
      o = pr.getParameter();
    }

    // A retriever that yields null counts as absent, so the parent is asked instead of returning
    // null.
    if (pr != null && o != null)
    {
      return (T) o;
    }
    return parentContext_ != null ? parentContext_.getInput(clazz) : null;
  }


  /**
   * All or nothing: if any single parameter cannot be found here or in the parent, the whole
   * result is null.
   */
  public Object[] getInput(Class[] formalParameters)
  {
    Object[] inputArray = new Object[formalParameters.length];
    int i = 0;
    for (Class param : formalParameters)
    {
      Class[] paramAr = {param};
      Object[] input = getParameterValues(paramAr);
      if (input == null)
      {
        // For a root context one missing parameter ends the search with null.
        if (parentContext_ == null)
        {
          return null;
        }
        else
        {
          input = parentContext_.getInput(paramAr);
          if (input == null)
          {
            return input;
          }
        }
      }
      // Both sources return a one-element array for the single-class request, so index 0 is the
      // value.
      inputArray[i] = input[0];
      i++;
    }
    return inputArray;
  }


  /**
   * register a particular object into the current context. An object registered here takes precedence over
   * objects of the same class held by parent contexts.
   * @param ref the class under which the object is registered
   * @param input the object, or a ParameterRetriever supplying it
   */
  public void registerInput(Class<?> ref, Object input)
  {
    // A ParameterRetriever is stored as is and queried on every lookup; any other object is
    // wrapped so that it is returned unchanged.
    if (input instanceof CascadedContext.ParameterRetriever)
    {
      map_.put(ref, (ParameterRetriever) input);
    }
    else
    {
      ParameterRetriever<Object> p = new ParameterRetriever<Object>()
      {
        public Object getParameter() throws RetrievalException
        {
          return input;
        }
      };
      // Registering the same class again replaces the earlier entry.
      map_.put(ref, p);
    }
  }


  /**
   * helper method: collect parameters to be passed to the execute command.
   * @param formalParameters array of parameter types
   * @return array of parameters or null if not all parameters could be collected
   */
  private Object[] getParameterValues(Class<?>[] formalParameters)
  {
    int n = formalParameters.length;
    Object[] result = new Object[n];

    try
    {
      for (int i = 0; i < n; i++)
      {
        Object o = getInputImpl(formalParameters[i]);
        if (o == null)
        {
          return null;
        }
        result[i] = o;
      }
    } catch (RetrievalException e)
    {
      // A retrieval failure is treated like a missing value, and nothing is logged on this path.
      return null;
    }
    return result;
  }


  public void setParentContext(ContextI context)
  {
    parentContext_ = context;
  }


  public ContextI getParentContext()
  {
    return parentContext_;
  }


  public static interface ParameterRetriever<T>
  {
    public T getParameter() throws RetrievalException;
  }


  public static class RetrievalException extends Exception
  {
  }
}
