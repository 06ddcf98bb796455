package ru.telbeza.core.component.databoard.command;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.ParameterSetReader;
import ru.telbeza.core.business.io.ParameterSetWriter;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOFormatGroup;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

/**
 * Controller of the dialog{@link CheckData}.
 * A separate thread is used to check the URIs.
 */
public class CheckDataCtrl extends GenericCtrl {

	/**
	 * Error types of the check.
	 */
	public static Status.ErrorType RESOURCE_ALREADY_EXISTS = new Status.ErrorType(Translator.translate("THE_RESOURCE_ALREADY_EXISTS"));
	/**
	 * Reported when the destination URI built for a source equals the source URI itself.
	 */
	public static Status.ErrorType DESTINATION_IS_SAME_AS_SOURCE = new Status.ErrorType(Translator.translate("SOURCE_AND_DESTINATION_A_THE_SAME_RESOURCE"));
	/**
	 * Reported when the destination database produces a local URI config without a format for the
	 * source.
	 */
	public static Status.ErrorType BAD_DESTINATION_FORMAT = new Status.ErrorType(Translator.translate("BAD_DESTINATION_DATABASE_FORMAT"));
	
	private static final Logger LOGGER = Logger.getLogger(CheckDataCtrl.class);

	/**
	 * Holds the thread which is actually checking all the URI.
	 */
	private Thread checker_;
	
	/**
	 * Holds true when at least one checked URI can be pasted.
	 */
	private boolean validData_ = false;
	
	/**
	 * Hold true when we check the data.
	 */
	private boolean check_ = false;
	
	/**
	 * Return true when some URI can be pasted.
	 */
	@Override
	public boolean checkEnableOk() {
		// Only becomes true after a check run finds at least one row whose status is OK; it is
		// reset at the start of every run.
		return validData_;
	}

	/**
	 * Return true when no check is running.
	 */
	@Override
	public boolean checkEnableApply() {
		// Re-check stays disabled while the checker thread is running, so a second run is not
		// started from the button.
		return !check_;
	}
	
	@Override
	public void doApply(ActionEvent e) {
		launchCheckData();
	}

	/**
	 * Fills the list of URI which can be pasted.
	 * {@inheritDoc}
	 */
	@Override
	public void doOk(ActionEvent e) {
		// Row layout assumed here and in checkData(): column 0 holds the source URI, column 1
		// holds its Status.
		CheckData.CheckDataModel model = (CheckData.CheckDataModel) ((CheckData) getView()).getModel();
		SpreadSheetTableModel tableModel = ((CheckData) getView()).getSpreadSheet().getTableModel();
		// Set before the list is filled, so the caller sees paste allowed even when no row passed
		// the check and the list is empty.
		model.setCanPaste(true);
		
		int rowCount = tableModel.getRowCount();
		List<URI> validURIList = new ArrayList<URI>(rowCount);
		for(int i=0;i<rowCount;i++) {
			// A row whose check was interrupted still holds a Status marked working; such a row
			// only counts if isOK() accepts it.
			if(((Status) tableModel.getDataValueAt(i, 1)).isOK()) {
				validURIList.add((URI) tableModel.getDataValueAt(i, 0));
			}
		}
		
		model.setValidURIList(validURIList);
		super.doOk(e);
	}

	@Override
	public void doCancel(ActionEvent e) {
		// Interrupting the checker ends its loop before the next row, so it stops writing statuses
		// into the table of a closed dialog.
		stopCurrentThread();
		super.doCancel(e);
	}

	/**
	 * Stop the current thread if one is running.
	 */
	private void stopCurrentThread() {
		if(checker_ != null) {
			// Interruption is only seen by checkData() between rows; the row being checked
			// finishes first.
			checker_.interrupt();
			checker_ = null;
		}
	}

	/**
	 * Stop the running check and launch a new thread to check selected URI.
	 */
	protected void launchCheckData() {
		// Any previous run is interrupted first, so two threads never write row statuses into the
		// same table together.
		stopCurrentThread();
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				// Flags are reset at the start of each run; checkEnable() must follow every change
				// so the Ok and Apply buttons reflect them.
				validData_ = false;
				check_ = true;
				checkEnable();
				checkData();
				check_ = false;
				checkEnable();
			}
		};
		checker_ = new Thread(r, "CheckData");
		checker_.start();
	}

	/**
	 * Check a unique URI and return a status indicating if we can paste it on a given DataStore.
	 * @param uriSource	the URI to check
	 * @param dataSourceDestination the DataStore where the URI can be pasted.
	 * @param out {@link Status} where status will be put.
	 * @param acceptOverwrite
	 * 			true if the URI can be pasted if a resource with the same name exists in the DataStore.
	 */
	public static void checkData(URI uriSource, DBDataSource dataSourceDestination, Status out, boolean acceptOverwrite) {
		
		// Try to see if the source is known.
		String scheme = uriSource.getScheme();
		// A URI with no scheme, or a scheme without a registered protocol, is rejected before any
		// database lookup.
		if(scheme == null || IOBuilder.instance().getProtocol(scheme) == null) {
			out.setSuccess(false);
			out.setShortMsg(Translator.translate("THE_CLIPBOARD_DOESNT_CONTAIN_AN_URI"));
			return;
		}
		
		URIConfig uriConfigSource = IOBuilder.instance().getURIEncoder(uriSource).decode(uriSource);
		
		DBConfig dbConfig = DataBaseManager.instance().getDBConfig(uriSource);
		DataBase dataBaseSource = DataBaseManager.instance().getDataBase(dbConfig);
		// The source database is registered on demand; if that fails the IOException is only
		// logged, and the null check below reports the failure.
		if(dataBaseSource == null) {
			try {
				DataBaseManager.instance().addDataBase(dbConfig);
				dataBaseSource = DataBaseManager.instance().getDataBase(dbConfig);
			} catch (IOException e) {
				LOGGER.error("", e);
			}
			if(dataBaseSource == null) {
				out.setSuccess(false);
				out.setShortMsg(Translator.translate("FAILED_TO_GET_DATABASE_INSTANCE_FOR") + " " + dbConfig.getName());
				return;
			}
		}
		
		ResourceInfo sourceDesc = dataBaseSource.getResourceInfo(uriSource);
		if(sourceDesc == null || !sourceDesc.exists()) {
			out.setSuccess(false);
			out.setErrorType(Status.RESOURCE_NOT_FOUND);
			out.setShortMsg(Translator.translate("THE_SOURCE_DATA_DOESNT_EXIST") + " : " + uriSource);
			return;
		}
		
		Status stR = sourceDesc.getReadAuthorization();
		if(stR == null || stR.hasFailed()) {
			out.setSuccess(false);
			out.setErrorType(Status.UNAUTHORIZED_READ);
			out.setShortMsg(Translator.translate("CANNOT_READ_THE_SOURCE") + " : " + uriSource);
			return;
		}
		
		DataBase dataBaseDestination = DataBaseManager.instance().getDataBase((DBConfig) dataSourceDestination.getConfig());
		if(dataBaseDestination == null) {
			out.setSuccess(false);
			out.setErrorType(Status.UNAUTHORIZED_ACCESS);
			out.setShortMsg(Translator.translate("CANNOT_ACCESS_TO_THE_DATABASE_OF_THE_DESTINATION_WITH_THE_NAME") + " : " + ((DBConfig) dataSourceDestination.getConfig()).getName());
			return;
		}
		// The destination config is derived from the source config; a null format means the
		// destination cannot hold this kind of data.
		URIConfig uriConfigDest = dataBaseDestination.createLocalURIConfig(uriConfigSource, sourceDesc);
		if(uriConfigDest.getFormat() == null) {
			out.setSuccess(false);
			out.setErrorType(BAD_DESTINATION_FORMAT);
			out.setShortMsg(Translator.translate("THE_DESTINATION_CANNOT_RECEIVE_THE_SELECTED_DATA"));
			return;
		}
		
		URI uriDestination = dataBaseDestination.createURI(uriConfigDest);
		if(uriDestination.equals(uriSource)) {
			out.setFailure(Translator.translate("SOURCE_AND_DESTINATION_A_THE_SAME_RESOURCE")+ ": " + uriSource, DESTINATION_IS_SAME_AS_SOURCE);
			return;
		}
		
		ResourceInfo destinationDesc = dataBaseDestination.getResourceInfo(uriDestination);
		// An existing destination is a warning when overwrite is accepted and an error otherwise;
		// either way the write check below is skipped.
		if(destinationDesc.exists()) {
			if(acceptOverwrite) {
				out.setShortMsg(Translator.translate("WARNING_A_DATA_WITH_THE_SAME_NAME_ALREADY_EXISTS") + " : " + uriDestination);
				out.setWarningType(Status.RESOURCE_OVERWRITING);
				out.setSuccess(true);
			} else {
				out.setSuccess(false);
				out.setErrorType(RESOURCE_ALREADY_EXISTS);
				out.setShortMsg(Translator.translate("CANNOT_PASTE_A_DATA_WITH_THE_SAME_NAME_ALREADY_EXISTS") + " : " + uriDestination);
			}
			return;
		}
		
		Status stW = destinationDesc.getWriteAuthorization();
		// A null write authorization is treated as allowed, unlike the read check above, where
		// null fails.
		if(stW != null && stW.hasFailed()) {
			out.setSuccess(false);
			out.setErrorType(Status.UNAUTHORIZED_WRITE);
			out.setShortMsg(Translator.translate("CANNOT_WRITE_IN_THE_DESTINATION") + " : " + uriDestination);
			return;
		}
		
		if(uriSource.equals(uriDestination)) {
			out.setSuccess(false);
			out.setShortMsg(Translator.translate("CANNOT_PASTE_A_DATA_INSIDE_THE_SAME_DESTINATION_DATASTORE") + " : " + uriDestination);
			return;
		}
		
		IOProtocol protocolDestination = dataBaseDestination.getProtocol();
		// Format compatibility is only checked across protocols; same-protocol pastes skip
		// straight to success.
		if(! dataBaseSource.getProtocol().getName().equals(protocolDestination.getName())) {
			
			IOFormat formatSource = uriConfigSource.getFormat();
			if(formatSource == null) {
				out.setSuccess(false);
				out.setShortMsg(Translator.translate("CANNOT_PASTE_THE_FORMAT_OF_THE_SOURCE_IS_NOT_FOUND") + " : " + uriSource);
				return;
			}
			IOFormatGroup formatGroupDestination = protocolDestination.getFormatGroupFromBusinessType(sourceDesc.getType());
			IOFormat formatsDestination[] = formatGroupDestination.getFormats();
			if(formatsDestination == null || formatsDestination.length <= 0) {
				out.setSuccess(false);
				out.setShortMsg(Translator.translate("CANNOT_PASTE_NO_FORMAT_IN_THE_DESTINATION_FOR_THE_TYPE_OF_THE_SOURCE") + " = " + sourceDesc.getType() + ", " + Translator.translate("DESTINATION_PROTOCOL") + " = " + protocolDestination.getName());
				return;
			}
			// The destination format must be unique, because exactly one writer is picked from it
			// below.
			if(formatsDestination.length > 1) {
				out.setSuccess(false);
				out.setShortMsg(Translator.translate("CANNOT_PASTE_TOO_MANY_FORMATS_IN_THE_DESTINATION") + " = " + sourceDesc.getType() + ", " + Translator.translate("DESTINATION_PROTOCOL") + " = " + protocolDestination.getName());
				return;
			}
			Class reader = formatSource.getReaderClass();
			Class writer = formatsDestination[0].getWriterClass();
			// Sample-set readers need a sample-set writer and parameter-set readers need a
			// parameter-set writer; other reader types pass unchecked.
			if(SampleSetReader.class.isAssignableFrom(reader) && !SampleSetWriter.class.isAssignableFrom(writer) || 
					ParameterSetReader.class.isAssignableFrom(reader) && ! ParameterSetWriter.class.isAssignableFrom(writer)) {
				out.setSuccess(false);
				out.setShortMsg(Translator.translate("CANNOT_PASTE_THE_READER_OF_THE_SOURCE_IS_INCOMPATIBLE_WITH_THE_WRITER"));
				return;
			}
		}
		
		out.setSuccess(true);	
	}
	
	/**
	 * Run a loop to check each URI.
	 * Before each URI is checked, the method tests if the thread has been interrupted
	 * in order to stop the loop if needed.
	 * {@link Status#setWorking(boolean)} is used to show the process is underway.
	 */
	protected void checkData() {
		SpreadSheet sps = ((CheckData) getView()).getSpreadSheet();
		
		SpreadSheetTableModel model = sps.getTableModel();
		int count = model.getRowCount();
		Status st;
		for(int i=0;i<count;i++) {
			st = new Status();
			// The row is shown as working before the check, then replaced with the final status
			// once it is done.
			st.setWorking(true);
			// Thread.interrupted() clears the flag; the loop stops before touching the next row.
			if(Thread.interrupted()) {
				return;
			}
			sps.getTableModel().setValueAt(st, i, 1);
			URI uriSource = (URI) model.getDataValueAt(i, 0);
			// The dialog always checks with overwrite accepted, so existing destinations yield
			// warnings rather than errors.
			checkData(uriSource, ((CheckData) getView()).getDataSourceDestination(), st,true);
			st.setWorking(false);
			if(st.isOK()) {
				validData_ = true;
			}
			sps.getTableModel().setValueAt(st, i, 1);
		}	
	}
}
