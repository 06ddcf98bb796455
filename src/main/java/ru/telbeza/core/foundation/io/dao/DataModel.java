/*
 * Holds one shared registry of how data classes are stored: each class's table, id columns and
 * default value, the reverse table-to-class map, parent-kid relations with their id root, link
 * relations through a separate storage, and DTO-to-assembler classes. Registering a kid or a link
 * also records the inverse in the per-kid parents list, so lookups work from either side. All maps
 * live in the single instance made lazily by instance(), so every caller shares them.
 */
package ru.telbeza.core.foundation.io.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class DataModel
{
    private HashMap _tables;

    /**
     * Parent class to an inner map of kid class to KidDescriptor.
     */
    private HashMap _kids;

    /**
     * Kid class to every registered parent, appended by registerKid (with its id root) and
     * registerLink (with an empty id root).
     */
    private HashMap<Class, List<ParentDescriptor>> _parents;

    /**
     * Parent class to an inner map of kid class to linkDescriptor.
     */
    private HashMap _links;

    /**
     * Table name to data class, the reverse of _tables.
     */
    private HashMap _dataClassStorage;

    private HashMap<Class, Class> _assemblers;

    private static DataModel _instance = null;

    private static final Logger LOG = Logger.getLogger(DataModel.class);

    private DataModel()
    {
        _tables = new HashMap();
        _kids = new HashMap();
        _parents = new HashMap<Class, List<ParentDescriptor>>();
        _links = new HashMap();
        _dataClassStorage = new HashMap();
        _assemblers = new HashMap<Class, Class>();
    }

    public static DataModel instance()
    {
        if (_instance == null) _instance = new DataModel();
        return _instance;
    }

    protected void registerParent(Class kidClass, Class parentClass, String id)
    {
        List<ParentDescriptor> parents = _parents.get(kidClass);
        if (parents == null)
        {
            parents = new ArrayList<ParentDescriptor>();
            _parents.put(kidClass, parents);
        }

        // Always appends, so registering the same kid pair twice replaces its KidDescriptor but
        // leaves two ParentDescriptors here.
        parents.add(new ParentDescriptor(id, parentClass));
    }

    public List<ParentDescriptor> getParents(Class kidClass)
    {
        // Returns the internal list itself, or null for a class never registered as a kid.
        return _parents.get(kidClass);
    }

    public Class getDataClass(String storage)
    {
        return (Class) _dataClassStorage.get(storage);
    }

    public void registerDTO(Class dtoClass, Class assembler)
    {
        _assemblers.put(dtoClass, assembler);
    }

    public DTOAssembler getAssembler(Class dtoClass)
    {
        Class asClass = _assemblers.get(dtoClass);
        DTOAssembler assembler = null;

        try
        {
            // Creates a new assembler on every call through the no-argument constructor; an
            // unregistered class gives null, and a failed instantiation is logged and also gives
            // null.
            assembler = (asClass == null) ? null : (DTOAssembler) asClass
                    .newInstance();
        }
        catch (Exception e)
        {
            LOG.error("Failed to instanciate new " + asClass.getName(), e);
        }

        return assembler;
    }

    public void registerData(Class dataClass, String table, String[] id,
            Object defaultValue)
    {
        _tables.put(dataClass, new DataDescriptor(table, id, defaultValue));
        // Re-registering a table name points it to the latest data class.
        _dataClassStorage.put(table, dataClass);
    }

    public void registerKid(Class dataClass, Class kidClass, String idRoot)
    {
        HashMap kidsDescs = (HashMap) _kids.get(dataClass);
        if (kidsDescs == null)
        {
            kidsDescs = new HashMap();
            _kids.put(dataClass, kidsDescs);
        }

        kidsDescs.put(kidClass, new KidDescriptor(idRoot));
        registerParent(kidClass, dataClass, idRoot);
    }

    public void registerLink(Class dataClass, Class kidClass,
            String linkstorage, String parentid, String kidid)
    {
        HashMap linkDescs = (HashMap) _links.get(dataClass);
        if (linkDescs == null)
        {
            linkDescs = new HashMap();
            _links.put(dataClass, linkDescs);
        }
        // A later link for the same parent and kid class replaces the earlier descriptor.
        linkDescs.put(kidClass, new linkDescriptor(linkstorage, parentid,
                kidid));

        registerParent(kidClass, dataClass, "");
    }

    public linkDescriptor getLink(Class dataClass, Class kidClass)
    {
        HashMap linkDescs = (HashMap) _links.get(dataClass);
        linkDescriptor desc = null;
        if (linkDescs != null) desc = (linkDescriptor) linkDescs.get(kidClass);
        return desc;
    }

    public String[] getDataId(Class dataClass)
    {
        String[] id = null;
        DataDescriptor desc = (DataDescriptor) _tables.get(dataClass);
        if (desc != null)
        {
            id = desc._id;
        }
        // Returns the registered array itself, or null for an unregistered class.
        return id;
    }

    public String getDataStorageName(Class dataClass)
    {
        String name = null;
        DataDescriptor desc = (DataDescriptor) _tables.get(dataClass);
        if (desc != null)
        {
            name = desc._table;
        }
        return name;
    }

    public String getIdRoot(Class parentClass, Class kidClass)
    {
        String idRoot = null;
        KidDescriptor kidDesc = getKidDescriptor(parentClass, kidClass);
        if (kidDesc != null)
        {
            // Null when no kid relation is registered for the pair.
            idRoot = kidDesc._idRoot;
        }
        return idRoot;
    }

    private KidDescriptor getKidDescriptor(Class dataClass, Class kidClass)
    {
        KidDescriptor desc = null;
        HashMap kidsDescs = null;

        // A null parent class searches every parent's kids and returns the first match in HashMap
        // order, which is unspecified when several parents register the same kid class.
        if (dataClass == null)
        {
            Iterator iter = _kids.keySet().iterator();
            while (iter.hasNext())
            {
                kidsDescs = (HashMap) _kids.get(iter.next());
                desc = (KidDescriptor) kidsDescs.get(kidClass);
                if (desc != null) break;
            }
            return desc;
        }

        kidsDescs = (HashMap) _kids.get(dataClass);
        if (kidsDescs != null)
            desc = (KidDescriptor) kidsDescs.get(kidClass);
        else
            LOG.warn("No kid for "
                    + ((dataClass == null) ? "" : dataClass.getName()));
        // A missing parent entry logs two warnings, one for the parent and one for the kid class.
        if (desc == null)
        {
            LOG.warn("No kid of class " + kidClass.getName() + " for "
                    + ((dataClass == null) ? "" : dataClass.getName()));
        }

        return desc;
    }

    protected class DataDescriptor
    {
        String _table;

        String[] _id;

        /**
         * Stored by registerData but read by no method of this class.
         */
        Object _defaultValue;

        DataDescriptor(String table, String[] id, Object defaultValue)
        {
            _table = table;
            _id = id;
            _defaultValue = defaultValue;
        }
    }

    protected class KidDescriptor
    {
        String _idRoot;

        KidDescriptor(String idRoot)
        {
            _idRoot = idRoot;
        }
    }

    public class ParentDescriptor
    {
        public String _idRoot;

        public Class _parentClass;

        ParentDescriptor(String idRoot, Class parentClass)
        {
            _idRoot = idRoot;
            _parentClass = parentClass;
        }
    }

    protected class linkDescriptor
    {
        /**
         * Storage holding the link rows, with the parent and kid id columns that join them.
         */
        String _linkstorage;

        String _parentid;

        String _kidid;

        linkDescriptor(String linkstorage, String parentid, String kidid)
        {
            _linkstorage = linkstorage;
            _parentid = parentid;
            _kidid = kidid;
        }
    }

}
