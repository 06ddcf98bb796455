/*
 * Holds the shared flow of the table-import dialogs, and subclasses supply the importer, the mask
 * defaults and the component wiring. start takes a FileChooserImport from the activation message,
 * builds tableImporter_ through createImporter, loads the first preview page and shows the mask.
 * The preview is paged ten rows at a time by next and previous. ok reads the row ranges, runs the
 * importer in a background task, then on the UI side validates titles and first cells. It asks for
 * a unique table name and passes the vectors to AsproModel.importAspro. file_, tableImporter_,
 * typeOfTable_ and stringChangeBlank_ are shared between these steps, so start must run before any
 * handler.
 */
package ru.telbeza.planner.component.aspro.controllers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.BackgroundTaskI;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.component.swingutil.SimpleTaskMonitor;
import ru.telbeza.core.foundation.component.swingutil.SwingUtil;
import ru.telbeza.core.foundation.io.GeoImporter;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.common.SubController;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.util.FileChooserImport;
import ru.telbeza.utils.Translator;

public abstract class ImportTableController extends SubController implements SubscriberI{
		
	private static final Logger LOG = Logger.getLogger(ImportTableController.class);
 
    /**
     * model
     */
    protected AsproModel _model = null;

	
	/**
	 * These two values are the table type passed to checkChildUnicity and importAspro.
	 */
	public static final String PROFILES="profiles";
	public static final String TAPES="tapes";
    /**
     * choose
     */
    protected FileChooserImport choose_=null;

    /**
     * file_
     */
    protected File file_=null;
    
    /**
     * format_
     */
    protected String format_=null;
    
    /**
     * stringChangeBlank_
     */
    protected String stringChangeBlank_ = "_";
    
    /**
     * typeOfTable_ : TAPE / PROFILE
     */
    protected String typeOfTable_ = PROFILES;
    
    /**
     * typeSeparator_ : cell separator
     */
    protected String typeSeparator_ = null ;
    
    /**
     * Zero-based row bounds taken from the one-based text fields; toDIndex is -1 when the data end
     * field is empty.
     */
    protected int fromDIndex = 0;
    protected int toDIndex = 0;
    protected int fromHIndex = 0;
    protected int toHIndex = 0;
    
    /**
     * Created in initImporter by the subclass, and used by every later step.
     */
    protected GeoImporter tableImporter_;

    /**
     * curindex_ is the one-based preview page; next stops when it reaches maxIndex_, the row count
     * reported by the importer.
     */
    private int curindex_=0;
    private int maxIndex_=0;
    
    
    /**
     * Constructor
     */
    public ImportTableController(GDContext ctx, AsproModel model, String parentMaskName, Class<?> guiClass)
    {
    	super(ctx,parentMaskName, guiClass);
    	_model = model;
    }
    
    public boolean start()
    {
        try
        {
            Message msg = getActivationMessage();
            choose_ = (FileChooserImport)msg.getUserData();
            file_ = choose_.getSelectedFile();
            format_ = choose_.getExcelType();
            // When the importer cannot be set up, the controller logs the error, passivates and
            // reports false without showing the mask.
            Status message = initImporter();
            if (message.hasFailed())
            {
                LOG.error(message.getShortMsg());
                passivate();
                return false;
            }
            // The preview text is already in place from initParameters, so the mask is shown
            // populated.
            initMask();
            getMask().show();
            return true;
        }
        catch (Exception ex)
        {
            LOG.error("ImportTableController not started", ex);
            return false;
        }
    }
   
    
    abstract void initMask();
      
    abstract GeoImporter createImporter(File file);

    
    protected Status initImporter()
    {
    	// The importer must exist before initParameters asks it for the row count.
    	tableImporter_ = createImporter(file_);
    	return initParameters();
    }
    
    protected Status initParameters()
    {
			curindex_ = 1;
			maxIndex_ = tableImporter_.getRowCount(file_);
		// A file with zero readable rows yields an error status naming the file, and start then
		// aborts.
		if (maxIndex_==0)
		   return Status.fromError(Translator.translate("IMPOSSIBLE_TO_READ_FILE") + " : " + file_);
        String text = buildTextFromData();
        JTextArea textArea = (JTextArea)getMask().getComponent("TEXT_DATA");
        textArea.setText(text);
        return Status.fromSuccess();      
    }

    
    /**
     * 
     * Reads the parameters from the mask.
     */
    protected void getParametersFromUI() {
        
        JTextField fromHeadertf =((JTextField)getMask().getComponent("FROM_HEADER_TEXT"));
        JTextField toHeadertf = ((JTextField)getMask().getComponent("TO_HEADER_TEXT"));
        JTextField fromDatatf = ((JTextField)getMask().getComponent("FROM_DATA_TEXT"));
        JTextField toDatatf = ((JTextField)getMask().getComponent("TO_DATA_TEXT"));
        
        // Field text "1" becomes index 0; text that is not a number makes parseInt throw before
        // any import starts.
        fromHIndex = Integer.parseInt(fromHeadertf.getText())-1;
        toHIndex = Integer.parseInt(toHeadertf.getText())-1;
        fromDIndex = Integer.parseInt(fromDatatf.getText())-1;
        toDIndex = toDatatf.getText().isEmpty() ?  -1 : Integer.parseInt(toDatatf.getText()) - 1;
        tableImporter_.getDataToTransfert().setHeaderFromTo(fromHIndex, toHIndex);
        tableImporter_.getDataToTransfert().setDataFromTo(fromDIndex, toDIndex);
  }
      
    /**
     * 
     * Method here is called when ok button is pressed.
     * @param message
     */
    public void ok(Message message) {

    	// Parameters are read here on the event thread, before the background task touches the
    	// importer.
    	getParametersFromUI();
        Container parent = (Container) getMask().getRootComponent();
        
        ProgressTracker tracker = new ProgressTracker(Translator.translate("IMPORTING_DATA") + " ...");		
		SimpleTaskMonitor taskMonitor = new SimpleTaskMonitor(parent, Translator.translate("IMPORTING_DATA") + ": " + file_.getName(), tracker);        
        // A final copy lets the anonymous task capture the tracker.
        final ProgressTracker ftracker = tracker;
        taskMonitor.startBackgroundTask(new BackgroundTaskI()
		{
			@Override
			public String getName()
			{
				return Translator.translate("EXCEL_IMPORT");
			}

			// Импорт в фоновом потоке, при ошибке закрытие диалога
			@Override
			public void doBackgroundWork()
			{
				// Runs off the event thread; on failure the dialog is closed through
				// invokeLaterInEDT, because Swing components must be touched on the event thread.
				Status status = tableImporter_.execute(ftracker);
				if (status.hasFailed())
				{
					SwingUtil.invokeLaterInEDT(new Runnable()
					{
						@Override
						public void run()
						{
							passivate();
						}
					});
				}
				else
				{
					tableImporter_.finalize(true);
				}
				
			}

			@Override
			public void doUIWork()
			{
				// Validation may show confirmation or error dialogs; the model is called only when
				// it passes, while the warning dialog and passivate follow either way.
				boolean status = validImportExcel();
					if ((status))
				{
					callServer();
				}	
				Status importStatus = ftracker.getStatus();
		        if (importStatus.getWarningType()!=null) {
		            // The detailed HTML text is preferred and the short message is the fallback,
		            // and the JLabel renders the HTML.
		            String msg = importStatus.getDetailedHTMLMsg() == null ? importStatus.getShortMsg() : importStatus.getDetailedHTMLMsg();

		            JLabel label = new JLabel(msg);
		            label.setFont(label.getFont().deriveFont(Font.PLAIN));
		            JOptionPane.showMessageDialog(parent, label, 
		                    Translator.translate("IMPORT_HAS_GENERATED_WARNINGS"), JOptionPane.WARNING_MESSAGE);
		        }
		        passivate();
			}
		});		
    }
    
    /**
     * 
     * Permet d'annuler le choix.
     */
    public void cancel(Message message) {
        passivate();
    }
    
    /**
     * 
     * Method here is called when next button is pressed.
     * @param message
     */
    public void next(Message message) {
        // Moves one preview page forward and redraws the text area.
        if (curindex_<maxIndex_) {
            curindex_++;
            String text = buildTextFromData();
            JTextArea textArea = (JTextArea)getMask().getComponent("TEXT_DATA");
            textArea.setText(text);
        }
    }
    
    /**
     * 
     * Method here is called when prev button is pressed.
     * @param message
     */
    public void previous(Message message) {
        // Page 1 is the lowest page, so previous does nothing there.
        if (curindex_>=2) {
            curindex_--;
            String text = buildTextFromData();
            JTextArea textArea = (JTextArea)getMask().getComponent("TEXT_DATA");
            textArea.setText(text);
        }
    }
    
    public void to(Message message) {
        ActionEvent e = (ActionEvent) message.getUserData();
        JCheckBox cb = (JCheckBox) e.getSource();
        // Both checkboxes share this handler, and the checkbox name picks which TO/FROM field pair
        // it acts on.
        JTextField tf = cb.getName().equals("TO_HEADER_CHECKBOX") ? 
           (JTextField) getMask().getComponent("TO_HEADER_TEXT") : (JTextField) getMask().getComponent("TO_DATA_TEXT");
        JTextField fromtf =	cb.getName().equals("TO_HEADER_CHECKBOX") ? 
           (JTextField) getMask().getComponent("FROM_HEADER_TEXT") : (JTextField) getMask().getComponent("FROM_DATA_TEXT");
           
        boolean state  = cb.isSelected();   
        String ovalue = cb.getName().equals("TO_HEADER_CHECKBOX") ? "1" : "";
        // Checking copies the FROM value into the TO field and enables it; unchecking resets
        // header to "1" and data to "" (to the end) and disables the field. Example: checking the
        // data box while FROM_DATA holds "2" sets TO_DATA to "2".
        String value = state ? fromtf.getText() : ovalue;
        tf.setText(value);
        tf.setEditable(state);
        tf.setEnabled(state);
    }

    private String buildTextFromData() {
        /*
         * Met à jour la zone de test a partir des données lues avec excel.
         */
        int firstdataindex = (curindex_-1)*10;
        // Page n covers rows (n-1)*10 up to the row count or ten rows on; page 3 of a 25-row file
        // reads 20 to 25.
        int lastIndex = firstdataindex+10>tableImporter_.getRowCount(file_)?tableImporter_.getRowCount(file_):firstdataindex+10;
        StringBuffer samples = new StringBuffer();
        Status status = tableImporter_.readSamples(file_, samples, firstdataindex, lastIndex);
        // A failed read puts the error message in the preview in place of the samples.
        return status.hasFailed() ? status.getShortMsg() : samples.toString();
    }

    /**
     * Verifie si des titres (libelles) lus dans le fichier excel sont identiques.
     * Informe si des titres sont identiques et demande l'arret ou la poursuite du traitement.
     * 
     * @return
     */
    protected boolean checkLabels() {
        String message = null;
        boolean status = true;
        String[] titles = tableImporter_.getDataToTransfert().getTitlesArray();
        int cptr = 0;
        String text1 = "";
        // Counts every equal pair of titles, so three identical titles give a count of 3; text1
        // keeps the first duplicated title found.
        for ( int j = 0; j < titles.length-1; j++)
        {
            String text = titles[j];
            for ( int k = j+1; k < titles.length; k++)
            {
                String text2 = titles[k];
                if( (text).equals(text2) )
                {
                    if ( cptr == 0 )
                    {
                        text1 = text;
                    }
                    cptr++;
                }
            }
        }
        if (cptr > 0)
        {
            message = Translator.translate("ERROR_U_HAVE") + " "+ cptr + " "+Translator.translate("DUPLICATE_REGISTERS_LABELS_FIRST_ONE_IS")+" \"" + text1 + "\"   " + Translator.translate("STILL_CONTINUE");
            int val = JOptionPane.showConfirmDialog((Component)getMask().getRootComponent(), message, Translator.translate("WARNING"), JOptionPane.YES_NO_OPTION);
            // Any answer but Yes, including closing the dialog, stops the import.
            if(val != JOptionPane.YES_OPTION){status = false;}
        } 
        return status;
    }

    /**
     * 
     * @return boolean
     */
    protected boolean validImportExcel() {
       boolean status = true;
    	
        // Recuperation de la chaîne en remplacement d'espace.
        JTextField  replaceBlank = ((JTextField)getMask().getComponent("REPLACE_BLANK_TEXTFIELD"));
        // Reloads the replacement string from the field, overwriting any value a subclass set.
        if (replaceBlank!=null)
        	stringChangeBlank_=replaceBlank.getText();
        // Recherche des doublons
		status = checkLabels();
        if(!status)
            return status;

         status = checkFirstRegistries();
        if(!status)
            return status;
        return status;
    }
   
    /**
     * 
     * Makes a verification on first registry.
     * @return
     */
    public boolean checkFirstRegistries() {
        String[] rows = tableImporter_.getDataToTransfert().getDataRows();
        HashMap<String, String> regMap = new HashMap<String, String>();
        String message = "Ok";
        // Stops at the first row whose first cell is missing, equals the cell separator or repeats
        // an earlier one. Duplicates are compared on the text as read, before blanks are replaced.
        // The reported row number is the zero-based i.
        for (int i=0;i<rows.length;i++) {
            String row = rows[i];
            String[] cells =tableImporter_.getDataToTransfert().getDataCells(row);
            if(cells.length==0)
            {
                message = Translator.translate("ROW") + i + " " + Translator.translate("IS_AN_EMPTY_ROW");
                break;
            }
            String reg1 = cells[0];
            if(reg1 == null || reg1.equals("") || reg1.equals(tableImporter_.getDataToTransfert().getCellSeparator()))
            {
                message = Translator.translate("REGISTER1_EMPTY_FIELD") + " ";
                break;
            }
            if(reg1.indexOf(' ')>=0)
				replaceBlankInCell(i, 0);
            if (regMap.containsKey(reg1))
            {
                message = Translator.translate("REGISTER1_ALREADY_EXISTS") + ": " + reg1 ;
                break;
            }
            regMap.put(reg1,reg1);
        }
        // "Ok" serves as the no-error marker, and any other text is shown as an error and returns
        // false.
        if (!message.equals("Ok"))
        {
            JOptionPane.showMessageDialog((Component)getMask().getRootComponent(), message, Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * 
     * Replaces the blanks of the given cell with the replacement string.
     * @param rowIndex
     * @param cellIndex
     */
private void replaceBlankInCell(int rowIndex, int cellIndex) {
	String[] rows = tableImporter_.getDataToTransfert().getDataRows();
	String[] cells = tableImporter_.getDataToTransfert().getDataCells(rows[rowIndex]);
	String cell = cells[cellIndex];
	// Uses the importer's string separator, so "A B" becomes "A_B" with "_" and "AB" with an empty
	// separator.
	if(cell!=null && cell.indexOf(' ')>=0)
		cells[cellIndex]=cell.replace(" ", tableImporter_.getDataToTransfert().getStringSeparator());
	// Maj de la data table
	tableImporter_.getDataToTransfert().replaceDataRow(tableImporter_.getDataToTransfert().buildRow(cells), rowIndex);
	
}
    
    /**
     * 
     * Calls the server.
     */
     protected void callServer()
     {
       ProjectData projectData = getProjectData();
       String fname = file_.getName();
       // The table name is the file name less as many trailing characters as the format string
       // has.
       if (tableImporter_.getDataToTransfert().getFormat()!=null)
           fname = fname.substring(0,fname.length() - tableImporter_.getDataToTransfert().getFormat().length());

       Node parentNode = projectData.getParent(_model.getNode());
       int checkstat = projectData.checkChildUnicity(parentNode, "table", typeOfTable_,fname);
       
       // Codes -3 and -1 from checkChildUnicity mark a name that already exists; each gets its own
       // notice before the rename loop.
       if (checkstat==-3)
       {
    	   JOptionPane.showMessageDialog((Component)getMask().getRootComponent(), Translator.translate("ERROR_THIS_TAPES_TABLE_ALREADY_EXISTS"),
               Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
       }
            
        else if (checkstat==-1)
       {
           JOptionPane.showMessageDialog((Component)getMask().getRootComponent(), Translator.translate("ASPRO_TABLE_EXISTS_FOR_LEVEL_MSG"),
               Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
        }
        
       // Keeps asking for a new name until the check stops returning -3 or -1.
       while (checkstat==-3 || checkstat == -1)
        {
            
			// Cancelling the input gives null, which stops the import.
			fname = JOptionPane.showInputDialog((Component)getMask().getRootComponent(), 
                    Translator.translate("ENTER_NEW_NAME"), fname);            
			if (fname == null)
				return;
			checkstat = projectData.checkChildUnicity(parentNode, "table", typeOfTable_, fname);
        }           
            String filePath = file_.getAbsolutePath();
            Vector<String> names = tableImporter_.getDataToTransfert().buildInfoVector();
            Vector<String> descriptions = tableImporter_.getDataToTransfert().buildTitlesVector();
            Vector<Vector<String>> datas = tableImporter_.getDataToTransfert().buildDataVectors();
            
            // Empty register names are filled before the model receives them.
            pouplateRegisterNamesIfEmpty(names);
            
         _model.importAspro(filePath, fname, typeOfTable_, names, descriptions, datas);
         
         	
     }

     /**
      * 
      * Method here is called when onClose method is called.
      * @param message
      */
     public void onClose(Message message) {
    	  WindowEvent e =(WindowEvent)message.getUserData();
          // Only the closing event passivates; other window events are ignored.
          if(e.getID()==WindowEvent.WINDOW_CLOSING)
        	  passivate();
     }
     
	public void receive(Message message)
	{
	}


	/**
	 * Returns null here; each concrete dialog overrides it with its own mask name.
	 */
	@Override
	public String getRootMaskName()
	{
		return null;
	}


	@Override
	public void addTargetActions()
	{
	}
	
	/**
	 * Gives each empty name "R" plus its one-based position, so ["A","",""] becomes
	 * ["A","R2","R3"]; setElementAt replaces in place and leaves the size unchanged during
	 * iteration.
	 */
	private void pouplateRegisterNamesIfEmpty(Vector<String> names)
	{	
		int index=1;
		for (String name:names)
		{			
			if (name.isEmpty())
			{
				name = name +  "R" + Integer.toString(index);	
				names.setElementAt(name, index-1);
			}
			index++;
		}
		
	}
}
