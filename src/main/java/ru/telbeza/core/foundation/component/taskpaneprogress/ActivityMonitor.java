/*
 * Shows a frame listing the monitored items, each row with a status icon, and lets a worker thread
 * drive it. The worker calls updateProgress per item, which on the event thread moves the working
 * marker and records the previous item's result in status_, an index into STATUS_ICONS. The
 * renderer keeps status_ and the cached row labels in statusItems_ in step. The Stop button only
 * sets the shared MutableBoolean, which the worker must poll. updateDone and notifyError dispose
 * the frame, then pass the items to the UpdateActivityProgressI callback or show an error dialog.
 */
package ru.telbeza.core.foundation.component.taskpaneprogress;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Swing implementation of a task manager.
 * 
 * @param <T> the type of the elements that will be monitored
 * 
 */
public class ActivityMonitor<T> extends JFrame {

	private static final Logger LOGGER = Logger.getLogger(ActivityMonitor.class);
    
    /**
     * Indexed by the values in status_, 0 to 3 as produced by convertStatusToRow; index 0 is null,
     * so that status shows no icon.
     */
    public static Icon[] STATUS_ICONS = {
    	null, 
    	ImageIconService.getGaiaIcon("bullet_red.png"), 
    	ImageIconService.getGaiaIcon("valid.png"), 
    	ImageIconService.getGaiaIcon("not_valid.png")
    	};
  
	private JList dataJList_;
	private JLabel descriptionLabel_;
	private JLabel[] statusItems_;
	private int[] status_;
	private List<T> dataList_;
	private Container parentGUI_;
	private String progressLabel_;
	private UpdateActivityProgressI<T> updateActivity_;
	private MutableBoolean stopBoolean_;

	public ActivityMonitor(Container parentGUI, String title, String desc, Icon icon, String progressLabel, List<T> data) {
		super(title);
		this.parentGUI_ = parentGUI;
		this.progressLabel_ = progressLabel;
		this.dataList_ = data;
		// Both arrays are sized once from the list, so items added later have no status slot, and
		// a null list fails here.
		statusItems_ = new JLabel[dataList_.size()];
		status_ = new int[dataList_.size()];
		Arrays.fill(statusItems_, null);
		Arrays.fill(status_, 0);
		descriptionLabel_ = new JLabel(desc, icon, JLabel.CENTER);
		descriptionLabel_.setBorder(BorderFactory.createEmptyBorder(4, 4, 10, 4));
		final JButton stopButton = new JButton(Translator.translate("STOP"));
		this.stopBoolean_ = new MutableBoolean(false);
		// Pressing Stop disables the button and sets the flag; it does not interrupt the worker
		// thread.
		stopButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stopButton.setEnabled(false);
				stopButton.setText(Translator.translate("STOPPED"));
				stopBoolean_.setValue(true);
			}
		});
		dataJList_ = new JList(new GaiaListModel(dataList_));
		dataJList_.setCellRenderer(new DefaultTaskRenderer());
		dataJList_.setBackground(descriptionLabel_.getBackground());
		JScrollPane sp = new JScrollPane(dataJList_);
		sp.setBorder(BorderFactory.createEmptyBorder(0, 4, 2, 4));
		JPanel p = new JPanel();
		p.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		p.add(stopButton);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(descriptionLabel_, BorderLayout.NORTH);
		contentPane.add(sp, BorderLayout.CENTER);
		contentPane.add(p, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parentGUI_);
	}

	/**
	 * The thread is started without waiting for it; a null runnable is only logged and nothing
	 * runs.
	 */
	public void runProcess(String processName, Runnable runnable) {
		if (runnable == null) {
			LOGGER.info("Runnable null !!!!!");
		} else {
			Thread process = new Thread(runnable, processName);
			process.start();
		}
	}

	public void setRenderer(ListCellRenderer renderer) {
		dataJList_.setCellRenderer(renderer);
	}

	public void setUpdateAction(UpdateActivityProgressI<T> updateAction) {
		this.updateActivity_ = updateAction;
	}

	public JList getDataJList() {
		return dataJList_;
	}

	public JLabel getDescriptionLabel() {
		return descriptionLabel_;
	}

	public MutableBoolean getStopBoolean() {
		return stopBoolean_;
	}
	
	/**
	 * Replaces the static array shared by every instance; it needs at least four entries, since
	 * status indexes reach 3.
	 */
	public void changeStatusIcons(Icon[] newStatusIcons) {
	    STATUS_ICONS = newStatusIcons;
	}

	/**
	 * Example: i=2, n=5, status=DoneStatus sets the label to progressLabel_ followed by "3 /
	 * 5...", marks row 2 as working (1) and row 1 as done (2); status therefore describes item
	 * i-1, and for i=0 it is ignored.
	 */
	public void updateProgress(final int i, final int n, final StatusValue status) {		
		Runnable r = new Runnable() {			
			@Override
			public void run() {
				descriptionLabel_.setText(progressLabel_ + (i+1) + " / " + n +"...");
				//
				// update values
				status_[i] = 1;
				if (i - 1 >= 0) {
					status_[i-1] = convertStatusToRow(status);
				}
				
				// the row label is only known once the row has been rendered
				if (statusItems_[i] != null) {
					statusItems_[i].setIcon(STATUS_ICONS[status_[i]]);
				}
				//
				// to redraw
				dataJList_.repaint();
				// Resizing only on the first item lets the frame fit the list once without
				// repacking on every step.
				if (i == 0) {
					pack();
				}
			}

		};
		SwingUtilities.invokeLater(r);
	}

	public void updateDone(final Object[] items) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The frame is disposed before the callback, so the callback runs after the
				// monitor is gone.
				dispose();
				if (updateActivity_ != null) {
					updateActivity_.updateDone(items);
				}
			}
		};
		SwingUtilities.invokeLater(r);
	}

	/**
	 * Runs on the event thread; the dialog uses the parent container, since this frame is already
	 * disposed.
	 */
	public void notifyError(final Exception e) {
		Runnable r = new Runnable() {			
			@Override
			public void run() {
				dispose();
				JComponent message = ComponentBuilder.buildMessageBox(Translator.translate("PROCESS_FAILED"), e);
				JOptionPane.showMessageDialog(parentGUI_, message, Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
			}
		};
		SwingUtilities.invokeLater(r);
	}

	/**
	 * ErrorStatus and any other value map to 3; a null status throws from status.equals.
	 */
	private int convertStatusToRow(StatusValue status) {
		if (status.equals(StatusValue.DefaultStatus))
			return 0;
		else if (status.equals(StatusValue.WorkingStatus))
			return 1;
		else if (status.equals(StatusValue.DoneStatus))
			return 2;
		else
			return 3;
	}

	private class DefaultTaskRenderer implements ListCellRenderer {

		private final Color SELECTED_FOCUS_COLOR = new Color(190, 197, 198);
		private final Color DEFAULT_COLOR;
		private JPanel panel_;
		private JLabel label_;
		private JLabel progressLabel_ = new JLabel();

		public DefaultTaskRenderer() {

			progressLabel_.setOpaque(true);
			label_ = new JLabel();

			label_.setFont(label_.getFont().deriveFont(Font.PLAIN));
			DEFAULT_COLOR = label_.getBackground();
			label_.setOpaque(true);
			panel_ = new JPanel();
			panel_.setLayout(new BoxLayout(panel_, BoxLayout.LINE_AXIS));
			panel_.add(progressLabel_);
			panel_.add(label_);
		}

		/**
		 * Without an update action the row shows value.toString() and no icon; index must lie
		 * within the arrays sized at construction.
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Icon icon = null;
			String label = value.toString();

			if (updateActivity_ != null) {
				icon = updateActivity_.getItemIcon((T) value);
				label = updateActivity_.getItemLabel((T) value);
			}

			label_.setIcon(icon);
			label_.setText(label);
			label_.setBackground(isSelected ? SELECTED_FOCUS_COLOR : DEFAULT_COLOR);
			
			// The first time a row is painted, the renderer's single progress label is stored for
			// that row, and its icon is set from status_[index] on each paint.
			if (statusItems_ != null) {
				if (statusItems_[index] == null) {
					statusItems_[index] = progressLabel_;
				}
				statusItems_[index].setIcon(STATUS_ICONS[status_[index]]);
			}

			return panel_;
		}
	}

	public enum StatusValue {
		DefaultStatus, WorkingStatus, DoneStatus, ErrorStatus
	};

}
