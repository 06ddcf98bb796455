package ru.telbeza.core.component.toolbar;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.VersionedGBeanReader;

/**
 * This class is responsible for:<br />
 * getting data from a toolbar model and creating of its serial presentation;<br />
 * getting data from a toolbar serial presentation and creating of the toolbar in GUI
 * <p/>
 */
public class ToolbarStorage {

    private static final Logger LOGGER = Logger.getLogger(ToolbarStorage.class);

    static {
        // Registers the item factory so GBeans read here can hold toolbar items; ToolbarModel also
        // does this.
        ToolbarItemGBeanFactory.register();
    }

    private Toolbar toolbar_;

    ToolbarStorage(Toolbar toolbar) {
        toolbar_ = toolbar;
    }

    void load(GBeanI root) {
        List<GBeanI> list = null;
        if (root != null) {
            list = root.getList("Items");
        }
        // A null root or an empty "Items" list falls back to the shared toolbar. A root without an
        // "Items" list also falls back to the shared toolbar.
        if (root != null && list != null && list.size() > 0) {
            loadUserToolbar(root);
        }
        else { //there are no custom item last used -> load the shared toolbar
            loadSharedToolbar();
        }
    }

    void loadUserToolbar(GBeanI gbean){
        createToolbar(gbean);
    }

    void loadSharedToolbar(){
        GBeanI     gbean = loadDefaultToolbarItems();
        if (gbean != null) createToolbar(gbean);
    }

    void createToolbar(GBeanI gbean) {
        ToolbarModel               model = (ToolbarModel)toolbar_.getModel();
        List<ToolbarItemI>         list = gbean.getList("Items");
        ContextI                   context = toolbar_.getToolBarContext();
        // Items are refreshed from the context before being handed to the model, so the model
        // never holds un-updated items.
        for (ToolbarItemI toolbarItem : list) {
            toolbarItem.updateFromContext(context);
        }
        model.setToolbarList(list);

        GBean visuConfig = (GBean)gbean.getProperty("Visu config");
        if(visuConfig != null){
            // Each key must be present and name a valid constant, or valueOf throws after the item
            // list has already been replaced.
            ToolbarModel.TextPosition textPos = ToolbarModel.TextPosition.valueOf((String)visuConfig.getProperty("text position"));
            ToolbarModel.TextSize textSize = ToolbarModel.TextSize.valueOf((String)visuConfig.getProperty("text size"));
            ToolbarModel.VisuMode visuMode = ToolbarModel.VisuMode.valueOf((String)visuConfig.getProperty("visu mode"));

            model.setTextPosition(textPos);
            model.setTextSize(textSize);
            model.setVisuMode(visuMode);
        }
    }

    GBeanI getGBean(){
        ToolbarModel model = (ToolbarModel)toolbar_.getModel();

        GBean  root = new GBean();
        root.setList("Items", model.getToolbarItemList());

        GBean visu_config = new GBean();
        // Throws a NullPointerException when the model has no visual config, because the getters
        // then return null.
        visu_config.setString("text position", model.getTextPosition().name());
        visu_config.setString("text size", model.getTextSize().name());
        visu_config.setString("visu mode", model.getVisuMode().name());

        root.setGBean("Visu config", visu_config);
        return root;
    }

    /**
     * A new reader is made on every call; the null check always succeeds.
     */
    private GBeanI loadDefaultToolbarItems(){

        VersionedGBeanReader reader = null;
        if (reader == null)
            reader = new VersionedGBeanReader();
        Status st = reader.init(ToolbarModel.SHARED_TOOLBAR_ITEMS_PATH);
        if(st.isOK())
            try {
                return reader.loadGBean();
            } catch (IOException e) {
                LOGGER.error("Cannot load site parameters. " + e.getMessage());
            }
        // Null is returned both when init fails and on an IOException, and loadSharedToolbar then
        // leaves the toolbar unchanged.
        return null;

    }
}
