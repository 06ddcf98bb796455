/*
 * Keeps an in-memory tree of nodes with their properties and links, read either through a
 * NodeAccessorI or from lists handed in. Loading copies the three lists into copy-on-write lists
 * and builds three maps keyed by integer ids: node id to a NodeInfo that holds the node and its
 * direct children, owner id to its properties, and owner id to its links. The public insert,
 * update and delete calls all pass through one private update method, which changes the flat list
 * and the matching map together so the two stay in step. Queries either scan the flat node list by
 * type, name or the "id_oracle" property, or walk the child vectors held in the node map. Node id
 * 1 is treated as the project root and never waits for a parent.
 */
package ru.telbeza.planner.data.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.planner.data.FlowElement;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;

/**
 * Both constructors fill every list and map before they return, so queries can be made straight
 * after construction.
 */
public class NodeManager {

    private static final Logger LOGGER = Logger.getLogger(NodeManager.class);

    /**
     * Set only by the accessor constructor and read only by load(); the list-based constructor
     * leaves it null.
     */
    private NodeAccessorI _accessor;
    /**
     * Flat list of every node; most type, name and database-id queries scan it in list order, and
     * load replaces it as a whole.
     */
    private List<Node> _data;
    /**
     * Flat lists of links and properties, mirrored by the owner-keyed maps below; insert, update
     * and delete change both sides.
     */
    private List<Link> links_;
    private List<Property> properties_;
    /**
     * Node id to NodeInfo; this map is the only source of child lists for getKids and of the id
     * lookup in getNodeFromId.
     */
    private Map<Integer, NodeInfo> _nodeMap;
    /**
     * Keyed by a property's getParentId, i.e. the owning node; a node with no properties has no
     * entry here.
     */
    private Map<Integer, List<Property>> _propertyMap;
    /**
     * Same grouping for links, but the per-owner lists are plain ArrayLists rather than
     * copy-on-write lists.
     */
    private Map<Integer, List<Link>> _linkMap;
    
    /**
     * Action codes for the private update method; any other value falls through all its branches
     * and changes nothing.
     */
    private static final int INSERT = 0;
    private static final int UPDATE = 1;
    private static final int DELETE = 2;
    
    /**
     * Reads nodes, properties and links through the accessor and builds the maps from them.
     */
    public NodeManager(NodeAccessorI accessor) {
        _accessor = accessor;
        initArrays();
        load();
    }

    /**
     * Builds the model from lists already in memory; a null list is treated as empty.
     */
    public NodeManager(List<Node> nodeList, List<Property> propertyList, List<Link> linkList) {
        initArrays();
        load(nodeList, propertyList, linkList);
    }
    
    /**
     * Gives every field an empty thread-safe container; the loader later replaces the three lists
     * but adds into the maps created here.
     */
    private void initArrays() {
        _data = new CopyOnWriteArrayList<Node>();
        links_ = new CopyOnWriteArrayList<Link>();
        properties_ = new CopyOnWriteArrayList<Property>();
        _nodeMap = new ConcurrentHashMap<Integer, NodeInfo>();
        _propertyMap = new ConcurrentHashMap<Integer, List<Property>>();
        _linkMap = new ConcurrentHashMap<Integer, List<Link>>();
    }
    
    /**
     * Nodes and properties are requested with the extra "id" argument and links without it; all
     * three then go to the shared loader.
     */
    private void load() {
        List<Node> nodes = _accessor.load(Node.class, "id");
        List<Property> properties = _accessor.load(Property.class, "id");
        List<Link> links = _accessor.load(Link.class);
        load(nodes, properties, links);
    }
    
    /**
     * The copy means later changes to the caller's list do not reach the model, and a null
     * argument becomes an empty list.
     */
    private <T> List<T> makeSafeList(List<T> original) {
        return (original == null) ? new CopyOnWriteArrayList<T>() : new CopyOnWriteArrayList<T>(original);
    }

    /**
     * Загрузить списки узлов, свойств и связей и заполнить карты доступа
     */
    private void load(List<Node> nodes, List<Property> properties, List<Link> links) {

        // The fields are replaced first, so the maps below are built from these copies and not
        // from the arguments.
        _data = makeSafeList(nodes);
        properties_ = makeSafeList(properties);
        links_ = makeSafeList(links);
        
        // Holds nodes whose parent was not yet mapped when they were reached; for example a node 5
        // with parent 9 that comes before node 9 in the list waits here and is attached once all
        // nodes are mapped.
        List<Node> waitingParentList = new ArrayList<Node>();
        for (Node node : _data) {
            if (node.getId() == 1) {
                LOGGER.debug("Project node loaded : " + node.getName());
            }
            addNode(node, waitingParentList);
        }

        // Runs after every node is in the map, so a parent still missing here is absent from the
        // data altogether.
        processWaitingParentList(waitingParentList);


        // Groups properties by owner id, creating the owner's list the first time that id is seen.
        for (Property p : properties_) {
            List<Property> propertiesList = _propertyMap.get(p.getParentId());
            if (propertiesList == null) {
                propertiesList = new CopyOnWriteArrayList<Property>();
                _propertyMap.put(p.getParentId(), propertiesList);
            }
            propertiesList.add(p);
        }

        // The null check is on the raw argument; links_ was already made non-null by makeSafeList.
        if (links != null) {
            for (Link link : links) {
                List<Link> linksList = _linkMap.get(link.getParentId());
                if (linksList == null) {
                    linksList = new ArrayList<Link>();
                    _linkMap.put(link.getParentId(), linksList);
                }
                linksList.add(link);
            }
        }
    }
    
    /**
     * Определить, находятся ли данные в каталогах
     * @return
     */
    public boolean isDirectoryMatching() {
        // Reads the "dirMatching" property of node 1, found by a scan of _data; the result is true
        // only for the exact, case-sensitive value "yes", and a missing property gives false.
        String dirMatching = getPropertyValue(getNode(1), "dirMatching");
        return (dirMatching == null) ? false : "yes".equals(dirMatching);
    }
    
    
    /**
     * An id already in the map is skipped entirely, so a duplicate keeps the first NodeInfo and is
     * not added as a child either; the parent is attached at once only if it is already mapped.
     */
    private void addNode(Node n, List<Node> waitingParentList) {
        //Ajouter le node au tableau
        if (!_nodeMap.containsKey(n.getId())) {
            NodeInfo ni = new NodeInfo(n);
            _nodeMap.put(n.getId(), ni);

            //Si le parent est dans le tableau _nodeMap
            NodeInfo npi = null;
            if (_nodeMap.containsKey(n.getParentId())) {
                npi = _nodeMap.get(n.getParentId());
                npi.addChild(n);
            } else {
                // the project node has no parent
                if (n.getId() == 1)
                    return;
                waitingParentList.add(n);
            }
        }
    }

    /***
     * Процедура связывания дочерних элементов с родительскими.
     * @param waitingParentList
     */
    private void processWaitingParentList(List<Node> waitingParentList) {
        // Each waiting child gets a single attempt; one whose parent is not mapped is logged and
        // belongs to no child list, though it stays in _data and in the map.
        if (waitingParentList != null && waitingParentList.size() > 0) {
            for (Node child : waitingParentList) {
                NodeInfo npi = null;
                if (_nodeMap.containsKey(child.getParentId())) {
                    npi = _nodeMap.get(child.getParentId());
                    npi.addChild(child);
                } else {
                    LOGGER.error("The node " + child.getName() + " with the id " + child.getId() +
                            " has a parent node with the id " + child.getParentId() +
                            " which does not exist in the NODE table.");
                }
            }
        }
    }

    /**
     * Constant-time lookup through the map; an unknown id gives null.
     */
    private Node getNodeFromId(int id) {
        NodeInfo ni = _nodeMap.get(id);
        return (ni != null) ? ni.getNode() : null;
    }

    /**
     * Drops the node's entry, together with its children vector, and detaches it from its parent;
     * the child nodes themselves keep their own map entries and stay in _data.
     */
    private void removeNode(Node n) {
        if (_nodeMap.containsKey(n.getId())) {
            _nodeMap.remove(n.getId());

            //Si le parent est dans le tableau _nodeMap
            NodeInfo npi = null;
            if (_nodeMap.containsKey(n.getParentId())) {
                npi = _nodeMap.get(n.getParentId());
                npi.removeChild(n);
            }
        }

    }

    /**
     * parentId is the previous parent's id when the parent changed and -1 otherwise; an unmapped
     * node is added the same way as an insert.
     */
    private void updateNode(Node n, int parentId) {

        if (!_nodeMap.containsKey(n.getId())) {

            List<Node> waitingParentList = new ArrayList<Node>();
            addNode(n, waitingParentList);
            processWaitingParentList(waitingParentList);
        } else {
            // The new NodeInfo reuses the old children vector, so replacing a node keeps its whole
            // subtree attached.
            NodeInfo ni = _nodeMap.get(n.getId());
            Vector<Node> children = ni.children_;
            NodeInfo niNew = new NodeInfo(n, children);
            _nodeMap.put(n.getId(), niNew);

            //Si le parent est dans le tableau _nodeMap, changer le nom afin de mettre a jour le treeView
            NodeInfo npi = null;
            // updateChild swaps the parent's child entry by id, so the parent ends up holding the
            // new object and not the stale one.
            if (_nodeMap.containsKey(n.getParentId())) {
                npi = _nodeMap.get(n.getParentId());
                if (npi != null)
                    npi.updateChild(n);
            }
            // Remove n from the old parent node if it was changed
            if ((parentId != -1) && _nodeMap.containsKey(parentId)) {
                npi = _nodeMap.get(parentId);
                if (npi != null)
                    npi.removeChild(n);
            }
        }
    }

    /**
     * Dispatches first on the action code and then on the element's runtime class: Node, Property
     * or Link.
     */
    private void update(FlowElement parent, FlowElement data, int action) {

        if (action == INSERT) {
            if (data instanceof Node) {
                System.out.println("node Name insert ="+((Node) data).getName());
                // The node is appended to _data before the map is touched; if its id is already
                // mapped, addNode leaves the map as it is and only the debug message reports the
                // clash.
                _data.add((Node) data);
                if (LOGGER.isDebugEnabled()) {
                    Node old = this.getNodeFromId(data.getId());
                    if (old != null)
                        LOGGER.debug("Overwrite a node with the id = "
                                + old.getId() + " , the old name = " + old.getName() + " compare to the new name = " + ((Node) data).getName());
                }
                // A fresh waiting list is used, so a node whose parent is unknown is logged and
                // attached nowhere.
                List<Node> waitingParentList = new ArrayList<Node>();
                addNode((Node) data, waitingParentList);
                processWaitingParentList(waitingParentList);
            } else if (data instanceof Property) {
                // Adds the property to the flat list and to its owner's list, creating that list
                // on first use.
                properties_.add((Property) data);
                List<Property> properties = _propertyMap.get(data.getParentId());
                if (properties == null) {
                    properties = new CopyOnWriteArrayList<Property>();
                    _propertyMap.put(data.getParentId(), properties);
                }
                properties.add((Property) data);
            } else if (data instanceof Link) {
                // Links follow the same pattern as properties, with an ArrayList created for a new
                // owner.
                links_.add((Link) data);
                List<Link> links = _linkMap.get(data.getParentId());
                if (links == null) {
                    links = new ArrayList<Link>();
                    _linkMap.put(data.getParentId(), links);
                }
                links.add((Link) data);
            }
        }//Delete
        else if (action == DELETE) {
            if (data instanceof Node) {
                // Removes the instance held in the map from _data, then removes the map entry and
                // detaches the node from its parent.
                Node oldData = getNodeFromId(data.getId());
                if (oldData != null) {
                    _data.remove(oldData);
                }
                removeNode((Node) data);
            } else if (data instanceof Property) {
                // Searches only the owner's list, by id, and stops at the first match; with no
                // list or no match nothing changes.
                List<Property> properties = _propertyMap.get(data.getParentId());
                for (int i=0; properties!= null && i<properties.size();i++) {
                    Property prop = properties.get(i);
                    if (prop.getId() ==data.getId()) {
                        properties.remove(prop);
                        properties_.remove(prop);
                        return;
                    }
                }
            } else if (data instanceof Link) {
                // Same id search for links within the owner's list, removing the link from both
                // the owner list and the flat list.
                List<Link> links = _linkMap.get(data.getParentId());
                for (int i=0; i <links.size();i++) {
                    Link link = links.get(i);
                    if (link.getId() ==data.getId()) {
                        links.remove(link);
                        links_.remove(link);
                        return;
                    }
                }
            }
        }//Update
        else if (action == UPDATE) {
            // An update for a node id that is not mapped returns without any change.
            FlowElement oldData = null;
            if (data instanceof Node) {
                oldData = getNodeFromId(data.getId());
                if (oldData == null)
                    return;
            }

            if (data instanceof Node) {
                Node old = this.getNodeFromId(data.getId());
                // Stays -1 unless the parent changed; for example, node 7 moving from parent 3 to
                // parent 4 gives parentId 3, so updateNode detaches it from 3, while updateChild
                // appends it to 4.
                int parentId = -1;
                int parentIdOld = old.getParentId();
                int parentIdNew = data.getParentId();
                
                // The old instance is removed and the new one appended, so the node moves to the
                // end of _data.
                _data.remove(oldData);
                _data.add((Node) data);

                if (parentIdNew != parentIdOld) {
                    parentId = parentIdOld;
                }

                if (LOGGER.isDebugEnabled()) {
                    if (old != null)
                        LOGGER.debug("Update the node with the id = "
                                + old.getId() + " , the old name = " + old.getName() + " compare to the new name = " + ((Node) data).getName());
                }
                updateNode((Node) data, parentId);
            } else if (data instanceof Property) {
                // Only the list of the property's current owner id is searched, so a property
                // whose owner id changed is not found and nothing is updated.
                List<Property> properties = _propertyMap.get(data.getParentId());
                int i = 0;
                while (properties != null && i < properties.size()) {
                    Property prop = properties.get(i);
                    if (prop.getId() == data.getId()) {
                        properties_.remove(prop);
                        // In the flat list the new property goes to the end; in the owner's list
                        // set keeps its position.
                        properties_.add((Property) data);
                        properties.set(i, (Property) data);
                        return;
                    }
                    i++;
                }
            } else if (data instanceof Link) {
                // The old link is looked up by id in the flat list, because its owner may differ
                // from the new one.
                Link oldLink = null;
                Link newLink = (Link) data;
                int id = newLink.getId();
                for (Link l : links_) {
                    if (id == l.getId()) {
                        oldLink = l;
                        break;
                    }
                }
                if (oldLink == null) {
                    LOGGER.error("Link " + id + " was not found");
                    return;
                }
               
                // When the owner changed, the link moves: the new object joins the new owner's
                // list and the old entry is removed by id from the former owner's list.
                if (oldLink.getParentId() != newLink.getParentId()) {
                    links_.remove(oldLink);
                    links_.add(newLink);
                    List<Link> linksInNewParent = _linkMap.get(newLink.getParentId());
                    if (linksInNewParent == null) {
                        linksInNewParent = new ArrayList<Link>();
                        _linkMap.put(newLink.getParentId(), linksInNewParent);
                    }
                    linksInNewParent.add(newLink);
                    List<Link> linksInOldParent = _linkMap.get(oldLink.getParentId());
                    for (int i=0; i <linksInOldParent.size();i++) {
                        Link link = linksInOldParent.get(i);
                        if (link.getId() ==newLink.getId()) {
                            linksInOldParent.remove(link);
                            return;
                        }
                    }
                }
                else {
                    // Same owner: the link is replaced in place at the matching index.
                    List<Link> links = _linkMap.get(newLink.getParentId());
                    for (int i=0; i <links.size();i++) {
                        Link link = links.get(i);
                        if (link.getId() ==newLink.getId()) {
                            links_.remove(link);
                            links_.add(newLink);
                            links.set(i, newLink);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares each node's "id_oracle" value as text with the decimal form of idProcess, so 42
     * matches "42" but not "042"; the first match in list order wins, and nodes without the
     * property are skipped.
     */
    public Node getProcessByIdDatabaseProcess(int idProcess, List<Node> processNodes) {
        int size = processNodes.size();
        for (int compt = 0; compt < size; compt++) {
            Node node = processNodes.get(compt);
            Property prop = getProperty(node, "id_oracle");
            if (prop != null) {
                String idOr = prop.getValue();
                String idRef = Integer.toString(idProcess);
                if (idOr.equals(idRef))
                    return node;
            }
        }
        return null;
    }

    /**
     * Scans _data by parent id instead of using the child map, and keeps nodes of the exact type
     * whose "subtype" property equals subtypeValue.
     */
    public List<Node> getChildrenByTypeAndSubtype(Node parent, String type, String subtypeValue) {
        List<Node> kids = new ArrayList();
        for (Node n : _data) {
            if (n.getParentId() == parent.getId() &&
                    n.getType().equals(type)) {
                Property prop = getProperty(n, "subtype");
                if (prop != null) {
                    String val = prop.getValue();
                    if (val != null && val.equals(subtypeValue))
                        kids.add(n);
                }
            }
        }
        return kids;
    }


    /**
     * Climbs the parents, prepending the name and a slash at each step; a root "P" with child "A"
     * gives "P/A/" for the child, and the walk ends when a parent id is not mapped.
     */
    public String getFullpath(Node node) {
        StringBuffer sb = new StringBuffer();
        while (node != null) {
            sb.insert(0, "/");
            sb.insert(0, node.getName());
            node = getParent(node);
        }
        return new String(sb);
    }

    /**
     * Returns the live internal list, so changes made by the caller change the model.
     */
    public List<Node> getAllNodes() {
        return _data;
    }

    /**
     * Accepts any FlowElement, so properties and links also resolve to their owning node.
     */
    public Node getParent(Object data) {
        return (data == null) ? null : getNodeFromId(((FlowElement) data).getParentId());
    }

    /**
     * A node without properties gets a new empty list that is not stored, so adding to it does not
     * reach the model; otherwise the live owner list is returned.
     */
    public List<Property> getProperties(Node node) {
        List<Property> list = _propertyMap.get(node.getId());
        if ((list == null) || (list.size() == 0)) {
            LOGGER.debug("There are no properties for this node " + node.getName() + ":" + Integer.toString(node.getId()));
            list = new ArrayList<Property>();
        }
        return list;
    }

    /**
     * Returns null, not an empty list, for a node without links.
     */
    public List<Link> getLinks(Node node) {
        return _linkMap.get(node.getId());
    }

    public List<Link> getLinksFromModel(Node node, Node model) {
        List<Link> linksForModel = new ArrayList<Link>();
        // A node with no links has no map entry, so an empty list is returned.
        List<Link> nodeLinks = _linkMap.get(node.getId());
        if (nodeLinks == null)
            return linksForModel;
        for (Link link : nodeLinks){
            int idFrom = link.getFromId();
            if (idFrom == model.getId())
                linksForModel.add(link);
        }

        return linksForModel;
    }

    /**
     * Live internal lists, shared with the maps' contents.
     */
    public List<Link> getAllLinks() {
        return links_;
    }

    public List<Property> getAllProperties() {
        return properties_;
    }

    /**
     * Copies the direct children in the order held in the NodeInfo vector; a null or unmapped node
     * gives an empty list.
     */
    public List<Node> getKids(Node data) {

        List<Node> list = new ArrayList<Node>();
        if (data == null) {
            return list;
        }
        NodeInfo ni = _nodeMap.get(data.getId());
        if (ni != null && ni.getChildren().size() != 0) {
            for (int i = 0; i < ni.getChildren().size(); i++) {
                Node n = ni.getChildren().get(i);
                list.add(n);
            }
            return list;
        } else {
            return list;
        }

    }

    /*Гетер для получения всех вложенных элементов, независимо от типа.*/
    public List<Node> getAllKids(Node node) {
        return getAllKidsByType(node, null);
    }

    /*Гетер для получения всех вложенных элементов заданного типа, если
     * тип не задан, то возвращаются все типы (см. метод getAllKids)*/
    public List<Node> getAllKidsByType(Node node, String type) {
        List<Node> kids = new ArrayList();

        List<Node> nodeKids = getKids(node);
        if (nodeKids != null) {
            for (Node kid : nodeKids) {
                if (type != null) {
                    if (type.equals(kid.getType())) {
                        kids.add(kid);
                    }
                } else {
                    kids.add(kid);
                }
                kids.addAll(getAllKidsByType(kid, type));
            }
        }

        return kids;
    }

    /**
     * Returns the first direct child whose name matches exactly, or null.
     */
    public Node getKidNode(Node node, String kidName) {

        List<Node> kids = getKids(node);
        for (Node kid : kids) {
            if (kid.getName().equals(kidName)) {
                return kid;
            }
        }

        return null;
    }

    /**
     * Matches the exact runtime class, so subclasses of dataClass are excluded.
     */
    public List<Node> getNodes(Class dataClass) {
        List<Node> data = new ArrayList<Node>();
        List<Node> kids = _data;
        for (Node kid : kids) {
            if (kid.getClass().equals(dataClass)) {
                data.add(kid);
            }
        }
        return data;
    }

    /***
     * Get the set of parameters from the aspro table id
     * @param idTable
     * @return
     */
    public List<Node> getParameters(int idTable) {
        // Finds the first "parameter" node whose "id_oracle" equals idTable in decimal and returns
        // it with its parameter children; gives null when there is none.
        for (Node node : _data) {
            if (node.getType().equals("parameter")) {
                String id = getPropertyValue(node, "id_oracle");
                if (id != null && id.equals("" + idTable)) {
                    return getParameters(node);
                }
            }
        }
        return null;
    }

    public String getPropertyValue(Node node, String propertyName) {

        // The property is picked by its "name" field through DataUtilities.getData.
        List<Property> properties = getProperties(node);
        if (properties == null) {
            return null;
        }
        Property prop = (Property) DataUtilities.getData(properties, "name", propertyName);

        return (prop == null) ? null : prop.getValue();
    }

    public Property getProperty(Node node, String propertyName) {

        // Same lookup as getPropertyValue, but returns the Property object itself.
        List<Property> properties = getProperties(node);
        return (properties == null) ? null :
                (Property) DataUtilities.getData(properties, "name", propertyName);
    }

    /**
     * Direct children only, filtered on the "file" type.
     */
    public List<Node> getFilesInProcess(Node node) {
        List<Node> v = new ArrayList();
        List<Node> kids = getKids(node);
        for (Node e : kids) {
            if (e.getType().equals("file")) {
                v.add(e);
            }
        }
        return v;
    }

    public List<Node> getAllProcessInProcess(Node node) {
        return getAllKidsByType(node, "process");
    }

    /**
     * Includes the node itself first when it is a parameter, then its direct parameter children;
     * grandchildren are not searched.
     */
    public List<Node> getParameters(Node node) {
        List<Node> parameters = new ArrayList<Node>();
        if (node.getType().equals("parameter")) {
            parameters.add(node);
        }
        for (Node kid : getKids(node)) {
            if (kid.getType().equals("parameter")) {
                parameters.add(kid);
            }
        }
        return parameters;
    }

    public List<Node> getTables(Node node) {
        List<Node> kids = getKids(node);
        // Filtering on the "type" field is done by DataUtilities.getDataList.
        return (List<Node>) DataUtilities.getDataList(kids, "type", "table");
    }

    public List<Node> getTableTapes() {
        // A throwaway node with only id 1 is built to key into the child map, so only direct
        // children of the project are considered.
        Node project = new Node();
        project.setId(1);

        List<Node> data = new ArrayList<Node>();

        List<Node> kids = getKids(project);

        for (Node node : kids) {
            if (node.getType().equals("table")) {
                String subtype = getPropertyValue(node, "subtype");
                // A table without a subtype is logged and skipped instead of being compared.
                if (subtype == null) {
                    LOGGER.error("The subtype of the table with the id " + node.getId() +
                            " is null.\n" + "The table " + node.getName() + " is skipped.");
                    continue;
                }
                if (subtype.equals("tapes")) {
                    data.add(node);
                }
            }
        }
        return data;
    }

    public List<Node> getTableProfiles() {
        List<Node> data = new ArrayList<Node>();
        // Unlike getTableTapes, this scans every node in the tree and not only the project's
        // children.
        for (Node node : _data) {
            if (node.getType().equals("table")) {
                String subtype = getPropertyValue(node, "subtype");
                if (subtype == null) {
                    LOGGER.error("The subtype of the table with the id " + node.getId() +
                            " is null.\n" + "The table " + node.getName() + " is skipped.");
                    continue;
                }
                if (subtype != null && subtype.equals("profiles")) {
                    data.add(node);
                }
            }
        }
        return data;
    }

    public List<Node> getAllTables() {
        List<Node> data = new ArrayList<Node>();
        for (Node node : _data) {
            if (node.getType().equals("table")) {
                data.add(node);
            }
        }
        return data;
    }

    public Node getTableProfileInProcess(Node processNode) {
        // Returns the first direct table child with subtype "profiles"; getTablesProfileInProcess
        // below returns all of them.
        List<Node> kids = getKids(processNode);
        for (Node kid : (List<Node>) DataUtilities.getDataList(kids, "type", "table")) {
            String subtype = getPropertyValue(kid, "subtype");
            if (subtype != null && subtype.equals("profiles")) {
                return kid;
            }
        }
        return null;
    }

    public List<Node> getTablesProfileInProcess(Node processNode) {
        return getChildrenByTypeAndSubtype(processNode, "table", "profiles");
    }

    public Node getNode(int id) {
        // Linear scan of _data returning the first match in list order, unlike the map lookup in
        // getNodeFromId.
        for (Node node : _data) {
            if (node.getId() == id) {
                return node;
            }
        }
        return null;
    }

    public List<Node> getNodes(String type) {
        List<Node> kids = new ArrayList<Node>();
        for (Node n : _data) {
            if (n.getType().equals(type)) {
                kids.add(n);
            }
        }
        return kids;
    }

    /**
     * Reads the parent's child vector from the map; a null parent is logged as a warning first.
     */
    public List<Node> getChildrenByType(Node parent, String type) {
        List<Node> kids = new ArrayList<Node>();
        if (parent == null) {
            LOGGER.warn("The parent entered in the method is null");
        }
        NodeInfo ni = _nodeMap.get(parent.getId());
        for (Node n : ni.getChildren()) {
            if (n.getType().equals(type)) {
                kids.add(n);
            }
        }
        return kids;
    }

    /**
     * Returns the first direct child that matches both type and name.
     */
    public Node getChildByTypeAndName(Node parent, String type, String name) {
        if (parent == null) {
            LOGGER.warn("The parent entered in the method is null");
        }
        NodeInfo ni = _nodeMap.get(parent.getId());
        for (Node n : ni.getChildren()) {
            if (n.getType().equals(type) && n.getName().equals(name)) {
                return n;
            }
        }
        return null;
    }

    /**
     * Passes the stored instance with the same id and the argument to DataUtilities.copy, using
     * the methods of the argument's class; the stored object keeps its identity, so the lists and
     * maps still hold it. Returns false when the id is unknown or copy reports failure.
     */
    public boolean load(Node data) {
        FlowElement data2 = getNodeFromId(data.getId());
        if (data2 == null) {
            LOGGER.error("Cannot load the node with the id = " + data.getId() +
                    "  and the name = " + data.getName());
            return false;
        }
        boolean status = true;
        if (!DataUtilities.copy(DataUtilities.getMethods(data.getClass()), data2, data)) {
            status = false;
        }
        return status;
    }

    /**
     * Method delete.
     * Delete the element (nodes, properties or links) from the in-memory model
     * @param data FlowElement
     * @return boolean
     */
    public boolean delete(Object data) {
        boolean status = true;
        try {
            update((FlowElement) null, (FlowElement) data, DELETE);
        } catch (Exception e) {
            LOGGER.error("Cannot delete the element from the Flow Chart", e);
            status = false;
        }
        return status;
    }

    /**
     * Method update.
     * Update the element (nodes, properties or links) in the in-memory model
     * @param data FlowElement
     * @return boolean
     */
    public boolean update(Object data) {
        update((FlowElement) null, (FlowElement) data, UPDATE);
        return true;
    }

    /**
     * Method insert.
     * Insert the element (nodes, properties or links) into the in-memory model
     * @param data FlowElement
     * @return boolean
     */
    public boolean insert(Object data) {
        // The parent is resolved from the element's parent id before the insert is applied.
        Node parent = getParent(data);
        update((FlowElement) parent, (FlowElement) data, INSERT);
        return true;
    }

    /***
     * Get the id in the database of the table with the name nameTable
     * @param nameTable
     * @return int
     */
    public int getIdentDatabaseForAspro(String nameTable) {

        for (Object o : _data) {
            if (o instanceof Node) {
                Node node = (Node) o;
                if (node.getType().equals("table")) {
                    String name = node.getName();
                    if (name.equals(nameTable)) {
                        Property idDatabase = getProperty(node, "id_oracle");
                        if (idDatabase != null) {
                            String idDatabaseValue = idDatabase.getValue();
                            return new Integer(idDatabaseValue).intValue();
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * First table with this name anywhere in _data, whatever its parent.
     */
    public Node getAsproNode(String nameTable) {
        for (Object o : _data) {
            if (o instanceof Node) {
                Node node = (Node) o;
                if (node.getType().equals("table")) {
                    String name = node.getName();
                    if (name.equals(nameTable)) {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches only the direct table children of parent.
     */
    public Node getAsproNode(String nameTable, Node parent) {
        List<Node> tables = this.getChildrenByType(parent, "table");
        for (Node table : tables) {
            String name = table.getName();
            if (name.equals(nameTable)) {
                return table;
            }
        }
        return null;
    }



    /**
     * Compares identDatabase as decimal text with "id_oracle"; nodes of the requested type that
     * lack the property are logged at info level.
     */
    public Node getNodeFromIdDatabase(int identDatabase, String type) {

        for (Object o : _data) {
            if (o instanceof Node) {
                Node node = (Node) o;
                if (node.getType().equals(type)) {
                    Property idDatabase = getProperty(node, "id_oracle");
                    if (idDatabase != null) {
                        String valIdDatabase = idDatabase.getValue();
                        if (String.valueOf(identDatabase).equals(valIdDatabase)) {
                            return node;
                        }
                    } else {
                        LOGGER.info("The node " + node.getName() + "with type " + node.getType() + "and ident=" +
                                node.getId() + " has not Oracle property");
                    }
                }
            }
        }
        return null;
    }


    /**
     * Collects every match rather than the first, and the id is compared as a string exactly as
     * given.
     */
    public List<Node> getNodesFromIdDatabase(String identDatabase, String type) {

        List<Node> nodeList = new ArrayList<Node>();

        for (Object o : _data) {
            if (o instanceof Node) {
                Node node = (Node) o;
                if (node.getType().equals(type)) {
                    Property idDatabase = getProperty(node, "id_oracle");
                    if (idDatabase != null) {
                        String valIdDatabase = idDatabase.getValue();
                        if (identDatabase.equals(valIdDatabase)) {
                            nodeList.add(node);
                        }
                    }
                }
            }
        }
        return nodeList;
    }




    /**
     * Also requires the node's parent id to equal identParentNode.
     */
    public Node getNodeFromIdDatabase(int identParentNode, int identDatabase, String type) {

        for (Object o : _data) {
            if (o instanceof Node) {
                Node node = (Node) o;
                if (node.getType().equals(type)) {
                    int idParNode = node.getParentId();
                    Property idDatabase = getProperty(node, "id_oracle");
                    if (idDatabase != null) {
                        String valIdDatabase = idDatabase.getValue();
                        if (String.valueOf(identDatabase).equals(valIdDatabase) &&
                                identParentNode == idParNode) {
                            return node;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Picks the first direct child of the type whose name matches.
     */
    public Node getNodeFromParent(Node parent, String type, String name) {
        for (Node child : this.getChildrenByType(parent, type)) {
            if (child.getName().equals(name))
                return child;
        }
        return null;
    }


    /**
     * Pairs a node with the Vector of its direct children; this vector, and not the node, holds
     * the tree structure.
     */
    private static class NodeInfo {
        private Node n_;
        private Vector<Node> children_;

        NodeInfo(Node n) {
            n_ = n;
            children_ = new Vector<Node>();
        }

        /**
         * Shares the vector it is given, which is how updateNode carries children over to a
         * replacement NodeInfo.
         */
        NodeInfo(Node n, Vector<Node> children) {
            n_ = n;
            children_ = children;

        }

        Node getNode() {
            return n_;
        }

        Vector<Node> getChildren() {
            return children_;
        }

        void addChild(Node n) {
            children_.add(n);
        }

        /**
         * Vector.remove matches by Node.equals.
         */
        void removeChild(Node n) {
            children_.remove(n);
        }

        Node getChildFromId(int id) {
            for (Node node : children_) {
                if (node.getId() == id) {
                    return node;
                }
            }
            return null;
        }

        /**
         * Removes any child with the same id and then appends, so the updated child moves to the
         * end; a new id is simply appended, which is how a node joins a new parent.
         */
        void updateChild(Node n) {
            Node oldNode = getChildFromId(n.getId());
            if (oldNode != null) {
                children_.remove(oldNode);
            }
            children_.add(n);
        }

    }
}
