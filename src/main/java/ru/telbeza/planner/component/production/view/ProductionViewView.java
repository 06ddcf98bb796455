/*
 * Builds and maintains a tabbed set of sortable, filterable job tables for a production process,
 * all backed by one shared ProductionViewTableModel and one shared renderer. initView creates the
 * "all jobs" tab and restores its sort column from a file in the home directory. It also saves the
 * column order whenever a column is moved. It then adds filtered tabs for error jobs, not-checked
 * jobs and, when there are several, one per model file, and builds the Script and Submit menus.
 * updateView reacts to model messages: job changes refresh every tab through the shared model,
 * file nodes add, remove or retitle their tabs via _hashMap, and register R1 renames the first
 * column header. initView must run before updateView or hideView, because it creates allViews and
 * the table model they use.
 */
package ru.telbeza.planner.component.production.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.component.databoard.command.lsub.LsubManagerCommandBuilder;
import ru.telbeza.core.foundation.application.AppConfig;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.GenericAppConfig;
import ru.telbeza.core.foundation.component.menumanager.CommandMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.component.menumanager.SeparatorBuilder;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.planner.appli.ConfigI;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GDComponent;
import ru.telbeza.planner.component.production.controller.ProductionViewController;
import ru.telbeza.planner.component.production.controller.ScriptCommandBuilder;
import ru.telbeza.planner.component.production.controller.SubmitCommandBuilderPrView;
import ru.telbeza.planner.component.production.gui.prod.ProductionViewCellEditor;
import ru.telbeza.planner.component.production.gui.prod.ProductionViewGUI;
import ru.telbeza.planner.component.production.gui.prod.ProductionViewPopupHeader;
import ru.telbeza.planner.component.production.gui.prod.ProductionViewTableRenderer;
import ru.telbeza.planner.component.production.model.ProcessManager;
import ru.telbeza.planner.component.production.model.ProductionViewModel;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.planner.util.ConfigColor;
import ru.telbeza.toolkit.gui.sortfiltertable.FilterTable;
import ru.telbeza.toolkit.gui.sortfiltertable.SortFilterTable;
import ru.telbeza.toolkit.gui.sortfiltertable.SortTable;
import ru.telbeza.utils.Translator;

public class ProductionViewView extends GDComponent {

    /**
     * Written to only by buildScriptMenu when building the script menu fails.
     */
    private static final Logger logger =
                            Logger.getLogger(ProductionViewView.class);
    /**
     * Set by createModel; initView hands it to the table model, so it must be set before initView
     * runs.
     */
    private ProductionViewModel _model;
    private Mask _mask ;
    /**
     * One renderer instance is shared by every tab's sort table, so changing its first-register
     * colour affects all tabs at once.
     */
    private ProductionViewTableRenderer _viewTabRenderer;
    /**
     * The same model instance backs every SortFilterTable made here; tabs differ only by the
     * filter written into their filter row.
     */
    private ProductionViewTableModel _productionViewTableModel;
    /**
     * Tab order after initView is: all jobs, then one tab per model file (only when there are
     * several), then errors, then not checked.
     */
    private JTabbedPane allViews;
    /**
     * Preferred widths are measured once from the all-jobs table in initView and reused when
     * per-file tabs are added later; they stay null until then.
     */
    private int[] columnWidth;
    private SortFilterTable _allJobs = null;
    private ProcessManager _processMgr;
    /**
     * Only assigned here within this class, so the check at the INSERT_DATA branch always adds the
     * new tab.
     */
    private boolean isView=false;
    private Node modelView=null;
    
    /**
     * Maps each model-file node to its tab; lookups in updateView match entries by getId rather
     * than by map key equality.
     */
    private HashMap<Node , SortFilterTabInfo > _hashMap = null;
    
    /**
     * Registers the mask under maskName with type "MAINFRAME" and the GUI class, then fetches it;
     * no tables exist until initView.
     */
    public ProductionViewView(GDContext ctx, final ProcessManager processMgr, String maskName) {
     	super(ctx);
    	_processMgr=processMgr;
        MaskManager.instance().register(maskName, "MAINFRAME", ProductionViewGUI.class);
        _mask = MaskManager.instance().get(maskName);

        _hashMap = new HashMap<Node , SortFilterTabInfo>();
    }

    public Mask getMask() {
        return _mask;
    }
    
    public ProductionViewTableModel getTableModel() {
        return _productionViewTableModel;
    }
    
    public void showView() {
    }

    /**
     * Drops every tab, the node map and the table model; a later initView rebuilds them all.
     */
    public void hideView() {
        _hashMap.clear();
        allViews.removeAll();
        _productionViewTableModel = null;
    }
    
    public ProductionViewTableRenderer getViewTabRenderer() {
        return _viewTabRenderer;
    }
    
    /**
     * Builds all tabs from the shared table model; indexView numbers the table names, so all jobs
     * is 0, errors 1, not checked 2 and file tabs 3 onward.
     */
    protected void initView() {
        super.initView();
    
        _productionViewTableModel = new ProductionViewTableModel(_model);
        _viewTabRenderer = new ProductionViewTableRenderer();
    	Color firstRegColor= Color.WHITE;
    	// Without a config the first register colour stays white; otherwise it is parsed from the
    	// productionBoard-Profiles parameter.
    	ConfigI config = ((GDContext)getContext()).getConfig();
        if (config != null) {
    		String stringColor = ((GDContext)getContext()).getConfig().getParameter("productionBoard-Profiles");
    		firstRegColor = ConfigColor.getColorFromString(stringColor);
    	}
        
        int indexView = 0;
        
        _viewTabRenderer.setFirstRegColor(firstRegColor);
        
        _allJobs = new SortFilterTable(_productionViewTableModel);
        
        _allJobs.setName("SORT_TABLE_"+indexView);
        SortTable allJobSortTable = _allJobs.getSortTable();
        
        //recuperer et appliquer le tri sur les colonnes
        int sortIndex=0;
        boolean dir=true;
        int nbColumn=allJobSortTable.getColumnCount();
        try{
        	// The saved-sort path is HOME plus the platform separator plus .plannerSortCol; any
        	// read or parse error is printed and the defaults are kept.
        	String userHome=System.getenv("HOME");
        	File save=new File(userHome+System.getProperty("file.separator")+ ".plannerSortCol");
        	if(save.exists()){
        		FileReader reader=new FileReader(save);
        		BufferedReader br=new BufferedReader(reader);
        		String modelIndex=br.readLine() ;
        		String[] res=modelIndex.split(":");
        		String resS=res[0];
        		for(int i=0; i<nbColumn; i++){
        			if (resS.equals(allJobSortTable.getColumnName(i))){
        				sortIndex=i;
        				break;
        			}
        		}
        		if(res[1].equals("desc"))dir=false;
        		br.close();
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	// Applied even when no file exists, so the table starts sorted on column 0 with dir
        	// true.
        	allJobSortTable.getFilterSortModel().sortColumn(sortIndex, dir);
        	allJobSortTable.setName("JOBS_TABLE_"+indexView);
        	allJobSortTable.setRenderer(_viewTabRenderer);
        	FilterTable filterTable =_allJobs.getFilterTable();
        
        	//enregister l'ordre des colonnes
        	filterTable.getColumnModel().addColumnModelListener(new TableColumnModelListener()
        	{

        		@Override
        		public void columnAdded(TableColumnModelEvent e) {
        		}

        		@Override
        		public void columnRemoved(TableColumnModelEvent e) {
        		}

        		@Override
        		public void columnMoved(TableColumnModelEvent e) {
        			// DefaultTableColumnModel also fires columnMoved while a column is dragged in
        			// place, with equal indexes; this guard skips rewriting the file for those.
        			if(e.getFromIndex()!=(e.getToIndex())){
        				String columnsOrder="";
	        			for(int i=0; i<filterTable.getColumnModel().getColumnCount(); i++){
	        				// In the 17-column layout, the column with model index 0 (the first
	        				// register) is left out of the saved order.
	        				if(!(nbColumn==17 && filterTable.getColumnModel().getColumn(i).getModelIndex()==0)){
	        					columnsOrder=columnsOrder+filterTable.getColumnModel().getColumn(i).getHeaderValue()+";";
	        				}
	        			}
	        			// Cuts the trailing ";" left after the last header.
	        			columnsOrder=columnsOrder.substring(0,columnsOrder.length()-1);
	        			try{
	        				String userHome=System.getenv("HOME");
	        				String save=userHome+System.getProperty("file.separator")+".plannerOrderCol";
	        				Writer writer=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(save)));
	        				writer.write(columnsOrder); 
	        				writer.close();
	        			}catch(Exception ev){
	        				ev.printStackTrace();
	        			}
	        		}
        		}

        		@Override
        		public void columnMarginChanged(ChangeEvent e) {
        		}

        		@Override
        		public void columnSelectionChanged(ListSelectionEvent e) {
        		}
    		
        	}
        	);
        	
        	allJobSortTable.getModel().addTableModelListener(new TableModelListener() {
    		public void tableChanged(TableModelEvent e) {
    		}
        	});

        	allJobSortTable.setRowSelectionAllowed(true);
        	// Gives the header a popup tied to both the sort table and its filter row; every tab
        	// gets its own instance.
        	ProductionViewPopupHeader popup = new ProductionViewPopupHeader(allJobSortTable, filterTable);
        	allJobSortTable.setPopupListener(popup);
        
        	indexView++;

        	// Error tab filter "*<translated error>*" lands on column 4 in the 17-column layout, 3
        	// otherwise, via createView's shift.
        	SortFilterTable errExec = createView(indexView, nbColumn,
        	"*"+Translator.translate("STATUS_FILTER_VALUE_ERROR")+"*", 4);
        	indexView++;
        	// Not-checked tab filters on column 7, or 6 in the shorter layout.
        	SortFilterTable nonCheck = createView(indexView, nbColumn,
        	Translator.translate("STATUS_NOT_CHECKED"), 7);

        	// The editable column is 11 with 17 columns and 10 otherwise, the same one-column
        	// shift as the filters; only these three tables get it here.
        	if (nbColumn==17) {
        		allJobSortTable.getColumnModel().getColumn(11).setCellEditor(new ProductionViewCellEditor());
        		errExec.getSortTable().getColumnModel().getColumn(11).setCellEditor(new ProductionViewCellEditor());
        		nonCheck.getSortTable().getColumnModel().getColumn(11).setCellEditor(new ProductionViewCellEditor());
        	} else {
        		allJobSortTable.getColumnModel().getColumn(10).setCellEditor(new ProductionViewCellEditor());
        		errExec.getSortTable().getColumnModel().getColumn(10).setCellEditor(new ProductionViewCellEditor());
        		nonCheck.getSortTable().getColumnModel().getColumn(10).setCellEditor(new ProductionViewCellEditor());
        	}

        	// dimensionnement automatique des colonnes
        	columnWidth=new int[nbColumn];

        	// Only the all-jobs and error tables get these widths; the not-checked table keeps its
        	// default widths.
        	for (int i = 0; i< nbColumn ; i++) {
        		int width = getColumnWidthFromModel(_allJobs,i);
        		columnWidth[i]=width;
        	}
        	for (int i = 0; i< nbColumn ; i++) {
        		allJobSortTable.getColumnModel().getColumn(i).setPreferredWidth(columnWidth[i]);
        		errExec.getSortTable().getColumnModel().getColumn(i).setPreferredWidth(columnWidth[i]);
        	} 
        	
        	allViews = (JTabbedPane)_mask.getComponent("JOB_TABBED_PANE");
        	allViews.add(Translator.translate("ALL_JOBS"),_allJobs);
        	
		// With a single model, no per-file tabs are made, since the all-jobs tab already shows
		// only its jobs.
		List<Node> models = _processMgr.getModels();
		int nbFiles=models.size();

		if(models.size() > 1){ 
			for (int compt = 0; compt < nbFiles ; compt++){
				indexView++;
				
				Node nodeMod = models.get(compt);
				ProjectData pdata = (ProjectData)((GDContext)getContext()).getInput(DataModelManager.class).getDataModel("PROJECT");
				String pathMod = pdata.getPropertyValue(nodeMod,"path");
				String namefile = nodeMod.getName();
				String nameMod="";
				
				// Takes the text between the last separator and the last dot, e.g.
				// "/plans/daily.mod" gives "daily"; a path lacking either character gives
				// "Undefined".
				if(pathMod.indexOf(".") != -1 && pathMod.indexOf(File.separator) != -1)
					nameMod = pathMod.substring(pathMod.lastIndexOf(File.separator)+1, pathMod.lastIndexOf("."));
				else 
					nameMod = "Undefined";
				
				// Filter nameMod+"*" goes to column 1 in the 17-column layout, 0 otherwise.
				SortFilterTable fileExec = createView(indexView, nbColumn,
						nameMod+"*", 1);
				
				for (int i = 0; i< nbColumn ; i++) {
					fileExec.getSortTable().getColumnModel().getColumn(i).setPreferredWidth(columnWidth[i]);
					if (nbColumn==17) {
						// Sets the same column 7 (or 6) editor on every loop pass; only the widths
						// depend on i.
						fileExec.getSortTable().getColumnModel().getColumn(7).setCellEditor(new ProductionViewCellEditor());
					} else {
						fileExec.getSortTable().getColumnModel().getColumn(6).setCellEditor(new ProductionViewCellEditor());
					}
				}

				// The stored name equals the tab title, which UPDATE_DATA later uses to find the
				// tab to rename.
				SortFilterTabInfo fileExecInfo =
						new SortFilterTabInfo(nodeMod.getName(),fileExec);
				
				_hashMap.put(nodeMod, fileExecInfo);
				
				// The tab is titled with the node name, not the file name derived from its path.
				allViews.add(namefile,fileExec);
			}
		}
		
		allViews.add(Translator.translate("ERROR_JOBS"),errExec);
		allViews.add(Translator.translate("NOT_CHECKED_JOBS"),nonCheck);
		
		allViews.setTabPlacement(SwingConstants.BOTTOM);
		
		initMenuBar();
    }
    
    /**
     * Creates a new tab table on the shared model and renderer, with a light cyan header. It
     * writes the filter string into row 0 of its filter table, and names both tables by index,
     * e.g. index 4 gives SORT_TABLE_4 and JOBS_TABLE_4.
     */
    public SortFilterTable createView( int index, int nbColumn,
						   		String filter, int column) {
    	
    	SortFilterTable sortFiltTable = new SortFilterTable(_productionViewTableModel);
    	sortFiltTable.setName("SORT_TABLE_"+index);
    	
		FilterTable filterTable = sortFiltTable.getFilterTable();
		SortTable sortTable = sortFiltTable.getSortTable();
		sortTable.setRenderer(_viewTabRenderer);
		
		sortTable.setHeaderBackgroundColor(new Color(223,253,250));
		sortTable.setName("JOBS_TABLE_"+index);
		
		// The filter column is given for the 17-column layout (first register in column 0) and
		// moved one to the left in the layout without it.
		if (nbColumn==17) {
			filterTable.setValueAt(filter,0,column);
		}
		else {
			filterTable.setValueAt(filter,0,column-1);
		}
		
		sortTable.setRowSelectionAllowed(true);
		
		ProductionViewPopupHeader popup = new ProductionViewPopupHeader(sortTable,filterTable);
		sortTable.setPopupListener(popup);
		
		return sortFiltTable;
    }
    
    /**
     * Returns the pixel width of the widest of the header and every cell's text, measured with the
     * header font, plus 10 of padding; a 40 px header with a widest cell of 95 px gives 105.
     */
    private int getColumnWidthFromModel(SortFilterTable table, int columnIndex) {
        FilterTable filterTab = table.getFilterTable();
        FontMetrics fm = filterTab.getTableHeader().getFontMetrics (filterTab.getTableHeader().getFont());

    	String columnName = filterTab.getModel().getColumnName(columnIndex);
        int widthHeader = fm.stringWidth(columnName);
        SortTable sorterTab = table.getSortTable();
        int width = 0;
        int length = sorterTab.getRowCount();

        for (int i = 0 ; i < length ; i++) {
        	String str = null;
        	try {
        		// Rows are read from the sort table's model by raw row index, so the result does
        		// not depend on the current sort or filter.
        		str = sorterTab.getModel().getValueAt(i, columnIndex).toString();
        	}
        	catch (Exception e) {
        		// use an empty String upon exception
        		// (for example a null value when the table is not filled yet)
        		str="";
        	}
        	width = Math.max(fm.stringWidth(str), width);
        }
        width = Math.max(widthHeader, width);
        return width + 10;
    }
  
    /**
     * Dispatches on the current model message: lock messages are ignored, a colour message
     * repaints, and data messages are routed by the class of the first element in their user-data
     * list.
     */
    protected void updateView() {
        Message message = getModelMessage();
        if (message.getType().equals("LOCK_DATA") || 
            message.getType().equals("UNLOCK_DATA")) {
        	//do nothing
        }
        else if (message.equals("UPDATE_PRODUCTION_FIRST_REG_COLOR")){
        	// The user data must be a Color; setting it on the shared renderer recolours every tab
        	// after the repaint.
        	Color newFirstRegColor = (Color)message.getUserData();
        	// change premier registre color
        	getViewTabRenderer().setFirstRegColor(newFirstRegColor);
        	JTabbedPane views = (JTabbedPane)_mask.getComponent("JOB_TABBED_PANE");
        	views.repaint();
        }
        else if(message.equals("DELETE_DATA") ||
           message.equals("INSERT_DATA") ||
           message.equals("UPDATE_DATA")) {
            // Only the first element decides whether this is a job, node or register change.
            List data = (List)message.getUserData();
            Object o = data.get(0);
            
            if(o instanceof Job){
	            if(message != null) {
	                if(message.equals("UPDATE_DATA") ||
	                   message.equals("INSERT_DATA") ||
	                   message.equals("DELETE_DATA")) {
	                    // One fireTableDataChanged on the shared model refreshes every tab,
	                    // because each tab's table is built on this model.
	                    _productionViewTableModel.fireTableDataChanged();
	                }
	            }
            }
            else if (o instanceof Node){
            	
            	Node node = (Node)o;
            	
            	// Removes the first tab titled with the node's name and the map entry with the
            	// same id, then refreshes all tables.
            	if (message.equals("DELETE_DATA")) {

            		String name = node.getName();
            		int tabCount = allViews.getTabCount();
            		for (int compt = 0; compt < tabCount ; compt++) {
            			String title = allViews.getTitleAt(compt);
            			if (title.equals(name)) {
            				allViews.remove(compt);
            				break;
            			}
            		}

            		Set mapSet = _hashMap.keySet();
            		Iterator iter= mapSet.iterator();
            		while(iter.hasNext()){            		
            			Node nodeMap =(Node)iter.next();

            			if(nodeMap.getId() == node.getId()){
            				iter.remove();
            				break;           			
            			}
            		}
            		this._productionViewTableModel.fireTableDataChanged();
            		return;
            		
            	}
            	else if(message.equals("INSERT_DATA")){
		
            		// Only file nodes get a tab, and only for process managers of type pb_process
            		// or pb_task.
            		if(node.getType().equals("file") && (_processMgr.getType().equals("pb_process") || _processMgr.getType().equals("pb_task"))){
            			ProjectData pdata = (ProjectData)((GDContext)getContext()).getInput(DataModelManager.class).getDataModel("PROJECT");
            			String pathMod = pdata.getPropertyValue(node,"path");
            			String namefile = node.getName();
            			String nameMod="";
            			
            			// A path ending in ".mod", e.g. "/x/night.mod", gives "night"; no ".mod"
            			// gives "Undefined", and a null path leaves the name empty.
            			if(pathMod != null) {
            				if(pathMod.indexOf(".mod")==-1)
            					nameMod ="Undefined";
            				else 
            					nameMod = pathMod.substring(pathMod.lastIndexOf(File.separatorChar)+1, pathMod.lastIndexOf(".mod"));
            			}

            			int index=_processMgr.getModels().size();
            			int columnCount= _productionViewTableModel.getColumnCount();
            			// This filter adds "_" before the "*", unlike the filter built in
            			// initView, and it lands on column 1 or 0 as in createView.
            			SortFilterTable fileExec = createView(index, columnCount,nameMod+"_*", 1);

            			// Widths exist only after initView; without them, the new tab keeps its
            			// default widths and gets no cell editor.
            			if(columnWidth!=null){
            				//si le fichier a ete deja selectionne pour le lister, il faut dimensionner les colonnes
            				for(int i=0; i<columnWidth.length; i++){

            					if(columnWidth!=null)
            						fileExec.getSortTable().getColumnModel().getColumn(i).setPreferredWidth(columnWidth[i]);
            					if(columnCount==17){
            						fileExec.getSortTable().getColumnModel().getColumn(7).setCellEditor(new ProductionViewCellEditor());
            					}else{
            						fileExec.getSortTable().getColumnModel().getColumn(6).setCellEditor(new ProductionViewCellEditor());
            					}
            				} 
            			}
            			if(!isView)	allViews.add(namefile,fileExec);

            			SortFilterTabInfo fileExecInfo = new SortFilterTabInfo(node.getName(),fileExec);
            			_hashMap.put(node, fileExecInfo);
            		}
            	}
            	else if(message.equals("UPDATE_DATA")) {
            		// Renames a file tab: finds the map entry by id and rewrites its filter to the
            		// new module name. It also stores the new node name, then retitles the tab
            		// carrying the old name; with no matching entry, oldName stays empty and no
            		// tab is renamed.
            		ProjectData pdata = (ProjectData)((GDContext)getContext()).getInput(DataModelManager.class).getDataModel("PROJECT");
            		if(node.getType().equals("file")){		            
            			String pathMod = pdata.getPropertyValue(node,"path");
            			String namefile = node.getName();
            			String nameMod="";

            			if(pathMod != null && pathMod.indexOf(".mod")!=-1)
            				nameMod = pathMod.substring(pathMod.lastIndexOf(File.separatorChar)+1, pathMod.lastIndexOf(".mod"));
            			else nameMod ="Undefined";

            			SortFilterTable sortFilterTab = null;
            			String oldName = "";
            			
            			for(Node nodeMap : _hashMap.keySet()){
            				if(nodeMap.getId() != node.getId()){
            					continue; 
            				}
            				SortFilterTabInfo sortFilterInfo = _hashMap.get(nodeMap);
            				sortFilterTab = sortFilterInfo._sortFilterTab;
            				FilterTable filterTab = sortFilterTab.getFilterTable();
            				int columnCount= filterTab.getColumnCount();
            				// Here the count comes from the filter table itself, with the
            				// file-name filter at column 1 or 0 as set by createView.
            				if(columnCount ==17){
            					filterTab.setValueAt(nameMod+"_*",0,1);
            				}
            				else{
            					filterTab.setValueAt(nameMod+"_*",0,0);
            				}
            				oldName = sortFilterInfo._name;
            				sortFilterInfo._name =nodeMap.getName();		            		
            				break;
            			}
            			int tabCount = allViews.getTabCount();
            			for (int compt = 0; compt < tabCount ; compt++){
            				String title = allViews.getTitleAt(compt);
            				if (title.equals(oldName)) {
            					allViews.setTitleAt(compt, namefile);
            					break;
            				}
            			}
            			allViews.repaint();
            			allViews.validate();
            			return;
            		}else{
            			return;
            		}
            	}
            }
            else if(o instanceof Register){
            	// Only register R1 matters: its description becomes the table model's first
            	// register name and the column 0 header of every tab. This relies on every tab
            	// holding a SortFilterTable.
            	Register reg = (Register)o;
            	String name =reg.getName();
            	
            	if(name.equals("R1")){
            		int tabCount = allViews.getTabCount();
            		String R1Label = reg.getDescription();
		            _productionViewTableModel.setFirstNameRegister(R1Label);
		            for(int compt = 0; compt < tabCount ; compt++){
		            	SortFilterTable sortFilterTab=(SortFilterTable)allViews.getComponentAt(compt);
		            	SortTable sortTab=sortFilterTab.getSortTable();
		            	sortTab.getColumnModel().getColumn(0).setHeaderValue(R1Label);
		            }
            	}
            }
        }
    }

    public JTabbedPane getAllViews() {
		return allViews;
	}

	public void setAllViews(JTabbedPane allViews) {
		this.allViews = allViews;
	}
	
	/**
	 * Expects a selected tab; with none, getSelectedIndex returns -1 and getComponentAt throws.
	 */
	public SortTable getSelectedTable(){
		JTabbedPane allViews = getAllViews();
		int select = allViews.getSelectedIndex();
		SortFilterTable sortFilterTab = (SortFilterTable)allViews.getComponentAt(select);
		return sortFilterTab.getSortTable();
	}
	
  
    /**
     * Registers "rebuildMenu" as the menu-listener target for both menus, builds them once,
     * validates the bar and lets the controller add its actions. An exception at any step is
     * printed and the steps after it are skipped.
     */
    protected void initMenuBar() {
    				try {
                    			ProductionViewController controller = 
                       			(ProductionViewController) getController();
    	JMenuBar menuBar = (JMenuBar)_mask.getComponent("PRODUCTION_VIEW_MENUBAR");
    	
    	//1.构建Script菜单
    	JMenu scriptMenu = (JMenu)_mask.getComponent("SCRIPT_MENU");
    	((ProductionViewController)getController()).addTargetAction(_mask.getName(),
               "SCRIPT_MENU",MenuListener.class,"rebuildMenu");
    	buildScriptMenu(scriptMenu);    	
    	
    	//2.构建Submit菜单
    	JMenu submitMenu = (JMenu)_mask.getComponent("SUBMIT_PROD_VIEW_MENU");
    	((ProductionViewController)getController()).addTargetAction(_mask.getName(),
    			"SUBMIT_PROD_VIEW_MENU",MenuListener.class,"rebuildMenu");
    	buildSubmitMenu(submitMenu);
    	
 
		  menuBar.validate();
	
		  controller.addActions();
    		} catch (Exception e) {
    			System.out.println("init Menu bar: "+e);
    		}
    }

    /**
     * Clears the menu, then adds one item per key in the "submit" config section whose value is
     * non-empty, with the value as description. A separator and the lsub manager item always
     * follow, even when the section has no keys.
     */
    public void buildSubmitMenu(JMenu submitMenu) {

    			    	submitMenu.removeAll();
			    	MenuBuilder menuBuilder_ = new MenuBuilder();
			    	List<MenuEntryBuilderI> menuEntryList = new ArrayList<MenuEntryBuilderI>();
	    List<String> configCommandsNames = ((GDContext)getContext()).getConfig().getKeys("submit");
			    	for (int i =0; configCommandsNames != null && i < configCommandsNames.size();i++)
			    	{
			    		String commandName = configCommandsNames.get(i);
			    		String commandValue = (String)((GDContext)getContext()).getConfig().get("submit",commandName);
			    		SubmitCommandBuilderPrView sub = new SubmitCommandBuilderPrView(this);
			    		sub.setLabel(commandName);
			    		if(!commandValue.equals("")){
			    			sub.setDescription(commandValue);
			    			menuEntryList.add(CommandMenuItemBuilder.make(sub));
			    		}
			    	}
				    	menuEntryList.add(new SeparatorBuilder());
				    	LsubManagerCommandBuilder cmdB = new LsubManagerCommandBuilder();
			    	menuEntryList.add(CommandMenuItemBuilder.make(cmdB));
			    	//设置CommandBuilder列表
			    	menuBuilder_.setEntryBuilders(menuEntryList);
			 	//构建菜单
					  menuBuilder_.buildMenu(getContext(), submitMenu);
    }

   /**
    * Clears the menu and adds one item per application in the "Production Scripts" family, each
    * running that application's default version. A null list leaves the menu empty; failures are
    * logged, not thrown.
    */
   public void buildScriptMenu(JMenu scriptMenu){
   			try {
   					scriptMenu.removeAll();
                    					MenuBuilder menuBuilder_ = new MenuBuilder();
                    					AppConfigManager appConfigMgr = ((GDContext)getContext()).getInput(AppConfigManager.class);
                    					List<GenericAppConfig> appConfigList = appConfigMgr.getGenericAppConfigListFromFamily("Production Scripts");
                    					
                    					if(appConfigList == null)
                        			return;
                    					List<MenuEntryBuilderI> menuEntryList = new ArrayList<MenuEntryBuilderI>();
                    					for (GenericAppConfig genericAppConfig : appConfigList){
                    					    		String name = genericAppConfig.getApplicationName();                    					    		
	                    			AppConfig app = genericAppConfig.getDefaultVersion();	
	                    			ScriptCommandBuilder script = new ScriptCommandBuilder((ProductionViewController)getController(), app);
                                 		script.setLabel(name);//设置文本名
	            //将菜单属性添加到列表中
                                 		menuEntryList.add(CommandMenuItemBuilder.make(script));
                        			}
                    					menuBuilder_.setEntryBuilders(menuEntryList);
                    					menuBuilder_.buildMenu(getContext(), scriptMenu);
                    		} catch (Exception e) {
   					logger.error("buildScript "+e);
   			}
   }    

    
    /**
     * The controller gets the mask and model and a back-reference to this view, so it can call
     * buildScriptMenu and buildSubmitMenu when rebuilding menus.
     */
    protected ControllerI createDefaultController() {
        ProductionViewController ctrl;
        ctrl = new ProductionViewController((GDContext)getContext(), _mask,
                                             (ProductionViewModel)getModel());
        ctrl.setView(this);
        return ctrl;
    }

    protected Component createSource(Object source) {
        return null;
    }

    protected void createSubComponent() {
    }

    /**
     * Stores the model in _model as well as returning it, because initView builds the table model
     * from that field.
     */
    protected ModelI createModel() {
        _model = new ProductionViewModel((GDContext)getContext(),_processMgr);

        return _model;
        }
    
    public Node getModelView() {
		return modelView;
	}

	public void setModelView(Node modelView) {
		this.modelView = modelView;
	}

	public ProcessManager getProcessMgr() {
		return _processMgr;
	}

	public void setProcessMgr(ProcessManager processMgr) {
		this._processMgr = processMgr;
	}

	/**
	 * Pairs a file tab's table with its current title; _name is updated on rename so the next
	 * rename can find the tab again.
	 */
	private static class SortFilterTabInfo{
        
        public SortFilterTabInfo(String name, SortFilterTable sortFilterTab){
            _name=name;
            _sortFilterTab=sortFilterTab;
        }
        private String _name;
        private SortFilterTable _sortFilterTab;
    }

}
