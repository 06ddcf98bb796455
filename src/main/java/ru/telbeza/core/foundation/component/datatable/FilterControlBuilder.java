/*
 * Fills a JIDE popup with the filter editor for one table column, using the column's header text
 * as the property name. The editor comes from the table format and works on a copy of the current
 * matcher, so the filter stored in the table's matcher map changes only when the user validates.
 * OK and the editor's own validation event both call validate, which stores or drops the matcher.
 * Clear resets the editor and drops the entry. Either path then hides the popup, refreshes the
 * view and notifies the context.
 */
package ru.telbeza.core.foundation.component.datatable;

import com.jidesoft.popup.JidePopup;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Класс конструктор фильтров для таблицы
 *
 * @param <E> тип элементов данных таблицы
 */
class FilterControlBuilder<E> {

    private DataTable<E> dataTable_;
	
	FilterControlBuilder( DataTable<E> dataTable ){ dataTable_ = dataTable; }
	
	void buildFilterControl( final JidePopup popup, TableColumn col, List<E> data, PropertyMatcherI<E> matcher ){

		// The header value must be a String; any other header type throws ClassCastException here.
		final String propertyName = (String)col.getHeaderValue();

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

		
		final DataTableFormatI<E> format = dataTable_.getModel().getTableFormat();
		final MatcherEditorI<E> matcherEditor = format.provideMatcherEditor(propertyName);
		
		PropertyMatcherI<E> editableMatcher;
		// With no active filter, a fresh matcher comes from the format; otherwise a copy is
		// edited, so closing the popup without validating leaves the active filter untouched.
		if( matcher == null ){
			editableMatcher = format.providePropertyMatcher(propertyName);
		}else{
			editableMatcher = matcher.copy();
		}

		matcherEditor.setMatcher(editableMatcher);
		
		popup.setDefaultFocusComponent(matcherEditor.getDefaultFocusComponent());
		
		popup.getContentPane().add(p);
    	
		popup.setMovable(false);
    	popup.setResizable(true);
    	popup.setGripperLocation(3);

	    p.add( matcherEditor.getComponent() );
	    
	    JToolBar buttonsPanel = new JToolBar();
	    buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
		    
	    final JButton okButton = buildButton(Translator.translate("OK"), "apply.png");
	    JButton clearButton = buildButton(Translator.translate("CLEAR"), "delete.png");
	    // The glue takes the remaining toolbar width, and its left border draws a separator after
	    // the Clear button.
	    JComponent trailer = (JComponent)Box.createGlue();
	    trailer.setBorder( buildLeftSideBorder() );
	    
	    buttonsPanel.add(okButton);
	    buttonsPanel.add(clearButton);
	    buttonsPanel.add(trailer);

		p.add( buttonsPanel );
		
		// One listener serves both the editor's validation event and the OK button, so both paths
		// apply the filter the same way.
		ActionListener validationListener = new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				validate(popup, propertyName, matcherEditor);
			}
		};		
		matcherEditor.addValidationListener(validationListener);

		okButton.addActionListener(validationListener);
		
		clearButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				matcherEditor.clear();
		    	popup.hidePopup();
				// Clear removes the map entry directly instead of going through validate.
				dataTable_.getMatcher().getMatcherMap().remove(propertyName);
		    	dataTable_.updateView();
		    	dataTable_.notifyContextHasChanged();
			}
		});
	}

	private JButton buildButton(String text, String iconName ){
		// Buttons show only a 16x16 icon; the translated text appears only as a tooltip.
		JButton b = new JButton( ImageIconService.getScaled(ImageIconService.getGaiaIcon(iconName).getImage(), 16, 16) );
		b.setIconTextGap(0);
		b.setToolTipText( text );
		b.setBorder(null);
		b.setFont(b.getFont().deriveFont(Font.PLAIN).deriveFont(10f));
		b.setBorder( buildLeftSideBorder() );
		return b;
	}
	
	private Border buildLeftSideBorder(){
	    return BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,1,0,0,Color.GRAY), BorderFactory.createEmptyBorder(1,2,1,2));		
	}
	
	/**
	 * A matcher is kept only if its string has visible characters. A null matcher, a null string,
	 * or "  " (length 0 after trim) removes the column's entry, so a blank filter never stays
	 * active. The view is refreshed only after the map changes, so it sees the new filter set.
	 */
	private void validate( JidePopup popup, String propertyName, MatcherEditorI matcherEditor ){
		Map<String,PropertyMatcherI> matcherMap = dataTable_.getMatcher().getMatcherMap();
		
		PropertyMatcherI m = matcherEditor.getMatcher();
		if( m != null && m.getString() != null && m.getString().trim().length() != 0 ){
			matcherMap.put(propertyName, m);
		}else{
			matcherMap.remove(propertyName);
		}
		popup.hidePopup();
		dataTable_.updateView();
		dataTable_.notifyContextHasChanged();
	}
	
	
}
