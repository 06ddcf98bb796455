/*
 * Supplies a freshly created data access object on each request, built by reflection from the
 * configured class and given this provider's context.
 */
package ru.telbeza.core.foundation.gcomponent;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.io.dao.DataAccessObjectI;

public class DAOProvider extends GenericProvider<DataAccessObjectI> {

    private static final Logger LOGGER = Logger.getLogger(DAOProvider.class);

    private Class<?> dao_;

    public DAOProvider(Class<?> dao, Class<?> cl) {
        super(cl);
        dao_ = dao;
    }

    @Override
    public DataAccessObjectI getParameter() throws CascadedContext.RetrievalException {
        DataAccessObjectI instance = null;
        // Instantiation failures are logged and leave instance null, which the instanceof check
        // then skips, so the caller receives null.
        try {
            instance = (DataAccessObjectI) dao_.newInstance();
        } catch (InstantiationException e) {
            LOGGER.error("InstantiationException", e);
        } catch (IllegalAccessException e) {
            LOGGER.error("IllegalAccessException", e);
        }
        if (instance instanceof DataAccessObjectI) {
            instance.setContext(getContext());
        }
        return instance;
    }
}
