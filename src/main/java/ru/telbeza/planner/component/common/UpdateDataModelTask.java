/*
 * Applies data-change messages to in-memory data models on a worker thread, then re-sends each
 * applied message on the Swing event thread. Callers queue messages with processMessage while run
 * loops forever draining that queue. The class of the first element in a message's user data list
 * picks a data model from the table built in the constructor. The message type then picks insert,
 * update, delete, lock or unlock.
 */
package ru.telbeza.planner.component.common;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.planner.appli.DataModel;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.AsproView;
import ru.telbeza.planner.data.Association;
import ru.telbeza.planner.data.AssociationSet;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.ModelAssociation;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.data.TableAssociation;
import ru.telbeza.planner.data.ViewRegister;

public class UpdateDataModelTask implements Runnable {
    private static final Logger LOGGER = Logger.getLogger(UpdateDataModelTask.class);
    /**
     * Written by threads calling processMessage and read by the loop in run. Copy-on-write
     * iteration walks a snapshot, so a message added during a pass waits for the next pass.
     */
    private CopyOnWriteArrayList<Message> _messages = new CopyOnWriteArrayList<>();
    private ConcurrentHashMap<Class<?>, DataModel> _dataModels;
    private GDContext _ctx;

    public UpdateDataModelTask(GDContext ctx) {
        this._ctx = ctx;
        if (this._dataModels == null) {
            // Several data classes share one model: the seven classes from AsproTable to
            // Association go to ASPRO, Job and the three association kinds go to PROCESS, Common
            // goes to PARAMETER, and Node, Link and Property go to PROJECT.
            DataModelManager dm = this._ctx.getInput(DataModelManager.class);
            this._dataModels = new ConcurrentHashMap<>();
            this._dataModels.put(AsproTable.class, dm.getDataModel("ASPRO"));
            this._dataModels.put(Profil.class, dm.getDataModel("ASPRO"));
            this._dataModels.put(Register.class, dm.getDataModel("ASPRO"));
            this._dataModels.put(GValue.class, dm.getDataModel("ASPRO"));
            this._dataModels.put(AsproView.class, dm.getDataModel("ASPRO"));
            this._dataModels.put(ViewRegister.class, dm.getDataModel("ASPRO"));
            this._dataModels.put(Association.class, dm.getDataModel("ASPRO"));
            this._dataModels.put(Job.class, dm.getDataModel("PROCESS"));
            this._dataModels.put(Common.class, dm.getDataModel("PARAMETER"));
            this._dataModels.put(Node.class, dm.getDataModel("PROJECT"));
            this._dataModels.put(Link.class, dm.getDataModel("PROJECT"));
            this._dataModels.put(Property.class, dm.getDataModel("PROJECT"));
            this._dataModels.put(TableAssociation.class, dm.getDataModel("PROCESS"));
            this._dataModels.put(AssociationSet.class, dm.getDataModel("PROCESS"));
            this._dataModels.put(ModelAssociation.class, dm.getDataModel("PROCESS"));
        }
    }

    public void processMessage(Message message) {
        this._messages.add(message);
    }

    @Override
    public void run() {
        this.processMessages();
    }

    private void processMessages() {
        Object data = null;
        // Never returns. When the queue is empty the thread sleeps 250 ms before checking again,
        // so a newly queued message waits about that long at most.
        while (true) {
            if (_messages.isEmpty()) {
                try {
                    Thread.sleep(250);
                } catch (Exception e) {
                    LOGGER.error("Cannot use the sleep method", e);
                }
            }
            for (Message m : _messages) {
                try {
                    // The message is removed before it is handled, so one that throws is logged
                    // and dropped, not retried.
                    _messages.remove(m);
                    data = m.getUserData();
                    // Only LOCK_DATA uses the "user" parameter, passing it to the model as the
                    // lock owner.
                    Object lock = m.getParameters().get("user");
                    Class dataClass = getDataClass(m);
                    // skip messages without data or without a matching data model
                    if (dataClass == null) continue;

                    DataModel dataModel = getDataModel(dataClass);
                    if (dataModel == null) continue;
                    // Starts as true, so a message of any other type skips the model and is still
                    // re-sent. For the five known types, the model's return value decides.
                    boolean notify = true;
                    if (m.getType().equals("INSERT_DATA")) {
                        notify = dataModel.insert((List) data);
                    } else if (m.getType().equals("UPDATE_DATA")) {
                        notify = dataModel.update((List) data);
                    } else if (m.getType().equals("DELETE_DATA")) {
                        notify = dataModel.delete((List) data);
                    } else if (m.getType().equals("LOCK_DATA")) {
                        notify = dataModel.lock((List) data, (String) lock);
                    } else if (m.getType().equals("UNLOCK_DATA")) {
                        notify = dataModel.unlock((List) data);
                    }
                    if (!notify) continue;
                    NotificationRunnable run = new NotificationRunnable(m);
                    // Listeners get the message on the Swing event thread, after the model has
                    // already been changed on this worker thread.
                    SwingUtilities.invokeLater(run);
                    continue;
                } catch (Exception e) {
                    LOGGER.error("Trouble to process the message " + m, e);
                }
            }
        }
    }

    /**
     * The lookup uses the exact runtime class, so an instance of a subclass of a mapped class
     * finds no model and its message is skipped.
     */
    public DataModel getDataModel(Class dataClass) {
        return this._dataModels.get(dataClass);
    }

    /**
     * The first element's class stands for the whole list: a list starting with a Job selects the
     * PROCESS model. An empty list yields null and the message is skipped. User data that is not a
     * list makes the cast throw, and the loop logs it.
     */
    public Class getDataClass(Message message) {
        List list = (List) message.getUserData();
        Class dataClass = null;
        if (!list.isEmpty()) {
            dataClass = list.get(0).getClass();
        }
        return dataClass;
    }

    /**
     * Wraps a message so it can be handed to SwingUtilities.invokeLater.
     */
    static class NotificationRunnable implements Runnable {
        Message _message;

        public NotificationRunnable(Message message) {
            this._message = message;
        }

        @Override
        public void run() {
            Messaging.instance().send(this._message);
        }
    }
}
