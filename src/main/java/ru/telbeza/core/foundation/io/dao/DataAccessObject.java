/*
 * Abstract base for data access objects that only holds the GContextI they work in; it is given at
 * construction or through setContext and stays null until one of them supplies it.
 */
package ru.telbeza.core.foundation.io.dao;

import ru.telbeza.core.foundation.gcomponent.GContextI;

public abstract class DataAccessObject implements DataAccessObjectI
{

    private GContextI context_;

    public DataAccessObject()
    {
    }

    public DataAccessObject(GContextI ctx)
    {
        context_ = ctx;
    }

    public GContextI getContext()
    {
        return context_;
    }

    public void setContext(GContextI ctx)
    {
        context_ = ctx;
    }

}
