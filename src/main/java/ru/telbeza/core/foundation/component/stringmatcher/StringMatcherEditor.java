/*
 * Binds a StringMatcherModel to a StringMatcherPanel in both directions. Each edit in the text
 * field stores the text in the model and rebuilds its pattern, and the model's Observer callback
 * recolours the field, toggles the syntax-error icon and refreshes the grey hint. The constructor
 * fills the options popup with one radio item per TypeOption. Each item's label comes from the
 * constant's UserFriendlyName annotation through Translator, and its action sets the model's type
 * option. The constructor ends with updateViewFromModel(null), which selects the current option's
 * item and copies the model string into the field.
 */
package ru.telbeza.core.foundation.component.stringmatcher;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.popup.JidePopupFactory;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.UserFriendlyName;
import ru.telbeza.toolkit.gui.HTMLToolTipBuilder;
import ru.telbeza.utils.Translator;

/**
 * Editor of matching (filters) configurations
 */
public class StringMatcherEditor {
    
    private static final Logger LOGGER = Logger.getLogger(StringMatcherEditor.class);

    private final StringMatcherPanel panel_;
    private StringMatcherModel model_;
    /**
     * A single observer instance, so that setModel can detach it from the previous model.
     */
    private final ModelObserver observer_ = new ModelObserver();
    
    public StringMatcherEditor() {
        this(new StringMatcherModel(), true);
    }
    
    /**
     * Creates a new instance of StringMatcherEditor
     * @param model the edited model
     * @param compact if true, the options button shows only its icon, otherwise the name of the current option
     */
    public StringMatcherEditor(
                               StringMatcherModel model,
                               boolean compact) {

        panel_ = new StringMatcherPanel();
        // set up listeners, bindings
        setModel(model);
        panel_.textField.getDocument().addDocumentListener(new TextFieldListener());
        
        if (!compact) {
            // set up button
            try {
                // The annotations sit on the enum constants' fields, so they are read by
                // reflection through the constant's name. In non-compact mode the icon is replaced
                // by the translated short label, or by an empty string if the constant has no
                // annotation.
                Field typeOptionField = StringMatcherModel.TypeOption.class.getField(model.getTypeOption().name());
                UserFriendlyName userFriendlyName = typeOptionField.getAnnotation(UserFriendlyName.class);
                String labelName = userFriendlyName == null ? "" : Translator.translate(userFriendlyName.value());
                panel_.optionsButton.setIcon(null);
                panel_.optionsButton.setText(labelName);
            } catch (NoSuchFieldException ex) {
                LOGGER.error("Bug: failed to find enum field '" + model.getTypeOption().name() + "' while iterating enum type", ex);
            }
        }
        
        // set up popup
        ButtonGroup typeOptionGroup = new ButtonGroup();
        StringBuilder modesBuf = new StringBuilder();
        for (StringMatcherModel.TypeOption to : StringMatcherModel.TypeOption.values()) {
            String id = to.name();
            try {
                Field typeOptionField = StringMatcherModel.TypeOption.class.getField(id);
                UserFriendlyName userFriendlyName = typeOptionField.getAnnotation(UserFriendlyName.class);
                // A constant without an annotation falls back to its name with underscores turned
                // into spaces, e.g. SIMPLE_PATTERN shows as "SIMPLE PATTERN".
                String displayName = userFriendlyName == null ? id.replaceAll("_", " ") : Translator.translate(userFriendlyName.value());
                String help = userFriendlyName == null ? "" : Translator.translate(userFriendlyName.help());
                modesBuf.append(displayName).append(" : ").append(help).append('\n');
                JRadioButtonMenuItem b = panel_.buildOptionMenuItem(id, displayName, help, typeOptionGroup);
                panel_.popup.add(b);
                final StringMatcherModel.TypeOption optValue = to;
                // setTypeOption rebuilds and notifies with a null argument. updateViewFromModel
                // therefore runs its initial-setup branch again, reselecting the item and
                // resetting the field text to the model string.
                b.addActionListener((ActionEvent e) -> {
                    model_.setTypeOption(optValue);
                    panel_.optionsButton.setText(displayName);
                });
            } catch (NoSuchFieldException ex) {
                LOGGER.error("Bug: failed to find enum field '" + id + "' while iterating enum type", ex);
            }
            // Runs on every pass, each time overwriting the tooltip with the longer text. After
            // the loop it lists every mode that was built.
            panel_.optionsButton.setToolTipText(HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(Translator.translate("MATCH_MODES"), modesBuf.toString()));
        }

        //inner syntax error icon and syntax popup        
        panel_.attentionIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A fresh popup is built on each press. The icon is visible only while the pattern
                // is invalid, and then getSyntaxError holds the failure that rebuild stored.
                JidePopup popup = JidePopupFactory.getSharedInstance().createPopup();
                JLabel label = new JLabel("<HTML><B>"+Translator.translate("SYNTAX_EROR")+"</B><BR>" + model_.getSyntaxError().getMessage()+"</HTML>");
                label.setOpaque(true);
                label.setBackground(Color.WHITE);
                popup.add(label);
                popup.showPopup(new Insets(-5, 0, -5, 0), panel_.attentionIcon);
            };
        });

        //invitation
        panel_.textField.getDocument().addDocumentListener(new DocumentListener() {

            // A second document listener, separate from TextFieldListener. It only refreshes the
            // hint, and it does not depend on the model having been rebuilt.
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateOverlay();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateOverlay();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateOverlay();
            }
        });

        updateViewFromModel(null);
    }

    private void updateOverlay() {
        // The hint shows only while the field is empty. Its text is the translated help of the
        // current option, or "Enter pattern" if none can be read.
        if (panel_.textField.getDocument().getLength() > 0) {
            panel_.invitation.setVisible(false);
        }
        else {
            String text = "Enter pattern";
            StringMatcherModel.TypeOption opt = model_.getTypeOption();
            try {
                Field typeOptionField = opt.getClass().getField(opt.name());
                UserFriendlyName userFriendlyName = typeOptionField.getAnnotation(UserFriendlyName.class);
                if (userFriendlyName != null && userFriendlyName.help() != null) {
                    text = Translator.translate(userFriendlyName.help());
                }
            } catch (Exception ex) {
                // Any reflection or translation failure is logged and the default hint is kept.
                LOGGER.error("Error retrieving info from enum value " + opt, ex);
            }
            panel_.invitation.setText(text);
            panel_.invitation.setVisible(true);
        }
    }

    public StringMatcherPanel getGUI() {
        return panel_;
    }

    public StringMatcherModel getModel() {
        return model_;
    }

    public void setModel(StringMatcherModel model) {
        // The old model is detached so its rebuilds no longer drive this panel. The panel is not
        // refreshed here, so it keeps showing the old model until the new one notifies.
        if (model_ != null) {
            model_.deleteObserver(observer_);
        }
        model_ = model;
        if (model_ != null) {
            model_.addObserver(observer_);
        }
    }
    
    private void updateViewFromModel(Object source) {
        
        // A null source means the change did not come from the field (constructor, setString,
        // setTypeOption). TextFieldListener passes the field itself, which skips setText: changing
        // a Swing document from inside its own listener throws IllegalStateException.
        if (source == null) {
            // initial setup
            panel_.getOptionMenuItem(model_.getTypeOption().name()).setSelected(true);
            panel_.textField.setText(model_.getString());
        }

        if (model_.isPatternValid()) {
            panel_.textField.setForeground(Color.BLACK);
            panel_.attentionIcon.setVisible(false);
        }
        else {
            panel_.attentionIcon.setVisible(true);
            panel_.textField.setForeground(Color.RED);
        }
        updateOverlay();

        panel_.repaint();
    }
    
    private class ModelObserver implements Observer {

        public void update(Observable o, Object arg) {
            // arg is the source that rebuild was given, which selects whether the full resync
            // runs.
            updateViewFromModel(arg);
        }
    }
    
    private class TextFieldListener implements DocumentListener {

        public void changedUpdate(DocumentEvent e) {
            update();
        }

        public void insertUpdate(DocumentEvent e) {
            update();
        }

        public void removeUpdate(DocumentEvent e) {
            update();
        }

        private void update() {
            // update model with string ...
            model_.setStringPrivate(panel_.textField.getText());
            //... and notify others
            model_.rebuild(panel_.textField);
        }
    }
}
