/*
 * Base for data services: defines the message types for data changes and broadcasts a change to
 * Observable observers and connected components, tagging it with the data's type.
 */
package ru.telbeza.core.foundation.gcomponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.communication.messaging.Message;

public abstract class DataService<T> extends GComponent implements DataServiceI<T> {

    public static final String LOAD_DATA = "LOAD_DATA";
    public static final String INSERT_DATA = "INSERT_DATA";
    public static final String UPDATE_DATA = "UPDATE_DATA";
    public static final String DELETE_DATA = "DELETE_DATA";
    public static final String SELECT_DATA = "SELECT_DATA";
    public static final String LOCK_DATA = "LOCK_DATA";
    public static final String UNLOCK_DATA = "UNLOCK_DATA";

    public DataService(String name, GComponent parent) {
        super(name, parent);
    }

    /**
     * The data object's Class is stored under the datatype parameter; with null data no parameters
     * are set.
     */
    protected void notifyUpdate(String type, T d) {
        Message m = new Message(type, d);
        if (d != null) {
            Map<String, Object> param = new HashMap<>();
            param.put("datatype", d.getClass());
            m.setParameters(param);
        }
        // setChanged must precede notifyObservers, which otherwise delivers nothing.
        setChanged();
        notifyObservers(m);
        notifyToConnectedComponents(m);
    }

    protected void notifyUpdateList(String type, List<T> d) {
        Message m = new Message(type, d);
        if (d != null && !d.isEmpty()) {
            Map<String, Object> param = new HashMap<>();
            // Only the first element's class name is recorded, which updateComponent later loads
            // with Class.forName; an empty or null list sets no parameters.
            param.put("datatype", d.get(0).getClass().getName());
            m.setParameters(param);
        }
        setChanged();
        notifyObservers(m);
        notifyToConnectedComponents(m);
    }

    /**
     * These lifecycle hooks are empty so concrete services only implement the data methods.
     */
    @Override
    protected void registerData() {
    }

    @Override
    protected void registerSubComponents() {
    }

    @Override
    protected void connectComponents() {
    }

    @Override
    protected void updateComponentFromProperties() {
    }

    @Override
    protected void updatePropertiesFromComponent() {
        // nothing to do by default
    }
}
