/*
 * Builds a window for choosing what to draw: a titled, scrollable area holding an empty grid-bag
 * panel, a coordinates section with an X and a Y combo box, and a row with draw and cancel
 * buttons. The constructor builds everything in initComponents, and the combo boxes get no items
 * there. The frame is packed and placed but not shown, so the caller must make it visible.
 */
package ru.telbeza.planner.component.production.gui.tapes;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ru.telbeza.utils.Translator;

public class TapesLimitDefGUI extends JFrame {

    private JPanel coordPanel_;
    private JPanel displayPanel_;
    private JButton displayButton_;
    private JButton cancelButton_;
    private JPanel rowGapPanel_;
    private JPanel xSpacerPanel_;
    private JPanel ySpacerPanel_;
    private JPanel mainPanel_;
    private JScrollPane mainScrollPane_;
    private JPanel registerPanel_;
    private JComboBox xCombo_;
    private JLabel xLabel_;
    private JPanel xPanel_;
    private JComboBox yCombo_;
    private JLabel yLabel_;
    private JPanel yPanel_;

    /**
     * Creates new form TapesLimitDefGUI
     */
    public TapesLimitDefGUI() {
        initComponents();
    }

    /**
     * Creates every component first and then adds them. Because the content pane uses a vertical
     * BoxLayout, the order of the getContentPane().add calls sets the top-to-bottom order of the
     * sections.
     */
    private void initComponents(){
        registerPanel_ = new JPanel();
        mainScrollPane_ = new JScrollPane();
        mainPanel_ = new JPanel();
        coordPanel_ = new JPanel();
        xPanel_ = new JPanel();
        xLabel_ = new JLabel();
        xSpacerPanel_ = new JPanel();
        xCombo_ = new JComboBox<>();
        rowGapPanel_ = new JPanel();
        yPanel_ = new JPanel();
        yLabel_ = new JLabel();
        ySpacerPanel_ = new JPanel();
        yCombo_ = new JComboBox<>();
        displayPanel_ = new JPanel();
        displayButton_ = new JButton();
        cancelButton_ = new JButton();

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        // Closing the window disposes only this frame and does not end the program.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        registerPanel_.setLayout(new java.awt.BorderLayout());
        registerPanel_.setBorder(BorderFactory.createTitledBorder(" " + Translator.translate("PROCESSING_CHOICE")));
        
        mainPanel_.setLayout(new java.awt.GridBagLayout());
        // setName gives a fixed identifier, readable through getName, that does not depend on the
        // translated visible text; X_COMBO, Y_COMBO, DRAW and CANCEL are set the same way.
        mainPanel_.setName("MAIN_PANEL");
     
        mainScrollPane_.setViewportView(mainPanel_);
       
        registerPanel_.add(mainScrollPane_, BorderLayout.CENTER);
        getContentPane().add(registerPanel_);

        coordPanel_.setLayout(new BoxLayout(coordPanel_, BoxLayout.Y_AXIS));
        coordPanel_.setBorder(BorderFactory.createTitledBorder(Translator.translate("COORDINATES_CHOICE")));
        
        xPanel_.setLayout(new BoxLayout(xPanel_, BoxLayout.X_AXIS));

        xLabel_.setText(Translator.translate("X_VALUE"));
        xPanel_.add(xLabel_);
        
        // The 10x10 cap keeps BoxLayout from stretching the spacer, so the gap between label and
        // combo box stays small.
        xSpacerPanel_.setMaximumSize(new Dimension(10,10));
        xPanel_.add(xSpacerPanel_);

        // 32767 lets the combo box take any spare width in its row, while the 30-pixel height cap
        // stops the vertical layout of coordPanel_ from stretching it tall.
        xCombo_.setMaximumSize(new Dimension(32767, 30));
        xCombo_.setName("X_COMBO");
        xPanel_.add(xCombo_);

        coordPanel_.add(xPanel_);

        // An empty panel placed between the X and Y rows as spacing.
        coordPanel_.add(rowGapPanel_);

        yPanel_.setLayout(new BoxLayout(yPanel_, BoxLayout.X_AXIS));

        yLabel_.setText(Translator.translate("Y_VALUE"));
        yPanel_.add(yLabel_);
        
        ySpacerPanel_.setMaximumSize(new Dimension(10,10));
        yPanel_.add(ySpacerPanel_);

        yCombo_.setMaximumSize(new Dimension(32767, 30));
        yCombo_.setName("Y_COMBO");
        yPanel_.add(yCombo_);

        coordPanel_.add(yPanel_);

        getContentPane().add(coordPanel_);
        
        displayButton_.setText(Translator.translate("DRAW"));
        displayButton_.setName("DRAW");
        // Giving the same 70x25 as the maximum, minimum and preferred size fixes the button's size
        // whatever the layout offers; the cancel button is fixed at 80x25 the same way.
        displayButton_.setMaximumSize(new Dimension(70, 25));
        displayButton_.setMinimumSize(new Dimension(70, 25));
        displayButton_.setPreferredSize(new Dimension(70, 25));

        displayPanel_.add(displayButton_);

        cancelButton_.setText(Translator.translate("CANCEL"));
        cancelButton_.setName("CANCEL");
        cancelButton_.setMaximumSize(new Dimension(80, 25));
        cancelButton_.setMinimumSize(new Dimension(80, 25));
        cancelButton_.setPreferredSize(new Dimension(80, 25));

        displayPanel_.add(cancelButton_);
        getContentPane().add(displayPanel_);
        setLocation(300, 300);
        // pack sizes the frame to the preferred sizes of its content.
        pack();
    }
    
}
