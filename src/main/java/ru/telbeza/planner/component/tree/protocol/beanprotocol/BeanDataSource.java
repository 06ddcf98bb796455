/*
 * Feeds the data board with bean protocol contents for one project node. setData records the node
 * and stores its slash-separated path in the project tree as the config location. commitConfig
 * goes the other way: it reads the location's last path segment and looks up the node with that
 * name. getContents adds the node to the filter's request before querying the database.
 * getFilteringContent groups the contents of a "jobs" node by type, version and ident.
 */
package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.DataDescriptionIdentWrapper;
import ru.telbeza.core.business.io.DataDescriptionVersionWrapper;
import ru.telbeza.core.business.io.protocols.xps.DataDescriptionTypeWrapper;
import ru.telbeza.core.business.io.protocols.xps.XpsDataBaseHandler;
import ru.telbeza.core.business.io.protocols.xps.XpsDataDescriptionIdentWrapper;
import ru.telbeza.core.business.io.protocols.xps.XpsDataDescriptionVersionWrapper;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.implementations.DBDataSourceFilter;
import ru.telbeza.core.component.databoard.interfaces.DataSourceFilterI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.tree.protocol.gdprotocol.GDDataBase;
import ru.telbeza.planner.data.Node;

public class BeanDataSource extends DBDataSource {

    // Node holding the source data
    private Node data_;

    /**
     * Creates data source for the bean protocol.
     *
     * @throws IOException if the data store cannot be created
     */
    public BeanDataSource() throws IOException {
        // The store is created by the protocol singleton, and any IOException from that propagates
        // to the caller.
        super((BeanProtocol.instance().createDataStore()));
    }

    /**
     * Creates data source for the bean protocol.
     *
     * @param data data node identifying source
     * @throws IOException if the data store cannot be created
     */
    public BeanDataSource(Node data) throws IOException {
        super((BeanProtocol.instance().createDataStore()));
        // Going through setData means the config location is filled from the node's path already
        // at construction.
        setData(data);
    }

    @Override
    public List<DataDescription> getContents(DataSourceFilterI filter, Status status) {
        // The cast assumes a DBDataSourceFilter. The node is added under "data" only when one is
        // held; otherwise the request goes out exactly as the filter built it.
        final DBRequest dbRequest = ((DBDataSourceFilter)filter).getDBRequest();
        if(data_ != null)
            dbRequest.setProperty("data", data_);

        return getDataBase().getCompleteContents(dbRequest, status);
    }

    @Override
    public FilteringContent getFilteringContent(DBDataSourceFilter filter, Status status) {

        // Getting request from filter
        filter.getDBRequest();

        // Only nodes of type "jobs" produce filtering content; every other type falls through to a
        // null result.
        if(data_.getType().equals("jobs")) {
            final List datarequest = getContents(filter, status);

            Map<String, ElementModelI> elementTypeMap = new HashMap<>();
            Map<String, ElementModelI> elementVersionMap = new HashMap<>();
            Map<String, ElementModelI> elementIdentMap = new HashMap<>();

            // Each description joins three groups, keyed by version, ident and type. The first
            // description with a given key creates the wrapper, and later ones are appended to it.
            // For example, descriptions with versions A, A and B give two version wrappers holding
            // two and one descriptions.
            for(DataDescription dataDesc : (List<DataDescription>)datarequest) {

                DataDescriptionVersionWrapper versionModel = (DataDescriptionVersionWrapper) elementVersionMap.get(dataDesc.getVersion());

                if(versionModel != null) {
                    versionModel.addDataDescription(dataDesc);
                } else {
                    DataDescriptionVersionWrapper versionWrapper = new XpsDataDescriptionVersionWrapper(dataDesc);
                    elementVersionMap.put(dataDesc.getVersion(), versionWrapper);

                }

                DataDescriptionIdentWrapper identModel = (DataDescriptionIdentWrapper) elementIdentMap.get(dataDesc.getIdent());

                if(identModel != null) {
                    identModel.addDataDescription(dataDesc);
                } else {
                    DataDescriptionIdentWrapper identWrapper = new XpsDataDescriptionIdentWrapper(dataDesc);
                    elementIdentMap.put(dataDesc.getIdent(), identWrapper);
                }

                DataDescriptionTypeWrapper typeModel = (DataDescriptionTypeWrapper) elementTypeMap.get(dataDesc.getType());

                if(typeModel != null) {
                    typeModel.addDataDescription(dataDesc);
                } else {
                    typeModel = new DataDescriptionTypeWrapper(dataDesc);
                    elementTypeMap.put(dataDesc.getType(), typeModel);
                }
            }

            // Both lists are filled in the same order, type then version then ident, so each map
            // sits at the same position as its element id.
            List<Map<String, ElementModelI>> allData = new ArrayList<>(3);
            allData.add(elementTypeMap);
            allData.add(elementVersionMap);
            allData.add(elementIdentMap);

            List<String> elemID = new ArrayList<>(3);
            elemID.add("Data Type");
            elemID.add("Version");
            elemID.add("Ident");

            FilteringContent  fc = new FilteringContent(allData, elemID);
            XpsDataBaseHandler.buildCommandBuilderFiltering("", fc, null);

            return fc;
        }

        return null;
    }

    /**
     * Get node as definition of source location
     *
     * @return data model node as a container of source data
     */
    public Node getData() {
        return data_;
    }

    /**
     * Sets the source node and updates the configured location.
     *
     * @param data data model node
     */
    public void setData(Node data) {
        // This is an identity check, so passing the current node again does nothing and the
        // location is not recomputed. Passing null clears the node but leaves the previous
        // location in the config.
        if (data != data_) {
            data_ = data;
            if (data_ != null)
                ((DBConfig)getConfig()).setLocation(buildNodePath(data_));
        }
    }

    @Override
    public String getName() {
        // With no node the name is empty rather than null.
        return data_ != null ? data_.getName() : "";
    }

    @Override
    public boolean withFiltering() {
        return "jobs".equals(data_.getType());
    }

    @Override
    public void commitConfig() throws IOException {
        // The location is expected in the form built by buildNodePath, such as "/P/J", and only
        // the text after the last slash is used.
        String fullPath = ((DBConfig)getConfig()).getLocation();
        GDDataBase db = (GDDataBase)getDataBase();
        if(db != null) {
            GDContext context = db.getContext();
            if(context != null) {
                ProjectData pdata = (ProjectData)context.getInput(DataModelManager.class).getDataModel("PROJECT");
                Node project = pdata.getProject();
                String nodeName = null;

                // With no location the search falls back to the project's own name. For "/P/J",
                // lastIndexOf('/') is 2, so nodeName is "J". A location with no slash gives index
                // -1 + 1 = 0, so the whole string is used.
                if(fullPath == null) {
                    nodeName = project.getName();
                } else {
                    nodeName = fullPath.substring(fullPath.lastIndexOf('/') + 1);
                }

                // Looking for node
                Node node = null;

                // First in project
                if(project.getName().equals(nodeName)) {
                    node = project;
                }

                // Second in all nodes
                if(node == null) {
                    // This is a linear scan in which the first name match wins, so duplicate names
                    // resolve to whichever node getAllNodes yields first. If nothing matches, node
                    // stays null.
                    Iterator iterator = pdata.getAllNodes(pdata.getProject()).iterator();
                    while(iterator.hasNext()) {
                        Node candidate = (Node)iterator.next();
                        if(candidate.getName().equals(nodeName)) {
                            node = candidate;
                            break;
                        }
                    }
                }

                // A null node is passed to setData here as well, which clears the node but keeps
                // the location.
                setData(node);
                // Observers are told of the change even when no matching node was found.
                notifyObservers("Source configuration has changed");
            }
        }
    }

    /**
     * Builds a string with database hierarchical part of node path
     *
     * @param node database node taken from database
     * @return string with database hierarchy
     */
    private String buildNodePath(Node node) {
        // Builds the path from the node upward, using the project data model reached through the
        // database context.
        GDDataBase db = (GDDataBase)getDataBase();
        StringBuffer buf = new StringBuffer();
        if(db != null) {
            GDContext context = db.getContext();
            if(context != null) {
                ProjectData pdata = (ProjectData)context.getInput(DataModelManager.class).getDataModel("PROJECT");

                Node parent = null;
                Node current = node;
                // Walks up the parents until it reaches a parent id of 0 or a parent unknown to
                // the project, prepending "/name" at each step. For node J under P, where P's
                // parent id is 0, the loop gives "/P", and the append below makes "/P/J". A root
                // node gives just "/J".
                while((current.getParentId() != 0) &&
                      ((parent = pdata.getNode(current.getParentId())) != null)) {
                    buf.insert(0, parent.getName());
                    buf.insert(0, '/');
                    current = parent;
                }

                buf.append('/');
                buf.append(node.getName());
            } else {
                // With no context or no database the result is null, and setData then stores a
                // null location, which commitConfig treats as the project itself.
                return null;
            }
        } else {
            return null;
        }

        return buf.toString();
    }
}
