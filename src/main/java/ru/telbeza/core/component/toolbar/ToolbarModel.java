/*
 * Holds the toolbar's configuration as properties of a ConfigModel: an "Items" list of toolbar
 * items and a "Visu config" bean that stores text position, text size, visual mode and icon size
 * as enum names. Mutators change these properties and then send a notify message describing the
 * change. load(ContextI) reads the per-user store unless shared mode is set, falls back to the
 * site-wide file at SHARED_TOOLBAR_ITEMS_PATH, and then refreshes every item from the context;
 * dump writes to whichever store is active. A failed read, other than a missing resource, turns
 * writing off, so dump refuses afterwards instead of overwriting a configuration it could not
 * read.
 */
package ru.telbeza.core.component.toolbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.io.config.VersionedGBeanReader;
import ru.telbeza.core.foundation.io.config.VersionedGBeanWriter;
import ru.telbeza.utils.Translator;

/**
 * A model for the toolbar
 * <p/>
 */
public class ToolbarModel extends ConfigModel implements Iterable<ToolbarItemI> {

    /**
     * Computed once when the class is initialized, so changing the APPLISITE property later does
     * not move the shared file.
     */
    public static final String SHARED_TOOLBAR_ITEMS_PATH =
            System.getProperty("APPLISITE") + System.getProperty("file.separator") + "DefaultToolbarItems_1.xml";

    private static final Logger LOGGER = Logger.getLogger(ToolbarModel.class);

    //i18n message
    public static final String SIGNAL_APP_ADDED = Translator.translate("APPLICATION_WAS_ADDED");
    public static final String SIGNAL_APP_REMOVED = Translator.translate("APPLICATION_WAS_REMOVED");
    public static final String SIGNAL_VISU_OPTIONS_CHANGED = Translator.translate("VISUAL_OPTIONS_HAVE_CHANGED");
    public static final String SIGNAL_CHANGE_LIST_APP = Translator.translate("THE_TOOLBAR_LIST_WAS");

    //i18n message
    public static final String TOOLBAR_ITEMS_LIST = Translator.translate("ITEMS");
    /**
     * These translated labels are not the keys the code stores under; every property access uses
     * the literal names "Items" and "Visu config".
     */
    public static final String VISU_CONFIG = Translator.translate("VISU_CONFIG");
    public static final String TEXT_POSITION = Translator.translate("TEXT_POSITION");
    public static final String TEXT_SIZE = Translator.translate("TEXT_SIZE");
    public static final String ICON_SIZE = Translator.translate("ICON_SIZE");
    public static final String VISU_MODE = Translator.translate("VISU_MODE");

    /**
     * When true, load and dump skip the per-user store and use only the shared file.
     */
    private boolean sharedMode_ = false;

    /**
     * The reader and writer are created on the first shared load or dump and reused after that.
     */
    private VersionedGBeanReader reader_ = null;
    private VersionedGBeanWriter writer_ = null;

    //used if readonly mode is forced
    private boolean writeEnabled_ = true;

    /**
     * The enum describes the toolbar text position
     */
    public enum TextPosition {
        RIGHT,
        BELOW
    }

    /**
     * The enum describes the text size
     */
    public enum TextSize {
        SMALL,
        MEDIUM
    }

    /**
     * The enum describes the visual mode
     */
    public enum VisuMode {
        ICON,
        TEXT,
        BOTH
    }

    /**
     * The enum describes the icon size
     */
    public enum IconSize {
        TINY,
        SMALL,
        MEDIUM,
        BIG,
        HUGE
    }

    /**
     * Starts with the default visual options and no items; nothing is read from storage until load
     * is called.
     */
    public ToolbarModel(String... storePath) {
        setConfigStore(storePath);
        setEmptyProperties();
    }

    /**
     * Clears all the toolbar
     */
    public void clearToolbarModel() {
        // Empties the list in place, so anyone holding the list sees it empty; no notification is
        // sent.
        getToolbarItemList().clear();
    }

    @Override
    public Iterator<ToolbarItemI> iterator() {
        return getToolbarItemList().iterator();
    }

    /**
     * Gets a toolbar item list
     */
    public List<ToolbarItemI> getToolbarItemList() {
        // Created and stored on first access, so callers always get a non-null list; changes made
        // directly to it bypass notify.
        List<ToolbarItemI>  list = (List<ToolbarItemI>)getProperty("Items");
        if (list == null) {
            list = new ArrayList<ToolbarItemI>();
            setProperty("Items", list);
        }
        return list;
    }

    /**
     * Adds an application to the toolbar model
     */
    public void addApp(ToolbarItemI app) {
        getToolbarItemList().add(app);
        // Duplicates are not checked, so adding the same item twice lists it twice.
        notify("Application was added", app);
    }

    void setToolbarList(List<ToolbarItemI> toolbarList) {
        setProperty("Items", toolbarList);
        notify("The toolbar list was replaced");
    }

    /**
     * Removes an application from the toolbar model
     */
    public void removeApp(ToolbarItemI app) {
        // List.remove drops only the first equal entry, and the notification is sent even when the
        // item was absent.
        getToolbarItemList().remove(app);
        notify("Application was removed", app);
    }

    public TextPosition getTextPosition() {
        GBeanI visuConfig = (GBeanI)getProperty("Visu config");
        // Returns null only when there is no visual config bean; a missing or unknown name makes
        // valueOf throw.
        return visuConfig == null ? null : TextPosition.valueOf((String)visuConfig.getProperty("text position"));
    }

    /**
     * Sets the text position of the tool bar
     */
    public void setTextPosition(TextPosition textPosition) {
        ((GBeanI)getProperty("Visu config")).setProperty("text position", textPosition.name());
        // The shared bean is changed in place before the change is announced.
        notify("Visual options have changed");
    }

    public TextSize getTextSize() {
        GBeanI visuConfig = (GBeanI)getProperty("Visu config");
        return visuConfig == null ? null : TextSize.valueOf((String)visuConfig.getProperty("text size"));
    }

    /**
     * Sets the text size
     */
    public void setTextSize(TextSize textSize) {
        ((GBeanI)getProperty("Visu config")).setProperty("text size", textSize.name());
        notify("Visual options have changed");
    }

    public IconSize getIconSize() {
        GBeanI visuConfig = (GBeanI)getProperty("Visu config");
        // Icon size is not among the defaults set in setEmptyProperties, so an absent value reads
        // as MEDIUM instead of reaching valueOf.
        if (visuConfig == null) return null;
        String property = (String)visuConfig.getProperty("icon size");
        return property == null
                ? IconSize.MEDIUM
                : IconSize.valueOf(property);
    }

    public int getIconSizeInPixels(){
        // Requires a visual config bean: without one getIconSize returns null, and switching on
        // null throws NullPointerException.
        IconSize iconSize = getIconSize();
        return getIconSizeInPixelsFor(iconSize);
    }

    public static int getIconSizeInPixelsFor(IconSize iconSize) {
        // For example, BIG maps to 54 pixels; all five constants have cases, so the default branch
        // is reached by none of them.
        switch(iconSize){
            case TINY: return 16;
            case SMALL: return 28;
            case MEDIUM: return 40;
            case BIG: return 54;
            case HUGE: return 80;

            default: return 40;
        }
    }

    /**
     * Sets the icon size of the tool bar
     */
    public void setIconSizeSize(IconSize iconSize) {
        ((GBeanI)getProperty("Visu config")).setProperty("icon size", iconSize.name());
        notify("Visual options have changed");
    }

    public VisuMode getVisuMode() {
        GBeanI visuConfig = (GBeanI)getProperty("Visu config");
        return visuConfig == null ? null : VisuMode.valueOf((String)visuConfig.getProperty("visu mode"));
    }

    /**
     * Sets the visual mode of the tool bar
     */
    public void setVisuMode(VisuMode visuMode) {
        ((GBeanI)getProperty("Visu config")).setProperty("visu mode", visuMode.name());
        notify("Visual options have changed");
    }

    void moveUp(ToolbarItemI app) {
        List<ToolbarItemI> toolItemsList = getToolbarItemList();
        // indexOf gives -1 for an unknown item and 0 for the first, and neither moves. For an item
        // at index 2, it is removed and reinserted at 1, swapping places with its predecessor.
        int pos = toolItemsList.indexOf(app);
        if (pos > 0) {
            toolItemsList.remove(app);
            toolItemsList.add(pos - 1, app);
            notify("Visual options have changed");
        }
    }

    void moveDown(ToolbarItemI app) {
        List<ToolbarItemI> toolItemsList = getToolbarItemList();
        int pos = toolItemsList.indexOf(app);
        // For an item at index 1 in a list of three, it is removed and reinserted at 2; the last
        // item stays where it is.
        if (pos < toolItemsList.size() - 1) {
            toolItemsList.remove(app);
            toolItemsList.add(pos + 1, app);
            notify("Visual options have changed");
        }
    }

    @Override
    public Status dump() {
        // Nothing in this class sets writeEnabled_ back to true, so once it is cleared every later
        // dump returns this error.
        if(!writeEnabled_){
            return Status.fromError("DUMP_IS_CURRENTLY_DISABLED_ON_PURPOSED_BECAUSE");
        }
        return !sharedMode_ ? super.dump() : dumpSharedToolbar();
    }

    public Status load(ContextI context) {

        if(!sharedMode_){
            // The inherited per-user load; on success the shared file is not read.
            Status st = load();
            if(st.isOK()) {
                postLoadInit(context);
                return st;
            }
            // Only a missing per-user file falls through to the shared toolbar; any other error
            // stops loading here.
            if(st.getErrorType() != Status.RESOURCE_NOT_FOUND){
                writeEnabled_ = false; //loading of the toolbar configuration failed for some reason - can't dump it
                return st;
            }
        }

        // Reached in shared mode, or when the per-user store was not found.
        Status st = loadSharedToolbar();
        // Outside shared mode a failed shared load leaves writing enabled, so a later dump can
        // still create the per-user file; in shared mode only a missing file leaves it enabled.
        if(st.isOK())
            postLoadInit(context);
        else if(sharedMode_ && st.getErrorType() != Status.RESOURCE_NOT_FOUND)
            writeEnabled_ = false; //the shared toolbar can't be read - don't overwrite it
        return st;
    }

    private void postLoadInit(ContextI context) {
        List<ToolbarItemI> toolbarItemList = getToolbarItemList();
        for (ToolbarItemI toolbarItem : toolbarItemList) {
            // Items read from storage are refreshed against the current context before use.
            toolbarItem.updateFromContext(context);
        }
    }

    public boolean isWriteEnabled() {
        return writeEnabled_;
    }

    protected Status loadSharedToolbar() {
        if (reader_ == null) {
            reader_ = new VersionedGBeanReader();
        }
        // If init fails, for example because the file is missing, its status is returned unchanged
        // and the properties are untouched.
        Status st = reader_.init(SHARED_TOOLBAR_ITEMS_PATH);
        if (st.isOK()) {
            try {
                GBeanI gbean = reader_.loadGBean();
                // Both properties are replaced with the file's values, overwriting the defaults,
                // and no notification is sent.
                setProperty("Items", gbean.getList("Items"));
                setProperty("Visu config", gbean.getProperty("Visu config"));
            }
            catch (IOException e) {
                LOGGER.error("Cannot load the shared toolbar. " + e.getMessage());
                // An IOException is reported as an error status carrying a short message, so
                // callers checking isOK do not run postLoadInit.
                st = Status.fromException(e);
                st.setShortMsg(Translator.translate("CANNOT_LOAD_THE_SHARED_TOOLBAR") + " " + e.getMessage());
            }
        }
        return st;
    }

    protected Status dumpSharedToolbar() {
        if (writer_ == null) {
            writer_ = new VersionedGBeanWriter();
        }
        Status st = writer_.init(SHARED_TOOLBAR_ITEMS_PATH);
        if (st.isOK()) {
            GBeanI gbean = new GBean();
            // Writes the same two keys that loadSharedToolbar reads back, so a dumped file can be
            // reloaded.
            gbean.setProperty("Items", getToolbarItemList());
            gbean.setProperty("Visu config", getProperty("Visu config"));
            try {
                writer_.dumpGBean(gbean);
            }
            catch (IOException e) {
                LOGGER.error("Cannot dump the shared toolbar. " + e.getMessage());
                // Write failures are reported as an error status, as in loadSharedToolbar.
                return Status.fromException(e);
            }
        }
        return st;
    }

    public void setSharedMode(boolean sharedMode) {
        this.sharedMode_ = sharedMode;
    }

    public boolean isSharedMode() {
        return sharedMode_;
    }

    @Override
    public String getModelID() {
        // A fixed identifier that every instance shares.
        return "default_1";
    }

    /**
     * The visual options start with their defaults, kept when neither the user's nor the site's
     * toolbar is found; getToolbarItemList creates "Items" on demand.
     */
    @Override
    protected void setEmptyProperties() {
        // Icon size is left unset here; getIconSize reads its absence as MEDIUM.
        GBeanI visuConfig = new GBean();
        visuConfig.setProperty("text position", TextPosition.BELOW.name());
        visuConfig.setProperty("text size", TextSize.MEDIUM.name());
        visuConfig.setProperty("visu mode", VisuMode.BOTH.name());
        setProperty("Visu config", visuConfig);
    }

    static {
        // Runs once when the class is first initialized, before any instance can load or dump
        // items.
        ToolbarItemGBeanFactory.register();
    }

}
