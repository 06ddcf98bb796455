package ru.telbeza.core.component.sampleviewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JFrame;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.toolkit.gui.waitpanel.GUIInputLocker;
import ru.telbeza.utils.Translator;

public class SampleViewer extends GUIComponent {
	private static final Logger LOGGER = Logger.getLogger(SampleViewer.class);

	/** This component can lock the user input while a dataset is loading */
	private GUIInputLocker switcher_;

	private ARGBConverterI converter_ = new ImageBuilder.RainbowARGBConverter();

	public SampleViewer(Container parent) {
		super(parent, null, null, false);
	}

	/** Load a gridded dataset from an URI. Input is locked until the load is finished */
	public Status setDataURI(URI uri) {
		// A new locker is created on every call, so each load gets its own glass pane lock.
		switcher_ = createWaitSwitcher();

		// The returned Status is shared with the loader thread and keeps changing after this
		// method returns.
		final Status status = new Status();
		status.setWorking(true);
		status.setProgressPercentage(0);

		final URI theURI = uri;
		Runnable loader = new Runnable() {
			@Override public void run() {
				try {
					status.setShortMsg(Translator.translate("LOADING")+" "+theURI+" ...");
					reportLoadingStatus(status);

					ReaderI reader = IOBuilder.instance().getReader(theURI);
					SampleSetReader sReader = (SampleSetReader) reader;
					SampleSet dataset = sReader.loadSamples();
					status.setProgressPercentage(30);
					reportLoadingStatus(status);

					// Only the first sample of the set is shown; an empty set fails here with a
					// runtime exception, reported as a failure below.
					Sample s = dataset.getSample(0);
					status.setProgressPercentage(65);
					reportLoadingStatus(status);

					// Irregular 2D geometry is resampled onto a regular grid before display; other
					// geometries are passed through unchanged.
					if (s.getGeometry().getNbKeys()==2 && !s.getGeometry().isRegular()) {
						status.setShortMsg(Translator.translate("CONVERTING_DATA_TO_FIT_IN_A_REGULAR_GRID")+"...");
						reportLoadingStatus(status);
						s = Sample.createRegularGeometry2DSampleFrom(s.getBufferSet(),
								(IrregularGeometry2D)s.getGeometry());
					}
					status.setShortMsg(Translator.translate("CONFIGURING_VIEWER")+"...");
					status.setProgressPercentage(95);
					reportLoadingStatus(status);
					final Sample sample = s;
					// The view is set on the event thread, queued before the final status report.
					SwingUtilities.invokeLater(new Runnable() {
						@Override public void run() {
							setData(sample);
						}
					});

					status.setProgressPercentage(100);
					status.setSuccess(true);
					status.setShortMsg(Translator.translate("SUCCESSFULLY_LOADED")+" "+theURI);
					reportLoadingStatus(status);

				} catch (Exception e) {
					status.setSuccess(false);
					status.setShortMsg(e.getMessage());
					reportLoadingStatus(status);
				}
			}
		};
		// Blocking is switched on before the loader thread starts, so every status update queued
		// with invokeLater runs after the wait panel is already active.
		switcher_.setInputBlocking(true);
		Thread thread = new Thread(loader, "SampleViewerLoad");
		thread.start();

		return status;
	}

	public void setARGBConverter(ARGBConverterI converter) {
		converter_ = converter;
	}

	public ARGBConverterI getARGBConverter() {
		return converter_;
	}

	/** This method can be called by any thread */
	protected void reportLoadingStatus(final Status s) {
		final Status status = s;
		SwingUtilities.invokeLater(new Runnable() {
			@Override public void run() {
				// Update GUI according to current loading status:
				if (status.isOK()) {
					switcher_.setInputBlocking(false);
				} else {
					if (status.isWorking()) {
						switcher_.getWaitPanel().setProgress(status.getProgressPercentage());
						switcher_.getWaitPanel().setInfo(Translator.translate("PLEASE_WAIT"),
								status.getShortMsg());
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

	public void setData(Sample s) {
		ViewerCtrl ctrl = (ViewerCtrl) getController();
		ctrl.setSample(s);
	}

	@Override protected ControllerI createDefaultController() {
		return new ViewerCtrl();
	}

	@Override protected Component createSource(Object parent) {
		return new ViewerPanel();
	}

	@Override protected void updateView() {
		((ViewerCtrl)getController()).redraw();
	}

	/**
	 * Scan component's parents to find if it has a RootPaneContainer
	 * parent. <br>
	 *
	 * Then, create a {@link GlassPaneLocker} to lock input when we load data.
	 *
	 * @return the new created input locker
	 */
	private GUIInputLocker createWaitSwitcher() {
		ViewerPanel gui = (ViewerPanel) getGUI();
		Container container = gui.getParent();
		Container previous = null;
		// Walks up the parent chain until a RootPaneContainer is found; the loop also stops when
		// getParent() stops changing the value, so a top-level container without a root pane ends
		// the walk instead of looping.
		while ( (previous != container) && !(container instanceof RootPaneContainer) ) {
			previous = container;
			container = container.getParent();
		}
		// Throws ClassCastException if no RootPaneContainer ancestor exists, so the viewer must be
		// added to a frame or similar before setDataURI is called.
		return GUIInputLocker.createGlassPaneLocker((RootPaneContainer)container, null);
	}

	public static void main(String[] args) {
		if (args.length != 1) {
			LOGGER.error("Error: I need 1 URI parameter"); return;
		}
		// Set up URI:
		URI mapURI = null;
		try {
			mapURI = new URI(args[0]);
		} catch (URISyntaxException e) {
			LOGGER.error("Bad URI syntax: "+args[0]);
			return;
		}
		JFrame f = new JFrame(Translator.translate("SAMPLE_VIEWER"));
		SampleViewer viewer = new SampleViewer(f);
		viewer.setVisible(true);
		f.getContentPane().add(viewer.getGUI());
		f.pack();
		f.setBounds(100, 40, 800, 600);
		f.setVisible(true);
		f.addWindowListener( new WindowAdapter() {
			@Override public void windowClosing(WindowEvent evt) {
				System.exit(0);
			}
		});
		// Called after the frame is visible so the glass pane locker can find the frame's root
		// pane.
		viewer.setDataURI(mapURI);
	}

	@Override protected void createSubComponent() {
	}

	@Override protected ModelI createModel() {
		return null;
	}

	public INTGraphics getINTGraphics() {
		return ((ViewerCtrl)getController()).getINTGraphics();
	}
}
