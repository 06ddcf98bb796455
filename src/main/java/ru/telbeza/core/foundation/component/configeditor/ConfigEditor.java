package ru.telbeza.core.foundation.component.configeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.common.property.FlagsHelper;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.editors.swing.MonoselectionEditor;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

/** A component editing the properties of a configuration. */
public class ConfigEditor extends GUIComponent implements PropertyEditorObserverI
{
    public void setCompactMode(boolean compactMode) {
        final ConfigEditorPanel gui = (ConfigEditorPanel) getGUI();
        gui.setCompactMode(compactMode);
    }

    public void setOneRowMode(boolean oneRow) {
        final ConfigEditorPanel gui = (ConfigEditorPanel) getGUI();
        gui.setOneRowMode(oneRow);
    }

    public void setMaxPropsPerColumn(int maxPropsPerColumn) {
        final ConfigEditorPanel gui = (ConfigEditorPanel) getGUI();
        gui.setMaxPropsPerColumn(maxPropsPerColumn);
    }

    public void setHorizontalView(boolean horizontalView) {
        final ConfigEditorPanel gui = (ConfigEditorPanel) getGUI();
        gui.setHorizontalView(horizontalView);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Attributes:
    ///////////////////////////////////////////////////////////////////////////////////////

    /** The configuration, displayed using this editor. */
    private ConfigI config_;

    /** Can we modify the configuration using this editor ? */
    private boolean editable_ = true;

    /** A map linking the config keys to their corresponding property editors
     * & vice-versa. */
    private final Map<String, EditorItems> keyToEditorMap_ = new HashMap<String, EditorItems>();

    /** The property modified signal. */
    public static final String PROPERTIES_MODIFIED = "PROPERTIES_MODIFIED";

    private boolean isDirect_;

    private boolean showTitles_ = true;

    /** The flags triggering a signal.
     * Used with 'isDirect_ == true', to restrict the number of signals. */
    private int signalFlagMask_ = -1;

    /**
     * A time value equal to this string is shown as "-".
     */
    private static final String DEFAULT_TIME_VALUE = "01.01.1970 05:00:00";


    ///////////////////////////////////////////////////////////////////////////////////////
    // Methods:
    ///////////////////////////////////////////////////////////////////////////////////////

    /** Build the panel. */
    public ConfigEditor(Container parent)
    {
        super(parent, null, null, true);
    }


    /** Build the panel. */
    public ConfigEditor(
        String name,
        GComponent gparent,
        Object source,
        ModelI model,
        boolean initialize)
    {
        super(name, gparent, source, model, initialize);
    }


    /** Registers the specified listener to be notified whenever the user modifies
     * any of the properties edited by this panel. */
    public void connectEditionListener(final EditionListener listener)
    {
        ((ConfigEditorCtrl) getController()).addConnection(
            new SignalListener()
            {
                public void signalPerformed(SignalEvent ev)
                {
                    listener.propertyEdited((EditionInfo) ev.getContent());
                }
            }
            , "signalPerformed", PROPERTIES_MODIFIED, SignalEvent.class);
    }
    

    /** Configures this editor to send a PROPERTIES_MODIFIED signal with flags matching
     * the specified mask when a property is modified, in direct-edition mode. */
    public void setSignalFlagMask(int flagMask) { signalFlagMask_ = flagMask; }


    public void setTitleVisibility(boolean visibility) {
        showTitles_ = visibility;
    }

    @Override
    protected ControllerI createDefaultController()
    {
        return new ConfigEditorCtrl();
    }
    

    @Override
    protected Component createSource(Object parent)
    {
        return new ConfigEditorPanel();
    }


    @Override
    protected void createSubComponent() {}


    @Override
    protected ModelI createModel()
    {
        return null;
    }


    /** Sets the configuration displayed using this editor.
     * @param config the config to set. */
    public void setConfig(ConfigI config)
    {
        // на случай если будет config с null-пропертями
        config_ = null;
        
        if (config != null)
        {
            ConfigEditorPanel gui = (ConfigEditorPanel) getGUI();
            if (gui == null)
                gui = (ConfigEditorPanel) createSource(null);
                
            gui.clearPanel();
            keyToEditorMap_.clear();

            int countKeys = 0;
            
            for (Iterator<String> it = config.getKeys(); it.hasNext();)
            {
                String key = it.next();
                Object value = config.getProperty(key);
                ++countKeys;

                if (value != null)
                {
                    String stringValue = value.toString();
                    // This comparison ignores case.
                    if (stringValue.equalsIgnoreCase(DEFAULT_TIME_VALUE))
                        value = "-";
                    
                    // Checked against the original text even when the default time value already
                    // replaced it; any value containing "-" under a key containing "Time" is shown
                    // as "-".
                    if (stringValue.contains("-"))
                    {
                        // avoid to apply this rule to all strings;
                        // the key must contain the word "Time" to make the correspondence
                        if (key.contains("Time"))
                        {
                            value = "-";
                        }
                    }
                }
                
                PropertyType type = config.getPropertyType(key);
                if (type != PropertyTypes.NONE)
                {
                    boolean isPropertyEditable;
                    if (editable_)
                        isPropertyEditable = config.isPropertyModifiable(key);
                    else
                        isPropertyEditable = false;
                    
                    PropertyEditorI<Object> e = null;
                    
                    // пример альтернатив для отдельного редактора
                    if (countKeys == 1 && !it.hasNext() && (key.equals("Attributes info") || key.equals("History info")))
                        e = ((ConfigEditorCtrl) getController()).addAlonePropertyEditor(key, type, showTitles_);
                    else
                        e = ((ConfigEditorCtrl) getController()).addPropertyEditor(key, type, showTitles_);
                    e.setValue(value);
                    e.setUserObject(key);
                    
                    // A COMMAND value missing from the combo list is added and selected, so it is
                    // still shown.
                    if (key.equals(Translator.translate("COMMAND")) && e instanceof MonoselectionEditor)
                    {
                        JComboBox<String> comboBox = ((MonoselectionEditor) e).getCombo_();
                        comboBox.setToolTipText(Translator.translate("COMMAND_ALL"));
                        boolean exist = false;
                        
                        for (int ite = 0; ite < comboBox.getItemCount(); ite ++)
                        {
                            if (comboBox.getItemAt(ite).equals(value.toString()))
                            {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist)
                        {
                            comboBox.addItem(value.toString());
                            comboBox.setSelectedItem(value.toString());
                        }
                    }
                    // Set after the value, because the Location rule just below overrides it.
                    e.allowEdition(isPropertyEditable);
                    
                    // всегда возможно менять местоположение
                    if (key.equals("Location"))
                    {
                        if (e instanceof MonoselectionEditor)
                        {
                            JComboBox<String> comboBox = ((MonoselectionEditor) e).getCombo_();
                            comboBox.setEditable(true);
                        }
                        // Location stays editable even when the editor or the property is
                        // read-only.
                        e.allowEdition(true);
                    }
                }
            }

            // Set only after every editor is built, for the reason given at the start of this
            // method.
            config_ = config;
        }
    }

    /** Refreshes the editors of the other properties after a property has been edited.
     * @param sourceKey the name of the edited property.
     * @return <code>false</code> if an editor no longer matches its property type. */
    @SuppressWarnings("unchecked")
    private boolean revalidateAfterPropertyEdition(String sourceKey)
    {
        for (Iterator<String> it = config_.getKeys(); it.hasNext();)
        {
            String key = it.next();
            if (key.equals(sourceKey))
               continue;

            Object value = config_.getProperty(key);
            PropertyType type = config_.getPropertyType(key);
            if (type != PropertyTypes.NONE)
            {
                // Every key whose type is not NONE got an editor in setConfig, so ei is expected
                // to be non-null unless keys were added since then.
                EditorItems ei = keyToEditorMap_.get(key);
                PropertyEditorI<Object> e = ei.editor_;

                // The editor type is different
                if (type.getEditorClass() != e.getClass())
                    return false;

                e.reset(type, value);

                boolean isPropertyEditable;
                if (editable_)
                    isPropertyEditable =
                        config_.isPropertyModifiable(key);
                else
                    isPropertyEditable = false;

                e.allowEdition(isPropertyEditable);
                
                // всегда возможно менять местоположение
                if (key.equals("Location"))
                {
                    if (e instanceof MonoselectionEditor)
                    {
                        JComboBox<String> comboBox = ((MonoselectionEditor) e).getCombo_();
                        comboBox.setEditable(true);
                    }
                    e.allowEdition(true);
                }
            }
        }

        return true;
    }


    /** Gets the configuration displayed using this editor.
     *
     * @return the configuration, or <code>null</code> if none.
     * */
    public ConfigI getConfig() { return config_; }

    
    /** Returns the number of visible properties. */
    public int getVisiblePropertiesCount()
    {
        // Counts only the properties that have an editor, not every key in the config.
        return keyToEditorMap_.keySet().size();
    }
    
    
    /** Enables / disable the edition. Disabling the edition will not prevent from calling the
     * {@link #updateConfigFromEditor} method.
     * @param b if <code>false</code>, prevents the edition. */
    public void allowEdition(boolean b)
    {
        editable_ = b;
    }


    /** Can we modify the values with this editor? */
    public boolean isEditable()
    {
        return editable_;
    }
    
    
    /** If <code>isDirect = true</code>, the editor will update the config values
     * as soon as they are validated. Note that the editor must be editable to be
     * directly edited. */
    public void setDirectEditionMode(boolean isDirect) { isDirect_ = isDirect; }


    // Returns false as soon as one of the editors holds an invalid value

    public boolean isValid() 
    {
        for (String key: keyToEditorMap_.keySet())
        {
            PropertyEditorI<?> e = getEditorItems(key).editor_;
            if (!e.isValid())
                return false;
        }
        return true;
    }


    /** Fills the provided configuration with the values set in the editors.
     * @param config the configuration to fill */
    public boolean updateConfigFromEditor(ConfigI config)
    {
        // Writes the editor values without checking isValid.
        for (Map.Entry<String, EditorItems> entry : keyToEditorMap_.entrySet())
        {
            String key = entry.getKey();
            EditorItems editItems = entry.getValue();
            PropertyEditorI<?> e = editItems.editor_;
            config.setProperty(key, e.getValue());
        }

        return true;
    }


    /** Indicates if the values displayed in the property editors are modified
     * or not. */
    public boolean isModified()
    {
        if (config_ != null && editable_)
        {
            for (Map.Entry<String, EditorItems> entry : keyToEditorMap_.entrySet())
            {
                String key = entry.getKey();
                EditorItems editItems = entry.getValue();
                PropertyEditorI<?> e = editItems.editor_;
                // An editor holding null never counts as modified.
                if (e.getValue() != null && !e.getValue().equals(config_.getProperty(key)))
                    return true;
            }
        }

        return false;
    }


    // Observer listens to changes in the config and update the editors
    // when the config has changed
    
    /** Updates the editor accordingly to a modif in the configuration. */
    @SuppressWarnings("unchecked")
    public void update(Observable o, Object value)
    {
        // The value passed in is the key of the changed property; keys that have no editor are
        // ignored.
        EditorItems editItems = keyToEditorMap_.get(value);
        if (editItems != null)
        {
            PropertyEditorI<Object> e = editItems.editor_;
            e.setValue(config_.getProperty((String) value));
        }
    }

    
   /** The configEditor knows that the data have change and can now update 
    * its model. */
    public void applyEdition()
    {
        updateConfigFromEditor(config_);
        for (Map.Entry<String, EditorItems> entry : keyToEditorMap_.entrySet())
        {
            EditorItems editItems = entry.getValue();
            Component button = editItems.resetButton_;
            if (button != null)
                button.setVisible(false);
        }
    }


   /** Refreshes the editors displayed values from the config from their underlying models. */
    public void refreshFromConfig()
    {
        if (config_ != null)
        {
            Iterator<String> keys = config_.getKeys();
            while (keys.hasNext())
            {
                String key = keys.next();
                if (config_.getProperty(key)!=null)
                    if (getEditorItems(key) != null)
                        getEditorItems(key).editor_.setValue(config_.getProperty(key));
            }
        }
    }

    
    /** Returns <code>true</code> if the preferred height of this editor is constant. */
    public boolean hasFixedHeight()
    {
        // Throws if no config is set. Keys without an editor, such as a property of type NONE, are skipped.
        Iterator<String> keys = config_.getKeys();
        while (keys.hasNext())
        {
            String key = keys.next();
            if (getEditorItems(key) != null && !getEditorItems(key).editor_.hasFixedHeight())
                return false;
        }

        return true;
    }

    
    /** @see PropertyEditorObserverI#notifyUpdate(PropertyEditorI, int) */
    @SuppressWarnings("unchecked")
    public void notifyUpdate(PropertyEditorI editor, int flags)
    {
        
        if (config_ != null)
        {
            String key = (String) editor.getUserObject();
            // Ignores notifications from editors that have since been replaced for this key, for
            // example after a rebuild.
            if (!keyToEditorMap_.get(key).editor_.equals(editor))
                return;
            if(isDirect_==false)
            {
                AbstractButton b = getEditorItems(key).resetButton_;
                // In deferred mode a change only shows the reset button; the config is updated
                // later by applyEdition.
                if (b != null && FlagsHelper.hasValueChanged(flags))
                    b.setVisible(true);
            }
            else
            {
                // direct mode: the content is updated always when it is
                // modified -> and refreshes the editors with sensitive properties
                Object value = editor.getValue();
                config_.setProperty(key, value);

                // Another property's type may depend on the edited value. A mismatch rebuilds
                // every editor from the updated config.
                boolean stateOK = revalidateAfterPropertyEdition(key);
                if (!stateOK)
                    setConfig(getConfig());
                // filtering
                if ((flags & signalFlagMask_) != 0)
                {
                    Controller ctrl = (Controller) getController();
                    ctrl.send(PROPERTIES_MODIFIED, new EditionInfo(key, flags));
                }
            }
        }
    }


    /** Returns the current value of the specified editor. */
    public Object getEditorValue(String key)
    {
        return getEditorItems(key).editor_.getValue();
    }


    /** Utility method to return all items of a given editor. */
    private EditorItems getEditorItems(String key)
    {
        return keyToEditorMap_.get(key);
    }

    
    /** This hook method is invoked by the controller when an input component
     * corresponding to the specified key is created. The returned component will
     * be put in the title panel header, just beside the 'reset' button.
     * Subclasses may override this method to add custom components to the
     * headers. This implementation returned <tt>null</tt>. */
    protected Component createCustomComponent(String key)
    {
        return null;
    }

    /** The controller. */
    public class ConfigEditorCtrl extends Controller
    {
        @Override
        public void initActions() { }


        /** Resets the property setting the last value. */
        protected void reset(String key)
        {
            PropertyEditorI<Object> theEditor = getEditorItems(key).editor_;
            // Restores the value the config holds, dropping the value that was edited but not yet
            // applied.
            theEditor.setValue(config_.getProperty(key));
        }
        


        /** Add a property editor into the configEditor GUI and returns this editor.
         * @param key the property key
         * @param type the property type
         * @return the editor that was created*/
        private PropertyEditorI<Object> addPropertyEditor(String key, PropertyType type, boolean showTitle)
        {
            PropertyEditorI<Object> editor = type.buildEditor(ConfigEditor.this, ConfigEditor.this.getParentGUI());
            boolean fixedHeight = editor.hasFixedHeight();
            Component component = editor.getEditorComponent();

            EditorItems editorItems = new EditorItems();
            editorItems.editor_ = editor;
            editorItems.customComponent_ = createCustomComponent(key);
            keyToEditorMap_.put(key, editorItems);

            Component[] editorCustomComponents = editor.getCustomComponents();

            ConfigEditorPanel gui = (ConfigEditorPanel) ConfigEditor.this.getGUI();
            CustomComponentsHeader customHeader =
                gui.addPropertyEditor(key, component, fixedHeight, editable_ && !isDirect_,
                    editorItems.customComponent_, editorCustomComponents, showTitle);

            AbstractButton reset = customHeader.getResetButton();
            if (reset != null)
            {
                editorItems.resetButton_ = reset;
                reset.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        reset(key);
                        reset.setVisible(false);
                    }
                });
            }
            
            return editor;
        }
        
        
        /** Add an alone and unique property editor into the configEditor GUI and returns this editor.
         * @param key the property key
         * @param type the property type
         * @return the editor that was created*/
        private PropertyEditorI<Object> addAlonePropertyEditor(String key, PropertyType type, boolean showTitle)
        {
            PropertyEditorI<Object> editor = type.buildEditor(ConfigEditor.this, ConfigEditor.this.getParentGUI());
            boolean fixedHeight = editor.hasFixedHeight();
            Component component = editor.getEditorComponent();

            EditorItems editorItems = new EditorItems();
            editorItems.editor_ = editor;
            editorItems.customComponent_ = createCustomComponent(key);
            keyToEditorMap_.put(key, editorItems);

            Component[] editorCustomComponents = editor.getCustomComponents();

            ConfigEditorPanel gui = (ConfigEditorPanel) ConfigEditor.this.getGUI();
            CustomComponentsHeader customHeader =
                gui.addAlonePropertyEditor(key, component, fixedHeight, editable_ && !isDirect_,
                    editorItems.customComponent_, editorCustomComponents, showTitle);

            AbstractButton reset = customHeader.getResetButton();
            if (reset != null)
            {
                editorItems.resetButton_ = reset;
                reset.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        reset(key);
                        reset.setVisible(false);
                    }
                });
            }
            
            return editor;
        }
    }


    /** Invalidates the GUI panel. */
    public void revalidate()
    {
        // Rebuilds all the editors from the current config, dropping any edits that were not
        // applied.
        setConfig(getConfig());
        ConfigEditorPanel ui = (ConfigEditorPanel) getGUI();
        ui.revalidate();
        ui.repaint();
    }


    /** Structure storing the items composing a property editor. */
    private static class EditorItems
    {
        private PropertyEditorI<Object> editor_;
        private AbstractButton resetButton_;
        private Component customComponent_;
    }
}
