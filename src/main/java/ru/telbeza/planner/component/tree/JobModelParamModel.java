/*
 * Tree model of one job model's parameters: a nameless root with two fixed children, "Input" and
 * "Output". "Output" lists the job model's Output child nodes. "Input" lists the project Output
 * nodes that the job model's Input children point to through their "outputid" property. open and
 * close subscribe and unsubscribe with the job model's id as root, and receive forwards each
 * message to observers. addOutput, addInput and delete write through the DATA service, and getKids
 * rebuilds the children from the PROJECT data model on every call.
 */
package ru.telbeza.planner.component.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.clientapi.SoapClientDataService;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;

public class JobModelParamModel extends BeanTreeModel implements SubscriberI{

private Node _jobModel;
private GDContext _ctx;

public JobModelParamModel(GDContext ctx, Node jobModel){
	_ctx = ctx;
	_jobModel = jobModel;
}

public Object getRoot(){
	// A fresh root named "" is made on each call; getKids recognises it by the empty name.
	Node root = new Node();
	root.setName("");
	return root;
}

public List getKids(Object bean){
	List<Object> list = new ArrayList<Object>();
	if ( bean instanceof Node){
		Node pn = (Node)bean;
		if(pn.getName().equals("")){
			list.add(new Node("Input"));
			list.add(new Node("Output"));
		}
		else if(pn.getName().equals("Input")){
			ProjectData data = (ProjectData)
			_ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
			List nodes = data.getKidNodes(_jobModel);
			List inputs = DataUtilities.getDataList(nodes,"type","Input");
			// Outputs are collected from the whole project, so an input may point at an Output
			// node belonging to another job model.
			List allNodes = data.getAllNodes(data.getProject());
			List outputs = DataUtilities.getDataList(allNodes,"type","Output");
			
			// each input refers to an output node through its "outputid" property
			Iterator<Node> iterInputs = inputs.iterator();
			while(iterInputs.hasNext()){
				Node input = iterInputs.next();
				Property p = data.getProperty(input,"outputid");
				if(p!=null){
					Iterator<Node> iterOutputs = outputs.iterator();
					while(iterOutputs.hasNext()){
						Node output = iterOutputs.next();
						// The property holds the output id as text, so an input with outputid "42"
						// shows the node whose id is 42. An output is added once per matching
						// input, so two inputs pointing at it list it twice.
						if(p.getValue().equals(""+output.getId())){
							list.add(output);
						}
					}
				}
			} 
		}
		else if(pn.getName().equals("Output")){
			ProjectData data = (ProjectData)
			_ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
			List nodes = data.getKidNodes(_jobModel);
			List outputs = DataUtilities.getDataList(nodes,"type","Output");
			list.addAll(outputs);
		}
	}
	return list; 
}

public void open(){
	Messaging messaging = Messaging.instance();
	HashMap<String,Object> parameters = new HashMap<String,Object>();
	parameters.put("datatype",Node.class.getName());
	parameters.put("idroot",""+_jobModel.getId());
	messaging.subscribe(this,"INSERT_DATA",parameters);
	messaging.subscribe(this,"UPDATE_DATA",parameters);
	messaging.subscribe(this,"DELETE_DATA",parameters);
}

public void close(){
	Messaging messaging = Messaging.instance();
	HashMap<String,Object> parameters = new HashMap<String,Object>();
	parameters.put("datatype",Node.class.getName());
	// close builds the same filter as open, so it targets the subscriptions made there.
	parameters.put("idroot",""+_jobModel.getId());
	messaging.unsubscribe(this,"INSERT_DATA",parameters);
	messaging.unsubscribe(this,"UPDATE_DATA",parameters);
	messaging.unsubscribe(this,"DELETE_DATA",parameters);
}

@Override
public void receive(Message message){
	setChanged();
	notifyObservers(message);
}

public void addOutput(Object o){
	// The argument is only checked for null; the new Output node takes the job model as parent.
	if(o!=null){
		Node output = new Node();
		output.setType("Output");
		output.setId(-1);
		output.setParentId(_jobModel.getId());
		SoapClientDataService service = (SoapClientDataService)
		_ctx.getInput(ServiceManager.class).get("DATA");
		output = (Node) service.insert(output);
	}

}

public void addInput(Object o){
	if(o!=null){
		Node output = (Node) o;
		Node input = new Node();
		input.setType("Input");
		input.setId(-1);
		input.setParentId(_jobModel.getId());
		SoapClientDataService service = (SoapClientDataService)
		_ctx.getInput(ServiceManager.class).get("DATA");
		// The node returned by insert supplies the id that the linking property is parented on, so
		// the property must be inserted second.
		input = (Node) service.insert(input);
		Property p = new Property();
		p.setName("outputid");
		// Stores the chosen output's id as text; getKids compares against it when listing "Input".
		p.setValue(""+output.getId());
		p.setParentId(input.getId());
		service.insert(p);
	}

}

public void delete(Object o){
	// Only nodes are deleted; null and other selections are ignored.
	if(o!=null && o instanceof Node) {
		SoapClientDataService service = (SoapClientDataService)
		_ctx.getInput(ServiceManager.class).get("DATA");
		service.delete(o);
	}
}
}
