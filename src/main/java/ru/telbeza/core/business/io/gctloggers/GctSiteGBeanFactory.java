package ru.telbeza.core.business.io.gctloggers;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.GBeanFactoriesManager;
import ru.telbeza.core.foundation.io.config.GBeanFactoryI;

/**
 * This class is responsible for GBean creation from a GctSite config and
 * vice-versa.
 * 
 */
public class GctSiteGBeanFactory implements GBeanFactoryI<GctSite> {

    /**
     * Tag given to each GBean built here and the key this factory is registered under; both must
     * stay equal.
     */
    private static final String GCTSITE_FACTORY_KEY = "GctSiteFactory";

    /**
     * Register this factory within the factory manager.
     * This must be called before using GBeanFactoryManager to load/dump a GctSiteList instance.
     */
    public static void register() {
        // Registers against GctSite.class, so GBeans holding GctSite values can be read and
        // written once this has run.
        GBeanFactoriesManager.registerFactory(GCTSITE_FACTORY_KEY, GctSite.class, new GctSiteGBeanFactory());
    }

    /**
     * Build a GBean object from a bean.
     *
     * @param site the bean.
     * @return the GBean.
     */
    public GBeanI buildGBean(GctSite site) {
        // Only the site and logger are written; the shared flag is not serialized.
        GBeanI gbean = new GBean(GCTSITE_FACTORY_KEY);
        gbean.setString(GctSite.SITE_KEY, site.getSite());
        gbean.setString(GctSite.LOGGER_KEY, site.getLogger());
        return gbean;
    }

    /**
     * Build a bean object from a GBean.
     *
     * @param gbean the GBean.
     * @return the bean.
     */
    public GctSite buildObject(GBeanI gbean) {
        return new GctSite(gbean);
    }
}
