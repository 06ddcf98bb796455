/*
 * Edits an application-argument string in a text field, with a help button beside it that opens a
 * modal dialog. The dialog shows a language-specific HTML help page next to a styled list of
 * data-description properties and their values. init must run before use: it builds the panel and
 * installs listeners that forward Enter and every text change to the observer. The property list
 * is read once when the class loads, sorted by name, and the help panel is built on the first
 * click and reused afterwards.
 */
package ru.telbeza.core.foundation.application;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.toolkit.gui.HTMLToolTipBuilder;
import ru.telbeza.utils.Translator;

/**
 * <p>Description: A simple string editor for the application arguments, with a helper listing the available properties</p>
 */
public class AppArgsPropertyEditor implements PropertyEditorI<String>, ActionListener
{
	private final static Logger LOGGER = Logger.getLogger(AppArgsPropertyEditor.class);
	/**
	 * Filled once in the static block and shared by every editor instance.
	 */
	private static Map<String, List<String>> DATASET_PROP_MAP;
	
	static{
		final Map<String, List<String>> map = IOBuilder.instance().getDataDescriptionPropertiesName();
		// ValueComparator compares keys in natural String order only, so the copy iterates
		// alphabetically by property name.
		DATASET_PROP_MAP = new TreeMap<String, List<String>>(new ValueComparator(map));
		DATASET_PROP_MAP.putAll(map);		
	}
	
	private JPanel panel_;
	private JPanel windowPanel_ = null;
	private JTextField textField_ = new JTextField();
	private JButton button_ = new JButton(ImageIconService.getGaiaIcon("help.png"));
	private Object userObject_;
	private PropertyEditorObserverI master_;

	@Override
	public void allowEdition(boolean editable)
	{
		textField_.setEditable(editable);
		button_.setEnabled(editable);
	}

	@Override
	public Component[] getCustomComponents()
	{
		return new Component[0];
	}

	@Override
	public Component getEditorComponent()
	{
		return panel_;  
	}

	@Override
	public Object getUserObject()
	{
		return userObject_;
	}

	@Override
	public String getValue()
	{
		return textField_.getText();
	}

	@Override
	public boolean hasFixedHeight()
	{
		// Always reports a fixed height.
		return true;
	}

	@Override
	public void init(PropertyEditorObserverI observer, PropertyType pt, Object arg)
	{
		// A new panel is made on each init call, but the text field and button are the instances
		// created with the editor.
		panel_ = new JPanel(new BorderLayout());
		panel_.add(textField_, BorderLayout.CENTER);
		panel_.add(button_, BorderLayout.EAST);
		
		button_.addActionListener(this);
		button_.setToolTipText(HTMLToolTipBuilder.fromTitleAndDetail(Translator.translate("PROPERTIES_HELPER"), Translator.translate("OPENS_A_NEW_WINDOW_WITH_THE_LIST_OF_AVAILABLE_PROPERTIES")));		
		button_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		button_.setMargin(new Insets(0, 0, 0, 0));

		// add observers to manage the notification on update of the global app
		// configuration and so have the ok button enabled
		textField_.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{ // when press 'enter' key -> apply the edit
				// Enter asks the observer for explicit validation, while document edits below only
				// report a changed value.
				master_.notifyUpdate(AppArgsPropertyEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
			}
		});
		textField_.getDocument().addDocumentListener(new DocumentListener(){
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				// A programmatic setText also fires these document events, so setValue after init
				// notifies the observer too.
				master_.notifyUpdate(AppArgsPropertyEditor.this, PropertyEditorObserverI.VALUE_CHANGED);
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				master_.notifyUpdate(AppArgsPropertyEditor.this, PropertyEditorObserverI.VALUE_CHANGED);
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				master_.notifyUpdate(AppArgsPropertyEditor.this, PropertyEditorObserverI.VALUE_CHANGED);
			}
		});

		// The listeners read master_ only when events fire, which cannot happen before init
		// returns, so assigning it last is enough.
		master_ = observer;
	}
		
	@Override
	public boolean isValid()
	{
		// Any string is accepted.
		return true;
	}

	@Override
	public void reset(PropertyType pt, String value)
	{
	}

	@Override
	public void setUserObject(Object obj)
	{
		userObject_ = obj;
	}

	@Override
	public void setValue(String value)
	{
		textField_.setText(value);
		// Moves the caret to the end of the text; value must be non-null because its length is
		// read.
		textField_.setCaretPosition(value.length());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The help panel is built on the first click only and then reused for every later dialog.
		if(windowPanel_ == null)
			initWindowPanel();
		
		// A modal dialog parented to the editor's top-level window, showing only the Cancel
		// action.
		final SimpleDialog dialog = new SimpleDialog(panel_.getTopLevelAncestor(), true, false);
	    dialog.setTitle(Translator.translate("PROPERTIES_HELPER"));
	    dialog.setContent(windowPanel_);	    
	    //Buttons
	    dialog.setVisibleActions("Cancel");
	    
	    ((GenericDialog)dialog.getGUI()).pack();
	    dialog.setVisible(true);
	}
	
	private void initWindowPanel(){
	    windowPanel_ = new JPanel(new BorderLayout());
	    final JTextPane textPane = new JTextPane(); 
	    {
		    URL url = null;
		    try
	    	{
		    	// The resource is resolved relative to this class's package, e.g. language X gives
		    	// ArgsPropertiesHelper_X.html; when that file is absent the unsuffixed file is
		    	// used.
		    	url = AppArgsPropertyEditor.class.getResource("resources/properties/ArgsPropertiesHelper_" + Translator.getLanguage() + ".html");
		    	if(null == url) // if the file for this language doesn't exist, get the default file
		    		url = AppArgsPropertyEditor.class.getResource("resources/properties/ArgsPropertiesHelper.html");
				textPane.setPage(url);
			}
		    catch (IOException e)
			{
				// A load failure is only logged, so the dialog opens with an empty help pane.
				LOGGER.error("Cannot find the page with the explanation of the Properties Helper. " + e.getMessage());
			}
	    }
	    
	    // add the explanation page
	    JSplitPane split = new JSplitPane();
	    // With the panel's preferred size of 1000 by 550, the divider at 550 pixels gives the help
	    // page the larger left part.
	    split.setDividerLocation(550);
	    JPanel c = new JPanel(new BorderLayout());
	    textPane.setBackground(c.getBackground());
	    c.add(new JScrollPane(textPane), BorderLayout.CENTER);
	    c.setBorder(BorderFactory.createEmptyBorder(2, 2, 6, 2));
	    split.setLeftComponent(c);
	    	    
	    // add the list of properties
	    final JTextPane propTextPane = formatProperty();
	    // The list is read-only, but drag is enabled so selected entries such as %{name} can be
	    // dragged out of it.
	    propTextPane.setEditable(false);
	    propTextPane.setDragEnabled(true);
	    propTextPane.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));	    
	    final JPanel propertypanel = new JPanel(new BorderLayout());	    
	    propertypanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Translator.translate("PROPERTIES")), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	    propertypanel.add(new JScrollPane(propTextPane), BorderLayout.CENTER);
	    split.setRightComponent(propertypanel);
	    
	    windowPanel_.add(split, BorderLayout.CENTER);
	    windowPanel_.setPreferredSize(new Dimension(1000, 550));
	}

	private JTextPane formatProperty()
	{
    	JTextPane textpane = new JTextPane();    	  	  
    	StyledDocument styleDoc = textpane.getStyledDocument();    	
    	
    	// regular and bold resolve through def as their parent, so setting the font family on def
    	// afterwards still reaches both.
    	Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);    	
    	//TODO: use the font for the foreign language on the computer
    	Style regular = styleDoc.addStyle("regular", def);    	
    	StyleConstants.setFontFamily(def, "SansSerif");
    	
    	// bold inherits everything from regular and only adds bold weight.
    	Style bold = styleDoc.addStyle("bold", regular);    	
    	StyleConstants.setBold(bold, true);
    	
    	final Set<Map.Entry<String, List<String>>> entrySet = DATASET_PROP_MAP.entrySet(); 
    	Iterator<Map.Entry<String, List<String>>> it = entrySet.iterator();
    	
    	try{    		
	    	while(it.hasNext()){
	    		Map.Entry<String, List<String>> entry = it.next();
	    		// Each entry becomes one line: the key wrapped as %{key} in bold, then " => " and
	    		// the values joined by ", ", e.g. key k with values [a, b] gives "%{k} => a, b".
	    		styleDoc.insertString(styleDoc.getLength(), "%{" + entry.getKey() + "}", styleDoc.getStyle("bold"));
	    		styleDoc.insertString(styleDoc.getLength(), " => ", styleDoc.getStyle("regular"));
	    		// i counts the values written so far, so the separator goes only before the second
	    		// and later values.
	    		int i = 0;
	    		for(String st : entry.getValue()){
	    			if(i > 0)
	    				styleDoc.insertString(styleDoc.getLength(), ", ", styleDoc.getStyle("regular"));
	    			styleDoc.insertString(styleDoc.getLength(), st, styleDoc.getStyle("regular"));
	    			i++;
	    		}	    			
	    		styleDoc.insertString(styleDoc.getLength(), "\n", styleDoc.getStyle("regular"));
	    	}	    		
    	}
    	catch (BadLocationException e){
    		// Logs the length reached and the text written before the failure; the pane keeps
    		// whatever was inserted.
    		LOGGER.error("Couldn't insert initial text into text pane. position = " + styleDoc.getLength() + "\n" + "text = " + textpane.getText());
    	}
    	// Resets the caret to the start so the pane opens scrolled to the first entry.
    	textpane.setCaretPosition(0);
    	return textpane;
	}
	
	static class ValueComparator implements Comparator<String>
	{
		/**
		 * Kept from the constructor, but compare does not consult it.
		 */
		Map<String, List<String>> base_;

		public ValueComparator(Map<String, List<String>> base)
		{
			base_ = base;
		}

		@Override
		public int compare(String first, String second)
		{			
			return first.compareTo(second);
		}
	}
}
