/*
 * Keeps the client-side model of one project's tree of nodes (process, table, parameter, file,
 * balloon, box, share), on top of `_projectData` for lookups and the DATA service for writes. The
 * constructor subscribes to change messages for eight data types. The `onInsert`, `onUpdate` and
 * `onDelete` handlers then refresh cached lookups and send selection or refresh messages. Create,
 * rename, delete and move operations first check locks, jobs and associations, and report errors
 * or ask for confirmation through `_interactor`. Only after those checks pass do they write nodes,
 * companion database records and properties. Selection, the copy buffer and the link start are
 * state held between calls, and `close` must undo what the constructor's `init` registered.
 */
package ru.telbeza.planner.component.project;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.communication.commonservice.messaging.MessagingServiceI;
import ru.telbeza.core.communication.commonservice.session.SessionServiceI;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.planner.appli.ConfigI;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.common.GedeonModel;
import ru.telbeza.planner.component.parameter.model.CommonData;
import ru.telbeza.planner.component.production.model.JobData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.AssociationSet;
import ru.telbeza.planner.data.FlowElement;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.ModelAssociation;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.TableAssociation;
import ru.telbeza.planner.data.Task;
import ru.telbeza.planner.data.utils.ElementPasteOptions;
import ru.telbeza.planner.services.GDServiceI;
import ru.telbeza.utils.Translator;

/**
 * Each instance owns one selection list, one copy buffer (`_copyNodes` plus `_copyFromProject`)
 * and one pending link start. It also holds the subscriptions opened by `init`.
 */
public class ProjectModel extends GedeonModel implements SubscriberI {

    private static final Logger LOGGER = Logger.getLogger(ProjectModel.class);
    /**
     * Nodes waiting to be pasted. Null means nothing is copied; an empty list passed to
     * `copyElement` or `setCopyElement` is stored as null.
     */
    private List<Node> _copyNodes;
    /**
     * First end of a link being drawn; only written by `setStartLink` and read by `getStartLink`.
     */
    private Node startLink = null;
    private Node endLink = null;
    /**
     * Name of the project the copy came from. When null, paste methods use the `copyNode` overload
     * that takes no source project. Clearing the buffer with an empty list leaves this value as it
     * was.
     */
    private String _copyFromProject;
    /**
     * Created in the constructor and only cleared or refilled afterwards, so it is never null. Its
     * first element is what `getSelectedNode` returns.
     */
    private List<Node> _selections;
    /**
     * Receives every error report and confirmation question. A false answer from
     * `askForConfirmation` stops a rename or delete before anything is written.
     */
    private ProjectModelInteractorI _interactor;
    /**
     * Only stored and returned here; no other method of this class reads it.
     */
    private Node _propertyNode;

    /**
     * Constructing the model already subscribes through `init`, so each instance must later be
     * closed to remove those subscriptions.
     */
    public ProjectModel(GDContext ctx, ProjectModelInteractorI interactor) {
        super(ctx);
        _interactor = interactor;
        _selections = new ArrayList<>();
        init();
    }

    @Override
    public void init() {
        // The same eight class names, with the same null/false arguments, are passed to
        // `unsubscribe` in `close`; the two lists must be kept in step or a subscription will
        // outlive the model.
        subscribe(Node.class.getName(), null, null, false, null, null);
        subscribe(Property.class.getName(), null, null, false, null, null);
        subscribe(Link.class.getName(), null, null, false, null, null);
        subscribe(ModelAssociation.class.getName(), null, null, false, null, null);
        subscribe(AssociationSet.class.getName(), null, null, false, null, null);
        subscribe(Job.class.getName(), null, null, false, null, null);
        subscribe(Profil.class.getName(), null, null, false, null, null);
        subscribe(TableAssociation.class.getName(), null, null, false, null, null);

        // The MESSAGING service may be absent, in which case only the local subscriptions above
        // exist. When it is present, the SESSION service is read without a null check, so both
        // must be available together. The COPY subscription is keyed by session id, user and the
        // `Node` datatype, matching the parameters `copyElement` publishes.
        MessagingServiceI messaging = (MessagingServiceI) getContext().getInput(ServiceManager.class).get("MESSAGING");
        if (messaging != null) {
            SessionServiceI session = (SessionServiceI) getContext().getInput(ServiceManager.class).get("SESSION");
            String sessionId = (String) session.getParameters().get("SESSIONID");
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("datatype", Node.class.getName());
            parameters.put("user", getContext().getUser());
            messaging.subscribe("COPY", sessionId, parameters);
        }
    }

    public void setStartLink(Node start) {
        startLink = start;
    }

    public Node getStartLink() {
        return startLink;
    }

    /**
     * Mirrors `init` step by step, building the same parameter map so the messaging service can
     * match the COPY subscription it registered.
     */
    @Override
    public void close() {
        unsubscribe(Node.class.getName(), null, null, false, null, null);
        unsubscribe(Property.class.getName(), null, null, false, null, null);
        unsubscribe(Link.class.getName(), null, null, false, null, null);
        unsubscribe(ModelAssociation.class.getName(), null, null, false, null, null);
        unsubscribe(AssociationSet.class.getName(), null, null, false, null, null);
        unsubscribe(Job.class.getName(), null, null, false, null, null);
        unsubscribe(Profil.class.getName(), null, null, false, null, null);
        unsubscribe(TableAssociation.class.getName(), null, null, false, null, null);

        MessagingServiceI messaging = (MessagingServiceI) getContext().getInput(ServiceManager.class).get("MESSAGING");
        if (messaging != null) {
            SessionServiceI session = (SessionServiceI) getContext().getInput(ServiceManager.class).get("SESSION");
            String sessionId = (String) session.getParameters().get("SESSIONID");
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("datatype", Node.class.getName());
            parameters.put("user", getContext().getUser());
            messaging.unsubscribe("COPY", sessionId, parameters);
        }
    }

    @Override
    protected boolean onInsert(Message message) {
        Map<String, Object> map = message.getParameters();
        List data = (List) message.getUserData();
        Object o = data.get(0);

        if (o instanceof Node) {
            String user = (String) map.get("user");
            Node node = (Node) o;
            // A message without a user, or from the current user, makes the inserted node the
            // subject of UPDATE_ELEMENT_SELECTION. Inserts made by other users do not move this
            // user's selection.
            if (user == null || user.equals(getContext().getUser())) {
                Messaging.instance().send(new Message("UPDATE_ELEMENT_SELECTION", node));
            }
            // A new table changes the set of tables under its parent, so the parent's
            // table-profile lookup is recomputed with the flag set to true.
            if (node.getType().equals("table")) {
                Node father = _projectData.getParent(node);
                _projectData.getTablesProfileInProcess(father, true);
            }
        } else if (o instanceof ModelAssociation) {
        	// The association's `ident_task` is matched against a file node's database id. The
        	// table-association lookup of that file is then recomputed.
        	ModelAssociation modelAss = (ModelAssociation) o;
        	int identTask = modelAss.getIdent_task();
        	Node file = _projectData.getNodeFromIdDatabase(identTask, "file");
        	_projectData.getIdentTableAssociationsForFile(file, true);
        }
        return true;
    }


    @Override
    protected boolean onUpdate(Message message) {
        List data = (List) message.getUserData();
        Object o = data.get(0);
        if (o instanceof Node) {
            Node node = (Node) o;
            if (getSelectedNode() != null) {
                // Matching by id swaps in the fresh instance. Because `setSelectedNode` clears the
                // list first, a multi-selection that had this node first is reduced to this node
                // alone, and start paths are initialised again.
                if (node.getId() == getSelectedNode().getId()) {
                    setSelectedNode(node); // garder la selection
                }
            }
            if (node.getType().equals("table")) {
                String subtype = _projectData.getPropertyValue(node, "subtype");
                // Only tables whose subtype is exactly "tapes" send UPDATE_TAPES; a missing
                // subtype sends nothing.
                if (subtype != null && subtype.equals("tapes")) {
                    Messaging.instance().send(new Message("UPDATE_TAPES", null));
                }
            }
            if (node.getType().equals("table")) {
                Node father = _projectData.getParent(node);
                _projectData.getTablesProfileInProcess(father, true);
            }
        }
        Messaging.instance().send(new Message("UPDATE_PATH", null));
        return true;
    }

    @Override
    protected boolean onDelete(Message message) {
        List data = (List) message.getUserData();
        Object o = data.get(0);
        if (o instanceof Node) {
            Node node = (Node) o;
            Node father = _projectData.getParent(node);
            Node selectedNode = this.getSelectedNode();
            //Gestion de la selection
            if (father != null && selectedNode != null) {
                // When the deleted node's parent is the selected node, DESELECT then SELECT of
                // that parent are sent in that order, so listeners rebuild their view of its
                // children.
                if (father.getId() == selectedNode.getId()) {
                	Messaging.instance().send(new Message("DESELECT_PROJECT_ELEMENT", null));
                	Messaging.instance().send(new Message("SELECT_PROJECT_ELEMENT", father));
                }
            }
            if (node.getType().equals("table")) {
            	_projectData.getTablesProfileInProcess(father, true);
            }
        } else if (o instanceof ModelAssociation) {
        	ModelAssociation modelAss = (ModelAssociation) o;
        	int identTask = modelAss.getIdent_task();
        	Node file = _projectData.getNodeFromIdDatabase(identTask, "file");
        	_projectData.getIdentTableAssociationsForFile(file, true);
        } else if (!(o instanceof AssociationSet) && o instanceof Profil) {
            Profil pr = (Profil) o;
            // On reinitialise le statut du job                 
            JobData jobData = (JobData) getContext().getInput(DataModelManager.class).getDataModel("PROCESS");
            jobData.reinitStat(pr);
        }
        return true;
    }

    @Override
    protected boolean onLock(Message message) {
        return true;
    }

    @Override
    protected boolean onUnlock(Message message) {
        return true;
    }

    /**
     * Returns the first selected node, or null when nothing is selected.
     */
    public Node getSelectedNode() {
        Node selectedNode = null;
        if (_selections != null && _selections.size() > 0) {
            selectedNode = _selections.get(0);
        }
        return selectedNode;
    }

    /**
     * A null argument just empties the selection and skips start-path initialisation.
     */
    public void setSelectedNode(Node node) {
        _selections.clear();
        if (node != null) {
            _selections.add(node);
            getContext().getInitStartPaths().init(node);
        }
    }

    /**
     * Start paths are initialised from the first node only when the list has a non-null first
     * element; later nodes never drive them.
     */
    public void setSelection(List<Node> nodes) {
        _selections.clear();
        _selections.addAll(nodes);
        if (nodes != null && !nodes.isEmpty() && nodes.get(0) != null) {
            getContext().getInitStartPaths().init(nodes.get(0));
        }
    }

    /**
     * Appends without touching start paths, so only the first node set through `setSelectedNode`
     * or `setSelection` drives them.
     */
    public void addSelection(Node node) {
        _selections.add(node);
    }
    
    public void clearSelection() {
        _selections.clear();
    }

    /**
     * Returns the live list, not a copy; changing it changes the selection the model reports.
     */
    public List<Node> getSelections() {
        return _selections;
    }

    public Property getProperty(Node node, String propertyName) {
        return _projectData.getProperty(node, propertyName);
    }

    public void setPropertyValue(Node node, String propertyName, String value) {
        _projectData.setPropertyValue(node, propertyName, value);
    }

    public String getPropertyValue(Node node, String propertyName) {
        return _projectData.getPropertyValue(node, propertyName);
    }

    /**
     * Two paths lead through here. Renaming ("name") runs the validations below in order and then
     * updates only the node record. Every other property is fetched, given the new value and
     * updated on its own. Any failed check reports through `_interactor` and returns without
     * writing.
     */
    public void updateProperty(Node node, String propertyName, String value) {
        DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
        List<Property> properties = null;
        if (propertyName.equals("name")) {
            String id_process = "";
            Node parent = _projectData.getParent(node);
            List<Property> nodeproperties = _projectData.getProperties(node);
            List<Property> parentProperties = _projectData.getProperties(parent);
            Property idDatabase = null;
            // A node with no property list leaves `idDatabase` null, and the parent's `id_oracle`
            // is looked up regardless.
            if (nodeproperties != null) {
            	idDatabase = (Property) DataUtilities.getData(nodeproperties, "name", "id_oracle");
            }
            Property parentIdDatabase = (Property) DataUtilities.getData(parentProperties, "name", "id_oracle");

            if (node.getType().equals("table")) {
                String subtype_val = _projectData.getPropertyValue(node, "subtype");
                if (subtype_val.equals("profiles")) {
                    // Controler si le nom de la table n'existe pas dans les arbres du projet.
                    // une table peut etre dans deux endroits dans le projet
                    int cpt = 0;
                    // The current name is counted over every node in the project, and the loop
                    // stops as soon as a second table with that name is seen. Example: two table
                    // nodes both named T give `cpt` 2 at the second match, and the rename is
                    // refused.
                    for (Node node2 : (List<Node>) _projectData.getAllNodes(_projectData.getProject())) {
                        if (node2.getType().equals("table")) {
                            if (node2.getName().equals(node.getName())) {
                                cpt++;
                            }
                        }
                        if (cpt > 1) {
                            _interactor.reportError(Translator.translate("CANNOT_RENAME_TABLE"));
                            return;
                        }
                    }
                    // `id_process` stays empty unless the profile table sits directly in a
                    // process, so the job check below only applies in that case.
                    if (parent.getType().equals("process")) {
                        id_process = parentIdDatabase.getValue();
                    }
                }
            }
            if (!id_process.equals("")) {
                GProcess process = new GProcess();
                process.setIdent_process(Integer.parseInt(id_process));
                if (isProcessWithExistingJobs(id_process)) {
                    // afficher une fenetre pour annuler le renommage
                    boolean confirm = true;
                    confirm = _interactor.askForConfirmation(String.format(Translator.translate("ELEMENT_RENAME"), node.getName()));
                    if (!confirm) {
                        return;
                    }
                }
            }
            // For a process node the id comes from the node's own `id_oracle`. Existing jobs on
            // that process lead to a separate confirmation question before renaming.
            if (node.getType().equals("process")) {
                id_process = idDatabase.getValue();
                if (isProcessWithExistingJobs(id_process)) {
                    // afficher une fenetre pour annuler le renommage
                    boolean confirm = true;
                    confirm = _interactor.askForConfirmation(String.format(Translator.translate("ELEMENT_RENAME_IS_PROCESS"), node.getName()));
                    if (!confirm) {
                        return;
                    }
                }
            }
            // Balloons may hold any text. Every other type needs a non-empty name without spaces,
            // so "my_table" passes and "my table" is refused.
            if (!node.getType().equals("balloon")) {
                // Valider pas de blancs dans le nom
                if (value.equals("") || value.indexOf(" ") >= 0) {
                    _interactor.reportError(Translator.translate("NAME_CONTAINS_BLANKS"));
                    return;
                }
            }

            boolean check_name = false;
            String Newname = null;
            // `check_name` marks that the project-wide table check ran, which turns off the
            // per-parent check below. Table names must therefore be unique across the whole
            // project, while other names only need to be unique among siblings of the same type.
            if (node.getType().equals("table")) {
                check_name = true;
                boolean found = false;
                Newname = value;
                // Valider que le nouveau nom de la table n'existe pas dans
                // le projet.
                for (Node node2 : (List<Node>) _projectData.getAllNodes(_projectData.getProject())) {
                    if (node2.getType().equals("table")) {
                        if (node2.getName().equals(Newname)) {
                            found = true;
                        }
                    }
                    if (found) {
                        _interactor.reportError(Translator.translate("THE_NAME_ALREADY_EXISTS_PLEASE_CHOOSE_ANOTHER_ONE"));
                        return;
                    }
                }
            }
            if (!node.getType().equals("balloon") && check_name == false) {
                // Valider que le nouveau nom n'existe pas dans l'element parent. 
                for (Node node2 : (List<Node>) _projectData.getAllNodes(parent)) {
                    if (node2.getType().equals(node.getType())) {
                        if (node2.getName().equals(value)) {
                            _interactor.reportError(Translator.translate("NAME_ALREADY_EXISTS_FOR_LEVEL"));
                            return;
                        }
                    }
                }
            }
            // Only the node record is written on rename; no property, companion process or table
            // record is changed here.
            node.setName(value);
            dataservice.update(node);
        } else {
            properties = new ArrayList<>();
            Property p1 = _projectData.getProperty(node, propertyName);
            String strval = value;
            // For file nodes a non-empty "validation" value gets an underscore and today's date in
            // yyyy-MM-dd form appended, so "OK" is stored as "OK_" plus the date. An empty value
            // is stored as it is.
            if (propertyName.equals("validation")) {
                if (node.getType().equals("file")) {
                    Date date = new Date();
                    SimpleDateFormat formater_ = new SimpleDateFormat("yyyy-MM-dd");
                    String importdate = formater_.format(date);
                    if (!value.equals("")) {
                        strval = value + "_" + importdate;
                    }
                }
            }
            p1.setValue(strval);
            properties.add(p1);
            dataservice.update(p1);
        }
    }

    /**
     * Walks up from the node, prefixing each name followed by "/", until the parent is null or has
     * an id of zero or below. Example: t1 under proc under P (all with positive ids) gives
     * "P/proc/t1/", always with a trailing slash. A node with id zero or below gives "".
     */
    public String getFullPath(Node node) {
        StringBuffer sb = new StringBuffer();
        Node parent = node;
        while (parent != null && parent.getId() > 0) {
            sb.insert(0, "/");
            sb.insert(0, parent.getName());
            parent = _projectData.getParent(parent);
        }
        return new String(sb);
    }

    public Node getProject() {
        return _projectData.getProject();
    }

    public List<Property> getProperties(Node node) {
        return _projectData.getProperties(node);
    }

    public List<Node> getKidNodes(Node node) {
        return _projectData.getKidNodes(node);
    }

    public List<Link> getLinks(Node node) {
        return _projectData.getLinks(node);
    }

    public Node getParent(Node node) {
        return _projectData.getParent(node);
    }
    
    public Node getNode(int n_id) {
        return _projectData.getNode(n_id);
    }
    
    public Node getPropertyNode() {
        return _propertyNode;
    }

    public void setPropertyNode(Node node) {
        _propertyNode = node;
    }

    /**
     * Hands the whole list to the data service in one delete call.
     */
    public void deleteLinks(List links) {
        DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
        dataservice.delete(links);
    }

    /**
     * A null or empty list clears the buffer only. Otherwise the nodes and source project are
     * stored. When the source is the project currently open, a COPY message with user, project and
     * datatype is also published so other sessions on the same project see the copy.
     */
    public void copyElement(List<Node> copyNodes, String fromProject) {
        if (copyNodes == null || copyNodes.size() == 0) {
            this._copyNodes = null;
        } else {
            this._copyNodes = copyNodes;
            this._copyFromProject = fromProject;

            if (getContext().getProject().equals(fromProject)) {
                MessagingServiceI messaging = (MessagingServiceI) getContext().getInput(ServiceManager.class).get("MESSAGING");
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("user", getContext().getUser());
                parameters.put("project", getContext().getProject());
                parameters.put("datatype", Node.class.getName());
                Message m = new Message("COPY", parameters, copyNodes);
                if (messaging != null) {
                    messaging.publish(m);
                }
            }
        }
    }

    /**
     * Same buffer update as `copyElement`, but never publishes a COPY message.
     */
    public void setCopyElement(List<Node> copyNodes, String fromProject) {
        if (copyNodes == null || copyNodes.size() == 0) {
            this._copyNodes = null;
        } else {
            this._copyNodes = copyNodes;
            this._copyFromProject = fromProject;
        }
    }

    /**
     * False when both the buffer and the source project are null. A single copied table that
     * already has an association ident (anything but -1) also gives false. Every other case gives
     * true, including a set source project with an empty buffer. Example: copying one table with
     * association ident 7 gives false; copying two tables gives true.
     */
    public boolean isCopySelected() {
        boolean selec = false;

        if (_copyFromProject != null || _copyNodes != null) {
            if (_copyNodes != null && _copyNodes.size() > 0) {
                if (_copyNodes.size() == 1) {
                    Node node = _copyNodes.get(0);
                    if (node.getType().equals("table")) {
                        if (getProjectData().getIdentAssociationForTable(node) != -1) {
                            selec = false;
                        } else {
                            selec = true;
                        }
                    } else {
                        selec = true;
                    }
                } else {
                    selec = true;
                }
            } else {
                selec = true;
            }
        }

        return selec;
    }

    /**
     * Builds a node with an empty name and id -1, inserts it, and uses the stored node's name for
     * the companion record. A process gets a GProcess, a file a Task, and a table or parameter an
     * AsproTable. Each companion's id is written into the `id_oracle` property before the
     * properties are inserted. Any exception is logged and null is returned.
     */
    public Node addNode(Node parentNode, String type, int x, int y) {
        ConfigI config = getContext().getConfig();
        Object color = config.get("color", type);
        // With no configured colour, a "share" takes the configured table colour and every other
        // type takes white.
        if (color == null) {
            if (type.equals("share")) {
                color = config.get("color", "table");
            } else {
                color = Color.WHITE;
            }
        }
        Node node = _projectData.createNode(parentNode, "", type, -1);

        DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");

        try {
            node = (Node) dataservice.insert(node);

            GProcess process = null;
            Task task = null;
            AsproTable table = null;
            if (type.equals("process")) {
                process = new GProcess();
                process.setName(node.getName());
                process = (GProcess) dataservice.insert(process);
            } else if (type.equals("file")) {
            	task = new Task();
                task.setName(node.getName());
            	task = (Task) dataservice.insert(task);
            } else if (type.equals("table") || type.equals("parameter")) {
                // a table or parameter node holds its rows in the ASPRO table that id_oracle names
                table = new AsproTable();
                table.setName(node.getName());
                table = (AsproTable) dataservice.insert(table);
            }
            
            // A configured String is used as it is. Any other value is cast to Color and written
            // as "r,g,b", so `Color.WHITE` becomes "255,255,255". Layout defaults to 120 by 24.
            String c = (color instanceof String) ?
            		(String) color :
            		((Color) color).getRed() + "," +
        			((Color) color).getGreen() + "," +
        			((Color) color).getBlue();
            
            List<Property> properties = _projectData.createNodeProperties(node, x, y, 120, 24, c, "");

            if (process != null) {
                for (Property p : properties) {
                    if (p.getName().equals("id_oracle")) {
                        p.setValue("" + process.getIdent_process());
                    }
                }
            }

            if (table != null) {
                for (Property p : properties) {
                    if (p.getName().equals("id_oracle")) {
                        p.setValue("" + table.getIdent_table());
                    }
                }
            }

            if (task != null) {
	            for (Property p : properties) {
	                if (p.getName().equals("id_oracle")) {
	                    p.setValue("" + task.getIdent_task());
	                }
	            }
            }

            if (properties != null && !properties.isEmpty()) {
                dataservice.insert(properties);
            }

            return node;
        } catch (Exception e) {
            LOGGER.error("Add node exception", e);
        }
        return null;
    }

    /**
     * Creates a named file node with its Task, at the default 120 by 24 size. The path and command
     * properties are overwritten only when the arguments are non-null. There is no try/catch here,
     * so data service exceptions reach the caller.
     */
    public Node addNodeFile(Node parentNode, String name, String path, String command, int x, int y) {
        ConfigI config = getContext().getConfig();
        Object color = config.get("color", "file");
        Node node = _projectData.createNode(parentNode, name, "file", -1);

        DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
        node = (Node) dataservice.insert(node);

        Task task = new Task();
        task.setName(node.getName());
        task = (Task) dataservice.insert(task);
        String c = (color instanceof String) ?
        		(String) color :
        		((Color) color).getRed() + "," +
    			((Color) color).getGreen() + "," +
    			((Color) color).getBlue();
        List<Property> properties = _projectData.createNodeProperties(node, x, y, 120, 24, c, "");

	    if (task != null) {
	        for (Property p : properties) {
	            if (p.getName().equals("id_oracle")) {
	                p.setValue("" + task.getIdent_task());
	            } else if (p.getName().equals("path")) {
	            	if(path!=null) {
	            		p.setValue(path);
	            	}
	            } else if (p.getName().equals("command")) {
	            	if(command!=null) {
	            		p.setValue(command);
	            	}
	            }
	        }

	        if (properties != null && !properties.isEmpty()) {
	            dataservice.insert(properties);
	        }
	    }

        return node;
    }
    
    /**
     * Same sequence as `addNodeFile`, except the width and height come from the caller instead of
     * 120 by 24.
     */
    public Node addNodeFileWidth(Node parentNode, String name, String path, String command, int x, int y, int width, int height) {
        ConfigI config = getContext().getConfig();
        Object color = config.get("color", "file");
        Node node = _projectData.createNode(parentNode, name, "file", -1);

        DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
        node = (Node) dataservice.insert(node);

        Task task = new Task();
        task.setName(node.getName());
        task = (Task) dataservice.insert(task);

        String c = (color instanceof String) ?
        		(String) color :
        		((Color) color).getRed() + "," +
    			((Color) color).getGreen() + "," +
    			((Color) color).getBlue();

        List<Property> properties = _projectData.createNodeProperties(node, x, y, width, height, c, "");

	    if (task != null) {
	        for (Property p : properties) {
	            if (p.getName().equals("id_oracle")) {
	                p.setValue("" + task.getIdent_task());
	            } else if (p.getName().equals("path")) {
	            	if(path!=null) {
	            		p.setValue(path);
	            	}
	            } else if (p.getName().equals("command")) {
	            	if(command!=null) {
	            		p.setValue(command);
	            	}
	            }
	        }

	        if (properties != null && !properties.isEmpty()) {
	            dataservice.insert(properties);
	        }
	    }

        return node;
    }


    /**
     * Sized variant that creates a companion record only for processes; files, tables and
     * parameters get no Task or AsproTable here. With no configured colour, "box" defaults to
     * light gray and all other types to white.
     */
    public Node addNode(Node parentNode, String type, int x, int y, int width, int height) {
        ConfigI config = getContext().getConfig();
        Object color = config.get("color", type);
        if (color == null) {
            color = Color.WHITE;
            if (type.equals("box")) {
                color = Color.lightGray;
            }
        }
        Node node = _projectData.createNode(parentNode, "", type, -1);

        DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
        try {
            node = (Node) dataservice.insert(node);
            GProcess process = null;
            if (type.equals("process")) {
                process = new GProcess();
                process.setName(node.getName());
                process = (GProcess) dataservice.insert(process);
            }

            String c = (color instanceof String) ?
            		(String) color :
            		((Color) color).getRed() + "," +
        			((Color) color).getGreen() + "," +
        			((Color) color).getBlue();
            List<Property> properties = _projectData.createNodeProperties(node, x, y, width, height, c, "");

            if (process != null) {
                for (Property p : properties) {
                    if (p.getName().equals("id_oracle")) {
                        p.setValue("" + process.getIdent_process());
                    }
                }
            }
            if (properties != null && !properties.isEmpty()) {
                dataservice.insert(properties);
            }

            return node;
        } catch (Exception e) {
            LOGGER.error("addNode Exception", e);
        }
        return null;
    }

    /**
     * Writes the node first and then its property list, as two separate updates.
     */
    public void updateNode(Node node, List properties) {
        DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
        dataservice.update(node);
        dataservice.update(properties);
    }

    /**
     * With no point given, the paste position is read from the first buffered node's x and y
     * properties. The buffer must therefore be non-empty and those values numeric, or
     * `Integer.valueOf` throws. A null source project selects the same-project `copyNode`
     * overload.
     */
    public void pasteAllElements(Node destinationNode, String typeAction, List<String> newNamesList, ElementPasteOptions pasteOption, Point point) {

        GDServiceI service = (GDServiceI) getContext().getInput(ServiceManager.class).get("GDSERVICE");
        if (point == null) {
            String x = getPropertyValue(_copyNodes.get(0), "x");
            String y = getPropertyValue(_copyNodes.get(0), "y");
            point = new Point(Integer.valueOf(x), Integer.valueOf(y));
        }
        if (_copyFromProject == null) {
            service.copyNode(destinationNode, _copyNodes, newNamesList, pasteOption, point);
        } else {
            service.copyNode(destinationNode, _copyNodes, newNamesList, _copyFromProject, pasteOption, point);
        }
    }

    /**
     * Copies the current selection instead of the buffer. The fallback position and the source
     * project still come from the copy buffer, so the buffer must be set even here.
     */
    public void doubleSelection(Node destinationNode, String typeAction, List<String> newNamesList, ElementPasteOptions pasteOption, Point point) {
        GDServiceI service = (GDServiceI) getContext().getInput(ServiceManager.class).get("GDSERVICE");
        if (point == null) {
            String x = getPropertyValue(_copyNodes.get(0), "x");
            String y = getPropertyValue(_copyNodes.get(0), "y");
            point = new Point(Integer.valueOf(x), Integer.valueOf(y));
        }
        if (_copyFromProject == null) {
            service.copyNode(destinationNode, getSelections(), newNamesList, pasteOption, point);
        } else {
            service.copyNode(destinationNode, getSelections(), newNamesList, _copyFromProject, pasteOption, point);
        }
    }

    public void deleteNode(final Node node) {
        deleteNode(node, false);
    }

    /**
     * Runs the guard for the node's type; any guard that fails reports or is declined and returns
     * before anything is deleted. A table whose `id_oracle` is missing, or whose subtype is
     * neither profiles nor tapes, skips the table checks and is deleted directly. Balloons, boxes
     * and shares have no guard at all.
     */
    public void deleteNode(final Node node, boolean forcedelete) {
        boolean del = false;
        if (node != null) {
            Node parent = _projectData.getParent(node);
            List<Property> properties = _projectData.getProperties(node);
            List<Property> parentProperties = _projectData.getProperties(parent);
            Property subtype = null;
            Property idDatabase = null;
            if (properties != null) {
            	subtype = (Property) DataUtilities.getData(properties, "name", "subtype");
            	idDatabase = (Property) DataUtilities.getData(properties, "name", "id_oracle");
            }
            Property parentIdDatabase = (Property) DataUtilities.getData(parentProperties, "name", "id_oracle");
            String id_process = "";
            String id_table = "";

            if (node.getType().equals("table") && idDatabase != null) {
                // Locks are checked first, then parent-table associations, then sharing, then
                // model associations. Each refusal names the table through a translated message.
                if (subtype != null && (subtype.getValue().equals("profiles") || subtype.getValue().equals("tapes"))) {
                    id_table = idDatabase.getValue();

                    if (parent.getType().equals("process")) {
                        id_process = parentIdDatabase.getValue();
                    }
                    // si des gprofil sont locks on ne peut pas detruire la table
                    if (isTableLocked(node)) {
                        String msg = String.format(Translator.translate("TABLE_DELETE_LOCKED_PROFILES"), node.getName());
                        _interactor.reportError(msg);
                        return;
                    }
                    
                    // si elle est parent dans une table share on ne doit pas la detruire
                    if(parent.getType().equals("project") && _projectData.getAllIdentAssociationForTableIn(node).size() > 0) {
                    	String msg = String.format(Translator.translate("TABLE_DELETE_IS_PARENT_TABLE"), node.getName());
                        _interactor.reportError(msg);
                        return;
                    }

                    // Table in root is a shared table. No delete by user.
                    
                    if (parent.getType().equals("project")) {
                        // More than one node with the same `id_oracle` means the root table is
                        // shared. The error lists every copy whose parent id is not 1, as its path
                        // of names up to the node with parent id 0, joined by
                        // `File.separatorChar`. Example: a copy T in process proc under project P
                        // is listed as "P/proc/T" on a system whose separator is "/".
                        List<Node> nodes = _projectData.getNodesFromIdDatabase(id_table, "table");
                        if (nodes != null && nodes.size() > 1) {
                            StringBuilder message = new StringBuilder(String.format(Translator.translate("TABLE_DELETE_IS_SHARED"), node.getName()));
                            Node tab, par;
                            int idParent;
                            String fullPath;
                            for (Node n : nodes) {
                                tab = n;
                                if (tab.getParentId() != 1) {
                                    fullPath = tab.getName();
                                    while (tab.getParentId() != 0) {
                                        idParent = tab.getParentId();
                                        par = _projectData.getNode(idParent);
                                        fullPath = par.getName() + File.separatorChar + fullPath;
                                        tab = par;
                                    }
                                    message.append("  - ").append(fullPath).append("\n");
                                }
                            }
                            String msg = message.toString();
                            _interactor.reportError(msg);
                            return;
                        }
                    }

                    // si la table est associee a une model on ne peut pas la detruire
                    int idParent = node.getParentId();
                    // A Node carrying only the parent id is what `getFilesInProcess` receives
                    // here.
                    Node process = new Node();
                    process.setId(idParent);
                    List<Node> files = _projectData.getFilesInProcess(process);
                    boolean canDelete = false;
                    // The check only runs when the parent has files. Deletion is refused if any
                    // file's numeric `id_oracle` equals the `ident_task` of one of the table's
                    // model associations. Example: an association with `ident_task` 42 and a file
                    // whose `id_oracle` is "42" blocks the delete.
                    if (files.size() > 0) {
                        canDelete = true;
                        List<ModelAssociation> modelAssociations = _projectData.getModelAssociationsForAspro(node);
                        if (modelAssociations != null && modelAssociations.size() > 0) {
                            for (ModelAssociation modAss : modelAssociations) {
                                int ident_task = modAss.getIdent_task();
                                for (Node file : files) {
                                	Property oraclePr = _projectData.getProperty(file, "id_oracle");
                                    String oracleVal = oraclePr.getValue();
                                    int oracleInt = Integer.valueOf(oracleVal);
                                    if (oracleInt == ident_task) {
                                        canDelete = false;
                                    }
                                }
                            }
                        }
                        if (!canDelete) {
                            String msg = String.format(Translator.translate("TABLE_DELETE_HAS_ASSOCIATIONS"), node.getName());
                            _interactor.reportError(msg);
                            return;
                        }
                    }
                }
            } else if (node.getType().equals("parameter") && idDatabase != null) {
                // id_table is taken from the parameter's id_oracle; the checks run only when it
                // is not empty.
                id_table = idDatabase.getValue();
                if (id_table != null && !id_table.equals("")) {
                    if (parent.getType().equals("process")) {
                        id_process = parentIdDatabase.getValue();
                    }
                    // si des parametres sont locks on ne peut pas les detruire
                    int status = isParameterLocked(node);
                    // Status 2 (a session exists) takes precedence over status 1, since
                    // `isParameterLocked` checks sessions last. Both statuses stop the delete,
                    // each with its own message.
                    if (status == 1) {
                        String msg = String.format(Translator.translate("PARAMETER_DELETE_HAS_LOCKED_PARAMETERS"), node.getName());
                        _interactor.reportError(msg);
                        return;
                    } else if (status == 2) {
                        String msg = String.format(Translator.translate("PARAMETER_DELETE_LOCKED_BY_JOB"), node.getName());
                        _interactor.reportError(msg);
                        return;
                    }

                }
            } else if (node.getType().equals("file")) {
                if (parent.getType().equals("process")) {
                    id_process = parentIdDatabase.getValue();
                }
                // Valider si cette model n'est associee a aucune tables d'un job       
                if (isModelAssociated(node)) {
                    String msg = String.format(Translator.translate("CANNOT_DELETE_FILE_HAS_ASSOCIATIONS"), node.getName());
                    _interactor.reportError(msg);
                    return;
                } else {
                    if (isModelWithExistingJobs(id_process, node.getName())) {
                        // afficher une fenetre pour annuler le delete
                        String msg = String.format(Translator.translate("MODEL_CONTAINS_JOB"), node.getName());
                        boolean confirmed = _interactor.askForConfirmation(msg);

                        if (!confirmed) {
                            return;
                        }
                    }
                }
            } else if (node.getType().equals("process")) {
            	if(idDatabase != null) {
	                id_process = idDatabase.getValue();
	                // The confirmation is asked before the lock scan below, so a user may confirm
	                // and still be refused because of a locked descendant.
	                if (id_process != null && !id_process.equals("") && isProcessWithExistingJobs(id_process)) {
	                    // afficher une fenetre pour annuler le delete
	                    String msg = String.format(Translator.translate("ELEMENT_DELETE_IS_PROCESS"), node.getName());
	                    boolean confirmed = _interactor.askForConfirmation(msg);
	                    if (!confirmed) {
	                        return;
	                    }
	
	                }
            	}
                // Parcourir tous les elements du process
                for (Node node2 : (List<Node>) _projectData.getAllNodes(node)) {
                    if (node2.getType().equals("table")) {
                        if (isTableLocked(node2)) {
                            String msg = String.format(Translator.translate("PROCESS_DELETE_HAS_LOCKED_PROFILES"), node.getName());
                            _interactor.reportError(msg);
                            return;
                        }
                    } else if (node2.getType().equals("parameter")) {
                        if (isParameterLocked(node2) > 0) {
                            String msg = String.format(Translator.translate("PROCESS_DELETE_HAS_LOCKED_PARAMETERS"), node.getName());
                            _interactor.reportError(msg);
                            return;
                        }
                    }
                }
            }
            del = true;

            if (del) {
                DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
                LOGGER.info("Delete Node : '" + node.getName() + "' with ident  " + node.getId());
                dataservice.delete(node);
                // The parent is fetched again after the node is deleted. A link is deleted when
                // either end no longer resolves through `getNode`, or when either end is the
                // deleted node. Iterating an array copy keeps the loop independent of the list
                // while links are removed.
                parent = getParent(node);
                List<Link> linksList = getLinks(parent);
                if (linksList != null) {
                    Link[] links = linksList.toArray(new Link[linksList.size()]);
                    int id1, id2;
                    Node n1, n2;
                    for (Link link : links) {
                        id1 = link.getFromId();
                        id2 = link.getToId();

                        n1 = _projectData.getNode(id1);
                        n2 = _projectData.getNode(id2);

                        if (n1 == null || n2 == null) {
                            dataservice.delete(link);
                        } else if (id1 == node.getId() || id2 == node.getId()) {
                            dataservice.delete(link);
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty id means no process, so the result is false. Otherwise the id must be numeric, and
     * any job in the PROCESS data model for that process makes the result true.
     */
    public boolean isProcessWithExistingJobs(String id_process) {
        boolean status = false;
        List<Job> jobs;

        if (!id_process.equals("")) {
            GProcess process = new GProcess();
            process.setIdent_process(Integer.parseInt(id_process));
            jobs = ((JobData) getContext().getInput(DataModelManager.class).getDataModel("PROCESS")).getJobs(process);
            if (jobs != null && jobs.size() > 0) {
                status = true;
            }
        }

        return status;
    }

    /**
     * True when the file has at least one model association.
     */
    public boolean isModelAssociated(Node model) {
    	List<ModelAssociation> modelAss = getProjectData().getModelAssociationsForFile(model);
        return (modelAss != null && modelAss.size() > 0);
    }

    /**
     * True only when some job of the process uses a profile id that also belongs to one of the
     * table's profiles from the ASPRO data model. Example: a job with profile 5 and a table owning
     * profiles 3 and 5 returns true at the first match. An empty process id returns false without
     * parsing `id_table`.
     */
    public boolean isProcessWithExistingJobs(String id_process, String id_table) {
        boolean status = false;
        List<Job> jobs;

        if (!id_process.equals("")) {
            GProcess process = new GProcess();
            AsproTable table = new AsproTable();

            table.setIdent_table(Integer.parseInt(id_table));
            process.setIdent_process(Integer.parseInt(id_process));

            jobs = ((JobData) getContext().getInput(DataModelManager.class).getDataModel("PROCESS")).getJobs(process);
            List<Profil> profiles = ((AsproData) getContext().getInput(DataModelManager.class).getDataModel("ASPRO")).getProfiles(table);
            if (jobs != null && jobs.size() != 0) {
                for (Job job : jobs) {
                    int ident_pr_job = job.getIdent_profile();
                    for (Profil pr : profiles) {
                        int ident_pr = pr.getIdent_profile();
                        if (ident_pr == ident_pr_job) {
                            return true;
                        }
                    }
                }
            }
        }

        return status;
    }

    /**
     * Jobs are matched to the model by name, not by id, so two models with the same name in one
     * process are treated alike.
     */
    public boolean isModelWithExistingJobs(String id_process, String modelName) {
        boolean status = false;
        List<Job> jobs;

        if (!id_process.equals("")) {
            GProcess process = new GProcess();
            process.setIdent_process(Integer.parseInt(id_process));

            jobs = ((JobData) getContext().getInput(DataModelManager.class).getDataModel("PROCESS")).getJobs(process);

            if (jobs != null && jobs.size() > 0) {
                for (Job job : jobs) {
                    String job_modelName = job.getModele_name();
                    if (modelName.equals(job_modelName)) {
                        return true;
                    }
                }
            }
        }

        return status;
    }

    /**
     * Missing or empty `id_oracle` means no database table, so the result is false. Otherwise any
     * lock the data service reports for that table id makes the result true.
     */
    public boolean isTableLocked(Node node) {
        boolean status = false;
        String idTable = _projectData.getPropertyValue(node, "id_oracle");
        if (idTable != null && !idTable.equals("")) {
            AsproTable table = new AsproTable();
            table.setIdent_table(Integer.parseInt(idTable));

            DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");

            Map tabpro = dataservice.getLocks("" + table.getIdent_table(), "table");
            if (tabpro != null && tabpro.size() > 0) {
                status = true;
            }
            return status;
        }
        return false;
    }

    // 0 aucun sous element locke inferieur au node
    // 1 des parametres sont locks
    // 2 un job masprosessionpar exists
    public int isParameterLocked(Node node) {
        // The parameter's `id_oracle` must be numeric here, since it is parsed without an empty
        // check. The session query uses the node's own id as text, together with the current
        // project and user.
        int status = 0;
        String id_param = _projectData.getPropertyValue(node, "id_oracle");

        AsproTable table = new AsproTable();
        table.setIdent_table(Integer.parseInt(id_param));
        
        Map tabcom = ((CommonData) getContext().getInput(DataModelManager.class).getDataModel("PARAMETER")).getLockedParameters(table);
        if (tabcom != null && !tabcom.isEmpty()) {
            status = 1;
        }
        
        String id_xml = "" + node.getId();
        GDServiceI service = (GDServiceI) getContext().getInput(ServiceManager.class).get("GDSERVICE");
        int MasproSessions = service.getMasproSessionPar(getContext().getProject(), id_xml, getContext().getUser());
        if (MasproSessions > 0) {
            status = 2;
        }

        return status;
    }

    /**
     * Lists the child types allowed under a given type. Example: "process" gives table, parameter,
     * file, balloon and process, while any other type, such as "file", gives an empty array.
     */
    public String[] getSupportedChildren(String elementType) {
        String[] classes = new String[0];
        if (elementType.equals("project")) {
            classes = new String[]{"process", "table", "parameter", "balloon"};
        } else if (elementType.equals("process")) {

            classes = new String[]{"table", "parameter", "file", "balloon", "process"};
        }
        return classes;
    }

    public List<Node> getCopyNodes() {
        return _copyNodes;
    }

    public void setCopyNodes(List<Node> copyNodes) {
        this._copyNodes = copyNodes;
    }

    /**
     * Returns the project recorded with the last non-empty copy.
     */
    public String getOriginalProjectForCopy() {
        return this._copyFromProject;
    }

    /**
     * Turns `tableNode`, which was created as a share, into a table with the source table's name.
     * It copies the source's subtype, `id_oracle` and import path, and sets the import date to the
     * current time in "yyyy-MM-dd  HH:mm" form. All four new properties are parented to
     * `tableNode` before one insert. Any exception is logged and reported as false.
     */
    public boolean updateShareTable(Node tableToShare, Node tableNode) {
        try {
                DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
                tableNode.setName(tableToShare.getName());
                tableNode.setType("table");
                dataservice.update(tableNode);

                String subtype = getPropertyValue(tableToShare, "subtype");
                String idDatabase = getPropertyValue(tableToShare, "id_oracle");
                String importPath = getPropertyValue(tableToShare, "import path");

                List<Property> propertyToInsert = new ArrayList<>();

                String importdate = "";
                Date date = new Date();
                SimpleDateFormat formater_ = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                importdate = formater_.format(date);

                propertyToInsert.add(new Property("id_oracle", idDatabase, "string", ".internal"));
                propertyToInsert.add(new Property("subtype", subtype, "string", ".config"));
                propertyToInsert.add(new Property("import date", importdate, "string", ".config"));
                propertyToInsert.add(new Property("import path", importPath, "string", "string"));

                for (Property pr : propertyToInsert) {
                    pr.setParentId(tableNode.getId());
                }

                dataservice.insert(propertyToInsert);
                return true;
            } catch (Exception e) {
            LOGGER.error("updateShareTable : " + tableToShare.getName() + "avec ident  " + tableToShare.getId(), e);
            return false;
            }
        }

    /**
     * A Node prints as "{type:id:name}", for example "{table:12:T}"; any other flow element prints
     * only its id.
     */
    private String asString(FlowElement e) {
        if (e instanceof Node) {
            Node n = (Node) e;
            return "{" + n.getType() + ':' + n.getId() + ':' + n.getName() + "}";
        } else {
            return String.valueOf(e.getId());
        }
    }

    /**
     * The trailing comma is overwritten with a space. Two nodes give "[ {a:1:x}, {b:2:y} ]", and
     * an empty list overwrites the opening bracket, giving " ]".
     */
    private String asString(List<? extends FlowElement> items) {
        StringBuilder s = new StringBuilder("[");
        for (FlowElement n : items) {
            s.append(' ').append(asString(n)).append(',');
        }
        s.setCharAt(s.length() - 1, ' ');
        s.append(']');
        return s.toString();
    }

    /**
     * Every check and change is computed before any write. A link with exactly one end in the
     * selection returns an error Status before anything is stored. After that come the node,
     * property and link updates, then share tables for the moved models, then job reassignment.
     * Success is returned once all these steps finish.
     */
    public Status moveToFolder(Node destinationFolderNode, int destinationProcessID,  Point p, Node parentNode, List<Node> nodesToMove, List<Link> allLinks) {
        ProjectData prData = getProjectData();

        int newFolderNodeId = destinationFolderNode.getId();

        List<Node> nodesToUpdate = new ArrayList<>();
        ArrayList<Node> modelsToMove = new ArrayList<>();
        ArrayList<Node> nodesToShare = new ArrayList<>();
        ArrayList<Link> linksToUpdate = new ArrayList<>();

        List<Property> propsToUpdate = new ArrayList<>();

        List<Node> nodesInDestinationFolder = prData.getKidNodes(destinationFolderNode);
        Bounds destBounds = getBounds(nodesInDestinationFolder);
        
        // Moved items are stacked below the lowest item already in the destination. An empty
        // destination cleans to 0, so items start from y 80 plus the offsets below.
        int destMaxY = destBounds.ymax + 80;
        
        Bounds itemsBounds = getBounds(nodesToMove);
        int xmin = itemsBounds.xmin;
        int ymin = itemsBounds.ymin;
        
        for (Node n : nodesToMove) {
        	int xx = 40;
        	int yy = 40 + destMaxY;
        	
            int deltaX = 40;
            int deltaY = 40;

            // Tables keep their coordinates. Other items keep their offsets from the selection's
            // top-left corner, shifted by 40. Example: destination ymax 300, selection corner
            // (100,50), node at (150,90) gives x 40+50=90 and y 40+380+40=460. Unparsable
            // coordinates leave both offsets at 40.
            if (!n.getType().equals("table")) {
	            Property xProp = getProperty(n, "x");
	            Property yProp = getProperty(n, "y");
	
	            String xVal = xProp.getValue();
	            String yVal = yProp.getValue();
	            try {
	                int xPr = Integer.parseInt(xVal);
	                int yPr = Integer.parseInt(yVal);
	                deltaX = xPr - xmin;
	                deltaY = yPr - ymin;
	            } catch (Exception e) {
	                LOGGER.error("moveToFolder: get deltaX/deltaY", e);
	            }

	            xx += deltaX;
	            yy += deltaY;
	            
                Property xPropNew = new Property(xProp);
	            xPropNew.setValue(String.valueOf(xx));

	            Property yPropNew = new Property(yProp);
	            yPropNew.setValue(String.valueOf(yy));

                propsToUpdate.add(xPropNew);
                propsToUpdate.add(yPropNew);
            }

            if (n.getType().equals("file")) {
                // Tables linked to each moved model are collected once per name, so two models
                // sharing table T add T only once.
                List<Node> nodesToAdd = prData.getAssociatedTableNodesForFile(n);
                if (nodesToShare.isEmpty()) {
                	nodesToShare.addAll(nodesToAdd);
            	} else {
            		for (Node nod : nodesToAdd) {
            			String name = nod.getName();
            			boolean isShare = false;
            			for(Node nodToSh : nodesToShare) {
            				String nameToSh = nodToSh.getName();
            				if(nameToSh.equals(name)) {
            					isShare = true;
            					break;
            				}
            			}
            			if(!isShare)  { // on ne l'ajoute que s'il n'existe pas deja a partager
            				nodesToShare.add(nod);
            			}
            		}
            	}
                modelsToMove.add(n);
            }
            
            // The update node carries only id, new parent, name and type, so only those fields are
            // sent for the move.
            Node newNode = new Node();
            newNode.setId(n.getId());
            newNode.setParentId(newFolderNodeId);
            newNode.setName(n.getName());
            newNode.setType(n.getType());

            nodesToUpdate.add(newNode);
        }

        ArrayList<Link> linksToMove = new ArrayList<>();
        if (allLinks != null) {
            for (Link l : allLinks) {
                int idFrom = l.getFromId();
                int idTo = l.getToId();

                boolean fromNodeIsMoved = false, toNodeIsMoved = false;
                for (Node n : nodesToMove) {
                    if (n.getId() == idFrom) {
                        fromNodeIsMoved = true;
                    }
                    if (n.getId() == idTo) {
                        toNodeIsMoved = true;
                    }
                }

                // A link with both ends in the selection moves with it; the copy built below
                // changes only its parent id.
                if (fromNodeIsMoved && toNodeIsMoved) {
                    linksToMove.add(l);
                } else if (fromNodeIsMoved || toNodeIsMoved) {
                    // One end inside selection and the other end outside selection
                    return Status.fromError("Some items in your selection are linked to items outside of the selection; please detach them first.");
                }
            }
        }
        if (linksToMove.size() > 0) {
            for (Link l : linksToMove) {
            	Link linkNew = new Link();
            	linkNew.setId(l.getId());
            	linkNew.setType(l.getType());
            	linkNew.setToId(l.getToId());
            	linkNew.setFromId(l.getFromId());
            	linkNew.setParentId(newFolderNodeId);
            	linksToUpdate.add(linkNew);
            }
        }

        LOGGER.info(String.format("MoveToFolder: moving the following flow elements from %s to %s :\nNodes: %s\nLinks: %s"
                , asString(parentNode), asString(destinationFolderNode), asString(nodesToMove), asString(linksToMove)));

        DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
        if (nodesToUpdate.size() > 0) {
            dataservice.update(nodesToUpdate);
        }

        if (propsToUpdate.size() > 0) {
            dataservice.update(propsToUpdate);
        }
        if (linksToUpdate.size() > 0) {
            dataservice.update(linksToUpdate);
        }

        // Project-level tables are looked up under the node with id 1. Each collected table not
        // already in the destination, by name, gets a new share node at 0,0, which
        // `updateShareTable` then fills from that project table.
        Node project = new Node();
        project.setId(1);
        for (Node nodeTable : nodesToShare) {
            boolean tableIsAlreadyPresentInDestination = false;
            for (Node kid : nodesInDestinationFolder) {
                if (kid.getType().equals("table")) {
                    if (kid.getName().equals(nodeTable.getName())) {
                        tableIsAlreadyPresentInDestination = true;
                        break;
                    }
                }
            }

            if (!tableIsAlreadyPresentInDestination) {
                Node tabNodeInProj = getProjectData().getAsproNode(nodeTable.getName(), project);
                Node tableNode = addNode(destinationFolderNode, "share", 0, 0);
                updateShareTable(tabNodeInProj, tableNode);
            }
        }

        // When the source parent is not node id 1, it is read as a process through its numeric
        // `id_oracle`. Jobs of that process whose model name matches a moved model are moved to
        // `destinationProcessID`. The source process's jobs are unloaded from `JobData` before the
        // update is written.
        if (parentNode.getId() != 1) {
            Property idDatabaseParent = getProperty(parentNode, "id_oracle");
            String oracleIdParent = idDatabaseParent.getValue();
            GProcess procParent = new GProcess();
            int idParent = Integer.parseInt(oracleIdParent);
            
            procParent.setIdent_process(idParent);
            procParent.setName(parentNode.getName());
            
            List<Job> jobs = ((JobData) getContext().getInput(DataModelManager.class).getDataModel("PROCESS")).getJobs(procParent);
            
            List<Job> jobsToUpdate = new ArrayList<>();
            
            for (Node model : modelsToMove) {
                String modelName = model.getName();
                
                for (Job job : jobs) {
                	if(job.getModele_name().equals(modelName)) {
                        job.setIdent_process(destinationProcessID);
                        jobsToUpdate.add(job);
                    }
                }
            }
            
            if (jobsToUpdate.size() > 0) {
            	JobData jData = (JobData) getContext().getInput(DataModelManager.class).getDataModel("PROCESS");
            	
            	GProcess gprocess = new GProcess();
            	gprocess.setIdent_process(idParent);
            	jData.unload(gprocess);
            	
            	dataservice.update(jobsToUpdate);
            }
        }
        return Status.fromSuccess();
    }

    /**
     * Named variant that reports the new companion's database id through `idDatabaseAt`. Only
     * process and file types create a companion; for any other type the AtomicInteger is left
     * unchanged. Returns null after logging on any exception.
     */
    public Node addNode(Node parentNode, String type, String name, int x, int y, AtomicInteger idDatabaseAt) {
        ConfigI config = getContext().getConfig();
        Object color = config.get("color", type);
        if (color == null) {
            if (type.equals("share")) {
                color = config.get("color", "table");
            } else {
                color = Color.WHITE;
            }
        }
        Node node = _projectData.createNode(parentNode, name, type, -1);

        DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
        try {
            node = (Node) dataservice.insert(node);

            GProcess process = null;
            Task task = null;
            if (type.equals("process")) {
            	process = new GProcess();
                process.setName(node.getName());
                process = (GProcess) dataservice.insert(process);
            } else if (type.equals("file")) {
            	task = new Task();
                task.setName(node.getName());
            	task = (Task) dataservice.insert(task);
            }
            
            String c = (color instanceof String) ?
            		(String) color :
            		((Color) color).getRed() + "," +
        			((Color) color).getGreen() + "," +
        			((Color) color).getBlue();
            
            List<Property> properties = _projectData.createNodeProperties(node, x, y, 120, 24, c, "");

            if (process != null) {
            	for (Property p : properties) {
	                if (p.getName().equals("id_oracle")) {
	                    int idDatabase = process.getIdent_process();
	                    
	                    idDatabaseAt.set(idDatabase);
	                    p.setValue(String.valueOf(idDatabase));
	                }
	            }
            }

            if (task != null) {
	            for (Property p : properties) {
	                if (p.getName().equals("id_oracle")) {
	                    int idDatabase = task.getIdent_task();
	                    
	                    idDatabaseAt.set(idDatabase);
	                    p.setValue(String.valueOf(idDatabase));
	                }
	            }
            }

            if (properties != null && !properties.isEmpty()) {
                dataservice.insert(properties);
            }

            return node;
        } catch (Exception e) {
            LOGGER.error("addNode ", e);
        }
        return null;
    }
    
    /**
     * Nodes without both x and y are skipped, and values that fail to parse are logged and
     * skipped. `clean` then turns any bound that was never set into 0, so an empty list gives all
     * zeros.
     */
    private Bounds getBounds(List<Node> nodes) {
    	Bounds bounds = new Bounds();
    	
    	for (Node node : nodes) {
            Property xProp = getProperty(node, "x");
            Property yProp = getProperty(node, "y");

            String xVal, yVal;
            if (xProp != null && yProp != null) {
                xVal = xProp.getValue();
                yVal = yProp.getValue();
            } else {
            	continue;
            }
            
            try {
                int xPr = Integer.parseInt(xVal);
                int yPr = Integer.parseInt(yVal);
                bounds.update(xPr, yPr);
            } catch (Exception e) {
                LOGGER.error("moveToFolder: get xmin/ymin", e);
            }
        }

    	bounds.clean();
    	
    	return bounds;
    }
    
    /**
     * Bounds start at the opposite integer extremes, so the first update sets all four values to
     * that point.
     */
    private static class Bounds {
    	int xmin = Integer.MAX_VALUE;
    	int ymin = Integer.MAX_VALUE;
    	int xmax = Integer.MIN_VALUE;
    	int ymax = Integer.MIN_VALUE;
    	
    	public void update(int x, int y) {
    		xmin = Math.min(xmin, x);
    		ymin = Math.min(ymin, y);
    		xmax = Math.max(xmax, x);
    		ymax = Math.max(ymax, y);
    	}
    	
    	// Reset to 0 any bound that was never updated
    	public void clean() {
    		xmin = (xmin == Integer.MAX_VALUE) ? 0 : xmin;
    		ymin = (ymin == Integer.MAX_VALUE) ? 0 : ymin;
    		xmax = (xmax == Integer.MIN_VALUE) ? 0 : xmax;
    		ymax = (ymax == Integer.MIN_VALUE) ? 0 : ymax;
    	}
    }
}
