/*
 * Checked exception for a failed data access that carries, besides message and cause, the database
 * and request strings, which getDatabase and getRequest return unchanged.
 */
package ru.telbeza.core.foundation.io.dao;

public class DataAccessException extends Exception
{
    public static final long serialVersionUID = 1L;

    private String _request;

    private String _database;

    public DataAccessException(String message, String database,
            String request, Throwable cause)
    {
        super(message, cause);
        _request = request;
        _database = database;
    }

    public String getRequest()
    {
        return _request;
    }

    public String getDatabase()
    {
        return _database;
    }
}
