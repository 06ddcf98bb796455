package ru.telbeza.planner.component.task.model;

import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GedeonModel;
import ru.telbeza.planner.component.production.model.JobData;
import ru.telbeza.planner.component.production.model.ProcessManager;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Property;
import ru.telbeza.utils.Translator;

/**
 * Task model of the production board
 * 
 */
public class ProductionBoardTaskModel extends GedeonModel implements SubscriberI
{
	/**
	 * Process node
	 */
	private Node _node;

	/**
	 * Process data
	 */
	private GProcess _process;

	/**
	 * Processes rules data
	 */
	private List<Job> _jobApplicables;

	
	private ProcessManager _processMgr;
	
	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            Context
	 * @param processMgr
	 *            Process manager
	 */
	public ProductionBoardTaskModel(GDContext ctx, ProcessManager processMgr)
	{
		// _processMgr must be assigned before init(), because init reads the process node, the
		// process and the models from it.
		super(ctx);	
		_processMgr=processMgr;
		init();

		// These three message names are the ones receive hands straight to observers instead of
		// treating them as data changes.
		Messaging.instance().subscribe(this, "UPDATE_PRODUCTION_VIEW");
		Messaging.instance().subscribe(this, "UPDATE_JOB_BAR");
		Messaging.instance().subscribe(this, "UPDATECONFIG");

	}

	/**
	 * Initialization
	 */
	public void init()
	{
		
		// Each subscription key is the process node id as a string. close() must build the same
		// keys to undo them.
		Node process = _processMgr.getProcessNode();
		// subscribe to processes
		subscribe(Property.class.getName(), null, "" + process.getId(), false, null, null);
		subscribe(Node.class.getName(), null, "" + process.getId(), false, null, null);
		subscribe(Link.class.getName(), null, "" + process.getId(), false, null, null);

		// Jobs are keyed by the process identifier, not by the node id used for the other
		// datatypes.
		subscribe(Job.class.getName(), null, "" + _processMgr.getProcess().getIdent_process(), false, null, null);

		//diff childs de process_ et de ses models
		List<Node> models;
		// The manager's model list is used when it has one. Otherwise the kid nodes of getNode()
		// in the PROJECT data model are used.
		if (_processMgr.getModels() != null)
			models = _processMgr.getModels();
		else
		{
			ProjectData projectData = (ProjectData) getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
			models = projectData.getKidNodes(getNode());
		}

		// Property subscriptions are made per model node. Nodes inserted later get theirs in
		// receive.
		if (models != null)
			for (int i = 0; i < models.size(); i++)
			{
				Node n = models.get(i);
				subscribe(Property.class.getName(), null, "" + n.getId(), false, null, null);
			}
	}

	/**
	 * Close the model
	 */
	public void close()
	{
		// Mirrors init with the same datatypes and keys. The models are read again at close time,
		// so the list as it stands now is what gets unsubscribed.
		Node process = _processMgr.getProcessNode();
		// unsubscribe to processes
		unsubscribe(Property.class.getName(), null, "" + process.getId(), false, null, null);
		unsubscribe(Node.class.getName(), null, "" + process.getId(), false, null, null);
		unsubscribe(Link.class.getName(), null, "" + process.getId(), false, null, null);
		unsubscribe(Job.class.getName(), null, "" + _processMgr.getProcess().getIdent_process(), false, null, null);

		//diff childs de process_ et de ses models
		List<Node> models;
		if (_processMgr.getModels() != null)
			models = _processMgr.getModels();
		else
		{
			ProjectData projectData = (ProjectData) getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
			models = projectData.getKidNodes(getNode());
		}

		if (models != null)
			for (int i = 0; i < models.size(); i++)
			{
				Node n = models.get(i);
				unsubscribe(Property.class.getName(), null, "" + n.getId(), false, null, null);
			}
	}

	/**
	 * Receives a message
	 * 
	 * @param message
	 *            Message received
	 */
	public void receive(Message message)
	{
		super.receive(message);
		if (!message.equals("UPDATE_PRODUCTION_VIEW") && !message.equals("UPDATE_JOB_BAR") && !message.equals("UPDATECONFIG"))
		{
			// For INSERT_DATA of Node data, each new node gets a Property subscription, as init
			// does for existing models.
			if (message.getType().equals("INSERT_DATA"))
			{
				if ((message.getParameters().get("datatype")).equals(Node.class.getName()))
				{
					// The user data is cast to a list of Node whenever the datatype parameter
					// names Node.
					Iterator<Node> iter = ((List<Node>) message.getUserData()).iterator();
					while (iter.hasNext())
					{
						Node n = iter.next();
						subscribe(Property.class.getName(), null, "" + n.getId(), false, null, null);
					}
				}		
			}
		}
		else
		{
			// Marks the model changed so that the following notify reaches the observers, such as
			// the view's updateView.
			this.setChanged();
			this.notifyObservers(message);
		}
	}

	/**
	 * Gets jobs for a model
	 * @param modelNameRef Model name
	 * @return jobs String
	 */
	public String getJobs(String modelNameRef)
	{
		try
		{
			// Jobs are queried with a new profile whose id is set to 0. hasSubmitJobForModel uses
			// the same query.
			Profil pr = new Profil();
			pr.setIdent_profile(0);
			List<Job> jobList = _processMgr.getDataForProfileAndModel(pr, modelNameRef, true);
			String value = ""; //$NON-NLS-1$

			for (int compt = 0; jobList != null && compt < jobList.size(); compt++)
			{
				Job  job = jobList.get(compt);
				// A job with number 3 and translated status T adds "T_3; ". A negative number
				// drops the suffix and adds "T; ".
				if (job.getJob_number() >= 0)
					value += Translator.translate(job.getStatus_exec()) + "_" + job.getJob_number() + "; ";
				else
					value += Translator.translate(job.getStatus_exec()) + "; ";
			}
			// Returns "" when the list is null or empty. Any exception is printed and also gives
			// "".
			return value;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return ""; //$NON-NLS-1$
		}

	}
	
	
	/**
	 * Controlle si des jobs pour un model ont déja été submit 
	 * @param modelNameRef
	 * @return boolean
	 */
	public boolean hasSubmitJobForModel(String modelNameRef)
	{
		boolean find = false;
		
		Profil pr = new Profil();
		pr.setIdent_profile(0);
		List<Job>  jobs =  _processMgr.getDataForProfileAndModel(pr, modelNameRef, true);
		
		int size = jobs.size();
		
		for(int j = 0; j <size; j++)
		{
			Job j1 = jobs.get(j);
			String value = j1.getStatus_exec();
			
			if (value != null)
			{
				// "Err_Sub" and its translation are turned into "#" first, so an error status that
				// contains "Sub" is not counted as submitted. For example, "Err_Sub" becomes "#".
				value  = replace(value, "Err_Sub", "#");
				value  = replace(value, Translator.translate("Err_Sub"), "#");
				
				// Returns on the first match. Otherwise find stays false.
				if(value.contains("Sub") || JobData.submittedStatusList.contains(value) ){
					return true;
				}
			}
		}
		
		return find;
	}
	/**
	 * Literal, non-regex replacement of every non-overlapping occurrence, scanning left to right.
	 * For example, replace("aXbX", "X", "#") gives "a#b#". The pattern must be non-empty, since an
	 * empty one never advances s.
	 */
	private String replace(String str, String pattern, String replace) {
	    int s = 0;
	    int e = 0;
	    StringBuffer result = new StringBuffer();

	    while((e = str.indexOf(pattern, s)) >= 0){
	      result.append(str.substring(s, e));
	      result.append(replace);
	      s = e+pattern.length();
	      }
	    result.append(str.substring(s));
	    return result.toString();
	}

	/**
	 * Gets the models
	 * 
	 * @return A list of models
	 */
	public List<Node> getModels()
	{
		return _processMgr.getModels();
	}
	

	public ProcessManager getProcessMgr() {
		return _processMgr;
	}

	public void setProcessMgr(ProcessManager mgr) {
		this._processMgr = mgr;
	}


	/**
	 * Traite l'ordre d'insertion d'un objet
	 * 
	 * @param message
	 *            Message
	 * @return true si terminé pour cet objet
	 */
	protected boolean onInsert(Message message)
	{
		// Only the first element's type decides the handling, but the whole list is passed on. The
		// list must be non-empty, or get(0) throws.
		List data = (List) message.getUserData();
		Object o = data.get(0);
		if (o instanceof Job)
		{
			_processMgr.insertJobApplicables(data);
		}else if(o instanceof Node){
			// Only nodes of type "file" become models, and only when the manager type is
			// "pb_task".
			if("file".equals(((Node) o).getType()))
			{
				List<Node> models = _processMgr.getModels();
				// Models are only added in the pb_task mode
				if (models != null && (_processMgr.getType().equals("pb_task")))
				{
					Node node = (Node) o;
					// Appends to the manager's own list, so the table row count grows with it.
					models.add(node);
				}
			}
		}
		
		return true;
	}

	/**
	 * Traite l'ordre d'update d'un objet
	 * 
	 * @param message
	 *            Message
	 * @return true si terminé pour cet objet
	 */
	protected boolean onUpdate(Message message)
	{
		List data = (List) message.getUserData();
		// Only Job updates are forwarded. Other types are acknowledged and ignored.
		Object o = data.get(0);
		if (o instanceof Job)
			_processMgr.updateJobApplicables(data);
		return true;
	}

	
	/**
	 * Traite l'ordre de delete d'un objet
	 * 
	 * @param message
	 *            Message
	 * @return true si terminé pour cet objet
	 */
	protected boolean onDelete(Message message)
	{
		List data = (List) message.getUserData();
		Object o = data.get(0);
		if (o instanceof Job)
		{
			Job job = (Job) o;
			_processMgr.deleteJobApplicables(data);
		}else if(o instanceof Node){
			List<Node> models = _processMgr.getModels();
			if (models != null)
			{
				Node nodeRef = (Node) o;
				// Matches by id, not by identity. Only the first matching model is removed, and
				// only the first node of the list is considered.
				int idRef = nodeRef.getId();
				
				// Removes the first model with the same id
				Iterator<Node> iter = models.iterator();
			      while (iter.hasNext())
			      {	        	
			        	Node node = iter.next();
			        	int id = node.getId();
			        	if (id == idRef)
			        	{
			    			iter.remove();
			    			break;
			        	}
			      }
			}
		}
		return true;
	}

	/**
	 * Traite l'ordre de lock d'un objet
	 * 
	 * @param message
	 *            Message
	 * @return true si terminé pour cet objet
	 */
	protected boolean onLock(Message message)
	{
		return true;
	}

	/**
	 * Traite l'ordre d'unlock d'un objet
	 * 
	 * @param message
	 *            Message
	 * @return true si terminé pour cet objet
	 */
	protected boolean onUnlock(Message message)
	{
		return true;
	}

	/**
	 * Récupérer le node
	 * 
	 * @return node courant
	 */
	public Node getNode()
	{
		return _node;
	}

	/**
	 * Récupérer les declenchements du process
	 * 
	 * @return Les declenchements
	 */
	public List<Job> getJobApplicable()
	{
		return _jobApplicables;
	}

	/**
	 * Définir les declenchements du process
	 * 
	 * @param applicables
	 *            Les declenchements
	 */
	public void setJobApplicable(List<Job> applicables)
	{
		this._jobApplicables = applicables;
	}

}
