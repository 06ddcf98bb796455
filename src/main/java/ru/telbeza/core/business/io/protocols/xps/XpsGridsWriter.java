/*
 * Writes one 3D geometry grid record, taken from a ParameterSet, into the sgd table of the current
 * XPS database. dumpParameters stores the set in parameterSet_ and then calls writeParameterSetJ
 * while holding the shared XpsProtocol.LOCK. The write's private getters read that field, so the
 * set must be stored before the write runs. The write first makes sure the version, ident, table,
 * tabident and parameter rows exist. It then deletes any sgd row for the same version and ident
 * and inserts the new one under a single commit. init decodes the target URI into uriConfig_, and
 * canDump checks a candidate set before any write.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.io.IOException;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.ParameterSet;
import ru.telbeza.core.business.io.ParameterSetWriter;
import ru.telbeza.core.business.model.ParameterSetData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.URIConfig;

public class XpsGridsWriter extends ParameterSetWriter {

	/**
	 * Target location, set either by init or by the one-argument constructor, and passed to
	 * writeParameterSetJ on each dump.
	 */
	private XpsURIConfig uriConfig_;
	private static boolean alreadyTriedLibraryLoad_ = false;
	/**
	 * Reset at the start of each dumpParameters call.
	 */
	private Status status_ = new Status();

	/**
	 * Set by dumpParameters and read by every private getter below; calling a getter while it is
	 * still null throws NullPointerException.
	 */
	private ParameterSet parameterSet_;

	private static final Logger LOGGER = Logger.getLogger(XpsGridsWriter.class);

	/**
	 * dump parameter set to a dataset always of type SGD
	 */
	public int writeParameterSetJ(XpsURIConfig uriConfig) {
		if (XpsClient.XPS_DEBUG) {
			LOGGER.info("JXPS XpsGridsWriter.writeParameterSet call");
		}

		// Rows go to the connection of XpsDataBase.getLastDb(); uriConfig only supplies the
		// version and ident that select the target rows.
		XpsDataBase db = XpsDataBase.getLastDb();
		Connection conn = db.getConnection();
		// These rows must exist before the SQL below runs, because both statements find ortabid by
		// joining versions, tables, tabidents and idents on that version and ident.
		XpsRequestDataBase.getOrCreateVersion(conn, uriConfig, true);
		XpsRequestDataBase.getOrCreateIdent(conn, uriConfig, true);
		XpsRequestDataBase.getOrCreateTable(conn, uriConfig, true);
		XpsRequestDataBase.getOrCreateTabident(conn, uriConfig, true);

		// Get or create datas for grids.
		XpsRequestDataBase.getOrCreateParameters(conn, uriConfig, true);

		// Deleting the existing row first means a repeated dump for the same version and ident
		// replaces the grid instead of adding a second row.
		String sqlDel = "delete from sgd where ortabid = (select ortabid from tabidents ti, idents i, tables t, versions v\n" +
				"where ti.idenid = i.idenid \n" +
				"and ti.tablid = t.tablid \n" +
				"and t.versid = v.versid \n" +
				"and v.type = 'SGD' \n" +
				"and v.version = ? \n" +
				"and i.ident = ? \n" +
				")";
		// The first ten slots take the grid values in column order. Slots 11 and 12 bind version
		// and ident for the ortabid subquery, in the same order as in the delete.
		String sql = "insert into sgd (xor, yor, azx, azy, dx, dy, fcrl, lcrl, finl, linl, ortabid) "
				+ "values (?,?,?,?,?,?,?,?,?,?, (select ortabid from tabidents ti, idents i, tables t, versions v\n" +
				"where ti.idenid = i.idenid \n" +
				"and ti.tablid = t.tablid \n" +
				"and t.versid = v.versid \n" +
				"and v.type = 'SGD' \n" +
				"and v.version = ? \n" +
				"and i.ident = ? \n" +
				"))";
		// Any failure here, from preparing or binding through executing or committing, returns 1.
		// The statement is not closed on that path, and the delete is rolled back.
		try {
			Status status = new Status();
			PreparedStatement stmt = XpsRequestDataBase.getXpsCustomQuery(conn, sqlDel, status, false);
			stmt.setString(1, uriConfig.getVersion());
			stmt.setString(2, uriConfig.getIdent());
			stmt.executeUpdate();
			stmt.close();

			stmt = XpsRequestDataBase.getXpsCustomQuery(conn, sql, status, false);
			stmt.setDouble(1, getXor());
			stmt.setDouble(2, getYor());
			stmt.setDouble(3, getAzx());
			stmt.setDouble(4, getAzy());
			stmt.setFloat(5, getDx());
			stmt.setFloat(6, getDy());
			stmt.setInt(7, getFcrl());
			stmt.setInt(8, getLcrl());
			stmt.setInt(9, getFinl());
			stmt.setInt(10, getLinl());
			stmt.setString(11, uriConfig.getVersion());
			stmt.setString(12, uriConfig.getIdent());
			// A count other than 1 is only logged, after the commit, and the method still goes on
			// to return 0.
			int cointInserted = stmt.executeUpdate();
			conn.commit();
			if (cointInserted != 1) {
				LOGGER.error("Problem while inserting, count of new row: " 
						+ cointInserted + ", sql:\n" + sql, null);
			}
			stmt.close();
		} catch (Exception e) {
			LOGGER.error("Cannot prepare statement for the request:\n" + sql,null);
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception re) {
				re.printStackTrace();
			}
			return 1;
		}
		// Reached only after a successful commit; it records the dataset info and then the last
		// update.
		XpsDataBase.writeDatasetInfo(conn, uriConfig, null);

		XpsDataBase.setLastUpdate(conn, db.isPg());
		return 0;
	}

	public XpsGridsWriter() {
	}

	public XpsGridsWriter(XpsURIConfig config) {
		uriConfig_ = config;
	}

	@Override
	public Status init(URI uri) {
		// The cast assumes the encoder for this URI yields an XpsURIConfig; any other type throws
		// ClassCastException.
		uriConfig_ = (XpsURIConfig) IOBuilder.instance().getURIEncoder(uri).decode(uri);
		if (uriConfig_ == null) {
			return Status.fromError("Writer init failed, could not decode URI " + uri);
		}
		// "ANY" is the same code as XpsProtocol.FORMAT_OTHER.
		uriConfig_.setDomain("ANY");
		return Status.DEFAULT_SUCCESS;
	}

	/**
	 * dump parameter set to a dataset always of type SGD
	 */
	@Override
	public Status dumpParameters(ParameterSet parameterSet) throws IOException {
		status_.reset();

		XpsClient.applyNameToNativeCode();

		parameterSet_ = parameterSet;

		int rep;
		// LOCK is one static object shared through XpsProtocol, so dumps from all instances of
		// this writer run one at a time.
		synchronized (XpsProtocol.LOCK) {
			rep = writeParameterSetJ(uriConfig_);
		}

		// writeParameterSetJ returns only 0 or 1, so a failure message always ends in "Error #1".
		return rep != 0 ? Status.fromError("Failed to dump grid to XPS. Error #" + rep) : Status.DEFAULT_SUCCESS;
	}

	private double getAzx() {
		// A missing value becomes -1. A value of another boxed type throws ClassCastException, for
		// example a Float stored under AZX. Each getter below follows this pattern with its own
		// key and type.
		return parameterSet_.getParameter("AZX") != null ? (Double) parameterSet_.getParameter("AZX") : -1;
	}
	private double getAzy() {
		return parameterSet_.getParameter("AZY") != null ? (Double) parameterSet_.getParameter("AZY") : -1;
	}
	private float getDx() {
		return parameterSet_.getParameter("DX") != null ? (Float) parameterSet_.getParameter("DX") : -1;
	}
	private float getDy() {
		return parameterSet_.getParameter("DY") != null ? (Float) parameterSet_.getParameter("DY") : -1;
	}
	private int getFcrl() {
		return parameterSet_.getParameter("FCRL") != null ? (Integer) parameterSet_.getParameter("FCRL") : -1;
	}
	private int getFinl() {
		return parameterSet_.getParameter("FINL") != null ? (Integer) parameterSet_.getParameter("FINL") : -1;
	}
	private int getLcrl() {
		return parameterSet_.getParameter("LCRL") != null ? (Integer) parameterSet_.getParameter("LCRL") : -1;
	}
	private int getLinl() {
		return parameterSet_.getParameter("LINL") != null ? (Integer) parameterSet_.getParameter("LINL") : -1;
	}
	private double getXor() {
		return parameterSet_.getParameter("XOR") != null ? (Double) parameterSet_.getParameter("XOR") : -1;
	}
	private double getYor() {
		return parameterSet_.getParameter("YOR") != null ? (Double) parameterSet_.getParameter("YOR") : -1;
	}

	@Override
	public Status canDump(Object data, URIConfig uriConfig) {
		if (data instanceof ParameterSetData) {
			ParameterSetData pdata = (ParameterSetData) data;
			// Accepts at most ten parameters, and XOR, YOR, AZX, AZY, DX and DY must all be
			// present. FCRL, LCRL, FINL and LINL may be absent, and the getters then write -1.
			// Example: those six plus FCRL (7 entries) pass, while any set of 11 entries fails
			// with "Too many parameters".
			if (pdata.getNbParameter() <= 10) {
				return pdata.getParameter("XOR") != null && pdata.getParameter("YOR") != null
						&& pdata.getParameter("AZX") != null && pdata.getParameter("AZY") != null
						&& pdata.getParameter("DX") != null && pdata.getParameter("DY") != null
						? Status.DEFAULT_SUCCESS
						: Status.fromErrorType("Incomplete values", Status.IO_ERROR);
			} else
				return Status.fromErrorType("Too many parameters", Status.IO_ERROR);
		} else
			return Status.fromErrorType("", Status.IO_ERROR);
	}
}
