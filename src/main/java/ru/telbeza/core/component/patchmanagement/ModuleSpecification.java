/*
 * Patch module specification read from disk. loadSpecification derives file paths under a
 * ModuleVersion's spec directory, parses the summary with GVTPatchSummary and builds the instance.
 * The constructor records whether the xdoc and the module dictionary exist, copies summary fields
 * into ConfigModel properties, then reads the Details file into a styled document. Read failures
 * are logged to Log.user and leave the affected data unset instead of aborting construction.
 * Module and Machines are stored as Lists and returned as String arrays.
 */
package ru.telbeza.core.component.patchmanagement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

import ru.telbeza.core.component.patchmanagement.log.Log;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.toolkit.gct.gvtpatchsummary.GVTPatchSummary;
import ru.telbeza.toolkit.gct.gvtpatchsummary.GVTPatchSummaryException;

public class ModuleSpecification extends ConfigModel {

	private String myDetailsPath;
	private String myXdocPath;
	private String myDictPath;

	private String myVersion;
	private boolean myHasDoc = false;
	private boolean myHasDict = false;
	private StyledDocument myDetails;
	private GVTPatchSummary mySummary;
	private StyledEditorKit defEdK;

	public ModuleSpecification(final String detailsPath, final String summaryPath, final String xdocPath, final String dictPath,
			final GVTPatchSummary summary, final String version) {

		mySummary = summary;
		myDetailsPath = detailsPath;
		myXdocPath = xdocPath;
		myDictPath = dictPath;
		myVersion = version;

		// Existence is checked once, here; later creation or deletion of the xdoc or the
		// dictionary is not reflected.
		if (new File(myXdocPath).exists())
			myHasDoc = true;
		if (new File(myDictPath).exists())
			myHasDict = true;
		// The editor kit and the empty document must exist before initDetails reads into them.
		defEdK = new StyledEditorKit();
		myDetails = (StyledDocument) defEdK.createDefaultDocument();

		// initProperties runs first. A GVTPatchSummaryException stops it at the failing key, so
		// the properties after that key stay unset.
		initProperties();
		initDetails();

	}

	private boolean initDetails() {
		try {
			// Reads into the empty document at offset 0. Each failure is logged with the patch
			// name from the summary and returns false, which the constructor ignores.
			defEdK.read(new FileReader(myDetailsPath), myDetails, 0);
			return true;
		}
		catch (FileNotFoundException e) {
			Log.user.info("No Details file for " + mySummary.getFirstRessourceString("Name"));
			return false;
		}
		catch (IOException e) {
			Log.user.info("Can not read Details file for " + mySummary.getFirstRessourceString("Name"));
			return false;
		}
		catch (BadLocationException e) {
			Log.user.info("Can not find Details file for " + mySummary.getFirstRessourceString("Name"));
			return false;
		}
	}

	private boolean initProperties() {
		try {
			setProperty("Format", mySummary.getFirstRessourceString("Format"));
			setProperty("Name", mySummary.getFirstRessourceString("Name"));
			setProperty("Level", mySummary.getFirstRessourceInt("Level"));
			// Array results are wrapped as Lists; getModules and getMachines convert them back.
			setProperty("Module", Arrays.asList(mySummary.getRessourceStrings("Module")));
			setProperty("Description", mySummary.getFirstRessourceString("Description"));
			setProperty("STD", mySummary.getFirstRessourceString("STD"));
			setProperty("CompilDate", mySummary.getFirstRessourceString("CopmpilDate"));
			setProperty("Author", mySummary.getFirstRessourceString("Author"));
			setProperty("TTNumber", mySummary.getFirstRessourceString("TTNumber"));
			setProperty("Library", mySummary.getFirstRessourceString("Library"));
			setProperty("Machines", Arrays.asList(mySummary.getRessourceStrings("Machines")));
			return true;
		}
		catch (GVTPatchSummaryException e) {
			Log.user.info("Can not find either Level information either Certified information in Summary file for "
					+ mySummary.getFirstRessourceString("Name"));
			return false;
		}
	}

	public static ModuleSpecification loadSpecification(final ModuleVersion mv) {
		// All paths hang off mv's spec URI path, e.g. <spec>/Info/Details, <spec>/xdoc and
		// <spec>/Info/<module>.xml.
		String detailsPath = mv.getMySpecURI().getPath() + File.separator + "Info" + File.separator + "Details";
		String summaryPath = mv.getMySpecURI().getPath() + File.separator + "Info" + File.separator + "Summary";
		String xdocPath = mv.getMySpecURI().getPath() + File.separator + "xdoc";
		String dictPath = mv.getMySpecURI().getPath() + File.separator + "Info" + File.separator + mv.getModuleName() + ".xml";

		GVTPatchSummary summary;
		try {
			// A summary that can't be parsed makes this return null, so callers must handle a
			// missing specification.
			summary = new GVTPatchSummary(mv.getMySpecURI().getPath());
			return new ModuleSpecification(detailsPath, summaryPath, xdocPath, dictPath, summary, mv.getVersion());
		}
		catch (GVTPatchSummaryException e) {
			Log.user.info("Can't read Summary file for " + mv.getLabel());
			return null;
		}

	}

	public String[] getModules() {
		// initProperties stores "Module" and "Machines" as Lists, which are converted to arrays
		// here.
		return toStringArray(getProperty("Module"));
	}

	public String[] getMachines() {
		return toStringArray(getProperty("Machines"));
	}

	private static String[] toStringArray(final Object value) {
		if (value == null)
			return null;
		// Expects the property to hold a List of Strings.
		return ((List<?>) value).toArray(new String[0]);
	}

	public String getVersion() {
		return myVersion;
	}

	public boolean HasDoc() {
		return myHasDoc;
	}

	public int getMyLevel() {
		// Unboxes to int, so Level must have been set by initProperties.
		return (Integer) getProperty("Level");
	}

	public String getMyDescription() {
		return (String) getProperty("Description");
	}

	public String getMyPatchName() {
		return (String) getProperty("Name");
	}

	public Document getMyDetails() {
		return myDetails;
	}

	@Override
	public String getModelID() {
		return null;
	}

	@Override
	protected void setEmptyProperties() {
	}

	public String getModuleName() {
		// Takes the first Module entry, so at least one must be present.
		return getModules()[0];
	}

	@Override
	public boolean isPropertyModifiable(final String propertyName) {
		// Every property reports as not modifiable.
		return false;
	}

	public boolean HasDict() {
		return myHasDict;
	}

}
