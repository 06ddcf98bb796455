/*
 * Creates, updates and removes per-project database accounts and their schemas over JDBC, on
 * Oracle or PostgreSQL, and reads and edits rows of a central projects table. Creating a project
 * has two phases. createPgUser or createDatabaseUser inserts the projects row on the main
 * connection, reads back the account name and password stored on that row, and creates the role or
 * user (on Oracle also a tablespace). A connection to the new account is then opened by project
 * name, and a schema builder creates sequences, tables, foreign keys and insert triggers. The
 * static PARTITION value adds a partition column to inserts and to getProjectInfos when positive,
 * and many methods report failure through int status codes rather than exceptions.
 */
package ru.telbeza.planner.database;

import java.io.File;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import ru.telbeza.planner.util.Errors;

/**
 * The class is abstract and has only static members, so it is never instantiated; all shared state
 * is the static logger and PARTITION.
 */
public abstract class Projects
{
	private static final Logger logger = Logger
			.getLogger(Projects.class);
	/**
	 * Mutable holder handed from the createDatabaseProject variants to createPgUser or
	 * createDatabaseUser. The caller fills projectName and, where known, path, geoName and
	 * authGroup. The user-creation methods then fill user and password from the projects row, and
	 * those two values name the role, schema, tablespace and login for every later step.
	 */
	private static class DatabaseProject
	{
		protected String projectName = null;
		protected String geoName = null;
		protected String path = null;
		protected String user = null;
		protected String password = null;
		/**
		 * Defaults to "Project"; only createDatabaseProject switches it to "Template". The
		 * restore, V1 and test paths keep the default and leave authGroup null.
		 */
		protected String type = "Project";
		protected String authGroup = null;
	}

	/**
	 * Shared by every caller in the JVM. A value of 0 or less means no partition column is written
	 * or read. Any positive value is stored in the partition column of new projects rows, and
	 * getProjectInfos then also returns it.
	 */
	private static int PARTITION = 0;

	public static void setPartition(int partition) {
		PARTITION = partition;
	}

	public static int getPartition() {
		return PARTITION;
	}


	/**
	 * Runs only the account phase: it inserts the projects row and creates the Oracle user or
	 * PostgreSQL role. It opens no project connection and creates no tables, sequences or triggers
	 * in the new account.
	 */
	public static int createDatabaseProjectForRestore(Connection mainConnection, String projectName)
	{
		DatabaseProject op = new DatabaseProject();
		op.projectName = projectName;
		int status = 0;
		// Unlike createDatabaseProject, which takes the database kind as an argument, this path
		// asks the connection manager which kind the current connection is.
		boolean isPg = DatabaseConnectionManager.instance().isPgConnection();
		if(!isPg)
			status = createDatabaseUser(mainConnection, op);
		else
			status = createPgUser(mainConnection, op);
		if (status != 0)
			return status;
		return status;
	}

	/**
	 * Oracle-only variant: it always calls createDatabaseUser and then gives the new account just
	 * the XML table from createXMLSchema, not the full project schema. The user connection is
	 * closed only after createXMLSchema succeeds, and a close failure returns
	 * ERR_ORA_DISCONNECTION.
	 */
	public static int createDatabaseProjectFromV1(Connection mainConnection, String projectName)
	{
		DatabaseProject op = new DatabaseProject();
		op.projectName = projectName;
		int status = 0;
		status = createDatabaseUser(mainConnection, op);
		if (status != 0)
			return status;

		Connection userConnection = null;
		// The connection is looked up by project name, so the row inserted by createDatabaseUser
		// must be visible to the connection manager. That method commits the insert before
		// creating the user.
		userConnection = DatabaseConnectionManager.instance()
				.getProjectConnection(op.projectName);

		status = createXMLSchema(userConnection);
		if (status != 0)
			return status;
		try
		{
			userConnection.close();
		} catch (SQLException e)
		{
			logger.error("createDatabaseProjectForRestore -", e);
			return Errors.ERR_ORA_DISCONNECTION;
		}

		return status;
	}

	/**
	 * Main creation entry point. Step one creates the account on the main connection. Step two
	 * connects as that account and builds the schema with the builder that matches isPg. Any
	 * nonzero status from a step is returned at once and the later steps are skipped.
	 * templateGroup must not be null, since equals is called on it.
	 */
	public static int createDatabaseProject(Connection mainConnection, String projectName,
											String path, String geoName,
											String templateGroup, boolean isPg)
	{
		DatabaseProject op = new DatabaseProject();
		op.projectName = projectName;
		op.path = path;
		op.geoName = geoName;
		op.authGroup = templateGroup;
		// An empty group marks a plain project and any other group a template. For example, ""
		// gives type "Project" with authGroup "", and "grpA" gives type "Template" with authGroup
		// "grpA". Both values go into the type and authgroup columns.
		if(templateGroup.equals(""))

			op.type = "Project";
		else op.type = "Template";

		int status = 0;
		// The caller's isPg flag picks both the account creator here and the schema builder below,
		// so the two phases always target the same database kind.
		if(isPg)
			status = createPgUser(mainConnection, op);
		else
			status = createDatabaseUser(mainConnection, op);

		if (status != 0)
			return status;

		Connection userConnection = null;
		userConnection = DatabaseConnectionManager.instance()
				.getProjectConnection(op.projectName);
		// The PostgreSQL builder needs the account name because it sets each object's owner
		// explicitly. The Oracle builder creates everything in the schema of the user it is
		// connected as.
		if(isPg)
			status = createPGUserSchema(userConnection, op.user);
		else
			status = createDatabaseUserSchema(userConnection);
		if (status != 0)
			return status;
		// Reached only when both phases succeeded; a close failure still turns the result into
		// ERR_ORA_DISCONNECTION even though the project exists.
		try
		{
			userConnection.close();
		} catch (SQLException e) {
			logger.error("createDatabaseProject -", e);
			return Errors.ERR_ORA_DISCONNECTION;
		}

		return status;
	}

	/**
	 * PostgreSQL account creation. It inserts the projects row and gets proj_id back, then
	 * re-reads gdkaccount and password for that id. It then creates a login role and a schema of
	 * the same name owned by that role. The steps share the main connection and the method never
	 * calls commit itself.
	 */
	private static int createPgUser(Connection mainConnection,
			DatabaseProject op)
	{
		logger.info("try to create postgres schema and user");
		int id = -1;
		String sqlString = null;
		CallableStatement cs = null;
		PreparedStatement ps = null;
		Statement st = null;
		try
		{
			logger.info("Inserting project " + op.projectName
					+ " into Projects table");

			// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
			// the partition column is appended. Calling add on the original list would throw
			// UnsupportedOperationException.
			List<String> columns = Arrays.asList("project", "jobmgrname", "path", "version", "type", "authgroup");
			if (PARTITION > 0) {
				columns = new ArrayList<>(columns);
				columns.add("partition");
			}
			String colNames = StringUtils.join(columns, ',');
			// Each maximal run of non-comma characters becomes one "?". For example,
			// "project,jobmgrname,path,version,type,authgroup" becomes "?,?,?,?,?,?", and with
			// partition it becomes seven placeholders. The placeholder count therefore always
			// equals the column count.
			String placeHolders = colNames.replaceAll("[^,]+", "?");

			// The RETURNING clause makes PostgreSQL send the generated proj_id back as a one-row
			// result set, which is read after execute.
			sqlString = "insert into projects (" + colNames + ") values (" + placeHolders + ") returning proj_id; ";
			cs = mainConnection.prepareCall(sqlString);
			// Parameters are bound by position, so the order of the setString calls must match the
			// order of the columns list exactly. A new column has to be added in both places.
			int col = 1;
			cs.setString(col++, op.projectName);
			cs.setString(col++, op.geoName);
			cs.setString(col++, op.path);
			// The version column is set to the literal "3.1" in both creation paths; updateVersion
			// can change it afterwards.
			cs.setString(col++, "3.1");
			cs.setString(col++, op.type);
			cs.setString(col++, op.authGroup);
			if (PARTITION > 0) {
				cs.setInt(col++, PARTITION);
			}
			// After six string columns col is 7, or 8 when partition was bound, so the assert
			// checks that every listed column received a value. It runs only when assertions are
			// enabled.
			assert col == columns.size() + 1;
			cs.execute();
			logger.info("Project " + op.projectName + " inserted into Projects table");
			// The first row of the RETURNING result carries the new proj_id, which keys the
			// follow-up select.
			ResultSet last_id =  cs.getResultSet();
			last_id.next();
			id = last_id.getInt(1);
			cs.close();

			logger.info("Getting user and account");
			// The account name and password are not set by this code. They are read from the row
			// just inserted, so they must be present on it once the insert completes. If several
			// rows matched, the loop would keep the last; with none, op.user stays null.
			sqlString = "select gdkaccount, password from projects where proj_id = ?";
			ps = mainConnection.prepareStatement(sqlString);
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				op.user = rs.getString(1);
				op.password = rs.getString(2);
			}
			logger.info("Got user " + op.user);
			rs.close();
			ps.close();

			logger.info("Getting path");

			logger.info("Creating pg user " + op.user);

			// Role and schema names cannot be bound as statement parameters in DDL, so the name
			// and password are placed directly into the SQL text.
			sqlString = "create role " + op.user + " with login password '" + op.password + "'";
			st = mainConnection.createStatement();
			st.execute(sqlString);
			logger.info("Pg user " + op.user + " created");
			st.close();

			// The schema has the same name as the role and is owned by it. With PostgreSQL's
			// default search_path, which starts with the user's own name, the unqualified tables
			// that createPGUserSchema creates through the project connection land in this schema.
			sqlString = "CREATE SCHEMA "+ op.user + "  AUTHORIZATION " + op.user;
			st = mainConnection.createStatement();
			st.execute(sqlString);
			st.close();

			return 0;
		} catch (SQLException e)
		{
			e.printStackTrace();
			logger.error("createPGUser", e);

			return Errors.ERR_ORA_CREATE_USER;
		}
	}

	/**
	 * Oracle account creation. It inserts the projects row through a PL/SQL block and commits. It
	 * reads the generated account name and password, finds the directory of the newest planner or
	 * geodesk datafile, and creates a tablespace there. It then creates the user on that
	 * tablespace and grants roleproject.
	 */
	private static int createDatabaseUser(Connection mainConnection,
			DatabaseProject op)
	{
		int id = -1;
		String sqlString = null;
		CallableStatement cs = null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		Statement st = null;
		try
		{
			logger.info("Inserting project " + op.projectName
					+ " into Projects table");

			List<String> columns = Arrays.asList("project", "jobmgrname", "path", "version", "type", "authgroup");
			if (PARTITION > 0) {
				columns = new ArrayList<>(columns);
				columns.add("partition");
			}
			String colNames = StringUtils.join(columns, ',');
			String placeHolders = colNames.replaceAll("[^,]+", "?");

			// An anonymous PL/SQL block is used so that RETURNING INTO can hand proj_id back
			// through a bind variable. That variable is the placeholder after the column values:
			// position 7, or 8 with partition.
			sqlString = "begin insert into projects (" + colNames + ") values (" + placeHolders + ") returning proj_id into ?; end;";
			cs = mainConnection.prepareCall(sqlString);
			int col = 1;
			cs.setString(col++, op.projectName);
			cs.setString(col++, op.geoName);
			cs.setString(col++, op.path);
			cs.setString(col++, "3.1");
			cs.setString(col++, op.type);
			cs.setString(col++, op.authGroup);
			if (PARTITION > 0) {
				cs.setInt(col++, PARTITION);
			}
			assert col == columns.size() + 1;
			// col already points one past the last input parameter, as the assert checks, so the
			// OUT parameter is registered at exactly the trailing "?" of the block.
			cs.registerOutParameter(col, Types.INTEGER);
			cs.executeQuery();
			// The insert is committed before any DDL runs, so the projects row stays even if
			// creating the tablespace or user fails later. The commit also makes the row visible
			// to other sessions, including the later project-connection lookup.
			cs.getConnection().commit();
			logger.info("Project " + op.projectName + " inserted into Projects table");

			// The OUT parameter is read only after the block has executed; it holds the proj_id
			// that Oracle assigned to the inserted row.
			id = cs.getInt(col);
			cs.close();

			logger.info("Getting user and account");
			sqlString = "select gdkaccount, password from projects where proj_id = ?";
			ps = mainConnection.prepareStatement(sqlString);
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				op.user = rs.getString(1);
				op.password = rs.getString(2);
			}
			logger.info("Got user " + op.user);
			rs.close();
			ps.close();

			logger.info("Getting path");
			// Lists the datafiles of tablespaces named PLANNER or GEODESK, or starting with PLN or
			// GDK, oldest first. The loop below keeps only the last row, so path ends up as the
			// most recently created datafile, and its directory becomes the home of the new
			// tablespace.
			sqlString = "select f.name from v$datafile f, v$tablespace t where f.ts# = t.ts# and (t.name = 'PLANNER' or t.name like 'PLN%'"
					+ " or t.name = 'GEODESK' or t.name like 'GDK%')" + " order by f.creation_time";
			ps1 = mainConnection.prepareStatement(sqlString);
			ResultSet rs1 = ps1.executeQuery();
			String path = null;
			while (rs1.next())
			{
				path = rs1.getString(1);
			}
			// The directory is taken up to the last '/' or '\' in the datafile name, and that
			// separator is reused for the new datafile. If the query returns no row, path is null
			// and this line throws a NullPointerException, which is not an SQLException and so is
			// not caught here.
			int ii = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
			// lastIndexOf returns -1 for a missing separator, so Math.max picks whichever
			// separator appears later. For example, "/u01/oradata/ORCL/pln01.dbf" gives sep "/"
			// and path "/u01/oradata/ORCL", while "D:\ora\pln.dbf" gives sep "\" and path
			// "D:\ora".
			String sep = path.substring(ii, ii + 1);
			path = path.substring(0, ii);
			logger.info("Got path " + path);

			rs1.close();
			ps1.close();

			logger.info("Creating Database tablespace " + op.user);
			// The tablespace and its file are named after the account. For user PRJ12 and the
			// directory above, the file is "/u01/oradata/ORCL/PRJ12.dbf". It starts at 20M and
			// grows in 20M steps up to 2000M.
			sqlString = "create tablespace " + op.user
					+ " datafile '" + path + sep + op.user + ".dbf'"
					+ " size 20M autoextend on next 20M maxsize 2000M"
					+ " extent management local segment space management auto";
			// Oracle commits implicitly around each DDL statement, so the tablespace remains even
			// if the following CREATE USER fails.
			st = mainConnection.createStatement();
			st.execute(sqlString);
			logger.info("Database tablespace " + op.user + " created");
			st.close();

			logger.info("Creating Database user " + op.user);
			// The user's own tablespace is its default, with unlimited quota on it, so the tables
			// that createDatabaseUserSchema builds later are stored in that file.
			sqlString = "create user " + op.user + " identified by " + op.password
					+ " default tablespace " + op.user
					+ " temporary tablespace temp" + " quota unlimited on "
					+ op.user;
			st = mainConnection.createStatement();
			st.execute(sqlString);
			logger.info("Database user " + op.user + " created");
			st.close();



			// Whatever the project account may do beyond owning its objects comes from the
			// roleproject role, which is defined in the database and not in this code.
			sqlString = "grant roleproject to " + op.user;
			st = mainConnection.createStatement();
			st.execute(sqlString);
			st.close();

			return 0;
		} catch (SQLException e)
		{
			logger.error("createDatabaseUser", e);
			return Errors.ERR_ORA_CREATE_USER;
		}
	}

	/**
	 * PostgreSQL removal. It finds the project's account through getProjectInfos, checks pg_roles
	 * for that role, and, if the role is present, drops its schema, the role and the projects row.
	 * It returns 0 in every case, including errors, which are only logged.
	 */
	public static int deletePgProject(Connection mainConnection, String projectName) {
		Statement st = null;
		try	{
			st = mainConnection.createStatement();
			// For an unknown project getProjectInfos returns null, and the get below then throws
			// NullPointerException. The generic catch takes it, so nothing is dropped and 0 is
			// still returned.
			Map<String, String> loginInfos = getProjectInfos(mainConnection, projectName);

			String user = loginInfos.get(DatabaseConnectionManager.DATABASE_USER);
			logger.info("Project "
					+ projectName + " has been created with these names "
					+ user);

			logger.info("Detect if user " + user + " exist on the data-base");
			// All role names are loaded and matched in Java with List.contains, an exact,
			// case-sensitive comparison against the stored gdkaccount value.
			String sqlDetectUser = "select rolname from pg_roles";
			PreparedStatement ps = mainConnection.prepareStatement(sqlDetectUser);
			ResultSet rs = ps.executeQuery();
			List<String> dbaUsers = new ArrayList<>();
			if (rs != null)	{
				while (rs.next()) {
					String dbauser = rs.getString(1);
					dbaUsers.add(dbauser);
				}
			}
			rs.close();
			ps.close();
			if (!dbaUsers.contains(user))
			{
				logger.info("User PG " + user + "is not identified on the table PG_ROLES");
			}
			else
			{
				logger.info("Dropping PG shema " + user + " including contents and datafiles");
				// The schema is dropped with cascade first, removing every object in it.
				// PostgreSQL refuses to drop a role that still owns objects, so dropping the role
				// must come second.
				st.execute("drop schema " + user + " cascade ");
				logger.info("PG tablespace " + user + " dropped  ");

				logger.info("Dropping PG user " + user);
				st.execute("drop role " + user );
				logger.info("PG user " + user + " dropped");

				logger.info("Removing project " + projectName
								+ " from Projects table");
				// The projects row is deleted only inside this branch, so when the role was not
				// found the row stays. This differs from deleteDatabaseProject, which removes the
				// row in both cases.
				st.execute("delete from projects where gdkaccount = '" + user
							+ "'");
				logger.info("Project " + projectName + " removed from Projects table");
			}
		} catch (Exception e) {
			logger.error("deletePGTables(Connection, String) - deletePGTables: ",e); //$NON-NLS-1$
		}

		return 0;
	}

	/**
	 * Oracle removal. It drops the user with cascade when dba_users lists it, then drops the
	 * same-named tablespace with its datafiles if it exists. It then deletes the projects row and
	 * commits. A SQLException is rolled back and returns -3; any other exception is logged and the
	 * method returns 0.
	 */
	public static int deleteDatabaseProject(Connection mainConnection,
			String projectName)
	{
		Statement st = null;
		try
		{
			st = mainConnection.createStatement();
			Map<String, String> loginInfos = getProjectInfos(mainConnection, projectName);

			String user = loginInfos.get(DatabaseConnectionManager.DATABASE_USER);
			logger.info("Project "
					+ projectName + " has been created with these names "
					+ user);

			logger.info("Detect if user " + user + " exist on the data-base");
			// Names are compared exactly as dba_users stores them; Oracle stores unquoted user
			// names in upper case.
			String sqlDetectUser = "select username from dba_users";
			PreparedStatement ps = mainConnection.prepareStatement(sqlDetectUser);
			ResultSet rs = ps.executeQuery();
			List<String> dbaUsers = new ArrayList<>();
			if (rs != null){
				while (rs.next())
				{
					String dbauser = rs.getString(1);
					dbaUsers.add(dbauser);
				}
			}
			rs.close();
			ps.close();
			if (!dbaUsers.contains(user))
			{
				logger.info("User Database " + user + "is not identified on the table dbausers");
			}
			else
			{
				logger.info("Dropping Database user " + user);
				// The user is dropped with cascade before its tablespace so the tablespace no
				// longer holds that user's segments; "including contents and datafiles" then also
				// removes the .dbf file made at creation.
				st.execute("drop user " + user + " cascade");
				logger.info("Database user " + user + " dropped");



				logger.info("Getting tablespace");
				// An existence check on the tablespace of the same name; tbs stays null when none
				// is found and the drop is skipped. For example, a user created without a
				// tablespace of its own leaves nothing to drop.
				String sqlString = "select name from v$tablespace where name = '"
						+ user + "'";
				PreparedStatement ps1 = mainConnection
						.prepareStatement(sqlString);
				ResultSet rs1 = ps1.executeQuery();
				String tbs = null;
				while (rs1.next())
				{
					tbs = rs1.getString(1);
				}
				logger.info("Got tablespace " + tbs);
				rs1.close();
				ps1.close();
				if (tbs != null)
				{
					logger.info("Dropping Database tablespace " + user
							+ " including contents and datafiles");
					st.execute("drop tablespace " + user
							+ " including contents and datafiles");
					logger.info("Database tablespace " + user + " dropped  ");
				}

			}
			logger.info("Removing project " + projectName
					+ " from Projects table");
			st.execute("delete from projects where gdkaccount = '" + user
					+ "'");
			logger.info("Project " + projectName + " removed from Projects table");
			// The DDL before this point was committed implicitly by Oracle, so this commit covers
			// only the delete from projects.
			st.getConnection().commit();
			logger.info("Delete committed");
		} catch (SQLException e)
		{
			// A rollback here can undo only the uncommitted delete from projects; user and
			// tablespace drops that already ran stay in effect.
			logger.error("deleteDatabaseTables(Connection, String) - deleteDatabaseTables: ",e); //$NON-NLS-1$
			try {
				st.getConnection().rollback();
			}catch (SQLException e1) {
				logger.error("deleteDatabaseTables(Connection, String) - deleteDatabaseTables - rollback: ",e1); //$NON-NLS-1$
			}
			try {
				st.close();
			}catch (Exception e1) {
				logger.error("deleteDatabaseTables(Connection, String) - deleteDatabaseTables - close: ",e1); //$NON-NLS-1$
			}

			return -3;
		}  catch (Exception e) {
			logger.error("Cannot delete project " + projectName, e);
		}
		try {
			st.close();
		}catch (Exception e) {

		}
		return 0;

	}

	/**
	 * Lists every project with no partition filter; it passes 0 explicitly and does not consult
	 * the static PARTITION.
	 */
	public static List<String> getExistingProjects(Connection mainConnection)
			throws SQLException
	{
		return getExistingProjects(mainConnection, 0);
	}

	public static List<String> getExistingProjects(Connection mainConnection, int partition)
			throws SQLException
	{
		try
		{
			// The int is placed straight into the SQL text. For example, partition 3 gives "select
			// project from projects where partition=3 order by 1", and 0 gives "select project
			// from projects order by 1". "order by 1" sorts by the first selected column, the
			// project name.
			String sqlString = "select project from projects "
					+ (partition > 0 ? "where partition=" + partition + " " : "")
					+ "order by 1";
			Statement st = mainConnection.createStatement();
			ResultSet rs = st.executeQuery(sqlString);
			List<String> al = new ArrayList<>();
			while (rs.next())
			{
				String name = rs.getString(1);
				al.add(name);
			}
			rs.close();
			st.close();
			return al;
		} catch (SQLException e)
		{
			logger.error("getExistingProjects", e);
			// The error is logged and rethrown, so callers see the same SQLException they would
			// without the try.
			throw e;
		}

	}

	/**
	 * Returns a map keyed by the connection manager's DATABASE_USER, DATABASE_PWD and, when
	 * PARTITION is positive, PROJECTS_PARTITION, with the partition value as a string. The method
	 * returns null both when no row matches and when the query fails, despite declaring
	 * SQLException.
	 */
	public static Map<String, String> getProjectInfos(Connection mainConnection,
			String projectName) throws SQLException
	{
		try
		{
			String sqlString = "select gdkaccount, password"
						+ (PARTITION > 0 ? ", partition" : "")
						+ " from projects where project = ?";
			PreparedStatement ps = mainConnection
					.prepareStatement(sqlString);
			ps.setString(1, projectName);
			ResultSet rs = ps.executeQuery();
			Map<String, String> hm = null;
			// A fresh map is made for each row, so if several rows share the project name, only
			// the last one's values are returned.
			while (rs.next())
			{
				hm = new HashMap<String, String>();
				hm.put(DatabaseConnectionManager.DATABASE_USER, rs.getString(1));
				hm.put(DatabaseConnectionManager.DATABASE_PWD, rs.getString(2));
				if (PARTITION > 0) {
					hm.put(DatabaseConnectionManager.PROJECTS_PARTITION, rs.getString(3));
				}
			}
			rs.close();
			ps.close();

			return hm;
		} catch (SQLException e)
		{
			logger.error("Failed to get project infos", e);
			return null;
		}
	}

	/**
	 * Returns "jobmgrname&path" for the project, with a null column turned into an empty string.
	 * For example, jobmgrname "jm1" and a null path give "jm1&". An unknown project gives "",
	 * while a SQL failure closes the caller's connection and gives null, so callers can tell the
	 * three cases apart.
	 */
	public static String getPathJobMgrName(Connection connection, String projName)
	{
		try
		{
			String sqlString = "select jobmgrname, path from projects where project =?";
			PreparedStatement st = connection.prepareStatement(sqlString);
			st.setString(1, projName);
			ResultSet rs = st.executeQuery();
			String name = "";
			while (rs.next())
			{
				String jobmgrname = rs.getString(1);
				String path = rs.getString(2);
				jobmgrname = (jobmgrname==null ? "":jobmgrname);
				path = (path==null ? "":path);
				name = jobmgrname+"&"+path;
			}
			rs.close();
			st.close();
			return name;
		} catch (SQLException e)
		{
			logger.error("getPathJobMgrName", e);
			try {
				// The connection belongs to the caller but is closed here on failure, so a caller
				// that receives null must not reuse it.
				connection.close();
			}catch (Exception e1) {
				logger.error("Cannot close the connection", e1); //$NON-NLS-1$
			}
			return null;
		}
	}
	   /**
	    * Sets the version column of the named project. It returns 0 even when no row matches, and
	    * 2002 on a SQL failure, after closing the caller's connection.
	    */
	   public static int updateVersion(Connection connection, String projName, String version)
	   {
	      try
	      {
	         String sqlString = "Update projects SET version=? where project =?";
	         PreparedStatement st = connection.prepareStatement(sqlString);
	         st.setString(1, version);
	         st.setString(2, projName);
	         // The UPDATE runs through executeUpdate, and an explicit commit is made only when the
	         // connection does not commit automatically.
	         st.executeUpdate();
	         if (!connection.getAutoCommit())
	        	 connection.commit();


	         st.close();
	         return 0;
	      } catch (SQLException e)
	      {
	    	  logger.error("updateVersion", e);
	    	  try {
	    		  connection.close();
	    	  }catch (Exception e1) {
	    		  logger.error("Cannot close the connection", e1); //$NON-NLS-1$
	    	  }
	         return 2002;
	      }

	   }

	   /**
	    * Rewrites the project's row found by its old name oriName: job manager name, path, new
	    * name, type and auth group. The type is derived from groupName as at creation: empty means
	    * "Project", anything else "Template". groupName must not be null, since equals is called
	    * on it outside the SQLException handling.
	    */
	   public static int updateProjectJobMgrNameAndPath(Connection connection, String oriName,
			   String projName,
			   String path, String jobName, String groupName)
	   {
	      try
	      {
	    	  String type = "";
	    	  if (groupName.equals("")) {
	    		  type = "Project";
	    	  }
	    	  else type = "Template";
	    	  boolean isPg = false;
			  // The database kind comes from the main connection parameters, defaulting to Oracle
			  // when absent, rather than from isPgConnection as in the other helpers.
			  String dbType = DatabaseConnectionManager.instance().getMainConnectionParameters()
					  .get(DatabaseConnectionManager.DATABASE_TYPE);
			  if (dbType == null) {
				  dbType = "Oracle"; //$NON-NLS-1$
			  }
			  if(dbType.toLowerCase().equals("postgresql"))
				  isPg = true;
	         String sqlString = "Update projects SET jobmgrname=?, path=?, project =?, type =?, authgroup =? where project =?";
	         PreparedStatement st = connection.prepareStatement(sqlString);
	         st.setString(1, jobName);
	         st.setString(2, path);
	         st.setString(3, projName);
	         st.setString(4, type);
	         st.setString(5, groupName);
	         st.setString(6, oriName);
	         // On Oracle the UPDATE is sent through executeQuery and committed explicitly. On
	         // PostgreSQL it is sent with execute and no commit is issued here, so it persists
	         // only under auto-commit or a later commit on the same connection.
	         if(!isPg)
	         {
	        	 ResultSet rs = st.executeQuery();
	        	 connection.commit();
	        	 rs.close();
	         }
	         else st.execute();

	         st.close();

	         return 0;
	      } catch (SQLException e)
	      {
	    	  logger.error("getPathJobMgrName", e);
	    	  try {
	    		  connection.close();
	    	  }catch (Exception e1) {
	    		  logger.error("Cannot close the connection", e1); //$NON-NLS-1$
	    	  }
	         return 2002;
	      }

	   }

	/**
	 * Returns the jbmname and jbmpath values from tmp_archi under those literal keys. With several
	 * rows the last one wins, and an empty table gives null. Because dropTmpArchi removes the
	 * table, this read must happen before the drop.
	 */
	public static Map<String, String> getPathJobMgrNamefromArchi(Connection connection)
			throws SQLException
	{
		try
		{
			String sqlString = "select jbmname, jbmpath from tmp_archi ";
			PreparedStatement ps = connection
					.prepareStatement(sqlString);

			ResultSet rs = ps.executeQuery();
			Map<String, String> hm = null;
			while (rs.next())
			{
				hm = new HashMap<String, String>();
				hm.put("jbmname", rs.getString(1));
				hm.put("jbmpath", rs.getString(2));
			}

			rs.close();
			ps.close();

			return hm;
		} catch (SQLException e)
		{
			logger.error("getPathJobMgrNamefromArchi", e);
			throw e;
		}
	}

	public static void dropTmpArchi(Connection connection)
			throws SQLException
	{
		try
		{
			String sqlString = "drop table tmp_archi ";
			PreparedStatement ps = connection
					.prepareStatement(sqlString);
			// Oracle statements go through executeQuery and PostgreSQL ones through executeUpdate,
			// chosen by the connection manager's current database kind.
			boolean isPg = DatabaseConnectionManager.instance().isPgConnection();
			if(!isPg) {
				ResultSet rs = ps.executeQuery();
				rs.close();
			}
			else
				ps.executeUpdate();
			ps.close();

			return ;
		} catch (SQLException e)
		{
			logger.error("dropTmpArchi", e);
			throw e;
		}
	}

	/**
	 * Oracle upgrade of GVALUES run as one ordered batch. It adds an IDENT_TABLE column, links it
	 * to ASPRO with cascading delete, and fills it from REGISTERS. The column must exist before
	 * the constraint and the UPDATE refer to it. For example, a GVALUES row with IDENT_REGISTER 5
	 * receives the IDENT_TABLE of REGISTERS row 5, or null if there is none.
	 */
	public static void UpdateGvalues1To2(Connection connection)
			throws SQLException
	{
		try
		{
			String sqlString = null;


			Statement st = null;
			st = connection.createStatement();
			//Oracle

	 		sqlString = "ALTER TABLE GVALUES ADD IDENT_TABLE NUMBER";
			st.addBatch(sqlString);

	 		sqlString = "ALTER  TABLE  GVALUES ADD CONSTRAINT  FK_VALS_TABS "
					+ "FOREIGN KEY (IDENT_TABLE) REFERENCES  ASPRO ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "UPDATE GVALUES set IDENT_TABLE=(select IDENT_TABLE from REGISTERS "
					+ "  where REGISTERS.IDENT_REGISTER=GVALUES.IDENT_REGISTER)";
			st.addBatch(sqlString);

			//Execute update
			st.executeBatch();
			st.close();
			// The two ALTERs commit implicitly on Oracle, so this commit is what makes the UPDATE
			// of existing rows permanent.
			connection.commit();


		} catch (SQLException e)
		{
			logger.error("UpdateGvalues1To2", e);
			throw e;
		}
	}

	 /**
	  * Drops the XML table that createXMLSchema creates; unlike dropTmpArchi it always uses
	  * executeQuery, with no branch on the database kind.
	  */
	 public static void dropTmpXml(Connection connection)
	    throws SQLException
	 {
		 try
		 {
			 String sqlString = "drop table xml ";
			 PreparedStatement ps = connection
					 .prepareStatement(sqlString);

			 ResultSet rs = ps.executeQuery();
			 rs.close();
			 ps.close();

			 return ;
		 } catch (SQLException e)
		 {
			 logger.error("dropTmpXml", e);
			 throw e;
		 }
	 }

	 /**
	  * Renames every NODE row whose type is 'project', not a single row, to projName. The
	  * statement is committed on Oracle only; on PostgreSQL it runs through executeUpdate with no
	  * explicit commit.
	  */
	 public static void updateNodeProjectName(Connection connection, String projName)
	    throws SQLException
	 {
		 try
		 {
			 String sqlString = "update NODE set name=? where type='project' ";
			 PreparedStatement st = connection.prepareStatement(sqlString);
			 st.setString(1, projName);
			 boolean isPg = DatabaseConnectionManager.instance().isPgConnection();
			 if(!isPg)
			 {
				 ResultSet rs = st.executeQuery();
				 connection.commit();
				 rs.close();
			 }
			 else st.executeUpdate();

			 st.close();

			 return ;
		 } catch (SQLException e)
		 {
			 logger.error("updateNodeProjectName", e);
			 throw e;
		 }
	 }

		/**
		 * Oracle-only creation like createDatabaseProject, but with type left as "Project", no
		 * auth group, and the smaller schema from createDatabaseUserSchemaTest.
		 */
		public static int createDatabaseProjectTest(Connection mainConnection, String projectName,
												String path, String geoName)
		{
			DatabaseProject op = new DatabaseProject();
			op.projectName = projectName;
			op.path = path;
			op.geoName = geoName;

			int status = 0;
			status = createDatabaseUser(mainConnection, op);

			if (status != 0)
				return status;

			Connection userConnection = null;
			userConnection = DatabaseConnectionManager.instance()
					.getProjectConnection(op.projectName);
			status = createDatabaseUserSchemaTest(userConnection);
			if (status != 0)
				return status;
			try
			{
				userConnection.close();
			} catch (SQLException e) {
				logger.error("createDatabaseProject -", e);
				return Errors.ERR_ORA_DISCONNECTION;
			}

			return status;
		}

		/**
		 * Inserts property rows in one batch. Each inner list must hold an Integer parent id
		 * followed by four Strings for name, value, unit and class, in that order. A wrong element
		 * type throws ClassCastException, which is not caught. The id column is omitted because
		 * the property insert trigger assigns it. The method returns 0 on success and 2003 on a
		 * SQL failure.
		 */
		public static int createProjectProperties(Connection userConnection, List<List<Object>> values) throws SQLException
	    {
	      PreparedStatement st = null;
	      int status = 0;

	      String sqlString = "insert into property (parentid, name, value, unit, class ) values (?, ?, ?, ?, ?)";
	      boolean isPg = DatabaseConnectionManager.instance().isPgConnection();
	      try
	      {
	    	  st = userConnection.prepareStatement(sqlString);
		      for (int i = 0; i < values.size(); i++)
		      {
		    	  List<Object> data = values.get(i);
		    	  st.setInt(1, (Integer)data.get(0));
			      st.setString(2, (String)data.get(1));
			      st.setString(3, (String)data.get(2));
			      st.setString(4, (String)data.get(3));
			      st.setString(5, (String)data.get(4));
			      st.addBatch();
		      }

	         st.executeBatch();
	         // Commit and rollback are issued only on Oracle; on PostgreSQL the batch is left to
	         // the connection's own commit mode.
	         if(!isPg)
	         {
	        	 userConnection.commit();
	         }

	         st.close();
	         return status;

	      } catch (SQLException e)
	      {
	    	  logger.error("createProjectProperties", e);
	    	  status = 2003;
	    	  if(!isPg)
	    	  {
	    		  // If the rollback itself fails, its SQLException leaves the method, as the
	    		  // throws clause allows, and the statement is not closed.
	    		  userConnection.rollback();
	    	  }
	    	  if (st != null) {
	    		  st.close();
	    	  }
	    	  return status;
	      }
	    }

		/**
		 * Batch-inserts NODE rows, each described by an Integer parent id, a String name and a
		 * String type. NODE ids are filled by the node insert trigger. It returns 0, or 2003 after
		 * rolling back on Oracle.
		 */
		public static int createNodeProject(Connection userConnection, List<List<Object>> values) throws SQLException
	    {
			PreparedStatement st = null;
	    	int status = 0;

	      String sqlString = "insert into Node (parentid, name, type) values (?, ?, ?)";
	      boolean isPg = DatabaseConnectionManager.instance().isPgConnection();
	      try
	      {
	    	  st = userConnection.prepareStatement(sqlString);
		      for (int i = 0; i < values.size(); i++)
		      {
		    	  List<Object> data = values.get(i);
		    	  st.setInt(1, (Integer)data.get(0));
			      st.setString(2, (String)data.get(1));
			      st.setString(3, (String)data.get(2));
			      st.addBatch();
		      }
	         st.executeBatch();
	         if(!isPg)
	         {
	        	 userConnection.commit();
	         }
	         st.close();
	         return status;

	      } catch (SQLException e)
	      {
	    	  logger.error("createNodeProject ", e);
	    	  status = 2003;
	    	  if(!isPg)
	    	  {
	    		  userConnection.rollback();
	    	  }
	    	  if (st != null) {
	    		  st.close();
	    	  }
	    	  return status;
	      }
	    }
	/**
	 * Builds the PostgreSQL project schema in a series of batches, one per table after a first
	 * batch of sequences. A table batch creates the table, hands it to userName, creates a
	 * SECURITY DEFINER trigger function that takes the next sequence value as the key, and
	 * attaches it as a BEFORE INSERT trigger. Tables are created in foreign-key order, so each
	 * referenced table exists before the tables that point to it.
	 */
	private static int createPGUserSchema(Connection userConnection, String userName)
	{
		logger.info("try to create postgres schema objects for project");
		Statement st = null;
		String sqlString = "";
		int[] batchRs = null;
		try
		{
			st = userConnection.createStatement();
			String[] sequences = {"SEQNODE","SEQPROPERTY","SEQLINK","SEQASPRO","SEQPROFILS",
								"SEQREGISTERS", "SEQJOBS" , "SEQCOMMONS", "SEQPROCESS",
								"SEQASPROVIEW", "SEQVIEWREGISTER", "SEQTASK", "SEQASSOCIATIONSET",
								"SEQTABLEASSOCIATION", "SEQASSOCIATION","SEQPROFILEASSOCIATION"};

			// Each of the 16 sequences gets a CREATE and an ALTER OWNER, so this batch holds 32
			// statements. The unquoted upper-case names are folded to lower case by PostgreSQL,
			// which matches the nextval('seq...') calls in the trigger functions.
			for (String sequence : sequences) {
				st.addBatch("CREATE SEQUENCE " + sequence
						+ " INCREMENT 1   MINVALUE 1  MAXVALUE 9223372036854775807  START 1 CACHE 1");
				st.addBatch("ALTER SEQUENCE " + sequence + "  OWNER TO " + userName);
			}
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();

			sqlString = "CREATE TABLE NODE     (ID    numeric       NOT NULL,"
					+ " PARENTID    numeric     , NAME     character varying(255) NOT NULL,"
					+ " TYPE     character varying(255) NOT NULL," + " CONSTRAINT node_pkey PRIMARY KEY (id))"
					+ "WITH (" + "  OIDS=FALSE )";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE node" + "    OWNER TO " + userName;
			st.addBatch(sqlString);
			// The trigger sets NEW.id on every insert whatever value was supplied, so inserts such
			// as createNodeProject's can leave id out. SECURITY DEFINER makes the function run
			// with its owner's rights, and the next ALTER sets that owner to the project role.
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_node_trigger()\n" +
						"  RETURNS trigger AS\n" +
						"$BODY$\n"	+
						"BEGIN select  nextval('seqnode')   into NEW.id ;RETURN NEW;\n" +
						"end\n"	+
						"$BODY$\n" +
						"  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" +
						"  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_node_trigger()  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER node_trigger  BEFORE INSERT"
					+ "  ON node  FOR EACH ROW  EXECUTE PROCEDURE trigger_fct_node_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			// property, and later link, reference node with ON UPDATE and ON DELETE cascade, so
			// removing a node also removes its properties and links. That is why node is created
			// first.
			sqlString = "CREATE TABLE property\n" + "(\n" + "  id numeric NOT NULL,\n"
					+ "  parentid numeric NOT NULL,\n" + "  name character varying(255) NOT NULL,\n"
					+ "  value character varying(255),\n" + "  unit character varying(255) NOT NULL,\n"
					+ "  class character varying(255) NOT NULL,\n" + "  CONSTRAINT property_pkey PRIMARY KEY (id),\n"
					+ "  CONSTRAINT fk_property FOREIGN KEY (parentid)\n"
					+ "      REFERENCES node (id) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade\n"
					+ ")\n"
					+ "WITH (\n" + "  OIDS=FALSE )";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE property\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_property_trigger()\n" + "  RETURNS trigger AS\n"
					+ "$BODY$\n" + "BEGIN select  nextval('seqproperty')   into NEW.id ;RETURN NEW;\n" + "end\n"
					+ "$BODY$\n" + "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_property_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER property_trigger\n" + "  BEFORE INSERT\n" + "  ON property\n"
					+ "  FOR EACH ROW\n" + "  EXECUTE PROCEDURE trigger_fct_property_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			sqlString = "CREATE TABLE link\n" + "(\n" + "  id numeric NOT NULL,\n"
					+ "  parentid numeric NOT NULL,\n" + "  fromid numeric NOT NULL,\n"
					+ "  toid numeric NOT NULL,\n" + "  type character varying(255) NOT NULL,\n"
					+ "  CONSTRAINT link_pkey PRIMARY KEY (id),\n" + "  CONSTRAINT fk_link FOREIGN KEY (parentid)\n"
					+ "      REFERENCES node (id) MATCH SIMPLE\n" + "      ON UPDATE cascade ON DELETE cascade\n"
					+ ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE link\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_link_trigger()\n" + "  RETURNS trigger AS\n"
					+ "$BODY$\n" + "BEGIN select  nextval('seqlink')   into NEW.id ;RETURN NEW;\n" + "end\n"
					+ "$BODY$\n" + "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_link_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER link_trigger\n" + "  BEFORE INSERT\n" + "  ON link\n" + "  FOR EACH ROW\n"
					+ "  EXECUTE PROCEDURE trigger_fct_link_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			// aspro is the parent of profils, registers, gvalues, commons, asproview and
			// tableassociation, so it must be created before all of them. Its trigger fills
			// ident_table.
			sqlString = "CREATE TABLE aspro\n" + "(\n" + "  ident_table numeric NOT NULL,\n"
					+ "  name character varying(255) NOT NULL,\n" + "  CONSTRAINT aspro_pkey PRIMARY KEY (ident_table)\n"
					+ ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE aspro\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_aspro_trigger()\n" + "  RETURNS trigger AS\n"
					+ "$BODY$\n" + "BEGIN select  nextval('seqaspro')   into NEW.ident_table ;RETURN NEW;\n" + "end\n"
					+ "$BODY$\n" + "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_aspro_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER aspro_trigger\n" + "  BEFORE INSERT\n" + "  ON aspro\n" + "  FOR EACH ROW\n"
					+ "  EXECUTE PROCEDURE trigger_fct_aspro_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			sqlString = "CREATE TABLE profils\n" + "(\n" + "  ident_profile numeric NOT NULL,\n"
					+ "  ident_table numeric NOT NULL,\n" + "  name character varying(255),\n"
					+ "  CONSTRAINT profils_pkey PRIMARY KEY (ident_profile),\n"
					+ "  CONSTRAINT fk_profs_as FOREIGN KEY (ident_table)\n"
					+ "      REFERENCES aspro (ident_table) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade\n" + ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE profils\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_profils_trigger()\n" + "  RETURNS trigger AS\n"
					+ "$BODY$\n" + "BEGIN select  nextval('seqprofils') into NEW.ident_profile ;RETURN NEW;\n"
					+ "end\n" + "$BODY$\n" + "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_profils_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER profils_trigger\n" + "  BEFORE INSERT\n" + "  ON profils\n"
					+ "  FOR EACH ROW\n" + "  EXECUTE PROCEDURE trigger_fct_profils_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			sqlString = "CREATE TABLE registers\n" + "(\n" + "  ident_register numeric NOT NULL,\n"
					+ "  ident_table numeric NOT NULL,\n" + "  name character varying(255) NOT NULL,\n"
					+ "  description character varying(2000),\n"
					+ "  CONSTRAINT registers_pkey PRIMARY KEY (ident_register),\n"
					+ "  CONSTRAINT fk_regs_as FOREIGN KEY (ident_table)\n"
					+ "      REFERENCES aspro (ident_table) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade\n" + ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE registers\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_registers_trigger()\n" + "  RETURNS trigger AS\n"
					+ "$BODY$\n" + "BEGIN select  nextval('seqregisters') into NEW.ident_register ;RETURN NEW;\n"
					+ "end\n" + "$BODY$\n" + "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_registers_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER registers_trigger\n" + "  BEFORE INSERT\n" + "  ON registers\n"
					+ "  FOR EACH ROW\n" + "  EXECUTE PROCEDURE trigger_fct_registers_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			// gvalues has a composite key of profile and register and no sequence or trigger, so
			// inserts must supply both key values; it cascades from profils, registers and aspro.
			sqlString = "CREATE TABLE gvalues\n" + "(\n" + "  ident_profile numeric NOT NULL,\n"
					+ "  ident_register numeric NOT NULL,\n" + "  ident_table numeric NOT NULL,\n"
					+ "  value character varying(255),\n"
					+ "  CONSTRAINT gvalues_pkey PRIMARY KEY (ident_profile, ident_register),\n"
					+ "  CONSTRAINT fk_vals_profs FOREIGN KEY (ident_profile)\n"
					+ "      REFERENCES profils (ident_profile) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade,\n"
					+ "  CONSTRAINT fk_vals_regs FOREIGN KEY (ident_register)\n"
					+ "      REFERENCES registers (ident_register) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade,\n" + "  CONSTRAINT fk_vals_tabs FOREIGN KEY (ident_table)\n"
					+ "      REFERENCES aspro (ident_table) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade\n" + ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE gvalues\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			sqlString = "CREATE TABLE process\n" + "(\n" + "  ident_process numeric NOT NULL,\n"
					+ "  name character varying(255),\n" + "  CONSTRAINT process_pkey PRIMARY KEY (ident_process)\n"
					+ ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE process\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_process_trigger()\n" + "  RETURNS trigger AS\n"
					+ "$BODY$\n" + "BEGIN select  nextval('seqprocess')    into NEW.ident_process ;RETURN NEW;\n"
					+ "end\n" + "$BODY$\n" + "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_process_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER process_trigger\n" + "  BEFORE INSERT\n" + "  ON process\n"
					+ "  FOR EACH ROW\n" + "  EXECUTE PROCEDURE trigger_fct_process_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			// Both foreign keys of jobs cascade here, so deleting a profile or process deletes its
			// jobs. The Oracle builder uses ON DELETE SET NULL for the same constraints and keeps
			// such jobs with a null reference.
			sqlString = "CREATE TABLE jobs\n" + "(\n" + "  ident_job numeric NOT NULL,\n"
					+ "  ident_process numeric,\n" + "  ident_profile numeric,\n"
					+ "  profile_name character varying(500),\n" + "  modele_name character varying(200),\n"
					+ "  geodesk_user character varying(50),\n" + "  job_name character varying(255),\n"
					+ "  job_number numeric NOT NULL,\n" + "  job_runnumber numeric NOT NULL,\n"
					+ "  job_start timestamp without time zone,\n" + "  job_end timestamp without time zone,\n"
					+ "  list_name character varying(500),\n" + "  status_list character varying(20),\n"
					+ "  status_exec character varying(50),\n" + "  status_post character varying(200),\n"
					+ "  status_aspro character varying(200),\n" + "  status_maspro character varying(200),\n"
					+ "  comments character varying(2000),\n" + "  start_lst timestamp without time zone,\n"
					+ "  end_lst timestamp without time zone,\n" + "  CONSTRAINT jobs_pkey PRIMARY KEY (ident_job),\n"
					+ "  CONSTRAINT fk_proc FOREIGN KEY (ident_process)\n"
					+ "      REFERENCES process (ident_process) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade,\n"
					+ "  CONSTRAINT fk_profs FOREIGN KEY (ident_profile)\n"
					+ "      REFERENCES profils (ident_profile) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade\n" + ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE jobs\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_jobs_trigger()\n" + "  RETURNS trigger AS\n" + "$BODY$\n"
					+ "BEGIN select  nextval('seqjobs')    into NEW.ident_job ;RETURN NEW;\n" + "end\n" + "$BODY$\n"
					+ "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_jobs_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER jobs_trigger\n" + "  BEFORE INSERT\n" + "  ON jobs\n" + "  FOR EACH ROW\n"
					+ "  EXECUTE PROCEDURE trigger_fct_jobs_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			// info mirrors gvalues: a composite key, no trigger, and cascading links to profils
			// and registers.
			sqlString = "CREATE TABLE info\n" + "(\n" + "  ident_profile numeric NOT NULL,\n"
					+ "  ident_register numeric NOT NULL,\n" + "  val character varying(255),\n"
					+ "  type_change character varying(10),\n" + "  date_change timestamp without time zone,\n"
					+ "  CONSTRAINT info_pkey PRIMARY KEY (ident_profile, ident_register),\n"
					+ "  CONSTRAINT fk_info_profs FOREIGN KEY (ident_profile)\n"
					+ "      REFERENCES profils (ident_profile) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade,\n"
					+ "  CONSTRAINT fk_info_regs FOREIGN KEY (ident_register)\n"
					+ "      REFERENCES registers (ident_register) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade\n" + ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE info\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			sqlString = "CREATE TABLE commons\n" + "(\n" + "  ident_common numeric NOT NULL,\n"
					+ "  ident_table numeric NOT NULL,\n" + "  name character varying(255),\n"
					+ "  description character varying(2000),\n" + "  value character varying(255),\n"
					+ "  category character varying(255),\n"
					+ "  CONSTRAINT commons_pkey PRIMARY KEY (ident_common),\n"
					+ "  CONSTRAINT fk_coms_aspro FOREIGN KEY (ident_table)\n"
					+ "      REFERENCES aspro (ident_table) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade\n" + ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE commons\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_commons_trigger()\n" + "  RETURNS trigger AS\n"
					+ "$BODY$\n" + "BEGIN select  nextval('seqcommons') into NEW.ident_common ;RETURN NEW;\n"
					+ "end\n" + "$BODY$\n" + "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_commons_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER commons_trigger\n" + "  BEFORE INSERT\n" + "  ON commons\n"
					+ "  FOR EACH ROW\n" + "  EXECUTE PROCEDURE trigger_fct_commons_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			sqlString = "CREATE TABLE asproview\n" + "(\n" + "  ident_view numeric NOT NULL,\n"
					+ "  ident_table numeric NOT NULL,\n" + "  name character varying(255) NOT NULL,\n"
					+ "  CONSTRAINT asproview_pkey PRIMARY KEY (ident_view),\n"
					+ "  CONSTRAINT fk_view_tabs FOREIGN KEY (ident_table)\n"
					+ "      REFERENCES aspro (ident_table) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade\n" + ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE asproview\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_asproview_trigger()\n" + "  RETURNS trigger AS\n"
					+ "$BODY$\n" + "BEGIN select  nextval('seqasproview')   into NEW.ident_view ;RETURN NEW;\n"
					+ "end\n" + "$BODY$\n" + "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_asproview_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER asproview_trigger\n" + "  BEFORE INSERT\n" + "  ON asproview\n"
					+ "  FOR EACH ROW\n" + "  EXECUTE PROCEDURE trigger_fct_asproview_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			// Only ident_view is tied to asproview; ident_register carries no foreign key here or
			// in the Oracle builders.
			sqlString = "CREATE TABLE viewregister\n" + "(\n" + "  ident numeric NOT NULL,\n"
					+ "  ident_view numeric NOT NULL,\n" + "  ident_register numeric NOT NULL,\n"
					+ "  CONSTRAINT viewregister_pkey PRIMARY KEY (ident),\n"
					+ "  CONSTRAINT fk_viewregister_view FOREIGN KEY (ident_view)\n"
					+ "      REFERENCES asproview (ident_view) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade\n" + ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE viewregister\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_viewregister_trigger()\n" + "  RETURNS trigger AS\n"
					+ "$BODY$\n" + "BEGIN select  nextval('seqviewregister')   into NEW.ident ;RETURN NEW;\n"
					+ "end\n" + "$BODY$\n" + "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_viewregister_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER viewregister_trigger\n" + "  BEFORE INSERT\n" + "  ON viewregister\n"
					+ "  FOR EACH ROW\n" + "  EXECUTE PROCEDURE trigger_fct_viewregister_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			sqlString = "CREATE TABLE task\n" + "(\n" + "  ident_task numeric NOT NULL,\n"
					+ "  name character varying(255),\n" + "  CONSTRAINT task_pkey PRIMARY KEY (ident_task)\n" + ")\n"
					+ "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE task\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_task_trigger()\n" + "  RETURNS trigger AS\n"
					+ "$BODY$\n" + "BEGIN select  nextval('seqtask') into NEW.ident_task ;RETURN NEW;\n" + "end\n"
					+ "$BODY$\n" + "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_task_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER task_trigger\n" + "  BEFORE INSERT\n" + "  ON task\n" + "  FOR EACH ROW\n"
					+ "  EXECUTE PROCEDURE trigger_fct_task_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			sqlString = "CREATE TABLE associationset\n" + "(\n" + "  ident_associationset numeric NOT NULL,\n"
					+ "  name character varying(255),\n" + "  ident_table numeric,\n"
					+ "  CONSTRAINT associationset_pkey PRIMARY KEY (ident_associationset)\n" + ")\n" + "WITH (\n"
					+ "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE associationset\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_associationset_trigger()\n" + "  RETURNS trigger AS\n"
					+ "$BODY$\n" + "BEGIN select  nextval('seqassociationset') into NEW.ident_associationset ;RETURN NEW;\n"
					+ "end\n" + "$BODY$\n" + "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_associationset_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER associationset_trigger\n" + "  BEFORE INSERT\n" + "  ON associationset\n"
					+ "  FOR EACH ROW\n" + "  EXECUTE PROCEDURE trigger_fct_associationset_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			sqlString = "CREATE TABLE tableassociation\n" + "(\n" + "  ident_tableassociation numeric NOT NULL,\n"
					+ "  ident_associationset numeric NOT NULL,\n" + "  ident_table numeric NOT NULL,\n"
					+ "  order_table numeric,\n"
					+ "  CONSTRAINT tableassociation_pkey PRIMARY KEY (ident_tableassociation),\n"
					+ "  CONSTRAINT fk_aspro FOREIGN KEY (ident_table)\n"
					+ "      REFERENCES aspro (ident_table) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade,\n"
					+ "  CONSTRAINT fk_associationset1 FOREIGN KEY (ident_associationset)\n"
					+ "      REFERENCES associationset (ident_associationset) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade\n" + ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE tableassociation\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_tableassociation_trigger()\n" + "  RETURNS trigger AS\n"
					+ "$BODY$\n" + "BEGIN select  nextval('seqtableassociation') into NEW.ident_tableassociation ;RETURN NEW;\n"
					+ "end\n" + "$BODY$\n" + "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_tableassociation_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER tableassociation_trigger\n" + "  BEFORE INSERT\n" + "  ON tableassociation\n"
					+ "  FOR EACH ROW\n" + "  EXECUTE PROCEDURE trigger_fct_tableassociation_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			// modelassociation has no primary key and no trigger; both of its columns are foreign
			// keys, to task and associationset.
			sqlString = "CREATE TABLE modelassociation\n" + "(\n" + "  ident_associationset numeric NOT NULL,\n"
					+ "  ident_task numeric NOT NULL,\n"
					+ "  CONSTRAINT fk_identtask FOREIGN KEY (ident_task)\n"
					+ "      REFERENCES task (ident_task) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade,\n"
					+ "  CONSTRAINT fk_modelassociation FOREIGN KEY (ident_associationset)\n"
					+ "      REFERENCES associationset (ident_associationset) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade\n" + ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE modelassociation\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			sqlString = "CREATE TABLE association\n" + "(\n" + "  ident_association numeric NOT NULL,\n"
					+ "  ident_associationset numeric NOT NULL,\n"
					+ "  CONSTRAINT association_pkey PRIMARY KEY (ident_association),\n"
					+ "  CONSTRAINT fk_associationset FOREIGN KEY (ident_associationset)\n"
					+ "      REFERENCES associationset (ident_associationset) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade\n" + ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE association\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_association_trigger()\n" + "  RETURNS trigger AS\n"
					+ "$BODY$\n" + "BEGIN select  nextval('seqassociation') into NEW.ident_association ;RETURN NEW;\n"
					+ "end\n" + "$BODY$\n" + "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_association_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER association_trigger\n" + "  BEFORE INSERT\n" + "  ON association\n"
					+ "  FOR EACH ROW\n" + "  EXECUTE PROCEDURE trigger_fct_association_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			st = userConnection.createStatement();
			sqlString = "CREATE TABLE profileassociation\n" + "(\n" + "  ident_profileassociation numeric NOT NULL,\n"
					+ "  ident_association numeric NOT NULL,\n" + "  ident_profile numeric NOT NULL,\n"
					+ "  CONSTRAINT profileassociation_pkey PRIMARY KEY (ident_profileassociation),\n"
					+ "  CONSTRAINT fk_association FOREIGN KEY (ident_association)\n"
					+ "      REFERENCES association (ident_association) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade,\n"
					+ "  CONSTRAINT fk_profile FOREIGN KEY (ident_profile)\n"
					+ "      REFERENCES profils (ident_profile) MATCH SIMPLE\n"
					+ "      ON UPDATE cascade ON DELETE cascade\n" + ")\n" + "WITH (\n" + "  OIDS=FALSE\n" + ")";
			st.addBatch(sqlString);
			sqlString = "ALTER TABLE profileassociation\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE OR REPLACE FUNCTION trigger_fct_profileassociation_trigger()\n" + "  RETURNS trigger AS\n"
					+ "$BODY$\n" + "BEGIN select  nextval('seqprofileassociation') into NEW.ident_profileassociation ;RETURN NEW;\n"
					+ "end\n" + "$BODY$\n" + "  LANGUAGE plpgsql VOLATILE SECURITY DEFINER\n" + "  COST 100";
			st.addBatch(sqlString);
			sqlString = "ALTER FUNCTION trigger_fct_profileassociation_trigger()\n" + "  OWNER TO " + userName;
			st.addBatch(sqlString);
			sqlString = "CREATE TRIGGER profileassociation_trigger\n" + "  BEFORE INSERT\n" + "  ON profileassociation\n"
					+ "  FOR EACH ROW\n" + "  EXECUTE PROCEDURE trigger_fct_profileassociation_trigger()";
			st.addBatch(sqlString);
			batchRs = st.executeBatch();
			st.close();

			return 0;
		} catch (SQLException e)
		{
			logger.error("createDatabaseUserSchema - ", e);
			StringBuffer sb = new StringBuffer();
			if (batchRs != null)
			{
				for (int i = 0; i < batchRs.length; i++)
				{
					sb.append("index " + i + " result " + batchRs[i]);
					logger.error("index " + i + " result " + batchRs[i]);

				}
			}
			logger.error(sb.toString());
			return Errors.ERR_ORA_CREATE_USER_SCHEMA;
		}

	}

	/**
	 * Builds the Oracle project schema in a single batch with a fixed internal order. Sequences
	 * and tables come first, then the ALTER TABLE foreign keys, which need both tables of each
	 * pair, then the insert triggers, which need their sequences. Rearranging entries across these
	 * groups makes the batch fail at the first statement whose dependency is missing.
	 */
	private static int createDatabaseUserSchema(Connection userConnection)
	{
		String sqlString = null;
		Statement st = null;
		int[] batchRs = null;
		try
		{
			st = userConnection.createStatement();
			//Oracle
			String[] sequences = {"SEQNODE","SEQPROPERTY","SEQLINK","SEQASPRO","SEQPROFILS",
								"SEQREGISTERS", "SEQJOBS" , "SEQCOMMONS", "SEQPROCESS",
								"SEQASPROVIEW", "SEQVIEWREGISTER", "SEQTASK", "SEQASSOCIATIONSET",
								"SEQTABLEASSOCIATION", "SEQASSOCIATION","SEQPROFILEASSOCIATION"};
			for (String sequence : sequences) {
				// NOCACHE means Oracle hands out sequence values one at a time without
				// preallocating them in memory, so values are not skipped after an instance
				// restart.
				st.addBatch("CREATE SEQUENCE " + sequence + " START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE");
			}

			sqlString = "CREATE TABLE NODE     (ID    INTEGER       NOT NULL, " +
					"PARENTID    INTEGER     , " +
					"NAME     VARCHAR2(255) NOT NULL, " +
					"TYPE     VARCHAR2(255) NOT NULL, " +
					"CONSTRAINT    PK_NODE      PRIMARY KEY (ID))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE PROPERTY     (ID    INTEGER       NOT NULL, " +
					"PARENTID    INTEGER       NOT NULL, " +
					"NAME     VARCHAR2(255) NOT NULL, " +
					"VALUE     VARCHAR2(255) , " +
					"UNIT     VARCHAR2(255) NOT NULL, " +
					"CLASS     VARCHAR2(255) NOT NULL, " +
					"CONSTRAINT    PK_PROPERTY      PRIMARY KEY (ID))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE LINK     (ID    INTEGER       NOT NULL, " +
					"PARENTID    INTEGER       NOT NULL, " +
					"FROMID     INTEGER NOT NULL, " +
					"TOID     INTEGER NOT NULL, " +
					"TYPE     VARCHAR2(255) NOT NULL, " +
					"CONSTRAINT    PK_LINK      PRIMARY KEY (ID))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE ASPRO     (IDENT_TABLE    INTEGER       NOT NULL, " +
					"NAME           VARCHAR2(255) NOT NULL, " +
					"CONSTRAINT    PK_AS      PRIMARY KEY (IDENT_TABLE))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE ASPROVIEW     (IDENT_VIEW    INTEGER       NOT NULL, " +
					"IDENT_TABLE    INTEGER       NOT NULL, " +
					"NAME           VARCHAR2(255) NOT NULL, " +
					"CONSTRAINT    PK_VIEW     PRIMARY KEY (IDENT_VIEW))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE VIEWREGISTER     (IDENT         INTEGER       NOT NULL, " +
					"IDENT_VIEW    INTEGER       NOT NULL, " +
					"IDENT_REGISTER    INTEGER       NOT NULL, " +
					"CONSTRAINT    PK_VIEWREGISTER   PRIMARY KEY (IDENT))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE PROFILS   (IDENT_PROFILE  INTEGER       NOT NULL, " +
					"IDENT_TABLE    INTEGER       NOT NULL, " +
					"NAME           VARCHAR2(255), " +
					"CONSTRAINT     PK_PROFS    PRIMARY KEY (IDENT_PROFILE))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE REGISTERS (IDENT_REGISTER INTEGER       NOT NULL, " +
					"IDENT_TABLE    INTEGER       NOT NULL, " +
					"NAME           VARCHAR2(255) NOT NULL, " +
					"DESCRIPTION    VARCHAR2(2000), " +
					"CONSTRAINT     PK_REGS  PRIMARY KEY (IDENT_REGISTER))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE GVALUES    (IDENT_PROFILE  INTEGER       NOT NULL, " +
					"IDENT_REGISTER INTEGER       NOT NULL, " +
					"IDENT_TABLE    INTEGER       NOT NULL, " +
					"VALUE          VARCHAR2(255), " +
					"CONSTRAINT     PK_VALS     PRIMARY KEY (IDENT_PROFILE, IDENT_REGISTER))";
			st.addBatch(sqlString);


			sqlString = "CREATE TABLE COMMONS   (IDENT_COMMON   INTEGER       NOT NULL, " +
					"IDENT_TABLE    INTEGER       NOT NULL, " +
					"NAME           VARCHAR2(255), " +
					"DESCRIPTION    VARCHAR2(2000), " +
					"VALUE          VARCHAR2(255), " +
					"CATEGORY       VARCHAR2(255), " +
					"CONSTRAINT     PK_COMS    PRIMARY KEY (IDENT_COMMON))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE PROCESS   (IDENT_PROCESS   INTEGER       NOT NULL, " +
					"NAME           VARCHAR2(255), " +
					"CONSTRAINT     PK_PROC    PRIMARY KEY (IDENT_PROCESS))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE JOBS      (IDENT_JOB      \tINTEGER       NOT NULL, " +
					"IDENT_PROCESS  \tINTEGER, " +
					"IDENT_PROFILE  \tINTEGER, " +
					"PROFILE_NAME   \tVARCHAR2(500), " +
					"MODELE_NAME    \tVARCHAR2(200), " +
					"GEODESK_USER   \tVARCHAR2(50), " +
					"JOB_NAME       \tVARCHAR2(255), " +
					"JOB_NUMBER \t\tINTEGER     \tNOT NULL, " +
					"JOB_RUNNUMBER     INTEGER     \tNOT NULL, " +
					"JOB_START      \tDATE, " +
					"JOB_END        \tDATE, " +
					"LIST_NAME       \tVARCHAR2(500), " +
					"STATUS_LIST    \tVARCHAR2(20), " +
					"STATUS_EXEC    \tVARCHAR2(50), " +
					"STATUS_POST    \tVARCHAR2(200), " +
					"STATUS_ASPRO   \tVARCHAR2(200), " +
					"STATUS_MASPRO  \tVARCHAR2(200), " +
					"COMMENTS       \tVARCHAR2(2000), " +
					"START_LST      \tDATE, " +
					"END_LST        \tDATE," +
					"CONSTRAINT     \tPK_JOBS       PRIMARY KEY (IDENT_JOB))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE INFO      (IDENT_PROFILE  INTEGER       NOT NULL, " +
					"IDENT_REGISTER INTEGER       NOT NULL, " +
					"VAL            VARCHAR2(255), " +
					"TYPE_CHANGE    VARCHAR2(10), " +
					"DATE_CHANGE    DATE, " +
					"CONSTRAINT     PK_INFO       PRIMARY KEY (IDENT_PROFILE, IDENT_REGISTER))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE TASK   (IDENT_TASK   INTEGER       NOT NULL, " +
					"NAME           VARCHAR2(255), " +
					"CONSTRAINT     PK_TASK    PRIMARY KEY (IDENT_TASK))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE ASSOCIATIONSET   (IDENT_ASSOCIATIONSET \t\tINTEGER       NOT NULL, " +
					"NAME \t\t\t\t\t\tVARCHAR2(255), " +
					"IDENT_TABLE \t\tINTEGER, " +
					"CONSTRAINT PK_ASSOCIATIONSET   PRIMARY KEY (IDENT_ASSOCIATIONSET))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE TABLEASSOCIATION   (IDENT_TABLEASSOCIATION   INTEGER       NOT NULL, " +
					"IDENT_ASSOCIATIONSET     INTEGER       NOT NULL, " +
					"IDENT_TABLE              INTEGER       NOT NULL, " +
					"ORDER_TABLE              INTEGER, " +
					"CONSTRAINT     PK_TABLEASSOCIATION    PRIMARY KEY (IDENT_TABLEASSOCIATION))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE MODELASSOCIATION   (IDENT_ASSOCIATIONSET \tINTEGER       NOT NULL, " +
					"IDENT_TASK \t\t    INTEGER  \t  NOT NULL)";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE ASSOCIATION   (IDENT_ASSOCIATION   \t\tINTEGER       NOT NULL, " +
					"IDENT_ASSOCIATIONSET    \tINTEGER       NOT NULL, " +
					"CONSTRAINT     \tPK_ASSOCIATION       PRIMARY KEY (IDENT_ASSOCIATION))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE PROFILEASSOCIATION   (IDENT_PROFILEASSOCIATION   INTEGER       NOT NULL, " +
					"IDENT_ASSOCIATION     \t INTEGER       NOT NULL, " +
					"IDENT_PROFILE     \t\t INTEGER       NOT NULL, " +
					"CONSTRAINT     \tPK_PROFILEASSOCIATION       PRIMARY KEY (IDENT_PROFILEASSOCIATION))";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  PROPERTY ADD CONSTRAINT  FK_PROPERTY "
					+ "FOREIGN KEY (PARENTID) REFERENCES  NODE ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  LINK ADD CONSTRAINT  FK_LINK "
					+ "FOREIGN KEY (PARENTID) REFERENCES  NODE ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  ASPROVIEW ADD CONSTRAINT  FK_VIEW_TABS "
					+ "FOREIGN KEY (IDENT_TABLE) REFERENCES  ASPRO ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  VIEWREGISTER ADD CONSTRAINT  FK_VIEWREGISTER_VIEW "
					+ "FOREIGN KEY (IDENT_VIEW) REFERENCES  ASPROVIEW ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  GVALUES ADD CONSTRAINT  FK_VALS_TABS FOREIGN KEY (IDENT_TABLE) "
					+ "REFERENCES  ASPRO ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE PROFILS ADD CONSTRAINT FK_PROFS_AS FOREIGN KEY (IDENT_TABLE) " +
					"   REFERENCES ASPRO     ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  REGISTERS ADD CONSTRAINT  FK_REGS_AS FOREIGN KEY (IDENT_TABLE) " +
					"   REFERENCES  ASPRO     ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  GVALUES ADD CONSTRAINT  FK_VALS_REGS FOREIGN KEY (IDENT_REGISTER) "
					+ "REFERENCES  REGISTERS ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  GVALUES ADD CONSTRAINT  FK_VALS_PROFS FOREIGN KEY (IDENT_PROFILE)  " +
					"REFERENCES  PROFILS   ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  COMMONS ADD CONSTRAINT  FK_COMS_ASPRO FOREIGN KEY (IDENT_TABLE) "
					+ "   REFERENCES  ASPRO     ON DELETE CASCADE";
			st.addBatch(sqlString);

			// Unlike the other constraints, the JOBS links to PROFILS and PROCESS use ON DELETE
			// SET NULL, so deleting a profile or process keeps its jobs with a null reference;
			// this needs IDENT_PROFILE and IDENT_PROCESS to stay nullable.
			sqlString = "ALTER  TABLE JOBS ADD CONSTRAINT FK_PROFS FOREIGN KEY (IDENT_PROFILE)  " +
					"REFERENCES PROFILS  ON DELETE SET NULL";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE JOBS ADD CONSTRAINT FK_PROC FOREIGN KEY (IDENT_PROCESS)  "
					+ "REFERENCES PROCESS  ON DELETE SET NULL";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  INFO ADD CONSTRAINT  FK_INFO_REGS FOREIGN KEY (IDENT_REGISTER) " +
					"REFERENCES  REGISTERS ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  INFO ADD CONSTRAINT  FK_INFO_PROFS FOREIGN KEY (IDENT_PROFILE)  " +
					"REFERENCES  PROFILS   ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE ASSOCIATION ADD CONSTRAINT FK_ASSOCIATIONSET " +
					"FOREIGN KEY (IDENT_ASSOCIATIONSET)  REFERENCES ASSOCIATIONSET  ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE TABLEASSOCIATION ADD CONSTRAINT FK_ASSOCIATIONSET1 " +
					"FOREIGN KEY (IDENT_ASSOCIATIONSET)  REFERENCES ASSOCIATIONSET  ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE TABLEASSOCIATION ADD CONSTRAINT FK_ASPRO " +
					"FOREIGN KEY (IDENT_TABLE)  REFERENCES ASPRO  ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE PROFILEASSOCIATION ADD CONSTRAINT FK_PROFILE " +
					"FOREIGN KEY (IDENT_PROFILE)  REFERENCES PROFILS  ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE PROFILEASSOCIATION ADD CONSTRAINT FK_ASSOCIATION " +
					"FOREIGN KEY (IDENT_ASSOCIATION)  REFERENCES ASSOCIATION  ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE MODELASSOCIATION ADD CONSTRAINT FK_MODELASSOCIATION " +
					" FOREIGN KEY (IDENT_ASSOCIATIONSET)  REFERENCES ASSOCIATIONSET  ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE MODELASSOCIATION ADD CONSTRAINT FK_IDENTTASK " +
					"FOREIGN KEY (IDENT_TASK)  REFERENCES TASK  ON DELETE CASCADE";
			st.addBatch(sqlString);

			// Each trigger body is a PL/SQL block, so it keeps its trailing "end;", unlike the
			// plain DDL statements. The trigger overwrites :new.id from the sequence on every
			// insert.
			sqlString = "create trigger  node_trigger before insert on  NODE for each row " +
					"begin select  SEQNODE.nextval   into :new.id from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  property_trigger before insert on  PROPERTY for each row " +
					"begin select  SEQPROPERTY.nextval   into :new.id from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  link_trigger before insert on  LINK for each row " +
					"begin select  SEQLINK.nextval   into :new.id from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  asproview_trigger before insert on  ASPROVIEW for each row " +
					"begin select  SEQASPROVIEW.nextval   into :new.ident_view from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  viewregister_trigger before insert on  VIEWREGISTER for each row " +
					"begin select  SEQVIEWREGISTER.nextval   into :new.ident from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  aspro_trigger before insert on  ASPRO for each row " +
					"begin select  SEQASPRO.nextval   into :new.ident_table from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  profils_trigger before insert on  PROFILS for each row " +
					"begin select  SEQPROFILS.nextval into :new.ident_profile from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  registers_trigger before insert on  REGISTERS for each row " +
					"begin select  SEQREGISTERS.nextval into :new.ident_register from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  jobs_trigger before insert on  JOBS for each row " +
					"begin select  SEQJOBS.nextval    into :new.ident_job from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  process_trigger before insert on  PROCESS for each row " +
					"begin select  SEQPROCESS.nextval    into :new.ident_process from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  commons_trigger before insert on  COMMONS for each row " +
					"begin select  SEQCOMMONS.nextval into :new.ident_common from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  task_trigger before insert on  TASK for each row " +
					"begin select  SEQTASK.nextval into :new.ident_task from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  associationset_trigger before insert on  ASSOCIATIONSET for each row " +
					"begin select  SEQASSOCIATIONSET.nextval into :new.ident_associationset from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  tableassociation_trigger before insert on  TABLEASSOCIATION for each row " +
					"begin select  SEQTABLEASSOCIATION.nextval into :new.ident_tableassociation from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  association_trigger before insert on  ASSOCIATION for each row " +
					"begin select  SEQASSOCIATION.nextval into :new.ident_association from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  profileassociation_trigger before insert on  PROFILEASSOCIATION for each row " +
					"begin select  SEQPROFILEASSOCIATION.nextval into :new.ident_profileassociation from dual;end;";
			st.addBatch(sqlString);


			//Execute update
			batchRs = st.executeBatch();
			st.close();

			return 0;
		} catch (SQLException e)
		{
			// The whole schema is one batch, so when executeBatch throws, batchRs is still null
			// and only the exception is logged. Statements that ran before the failure stay,
			// because Oracle commits each DDL statement.
			logger.error("createDatabaseUserSchema - ", e);
			StringBuffer sb = new StringBuffer();
			if (batchRs != null)
			{
				for (int i = 0; i < batchRs.length; i++)
				{
					sb.append("index " + i + " result " + batchRs[i]);
					logger.error("index " + i + " result " + batchRs[i]);

				}
			}
			logger.error(sb.toString());
			return Errors.ERR_ORA_CREATE_USER_SCHEMA;
		}
	}

	/**
	 * Oracle upgrade that adds the task and association objects to an existing project schema: 5
	 * sequences, 6 tables, their foreign keys and 5 triggers, with the same definitions as in
	 * createDatabaseUserSchema. The foreign keys need ASPRO and PROFILS to exist already. Running
	 * it twice fails on the first CREATE SEQUENCE, and any failure returns 2007.
	 */
	public static int updateDatabaseUserSchema(Connection userConnection)
	{
		String sqlString = null;
		Statement st = null;
		int[] batchRs = null;
		try
		{
			st = userConnection.createStatement();
			//Oracle

			sqlString = "CREATE SEQUENCE SEQTASK   START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
 			st.addBatch(sqlString);
 			sqlString = "CREATE SEQUENCE SEQASSOCIATIONSET START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);
			sqlString = "CREATE SEQUENCE SEQTABLEASSOCIATION START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);
			sqlString = "CREATE SEQUENCE  SEQASSOCIATION  START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);
			sqlString = "CREATE SEQUENCE SEQPROFILEASSOCIATION   START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE TASK   (IDENT_TASK   INTEGER       NOT NULL, " +
					"NAME           VARCHAR2(255), " +
					"CONSTRAINT     PK_TASK    PRIMARY KEY (IDENT_TASK))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE ASSOCIATIONSET   (IDENT_ASSOCIATIONSET \t\tINTEGER       NOT NULL, " +
					"NAME \t\t\t\t\t\tVARCHAR2(255), " +
					"IDENT_TABLE \t\tINTEGER, " +
					"CONSTRAINT PK_ASSOCIATIONSET   PRIMARY KEY (IDENT_ASSOCIATIONSET))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE TABLEASSOCIATION   (IDENT_TABLEASSOCIATION   INTEGER       NOT NULL, " +
					"IDENT_ASSOCIATIONSET     INTEGER       NOT NULL, " +
					"IDENT_TABLE              INTEGER       NOT NULL, " +
					"ORDER_TABLE              INTEGER, " +
					"CONSTRAINT     PK_TABLEASSOCIATION    PRIMARY KEY (IDENT_TABLEASSOCIATION))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE MODELASSOCIATION   (IDENT_ASSOCIATIONSET \tINTEGER       NOT NULL, " +
					"IDENT_TASK \t\t    INTEGER  \t  NOT NULL)";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE ASSOCIATION   (IDENT_ASSOCIATION   \t\tINTEGER       NOT NULL, " +
					"IDENT_ASSOCIATIONSET    \tINTEGER       NOT NULL, " +
					"CONSTRAINT     \tPK_ASSOCIATION       PRIMARY KEY (IDENT_ASSOCIATION))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE PROFILEASSOCIATION   (IDENT_PROFILEASSOCIATION   INTEGER       NOT NULL, " +
					"IDENT_ASSOCIATION     \t INTEGER       NOT NULL, " +
					"IDENT_PROFILE     \t\t INTEGER       NOT NULL, " +
					"CONSTRAINT     \tPK_PROFILEASSOCIATION       PRIMARY KEY (IDENT_PROFILEASSOCIATION))";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE ASSOCIATION ADD CONSTRAINT FK_ASSOCIATIONSET " +
					"FOREIGN KEY (IDENT_ASSOCIATIONSET)  REFERENCES ASSOCIATIONSET  ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE TABLEASSOCIATION ADD CONSTRAINT FK_ASSOCIATIONSET1 " +
					"FOREIGN KEY (IDENT_ASSOCIATIONSET)  REFERENCES ASSOCIATIONSET  ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE TABLEASSOCIATION ADD CONSTRAINT FK_ASPRO " +
					"FOREIGN KEY (IDENT_TABLE)  REFERENCES ASPRO  ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE PROFILEASSOCIATION ADD CONSTRAINT FK_PROFILE " +
					"FOREIGN KEY (IDENT_PROFILE)  REFERENCES PROFILS  ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE PROFILEASSOCIATION ADD CONSTRAINT FK_ASSOCIATION " +
					"FOREIGN KEY (IDENT_ASSOCIATION)  REFERENCES ASSOCIATION  ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE MODELASSOCIATION ADD CONSTRAINT FK_MODELASSOCIATION " +
					" FOREIGN KEY (IDENT_ASSOCIATIONSET)  REFERENCES ASSOCIATIONSET  ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE MODELASSOCIATION ADD CONSTRAINT FK_IDENTTASK " +
					"FOREIGN KEY (IDENT_TASK)  REFERENCES TASK  ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "create trigger  task_trigger before insert on  TASK for each row " +
					"begin select  SEQTASK.nextval into :new.ident_task from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  associationset_trigger before insert on  ASSOCIATIONSET for each row " +
					"begin select  SEQASSOCIATIONSET.nextval into :new.ident_associationset from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  tableassociation_trigger before insert on  TABLEASSOCIATION for each row " +
					"begin select  SEQTABLEASSOCIATION.nextval into :new.ident_tableassociation from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  association_trigger before insert on  ASSOCIATION for each row " +
					"begin select  SEQASSOCIATION.nextval into :new.ident_association from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  profileassociation_trigger before insert on  PROFILEASSOCIATION for each row " +
					"begin select  SEQPROFILEASSOCIATION.nextval into :new.ident_profileassociation from dual;end;";
			st.addBatch(sqlString);

			//Execute update
			batchRs = st.executeBatch();
			st.close();

			return 0;
		} catch (SQLException e)
		{
			logger.error("createDatabaseUserSchema - ", e);
			StringBuffer sb = new StringBuffer();
			if (batchRs != null)
			{
				for (int i = 0; i < batchRs.length; i++)
				{
					sb.append("index " + i + " result " + batchRs[i]);
					logger.error("index " + i + " result " + batchRs[i]);
					System.out.println("index " + i + " result " + batchRs[i]);
				}
			}
			logger.error(sb.toString());
			return 2007;
		}
	}
	/**
	 * Switches all 16 project sequences to NOCACHE in one batch and returns 0, or 2007 if any
	 * ALTER fails. A schema from createDatabaseUserSchemaTest has only the first 11 sequences, as
	 * does one built before updateDatabaseUserSchema, so the batch fails on SEQTASK there.
	 */
	public static int updateDatabaseSequencesNoCache(Connection userConnection)
	{


		Statement st = null;
		int[] batchRs = null;
		try
		{
			st = userConnection.createStatement();
			String[] sequences = {"SEQNODE","SEQPROPERTY","SEQLINK","SEQASPRO","SEQPROFILS",
					"SEQREGISTERS", "SEQJOBS" , "SEQCOMMONS", "SEQPROCESS",
					"SEQASPROVIEW", "SEQVIEWREGISTER", "SEQTASK", "SEQASSOCIATIONSET",
					"SEQTABLEASSOCIATION", "SEQASSOCIATION","SEQPROFILEASSOCIATION"};
			for (String sequence : sequences) {
				st.addBatch("ALTER SEQUENCE " + sequence + " NOCACHE");
			}
			logger.info("Updating the sequences to not use cache");

			//Execute update
			batchRs = st.executeBatch();
			st.close();

			return 0;
		} catch (SQLException e)
		{
			e.printStackTrace();
			logger.error("Update Database Sequences to NOCACHE - ", e);
			StringBuffer sb = new StringBuffer();
			if (batchRs != null)
			{
				for (int i = 0; i < batchRs.length; i++)
				{
					sb.append("index " + i + " result " + batchRs[i]);
					logger.error("index " + i + " result " + batchRs[i]);
					System.out.println("index " + i + " result " + batchRs[i]);
				}
			}
			logger.error(sb.toString());
			return 2007;
		}
	}

	/**
	 * On Oracle it checks whether PROJECTS has a PARTITION column and adds it as INTEGER when
	 * missing. PostgreSQL connections are left untouched. A missing connection or a SQL error
	 * becomes an IOException.
	 */
	public static void checkProjectsTableStructure() throws IOException {
		Connection conn = DatabaseConnectionManager.instance().getMainConnection();
		if (conn == null) {
			throw new IOException("Cannot obtain database connection");
		}
		try {
			String dbType = DatabaseConnectionManager.instance().getMainConnectionParameters()
					.get(DatabaseConnectionManager.DATABASE_TYPE);
			if (dbType == null)
			{
				dbType = "Oracle"; //$NON-NLS-1$
			}

			// The names are passed in upper case because Oracle's data dictionary stores unquoted
			// identifiers that way. The schema pattern is the connected user, so only that user's
			// PROJECTS table is inspected.
			if (dbType.toLowerCase().equals("oracle")) {
				DatabaseMetaData meta = conn.getMetaData();
				String user = meta.getUserName();
				ResultSet rsColumns = meta.getColumns(null, user, "PROJECTS", "PARTITION");
				boolean foundPartitionColumn = rsColumns.next();
				if (!foundPartitionColumn) {
					Statement st = conn.createStatement();
					st.executeUpdate("ALTER TABLE PROJECTS" + " ADD PARTITION INTEGER");
					logger.info("Adding column 'PARTITION' to table 'PROJECTS'");
					st.close();
				}
			}
		} catch (SQLException e){
			logger.error("Error while checking projects table structure", e); //$NON-NLS-1$
			throw new IOException("Error while checking projects table structure");
		} finally {
			// The main connection obtained above is closed in every outcome, including after
			// success.
			try {
				conn.close();
			} catch (SQLException closeEx) {
				logger.error("Failed to close database connection", closeEx);
			}
		}
	}


	/**
	 * A reduced Oracle schema used by createDatabaseProjectTest. It has 11 sequences, no task or
	 * association tables, and a JOBS table without the START_LST and END_LST columns. Like the
	 * full builder, it runs as one batch with tables before foreign keys and triggers.
	 */
	private static int createDatabaseUserSchemaTest(Connection userConnection)
	{
		String sqlString = null;
		Statement st = null;
		int[] batchRs = null;
		try
		{
			st = userConnection.createStatement();
			//Oracle
			sqlString = "CREATE SEQUENCE SEQNODE     START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);
			sqlString = "CREATE SEQUENCE SEQPROPERTY     START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);
			sqlString = "CREATE SEQUENCE SEQLINK     START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);
			sqlString = "CREATE SEQUENCE SEQASPRO     START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);
			sqlString = "CREATE SEQUENCE SEQPROFILS   START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);
			sqlString = "CREATE SEQUENCE SEQREGISTERS START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);
			sqlString = "CREATE SEQUENCE SEQJOBS  START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);
			sqlString = "CREATE SEQUENCE SEQCOMMONS   START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);
			sqlString = "CREATE SEQUENCE SEQPROCESS   START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);
			sqlString = "CREATE SEQUENCE SEQASPROVIEW   START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);
			sqlString = "CREATE SEQUENCE SEQVIEWREGISTER   START WITH 1 INCREMENT BY 1 NOMAXVALUE NOCACHE";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE NODE     (ID    INTEGER       NOT NULL, " +
					"PARENTID    INTEGER     , " +
					"NAME     VARCHAR2(255) NOT NULL, " +
					"TYPE     VARCHAR2(255) NOT NULL, " +
					"CONSTRAINT    PK_NODE      PRIMARY KEY (ID))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE PROPERTY     (ID    INTEGER       NOT NULL, " +
					"PARENTID    INTEGER       NOT NULL, " +
					"NAME     VARCHAR2(255) NOT NULL, " +
					"VALUE     VARCHAR2(255) , " +
					"UNIT     VARCHAR2(255) NOT NULL, " +
					"CLASS     VARCHAR2(255) NOT NULL, " +
					"CONSTRAINT    PK_PROPERTY      PRIMARY KEY (ID))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE LINK     (ID    INTEGER       NOT NULL, " +
					"PARENTID    INTEGER       NOT NULL, " +
					"FROMID     INTEGER NOT NULL, " +
					"TOID     INTEGER NOT NULL, " +
					"TYPE     VARCHAR2(255) NOT NULL, " +
					"CONSTRAINT    PK_LINK      PRIMARY KEY (ID))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE ASPRO     (IDENT_TABLE    INTEGER       NOT NULL, " +
					"NAME           VARCHAR2(255) NOT NULL, " +
					"CONSTRAINT    PK_AS      PRIMARY KEY (IDENT_TABLE))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE ASPROVIEW     (IDENT_VIEW    INTEGER       NOT NULL, " +
					"IDENT_TABLE    INTEGER       NOT NULL, " +
					"NAME           VARCHAR2(255) NOT NULL, " +
					"CONSTRAINT    PK_VIEW     PRIMARY KEY (IDENT_VIEW))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE VIEWREGISTER     (IDENT         INTEGER       NOT NULL, " +
					"IDENT_VIEW    INTEGER       NOT NULL, " +
					"IDENT_REGISTER    INTEGER       NOT NULL, " +
					"CONSTRAINT    PK_VIEWREGISTER   PRIMARY KEY (IDENT))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE PROFILS   (IDENT_PROFILE  INTEGER       NOT NULL, " +
					"IDENT_TABLE    INTEGER       NOT NULL, " +
					"NAME           VARCHAR2(255), " +
					"CONSTRAINT     PK_PROFS    PRIMARY KEY (IDENT_PROFILE))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE REGISTERS (IDENT_REGISTER INTEGER       NOT NULL, " +
					"IDENT_TABLE    INTEGER       NOT NULL, " +
					"NAME           VARCHAR2(255) NOT NULL, " +
					"DESCRIPTION    VARCHAR2(2000), " +
					"CONSTRAINT     PK_REGS  PRIMARY KEY (IDENT_REGISTER))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE GVALUES    (IDENT_PROFILE  INTEGER       NOT NULL, " +
					"IDENT_REGISTER INTEGER       NOT NULL, " +
					"IDENT_TABLE    INTEGER       NOT NULL, " +
					"VALUE          VARCHAR2(255), " +
					"CONSTRAINT     PK_VALS     PRIMARY KEY (IDENT_PROFILE, IDENT_REGISTER))";
			st.addBatch(sqlString);


			sqlString = "CREATE TABLE COMMONS   (IDENT_COMMON   INTEGER       NOT NULL, " +
					"IDENT_TABLE    INTEGER       NOT NULL, " +
					"NAME           VARCHAR2(255), " +
					"DESCRIPTION    VARCHAR2(2000), " +
					"VALUE          VARCHAR2(255), " +
					"CATEGORY       VARCHAR2(255), " +
					"CONSTRAINT     PK_COMS    PRIMARY KEY (IDENT_COMMON))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE PROCESS   (IDENT_PROCESS   INTEGER       NOT NULL, " +
					"NAME           VARCHAR2(255), " +
					"CONSTRAINT     PK_PROC    PRIMARY KEY (IDENT_PROCESS))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE JOBS      (IDENT_JOB      \tINTEGER       NOT NULL, " +
					"IDENT_PROCESS  \tINTEGER, " +
					"IDENT_PROFILE  \tINTEGER, " +
					"PROFILE_NAME   \tVARCHAR2(500), " +
					"MODELE_NAME    \tVARCHAR2(200), " +
					"GEODESK_USER   \tVARCHAR2(50), " +
					"JOB_NAME       \tVARCHAR2(255), " +
					"JOB_NUMBER \t\tINTEGER     \tNOT NULL, " +
					"JOB_RUNNUMBER     INTEGER     \tNOT NULL, " +
					"JOB_START      \tDATE, " +
					"JOB_END        \tDATE, " +
					"LIST_NAME       \tVARCHAR2(500), " +
					"STATUS_LIST    \tVARCHAR2(20), " +
					"STATUS_EXEC    \tVARCHAR2(50), " +
					"STATUS_POST    \tVARCHAR2(200), " +
					"STATUS_ASPRO   \tVARCHAR2(200), " +
					"STATUS_MASPRO  \tVARCHAR2(200), " +
					"COMMENTS       \tVARCHAR2(2000), " +
					"CONSTRAINT     \tPK_JOBS       PRIMARY KEY (IDENT_JOB))";
			st.addBatch(sqlString);

			sqlString = "CREATE TABLE INFO      (IDENT_PROFILE  INTEGER       NOT NULL, " +
					"IDENT_REGISTER INTEGER       NOT NULL, " +
					"VAL            VARCHAR2(255), " +
					"TYPE_CHANGE    VARCHAR2(10), " +
					"DATE_CHANGE    DATE, " +
					"CONSTRAINT     PK_INFO       PRIMARY KEY (IDENT_PROFILE, IDENT_REGISTER))";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  PROPERTY ADD CONSTRAINT  FK_PROPERTY "
					+ "FOREIGN KEY (PARENTID) REFERENCES  NODE ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  LINK ADD CONSTRAINT  FK_LINK "
					+ "FOREIGN KEY (PARENTID) REFERENCES  NODE ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  ASPROVIEW ADD CONSTRAINT  FK_VIEW_TABS "
					+ "FOREIGN KEY (IDENT_TABLE) REFERENCES  ASPRO ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  VIEWREGISTER ADD CONSTRAINT  FK_VIEWREGISTER_VIEW "
					+ "FOREIGN KEY (IDENT_VIEW) REFERENCES  ASPROVIEW ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  GVALUES ADD CONSTRAINT  FK_VALS_TABS FOREIGN KEY (IDENT_TABLE) "
					+ "REFERENCES  ASPRO ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE PROFILS ADD CONSTRAINT FK_PROFS_AS FOREIGN KEY (IDENT_TABLE) " +
					"   REFERENCES ASPRO     ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  REGISTERS ADD CONSTRAINT  FK_REGS_AS FOREIGN KEY (IDENT_TABLE) " +
					"   REFERENCES  ASPRO     ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  GVALUES ADD CONSTRAINT  FK_VALS_REGS FOREIGN KEY (IDENT_REGISTER) "
					+ "REFERENCES  REGISTERS ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  GVALUES ADD CONSTRAINT  FK_VALS_PROFS FOREIGN KEY (IDENT_PROFILE)  " +
					"REFERENCES  PROFILS   ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  COMMONS ADD CONSTRAINT  FK_COMS_ASPRO FOREIGN KEY (IDENT_TABLE) "
					+ "   REFERENCES  ASPRO     ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE JOBS ADD CONSTRAINT FK_PROFS FOREIGN KEY (IDENT_PROFILE)  " +
					"REFERENCES PROFILS  ON DELETE SET NULL";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE JOBS ADD CONSTRAINT FK_PROC FOREIGN KEY (IDENT_PROCESS)  "
					+ "REFERENCES PROCESS  ON DELETE SET NULL";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  INFO ADD CONSTRAINT  FK_INFO_REGS FOREIGN KEY (IDENT_REGISTER) " +
					"REFERENCES  REGISTERS ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "ALTER  TABLE  INFO ADD CONSTRAINT  FK_INFO_PROFS FOREIGN KEY (IDENT_PROFILE)  " +
					"REFERENCES  PROFILS   ON DELETE CASCADE";
			st.addBatch(sqlString);

			sqlString = "create trigger  node_trigger before insert on  NODE for each row " +
					"begin select  SEQNODE.nextval   into :new.id from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  property_trigger before insert on  PROPERTY for each row " +
					"begin select  SEQPROPERTY.nextval   into :new.id from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  link_trigger before insert on  LINK for each row " +
					"begin select  SEQLINK.nextval   into :new.id from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  asproview_trigger before insert on  ASPROVIEW for each row " +
					"begin select  SEQASPROVIEW.nextval   into :new.ident_view from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  viewregister_trigger before insert on  VIEWREGISTER for each row " +
					"begin select  SEQVIEWREGISTER.nextval   into :new.ident from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  aspro_trigger before insert on  ASPRO for each row " +
					"begin select  SEQASPRO.nextval   into :new.ident_table from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  profils_trigger before insert on  PROFILS for each row " +
					"begin select  SEQPROFILS.nextval into :new.ident_profile from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  registers_trigger before insert on  REGISTERS for each row " +
					"begin select  SEQREGISTERS.nextval into :new.ident_register from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  jobs_trigger before insert on  JOBS for each row " +
					"begin select  SEQJOBS.nextval    into :new.ident_job from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  process_trigger before insert on  PROCESS for each row " +
					"begin select  SEQPROCESS.nextval    into :new.ident_process from dual;end;";
			st.addBatch(sqlString);

			sqlString = "create trigger  commons_trigger before insert on  COMMONS for each row " +
					"begin select  SEQCOMMONS.nextval into :new.ident_common from dual;end;";
			st.addBatch(sqlString);

			//Execute update
			batchRs = st.executeBatch();
			st.close();

			return 0;
		} catch (SQLException e)
		{
			logger.error("createDatabaseUserSchema - ", e);
			StringBuffer sb = new StringBuffer();
			if (batchRs != null)
			{
				for (int i = 0; i < batchRs.length; i++)
				{
					sb.append("index " + i + " result " + batchRs[i]);
					logger.error("index " + i + " result " + batchRs[i]);
				}
			}
			logger.error(sb.toString());
			return Errors.ERR_ORA_CREATE_USER_SCHEMA;
		}
	}
	/**
	 * Creates a single XML table with an integer key and a CLOB body. There is no sequence or
	 * trigger, so inserts must supply ID themselves. It is reached through
	 * createDatabaseProjectFromV1, and dropTmpXml removes the table again.
	 */
	private static int createXMLSchema (Connection userConnection)
	{
		String sqlString = null;
		Statement st = null;
		int[] batchRs = null;
		try
		{
			st = userConnection.createStatement();
			sqlString = "CREATE TABLE XML       (ID             INTEGER       NOT NULL, "
					+ "XML CLOB NOT NULL, "
					+ "CONSTRAINT     PK_XML       PRIMARY KEY (ID))";
			st.addBatch(sqlString);

			//Execute update
			batchRs = st.executeBatch();
			st.close();

			return 0;
		} catch (SQLException e)
		{
			logger.error("createXMLSchema - ", e);
			StringBuffer sb = new StringBuffer();
			if (batchRs != null)
			{
				for (int i = 0; i < batchRs.length; i++)
				{
					sb.append("index " + i + " result " + batchRs[i]);
					logger.error("index " + i + " result " + batchRs[i]);
				}
			}
			logger.error(sb.toString());
			return Errors.ERR_ORA_CREATE_USER_SCHEMA;
		}

	}


	/**
	 * Collects the value of every Property row named 'path', skipping null values. It returns an
	 * empty list when there are none and null when the query fails.
	 */
	public static List<String> getPathsForProject(Connection connection)
	{
		try
		{
			ArrayList<String> paths = new ArrayList<String>();
			String sqlString = "select value from Property where name='path'";
			PreparedStatement ps = connection
					.prepareStatement(sqlString);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				String path = rs.getString(1);
				if (path != null)
					paths.add(path);
			}
			rs.close();
			ps.close();
			return paths;
		} catch (SQLException e)
		{
			logger.error("getPathsForProject", e);
			return null;
		}
	}

	/**
	 * Rewrites stored paths by replacing the first occurrence of source with target. For example,
	 * with working directory "/home/app", source "data" and target "new", the stored
	 * "/home/app/data/run1" becomes "/home/app/new/run1". Returns 0, or 2003 after a rollback on
	 * Oracle.
	 */
	public static int updatePathsForProject(Connection connection, String source,
			String target) throws SQLException
	{
		// Both arguments are turned into absolute paths against the JVM's working directory, so
		// relative arguments only match stored paths recorded in that absolute form.
		source = (new File(source)).getAbsolutePath();
		target = (new File(target)).getAbsolutePath();
		PreparedStatement st = null;
		int status = 0;
		// Read before the try: a failed read yields null, which the check below treats like an
		// empty list, so nothing is updated and 0 is returned.
		List<String> pathsForProject = getPathsForProject(connection);
		String dbType = DatabaseConnectionManager.instance().getMainConnectionParameters()
				  .get(DatabaseConnectionManager.DATABASE_TYPE);
		boolean isPg = false;
		if (dbType == null) {
			dbType = "Oracle"; //$NON-NLS-1$
		}
		if(dbType.equalsIgnoreCase("postgresql"))
			isPg = true;
		try
		{
			if(pathsForProject != null && pathsForProject.size() > 0){
				// Each row is found by its old value, so rows sharing one value are all rewritten
				// together. Paths that do not contain source come out unchanged and are written
				// back as they are.
				String sqlString = "Update Property SET value =? where value =? and name='path'";
				st = connection.prepareStatement(sqlString);
				for (String path : pathsForProject)
				{
					// paths are replaced literally, not as regular expressions
					String newPath = path.replaceFirst(Pattern.quote(source), Matcher.quoteReplacement(target));
					st.setString(1, newPath);
					st.setString(2, path);
					st.addBatch();
				}
				st.executeBatch();
				// Only Oracle connections are committed or rolled back here; on PostgreSQL the
				// connection's own commit mode decides.
				if(!isPg)
				{
					connection.commit();
				}
				st.close();
			}
			return status;
		} catch (SQLException e)
		{
			logger.error("updatePathsForProject", e);
			status = 2003;
			if(!isPg)
				connection.rollback();
			if (st != null)
				st.close();
			return status;
		}

	}
}
