/*
 * Shows the data dictionary as four sortable spreadsheet tabs (attributes, parameters, domains and
 * data types), each built from a `DataDictionary` list. Above the tabs, a small header shows the
 * dictionary version and release date. `createSource` builds every sheet and the whole panel, and
 * `initTable` gives each sheet the same table settings and plugins. `dispose` later releases the
 * sheets that `createSource` created.
 */
package ru.telbeza.core.component.command.dictionary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.component.spreadsheet.BufferSetTableModel;
import ru.telbeza.core.component.spreadsheet.RenderableI;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.Style;
import ru.telbeza.core.component.spreadsheet.TableStyle;
import ru.telbeza.core.component.spreadsheet.sort.Sort;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.StandardToolbar;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.StandardToolbarConfig;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.utils.Translator;

public class DictionaryViewer extends GUIComponent{

	/**
	 * The four sheets are assigned in `createSource` and released and nulled in `dispose`, so
	 * `dispose` expects `createSource` to have run first.
	 */
	private SpreadSheet attributeSpreadSheet_;
	private SpreadSheet parameterSpreadSheet_;
	private SpreadSheet domainSpreadSheet_;
	private SpreadSheet datatypeSpreadSheet_;

	/**
	 * Default constructor
	 * @param parent
	 * @param initialize
	 */
	public DictionaryViewer(Container parent, boolean initialize) {
		super(parent,initialize);
	}

	@Override
	protected void createSubComponent() {

	}

	@Override
	protected ControllerI createDefaultController() {return null;}

	@Override
	protected ModelI createModel() {
		return null;
	}

	@Override
	protected Component createSource(Object parent) {
		// All four data sets follow the same three steps: wrap the dictionary list in a
		// `BufferSetTableModel`, create a `SpreadSheet` under the given parent, then apply
		// `initTable`. The parent is cast to `Container`, so any other type throws
		// `ClassCastException`.
		BufferSetTableModel model = new BufferSetTableModel(DataDictionary.getAttributesListInfo());
		attributeSpreadSheet_ = new SpreadSheet((Container)parent, model);
		initTable(attributeSpreadSheet_);

		model = new BufferSetTableModel(DataDictionary.getParametersListInfo());
		parameterSpreadSheet_ = new SpreadSheet((Container)parent, model);
		initTable(parameterSpreadSheet_);

		model = new BufferSetTableModel(DataDictionary.getDomainsListInfo());
		domainSpreadSheet_ = new SpreadSheet((Container)parent, model);
		initTable(domainSpreadSheet_);

		model = new BufferSetTableModel(DataDictionary.getDataTypesListInfo());
		datatypeSpreadSheet_ = new SpreadSheet((Container)parent, model);
		initTable(datatypeSpreadSheet_);

		// Tabs are added in the same order the sheets were built, and each title is a translated
		// key.
		JTabbedPane tabbedpane = new JTabbedPane();
		tabbedpane.addTab(Translator.translate("ATTRIBUTES"), attributeSpreadSheet_.getGUI());
		tabbedpane.addTab(Translator.translate("PARAMETERS"), parameterSpreadSheet_.getGUI());
		tabbedpane.addTab(Translator.translate("DOMAINS"), domainSpreadSheet_.getGUI());
		tabbedpane.addTab(Translator.translate("DATA_TYPES"), datatypeSpreadSheet_.getGUI());

		// `PAGE_AXIS` stacks the version label above the release-date label.
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel,BoxLayout.PAGE_AXIS));
		JLabel version = new JLabel(Translator.translate("VERSION")+" : " + DataDictionary.getDictionaryVersion());
		JLabel date = new JLabel(Translator.translate("RELEASE_DATE")+": " + DataDictionary.getDictionaryReleaseDate());
		infoPanel.add(version);
		infoPanel.add(date);

		// Adds a 3-pixel empty margin on every side of the header.
		infoPanel.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));

		// On le place avec un BorderLayout
		JPanel panel = new JPanel(new BorderLayout());
		// The header takes the top edge, and the tabbed pane fills all the remaining space.
		panel.add(infoPanel,BorderLayout.NORTH);
		panel.add(tabbedpane, BorderLayout.CENTER);

		return  panel;
	}

	/**
	 * Configuration d'une table
	 * @param ss
	 */
	private void initTable(SpreadSheet ss) {
		// Columns after a resized one absorb the width change, selection is limited to one
		// contiguous row range, and the sheet's help button is hidden.
		ss.setAutoResizeModeTable(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		ss.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		ss.getConfig().setHelpButton(false);
		TableStyle style = new TableStyle();

		// A single table-wide style left-aligns every cell instead of styling rows or columns one
		// by one.
		style.setStyleProperty("Horizontal alignment", Style.AlignmentProperties.Left);
		ss.getAccessor().getRenderable().setTableStyle(style);
		ss.setVisible(true);
		// The sort plugin and the toolbar are both built from the sheet's parent GUI, table model
		// and accessor, so they act on the same data as the sheet.
		ss.registerPlugin(new Sort(ss.getParentGUI(),ss.getTableModel(), ss.getAccessor()),SpreadSheet.ComponentPosition.NORTH_POSITION_PLUGIN,false);
		StandardToolbar stdToolbar = new StandardToolbar(ss.getParentGUI(), ss.getTableModel(), ss.getAccessor());
		// Cut, expression and paste options are switched off before the toolbar is registered, so
		// the registered toolbar already carries this configuration.
		StandardToolbarConfig config = stdToolbar.getConfig();
		config.setCutOption(false);
		config.setExpressionOption(false);
		config.setPasteOption(false);
		ss.registerPlugin(stdToolbar, SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR,true);
	}

	private void initColorTable(SpreadSheet ss) {
		RenderableI renderable = ss.getAccessor().getRenderable();
		Style style1 = new Style();
		style1.setStyleProperty("Background cell color",new Color(204,204,255));

		int nbRow = ss.getTableModel().getRowCount();
		boolean setSt = true;
		String oldS = (String)ss.getTableModel().getDataValueAt(0, 0);
		renderable.setRowStyle(style1, 0);
		for(int i = 1; i <nbRow; i++) {
			String s = (String)ss.getTableModel().getDataValueAt(i, 0);
			if(s.equals(oldS) && setSt==true) {
				renderable.setRowStyle(style1, i);
			}
			if(!s.equals(oldS)) {
				oldS=s;
				setSt = !setSt;
				if(setSt == true) {
					renderable.setRowStyle(style1, i);
				}
			}
		}
	}

	/**
	 * Dispose
	 */
	@Override
	public void dispose() {
		// Each sheet is disposed and its reference cleared before `super.dispose()` runs last.
		attributeSpreadSheet_.dispose();
		attributeSpreadSheet_=null;
		datatypeSpreadSheet_.dispose();
		datatypeSpreadSheet_=null;
		domainSpreadSheet_.dispose();
		domainSpreadSheet_=null;
		parameterSpreadSheet_.dispose();
		parameterSpreadSheet_ = null;
		super.dispose();
	}
}
