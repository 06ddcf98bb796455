/*
 * Opens a document with the desktop's default application, treating the resource URL's path as a
 * local file. When that file doesn't exist, it opens a fixed PDF user guide whose location comes
 * from a system property, and an unset property makes resolveSystemProperties throw.
 */
package ru.telbeza.core.foundation.service.docviewer;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URL;

public class DesktopDelegateDocViewer extends DocViewer {

	@Override
	public void view(DocResource resource) {

		URL u =resource.getResource();
		if (!Desktop.isDesktopSupported()) {
			throw new RuntimeException("Desktop integration is not supported on your machine");
		}
		try {

			File helpFile = new File(u.getPath());

			if (!helpFile.exists()) {
				String defaultHelpPath = DocViewerService
						.resolveSystemProperties("${PLANNER_HOME}/doc/userguide/planner/pdf/PlannerUserGuide.pdf");
				helpFile = new File(defaultHelpPath);
			}

			Desktop.getDesktop().open(helpFile);
		} catch (IOException ex) {

			throw new RuntimeException("Failed to open doc", ex);
		}

	}

}
