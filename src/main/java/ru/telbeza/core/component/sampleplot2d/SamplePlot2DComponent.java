package ru.telbeza.core.component.sampleplot2d;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JFrame;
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
 * {@link SamplePlot2DComponent} is the {@link GUIComponent} which allows to compare two
 * attributes of a sample.
 */
public class SamplePlot2DComponent extends GUIComponent {

	private static final Logger LOGGER = Logger
			.getLogger(SamplePlot2DComponent.class);

	private GUIInputLocker switcher_;

	/**
	 * Building without the possibility to set a URI field.
	 * 
	 * @see GUIComponent
	 * @param parent
	 */
	public SamplePlot2DComponent(Container parent) {
		super(parent, null, null, false);
	}

	/**
	 * Tries to set a new URI as a parameter. Launches immediately a
	 * {@link Thread}, that reads the sample identified by the given URI and
	 * displays it.
	 * 
	 * @param uri
	 *            .
	 * @return {link #Status}.
	 */
	public Status setDataURI(URI uri) {
		// The locker is rebuilt from the GUI's current ancestors on every call, so the view must
		// already be inside a window.
		switcher_ = createWaitSwitcher();
		final Status status = new Status();

		status.setWorking(true);
		status.setProgressPercentage(0);

		/*
		 * Loader of the first sample of the set
		 */
		final URI theURI = uri;
		Runnable loader = new Runnable() {
			@Override
			public void run() {
				try {
					status.setShortMsg(Translator.translate("LOADING") + " "
							+ theURI + " ...");
					// Runs on the loader thread; reportLoadingStatus moves the UI updates onto the
					// Swing event thread.
					reportLoadingStatus(status);

					ReaderI reader = IOBuilder.instance().getReader(theURI);
					SampleSetReader sReader = (SampleSetReader) reader;
					
					SampleSet dataset = sReader.loadSamples();
					status.setProgressPercentage(30);
					reportLoadingStatus(status);

					// Only the first sample of the set is shown.
					Sample s = dataset.getSample(0);

					status.setProgressPercentage(65);
					reportLoadingStatus(status);

					status.setShortMsg(Translator.translate("CONFIGURING_PLOT2D")
							+ "...");
					status.setProgressPercentage(95);
					reportLoadingStatus(status);
					
					final Sample sample = s;
					// The view is set on the event thread, queued before the final status report.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							setData(sample);
						}
					});
					
					status.setProgressPercentage(100);
					status.setSuccess(true);
					status.setShortMsg(Translator.translate("SUCCESSFULLY_LOADED") + " " + theURI);
					reportLoadingStatus(status);
				} catch (Exception ex) {
					status.setSuccess(false);
					status.setShortMsg(ex.getMessage());
					reportLoadingStatus(status);

				}

			}
		};
		// Input is blocked before the thread starts, so every status update that the loader queues
		// with invokeLater runs after the wait panel is active.
		switcher_.setInputBlocking(true);
		Thread thread = new Thread(loader, "SamplePlot2DLoad");
		thread.start();
		return status;
	}

	/**
	 * Reports the loading/loaded status of the file, to the panel
	 * 
	 * @param s
	 */
	protected void reportLoadingStatus(final Status s) {

		final Status status = s;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// An OK status ends the wait by releasing input; otherwise the wait panel shows
				// progress or the failure message.
				if (status.isOK()) {
					switcher_.setInputBlocking(false);
				} else {
					if (status.isWorking()) {
						switcher_.getWaitPanel().setProgress(
								status.getProgressPercentage());
						switcher_.getWaitPanel().setInfo(
								Translator.translate("PLEASE_WAIT"),
								status.getShortMsg());
					}

					if (status.hasFailed()) {
						switcher_.getWaitPanel().setIcon(null);
						switcher_.getWaitPanel().setInfo(
								Translator.translate("FAILED_TO_LOAD_DATA"),
								status.getShortMsg());
					}
				}

			}

		});
	}

	/**
	 * Set the a new {@link Sample} to the view
	 * 
	 * @param s
	 */
	public void setData(Sample s) {
		XvsYplot view = (XvsYplot) getSource();
		if (s == null) {
			LOGGER.error("Error: The sample can not be loaded");
		} else {
			// Only the view is updated; SamplePlot2DCtrl is not involved.
			view.setSample(s);
		}
	}

	/**
	 * The component relies on the {@link XvsYplot}
	 * 
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createSource(java.lang.Object)
	 */
	@Override
	protected Component createSource(Object parent) {
		return new XvsYplot();
	}

	/**
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createDefaultController()
	 */
	@Override
	protected ControllerI createDefaultController() {
		return null;
	}

	/**
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createSubComponent()
	 */
	@Override
	protected void createSubComponent() {
	}

	@Override
	protected void updateView() {
		// Nothing to do.
	}

	/**
	 * Little example
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		if (args.length != 1) {
			LOGGER.error("Error: I need 1 URI parameter");
		} else {

			URI mapURI = null;

			try {
				mapURI = new URI(args[0]);
			} catch (URISyntaxException ex) {
				LOGGER.error("Bad URI syntax: " + args[0]);
				return;
			}

			JFrame f = new JFrame("x vs Y Plot 2D");
			SamplePlot2DComponent viewer = new SamplePlot2DComponent(f);

			viewer.setVisible(true);

			f.getContentPane().add(viewer.getGUI());

			f.pack();
			f.setVisible(true);

			f.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					System.exit(0);
				}
			});

			viewer.setDataURI(mapURI);
		}
	}

	@Override
	protected ModelI createModel() {
		return null;
	}

	/**
	 * Walks up the parents to the nearest RootPaneContainer. The walk ends when getParent returns
	 * the same container, and the cast then fails if that container is not a root pane container.
	 */
	private GUIInputLocker createWaitSwitcher() {
		XvsYplot gui = (XvsYplot) this.getGUI();
		Container container = gui.getParent();
		Container previous = null;
		while(previous != container) {
			if(container instanceof RootPaneContainer) {
				RootPaneContainer r = (RootPaneContainer) container;
				return GUIInputLocker.createGlassPaneLocker(r, null);
			}
			previous = container;
			container = container.getParent();
		}
		return GUIInputLocker.createGlassPaneLocker((RootPaneContainer) container, null);
	}

}
