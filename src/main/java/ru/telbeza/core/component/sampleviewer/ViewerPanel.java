/*
 * Builds the viewer's Swing layout once, from the constructor, and then only hands its components
 * out through protected getters; no listeners or data are attached here. A split pane has two
 * sides. The left side is a vertical stack of titled panels: axes layout, attribute display with a
 * combo box, free keys, and read-only point info text. The right side is a toolbar with a
 * zoom-axis combo box, zoom in and out buttons, an axis toggle and a zoom slider, above an
 * initially empty graphics panel. Every component field stays null until initComponents has run.
 */
package ru.telbeza.core.component.sampleviewer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

/// Panel holding all the SampleViewer GUI
public class ViewerPanel extends javax.swing.JPanel
{

    /** Creates new form ViewerPanel */
    public ViewerPanel()
    {
        // Must run before anything touches the fields; every getter below returns a component
        // created there.
        initComponents();
    }

//  ---------------------------------------------------------------------------
//  --                 RETRIEVE GETTER AND SETTER FUNCTIONS                  --
//  ---------------------------------------------------------------------------

    protected CardLayout getCardLayout()
    {
        return (CardLayout)getLayout();
    }

    /**
     * The getters return the exact instances placed in the layout by initComponents, so items,
     * listeners or children added through them show up in the visible panel.
     */
    protected JSlider getZoomSlider()
    {
        return zoomSlider_;
    }

    protected JComboBox getAttrList()
    {
        return attrList_;
    }

    protected JPanel getGraphicsPanel()
    {
        return graphicsPanel_;
    }

    protected JPanel getAxesConfigPanel()
    {
        return axesConfigPanel_;
    }

    protected JPanel getAttrDisplayPanel()
    {
        return attrPanel_;
    }

    protected JPanel getFreeKeysPanel()
    {
        return freeKeysPanel_;
    }

    protected JToolBar getToolbar()
    {
        return toolbar_;
    }

    protected JButton getZinButton()
    {
        return zinButton_;
    }

    protected JButton getZoutButton()
    {
        return zoutButton_;
        
    }

    protected JToggleButton getAxisButton()
    {
        return axisButton_;
    }

    protected JComboBox getZoomAxisComboBox()
    {
        return zoomAxisComboBox_;
    }

    /**
     * The text area is set non-editable, so its content changes only when code writes it through
     * this reference.
     */
    protected JTextArea getInfoText() {
        return infoText_;
    }



//  ---------------------------------------------------------------------------
//  --                        GUI MANAGEMENT FUNCTIONS                       --
//  ---------------------------------------------------------------------------

    private void initComponents() {//GEN-BEGIN:initComponents
        // Empty borders here and on the split pane and side panels keep the nested containers from
        // drawing stacked frames.
        setBorder(BorderFactory.createEmptyBorder());
        splitPane_ = new javax.swing.JSplitPane();
        leftPanel_ = new javax.swing.JPanel();
        axesConfigPanel_ = new javax.swing.JPanel();
        attrPanel_ = new javax.swing.JPanel();
        infoPanel_ = new javax.swing.JPanel();
        freeKeysPanel_ = new javax.swing.JPanel();
        attrList_ = new javax.swing.JComboBox();
        rightPanel_ = new javax.swing.JPanel();
        toolbar_ = new javax.swing.JToolBar();
        zinButton_ = new javax.swing.JButton();
        zoutButton_ = new javax.swing.JButton();
        axisButton_ = new javax.swing.JToggleButton();
        graphicsPanel_ = new javax.swing.JPanel();
        graphicsPanel_.setBorder(BorderFactory.createEmptyBorder());
        zoomAxisComboBox_ = new javax.swing.JComboBox();
        // Minimum 10, maximum 210, starting value 10, so the slider opens at its lowest position
        // with 200 units of travel.
        zoomSlider_ = new javax.swing.JSlider(10, 210, 10);
        
        splitPane_.setBorder(BorderFactory.createEmptyBorder());
        // Adds the arrows that collapse either side of the divider with one click.
        splitPane_.setOneTouchExpandable(true);
        axesConfigPanel_.setLayout(new BorderLayout());

        axesConfigPanel_.setBorder(
                new TitledBorder(
                "Axes layout"));
        
        attrPanel_.setLayout(new BoxLayout(attrPanel_, BoxLayout.Y_AXIS));

        attrPanel_.setBorder(
                new TitledBorder(
                "Attribute Display"));
        attrPanel_.add(attrList_);

        infoPanel_.setLayout(new BorderLayout());

        infoPanel_.setBorder(
                new TitledBorder(
                "Point info"));
        infoText_ = new javax.swing.JTextArea();
        infoText_.setEditable(false);

        // Placed at NORTH so the text area keeps its preferred height at the top of the Point info
        // box instead of stretching to fill it.
        infoPanel_.add(infoText_, BorderLayout.NORTH);

        freeKeysPanel_.setLayout(new BorderLayout());

        freeKeysPanel_.setBorder(
                new TitledBorder(
                "Free keys"));
        // Vertical BoxLayout: the four add calls below set the top-to-bottom order as axes layout,
        // attribute display, free keys, point info.
        leftPanel_.setLayout(new BoxLayout(leftPanel_, BoxLayout.Y_AXIS));

        leftPanel_.setBorder(BorderFactory.createEmptyBorder());
        leftPanel_.add(axesConfigPanel_);

        leftPanel_.add(attrPanel_);

        leftPanel_.add(freeKeysPanel_);

        leftPanel_.add(infoPanel_);

        // Wrapping leftPanel_ at NORTH of a BorderLayout holder keeps the stacked panels at their
        // preferred heights at the top. Placed directly in the split pane, they would be stretched
        // to its full height.
        JPanel leftPanelHolder = new JPanel();
        leftPanelHolder.setLayout(new BorderLayout());
        leftPanelHolder.add(leftPanel_, BorderLayout.NORTH);
        leftPanelHolder.setBorder(BorderFactory.createEmptyBorder());
        splitPane_.setLeftComponent(leftPanelHolder);
        rightPanel_.setLayout(new BorderLayout());

        graphicsPanel_.setLayout(new BorderLayout());

        // A left-aligned FlowLayout with zero horizontal gap replaces the toolbar's own layout, so
        // the blank-label spacers added below are what separate the control groups.
        FlowLayout toolbarLayout = new FlowLayout();
        toolbarLayout.setAlignment( FlowLayout.LEFT );
        toolbarLayout.setHgap( 0 );

        toolbar_.setLayout( toolbarLayout );
        // The toolbar cannot be dragged out of the right panel.
        toolbar_.setFloatable(false);
        toolbar_.setRollover(true);
        toolbar_.setBorder(BorderFactory.createEmptyBorder());
        toolbar_.add(new JLabel(" "));
        toolbar_.add(zoomAxisComboBox_);
        toolbar_.add(new JLabel(" "));
        toolbar_.add(zinButton_);
        toolbar_.add(zoutButton_);
        toolbar_.add(axisButton_);
        toolbar_.add(new JLabel(" "));
        toolbar_.add(zoomSlider_);

        // Icons are looked up relative to this class's package, in an images folder beside
        // ViewerPanel.
        zinButton_.setIcon(new javax.swing.ImageIcon(ViewerPanel.class.getResource("images/viewmag+.png")));
        zoutButton_.setIcon(new javax.swing.ImageIcon(ViewerPanel.class.getResource("images/viewmag-.png")));
        axisButton_.setIcon(new javax.swing.ImageIcon(ViewerPanel.class.getResource("images/viewaxes.png")));
        rightPanel_.add(toolbar_, BorderLayout.NORTH);

        rightPanel_.add(graphicsPanel_, BorderLayout.CENTER);
        rightPanel_.setBorder(BorderFactory.createEmptyBorder());
        splitPane_.setRightComponent(rightPanel_);
        // Resize weight 0.1 gives the left side a tenth of any change in width: widening by 100
        // pixels adds 10 to the left column and 90 to the graphics side.
        splitPane_.setResizeWeight(0.1);
        splitPane_.setBorder(BorderFactory.createEmptyBorder());
        setLayout(new BorderLayout());

        // With no constraint, BorderLayout puts the split pane in CENTER, so it fills the whole
        // panel.
        add(splitPane_);

    }//GEN-END:initComponents

//  ---------------------------------------------------------------------------
//  --                             CONTROLS                                  --
//  ---------------------------------------------------------------------------

    private javax.swing.JComboBox attrList_;
    private javax.swing.JPanel freeKeysPanel_;
    private javax.swing.JPanel axesConfigPanel_;
    private javax.swing.JPanel attrPanel_;
    private javax.swing.JPanel infoPanel_;
    /**
     * Starts empty with a BorderLayout; nothing is put in it within this class.
     */
    private javax.swing.JPanel graphicsPanel_;
    private javax.swing.JSplitPane splitPane_;
    private javax.swing.JToolBar toolbar_;
    private javax.swing.JPanel leftPanel_;
    private javax.swing.JPanel rightPanel_;
    private javax.swing.JTextArea infoText_;
    private javax.swing.JToggleButton axisButton_;
    private javax.swing.JButton zinButton_;
    private javax.swing.JButton zoutButton_;

    private javax.swing.JComboBox zoomAxisComboBox_;
    private javax.swing.JSlider zoomSlider_;
}
