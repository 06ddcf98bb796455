package ru.telbeza.core.component.adminmodules;

import java.awt.Component;
import java.awt.Container;
import java.util.ResourceBundle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.telbeza.core.component.tapesmanagement.TapesManagementComponent;
import ru.telbeza.core.component.tapesmanagement.TapesParamMgr;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

/**
 * Tape module for the administrator panel.
 */
public class TapesModule implements AdminModuleI {

    /** Internationalization labels. */
    private static ResourceBundle LABEL_NAMES = Translator.getBundle();

    /** Key to get the user interface name of this module. */
    private static String MODULE_NAME_KEY = "TAPES_MODULE_NAME";

    /** Key to get the description of this module. */
    private static String MODULE_DESCRIPTION_KEY = "TAPES_MODULE_DESCRIPTION";

    /** The tape management component. */
    private TapesManagementComponent tapesMgrCompo_;

    /** The parent container of this module. */
    private Container parent_;

    /** Is this module has been modified ? */
    private boolean modified_ = false;

    /** The change listener for the module. */
    private ChangeListener listener_;

    /** The context. */
    private ContextI context_;

    /**
     * Unregister listeners and controllers of this module and all its sub
     * components for garbage collection : necessary operation.
     */
    @Override
    public void dispose() {

        // Just call its sub component's dispose method
        tapesMgrCompo_.dispose();
        // Dropping the reference lets the component be collected; any later call on this module
        // other than getModuleComponent would fail on the null field.
        tapesMgrCompo_ = null;
    }

    /**
     * Dumps the configuration.
     * 
     * @return A status object that indicates if the dump succeed or failed. In
     *         case of failure, an error message is provided inside.
     */
    @Override
    public Status dumpConfig() {

        // Delegates to its sub component
        tapesMgrCompo_.dumpTapesParams();
        // Cleared only after the sub component has dumped, so the module stops reporting pending
        // changes once they are written.
        modified_ = false;
        if (listener_ != null) {
            // The event source is the localized module name, which lets the listener tell which
            // module changed state.
            listener_.stateChanged(new ChangeEvent(LABEL_NAMES
                    .getString(MODULE_NAME_KEY)));
        }
        return Status.fromSuccess();
    }

    /**
     * Returns the content of the module.
     * 
     * @return the content of the module as a Component
     */
    @Override
    public Component getModuleComponent() {

        // Get the tape parameter manager
        TapesParamMgr tapesparamMgr = context_
                .getInput(TapesParamMgr.class);

        // Creates and keeps a tapes management component
        tapesMgrCompo_ = new TapesManagementComponent(parent_, tapesparamMgr);
        // The component is rebuilt on every call, so each call replaces the previous instance and
        // its listener without disposing it.
        tapesMgrCompo_.setVisible(true);
        tapesMgrCompo_.connectModifiedTapesParam(new SignalListener() {

            @Override
            public void signalPerformed(SignalEvent ev) {
                // Any tape parameter edit marks the module dirty and notifies the panel with the
                // same event used after a dump.
                modified_ = true;
                if (listener_ != null) {
                    listener_.stateChanged(new ChangeEvent(LABEL_NAMES
                            .getString(MODULE_NAME_KEY)));
                }
            }
        });
        return tapesMgrCompo_.getGUI();
    }

    /**
     * Returns a description of this module.
     * 
     * @return a description of this module
     */
    @Override
    public String getModuleDescription() {

        // Gets the key to get the description from the internationalization
        // labels
        return LABEL_NAMES.getString(MODULE_DESCRIPTION_KEY);
    }

    /**
     * Returns the name of this module as it will be displayed on the
     * administrator panel menu.
     * 
     * @return the name of this module
     */
    @Override
    public String getModuleName() {

        // Gets the key to get the name from the internationalization labels
        return LABEL_NAMES.getString(MODULE_NAME_KEY);
    }

    /**
     * Is this module modified by the user since last dump? A module whose
     * tape parameters cannot be written is never reported as modified.
     * 
     * @return true if this module is modified
     */
    @Override
    public boolean isModified() {

        // The manager is looked up from the context on every call, so setContext must have run
        // before isModified is called.
        TapesParamMgr tapesParamMgr = context_
                .getInput(TapesParamMgr.class);

        // A read-only manager hides pending edits so the panel never offers to save what cannot be
        // written.
        if (!tapesParamMgr.isWriteEnabled()) {
            return false;
        }
        return modified_;
    }

    /**
     * Sets the change listener for this module.
     * 
     * @param listener
     *            a change listener
     */
    @Override
    public void setChangeListener(ChangeListener listener) {
        listener_ = listener;
    }

    /**
     * Sets the context for this module.
     * 
     * @param context
     *            the context for this module.
     */
    @Override
    public void setContext(ContextI context) {
        context_ = context;
    }

    /**
     * Sets the parent container for this module.
     * 
     * @param parent
     *            the parent container for this module
     */
    @Override
    public void setParentComponent(Container parent) {
        parent_ = parent;
    }
}
