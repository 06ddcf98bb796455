/*
 * Provides a Ctrl+D command that duplicates the resources selected in a data board. The builder
 * checks whether a context's URI selection can be duplicated and wraps it in a command. Running
 * the command first finds a free copy name for each resource by probing candidate URIs. It then
 * shows the source and proposed names in an editable spreadsheet inside a dialog. The copies are
 * made only when the dialog's validator runs, and it reads the same lists the spreadsheet edits.
 */
package ru.telbeza.core.component.databoard.command;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.io.protocols.sds.SdsDBConfig;
import ru.telbeza.core.business.io.protocols.sds.SdsDatasetResourceHandler;
import ru.telbeza.core.business.io.protocols.sds.SdsURIConfig;
import ru.telbeza.core.business.io.protocols.sds.SdsURIEncoder;
import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.spreadsheet.DynamicTableModelI;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.Style;
import ru.telbeza.core.component.spreadsheet.TableStyle;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.StandardToolbar;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.component.genericdialog.ValidatorI;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.toolkit.gui.HTMLToolTipBuilder;
import ru.telbeza.utils.Translator;

public class DuplicateCommandBuilder extends CommandBuilder{
	/** Class logger */
	private static final Logger LOGGER = Logger.getLogger(DuplicateCommandBuilder.class);
	/**
	 * Parameter types requested from the context, in this order; index 0 of the returned array is
	 * the selection and index 1 is the data board.
	 */
	private static Class[] formalParam = {SelectionI.class, DataBoard.class};
        /**
         * Schemes accepted by isApplicableTo, matched against the lowercased scheme of the first
         * selected URI; the translated entries also let localized scheme names pass.
         */
        private static List<String> AVAILABLE_PROTOCOLS = Arrays.asList(new String[]{"file","xps",Translator.translate("Xps"),"sds",Translator.translate("Sds")});
	/**
	 * Command over the selected URIs that cannot be undone; execute only prepares names and opens
	 * the dialog, and the copying happens in the dialog's validator.
	 */
	private static class MultiDuplicateCommand implements CommandI,ClipboardOwner
	{
		  private DataBoard   dataBoard_;		  
                    /**
                     * Source URIs in selection order; position j here also indexes the name, ident
                     * and copied arrays built from them.
                     */
                    private URI[] 	 urisSource_;
		public MultiDuplicateCommand(URI[] uris, DataBoard dataBoard)
		{
		  urisSource_    = uris;
		  dataBoard_     = dataBoard;		  
		}
		@Override
		public Status execute()
		{
                       // Filled in parallel with urisSource_ by buildAllCopyName; if that fails,
                       // its status is returned at once and no dialog is shown.
                       URI[] newuris = new URI[urisSource_.length];
                       Status st = buildAllCopyName(urisSource_ , newuris);
                       if(!st.isOK())
                           return st;
                        ArrayList<String> sourceNames = new ArrayList<String>();
                        // For each source, reads the value of the property its handler names for
                        // duplication, so the first table column shows the original names.
                        for(int j = 0; j < urisSource_.length ; j ++){
                            URIConfig uricfg = IOBuilder.instance().getURIEncoder(urisSource_[j]).decode(urisSource_[j]);
                            ResourceHandlerI h;
                            try {
                                h = IOBuilder.instance().getResourceHandler(urisSource_[j]);
                            } catch (IOException e) {
                                LOGGER.error(e);
                                return Status.fromException(e);
                            }
                            String pName = h.getPropertyToChangeForDuplicate();
                            String value = (String)uricfg.getProperty(pName);
                            sourceNames.add(value);
                        }

                        ArrayList<String> copyNames = new ArrayList<String>();
                        ArrayList<String> newIdents = new ArrayList<String>();
                        // Decodes each proposed copy URI back into its suffixed name and Ident,
                        // such as "data_copy_1"; these lists become the editable columns of the
                        // table.
                        for(int j = 0; j < newuris.length ; j ++){
                            URIConfig uricfg = IOBuilder.instance().getURIEncoder(newuris[j]).decode(newuris[j]);
                            ResourceHandlerI h;
                            try {
                                h = IOBuilder.instance().getResourceHandler(newuris[j]);
                            } catch (IOException e) {
                                LOGGER.error(e);
                                return Status.fromException(e);
                            }
                            String pName = h.getPropertyToChangeForDuplicate();
                            String value = (String)uricfg.getProperty(pName);
                            String newIdent = (String)uricfg.getProperty("Ident");
                            copyNames.add(value);
                            newIdents.add(newIdent);
                        }
                        // The dialog is parented to the top-level window that holds the data
                        // board's GUI.
                        Container parent = ((JComponent)dataBoard_.getGUI()).getTopLevelAncestor();
                        displayNewNames(parent,sourceNames, copyNames, newIdents);
                       // Success here only means the dialog was opened; copy failures are reported
                       // from inside the validator.
                       return Status.fromSuccess();
		}


		@Override
		public boolean isUndoable() {
		  return false;
		}

		@Override
		public Status undo() {
		  return Status.fromSuccess();
		}

		@Override
		public Object[] getInput() {
		  // The array is wrapped so the input is a single element.
		  return new Object[]{urisSource_};
		}

		@Override
		public Object getOutput() {
		  return null;
		}

		@Override
		public void lostOwnership(Clipboard clipboard, Transferable contents) {
		  LOGGER.debug("Clipboard contents replaced");        
		}
                
                /**
                 * Builds a table model over the three lists, shows it in a spreadsheet inside a
                 * dialog, and installs a validator that copies each resource. The lists are passed
                 * by reference, so edits made through setValueAt are what validate reads later.
                 */
                private void displayNewNames(final Container parent,final List<String> sourceName, final List<String> newNames,final List<String> newIdents) {

                    // Anonymous model whose structural operations (inserting, deleting or renaming
                    // columns and rows, listeners) do nothing, so rows and columns stay fixed and
                    // only cell values change.
                    DynamicTableModelI tableModel = new DynamicTableModelI(){

                        @Override
                        public void changeColumnName(int columnIndex, String newColumnName) {

                        }

                        @Override
                        public void deleteColumnsAt(int[] index) throws DataAccessException {

                        }

                        @Override
                        public void deleteRowsAt(int[] index) {

                        }

                        @Override
                        public int insertColumnsAt(int index, int nbColumns, Class types) {
                            return 0;
                        }

                        @Override
                        public void insertRowsAt(int index, int nbRows) {

                        }

                        @Override
                        public boolean isOneColumnReadOnly() {
                            return true;
                        }

                        @Override
                        public boolean isReadOnlyColumn(int indexCol) {
                            return (indexCol == 0);
                        }

                        @Override
                        public void addTableModelListener(TableModelListener l) {

                        }

                        @Override
                        public Class<?> getColumnClass(int columnIndex) {
                            return String.class;
                        }

                        @Override
                        public int getColumnCount() {
                            // The Ident column is shown only when the first URI's scheme is xps or
                            // its translated name. With other schemes the table has two columns,
                            // but idents from newIdents are still applied during validation.
                            if(urisSource_[0].getScheme().toLowerCase().equals("xps") || urisSource_[0].getScheme().toLowerCase().equals(Translator.translate("Xps")))
                                return 3;
                            else
                                return 2;
                        }

                        @Override
                        public String getColumnName(int columnIndex) {
                            // Column 2 exists only in the three-column case; column 0 holds the
                            // source value and column 1 the proposed duplicate value.
                            if(columnIndex == 2)
                                return Translator.translate("IDENT");
                            else
                                return ((columnIndex == 0) ? Translator.translate("VALUE") :Translator.translate("DUPLICATE_VALUE"));
                        }

                        @Override
                        public int getRowCount() {
                            // There is one row per selected URI, matching the sizes of newNames
                            // and newIdents.
                            return sourceName.size();
                        }

                        @Override
                        public Object getValueAt(int rowIndex, int columnIndex) {
                            if(columnIndex==2)
                                return newIdents.get(rowIndex);
                            else{
                               List<String> list = (columnIndex == 0) ? sourceName : newNames;
                               return list.get(rowIndex);
                            }
                        }

                        @Override
                        public boolean isCellEditable(int rowIndex, int columnIndex) {
                            return columnIndex != 0;
                        }

                        @Override
                        public void removeTableModelListener(TableModelListener l) {
                        }

                        @Override
                        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                            // Writes the edit into the shared list in place; the cast relies on
                            // cells holding Strings, as getColumnClass declares.
                            if(columnIndex==2)
                                newIdents.set(rowIndex, (String) aValue);
                            else{
                                List<String> list = ((columnIndex == 0) ? sourceName : newNames);
                                list.set(rowIndex, (String) aValue);
                            }
                        }
                    };



                    SpreadSheet spreadsheet = new SpreadSheet(parent, tableModel);
                    spreadsheet.setAutoResizeModeTable(JTable.AUTO_RESIZE_ALL_COLUMNS);
                    // Columns stretch to the dialog width, and selection is limited to one
                    // contiguous block of rows.
                    spreadsheet.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);


                    TableStyle style = new TableStyle();
                    style.setStyleProperty("Horizontal alignment", Style.AlignmentProperties.Left);
                    spreadsheet.getAccessor().getRenderable().setTableStyle(style);
                    spreadsheet.setVisible(true);

                    // Adds the standard spreadsheet toolbar above the table, bound to the same
                    // model and accessor.
                    StandardToolbar stdToolbar = new StandardToolbar((Container) spreadsheet.getGUI(), spreadsheet.getTableModel(), spreadsheet.getAccessor());
                    spreadsheet.registerPlugin(stdToolbar, SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR, true);



                    Component panel = spreadsheet.getGUI();
                    final SimpleDialog dialog = new SimpleDialog(parent, false, true);
                    dialog.setTitle(Translator.translate("PLEASE_ENTER_A_NEW_NAME"));
                    dialog.setContent(panel);
                    // These strings serve both as property keys of the config asked for SDS
                    // resources and as the starting project and site values in validate.
                    final String label_xps_location = "Project";
                    final String site_ident = "Site";
                    // Remembers which resources were already copied, so a later confirmation
                    // only copies the remaining ones.
                    final boolean[] copied = new boolean[urisSource_.length];

                    dialog.setValidator(new ValidatorI() {

                                            @Override
                                            public boolean validate() {
                                                    // Retrieve info
                                                        String[] namesArray = newNames.toArray(new String[newNames.size()]);
                                                        // Snapshot of names and idents taken at validation
                                                        // time, including user edits; entry j matches
                                                        // urisSource_[j].
                                                        String[] identArray = newIdents.toArray(new String[newIdents.size()]);
                                                        String projectName = label_xps_location;
                                                        String siteName = site_ident;
                                                        ResourceHandlerI h;
                                                        // Copies the resources in order. On an error it
                                                        // returns false at that resource, and the copied
                                                        // flags let a later validation resume past the ones
                                                        // already done.
                                                        for(int j = 0; j < urisSource_.length;j++){
                                                            try {		
                                                                                    // Stops if the current thread's interrupted flag is
                                                                                    // set; Thread.interrupted also clears that flag.
                                                                                    if (Thread.interrupted()) return false;

                                                                                    try {	
                                                                                            h = IOBuilder.instance().getResourceHandler(urisSource_[j]);
                                                                                    }
                                                                                    catch (IOException e) {
                                                                                            LOGGER.error(e);
                                                                                            return false;
                                                                                    }
                                                                                    // For SDS datasets, project location and site are
                                                                                    // asked once, while handling the first URI,
                                                                                    // prefilled from that URI's DB config and site.
                                                                                    // Every SDS handler then gets that same answer
                                                                                    // through setData.
                                                                                    if(h instanceof SdsDatasetResourceHandler){
                                                                                        if(j == 0){
                                                                                            SdsURIConfig uriCfg = (SdsURIConfig) SdsURIEncoder.instance().decode(urisSource_[j]);
                                                                                            DBConfig cfg = DataBaseManager.instance().getDBConfig(urisSource_[j]);
                                                                                            String logger = uriCfg.getSite();
                                                                                            String projectNameCUR = ((SdsDBConfig)cfg).getLocation(); 
                                                                                            StaticConfig config = new StaticConfig();
                                                                                            config.setProperty(projectName, projectNameCUR, PropertyTypes.STRING);
                                                                                            config.setProperty(siteName, logger, PropertyTypes.STRING);
                                                                                            Container ancestor = null;
                                                                                            ConfigI answer = ConfigDialogs.askCustomConfig(ancestor, Translator.translate(projectName), config);
                                                                                            // Cancelling the config dialog makes validation
                                                                                            // succeed without copying anything.
                                                                                            if(answer == null)return true;
                                                                                            siteName = (String)answer.getProperty(siteName);
                                                                                            projectName = (String) answer.getProperty(projectName);
                                                                                        }
                                                                                        ((SdsDatasetResourceHandler)h).setData(projectName, siteName);
                                                                                    }
                                                                                    if (copied[j]) continue;
                                                                                    URIEncoderI uriEncoder = IOBuilder.instance().getURIEncoder(urisSource_[j]);
                                                                                    URIConfig uriconfig = uriEncoder.decode(urisSource_[j]);
                                                                                    String pName = h.getPropertyToChangeForDuplicate();
                                                                                    // The target is rebuilt from the source URI with the
                                                                                    // edited name and ident, not taken from the URIs
                                                                                    // proposed in execute, so user edits win; changing
                                                                                    // "data_copy_1" to "archive" copies to a URI whose
                                                                                    // property holds "archive".
                                                                                    uriconfig.setProperty(pName, namesArray[j]);
                                                                                    uriconfig.setProperty("Ident", identArray[j]);
                                                                                    URI newuri = uriEncoder.encode(uriconfig);
                                                                                    h.copyDataResourceTo(newuri);
                                                                                    copied[j] = true;
                                                                                    // After a successful copy, the database that owns
                                                                                    // the new URI is told its content changed.
                                                                                    DBConfig dbConfig = DataBaseManager.instance().getDBConfig(newuri);
                                                                                    DataBase dataBaseDest = DataBaseManager.instance().getDataBase(dbConfig);
                                                                                    dataBaseDest.notifyContentHasChanged();

                                                                    }
                                                                    catch (IOException e)
                                                                    {
                                                                            // On an IOException the message is shown in an error
                                                                            // dialog, the source database is told its content
                                                                            // changed, and validation fails, leaving later
                                                                            // resources uncopied.
                                                                            JOptionPane.showMessageDialog(dataBoard_.getGUI().getParent(), HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(Translator.translate("DUPLICATE_ERROR"), e.getMessage()), Translator.translate("CAN_NOT_DUPLICATE"), JOptionPane.ERROR_MESSAGE);
                                                                            DBConfig dbConfig = DataBaseManager.instance().getDBConfig(urisSource_[j]);
                                                                            DataBase dataBaseSrc = DataBaseManager.instance().getDataBase(dbConfig);
                                                                            dataBaseSrc.notifyContentHasChanged();
                                                                            return false;				
                                                                    }
                                                        }
                                                        return true;
                                            }


                    });




                    // Ok triggers the validator above; the dialog is sized to fit the name table.
                    dialog.setVisibleActions("Ok", "Cancel");
                    dialog.getGUI().setSize(760, 360);
                    dialog.setVisible(true);



        }
	}
	
	
	public DuplicateCommandBuilder() {
	  super();
	  init();
	}
  
	@Override
	public boolean isApplicableTo(ContextI context) {
            // The command applies when the selection is non-empty and the first URI's scheme is
            // listed. SDS selections also need nothing more; other selections must share the first
            // URI's DB location and the first resource must grant write access.
            Object[] actualParameters = context.getInput(formalParam);
            // Return true if actual parameters are OK
            if (actualParameters == null || ((SelectionI<URI>)actualParameters[0]).getMultipleSelection().size() <= 0)
              return false;
            List<URI> selection = ((SelectionI<URI>)actualParameters[0]).getMultipleSelection();
            // Get source
            URI firstUri = selection.get(0);
            // Only the first URI's scheme is checked here; the other URIs are limited only by the
            // shared-location check below, and for SDS not at all.
            if (!AVAILABLE_PROTOCOLS.contains(firstUri.getScheme().toLowerCase()))
            {
                return false;
            }
            // SDS selections are accepted right away, with no database, location or
            // write-permission check.
            if(firstUri.getScheme().toLowerCase().equals("sds") || firstUri.getScheme().toLowerCase().equals(Translator.translate("Sds")))
                    return true;
            DBConfig dbConfig = DataBaseManager.instance().getDBConfig(firstUri);
            DataBase dataBaseSource = DataBaseManager.instance().getDataBase(dbConfig);
            if (dataBaseSource == null)
            {
                return false;
            }
            String location = dbConfig.getLocation();
            // Every selected URI must resolve to the same DB location as the first; for example,
            // two files in different locations make the command unavailable.
            for(URI uri : selection){
                DBConfig dbConfigO = DataBaseManager.instance().getDBConfig(uri);
                if(!location.equals(dbConfigO.getLocation()))
                    return false;
            }
                
                // Write permission is read from the first URI's resource info only; a null status
                // counts as denied.
                ResourceInfo destinationDesc = dataBaseSource.getResourceInfo(firstUri);
                Status stW = destinationDesc.getWriteAuthorization();
                return (stW == null || stW.hasFailed()) ? false : true;
	}	
		
	@Override
	public CommandI buildCommand(ContextI context) {
	  // Uses the same lookup as isApplicableTo. It returns null when the context supplies no
	  // parameters or the selection is empty, and otherwise a command over an array copy of the
	  // selection plus the data board.
	  Object[] actualParameters = context.getInput(formalParam);
          SelectionI<URI> selection = (actualParameters != null) ? ((SelectionI<URI>)actualParameters[0]) : null;
	  // Return command if actual parameters are OK
          return (actualParameters != null && selection.getMultipleSelection().size() > 0)? 
	      new MultiDuplicateCommand(((SelectionI<URI>)actualParameters[0]).getMultipleSelection().toArray(new URI[]{}), (DataBoard)actualParameters[1]) : null;	    
	}
  
	private void init() {
	  // Sets the label, the icon loaded from images/copy.png beside this class, and the
	  // description shown for the command.
	  setLabel (Translator.translate("DUPLICATE"));
	  setImage(new ImageIcon(DuplicateCommandBuilder.class.getResource("images/copy.png")).getImage());
	  setDescription(Translator.translate("DUPLICATE_THE_SELECTION"));
	}

    @Override
    public KeyStroke getKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
    }
   
    /**
     * Fills newuris[i] with a copy URI for each source, sharing one Status across the loop. A
     * file-scheme directory anywhere in the selection aborts with ILLEGAL_PARAMETER, as does any
     * non-OK status left by buildCopyURI. Entries filled before a failure stay in the array.
     */
    private static Status buildAllCopyName(URI[] urisSource ,URI[] newuris) {
        Status st = new Status();
        for(int i = 0; i < urisSource.length ; i++){
           URI uriSrc =  urisSource[i];
            if (uriSrc.getScheme().toLowerCase().equals("file"))
            {
                File fileSrc = new File(uriSrc);
                if (fileSrc.isDirectory())
                {
                    return Status.fromErrorType(Translator.translate("YOUR_SELECTION_CONTAINS_AT_LEAST_DIRECTORY"),Status.ILLEGAL_PARAMETER);           
                }
            }
            URI uri = buildCopyURI(uriSrc,st); 
            if(!st.isOK())
                return st;
            newuris[i] = uri;
        }
        return st;
    }
    
    /**
     * Finds the first free copy URI by appending "_copy_" and a counter to both the handler's
     * duplicate property and Ident, and asks CheckDataCtrl whether each candidate exists. For
     * example, name "data" with ident "D1" gives "data_copy_1"/"D1_copy_1", then
     * "data_copy_2"/"D1_copy_2" if the first is taken.
     */
    private static URI buildCopyURI(URI uri,Status status) {
        URIEncoderI uriEncoder = IOBuilder.instance().getURIEncoder(uri);
        URI newuri = null;
        ResourceHandlerI h;
        try {
            h = IOBuilder.instance().getResourceHandler(uri);
        } catch (IOException e) {
            LOGGER.error(e);
            return null;
        }
        String pName = h.getPropertyToChangeForDuplicate();
        boolean alreadyExist = true;
        int i = 1;
        while(alreadyExist){
       
            // The original URI is decoded again each round, so suffixes replace each other rather
            // than stack: "data_copy_2", not "data_copy_1_copy_2".
            URIConfig uriconfig = uriEncoder.decode(uri);
            String value = (String) (uriconfig.getProperty(pName));
            String newValue = (value + "_copy_" + i);
            uriconfig.setProperty(pName, newValue);
            String ident = (String)uriconfig.getProperty("Ident");
            String newIdent = ident + "_copy_" + i;
            uriconfig.setProperty("Ident", newIdent);
            newuri = uriEncoder.encode(uriconfig);
            
            try {
                // CheckDataCtrl records its verdict in status. Only RESOURCE_ALREADY_EXISTS leads
                // to another round; any other outcome, including an IOException here, ends the
                // loop with the current candidate.
                CheckDataCtrl.checkData(newuri, new DBDataSource(DataBaseManager.instance().getDBConfig(newuri)), status, false);
            } catch (IOException e) {
                LOGGER.error(e);
                status.setSuccess(false);
            }
            if(status.getErrorType() == CheckDataCtrl.RESOURCE_ALREADY_EXISTS)
                i++;
            else
                alreadyExist = false;
        }
        // Success is set before the last candidate is returned, whatever the final probe reported.
        status.setSuccess(true);
        return newuri;
    }
  
}
