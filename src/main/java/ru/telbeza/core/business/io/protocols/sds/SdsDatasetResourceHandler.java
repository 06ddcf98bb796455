/*
 * Connects a resource framework to external SDS command-line tools. A handler is bound to one
 * dataset URI by init, and delete, copy and sibling queries act on that URI. Export runs the
 * export tool once per dataset into a spool directory, then wraps the spool with tar for tape or
 * tar/tgz targets and removes the scratch directory. Import untars an archive into scratch when
 * the input is a file, then runs the import tool against it. Version text read from each tool's
 * --version output decides whether --check is passed and feeds the warnings shown before import or
 * export, while progress, failures and cancellation flow through the caller's Status object.
 */
package ru.telbeza.core.business.io.protocols.sds;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.file.FileUtils;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.core.foundation.application.console.ExtCommand;
import ru.telbeza.core.foundation.application.console.ProcessExec;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.UserFriendlyName;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.common.io.ScratchUtil;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.utils.Translator;

/**
 * Implementation of the functions needed to import/export an SDS dataset by external commands.
 */

public class SdsDatasetResourceHandler implements ResourceHandlerI {

	/**
	 * Keys of the export and import property maps; exportDataResource and importDataResource read
	 * the user's values back from the incoming map under these same strings, so a change to one of
	 * them must hold on both sides.
	 */
	private static String OUTPUT_FILE          = "Output file";
	private static String OVERWRITE_STRATEGY   = "If destination already exists";
	private static String INPUT_FILE           = "Input file";
	private static final Logger LOGGER = Logger.getLogger(SdsDatasetResourceHandler.class);
	/**
	 * Property descriptions shared by every instance, filled once by the static initializer and
	 * returned as they are by getPropertiesForExport and getPropertiesForImport.
	 */
	private static Map<String, PropertyType> exportMap_ = new HashMap<String, PropertyType>();
	private static Map<String, PropertyType> importMap_ = new HashMap<String, PropertyType>();

	/**
	 * Executable names passed to ExtCommand; each tool is also run with --version to read the
	 * version checked against the thresholds below.
	 */
	private static String EXPORT_TOOL          = "sds_export";
	private static String IMPORT_TOOL          = "sds_import";
	private static String CHECK_TOOL           = "sds_check_dataset";

	/**
	 * Thresholds compared with the number parsed from a tool's version line. CHECK_OPTION_VERSION
	 * decides whether --check is added: an export tool reporting 2.0 passes the 1.1 minimum but
	 * runs without --check, while 2.1 or later gets it.
	 */
	private static double MINIMUM_VERSION_CHECK  = 1.1;
	private static double MINIMUM_VERSION_EXPORT = 1.1; 
	private static double MINIMUM_VERSION_IMPORT = 2.0;
	private static double CHECK_OPTION_VERSION   = 2.1;
	
	private static String HELP_EXPORT = Translator.translate("HELP_EXPORT");
	private static String HELP_IMPORT = Translator.translate("HELP_IMPORT");
	/**
	 * The dataset this handler acts on; set by init and read by delete, copy and
	 * getResourceSiblings, so init has to run before any of them.
	 */
	private URI uriSource_;
	
	@Override
	public void init(URI uri) throws IOException {
		uriSource_ = uri;
	}


	/**
	 * Storage deletion and data deletion are the same operation here: both remove the single
	 * dataset named by uriSource_.
	 */
	@Override
	public void deleteStorageResource() throws IOException {
		delete(uriSource_);
	}
	@Override
	public void deleteDataResource() throws IOException {
		delete(uriSource_);
	}

	@Override
	public void moveStorageResourceTo(URI destination) throws IOException {
		moveTo(destination);
	}
	@Override
	public void moveDataResourceTo(URI destination) throws IOException {
		moveTo(destination);
	}

	/**
	 * Both copy variants duplicate the bound dataset through copyTo, which takes the target
	 * project and site from the values set by setData.
	 */
	@Override
	public void copyStorageResourceTo(URI destination) throws IOException {
		copyTo(uriSource_,destination);
	}
	@Override
	public void copyDataResourceTo(URI destination) throws IOException {
		copyTo(uriSource_,destination);
	}

	/**
	 * The list holds only the bound URI, as a dataset has no other resources here.
	 */
	@Override
	public List<URI> getResourceSiblings() throws IOException {
		List<URI> list = new ArrayList<URI>();
		list.add(uriSource_);
		return list;
	}

	/**
	 * A duplicate must differ in "Version"; copyTo reads that new version from the destination
	 * URI.
	 */
	@Override
	public String getPropertyToChangeForDuplicate() {
		return "Version";
	}

	/**
	 * Decodes the URI twice, once for the dataset ident and version and once for the database
	 * configuration, then gets the database (creating it if needed) and deletes that ident/version
	 * pair.
	 */
	private void delete(URI source) throws IOException {
		SdsURIConfig uriCfg = (SdsURIConfig) SdsURIEncoder.instance().decode(source);
		DBConfig cfg = DataBaseManager.instance().getDBConfig(source);
		SdsDataBase db = (SdsDataBase) DataBaseManager.instance().getAndCreateDataBase(cfg);
		db.deleteDataset(uriCfg.getIdent(),uriCfg.getVersion());
	}


	static {
		exportMap_.put(OUTPUT_FILE,PropertyTypes.PATH);
		// The help-text entries use a translated string as their key, so that key depends on the
		// current locale, unlike the fixed keys read back during export and import.
		exportMap_.put(Translator.translate("TIPS_FOR_OUTPUT_SPECIFICATION"),PropertyTypes.createHelpTextPropertyType(HELP_EXPORT));
		PropertyType overwriteStrategyPropertyType = PropertyTypes.createEnumPropertyType(OverwriteStrategy.class);
		// Abort as the default matches what getDefaultValue returns for the same property.
		overwriteStrategyPropertyType.setDefaultValue(OverwriteStrategy.Abort);
		exportMap_.put(OVERWRITE_STRATEGY,overwriteStrategyPropertyType);

		importMap_.put(INPUT_FILE, PropertyTypes.PATH);
		importMap_.put(Translator.translate("TIPS_FOR_INPUT_SPECIFICATION"), PropertyTypes.createHelpTextPropertyType(HELP_IMPORT));
	}

	boolean show = true;

	/**
	 * Target project and site for copyTo; they keep the literal defaults "Project" and "Site"
	 * unless setData is called before a copy.
	 */
	String projectName = "Project";
	String siteName = "Site";
	
	public void setData(String proj,String site){
		projectName = proj;
		siteName = site;
	}
	/**
	 * Builds the source path from the source database location plus ident and version, then runs
	 * sds_duplicate toward the configured site and project. With location P, ident D, version v1
	 * and destination version v2, the arguments are "P/D/v1", "--toSite=" plus siteName,
	 * "--new=v2" and "--project=" plus projectName.
	 */
	private void copyTo(URI source,URI destination) throws IOException {
		try{
			SdsURIConfig uriCfg = (SdsURIConfig) SdsURIEncoder.instance().decode(source);
			DBConfig cfg = DataBaseManager.instance().getDBConfig(source);
			SdsDBConfig sdsConfig = (SdsDBConfig)cfg;
			String projectNameCUR = sdsConfig.getLocation();

			SdsURIConfig uriCfgD = (SdsURIConfig) SdsURIEncoder.instance().decode(destination);

			// Get the new version name from the destination
			String newVersion = uriCfgD.getVersion();
			String piv = projectNameCUR +'/'+ uriCfg.getIdent() + '/' + uriCfg.getVersion();

			ExtCommand.ProcessResult duplicateResult = ExtCommand.execute("sds_duplicate",piv,"--toSite=" + siteName,"--new=" + newVersion,"--project=" + projectName);
			// The result is printed; a non-zero exit status or any exception is reported to the caller.
			System.out.println(duplicateResult.getDetailedOutput());
			// A non-zero exit status is turned into an IOException that carries the tool's
			// detailed output.
			if (duplicateResult.status != 0) {
				throw new IOException("sds_duplicate failed:\n" + duplicateResult.getDetailedOutput());
			}
		}
		catch(IOException e){
			throw e;
		}
		catch(Exception e){
			e.printStackTrace();
			throw new IOException("Failed to duplicate " + source, e);
		}


	}

	private void moveTo(URI destination) throws IOException {
	}

	private Status canCopy(URI destination) {
		return Status.fromError(Translator.translate("CANNOT_COPY_SDS_DATASET"));
	}
	private Status canMove(URI destination) {
		return Status.fromError(Translator.translate("CANNOT_MOVE_SDS_DATASET"));
	}


	/**
	 * Validates the arguments, reads the export tool version, applies the overwrite rule, picks a
	 * spool directory, runs the exports and archives if needed. Apart from null arguments, every
	 * outcome is reported through progress rather than thrown.
	 */
	@Override
	public void exportDataResource(Map<String, Object> map, java.util.List<URI> dataList, Status progress,ConsoleI messagesHandler){
 
		if (progress == null) {
			throw new NullArgumentException("progress");
		}
		if (messagesHandler == null) {
			throw new NullArgumentException("messagesHandler");
		}

		progress.setProgress(Translator.translate("PREPARING_EXPORT"),2);

		// If the version query fails, export goes on assuming MINIMUM_VERSION_CHECK, 1.1, which is
		// below CHECK_OPTION_VERSION, so --check is left off.
		String versionString = String.valueOf(MINIMUM_VERSION_CHECK);
		try {
			versionString = getExportVersion();
		} catch (IOException e1) {
			LOGGER.error("Failed to get SDS export tool version ; assuming " + versionString, e1);
		}
		double version = Double.valueOf(versionString);
		boolean withCheck = version >= CHECK_OPTION_VERSION;

		progress.setProgress(Translator.translate("PREPARING_EXPORT"),5);

		// Both values must be in the map: a missing strategy or path raises a NullPointerException
		// in the lines below.
		OverwriteStrategy overwriteStrategy = (OverwriteStrategy)map.get(OVERWRITE_STRATEGY);
		String filePath = (String)map.get(OUTPUT_FILE);
		File destFile = new File(filePath);
		// With Abort, an existing regular file or a non-empty directory stops the export, while an
		// existing empty directory is accepted and reused.
		if (overwriteStrategy.equals(OverwriteStrategy.Abort) && destFile.exists()) {
			if (!destFile.isDirectory()) {
				progress.setFailure(Translator.translate("DESTINATION_ALREADY_EXISTS") + ": " + destFile.getAbsolutePath(), Status.CONFIGURATION_ERROR);
				return;
			}
			if (destFile.list().length > 0) {
				progress.setFailure(Translator.translate("DESTINATION_ALREADY_EXISTS_AND_IS_NONEMPTY") + ": " + destFile.getAbsolutePath(), Status.CONFIGURATION_ERROR);
				return;
			}
		}


		progress.setProgress(Translator.translate("PREPARING_EXPORT"),6);

		File spool; // where to spool files before moving them to final destination
		// set to tmp if output path is a tape or a compressed file
		// otherwise, set equal to final destination
		boolean outputToTape = false;
		// extract extension
		String ext = filePath.replaceAll(".*\\.", "");
		String user = System.getProperty("user.name");
		File tmp = new File(ScratchUtil.getScratchRoot(),"tmp_sds_export_"+user+"_"+System.currentTimeMillis());
		// Device paths under /dev/ count as tape and are spooled in scratch, as are tar and tgz
		// targets; anything else is exported straight into destFile as a directory. The extension
		// is the text after the last dot because the greedy pattern consumes everything up to it,
		// so "/data/out.tgz" gives "tgz", and a path with no dot yields the whole path and falls
		// to the directory case.
		if (filePath.startsWith("/dev/")) {
			outputToTape = true;
			spool = tmp;
		} else if ("tgz".equals(ext) || "tar".equals(ext)) {
			spool = tmp;
		} else {
			spool = destFile;
			if (destFile.exists() && !destFile.isDirectory()) {
				progress.setFailure(Translator.translate("DESTINATION_ALREADY_EXISTS_BUT_IS_A_REGULAR_FILE"),Status.IO_ERROR);
				return;
			}
		}
		// For tape the device itself must be writable; otherwise the parent of the destination
		// must be writable, since the file or directory is created there.
		if (!(outputToTape ? destFile : destFile.getParentFile()).canWrite()) {
			progress.setFailure(Translator.translate("CANNOT_WRITE_ON") + " " + filePath,Status.IO_ERROR);
		} else if (outputToTape || spool.exists() || spool.mkdirs()) {
			progress.setProgress(Translator.translate("PREPARING_EXPORT"),7);
			LOGGER.debug("Using tmp dir : " + tmp);
			try {
				// 1. for each dataset: call sds_export to write each dataset in temporary directory
				String projectName = performSdsExportCommandsAndReturnProject(dataList,progress,messagesHandler,withCheck,spool);

				// 2. if needed, gather temporary directory to build final tar
				if (outputToTape || !destFile.isDirectory()) {
					// In the directory case destFile is the spool and already exists, so the
					// exported files are in place and no archive is built.
					buildFinalArchive(progress,messagesHandler,destFile,ext,spool,projectName);
				}
				progress.setProgress(Translator.translate("CLEANUP"),99);
			} catch (IOException e) {
				String msg = Translator.translate("AN_IO_ERROR_OCCURRED") + ": "+e.getMessage();
				LOGGER.error(msg, e);
				progress.setFailure(msg, Status.IO_ERROR);
				return;
			} catch (InterruptedException e){
				String msg = Translator.translate("SDS_EXPORT_WAS_INTERRUPTED");
				LOGGER.error(msg, e);
				progress.setFailure(msg,Status.INTERRUPTED_OPERATION);
				return;
			} finally {
				// Runs whether the export succeeded, failed or was interrupted; in the directory
				// case tmp was never created, so nothing is deleted.
				try {
					if (tmp.exists()) {
						FileUtils.recursiveDelete(tmp);
					}
				} catch (IOException e) {
					// it is not a mandatory operation ; if it fails, we only print a warning 
					LOGGER.warn("Failed to clean up " + tmp,e);
				}
			}
			// Reached only when neither catch returned; a cancelled tar run has already been
			// marked as success inside buildFinalArchive, and this then sets DONE at 100.
			progress.setSuccess(true);
			progress.setProgress(Translator.translate("DONE"),100);
		} else {
			progress.setFailure(Translator.translate("FAILED_TO_CREATE_DIRECTORY") + " '" + spool + "'",Status.IO_ERROR);
		}

	}

	/**
	 * Runs the export tool once per URI in list order into spool and returns the shared project
	 * name, which buildFinalArchive uses as the directory to archive. The first URI fixes the
	 * project and site, and a later mismatch throws IOException, leaving earlier exports in the
	 * spool; an empty list returns null.
	 */
	private String performSdsExportCommandsAndReturnProject(java.util.List<URI> dataList,Status progress,ConsoleI messagesHandler, boolean withCheck,File spool) throws IOException,InterruptedException {
		int nbData = dataList.size();
		int i = -1;
		String projectName = null;
		String siteName = null;
		for (URI uri : dataList) {
			i++;
			SdsURIConfig uriConfig = (SdsURIConfig)SdsURIEncoder.instance().decode(uri);
			String pName = uriConfig.getProject();
			String sName = uriConfig.getSite();
			if (projectName==null) {
				projectName = pName;
				siteName = sName;
			} else if (!pName.equals(projectName)) {
				throw new IOException("Inconsistency: mixed projects (" + projectName + "," + pName + ")");
			} else if (!sName.equals(siteName)) {
				throw new IOException("Inconsistency: mixed sites (" + siteName + "," + sName + ")");
			}

			String numericProgress = (i + 1) + "/" + nbData;
			// Cancellation is checked only between datasets, so a running export finishes before
			// the InterruptedException is raised.
			if (progress.isInterrupted()) {
				throw new InterruptedException("Interrupted by user");
			}
			// Progress runs from 10 toward 80 using integer division: with 4 datasets, 70*i/4
			// gives 0, 17, 35 and 52, so the steps are 10, 27, 45 and 62.
			progress.setProgress(Translator.translate("EXPORTING_DATA") + " " + numericProgress, 10 + 70 * i / nbData);

			String piv = projectName + "/" + uriConfig.getIdent() + "/" + uriConfig.getVersion();
			messagesHandler.printSpecialLine(Translator.translate("EXPORTING") + " " + numericProgress + " : " + piv);

			ExtCommand.ProcessResult result;
			// sds_export <project/object/version>        <output path>     --site=<site> [--check]
			if (withCheck) {
				// Only the --check form passes messagesHandler to ExtCommand, so only its tool
				// output is routed to the console.
				result = ExtCommand.execute(messagesHandler, EXPORT_TOOL,piv,spool.getAbsolutePath(),"--site=" + siteName,"--check");
			} else {
				result = ExtCommand.execute(EXPORT_TOOL,piv,spool.getAbsolutePath(),"--site=" + siteName);
			}
			processResult(result,progress);
		} 
		return projectName;

	}


	/**
	 * Success is judged from standard error only: any line there fails the export with an
	 * IOException carrying the first line, whatever the exit status.
	 */
	private void processResult(ExtCommand.ProcessResult result, Status progress) throws IOException {
		java.util.List<String> out = result.output.getStandardOutput();
		LOGGER.debug("Std output export sds = "+out);
		java.util.List<String> err = result.output.getErrorOutput();
		if(err!=null && err.size()>0){
			String msg = "SDS export failed: " +err.get(0);
			LOGGER.error(msg );
			throw new IOException(msg);
		}
	}

	/**
	 * Runs tar over the project directory inside spool, writing destFile, compressed when the
	 * extension is tgz. An observer registered on progress destroys the tar process when the user
	 * cancels while it runs.
	 */
	private void buildFinalArchive(final Status progress, ConsoleI messagesHandler, File destFile, String ext,File spool, String projectName) throws IOException, InterruptedException{
		final AtomicReference<Process> tarProcessRef = new AtomicReference<Process>();
		// need to interrupt running process in case user clicks cancel button
		// otherwise, archive would be written in an unknown state
		// (this is really bad if we are writing to a tape e.g.)
		progress.addObserver(new Observer() {
			// destroys the tar process when the user interrupts the operation
			@Override
			public void update(Observable o, Object arg) {

				// FIXME: possible race condition if the process finishes at the same moment
				//        the user clicks on cancel
				if (progress.isInterrupted()) {
					synchronized(this) {
						Process p = tarProcessRef.get();
						if (p != null) {
							LOGGER.debug("Destroying tar process");
							// Clearing the reference before destroy lets the caller tell, once
							// waitFor returns a non-zero exit, that it came from cancellation
							// rather than a tar error.
							tarProcessRef.set(null); // marks the process as destroyed by the user
							p.destroy();
						}
					}
				}
			}
		});
		progress.setProgress(Translator.translate("BUILDING_FINAL_ARCHIVE"),80);
		// 2. Wrap up temporary directory into archive (tar, tgz)
		LOGGER.debug("Wrapping up: building final archive");
		// tar <cf|czf> <filename> -C <path_to_tmp_dir> <projectName>
		boolean compress = "tgz".equals(ext);
		// For example "tar czf /data/out.tgz -C <spool> P" stores entries under P/, so the archive
		// holds the project tree relative to the spool.
		ProcessBuilder pBuild = new ProcessBuilder("tar" , compress ? "czf" : "cf",destFile.getAbsolutePath(),
				"-C",spool.getAbsolutePath(),projectName);
		ProcessExec pExec = new ProcessExec(messagesHandler);
		Process p = pExec.execute(pBuild);
		// Publishing the process lets the observer reach it; waitFor then blocks this thread until
		// tar exits or is destroyed.
		tarProcessRef.set(p);
		int result = p.waitFor();
		if (result != 0) {
			LOGGER.info("Tar process returned " + result);
			if (tarProcessRef.get() != null) {
				// not destroyed by user ; must be a proper error
				String msg ="Failed to build final archive";
				LOGGER.error(msg);
				throw new IOException(msg);
			} else {
				// cancelled by the user: not reported as a failure
				progress.setProgress(Translator.translate("VOLUNTARILY_CANCELED"),100);
				progress.setSuccess(true);
			} 
		}
		
	}


	@Override
	public Map<String, PropertyType> getPropertiesForExport() {
		// Both getters return the shared static maps themselves, so a caller's changes affect
		// every handler.
		return exportMap_;
	}


	@Override
	public Map<String, PropertyType> getPropertiesForImport() {
		return importMap_;
	}

	/**
	 * Only Abort is tested in exportDataResource; Overwrite lets the export go on into an existing
	 * destination.
	 */
	public static enum OverwriteStrategy {
		@UserFriendlyName("Abort")
		Abort,
		@UserFriendlyName("Overwrite (merge if directory)")
		Overwrite

	}

	/**
	 * Checks the import tool version first. On success it reads the target database from the map
	 * under "RESOURCE_PROPERTY", untars a file input into scratch or uses a directory input as it
	 * is, runs the import tool with the database location as project, and notifies the database
	 * when the import succeeds.
	 */
	@Override
	public void importDataResource(Map<String, Object> map, Status progress,ConsoleI messagesHandler ){
		if (progress == null) {
			throw new NullArgumentException("progress");
		}
		if (messagesHandler == null) {
			throw new NullArgumentException("messagesHandler");
		}

		Status st = checkImportVersion();

		if(st.hasFailed()){
			progress.setFailure(st.getShortMsg(), Status.IO_ERROR);
		}
		else{
			// The success message of checkImportVersion carries the version text, parsed again
			// here; for example "2.1" turns on --check.
			double version = Double.valueOf(st.getShortMsg());
			boolean withCheck = version >= CHECK_OPTION_VERSION;
			SdsDataBase db = ((SdsDataBase )map.get("RESOURCE_PROPERTY"));
			String pName = db.getLocation();
			// The site given to the tool is the string GctSitesManager returns for the database's
			// site, not the database's site value itself.
			String sName = GctSitesManager.getUserInstance().getLogger(db.getSite());

			progress.setProgress(Translator.translate("PREPARING_IMPORT") + "...",5);
			File inputFile = new File((String)map.get(INPUT_FILE));

			if (inputFile.exists()) {
				File tmp = null; // only set when the input is an archive
				String spool; // name of dir or file to spool
				// Any input that is not a directory is extracted with tar: a name ending in ".tgz"
				// selects zxf, anything else xf.
				if (!inputFile.isDirectory()) {
					// not a directory : should be tar or tgz => untar first
					String user = System.getProperty("user.name");
					tmp = new File(ScratchUtil.getScratchRoot(),"tmp_sds_import_"+user+"_"+System.currentTimeMillis());
					if (!tmp.mkdirs()) {
						progress.setFailure(Translator.translate("COULD_NOT_CREATE_TEMPORARY_DIRECTORY") + ": " + tmp.getAbsolutePath(),Status.IO_ERROR);
						return;
					}
					spool = tmp.getAbsolutePath();
					// unpack archive
					progress.setProgress(Translator.translate("OPENING_ARCHIVE") + "...",10);
					boolean compressed = inputFile.getName().endsWith(".tgz");
					try {
						// tar <zxf|xf> <filename t.tgz> -C <dir dest>
						ExtCommand.ProcessResult untar = ExtCommand.execute(messagesHandler,"tar",compressed? "zxf" : "xf",inputFile.getAbsolutePath(),"-C",tmp.getAbsolutePath());
						if (untar.status!=0) {
							String message = Translator.translate("FAILED_TO_UNTAR_ARCHIVE") + " "+ inputFile.getAbsolutePath() + "\n" + StringUtils.join(untar.output.getErrorOutput().toArray(),"\n");
							LOGGER.error(message);
							progress.setFailure(message,Status.IO_ERROR);
							return;
						}
					} catch (IOException e) {
						progress.setFailure(Translator.translate("AN_IO_ERROR_OCCURRED"),Status.IO_ERROR);
						progress.setSourceException(e);
						return;
					}
				} else {
					spool = inputFile.getAbsolutePath();
				}
				progress.setProgress(Translator.translate("PERFORMING") + " " + IMPORT_TOOL + "...",33);
				// sds_import <dir> --project=<project> --site=<site> [--check]
				List<String> cmd = new ArrayList<String>();
				cmd.add(IMPORT_TOOL);
				cmd.add(spool);

				cmd.add("--project="+pName);
				cmd.add("--site="+sName);
				if (withCheck) {
					cmd.add("--check");
				}

				ExtCommand.ProcessResult result;
				try {
					result = ExtCommand.execute(messagesHandler, cmd.toArray(new String[]{}));
				} catch (IOException e) {
					progress.setFailure(Translator.translate("AN_IO_ERROR_OCCURRED"),Status.IO_ERROR);
					progress.setSourceException(e);	
					return;
				} finally {
					// The scratch copy is removed right after the tool runs, whether it returned
					// or threw, and before its output is examined.
					if (tmp!=null) {
						progress.setProgress(Translator.translate("CLEANUP") + "...",95);
						try {
							FileUtils.recursiveDelete(tmp);
						} catch (IOException e) {
							LOGGER.warn("Failed to clean up " + tmp.getAbsolutePath(),e); // not mandatory ; carry on
						}
					}
				}

				// As in export, success is decided by standard error: any line there fails the
				// import, with all lines joined into the message.
				java.util.List<String> err = result.output.getErrorOutput();
				if(err!=null && err.size()>0){
					String message = Translator.translate("AN_IO_ERROR_OCCURRED") + ": " + StringUtils.join(err.toArray(),"\n");
					LOGGER.error(message);
					progress.setFailure(message,Status.IO_ERROR);
					return;
				}
				else{
					progress.setProgress(Translator.translate("DONE"),100);
					progress.setSuccess(true);

					// Called only after success, so the database reports a content change only
					// when the import went through.
					db.notifyContentHasChanged();
				}

			}
			else{
				progress.setFailure(Translator.translate("INPUT_DOES_NOT_EXIST") + ": "+ inputFile.getAbsolutePath(),Status.IO_ERROR);
			}
		}

	}



	@Override
	public Object getDefaultValue(String property) {
		// Only the overwrite strategy has a real default; every other property gets an empty
		// string.
		return OVERWRITE_STRATEGY.equals(property) ? OverwriteStrategy.Abort : "";
	}

	@Override
	public boolean canExportResource() {
		return true;
	}


	@Override
	public boolean canImportResource() {
		return true;
	}

	@Override
	public Status importWithWarning() {
		// Returns a warning when the installed import tool is older than CHECK_OPTION_VERSION. A
		// failed version check is not reported here and yields success.
		Status st = checkImportVersion();

		if(st.isOK()){
			double version = Double.valueOf(st.getShortMsg());
			if(version < CHECK_OPTION_VERSION){
				return Status.fromWarning(Translator.translate("THE_VERSION_INSTALLED_TO_IMPORT_YOUR_DATASET_DOESNT_HAVE_THE_CHECK_OPTION") + " " + IMPORT_TOOL + " " +Translator.translate("TO_USE_THE_CHECK_OPTION_IS") +" "+ CHECK_OPTION_VERSION + ".\n" + Translator.translate("THE_VERSION_INSTALLED_IS") + " " + st.getShortMsg());
			}
		}
		return Status.fromSuccess();
	}


	@Override
	public Status exportWithWarning() {
		// Unlike import, a failed version query becomes a warning, and a version below
		// MINIMUM_VERSION_EXPORT comes back as the error status of checkExportVersion. Otherwise a
		// version under 2.1 gives the no-check warning.
		String versionString;
		try {
			versionString = getExportVersion();
		} catch (IOException e) {
			LOGGER.error("Failed to get SDS export tool version",e); 
			return Status.fromWarning(Translator.translate("CANNOT_GET_VERSION_OF_SDS_EXPORT_TOOL"));
		}
		Status st = checkExportVersion(versionString);
		if(st.hasFailed() || st.getWarningType() != null){
			return st;
		}
		else{
			double version = Double.valueOf(st.getShortMsg());
			return version<CHECK_OPTION_VERSION ? Status.fromWarning(Translator.translate("THE_VERSION_INSTALLED_TO_EXPORT_YOUR_DATASET_DOESNT_HAVE_THE_CHECK_OPTION") + " " + EXPORT_TOOL + " " +Translator.translate("TO_USE_THE_CHECK_OPTION_IS") +" "+  CHECK_OPTION_VERSION + ".\n" + Translator.translate("THE_VERSION_INSTALLED_IS") + " " + st.getShortMsg()) : Status.fromSuccess()	;
		}
	}



	/**
	 * Runs the import tool with --version, removes the prefix text from the first standard-output
	 * line and parses the rest as a double, which ignores surrounding spaces. For example
	 * "sds_put_dataset version 2.1" becomes " 2.1", then 2.1. Below 2.0 it returns an error;
	 * otherwise it returns success with the version text as its message.
	 */
	private Status checkImportVersion(){
		/* Check that the version is compatible */
		ExtCommand.ProcessResult result = null;

		try {
			result = ExtCommand.execute(IMPORT_TOOL,"--version");
		} catch (IOException e) {
			LOGGER.error("Cannot execute the command to get the version of the sds_import tool");
			return Status.fromException(e);
		}

		java.util.List<String> out = result.output.getStandardOutput();

		String line = out.get(0);
		line = line.replace("sds_put_dataset version", "");

		double version = Double.valueOf(line);
		if (version < MINIMUM_VERSION_IMPORT) {
			LOGGER.error("Version of sds_import tool not compatible. Version found = " + version + ", expected version = " + MINIMUM_VERSION_IMPORT);
			return Status.fromError(Translator.translate("YOUR_VERSION_OF_SDS_IMPORT_IS_NOT_COMPATIBLE_WITH_THE_IMPORT_FROM_TGZ") + " : " + MINIMUM_VERSION_IMPORT);
		}
		return Status.fromSuccess(line);
	}
	
	/**
	 * A non-zero exit throws IOException naming the command. Otherwise it returns the first output
	 * line with its prefix removed and left unparsed, so each caller does its own numeric
	 * conversion.
	 */
	private String getExportVersion() throws IOException {
		ExtCommand.ProcessResult result = null;
		
		result = ExtCommand.execute(EXPORT_TOOL,"--version");
		if (result.status != 0) {
			throw new IOException("Failed to get version of sds export tool ; the following command returned an error:\n" + StringUtils.join(result.cmd," "));
		}

		java.util.List<String> out = result.output.getStandardOutput();
		

		String line = out.get(0);
		line = line.replace("sds_get_dataset version", "");
		return line;
	}

	/**
	 * Parses the version text and returns an error below MINIMUM_VERSION_EXPORT; otherwise it
	 * returns success carrying the same text, which exportWithWarning parses again.
	 */
	private Status checkExportVersion(String versionString){
		double version = Double.valueOf(versionString);
		if (version < MINIMUM_VERSION_EXPORT) {
			LOGGER.error("Version of sds_export tool not compatible. Version found = " + version + ", expected version = " + MINIMUM_VERSION_EXPORT);
			return Status.fromError(Translator.translate("YOUR_VERSION_OF_SDS_EXPORT_IS_NOT_COMPATIBLE_WITH_THE_IMPORT_FROM_TGZ") + " : " + MINIMUM_VERSION_EXPORT);
		}
		return Status.fromSuccess(versionString);
	}
	
	@Override
	public boolean canCheckResource(){
		return true;
	}


	@Override
	public Status checkDataResource(final Container container,final List<URI> dataList) {
		ExtCommand.ProcessResult result = null;
		try {
			result = ExtCommand.execute(CHECK_TOOL,"--version");
		} catch (IOException e) {
			LOGGER.error("Cannot execute the command to get the version of the "+ CHECK_TOOL +" tool",e);
			return Status.fromException(e);
		}

		java.util.List<String> out = result.output.getStandardOutput();

		String line = out.get(0);
		line = line.replace("sds_check_dataset version", "");

		double version = Double.valueOf(line);
		if (version < MINIMUM_VERSION_CHECK) {
			LOGGER.error("Version of " + CHECK_TOOL + " tool not compatible. Version found = " + version + ", expected version = " + MINIMUM_VERSION_CHECK);
			return Status.fromError(Translator.translate("YOUR_VERSION_OF") + " " + CHECK_TOOL + " " + Translator.translate("IS_NOT_COMPATIBLE_WITH_THE_EXPECTED_VERSION") + " : "+ MINIMUM_VERSION_CHECK );
		}

		Runnable r = new Runnable(){

			@Override
			public void run(){
				try {
					String projectName = null;
					String siteName = null;
					int count = dataList.size();
					int item = 0;

					JTextPane area = new JTextPane();
					area.setFont(Font.decode("Monospaced"));
					area.setEditable(false);
					StyledDocument doc = area.getStyledDocument();
					Style def = StyleContext.getDefaultStyleContext().getStyle("default");
					Style regular = doc.addStyle("regular",def);
					// The error style derives from regular and only turns the text red, so tool
					// errors stand out in the same monospaced pane.
					Style error = doc.addStyle("error",regular);
					StyleConstants.setForeground(error, Color.RED);

					SimpleDialog dialog = new SimpleDialog(container,true,false);
					dialog.setTitle(Translator.translate("CHECK_DATASETS") + ": 0%");
					dialog.setVisibleActions("Ok");
					dialog.setContent(new JScrollPane(area));
					dialog.getDialogGUI().setSize(new Dimension(900,500));
					dialog.setVisible(true);

					dialog.getDialogGUI().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


					// The project and site come from the first URI only; unlike export, later URIs
					// are not compared with them.
					for(URI uri : dataList){
						try {
							SdsURIConfig uriConfig = (SdsURIConfig)SdsURIEncoder.instance().decode(uri);
							if(projectName==null){
								projectName = uriConfig.getProject();		
								siteName = uriConfig.getSite();
							}
							String piv = projectName+"/"+uriConfig.getIdent()+'/'+uriConfig.getVersion();

							ExtCommand.ProcessResult result;
							item++;
							result = ExtCommand.execute(CHECK_TOOL,"--checksum","--site="+siteName,piv);

							java.util.List<String> out = result.output.getStandardOutput();
							String output = niceOutput(out);
							// Integer percentage of datasets done: with 3 datasets the title shows
							// 33, 66 and 100.
							int percent = item*100/count;

							dialog.setTitle(Translator.translate("CHECK_DATASETS") + ": " + percent + "%");
							doc.insertString(doc.getLength(),output,regular);
							area.setCaretPosition(doc.getLength());

							LOGGER.info("Std output check sds =\n"+output);
							java.util.List<String> err = result.output.getErrorOutput();
							if(err!=null && err.size()>0){
								LOGGER.error("Cannot check sds data:"+err.get(0));
								doc.insertString(doc.getLength(),"\n" + err.get(0),error);
								area.setCaretPosition(doc.getLength());
							}													
							doc.insertString(doc.getLength(),"\n\n",regular);
							area.setCaretPosition(doc.getLength());							

							
						} catch (BadLocationException e) {
							// A failed text insert only logs a warning, and the loop goes on with
							// the next dataset.
							LOGGER.warn("Couldn't insert string at the location "+ doc.getLength());
						}

					}
					dialog.getDialogGUI().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				} catch (IOException e) {
					// An IOException from the tool ends the whole run here, so the remaining
					// datasets are not checked.
					LOGGER.error("Cannot execute check sds tool: ",e);
				}
			}
		};
		Thread th = new Thread(r);
		th.setName("Check SDS data");
		th.start();

		return Status.fromSuccess();
	}

	/**
	 * Joins the lines with a newline between each pair and none at the end; the caller adds the
	 * blank lines that separate datasets.
	 */
	private static String niceOutput(List<String> out) {
		StringBuffer stB = new StringBuffer();
		for(int i = 0; i<out.size();i++){
			String st = out.get(i);
			stB.append(st);
			if(i<out.size()-1){
				stB.append("\n");
			}
		}
		return stB.toString();
	}

}
