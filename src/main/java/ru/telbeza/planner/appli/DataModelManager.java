/*
 * Registry that maps action names to DataModel handlers. Keys are either a plain action or
 * "project#action" for project-scoped lookups.
 */
package ru.telbeza.planner.appli;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class DataModelManager
{
    private static final Logger LOGGER = Logger.getLogger(DataModelManager.class);

    private Map<String, DataModel> _models;

    public DataModelManager()
    {
        _models = new HashMap<String, DataModel>();
    }

    /**
     * A later registration for the same action replaces the earlier one. When debug logging is on,
     * the replacement is logged along with a stack dump.
     */
    public void registerDataModel(String action, DataModel model)
    {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Register new DataModel: action = " + action + ",  dataModel = " + model);
            if(_models.containsKey(action)) {
                LOGGER.debug("Overwrite a model for this action: action = " + action + ",  previous dataModel = " + _models.get(action) + "\n");
                Thread.currentThread();
                Thread.dumpStack();
            }
        }
        _models.put(action, model);
    }

    public DataModel getDataModel(String action)
    {
        return _models.get(action);
    }

    /**
     * For example, project "P1" with action "INSERT" looks up "P1#INSERT"; a null project uses the
     * action alone.
     */
    public DataModel getDataModel(String project, String action)
    {
        if(project!=null)
            action = project+"#"+action;
        return  _models.get(action);
    }

}
