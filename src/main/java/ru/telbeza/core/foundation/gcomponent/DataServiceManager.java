/*
 * Routes data-change notifications between handlers registered per data class and keeps undo and
 * redo stacks of data edits. Messages handed to handleMessages are replayed on the Swing event
 * thread through update, which GComponent.updateComponent routes to onInsert, onUpdate or
 * onDelete; each forwards the data to every handler for that class except the one that sent it.
 * notifyAction records insert, delete and update edits; undo and redo pop one stack, push onto the
 * other and replay the inverse or the same operation on the recorded handler, with the undoing
 * flag keeping those replays out of the history.
 */
package ru.telbeza.core.foundation.gcomponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.MessageHandler;
import ru.telbeza.core.foundation.io.dao.DataHandler;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DataServiceManager extends GComponent implements MessageHandler {

    public static final String DATA_SERVICE_MANAGER_ID = "DATA_SERVICE_MANAGER";
    // Handlers are keyed by the exact data class; a message whose class is a subtype reaches none
    // of them.
    private Map<Class, List<DataHandler>> _handlers = new HashMap<>();
    // Re-entrancy guard: a nested onInsert, onUpdate or onDelete arriving while handlers are being
    // notified is dropped, so notifications cannot loop through this manager.
    boolean notifying = false;
    
    // Both lists act as stacks with the most recent action at the end.
    private List<DataAction> _undo = new ArrayList<>();
    private List<DataAction> _redo = new ArrayList<>();    
    // Set while undo or redo replays an action so that notifyAction records nothing during the
    // replay.
    private boolean undoing = false;
    
    public DataServiceManager(GComponent parent) {
        super(DATA_SERVICE_MANAGER_ID, parent);
    }

    @Override
    public void handleMessages(List messages) {
        if (messages != null && !messages.isEmpty()) {
            for (Message m : (List<Message>) messages) {
                // Messages arrive on the polling thread; the task runs on the Swing event thread.
                SwingUtilities.invokeLater(new UpdateTask(m));
            }
        }
    }

    public void registerDataHandler(DataHandler handler) {
        // A handler registered twice is stored twice and notified twice.
        List<DataHandler> handlers = _handlers.get(handler.getDataClass());
        if (handlers == null) {
            handlers = new ArrayList<>();
            _handlers.put(handler.getDataClass(), handlers);
        }
        handlers.add(handler);
    }

    public void unregisterDataHandler(DataHandler handler) {
        List<DataHandler> handlers = _handlers.get(handler.getDataClass());
        if (handlers != null) {
            handlers.remove(handler);
        }
    }
    
    @Override
    protected void onInsert(Object source, Class dataClass, List<Object> data) {
        if (!notifying) {
            notifying = true;
            List<DataHandler> handlers = _handlers.get(dataClass);
            if (handlers != null) {
                for (DataHandler handler : handlers) {
                    // The handler that sent the change is skipped; for messages replayed from
                    // handleMessages the source is null, so every handler for the class is called.
                    if (!handler.equals(source)) {
                        handler.onInsert(data);                        
                    }
                }
            }
            notifying = false;
        }
    }

    @Override
    protected void onUpdate(Object source, Class dataClass, List<Object> data) {
        if (!notifying) {
            notifying = true;
            List<DataHandler> handlers = _handlers.get(dataClass);
            if (handlers != null) {
                for (DataHandler handler : handlers) {
                    if (!handler.equals(source)) {
                        handler.onUpdate(data);                        
                    }
                }
            }
            notifying = false;
        }
    }

    @Override
    protected void onDelete(Object source, Class dataClass, List<Object> data) {
        if (!notifying) {
            notifying = true;
            List<DataHandler> handlers = _handlers.get(dataClass);
            if (handlers != null) {
                for (DataHandler handler : handlers) {
                    if (!handler.equals(source)) {
                        handler.onDelete(data);                        
                    }
                }
            }
            notifying = false;
        }
    }
    
    class DataAction {
        DataHandler handler;
        String type;
        List<?> data;
        /**
         * oldData is only read when undoing an update.
         */
        List<?> oldData;
        
        public DataAction(DataHandler handler, String type, List<?> data, List<?> oldData) {
            this.handler = handler;
            this.type = type;
            this.data = data;
            this.oldData = oldData;
        }
    }

    public <T> void notifyAction(DataHandler handler, String type, List<T> data, List<T> oldData) {
        // Only insert, delete and update are recorded, and nothing is recorded while a replay
        // runs.
        if (!undoing) {
            // A new action clears the redo stack.
            if (type.equals(DataService.INSERT_DATA) || type.equals(DataService.DELETE_DATA) || type.equals(DataService.UPDATE_DATA)) {
                _undo.add(new DataAction(handler, type, data, oldData));
                _redo.clear();
            }
        }
    }
    
    private void undo(DataAction action) {
        undoing = true;
        // Undo applies the inverse: an insert is undone by deleting the same data, a delete by
        // re-inserting it, and an update by writing back oldData.
        if (action.type.equals(DataService.INSERT_DATA)) {
            action.handler.delete(action.data);
        } else if (action.type.equals(DataService.DELETE_DATA)) {
            action.handler.insert(action.data);
        } else if (action.type.equals(DataService.UPDATE_DATA)) {
            action.handler.update(action.oldData);
        }
        undoing = false;
    }
    
    private void redo(DataAction action) {
        undoing = true;
        // Redo repeats the original operation, writing the new data for an update.
        if (action.type.equals(DataService.INSERT_DATA)) {
            action.handler.insert(action.data);
        } else if (action.type.equals(DataService.DELETE_DATA)) {
            action.handler.delete(action.data);
        } else if (action.type.equals(DataService.UPDATE_DATA)) {
            action.handler.update(action.data);
        }
        undoing = false;
    }
    
    public String getRedo() {
        // Returns the type of the action redo would replay, or an empty string when there is none.
        String redo = "";
        if (!_redo.isEmpty()) {
            redo = _redo.get(_redo.size() - 1).type;
        }
        return redo;
    }

    public String getUndo() {
        String undo = "";
        if (!_undo.isEmpty()) {
            undo = _undo.get(_undo.size() - 1).type;
        }
        return undo;
    }
    
    public void undo() {
        if (!_undo.isEmpty()) {
            // Example: after an insert and then an update are recorded, undo pops the update,
            // moves it to the redo stack and writes back its oldData; a second undo deletes the
            // inserted data.
            DataAction action = _undo.remove(_undo.size() - 1);
            _redo.add(action);
            undo(action);
        }
    }
    
    public void redo() {
        if (!_redo.isEmpty()) {
            // The action returns to the undo stack, so redo followed by undo restores the same
            // state.
            DataAction action = _redo.remove(_redo.size() - 1);
            _undo.add(action);
            redo(action);
        }
    }
    
    public boolean canUndo() {
        return !_undo.isEmpty();
    }
    
    public boolean canRedo() {
        return !_redo.isEmpty();
    }    
    
    @Override
    protected void connectComponents() {
    }

    @Override
    protected void registerSubComponents() {
    }

    @Override
    protected void updateComponentFromProperties() {
    }

    @Override
    protected void updatePropertiesFromComponent() {
    }

    @Override
    protected void registerData() {
    }
    
    class UpdateTask implements Runnable {

        Message m;

        public UpdateTask(Message m) {
            this.m = m;
        }

        @Override
        public void run() {
            // A null source means no handler is excluded by the source check.
            update(null, m);
        }
    }

}
