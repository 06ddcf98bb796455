/*
 * Drives one wizard step in which the user defines the character ranges of a text file's columns.
 * On entry, initInfoAfterPreviousStep reads up to ten lines of the model file through an
 * AsciiColumnedReader, shows them in the panel's preview and fills the settings field from the
 * model's column bounds; a non-tabulated model instead gets a disabled field that lists column
 * numbers. The inner controller turns mouse selections in the preview into "[start end]" entries
 * and notifies the wizard of edits. Its decodeSettingsColumns parses the field back into the
 * model's bound arrays. The reader is also handed to a ReportCheckFile sub-component for checking
 * the file, and setWizard must run before the controller is created.
 */
package ru.telbeza.core.component.asciicolumnedformat;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.file.ascii.AsciiColumnedFormatConfig;
import ru.telbeza.core.business.io.file.ascii.AsciiColumnedReader;
import ru.telbeza.core.foundation.component.wizard.WizardComponentI;
import ru.telbeza.core.foundation.component.wizard.WizardI;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.utils.Translator;

public class DetermineColumns extends GUIComponent implements WizardComponentI {
    private static final Logger LOGGER = Logger.getLogger(DetermineColumns.class);

    /**
     * Set through setWizard; it is needed before the controller is created and by every notify
     * call.
     */
    private WizardI wizard_;    
    /**
     * Built in createSubComponent over this step's panel and released in dispose.
     */
    private ReportCheckFile nbErrorCompo_;
    /**
     * Null until a model file has been read; a new reader is made on each entry into the step and
     * is handed to the checking component.
     */
    private AsciiColumnedReader reader_;
    

    public DetermineColumns(Container parent, ModelI model) {
        super(parent, null, model, false);
    }

    @Override
	public void updateView() {
        // Empties the preview, rewrites the settings from the model and points any existing reader
        // at the current model, then calls the controller's checkEnable.
        DetermineColumnsPanel gui = (DetermineColumnsPanel) getGUI();
        AsciiColumnedFormatConfig config = (AsciiColumnedFormatConfig) getModel();

        gui.getPreviewTextArea().setText("");
        gui.getSettingsColumnText().setText(config.buildSettingsColumn());
        if(reader_ != null){
            reader_.setConfig((AsciiColumnedFormatConfig) getModel());            
        }
        getController().checkEnable();
    }

    public void setModel(ModelI model) {
        super.setModel(model);
    }

    @Override
    protected Component createSource(Object parent) {
        return new DetermineColumnsPanel();
    }

    @Override
    protected ControllerI createDefaultController() {
        // Returns null while no wizard is set, so setWizard has to be called before the controller
        // is created.
        return this.wizard_ == null ? null : new DetermineColumnsCtrl();
    }

    @Override
	protected void createSubComponent() {
       // The checking component gets this step's panel as its parent container.
       this.nbErrorCompo_ = new ReportCheckFile((Container)getGUI());
       
    }

    @Override
	public boolean prepareInfoBeforeNextStep() {
        AsciiColumnedFormatConfig config = (AsciiColumnedFormatConfig)getModel();
        DetermineColumnsCtrl ctrl = (DetermineColumnsCtrl)getController();

        // For tabulated files the settings are decoded with error dialogs enabled; valid settings
        // are written into the model, and malformed ones return false to the wizard. Non-tabulated
        // files always pass.
        return (config.isTabulated() ? ctrl.decodeSettingsColumns(false) : true);
    }

    @Override
	public boolean initInfoAfterPreviousStep() {
       DetermineColumnsPanel gui = (DetermineColumnsPanel) getGUI();
       AsciiColumnedFormatConfig config = (AsciiColumnedFormatConfig)getModel();

       // When tabulated, the settings field is editable and the preview shows the model file;
       // otherwise the column count alone decides the settings.
       if(config.isTabulated()){
            // Without a model file there is nothing to preview, so the user starts from an empty,
            // editable field.
            if(config.getModelFilePath() == null){
                gui.getSettingsColumnText().setText("");
                gui.getSettingsColumnText().setEditable(true);
                gui.getSettingsColumnText().setEnabled(true);
                this.wizard_.notify(this);
                return true;
            }
            this.reader_ = null;
            String[] fileRead=null;

            // A fresh reader is built each time the step is entered, so a changed model file path
            // is picked up.
            this.reader_ = new AsciiColumnedReader(config.getModelFilePath());
            reader_.setConfig(config);
            // Reads up to ten significant lines, and the first one becomes the model's example
            // line.
            fileRead=reader_.readFirstSignificativeData(10);
                    
            config.setExample(fileRead[0]);

            // When both bound arrays are set, the column count is taken from how many fields the
            // reader splits the example line into, and the field shows the settings rebuilt from
            // the model; otherwise the field starts blank.
            if(config.getBorneInfColumn()==null || config.getBorneSupColumn() == null){
                gui.getSettingsColumnText().setText("");
            }else{
                String[] file = this.reader_.splitLine(fileRead[0]);
                config.setNbColumns(file.length);
                gui.getSettingsColumnText().setText(config.buildSettingsColumn());
            }
            gui.getSettingsColumnText().setEnabled(true);
            gui.getSettingsColumnText().setEditable(true);

            // Joins the lines that were read with newlines for the preview.
            StringBuffer buffer = new StringBuffer();

            // The reader fills the array with null past the end of a short file.
            for(int i=0; i<fileRead.length && fileRead[i] != null; i++){
                buffer.append(fileRead[i]);

                if(i<fileRead.length){
                    buffer.append('\n');
                }
           }

           gui.getPreviewTextArea().setText(buffer.toString());
           // Moving the caret to the start keeps the preview scrolled to its first line.
           gui.getPreviewTextArea().setCaretPosition(0);
           
        }else{
            gui.getSettingsColumnText().setEnabled(false);
            // For example, 3 columns give the text "1 2 3 " in a disabled field.
            int nbCol = config.getNbColumns();
            StringBuffer settings = new StringBuffer();

            for(int i=0; i<nbCol; i++){
                settings.append(i+1);
                settings.append(' ');
            }

            gui.getSettingsColumnText().setText(settings.toString());
        }

        // Both branches end by notifying the wizard; the early return above sends its own
        // notification.
        this.wizard_.notify(this);
        
        return true;
    }

    @Override
    public boolean processingBeforeFinishAction() {
        return true;
    }

    @Override
    public boolean processingBeforeCancelAction() {
        return true;
    }

    @Override
	public boolean checkNextContext() {
        AsciiColumnedFormatConfig config = (AsciiColumnedFormatConfig)getModel();

        if(config.isTabulated()){
            DetermineColumnsCtrl ctrl = (DetermineColumnsCtrl)getController();
            // Decodes without dialogs because checkOnly is true, but valid settings are still
            // written into the model.
            return ctrl.decodeSettingsColumns(true);
        }
        return true;
    }

    @Override
	public boolean checkFinishContext() {
        // This step never allows finishing.
        return false;
    }

    public void setWizard(WizardI wiz) {
        this.wizard_ = wiz;
    }

    protected String createConfigPath() {
        return null;
    }

    @Override
    protected ModelI createModel() {
        return null;
    }


    public boolean checkBackContext() {
        return true;
    }


    public String getTitle() {
        // Fixed title, not taken from the translation bundle.
        return "Columns selection";
    }

    @Override
	public void dispose() {
        // The sub-component is released before the base class disposes the rest.
        this.nbErrorCompo_.dispose();
        this.nbErrorCompo_=null;
        
        super.dispose();
    }

    /**
     * Controller bound to the panel's widgets; it uses the wizard, the reader and the checking
     * component of the enclosing DetermineColumns.
     */
    public class DetermineColumnsCtrl extends Controller {
        @Override
        protected void initActions() {
            DetermineColumnsPanel gui = (DetermineColumnsPanel) DetermineColumns.this.getGUI();
            // The button runs doCheckFile, with checkDoCheckFile as its paired condition. Mouse
            // events on the preview go to checkOutSelection, and key events on the settings field
            // go to checkOutSettings.
            addTargetAction(this, "doCheckFile", "checkDoCheckFile", gui.getCheckFileButton(), true);
            addTargetAction(this, "checkOutSelection", gui.getPreviewTextArea(), MouseEvent.class);
            addTargetAction(this, "checkOutSettings", gui.getSettingsColumnText(), KeyEvent.class);
        }

        public void doCheckFile(ActionEvent e) {
            AsciiColumnedFormatConfig config = (AsciiColumnedFormatConfig)getView().getModel();

            // Non-tabulated files go straight to the check; tabulated ones go only if the settings
            // decode, with dialogs shown on error.
            if(!config.isTabulated() || decodeSettingsColumns(false)){
                nbErrorCompo_.setReader(reader_);
                nbErrorCompo_.setVisible(true);
            }

        }

        public boolean checkDoCheckFile(){
            // True only once a reader exists and its config holds a model file path.
            return reader_ != null && reader_.getConfig().getModelFilePath() != null;
        }

        /**
         * Parses text such as "[1 5] [6 10]" into inclusive lower and upper bounds, one pair per
         * bracket. Bracket-count, reversed and overlapping pairs show a dialog unless checkOnly is
         * set, but a missing space or a non-numeric bound returns false silently.
         */
        public boolean decodeSettingsColumns(boolean checkOnly){
            DetermineColumnsPanel gui = (DetermineColumnsPanel)DetermineColumns.this.getGUI();
            AsciiColumnedFormatConfig config = (AsciiColumnedFormatConfig)getView().getModel();

            String settings = gui.getSettingsColumnText().getText();
            int nbCroOpen=0, nbcroClose=0, pos=0;
            
            // Counts the opening and closing brackets; only their totals are compared, not their
            // order.
            Pattern p = Pattern.compile("\\[");
            Matcher m = p.matcher(settings);

            while(m.find()){
                nbCroOpen++;
            }

            p = Pattern.compile("\\]");
            m = p.matcher(settings);

            while(m.find()){
                nbcroClose++;
            }

            // Example: "[1 5] [6 10]" splits into "", "1 5", " " and "6 10"; the blank pieces are
            // skipped, giving infLimit {1, 6} and supLimit {5, 10}.
            if(nbCroOpen != 0 && nbCroOpen == nbcroClose){
                String[] limits = settings.split("[\\[\\]]");
                int[] infLimit = new int[nbCroOpen];
                int[] supLimit = new int[nbCroOpen];
                int index = 0;

                // Non-blank text outside the brackets also counts as a piece, and any piece beyond
                // the bracket count is rejected by the index check.
                for(int i=0; i<limits.length; i++){

                    String limite = limits[i].trim();

                    if(limite.length() > 0){
                        pos = limite.indexOf(' ');

                        // a bracket must hold two limits separated by a space
                        if(pos <= 0 || index >= nbCroOpen){
                            return false;
                        }

                        // Everything after the first space is the upper bound, so the piece "1 2
                        // 3" gives "2 3" and fails to parse.
                        String inf = limite.substring(0, pos).trim();
                        String sup = limite.substring(pos+1).trim();
                        // A bound that is not an integer makes parseInt throw
                        // NumberFormatException, and the settings are then rejected.
                        try {
                            infLimit[index] = Integer.parseInt(inf);
                            supLimit[index] = Integer.parseInt(sup);
                        } catch (NumberFormatException ex) {
                            return false;
                        }

                        // A reversed pair such as [8 3] is rejected.
                        if(infLimit[index] > supLimit[index]){
                            if(!checkOnly){
                                JOptionPane.showMessageDialog(gui,
                                        DetermineColumnsPanel.LABEL_NAMES.getString(DetermineColumnsPanel.ERR_SYNTAXE_SETTINGS_KEY),
                                        Translator.translate("ERROR"),
                                        JOptionPane.ERROR_MESSAGE);
                            }

                            return false;
                        }

                        index++;

                    }
                }

                // Neighbouring pairs may share an end but not overlap: [1 5] [5 8] passes, while
                // [1 6] [5 8] fails because 6 > 5. Pairs that are out of order, such as [6 10] [1
                // 5], fail in the same way.
                for(int i=0; i<infLimit.length-1; i++){
                    if(supLimit[i] > infLimit[i+1]){
                        if(!checkOnly){
                            JOptionPane.showMessageDialog(gui,
                                    DetermineColumnsPanel.LABEL_NAMES.getString(DetermineColumnsPanel.ERR_SYNTAXE_SETTINGS_KEY),
                                    Translator.translate("ERROR"),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                        return false;
                    }
                }

                // Only fully valid settings reach the model; they replace both bound arrays and
                // set the column count to the number of pairs.
                config.setBorneInfColumn(infLimit);
                config.setBorneSupColumn(supLimit);
                config.setNbColumns(infLimit.length);

                return true;

            }else {

                // Reached when there are no brackets or the counts differ, for example "[1 5" with
                // one opening and no closing bracket.
                if(!checkOnly){
                    JOptionPane.showMessageDialog(gui,
                                    DetermineColumnsPanel.LABEL_NAMES.getString(DetermineColumnsPanel.ERR_SYNTAXE_SETTINGS_KEY),
                                    Translator.translate("ERROR"),
                                    JOptionPane.ERROR_MESSAGE);
                }

                return false;
            }

        }

        public void checkOutSelection(MouseEvent e) {
        	// Acts only on mouse release, once the drag selection is complete.
        	if (e.getID() == MouseEvent.MOUSE_RELEASED) {
        		int numLine = 0;
				int numLineBis = 0;
        		int posStartCol = 0;
        		int posEndCol = 0;
        		AsciiColumnedFormatConfig config = (AsciiColumnedFormatConfig) DetermineColumns.this.getModel();

        		// On travaille sur une selection seulement si le fichier est tabule
        		if (config.isTabulated()) {
                    DetermineColumnsPanel gui = (DetermineColumnsPanel) DetermineColumns.this.getGUI();
                    JTextArea area= gui.getPreviewTextArea();
                	int posStartSelection = area.getSelectionStart();
                	int posEndSelection = area.getSelectionEnd();
                	// On travaille sur une selection si posStart est differente de posEnd
                	if (posStartSelection != posEndSelection) {
						try {
							numLine = area.getLineOfOffset(posStartSelection);
							numLineBis = area.getLineOfOffset(posEndSelection);
							// La selection doit etre sur la meme line
	                		if (numLine == numLineBis) {
	                			int startOffsetLine = area.getLineStartOffset(numLine);
	                			// Offsets become 1-based inclusive columns. With the line starting
	                			// at offset 20 and a selection from 23 to 27, the selected
	                			// characters are columns 4 to 7, which gives "[4 7]".
	                			posStartCol = posStartSelection - startOffsetLine + 1;
	                			posEndCol = posEndSelection - startOffsetLine;
	                			String col = "[" + posStartCol + " " + posEndCol + "]";
	                			String existingSettings = gui.getSettingsColumnText().getText();
	                			String settings;
	
								// The new pair is appended after a space, so repeated selections
								// pile up in the order they were made, and decodeSettingsColumns
								// rejects them unless they run left to right.
								if (existingSettings != null && existingSettings.length() > 0) {
									settings = existingSettings + " " + col;
								} else {
									settings = col;
								}
	
								gui.getSettingsColumnText().setText(settings);
	                			// Tells the wizard that the settings text changed.
	                			DetermineColumns.this.wizard_.notify((WizardComponentI) this.getView());
							} else {
								// A selection that spans several lines shows an error dialog and
								// leaves the settings unchanged.
								JOptionPane.showMessageDialog(gui,
										DetermineColumnsPanel.LABEL_NAMES.getString(DetermineColumnsPanel.ERR_SELECTION_KEY),
										Translator.translate("ERROR"),
										JOptionPane.ERROR_MESSAGE);
							}
						} catch (BadLocationException ex) {
							LOGGER.error("Mouse was released at a bad location", ex);
						}
                	}
        		}
        	}
        }
        public void checkOutSettings(KeyEvent e) {
            // Every key event in the settings field is passed on to the wizard as a notification.
            DetermineColumns.this.wizard_.notify((WizardComponentI)this.getView());
        }
    }

}
