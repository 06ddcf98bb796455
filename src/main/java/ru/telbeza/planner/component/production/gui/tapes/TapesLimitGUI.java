/*
 * Opens a window with a large white drawing panel and, on its right, a scrollable legend that
 * pairs each line name with a color swatch, above a cancel button that closes the window. The
 * constructor sets the frame to 1000x1200 and calls initComponent, which builds, packs and shows
 * it, so the window is already visible when the constructor returns. Callers reach the drawing
 * panel through getPanel.
 */
package ru.telbeza.planner.component.production.gui.tapes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ru.telbeza.utils.Translator;

public class TapesLimitGUI extends JFrame{
    
    JPanel panelGraphic_=null;
    JButton cancelButton_=null;
    
    /**
     * colors must map String line names to Color values. Other key or value types throw
     * ClassCastException while the legend is built, and a null map fails at keySet.
     */
    public TapesLimitGUI(LinkedHashMap colors){
        int width=1000;
        int height=1200;
        setMaximumSize(new Dimension(width,height));
        // Because the preferred size is set on the frame itself, pack sizes the window to
        // 1000x1200 instead of to its content.
        setPreferredSize(new Dimension(width,height));
        
        initComponent(width,height, colors);
        
    }
    
 
    protected void initComponent(int width,int height, LinkedHashMap colors){
        
        java.awt.GridBagConstraints gridBagConstraints;
        JScrollPane legendScrollPane= new JScrollPane();
        JPanel registerPanel=new JPanel();
        registerPanel.setLayout(new BorderLayout());
        
        
        registerPanel.setBorder(BorderFactory
						 .createTitledBorder(" "+Translator.translate("LINES_COLORS")));
 
        JPanel mainPanel=new JPanel();

        mainPanel.setLayout(new BorderLayout());
        this.add(mainPanel);
        panelGraphic_=new JPanel();
        panelGraphic_.setOpaque(true);
        panelGraphic_.setBackground(Color.WHITE);
        panelGraphic_.setMinimumSize(new Dimension(width,height));
        panelGraphic_.setMaximumSize(new Dimension(width,height));
        panelGraphic_.setSize(width,height);
        panelGraphic_.setPreferredSize(new Dimension (width,height));
  
        mainPanel.add(panelGraphic_,BorderLayout.CENTER);
        
        
        
        
        JPanel panelLeg=new JPanel();
        panelLeg.setLayout(new GridBagLayout());
        
        Set lineNames=colors.keySet();
        // LinkedHashMap iterates in insertion order, so legend rows follow the order in which
        // entries were put; an empty map leaves the legend blank.
        Iterator itColors = lineNames.iterator();
        // compt is the grid row for the current entry. The first entry goes to row 0 and the third
        // to row 2, with the name in column 0 and the swatch in column 1.
        int compt=0;
        while(itColors.hasNext()){
            String lineName=(String)itColors.next();
            Color color=(Color)colors.get(lineName);

            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = compt;
            gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
            gridBagConstraints.insets = new java.awt.Insets(3, 5, 0, 5);
            JLabel label=new JLabel();
            label.setText(lineName);
            panelLeg.add(label,gridBagConstraints);
            
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = compt;
            gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
            gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
            JButton jButton=new JButton();
            jButton.setText("");
            // A disabled, textless button with the line's color as its background serves as the
            // swatch; disabling it stops it from reacting to clicks.
            jButton.setEnabled(false);
            jButton.setBackground(color);
            panelLeg.add(jButton,gridBagConstraints);

            compt++;
        }

        legendScrollPane.setViewportView(panelLeg);

        registerPanel.add(legendScrollPane, BorderLayout.CENTER);

        cancelButton_=new JButton();

        cancelButton_.setMaximumSize(new java.awt.Dimension(80, 25));
        cancelButton_.setMinimumSize(new java.awt.Dimension(80, 25));
        cancelButton_.setPreferredSize(new java.awt.Dimension(80, 25));
        cancelButton_.setText("Cancel");
        JPanel panel= new JPanel();
        panel.setLayout(new java.awt.FlowLayout());
        panel.add(cancelButton_);
        // Disposes only this frame; nothing else in the program is closed.
        cancelButton_.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }

        });
        
        registerPanel.add(panel, BorderLayout.SOUTH);
        // BorderLayout gives the east legend its preferred width and the center drawing panel the
        // rest.
        mainPanel.add(registerPanel,BorderLayout.EAST);
        
        
        
     	validate();
	pack();
	setVisible(true);
        
        
    }
    
    public JPanel getPanel(){
        return panelGraphic_;
    }
    
    public void setPanel_(JPanel panel){
        // Only the stored reference changes. The panel added to the layout in initComponent stays
        // on screen, while getPanel now returns the new one.
        panelGraphic_=panel;
    }
    
    
}
