/*
 * Builds rename commands for a selection of file URIs shown on a data board. isApplicableTo and
 * buildCommand both read the selection and the data board from the context, reject an empty
 * selection or any URI whose scheme is not "file", and buildCommand then picks a single-file
 * command or a batch command by selection count. The single command asks for one free name,
 * renames the file and can rename it back on undo. The batch command asks for a regular-expression
 * pattern and replacement, previews old and new names in an editable spreadsheet, checks them,
 * renames each changed file and notifies the database of the directory.
 */
package ru.telbeza.core.component.databoard.command;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelListener;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.io.protocols.file.FileDBConfig;
import ru.telbeza.core.business.io.protocols.file.FileURIConfig;
import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.spreadsheet.DynamicTableModelI;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.Style;
import ru.telbeza.core.component.spreadsheet.TableStyle;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.StandardToolbar;
import ru.telbeza.core.component.spreadsheet.tabletoolbar.TableToolbar;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.component.genericdialog.ValidatorI;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.toolkit.text.StringUtil;
import ru.telbeza.utils.Translator;

/*
 * Builds a command which renames data
 */
public class RenameCommandBuilder extends CommandBuilder {

    /**
     * Order matters: context.getInput returns the values in this order, and both builder methods
     * cast index 0 to the selection and index 1 to the data board.
     */
    private static Class[] formalParam = { SelectionI.class, DataBoard.class};

    public RenameCommandBuilder () { init();}

    @Override
	public boolean isApplicableTo(ContextI context) {
        Object[] actualParameters = context.getInput(formalParam);
        // A null result means the context lacks one of the inputs; an empty selection also makes
        // the command inapplicable.
        if (actualParameters == null ||
                ((SelectionI)actualParameters[0]).getMultipleSelection().size() <= 0){
            return false;
        }else{
            // One non-file URI anywhere in the selection makes the whole selection inapplicable.
            Status st = isValid(((SelectionI<URI>)actualParameters[0]).getMultipleSelection().toArray(new URI[0]));
            return !st.hasFailed();
        }
    }

    @Override
	public CommandI buildCommand( ContextI context ) {
        Object[] actualParameters = context.getInput( formalParam );
        if (actualParameters == null ||
                ((SelectionI)actualParameters[0]).getMultipleSelection().size() <= 0){
            return null;
        }
        SelectionI<URI> uris = (SelectionI<URI>)actualParameters[0];
        Status st = isValid( uris.getMultipleSelection().toArray(new URI[0])); 
        if ( st.hasFailed() ) return null;
        // Exactly one selected URI gives the undoable single rename; two or more give the batch
        // rename, which cannot be undone.
        return uris.getSelectionCount() == 1 ? 
        		new RenameCommand( uris.getSingleSelection(), (DataBoard)actualParameters[1]):
        		new MultiRenameCommand(uris.getMultipleSelection().toArray(new URI[0]), (DataBoard)actualParameters[1]);
    }
    

    /**
     * Internal initialization
     */
    private void init (){
        setLabel( Translator.translate("RENAME") );
        setImage( ( ImageIconService.getGaiaIcon( "rename.png" ) ).getImage() );
        setDescription( Translator.translate( "RENAME_THE_SELECTED_DATA" ) );
    }

    /**
     * Tests if The URI can be renamed
     * @param uris the URIs
     * @return the status
     */
    private Status isValid( URI[] uris  ) {
    	// The scheme comparison ignores case, so "file" and "FILE" both pass; the first URI with
    	// another scheme ends the loop and its scheme is put in the error text.
    	for(URI uri:uris) {
    		String scheme = uri.getScheme();
            if (scheme.compareToIgnoreCase("File")!=0){
                return Status.fromError( Translator.translate("SCHEME_OF_URI_IS_NOT_A_FILE_TYPE") +
                        ": " + scheme );
            }
        }
        return Status.fromSuccess();
    }
    
    @Override
    public KeyStroke getKeyStroke(){
        // Ctrl+R.
        return KeyStroke.getKeyStroke( KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK );
    }

    /**
     * Keeps no input or output and reports itself as not undoable, so undo only returns success.
     */
    private static class MultiRenameCommand implements CommandI{
    	private URI[] uris_;
    	private DataBoard dataBoard_; 
    	public MultiRenameCommand(URI[] uris, DataBoard dataBoard) {
    		uris_ = uris;
    		dataBoard_ = dataBoard;
    	}
		@SuppressWarnings("serial")
		@Override
		public Status execute() {
			List<String> oldNames = new ArrayList<String>(uris_.length);
			List<String> newNames = new ArrayList<String>(uris_.length);
			// Names of every entry in the directory of the first selected file, taken once before
			// any dialog; the validator rejects any new name found in this list.
			List<String> listFiles = new ArrayList<String> (Arrays.asList((new File(uris_[0]).getParentFile().list())));
			String[] names = new String[uris_.length];
			for(int i=0; i<names.length; ++i) {
				File file = new File(uris_[i]);
				names[i] = file.getName();
			}
    		boolean ready = false;
    		// If the helpers return the shared prefix and suffix, names a1.txt and a2.txt give
    		// prefix "a" and suffix ".txt", so the default pattern is a(.*)\.txt and the
    		// replacement a$1.txt, which maps each name to itself until the user edits them.
    		String commonStart = StringUtil.computeCommonPrefix(names);
    		String commonEnd = StringUtil.computeCommonSuffix(names);
    		// Only dots are escaped to \. here; any other regex character in the common parts
    		// keeps its regex meaning.
    		String pattern = commonStart.replaceAll("\\.", "\\\\.")+"(.*)"+commonEnd.replaceAll("\\.", "\\\\.");
    		String replacement = commonStart+"$1"+commonEnd;
    		// Repeats until the preview is confirmed; pattern and replacement keep the last values
    		// typed, so each new round shows the user's previous input.
    		while(!ready) {
    			String patternKey = "Old files name pattern";
    			String replacementKey = "Rename to";
    			StaticConfig config = new StaticConfig();
    			config.setProperty(patternKey, pattern, PropertyTypes.STRING);
    			config.setProperty(replacementKey, replacement, PropertyTypes.STRING);
    			Container ancestor = ((JComponent)dataBoard_.getGUI()).getTopLevelAncestor();
    			ConfigI answer =  ConfigDialogs.askCustomConfig(ancestor, Translator.translate( "PLEASE_SPECIFY_PATTERN_REPLACEMENT_EXPRESSION_FOR_YOUR_SELECTION" ) , config);
    			// Cancelling the pattern dialog ends the command with success and renames nothing.
    			if(answer==null) return Status.fromSuccess();
    			pattern = (String)answer.getProperty(patternKey);
    			replacement = (String)answer.getProperty(replacementKey);
    			// create the model
    			newNames.clear();
    			oldNames.clear();
    			try {
    			for(String oldName : names) {
    				// replaceAll applies pattern and replacement as Java regular expressions, so
    				// groups such as $1 may be used; a malformed pattern ends the command with an error.
    				String newName = oldName.replaceAll(pattern, replacement);
    				newNames.add(newName);
    				oldNames.add(oldName);
    			}
    			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
    				return Status.fromError(e.getMessage());
    			}
    			// Backed directly by oldNames and newNames: column 0 shows old names and is
    			// read-only, column 1 holds the editable new names, and listener registration does
    			// nothing.
    			DynamicTableModelI tableModel = new DynamicTableModelI() {

					@Override
					public void addTableModelListener(TableModelListener l) {
					}

					@Override
					public void changeColumnName(int columnIndex, String newColumnName) {
					}

					@Override
					public void deleteColumnsAt(int[] index)
							throws DataAccessException {
					}

					@Override
					public void deleteRowsAt(int[] index) {
						// Rows are removed from the highest index down so earlier removals do not
						// shift later ones; deleting rows {2, 0} sorts them to {0, 2} and removes
						// row 2, then row 0, from both lists together.
						Arrays.sort(index);
						for(int i=index.length-1; i>=0; --i) {
							oldNames.remove(index[i]);
							newNames.remove(index[i]);
						}
					}

					@Override
					public int insertColumnsAt(int index, int nbColumns,
							Class types) {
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
						return indexCol==0;
					}

					@Override
					public void removeTableModelListener(TableModelListener l) {
					}

					@Override
					public Class<?> getColumnClass(int columnIndex) {
						return String.class;
					}

					@Override
					public int getColumnCount() {
						return 2;
					}

					@Override
					public String getColumnName(int columnIndex) {
						return columnIndex==0?"Old name":"New name";
					}

					@Override
					public int getRowCount() {
						return oldNames.size();
					}

					@Override
					public Object getValueAt(int rowIndex, int columnIndex) {
						// Any column index other than 0 reads the new names.
						List list = columnIndex==0?oldNames:newNames;
						return list.get(rowIndex);
					}

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return columnIndex == 1;
					}

					@Override
					public void setValueAt(Object aValue, int rowIndex,
							int columnIndex) {
						// Edits go straight into the list, so the validator and the rename loop
						// see them without copying.
						List<String> list = columnIndex==0?oldNames:newNames;
						list.set(rowIndex, (String)aValue);
					}
    				
    			};
    			SpreadSheet spreadsheet = new SpreadSheet(ancestor, tableModel);
    			spreadsheet.setAutoResizeModeTable( JTable.AUTO_RESIZE_ALL_COLUMNS );
    			spreadsheet.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
                StandardToolbar stdToolbar = new StandardToolbar( (Container)spreadsheet.getGUI(), spreadsheet.getTableModel(), spreadsheet.getAccessor() );
    			spreadsheet.registerPlugin(stdToolbar, SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR, true);
                TableToolbar tableToolbar = new TableToolbar((Container)spreadsheet.getGUI(), spreadsheet.getTableModel(), spreadsheet.getAccessor());
                // Columns and row insertion are turned off, leaving row deletion as the way to
                // drop files from the batch.
                tableToolbar.getConfig().setDeleteColumn(false);
                tableToolbar.getConfig().setInsertColumn(false);
                tableToolbar.getConfig().setInsertRow(false);
    			spreadsheet.registerPlugin(tableToolbar, SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR, true);
    			TableStyle style = new TableStyle();
    			style.setStyleProperty("Horizontal alignment", Style.AlignmentProperties.Left);
    			spreadsheet.getAccessor().getRenderable().setTableStyle(style);
    			spreadsheet.setVisible( true );
    			Component panel = spreadsheet.getGUI();
            	JPanel messagePanel = new JPanel(new BorderLayout());
            	messagePanel.add(new JScrollPane(panel));
            	// A one-element array lets the anonymous validator set the flag; if the preview
            	// closes without a passing validation it stays false and the pattern dialog is
            	// shown again.
            	boolean[] confirmed = new boolean[1];
            	final SimpleDialog dialog = new SimpleDialog(ancestor, false, true);
            	dialog.setValidator(new ValidatorI() {
                                            public boolean validate () {
                                            	// A sorted copy puts equal names next to each other:
                                            	// [b, a, b] sorts to [a, b, b] and the second b
                                            	// equals previous, which reports a collision; null
                                            	// or empty names are rejected the same way.
                                            	String[] namesArray = newNames.toArray(new String[newNames.size()]);
                                            	Arrays.sort(namesArray);
                                            	String previous = null;
                                            	for(String name:namesArray) {
                                            		if(name==null||name.length()==0||name.equals(previous)) {
                                            	        JOptionPane.showMessageDialog( dialog.getGUI(), Translator.translate( "NAME_COLLISION_NEW_NAMES_HAVE_DIFFERENT_NON_EMPTY") , Translator.translate( "ERROR" ), JOptionPane.ERROR_MESSAGE );
                                            			return false;
                                            		}
                                            		// Because the directory listing includes the
                                            		// selected files' current names, a new name equal to
                                            		// any of them also fails here.
                                            		if(listFiles.contains(name)) {
                                            			JOptionPane.showMessageDialog( dialog.getGUI(), Translator.translate( "SOME_NEW_NAMES_ALREADY_EXIST") , Translator.translate( "ERROR" ), JOptionPane.ERROR_MESSAGE );
                                            			return false;
                                            		}
                                            		previous = name;
                                            	}
                                            	// Set only after every name passed both checks.
                                            	confirmed[0] = true;
                                                return true;
                                            }
                                         } );
            	dialog.setContent( panel );
            	dialog.setVisibleActions("Ok", "Cancel");
            	dialog.getGUI().setSize( 360, 360 );
            	dialog.setVisible( true );
            	ready = confirmed[0];
    		}
    		boolean[] renameStatus = new boolean[names.length];
    		boolean ok = true;
    		// rows may have been deleted in the table, so the file is looked up by its old name
    		for(int  i=0; i<oldNames.size(); ++i) {
    			String oldName = oldNames.get(i);
    			String newName = newNames.get(i);
    			// Rows whose name was not changed are skipped and never touch the file system.
    			if(!newName.equals(oldName)) {
    				// indexOf finds the first selected file with that old name to recover its URI.
    				File file = new File(uris_[Arrays.asList(names).indexOf(oldName)]);
    				// The target stays in the file's own directory; only the name changes.
    				File dest = new File(file.getParentFile(),newName);
    				boolean renamed;
    	            renamed = file.renameTo(dest);
    	            renameStatus[i] = renamed;
    	            if(!renamed) {
    	            	// A failed rename marks the batch as failed but the loop goes on with the
    	            	// remaining rows.
    	            	ok = false;
    	            }
    			}
    		}
            // Update database
            FileDBConfig dbCfg = new FileDBConfig();
            // The database for the first file's directory is notified even when some renames
            // failed, so its view reflects whatever renames succeeded.
            dbCfg.setLocation( (new File(uris_[0])).getParent() );
            DataBase db = DataBaseManager.instance().getAndCreateDataBase( dbCfg );
            db.notifyContentHasChanged();
            return ok?Status.fromSuccess():Status.fromErrorType( Translator.translate("BATCH_RENAMING_FAILED"), Status.IO_ERROR );
		}
		@Override
		public Object[] getInput() {
			return null;
		}
		@Override
		public Object getOutput() {
			return null;
		}
		@Override
		public boolean isUndoable() {
			return false;
		}
		@Override
		public Status undo() {
			return Status.fromSuccess();
		}
    	
    }
    /**
     * Keeps the new file in newFile_ after execute so undo can rename it back; newFile_ stays null
     * when the user cancels.
     */
    private static class RenameCommand implements CommandI { 
        private URI uri_;
        private File newFile_;
        private DataBoard dataBoard_;


        public RenameCommand ( URI uri, DataBoard dataBoard ){ uri_ = uri; dataBoard_ = dataBoard;}

        public Status execute() {
            // The file path comes from decoding the URI with the encoder the IO builder returns
            // for it, rather than from the URI directly.
            URIEncoderI uriEncoder = (IOBuilder.instance()).getURIEncoder( uri_ );
            FileURIConfig uriConfig = (FileURIConfig)uriEncoder.decode( uri_ );
            File file = new File( uriConfig.getFilePath() );

            // Directory listing taken once, before the prompt loop, and used to refuse names
            // already present.
            List<File> ls = new ArrayList<File> (Arrays.asList((file.getParentFile().listFiles())));

            String name = file.getName();
            // pos is passed to askString along with 0; for "report.txt" it is 6, the length of the
            // part before the last dot, and with no dot or only a leading dot, as in ".cfg", it
            // becomes the whole name length.
            int pos = name.lastIndexOf( '.' );
            if ( pos <= 0 ) pos = name.length();
            boolean alreadyExist = true;
            while ( alreadyExist ){
                String newName = ConfigDialogs.askString( ((JComponent)dataBoard_.getGUI()).getTopLevelAncestor(), Translator.translate( "ENTER_NEW_NAME" ), Translator.translate( "NAME" ), name, 0, pos );
                // A null or empty answer ends the loop as a cancel, leaving newFile_ null so undo
                // has nothing to reverse.
                if ( newName == null || newName.length() <= 0 ) {
                    alreadyExist = false;
                    newFile_ = null;
                }else {
                    newFile_ = new File( file.getParent() + File.separatorChar + newName );
                    // Entering an existing name, including the file's current one, shows an error
                    // and asks again.
                    if ( ls.contains( newFile_ ) ){
                        JOptionPane.showMessageDialog( ((JComponent)dataBoard_.getGUI()).getTopLevelAncestor(), Translator.translate( "THIS_NEW_NAME_ALREADY_EXISTS" ),  Translator.translate( "NAME_ALREADY_EXISTS" ), JOptionPane.ERROR_MESSAGE );
                    }else { 
                        alreadyExist = false;
                        // On a failed rename the method returns an IO error status with both the
                        // old path and the requested name.
                        boolean rep = file.renameTo( newFile_ );
                        if ( !rep )
                            return Status.fromErrorType( Translator.translate( "CANNOT_RENAME_THE_FILE" )
                                                          + " : " + file.getAbsolutePath() + 
                                                          ", " + Translator.translate( "FILE_NAME" ) + " : " + newName, Status.IO_ERROR );

                        // Update database
                        DBConfig dbConfig = DataBaseManager.instance().getDBConfig( uri_ );
                        DataBase dataBase = DataBaseManager.instance().getDataBase( dbConfig );
                        dataBase.notifyContentHasChanged();
                    }

                }
            }
            return Status.fromSuccess();
        }

        public boolean isUndoable() { return true;}

        public Status undo() {
            URIEncoderI uriEncoder = (IOBuilder.instance()).getURIEncoder( uri_ );
            FileURIConfig uriConfig = (FileURIConfig)uriEncoder.decode( uri_ );
            File file = new File( uriConfig.getFilePath() );
            // Nothing was renamed, so there is nothing to reverse.
            if ( newFile_ == null ) return Status.fromSuccess();
            // Moves the renamed file back to the path decoded from the original URI.
            boolean rep = newFile_.renameTo( file );
            if ( !rep )
                return Status.fromErrorType( Translator.translate( "CANNOT_RENAME_THE_FILE" )
                                             + " : " + newFile_.getAbsolutePath() + 
                                             ", " + Translator.translate( "FILE_NAME" ) + " : " + file.getName(), Status.IO_ERROR );

            // Update database
            DBConfig dbConfig = DataBaseManager.instance().getDBConfig( uri_ );
            DataBase dataBase = DataBaseManager.instance().getDataBase( dbConfig );
            dataBase.notifyContentHasChanged();
            return Status.fromSuccess();
        }

        /**
         * Same order as the builder's formal parameters: selection URI first, data board second.
         */
        public Object[] getInput() { return new Object[]{ uri_, dataBoard_ }; }

        public Object getOutput() {  return null;}

    }
}
