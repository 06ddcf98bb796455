/*
 * Turns the result set of a JDBC statement the caller has already executed into XPS in-memory
 * models. These are lists of URI configurations or names, dataset descriptions for tables and
 * views, version and ident entries, column structures with min/max statistics, and a three-buffer
 * set of type, version and size. Each method asks the statement for its current result set, so the
 * query must run before the call. A null statement, a missing result set or an SQLException is
 * logged, and the method returns what it has built so far, or a default object, instead of
 * throwing. Column strings pass through getString, which can share equal values through a weak
 * pool kept in static state, and most methods end with cleanup, which lets that pool drop
 * collected entries. Dataset rows are filtered by keepDataDescription against optional version and
 * ident maps, and the description builders skip rows whose type has no valid format before URI
 * encoding.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.SizeConverter;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.URIConfig;

public class XpsFillDataAfterRequest {
    
    /**
     * Read once when the class loads, with a default of "true". Boolean.valueOf is true only for
     * "true" in any letter case, so any other value of the property turns pooling off for the life
     * of the JVM.
     */
    private static final boolean STRING_POOLING = Boolean.valueOf(System.getProperty("gaia.io.xps.string_pooling", "true")).booleanValue();

    // Shares identical column values read from result sets to reduce memory use
    private static WeakHashMap<String, WeakReference<String>> STRING_POOL = new WeakHashMap();

    private static final Logger LOG = Logger.getLogger(XpsFillDataAfterRequest.class);
    
    /**
     * Builds one XpsURIConfig per row, with host and project taken from the arguments and the
     * other fields from the named columns. No row is filtered or skipped here: each row is added
     * with whatever getValidFormat returns for its type. If reading stops on an SQLException, the
     * rows read so far are still returned.
     */
    static List<URIConfig> fillDataFromDatabaseToList(PreparedStatement pStat, String hostName, String projectName) {
        ResultSet res = null;
        List<URIConfig> list = new ArrayList();
        if (pStat != null) {
            try {
                // Under JDBC, getResultSet returns null when the current result is an update count
                // or there are no more results, and the null check below relies on that.
                res = pStat.getResultSet();
            } catch (SQLException e) {
                LOG.error("Failed to get result set (project=" + projectName + ")", e);
            }
            if (res != null) {
                try {
                    while (res.next()) {
                        XpsURIConfig datasetinfo = new XpsURIConfig();
                        datasetinfo.setHost(hostName);
                        datasetinfo.setProject(projectName);
                        datasetinfo.setFormat(XpsProtocol.instance().getValidFormat(getString(res, "type")));
                        datasetinfo.setType(getTypeFromFormat(getString(res, "type")));
                        datasetinfo.setIdent(getString(res, "ident"));
                        datasetinfo.setVersion(getString(res, "version"));
                        datasetinfo.setDomain(getString(res, "domain"));
                        datasetinfo.setAttrKind(getString(res, "attkind"));
                        datasetinfo.setDataName(getString(res, "name"));
                        
                        list.add(datasetinfo);
                    }
                } catch (SQLException e) {
                    LOG.error("Cannot get data from resultset", e);
                }
                // Closing runs after the read loop whether or not it failed, so a partly read
                // result set is still released.
                try {
                    res.close();
                } catch (SQLException e) {
                    LOG.error("Cannot close the resultset from the fillDataFromDatabasefToList method", e);
                }
            }
        }
        // Runs even when no result set was obtained, so the pool gets a chance to drop stale
        // entries on every call.
        cleanup();
        return list;
    }
    
    /**
     * Collects only the "name" column of every row, in result order and with duplicates kept. Any
     * failure leaves a shorter or empty list rather than an exception.
     */
    static List<String> fillDataNameFromDatabaseToList(PreparedStatement pStat) {
        ResultSet res = null;
        List<String> list = new ArrayList();
        if (pStat != null) {
            try {
                res = pStat.getResultSet();
            } catch (SQLException e) {
                LOG.error("Failed to get result set", e);
            }
            if (res != null) {
                try {
                    while (res.next())
                        list.add(getString(res, "name"));
                } catch (SQLException e) {
                    LOG.error("Cannot get data from resultset", e);
                }
                try {
                    res.close();
                } catch (SQLException e) {
                    LOG.error("Cannot close the resultset from the fillDataNameFromDatabaseToList method", e);
                }
            }
        }
        cleanup();
        return list;
    }
    
    /**
     * Returns true when no filter applies, meaning both maps are null or empty. Otherwise a row is
     * kept only if its version is a key of versionMap or its ident is a key of identMap, and a key
     * mapped to null counts as absent. Example: versionMap {"v2": m} with an empty identMap keeps
     * a row with version "v2" and drops one with "v3". Callers pass null for one side to filter on
     * the other side alone.
     */
    private static boolean keepDataDescription(final String version, final String ident, final Map<String, ElementModelI> versionMap, final Map<String, ElementModelI> identMap) {
        int versionCount = 0;
        if (versionMap != null) {
            versionCount = versionMap.size();
        }
        int identCount = 0;
        if (identMap != null) {
            identCount = identMap.size();
        }
        if (versionCount == 0 && identCount == 0) {
            return true;
        }
        if (versionMap != null && versionMap.get(version) != null) {
            return true;
        }
        return identMap != null && identMap.get(ident) != null;
    }
    
      /**
       * Builds a full table description for every kept row and returns them as a new list. Columns
       * are addressed by the positions stat.indexOf gives for each name, not by label. Per row:
       * filter on version and ident, resolve the format (skipping the row when there is none),
       * encode a URI from the XpsURIConfig, then copy metadata and audit columns into properties.
       * Read and write authorizations are set to success without any check.
       */
      static List<DataDescription> fillCompleteDataFromDatabaseToList(final XPSStatement stat, final String hostName, final String projectName, final Map<String, ElementModelI> versionMap, final Map<String, ElementModelI> identMap) {
        ResultSet res = null;
        final List<DataDescription> list = new ArrayList<DataDescription>();
        final Statement pStat = stat.getStatement();
        if (pStat != null) {
            try {
                res = pStat.getResultSet();
            }
            catch (SQLException e) {
                XpsFillDataAfterRequest.LOG.error("Failed to get result set (project=" + projectName + ")", e);
            }
            if (res != null) {
                try {
                    // Forward-only reading with a large fetch size, so the driver fetches rows in
                    // big batches instead of one round trip per row.
                    res.setFetchDirection(ResultSet.FETCH_FORWARD);
                    // Only a hint to the driver; the loop works the same if the driver ignores it.
                    res.setFetchSize(10000);
                    XpsFillDataAfterRequest.LOG.debug("FetchSize: " + res.getFetchSize());
                    while (res.next()) {
                        // Created before the filter, so a row that is filtered out or skipped just
                        // drops this empty description.
                        final DataDescription dataCompleteDesc = new XpsDataDescription();
                        final String version = getString(res, stat.indexOf("version"));
                        final String ident = getString(res, stat.indexOf("ident"));
                        final String dataname = getString(res, stat.indexOf("name"));
                        if (XpsFillDataAfterRequest.keepDataDescription(version, ident, versionMap, identMap)) {
                            final XpsURIConfig datasetinfo = new XpsURIConfig();
                            datasetinfo.setHost(hostName);
                            datasetinfo.setProject(projectName);
                            // The type column is read again on the next line for the type. With
                            // pooling on, both reads return the same pooled string.
                            datasetinfo.setFormat(XpsProtocol.instance().getValidFormat(getString(res, stat.indexOf("type"))));
                            // A type with no valid format cannot be encoded into a URI: the row is skipped.
                            if (datasetinfo.getFormat() == null) {
                                continue;
                            }
                            datasetinfo.setType(getTypeFromFormat(getString(res, stat.indexOf("type"))));
                            datasetinfo.setIdent(ident);
                            datasetinfo.setVersion(version);
                            datasetinfo.setDomain(getString(res, stat.indexOf("domain")));
                            datasetinfo.setAttrKind(getString(res, stat.indexOf("attkind")));
                            datasetinfo.setDataName(dataname);
                            final XpsURIEncoder encoder = XpsURIEncoder.instance();
                            final URI uri = encoder.encode(datasetinfo);
                            // "Site" is put with a null value so the key exists even though there
                            // is no site data.
                            dataCompleteDesc.setProperty("Site", null);
                            dataCompleteDesc.setProperty("Domain", getString(res, stat.indexOf("domain")));
                            dataCompleteDesc.setProperty("Project", projectName);
                            dataCompleteDesc.setVersion(version);
                            dataCompleteDesc.setIdent(ident);
                            dataCompleteDesc.setDataName(dataname);
                            dataCompleteDesc.setURI(uri);
                            dataCompleteDesc.setProperty("Data Type", datasetinfo.getFormat().getLabel());
                            // getInt returns 0 for an SQL NULL, so a missing row count shows as 0
                            // records.
                            dataCompleteDesc.setProperty("Number of records", Integer.valueOf(res.getInt(stat.indexOf("rowCount"))));
                            dataCompleteDesc.setProperty("Owner User", getString(res, stat.indexOf("cuser")));
                            // The stored time is multiplied by 1000 before it is wrapped in a
                            // GDate, so a stored 1700 becomes 1700000. An SQL NULL reads as 0 and
                            // stays 0.
                            long time = res.getLong(stat.indexOf("ctime"));
                            time *= 1000L;
                            dataCompleteDesc.setProperty("Creation Date", new GDate(time));
                            dataCompleteDesc.setProperty("Owner application", getString(res, stat.indexOf("cclient")));
                            dataCompleteDesc.setProperty("Last user", getString(res, stat.indexOf("uuser")));
                            // Same scaling as the creation time, applied to the update time that
                            // becomes the modification date.
                            time = res.getLong(stat.indexOf("utime"));
                            time *= 1000L;
                            dataCompleteDesc.setModificationDate(new GDate(time));
                            dataCompleteDesc.setProperty("Last application", getString(res, stat.indexOf("uclient")));
                            dataCompleteDesc.setSize(res.getLong(stat.indexOf("totalSize")));
                            // Marks the description as a table; the view builders set View in the
                            // same property.
                            dataCompleteDesc.setProperty("Table / View", XpsDataDescription.TableViewKeys.Table);
                            dataCompleteDesc.setReadAuthorization(Status.fromSuccess());
                            dataCompleteDesc.setWriteAuthorization(Status.fromSuccess());
                            list.add(dataCompleteDesc);
                        }
                    }
                }
                catch (SQLException e) {
                    XpsFillDataAfterRequest.LOG.error("Cannot get informations from database", e);
                }
                // Unlike most methods here, cleanup runs only when a result set was obtained, and
                // it runs before the result set is closed.
                cleanup();
                try {
                    res.close();
                }
                catch (SQLException e) {
                    XpsFillDataAfterRequest.LOG.error("Cannot close the resultset from the fillCompleteDataFromDatabaseToList method", e);
                }
            }
        }
        return list;
    }
    
      /**
       * View counterpart of fillCompleteDataFromDatabaseToList. It appends to the caller's list
       * instead of returning one, so input must be non-null. Columns are read by label, and only
       * identity, domain, type and URI properties are filled: no row count, owner, dates or size.
       * The filtering and format-skip rules are the same.
       */
      static void fillCompleteViewDataFromDatabaseToList(final XPSStatement stat, final List<DataDescription> input, final String hostName, final String projectName, final Map<String, ElementModelI> versionMap, final Map<String, ElementModelI> identMap) {
        ResultSet res = null;
        final Statement pStat = stat.getStatement();
        if (pStat != null) {
            try {
                res = pStat.getResultSet();
            }
            catch (SQLException e) {
                XpsFillDataAfterRequest.LOG.error("Failed to get result set (project=" + projectName + ")", e);
            }
            if (res != null) {
                try {
                    while (res.next()) {
                        final DataDescription dataCompleteDesc = new XpsDataDescription();
                        final String version = getString(res, "version");
                        final String ident = getString(res, "ident");
                        final String dataname = getString(res, "name");
                        if (XpsFillDataAfterRequest.keepDataDescription(version, ident, versionMap, identMap)) {
                            final XpsURIConfig datasetinfo = new XpsURIConfig();
                            datasetinfo.setHost(hostName);
                            datasetinfo.setProject(projectName);
                            // Format lookup decides whether the row continues; the type is set
                            // only after a format is found.
                            datasetinfo.setFormat(XpsProtocol.instance().getValidFormat(getString(res, "type")));
                            // A type with no valid format cannot be encoded into a URI: the row is skipped.
                            if (datasetinfo.getFormat() == null) {
                                continue;
                            }
                            datasetinfo.setType(getTypeFromFormat(getString(res, "type")));
                            datasetinfo.setIdent(ident);
                            datasetinfo.setVersion(version);
                            datasetinfo.setDomain(getString(res, "domain"));
                            datasetinfo.setAttrKind(getString(res, "attkind"));
                            datasetinfo.setDataName(dataname);
                            final XpsURIEncoder encoder = XpsURIEncoder.instance();
                            final URI uri = encoder.encode(datasetinfo);
                            dataCompleteDesc.setProperty("Site", null);
                            dataCompleteDesc.setProperty("Domain", getString(res, "domain"));
                            dataCompleteDesc.setProperty("Project", projectName);
                            dataCompleteDesc.setVersion(version);
                            dataCompleteDesc.setIdent(ident);
                            dataCompleteDesc.setDataName(dataname);
                            dataCompleteDesc.setURI(uri);
                            dataCompleteDesc.setProperty("Data Type", datasetinfo.getFormat().getLabel());
                            // View marks where the row came from, so callers can tell these
                            // entries from the table entries built above.
                            dataCompleteDesc.setProperty("Table / View", XpsDataDescription.TableViewKeys.View);
                            dataCompleteDesc.setReadAuthorization(Status.fromSuccess());
                            dataCompleteDesc.setWriteAuthorization(Status.fromSuccess());
                            // Rows are added in result order after whatever the caller's list
                            // already holds.
                            input.add(dataCompleteDesc);
                        }
                    }
                }
                catch (SQLException e) {
                    XpsFillDataAfterRequest.LOG.error("Cannot get informations from database", e);
                }
                cleanup();
                try {
                    res.close();
                }
                catch (SQLException e) {
                    XpsFillDataAfterRequest.LOG.error("Cannot close the resultset from the fillCompleteViewDataFromDatabaseToList method", e);
                }
            }
        }
    }
    
      /**
       * Returns one description, never null, filled from the first row whose type has a valid
       * format; rows without a format are skipped and the next is tried. The description starts
       * with success authorizations and existData false. If no usable row arrives it comes back in
       * that state, so existData tells the caller whether anything was found. An SQLException
       * during reading turns both authorizations into IO_ERROR statuses that carry the exception
       * message.
       */
      public static XpsDataDescription fillCompleteDataFromDatabase(final PreparedStatement pStat, final String hostName, final String projectName) {
        ResultSet res = null;
        final XpsDataDescription dataCompleteDesc = new XpsDataDescription();
        dataCompleteDesc.setReadAuthorization(Status.fromSuccess());
        dataCompleteDesc.setWriteAuthorization(Status.fromSuccess());
        // Set false first so a null statement, missing result set or empty result still reports
        // that no data exists.
        dataCompleteDesc.setExistData(false);
        if (pStat != null) {
            try {
                res = pStat.getResultSet();
            }
            catch (SQLException e) {
                XpsFillDataAfterRequest.LOG.error("Failed to get result set (project=" + projectName + ")", e);
            }
            try {
                if (res != null) {
                    while (res.next()) {
                        final String version = getString(res, "version");
                        final String ident = getString(res, "ident");
                        final String dataname = getString(res, "name");
                        final XpsURIConfig datasetinfo = new XpsURIConfig();
                        datasetinfo.setHost(hostName);
                        datasetinfo.setProject(projectName);
                        datasetinfo.setFormat(XpsProtocol.instance().getValidFormat(getString(res, "type")));
                        // A type with no valid format cannot be encoded into a URI: the row is skipped.
                        if (datasetinfo.getFormat() == null) {
                            continue;
                        }
                        datasetinfo.setType(getTypeFromFormat(getString(res, "type")));
                        datasetinfo.setIdent(ident);
                        datasetinfo.setVersion(version);
                        datasetinfo.setDomain(getString(res, "domain"));
                        datasetinfo.setAttrKind(getString(res, "attkind"));
                        datasetinfo.setDataName(dataname);
                        final XpsURIEncoder encoder = XpsURIEncoder.instance();
                        final URI uri = encoder.encode(datasetinfo);
                        dataCompleteDesc.setProperty("Site", null);
                        dataCompleteDesc.setProperty("Project", projectName);
                        dataCompleteDesc.setProperty("Domain", getString(res, "domain"));
                        // Set true only once a row with a valid format has been reached and
                        // encoded.
                        dataCompleteDesc.setExistData(true);
                        dataCompleteDesc.setVersion(version);
                        dataCompleteDesc.setIdent(ident);
                        dataCompleteDesc.setDataName(dataname);
                        dataCompleteDesc.setURI(uri);
                        dataCompleteDesc.setProperty("Data Type", datasetinfo.getFormat().getLabel());
                        dataCompleteDesc.setProperty("Number of records", Integer.valueOf(res.getInt("rowCount")));
                        dataCompleteDesc.setProperty("Owner User", getString(res, "cuser"));
                        long time = res.getLong("ctime");
                        time *= 1000L;
                        dataCompleteDesc.setProperty("Creation Date", new GDate(time));
                        dataCompleteDesc.setProperty("Owner application", getString(res, "cclient"));
                        dataCompleteDesc.setProperty("Last user", getString(res, "uuser"));
                        time = res.getLong("utime");
                        time *= 1000L;
                        dataCompleteDesc.setModificationDate(new GDate(time));
                        dataCompleteDesc.setProperty("Last application", getString(res, "uclient"));
                        dataCompleteDesc.setSize(res.getLong("totalSize"));
                        dataCompleteDesc.setProperty("Table / View", XpsDataDescription.TableViewKeys.Table);
                        // The result set is closed here, right after the first complete row, and
                        // break follows so it is never read again.
                        try {
                            res.close();
                        }
                        catch (SQLException e2) {
                            XpsFillDataAfterRequest.LOG.error("Cannot close the resultset from the fillCompleteDataFromDatabase method", e2);
                        }
                        break;
                    }
                }
            }
            catch (SQLException e3) {
                // Replaces the success statuses set at the top, so the caller sees the read
                // failure through the authorizations as well as the log.
                dataCompleteDesc.setReadAuthorization(Status.fromErrorType(e3.getMessage(), Status.IO_ERROR));
                dataCompleteDesc.setWriteAuthorization(Status.fromErrorType(e3.getMessage(), Status.IO_ERROR));
                XpsFillDataAfterRequest.LOG.error("Cannot get informations from database", e3);
            }
        }
        cleanup();
        return dataCompleteDesc;
    }
    
      /**
       * View counterpart of fillCompleteDataFromDatabase: same first-usable-row, existData and
       * error-status rules. It fills only identity, domain, type, URI and the View marker, without
       * project, counts, owners or dates.
       */
      static XpsDataDescription fillCompleteViewDataFromDatabase(final PreparedStatement pStat, final String hostName, final String projectName) {
        ResultSet res = null;
        final XpsDataDescription dataCompleteDesc = new XpsDataDescription();
        dataCompleteDesc.setReadAuthorization(Status.fromSuccess());
        dataCompleteDesc.setWriteAuthorization(Status.fromSuccess());
        dataCompleteDesc.setExistData(false);
        if (pStat != null) {
            try {
                res = pStat.getResultSet();
            }
            catch (SQLException e) {
                XpsFillDataAfterRequest.LOG.error("Failed to get result set", e);
            }
            try {
                if (res != null) {
                    while (res.next()) {
                        final String version = getString(res, "version");
                        final String ident = getString(res, "ident");
                        final String dataname = getString(res, "name");
                        final XpsURIConfig datasetinfo = new XpsURIConfig();
                        datasetinfo.setHost(hostName);
                        datasetinfo.setProject(projectName);
                        datasetinfo.setFormat(XpsProtocol.instance().getValidFormat(getString(res, "type")));
                        // A type with no valid format cannot be encoded into a URI: the row is skipped.
                        if (datasetinfo.getFormat() == null) {
                            continue;
                        }
                        datasetinfo.setType(getTypeFromFormat(getString(res, "type")));
                        datasetinfo.setIdent(ident);
                        datasetinfo.setVersion(version);
                        datasetinfo.setDomain(getString(res, "domain"));
                        datasetinfo.setAttrKind(getString(res, "attkind"));
                        datasetinfo.setDataName(dataname);
                        final XpsURIEncoder encoder = XpsURIEncoder.instance();
                        final URI uri = encoder.encode(datasetinfo);
                        // existData flips to true only for a row that passed the format check,
                        // just as in the table variant.
                        dataCompleteDesc.setExistData(true);
                        dataCompleteDesc.setVersion(version);
                        dataCompleteDesc.setIdent(ident);
                        dataCompleteDesc.setDataName(dataname);
                        dataCompleteDesc.setURI(uri);
                        dataCompleteDesc.setProperty("Site", null);
                        dataCompleteDesc.setProperty("Domain", getString(res, "domain"));
                        dataCompleteDesc.setProperty("Data Type", datasetinfo.getFormat().getLabel());
                        dataCompleteDesc.setProperty("Table / View", XpsDataDescription.TableViewKeys.View);
                        try {
                            res.close();
                        }
                        catch (SQLException e2) {
                            XpsFillDataAfterRequest.LOG.error("Cannot close the resultset from the fillCompleteDataFromDatabase method", e2);
                        }
                        break;
                    }
                }
            }
            catch (SQLException e3) {
                dataCompleteDesc.setReadAuthorization(Status.fromErrorType(e3.getMessage(), Status.IO_ERROR));
                dataCompleteDesc.setWriteAuthorization(Status.fromErrorType(e3.getMessage(), Status.IO_ERROR));
                XpsFillDataAfterRequest.LOG.error("Cannot get informations from database", e3);
            }
        }
        cleanup();
        return dataCompleteDesc;
    }
    
    /**
     * Returns a two-slot array: slot 0 holds the DataStructure of columns and slot 1 the
     * XpsStatistics. Both objects are created up front, so even an early return hands back
     * non-null, possibly empty, objects. Each row adds one field, typed from the first letter of
     * its format, and one Statistics entry holding that column's minimum and maximum values.
     */
    static Object[] fillMetaDataFromDatabase(final PreparedStatement preStat) {
        final Object[] result = new Object[2];
        final DataStructure data = new DataStructure();
        final XpsStatistics stats = new XpsStatistics();
        result[0] = data;
        result[1] = stats;
        if (preStat != null) {
            ResultSet res = null;
            try {
                res = preStat.getResultSet();
            }
            catch (SQLException e) {
                XpsFillDataAfterRequest.LOG.error("Failed to get result set", e);
                // The early return skips cleanup and hands back the empty structure and
                // statistics.
                return result;
            }
            try {
                while (res.next()) {
                    final int iskey = res.getInt("iskey");
                    final Statistics s = new Statistics();
                    // Both values are trimmed, and a comma decimal mark is turned into a dot so
                    // the number parsers below accept it. Example: " 1,5 " becomes "1.5".
                    String min = getString(res, "minimum").trim();
                    String max = getString(res, "maximum").trim();
                    min = min.replace(",", ".");
                    max = max.replace(",", ".");
                    // Each flag is set when its bound reads "UNKNOWN" (exact case) or "nan" (any
                    // case). That bound is then stored as a zero of the column's kind instead of
                    // being parsed.
                    boolean nullValueI = false;
                    boolean nullValueA = false;
                    if (min.equals("UNKNOWN") || min.equalsIgnoreCase("nan")) {
                        nullValueI = true;
                    }
                    if (max.equals("UNKNOWN") || max.equalsIgnoreCase("nan")) {
                        nullValueA = true;
                    }
                    // The format must be non-empty: charAt(0) on an empty string throws
                    // StringIndexOutOfBoundsException, which the SQLException handler does not
                    // catch.
                    final char type = getString(res, "format").charAt(0);
                    final String typeStr = getString(res, "format");
                    Class<?> javaType;
                    if (type == 'F') {
                        javaType = Float.TYPE;
                        if (nullValueI) {
                            s.setProperty("Minimum Value", 0);
                        }
                        else {
                            // A bound that is neither a number nor one of the markers makes the
                            // constructor throw NumberFormatException, which is not caught here.
                            s.setProperty("Minimum Value", new Float(min));
                        }
                        if (nullValueA) {
                            s.setProperty("Maximum Value", 0);
                        }
                        else {
                            s.setProperty("Maximum Value", new Float(max));
                        }
                    }
                    else if (type == 'D') {
                        javaType = Double.TYPE;
                        if (nullValueI) {
                            s.setProperty("Minimum Value", 0.0);
                        }
                        else {
                            s.setProperty("Minimum Value", new Double(min));
                        }
                        if (nullValueA) {
                            s.setProperty("Maximum Value", 0.0);
                        }
                        else {
                            s.setProperty("Maximum Value", new Double(max));
                        }
                    }
                    else if (type == 'I') {
                        if (typeStr.equalsIgnoreCase("IN64")) {
                            javaType = Long.TYPE;
                            if (nullValueI) {
                                s.setProperty("Minimum Value", 0L);
                            }
                            else {
                                s.setProperty("Minimum Value", new Long(min));
                            }
                            if (nullValueA) {
                                s.setProperty("Maximum Value", 0L);
                            }
                            else {
                                s.setProperty("Maximum Value", new Long(max));
                            }
                        }
                        else {
                            javaType = Integer.TYPE;
                            if (nullValueI) {
                                s.setProperty("Minimum Value", 0);
                            }
                            else {
                                s.setProperty("Minimum Value", new Integer(min));
                            }
                            if (nullValueA) {
                                s.setProperty("Maximum Value", 0);
                            }
                            else {
                                s.setProperty("Maximum Value", new Integer(max));
                            }
                        }
                    }
                    else {
                        // String columns keep the trimmed, comma-replaced text even when it is
                        // "UNKNOWN", because no zero substitute applies to text.
                        javaType = String.class;
                        s.setProperty("Minimum Value", min);
                        s.setProperty("Maximum Value", max);
                    }
                    // A non-zero iskey makes the column a key. Integer keys become geometric keys
                    // and other keys become ordinary key fields; everything else is an attribute.
                    if (iskey != 0) {
                        if (type != 'I') {
                            data.addField(true, getString(res, "name"), getString(res, "class"), javaType);
                        }
                        else {
                            data.addGeometricKey(getString(res, "name"), getString(res, "class"), javaType);
                        }
                    }
                    else {
                        data.addAttribute(getString(res, "class"), getString(res, "name"), javaType);
                    }
                    // Pairs the statistics with the last field in data, taken as the field this
                    // row just added.
                    stats.addStatistics(data.getField(data.getNbFields() - 1), s);
                }
            }
            catch (SQLException e2) {
                XpsFillDataAfterRequest.LOG.error("Cannot get information from database", e2);
                return result;
            }
            try {
                res.close();
            }
            catch (SQLException e3) {
                XpsFillDataAfterRequest.LOG.error("Cannot close the resultset from the fillMetaDataFromDatabase method", e3);
            }
        }
        cleanup();
        return result;
    }
    
    /**
     * Groups rows into one XpsDataStructure per tablename and returns them keyed by table name. A
     * group is stored when the name changes and once more after the loop. Rows of one table must
     * therefore arrive together: if a table's rows are split, the later group replaces the earlier
     * one in the map. Any read failure returns the groups stored so far.
     */
    static Map<String, XpsDataStructure> fillTableDataStructureFromDatabase(final PreparedStatement pStat) {
        final Map<String, XpsDataStructure> map = new HashMap<String, XpsDataStructure>();
        if (pStat != null) {
            ResultSet res = null;
            try {
                res = pStat.getResultSet();
            }
            catch (SQLException e) {
                XpsFillDataAfterRequest.LOG.error("Failed to get result set", e);
                return map;
            }
            try {
                String lastTableName = null;
                XpsDataStructure xpsDataStructure = null;
                // Within a table, collects the attrid of every key row seen so far, joined with no
                // separator. Each attribute is given the string at the moment it is read. Example:
                // keys 3 then 7 followed by an attribute pass "37" as its parent key id.
                StringBuffer parentKeyID = null;
                while (res.next()) {
                    final String tableName = getString(res, "tablename");
                    if (!tableName.equals(lastTableName)) {
                        if (lastTableName != null) {
                            map.put(lastTableName, xpsDataStructure);
                        }
                        xpsDataStructure = new XpsDataStructure();
                        lastTableName = tableName;
                        // Reset for each new table, so key ids never carry over from the previous
                        // table.
                        parentKeyID = new StringBuffer();
                    }
                    final int iskey = res.getInt("iskey");
                    final char type = getString(res, "format").charAt(0);
                    Class<?> javaType;
                    if (type == 'F') {
                        javaType = Float.TYPE;
                    }
                    else if (type == 'D') {
                        javaType = Double.TYPE;
                    }
                    else if (type == 'I') {
                        javaType = Integer.TYPE;
                    }
                    else {
                        javaType = String.class;
                    }
                    if (iskey != 0) {
                        if (type != 'I') {
                            xpsDataStructure.addField(true, getString(res, "name"), getString(res, "class"), javaType, res.getInt("attrid"), "");
                        }
                        else {
                            // Geometric keys take no Java type, and they also get an empty parent
                            // key id.
                            xpsDataStructure.addGeometricKey(getString(res, "name"), getString(res, "class"), res.getInt("attrid"), "");
                        }
                        // Only key rows extend the id, so attributes placed before a table's keys
                        // get a shorter or empty id.
                        parentKeyID.append(res.getInt("attrid"));
                    }
                    else {
                        xpsDataStructure.addAttribute(getString(res, "class"), getString(res, "name"), javaType, res.getInt("attrid"), parentKeyID.toString());
                    }
                }
                // Stores the last group, which the change of name inside the loop never reaches.
                if (lastTableName != null) {
                    map.put(lastTableName, xpsDataStructure);
                }
                try {
                    res.close();
                }
                catch (SQLException e2) {
                    XpsFillDataAfterRequest.LOG.error("Cannot close the resultset from the fillTableDataStructureFromDatabase method", e2);
                }
            }
            catch (SQLException e3) {
                XpsFillDataAfterRequest.LOG.error("Cannot get information from database", e3);
                // Returns without cleanup, and the result set is left as it was when the error
                // occurred.
                return map;
            }
        }
        cleanup();
        return map;
    }
    
    /**
     * View counterpart of fillTableDataStructureFromDatabase, grouping consecutive rows by
     * tablename in the same way. It differs in two ways: rows whose class already names a
     * domain-key field of the current group are skipped, and each attribute gets an empty parent
     * key id.
     */
    static Map<String, XpsDataStructure> fillViewDataStructureFromDatabase(final PreparedStatement pStat) {
        final Map<String, XpsDataStructure> map = new HashMap<String, XpsDataStructure>();
        if (pStat != null) {
            ResultSet res = null;
            try {
                res = pStat.getResultSet();
            }
            catch (SQLException e) {
                XpsFillDataAfterRequest.LOG.error("Failed to get result set", e);
                return map;
            }
            try {
                String lastTableName = null;
                XpsDataStructure xpsDataStructure = null;
                while (res.next()) {
                    final String tableName = getString(res, "tablename");
                    if (!tableName.equals(lastTableName)) {
                        if (lastTableName != null) {
                            map.put(lastTableName, xpsDataStructure);
                        }
                        xpsDataStructure = new XpsDataStructure();
                        lastTableName = tableName;
                    }
                    final String attType = getString(res, "class");
                    // The lookup is by attribute class within the current table's structure. Only
                    // an existing field marked as a domain key causes the skip; all other repeats
                    // are added again.
                    final XpsAttributeDesc xpsAttDesc = xpsDataStructure.getField(attType);
                    if (xpsAttDesc != null && xpsAttDesc.isDomainKey()) {
                        continue;
                    }
                    final int iskey = res.getInt("iskey");
                    final char type = getString(res, "format").charAt(0);
                    Class<?> javaType;
                    if (type == 'F') {
                        javaType = Float.TYPE;
                    }
                    else if (type == 'D') {
                        javaType = Double.TYPE;
                    }
                    else if (type == 'I') {
                        javaType = Integer.TYPE;
                    }
                    else {
                        javaType = String.class;
                    }
                    // Created new for each row, so a non-key attribute below is always passed an
                    // empty id.
                    final StringBuffer parentKeyID = new StringBuffer();
                    if (iskey != 0) {
                        if (type != 'I') {
                            xpsDataStructure.addField(true, getString(res, "name"), attType, javaType, res.getInt("attrid"), "");
                        }
                        else {
                            xpsDataStructure.addGeometricKey(getString(res, "name"), attType, res.getInt("attrid"), "");
                        }
                        parentKeyID.append(parentKeyID.toString() + res.getInt("attrid"));
                    }
                    else {
                        xpsDataStructure.addAttribute(attType, getString(res, "name"), javaType, res.getInt("attrid"), parentKeyID.toString());
                    }
                }
                if (lastTableName != null) {
                    map.put(lastTableName, xpsDataStructure);
                }
                try {
                    res.close();
                }
                catch (SQLException e2) {
                    XpsFillDataAfterRequest.LOG.error("Cannot close the resultset from the fillViewDataStructureFromDatabase method", e2);
                }
            }
            catch (SQLException e3) {
                XpsFillDataAfterRequest.LOG.error("Cannot get information from database", e3);
                return map;
            }
        }
        cleanup();
        return map;
    }
    
    /**
     * Reads type, version and a human-readable form of totalSize from each row into three parallel
     * lists. They become three buffers added in that order, so index i of each buffer describes
     * row i. A null statement yields three empty buffers, while a failure to get or read the
     * result set returns the set with no buffers at all.
     */
    static BufferSet fillVersionSortOutByProperty(final PreparedStatement pStat) {
        final BufferSet bufMap = new BufferArray();
        final List<String> typesList = new ArrayList<String>();
        final List<String> versionsList = new ArrayList<String>();
        final List<String> pList = new ArrayList<String>();
        if (pStat != null) {
            ResultSet res = null;
            try {
                res = pStat.getResultSet();
            }
            catch (SQLException e) {
                XpsFillDataAfterRequest.LOG.error("Failed to get result set", e);
                return bufMap;
            }
            try {
                while (res.next()) {
                    typesList.add(getString(res, "type"));
                    versionsList.add(getString(res, "version"));
                    final long sizeB = res.getLong("totalSize");
                    // The byte count is turned into text by SizeConverter, so the third buffer
                    // holds display strings, not numbers.
                    final String size = SizeConverter.convertBytesToHumanReadable(sizeB);
                    pList.add(size);
                }
                try {
                    res.close();
                }
                catch (SQLException e2) {
                    XpsFillDataAfterRequest.LOG.error("Cannot close the resultset from the fillViewDataStructureFromDatabase method", e2);
                }
            }
            catch (SQLException e3) {
                XpsFillDataAfterRequest.LOG.error("Cannot get information from database", e3);
                return bufMap;
            }
        }
        final Buffer bTypes = new Buffer(typesList.toArray(new String[0]));
        final Buffer bVersions = new Buffer(versionsList.toArray(new String[0]));
        final Buffer bP = new Buffer(pList.toArray(new String[0]));
        // The order of these calls fixes the buffer positions the caller reads: types first, then
        // versions, then sizes.
        bufMap.addBuffer(bTypes);
        bufMap.addBuffer(bVersions);
        bufMap.addBuffer(bP);
        cleanup();
        return bufMap;
    }
    
    /**
     * Returns its argument unchanged, so the type stored in a config is the raw type column or
     * format label.
     */
    private static String getTypeFromFormat(String format) {
        return format;
    }
    
    /**
     * With pooling on, returns an earlier instance equal to this value if its weak reference still
     * holds one. Otherwise it records this instance as both key and weak referent, so later equal
     * reads share it. Example: a second row with the same domain text gets the first row's string
     * object. The value is held only through a WeakReference, so the entry does not keep its own
     * key alive and can be collected. An SQL NULL comes back as null.
     */
    private static String getString(final ResultSet res, final String name) throws SQLException {
        String value = res.getString(name);
        if (STRING_POOLING) {
            // The pool is static and shared by every caller, so lookup and insert run under its
            // lock.
            synchronized (STRING_POOL) {
                final WeakReference<String> ref = STRING_POOL.get(value);
                final String pooled = ref == null ? null : ref.get();
                if (pooled == null) {
                    STRING_POOL.put(value, new WeakReference<String>(value));
                }
                else {
                    value = pooled;
                }
                return value;
            }
        }
        return value;
    }
    
    /**
     * Same pooling as the by-name overload, for callers that address columns by position.
     */
    private static String getString(final ResultSet res, final int index) throws SQLException {
        String value = res.getString(index);
        if (STRING_POOLING) {
            synchronized (STRING_POOL) {
                final WeakReference<String> ref = STRING_POOL.get(value);
                final String pooled = ref == null ? null : ref.get();
                if (pooled == null) {
                    STRING_POOL.put(value, new WeakReference<String>(value));
                }
                else {
                    value = pooled;
                }
                return value;
            }
        }
        return value;
    }
    
    /**
     * Calling size() on a WeakHashMap makes it drop entries whose keys have been garbage
     * collected. The returned count is not needed.
     */
    private static void cleanup() {
        if (XpsFillDataAfterRequest.STRING_POOLING) {
            STRING_POOL.size();
        }
    }
    
    /**
     * Appends one table entry per kept row to output, creating the list when output is null, and
     * returns that list. Rows with an empty or null type, or with a type that has no valid format,
     * are logged and skipped. Rows are filtered on version alone: an empty or null versionMap
     * keeps all. The entries carry no URI, an empty ident and a row count fixed at 0.
     */
    static List<DataDescription> fillVersionFromDatabaseToList(final PreparedStatement pStat, List<DataDescription> output, final String projectName, final Map<String, ElementModelI> versionMap) {
        ResultSet res = null;
        if (output == null) {
            output = new ArrayList<DataDescription>();
        }
        if (pStat != null) {
            try {
                res = pStat.getResultSet();
            }
            catch (SQLException e) {
                XpsFillDataAfterRequest.LOG.error("Failed to get result set", e);
            }
            if (res != null) {
                try {
                    while (res.next()) {
                        final DataDescription dataCompleteDesc = new XpsDataDescription();
                        final String version = getString(res, "version");
                        final String dataname = getString(res, "name");
                        final String type = getString(res, "type");
                        if (type != null && type.length() > 0) {
                            final IOFormat format = XpsProtocol.instance().getValidFormat(type);
                            if (format == null) {
                                XpsFillDataAfterRequest.LOG.error("No format found for the type " + type + " with the version " + version + " and the table name + " + dataname + " in the project " + projectName);
                            }
                            else if (XpsFillDataAfterRequest.keepDataDescription(version, null, versionMap, null)) {
                                dataCompleteDesc.setProperty("Site", null);
                                dataCompleteDesc.setProperty("Project", projectName);
                                dataCompleteDesc.setIdent("");
                                dataCompleteDesc.setVersion(version);
                                dataCompleteDesc.setDataName(dataname);
                                // The label comes from the resolved format, not from the raw type
                                // column.
                                dataCompleteDesc.setProperty("Data Type", getTypeFromFormat(format.getLabel()));
                                dataCompleteDesc.setProperty("Number of records", Integer.valueOf(0));
                                dataCompleteDesc.setProperty("Table / View", XpsDataDescription.TableViewKeys.Table);
                                output.add(dataCompleteDesc);
                            }
                        }
                        else {
                            XpsFillDataAfterRequest.LOG.error("The version " + version + " with the table name + " + dataname + " in the project " + projectName + "\n has no type defined ! This version is not displayed.");
                        }
                    }
                }
                catch (SQLException e2) {
                    XpsFillDataAfterRequest.LOG.error("Cannot get informations from database", e2);
                }
                try {
                    res.close();
                }
                catch (SQLException e3) {
                    XpsFillDataAfterRequest.LOG.error("Cannot close the resultset from the fillVersionFromDatabaseToList method", e3);
                }
            }
        }
        cleanup();
        return output;
    }
    
    /**
     * Appends one entry per kept ident to output, creating the list when output is null, and
     * returns that list. Filtering uses identMap alone, and an empty or null map keeps every row.
     * Version, data name and data type are empty strings, and the row count is fixed at 0, since
     * only the ident column is read.
     */
    static List<DataDescription> fillIdentFromDatabaseToList(final PreparedStatement pStat, List<DataDescription> output, final String projectName, final Map<String, ElementModelI> identMap) {
        ResultSet res = null;
        if (output == null) {
            output = new ArrayList<DataDescription>();
        }
        if (pStat != null) {
            try {
                res = pStat.getResultSet();
            }
            catch (SQLException e) {
                XpsFillDataAfterRequest.LOG.error("Failed to get result set", e);
            }
            if (res != null) {
                try {
                    while (res.next()) {
                        final DataDescription dataCompleteDesc = new XpsDataDescription();
                        final String ident = getString(res, "ident");
                        // Null versions on both sides make the ident the only thing that can match
                        // once identMap is non-empty.
                        if (XpsFillDataAfterRequest.keepDataDescription(null, ident, null, identMap)) {
                            dataCompleteDesc.setProperty("Project", projectName);
                            dataCompleteDesc.setIdent(ident);
                            dataCompleteDesc.setVersion("");
                            dataCompleteDesc.setDataName("");
                            dataCompleteDesc.setProperty("Data Type", "");
                            dataCompleteDesc.setProperty("Number of records", Integer.valueOf(0));
                            output.add(dataCompleteDesc);
                        }
                    }
                }
                catch (SQLException e2) {
                    XpsFillDataAfterRequest.LOG.error("Cannot get informations from database", e2);
                }
                try {
                    res.close();
                }
                catch (SQLException e3) {
                    XpsFillDataAfterRequest.LOG.error("Cannot close the resultset from the fillIdentFromDatabaseToList method", e3);
                }
            }
        }
        cleanup();
        return output;
    }
}
