/*
 * Groups date and time property editors built on DateTimeEditorBase. Each editor sets a display
 * pattern, runs the base init, then fills the base popup menu with choosers and hooks the base
 * calendar button. Pressing the button loads the choosers from the base date model and shows the
 * popup, and chooser events write back into that model with milliseconds cleared. The date and
 * date-time editors notify the observer on a day pick and set dateSelected, which the button
 * handler clears each time it opens the popup. GDateEditor wraps the date-time editor so that it
 * exchanges GDate values through their millisecond time.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SpinnerDateModel;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.editors.swing.util.DateTimeEditorBase;
import ru.telbeza.core.foundation.common.property.editors.swing.util.TimePanel;
import com.toedter.calendar.JCalendar;

public class DateEditors
{
public static class TimeEditor extends DateTimeEditorBase
{
	@Override
	public void init(final PropertyEditorObserverI observer, PropertyType pt, Object parentGUI) {

		// The pattern shows the hour of day from 00 to 23, then minutes and seconds.
		setDateFormat("HH:mm:ss");

		super.init(observer, pt, parentGUI);
		final TimePanel timePanel = new TimePanel();
		final JPopupMenu popup = getPopupMenu();
		final SpinnerDateModel dateModel = getDateModel();
		
		timePanel.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Starts from the model's current date so only the field named by the event
				// changes: for example, 08:05:40 with the minute spinner moved to 20 becomes
				// 08:20:40.
				Calendar calendar;
				calendar = Calendar.getInstance();
				calendar.setTime(dateModel.getDate());
				if (evt.getPropertyName().equals("hour"))
				{
					int hour = (Integer.valueOf(timePanel.getHourSpinner().getValue()));
					calendar.set(Calendar.HOUR_OF_DAY, hour);
				}
				else if (evt.getPropertyName().equals("minute"))
				{
					int minute = (Integer.valueOf(timePanel.getMinuteSpinner().getValue()));
					calendar.set(Calendar.MINUTE, minute);
				}
				else if (evt.getPropertyName().equals("second"))
				{
					int second = (Integer.valueOf(timePanel.getSecondSpinner().getValue()));
					calendar.set(Calendar.SECOND, second);
				}
				else
				{
					// Events with any other property name are logged and leave the model
					// unchanged.
					LOGGER.error("Problem in the property change event of the Spinner Time: unknown property: "+evt.getPropertyName());
					return;
				}
				// Milliseconds are cleared so the stored time holds whole seconds only.
				calendar.set(Calendar.MILLISECOND, 0);
				dateModel.setValue(calendar.getTime());
			}
		});
		
		popup.add(timePanel);
		
		JButton calendarButton = getCalendarButton();
		calendarButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Aligns the popup's right edge with the button's right edge: a 20-pixel button
				// and a 200-pixel popup give x = -180.
				int x = calendarButton.getWidth() - (int)popup.getPreferredSize().getWidth();
				int y = calendarButton.getY() + calendarButton.getHeight();

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dateModel.getDate());
				// The time panel is loaded from the model each time, so it opens at the current
				// value rather than at the last spinner positions.
				timePanel.setHours(calendar.get(Calendar.HOUR_OF_DAY));
				timePanel.setMinutes(calendar.get(Calendar.MINUTE));
				timePanel.setSecondes(calendar.get(Calendar.SECOND));
				popup.show(calendarButton, x, y);
			}
		});

	}
}
public static class DateEditor extends DateTimeEditorBase
{
	@Override
	public void init(final PropertyEditorObserverI observer, PropertyType pt, Object parentGUI) {

		// The pattern shows the abbreviated weekday, the day, the abbreviated month and the
		// four-digit year.
		setDateFormat("EEE dd MMM yyyy");

		super.init(observer, pt, parentGUI);
		
		final JCalendar jcalendar = new JCalendar();
		final JPopupMenu popup = getPopupMenu();
		final SpinnerDateModel dateModel = getDateModel();
		
		jcalendar.getDayChooser().addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// A day pick closes the popup, commits the chooser's date to the model and
				// notifies the observer, while a plain date change is only copied into the model.
				if (evt.getPropertyName().equals("day"))
				{
					dateSelected = true;
					popup.setVisible(false);
					Calendar calendar = jcalendar.getCalendar();
					calendar.set(Calendar.MILLISECOND, 0);
					dateModel.setValue(calendar.getTime());
					master_.notifyUpdate(DateEditor.this, PropertyEditorObserverI.VALUE_CHANGED);
				}
				else if (evt.getPropertyName().equals("date"))
				{
					dateModel.setValue((Date)evt.getNewValue());
				}
			}
		});
		// Makes the day chooser fire the day property even when the already selected day is
		// clicked again, so that click also commits the date and closes the popup.
		jcalendar.getDayChooser().setAlwaysFireDayProperty(true);

		popup.add(jcalendar);

		JButton calendarButton = getCalendarButton();
		calendarButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int x = calendarButton.getWidth() - (int)popup.getPreferredSize().getWidth();
				int y = calendarButton.getY() + calendarButton.getHeight();

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dateModel.getDate());
				// The chooser is set from the model before showing, so it opens on the current
				// date.
				jcalendar.setCalendar(calendar);
				popup.show(calendarButton, x, y);
				// Cleared on every opening, dateSelected becomes true again only through a day
				// pick.
				dateSelected = false;
			}
		});
	
	}
}

public static class DateTimeEditor extends DateTimeEditorBase
{
	@Override
	public void init(final PropertyEditorObserverI observer, PropertyType pt, Object parentGUI) {

		setDateFormat("EEE dd MMM yyyy - HH:mm:ss");

		super.init(observer, pt, parentGUI);
		
		JPanel panel = new JPanel(new BorderLayout());
		final JCalendar jcalendar = new JCalendar();
		final TimePanel timePanel = new TimePanel();
		final JPopupMenu popup = getPopupMenu();
		final SpinnerDateModel dateModel = getDateModel();
		
		timePanel.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dateModel.getDate());
				if (evt.getPropertyName().equals("hour"))
				{
					int hour = (Integer.valueOf(timePanel.getHourSpinner().getValue()));
					calendar.set(Calendar.HOUR_OF_DAY, hour);
				}
				else if (evt.getPropertyName().equals("minute"))
				{
					int minute = (Integer.valueOf(timePanel.getMinuteSpinner().getValue()));
					calendar.set(Calendar.MINUTE, minute);
				}
				else if (evt.getPropertyName().equals("second"))
				{
					int second = (Integer.valueOf(timePanel.getSecondSpinner().getValue()));
					calendar.set(Calendar.SECOND, second);
				}
				else
				{
					LOGGER.error("Problem in the property change event of the Spinner Time: unknown property: "+evt.getPropertyName());
					return;
				}
				calendar.set(Calendar.MILLISECOND, 0);
				dateModel.setValue(calendar.getTime());
			}
		});
		
		jcalendar.getDayChooser().addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (evt.getPropertyName().equals("day"))
				{
					dateSelected = true;
					popup.setVisible(false);
					Calendar calendar = jcalendar.getCalendar();
					// The time of day comes from the model, not the chooser, so a day pick keeps
					// the current time: the 3rd at 10:15:30 with the 7th picked becomes the 7th at
					// 10:15:30.000.
					Calendar time = Calendar.getInstance();
					time.setTime(dateModel.getDate());

					calendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
					calendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
					calendar.set(Calendar.SECOND, time.get(Calendar.SECOND));
					calendar.set(Calendar.MILLISECOND, 0);
					dateModel.setValue(calendar.getTime());
					master_.notifyUpdate(DateTimeEditor.this, PropertyEditorObserverI.VALUE_CHANGED);
				}
				else if (evt.getPropertyName().equals("date"))
				{
					dateModel.setValue((Date)evt.getNewValue());
				}
			}
		});
		jcalendar.getDayChooser().setAlwaysFireDayProperty(true);
		
		// The calendar and the time panel share one popup, with the calendar in the center and the
		// time panel to its right.
		panel.add(jcalendar, BorderLayout.CENTER);
		panel.add(timePanel, BorderLayout.EAST);
		popup.add(panel);

		JButton calendarButton = getCalendarButton();
		calendarButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int x = calendarButton.getWidth() - (int)popup.getPreferredSize().getWidth();
				int y = calendarButton.getY() + calendarButton.getHeight();

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dateModel.getDate());
				jcalendar.setCalendar(calendar);
				// Both choosers are loaded from the model, so the popup opens on the current date
				// and time.
				timePanel.setHours(calendar.get(Calendar.HOUR_OF_DAY));
				timePanel.setMinutes(calendar.get(Calendar.MINUTE));
				timePanel.setSecondes(calendar.get(Calendar.SECOND));
				popup.show(calendarButton, x, y);
				dateSelected = false;
			}
		});
	
	}
}

public static class GDateEditor extends DateTimeEditor
{
	@Override
	public Object getValue()
	{
		// Converts through the millisecond time in both directions, so a GDate read back carries
		// the same instant that was set.
		Date date = (Date)super.getValue();
		return new GDate(date.getTime());
	}

	@Override
	public void setValue(Object o)
	{
		// Only GDate values are applied: null is ignored silently, and any other type is logged
		// and ignored, leaving the previous value in the editor.
		if (o instanceof GDate)
		{
			GDate gdate = (GDate)o;
			super.setValue(new Date(gdate.getTime()));
		}
		else if (o != null)
		{
			LOGGER.info("Cannot set non-GDate value to GDate editor. Class="+o.getClass().getName() + " toString()="+o);
		}
	}
}

/**
 * Shared by all nested editors for their error and info messages.
 */
private static final Logger LOGGER = Logger.getLogger(DateEditors.class);
}
