/*
 * Supplies the child nodes of a version element in an element viewer tree. When exactly one data
 * type is selected in the tree context, it asks XpsDataBase for the table or view structures of
 * that type and version. It then returns one node per table, with one child node per field, and
 * domain-key fields get their own icon and colour. A TreeContextI must be passed to setContext
 * first; until then there are no children. hasChild applies the same single-selection rule to the
 * version's data descriptions.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.DataDescriptionVersionWrapper;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.StringIconData;
import ru.telbeza.core.foundation.component.datatree.StringTreeNode;
import ru.telbeza.core.foundation.component.elementviewer.ChildProviderI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;
import ru.telbeza.core.foundation.component.filtering.TreeContextI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

public class XpsVersionChildProvider implements ChildProviderI {
	
	/**
	 * Set only by setContext, and only when given a TreeContextI.
	 */
	private TreeContextI treeContext_;
	
	private XpsDataBase dataBase_;
	
	/**
	 * Only stored and returned; this class does not read it.
	 */
	private TreeSelectionMode selectionMode_;
	
	public XpsVersionChildProvider(XpsDataBase dataBase) {
		dataBase_ = dataBase;
	}
	
	@Override
	public List<StringTreeNode> getChildrenNode(ElementModelI elementModel) {
		List<StringTreeNode> children = new ArrayList<StringTreeNode>();
		
		if (treeContext_ != null) {
			
		
			ElementViewerModel typeSelection = treeContext_.getSelection("Data Type");
			Color key_color = new Color(23, 79, 166);
			Color att_color = new Color(87, 87, 87);
			Map<String, ElementModelI> selT = typeSelection.getContentMap();
			XpsDataDescriptionVersionWrapper versionElement = (XpsDataDescriptionVersionWrapper)elementModel;
			
			// Children are built only when exactly one type is selected; zero or several selected
			// types give an empty list.
			if (selT.size() == 1) {
				String typeName = selT.keySet().iterator().next();
				Map<String, XpsDataStructure> map;
				
				// isTable chooses between table and view structures. Both calls take a type ID,
				// converted from the selected plural label, and return structures keyed by table
				// name.
				if (versionElement.isTable()) {
					map = dataBase_.getTableDataStructure(BusinessTypes.findIDbyPluralLabel(typeName), versionElement.getName());
				} else {
					map = dataBase_.getViewDataStructure(BusinessTypes.findIDbyPluralLabel(typeName), versionElement.getName());
				}
				
				for (String tableName : map.keySet()) {
					XpsDataStructure ds = map.get(tableName);
					
					StringIconData sid = new StringIconData(tableName, ImageIconService.getGaiaIcon(""));
					StringTreeNode tableNode = new StringTreeNode(sid, ds);
					
					for (XpsAttributeDesc ad : ds.getFieldsList()) {
						
						Icon icon;
						Color label_color;
						// Domain-key fields get the key icon and the first colour; all other
						// fields get the plain icon and the grey-toned second colour.
						if (ad.isDomainKey()) {
							icon = ImageIconService.getGaiaIcon("att_key.png");
							label_color = key_color;
						} else {
							icon = ImageIconService.getGaiaIcon("att.png");
							label_color = att_color;
						}
						
						sid = new StringIconData(ad.getName(), icon);
						sid.setForeground(label_color);
						StringTreeNode attNode = new StringTreeNode(sid, ad);
						
						tableNode.add(attNode);
					}
					
					children.add(tableNode);
				}
			}
		}
		
		return children;
	}
	
	@Override
	public ContextI getContext() {
		return treeContext_;
	}
	
	@Override
	public boolean hasChild(ElementModelI elementModel) {
		if (treeContext_ != null) {
			ElementViewerModel typeSelection = treeContext_.getSelection("Data Type");
			Map<String, ElementModelI> selT = typeSelection == null ? null : typeSelection.getContentMap();
			
			// A missing selection or a selection other than exactly one type answers false.
			if (typeSelection != null && selT.size() == 1) {
				String type = selT.keySet().iterator().next();
				
				DataDescriptionVersionWrapper em = (DataDescriptionVersionWrapper)elementModel;
				
				for (DataDescription dd : em.getDataDescriptionList()) {
					// Compares each description's "Data Type" property with the selection key as
					// it is, with no label-to-ID conversion.
					if (dd.getProperty("Data Type").equals(type)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	@Override
	public boolean isVisible(ElementModelI elementModel) {
		return true;
	}
	
	@Override
	public void setContext(ContextI context) {
		// Any other kind of context is ignored and the previous tree context is kept.
		if (context instanceof TreeContextI) {
			treeContext_ = (TreeContextI) context;
		}
		
	}

	@Override
	public TreeSelectionMode getSelectionMode() {
		return selectionMode_;
	}

	@Override
	public void setSelectionMode(TreeSelectionMode selection) {
		selectionMode_ = selection;
		
	}

}
