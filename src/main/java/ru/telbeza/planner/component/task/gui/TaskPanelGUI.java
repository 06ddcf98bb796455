/*
 * Panel version of the task layout: the task panel sits above a production view that also gets a
 * run-button panel. The editor is created but placed in no split, and splitEd_ is never assigned,
 * so getSplitEd returns null. The inner divider position persists in ".dividerLocationTask" in the
 * HOME directory. It is read once while the panel is built and rewritten on every later divider
 * move.
 */
package ru.telbeza.planner.component.task.gui;

import java.awt.BorderLayout;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import ru.telbeza.planner.component.production.gui.prod.Production;
import ru.telbeza.planner.component.production.gui.prod.ProductionEditorGUI;
import ru.telbeza.planner.component.production.gui.prod.ProductionViewGUI;

public class TaskPanelGUI  extends javax.swing.JPanel implements Production{

	private ProductionBoardTaskGUI productionTaskGUI   =null;
	private ProductionEditorGUI productionEditorGUI =null;
	private ProductionViewGUI productionViewGUI     =null;
	private JSplitPane splitPv_=null;
	private JSplitPane splitEd_=null;

	public TaskPanelGUI() {
		
		initProductionFrame();
	}
	
	public void initProductionFrame(){
		JPanel panel=new JPanel();
		panel.setLayout(new java.awt.BorderLayout( 10, 10 ));
		
		productionTaskGUI = new ProductionBoardTaskGUI();
		productionViewGUI = new ProductionViewGUI();
		// Only this variant asks the production view to build its run-button panel.
		productionViewGUI.buildRunButtonPanel();
		productionEditorGUI = new ProductionEditorGUI();
		
		this.splitPv_ = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				productionTaskGUI, productionViewGUI);
		splitPv_.setOneTouchExpandable(true);
		
		// restore the divider location saved in the user's home directory
		int valueD=300;
		// Uses the first line as a pixel count; if the file is missing, unreadable or not an
		// integer, the stack trace is printed and 300 stays.
		try {
			
			String userHome = System.getenv("HOME");
			
			File save = new File(userHome + System.getProperty(
					"file.separator") + ".dividerLocationTask");
			
			if(save.exists())
			{
				FileReader reader = new FileReader(save);
				BufferedReader br = new BufferedReader(reader);
				String res = br.readLine();
				valueD=Integer.parseInt(res);
				br.close();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		splitPv_.setDividerLocation(valueD);
		// Attached after the restored location is applied, so restoring does not rewrite the file.
		// Each divider move overwrites the file with one line such as "412".
		splitPv_.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals(
						JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
					try {
						
						String userHome = System.getenv("HOME");
						
						String save = userHome + System.getProperty(
								"file.separator") + ".dividerLocationTask";
						
						Writer writer = new BufferedWriter(
								new OutputStreamWriter(
										new FileOutputStream(save)));
						writer.write(evt.getNewValue().toString() + "\n");
						writer.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	    panel.add(splitPv_,BorderLayout.CENTER);   
	    this.add(panel);
		
	    // A 1400x1000 size and a 90,90 location set on the panel itself.
	    this.setSize(1400, 1000);  
        this.setLocation( 90, 90 );
        this.setVisible(true);
        // The layout is switched to BorderLayout, and the already-added panel is added again so
        // that it is placed in CENTER under that layout.
        this.setLayout(new BorderLayout( 10, 10 ));
        this.add(panel,BorderLayout.CENTER);
       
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

	/**
	 * Window listeners passed here are dropped, since this panel registers nothing.
	 */
	public void addWindowListener(WindowListener l) {
		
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

	/**
	 * Returns null as the frame and this as the panel, the reverse of the frame variant.
	 */
	public JFrame getFrame() {
		
		return null;
	}

	public JPanel getPanel() {
		return this;
	}
}
