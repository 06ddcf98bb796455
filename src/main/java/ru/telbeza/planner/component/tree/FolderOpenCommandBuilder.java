/*
 * Builds a command that loads the first selected planner node into a bean data source.
 * buildCommand reads the SelectionI from the context and turns its multiple selection into URIs.
 * execute then needs a DataSourceI and a Window from the context, a GDContext from the parent
 * context, and a ProjectModel from that GDContext. The URI's data id is resolved to a node, set as
 * the source's data, and the source's database receives the GDContext. When the context is a data
 * board context, the board's model and controller are told the source configuration changed.
 */
package ru.telbeza.planner.component.tree;

import java.awt.Window;
import java.net.URI;

import javax.swing.KeyStroke;

import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.DataBoardContext;
import ru.telbeza.core.component.databoard.DataBoardCtrl;
import ru.telbeza.core.component.databoard.DataBoardModel;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanDataSource;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanProtocol;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanURIEncoder;
import ru.telbeza.planner.component.tree.protocol.gdprotocol.GDDataBase;
import ru.telbeza.planner.data.Node;

public class FolderOpenCommandBuilder extends CommandBuilder
{

/**
 * Label, image, description and command class are set once, at construction.
 */
public FolderOpenCommandBuilder() { init(); }

public boolean isApplicableTo(ContextI context) {
	// The command is offered in every context; missing inputs are handled when it runs.
	return true;
}

public CommandI buildCommand(ContextI context) {
	
	Object[] actualParameters = context.getInput(formalParam);
	URI[] uris = null;
	// Without a selection the command is built with null URIs, and execute then returns
	// DEFAULT_FAILURE.
	if ( actualParameters != null )	
	{
		SelectionI selection = (SelectionI)actualParameters[0];
		uris = (URI[]) selection.getMultipleSelection().toArray(new URI[0]);
	}
	return new OpenFolderCommand(uris,context);
}

private void init() {
	
	setLabel("OPEN_FOLDER");
	setImage(ImageIconService.get(ClassLoader.
    getSystemResource("images/run.png")).getImage());
	setDescription("OPEN_FOLDER_TOOLTIP");
	setCommandClass("Production tools");
}

public KeyStroke getKeyStroke() { return null; }

private static class OpenFolderCommand implements CommandI
{
	private URI[] uris_;
	private ContextI ctx_;

	public OpenFolderCommand(URI[] uris, ContextI ctx){
		 uris_ = uris;
		 ctx_ = ctx;
	}
	
	public Status execute(){

        DataBoard db = null;
        if(ctx_ instanceof DataBoardContext) {
            db = ((DataBoardContext)ctx_).getDataBoard();
        }

        // The context is cast to a cascaded context, and the GDContext is looked up in its parent,
        // not in the command's own context.
        ContextI parentCtx = ((CascadedContext)ctx_).getParentContext();
		
		Object[] actualParameters = this.getActualParameters(ctx_);
		// A missing data source or window returns null rather than a Status.
		if ( actualParameters == null ) return null;
		BeanDataSource dataSource = (BeanDataSource)actualParameters[0];
		Window window = (Window)actualParameters[1];
		
		GDContext gdContext = parentCtx.getInput(GDContext.class);
		if(gdContext==null) return Status.DEFAULT_FAILURE;
		ProjectModel pmodel = gdContext.getInput(ProjectModel.class);
		if(pmodel==null) return Status.DEFAULT_FAILURE;
		
        BeanProtocol p = (BeanProtocol) IOBuilder.instance().getProtocol("planner");
		BeanURIEncoder encoder = (BeanURIEncoder) p.getUriEncoder();
		if(uris_==null || uris_.length==0) return Status.DEFAULT_FAILURE;
		// Only the first selected URI is used, and its data id is parsed as an integer node id.
		String strID = encoder.getDataID(uris_[0]);
		Node node = pmodel.getNode(Integer.parseInt(strID));
		if(node==null) return Status.DEFAULT_FAILURE;
		
		dataSource.setData(node);
		GDDataBase dtb = (GDDataBase)dataSource.getDataBase();
		dtb.setContext(gdContext);

        // Without a data board context nothing is notified, but the node is still set on the data
        // source.
        if(db != null) {
        	((DataBoardModel)db.getModel()).notify("Source configuration has changed");
            ((DataBoardCtrl)db.getController()).send("source config has changed", db);
        }

        return Status.DEFAULT_SUCCESS;
	}

    protected Object[] getActualParameters(ContextI context) {
        Class[] formalParams = {DataSourceI.class,Window.class};
        Object[] input = context.getInput(formalParams);
        if ( input == null ) return null;
        Object[] selection = context.getInput(new Class[]{SelectionI.class});
        // When a selection is present it is appended as a third element; execute reads only the
        // first two.
        return ( (selection==null) 
				 ? input
				 : new Object[]{input[0],input[1],selection[0]}
				 );
	}
	
	public boolean isUndoable(){ return false; }
	public Status undo(){ return null; }
	public Object[] getInput(){ return null; }
	public Object getOutput(){ return null; }
}

/**
 * The single formal input that buildCommand asks its context for.
 */
private static Class[] formalParam = { SelectionI.class };
}
