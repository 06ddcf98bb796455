/*
 * Runs a fixed sequence of site configuration migration steps on the site directory named by the
 * APPLISITE system property, and stops at the first step whose Status has failed. Each step's
 * non-empty short message goes to a daily log file through dumpLog, and each failure returns an
 * error Status whose text ends with that log file's path. Steps guarded by a file-existence check
 * are skipped once their file is present, while the others run on every call. Only the GPS
 * structure migration runs before the check that the site directory is writable; every later step
 * needs write access.
 */
package ru.telbeza.core.tools.configmigration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import ru.telbeza.core.foundation.application.ApplicationFamily;
import ru.telbeza.core.foundation.application.ApplicationFamilyMgr;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.utils.Translator;

/**
 * Description: The application performing the site configuration migration
 * 
 */
public class SiteConfigMigrationApp {

    /**
     * Prefix of the message pointing to the log file.
     */
    private static String LOG_FILE_PATH = "      -> If you want more information, please see the following log file:\n      -> ";

    /**
     * Updates the configuration files for Administration Tools by adding new
     * definitions and migrating the old ones.
     * 
     * @param copyPlannerConfigFileFromAppDistrib
     *            If true, the config file for the <i>Planner</i> is created
     *            when it does not exist in the site directory. Else
     *            nothing is done.
     * @return The status of the execution. <br/>
     */
    public static Status updateAdminConfig(
            boolean copyPlannerConfigFileFromAppDistrib) {
        // SITE is only echoed to the console; every path below is built from APPLISITE instead.
        String site = System.getenv("SITE");
        System.out.println("\n[ Entering config update process for site '"
                + site + "' ]\n");
        String appSite = System.getProperty("APPLISITE");
        // APPLISITE must be set, since new File(null) throws NullPointerException, and this line
        // sits outside the try block, so the exception would leave the method instead of becoming
        // an error Status.
        File appSiteDir = new File(appSite);
        // Holds the result of whichever step ran last; each step overwrites it.
        Status st = null;
        try {
            // migrate old GPS directory structure
            st = SiteConfigMigration.migrateStructureGPSDirectory();
            // This step runs even when the site directory turns out not to be writable. On
            // failure, the log gets the short message followed by the source exception's string
            // form, with no separator between them.
            if (st.hasFailed()) {
                StringBuffer mes = new StringBuffer(
                        "Cannot migrate files to the new structure: \n"
                                + st.getShortMsg());
                if (st.getSourceException() != null) {
                    mes.append(st.getSourceException());
                }
                // log the exception if a problem had occured
                String filePath = dumpLog(appSite, mes.toString());
                // The returned text carries only the translated summary and the log path; the
                // exception detail is written only to the log.
                return Status
                        .fromError(Translator
                                .translate("CANNOT_MIGRATE_FILES_TO_THE_NEW_STRUCTURE")
                                + ": \n" + LOG_FILE_PATH + filePath);
            }
            // A step that succeeds can still report an informational message; it is logged only
            // when non-empty, and the same check follows every step below.
            if (st.getShortMsg().length() > 0) {
                dumpLog(appSite, st.getShortMsg());
            }
            // Write access to the site directory gates all the remaining steps; without it the
            // else branch returns an error and nothing further is changed.
            if (appSiteDir.canWrite()) {
                // The Planner config is created only when the caller asks for it and
                // PlannerConfig.xml is absent, so an existing file is never replaced.
                if (copyPlannerConfigFileFromAppDistrib) {
                    // copy PlannerConfig.xml only if does not exists
                    String configFilePath = appSite +
                            File.separatorChar + "PlannerConfig.xml";
                    File f = new File(configFilePath);
                    if (!f.exists()) {                           
                        st = SiteConfigMigration.createPlannerConfigFile();
                        // A failure returns at once: later steps are not attempted, and changes
                        // made by earlier steps are not undone.
                        if (st.hasFailed()) {
                            String message = Translator
                            .translate("CANNOT_CREATE_THE_APP_CONFIG_FILE")
                            + " \n";
                            String filePath = dumpLog(appSite, message
                                    + st.getShortMsg());
                            return Status.fromError(message + LOG_FILE_PATH
                                    + filePath);
                        }
                        if (st.getShortMsg().length() > 0) {
                            dumpLog(appSite, st.getShortMsg());
                        }
                    }
                }
                // ------------------
                // add toolbar definitions
                // ------------------
                File toolbar = new File(appSite + File.separatorChar
                        + "DefaultToolbarItems_1.0.xml");
                // Skipped whenever DefaultToolbarItems_1.0.xml already exists in the site
                // directory, so a rerun does not repeat the toolbar update.
                if (!toolbar.exists()) {
                    st = ConfigMigration.updateToolbarModelAdmin();
                    if (st.hasFailed()) {
                        String message = Translator
                                .translate("CANNOT_UPDATE_THE_ADMIN_TOOLBAR_DEFINITIONS")
                                + " \n";
                        String filePath = dumpLog(appSite, message
                                + st.getShortMsg());
                        return Status.fromError(message + LOG_FILE_PATH
                                + filePath);
                    }
                    if (st.getShortMsg().length() > 0) {
                        dumpLog(appSite, st.getShortMsg());
                    }
                }
                // ------------------
                // add Tapes Manager definitions
                // ------------------
                File tapesconfig = new File(appSite + File.separatorChar
                        + "tapesParams_1.0.xml");
                // Only this step prints its checked path to the console.
                System.out.println("Tapes path name = " + tapesconfig.getAbsolutePath());
                if (!tapesconfig.exists()) {
                    st = ConfigMigration.updateTapesModelAdmin();
                    if (st.hasFailed()) {
                        String message = Translator
                                .translate("CANNOT_UPDATE_THE_ADMIN_TAPES_DEFINITIONS")
                                + " \n";
                        String filePath = dumpLog(appSite, message
                                + st.getShortMsg());
                        return Status.fromError(message + LOG_FILE_PATH
                                + filePath);
                    }
                    if (st.getShortMsg().length() > 0) {
                        dumpLog(appSite, st.getShortMsg());
                    }
                }
                // ------------------
                // add Command Association definitions
                // ------------------
                File association = new File(appSite + File.separatorChar
                        + "CommandAssociationConfig_1.0.xml");
                // Same guard pattern: the association update runs only while
                // CommandAssociationConfig_1.0.xml is missing.
                if (!association.exists()) {
                    st = ConfigMigration.updateCommandAssociationAdmin();
                    if (st.hasFailed()) {
                        String message = Translator
                                .translate("CANNOT_UPDATE_THE_ADMIN_COMMAND_ASSOCIATION_DEFINITIONS")
                                + " \n";
                        String filePath = dumpLog(appSite, message
                                + st.getShortMsg());
                        return Status.fromError(message + LOG_FILE_PATH
                                + filePath);
                    }
                    if (st.getShortMsg().length() > 0) {
                        dumpLog(appSite, st.getShortMsg());
                    }
                }
                // ------------------
                // add ProjectManager config file path
                // ------------------
                File projectMgr = new File(appSite + File.separatorChar
                        + "SiteProjectList_1.0.xml");
                // Likewise, the project manager path update is skipped once
                // SiteProjectList_1.0.xml exists.
                if (!projectMgr.exists()) {
                    st = ConfigMigration.updateProjectManagerConfigPathAdmin();
                    if (st.hasFailed()) {
                        String message = Translator
                                .translate("CANNOT_UPDATE_THE_ADMIN_PROJECT_LIST_DEFINITIONS")
                                + " \n";
                        String filePath = dumpLog(appSite, message
                                + st.getShortMsg());
                        return Status.fromError(message + LOG_FILE_PATH
                                + filePath);
                    }
                    if (st.getShortMsg().length() > 0) {
                        dumpLog(appSite, st.getShortMsg());
                    }
                }
                // -----------------
                // add Lsub command
                // -----------------
                st = ConfigMigration.addLsubCommandInAdminDefinitions();
                // From here on, the ConfigMigration steps have no file-existence guard and run on
                // every call.
                if (st.hasFailed()) {
                    String message = Translator
                            .translate("CANNOT_UPDATE_THE_ADMIN_LSUB_DEFINITIONS")
                            + "\n ";
                    String filePath = dumpLog(appSite, message
                            + st.getShortMsg());
                    return Status.fromError(message + LOG_FILE_PATH + filePath);
                }
                if (st.getShortMsg().length() > 0) {
                    dumpLog(appSite, st.getShortMsg());
                }
                // -----------------------------
                // add some definitions in Admin applications config file
                // -----------------------------
                st = ConfigMigration.updateApplicationCommandsAdmin();
                if (st.hasFailed()) {
                    String message = Translator
                            .translate("CANNOT_UPDATE_THE_ADMIN_APPLICATION_DEFINITIONS")
                            + " \n";
                    String filePath = dumpLog(appSite, message
                            + st.getShortMsg());
                    return Status.fromError(message + LOG_FILE_PATH + filePath);
                }
                if (st.getShortMsg().length() > 0) {
                    dumpLog(appSite, st.getShortMsg());
                }
                // ---------------------------------
                // change the execution directory in the config file for some
                // Admin commands
                // ---------------------------------
                st = ConfigMigration
                        .updateExecutionDirAppCommandsAdmin_PlusArgsCleanup();
                // Updates the execution directory in the Admin app definitions and also cleans up
                // their arguments, as a single step with a single failure message.
                if (st.hasFailed()) {
                    String message = Translator
                            .translate("CANNOT_UPDATE_THE_EXECUTION_DIRECTORY_OF_THE_ADMIN_APP_DEFINITIONS")
                            + " \n";
                    String filePath = dumpLog(appSite, message
                            + st.getShortMsg());
                    return Status.fromError(message + LOG_FILE_PATH + filePath);
                }
                if (st.getShortMsg().length() > 0) {
                    dumpLog(appSite, st.getShortMsg());
                }
                // Unlike the steps around them, the application family calls below only log their
                // messages; their hasFailed result does not end the run.
                ApplicationFamilyMgr appFamMgr = new ApplicationFamilyMgr(true);
                st = appFamMgr.load();
                if (st.getShortMsg().length() > 0) {
                    dumpLog(appSite, st.getShortMsg());
                }
                ApplicationFamily prodScriptsFamily = appFamMgr
                        .getApplicationFamily("Production Scripts");
                // Adds a "Production Scripts" family with icon exec.png and an empty list under
                // "Auxiliary Tools", but only if it is missing. When the parent is also missing,
                // the run logs a note and continues.
                if (prodScriptsFamily == null) {
                    ApplicationFamily auxiliaryToolsFamily = appFamMgr
                            .getApplicationFamily("Auxiliary Tools");
                    if (auxiliaryToolsFamily != null) {
                        prodScriptsFamily = new ApplicationFamily(
                                "Production Scripts", "exec.png",
                                auxiliaryToolsFamily, new ArrayList(0));
                        st = appFamMgr.addApplicationFamily(prodScriptsFamily);
                        if (st.getShortMsg().length() > 0) {
                            dumpLog(appSite, st.getShortMsg());
                        }
                        // dump is called only in this branch, right after the new family has been
                        // added.
                        st = appFamMgr.dump();
                        if (st.getShortMsg().length() > 0) {
                            dumpLog(appSite, st.getShortMsg());
                        }
                    } else {
                        dumpLog(appSite, "Cannot create the "
                                + "Production Script family: The"
                                + " parent, Auxiliary Tools "
                                + "don't exist");
                    }
                }
                // Runs after the family update and before the Planner directory cleanup.
                st = ConfigMigration
                        .removeGhostApplicationsInAssociations(true,
                        null);
                if (st.hasFailed()) {
                    String message = Translator
                            .translate("CANNOT_REMOVE_THE_GHOST_APPS_IN_THE_ASSOCIATIONS")
                            + " \n";
                    String filePath = dumpLog(appSite, message
                            + st.getShortMsg());
                    return Status.fromError(message + LOG_FILE_PATH + filePath);
                }
                if (st.getShortMsg().length() > 0) {
                    dumpLog(appSite, st.getShortMsg());
                }
                // Last step of the sequence; its failure message ends with a colon rather than a
                // space.
                st = SiteConfigMigration.cleanPlannerDirectory();
                if (st.hasFailed()) {
                    String message = Translator
                            .translate("CANNOT_CLEAN_THE_APP_DIRECTORY")
                            + ":\n";
                    String filePath = dumpLog(appSite, message
                            + st.getShortMsg());
                    return Status.fromError(message + LOG_FILE_PATH + filePath);
                }
                if (st.getShortMsg().length() > 0) {
                    dumpLog(appSite, st.getShortMsg());
                }
                // Reached only when the directory was writable and every checked step passed; the
                // printed log suffix is today's date from getLogFileName.
                System.out.println("\nThank you. The update is done.");
                System.out
                        .println("If you need more information, "
                                        + "check the log file under "
                                        + "$APPLIROOT/GPS/Planner/Planner_$SITE/update/log/PlannerUpdateLog_"
                                        + getLogFileName());
            }
            // the site directory is not writable by the user
            else {
                // The message is printed and returned but not written to the log file.
                String msg = Translator.translate("ONLY_THE_ADMIN_USER_IS_ALLOWED_TO_PERFORM_THE_CONFIG_FILES_UPDATE");
                System.out.println(msg);
                return Status.fromError(msg);
            }
        } catch (Exception e) {
            // Any exception thrown by a step ends the run. Its message is logged, and the returned
            // error Status contains only the log file path.
            String filePath = dumpLog(appSite, e.getMessage());
            return Status.fromError(filePath);
        }

        // Also reached when steps only logged messages, because informational short messages do
        // not count as failure.
        return Status.fromSuccess();
    }

    /**
     * Writes the message in the log file.
     * 
     * @param appsite
     *            Appsite location.
     * @param message
     *            Message to be written in the log file.
     * @return the absolute path of the log file.
     */
    private static String dumpLog(String appsite, String message) {
        BufferedWriter out = null;
        // Log directory is <appsite>/update/log/; it is never created here.
        String filePath = appsite + File.separatorChar + "update"
                + File.separatorChar + "log" + File.separatorChar;
        // The date suffix uses the yyyy.MM.dd pattern, so every call on the same calendar day
        // targets the same file name.
        String fileName = "GdkUpdateLog_" + getLogFileName();
        File f = new File(filePath);
        try {
            // When the log directory does not exist, each call creates a new temporary file in the
            // system temp directory. Its name is fileName plus a random part and the default .tmp
            // suffix, so messages from one run are spread over separate files.
            if (!f.exists()) {
                f = File.createTempFile(fileName, null);
            } else {
                f = new File(filePath + fileName);
            }
            // Append mode keeps entries from earlier calls on the same day.
            FileWriter fstream = new FileWriter(f, true);
            out = new BufferedWriter(fstream);
            // Each entry starts with a banner line holding the time of day and zone from
            // getCurrentDate.
            out.write("\n################  " + getCurrentDate()
                    + "  ################\n");
            out.write(message);
        } catch (Exception e) {
            // Write failures are printed to stderr and swallowed, so a path is still returned. If
            // createTempFile threw, f still points at the log directory, and that directory's path
            // is what comes back.
            System.err.println("Error: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    // Closing flushes the buffered text; without it the message could stay in
                    // memory and never reach the file.
                    out.close();
                } catch (IOException e) {
                    System.out.println("Cannot close log file: "
                            + e.getMessage());
                }
            }
        }
        return f.getAbsolutePath();
    }

    /**
     * @return The current date, used as suffix of the log file name.
     */
    private static String getLogFileName() {
        String dateFormat = "yyyy.MM.dd";
        // A new formatter per call means no SimpleDateFormat instance is shared between threads;
        // the default time zone and locale apply.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Calendar c1 = Calendar.getInstance();
        return sdf.format(c1.getTime());
    }

    /**
     * @return Returns the current time with its time zone.
     */
    private static String getCurrentDate() {
        // 24-hour time with the zone abbreviation appended, built with the default time zone.
        String dateFormat = "HH:mm:ss z";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Calendar c1 = Calendar.getInstance();
        return sdf.format(c1.getTime());
    }

}
