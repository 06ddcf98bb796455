/*
 * Shows a searchable list of project nodes: a toolbar with a search field, a search button and a
 * clear button sits above a scrolling list, with a count label below it. The search button passes
 * the field text to filterModel, which builds a new list model from the source model set by
 * setModel. It keeps only the nodes whose file, found through the node's "path" property, has a
 * line containing the text, ignoring case. The first matching line of each kept node goes into
 * containStrings, and the count label is then refreshed. setModel, and setProjectModel for
 * non-empty searches, must be called before any filtering.
 */
package ru.telbeza.planner.component.flow.filesearch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListModel;

import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.utils.Translator;

public class FileSearchPanel extends JPanel {
	private JList fileList_;
	private JLabel fileCountLabel_;
	private JTextField filterText_;
	private ProjectModel prjModel;
	/**
	 * Maps each node kept by the latest non-empty search to the first line of its file that
	 * contained the search text; filterModel empties it at the start of every run.
	 */
	private HashMap<Node,String> containStrings=new HashMap<Node,String>();
	/**
	 * Unfiltered source list; filterModel reads it but never changes it, so each search starts
	 * again from every node.
	 */
	GaiaListModel<Node> model;


	public FileSearchPanel() {
		initComponents();
	}

	public JList getFileList() {
		return this.fileList_;
	}
	public void setModel(GaiaListModel newModel){
		this.model=newModel;
	}

	public JLabel getFileCountLabel() {
		return this.fileCountLabel_;
	}
	
	public HashMap<Node,String> getContainStrings(){
		return containStrings;		
	}
	
	public JTextField getFilterText() {
		return this.filterText_;
	}
	
	public void setProjectModel(ProjectModel model) {
		this.prjModel = model;
	}

	private void initComponents() {
		this.setLayout(new BorderLayout());

		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
		northPanel.setBorder(BorderFactory.createEmptyBorder());
		JToolBar filterPanel = new JToolBar();
		northPanel.add(filterPanel);
		Insets inset = new Insets(2, 2, 2, 2);

		filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.X_AXIS));
		filterPanel.setBorder(BorderFactory.createEmptyBorder(2, 1, 4, 0));
		JLabel label = new JLabel(Translator.translate("SEARCH"));

		this.filterText_ = new JTextField();
		filterPanel.add(label);
		filterPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		filterPanel.add(this.filterText_);
		filterPanel.setBackground(new Color(192, 199, 200));
		JButton searchButton = new JButton(ImageIconService
				.getGaiaIcon("search.png"));
		searchButton.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		searchButton.setMargin(inset);
		searchButton.setOpaque(false);
		// Filters on the field's text as it is when the button is pressed; typing alone does not
		// filter the list.
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterModel(filterText_.getText());
			}
			
		});


		JButton clearSearchButton_ = new JButton(ImageIconService
				.getGaiaIcon("delete.png"));
		clearSearchButton_.setToolTipText(Translator.translate("CLEAR_TOOLTIP"));
		clearSearchButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		clearSearchButton_.setMargin(inset);
		clearSearchButton_.setOpaque(false);
		filterPanel.add(Box.createRigidArea(new Dimension(2, 0)));
		filterPanel.add(searchButton);
		filterPanel.add(Box.createRigidArea(new Dimension(1, 0)));
		filterPanel.add(clearSearchButton_);
		// Empties the field and refilters with "", which copies every source node back into the
		// list without reading any file.
		clearSearchButton_.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				FileSearchPanel.this.filterText_.setText("");
				filterModel("");
			}
			
		});

		this.add(northPanel, BorderLayout.NORTH);
		this.fileList_ = new JList();
		this.add(new JScrollPane(this.fileList_), BorderLayout.CENTER);

		this.fileCountLabel_ = new JLabel();
		this.fileCountLabel_.setFont(this.fileCountLabel_.getFont()
				.deriveFont(Font.PLAIN));
		this.fileCountLabel_.setBorder(BorderFactory.createEmptyBorder(2, 8, 1,
				1));
		this.add(this.fileCountLabel_, BorderLayout.SOUTH);
	}

	/**
	 * Returns true and records the line when any line of the node's file contains filter, ignoring
	 * case. It returns false when the node has no "path" value, the file does not exist, no line
	 * matches, or reading throws. prjModel must already be set, since it is read before any check.
	 */
	public boolean searchInFiles(Node node, String filter){
		ProjectData data = this.prjModel.getProjectData();
		String filePath=data.getPropertyValue(node, "path"); 
		if (filePath==null){
			return false;
		}
		// Both sides are lowercased, so filter "Foo" matches the line "call foo()".
		filter=filter.toLowerCase();
		try {
			File file=new File(filePath);
			if (file.exists()){
				FileReader reader=new FileReader(file);
				BufferedReader br = new BufferedReader(reader);
				
				// Reads one line at a time and stops at the first match, so only one line per node
				// is ever stored and the rest of the file is not read.
				do {
					String res=br.readLine();
					if (res==null) {
						reader.close();
						return false;
					}
					else if (res.toLowerCase().contains(filter)){
						this.containStrings.put(node, res);
						reader.close();
						return true;
					}
				}while (true);
			}
			else {
				return false;
			}
			
		} catch (Exception e){
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Rebuilds the shown list from model: with a null or empty filter every node is kept,
	 * otherwise only nodes for which searchInFiles returns true, in source order. If model was
	 * never set, the loop throws, the error is printed, and the list stays unchanged.
	 */
	public void filterModel(String filter) {
	
		containStrings.clear();
		try{
			GaiaListModel<Node> _model;
			
			// A fresh model is filled and installed, so the source model keeps every node for the
			// next search.
			_model=new GaiaListModel<Node>(new ArrayList(0));
			for (int i=0;i<this.model.getSize();i++){
				Node s=this.model.getElementAt(i);
				if (filter==null||filter.isEmpty()){
					_model.add(s);
				}else{
					if (searchInFiles(s,filter)){
						_model.add(s);
					}
				}
			}
			
			this.fileList_.setModel(_model);
			// Runs after the new model is installed, so the total it shows is the filtered count.
			this.updateStatusLabel();
			this.fileList_.repaint();
		} catch (Exception e){
			e.printStackTrace();
		}
			
	}
	
	private ListModel<String> createDefaultListModel(){
		DefaultListModel<String> model=new DefaultListModel<String>();
		for (int i=0;i<model.getSize();i++){
			String s=model.getElementAt(i).toString();
			model.addElement(s);
		}
		return model;
	}

	/**
	 * Builds the count text from the list's current model and selection. For example, 2 selected
	 * of 5 shown gives the translated "SELECTION: 2 - TOTAL: 5"; with nothing selected, only the
	 * "TOTAL: 5" part appears.
	 */
	protected void updateStatusLabel() {
		int fileCount = this.getFileList().getModel().getSize();
		int selFileCount = this.getFileList().getSelectedValues().length;

		JLabel label = this.getFileCountLabel();
		StringBuffer text = new StringBuffer();
		if (selFileCount > 0) {
			text.append(Translator.translate("SELECTION")+ ": " + Integer.toString(selFileCount) + " - ");
		}
		text.append(Translator.translate("TOTAL") + ": " + Integer.toString(fileCount));
		label.setText(text.toString());
	}
	
}
