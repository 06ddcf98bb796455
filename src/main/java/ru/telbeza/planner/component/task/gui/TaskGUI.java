/*
 * Frame that stacks the task panel above the production view in one vertical split, and nests that
 * split above the production editor in a second one. The frame is built, sized and shown from the
 * constructor. Through the Production interface it returns itself as the frame and null as the
 * panel.
 */
package ru.telbeza.planner.component.task.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import ru.telbeza.planner.component.production.gui.prod.Production;
import ru.telbeza.planner.component.production.gui.prod.ProductionEditorGUI;
import ru.telbeza.planner.component.production.gui.prod.ProductionViewGUI;

public class TaskGUI  extends javax.swing.JFrame implements Production{

	private ProductionBoardTaskGUI productionTaskGUI   =null;
	private ProductionEditorGUI productionEditorGUI =null;
	private ProductionViewGUI productionViewGUI     =null;
	private JSplitPane splitPv_=null;
	private JSplitPane splitEd_=null;

	public TaskGUI() {
		
		initProductionFrame();
	}
	
	public void initProductionFrame(){
		JPanel panel=new JPanel();
		panel.setLayout(new java.awt.BorderLayout( 10, 10 ));
		
		productionTaskGUI = new ProductionBoardTaskGUI();
		productionViewGUI = new ProductionViewGUI();
		productionEditorGUI = new ProductionEditorGUI();
		
		this.splitPv_ = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				productionTaskGUI, productionViewGUI);
		splitPv_.setOneTouchExpandable(true);
		
		// The inner divider starts 300 pixels from the top, giving the task panel that height.
		splitPv_.setDividerLocation(300);
		
		this.splitEd_ = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				splitPv_, productionEditorGUI);
		splitEd_.setOneTouchExpandable(true);
		// Proportion 1.0 pushes the divider to the bottom so the editor starts collapsed. A
		// proportional location only takes effect once the split pane is sized on screen, which is
		// why it is set again after setVisible.
		splitEd_.setDividerLocation(1.0d);


	    panel.add(splitEd_,BorderLayout.CENTER);   
		getContentPane().add( panel );
        pack();
        // JFrame.add forwards to the content pane, so the panel ends up there once, not twice.
        add(panel);
        this.setLocation( 90, 90 );
        this.setResizable( true );
        // Frame opens at 90,90 and cannot be resized below 800x600.
        this.setMinimumSize(new Dimension(800, 600));
        this.setVisible( true );
 		splitEd_.setDividerLocation(1.0d);

	}

	public ProductionEditorGUI getProductionEditorGUI() {
		return productionEditorGUI;
	}

	public void setProductionEditorGUI(ProductionEditorGUI productionEditorGUI) {
		this.productionEditorGUI = productionEditorGUI;
	}

	public ProductionBoardTaskGUI getProductionTaskGUI() {
		return productionTaskGUI;
	}

	public void setProductionTaskGUI(ProductionBoardTaskGUI productionTaskGUI) {
		this.productionTaskGUI = productionTaskGUI;
	}

	public ProductionViewGUI getProductionViewGUI() {
		return productionViewGUI;
	}

	public void setProductionViewGUI(ProductionViewGUI productionViewGUI) {
		this.productionViewGUI = productionViewGUI;
	}

	public JSplitPane getSplitEd() {
		return splitEd_;
	}

	public JSplitPane getSplitPv() {
		return splitPv_;
	}

	public JFrame getFrame() {
		return this;
	}

	public JPanel getPanel() {
		return null;
	}
}
