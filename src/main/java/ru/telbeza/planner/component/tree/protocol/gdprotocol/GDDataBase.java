package ru.telbeza.planner.component.tree.protocol.gdprotocol;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.DataDescriptionIdentWrapper;
import ru.telbeza.core.business.io.DataDescriptionVersionWrapper;
import ru.telbeza.core.business.io.ResourceProperties;
import ru.telbeza.core.business.io.protocols.xps.DataDescriptionTypeWrapper;
import ru.telbeza.core.business.io.protocols.xps.XpsDataBaseHandler;
import ru.telbeza.core.business.io.protocols.xps.XpsDataDescriptionVersionWrapper;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.production.model.JobData;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanDataDescription;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanDatabase;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanURIConfig;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.util.FindAccessory;
import ru.telbeza.planner.util.GeoFileFilter;
import ru.telbeza.planner.util.GeoUtils;
import ru.telbeza.toolkit.gui.palette.management.PVRFileChooser;
import ru.telbeza.utils.Translator;

/**
 * The Class GDDataBase.
 */
public class GDDataBase extends BeanDatabase {

	/**
	 * Read once when the class loads; getFilterKeys hands out this same array to every caller.
	 */
	private final static String FILTER_KEYS[] = BeanDataDescription.getKeysArray();

	/**
	 * Source of host, port, data models and start paths; set by the constructor or setContext and
	 * read by nearly every method.
	 */
	private GDContext ctx_;

	/**
	 * Instantiates a new GD data base.
	 *
	 * @param ctx
	 *            the ctx
	 */
	public GDDataBase(GDContext ctx) {
		ctx_ = ctx;
	}

	public void setContext(GDContext ctx) {
		ctx_ = ctx;
	}

	/**
	 * Gets the ctx.
	 *
	 * @return the ctx
	 */
	public GDContext getContext() {
		return ctx_;
	}

	@Override
	public String getId(Object data) {
		// Null data gives "1"; any other value must be a Node, or the cast throws
		// ClassCastException.
		return data == null ? "1" : ""+((Node)data).getId();
	}

	@Override
	public URI createURI(Object data) {

		// Data that is neither a Node nor a Job leaves all three values null, which string
		// concatenation writes into the URI as "null".
		String ident = null;
		String version = null;
		String type = null;
		if (data instanceof Node) {
			Node node = (Node) data;
			ident = "" + node.getId();
			type = node.getType();
			version = node.getName();

		} else if (data instanceof Job) {

			Job job = (Job) data;
			ident = "" + job.getIdent_job();
			type = "jobs";
			version = job.getJob_name();
			// The sentinel job name "no job" is rewritten to "no_job" before building the URI.
			if ("no job".equals(version))
				version = "no_job";
		}
		return URI.create("planner://" + ctx_.getHost() + ":" + ctx_.getPort()
				+ "?type=node"
				+ "&ident=" + ident
				+ "&datatype=" + encodeQueryValue(type)
				+ "&version=" + encodeQueryValue(version));
	}

	/**
	 * Returns null for null input, so the caller's concatenation writes "null".
	 */
	private static String encodeQueryValue(String value) {
		if (value == null)
			return null;
		try {
			// URLEncoder form-encodes a space as '+', so it is turned into %20; a literal '+' is
			// already %2B and is not affected.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the Java platform, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<Object> getData() {
		ProjectData data = (ProjectData) ctx_.getInput(DataModelManager.class).getDataModel("PROJECT");
		return data.getAllNodes(data.getProject());
	}

	@Override
	protected List<Object> getCompleteData(DBRequest request) {

		// The parent node travels in the request's "data" property and is taken out of the request
		// before the lookup.
		Node nparent = (Node) request.getProperty("data");
		request.removeProperty("data");
		List<Object> nodes = null;
		// Without a parent or a context the result is null.
		if (nparent != null && ctx_ != null) {

			ProjectData data = (ProjectData) ctx_.getInput(DataModelManager.class).getDataModel("PROJECT");

			String type = nparent.getType();

			// A "jobs" node reads its "id_oracle" property as an int; a missing or non-numeric
			// value throws NumberFormatException. The returned list holds the stored jobs followed
			// by any To_Build placeholders.
			if (type.equals("jobs")) {

				JobData jdata = (JobData) ctx_.getInput(DataModelManager.class).getDataModel("PROCESS");
				String idDatabase = data.getPropertyValue(nparent, "id_oracle");
				List<Object> jnodes = jdata.getJobs(Integer.parseInt(idDatabase));
				addJobsToBuild(nparent, jnodes);
				return jnodes;
			}

			if (nparent != null)
				nodes = data.getKidNodes(nparent);
			// The child named "users" is removed from the listing; getDataDescription skips that
			// name too.
			Object users = DataUtilities.getData(nodes, "name", "users");

			nodes.remove(users);
		}

		return nodes;
	}

	@Override
	public String buildCommandArguments(URI[] inputURIs, int count, boolean isInCWD) {
		StringBuffer buf = new StringBuffer();
		String pathFile  = null;
		// The loop stops at whichever is smaller, count or the array length.
		for (int i = 0; i < count && i < inputURIs.length; i++) {
			URI uri = inputURIs[i];

			// URIs that do not decode to a BeanURIConfig are skipped and add no argument.
			URIConfig uriConfig = IOBuilder.instance().getURIEncoder(uri).decode(uri);
			if (!(uriConfig instanceof BeanURIConfig))
				continue;

			URIEncoderI codec = IOBuilder.instance().getURIEncoder(uri);

			codec.getDataType(uri);
			String nid = codec.getDataID(uri);

			ProjectData pdata = (ProjectData) ctx_.getInput(DataModelManager.class).getDataModel("PROJECT");
			// The data id of the URI must parse as an int node id.
			Node node = pdata.getNode(Integer.parseInt(nid));

			pathFile = buildFilePathFromNode(node);
			// Each path is quoted and followed by a space, so two nodes give "/a.mod" "/b.mod"
			// with a trailing space; a null path adds nothing.
			if (pathFile != null)
				buf.append("\"").append( pathFile).append("\" ");
		}

		return buf.toString();
	}

	/**
	 * Builds the file path from node.
	 *
	 * @param node
	 *            the node
	 * @return the string
	 */
	private String buildFilePathFromNode(Node node) {
		// A stored non-empty "path" is returned as is. Otherwise a modal chooser, filtered to .mod
		// files and opened at the remembered model directory, asks for one.
		Property pathProp = null;
		ProjectData pdata = (ProjectData) ctx_.getInput(DataModelManager.class).getDataModel("PROJECT");
		String pathFile = pdata.getPropertyValue(node,"path");
		if (pathFile == null || pathFile.equals("")) {
			// no path yet: let the user choose the model file
			String name = getContext().getProject();
			String home = getContext().getPathManager().getProjectPath(pdata.getProject());
			PVRFileChooser chooser = new PVRFileChooser(ctx_.getInitStartPaths().getModelDir().getAbsolutePath(),home,name);
			chooser.addChoosableFileFilter(new GeoFileFilter(Translator.translate("ASPRO_MOD_FILE"), ".mod"));

			chooser.setAccessory(new FindAccessory(chooser));

			// With a null parent the dialog is not tied to any window; its button label is the
			// lower-cased translation of SELECT.
			int result = chooser.showDialog(null, Translator.translate("SELECT").toLowerCase());
			if (result == JFileChooser.APPROVE_OPTION) {
				pathFile = chooser.getSelectedFile().getPath();

				Node parent = pdata.getParent(node);
				if (pathFile != null) {
					String newname = GeoUtils.getNameFromPath(pathFile);
					// Status -5 always rejects the file, and -6 rejects it only when directory
					// matching is off. A rejection shows an error and returns null without
					// touching the node.
					int status = pdata.checkChildUnicity(parent, "file", pathFile, newname);
					if (status==-5 || (! ctx_.isDirectoryMatching() && status == -6)) {
						JOptionPane.showMessageDialog(chooser, Translator.translate("MODEL_FILE_NAME_ALREADY_REFERENCED_IN_THE_PROJECT"), " "+Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
						return null;
					}
					// The remembered model directory is updated only after the file passes the
					// check, so the next chooser starts from it.
					ctx_.getInitStartPaths().setModelDir(chooser.getSelectedFile());

					List<Property> properties = new ArrayList<Property>();
					// The node is renamed after the chosen file and its "path" property gets the
					// full path. The change goes through updateNode only when a ProjectModel is
					// registered in the context.
					node.setName(newname);
					pathProp = pdata.getProperty(node, "path");
					pathProp.setValue(pathFile);

					properties.add(pathProp);

					ProjectModel pmodel = ctx_.getInput(ProjectModel.class);
					if (pmodel!=null)
						pmodel.updateNode(node, properties);
				}
			}
		}
		// If the dialog is cancelled, the value read from the property, null or empty, is
		// returned.
		return pathFile;
	}

	/**
	 * Adds the jobs to build.
	 *
	 * @param parent
	 *            the parent
	 * @param jobs
	 *            the jobs
	 */
	private void addJobsToBuild(Node parent, List<Object> jobs) {

		// Every pair of a model file and a profile that has no job yet gets a To_Build job named
		// model@profile. Example: models m1 and m2, profile p1, and an existing job m1/p1 add one
		// job, m2@p1.
		List<Node> models = getModelsFromProcessID(parent);
		List<Profil> profils = getProfilsFromProcessID(parent);
		// Null means the process has no profile table, and then no placeholders are added.
		if (profils == null)
			return;

		for (Node model : models) {
			for (Profil profil : profils) {
				if (!checkJobStatus(jobs, model.getName(), profil.getName())) {
					Job j = new Job();
					j.setModele_name(model.getName());
					j.setProfile_name(profil.getName());
					j.setJob_name(model.getName() + "@" + profil.getName());
					j.setStatus_exec("To_Build");
					jobs.add(j);
				}
			}
		}
	}

	/**
	 * Check job status.
	 *
	 * @param jobs
	 *            the jobs
	 * @param modelName
	 *            the model name
	 * @param profilName
	 *            the profil name
	 * @return true, if successful
	 */
	private boolean checkJobStatus(List<Object> jobs, String modelName, String profilName) {
		// Every element must be a Job, including placeholders added earlier in the same pass; a
		// match needs both the model name and the profile name.
		for (Object j : jobs) {
			Job job = (Job) j;
			if (modelName.equals(job.getModele_name()) && profilName.equals(job.getProfile_name()))
				return true;
		}
		return false;
	}

	/**
	 * Gets the model from process id.
	 *
	 * @param processNode
	 *            the process node
	 * @return the model from process id
	 */
	public List<Node> getModelsFromProcessID(Node processNode) {

		ProjectData pdata = (ProjectData) ctx_.getInput(DataModelManager.class).getDataModel("PROJECT");
		List<Node> models = new ArrayList<Node>();

		// Only children of type "file" count as models.
		for (Node n : (List<Node>)pdata.getKidNodes(processNode)) {
			if (n.getType().equals("file"))
				models.add(n);
		}

		return models;
	}

	/**
	 * Gets the profil from process id.
	 *
	 * @param processNode
	 *            the process node
	 * @return the profil from process id
	 */
	public List<Profil> getProfilsFromProcessID(Node processNode) {
		ProjectData pdata = (ProjectData) ctx_.getInput(DataModelManager.class).getDataModel("PROJECT");

		Node ntable = pdata.getTableProfileInProcess(processNode);
		// A process without a profile table yields null, not an empty list.
		if (ntable==null)
			return null;

		AsproData adata = (AsproData) ctx_.getInput(DataModelManager.class).getDataModel("ASPRO");

		String idDatabaseTable = pdata.getPropertyValue(ntable, "id_oracle");
		AsproTable t = new AsproTable();
		// The table ident is set only when "id_oracle" is present and non-empty; otherwise only
		// the table name is used for the profile lookup.
		if (idDatabaseTable!=null && !idDatabaseTable.equals(""))
			t.setIdent_table(Integer.parseInt(idDatabaseTable));
		t.setName(ntable.getName());
		return adata.getProfiles(t);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<DataDescription> getDataDescription(List data) {

		List<DataDescription> dataDescList = new ArrayList<DataDescription>();
		if (data==null)
			return dataDescList;
		int n = data.size();
		if (n == 0)
			return dataDescList;

		// The class of the first element chooses the branch for the whole list. Mixed lists throw
		// ClassCastException, and other types give an empty list.
		if (data.get(0) instanceof Node) {

			for (int i = 0; i < n; i++) {
				Node node = (Node) data.get(i);
				if (node.getName().equals("users"))
					continue;
				BeanDataDescription dataDesc = new BeanDataDescription();

				dataDesc.setDataName(node.getName());
				dataDesc.setType(node.getType());
				dataDesc.setNodeId(node.getId());
				// Node descriptions have an empty version, and their ident is the node id.
				dataDesc.setVersion("");
				dataDesc.setIdent(""+node.getId());
				dataDesc.setURI(createURI(node));
				dataDesc.setSize(0);
				dataDescList.add(dataDesc);
			}
		} else if (data.get(0) instanceof Job) {

			for (int i = 0; i < n; i++) {
				Job job = (Job) data.get(i);

				// Keeps the text after the last '/'. "dir/a@p" becomes "a@p", a name with no '/'
				// is kept whole, and a name whose only '/' is at position 0, such as "/x", keeps
				// that slash.
				int index = ((job.getJob_name().lastIndexOf('/')==0) ? 0:job.getJob_name().lastIndexOf('/')+1);
				String jobName = job.getJob_name().substring(index);
				JobDataDescription dataDesc = new JobDataDescription();

				dataDesc.setNodeId(job.getIdent_job());
				dataDesc.setDataName(jobName);
				// Type and job status both come from the execution status. Version holds the model
				// name and ident holds the profile name, so filtering groups jobs by status, model
				// and profile.
				dataDesc.setType(job.getStatus_exec());
				dataDesc.setUserName( job.getGeodesk_user());
				dataDesc.setListName( job.getList_name());
				dataDesc.setJobStatus( job.getStatus_exec());
				dataDesc.setJobNumber( job.getJob_number());
				dataDesc.setVersion( job.getModele_name());
				dataDesc.setIdent( job.getProfile_name());
				dataDesc.setURI(createURI(job));
				dataDesc.setSize(0);
				dataDescList.add(dataDesc);
			}
		}
		return dataDescList;
	}


	@Override
	public boolean withFiltering() {
		return true;
	}

	@Override
	public String[] getFilterKeys() {
		return FILTER_KEYS;
	}

	@SuppressWarnings("unchecked")
	@Override
	public FilteringContent getFilteringContent( DBRequest request, Status status) {

		// Descriptions are grouped three ways, by type, version and ident. The first description
		// with a key creates that key's wrapper, and later ones are added to it.
		List<DataDescription> data = getCompleteContents(request, status);

		Map<String, ElementModelI>  elementTypeMap = new HashMap<String, ElementModelI>();
		Map<String, ElementModelI>  elementVersionMap = new HashMap<String, ElementModelI>();
		Map<String, ElementModelI>  elementIdentMap = new HashMap<String, ElementModelI>();

		DataDescriptionTypeWrapper eTModel = null;
		DataDescriptionVersionWrapper eVModel = null;
		DataDescriptionIdentWrapper eIModel = null;

		for (DataDescription dataDesc : data) {

			eVModel = (DataDescriptionVersionWrapper) elementVersionMap.get(dataDesc.getVersion());
			if (eVModel != null) {
				eVModel.addDataDescription(dataDesc);
			} else {
				eVModel = new XpsDataDescriptionVersionWrapper(dataDesc);
				elementVersionMap.put(dataDesc.getVersion(), eVModel);
			}

			eIModel = (DataDescriptionIdentWrapper) elementIdentMap.get(dataDesc.getIdent());
			if (eIModel != null) {
				eIModel.addDataDescription(dataDesc);
			} else {
				eIModel = new DataDescriptionIdentWrapper(dataDesc);
				elementIdentMap.put(dataDesc.getIdent(), eIModel);
			}
			eTModel = (DataDescriptionTypeWrapper) elementTypeMap.get(dataDesc.getType());
			if (eTModel != null) {
				eTModel.addDataDescription(dataDesc);
			} else {
				eTModel = new DataDescriptionTypeWrapper(dataDesc);
				elementTypeMap.put(dataDesc.getType(), eTModel);
			}
		}

		// The map order must match the label order below: type, version, ident.
		List<Map<String, ElementModelI>> allData = new ArrayList<Map<String, ElementModelI>>( 3);
		allData.add(elementTypeMap);
		allData.add(elementVersionMap);
		allData.add(elementIdentMap);

		List<String> elemID = new ArrayList<String>( 3);
		elemID.add("Data Type");
		elemID.add("Version");
		elemID.add("Ident");

		FilteringContent fc = new FilteringContent(allData, elemID);

		ProjectData pdata = (ProjectData) ctx_.getInput(DataModelManager.class).getDataModel("PROJECT");
		XpsDataBaseHandler.buildCommandBuilderFiltering(pdata.getProject().getName(), fc, null);

		return fc;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ResourceProperties getResourceProperties( URIConfig uriConfig) {
		// No resource properties are given for any URI config; callers always get null.
		return null;
	}
}
