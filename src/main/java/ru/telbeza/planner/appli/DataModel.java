/*
 * Operations on lists of data or nodes, each reporting success as a boolean.
 */
package ru.telbeza.planner.appli;

import java.util.List;

public interface DataModel
{
    public boolean insert(List data);
    public boolean update(List data);
    public boolean delete(List data);
    public boolean lock(List nodes, String action);
    public boolean unlock(List nodes);
}
