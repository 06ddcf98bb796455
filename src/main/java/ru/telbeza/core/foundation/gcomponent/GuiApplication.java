/*
 * Application base whose run simply starts it. Its data registration puts a lazily created shared
 * SessionManager, a DataServiceManager provider and a DAOManager into its context; the remaining
 * lifecycle hooks do nothing.
 */
package ru.telbeza.core.foundation.gcomponent;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.io.dao.DAOManager;
import ru.telbeza.core.foundation.io.dao.XmlGBeanDAO;

public abstract class GuiApplication extends GApplication
{
    public GuiApplication(String name, GComponent parent)
    {
        super(name, parent);
    }

    public void run()
    {
        start();
    }

    protected void registerData()
    {
        DAOManager daoMgr = new DAOManager();

        // SessionManager goes through a singleton provider, so every lookup shares one manager.
        getContext().registerInput(SessionManager.class,
                                   new GenericSingletonProvider<SessionManager>(SessionManager.class));

        getContext().registerInput(DataServiceManager.class,
        	                       new DataServiceManagerProvider());

        getContext().registerInput(DAOManager.class, daoMgr);
        // Both session and bean types are mapped to XML-backed DAOs in this manager.
        daoMgr.register(GSession.class, new XmlGBeanDAO());
        daoMgr.register(GBean.class, new XmlGBeanDAO());
    }

    @Override
    protected void registerSubComponents()
    {
    }

    @Override
    protected void updateComponentFromProperties()
    {
    }

    @Override
    protected void updatePropertiesFromComponent()
    {
    }

    @Override
    protected void connectComponents()
    {
    }
}
