package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

import ru.telbeza.utils.Translator;

/**
 * Display the Standard Toolbar, composed of : print button, cut, copy & paste buttons,
 * find & replace button, go to line button, row color button and expression button
 *  
 */
public class StandardToolbarPanel extends JToolBar
{
    /** Name container */
    static final ResourceBundle LABEL_NAMES = Translator.getBundle();

    
    /** Key to print tooltip resource in the list of names of labels */
    public static final String    PRINT_TOOLTIP_KEY      = "PRINT_TOOLTIP"; 

    /** Key to cut button label in the list of names of labels */
    public static final String    CUT_KEY                = "CUT";        

    /** Key to cut tooltip resource in the list of names of labels */
    public static final String    CUT_TOOLTIP_KEY        = "CUT_TOOLTIP";   

    /** Key to copy button labels in the list of names of labels */
    public static final String    COPY_KEY               = "COPY";
    
    /** Key to copy tooltip resource in the list of names of labels */
    public static final String    COPY_TOOLTIP_KEY       = "COPY_TOOLTIP";

    /** Key to paste button labels in the list of names of labels */
    public static final String    PASTE_KEY              = "PASTE";

    /** Key to paste tooltip resource in the list of names of labels */
    public static final String    PASTE_TOOLTIP_KEY      = "PASTE_TOOLTIP";
       
    /** Key to find & replace button labels in the list of names of labels */
    public static final String    FIND_REPLACE_TOOLTIP_KEY = "FIND_REPLACE_TOOLTIP";

    /** Key to go to line button labels in the list of names of labels */
    public static final String    GO_TO_LINE_TOOLTIP_KEY      = "GO_TO_LINE_TOOLTIP";
    
    /** Key to duplicate rows button labels in the list of names of labels */
    public static final String    DUPLICATE_KEY          = "DUPLICATE";
    
    /** Key to duplicate rows tooltip resource in the list of names of labels */
    public static final String    DUPLICATE_TOOLTIP_KEY  = "DUPLICATE_TOOLTIP";
    
    /** Key to color rows button in the list of labels */
    public static final String    ROW_COLOR_TOOLTIP_KEY = "ROW_COLOR_TOOLTIP";

    /** Key to expression curve button labels in the list of names of labels */
    public static final String    EXPRESSION_KEY         = "EXPRESSION_COLUMN";
    
    /** Key to expression tooltip resource in the list of names of labels */
    public static final String    EXPRESSION_TOOLTIP_KEY = "EXPRESSION_TOOLTIP";
    
    
    /** The "Go to line" button that when pressed, show a popup to allow user to enter the 
     * line number where to go to in the spreadsheet.
     */
    private JButton         goToLineButton_;

    /**
     * The button to trigger the print of the spreadSheet
     */
    private JButton          printButton_;

    /**
     * The button that cut the selected cells
     */
    private JButton          cutButton_;
    
    /**
     * The button that copies the selected cells
     */
    private JButton          copyButton_;

    /**
     * The button that paste the cuted or the copied 
     */
    private JButton          pasteButton_;
    
    /**
     * The button that duplicates the rows
     */
    private JButton          duplicateButton_;

    /**
     * The button that calls a popup window to find & replace text
     */
    private JButton         findReplaceButton_;
    
    /** The button that permits to give a color to the selected rows */
    private JButton         rowColorButton_;
    
    /**
     * The button that calls a popup window to allow user to enter an expression. The result
     * is allocated to the column selected in the spreadSheet 
     */
    private JButton         expressionButton_;

    /**
     * Create new instance of StandardToolbar
     */
    public StandardToolbarPanel()
    {
        // The buttons are created here with no listeners attached, so a caller must fetch each one
        // through its getter to wire its action.
        initComponents();
    }

    
    
    /**
     * @return Returns the copyButton.
     */
    public JButton getCopyButton()
    {
        return copyButton_;
    }

    /**
     * @return Returns the cutButton.
     */
    public JButton getCutButton()
    {
        return cutButton_;
    }

    /**
     * @return the duplicateButton
     */
    public JButton getDuplicateButton()
    {
        return duplicateButton_;
    }



    /**
     * @return Returns the expressionButton.
     */
    public JButton getExpressionButton()
    {
        return expressionButton_;
    }



    /**
     * @return Returns the findReplaceButton.
     */
    public JButton getFindReplaceButton()
    {
        return findReplaceButton_;
    }



    /**
     * @return Returns the goToLineButton.
     */
    public JButton getGoToLineButton()
    {
        return goToLineButton_;
    }

    /**
     * @return the pasteButton
     */
    public JButton getPasteButton()
    {
        return pasteButton_;
    }

    /**
     * @return the printButton
     */
    public JButton getPrintButton()
    {
        return printButton_;
    }
    
    /**
     * @return the rowColorButton
     */
    public JButton getRowColorButton()
    {
        return rowColorButton_;
    }



    /**
     * Insert a component before another one.
     * 
     * @param compo the component to insert
     * @param position the position of the insertion
     */
    protected void insertJComponentAt(JComponent compo, int position)
    {
        // The position is an index into the toolbar's children, and separators count too, so the
        // index of a button shifts whenever a separator or component is inserted before it.
        add(compo, position);
    }

    
    

    /**
     * Insert a separator before another component.
     * 
     * @param position the position before where to insert the separator
     */
    protected void insertSeparatorAt(int position)
    {
        // A null size lets the separator take the look and feel's default width.
        add(new JToolBar.Separator(null), position);
    }



    /**
     * Constructs all elements and compound associations contained in the toolbar
     */
    private void initComponents()
    {
        // build the print button
        printButton_ = new JButton(new ImageIcon(StandardToolbarPanel.class.getResource("resources/images/print.png")));
        // Each tooltip lookup throws MissingResourceException if the key is absent from the
        // bundle, so a missing translation stops the toolbar from being built.
        printButton_.setToolTipText(LABEL_NAMES.getString(PRINT_TOOLTIP_KEY));
        // Print is the only button that starts disabled; a caller must enable it once there is
        // something to print.
        printButton_.setEnabled(false);
        add(printButton_);
        
        // The order of add and addSeparator calls fixes the child indexes that insertJComponentAt
        // and insertSeparatorAt rely on.
        addSeparator();
        
        // Cut button
        cutButton_ = new JButton(new ImageIcon(StandardToolbarPanel.class.getResource("resources/images/cut.png")));
        cutButton_.setToolTipText(LABEL_NAMES.getString(CUT_TOOLTIP_KEY));
        add(cutButton_);
        
        // Copy button
        copyButton_ = new JButton(new ImageIcon(StandardToolbarPanel.class.getResource("resources/images/copy.png")));
        copyButton_.setToolTipText(LABEL_NAMES.getString(COPY_TOOLTIP_KEY));
        add(copyButton_);
        
        // Build the paste button
        pasteButton_ = new JButton(new ImageIcon(StandardToolbarPanel.class.getResource("resources/images/paste.png")));
        pasteButton_.setToolTipText(LABEL_NAMES.getString(PASTE_TOOLTIP_KEY));
        add(pasteButton_);

        // Duplicate rows button (built but not added to the toolbar)
        duplicateButton_ = new JButton(new ImageIcon(StandardToolbarPanel.class.getResource("resources/images/duplicate.gif")));
        // This button is never added, so it is not shown and does not shift the indexes of the
        // following children; adding it would move every later position by one.
        duplicateButton_.setToolTipText(LABEL_NAMES.getString(DUPLICATE_TOOLTIP_KEY));
        
        addSeparator();
        
        // build find replace button
        findReplaceButton_ = new JButton(new ImageIcon(StandardToolbarPanel.class.getResource("resources/images/replace.png")));
        findReplaceButton_.setToolTipText(LABEL_NAMES.getString(FIND_REPLACE_TOOLTIP_KEY));
        add(findReplaceButton_);
        
        // go to line number button
        goToLineButton_ = new JButton(new ImageIcon(StandardToolbarPanel.class.getResource("resources/images/goto.png")));
        goToLineButton_.setToolTipText(LABEL_NAMES.getString(GO_TO_LINE_TOOLTIP_KEY));
        add(goToLineButton_);
        
         addSeparator();
        
        // build the button that will display a popup to give a color to the selected rows
        rowColorButton_ = new JButton(new ImageIcon(StandardToolbarPanel.class.getResource("resources/images/row_color.png")));
        rowColorButton_.setToolTipText(LABEL_NAMES.getString(ROW_COLOR_TOOLTIP_KEY));
        add(rowColorButton_);
        
        addSeparator();
        
        // build the compute expression button
        expressionButton_ = new JButton(new ImageIcon(StandardToolbarPanel.class.getResource("resources/images/expression.png")));
        expressionButton_.setToolTipText(LABEL_NAMES.getString(EXPRESSION_TOOLTIP_KEY));
        add(expressionButton_);

        // Left alignment matters when the toolbar sits in a BoxLayout container.
        setAlignmentX(LEFT_ALIGNMENT);

        // A non-floatable toolbar cannot be dragged out of its container by the user.
        setFloatable(false);
    }

}
