package ru.telbeza.core.component.patchmanagement.moduledictionary;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.event.EventListenerList;

import ru.telbeza.core.component.patchmanagement.ModuleVersion;

/**
 * Base class. Subclass and override myPopulate method if you wish
 * to do your own reading.
 * Contains the collection of discovered ModuleVersions
 */
public abstract class ModuleDictionary {
    private EventListenerList myListeners = new EventListenerList();
    private URI myUri;
    protected boolean myPopulated;
    protected TreeMap<String, TreeSet<ModuleVersion>> myModuleVersions;

    public ModuleDictionary(URI uri)
    {
        myPopulated = false;
        myModuleVersions = new TreeMap<String, TreeSet<ModuleVersion>>();
        myUri = uri;
    }

    /**
     * Each call builds a new list, running population first if it has not happened yet. The order
     * is by module name, then by the ModuleVersion ordering.
     */
    public ArrayList<ModuleVersion> getAllModuleVersions()
    {
        ArrayList<ModuleVersion> labels = new ArrayList<ModuleVersion>();

        for(TreeSet<ModuleVersion> versions : myGetModuleVersions().values())
            for(ModuleVersion mv : versions)
                labels.add(mv);

        return labels;
    }

    /**
     * Keeps only the entries whose isLatest flag was set while populating.
     */
    public ArrayList<ModuleVersion> getAllLatestModuleVersions()
    {
        ArrayList<ModuleVersion> labels = new ArrayList<ModuleVersion>();

        for(TreeSet<ModuleVersion> versions : myGetModuleVersions().values())
            for(ModuleVersion mv : versions)
                if(mv.isLatest()) labels.add(mv);

        return labels;
    }

    public ModuleVersion getAssignedModuleVersion(String mvName)
    {
        TreeSet<ModuleVersion> versions = myGetModuleVersions().get(mvName);

        // Returns the lowest version by TreeSet ordering, or null for an unknown module name.
        return (versions == null) ? null : versions.first();
    }

    public void addListener(ModuleDictionaryListener listener) {
        if (listener != null) {
            // Make sure the listener is not added twice.
            Object[] listeners = myListeners.getListeners(listener.getClass());
            int i = 0;

            for (i = 0; i < listeners.length; i++) {
                if (listeners[i] == listener) {
                    return;
                }
            }

            myListeners.add(ModuleDictionaryListener.class, listener);
        }
    }

    public void removeListener(ModuleDictionaryListener listener) {
        if (listener != null) {
            myListeners.remove(ModuleDictionaryListener.class, listener);
        }
    }

    protected void sendEvent(ModuleDictionaryEvent e) {
        Object[] listeners = myListeners.getListeners(ModuleDictionaryListener.class);

        for (int i = 0; i < listeners.length; i++) {
            ((ModuleDictionaryListener)listeners[i]).update(e);
        }
    }

    public void refresh()
    {
        //clear the List and re-populate
        myModuleVersions.clear();
        // Clearing the flag makes the next access rescan the file system; the event is sent only
        // after repopulation.
        myPopulated = false;
        myGetModuleVersions();

        ModuleDictionaryEvent e = new ModuleDictionaryEvent(this, ModuleDictionaryEvent.Type.Refreshed, null);
        sendEvent(e);
    }

    protected TreeMap<String, TreeSet<ModuleVersion>> myGetModuleVersions()
    {
        // Fills the map lazily on first access. Subclasses should read the map through this
        // method, not through the field.
        if (!myPopulated) myPopulate();
        return myModuleVersions;
    }    

    /**
     *  Prefered population method. Use only this when working with a file system populated
     *  ModuleDictionary
     */
    abstract public void myPopulate();

    /**
     *  Important method. Each subclass must implement this.
     *  @return null if the location can't be read, and a List of ModuleVersions otherwise.
     */
    abstract public List<ModuleVersion> myPopulate(URI location);

    /**
     * The location of the root of subdirectories containing a
     * collection of ModuleDictionaryEntries.
     */
    public URI getMyUri() {
       return myUri;
    }

    public void setMyUri(URI myUri) {
       this.myUri = myUri;
    }

    public boolean isMyPopulated() {
       return myPopulated;
    }

    public void setMyPopulated(boolean myPopulated) {
       this.myPopulated = myPopulated;
    }
}
