package ru.telbeza.planner.component.production.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GDComponent;
import ru.telbeza.planner.component.production.controller.ProductionBoardController;
import ru.telbeza.planner.component.production.controller.ProductionController;
import ru.telbeza.planner.component.production.controller.ProductionViewController;
import ru.telbeza.planner.component.production.gui.prod.ProdBoardPreferencesManager;
import ru.telbeza.planner.component.production.gui.prod.Production;
import ru.telbeza.planner.component.production.gui.prod.ProductionBoardPreferences;
import ru.telbeza.planner.component.production.model.ProcessManager;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;

/**
 * JFrame and JPanel for the Production Board.
 * 
 * If _table and _models exist, then we create a Planning View
 * (board view and production view).
 * Otherwise, this is the Production View only.
 */
public class ProductionView extends GDComponent  {
	private Node process = null;
	private String maskName = null;
	// For Planning View
	private Node _table = null;
	private List<Node> _models = null;
	private ProductionBoardView prBoardView; // This variable is needed only for ViewModel (planning)
	private ProductionViewView prViewView;
	private ProcessManager mgr;
	private Node file = null;
	private Container _parent = null; // the parent container for ProductionView
	
	/** PREFERENCES */
	private ProdBoardPreferencesManager prodBoardprefManager_; // the manager read from the context
	private ProductionBoardPreferences pref_; // the Preferences of the current Production Board
	private String refMaskName_;
	

	private static Logger LOGGER = Logger.getLogger(ProductionView.class);
	
	/**
	 * Off unless the system property is exactly "enabled"; when off, window size and divider moves
	 * are never written back to the preferences.
	 */
	private static final boolean ENABLE_PERSISTANCE = System.getProperty("planner.prodboard.persistance", "disabled").equals("enabled");
	/**
	 * Planning View (with Entity)
	 *
	 * @param ctx the Context
	 * @param parent the parent container
	 * @param process
	 * @param table
	 * @param models
	 * @param maskName
	 */

	public ProductionView(GDContext ctx, Container parent, Node process,Node table, List<Node> models, 
			String maskName) {
		super(ctx);
		ctx.registerInput(Container.class, parent);
		this.process = process;
		this.maskName = maskName;
		this._table = table;
		this._models = models;
		// This ProcessManager gets the table and models, and is registered in the context so other
		// components can look it up.
		mgr = new ProcessManager((GDContext) getContext(),process,_table,_models);
		
		// Add the ProcessManager to the context
		ctx.registerInput(ProcessManager.class, mgr);
	
		// Get the PrbdPreferences
		prodBoardprefManager_= ctx.getInput(ProdBoardPreferencesManager.class);				
		// Strips the last "_" suffix so all masks sharing a prefix share one preferences entry,
		// e.g. "Board_3" gives "Board"; a name with no "_" is kept whole.
		refMaskName_ = StringUtils.substringBeforeLast(maskName, "_");
		pref_ = prodBoardprefManager_.getPreferences(refMaskName_);

		
	}

	
	/**
	 * @param ctx
	 * @param parent
	 * @param process
	 * @param maskName
	 */
	public ProductionView(GDContext ctx, Container parent,
			Node process, String maskName) {
		super(ctx);
		this.process = process;
		this.maskName = maskName;
		this._parent = parent;
		// Unlike the planning constructor, this manager is not registered in the context and the
		// parent is kept in a field instead.
		mgr = new ProcessManager((GDContext) getContext(),process);
		// Get the PrbdPreferences
		prodBoardprefManager_= ctx.getInput(ProdBoardPreferencesManager.class);
		refMaskName_ = StringUtils.substringBeforeLast(maskName, "_");
		pref_ = prodBoardprefManager_.getPreferences(refMaskName_);
	
	}

	protected ControllerI createDefaultController() {
		ProductionController ctrl =	new ProductionController((GDContext) getContext(),process, maskName);
		ctrl.setView(this);
		return ctrl;
	}
	
	@Override
	protected Component createSource(Object source) {
		return null;
	}

	/**
	 * Hide panel and frames
	 */
	@Override
	public void hideView() {
		if (prBoardView != null) {
			prBoardView.setVisible(false);
		}
		if (prViewView != null){
			prViewView.setVisible(false);
		}
		 // The references are dropped after hiding, so a later setVisible does nothing until
		 // createPanel or createSubComponent builds new views.
		 prBoardView = null;
		 prViewView =  null;
		super.hideView();
	}

	public void setVisible() {
		if (prBoardView != null) {
			prBoardView.setVisible(true);}
		if ( prViewView != null ) {
			prViewView.setVisible(true);
		}
	}	
	
	/** 
	 * Applies the preferences and creates the views
	 * @param parentPane JScrollPane for the split view
	 */
	public void createPanel(JScrollPane parentPane){
		initPanel(parentPane);
		// Both the table and the models must be set to build the board view as well; otherwise
		// only the production view is created.
		if (_table != null && _models != null) {
			prBoardView = new ProductionBoardView((GDContext) getContext(), mgr, maskName);
			prViewView = new ProductionViewView((GDContext) getContext(), mgr, maskName);
			prBoardView.setVisible(true);
			prViewView.setVisible(true);
			
			// Additional code to manage the Refresh of 2 views for the Planning View
			ProductionBoardController prBoardController = (ProductionBoardController) prBoardView.getController();
			// The board controller gets a back reference so a refresh in one view can also refresh
			// the other.
			prBoardController.setPrView(this);
        }
		else {
			prViewView = new ProductionViewView((GDContext) getContext(), mgr, maskName);
			prViewView.setVisible(true);
		} 
	}
	
	@Override
	protected void createSubComponent() {
	
		// First, display the frame of the process
		initFrame();
		
		// Look up the mask of the production board
		ru.telbeza.planner.generic.Mask mask = MaskManager.instance().get(maskName);
		Production production = (Production) mask.getRootComponent();
		// Frame
		production.getFrame();
        if ( _table != null && _models != null) {
			prBoardView = new ProductionBoardView((GDContext) getContext(), mgr, maskName);
			prViewView = new ProductionViewView((GDContext) getContext(), mgr, maskName);
			if (prBoardView != null){
				prBoardView.setVisible(true);
			}
			prViewView.setVisible(true);
			
			if ( prBoardView == null )  
				((ProductionViewController)prViewView.getController()).addActionsFromTaskBoard();
			
			
			// Additional code to manage the Refresh of 2 views for the Planning View
			if (prBoardView != null) {
				ProductionBoardController prBoardController = (ProductionBoardController) prBoardView.getController();
				prBoardController.setPrView(this);
			}
        }
		else {
			prViewView = new ProductionViewView((GDContext) getContext(), mgr, maskName);
			prViewView.setVisible(true);
		}

	}
	
	/**
	 * Resets the production panel into the given scroll pane
	 * @param pane
	 */
	public void setPanel(JScrollPane pane){
		// We need to reset the Panel into the ScrollPane
		Mask mask = MaskManager.instance().get(maskName);
		Production production = (Production) mask.getRootComponent();

		pane.setViewportView(production.getPanel());
		// A scroll step of 50 pixels per wheel notch; the default step is much slower on a tall
		// panel.
		pane.getVerticalScrollBar().setUnitIncrement(50);
		pane.revalidate();
		pane.repaint();
	}
	
	/**
	 * Creates default preferences if none exist and applies them to the split panes
	 * @param parentPane JScrollPane for the view
	 */
	private void initPanel(JScrollPane parentPane) {
		Mask mask = MaskManager.instance().get(maskName);
		Production production = (Production) mask.getRootComponent();
		JSplitPane splitPv= production.getSplitPv();
		JSplitPane splitEd = production.getSplitEd();
		
			// Same defaults as initFrame; whichever runs first registers them under the reference
			// mask name, so the other finds pref_ set.
			if (pref_ == null) {
				pref_ = new ProductionBoardPreferences();
				pref_.setProdBoardName(maskName);
				pref_.setSplitEdEtat(ProductionBoardPreferences.TWO_COMPONENT);
				pref_.setSplitEditor(700);
				
				// The board split only exists in the planning layout, so its state and divider are
				// saved only when that pane is there.
				if (splitPv != null) {
					pref_.setSplitPvEtat(ProductionBoardPreferences.TWO_COMPONENT);
					pref_.setSplitBoard(300);
				}
				
				pref_.setWindowBoundHeight(1000);
				pref_.setWindowBoundWidth(1400);
				prodBoardprefManager_.addPreferences(refMaskName_, pref_);
			}

			if ( splitPv != null ) {
				splitPv .setOneTouchExpandable(true);
				// The saved state picks between a pixel divider position and collapsing one side;
				// any other state leaves the divider alone.
				if ( pref_.getSplitPvEtat().equals(ProductionBoardPreferences.TWO_COMPONENT)) {
					splitPv.setDividerLocation(pref_.getSplitBoard());
				}
				else if ( pref_.getSplitPvEtat().equals(ProductionBoardPreferences.TOP_COMPONENT)) {
					expandComponents(splitPv, ProductionBoardPreferences.TOP_COMPONENT);
				}
				else if ( pref_.getSplitPvEtat().equals(ProductionBoardPreferences.BOTTOM_COMPONENT)) {
					expandComponents(splitPv, ProductionBoardPreferences.BOTTOM_COMPONENT);
				}
			}
			
			// splitEd is used without a null check, so every production mask must supply the
			// editor split pane.
			splitEd.setOneTouchExpandable(true);
			if ( pref_.getSplitEdetat().equals(ProductionBoardPreferences.TWO_COMPONENT)) {
				splitEd.setDividerLocation(pref_.getSplitEditor());
			}
			else if ( pref_.getSplitEdetat().equals(ProductionBoardPreferences.TOP_COMPONENT)) {
				expandComponents(splitEd, ProductionBoardPreferences.TOP_COMPONENT);
			}
			else if ( pref_.getSplitEdetat().equals(ProductionBoardPreferences.BOTTOM_COMPONENT)) {
				expandComponents(splitEd, ProductionBoardPreferences.BOTTOM_COMPONENT);
			}
	

	}

/**
 * Init the frame of the production board.
 * Also creates default preferences if none exist and sizes the frame according to them.
 */
	private void initFrame() {
		Mask mask = MaskManager.instance().get(maskName);
		Production production = (Production) mask.getRootComponent();
		JSplitPane splitPv= production.getSplitPv();
		JSplitPane splitEd = production.getSplitEd();

		
		if (pref_ == null) {
			pref_ = new ProductionBoardPreferences();
			pref_.setProdBoardName(maskName);
			pref_.setSplitEdEtat(ProductionBoardPreferences.TWO_COMPONENT);
			pref_.setSplitEditor(700);
			
			if (splitPv != null){
				pref_.setSplitPvEtat(ProductionBoardPreferences.TWO_COMPONENT);
				pref_.setSplitBoard(300);
			}
			
			pref_.setWindowBoundHeight(1000);
			pref_.setWindowBoundWidth(1400);
			prodBoardprefManager_.addPreferences(refMaskName_, pref_);
		}
		
		if ( splitPv != null ) {
			splitPv.setOneTouchExpandable(true);
		}

		
		// Title and icon of the frame
		String fullPath  = mgr.getNameForFrame();
		Image icon = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("images/planner_24.png"));
		// Frame
		JFrame frame = production.getFrame();
		if (frame != null ) {
			frame.setTitle(fullPath );
			frame.setIconImage(icon);
			// Width comes from the getter and height from the field directly; both hold the saved
			// or default 1400 by 1000 size.
			frame.setSize(pref_.getWindowBoundWidth(), pref_.windowBoundHeight);
			frame.setLocation(90, 90); 
			if ( ENABLE_PERSISTANCE )
				updatePreferences(frame,splitPv, splitEd);	
		}


	}
	
	/**
	 * Listens to the changes in the User Interface
	 * @param frame
	 * @param splitPv
	 * @param splitEd
	 */
	public void updatePreferences(JFrame frame,final JSplitPane splitPv, final JSplitPane splitEd){
		
	
		// The listener is on the root pane, so the saved size is the content size, not the outer
		// frame with its decorations.
		frame.getRootPane().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				Component c = e.getComponent();
				savePreferences(ProductionBoardPreferences.PROD_BOARD_HEIGHT, c.getSize().height);
				savePreferences(ProductionBoardPreferences.PROD_BOARD_WIDTH, c.getSize().width);	
			}
		});
			

        if (splitPv != null) {
			splitPv.addPropertyChangeListener(
					JSplitPane.DIVIDER_LOCATION_PROPERTY,
					new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent pce) {
							// Deferred to the event thread's next turn so the child heights read
							// below already reflect the new divider position.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									Number value = (Number) pce.getNewValue();
									int newDivLoc = value.intValue();
									savePreferences(ProductionBoardPreferences.PROD_BOARD_SPLIT_PV, newDivLoc);
                                    
									Component compTop = splitPv.getTopComponent();
									Component compBottom = splitPv.getBottomComponent();
									
									// A zero height top child means the pane was collapsed upward,
									// so that state is saved instead of just the pixel position.
									if (compTop.getHeight() == 0 ){
										// The value -1 is ignored for state keys; only the key
										// chooses which state is stored.
										savePreferences(ProductionBoardPreferences.TOP_COMPONENT_SPLIT_PV, -1);
									}
									else if ( compBottom.getHeight() == 0){
										savePreferences(ProductionBoardPreferences.BOTTOM_COMPONENT_SPLIT_PV, -1);
									}
									else {
										savePreferences(ProductionBoardPreferences.TWO_COMPONENT_SPLIT_PV, -1);
									}
									}
							});
						}
					});
        }
		
		splitEd.addPropertyChangeListener(
				JSplitPane.DIVIDER_LOCATION_PROPERTY,
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent pce) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								Number value = (Number) pce.getNewValue();
								int newDivLoc = value.intValue();
								savePreferences(ProductionBoardPreferences.PROD_BOARD_SPLIT_ED, newDivLoc);
                                                                
								Component compTop = splitEd.getTopComponent();
								Component compBottom = splitEd.getBottomComponent();
								
								if (compTop.getHeight() == 0 ){
									savePreferences(ProductionBoardPreferences.TOP_COMPONENT_SPLIT_ED, -1);
								}
								else if ( compBottom.getHeight() == 0){
									savePreferences(ProductionBoardPreferences.BOTTOM_COMPONENT_SPLIT_ED, -1);
								}
								else {
									savePreferences(ProductionBoardPreferences.TWO_COMPONENT_SPLIT_ED, -1);
								}
							}
						});
					}
				});
		
       
	}
	
	/**
	 * Save the Preference into the current Production Board preferences
	 * @param name the name of the preference to change
	 * @param value the new value (window size or divider location)
	 */
	public void savePreferences(String name, int value) {
		// Unknown names are silently ignored. pref_ must be non-null, which initFrame or initPanel
		// ensures before listeners fire.
		if ( ProductionBoardPreferences.PROD_BOARD_WIDTH.equals(name)){
			pref_.setWindowBoundWidth(value);
		}
		else if ( ProductionBoardPreferences.PROD_BOARD_HEIGHT.equals(name)){
			pref_.setWindowBoundHeight(value);
		}
		else if ( ProductionBoardPreferences.TWO_COMPONENT_SPLIT_PV.equals(name)){
			pref_.setSplitPvEtat(ProductionBoardPreferences.TWO_COMPONENT);
		}
		else if ( ProductionBoardPreferences.TWO_COMPONENT_SPLIT_ED.equals(name)){
			pref_.setSplitEdEtat(ProductionBoardPreferences.TWO_COMPONENT);
		}
		else if ( ProductionBoardPreferences.PROD_BOARD_SPLIT_PV.equals(name)){
            pref_.setSplitBoard(value);
		}
		else if ( ProductionBoardPreferences.PROD_BOARD_SPLIT_ED.equals(name)){
			pref_.setSplitEditor(value);
		}
		else if ( ProductionBoardPreferences.TOP_COMPONENT_SPLIT_ED.equals(name)){
			pref_.setSplitEdEtat(ProductionBoardPreferences.TOP_COMPONENT);
		}	
		else if ( ProductionBoardPreferences.TOP_COMPONENT_SPLIT_PV.equals(name)){
			pref_.setSplitPvEtat(ProductionBoardPreferences.TOP_COMPONENT);
		}	
		else if ( ProductionBoardPreferences.BOTTOM_COMPONENT_SPLIT_ED.equals(name)){
			pref_.setSplitEdEtat(ProductionBoardPreferences.BOTTOM_COMPONENT);
			
		}
		else if ( ProductionBoardPreferences.BOTTOM_COMPONENT_SPLIT_PV.equals(name)){
			pref_.setSplitPvEtat(ProductionBoardPreferences.BOTTOM_COMPONENT);
			
		}
	}


	@Override
	protected ModelI createModel() {
		return null;
	}

	@Override
	public String getProjectName() {
		return ((GDContext)getContext()).getProject();
	}
	public void setProjectName(String projectName) {
		((GDContext)getContext()).setProject(projectName);
	}

	/**
	 * @return the prBoardView
	 */
	public ProductionBoardView getPrBoardView() {
		return prBoardView;
	}

	/**
	 * @param prBoardView the prBoardView to set
	 */
	public void setPrBoardView(ProductionBoardView prBoardView) {
		this.prBoardView = prBoardView;
	}

	
	
	/**
	 * @return the mgr
	 */
	public ProcessManager getProcessMgr() {
		return mgr;
	}

	/**
	 * @param mgr the mgr to set
	 */
	public void setMgr(ProcessManager mgr) {
		this.mgr = mgr;
	}

	
	/**
	 * @return the prViewView
	 */
	public ProductionViewView getPrViewView() {
		return prViewView;
	}

	/**
	 * @param prViewView the prViewView to set
	 */
	public void setPrViewView(ProductionViewView prViewView) {
		this.prViewView = prViewView;
	}

	/**
	 * @return the file
	 */
	public Node getFile() {
		return file;
	}

	/**
	 * @param file the file to set
	 */
	public void setFile(Node file) {
		this.file = file;
	}
	
    
    /**
     * Expands the split pane so that only one of its components is shown
     * @param splitPane the Split Pane around the Production Component
     * @param typeComponent the component to hide (TOP_COMPONENT or BOTTOM_COMPONENT)
     */
    public void expandComponents(JSplitPane splitPane, String typeComponent) {
        if (typeComponent.equals(ProductionBoardPreferences.TOP_COMPONENT)) {
            // dividing with the top and bottom scroll panes
            splitPane.getTopComponent().setMinimumSize(new Dimension());
            // A proportional location of 0.0 hides the top component and 1.0 hides the bottom,
            // whatever the pane's pixel size.
            splitPane.setDividerLocation(0.0);
        }
        else if (typeComponent.equals(ProductionBoardPreferences.BOTTOM_COMPONENT)) {
            splitPane.getBottomComponent().setMinimumSize(new Dimension());
            splitPane.setDividerLocation(1.0);
        	
        }
        

    }




}
