package ru.telbeza.core.component.sampleplot2d;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.toolkit.gui.waitpanel.GUIInputLocker;
import ru.telbeza.utils.Translator;

/**
 * Plot component for drawing dependencies of the one
 * variable to another (x-y) from loaded files
 */
public class CombinedSamplePlot2DComponent extends GUIComponent {
	private static final Logger LOGGER = Logger.getLogger(CombinedSamplePlot2DComponent.class);
	
	/**
	 * Work with the parent container to set the correct behavior about the waiting cursor.
	 */ 
	private GUIInputLocker switcher_;
	
	/**
	 * Creates a new empty combined sample plot 2d.
	 * 
	 * @param parent the parent container visible by the sample plot handler 
	 */
	public CombinedSamplePlot2DComponent(Container parent) {
		super(parent, null, null, false);
	}
	
	/**
	 * Sets data.
	 * @param uris list of urls load
	 * @return the status {@link Status } of the threading loading
	 */
	public Status setDataURIs(final URI[] uris) {
		// The locker is rebuilt on every call because the root container is found from the current
		// GUI parent.
		switcher_ = createWaitSwitcher();

		final Status status = new Status();
		status.setWorking(true);
		status.setProgressPercentage(0);

		Runnable loader = new Runnable() {
				public void run() {
					status.setShortMsg(Translator.translate("LOADING") + "...");

					try {
						final List<Sample> samples = new ArrayList<Sample>(uris.length);

						// Each loaded file adds an equal share; with 3 files that is 33, reaching
						// 99 before the final set to 100. An empty array makes this divide by zero
						// inside the thread.
						int percent = 100 / uris.length;

						for (int i = 0; i < uris.length; ++i) {
							URI theURI = uris[i];

							status.setShortMsg(Translator.translate("LOADING") + " " + theURI + " ...");
							reportLoadingStatus(status);

							ReaderI reader = IOBuilder.instance().getReader(theURI);
							// The reader for the URI is assumed to be a SampleSetReader; any other
							// reader type throws ClassCastException, which is reported as a failure.
							SampleSetReader sReader = (SampleSetReader) reader;

							SampleSet dataset = sReader.loadSamples();
							reportLoadingStatus(status);

							// Only the first sample of each loaded set is plotted.
							Sample s = dataset.getSample(0);
							reportLoadingStatus(status);

							status.setProgressPercentage(percent * (i + 1));

							status.setShortMsg(Translator.translate("SUCCESSFULLY_LOADED") + " " + theURI);
							reportLoadingStatus(status);

							samples.add(s);
						}

						// setData runs on the Swing event thread, queued before the final status report.
						SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									setData(samples, Arrays.asList(uris));
								}
							});

						status.setProgressPercentage(100);
						status.setSuccess(true);
						status.setShortMsg(Translator.translate("SUCCESSFULLY_LOADED_ALL_URI"));
						reportLoadingStatus(status);
						
					} catch (IOException e) {
						status.setSuccess(false);
						status.setShortMsg(e.getMessage());
						reportLoadingStatus(status);						
					} catch (RuntimeException e) {
						LOGGER.error("Error: The samples can not be loaded", e);
						status.setSuccess(false);
						status.setShortMsg(e.toString());
						reportLoadingStatus(status);
					}

				}
			};

		// Starts the waiting panel before the loader, so its status reports come after it.
		switcher_.setInputBlocking(true);
		Thread thread = new Thread(loader, "SamplePlot2DLoad");
		thread.start();

		return status;
	}
	
	/**
	 * Reports the status of the waiting panel.
	 * @param loadingStatus the status of the execution.
	 */
	protected void reportLoadingStatus(final Status loadingStatus) {
		final Status status = loadingStatus;
		// The status is read when the queued task runs, not when it was queued, so rapid updates
		// may show only the latest state.
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					boolean stopWaitPanel = status.isOK();

					if (stopWaitPanel) {
						switcher_.setInputBlocking(false);
					} else { // works or failed usually.
						// Updates the status of the wait panel
						if (status.isWorking()) {
							switcher_.getWaitPanel().setProgress(status.getProgressPercentage());
							switcher_.getWaitPanel().setInfo(Translator.translate("PLEASE_WAIT"), status.getShortMsg());
						}

						if (status.hasFailed()) {
							switcher_.getWaitPanel().setIcon(null);
							switcher_.getWaitPanel().setInfo(Translator.translate("FAILED_TO_LOAD_DATA"),
															 status.getShortMsg());
						}
					}
				}
			});
	}
	
	/**
	 * used to create the object which provides 
	 * the waiting cursor as long as the sample is loading.
	 */
	private GUIInputLocker createWaitSwitcher() {
		CombinedXvsYplot gui = (CombinedXvsYplot) getGUI();
		Container container = gui.getParent();
		Container previous = null;

		// Walks up the parents until a RootPaneContainer is reached; the previous check stops the
		// loop if a parent repeats, leaving a cast that can fail.
		while ((previous != container) && !(container instanceof RootPaneContainer)) {
			previous = container;
			container = container.getParent();
		}

		return GUIInputLocker.createGlassPaneLocker((RootPaneContainer) container, null);
	}

	/**
	 * Sets the sample data and updates the gui.
	 * 
	 * @param s the sample to use. List of samples
	 */
	public void setData(List<Sample> s, List<URI> uris) {
		CombinedXvsYplot view = (CombinedXvsYplot) getSource();
		// An empty or null list is logged and the view is left unchanged.
		if (s != null && !s.isEmpty()) {
			view.initComponents(s.size());
			view.setSamples(s, uris);
		} else {
			LOGGER.error("Error: The samples can not be loaded");
		}
	}

	@Override
	protected ControllerI createDefaultController() {
		return null;
	}

	@Override
	protected Component createSource(Object parent) {
		return new CombinedXvsYplot();
	}

	@Override
	protected void updateView() {
	}

	@Override
	protected void createSubComponent() {
	}

	@Override
	protected ModelI createModel() {
		return null;
	}
}
