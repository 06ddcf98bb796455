package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;

/**
 * Allows to edit an integer property value in a range.
 * <p/>This property editor combines a JSpinner and a JSlider.
 * It uses a SpinnerNumberModel to edit integer values.
 * <p/>Complete with a master PropertyEditorObserverI instance in order to receive notification updates.
 */
public class IntegerInRangeEditor implements PropertyEditorI {
    /**
     * Central panel (contains all inner components).
     */
    private JPanel panel_ = new JPanel();

    /**
     * Spinner.
     */
    private JSpinner spinner_;

    /**
     * Slider (to set approximative value).
     */
    private JSlider slider_;

    /**
     * Reference on property editor's observer.
     */
    private PropertyEditorObserverI master_;
    private Object userObject_;

    /**
     * Integer range: minimum value in the range.
     */
    private int min_;

    /**
     * Integer range: maximum value in the range.
     */
    private int max_;

    /**
     * Integer range: step between two successive values.
     */
    private int step_;

    /**
     * Change listener on the spinner and the slider.
     */
    private ChangeListener changeListener_ = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() == slider_) {
                int value = slider_.getValue();
                // Snaps the slider value down to the step grid anchored at min. With min 5, step
                // 10 and slider 27, this gives (22/10)*10+5 = 25. Step must not be 0.
                value = ((value - min_) / step_) * step_ + min_;
                // Setting the spinner fires its own change event, which sets the slider back to
                // the snapped value. The observer is then notified once more.
                spinner_.setValue(value);
            }
            else if (e.getSource() == spinner_) {
                int value = ((Integer) spinner_.getValue()).intValue();
                slider_.setValue(value);
            }
            // This runs for every change from either control, including echoes between them, so
            // one user action can notify more than once.
            master_.notifyUpdate(IntegerInRangeEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
        }
    };

    @Override
    public Object getValue() {
        return spinner_.getValue();
    }

    @Override
    public void setValue(Object o) {
        // The value must be an Integer. The spinner model rejects values outside min..max with
        // IllegalArgumentException.
        spinner_.setValue(o);
        slider_.setValue(((Integer) o).intValue());
    }

    @Override
    public boolean isValid() {
        return (getValue() != null);
    }

    @Override
    public void allowEdition(boolean b) {
        panel_.setEnabled(b);
        spinner_.setEnabled(b);
        slider_.setEnabled(b);
    }

    @Override
    public Component getEditorComponent() {
        return panel_;
    }

    @Override
    public void init(PropertyEditorObserverI observer, PropertyType pt, Object parentGUI) {
        panel_.setPreferredSize(new Dimension(180, 50));
        panel_.setLayout(new BorderLayout(0, 3));

        // Init data must be {Long min, Long max, Integer step}. The longs are narrowed to int, so
        // values outside the int range wrap.
        min_ = (int) ((Long) pt.getInitData()[0]).longValue();
        max_ = (int) ((Long) pt.getInitData()[1]).longValue();
        step_ = (Integer) pt.getInitData()[2];
        SpinnerModel spinModel = new SpinnerNumberModel(min_, min_, max_, step_);

        // The slider and spinner both start at min.
        slider_ = new JSlider(min_, max_, min_);
        spinner_ = new JSpinner(spinModel);

        panel_.add(spinner_, BorderLayout.NORTH);
        panel_.add(slider_, BorderLayout.SOUTH);
        master_ = observer;
        spinner_.addChangeListener(changeListener_);
        slider_.addChangeListener(changeListener_);
    }

    @Override
    public void reset(PropertyType pt, Object value) {
        // Listeners are detached so that rebuilding the models and setting the value does not
        // notify the observer. They are reattached afterwards.
        spinner_.removeChangeListener(changeListener_);
        slider_.removeChangeListener(changeListener_);

        // Reset reuses the min, max and step captured by init and does not reread pt.
        slider_.getModel().setRangeProperties(min_, 0, min_, max_, true);
        SpinnerModel spinModel = new SpinnerNumberModel(min_, min_, max_, step_);
        spinner_.setModel(spinModel);
        setValue(value);

        spinner_.addChangeListener(changeListener_);
        slider_.addChangeListener(changeListener_);
    }

    @Override
    public boolean hasFixedHeight() {
        return true;
    }

    @Override
    public Object getUserObject() {
        return userObject_;
    }

    @Override
    public void setUserObject(Object userObj) {
        userObject_ = userObj;
    }

    @Override
    public Component[] getCustomComponents() {
        return new Component[0];
    }
}
