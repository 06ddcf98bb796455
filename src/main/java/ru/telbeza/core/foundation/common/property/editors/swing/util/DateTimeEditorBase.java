package ru.telbeza.core.foundation.common.property.editors.swing.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;

/**
 * Base class providing a common framework for a date editor.
 */
public abstract class DateTimeEditorBase implements PropertyEditorI
{
    /** The main panel. */
    private JPanel panel_;

    /**
     * Built in init, so every method that touches the spinner needs init to have run first.
     */
    private JSpinner dateSpinner_;

    private JButton calendarButton_;

    /** User object */
    private Object userObject_;

    /** The popup menus attached to date and time editor widgets. */
    private JPopupMenu popup_;

    /** The date format. */
    private String dateFormat_ = "EEE dd MMM yyyy";

    /** Is a date has been selected. */
    protected boolean dateSelected;

    /** Property editor observer. */
    protected PropertyEditorObserverI master_;

    /**
     * Gets the popup menu.
     * 
     * @return the popup menu
     */
    protected JPopupMenu getPopupMenu()
    {
        return popup_;
    }

    /**
     * Gets the date button.
     * 
     * @return the date button
     */
    protected JButton getCalendarButton()
    {
        return calendarButton_;
    }

    /**
     * Sets the date format.
     * 
     * @param dateFormat
     *        the date format
     */
    protected void setDateFormat(String dateFormat)
    {
        dateFormat_ = dateFormat;
    }

    /**
     * Gets the date model.
     * 
     * @return the date model
     */
    protected SpinnerDateModel getDateModel()
    {
        return (SpinnerDateModel) dateSpinner_.getModel();
    }

    /**
     * Perform initialization.
     * 
     * @param observer
     *        observer
     * @param pt
     *        property type
     * @param parentGUI
     *        parent GUI
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#init(ru.telbeza.core.foundation.common.property.PropertyEditorObserverI,
     *      ru.telbeza.core.foundation.common.property.PropertyType,
     *      java.lang.Object)
     */
    @Override
    public void init(PropertyEditorObserverI observer, PropertyType pt,
                     Object parentGUI)
    {
        master_ = observer;

        panel_ = new JPanel(new BorderLayout());

        // The range is today plus or minus 100 years, with today as the start value; a later
        // setValue outside that range is rejected by SpinnerDateModel.
        final Calendar calendar = Calendar.getInstance();
        Date initDate = calendar.getTime();

        calendar.add(Calendar.YEAR, -100);
        Date earliestDate = calendar.getTime();
        calendar.add(Calendar.YEAR, 200);
        Date latestDate = calendar.getTime();

        SpinnerDateModel dateModel = new SpinnerDateModel(initDate,
                                                          earliestDate,
                                                          latestDate,
                                                          Calendar.YEAR);
        dateSpinner_ = new JSpinner(dateModel);

        // Unlike the text editors, every model change is forwarded, including the ones made by
        // setValue, and nothing checks the editable state.
        dateSpinner_.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                master_.notifyUpdate(DateTimeEditorBase.this,
                                     16);
            }
        });

        // The editor is built from dateFormat_ at this point, so setDateFormat only takes effect
        // when it is called before init.
        JSpinner.DateEditor spinnerEditor = new JSpinner.DateEditor(dateSpinner_,
                                                                    dateFormat_);
        dateSpinner_.setEditor(spinnerEditor);
        spinnerEditor.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
        spinnerEditor.getTextField().setBorder(BorderFactory.createEmptyBorder(1,
                                                                               1,
                                                                               1,
                                                                               3));
        dateSpinner_.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));

        // Add menus
        popup_ = new JPopupMenu()
        {
            @Override
            public void setVisible(boolean b)
            {
                Boolean isCanceled = (Boolean) getClientProperty("JPopupMenu.firePopupMenuCanceled");
                if (b || (!b && dateSelected) || (isCanceled != null && !b && isCanceled))
                    super.setVisible(b);
            }
        };

        // The icon is loaded through the class loader from a path inside the jar.
        calendarButton_ = new JButton(new ImageIcon(DateTimeEditorBase.class.getClassLoader().getResource("ru/telbeza/core/foundation/common/property/editors/swing/images/date.gif")));

        Dimension dimButton = new Dimension(24, 24);
        calendarButton_.setPreferredSize(dimButton);
        calendarButton_.setMaximumSize(dimButton);

        panel_.add(dateSpinner_, BorderLayout.CENTER);
        panel_.add(calendarButton_, BorderLayout.EAST);
    }

    /**
     * Left empty, so a reset neither changes the value nor mutes notifications.
     */
    @Override
    public void reset(PropertyType pt, Object value)
    {
    }

    /**
     * Gets the editor component.
     * 
     * @return the editor
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#getEditorComponent()
     */
    @Override
    public Component getEditorComponent()
    {
        return panel_;
    }

    /**
     * Gets the value.
     * 
     * @return the value
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#getValue()
     */
    @Override
    public Object getValue()
    {
        return dateSpinner_.getModel().getValue();
    }

    /**
     * Sets value of this editor. The actual type of <strong>o</strong> depends
     * on
     * the type of property you are using this editor for.
     * 
     * @param o
     *        value
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object o)
    {
        SpinnerDateModel dateModel = (SpinnerDateModel) dateSpinner_.getModel();

        // Any non-null value has to be a Date or the cast throws; null means the current time.
        if (o != null)
            dateModel.setValue((Date) o);
        else
            dateModel.setValue(Calendar.getInstance().getTime());
    }

    /**
     * Tests whether the value returned by
     * {@link ru.telbeza.core.foundation.common.property.PropertyEditorI#getValue()} is
     * valid.
     * 
     * @return true, if the value is valid
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#isValid()
     */
    @Override
    public boolean isValid()
    {
        return true;
    }

    /**
     * Sets whether edition is allowed for
     * this editor.
     * 
     * @param b
     *        true, if edition is allowed
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#allowEdition(boolean)
     */
    @Override
    public void allowEdition(boolean b)
    {
    	calendarButton_.setEnabled(b);
        dateSpinner_.setEnabled(b);
    }

    /**
     * Checks whether this editor has fixed height or not.
     * 
     * @return true, if present editor has fixed height
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#hasFixedHeight()
     */
    @Override
    public boolean hasFixedHeight()
    {
        return false;
    }

    /**
     * Gets the external object associated with this editor.
     * 
     * @return the external object
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#getUserObject()
     */
    @Override
    public Object getUserObject()
    {
        return userObject_;
    }

    /**
     * Sets a reference to some external object.
     * 
     * @param userObj
     *        user object
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#setUserObject(java.lang.Object)
     */
    @Override
    public void setUserObject(Object userObj)
    {
    	userObject_ = userObj;
    }

    /**
     * Gets a component list that needs some actions or special visual
     * appearance.
     * These components will often be buttons or panels.
     * 
     * @return a collection of component that may need special treatment
     * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#getCustomComponents()
     */
    @Override
    public Component[] getCustomComponents()
    {
        return new Component[0];
    }
}
