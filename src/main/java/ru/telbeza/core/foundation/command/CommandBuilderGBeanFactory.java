/*
 * Converts command builders to and from GBean configuration records and registers itself with
 * GBeanFactoriesManager under the "Command" key. A record stores the builder's runtime class name
 * and whatever getConfig returns. Reading a record back loads that class by name, creates it
 * reflectively and passes the stored config to init.
 */
package ru.telbeza.core.foundation.command;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.GBeanFactoriesManager;
import ru.telbeza.core.foundation.io.config.GBeanFactoryI;

public class CommandBuilderGBeanFactory implements GBeanFactoryI<CommandBuilder>
{
  private static final Logger LOGGER = Logger.getLogger(CommandBuilderGBeanFactory.class);


  public static final String COMMAND_FACTORY_KEY = "Command";
  public static final String BUILDER_CLASS_KEY = "Command builder class";
  public static final String BUILDER_CONFIG_KEY = "Command config";


  public static void register()
  {
    // Call once so GBeanFactoriesManager holds this factory for CommandBuilder under
    // COMMAND_FACTORY_KEY.
    GBeanFactoriesManager.registerFactory(COMMAND_FACTORY_KEY, CommandBuilder.class, new CommandBuilderGBeanFactory());
  }


  public GBeanI buildGBean(final CommandBuilder o)
  {
    GBean b = new GBean(COMMAND_FACTORY_KEY);
    b.setString(CommandBuilderGBeanFactory.BUILDER_CLASS_KEY, o.getClass().getName());
    b.setGBean(CommandBuilderGBeanFactory.BUILDER_CONFIG_KEY, o.getConfig());
    return b;
  }


  public CommandBuilder buildObject(final GBeanI bean)
  {
    String bClassName = (String) bean.getProperty(BUILDER_CLASS_KEY);
    GBeanI bConfig = (GBeanI) bean.getProperty(BUILDER_CONFIG_KEY);

    if (bClassName == null)
    {
      //no builder class configured
      return null;
    }
    try
    {
      Class bClass = Class.forName(bClassName);
      // newInstance needs an accessible no-argument constructor. Builders without one end in the
      // caught exceptions below and yield null.
      CommandBuilder cmdBuilder = (CommandBuilder) bClass.newInstance();

      final Status st = cmdBuilder.init(bConfig);
      // A failed init returns null without logging, unlike the reflection failures below.
      if (st.hasFailed())
      {
        return null;
      }
      return cmdBuilder;
    } catch (ClassNotFoundException cnfe)
    {
      LOGGER.error("Failed to find command builder class", cnfe);
    } catch (InstantiationException ie)
    {
      LOGGER.error("Failed to instanciate command builder", ie);
    } catch (IllegalAccessException iae)
    {
      LOGGER.error("Failed to instanciate command builder", iae);
    }

    return null;
  }
}
