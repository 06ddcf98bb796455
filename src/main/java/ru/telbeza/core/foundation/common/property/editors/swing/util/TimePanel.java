/*
 * Edits a time of day as three wrapping spinners whose changes reach listeners registered on the
 * panel itself. Each TimeSpinner caches its last accepted number and fires through the enclosing
 * panel, so the setters, which go through the spinner models, notify listeners too.
 */
package ru.telbeza.core.foundation.common.property.editors.swing.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel of three spinners (hours, minutes, seconds). A change of a spinner fires the property
 * change "hour", "minute" or "second" of the panel.
 */
public class TimePanel extends JPanel {

	private final TimeSpinner hourSpinner_ = new TimeSpinner("hour", 23);
	private final TimeSpinner minuteSpinner_ = new TimeSpinner("minute", 59);
	private final TimeSpinner secondSpinner_ = new TimeSpinner("second", 59);

	public TimePanel() {
		super(new FlowLayout(FlowLayout.CENTER, 2, 2));
		add(hourSpinner_);
		add(new JLabel(":"));
		add(minuteSpinner_);
		add(new JLabel(":"));
		add(secondSpinner_);
	}

	public TimeSpinner getHourSpinner() {
		return hourSpinner_;
	}

	public TimeSpinner getMinuteSpinner() {
		return minuteSpinner_;
	}

	public TimeSpinner getSecondSpinner() {
		return secondSpinner_;
	}

	public void setHours(int hours) {
		hourSpinner_.setValue(hours);
	}

	public void setMinutes(int minutes) {
		minuteSpinner_.setValue(minutes);
	}

	public void setSecondes(int secondes) {
		secondSpinner_.setValue(secondes);
	}

	/**
	 * Spinner of an int between 0 and a maximum, wrapping around.
	 */
	public class TimeSpinner extends JPanel {

		private final SpinnerNumberModel model_;
		private int value_;

		TimeSpinner(final String property, int max) {
			super(new BorderLayout());
			// The range runs one past each limit so the arrows can step there and the listener can
			// wrap: for hours, 23 up gives 24, then 0.
			model_ = new SpinnerNumberModel(0, -1, max + 1, 1);
			final JSpinner spinner = new JSpinner(model_);
			spinner.setEditor(new JSpinner.NumberEditor(spinner, "00"));
			model_.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					int v = model_.getNumber().intValue();
					int max = ((Integer) model_.getMaximum()).intValue() - 1;
					// wrap around: below 0 gives the maximum, above it gives 0
					if (v < 0 || v > max) {
						// Setting the wrapped value re-enters this listener with a valid number,
						// which records and fires it; returning keeps the out-of-range step from
						// being fired.
						model_.setValue(v < 0 ? max : 0);
						return;
					}
					int old = value_;
					value_ = v;
					TimePanel.this.firePropertyChange(property, old, v);
				}
			});
			add(spinner, BorderLayout.CENTER);
		}

		public int getValue() {
			return value_;
		}

		public void setValue(int value) {
			// The model does not bound this value, so the listener maps any negative value to the
			// maximum and anything above it to 0.
			model_.setValue(value);
		}
	}
}
