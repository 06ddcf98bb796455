/*
 * Wraps a GenericAction so it can serve as a Swing Action. Enabled state and action events pass
 * straight to the wrapped action, while key/value pairs and property change listeners live in this
 * adapter. Each putValue stores the value and notifies the registered listeners with an event
 * whose source comes from the wrapped action.
 */
package ru.telbeza.core.foundation.controller;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Action;

/**
 * Adapts a GenericAction to the Swing Action interface.
 * Enabled state and action events are delegated to the wrapped GenericAction,
 * while the action values and property change listeners are kept here.
 */
public class SwingAction implements Action {

    /**
     * Constructor.
     *
     * @param gaiaAction The GaiaAction callback that the SwingAction uses.
     */
    public SwingAction(GenericAction gaiaAction) {
        gaiaAction_ = gaiaAction;
        // The wrapped action's method name becomes the Swing action command; no listener exists
        // yet, so this put notifies nobody.
        String command = gaiaAction.getMethodName();
        putValue(Action.ACTION_COMMAND_KEY, command);
    }

    @Override
    public boolean isEnabled() {
        return gaiaAction_.isEnabled();
    }

    @Override
    public void setEnabled(boolean b) {
        gaiaAction_.setEnabled(b);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (listeners_ == null) {
            listeners_ = new Vector<>();
        }
        listeners_.add(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (listeners_ != null) {
            listeners_.remove(listener);
        }
    }

    @Override
    public Object getValue(String key) {
        // Yields null for any key that was never put.
        return (map_ == null)? null: map_.get(key);
    }

    @Override
    public void putValue(String key, Object value) {
        if (map_ == null) {
            map_ = new HashMap<>();
        }
        // The previous value is read before it is overwritten so the event carries both; listeners
        // are notified even when the old and new values are equal.
        Object old = map_.get(key);
        map_.put(key, value);
        firePropertyChanged(key, old, value);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        gaiaAction_.eventNotified(e);
    }

    private void firePropertyChanged(String key, Object oldValue,
            Object newValue) {
        if (listeners_ != null) {
            // The event source is the wrapped action's source, not this adapter.
            Object source = gaiaAction_.getSource();
            PropertyChangeEvent evt = new PropertyChangeEvent(
                    source, key, oldValue, newValue);

            int n = listeners_.size();
            // Walks from the newest listener to the oldest; a listener that removes itself during
            // its callback only shifts entries already visited.
            for (int i = n - 1; i >= 0; i--) {
                PropertyChangeListener listener = (PropertyChangeListener)
                        listeners_.get(i);
                listener.propertyChange(evt);
            }
        }
    }

    private GenericAction gaiaAction_;
    private java.util.HashMap map_;
    private java.util.Vector listeners_;
}
