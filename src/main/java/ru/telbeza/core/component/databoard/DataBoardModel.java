package ru.telbeza.core.component.databoard;

import java.util.List;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.component.filter.FilterModel;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.model.Model;

/**
 * This is the model used by a DataBoard instance.
 * It is made of:
 * - A DataSourceI instance
 * - A FilterModel instance which is a transformation of the description of fields of the source
 *
 */
public class DataBoardModel extends Model {
    /**
     * The source is replaced only through overwriteDataSource, so the filter model always matches
     * it.
     */
    private DataSourceI source_;
    private List<DataDescription> contentList_;
    private FilterModel filterModel_;

    public DataBoardModel(DataSourceI source) {
        overwriteDataSource(source);
    }
    
    /**
     * Leaves every field null, so getFilterModel returns null until setDataSource is called.
     */
    public DataBoardModel(GBean gbean) {

    }

    public DataSourceI getDataSource() {
        return source_;
    }

    public void setDataSource(DataSourceI source) {
        overwriteDataSource(source);
        // Listeners are told only on a later change; the constructor sets the source without
        // notifying.
        notify("Source configuration has changed");
    }
    
    /**
     * A null source still gets an empty FilterModel, so callers never receive null from
     * getFilterModel after this runs.
     */
    private void overwriteDataSource(DataSourceI source) {
        source_ = source;
        if (source != null) {
            filterModel_ = new FilterModel(source.buildFilter());
        }
        else {
            filterModel_ = new FilterModel();
        }        
    }

    public FilterModel getFilterModel() {
        return filterModel_;
    }

    public List<DataDescription> getContentList() {
        return contentList_;
    }

    public void setContentList(List<DataDescription> contentList) {
        contentList_ = contentList;
    }
}
