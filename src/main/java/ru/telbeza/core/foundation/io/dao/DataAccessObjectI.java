package ru.telbeza.core.foundation.io.dao;

import java.util.List;

import ru.telbeza.core.foundation.gcomponent.GContextI;

/**
 * Contract for reading and writing data objects. Every call may throw DataAccessException.
 */
public interface DataAccessObjectI
{

    public void setContext(GContextI ctx);

    public GContextI getContext();

    /**
     * Load data object from database
     * 
     * @param obj
     *            Object to load. Only id have to be not null or appropriate
     *            field in
     *            the Filter field of the object is mandatory.
     */
    <T> T load(T obj) throws DataAccessException;

    /**
     * Load all data of specified class from database with their attachments
     * 
     * @param cl
     *            Data class to load
     * @return A list of all data object with their attachments
     */
    <T> List<T> load(Class<T> cl) throws DataAccessException;

    <T> List<T> load(Class<T> cl, Filter<T> filter) throws DataAccessException;

    /**
     * Load attachments of a parent object
     * 
     * @param obj
     *            Parent object of the attachments
     */
    <T> List<T> loadKids(Object obj, Class<T> kidClass)
            throws DataAccessException;

    <T> List<T> loadKids(List<?> parents, Filter<T> filter)
            throws DataAccessException;

    /**
     * Load attachments of a parent object
     * 
     * @param obj
     *            Parent object of the attachments
     * @param kidClass
     *            Class of the attachment to load
     * @param idRoot
     *            Attachment id. Can be "" to load all attachments of the
     *            parent object
     */
    <T> List<T> loadKids(Object obj, Class<T> kidClass, String idRoot)
            throws DataAccessException;

    <T> List<T> loadKids(Object obj, Class<T> kidClass, String idRoot, String linkName)
            throws DataAccessException;

    <T> List<T> loadKids(List<?> parents, Class<T> kidsClass, String linkName)
            throws DataAccessException;

    /**
     * Returns the objects of the filter's data class that satisfy its conditions.
     */
    public <T> List<T> select(Filter<T> filter) throws DataAccessException;

    public <T> boolean update(List<T> obj) throws DataAccessException;

    public <T> boolean delete(List<T> obj) throws DataAccessException;
    
    /**
     * Returns the inserted objects, which may differ from the arguments.
     */
    public <T> List<T> insert(List<T> obj) throws DataAccessException;
    
    public <T> boolean update(T obj) throws DataAccessException;

    public <T> boolean delete(T obj) throws DataAccessException;
    
    public <T> T insert(T obj) throws DataAccessException;

}
