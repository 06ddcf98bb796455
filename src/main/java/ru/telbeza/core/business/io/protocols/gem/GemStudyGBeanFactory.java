/*
 * Converts a GemStudy to and from a GBean tagged GemStudyFactory, keeping only its name and path,
 * so a study rebuilt by buildObject starts with no linked databases or access permissions.
 * register hands an instance to GBeanFactoriesManager under that key for the GemStudy class.
 */
package ru.telbeza.core.business.io.protocols.gem;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.GBeanFactoriesManager;
import ru.telbeza.core.foundation.io.config.GBeanFactoryI;

/**
 * Gem Study GBean Factory 
 * 
 */
public class GemStudyGBeanFactory implements GBeanFactoryI<GemStudy> {
	
	private static final String GEMSTUDY_FACTORY_KEY = "GemStudyFactory";
	
	/**
	 * Register GemStudyGBeanFactory
	 */
	public static void register() {
		GBeanFactoriesManager.registerFactory(GemStudyGBeanFactory.GEMSTUDY_FACTORY_KEY, GemStudy.class, new GemStudyGBeanFactory());
	}
	
	@Override
	public GBeanI buildGBean(GemStudy o) {
		GBeanI gbean = new GBean(GEMSTUDY_FACTORY_KEY);
		gbean.setString(GemStudy.STUDY_NAME_KEY, o.getStudyName());
		gbean.setString(GemStudy.STUDY_PATH_KEY, o.getStudyPath());		 
		return gbean;
	}

	@Override
	public GemStudy buildObject(GBeanI bean) {
		return new GemStudy(bean.getString(GemStudy.STUDY_NAME_KEY), bean.getString(GemStudy.STUDY_PATH_KEY));
	}
	
}
