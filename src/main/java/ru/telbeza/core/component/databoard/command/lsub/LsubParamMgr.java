/*
 * Merges command entries from up to three sources into one map keyed by class name. The sources
 * are a shared Admin file named from the APPLISITE property, a project file under the project
 * directory, and the user's config store through the ConfigModel base. In shared mode only the
 * Admin file is read and written. Otherwise Admin entries are copied first, project and user
 * entries are appended, and the default command is found by label. Dump writes back only the
 * entries the current mode owns. Readers and writers are static, shared by all instances and
 * created lazily; file timestamps are recorded on each load and dump.
 */
package ru.telbeza.core.component.databoard.command.lsub;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.databoard.command.lsub.LsubParam.CommandOwnerType;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;
import ru.telbeza.core.foundation.io.config.VersionedGBeanReader;
import ru.telbeza.core.foundation.io.config.VersionedGBeanWriter;
import ru.telbeza.toolkit.gct.jobmanager.JobManager;

public class LsubParamMgr extends ConfigModel {
    /**
     * Saved layout: the top bean holds lsubParamsDef, a list of group beans. Each group has Class
     * (the map key) and lsubParams, a list of beans holding Label and Parameters.
     */
    public static String CLASS_PROP = "Class";

    public static String LSUB_PARAMS_PROP = "lsubParams";

    public static String LSUB_PARAMS_DEF_PROP = "lsubParamsDef";

    /**
     * On load only the Label of this bean is used, to find the default among the loaded entries.
     */
    public static String DEFAULT_LSUB_PARAM_PROP = "defaultLsubParam";

    private static final Logger LOGGER = Logger.getLogger(LsubParamMgr.class);

    /**
     * Le répertoire du projet
     */
    private static final String PROJECT_DIRECTORY = getProjectDirectory();

    /**
     * Le fichier de paramètre communs Admin
     */
    public static final String SHARED_FILE_PATH = System.getProperty("APPLISITE", "/") + File.separator + "lsubParams_1.xml";

    /**
     * Le fichier de paramètre projet
     */
    public static final String PROJECT_FILE_PATH = PROJECT_DIRECTORY + File.separator + ".gaia" + File.separator + "CommandManager"
        + File.separator + "CommandManager.xml";

    /**
     * Static, so shared by every instance; created on the first dump.
     */
    private static VersionedGBeanWriter sharedWriter_;

    /**
     * Created on the first load; a dump in shared mode re-inits it to refresh the Admin timestamp.
     */
    private static VersionedGBeanReader sharedReader_;

    /**
     * Le writer du projet
     */
    private static VersionedGBeanWriter projectWriter_;

    /**
     * Le Reader du projet
     */
    private static VersionedGBeanReader projectReader_;

    /**
     * Null until a load gets past the Admin file. Each such load replaces it with a new map, so
     * callers holding an older map keep the old contents.
     */
    private Map<String, List<LsubParam>> lsubParamAll_;

    /**
     * Admin entries only. Its lists are copied into lsubParamAll_, so appends there do not reach
     * this map.
     */
    private Map<String, List<LsubParam>> lsubParamShared_;

    private boolean sharedMode_;

    /**
     * Cleared by any load error other than a missing file. Nothing in this class sets it back to
     * true, so every later dump is refused.
     */
    private boolean writeEnabled_ = true;

    /**
     * true si l'écriture du fichier de projet est possible
     */
    private boolean projectWriteEnable_ = true;

    /**
     * Left unchanged by a load that finds no matching label.
     */
    private LsubParam defaultLsub_;

    /**
     * Timestamp de la dernière modification du fichier User
     */
    private long userModifDate_ = -1L;

    /**
     * Timestamp de la dernière modification du fichier Admin
     */
    private long adminModifDate_ = -1L;

    /**
     * Timestamp de la dernière modification du fichier Projet
     */
    private long projectModifDate_ = -1L;

    /**
     * Constructor
     *
     * @param sharedMode true to manage all LsubParams, false for user defined LsubParams only.
     * @param configStore config store that this instance will read and write in.
     */
    public LsubParamMgr(final boolean sharedMode, final String... configStore) {
        super();
        setSharedMode(sharedMode);
        setConfigStore(configStore);
    }

    public Map<String, List<LsubParam>> getParameters() {
        return lsubParamAll_;
    }

    /**
     * Sorts each class list in place by label, which changes the live map, then concatenates the
     * lists in key order. Example: keys B then A, with B=[y, x] and A=[z], give [x, y, z].
     */
    public List<LsubParam> getParametersList() {
        List<LsubParam> list = new ArrayList<LsubParam>();
        for (String key : lsubParamAll_.keySet()) {
            List<LsubParam> pL = lsubParamAll_.get(key);
            Collections.sort(pL);
            for (LsubParam p : pL) {
                list.add(p);
            }
        }
        return list;
    }

    public Map<String, List<LsubParam>> getSharedParameters() {
        return lsubParamShared_;
    }

    public void setSharedMode(final boolean shared) {
        sharedMode_ = shared;
    }

    public boolean isSharedMode() {
        return sharedMode_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() throws IOException {
        super.destroy();
    }

    public LsubParam getDefaultLsub() {
        return defaultLsub_;
    }

    /**
     * Stores the entry as given, without checking that it is in the map; dump saves its label and
     * parameters.
     */
    public void setDefaultLsub(final LsubParam lsub) {
        defaultLsub_ = lsub;
        LOGGER.info("Default command = " + defaultLsub_);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Status dump() {
        return dumpLsubParam();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Status load() {
        return loadLsubParam();
    }

    /**
     * Retourne le dossier du projet; à défaut, le dossier construit à partir de proj_root et du nom du projet.
     * 
     * @return Le dossier du projet.
     */
    private static String getProjectDirectory() {
        // Without a projectName property the path is built from the proj_root environment
        // variable. Otherwise JobManager resolves it, falling back to that same path on
        // IOException.
        String projectName = System.getProperty("projectName");
        String defaultProjectDirectory = System.getenv("proj_root") + File.separator + projectName;
        if (projectName == null) {
            return defaultProjectDirectory;
        }
        try {
            return JobManager.getProjDir(projectName).getCanonicalPath();
        } catch (IOException e) {
            LOGGER.warn("Could not find the project directory ... fallback to " + defaultProjectDirectory + ".", e);
            return defaultProjectDirectory;
        }
    }

    @SuppressWarnings("boxing")
    private synchronized Status loadLsubParam() {
        if (sharedReader_ == null) {
            sharedReader_ = new VersionedGBeanReader();
        }
        Status st;
        // Rebuilt on every load, so entries removed from the file disappear.
        lsubParamShared_ = new LinkedHashMap<String, List<LsubParam>>();
        st = sharedReader_.init(SHARED_FILE_PATH);
        // A missing Admin file is not an error: load continues with an empty shared map.
        if (st.isOK()) {
            try {
                adminModifDate_ = sharedReader_.getLastModificationDate();
                final GBeanI gbean = sharedReader_.loadGBean();
                loadGbeanParameters(gbean.getList(LSUB_PARAMS_DEF_PROP), lsubParamShared_, CommandOwnerType.Admin);
            } catch (final IOException e) {
                // A read failure disables every later dump, but loading goes on.
                writeEnabled_ = false;
                LOGGER.error("Cannot load site parameters. " + e.getMessage());
            }
        } else {
            // Any other error returns before lsubParamAll_ is replaced, keeping the previous
            // merged map and disabling dumps.
            if (st.getErrorType() != Status.RESOURCE_NOT_FOUND) {
                writeEnabled_ = false;
                LOGGER.error("Cannot load user parameters. " + st.getShortMsg());
                return st;
            }

        }
        // Synchronizing common LSUB map into main LSUB map.
        lsubParamAll_ = new LinkedHashMap<String, List<LsubParam>>();
        // Each list is copied so that project and user entries appended below stay out of
        // lsubParamShared_.
        for (String key : lsubParamShared_.keySet()) {
            lsubParamAll_.put(key, new ArrayList<LsubParam>(lsubParamShared_.get(key)));
        }
        // Shared mode stops after the Admin file; no default command is resolved.
        if (!sharedMode_) {
            // Once the project directory is found missing, this instance never reads the project
            // file again.
            if (projectWriteEnable_) {
                if (projectReader_ == null) {
                    projectReader_ = new VersionedGBeanReader();
                }
                st = projectReader_.init(PROJECT_FILE_PATH);
                File f = new File(PROJECT_DIRECTORY);
                // Checked after init, so this load still reads the file if init succeeded.
                if (!f.exists()) {
                    projectWriteEnable_ = false;
                }
                if (st.isOK()) {
                    try {
                        projectModifDate_ = projectReader_.getLastModificationDate();
                        final GBeanI gbean = projectReader_.loadGBean();
                        // Project entries go after Admin ones. An entry whose label already exists
                        // in that class is dropped, so the Admin entry wins.
                        loadGbeanParameters(gbean.getList(LSUB_PARAMS_DEF_PROP), lsubParamAll_, CommandOwnerType.Project);
                        LOGGER.info("The commands defined in the project have been loaded.");
                    } catch (final IOException e) {
                        writeEnabled_ = false;
                        LOGGER.error("Cannot load project parameters. " + e.getMessage());
                    }
                } else if (st.getErrorType() != Status.RESOURCE_NOT_FOUND) {
                    writeEnabled_ = false;
                    LOGGER.error("Cannot load project parameters. " + st.getShortMsg());
                    return st;
                }
            }
            // Reads the user config store into this model's properties.
            st = super.load();
            if (st.isOK()) {
                File f = new File(IOConfigBuilder.instance().buildConfigPath(this, getConfigStore()));
                userModifDate_ = f.lastModified();
                // User entries come last, so a label already given by Admin or the project in the
                // same class is ignored.
                loadGbeanParameters((List<GBeanI>) getProperty(LSUB_PARAMS_DEF_PROP), lsubParamAll_, CommandOwnerType.User);
                GBeanI defaultLsubBean = (GBeanI) getProperty(DEFAULT_LSUB_PARAM_PROP);
                if (defaultLsubBean != null) {
                    boolean find = false;
                    // The first label match wins across classes in key order. With "build" in
                    // classes A and B, and A first, A's entry becomes the default.
                    Iterator<String> keyIt = lsubParamAll_.keySet().iterator();
                    while (keyIt.hasNext()) {
                        String key = keyIt.next();
                        for (LsubParam p : lsubParamAll_.get(key)) {
                            if (p.getLabel().equals(defaultLsubBean.getString(LsubParam.LABEL_PROP))) {
                                defaultLsub_ = p;
                                LOGGER.info("Default command found: " + defaultLsub_.getOwnerType() + " - " + defaultLsub_.getLabel());
                                find = true;
                                break;
                            }
                        }
                        if (find) {
                            break;
                        }
                    }
                }
            } else {
                if (st.getErrorType() != Status.RESOURCE_NOT_FOUND) {
                    writeEnabled_ = false;
                    LOGGER.error("Cannot load user parameters. " + st.getShortMsg());
                    return st;
                }
            }
        }
        // Listeners are signalled on every load that gets this far, in either mode.
        notify("MODIFY_PROPERTY_SIGNAL");
        return Status.fromSuccess();
    }

    private synchronized Status dumpLsubParam() {

        // Nothing is written while a previous load has failed.
        if (!writeEnabled_) {
            return Status.fromError("Dump is currently disabled on purpose because of a previous load error");
        }

        final List<GBeanI> gbeanList = new ArrayList<GBeanI>();
        final List<GBeanI> projectGbeanList = new ArrayList<GBeanI>();
        for (String key : lsubParamAll_.keySet()) {
            GBeanI gbean = new GBean();
            GBeanI projectGbean = new GBean();
            List<LsubParam> pL = lsubParamAll_.get(key);
            List<GBeanI> pbean = new ArrayList<GBeanI>(pL.size());
            List<GBeanI> projectPbean = new ArrayList<GBeanI>(pL.size());
            for (LsubParam p : pL) {
                // Entries are split by owner. In shared mode only Admin entries are kept.
                // Otherwise User entries go to the user list, Project entries to the project list,
                // and Admin entries are skipped.
                if (belongsToMe(p)) {
                    if (!sharedMode_ && p.getOwnerType().equals(CommandOwnerType.Project)) {
                        projectPbean.add(p.getGbean());
                    } else {
                        pbean.add(p.getGbean());
                    }
                }
            }
            // Classes with no owned entries are left out of the saved list.
            if (pbean.size() > 0) {
                gbean.setString(CLASS_PROP, key);
                gbean.setList(LSUB_PARAMS_PROP, pbean);
                gbeanList.add(gbean);
            }
            if (projectPbean.size() > 0) {
                projectGbean.setString(CLASS_PROP, key);
                projectGbean.setList(LSUB_PARAMS_PROP, projectPbean);
                projectGbeanList.add(projectGbean);
            }
        }
        if (sharedWriter_ == null) {
            sharedWriter_ = new VersionedGBeanWriter();
        }
        // Shared mode writes only the Admin file and returns, leaving the project file and the
        // user store untouched.
        if (sharedMode_) {
            // Ecriture du fichier de paramétrer communs admin (lsubParams_1.xml)
            sharedWriter_.init(SHARED_FILE_PATH);
            try {
                final GBeanI gbean = new GBean();
                gbean.setList(LSUB_PARAMS_DEF_PROP, gbeanList);
                sharedWriter_.dumpGBean(gbean);
                // Re-reading the file gives the timestamp of the write just made.
                sharedReader_.init(SHARED_FILE_PATH);
                adminModifDate_ = sharedReader_.getLastModificationDate();
                return Status.fromSuccess();
            } catch (final IOException e) {
                String msg = "Cannot dump the shared commands. " + e.getMessage();
                LOGGER.error(msg);
                return Status.fromErrorType(msg, Status.IO_ERROR);
            }
        }
        boolean canWrite;
        // An existing file is rewritten even with an empty list, so removing the last project
        // entry also removes it from the file.
        if (projectGbeanList.size() > 0 || new File(PROJECT_FILE_PATH).exists()) {
            canWrite = true;
            // Parent directories are created only when the writer is first made; later dumps
            // assume they still exist.
            if (projectWriter_ == null) {
                projectWriter_ = new VersionedGBeanWriter();
                File f = new File(PROJECT_FILE_PATH).getParentFile();
                if (!f.exists()) {
                    canWrite = f.mkdirs();
                    if (!canWrite) {
                        LOGGER.error("Cannot create the dorectories: " + f.getAbsolutePath() + "\nCannot dump the project file");
                    }
                }
            }
            if (canWrite) {
                try {
                    // Ecriture du fichier .gaia/CommandManager/CommandManager.xml
                    projectWriter_.init(PROJECT_FILE_PATH);
                    final GBeanI gbean = new GBean();
                    gbean.setList(LSUB_PARAMS_DEF_PROP, projectGbeanList);
                    projectWriter_.dumpGBean(gbean);
                    projectReader_.init(PROJECT_FILE_PATH);
                    projectModifDate_ = projectReader_.getLastModificationDate();
                } catch (final IOException e) {
                    String msg = "Cannot dump the project commands. " + e.getMessage();
                    LOGGER.error(msg);
                    return Status.fromErrorType(msg, Status.IO_ERROR);
                }
            }
        }
        // User entries are stored as a property and written by super.dump below.
        setProperty(LSUB_PARAMS_DEF_PROP, gbeanList);
        // With no default set, the property keeps whatever value it already had.
        if (defaultLsub_ != null && defaultLsub_.getGbean() != null) {
            setProperty(DEFAULT_LSUB_PARAM_PROP, defaultLsub_.getGbean());
            LOGGER.info("Dump of the default command: " + defaultLsub_.getLabel());
        }
        Status st = super.dump();
        if (st.isOK()) {
            File f = new File(IOConfigBuilder.instance().buildConfigPath(this, getConfigStore()));
            userModifDate_ = f.lastModified();
        }
        return st;
    }

    private boolean belongsToMe(final LsubParam p) {
        // True when the mode matches the owner: shared mode with Admin, or user mode with User or
        // Project.
        return !(sharedMode_ ^ p.isShared());
    }

    /**
     * Merges each group bean into the map, appending to the existing list for its class or
     * creating one. Entries without a label are skipped. So is any entry whose label is already in
     * that class list, including earlier entries from the same bean list.
     */
    private void loadGbeanParameters(final List<GBeanI> gbeanList, final Map<String, List<LsubParam>> lsubParam,
        final CommandOwnerType ownerType) {
        for (GBeanI param : gbeanList) {
            String key = param.getString(CLASS_PROP);
            List<GBeanI> pBeanList = param.getList(LSUB_PARAMS_PROP);
            List<LsubParam> pList;
            if (lsubParam.containsKey(key)) {
                pList = lsubParam.get(key);
            } else {
                pList = new ArrayList<LsubParam>(pBeanList.size());
            }
            for (GBeanI g : pBeanList) {
                LsubParam p = new LsubParam(g, ownerType);
                if (p.getLabel() == null) {
                   LOGGER.info("Param with no label. Not included it in the list");
                    continue;
                }
                if (! pList.contains(p)) {
                    pList.add(p);
                }
            }
            lsubParam.put(key, pList);
        }
    }

    /**
     * Retourne true si l'écriture sur les fichiers est autorisé.
     *
     * @return true si l'écriture sur les fichiers est autorisé.
     */
    public boolean isWriteEnabled() {
        return writeEnabled_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getModelID() {
        // A fixed id, the same for every instance.
        return "default_1";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setEmptyProperties() {
    }

    /**
     * @return the userModifDate_
     */
    protected long getUserLastModificationDate() {
        return userModifDate_;
    }

    /**
     * @return the adminModifDate_
     */
    protected long getAdminLastModificationDate() {
        return adminModifDate_;
    }

    /**
     * @return the projectModifDate_
     */
    protected long getProjectLastModificationDate() {
        return projectModifDate_;
    }

    /**
     * Becomes false once load finds the project directory missing; nothing here resets it.
     */
    protected boolean isProjectWriteEnable() {
        return projectWriteEnable_;
    }

}
