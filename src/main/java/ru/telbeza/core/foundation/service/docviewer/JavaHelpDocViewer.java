/*
 * Shows JavaHelp documentation by loading the helpset file jhelpset.hs through a class loader over
 * the resource URL, then opening a help window at the resource's target ID. An exception while
 * building the helpset is logged, and nothing is shown.
 */
package ru.telbeza.core.foundation.service.docviewer;

import java.net.URL;
import java.net.URLClassLoader;

import javax.help.HelpBroker;
import javax.help.HelpSet;

import org.apache.log4j.Logger;

public class JavaHelpDocViewer extends DocViewer {
  
	private static final Logger LOGGER = Logger.getLogger(JavaHelpDocViewer.class);
		
	public void view(DocResource resource) {

		HelpSet hs = null;

		URL u = resource.getResource();
		ClassLoader loader = new URLClassLoader(new URL[] { u });
		try {
			URL hsURL = HelpSet.findHelpSet(loader, "jhelpset.hs");
			hs = new HelpSet(null, hsURL);
		} catch (Exception ex) {
			LOGGER.error("JavaHelp failed to open doc", ex);
			return;
		}
		HelpBroker hb = hs.createHelpBroker();
		hb.setCurrentID(resource.getTarget());
		hb.setDisplayed(true);

	}

}
