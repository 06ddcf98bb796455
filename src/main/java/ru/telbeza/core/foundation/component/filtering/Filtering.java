/*
 * Builds a filtering panel with one ElementViewer per element ID of a FilteringContent, each above
 * a toolbar of command buttons, and keeps their selections in one shared FilteringContext.
 * Selection signals from any viewer reach listener_. It rewrites the context's selection for that
 * ID, runs SelectionStrategy.process, and refreshes the other viewers' content, the
 * selectable-count labels and the button enablement, then sends CHANGE_SELECTION_SIGNAL through
 * FilteringCtrl. Toolbar buttons run their command against the same context and then send
 * CONTEXT_HAS_CHANGED_SIGNAL. super.init() waits until the first non-null setContent, and refresh
 * repeats the update pass on the event dispatch thread.
 */
package ru.telbeza.core.foundation.component.filtering;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.elementviewer.ChildProviderI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewer;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerCtrl;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerPanel;
import ru.telbeza.core.foundation.component.filtering.FilteringContent.ConfigKeys;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

public class Filtering extends GUIComponent {
	private final static Logger LOGGER = Logger.getLogger( Filtering.class );

	/**
	 * Signal names sent through FilteringCtrl, each matched by a connect method below;
	 * CHANGE_SELECTION_SIGNAL is also the same string the viewers emit and listener_ receives.
	 */
	public static final String CHANGE_SELECTION_SIGNAL = "CHANGE_SELECTION_SIGNAL"; 
	public static final String CHANGE_PANEL_SIZE_SIGNAL = "CHANGE_PANEL_SIZE_SIGNAL";
	public static final String CONTEXT_HAS_CHANGED_SIGNAL = "CONTEXT_HAS_CHANGED_SIGNAL";
	public static final String FIRST_CONTENT_UPDATE_SIGNAL = "FIRST_CONTENT_UPDATE_SIGNAL";
	
	/**
	 * One viewer per element ID, index-aligned with filteringContent_'s lists; the length is fixed
	 * by the constructor's content, and entries stay null until createSubComponent fills them.
	 */
	private ElementViewer[] elementViewers_;
	private FilteringContent filteringContent_;
	/**
	 * For each viewer, its toolbar buttons in the same order as that viewer's CommandBuilder list,
	 * so updateButtonToolbars can pair button i with action i.
	 */
	private List<List<JButton>> buttonActionList_;
	private FilteringContext context_;
	/**
	 * When true, viewers show only the context's selectable elements for their ID instead of all
	 * source elements.
	 */
	private boolean onlyData_;
	/**
	 * Lets refresh send FIRST_CONTENT_UPDATE_SIGNAL only on its first run.
	 */
	private boolean firstContentUpdateDone_ = false;

	/**
	 * The context wraps the given one together with this component; setContent later reads as many
	 * maps and IDs as the viewer array is sized for here, so new content needs at least that many
	 * entries.
	 */
	public Filtering (Container parent, FilteringContent filteringContent, ContextI context) {
		super(parent, false);
		filteringContent_ = filteringContent;
		elementViewers_ = new ElementViewer[filteringContent_.getElementIDList().size()];
		context_ = new FilteringContext(this, context);
		context_.setContainer(parent);
		onlyData_ = false;
	}
	
	/**
	 * Acts only while isInitialized is false: it gives the context to each non-null child provider
	 * before super.init() runs, then shows the component.
	 */
	private void checkInit() {
		if(!isInitialized()) {
			// set FilteringContext to each childProvider
			for (ChildProviderI childProvider : 
					filteringContent_.getChildProviderList()) {
				if (childProvider != null) {
					childProvider.setContext(context_);
				}
			}
			super.init();
			setVisible(true);
		}
	}

    public void setTitlePanel(String title) {
        FiltertingPanel gui = (FiltertingPanel)getGUI();
        gui.getTitleLabel().setText(title);
    }

	/**
	 * Registers each viewer's map as source elements in the context, then pushes it into viewers
	 * that already exist; before initialization the viewer slots are null, so only the context and
	 * the stored content change, and checkInit then initializes.
	 */
	public void setContent(FilteringContent fc) {
		if (fc != null) {
	        List<Map<String, ElementModelI>> allElements = fc.getAllElementsList();
	        List<String> allElementID = fc.getElementIDList();
	        String txt = fc.getHideIfEmpty_LabelText();
	        if (txt != null){
	            FiltertingPanel gui = (FiltertingPanel)getGUI();
	            gui.getOnlyDataCheckBox().setText(txt);
	        }
	        // Loops over the viewer count, not the size of fc, so fc must hold at least that many
	        // maps and IDs.
	        for (int i = 0; i < elementViewers_.length; i++) {
                context_.setSourceElements(new ElementViewerModel(
                        allElements.get(i), true, allElementID.get(i)));
	            if (elementViewers_[i] != null) {
	                elementViewers_[i].setContent(allElements.get(i), allElementID.get(i));
	            }
	            
	        }
	        filteringContent_ = fc;
	        checkInit();
		}
	}
	
	public FilteringContext getFilteringContext() {
	    return context_;
	}
	
	/**
	 * Swing state is touched only on the event dispatch thread: the task runs inline when already
	 * there and is queued otherwise; passing null to updateContentOnlyDataOption reloads every
	 * viewer.
	 */
	public void refresh() {
		Runnable uiTask = new Runnable() {
			
			@Override
			public void run() {
                updateContentOnlyDataOption(null);
				updateStatusBars();
				updateButtonToolbars();
				if (!firstContentUpdateDone_) {
				    firstContentUpdateDone_ = true;
                    ((FilteringCtrl)getController()).send(FIRST_CONTENT_UPDATE_SIGNAL, null);
				}
				((FiltertingPanel)getGUI()).getCenterPanel().repaint();
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			uiTask.run();
		} else {
			SwingUtilities.invokeLater(uiTask);
		}
	}
	
	/**
	 * Finds the viewer by the position of elementID in the ID list and deselects everything in it;
	 * if the ID is absent no viewer changes, but the context selection for that ID is still
	 * removed.
	 */
	public void removeSelection(String elementID) {
	    int i = 0;
	    for(String emID : filteringContent_.getElementIDList())
	    {
	        if(emID.equals(elementID)){
	            ((ElementViewerCtrl)elementViewers_[i].getController()).doDeselectAll(null);
	            break;
	        }
	            i++;
	    }
	    context_.removeSelection(elementID);
	}

	/**
	 * Each connect method registers the listener's signalPerformed for one signal name and returns
	 * the Connection from FilteringCtrl.addConnection.
	 */
	public Connection connectChangePanelSize(SignalListener listener) {
		return  ((FilteringCtrl)getController()).addConnection(listener, "signalPerformed", CHANGE_PANEL_SIZE_SIGNAL, SignalEvent.class);
	}
	
	public Connection connectFirstContentUpdate(SignalListener listener) {
		return  ((FilteringCtrl)getController()).addConnection(listener, "signalPerformed", FIRST_CONTENT_UPDATE_SIGNAL, SignalEvent.class);
	}
	
	public Connection connectChangeSelection(SignalListener listener) {
		return  ((FilteringCtrl)getController()).addConnection(listener, "signalPerformed", CHANGE_SELECTION_SIGNAL, SignalEvent.class);
	}
	
	public Connection connectContextHasChanged(SignalListener listener) {
		return ((FilteringCtrl)getController()).addConnection(listener, "signalPerformed", CONTEXT_HAS_CHANGED_SIGNAL, SignalEvent.class);
	}

	@Override
	protected ControllerI createDefaultController() {
		return new FilteringCtrl();
	}

	/**
	 * No model is created; the state lives in context_ and in the viewers.
	 */
	@Override
	protected ModelI createModel() {		
		return null;
	}

	@Override
	protected Component createSource(Object parent) {
		// The panel is sized for the viewer count so that getSelectableLabel(i) can be asked for
		// every viewer index.
		FiltertingPanel panel = new FiltertingPanel();
		panel.setFilterNumber(elementViewers_.length);
		return panel;
	}

	/**
	 * Builds each viewer with its toolbar in a BorderLayout panel, wires the viewer's three
	 * selection signals to listener_, and attaches the panel's count label to the viewer's status
	 * bar; nothing is built while filteringContent_ is null.
	 */
	@Override
	protected void createSubComponent() {
		FiltertingPanel gui = (FiltertingPanel)getGUI();
		if (filteringContent_ != null) {
			buttonActionList_ = new ArrayList<List<JButton>>(elementViewers_.length);
            JToolBar[] toolbars = new JToolBar[elementViewers_.length];
            boolean withToolbar = false;
			for (int i = 0; i < elementViewers_.length; i++) {
				ChildProviderI childProvider = null;
				// An empty provider list means no provider for any viewer; a non-empty one is
				// indexed per viewer, so it needs an entry for each.
				if (filteringContent_.getChildProviderList().size() > 0) {
					childProvider = filteringContent_.getChildProviderList().get(i);
				}
				ElementViewer em = new ElementViewer(getParentGUI(), true, filteringContent_.getAllElementsList().get(i), 
						filteringContent_.getElementIDList().get(i), childProvider);
				em.showPanelWithBorder(true);
				List<JButton> buttonList = new ArrayList<JButton>();
				buttonActionList_.add(buttonList);
                JToolBar toolbar = new JToolBar();
                toolbar.setLayout(new GridBagLayout());
                toolbar.setFloatable(false);
                toolbar.setPreferredSize(new Dimension(100, 22));
                toolbars[i] = toolbar;
                if (filteringContent_.getActionsList().size() > 0) {
                    List<CommandBuilder> actionList = filteringContent_.getActionsList().get(i);
                    if (actionList != null && actionList.size() > 0) {
                        // Any viewer with actions sets this, and the loop after the viewers then
                        // shows or hides all toolbars together.
                        withToolbar = true;
                        int j = 0;
                        for (final CommandBuilder cmdB : actionList) {
                            final JButton button = buildButton(cmdB);
                            buttonList.add(button);
                            toolbar.add(button, new GridBagConstraints());
                            // Spacers go only between buttons: three actions give button, gap,
                            // button, gap, button.
                            if (j < actionList.size() - 1) {
                                toolbar.add(Box.createRigidArea(new Dimension(4, 0)));
                            }
                            j++;
                        }
                    }
                }
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(em.getGUI(), BorderLayout.CENTER);
                panel.add(toolbar, BorderLayout.SOUTH);
                gui.addComponent(panel);
				em.connectSelectionChanged("SELECT_ALL_SIGNAL", listener_);
				em.connectSelectionChanged("DESELECT_ALL_SIGNAL", listener_);
				em.connectSelectionChanged("CHANGE_SELECTION_SIGNAL", listener_);
				JLabel label = gui.getSelectableLabel(i);
                // Initial text is the size of the first element map; updateStatusBars after the
                // loop overwrites every label with the selectable count.
                label.setText("" + filteringContent_.getAllElementsList().get(0).size());
				em.addInfoStatusBarAt(label, 1);
				em.setContext(context_);
                em.setVisible(true);
                elementViewers_[i] = em;
			}
			for (JToolBar toolbar : toolbars) {
			    toolbar.setVisible(withToolbar);
			}
			updateStatusBars();
            gui.revalidate();
		}
	}
	
	/**
	 * Label, tooltip and a 14x14 smoothly scaled icon come from the builder; the command itself is
	 * built from the current context_ on each click, not once here.
	 */
	private JButton buildButton(final CommandBuilder cmdBuilder) {
	    JButton button = new JButton();
        button.setText(cmdBuilder.getLabel());
        if (cmdBuilder.getImage() != null) {
            button.setIcon(new ImageIcon(cmdBuilder.getImage().getScaledInstance(14, 14, Image.SCALE_SMOOTH)));
        }
        button.setToolTipText(cmdBuilder.getDescription());
        button.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setOpaque(false);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CommandI command = cmdBuilder.buildCommand(context_);
                // Starts as a failure, so a builder that returns no command shows the
                // COMMAND_NOT_FOUND text in the error dialog.
                Status st = Status.fromError(Translator.translate("COMMAND_NOT_FOUND"));
                if (command != null) { 
                    st = command.execute(); 
                }
                if (st.hasFailed()) {
                    JOptionPane.showMessageDialog(getGUI(), st.getShortMsg(), 
                              Translator.translate("FAILED_TO_LAUNCH") + " " + getName(),
                              JOptionPane.ERROR_MESSAGE);
                }
                
                // Runs even after a failed command, so the selection strategy and
                // CONTEXT_HAS_CHANGED_SIGNAL follow every click.
                SelectionStrategy.process(context_);
                
                ((FilteringCtrl)getController()).send(CONTEXT_HAS_CHANGED_SIGNAL, context_);
            }
        });
        return button;
	}
	
	/**
	 * Sets each label and its tooltip to the number of elements the context reports as selectable
	 * for that viewer's ID (12 selectable gives the text 12), then has the viewer refresh its own
	 * status bar.
	 */
	protected void updateStatusBars() {
		FiltertingPanel gui = (FiltertingPanel)getGUI();
		if (filteringContent_ != null) {
			for (int i = 0; i < elementViewers_.length; i++) {
		        JLabel label = gui.getSelectableLabel(i);
		        int count = context_.getSelectable(filteringContent_.getElementIDList().get(i)).size();
		        label.setText("" + count);
				label.setToolTipText(Translator.translate("NUMBER_OF_SELECTABLE_ELEMENTS") + " : " + count);
				if(elementViewers_[i] != null) {
				    elementViewers_[i].updateStatusBar();
				}
			}
		}
	}
	
	/**
	 * Enables button i only when action i of the same viewer is applicable to the current context;
	 * viewers built without buttons are skipped before their action list is read.
	 */
	protected void updateButtonToolbars() {
		if (buttonActionList_ != null && !buttonActionList_.isEmpty()) {
			for (int j = 0; j < elementViewers_.length; j++) {
				List<JButton> buttonList = buttonActionList_.get(j);
				// viewers without actions have no buttons to update
				if (buttonList.isEmpty()) {
				    continue;
				}
				List<CommandBuilder> actionList = filteringContent_.getActionsList().get(j);
				int actionCount = actionList.size();
				for (int i = 0; i < buttonList.size(); i++) {
		            if (actionCount > 0) {
		                buttonList.get(i).setEnabled(actionList.get(i).isApplicableTo(context_));
		            } else {
		                buttonList.get(i).setEnabled(false);
		            }  
				}
			}
		}
	}
	
	protected boolean isOnlyData() {
		return onlyData_;
	}	

	protected void setOnlydata(boolean option) {
		onlyData_ = option;
	}
	
	/**
	 * Reloads every viewer except emv, the one whose selection just changed, so that viewer keeps
	 * its current content; a null emv reloads all. With onlyData_ each viewer gets the context's
	 * selectable elements for its ID, otherwise its full source elements.
	 */
	protected void updateContentOnlyDataOption(ElementViewer emv) {
		if (filteringContent_ != null) {
			List<String> allElementID = filteringContent_.getElementIDList();
			if (onlyData_) {
				for (int i = 0; i < elementViewers_.length; i++) {
					if ((emv == null || !emv.equals(elementViewers_[i])) 
							&& elementViewers_[i] != null) {
						String emID = allElementID.get(i);
						elementViewers_[i].setContent(context_.getSelectable(emID), emID);
					}
				}
			} else {
				for (int i = 0; i < elementViewers_.length; i++) {
		            if (((emv == null) || (!emv.equals(elementViewers_[i]))) 
		                    && elementViewers_[i] != null) {
		                String emID = allElementID.get(i);
		                elementViewers_[i].setContent(context_.getSourceElements(emID), emID);
		            }
				}
			}
		}	
	}

	/**
	 * Applies the per-viewer config maps, index-aligned with the viewers: each ConfigKeys entry
	 * present sets one panel button's visibility, and an absent key leaves that button unchanged,
	 * so {SORT=false} only hides the sort button.
	 */
	@Override
	protected void updateView() {
		if (filteringContent_ != null) {
			List<Map<ConfigKeys, Boolean>> configs = filteringContent_.getConfigsList();
			if (configs != null && configs.size() > 0) {
				for (int i = 0; i < elementViewers_.length; i++) {
					Map<ConfigKeys, Boolean> config = configs.get(i);
					if (config != null && !config.isEmpty()) {
						ElementViewerPanel emvGUI = (ElementViewerPanel)elementViewers_[i].getGUI();
						if (config.get(ConfigKeys.STYLE) != null) {
							emvGUI.getStyleButton().setVisible(config.get(ConfigKeys.STYLE));
						}
						if (config.get(ConfigKeys.SELECT_ALL) != null) {
							emvGUI.getSelectAllButton().setVisible(config.get(ConfigKeys.SELECT_ALL));
						}
						if (config.get(ConfigKeys.CLEAR_SELECTION) != null) {
							emvGUI.getDeselectAllButton().setVisible(config.get(ConfigKeys.CLEAR_SELECTION));
						}
						if (config.get(ConfigKeys.SORT) != null) {
							emvGUI.getSortButton().setVisible(config.get(ConfigKeys.SORT));
						}
					}
				}
			}	
			updateButtonToolbars();
		}
	}

	protected ElementViewer[] getElementViewers() {
		return elementViewers_;
	}
	
	/**
	 * Handles the three viewer signals wired in createSubComponent; the event content is the
	 * viewer that sent the signal.
	 */
	private SignalListener listener_ = new SignalListener() {
		@Override
		public void signalPerformed(SignalEvent ev) {
			String signalName = ev.getName();
			ElementViewer elementViewer = (ElementViewer)ev.getContent();
			List<ElementModelI> selection = elementViewer.getSelection();
			String elementID = ((ElementViewerModel)elementViewer.getModel()).getElementID();
            if (signalName.equals("SELECT_ALL_SIGNAL") ||
					signalName.equals("CHANGE_SELECTION_SIGNAL")) {
				// Keeps only elements selectable in the current context, keyed by name, so of two
				// selected elements with the same name the later one stays; if none pass, an empty
				// map still becomes the selection, and only an empty viewer selection removes it.
				if (selection.size() > 0) {
                    Iterator<ElementModelI> it = selection.iterator();
                    Map<String, ElementModelI> map = new HashMap<String, ElementModelI>();
                    while (it.hasNext()) {
                        ElementModelI em = it.next();
                        if (em.isSelectable(context_))
                        {
                            map.put(em.getName(), em);
                        }
                    }
                    context_.setSelection(new ElementViewerModel(map, true, elementID));   
				} else {
                    context_.removeSelection(elementID);
				}		
			} else
			if (signalName.equals("DESELECT_ALL_SIGNAL")) {
                context_.removeSelection(elementID);
			}
			
			// Any other signal name changes no selection but still runs these steps; the strategy
			// runs before the refreshes, which read the selectable sets from context_.
			SelectionStrategy.process(context_);
			updateContentOnlyDataOption(elementViewer);
			updateStatusBars();
			updateButtonToolbars();
			getGUI().repaint();
			LOGGER.debug("Change selection : " + signalName + " : " + elementID);
			((FilteringCtrl)getController()).send(CHANGE_SELECTION_SIGNAL, context_);
		}
	};
}
