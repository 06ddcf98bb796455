/*
 * Maps a class to the data access object that serves it, in a map wrapped by
 * Collections.synchronizedMap so each single put, remove or get is synchronized. register ignores
 * a null class, getDAO throws NullPointerException for one, and an unregistered class yields null.
 */
package ru.telbeza.core.foundation.io.dao;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DAOManager
{
    private Map<Class<?>, DataAccessObjectI> daos_;

    public DAOManager()
    {
        daos_ = Collections
                .synchronizedMap(new HashMap<Class<?>, DataAccessObjectI>());
    }

    public void register(Class<?> cl, DataAccessObjectI dao)
    {
        if (cl != null)
            daos_.put(cl, dao);
    }

    public void unregister(Class<?> cl)
    {
        daos_.remove(cl);
    }

    public DataAccessObjectI getDAO(Class<?> cl)
    {
        if (cl == null) throw new java.lang.NullPointerException();
        return daos_.get(cl);
    }

}
