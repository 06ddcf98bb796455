/*
 * Dispatches the GDSERVICE actions named by a request's ACTION session parameter. Each case reads
 * its parameters from the decoder and calls the storage, the project DAOs or the connection
 * manager, then answers through one encoder message that is always encoded at the end, errors
 * included. Alongside project administration and connection cache resets it keeps the in-memory
 * Maspro table sessions and implements node paste. copyNode walks the pasted nodes and copyTree
 * recreates each subtree in the destination project. The nested TableCopy, one per paste, decides
 * which tables are shared, skipped or duplicated and remembers each copy so a table is copied at
 * most once.
 */
package ru.telbeza.planner.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.commonservice.session.SessionService;
import ru.telbeza.core.communication.container.DefaultService;
import ru.telbeza.core.communication.message.ServiceError;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapDecoder;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapEncoder;
import ru.telbeza.core.foundation.io.dao.DataAccessException;
import ru.telbeza.core.foundation.io.dao.Filter;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.AssociationSet;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.ModelAssociation;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Project;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.data.TableAssociation;
import ru.telbeza.planner.data.Task;
import ru.telbeza.planner.data.utils.FileNodePasteOption;
import ru.telbeza.planner.database.DatabaseConnectionManager;
import ru.telbeza.planner.database.GDDatabaseDataAccessObject;
import ru.telbeza.planner.database.Projects;
import ru.telbeza.planner.services.GDServiceI.GDServiceName;

/**
 * Сервис GDSERVICE: сообщения GDServiceI.GDServiceName, которые шлёт services/GDClientApi.
 */
public class GDService extends DefaultService {

	private static final Logger LOG = Logger.getLogger(GDService.class);
	/**
	 * Created lazily by instance(); the private constructor keeps it the only instance.
	 */
	private static GDService _instance;

	/** Сессии Maspro: "проект/ident_table" -> пользователь. */
	private final Map<String, String> _masproSessions = new ConcurrentHashMap<String, String>();

	private GDService() {
	}

	public static synchronized GDService instance() {
		if (_instance == null) {
			_instance = new GDService();
		}
		return _instance;
	}

	@Override
	public void process(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		String action = (String) decoder.getSessionParameters().get("ACTION");
		String project = PlannerDataService.getProject(decoder);
		// The message is created before the dispatch so that an exception in any case still has a
		// message to carry its error and to be encoded.
		encoder.createMessage("message", action);
		try {
			// valueOf throws for an unknown or null action name, and the catch reports that as a
			// SERVER_ERROR.
			switch (GDServiceName.valueOf(action)) {
			case GETNEARESTPARAMETER:
				AsproTable table = getNearestParameter(project, Integer.parseInt((String) decoder.getParameter("ID")));
				// The answer is a list of zero or one table, so the client gets an empty list
				// rather than no data when no parameter table is found.
				List<AsproTable> tables = new ArrayList<AsproTable>();
				if (table != null) {
					tables.add(table);
				}
				encoder.setData(tables);
				break;
			case GETMASPROSESSIONPAR:
				// The key is project + "/" + table id, as in openMasproSession; "1" means some
				// user holds a session on that table.
				encoder.setParameter("STATUS", _masproSessions.containsKey(project + "/" + decoder.getParameter("ID")) ? "1" : "0");
				break;
			case OPENMASPROSESSION:
				encoder.setParameter("MASPROSESSIONSTATUS", openMasproSession(project,
						(String) decoder.getParameter("IDENTTABLE"), (String) decoder.getParameter("MASPROUSER")));
				break;
			case CLOSEMASPROSESSION:
				// Only the values are matched, so every table this user holds in every project is
				// released; a missing MASPROUSER parameter matches nothing.
				_masproSessions.values().removeIf(u -> u.equals(decoder.getParameter("MASPROUSER")));
				break;
			case UNLOCKMASPROSESSION:
				// Besides the sessions, everything the user holds is unlocked in the project named
				// by the lower-case project parameter, which is read separately from the session
				// project.
				_masproSessions.values().removeIf(u -> u.equals(decoder.getParameter("MASPROUSER")));
				((PlannerDataService) PlannerDataService.instance()).unlockAll((String) decoder.getParameter("project"),
						(String) decoder.getParameter("MASPROUSER"));
				break;
			case COPYNODE:
				copyNode(decoder, project);
				break;
			case EXIT:
				SessionService.instance().closeSession((String) decoder.getSessionParameters().get("SESSIONID"));
				break;
			case GETUNAVAILABLEPROJECTS:
				encoder.setData(getUnavailableProjects());
				break;
			case CREATEPROJECT:
				createProject(decoder, encoder);
				break;
			case UPDATEPROJECT:
				// A missing group or the literal string "null" is stored as an empty group.
				String group = (String) decoder.getParameter("group");
				PlannerServer.getStorage().updateProject((String) decoder.getParameter("oldname"),
						(String) decoder.getParameter("project"), (String) decoder.getParameter("path"),
						(String) decoder.getParameter("jobmanager"), group == null || group.equals("null") ? "" : group);
				// Connections are cached by project name, so the cache of the old name is the one
				// reset after a rename.
				DatabaseConnectionManager.instance().resetCacheConnections((String) decoder.getParameter("oldname"));
				break;
			case DELETEPROJECT:
				String deleted = (String) decoder.getParameter("PROJECT");
				PlannerServer.getStorage().deleteDatabaseProject(deleted);
				DatabaseConnectionManager.instance().resetCacheConnections(deleted);
				break;
			case UPDATESERVERBYRESTORE:
			case UPDATESERVERBYDELETE:
				// Both actions only reset the cached connections of the named project.
				DatabaseConnectionManager.instance().resetCacheConnections((String) decoder.getParameter("PROJECT"));
				break;
			case CLOSEPROJECT:
				break;
			case RELOADPROJECTS:
				// Resets the connection cache of every project the storage lists.
				for (String p : PlannerServer.getStorage().getExistingProjects()) {
					DatabaseConnectionManager.instance().resetCacheConnections(p);
				}
				break;
			case UPDATEPARTITION:
				updatePartition((String) decoder.getParameter("PROJECT"), Integer.parseInt((String) decoder.getParameter("PARTITION")));
				break;
			}
		} catch (Exception e) {
			LOG.error("GD service failed: " + action, e);
			// Database failures (DataAccessException, SQLException) are told apart from every
			// other exception; a null message is sent as the text "null".
			encoder.addError(new ServiceError(e instanceof DataAccessException || e instanceof SQLException
					? ServiceError.DATABASE_ERROR : ServiceError.SERVER_ERROR, String.valueOf(e.getMessage())));
		}
		encoder.encode();
	}

	/**
	 * Ближайшая таблица параметров: первый узел типа "parameter" среди детей предков узла ID (как
	 * GenericTableModel.getNearestParameter на клиенте).
	 */
	AsproTable getNearestParameter(String project, int id) throws DataAccessException {
		GDDatabaseDataAccessObject dao = PlannerDataService.getDAO(project);
		Node node = new Node();
		node.setId(id);
		node = dao.load(node);
		// The search checks only the children of the ancestors, not those of node ID itself: for
		// node 7 in folder 3 under root 1, the kids of 3 are scanned, then those of 1. In each
		// ancestor only the first "parameter" kid counts. If its id_oracle is non-empty it is
		// returned; if empty, the search moves up. The walk stops at a parentId of 0 or below, or
		// at a node that cannot be loaded, and then returns null.
		while (node != null && node.getParentId() > 0) {
			Node parent = new Node();
			parent.setId(node.getParentId());
			node = dao.load(parent);
			if (node == null) {
				break;
			}
			for (Node kid : dao.loadKids(node, Node.class)) {
				if ("parameter".equals(kid.getType())) {
					String idTable = getPropertyValue(dao, kid, "id_oracle");
					if (idTable != null && idTable.length() > 0) {
						AsproTable table = new AsproTable();
						// A non-numeric id_oracle throws NumberFormatException, which process
						// reports as a server error.
						table.setIdent_table(Integer.parseInt(idTable));
						table.setName(kid.getName());
						return table;
					}
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the value of the first property of the node with the given name, or null when there
	 * is none.
	 */
	private static String getPropertyValue(GDDatabaseDataAccessObject dao, Node node, String name) throws DataAccessException {
		for (Property p : dao.loadKids(node, Property.class)) {
			if (name.equals(p.getName())) {
				return p.getValue();
			}
		}
		return null;
	}

	/** 0 - сессия открыта, 1 - таблица занята сессией другого пользователя. */
	private String openMasproSession(String project, String identTable, String user) {
		// putIfAbsent is atomic on the concurrent map, so two users opening the same table at once
		// cannot both get "0". A user reopening a table they already hold gets "0" again. Example:
		// user A holds P/12; user B asking for P/12 gets "1". Entries stay until a CLOSE or UNLOCK
		// action removes them.
		String current = _masproSessions.putIfAbsent(project + "/" + identTable, user);
		return current == null || current.equals(user) ? "0" : "1";
	}

	/**
	 * Копирует узлы (со свойствами и поддеревьями) под узел DESTNODEID с именами NEWNAME; первый
	 * узел ставится в точку NEWPOINT ("XxY"), остальные сохраняют смещение относительно него.
	 * Копия файла-задания получает свою задачу (TASK), а его таблицы - по варианту вставки
	 * PASTEOPTION ("тип;вариант;..."): общие с оригиналом, никаких или копии (TableCopy). Свойство
	 * вставки path (";path:каталог:...") - каталог, где вставленный файл-задание получает свой файл.
	 */
	private void copyNode(DefaultSoapDecoder decoder, String project) throws DataAccessException, IOException {
		// NEWNAME comes as a list or a single string; nodes past the end of the names keep their
		// own name.
		Object names = decoder.getParameter("NEWNAME");
		List<String> newNames = new ArrayList<String>();
		if (names instanceof List) {
			newNames.addAll((List<String>) names);
		} else if (names != null) {
			newNames.add((String) names);
		}
		String from = (String) decoder.getParameter("FROMPROJECT");
		// The source DAO belongs to FROMPROJECT when it is given, so nodes can be pasted from
		// another project; the destination is always the session project.
		GDDatabaseDataAccessObject src = PlannerDataService.getDAO(from == null ? project : from);
		GDDatabaseDataAccessObject dst = PlannerDataService.getDAO(project);
		int dest = Integer.parseInt((String) decoder.getParameter("DESTNODEID"));
		String[] point = ((String) decoder.getParameter("NEWPOINT")).split("x");
		int x = Integer.parseInt(point[0]);
		int y = Integer.parseInt(point[1]);
		List<Node> nodes = decoder.getData();
		// x0 and y0 are the first x and y values met across all pasted nodes, and each x becomes x
		// + v - x0. With a point x of 120 and nodes at x 300 and 350, the copies land at 120 and
		// 170, keeping their 50 spacing.
		Integer x0 = null, y0 = null;
		List<Node> inserted = new ArrayList<Node>();
		List<Property> insertedProps = new ArrayList<Property>();
		// The second field is the variant that chooses the table handling. A missing option
		// becomes the string "null", so it has a single field and an empty variant. An empty
		// variant keeps table nodes as they are and copies no associations.
		String[] option = String.valueOf(decoder.getParameter("PASTEOPTION")).split(";");
		TableCopy tables = new TableCopy(src, dst, option.length > 1 ? option[1] : "");
		// The path entry is cut at the next colon: "path:/data/jobs:x" gives "/data/jobs". Without
		// such an entry, job files are not copied.
		String dir = Arrays.stream(option).filter(o -> o.startsWith("path:")).map(o -> o.split(":")[1]).findFirst().orElse(null);
		for (int i = 0; i < nodes.size(); i++) {
			Node node = nodes.get(i);
			String name = i < newNames.size() ? newNames.get(i) : node.getName();
			// The properties are edited in place before copyTree inserts them, so the rewritten
			// path and coordinates are what the copy gets.
			List<Property> props = src.loadKids(node, Property.class);
			for (Property p : props) {
				if (dir != null && "file".equals(node.getType()) && p.getName().equals("path")) {
					p.setValue(copyJobFile(p.getValue(), dir, name));
				}
				if (p.getName().equals("x") || p.getName().equals("y")) {
					// Coordinates stored as decimals are truncated to int before the offset.
					int v = (int) Double.parseDouble(p.getValue());
					if (p.getName().equals("x")) {
						x0 = x0 == null ? v : x0;
						p.setValue(Integer.toString(x + v - x0));
					} else {
						y0 = y0 == null ? v : y0;
						p.setValue(Integer.toString(y + v - y0));
					}
				}
			}
			copyTree(src, dst, node, name, props, dest, inserted, insertedProps, tables);
		}
		// узлы, затем их свойства: клиент строит свою модель из обоих сообщений; затем каждый узел копии
		// таблицы своим сообщением (клиент, как для новой таблицы, перечитывает таблицы папки) и таблицы заданий
		PlannerDataService.publish("INSERT_DATA", project, PlannerDataService.getUser(decoder), inserted);
		PlannerDataService.publish("INSERT_DATA", project, PlannerDataService.getUser(decoder), insertedProps);
		for (Node table : tables.nodes) {
			PlannerDataService.publish("INSERT_DATA", project, PlannerDataService.getUser(decoder), List.of(table));
		}
		// The model associations inserted for the new tasks are published last.
		PlannerDataService.publish("INSERT_DATA", project, PlannerDataService.getUser(decoder), tables.associations);
	}

	/** Файл задания копии name в каталоге dir с суффиксом оригинала, с копией его файла (не поверх существующего). */
	private static String copyJobFile(String original, String dir, String name) throws IOException {
		File from = new File(original);
		String file = from.getName();
		// The copy takes the pasted name and the original's extension: original /a/job.xml, dir /b
		// and name J2 give /b/J2.xml. A file name whose only dot is its first character gets no
		// extension.
		File copy = new File(dir, name + (file.lastIndexOf('.') > 0 ? file.substring(file.lastIndexOf('.')) : ""));
		// An existing target is never overwritten and a missing original is not copied. The target
		// path is still returned in both cases, so the property points at it.
		if (from.isFile() && !copy.exists()) {
			copy.getParentFile().mkdirs();
			Files.copy(from.toPath(), copy.toPath());
		}
		return copy.getPath();
	}

	private Node copyTree(GDDatabaseDataAccessObject src, GDDatabaseDataAccessObject dst, Node node, String name,
			List<Property> props, int parentId, List<Node> nodes, List<Property> allProps, TableCopy tables)
			throws DataAccessException {
		// The copy is inserted first so that its generated id is known for its properties and
		// kids.
		Node copy = new Node(name);
		copy.setType(node.getType());
		copy.setParentId(parentId);
		copy = (Node) dst.insert(copy);
		nodes.add(copy);
		String task = null;
		// One Task object is built per node, but it is only inserted when the node is a file with
		// an id_oracle property.
		Task newTask = new Task();
		for (Property p : props) {
			p.setParentId(copy.getId());
			// For a job file node, id_oracle holds the task id. The old id is kept so the task's
			// tables can be copied, and the property is switched to the new task's id.
			if ("file".equals(node.getType()) && p.getName().equals("id_oracle")) {
				// своя задача, как у нового файла-задания (ProjectModel.addNodeFile)
				newTask.setName(name);
				newTask = (Task) dst.insert(newTask);
				task = p.getValue();
				p.setValue("" + newTask.getIdent_task());
			}
		}
		if (!props.isEmpty()) {
			// Properties are inserted in one batch, and only the rows the DAO returns are
			// collected for publishing.
			allProps.addAll(dst.insert(props));
		}
		if (task != null && !task.isEmpty()) {
			// Table copies go under parentId, the folder that receives the copied file, not under
			// the file node itself.
			tables.copy(Integer.parseInt(task), newTask.getIdent_task(), parentId, allProps);
		}
		// таблицы папки - первыми, чтобы задания её подпапок брали копию таблицы, поставленную в папку
		List<Node> kids = src.loadKids(node, Node.class);
		// The sort key is false for tables, and false sorts first. List.sort is stable, so the
		// order within the tables and within the other kids is kept.
		kids.sort(Comparator.comparing(kid -> !"table".equals(kid.getType())));
		for (Node kid : kids) {
			List<Property> kidProps = src.loadKids(kid, Property.class);
			// Non-table kids are always copied with their own names. Table kids are copied only
			// when keepsNode agrees; in the duplicate variants keepsNode builds the copy itself
			// and returns false.
			if (!"table".equals(kid.getType()) || tables.keepsNode(kidProps, copy.getId(), allProps)) {
				copyTree(src, dst, kid, kid.getName(), kidProps, copy.getId(), nodes, allProps, tables);
			}
		}
		return copy;
	}

	/**
	 * Таблицы копии файла-задания по варианту вставки (FileNodePasteOption): PasteSharingTable - те же
	 * наборы таблиц (MODELASSOCIATION), PasteDuplicateTableContent/Struct - копии таблиц (регистры,
	 * с содержимым - профили, значения и общие) с узлами "имя_cpy" рядом с копией, кроме таблиц лент;
	 * иначе - без таблиц.
	 */
	private static class TableCopy {
		final GDDatabaseDataAccessObject src, dst;
		final String option;
		/**
		 * Model associations inserted for the new tasks, which copyNode publishes.
		 */
		final List<ModelAssociation> associations = new ArrayList<ModelAssociation>();
		/** узлы копий таблиц */
		final List<Node> nodes = new ArrayList<Node>();
		/** скопированные таблицы: ident_table оригинала -> копия (null - не копируется), имя -> имя копии */
		final Map<Integer, AsproTable> copies = new HashMap<Integer, AsproTable>();
		final Map<String, String> names = new HashMap<String, String>();

		TableCopy(GDDatabaseDataAccessObject src, GDDatabaseDataAccessObject dst, String option) {
			this.src = src;
			this.dst = dst;
			this.option = option;
		}

		void copy(int task, int newTask, int parentId, List<Property> allProps) throws DataAccessException {
			// Only PasteSharingTable and the PasteDuplicateTable variants copy associations; every
			// other variant leaves the new task without tables.
			boolean share = option.equals(FileNodePasteOption.PasteSharingTable.name());
			if (!share && !option.startsWith("PasteDuplicateTable")) {
				return;
			}
			Task original = new Task();
			original.setIdent_task(task);
			// When sharing, each association of the original task is reinserted for the new task
			// and still points at the same association set.
			for (ModelAssociation ma : src.loadKids(original, ModelAssociation.class)) {
				if (!share) {
					AssociationSet set = new AssociationSet();
					set.setIdent_associationSet(ma.getIdent_associationSet());
					set = src.load(set);
					List<TableAssociation> tabs = new ArrayList<TableAssociation>();
					for (TableAssociation ta : src.loadKids(ma, TableAssociation.class)) {
						// Tables that copyTable cannot copy (tapes tables, or tables without a
						// table node) are dropped from the set.
						AsproTable t = copyTable(ta.getIdent_table(), parentId, allProps);
						if (t != null) {
							ta.setIdent_table(t.getIdent_table());
							tabs.add(ta);
						}
					}
					// An association is not copied at all when its set is missing or every one of
					// its tables was dropped.
					if (set == null || tabs.isEmpty()) {
						continue;
					}
					// The set's own table is switched to its copy only if that table was copied.
					// Its name is mapped through names, or kept when unmapped.
					AsproTable t = copies.get(set.getIdent_table());
					set.setIdent_table(t == null ? set.getIdent_table() : t.getIdent_table());
					set.setName(names.getOrDefault(set.getName(), set.getName()));
					set = (AssociationSet) dst.insert(set);
					for (TableAssociation ta : tabs) {
						ta.setIdent_associationSet(set.getIdent_associationSet());
					}
					dst.insert(tabs);
					ma.setIdent_associationSet(set.getIdent_associationSet());
				}
				ma.setIdent_task(newTask);
				associations.add((ModelAssociation) dst.insert(ma));
			}
		}

		/**
		 * Узел таблицы в копии папки: копируется как есть (true) при PasteSharingTable, кроме таблицы
		 * лент, и при вариантах не для файлов; без таблиц - не копируется; дубликаты - своя копия.
		 */
		boolean keepsNode(List<Property> props, int parentId, List<Property> allProps) throws DataAccessException {
			// Outside the duplicate variants the original node is kept. The exceptions are
			// PasteWithoutTable, and a tapes table when sharing; an empty variant keeps the node.
			if (!option.startsWith("PasteDuplicateTable")) {
				return !option.equals(FileNodePasteOption.PasteWithoutTable.name())
						&& !(option.equals(FileNodePasteOption.PasteSharingTable.name()) && isTapes(props));
			}
			// copyTable makes the table copy and its node under parentId once per table ident. If
			// copy() already made it, nothing is added here. Returning false stops copyTree from
			// also copying the original node.
			for (Property p : props) {
				if (p.getName().equals("id_oracle") && p.getValue() != null && !p.getValue().isEmpty()) {
					copyTable(Integer.parseInt(p.getValue()), parentId, allProps);
				}
			}
			return false;
		}

		/** Свойства таблицы лент (subtype tapes). */
		private static boolean isTapes(List<Property> props) {
			return props.stream().anyMatch(p -> p.getName().equals("subtype") && "tapes".equals(p.getValue()));
		}

		/** Копия таблицы ident и её узла под parentId (один раз на вставку); null для таблицы лент. */
		private AsproTable copyTable(int ident, int parentId, List<Property> allProps)
				throws DataAccessException {
			if (copies.containsKey(ident)) {
				return copies.get(ident);
			}
			// The null entry marks the ident as tried before any work. A repeated ident then
			// returns the earlier copy, or null when the table could not be copied, without
			// searching again.
			copies.put(ident, null);
			Filter<Property> f = new Filter<Property>(Property.class);
			f.where("name", "id_oracle");
			f.where("value", "" + ident);
			// Scans the source for id_oracle properties that point at this table, and uses the
			// first one whose parent is a non-tapes table node.
			for (Property id : src.load(Property.class, f)) {
				Node node = new Node();
				node.setId(id.getParentId());
				node = src.load(node);
				List<Property> props = node == null || !"table".equals(node.getType()) ? null : src.loadKids(node, Property.class);
				if (props == null || isTapes(props)) {
					continue;
				}
				// имя таблицы - проекта (ProjectData.checkChildUnicity, -3)
				Filter<Node> allTables = new Filter<Node>(Node.class);
				allTables.where("type", "table");
				List<String> taken = new ArrayList<String>();
				for (Node kid : dst.load(Node.class, allTables)) {
					taken.add(kid.getName());
				}
				// The name is made unique among all table nodes of the destination: if Vel_cpy is
				// taken the copy is Vel_cpy2, then Vel_cpy3.
				String name = node.getName() + "_cpy";
				for (int i = 2; taken.contains(name); i++) {
					name = node.getName() + "_cpy" + i;
				}
				AsproTable table = new AsproTable();
				table.setIdent_table(ident);
				AsproTable copy = new AsproTable();
				copy.setName(name);
				copy = (AsproTable) dst.insert(copy);
				// Maps each old register id to its new id, so the values can be remapped.
				Map<Integer, Integer> registers = new HashMap<Integer, Integer>();
				for (Register r : src.loadKids(table, Register.class)) {
					int old = r.getIdent_register();
					r.setIdent_table(copy.getIdent_table());
					registers.put(old, ((Register) dst.insert(r)).getIdent_register());
				}
				// Only the content variant copies profiles, values and commons; the struct variant
				// stops at the registers.
				if (option.equals(FileNodePasteOption.PasteDuplicateTableContent.name())) {
					Map<Integer, Integer> profiles = new HashMap<Integer, Integer>();
					for (Profil p : src.loadKids(table, Profil.class)) {
						int old = p.getIdent_profile();
						p.setIdent_table(copy.getIdent_table());
						profiles.put(old, ((Profil) dst.insert(p)).getIdent_profile());
					}
					List<GValue> values = src.loadKids(table, GValue.class);
					for (GValue v : values) {
						v.setIdent_table(copy.getIdent_table());
						// Each value is moved to the new profile and register ids through the two
						// maps.
						v.setIdent_profile(profiles.get(v.getIdent_profile()));
						v.setIdent_register(registers.get(v.getIdent_register()));
					}
					List<Common> commons = src.loadKids(table, Common.class);
					for (Common c : commons) {
						c.setIdent_table(copy.getIdent_table());
					}
					if (!values.isEmpty()) {
						dst.insert(values);
					}
					if (!commons.isEmpty()) {
						dst.insert(commons);
					}
				}
				Node n = new Node(name);
				n.setType("table");
				n.setParentId(parentId);
				n = (Node) dst.insert(n);
				nodes.add(n);
				// The new node reuses the original's properties. id_oracle points at the copy, and
				// x and y are shifted by 20 from the original's position.
				for (Property p : props) {
					p.setParentId(n.getId());
					if (p.getName().equals("id_oracle")) {
						p.setValue("" + copy.getIdent_table());
					} else if (p.getName().equals("x") || p.getName().equals("y")) {
						p.setValue("" + ((int) Double.parseDouble(p.getValue()) + 20));
					}
				}
				allProps.addAll(dst.insert(props));
				names.put(node.getName(), name);
				copies.put(ident, copy);
				return copy;
			}
			// Returns null when no non-tapes table node refers to the table; the null then stays
			// in copies.
			return null;
		}
	}

	/** Проекты, каталог которых отсутствует на диске сервера. */
	private List<Project> getUnavailableProjects() throws SQLException {
		List<Project> unavailable = new ArrayList<Project>();
		Connection conn = DatabaseConnectionManager.instance().getMainConnection();
		try {
			// Projects are listed for the partition that Projects.getPartition() returns.
			for (String project : Projects.getExistingProjects(conn, Projects.getPartition())) {
				String value = Projects.getPathJobMgrName(conn, project);
				// Only the part after the first '&' is taken as the path; without an '&', indexOf
				// gives -1 and the whole value is used. A project is listed when that path is
				// empty or is not a directory, and only its name is set.
				String path = value == null ? "" : value.substring(value.indexOf('&') + 1);
				if (path.isEmpty() || !new File(path).isDirectory()) {
					Project p = new Project();
					p.setProject(project);
					unavailable.add(p);
				}
			}
		} finally {
			// Closing in finally releases the main connection even when a query fails.
			conn.close();
		}
		return unavailable;
	}

	private void createProject(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) throws SQLException {
		String project = (String) decoder.getParameter("project");
		String path = (String) decoder.getParameter("path");
		String jobmgr = (String) decoder.getParameter("jobmanager");
		String group = (String) decoder.getParameter("group");
		// A "test" value of "yes" uses the test creation, which takes no group; otherwise a
		// missing group is stored as empty.
		int status = "yes".equals(decoder.getParameter("test"))
				? PlannerServer.getStorage().createDatabaseProjectTest(project, path, jobmgr)
				: PlannerServer.getStorage().createDatabaseProject(project, path, jobmgr, group == null ? "" : group);
		// Each step runs only when the previous one returned 0, and the first non-zero status is
		// the one reported in the error text.
		if (status == 0) {
			// корневой узел проекта (id 1) и его свойства, которые клиент читает при открытии
			Connection conn = DatabaseConnectionManager.instance().getProjectConnection(project);
			try {
				// The root node row has parent 0, the project name and the type "project".
				status = Projects.createNodeProject(conn, List.of(Arrays.<Object>asList(0, project, "project")));
				if (status == 0) {
					// Both properties are stored with type "string" and category ".internal", with
					// their values taken as the client sent them.
					status = Projects.createProjectProperties(conn, List.of(
							Arrays.<Object>asList(1, "immutableList", decoder.getParameter("immutableList"), "string", ".internal"),
							Arrays.<Object>asList(1, "dirMatching", decoder.getParameter("dirMatching"), "string", ".internal")));
				}
			} finally {
				conn.close();
			}
		}
		if (status != 0) {
			encoder.addError(new ServiceError(ServiceError.DATABASE_ERROR, "Cannot create project " + project + " (" + status + ")"));
		}
	}

	private void updatePartition(String project, int partition) throws SQLException {
		Connection conn = DatabaseConnectionManager.instance().getMainConnection();
		try (PreparedStatement st = conn.prepareStatement("update projects set partition=? where project=?")) {
			st.setInt(1, partition);
			st.setString(2, project);
			st.executeUpdate();
			// Commits only when the connection does not auto-commit, so the update is persisted in
			// both modes. An unknown project updates no row and raises no error.
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} finally {
			conn.close();
		}
	}
}
