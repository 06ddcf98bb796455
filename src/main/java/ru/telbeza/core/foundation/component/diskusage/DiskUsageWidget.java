package ru.telbeza.core.foundation.component.diskusage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * The Class DiskUsageWidget.
 * 
 */
public class DiskUsageWidget implements Observer {

	private static final Logger LOGGER = Logger.getLogger(DiskUsageWidget.class);

	/** The model. */
	private DiskUsageModel model_;

	/** The GUI */
	private DiskUsagePanel gui_;

	/** Configuration parameters. */
	private DiskUsageConfig cfg_ = new DiskUsageConfig(80, 90, 98, 180);

	/** Start time of the running update, or Long.MIN_VALUE when idle. */
	private AtomicLong updateTime_ = new AtomicLong(Long.MIN_VALUE);

	/**
	 * Constructor.
	 */
	public DiskUsageWidget() {

		gui_ = DiskUsageGUIBuilder.buildRootPanel();

		gui_.setMaximumSize(new Dimension(1000, 180));
		gui_.setMinimumSize(new Dimension(100, 180));
		model_ = new DiskUsageModel();

		connect();
	}

	/**
	 * Connects the model and the view.
	 */
	private final void connect() {

		// model change listener
		model_.addObserver(this);

		// click on head
		gui_.getHead().addMouseListener(new MouseAdapter() {

			// Click to expand/collapse the widget
			public void mouseClicked(MouseEvent e) {
				toggleBodyVisibility();
			}
		});

		// click on body
		gui_.getBody().addMouseListener(new MouseAdapter() {

			// Click to update
			public void mouseClicked(MouseEvent e) {
				updateView();
			}
		});

		// simple timer 
		Timer timer = new Timer(cfg_.updateDelay * 1000, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateView();
			}
		});

		timer.start();

	}

	/**
	 * Sets the files to be scanned.
	 * 
	 * @param files
	 *            the files
	 */
	public void setFiles(LinkedHashMap<String, File> files) {
		model_.setFiles(files);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) {

		if (o == model_) {
			updateView();
		}
	}

	/**
	 * Toggles the panel visibility.
	 */
	private void toggleBodyVisibility() {

		JPanel body = gui_.getBody();
		JLabel head = gui_.getHead();

		if (body.isVisible()) {
			body.setVisible(false);
			// The "..." suffix marks the collapsed state and is removed again on expand.
			head.setText(head.getText() + "...");
		} else {
			// The body is known to be hidden here, so this always makes it visible. The view is
			// refreshed because updates may have been skipped while it was collapsed.
			body.setVisible(!body.isVisible());
			head.setText(head.getText().replace("...", ""));
			updateView();
		}
	}

	/**
	 * Update view. Collects the data from files and formats it.
	 */
	private void updateView() {

		long updateTime = updateTime_.longValue();

		// Long.MIN_VALUE marks the idle state; any other value is the start time of a running
		// update, so calls from the timer, clicks or the model are dropped while one is in flight.
		if (updateTime != Long.MIN_VALUE) {
			long duration = System.currentTimeMillis() - updateTime;
			LOGGER.warn("Attempted to update " + DiskUsageWidget.class.getSimpleName()
					+ " while it was already in the process of performing an update, which started " + duration + " ms ago.");
		} else {

			updateTime = System.currentTimeMillis();
			// The read above and this set are separate steps, not one compare-and-set, so two
			// callers that both saw the idle value can each start a thread.
			updateTime_.set(updateTime);

			// The disk query runs off the event thread so slow or hung file systems do not freeze
			// the UI; only the result is handed back through invokeLater.
			Runnable ioTask = new Runnable() {
				public void run() {

					try {
						List<DiskUsageModel.DiskUsageInfo> list = model_.getUsageForAllDisks();
						SwingUtilities.invokeLater(buildUIUpdateTask(list));
					} catch (Exception ex) {
						LOGGER.error("Failed to get usage for all disks", ex);
					}

					// Reset after both success and failure, so one failed scan does not block
					// every later update.
					updateTime_.set(Long.MIN_VALUE);
				}
			};

			new Thread(ioTask, "DiskUsageWidgetUpdate").start();
		}
	}

	/**
	 * Builds the UI update task.
	 * 
	 * @param list List of disk usage data.
	 * @return the runnable
	 */
	private Runnable buildUIUpdateTask(List<DiskUsageModel.DiskUsageInfo> list) {

		/*
		 * This is the task that's run on the EDT in order to update the
		 * component view.
		 */
		return new Runnable() {

			public void run() {

				JPanel body = gui_.getBody();
				JLabel head = gui_.getHead();

				body.removeAll(); // clear the panel

				// Starts below any real usage; if the list is empty or holds only nulls, max ends
				// as 0 or stays at Integer.MIN_VALUE, and either gives the lowest alert colour.
				int max = Integer.MIN_VALUE;

				for (DiskUsageModel.DiskUsageInfo usage : list) {

					// fill the body with the data
					int value = 0;

					if (usage != null) {

						if (usage.name.equals("SDS")) {
							value = usage.getUsage();
							body.add(DiskUsageGUIBuilder.buildDiskViewSDS(usage, getColor(value)));
						} else if (usage.name.equals("XPS")) {
							value = usage.getUsage();
							body.add(DiskUsageGUIBuilder.buildDiskViewXPS(usage, getColor(value)));
						} else if (usage.name.equals("Memory")) {
							value = usage.getUsage();
							body.add(DiskUsageGUIBuilder.buildDiskViewMemory(usage, getColor(value)));
						} else if (usage.name.equals("SWAP")) {
							value = usage.getUsage();
							body.add(DiskUsageGUIBuilder.buildDiskViewMemory(usage, getColor(value)));
						} else {
							value = usage.getUsage();
							body.add(DiskUsageGUIBuilder.buildDiskView(usage, getColor(value)));
						}

					}

					// A null entry adds no view but still counts as 0 here.
					max = Math.max(max, value);
				}

				/*
				 * Paint the head according to the max usage value of all entries
				 */
				Color bg = getColor(max);
				// Same hue as the worst entry with alpha 222 of 255, so the head is slightly
				// translucent over the panel background.
				head.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 222));
				gui_.setBackground(bg);
				head.setOpaque(true);
				gui_.revalidate();
				gui_.repaint();
			}
		};
	}

	/**
	 * Return the color corresponding to a usage value.
	 * 
	 * @param percentage
	 *            Usage percentage.
	 * @return a Color.
	 */
	private Color getColor(int percentage) {

		// Thresholds are checked in rising order, so they must satisfy alertThreshold1 <=
		// alertThreshold2 <= alertThreshold3. With 80, 90, 98: 79 is green, 85 yellow, 95 orange
		// and 98 or more red.
		return percentage < cfg_.alertThreshold1 ? Color.GREEN.darker() :

		percentage < cfg_.alertThreshold2 ? Color.YELLOW.darker() :

		percentage < cfg_.alertThreshold3 ? new Color(224, 124, 49) : Color.RED;
	}

	/**
	 * Return the main component.
	 * 
	 * @return the gUI
	 */
	public JComponent getGUI() {
		return gui_;
	}

	/**
	 * Manual test.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {

		JFrame f = new JFrame(DiskUsageWidget.class.getSimpleName() + " test");
		DiskUsageWidget w = new DiskUsageWidget();

		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

		files.put("Home", new File(System.getProperty("user.home")));

		for (int i = 0; i < args.length; i++) {
			files.put(args[i], new File(args[i]));
		}

		w.setFiles(files);

		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		f.getContentPane().add(w.getGUI());
		// The update thread would fill the bars after the frame is packed: the first ones are
		// built here, and the frame is packed around them, wide enough for their labels.
		final List<DiskUsageModel.DiskUsageInfo> usage = w.model_.getUsageForAllDisks();
		SwingUtilities.invokeLater(() -> {
			w.buildUIUpdateTask(usage).run();
			f.pack();
			f.setSize(Math.max(f.getWidth(), 320), f.getHeight());
			f.setVisible(true);
		});
	}
}
