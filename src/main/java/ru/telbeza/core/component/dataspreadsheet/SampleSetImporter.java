package ru.telbeza.core.component.dataspreadsheet;

import java.awt.Component;
import java.net.URI;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.io.SampleSetGetter;
import ru.telbeza.core.business.io.file.excel.FileExcelReader;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.component.swingutil.SimpleTaskMonitor;
import ru.telbeza.utils.Translator;

/**
 * class to import a sample set from a spreadsheet.
 * 
 */
public class SampleSetImporter implements SampleSetGetter {

	/**
	 * Panel for dialog box of the import method 
	 */
	private Component panel_;
	
	/**
	 * Task monitor for import method 
	 */
	private SimpleTaskMonitor taskMonitor_;
	
	/**
	 * The reader to open the file and import the data
	 */
	private FileExcelReader reader_ ;
	
	/**
	 * Constructor
	 * @param parent panel to display infos	 
	 */
	public SampleSetImporter( Component parent ) {
		this.panel_ = parent;
	}
	
	
	/**
	 * Import method
	 * 
	 * @param uri the file descriptor for the excel
	 * @param tracker a tracker for the progression (can be null)
	 * 
	 * @return exit status of import process
	 */	
	public Status doImport( URI uri, final ProgressTracker tracker) {
		// The reader is created once and reused, so each call re-inits the same reader with the
		// new URI.
		if (reader_ == null)
			reader_ = new FileExcelReader();
		
		Status status = reader_.init(uri);
		if(status.hasFailed())
			return status;
					
		// With a parent the read happens on a background thread; the returned status is only the
		// init result, and getSampleSet may return nothing until that thread ends.
		if( panel_ != null ) {
			// Without a caller tracker a fresh one is created so the task monitor always has
			// something to watch.
			if (tracker == null) {
				final ProgressTracker tracker2 = new ProgressTracker(Translator.translate("EXPORTING_SAMPLESET") + " ...");
				taskMonitor_ = new SimpleTaskMonitor(panel_, Translator.translate("EXPORTING_SAMPLESET"), tracker2);
										
				Runnable exportingTask = taskMonitor_.wrapTask(new Runnable(){
			
					public void run(){
						reader_.execute( tracker2 ) ;
					}
		
				});
			
			Thread exportingThread = new Thread(exportingTask,"Exporting Sampleset") ;
				exportingThread.start() ;			
			}
			else {
				taskMonitor_ = new SimpleTaskMonitor(panel_, Translator.translate("EXPORTING_SAMPLESET"), tracker);
											
				Runnable exportingTask = taskMonitor_.wrapTask(new Runnable(){
			
					public void run(){
						reader_.execute( tracker ) ;
					}
		
				});
			
				Thread exportingThread = new Thread(exportingTask,"Exporting Sampleset") ;
				exportingThread.start() ;			
			}
		}
		
		else { // read the data
			// Without a parent the read runs synchronously with no tracker, and its status is
			// returned.
			status = reader_.execute( null ) ;

		}
		
		return status;
	}


	/**
	 * @return the tracker
	 */
	public ProgressTracker getTracker() {
		// Null until doImport has been called at least once.
		return reader_ != null ? reader_.getTracker() : null ;
	}


	@Override
	public SampleSet getSampleSet() {
		return reader_ != null ? reader_.getSampleSet() : null ;
	}	
	
}
