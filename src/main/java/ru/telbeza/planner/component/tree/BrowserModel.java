/*
 * Presents the current project's node tree to a bean tree view, showing only children whose type
 * was registered through accept(String), and keeps observers informed of data changes. The
 * constructor subscribes to insert, update and delete messages for nodes, properties, links and
 * jobs of the project. receive re-broadcasts each of those messages to observers. Structure and
 * lookups go through the PROJECT data model, fetched from the context's DataModelManager on each
 * call, so no tree state is cached here. The utility methods search that tree depth-first by id,
 * database id, name or type, and resolve profiles through the ASPRO data model.
 */
package ru.telbeza.planner.component.tree;

import java.awt.Image;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanResourceBuilder;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Property;

public class BrowserModel extends BeanTreeModel implements SubscriberI
{
/**
 * Node types allowed into the tree. It starts empty, so getKids returns empty lists until
 * accept(String) registers types. Duplicates are harmless because only contains is used.
 */
private List<String> _accept;
private GDContext _ctx;

public BrowserModel(GDContext ctx){
	
	_ctx = ctx;

	// Each subscription filter pairs a data type with this project, so changes in other projects
	// do not reach this model. A fresh map is built for each data type.
	String project = _ctx.getProject();
	Messaging messaging = Messaging.instance();
	Map<String,Object> parameters = new HashMap<String,Object>();	
	parameters.put("datatype", Node.class.getName());
	parameters.put("project",project);
	messaging.subscribe(this,"INSERT_DATA",parameters);
	messaging.subscribe(this,"UPDATE_DATA",parameters);
	messaging.subscribe(this,"DELETE_DATA",parameters);
	
	parameters = new HashMap<String,Object>();	
	parameters.put("datatype", Property.class.getName());
	parameters.put("project",project);
	messaging.subscribe(this,"INSERT_DATA",parameters);
	messaging.subscribe(this,"UPDATE_DATA",parameters);
	messaging.subscribe(this,"DELETE_DATA",parameters);
	
	parameters = new HashMap<String,Object>();	
	parameters.put("datatype", Link.class.getName());
	parameters.put("project",project);
	messaging.subscribe(this,"INSERT_DATA",parameters);
	messaging.subscribe(this,"UPDATE_DATA",parameters);
	messaging.subscribe(this,"DELETE_DATA",parameters);
	
	parameters = new HashMap<String,Object>();	
	parameters.put("datatype", Job.class.getName());
	parameters.put("project",project);
	messaging.subscribe(this,"INSERT_DATA",parameters);
	messaging.subscribe(this,"UPDATE_DATA",parameters);
	messaging.subscribe(this,"DELETE_DATA",parameters);
	
	_accept = new ArrayList<String>();
}

public GDContext getContext(){ return _ctx; }

public ImageIcon getIcon(String nodeType)
{
	try {
        // The image for a node type is looked up under the type string in the planner protocol's
        // builder configuration. A missing entry yields null, and any exception is printed and
        // also yields null.
        IOProtocol p = IOBuilder.instance().getProtocol("planner");
        BeanResourceBuilder builder = (BeanResourceBuilder) p.getResourceBuilder();
		IOResourceBuilder.ResourceImage ri =
		(IOResourceBuilder.ResourceImage) builder.getConfig().getProperty(nodeType);
		Image im = null;
		
		if(ri==null){ return null; }
		
		im = builder.getNodeImage(ri);
		return new ImageIcon(im);
        
	} catch (Exception e) {
		e.printStackTrace();
        return null;
    }
}

public boolean accept(Node node){
	return _accept.contains(node.getType());
}

public void accept(String type){
	_accept.add(type);
}

@Override
public void receive(Message message)
{
	// Marks the model changed and forwards the raw message, so observers decide whether the change
	// concerns what they show.
	setChanged();
	notifyObservers(message);
}

public Object getRoot() 
{
	ProjectData projectData = (ProjectData)
	_ctx.getInput(
	DataModelManager.class).getDataModel("PROJECT");
	return projectData.getProject();
}

public List getKids(Object bean) 
{
	if ( ! (bean instanceof Node) ) return null;

	ProjectData projectData = (ProjectData)
	_ctx.getInput(
	DataModelManager.class).getDataModel("PROJECT");

	List data = projectData.getKidNodes((Node) bean);
	List<Node> list = new ArrayList<Node>();
	
	for(int i=0; i<data.size(); i++){
		Node n = (Node) data.get(i);
		if(accept(n)) list.add(n);
	}

	return list;
}



//PUBLIC UTILITY METHODS

public List<Node> getModelsFromProcessID(Node processNode)
{
	ProjectData projectData = (ProjectData)
	_ctx.getInput(
	DataModelManager.class).getDataModel("PROJECT");
	
	List<Node> models = new ArrayList<Node>();
	// Only direct children are checked, so "file" nodes nested deeper under the process are not
	// returned.
	List<Node> children = projectData.getKidNodes(processNode);
	for(Node n : children)
	{ if(n.getType().equals("file")) models.add(n); }
	return models;
}

public List<Profil> getProfilsFromProcessID(Node processNode)
{
	ProjectData pdata = (ProjectData)
	_ctx.getInput(
	DataModelManager.class).getDataModel("PROJECT");
	
	Node ntable = pdata.getTableProfileInProcess(processNode);

	AsproData adata = (AsproData)
	_ctx.getInput(
	DataModelManager.class).getDataModel("ASPRO");
	
	// The table's database-id property becomes the lookup table's ident when it is present and
	// non-empty; otherwise only the name is set. Integer.parseInt throws NumberFormatException on
	// non-numeric text.
	String idDatabaseTable = pdata.getPropertyValue(ntable,"id_oracle");
	AsproTable t = new AsproTable();
	if(idDatabaseTable!=null && !idDatabaseTable.equals(""))
	{ t.setIdent_table(Integer.parseInt(idDatabaseTable)); }
	t.setName(ntable.getName());
	return adata.getProfiles(t);
}

public Node getNodeFromID(Node parent, int id)
{
	ProjectData pdata = (ProjectData)
	_ctx.getInput(
	DataModelManager.class).getDataModel("PROJECT");
	
	// Pre-order depth-first search: each child is compared before its subtree, and the first match
	// wins. Example: root children A(1) and B(2), A having child C(5); searching 5 checks A,
	// descends to C and returns it without visiting B.
	List<Node> l = pdata.getKidNodes(parent);
	for(Node n : l)
	{
		if(n.getId()==id) return n;
		else { Node s = getNodeFromID(n,id); if(s!=null) return s; }
	}
	return null;
}

public Node getNodeFromDatabaseID(Node parent, int id, String type)
{
	ProjectData pdata = (ProjectData)
	_ctx.getInput(
	DataModelManager.class).getDataModel("PROJECT");
	
	List<Node> l = pdata.getKidNodes(parent);
	for(Node n : l)
	{
		// Only nodes of the given type are compared, but every node is descended into, so a match
		// can sit below nodes of other types.
		if(type.equals(n.getType())) {
			String idDatabase = pdata.getPropertyValue(n,"id_oracle");
			// Integer.valueOf unboxes for the comparison with id; a non-numeric property value
			// throws NumberFormatException.
			if(idDatabase!=null && Integer.valueOf(idDatabase)==id) return n;
		}
		Node s = getNodeFromDatabaseID(n,id,type); if(s!=null) return s;
	}
	return null;
}

public Node getNodeFromDatabaseID(Node parent, int id)
{
	ProjectData pdata = (ProjectData)
	_ctx.getInput(
	DataModelManager.class).getDataModel("PROJECT");
	
	List<Node> l = pdata.getKidNodes(parent);
	for(Node n : l)
	{ 
		String idDatabase = pdata.getPropertyValue(n,"id_oracle");
		if(idDatabase!=null && Integer.valueOf(idDatabase)==id) return n;
		else { Node s = getNodeFromDatabaseID(n,id); if(s!=null) return s; }
	}
	return null;
}

public Node getNodeFromName(Node parent, String name)
{
	ProjectData pdata = (ProjectData)
	_ctx.getInput(
	DataModelManager.class).getDataModel("PROJECT");
	
	List<Node> l = pdata.getKidNodes(parent);
	for(Node n : l)
	{
		if(n.getName().equals(name)) return n;
		else { Node s = getNodeFromName(n,name); if(s!=null) return s; }
	}
	return null;
}

public Node getTableNodeFromProcessID(int id)
{
	// The process is located by its database id anywhere under the project root, then the first
	// direct child typed "table" is returned.
	Node p = getNodeFromDatabaseID((Node)getRoot(),id,"process");
	if(p==null) return null;
	
	ProjectData pdata = (ProjectData)
	_ctx.getInput(
	DataModelManager.class).getDataModel("PROJECT");
	
	List<Node> l = pdata.getKidNodes(p);
	for(Node n : l)
	{ if(n.getType().equals("table")) return n; }
	return null;
}

public Profil getProfilFromProfilName(Node process, String profilName)
{
	List<Profil> profils = getProfilsFromProcessID(process);
	for(Profil p : profils)
	{ if(profilName.equals(p.getName())) return p; }
	return null;
}

public Node getModelFromModelName(Node process, String modelName)
{
	List<Node> models = getModelsFromProcessID(process);
	for(Node n : models)
	{ if(modelName.equals(n.getName())) return n; }
	return null;
}

public Object getDataFromURI(Object parent, URI uri)
{
	URIEncoderI codec = 
	IOBuilder.instance().getURIEncoder(uri);
    String datatype = codec.getDataType(uri);
	String nid = codec.getDataID(uri);
	// URIs whose data type is "jobs" are returned unchanged. Otherwise the data id is parsed as an
	// integer and resolved by tree id under parent.
	return ( datatype.equals("jobs")
			 ? uri
			 : getNodeFromID((Node)parent,Integer.parseInt(nid)) );
}
}
