/*
 * Moves a site's configuration into a new per-site planner directory through a console dialogue,
 * and adds two separate setup steps. migrateStructureGPSDirectory reads the site path from the
 * APPLISITE system property and the LOGGER and SITE environment variables. It looks up a workgroup
 * and asks the administrator whether to migrate the existing files, take a default set, or cancel.
 * Each copy goes through finishInstallation, which copies a source tree into Planner_<site> and
 * moves marker files under the site's update directory. askDefaultDirectory asks for a source path
 * when no standard install exists. The run ends by creating an update/MigrationDone marker;
 * cleanPlannerDirectory and createPlannerConfigFile are independent calls driven by the same
 * properties.
 */
package ru.telbeza.core.tools.configmigration;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import ru.telbeza.core.business.io.file.FileUtils;
import ru.telbeza.core.foundation.application.console.ExtCommand;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.utils.Translator;

/**
 * Holds only static methods and no fields, so every piece of state comes from system properties,
 * environment variables and standard input.
 */
public class SiteConfigMigration {

  /**
   * Migrate the structure of the $LOGGER/GPS directory
   *
   * @return Status
   */
  public static Status migrateStructureGPSDirectory() {
    // APPLISITE must be set; new File(null) throws NullPointerException before any check runs.
    final String appSite = System.getProperty("APPLISITE");
    File appSiteFile = new File(appSite);
    // The existence of this marker under the site's update directory is what decides, on a later
    // run, that migration has already happened.
    File migrationDone =
        new File(appSite + File.separatorChar + "update" + File.separatorChar + "MigrationDone");
    // Collects every prompt, answer and step result so that the returned Status carries a full
    // transcript of the dialogue.
    StringBuffer message = new StringBuffer();
    /** -1- check whether the site directory exists or not */
    if (appSiteFile.exists()) {
      // An existing site directory counts as migrated only when the marker is present; without it,
      // the run is reported as an earlier attempt that did not finish, and no file is touched.
      if (migrationDone.exists()) {
        return Status.fromSuccess();
      } else {
        Status st =
            Status.fromError(
                Translator.translate("THERE_A_CONFIG_FILES_FROM_A_PREVIOUS_MIGRATION_ATTEMPT")
                    + " '"
                    + appSite
                    + "' "
                    + Translator.translate("RELAUNCH_THE_CONFIG_MIGRATION_PROCESS"));
        return st;
      }

    } else {
      // The planner directory is the parent of the site directory, and the write check is on its
      // parent. For example, APPLISITE /opt/a/P/site gives planner /opt/a/P, and write permission
      // is checked on /opt/a.
      File plannerDirectory = appSiteFile.getParentFile();
      /** check whether administration right on the parent directory */
      if (!plannerDirectory.getParentFile().canWrite()) {
        return Status.fromError(
            Translator.translate("CANNOT_WRITE_INTO_DIRECTORY")
                + " '"
                + plannerDirectory.getParent()
                + "'\n"
                + Translator.translate(
                    "ONLY_ADMIN_USERS_A_ALLOWED_TO_PERFORM_THE_CONFIG_MIGRATION_PROCESS"));
      }
      /** creating the planner directory */
      if (!plannerDirectory.isDirectory() && !plannerDirectory.mkdir()) {
        // mkdir creates only the last level, so this relies on the grandparent that was checked as
        // writable just above.
        return Status.fromError(
            Translator.translate("CANNOT_CREATE_DIRECTORY")
                + ": "
                + plannerDirectory.getAbsolutePath());
      }
      message.append(
          Translator.translate("THE_APP_DIRECTORY_IS_CREATED")
              + ": "
              + plannerDirectory.getAbsolutePath()
              + "\n");

      /** get the value of the environment variable $LOGGER */
      final String logger = System.getenv("LOGGER");
      // When LOGGER is unset or empty, the method goes to the final else and returns an error
      // without writing the marker, though the planner directory may already have been created.
      if (logger != null && logger.length() != 0) {
        message.append("$LOGGER= " + logger + "\n");

        /** getting the value of the environment variable $SITE */
        String site = System.getenv("SITE");
        if (site == null || site.length() == 0) {
          String mes =
              Translator.translate(
                  "WARNING_ENVIRONMENT_VARIABLE_SITE_IS_NOT_SET_LOGGER_WILL_BE_USED_INSTEAD");
          System.out.println(mes);
          message.append(mes + "\n");
          // SITE falls back to LOGGER, so with LOGGER=abc and no SITE, the target becomes
          // Planner_abc.
          site = logger;
        }
        message.append("$SITE= " + site + "\n");

        /** the new directory of the config files for this site */
        final String plannerSiteDirectory =
            plannerDirectory.getAbsolutePath() + File.separatorChar + "Planner_" + site;
        // With planner directory /opt/a/P and site abc, this is /opt/a/P/Planner_abc, the
        // destination for every copy below.
        File newPlannerSiteDir = new File(plannerSiteDirectory);

        /** The default PvR installation directory */
        File plannerPvr =
            new File(
                plannerDirectory.getParent()
                    + File.separatorChar
                    + "PlannerStd"
                    + File.separatorChar
                    + "Planner_altairm");

        // A newline delimiter makes each token a whole input line, spaces included. The same
        // Scanner is passed to askDefaultDirectory, so both read one continuous input stream.
        Scanner inputScan = new Scanner(System.in);
        inputScan.useDelimiter("\n");

        /** The old app site directory */
        final String oldAppSite = plannerDirectory.getParent() + File.separatorChar + "Kereon";
        final File oldAppSiteFile = new File(oldAppSite);
        /** -2- get the name of the current workgroup */
        String workgroupName = null;
        try {
          // workgroups.map is read from that earlier tree; when it is missing, grep exits non-zero
          // and the default layout is used.
          final String directingFile =
              oldAppSiteFile.getAbsolutePath() + File.separator + "workgroups.map";
          // grep matches lines beginning with the LOGGER value. Only the first matching line is
          // used, and only when it splits on ':' into exactly two fields: "abc:wg1" yields wg1,
          // while "abc:x:y" yields no workgroup.
          final ExtCommand.ProcessResult result =
              ExtCommand.execute("grep", "^" + System.getenv("LOGGER"), directingFile);
          if (result.status == 0) { // success
            List<String> output = result.output.getStandardOutput();
            if (output.size() > 0) {
              String[] split = output.get(0).split(":");
              if (split.length == 2) {
                workgroupName = split[1];
              }
            }
          }
        } catch (IOException e) {
        }

        File oldSiteDir;
        // With no workgroup found, because of no match, a bad line or an IOException swallowed
        // above, the earlier files are expected in the default subdirectory.
        if (workgroupName == null) { // no workgroup found
          oldSiteDir = new File(oldAppSite + File.separatorChar + "default");
        } else { // workgroup install
          oldSiteDir = new File(oldAppSite + File.separatorChar + "Kereon" + workgroupName);
        }

        // With no earlier files to migrate, only the default and cancel choices are offered.
        if (!oldSiteDir.exists()) {
          String mes = "Directory '" + oldSiteDir + "' doesn't exist.\n";
          // Option default only
          mes =
              Translator.translate("FROM_NOW_ON_APP_WILL_USE")
                  + " '"
                  + plannerSiteDirectory
                  + "'\n"
                  + Translator.translate("DEFAULT_INSTALL_MESSAGE");
          // Answers are checked against these tokens after trimming and lower-casing, so "Default"
          // and " c " are both accepted.
          List<String> acceptable = Arrays.asList("d", "c", "default", "cancel");
          System.out.println(mes);
          message.append(mes + "\n");

          // When standard input has no token, the whole choice is skipped and control falls
          // through to create the marker.
          if (inputScan.hasNext()) {
            String answer = inputScan.next();
            // Keeps asking until an acceptable answer arrives; Scanner.next throws
            // NoSuchElementException if input ends during this loop.
            while (answer == null
                || answer.trim().length() == 0
                || !acceptable.contains(answer.trim().toLowerCase())) {
              mes =
                  Translator.translate("VALID_ANSWERS_A_DEFAULT_OR_5000_OR_CANCEL_AND_NOT")
                      + " '"
                      + answer
                      + "'";
              System.out.println(mes);
              message.append(mes + "\n");
              answer = inputScan.next();
            }
            message.append(answer + "\n");
            if (answer.equalsIgnoreCase("D") || answer.equalsIgnoreCase("Default")) {
              // The standard install directory, PlannerStd/Planner_altairm beside the planner
              // directory, is the default source; when it is absent, the administrator is asked
              // for one.
              if (plannerPvr.exists()) {
                Status st = finishInstallation(appSite, plannerPvr, newPlannerSiteDir);
                message.append(st.getShortMsg() + "\n");
                // On failure, the step's own message is replaced by the whole transcript so that
                // the caller sees the full dialogue.
                if (st.hasFailed()) {
                  st.setShortMsg(message.toString());
                  return st;
                }
              } else {
                Status st = askDefaultDirectory(inputScan, appSite, newPlannerSiteDir);
                message.append(st.getShortMsg() + "\n");
                if (st.hasFailed()) {
                  st.setShortMsg(message.toString());
                  return st;
                }
              }
            } else {
              // Cancelling returns before the marker is created.
              Status st = Status.fromError("");
              message.append(Translator.translate("MIGRATION_ABORTED_BY_THE_ADMINISTRATOR") + "\n");
              st.setShortMsg(message.toString());
              return st;
            }
          }
        } else { // oldSiteDir exists
          String mes =
              Translator.translate("CURRENT_CONFIG_FILES_A_IN")
                  + " '"
                  + oldSiteDir
                  + "'.\n"
                  + Translator.translate("FROM_NOW_ON_APP_WILL_USE")
                  + " '"
                  + plannerSiteDirectory
                  + "'\n"
                  + Translator.translate("MIGRATE_COPY_AND_PATCH_CURRENT_FILES_INTO_NEW_DIRECTORY");

          // Same dialogue as above, with an added migrate choice because earlier files exist.
          List<String> acceptable = Arrays.asList("m", "d", "c", "migrate", "default", "cancel");
          System.out.println(mes);
          message.append(mes + "\n");
          if (inputScan.hasNext()) {
            String answer = inputScan.next();
            while (answer == null
                || answer.trim().length() == 0
                || !acceptable.contains(answer.trim().toLowerCase())) {
              mes =
                  Translator.translate("VALID_ANSWERS_A_MIGRATE_OR_DEFAULT_OR_CANCEL_AND_NOT")
                      + " '"
                      + answer
                      + "'";
              System.out.println(mes);
              message.append(mes + "\n");
              answer = inputScan.next();
            }
            message.append(answer + "\n");
            // Migrate copies the earlier site directory itself into the new Planner_<site>
            // directory.
            if (answer.equalsIgnoreCase("M") || answer.equalsIgnoreCase("Migrate")) {
              Status st = finishInstallation(appSite, oldSiteDir, newPlannerSiteDir);
              message.append(st.getShortMsg() + "\n");
              if (st.hasFailed()) {
                st.setShortMsg(message.toString());
                return st;
              }
            } else if (answer.equalsIgnoreCase("D") || answer.equalsIgnoreCase("Default")) {
              // without the default installation, ask the user where to find the configuration
              // files.
              if (plannerPvr.exists()) {
                Status st = finishInstallation(appSite, plannerPvr, newPlannerSiteDir);
                message.append(st.getShortMsg() + "\n");
                if (st.hasFailed()) {
                  st.setShortMsg(message.toString());
                  return st;
                }
              } else {
                Status st = askDefaultDirectory(inputScan, appSite, newPlannerSiteDir);
                message.append(st.getShortMsg() + "\n");
                if (st.hasFailed()) {
                  st.setShortMsg(message.toString());
                  return st;
                }
              }
            } else {
              Status st = Status.fromError("");
              message.append(Translator.translate("MIGRATION_ABORTED_BY_THE_ADMINISTRATOR") + "\n");
              st.setShortMsg(message.toString());
              return st;
            }
          }
        }
      } else {
        // Without LOGGER, neither the site name nor the workgroup lookup can be resolved.
        return Status.fromError(Translator.translate("CANNOT_GET") + " $LOGGER.");
      }
    }
    // Reached after any completed choice and after a skipped prompt. createNewFile throws
    // IOException when APPLISITE/update does not exist, and that becomes an exception status.
    try {
      // migration has been performed for whatever is the choice made by the admin.
      migrationDone.createNewFile();
    } catch (IOException e) {
      return Status.fromException(e);
    }
    return Status.fromSuccess(message.toString());
  }

  /**
   * Asks the administrator for the configuration files in the standalone PvR installation directory
   *
   * @param inputScan Scanner for the command line inputs
   * @param appSite the site directory
   * @param destinationDirectoryFile destination directory File object name
   * @return Status
   */
  private static Status askDefaultDirectory(
      Scanner inputScan, String appSite, File destinationDirectoryFile) {
    // Transcript of this sub-dialogue; the caller appends it to its own through the returned short
    // message.
    StringBuffer log = new StringBuffer();
    String mes =
        Translator.translate(
            "THE_DEFAULT_PVR_CONFIGURATION_DOES_NOT_EXIST_UNDER_THE_GPS_DIRECTORY");
    System.out.println(mes);
    log.append(mes + "\n");
    mes = Translator.translate("DO_U_KNOW_WHERE_TO_FIND_IT_AND_MANUALLY");
    List<String> acceptable = Arrays.asList("y", "n", "yes", "no");
    System.out.println(mes);
    log.append(mes + "\n");
    // With no input left, the method returns success holding only the prompts, and the caller goes
    // on to create the marker.
    if (inputScan.hasNext()) {
      String answer = inputScan.next();
      while (answer == null
          || answer.trim().length() == 0
          || !acceptable.contains(answer.trim().toLowerCase())) {
        mes = Translator.translate("VALID_ANSWERS_A_YES_OR_NO_AND_NOT") + ": " + answer;
        System.out.println(mes);
        log.append(mes + "\n");
        answer = inputScan.next();
      }
      log.append(answer + "\n");
      if (answer.equalsIgnoreCase("Y") || answer.equalsIgnoreCase("Yes")) {
        mes = Translator.translate("PLEASE_ENTER_A_PATH_UP_TO_APP_CONFIG_DIRECTORY");
        System.out.println(mes);
        log.append(mes + "\n");
        // Blank lines are skipped until a non-empty path is typed.
        answer = inputScan.next();
        while (answer == null || answer.trim().length() == 0) {
          answer = inputScan.next();
        }
        log.append(answer + "\n");
        File newFile = new File(answer);
        // Accepts names whose last extension is .xml in any case and whose dot is not the first
        // character: "a.XML" passes, ".xml" and "a.xml.bak" do not.
        FilenameFilter filter =
            new FilenameFilter() {
              @Override
              public boolean accept(File dir, String name) {
                int pos = name.lastIndexOf(".");
                return pos > 0 && name.substring(pos).trim().equalsIgnoreCase(".xml");
              }
            };
        // listFiles returns null for a missing path or a plain file, so the loop below rejects
        // both.
        File[] lsDir = newFile.listFiles(filter);
        // Repeats until the path is an existing directory holding at least one matching .xml file;
        // blank answers here are tried as paths and fail.
        while (!newFile.exists() || lsDir == null || lsDir.length == 0) {
          mes =
              Translator.translate("THE_SPECIFIED_PATH")
                  + " '"
                  + answer
                  + "' "
                  + Translator.translate("DOES_NOT_EXIST_OR_DOES_NOT_CONTAIN_CONFIGURATION_FILES")
                  + " "
                  + Translator.translate("PLEASE_ENTER_A_CORRECT_PATH")
                  + ":";
          System.out.println(mes);
          log.append(mes + "\n");
          answer = inputScan.next();
          newFile = new File(answer);
          lsDir = newFile.listFiles(filter);
        }
        // The copy result keeps its success or failure state but carries this method's transcript
        // as its message.
        Status st = finishInstallation(appSite, newFile, destinationDirectoryFile);
        log.append(st.getShortMsg() + "\n");
        st.setShortMsg(log.toString());
        return st;
      } else {
        log.append(Translator.translate("MIGRATION_ABORTED_BY_THE_ADMINISTRATOR") + "\n");
        // A "n" or "no" answer aborts as an error, which makes the caller return before the marker
        // is created.
        return Status.fromError(log.toString());
      }
    }
    return Status.fromSuccess(log.toString());
  }

  /**
   * Finish the installation of config files into the GPS directory ($LOGGER)
   *
   * @param appSite the site directory
   * @param oldDirectoryFile old directory File object name
   * @param destinationDirectoryFile destination directory File object name
   * @return Status
   */
  private static Status finishInstallation(
      String appSite, File oldDirectoryFile, File destinationDirectoryFile) {
    // Steps run in order and return at the first failure, so files moved earlier stay moved.
    StringBuffer log = new StringBuffer();
    // copying the directory.
    try {
      // When the copy fails, the method returns before update/log is created or any marker file is
      // moved.
      FileUtils.copyDirectory(oldDirectoryFile, destinationDirectoryFile, true);
      log.append(
          Translator.translate("COPY_THE")
              + " "
              + oldDirectoryFile
              + " "
              + Translator.translate("DIRECTORY_TO")
              + " "
              + destinationDirectoryFile
              + "\n");
    } catch (IOException e) {
      return Status.fromException(e);
    }

    /** Adding the update directory **/
    File updateLogFile =
        new File(
            destinationDirectoryFile.getAbsolutePath()
                + File.separatorChar
                + "update"
                + File.separatorChar
                + "log");
    // mkdirs returns false when the directory already exists. A copied tree that already has
    // update/log is therefore accepted as it is.
    if (!updateLogFile.mkdirs() && !updateLogFile.isDirectory()) {
      log.append(
          Translator.translate("CANNOT_CREATE_THE_DIRECTORY")
              + ": "
              + updateLogFile.getAbsolutePath()
              + "\n");
      return Status.fromError(log.toString());
    }
    /** moving ShellDone */
    File shell = new File(appSite + File.separatorChar + "ShellDone");
    // ShellDone is moved within APPLISITE into its update subdirectory, not into the copied tree,
    // by copying and then deleting the source.
    if (shell.exists()) {
      File newShell =
          new File(appSite + File.separatorChar + "update" + File.separatorChar + "ShellDone");
      try {
        FileUtils.copyFile(shell, newShell, true);
        shell.delete();
        log.append(
            Translator.translate("MOVE_THE")
                + " "
                + shell
                + " "
                + Translator.translate("FILE_TO")
                + " "
                + newShell
                + "\n");
      } catch (IOException e) {
        // The exception text ends the log; the computed and lsubMigrated files are then left in
        // place.
        log.append(e.getMessage() + "\n");

        return Status.fromError(log.toString());
      }
    }
    /** moving computed */
    File comp = new File(appSite + File.separatorChar + "computed");
    // Same copy-then-delete move as ShellDone, for the computed file.
    if (comp.exists()) {
      File newComp =
          new File(appSite + File.separatorChar + "update" + File.separatorChar + "computed");
      try {
        FileUtils.copyFile(comp, newComp, true);
        comp.delete();
        log.append(
            Translator.translate("MOVE_THE")
                + " "
                + comp
                + " "
                + Translator.translate("FILE_TO")
                + " "
                + newComp
                + "\n");
      } catch (IOException e) {
        log.append(e.getMessage() + "\n");

        return Status.fromError(log.toString());
      }
    }

    /** moving lsubMigrated */
    File lsub = new File(appSite + File.separatorChar + "lsubMigrated");
    // Same move again, for lsubMigrated; absent files are skipped without a message.
    if (lsub.exists()) {
      File newLsub =
          new File(appSite + File.separatorChar + "update" + File.separatorChar + "lsubMigrated");
      try {
        FileUtils.copyFile(lsub, newLsub, true);
        lsub.delete();
        log.append(
            Translator.translate("MOVE_THE")
                + " "
                + lsub
                + " "
                + Translator.translate("FILE_TO")
                + " "
                + newLsub
                + "\n");
      } catch (IOException e) {
        log.append(e.getMessage() + "\n");
        return Status.fromError(log.toString());
      }
    }
    // Success carries the log of the copy and of every file moved.
    return Status.fromSuccess(log.toString());
  }

  /**
   * Remove files in the directory site if any because the new process not use them.
   *
   * @return Status
   */
  public static Status cleanPlannerDirectory() {
    // Works on the site directory from APPLISITE, independently of the migration marker.
    final String appSite = System.getProperty("APPLISITE");
    File plannerSiteDir = new File(appSite);
    // Matches files by base-name prefix, such as SiteProjectList.xml, or by "Menu." anywhere in
    // the name, such as MainMenu.xml.
    FilenameFilter filter =
        new FilenameFilter() {
          @Override
          public boolean accept(File dir, String name) {
            return (name.startsWith("SiteProjectList.")
                || name.startsWith("lsubParams.")
                || name.startsWith("DefaultToolbarItems.")
                || name.startsWith("CommandAssociationConfig.")
                || name.contains("Menu."));
          }
        };
    File[] filesToRemove = plannerSiteDir.listFiles(filter);
    for (File f : filesToRemove) {
      // Stops at the first file that cannot be deleted; files removed before it stay removed, and
      // the message lists every matched file.
      if (!f.delete()) {
        return Status.fromError(
            Translator.translate("CANNOT_DELETE_THE_FILES") + ": " + Arrays.toString(filesToRemove));
      }
    }
    return Status.fromSuccess();
  }

  /**
   * Creating PlannerConfig if needed.
   *
   * @return Status
   */
  public static Status createPlannerConfigFile() {
    // Needs both APPLISITE and APPLIDISTRIB; the distribution copy of PlannerConfig.xml must exist
    // before anything is written.
    final String appSite = System.getProperty("APPLISITE");
    final String appDistrib = System.getProperty("APPLIDISTRIB");
    File gdkConfigFile = new File(appDistrib + File.separatorChar + "PlannerConfig.xml");
    if (!gdkConfigFile.exists()) {
      return Status.fromError(
          Translator.translate("PLEASE_CONTACT_THE_DEVELOPMENT_TEAM_NO_CONFIG_FILE_WAS_FOUND_IN")
              + " '"
              + appDistrib
              + "'");
    }
    // The target is PlannerConfig.xml directly under the site directory.
    File gdkConfigFileDest = new File(appSite + File.separatorChar + "PlannerConfig.xml");
    try {
      // Copying PlannerConfig.xml from the distrib directory to the site directory
      FileUtils.copyFile(gdkConfigFile, gdkConfigFileDest, false);
    } catch (IOException e) {
      // A failed copy is reported with this fixed key rather than the exception text.
      return Status.fromError("CANNOT_COPY_THE_FILE_CONFIG");
    }
    return Status.fromSuccess();
  }
}
