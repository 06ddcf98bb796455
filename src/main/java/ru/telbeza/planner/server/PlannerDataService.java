/*
 * Serves DATA requests for the project named in the session. Reads build a fresh
 * GDDatabaseDataAccessObject per request on that project's connection. Insert, update and delete
 * all go through write, which stores the data, tells WorkflowManager, publishes an op_DATA message
 * and replies. Lock and unlock keep per-user locks in memory in _locks, keyed
 * "project/IDROOT/kind". Locked Profil objects are also timestamped in _profileLocks so that
 * expireLocks can release them later and publish UNLOCK_DATA. The single instance comes from
 * instance().
 */
package ru.telbeza.planner.server;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.commonservice.data.SoapDataService;
import ru.telbeza.core.communication.commonservice.messaging.MessagingService;
import ru.telbeza.core.communication.message.ServiceError;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapDecoder;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapEncoder;
import ru.telbeza.core.foundation.io.dao.DataAccessException;
import ru.telbeza.core.foundation.io.dao.DataModel;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.core.foundation.io.dao.Filter;
import ru.telbeza.core.foundation.io.dao.RdbDataSourceI;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Project;
import ru.telbeza.planner.database.DatabaseConnectionManager;
import ru.telbeza.planner.database.GDDatabaseDataAccessObject;
import ru.telbeza.planner.workflowmgr.WorkflowManager;

/**
 * Сервис DATA: чтение и запись данных проекта сессии (параметр PROJECT) через
 * GDDatabaseDataAccessObject; изменения рассылаются подписчикам как INSERT_DATA, UPDATE_DATA,
 * DELETE_DATA, LOCK_DATA и UNLOCK_DATA с параметрами datatype, project, user, dataid, idroot и type.
 */
public class PlannerDataService extends SoapDataService {

	/**
	 * Used by replyError, so every failed request is logged with its stack trace before the error
	 * reply is sent.
	 */
	private static final Logger LOG = Logger.getLogger(PlannerDataService.class);

	/** Блокировки: "проект/IDROOT/вид" -> (ключ объекта -> пользователь). */
	private final Map<String, Map<String, String>> _locks = new ConcurrentHashMap<String, Map<String, String>>();

	/** Блокировки профилей: ключ блокировок + "\n" + ключ объекта -> {время блокировки, профиль}. */
	private final Map<String, Object[]> _profileLocks = new ConcurrentHashMap<String, Object[]>();

	/**
	 * Private, so the only instance is the one created by instance().
	 */
	private PlannerDataService() {
	}

	/**
	 * Synchronized so that two concurrent first calls cannot create two services; the result is
	 * kept in the inherited _instance field.
	 */
	public static synchronized SoapDataService instance() {
		if (_instance == null) {
			_instance = new PlannerDataService();
		}
		return _instance;
	}

	/** Объект доступа к данным проекта; для null - к главной базе (PROJECTS). */
	static GDDatabaseDataAccessObject getDAO(final String project) {
		// The connection is not fetched here but on each getConnection call. A null project means
		// the main database, any other value means that project's database.
		return new GDDatabaseDataAccessObject(new RdbDataSourceI() {
			public Connection getConnection() throws DataAccessException {
				Connection c = project == null ? DatabaseConnectionManager.instance().getMainConnection()
						: DatabaseConnectionManager.instance().getProjectConnection(project);
				// A missing connection becomes a DataAccessException naming the project, so
				// callers see one error type instead of a later failure on null.
				if (c == null) {
					throw new DataAccessException("Cannot connect to project " + project, project, null, null);
				}
				return c;
			}

			public String getDatabase() {
				return project;
			}
		});
	}

	/**
	 * The session parameter is cast to String; the result is null when the session has no PROJECT,
	 * which getDAO treats as the main database.
	 */
	static String getProject(DefaultSoapDecoder decoder) {
		return (String) decoder.getSessionParameters().get("PROJECT");
	}

	static String getUser(DefaultSoapDecoder decoder) {
		return (String) decoder.getSessionParameters().get("USER");
	}

	/** Ответ со списком данных. */
	static void reply(DefaultSoapEncoder encoder, String msg, List data) {
		// The message name is set before the data, and encode comes last; replies built this way
		// carry a null data list for lock, unlock and most writes.
		encoder.createMessage("message", msg);
		encoder.setData(data);
		encoder.encode();
	}

	static void replyError(DefaultSoapEncoder encoder, String msg, Exception e) {
		LOG.error(msg, e);
		encoder.createMessage("message", msg);
		// The error text falls back to the operation name when the exception has no message, as a
		// NullPointerException often has none; "load" is one such name.
		encoder.addError(new ServiceError(ServiceError.DATABASE_ERROR, e.getMessage() == null ? msg : e.getMessage()));
		encoder.encode();
	}

	/**
	 * Рассылает изменение данных подписчикам. По первому объекту сообщение несёт и то, что читают
	 * селекторы клиентов: dataid (его идентификатор), idroot (ссылка на родителя - корень, иначе на
	 * первого родителя, по DataModel) и type (поле type данных, если оно есть).
	 */
	static void publish(String type, String project, String user, List data) {
		// An empty or null list publishes nothing, so subscribers never receive a message without
		// data.
		if (data == null || data.isEmpty()) {
			return;
		}
		Object first = data.get(0);
		Map<String, Object> params = new HashMap<String, Object>();
		// The class of the first object stands for the whole list: datatype, dataid, idroot and
		// type are all read from it.
		params.put("datatype", first.getClass().getName());
		params.put("project", project == null ? "" : project);
		params.put("user", user == null ? "" : user);
		String[] id = DataModel.instance().getDataId(first.getClass());
		String idRoot = null;
		List<DataModel.ParentDescriptor> parents = DataModel.instance().getParents(first.getClass());
		for (DataModel.ParentDescriptor p : parents == null ? new ArrayList<DataModel.ParentDescriptor>() : parents) {
			// The first parent with a non-empty idroot is taken. A later one replaces it only if
			// its own parent class has no parents, that is, it is a root. Example: parents A
			// (idroot "IDA", A has parents) then B (idroot "IDB", B has none) give "IDB"; if B
			// also had parents, "IDA" stays.
			if (!p._idRoot.isEmpty() && (idRoot == null || DataModel.instance().getParents(p._parentClass) == null)) {
				idRoot = p._idRoot;
			}
		}
		// A class with no declared id passes a null field, and putValue then leaves dataid out of
		// the message.
		putValue(params, "dataid", first, id == null ? null : id[0]);
		putValue(params, "idroot", first, idRoot);
		putValue(params, "type", first, "type");
		MessagingService.instance().publish(new Message(type, params, data));
	}

	/** Кладёт в параметры key значение поля field данных строкой, если такое поле у них есть. */
	private static void putValue(Map<String, Object> params, String key, Object data, String field) {
		// The method map is keyed "GET" plus the upper-case field name, while the value lookup
		// takes the lower-case name. A missing field or a null value leaves the key absent rather
		// than empty.
		Map methods = DataUtilities.getMethods(data.getClass());
		if (field != null && methods.containsKey("GET" + field.toUpperCase())) {
			Object value = DataUtilities.getFieldValue(methods, data, field.toLowerCase());
			if (value != null) {
				params.put(key, String.valueOf(value));
			}
		}
	}

	private static Class classOf(DefaultSoapDecoder decoder, String param) throws ClassNotFoundException {
		// Resolves the class name sent in the request; an unknown name throws
		// ClassNotFoundException, which the calling handlers turn into an error reply.
		return DefaultSoapDecoder.getDataClass((String) decoder.getParameter(param));
	}

	@Override
	protected void load(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		try {
			GDDatabaseDataAccessObject dao = getDAO(getProject(decoder));
			List result;
			// There are two modes. With CLASS, every row of that class is loaded. Without it, each
			// object sent is reloaded by its id, and objects not found (null) are dropped from the
			// reply.
			if (decoder.getParameter("CLASS") != null) {
				// описание проектов (PROJECTS) лежит в главной базе, учётной записи проекта недоступной
				Class dataClass = classOf(decoder, "CLASS");
				result = (dataClass == Project.class ? getDAO(null) : dao).load(dataClass);
			} else {
				result = new ArrayList();
				for (Object data : decoder.getData()) {
					Object loaded = dao.load(data);
					if (loaded != null) {
						result.add(loaded);
					}
				}
			}
			reply(encoder, "load", result);
		} catch (Exception e) {
			replyError(encoder, "load", e);
		}
	}

	@Override
	protected void loadFilter(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		try {
			Filter filter = new Filter(classOf(decoder, "CLASS"));
			// Every parameter starting with WHERE_ adds a condition on the field named by the rest
			// of the key, e.g. WHERE_NAME filters on NAME.
			for (Map.Entry<String, Object> p : decoder.getParameters().entrySet()) {
				if (p.getKey().startsWith("WHERE_")) {
					String field = p.getKey().substring("WHERE_".length());
					// A list value is joined with "&&" before the split on "#". The -1 limit keeps
					// trailing empty parts: "A#B" gives two values, "A#" gives "A" and "", and "A"
					// alone gives a single-value condition.
					String value = p.getValue() instanceof List ? String.join("&&", (List<String>) p.getValue())
							: (String) p.getValue();
					List<String> values = Arrays.asList(value.split("#", -1));
					if (values.size() == 1) {
						filter.where(field, values.get(0));
					} else {
						filter.where(field, values);
					}
				}
			}
			filter.setOrder((String) decoder.getParameter("ORDERBY"));
			// Only the exact string "TRUE" sorts descending; "true" or a missing DESC sorts
			// ascending.
			filter.setDesc("TRUE".equals(decoder.getParameter("DESC")));
			List result = getDAO(getProject(decoder)).load(filter.getDataClass(), filter);
			reply(encoder, "loadfilter", result);
		} catch (Exception e) {
			replyError(encoder, "loadfilter", e);
		}
	}

	@Override
	protected void loadKids(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		try {
			GDDatabaseDataAccessObject dao = getDAO(getProject(decoder));
			Class kidClass = classOf(decoder, "KIDCLASS");
			List parents = decoder.getData();
			List result;
			// With no parent objects the reply is an empty list and the database is not touched.
			if (parents == null || parents.isEmpty()) {
				result = new ArrayList();
			} else if (decoder.getParameter("WHERE") != null) {
				// A WHERE/VALUE pair restricts the children of the first parent only; any other
				// parents sent are ignored in this branch.
				result = dao.loadKids(parents.get(0), kidClass, (String) decoder.getParameter("WHERE"),
						(String) decoder.getParameter("VALUE"));
			} else {
				result = dao.loadKids(parents, kidClass, (String) decoder.getParameter("ORDERBY"));
			}
			reply(encoder, "loadkids", result);
		} catch (Exception e) {
			replyError(encoder, "loadkids", e);
		}
	}

	/** Запись данных запроса в базу проекта; возвращает записанные данные, о которых сообщается. */
	private interface Write {
		/**
		 * The list returned here, not the request's list, is what gets reported to
		 * WorkflowManager, subscribers and the reply.
		 */
		List apply(GDDatabaseDataAccessObject dao, List data) throws Exception;
	}

	/**
	 * Записывает данные запроса, сообщает о них WorkflowManager (операция op) и подписчикам
	 * (op_DATA) и отвечает сообщением op в нижнем регистре, с данными при replyData.
	 */
	private static void write(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder, String op, boolean replyData,
			Write write) {
		// The reply message is the operation in lower case, e.g. "INSERT" gives "insert".
		String msg = op.toLowerCase();
		try {
			String project = getProject(decoder);
			// If the database write throws, nothing is reported to WorkflowManager or subscribers
			// and only the error reply goes out.
			List data = write.apply(getDAO(project), decoder.getData());
			// WorkflowManager is told first, then subscribers, then the client gets its reply.
			WorkflowManager.instance().onDataUpdate(getUser(decoder), project, op, data);
			publish(op + "_DATA", project, getUser(decoder), data);
			reply(encoder, msg, replyData ? data : null);
		} catch (Exception e) {
			replyError(encoder, msg, e);
		}
	}

	@Override
	protected void insert(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		// Only the exact value "false" for RETURN leaves the inserted data out of the reply. It is
		// still published either way, as returned by dao.insert.
		write(decoder, encoder, "INSERT", !"false".equals(decoder.getParameter("RETURN")),
				(dao, data) -> dao.insert(data));
	}

	@Override
	protected void update(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		// Update and delete return the request's own objects, so their messages carry exactly what
		// the client sent.
		write(decoder, encoder, "UPDATE", false, (dao, data) -> {
			dao.update(data);
			return data;
		});
	}

	@Override
	protected void delete(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		write(decoder, encoder, "DELETE", false, (dao, data) -> {
			dao.delete(data);
			return data;
		});
	}

	/** Ключ блокировки объекта: имя для параметра (Common), иначе его идентификатор. */
	private static String lockKey(Object data) {
		// Parameters (Common) are keyed by name; any other object is keyed by the value of its
		// first id field. String.valueOf turns a null id into "null".
		if (data instanceof Common) {
			return ((Common) data).getName();
		}
		Map methods = DataUtilities.getMethods(data.getClass());
		String[] id = DataModel.instance().getDataId(data.getClass());
		return String.valueOf(DataUtilities.getFieldValue(methods, data, id[0].toLowerCase()));
	}

	/** Ключ блокировок вида kind в проекте сессии под корнем IDROOT запроса. */
	private static String locksKey(DefaultSoapDecoder decoder, String kind) {
		// Example: project "P1", IDROOT "42" and kind "table" give "P1/42/table". A missing
		// project or IDROOT appears as "null" in the key.
		return getProject(decoder) + "/" + (String) decoder.getParameter("IDROOT") + "/" + kind;
	}

	/** Блокировки вида kind в проекте сессии под корнем IDROOT запроса. */
	private Map<String, String> locks(DefaultSoapDecoder decoder, String kind) {
		// The inner map is created on first access, so even getLocks leaves an empty entry for a
		// key it reads.
		return _locks.computeIfAbsent(locksKey(decoder, kind), k -> new ConcurrentHashMap<String, String>());
	}

	/**
	 * Снимает блокировки профилей старше maxAge мс и рассылает UNLOCK_DATA о них (таймер
	 * profile_lock_timer).
	 */
	void expireLocks(long maxAge) {
		// The two-argument remove drops an entry only if it still holds the same array. A profile
		// relocked meanwhile, with a new array, is kept.
		long now = System.currentTimeMillis();
		for (Map.Entry<String, Object[]> e : _profileLocks.entrySet()) {
			if (now - (Long) e.getValue()[0] > maxAge && _profileLocks.remove(e.getKey(), e.getValue())) {
				// Example: "P1/42/table\n7" splits into the locks key "P1/42/table" and the object
				// key "7", and the project passed to publish is "P1".
				String[] key = e.getKey().split("\n", 2);
				Map<String, String> locks = _locks.get(key[0]);
				String user = locks == null ? null : locks.remove(key[1]);
				// UNLOCK_DATA is published only if the object was still locked in _locks, so a
				// lock already released elsewhere gives no message.
				if (user != null) {
					publish("UNLOCK_DATA", key[0].substring(0, key[0].indexOf('/')), user, Arrays.asList(e.getValue()[1]));
				}
			}
		}
	}

	private static String kind(List data) {
		// The first element decides the kind of the whole list; an empty list counts as "table".
		return !data.isEmpty() && data.get(0) instanceof Common ? "parameter" : "table";
	}

	@Override
	protected void lock(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		List data = decoder.getData();
		String user = getUser(decoder);
		Map<String, String> locks = locks(decoder, kind(data));
		String key = locksKey(decoder, kind(data));
		for (Object o : data) {
			// The put replaces any earlier owner of the same key with this request's user.
			locks.put(lockKey(o), user);
			if (o instanceof Profil) {
				// The profile entry key joins the locks key and the object key with "\n", the form
				// that expireLocks splits apart again.
				_profileLocks.put(key + "\n" + lockKey(o), new Object[] { System.currentTimeMillis(), o });
			}
		}
		publish("LOCK_DATA", getProject(decoder), user, data);
		reply(encoder, "lock", null);
	}

	@Override
	protected void unlock(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		List data = decoder.getData();
		Map<String, String> locks = locks(decoder, kind(data));
		String key = locksKey(decoder, kind(data));
		for (Object o : data) {
			// Locks are removed whoever holds them, and the matching profile timestamp goes with
			// them.
			locks.remove(lockKey(o));
			_profileLocks.remove(key + "\n" + lockKey(o));
		}
		publish("UNLOCK_DATA", getProject(decoder), getUser(decoder), data);
		reply(encoder, "unlock", null);
	}

	/** Снимает все блокировки пользователя в проекте. */
	void unlockAll(String project, String user) {
		// Matching on project + "/" keeps "P1" from matching "P10/..." keys. Only _locks is
		// cleared and nothing is published, so a later expireLocks finds no user for these
		// profiles and stays silent.
		for (Map.Entry<String, Map<String, String>> e : _locks.entrySet()) {
			if (e.getKey().startsWith(project + "/")) {
				e.getValue().values().removeIf(u -> u.equals(user));
			}
		}
	}

	@Override
	protected void getLocks(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		// DATATYPE is used directly as the kind ("parameter" or "table"). Each lock becomes a
		// reply parameter "id" plus the object key, e.g. id7 = user1.
		Map<String, String> locks = locks(decoder, (String) decoder.getParameter("DATATYPE"));
		Map<String, Object> params = new HashMap<String, Object>();
		for (Map.Entry<String, String> e : locks.entrySet()) {
			params.put("id" + e.getKey(), e.getValue());
		}
		encoder.createMessage("message", "locks");
		encoder.setParameters(params);
		encoder.encode();
	}
}
