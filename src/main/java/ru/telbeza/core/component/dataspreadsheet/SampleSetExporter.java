package ru.telbeza.core.component.dataspreadsheet;

import java.awt.Component;
import java.io.IOException;
import java.net.URI;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.io.file.excel.FileExcelWriter;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.component.swingutil.SimpleTaskMonitor;
import ru.telbeza.core.foundation.io.excel.ExcelXLSImporter;
import ru.telbeza.utils.Translator;

/**
 * class to export a sample set to a spreadsheet.
 * 
 */
public class SampleSetExporter {

	/**
	 * Panel for dialog box of the export method 
	 */
	private Component panel_;
	
	/**
	 * Task monitor for export method 
	 */
	private SimpleTaskMonitor taskMonitor_;
	
	/**
	 * The writer that is in charge of dumping the data into the xls file
	 */
	private FileExcelWriter writer_ ;
	
	/**
	 * progression trracker
	 */
	final ProgressTracker tracker_;
	
	/**
	 * Logger for this class
	 */
	private static final Logger LOG = Logger.getLogger(ExcelXLSImporter.class);
	
	/**
	 * Constructor
	 * @param parent panel to display infos	 
	 */
	public SampleSetExporter( Component parent ) {
		this.panel_ = parent;
		this.tracker_ = new ProgressTracker(Translator.translate("EXPORTING_SAMPLESET") + " ...");
		
	}
	
	
	
	/**
	 * Export method
	 * 
	 * @param sampleset the sample set to be exported
	 * @param uri the output file
	 * 
	 * @return exit status of export process
	 */	
	public Status doExport(final SampleSet sampleset, final URI uri ) {
		// A null sample set gives the initializing status, and no file is opened.
		if (sampleset == null  )
			return Status.fromInitializing();
		
		writer_ = new FileExcelWriter(tracker_);
		// init opens the output file; on failure the status is returned before any thread or
		// dialog is started.
		Status status = writer_.init(uri); // all the initialisation is done when we open the file
		if(status.hasFailed())
			return status;
		
		// With a parent component the dump runs on a separate thread under a task monitor, and the
		// returned status only reflects init, not the dump result.
		if( panel_ != null ) {
			taskMonitor_ = new SimpleTaskMonitor(panel_, Translator.translate("EXPORTING_SAMPLESET"), tracker_);
			Runnable exportingTask = taskMonitor_.wrapTask(new Runnable(){
				public void run(){
					try {
						writer_.dump(sampleset) ;
						
						// Shown only when dump does not throw; an IOException is logged and
						// reported to the user in an error dialog.
						JOptionPane.showMessageDialog(panel_,
								Translator.translate("THE_SAMPLESET_HAS_BEEN_EXPORTED_SUCESSFULLY"),
								Translator.translate("EXPORTING_SAMPLESET"),
								JOptionPane.INFORMATION_MESSAGE);
						
					} catch (IOException e) {
						LOG.error("Impossible to dump the sampleset when exporting :" + uri.toString(), e);
						JOptionPane.showMessageDialog(panel_,
								Translator.translate("IMPOSSIBLE_TO_DUMP_THE_SAMPLESET_WHEN_EXPORTING") + " :" + uri.toString(),
								Translator.translate("EXPORTING_SAMPLESET"),
								JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			Thread exportingThread = new Thread(exportingTask,"Exporting Sampleset") ;
			exportingThread.start() ;
		}
		else { // dump the data
			// Without a parent the dump runs on the calling thread, and its status replaces the
			// init status.
			try {
				status = writer_.dump(sampleset) ;
			} catch (IOException e) {
				String message = Translator.translate("IMPOSSIBLE_TO_DUMP_THE_SAMPLESET_WHEN_EXPORTING") + " :" + uri.toString();
				LOG.error(message, e);
				// Marks the failure as an IO error in the status that is returned.
				status.setFailure(message, Status.IO_ERROR);
			}
		}
		return status;
	}	
	
}
