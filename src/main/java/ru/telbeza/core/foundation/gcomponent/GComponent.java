/*
 * Base for a tree of named components that share a lifecycle, layered configuration and message
 * passing. Each component registers itself with its parent on construction. init runs registerData
 * and then registerSubComponents once, start initializes if needed and calls connectComponents,
 * and startAll and stopAll walk the tree, starting only children flagged toStart. Properties are a
 * ConfigModel chained to the parent's, and getValue falls back up the parent chain. Messages go
 * out to Observable observers and connected components, or down to all descendants, and arrive
 * through updateComponent, which dispatches data messages to the empty on* hooks that subclasses
 * override.
 */
package ru.telbeza.core.foundation.gcomponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.common.ServiceI;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.model.ConfigModel;
import ru.telbeza.core.foundation.model.GModel;

public abstract class GComponent extends
        Observable
        implements
        ServiceI, Observer {

    /**
     * Keys written to a GBean when saving this component's state.
     */
    public static final String COMPONENT_CLASS = "COMPONENT_CLASS";
    public static final String COMPONENT_PATH = "COMPONENT_PATH";
    public static final String COMPONENT_NAME = "COMPONENT_NAME";
    public static final String COMPONENT_ID = "COMPONENT_ID";
    public static final String COMPONENT_IS_STARTED = "COMPONENT_IS_STARTED";

    /**
     * Message types for lifecycle and configuration notifications.
     */
    public static final String ON_START = "ON_START";
    public static final String ON_INIT = "ON_INIT";
    public static final String ON_STOP = "ON_STOP";
    public static final String PROPERTIES_CHANGED = "PROPERTIES_CHANGED";
    private static final Logger LOGGER = Logger.getLogger(GComponent.class);

    // private members
    private GComponent parent_;
    private String name_;
    private GContextI context_;
    private ConfigI config_;
    // the childrens coponents of the component
    private List<GComponent> subComponents_;
    // list of other component to wich this component is connected
    private List<GComponent> connectedComponents_;
    // state of the component
    private boolean isStarted_ = false;
    /**
     * Restored from the saved started state and consulted by startSubComponents to decide whether
     * a child is started.
     */
    private boolean toStart_ = false;
    private boolean isInitialized_ = false;

    /**
     * The parent learns of this component only after its lists and context exist. createContext is
     * an overridable call made during construction, so an override runs before the subclass's own
     * fields are initialized.
     */
    public GComponent(String name, GComponent parent) {
        parent_ = parent;
        name_ = name;
        subComponents_ = new ArrayList<>();
        connectedComponents_ = new ArrayList<>();
        if (context_ == null) {
            context_ = createContext();
        }
        if (getParent() != null) {
            getParent().registerSubComponent(this);
        }
    }

    /**
     * The function should register all the sub component that will be created
     */
    protected abstract void registerSubComponents();

    /**
     * The function should establish connection between component
     * For example a view should connect to data handlers
     */
    protected abstract void connectComponents();

    /**
     * Called by init before registerSubComponents.
     */
    protected abstract void registerData();

    /**
     * Run when a PROPERTIES_CHANGED message is handled.
     */
    protected abstract void updateComponentFromProperties();

    protected abstract void updatePropertiesFromComponent();

    /**
     * Returns false if already running. init runs at most once, but connectComponents runs on
     * every start, including a restart after stop; connectComponent ignores a component that is
     * already connected.
     */
    @Override
    public boolean start() {
        if (isStarted()) {
            return false;
        }
        if (!isInitialized_) {
            this.init();
        }
        connectComponents();
        isStarted(true);
        return true;
    }

    /**
     * Only clears the started flag; children are stopped by stopAll.
     */
    @Override
    public boolean stop() {
        if (!isStarted()) {
            return false;
        }
        isStarted(false);
        return true;
    }

    public void init() {
        // The flag makes init idempotent, and start calls it only when needed.
        if (!isInitialized()) {
            registerData();
            registerSubComponents();
            isInitialized(true);
        }
    }

    public void registerSubComponent(GComponent cp) {
        if (subComponents_ == null) {
            throw new RuntimeException("Trying to register sub-component '" + cp.getName() + "' in uninitialized component '" + getName() + "'");
        }
        subComponents_.add(cp);
    }

    public void unregisterSubComponent(GComponent cp) {
        if (subComponents_ == null) {
            LOGGER.error("Unregistering unknown sub-component " + cp.getName());
        } else {
            System.err.println("Unregistering sub. Me=" + getClass().getSimpleName() + " Sub=" + cp.getClass().getSimpleName() + " Remain=" + subComponents_.size());
            subComponents_.remove(cp);
        }
    }

    /**
     * This is a component context which will be used by the properties read
     * method for example
     */
    protected GContextI createContext() {
        // The default context is bound to this component; getContext recreates it whenever the
        // field has been set to null.
        return new GContext(this);
    }

    public void setContext(GContextI ctx) {
        if (context_ != null) {
            context_ = null;
        }
        context_ = ctx;
    }

    public GContextI getContext() {
        if (context_ == null) {
            context_ = createContext();
        }
        return context_;
    }

    protected ConfigI createProperties() {
        // Reading the parent's properties creates them lazily, so the first call here builds the
        // chain of ConfigModels up to the root; a parent whose config is not a GModel leaves this
        // model without a parent.
        GModel<ConfigI> mparent = null;
        if (getParent() != null && getParent().getProperties() instanceof GModel) {
            mparent = (GModel) getParent().getProperties();
        }
        return new ConfigModel(mparent, this.getContext());
    }

    public ConfigI getProperties() {
        if (config_ == null) {
            config_ = createProperties();
        }
        return config_;
    }

    public void setProperties(ConfigI properties) {
        config_ = properties;
    }

    /**
     * Looks in this component's config first, then up the parent chain. Example: a key missing in
     * a component and its parent but set in the grandparent returns the grandparent's value; a key
     * set nowhere returns null.
     */
    public Object getValue(String key) {
        if (config_ == null) {
            config_ = createProperties();
        }
        Object p = config_.getProperty(key);
        if (p != null) {
            return p;
        }
        GComponent parent = getParent();
        return parent != null ? parent.getValue(key) : null;
    }

    /**
     * Writes only to this component's own config.
     */
    public void setValue(String key, Object value) {
        if (config_ == null) {
            config_ = createProperties();
        }
        this.config_.setProperty(key, value);
    }

    public void startSubComponents() {
        // Iterates a copy, so children registering or unregistering during start do not disturb
        // the loop.
        Collection<GComponent> subComponents = this.getSubComponents();

        if (subComponents != null) {
            for (GComponent subComp : subComponents) {
                if (subComp.toStart()) {
                    subComp.startAll();
                }
            }
        }
    }

    public void stopSubComponents() {
        Collection<GComponent> subComponents = this.getSubComponents();

        if (subComponents != null) {
            for (GComponent subComp : subComponents) {
                // stopAll calls stop again, which then just returns false, and recurses into the
                // child's children.
                subComp.stop();
                subComp.stopAll();
            }
        }
    }

    /**
     * Always returns true; only a ConfigModel actually loads.
     */
    public boolean loadProperties() {
        ConfigI cfg = getProperties();
        if (cfg != null && cfg instanceof ConfigModel) {
            ((ConfigModel) cfg).load();
        }
        return true;
    }

    public boolean dumpProperties() {
        ConfigI cfg = getProperties();
        if (cfg != null && cfg instanceof ConfigModel) {
            ((ConfigModel) cfg).dump();
        }
        return true;
    }

    public boolean loadContext() {
        // The base class has no context persistence and reports false.
        return false;
    }

    public boolean dumpContext() {
        return false;
    }

    public void updateGBeanFromContextualProperties(GBeanI gbean) {
        // Pairs with updateContextualPropertiesFromGBean: the saved started state comes back as
        // the toStart flag, so a restored tree restarts the children that were running.
        gbean.setString(COMPONENT_CLASS, this.getClass().getName());
        gbean.setBoolean(COMPONENT_IS_STARTED, this.isStarted());
        gbean.setString(COMPONENT_NAME, this.getName());
    }

    public void updateContextualPropertiesFromGBean(GBeanI gbean) {
        // An absent key leaves toStart unchanged.
        if (gbean.containsKey(COMPONENT_IS_STARTED)) {
            this.toStart(gbean.getBoolean(COMPONENT_IS_STARTED));
        }
    }

    public void toStart(boolean status) {
        toStart_ = status;
    }

    public boolean toStart() {
        return toStart_;
    }

    /**
     * Propagate message to observers and also to connected components.
     */
    protected void notifyMessage(String message, Object userData) {
        // With null userData the message is sent without user data.
        Message m = new Message();
        m.setType(message);
        if (userData != null) {
            m.setUserData(userData);
        }
        // setChanged is needed for notifyObservers to deliver the message.
        setChanged();
        notifyObservers(m);
        notifyToConnectedComponents(m);
    }

    protected void notifyPropertiesChanged(String propertiesName) {
            // The properties name travels as user data, and only descendants receive it, not
            // observers or connected components.
            propagateToChildrenComponents(new Message(PROPERTIES_CHANGED, propertiesName));
    }

    protected void notifyPropertiesChanged() {
            propagateToChildrenComponents(new Message(PROPERTIES_CHANGED, null));
    }

    public boolean startAll() {
        // Children are walked even when this component was already started, and true is returned
        // either way.
        start();
        startSubComponents();
        return true;
    }

    public boolean stopAll() {
        stop();
        stopSubComponents();
        return true;
    }

    public boolean isStarted() {
        return isStarted_;
    }

    public void isStarted(boolean isStarted) {
        this.isStarted_ = isStarted;
    }

    public boolean isInitialized() {
        return isInitialized_;
    }

    public void isInitialized(boolean isInitialized) {
        this.isInitialized_ = isInitialized;
    }

    public GComponent getParent() {
        return parent_;
    }

    public void setParent(GComponent parent) {
        this.parent_ = parent;
    }

    public String getName() {
        return name_;
    }

    public void setName(String name) {
        this.name_ = name;
    }

    public GComponent getRoot() {
        // Returns the topmost ancestor, or null for a component without a parent. Example: when A
        // is the parent of B and B the parent of C, C.getRoot() and B.getRoot() give A, and
        // A.getRoot() gives null.
        GComponent parent = parent_;
        GComponent root = null;
        while (parent != null) {
            root = parent;
            parent = parent.getParent();
        }
        return root;
    }

    public synchronized List<GComponent> getSubComponents() {
        // Returns a copy taken under the lock, so callers can iterate while the live list changes.
        return new ArrayList<>(subComponents_);
    }

    public synchronized GComponent getSubComponent(String componentKey) {
        // The first child with an equal name wins; null when none matches.
        for (GComponent sub : subComponents_) {
            if (sub.getName().equals(componentKey)) {
                return sub;
            }
        }
        return null;
    }

    public synchronized List<GComponent> getConnectedComponents() {
        return new ArrayList<>(connectedComponents_);
    }

    public void connectComponent(GComponent component) {
        // contains uses equals, so an equal component is connected only once.
        if (!connectedComponents_.contains(component)) {
            connectedComponents_.add(component);
        }
    }

    public void disconnectComponent(GComponent component) {
        connectedComponents_.remove(component);
    }

    public void notifyToConnectedComponents(Message m) {
        for (GComponent sub : connectedComponents_) {
            // This component is passed as the source, which onInsert and the other hooks receive.
            sub.updateComponent(this, m);
        }
    }

    protected void propagateToChildrenComponents(Message m) {

        // Depth-first: each child handles the message before its own children, and every level
        // passes itself as the source.
        for (GComponent sub : subComponents_) {
            sub.updateComponent(this, m);
            sub.propagateToChildrenComponents(m);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Observer callback; routes to updateComponent, which subclasses can override.
        updateComponent(o, arg);
    }

    protected void updateComponent(Observable o, Object arg) {

        // Only Message arguments whose user data is a List are handled; other arguments are
        // ignored.
        if (arg instanceof Message) {
            Message m = (Message) arg;
            if (m.getUserData() instanceof List) {
                List<Object> data = (List<Object>) m.getUserData();
                if (data != null && !data.isEmpty()) {
                    try {
                        // The datatype parameter is read as a class name and loaded with
                        // Class.forName.
                        String dataType = (String) m.getParameters().get("datatype");
                        Class dataClass = Class.forName(dataType);
                        if (m.equals(DataService.INSERT_DATA)) {
                            onInsert(o, dataClass, data);
                        } else if (m.equals(DataService.UPDATE_DATA)) {
                            onUpdate(o, dataClass, data);
                        } else if (m.equals(DataService.DELETE_DATA)) {
                            onDelete(o, dataClass, data);
                        } else if (m.equals(DataService.SELECT_DATA)) {
                            onSelect(o, dataClass, data);
                        } else if (m.equals(DataService.LOCK_DATA)) {
                            onLock(o, dataClass, data);
                        } else if (m.equals(DataService.UNLOCK_DATA)) {
                            onUnlock(o, dataClass, data);
                        } else if (m.equals(GComponent.ON_START)) {
                            onStart(o, m);
                        } else if (m.equals(GComponent.ON_INIT)) {
                            onInit(o, m);
                        } else if (m.equals(GComponent.ON_STOP)) {
                            onStop(o, m);
                        }
                    } catch (Exception e) {
                        // Any failure during dispatch, including a missing or unloadable datatype,
                        // is logged and swallowed so it does not reach the sender.
                        LOGGER.error("Error in the process of the message: " + m, e);
                    }
                } else {
                    if (m.equals(GComponent.PROPERTIES_CHANGED)) {
                        updateComponentFromProperties();
                    }
                }
            }
        }
    }

    /**
     * The on* hooks do nothing by default; subclasses override the ones they need.
     */
    protected void onInsert(Object source, Class dataClass, List<Object> data) {
    }

    protected void onUpdate(Object source, Class dataClass, List<Object> data) {
    }

    protected void onDelete(Object source, Class dataClass, List<Object> data) {
    }

    protected void onSelect(Object source, Class dataClass, List<Object> data) {
    }

    protected void onLock(Object source, Class dataClass, List<Object> data) {
    }

    protected void onUnlock(Object source, Class dataClass, List<Object> data) {
    }

    protected void onStart(Observable source, Message m) {
    }

    protected void onInit(Observable source, Message m) {
    }

    protected void onStop(Observable source, Message m) {
    }
}
