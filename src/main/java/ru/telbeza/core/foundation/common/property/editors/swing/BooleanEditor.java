/*
 * Edits a boolean property as a pair of mutually exclusive radio buttons in a horizontal panel.
 * init labels the buttons, lays them out and attaches one shared listener that tells the observer
 * about each button action. getValue reads only the yes button, and reset sets the value with that
 * listener detached. init must run before any button action, since the listener calls the observer
 * that init stores.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.utils.Translator;

public class BooleanEditor implements PropertyEditorI {
    public BooleanEditor() {
        // Grouping the two buttons makes selecting one deselect the other, so at most one is
        // selected.
        buttonGroup_.add(yesButton_);
        buttonGroup_.add(noButton_);
    }

    private boolean isYes() {
        return yesButton_.isSelected();
    }

    public Object getValue() {
        // Reads only the yes button, so when neither button is selected, as before the first
        // setValue, the result is Boolean.FALSE.
        return isYes() ? Boolean.TRUE : Boolean.FALSE;
    }

    public void setValue(Object o) {
        // The value must be a Boolean: null fails on unboxing and any other type fails the cast.
        boolean b = (Boolean) o;
        yesButton_.setSelected(b);
        noButton_.setSelected(!b);
    }

    public boolean isValid() {
        return true;
    }

    public void allowEdition(boolean b) {
        yesButton_.setEnabled(b);
        noButton_.setEnabled(b);
    }

    public Component getEditorComponent() {
        return mainPanel_;
    }

    public void init(PropertyEditorObserverI observer,
                     PropertyType pt,
                     Object parentGUI) {
        String yes = Translator.translate("YES");
        String no = Translator.translate("NO");
        // Init data, when present, replaces the translated labels: element 0 labels the yes button
        // and element 1 the no button.
        if (pt.getInitData() != null) {
            yes = (String) pt.getInitData()[0];
            no = (String) pt.getInitData()[1];
        }
        yesButton_.setText(yes);
        noButton_.setText(no);
        mainPanel_.setLayout(new BoxLayout(mainPanel_, BoxLayout.LINE_AXIS));
        mainPanel_.setPreferredSize(new Dimension(150, 24));
        mainPanel_.add(yesButton_);
        mainPanel_.add(noButton_);
        master_ = observer;
        yesButton_.addActionListener(actionListener_);
        noButton_.addActionListener(actionListener_);
    }

    public boolean hasFixedHeight() {
        return true;
    }

    public void reset(PropertyType pt, Object value) {
        // The shared listener is taken off both buttons while the value is set and put back
        // afterwards, so this programmatic change does not reach the observer as a button action.
        yesButton_.removeActionListener(actionListener_);
        noButton_.removeActionListener(actionListener_);
        setValue(value);
        yesButton_.addActionListener(actionListener_);
        noButton_.addActionListener(actionListener_);
    }

    public Object getUserObject() {
        return userObject_;
    }

    public void setUserObject(Object userObj) {
        userObject_ = userObj;
    }

    private ActionListener actionListener_ = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            master_.notifyUpdate(BooleanEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
        }
    };

    private JPanel mainPanel_ = new JPanel();
    private PropertyEditorObserverI master_;
    private JRadioButton yesButton_ = new JRadioButton();
    private JRadioButton noButton_ = new JRadioButton();
    private ButtonGroup buttonGroup_ = new ButtonGroup();
    private Object userObject_;

    @Override
    public Component[] getCustomComponents() {
    	return new Component[0];
    }
}
