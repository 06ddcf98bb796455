package ru.telbeza.core.foundation.component.elementviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.core.foundation.service.uigoodies.DefaultPopupInstaller;
import ru.telbeza.utils.Translator;

/**
 * This class assigns a {@link GUIController} for ElementViewer view {@link ElementViewer}.
 */
public class ElementViewerCtrl extends GUIController{

	private static final Logger  LOGGER = 
			 Logger.getLogger( ElementViewerCtrl.class );
	
	/**
	 * {@inheritDoc}. Initializes all the required actions
	 */
	@Override
	protected void initActions(){

		ElementViewerPanel gui = (ElementViewerPanel)this.getGUI();

		// Each button fires the public method of this controller with the given name, so renaming
		// any do* method breaks its button.
		addTargetAction(this, "doStyle", gui.getStyleButton());
		addTargetAction(this, "doSelectAll", gui.getSelectAllButton());
		addTargetAction(this, "doDeselectAll", gui.getDeselectAllButton());
		addTargetAction(this, "doSort", gui.getSortButton());
		addTargetAction(this, "doSearchNextOccurrence", gui.getNextSearchButton());
		addTargetAction(this, "doClearSearch", gui.getClearSearchButton());
		   
		// the pattern highlighting gets done dynamically from text changes
		final JTextField searchText = gui.getSearchTextField();
		// The document listener is added after the popup installer hooks the field and covers
		// inserts, removals and attribute changes alike.
		DefaultPopupInstaller.hook(searchText);
		searchText.getDocument().addDocumentListener(new DocumentListener(){

			public void insertUpdate(DocumentEvent e){
				// The holder is fetched at each event rather than captured once, so a holder
				// swapped in later is still the one highlighted.
				ElementHolderViewI holder =
					((ElementViewer)getView()).getElementHolder();
				updatePattern(holder);
			}
			
			public void removeUpdate(DocumentEvent e){
				ElementHolderViewI holder =
					((ElementViewer)getView()).getElementHolder();
				updatePattern(holder);
			}

			public void changedUpdate(DocumentEvent e){
				ElementHolderViewI holder =
					((ElementViewer)getView()).getElementHolder();
				updatePattern(holder);
			}
			
			// An empty field passes a null pattern to the holder, which clears the highlight
			// instead of matching everything.
			private void updatePattern(ElementHolderViewI holder){
				
				String str = searchText.getText();
				Pattern p = null;
				if(str != null && str.length() > 0){
					
					// anchor the pattern unless it starts or ends with a wildcard
					if(str.charAt(0) != '*'){
						// Anchors are added before the wildcards are translated, so a leading or
						// trailing '*' is still visible here; "ab" becomes "^ab$" while "ab*"
						// becomes "^ab.*".
						str = "^" + str;
					}
					
					if(str.charAt(str.length() - 1) != '*'){
						str = str + "$";
					}
				
					// escape regex metacharacters and turn the * and ? wildcards into regular expressions
					str = str.replaceAll("([\\\\\\[\\](){}.+|])", "\\\\$1");				
					str = str.replaceAll("\\*", ".*");
					// '?' becomes ".?", so it matches zero or one character, not exactly one;
					// "a?c" matches both "ac" and "abc".
					str = str.replaceAll("\\?", ".?");
					
					// The '^' and '$' characters typed by the user are not escaped and still act
					// as anchors.
					p = Pattern.compile(str);	
				}
				
				holder.highlightSearchPattern(p);
			}
		});	
	}

	/**
	 * action for style menu. Allows to choose the style for the ElementViewer, for example list or Tree
	 * 
	 * @param e the ActionEvent for this action
	 */
	public void doStyle(ActionEvent e) {

		final ElementViewer view = (ElementViewer)this.getView();
		ElementViewerPanel gui = (ElementViewerPanel)this.getGUI();

		JPopupMenu menu = new JPopupMenu();

		// The radio items are not in a ButtonGroup; only the preselection from the current style
		// marks which one is active.
		JRadioButtonMenuItem listButton = new JRadioButtonMenuItem(
				Translator.translate(ElementViewerPanel.LIST_STYLE), ImageIconService.getGaiaIcon("list.png"));
		if(ElementViewerModel.ELEMENT_LIST_STYLE.equals(view.getCurrentStyle())){
			listButton.setSelected(true);
		}

		listButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e){
				view.setStyle(ElementViewerModel.ELEMENT_LIST_STYLE);
			}

		});

		menu.add(listButton);
		
		JRadioButtonMenuItem treeButton = new JRadioButtonMenuItem(
				Translator.translate(ElementViewerPanel.TREE_STYLE), ImageIconService.getGaiaIcon("tree.png"));
		if(ElementViewerModel.ELEMENT_TREE_STYLE.equals(view.getCurrentStyle())){
			treeButton.setSelected(true);
		}

		treeButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e){
				view.setStyle(ElementViewerModel.ELEMENT_TREE_STYLE);
			}

		});

		menu.add(treeButton);

		// The menu opens just below the style button, offset by its height.
		menu.show(gui.getStyleButton(), 0, gui.getStyleButton().getHeight());

	}

	/**
	 * Select all action
	 * @param e the ActionEvent for this action
	 */
	public void doSelectAll(ActionEvent e) {

		ElementViewer view = (ElementViewer)this.getView();
		view.getElementHolder().setSelectAll();
	}

	/**
	 * Deselect all action
	 * @param e the ActionEvent for this action
	 */
	public void doDeselectAll(ActionEvent e) {
		// If we are in the Swing EventDispatch thread
		// run right away.  Otherwise, schedule this to run
		// in the EDT thread.
		Runnable task = new Runnable(){
			
			public void run(){
				ElementViewer view = (ElementViewer)ElementViewerCtrl.this.getView();
				view.getElementHolder().clearSelection();
			}	
		};
		
		// Clearing the selection touches Swing components, so it runs on the event dispatch thread
		// and waits for it to finish when called from elsewhere.
		if(SwingUtilities.isEventDispatchThread()){
			task.run();
		}
		else{
			try{
				SwingUtilities.invokeAndWait(task);
			}
			catch(InterruptedException interruptedEx){
				// On interruption the call returns without logging, and the selection may not have
				// been cleared.
				return;
			}
			catch(InvocationTargetException invocationEx){
				LOGGER.error("Error in ElementViewerCtrl.diSelectAll()", invocationEx.getTargetException());
			}
		}
	}
	
	/**
	 * action for sort button. Sort the content in the Element Viewer
	 * 
	 * @param e the ActionEvent for this action
	 */
	public void doSort(ActionEvent e) {
				
		ElementViewer view = (ElementViewer)this.getView();
		ElementViewerModel model = (ElementViewerModel)view.getModel();
		ElementViewerPanel gui = (ElementViewerPanel)this.getGUI();
		
		// compute selection to preserve it after sorting
		List<ElementModelI> selection = view.getSelection();
		
		boolean ascOrder = model.isAscOrder();
		// The button shows the new order: descending icon after switching to descending, ascending
		// icon after switching to ascending.
		if(ascOrder){
			ascOrder = false;
			gui.getSortButton().setIcon(ElementViewerPanel.DESC_ICON);
		}
		else{
			ascOrder = true;
			gui.getSortButton().setIcon(ElementViewerPanel.ASC_ICON);
		}
		
		// sort in good order
		model.sortContent(ascOrder);
		
		// reset selection if there was a selection before sort
		if(selection.size() > 0){
			view.setSelection(selection);
		}
	}
	
	/**
	 * action for search next button. Search for the next occurence of a patter after a selected element.
	 * 
	 * @param e the ActionEvent for this action
	 */
	public void doSearchNextOccurrence(ActionEvent e) {
		
		ElementViewer view = (ElementViewer)this.getView();
		view.getElementHolder().hightlightNextOccurrence();
	}
	
	/**
	 * action for clear search button. This clear the current searched patter.
	 * 
	 * @param e the ActionEvent for this action
	 */
	public void doClearSearch(ActionEvent e) {
		
		ElementViewerPanel gui = (ElementViewerPanel)this.getGUI();
		gui.getSearchTextField().setText("");
	}
}
