package ru.telbeza.core.application.geopad;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;
import ru.telbeza.core.component.tapesmanagement.TapesParamMgr;
import ru.telbeza.core.component.toolbar.ToolbarModel;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationFamilyMgr;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.project.ProjectManager;

/**
 * Creates, loads and registers in a context the configuration managers that the core components
 * read with {@code context.getInput(X.class)}. In user mode they read the site files of
 * {@code -DAPPLISITE} and the user files under the config store; in shared mode (administration)
 * they read and write the site files.
 */
public final class CoreInputs {

    private static final Logger LOGGER = Logger.getLogger(CoreInputs.class);

    private CoreInputs() {
    }

    /**
     * @param context the context to fill
     * @param sharedMode true for the site (administration) files
     * @param configStore the user config store, e.g. {"Geopad"}
     */
    public static void register(ContextI context, boolean sharedMode, String... configStore) {
        // Each manager is registered even when its load fails, so a lookup by class here finds one
        // whether or not the load succeeded.
        AppConfigManager appConfigMgr = new AppConfigManager(sharedMode, configStore);
        check("applications", appConfigMgr.load());
        context.registerInput(AppConfigManager.class, appConfigMgr);

        ApplicationFamilyMgr appFamilyMgr = new ApplicationFamilyMgr(sharedMode);
        check("application families", appFamilyMgr.load());
        context.registerInput(ApplicationFamilyMgr.class, appFamilyMgr);

        ProjectManager projectMgr = new ProjectManager(sharedMode, configStore);
        check("projects", projectMgr.load());
        context.registerInput(ProjectManager.class, projectMgr);

        LsubParamMgr lsubMgr = new LsubParamMgr(sharedMode, configStore);
        check("lsub parameters", lsubMgr.load());
        context.registerInput(LsubParamMgr.class, lsubMgr);

        TapesParamMgr tapesMgr = new TapesParamMgr(sharedMode, configStore);
        check("tapes", tapesMgr.load());
        context.registerInput(TapesParamMgr.class, tapesMgr);

        // The GCT sites come from getSharedInstance or getUserInstance rather than from a new
        // manager per context.
        GctSitesManager sitesMgr = sharedMode ? GctSitesManager.getSharedInstance() : GctSitesManager.getUserInstance();
        check("GCT sites", sitesMgr.load());
        context.registerInput(GctSitesManager.class, sitesMgr);

        // The associations and the toolbar items hold command builders, updated from the context
        // that already holds the managers above.
        CommandAssociationConfig assocConfig = new CommandAssociationConfig(sharedMode, configStore);
        check("format associations", assocConfig.load(context));
        context.registerInput(CommandAssociationConfig.class, assocConfig);

        ToolbarModel toolbarModel = new ToolbarModel(configStore);
        // The mode is set before load, as the constructor takes only the config store.
        toolbarModel.setSharedMode(sharedMode);
        check("toolbar", toolbarModel.load(context));
        context.registerInput(ToolbarModel.class, toolbarModel);
    }

    /**
     * A configuration that cannot be read leaves its manager empty; the start goes on.
     */
    static void check(String what, Status st) {
        // This only logs a warning and the caller keeps the manager. The main window also uses it
        // after its periodic reloads.
        if (st.hasFailed()) {
            LOGGER.warn("Cannot load the " + what + ": " + st.getShortMsg());
        }
    }
}
