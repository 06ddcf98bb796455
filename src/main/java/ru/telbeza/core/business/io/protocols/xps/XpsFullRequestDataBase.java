package ru.telbeza.core.business.io.protocols.xps;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * Static helpers that build, bind and run the XPS catalogue queries. Each one returns a
 * PreparedStatement that has already been executed, or null after logging when preparing, binding
 * or executing fails. The result of executeQuery is discarded, so a caller reads the rows through
 * getResultSet on the returned statement.
 */
public class XpsFullRequestDataBase {

	/**
	 * Java logger for this class.
	 */
	private static final Logger LOGGER = Logger.getLogger(XpsFullRequestDataBase.class);

	/**
	 * Lists type, version, ident, domain, kind and name of the tables with imported data ('Y') for
	 * the given formats. Formats whose group ID is "HZ" get their own select, joined by a union. A
	 * null version or ident drops that filter. Returns null for a null or empty format array, and
	 * an empty array also sets progress to 0.7.
	 */
	static PreparedStatement getXpsFullDatabaseDataForTypes(Connection connectionBase, IOFormat[] ioFormats, String version, String ident,
	        Status status) {
		// Verification du tableau de formats
		if (ioFormats == null) {
			return null;
		}
		boolean withVersion = false;
		boolean withIdent = false;
		int i = 0;
		int f = 0;
		int index = 1;
		IOFormat format = null;
		int nbFormat = ioFormats.length;
		// chargement des informations de version et identification
		if (version != null) {
			withVersion = true;
		}
		if (ident != null) {
			withIdent = true;
		}
		// pas de formats
		if (nbFormat <= 0) {
			status.setProgress(0.7f);
			return null;
		}
		// existence de la ref horizontale
		boolean isHorizon = true;

		// Construction de la requete d ouverture en fonction de l existence des
		// chaines de version et identification
		// et de la presence ou non de formats de reference horizontale
		StringBuffer selectSQL = new StringBuffer();
		// The first select is built only when at least one format is not "HZ". For example, [HZ]
		// or [HZ, HZ] builds only the second select, while [A, HZ] builds both.
		if (XpsRequestDataBase.hasMtFormat(ioFormats)) {
			isHorizon = false;
			// isHorizon starts false here and the loop sets it again, so the second select is
			// added only when an "HZ" format is actually present.
			selectSQL.append("select distinct v.type, version, ident, t.domain, t.type attkind, t.name from versions v, tables t, tabidents ti, idents i ");
			selectSQL.append("where (");
			for (i = 0; i < nbFormat; i++) {

				format = ioFormats[i];
				if (format.getGroupID().equals("HZ")) {
					isHorizon = true;
				} else {
					// Only non-"HZ" formats add a placeholder. Their order here must match the
					// order of the setString calls in the binding loop further down.
					selectSQL.append("(v.type = ?)");
					if (i < nbFormat - 1) {
						selectSQL.append(" or ");
					}
				}

			}

			// verify if last caracter ffor all formats in selection is the end
			// of block condition else migth be or short after
			// and we delete it
			if (selectSQL.charAt(selectSQL.length() - 1) != ')') {
				// When the last format is "HZ", the previous non-"HZ" entry has already written a
				// trailing " or ". Those 4 characters are removed. For example, [A, HZ] gives
				// "(v.type = ?) or ", which is cut back to "(v.type = ?)".
				selectSQL.delete(selectSQL.length() - 4, selectSQL.length());
			}

			selectSQL.append(")");
			if (withVersion) {
				selectSQL.append(" and version = ?");
			}
			if (withIdent) {
				selectSQL.append(" and ident = ?");
			}
			selectSQL.append(" and v.versid = t.versid ");
			selectSQL.append("and t.tablid = ti.tablid and ti.impdata = 'Y' and ti.idenid = i.idenid ");
		}
		if (isHorizon) {
			// Un autre requete si presence d un codage horizontal afin de
			// rendre les identifiants obligatoires

			if (selectSQL.length() > 0) {
				selectSQL.append(" union ");
			}
			selectSQL.append("select distinct v.type, version, ident, t.domain, t.type attkind, t.name from versions v, tables t, tabidents ti, idents i ");
			selectSQL.append("where (");
			// Only the first "HZ" format is used; any later "HZ" entries add no placeholder.
			for (i = 0; i < nbFormat; i++) {

				format = ioFormats[i];
				if (format.getGroupID().equals("HZ")) {
					selectSQL.append("(v.type = ?)");
					break;
				}

			}

			selectSQL.append(") ");
			if (withVersion) {
				selectSQL.append("and version = ? ");
			}
			if (withIdent) {
				selectSQL.append(" and ident = ?");
			}
			selectSQL.append("and v.versid = t.versid ");
			selectSQL.append("and t.tablid = ti.tablid and ti.impdata = 'Y' and ti.idenid = i.idenid ");

		}
		// Columns 1 to 3 (type, version, ident) order the rows. Callers that group rows by these
		// keys depend on this order.
		selectSQL.append("order by 1, 2, 3");
		LOGGER.debug(selectSQL);

		PreparedStatement preStat = null;
		try {
			preStat = connectionBase.prepareStatement(selectSQL.toString());

			// laod de informations dans la requete
			isHorizon = false;
			for (i = 0; i < nbFormat; i++) {

				format = ioFormats[i];
				if (format.getGroupID().equals("HZ")) {
					isHorizon = true;
				} else {
					try {
						preStat.setString(index, format.getName());
						index++;
					} catch (SQLException e) {
						LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : " + format.getName(), e);
						return null;
					}
				}

			}

			if ((withVersion) && XpsRequestDataBase.hasMtFormat(ioFormats)) {
				try {
					preStat.setString(index, version);
					index++;
				} catch (SQLException e) {
					LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : " + version, e);
					return null;
				}
			}

			if ((withIdent) && XpsRequestDataBase.hasMtFormat(ioFormats)) {
				try {
					preStat.setString(index, ident);
					index++;
				} catch (SQLException e) {
					LOGGER.error("Cannot set ident in the request:\n" + selectSQL + "\nparameter : " + ident, e);
					status.setShortMsg("XPS error: " + e.getMessage());
					return null;
				}
			}

			// The "HZ" parameters come after all the placeholders of the first select, because the
			// union part is appended last.
			if (isHorizon) {
				for (f = 0; f < nbFormat; f++) {

					format = ioFormats[f];
					if (format.getGroupID().equals("HZ")) {
						try {

							preStat.setString(index, format.getName());
							index++;
						} catch (SQLException e) {
							LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : " + format.getName(), e);
							return null;
						}
						// Stop at the first "HZ" format, the same way the SQL builder does. This
						// keeps the parameter count equal to the placeholder count.
						break;
					}
				}

				if (withVersion) {
					try {
						preStat.setString(index, version);
						index++;
					} catch (SQLException e) {
						LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : " + version, e);
						return null;
					}
				}
				if (withIdent) {
					try {
						preStat.setString(index, ident);
						index++;
					} catch (SQLException e) {
						LOGGER.error("Cannot set ident in the request:\n" + selectSQL + "\nparameter : " + ident, e);
						status.setShortMsg("XPS error: " + e.getMessage());
						return null;
					}
				}

			}

			// Progress 0.4 marks that binding is done and the query is about to run.
			status.setProgress(0.4f);

			try {
				preStat.executeQuery();
			} catch (SQLException e) {
				LOGGER.error("Cannot get version, ident from database", e);
				return null;
			}

		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement with the request:\n" + selectSQL, e);
			return null;
		}

		return preStat;
	}

	/**
	 * Same as getXpsFullDatabaseDataForTypes, but goes through the view tables (viewtables,
	 * viewtablist). It returns the view's domain, xpstype and name, except that the "HZ" union
	 * part takes its name from the underlying table (t.name). The placeholder and binding rules
	 * are the same: non-"HZ" formats first, then the first "HZ" format.
	 */
	static PreparedStatement getXpsFullDatabaseDataViewForTypes(Connection connectionBase, IOFormat[] ioFormats, String version,
	        String ident, Status status) {
		// Verification du tableau de formats
		if (ioFormats == null) {
			return null;
		}
		boolean withVersion = false;
		boolean withIdent = false;
		int i = 0;
		int f = 0;
		int index = 1;
		IOFormat format = null;
		int nbFormat = ioFormats.length;
		// chargement des informations de version et identification
		if (version != null) {
			withVersion = true;
		}
		if (ident != null) {
			withIdent = true;
		}
		// pas de formats
		if (nbFormat <= 0) {
			status.setProgress(0.7f);
			return null;
		}
		// existence de la ref horizontale
		boolean isHorizon = true;

		// Construction de la requete d ouverture en fonction de l existence des
		// chaines de version et identification
		// et de la presence ou non de formats de reference horizontale
		StringBuffer selectSQL = new StringBuffer();
		// The first select is skipped when every format is "HZ".
		if (XpsRequestDataBase.hasMtFormat(ioFormats)) {
			isHorizon = false;
			selectSQL.append("select distinct v.type, version, ident, vt.domain, vt.xpstype attkind, vt.name from versions v, viewtables vt, viewtablist vl, tables t, tabidents ti, idents i ");
			selectSQL.append("where (");
			for (i = 0; i < nbFormat; i++) {

				format = ioFormats[i];
				if (format.getGroupID().equals("HZ")) {
					isHorizon = true;
				} else {
					selectSQL.append("(v.type = ?)");
					if (i < nbFormat - 1) {
						selectSQL.append(" or ");
					}
				}

			}

			// verify if last caracter ffor all formats in selection is the end
			// of block condition else migth be or short after
			// and we delete it
			if (selectSQL.charAt(selectSQL.length() - 1) != ')') {
				// Removes the trailing " or " (4 characters) that remains when the last format is
				// "HZ".
				selectSQL.delete(selectSQL.length() - 4, selectSQL.length());
			}

			selectSQL.append(")");
			if (withVersion) {
				selectSQL.append(" and version = ?");
			}
			if (withIdent) {
				selectSQL.append(" and ident = ?");
			}
			selectSQL.append(" and v.versid = vt.versid ");
			selectSQL.append("and vt.viewid = vl.viewid and vl.tablid = t.tablid and t.tablid = ti.tablid and ti.impdata = 'Y' and ti.idenid = i.idenid ");
		}
		if (isHorizon) {
			// Un autre requete si presence d un codage horizontal afin de
			// rendre les identifiants obligatoires

			if (selectSQL.length() > 0) {
				selectSQL.append(" union ");
			}
			selectSQL.append("select distinct v.type, version, ident, vt.domain, vt.xpstype attkind, t.name from versions v, viewtables vt, viewtablist vl, tables t, tabidents ti, idents i ");
			selectSQL.append("where (");
			for (i = 0; i < nbFormat; i++) {

				format = ioFormats[i];
				if (format.getGroupID().equals("HZ")) {
					// Only the first "HZ" format adds a placeholder; the binding loop below uses
					// the same break.
					selectSQL.append("(v.type = ?)");
					break;
				}

			}

			selectSQL.append(") ");
			if (withVersion) {
				selectSQL.append("and version = ? ");
			}
			if (withIdent) {
				selectSQL.append(" and ident = ?");
			}
			selectSQL.append("and v.versid = vt.versid ");
			selectSQL.append("and vt.viewid = vl.viewid and vl.tablid = t.tablid and t.tablid = ti.tablid and ti.impdata = 'Y' and ti.idenid = i.idenid ");

		}
		selectSQL.append("order by 1, 2, 3");
		LOGGER.debug(selectSQL);

		PreparedStatement preStat = null;
		try {
			preStat = connectionBase.prepareStatement(selectSQL.toString());

			// laod de informations dans la requete
			isHorizon = false;
			for (i = 0; i < nbFormat; i++) {

				format = ioFormats[i];
				if (format.getGroupID().equals("HZ")) {
					isHorizon = true;
				} else {
					try {
						preStat.setString(index, format.getName());
						index++;
					} catch (SQLException e) {
						LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : " + format.getName(), e);
						return null;
					}
				}

			}

			if ((withVersion) && XpsRequestDataBase.hasMtFormat(ioFormats)) {
				try {
					preStat.setString(index, version);
					index++;
				} catch (SQLException e) {
					LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : " + version, e);
					return null;
				}
			}

			if ((withIdent) && XpsRequestDataBase.hasMtFormat(ioFormats)) {
				try {
					preStat.setString(index, ident);
					index++;
				} catch (SQLException e) {
					LOGGER.error("Cannot set ident in the request:\n" + selectSQL + "\nparameter : " + ident, e);
					status.setShortMsg("XPS error: " + e.getMessage());
					return null;
				}
			}

			// The union part's parameters are bound after those of the first select, matching
			// their order in the SQL text.
			if (isHorizon) {
				for (f = 0; f < nbFormat; f++) {

					format = ioFormats[f];
					if (format.getGroupID().equals("HZ")) {
						try {

							preStat.setString(index, format.getName());
							index++;
						} catch (SQLException e) {
							LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : " + format.getName(), e);
							return null;
						}
						break;
					}
				}

				if (withVersion) {
					try {
						preStat.setString(index, version);
						index++;
					} catch (SQLException e) {
						LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : " + version, e);
						return null;
					}
				}
				if (withIdent) {
					try {
						preStat.setString(index, ident);
						index++;
					} catch (SQLException e) {
						LOGGER.error("Cannot set ident in the request:\n" + selectSQL + "\nparameter : " + ident, e);
						status.setShortMsg("XPS error: " + e.getMessage());
						return null;
					}
				}

			}

			status.setProgress(0.4f);

			try {
				preStat.executeQuery();
			} catch (SQLException e) {
				LOGGER.error("Cannot get version, ident from database", e);
				return null;
			}

		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
			return null;
		}

		return preStat;
	}

	/**
	 * Like getXpsFullDatabaseDataForTypes, but also returns row count, creation and update user,
	 * client and time, and total size from tabidents. There is no "distinct", so every matching
	 * tabidents row is returned. The executed statement is wrapped in an XPSStatement; null is
	 * returned on any failure.
	 */
	public static XPSStatement getXpsFullDatabaseCompleteDataForTypes(Connection connectionBase, IOFormat[] ioFormats, String version,
	        String ident, Status status) {

		// Verification du tableau de formats
		if (ioFormats == null) {
			return null;
		}
		boolean withVersion = false;
		boolean withIdent = false;
		int i = 0;
		int f = 0;
		int index = 1;
		IOFormat format = null;
		int nbFormat = ioFormats.length;
		// chargement des informations de version et identification
		if (version != null) {
			withVersion = true;
		}
		if (ident != null) {
			withIdent = true;
		}
		// pas de formats
		if (nbFormat <= 0) {
			status.setProgress(0.7f);
			return null;
		}
		// existence de la ref horizontale
		boolean isHorizon = true;

		// Construction de la requete d ouverture en fonction de l existence des
		// chaines de version et identification
		// et de la presence ou non de formats de reference horizontale
		StringBuffer selectSQL = new StringBuffer();
		// When every format is "HZ", this select is skipped and only the union part below is built.
		if (XpsRequestDataBase.hasMtFormat(ioFormats)) {
			isHorizon = false;
			selectSQL.append("select v.type, version, ident, t.domain, t.type attkind, t.name, ti.nrows rowCount, ti.cuser, ti.cclient, ti.ctime, ti.uuser, ti.uclient, ti.utime, ti.tbsze totalSize from versions v, tables t, tabidents ti, idents i ");
			selectSQL.append("where (");
			for (i = 0; i < nbFormat; i++) {

				format = ioFormats[i];
				if (format.getGroupID().equals("HZ")) {
					isHorizon = true;
				} else {
					selectSQL.append("(v.type = ?)");
					if (i < nbFormat - 1) {
						selectSQL.append(" or ");
					}
				}

			}

			// verify if last caracter ffor all formats in selection is the end
			// of block condition else migth be or short after
			// and we delete it
			if (selectSQL.charAt(selectSQL.length() - 1) != ')') {
				// Removes the " or " left after the last non-"HZ" format when an "HZ" format
				// closes the array.
				selectSQL.delete(selectSQL.length() - 4, selectSQL.length());
			}

			selectSQL.append(")");
			if (withVersion) {
				selectSQL.append(" and version = ?");
			}
			if (withIdent) {
				selectSQL.append(" and ident = ?");
			}
			selectSQL.append(" and v.versid = t.versid ");
			selectSQL.append("and t.tablid = ti.tablid and ti.impdata = 'Y' and ti.idenid = i.idenid ");
		}
		if (isHorizon) {
			// Un autre requete si presence d un codage horizontal afin de
			// rendre les identifiants obligatoires

			if (selectSQL.length() > 0) {
				selectSQL.append(" union ");
			}
			selectSQL.append("select v.type, version, ident, t.domain, t.type attkind, t.name, ti.nrows rowCount, ti.cuser, ti.cclient, ti.ctime, ti.uuser, ti.uclient, ti.utime, ti.tbsze totalSize from versions v, tables t, tabidents ti, idents i ");
			selectSQL.append("where (");
			for (i = 0; i < nbFormat; i++) {

				format = ioFormats[i];
				if (format.getGroupID().equals("HZ")) {
					// Only the first "HZ" format is placed in the union part.
					selectSQL.append("(v.type = ?)");
					break;
				}

			}

			selectSQL.append(") ");
			if (withVersion) {
				selectSQL.append("and version = ? ");
			}
			if (withIdent) {
				selectSQL.append(" and ident = ? ");
			}
			selectSQL.append("and v.versid = t.versid ");
			selectSQL.append("and t.tablid = ti.tablid and ti.impdata = 'Y' and ti.idenid = i.idenid ");

		}
		selectSQL.append("order by 1, 2, 3");
		LOGGER.debug(selectSQL);

		PreparedStatement preStat = null;
		try {
			// HOLD_CURSORS_OVER_COMMIT keeps the result set open if the connection commits while
			// the caller is still reading it. The cursor is forward-only and read-only.
			preStat = connectionBase.prepareStatement(selectSQL.toString(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
			        ResultSet.HOLD_CURSORS_OVER_COMMIT);

			// laod de informations dans la requete
			isHorizon = false;
			for (i = 0; i < nbFormat; i++) {

				format = ioFormats[i];
				if (format.getGroupID().equals("HZ")) {
					isHorizon = true;
				} else {
					try {
						preStat.setString(index, format.getName());
						index++;
					} catch (SQLException e) {
						LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : " + format.getName(), e);
						return null;
					}
				}

			}

			if ((withVersion) && XpsRequestDataBase.hasMtFormat(ioFormats)) {
				try {
					preStat.setString(index, version);
					index++;
				} catch (SQLException e) {
					LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : " + version, e);
					return null;
				}
			}

			if ((withIdent) && XpsRequestDataBase.hasMtFormat(ioFormats)) {
				try {
					preStat.setString(index, ident);
					index++;
				} catch (SQLException e) {
					LOGGER.error("Cannot set ident in the request:\n" + selectSQL + "\nparameter : " + ident, e);
					status.setShortMsg("XPS error: " + e.getMessage());
					return null;
				}
			}

			if (isHorizon) {
				for (f = 0; f < nbFormat; f++) {

					format = ioFormats[f];
					if (format.getGroupID().equals("HZ")) {
						try {

							preStat.setString(index, format.getName());
							index++;
						} catch (SQLException e) {
							LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : " + format.getName(), e);
							return null;
						}
						// Binds only the first "HZ" format, the same one the SQL builder used.
						break;
					}
				}

				if (withVersion) {
					try {
						preStat.setString(index, version);
						index++;
					} catch (SQLException e) {
						LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : " + version, e);
						return null;
					}
				}
				if (withIdent) {
					try {
						preStat.setString(index, ident);
						index++;
					} catch (SQLException e) {
						LOGGER.error("Cannot set ident in the request:\n" + selectSQL + "\nparameter : " + ident, e);
						status.setShortMsg("XPS error: " + e.getMessage());
						return null;
					}
				}

			}

			status.setProgress(0.4f);

			try {
				preStat.executeQuery();
			} catch (SQLException e) {
				LOGGER.error("Cannot get version, ident from database", e);
				return null;
			}

			// The statement is wrapped only after executeQuery succeeds, so a returned
			// XPSStatement always has a result to read.
			return new XPSStatement(preStat);

		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
			return null;
		}
	}

	/**
	 * Lists views for the given formats, keeping only views whose tables are all imported. Unlike
	 * the other format methods, "HZ" formats get no special treatment: every format adds a
	 * placeholder and is bound in array order, followed by version and then ident when they are
	 * not null.
	 */
	public static XPSStatement getXpsFullDatabaseCompleteDataViewForTypes(Connection connectionBase, IOFormat[] ioFormats,
	        String version, String ident, Status status) {
		// Verification du tableau de formats
		if (ioFormats == null) {
			return null;
		}
		boolean withVersion = false;
		boolean withIdent = false;
		int i = 0;
		int index = 1;
		IOFormat format = null;
		int nbFormat = ioFormats.length;
		// chargement des informations de version et identification
		if (version != null) {
			withVersion = true;
		}
		if (ident != null) {
			withIdent = true;
		}
		// pas de formats
		if (nbFormat <= 0) {
			status.setProgress(0.7f);
			return null;
		}

		// Construction de la requete d ouverture en fonction de l existence des
		// chaines de version et identification
		// et de la presence ou non de formats de reference horizontale
		// rajout d'une requete pour verifier que toutes les tables soient
		// importees pour les vues avec plus d'une table
		StringBuffer selectSQL = new StringBuffer();
		// select
		selectSQL.append("select type, version, ident, domain, attkind, name from ");
		// The inner query groups by view and counts the joined imported table rows. The HAVING
		// clause below keeps a view only when that count equals vt.nbtab. For example, a view with
		// nbtab 3 and only 2 imported tables is dropped.
		selectSQL.append("(select  v.type, v.version, i.ident, t.domain, vt.nbtab, vt.xpstype attkind, vt.name, count(*) from versions v, viewtables vt, viewtablist vl, tables t, tabidents ti, idents i ");
		selectSQL.append("where (");
		for (i = 0; i < nbFormat; i++) {
			selectSQL.append("(v.type = ?)");
			if (i < nbFormat - 1) {
				selectSQL.append(" or ");
			}
		}
		// verify if last caracter ffor all formats in selection is the end of
		// block condition else migth be or short after
		// and we delete it
		if (selectSQL.charAt(selectSQL.length() - 1) != ')') {
			// Every format appends a ")" placeholder here, so this trim applies only if the loop
			// ends on " or ", which cannot happen for a non-empty array.
			selectSQL.delete(selectSQL.length() - 4, selectSQL.length());
		}
		selectSQL.append(")");
		if (withVersion) {
			selectSQL.append(" and version = ?");
		}
		if (withIdent) {
			selectSQL.append(" and ident = ?");
		}
		selectSQL.append(" and v.versid = vt.versid ");
		selectSQL.append("and vt.viewid = vl.viewid and vl.tablid = t.tablid and t.tablid = ti.tablid and ti.impdata = 'Y' and ti.idenid = i.idenid ");
		selectSQL.append("group by v.type, v.version, i.ident, t.domain, vt.nbtab, vt.xpstype, vt.name  having count(*) = vt.nbtab ");
		// The derived table is given an alias because PostgreSQL requires one for a subquery in
		// FROM.
		selectSQL.append(") sAlias ");
		selectSQL.append("order by 1, 2, 3");
		LOGGER.debug(selectSQL);
		PreparedStatement preStat = null;
		try {
			preStat = connectionBase.prepareStatement(selectSQL.toString());
			// laod de informations dans la requete
			for (i = 0; i < nbFormat; i++) {
				format = ioFormats[i];

				try {
					preStat.setString(index, format.getName());
					index++;
				} catch (SQLException e) {
					LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : " + format.getName(), e);
					return null;
				}
			}
			if (withVersion) {
				try {
					preStat.setString(index, version);
					index++;
				} catch (SQLException e) {
					LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : " + version, e);
					return null;
				}
			}
			if (withIdent) {
				try {
					preStat.setString(index, ident);
					index++;
				} catch (SQLException e) {
					LOGGER.error("Cannot set ident in the request:\n" + selectSQL + "\nparameter : " + ident, e);
					status.setShortMsg("XPS error: " + e.getMessage());
					return null;
				}
			}
			status.setProgress(0.4f);
			String readySql = "";
			try {
				// Logs the statement text as the driver renders it, which may include the bound
				// values depending on the driver.
				readySql = preStat.toString();
				LOGGER.info(readySql);
				preStat.executeQuery();
				return new XPSStatement(preStat);
			} catch (SQLException e) {
				LOGGER.error("Cannot get version, ident from database", e);
				return null;
			}
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
			return null;
		}
	}

	/**
	 * Get complete informations for one data. This method use URIConfig object to build SQL statement
	 * 
	 * @param connectionBase
	 *            Database connection
	 * @param uriConfig
	 *            Object with informations on data
	 * @param status
	 *            Status Object
	 * @return Prepared statement with metadatas of the data
	 */
	public static PreparedStatement getXpsFullDatabaseCompleteInformationsForOneData(Connection connectionBase, URIConfig uriConfig,
	        Status status) {
		// Reads the metadata of one table chosen by format name, version, data name and ident from
		// uriConfig. The GROUP BY lists every selected column, so duplicate joined rows collapse
		// into one.
		StringBuffer selectSQL = new StringBuffer();
		// fill select sql statement
		selectSQL.append("select v.type, version, ident, t.domain, t.type attkind, t.name, ti.nrows rowCount, ti.cuser, ti.cclient, ti.ctime, ");
		selectSQL
		        .append("ti.uuser, ti.uclient, ti.utime, ti.tbsze totalSize from versions v, tables t, tabidents ti, idents i where v.type = ? and v.version = ? ");
		selectSQL.append("and t.name = ? and i.ident = ? and v.versid = t.versid and t.tablid = ti.tablid and ti.impdata = 'Y' and ti.idenid = i.idenid ");
		selectSQL.append("group by v.type, version, ident, t.domain, t.type, t.name, ti.nrows,  ti.cuser,  ti.cclient,  ");
		selectSQL.append("ti.ctime, ti.uuser,  ti.uclient,  ti.utime, ti.tbsze");
		PreparedStatement preStat = null;
		// create select statement
		try {
			preStat = connectionBase.prepareStatement(selectSQL.toString());
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
			return null;
		}
		// set parameters in statement
		try {
			// The bind order type, version, name, ident must follow the placeholder order in the
			// WHERE clause above.
			int index = 1;
			preStat.setString(index, uriConfig.getFormat().getName());
			index++;
			preStat.setString(index, uriConfig.getVersion());
			index++;
			preStat.setString(index, uriConfig.getDataName());
			index++;
			preStat.setString(index, uriConfig.getIdent());
		} catch (SQLException e) {
			LOGGER.error("Cannot set informations in sql command", e);
			return null;
		}
		status.setProgress(0.4f);
		// Execute statement
		try {
			preStat.executeQuery();
			// Progress moves from 0.4 to 0.7 only after the query has run.
			status.setProgress(0.7f);
		} catch (SQLException e) {
			LOGGER.error("Cannot get version, ident from database", e);
			return null;
		}
		return preStat;
	}

	/**
	 * Get complete informations for one VIEW. This method builds SQL statement
	 * 
	 * @param connectionBase
	 *            Database connection
	 * @param uriConfig
	 *            URIConfig object fill in with requested VIEW parameters
	 * @param status
	 *            Status Object
	 * @return Prepared statement with metadatas of the VIEW
	 */
	public static PreparedStatement getXpsFullDatabaseCompleteViewInformationsForOneData(Connection connectionBase, URIConfig uriConfig,
	        Status status) {
		// Reads the metadata of one view chosen by format name, version, view name (vt.name) and
		// ident. There is no GROUP BY or DISTINCT, so one row may come back for each joined
		// imported table of the view.
		StringBuffer selectSQL = new StringBuffer();
		// fill select sql statement
		selectSQL.append("select v.type, version, ident, vt.domain, vt.xpstype attkind, vt.name ");
		selectSQL.append("from versions v, viewtables vt, viewtablist vl, tables t, tabidents ti, idents i ");
		selectSQL.append("where v.type = ? and v.version = ? and vt.name = ? and i.ident = ? ");
		selectSQL.append("and v.versid = vt.versid and vt.viewid = vl.viewid and vl.tablid = t.tablid and t.tablid = ti.tablid and ti.impdata = 'Y' ");
		selectSQL.append("and ti.idenid = i.idenid");
		PreparedStatement preStat = null;
		// create select statement
		try {
			preStat = connectionBase.prepareStatement(selectSQL.toString());
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
			return null;
		}
		// set parameters in statement
		try {
			// The bind order matches the placeholders: type, version, view name, ident.
			int index = 1;
			preStat.setString(index, uriConfig.getFormat().getName());
			index++;
			preStat.setString(index, uriConfig.getVersion());
			index++;
			preStat.setString(index, uriConfig.getDataName());
			index++;
			preStat.setString(index, uriConfig.getIdent());
		} catch (SQLException e) {
			LOGGER.error("Cannot set informations in sql command", e);
			return null;
		}
		status.setProgress(0.4f);
		// Execute statement
		try {
			preStat.executeQuery();
			status.setProgress(0.7f);
		} catch (SQLException e) {
			LOGGER.error("Cannot get version, ident from database", e);
			return null;
		}
		return preStat;
	}

	/**
	 * Get data names associated to the requested version and ident for the data types
	 * 
	 * @param connectionBase
	 *            Database connexion
	 * @param ioFormats
	 *            Array of formats in requested
	 * @param version
	 *            The requested version
	 * 
	 * @param ident
	 *            the requested ident
	 * @param status
	 *            Cuurent status
	 * @return Prepared statement for the data names
	 */
	static PreparedStatement getXpsFullDatabaseDataNameForVersionIdent(Connection connectionBase, IOFormat[] ioFormats, String version,
	        String ident, Status status) {
		// Verification du tableau de formats
		if (ioFormats == null) {
			return null;
		}
		// Returns the distinct table names for the formats with the given version and ident.
		// Unlike the other format queries, version and ident are always in the filter and always
		// bound, whether or not they are null. There is no ORDER BY.
		int i = 0;
		int f = 0;
		int index = 1;
		IOFormat format = null;
		int nbFormat = ioFormats.length;
		// pas de formats
		if (nbFormat <= 0) {
			status.setProgress(0.7f);
			return null;
		}
		// existence de la ref horizontale
		boolean isHorizon = true;

		// Construction de la requete d ouverture en fonction de l existence des
		// chaines de version et identification
		// et de la presence ou non de formats de reference horizontale
		StringBuffer selectSQL = new StringBuffer();
		// As in the other format methods, "HZ" formats alone build only the union part.
		if (XpsRequestDataBase.hasMtFormat(ioFormats)) {
			isHorizon = false;
			selectSQL.append("select distinct t.name from versions v, tables t, tabidents ti, idents i ");
			selectSQL.append("where (");
			for (i = 0; i < nbFormat; i++) {

				format = ioFormats[i];
				if (format.getGroupID().equals("HZ")) {
					isHorizon = true;
				} else {
					selectSQL.append("(v.type = ?)");
					if (i < nbFormat - 1) {
						selectSQL.append(" or ");
					}
				}

			}

			// verify if last caracter ffor all formats in selection is the end
			// of block condition else migth be or short after
			// and we delete it
			if (selectSQL.charAt(selectSQL.length() - 1) != ')') {
				// Removes the trailing " or " that remains when the last format is "HZ".
				selectSQL.delete(selectSQL.length() - 4, selectSQL.length());
			}

			selectSQL.append(")");
			selectSQL.append(" and version = ?");

			selectSQL.append(" and ident = ?");

			selectSQL.append(" and v.versid = t.versid ");
			selectSQL.append("and t.tablid = ti.tablid and ti.impdata = 'Y' and ti.idenid = i.idenid ");
		}
		if (isHorizon) {
			// Un autre requete si presence d un codage horizontal afin de
			// rendre les identifiants obligatoires

			if (selectSQL.length() > 0) {
				selectSQL.append(" union ");
			}
			selectSQL.append("select distinct t.name from versions v, tables t, tabidents ti, idents i ");
			selectSQL.append("where (");
			for (i = 0; i < nbFormat; i++) {

				format = ioFormats[i];
				if (format.getGroupID().equals("HZ")) {
					// Only the first "HZ" format gets a placeholder.
					selectSQL.append("(v.type = ?)");
					break;
				}

			}

			selectSQL.append(") ");
			selectSQL.append("and version = ? ");

			selectSQL.append("and ident = ? ");
			selectSQL.append("and v.versid = t.versid ");
			selectSQL.append("and t.tablid = ti.tablid and ti.impdata = 'Y' and ti.idenid = i.idenid ");

		}

		LOGGER.debug(selectSQL);

		PreparedStatement preStat = null;
		try {
			preStat = connectionBase.prepareStatement(selectSQL.toString());

			// laod de informations dans la requete
			isHorizon = false;
			for (i = 0; i < nbFormat; i++) {

				format = ioFormats[i];
				if (format.getGroupID().equals("HZ")) {
					isHorizon = true;
				} else {
					try {
						preStat.setString(index, format.getName());
						index++;
					} catch (SQLException e) {
						LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : " + format.getName(), e);
						return null;
					}
				}

			}

			// Version and ident of the first select are bound right after the non-"HZ" formats.
			// The union part binds them again after the "HZ" format below.
			if (XpsRequestDataBase.hasMtFormat(ioFormats)) {
				try {
					preStat.setString(index, version);
					index++;

					preStat.setString(index, ident);
					index++;
				} catch (SQLException e) {
					LOGGER.error("Cannot set version and ident in the request:\n" + selectSQL + "\nversion : " + version + "     ident : "
					        + ident, e);
					return null;
				}
			}

			if (isHorizon) {
				for (f = 0; f < nbFormat; f++) {

					format = ioFormats[f];
					if (format.getGroupID().equals("HZ")) {
						try {

							preStat.setString(index, format.getName());
							index++;
						} catch (SQLException e) {
							LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : " + format.getName(), e);
							return null;
						}
						break;
					}
				}

				try {
					preStat.setString(index, version);
					index++;
					preStat.setString(index, ident);
					index++;
				} catch (SQLException e) {
					LOGGER.error("Cannot set version and ident in the request:\n" + selectSQL + "\nversion : " + version + "     ident : "
					        + ident, e);
					return null;
				}
			}

			status.setProgress(0.4f);

			try {
				preStat.executeQuery();
			} catch (SQLException e) {
				LOGGER.error("Cannot get dataname from database", e);
				return null;
			}

		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
			return null;
		}

		return preStat;

	}

	/**
	 * This method search the metadata for all table attributes
	 * 
	 * @param connectionBase
	 *            Database connexion
	 * @param type
	 *            Requested type
	 * @param version
	 *            requested version
	 * @param dataname
	 *            requested dataname
	 * @param ident
	 *            identification method
	 * @param status
	 *            Current status
	 * @return Prepared statement with attributes information
	 */
	static PreparedStatement getXpsFullDatabaseMetaDataForDataSet(Connection connectionBase, String type, String version, String dataname,
	        String ident, Status status) {
		// Lists the attributes of one table with their vector min/max, ordered by at.ordernb. The
		// rows come from the join with vectorinfo on ortabid and attrid, so an attribute without a
		// vectorinfo row is not returned. On failure the error text is also copied into the status
		// short message.
		StringBuffer selectSQL = new StringBuffer();
		// fill select sql statement
		selectSQL = selectSQL
		        .append("select at.class, at.name, at.format, at.iskey, vi.minimum, vi.maximum, at.ordernb from versions v, tables t, tabidents ti, attributes at, idents i, vectorinfo vi ");
		selectSQL.append("where v.type = ? and v.version = ? and t.name = ? and i.ident = ? and v.versid = t.versid and t.tablid = at.tablid ");
		selectSQL.append("and ti.impdata = 'Y' and ti.idenid = i.idenid and vi.attrid = at.attrid ");
		selectSQL.append("and ti.ortabid = vi.ortabid order by at.ordernb");
		PreparedStatement preStat = null;
		// create select statement
		try {
			preStat = connectionBase.prepareStatement(selectSQL.toString());
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
			status.setShortMsg("Cannot prepare statement. " + e.getMessage());
			return null;
		}
		// set parameters in statement
		try {
			// The parameters bind in this order: type, version, dataname, ident.
			int index = 1;
			preStat.setString(index, type);
			index++;
			preStat.setString(index, version);
			index++;
			preStat.setString(index, dataname);
			index++;
			preStat.setString(index, ident);

		} catch (SQLException e) {
			// This failure is logged at debug level, unlike the other failures, which are logged
			// as errors. Callers see it through the status message.
			LOGGER.debug("Cannot set information in sql command", e);
			status.setShortMsg("Cannot set information in sql command. " + e.getMessage());
			return null;
		}
		// Execute statement
		try {
			preStat.executeQuery();
			// Success is flagged only after execution; the failure paths return null without
			// setting it.
			status.setSuccess(true);

		} catch (SQLException e) {
			LOGGER.error("Cannot get dataname from database", e);
			status.setShortMsg("Cannot get dataname from database." + e.getMessage());
			return null;
		}
		return preStat;
	}

	/**
	 * This method search the VIEW metadata for all table attributes
	 * 
	 * @param connectionBase
	 *            Database connexion
	 * @param type
	 *            Type requested
	 * @param version
	 *            Version requested
	 * @param status
	 *            Current status
	 * @return final statement with metadata for the attributes
	 */
	static PreparedStatement getXpsFullDatabaseDataStructureViewForDataSet(Connection connectionBase, String type, String version,
	        Status status) {
		// Lists the attribute structure of every view of one type and version. Ordering by view
		// name, view ID, group number and attribute order groups each view's attributes together,
		// in order, for a reader that goes through them sequentially.
		StringBuffer selectSQL = new StringBuffer();
		// fill select sql statement
		selectSQL = selectSQL.append("select vt.name tablename, va.class, va.name, vtl.groupnb, at.format, at.iskey, at.attrid, va.ordernb ");
		selectSQL.append("from versions v, viewtables vt, viewtablist vtl, viewattrlist va, attributes at ");
		selectSQL.append("where v.type = ? and v.version = ? and v.versid = vt.versid and vt.viewid = vtl.viewid ");
		selectSQL.append("and vtl.vtablid = va.vtablid and va.attrid = at.attrid order by vt.name, vt.viewid, vtl.groupnb, va.ordernb");

		LOGGER.debug(selectSQL);
		PreparedStatement preStat = null;
		// create select statement
		try {
			preStat = connectionBase.prepareStatement(selectSQL.toString());
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
			status.setShortMsg("Cannot prepare statement." + e.getMessage());
			return null;
		}
		// set parameters in statement
		try {
			int index = 1;
			preStat.setString(index, type);
			index++;
			preStat.setString(index, version);
		} catch (SQLException e) {
			LOGGER.error("Cannot set information in sql command", e);
			status.setShortMsg("Cannot set information in sql command." + e.getMessage());
			return null;
		}
		// Execute statement
		try {
			preStat.executeQuery();
			status.setSuccess(true);
		} catch (SQLException e) {
			LOGGER.error("Cannot get dataname from database", e);
			status.setShortMsg("Cannot get dataname from database." + e.getMessage());
			return null;
		}
		return preStat;
	}

	/**
	 * This method search the metadata for all table attributes
	 * 
	 * @param connectionBase
	 *            Database connexion
	 * @param type
	 *            Type requested
	 * @param version
	 *            Version requested
	 * @param status
	 *            Current status
	 * @return Prepared statement with attributes information
	 */
	static PreparedStatement getXpsFullDatabaseDataStructureForDataSet(Connection connectionBase, String type, String version, Status status) {
		// Lists the attribute structure of every table of one type and version, ordered by table
		// name and then attribute order, so each table's attributes are contiguous.
		StringBuffer selectSQL = new StringBuffer();
		// fill select sql statement
		selectSQL = selectSQL
		        .append("select t.name tablename, at.class, at.name, at.format, at.iskey, at.attrid, at.ordernb from versions v, tables t, tabidents ti, attributes at, idents i, vectorinfo vi ");
		selectSQL.append("where v.type = ? and v.version = ? and v.versid = t.versid and t.tablid = at.tablid ");
		selectSQL.append("and ti.impdata = 'Y' and ti.idenid = i.idenid and vi.attrid = at.attrid ");
		selectSQL.append("and ti.ortabid = vi.ortabid order by t.name, at.ordernb");

		LOGGER.debug(selectSQL);
		PreparedStatement preStat = null;
		// create select statement
		try {
			preStat = connectionBase.prepareStatement(selectSQL.toString());
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
			status.setShortMsg("Cannot prepare statement." + e.getMessage());
			return null;
		}
		// set parameters in statement
		try {
			int index = 1;
			preStat.setString(index, type);
			index++;
			preStat.setString(index, version);
		} catch (SQLException e) {
			LOGGER.error("Cannot set information in sql command", e);
			status.setShortMsg("Cannot set information in sql command." + e.getMessage());
			return null;
		}
		// Execute statement
		try {
			preStat.executeQuery();
			status.setSuccess(true);
		} catch (SQLException e) {
			LOGGER.error("Cannot get dataname from database", e);
			status.setShortMsg("Cannot get dataname from database." + e.getMessage());
			return null;
		}

		return preStat;
	}

	/**
	 * Lists type, version and the summed storage size per version, ordered by pType. The SQL text
	 * depends on the database: Oracle segments, or PostgreSQL relation sizes.
	 */
	static PreparedStatement getXpsFullDatabaseVersionSortOutByProperty(Connection connectionBase, String pType, Status status) {
		// the sort property is put in the SQL text, so only a plain column name or position is accepted
		if (pType != null && !pType.matches("\\w+")) {
			LOGGER.error("Invalid sort property: " + pType);
			status.setShortMsg("Invalid sort property.");
			return null;
		}

		StringBuffer selectSQL = new StringBuffer();
		// The Oracle query is used only when a last database is known and it is not PostgreSQL;
		// otherwise the PostgreSQL query is used.
		if (XpsDataBase.getLastDb() != null && !XpsDataBase.getLastDb().isPg()) {
			// The union all has three parts: sizes from imported tables (tabidents.tablename),
			// sizes from tables matched by oraname, and a 0 row for each version. The 0 row makes
			// a version with no segments still appear, with totalSize 0, after the outer sum.
			selectSQL = selectSQL
					.append("select type, version, sum(vsize) totalSize from (select v.type type, v.version version , sum(s.bytes) vsize from versions v, tables t,");
			selectSQL.append("tabidents ti,dba_segments s where v.versid=t.versid and t.tablid=ti.tablid ");
			selectSQL.append("and ti.tablename=s.segment_name and s.owner=(select user from dual) group by v.type,v.version union all ");
			selectSQL
					.append("select v.type type,v.version version ,sum(s.bytes) vsize from versions v, tables t,dba_segments s ");
			selectSQL.append("where v.versid=t.versid and t.oraname=s.segment_name and s.owner=(select user from dual) group by v.type,v.version union all ");
			selectSQL.append("select v.type type, v.version version , 0 vsize from versions v, tables t ");
			selectSQL.append("where v.versid=t.versid  group by v.type, v.version) group by type,version order by " + pType + " asc");
		} else {
			// PostgreSQL stores unquoted names in lower case, so relname is upper-cased to compare
			// with the stored table names. Here the derived table needs the alias "a".
			selectSQL = selectSQL
					.append("select type, version, sum(vsize) totalSize from (select v.type, v.version, sum(PG_TOTAL_RELATION_SIZE(s.relid)) vsize from versions v, tables t,");
			selectSQL.append("tabidents ti, pg_catalog.pg_statio_user_tables s where v.versid=t.versid and t.tablid=ti.tablid ");
			selectSQL.append("and ti.tablename=upper(s.relname) and s.schemaname = user group by v.type,v.version union all ");
			selectSQL.append("select v.type, v.version ,sum(PG_TOTAL_RELATION_SIZE(s.relid)) vsize from versions v, tables t, ");
			selectSQL.append("pg_catalog.pg_statio_user_tables s where v.versid=t.versid and t.oraname=upper(s.relname) ");
			selectSQL.append("and s.schemaname = user group by v.type, v.version union all ");
			selectSQL.append("select v.type , v.version  , 0 vsize from versions v, tables t ");
			selectSQL.append("where v.versid=t.versid  group by v.type, v.version) a group by type, version order by " + pType + " asc");
		}

		LOGGER.debug(selectSQL);

		PreparedStatement preStat = null;
		try {
			preStat = connectionBase.prepareStatement(selectSQL.toString());
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
			status.setShortMsg("Cannot prepare statement." + e.getMessage());
			return null;
		}
		// Execute statement
		try {
			preStat.executeQuery();
			status.setSuccess(true);
		} catch (SQLException e) {
			LOGGER.error("Cannot get dataname from database", e);
			status.setShortMsg("Cannot get dataname from database." + e.getMessage());
			return null;
		}
		return preStat;

	}

	/**
	 * Returns one row holding the total size of the current user's objects: Oracle segments, or
	 * PostgreSQL relations in the schema named like the user.
	 */
	static PreparedStatement getXpsFullDatabaseProjectTotalSize(Connection connectionBase, Status status) {
		StringBuffer selectSQL = new StringBuffer();
		if (XpsDataBase.getLastDb() != null && !XpsDataBase.getLastDb().isPg()) {
			selectSQL = selectSQL.append("select sum(bytes) totalSize from dba_segments where owner=(select user from dual)");
		} else {
			selectSQL = selectSQL
					.append("SELECT SUM(pg_relation_size(pg_catalog.pg_class.oid)) totalSize FROM pg_catalog.pg_class INNER JOIN ");
			selectSQL.append("pg_catalog.pg_namespace ON relnamespace = pg_catalog.pg_namespace.oid where pg_catalog.pg_namespace.nspname = user ");
			selectSQL.append("GROUP BY pg_catalog.pg_namespace.nspname");
		}
		PreparedStatement preStat = null;
		// create select statement
		try {
			preStat = connectionBase.prepareStatement(selectSQL.toString());
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
			status.setShortMsg("Cannot prepare statement." + e.getMessage());
			return null;
		}
		// Execute statement
		try {
			preStat.executeQuery();
			status.setSuccess(true);
		} catch (SQLException e) {
			LOGGER.error("Cannot get dataname from database", e);
			status.setShortMsg("Cannot get dataname from database." + e.getMessage());
			return null;
		}
		return preStat;
	}

	/**
	 * Lists type, version and table name for the given formats where no table of the same version
	 * number has imported data in any ident. A null version means all versions. The format array
	 * must not be null.
	 */
	static PreparedStatement getXpsFullDatabaseVersionsWithoutData(Connection connectionBase, IOFormat[] ioFormats, String version,
	        Status status) {
		StringBuffer selectSQL = new StringBuffer();
		boolean withVersion = false;
		if (version != null) {
			withVersion = true;
		}
		// fill select sql statement
		// select the versions which have no imported data
		selectSQL = selectSQL.append("select v.type, version, t.name from versions v, tables t where v.versid = t.versid  ");
		int nbFormats = ioFormats.length;
		selectSQL.append(" and ( ");
		for (int i = 0; i < nbFormats; i++) {
			IOFormat f = ioFormats[i];
			// One placeholder per format, joined by " or ", so the formats are bound in array
			// order before the optional version.
			selectSQL.append(" (v.type = ?) ");
			if (i < nbFormats - 1) {
				selectSQL.append(" or ");
			}
		}
		selectSQL.append(" ) ");
		selectSQL.append("and not exists (select version from versions v2, tables t2, tabidents ti, idents i ");
		selectSQL.append("where v2.version = v.version and v2.versid = t2.versid and t2.tablid = ti.tablid ");
		selectSQL.append("and ti.impdata = 'Y' and ti.idenid = i.idenid)");
		// The version filter is appended after the NOT EXISTS clause, so its placeholder comes
		// last. It is bound at index nbFormats + 1.
		if (withVersion) {
			selectSQL.append(" and version = ?");
		}

		PreparedStatement preStat = null;
		// create select statement
		try {
			preStat = connectionBase.prepareStatement(selectSQL.toString());
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
			status.setShortMsg("Cannot prepare statement." + e.getMessage());
			return null;
		}

		// laod de informations dans la requete
		int index = 1;
		for (int i = 0; i < nbFormats; i++) {
			IOFormat f = ioFormats[i];
			try {
				preStat.setString(index, f.getName());
				index++;
			} catch (SQLException e) {
				LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : " + f.getName(), e);
				return null;
			}
		}

		if (withVersion) {
			try {
				preStat.setString(index, version);
			} catch (SQLException e) {
				LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : " + version, e);
				status.setShortMsg("XPS error: " + e.getMessage());
				return null;
			}
		}

		// Execute statement
		try {
			preStat.executeQuery();
			status.setSuccess(true);
		} catch (SQLException e) {
			LOGGER.error("Cannot get dataname from database", e);
			status.setShortMsg("Cannot get dataname from database." + e.getMessage());
			return null;
		}
		return preStat;
	}

	/**
	 * Lists idents that have no imported table in any version. A non-null ident restricts the
	 * result to that one ident, bound as the only parameter.
	 */
	static PreparedStatement getXpsFullDatabaseIdentsWithoutData(Connection connectionBase, String ident, Status status) {
		StringBuffer selectSQL = new StringBuffer();
		boolean withIdent = false;
		if (ident != null) {
			withIdent = true;
		}
		// fill select sql statement
		// select the idents which have no imported data
		selectSQL = selectSQL
		        .append("select ident from idents where not exists (select ident from versions v, tables t, tabidents ti, idents i ");
		selectSQL.append("where idents.ident = i.ident and v.versid = t.versid and t.tablid = ti.tablid ");
		selectSQL.append("and ti.impdata = 'Y' and ti.idenid = i.idenid)");
		if (withIdent) {
			selectSQL.append(" and ident = ?");
		}

		PreparedStatement preStat = null;
		// create select statement
		try {
			preStat = connectionBase.prepareStatement(selectSQL.toString());
		} catch (SQLException e) {
			LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
			status.setShortMsg("Cannot prepare statement." + e.getMessage());
			return null;
		}
		if (withIdent) {
			try {

				// The only placeholder is the optional ident, so its index is always 1.
				preStat.setString(1, ident);
			} catch (SQLException e) {
				StringBuffer message = new StringBuffer();
				message.append("Cannot set ident\n");
				message.append(selectSQL + "\n");
				message.append("parameter : " + ident);
				LOGGER.error(message.toString(), e);
				status.setShortMsg("XPS error: " + e.getMessage());
				return null;
			}
		}

		// Execute statement
		try {
			preStat.executeQuery();
			status.setSuccess(true);
		} catch (SQLException e) {
			LOGGER.error("Cannot get dataname from database", e);
			status.setShortMsg("Cannot get dataname from database." + e.getMessage());
			return null;
		}

		return preStat;
	}
}
