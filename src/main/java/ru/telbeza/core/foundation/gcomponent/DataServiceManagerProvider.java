/*
 * Creates the DataServiceManager, parenting it to the component held by the provider's context.
 */
package ru.telbeza.core.foundation.gcomponent;

public class DataServiceManagerProvider extends GenericSingletonProvider<DataServiceManager> {

    public DataServiceManagerProvider() {
        super(DataServiceManager.class);
    }

    @Override
    protected DataServiceManager createInstance() throws InstantiationException, IllegalAccessException {
        return new DataServiceManager(getContext().getComponent());
    }
}
