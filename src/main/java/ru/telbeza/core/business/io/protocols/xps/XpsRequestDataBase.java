package ru.telbeza.core.business.io.protocols.xps;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * Static class containing SQL requests used to perform XPS database
 * operations.
 */
public class XpsRequestDataBase {

  // Logger

  /**
   * Log's records
   */
  private static final Logger LOGGER = Logger.getLogger(XpsRequestDataBase.class);

  // General things

  /**
   * Given a list of formats, a version (may be null) and an ident (may be
   * null), SQL search through the database : will return all the data names of
   * all versions' types with same format.
   * 
   * @param connectionBase
   *          A connection to a database
   * @param ioFormats
   *          List of formats
   * @param version
   *          Version number
   * @param ident
   *          Name of DataTable / Ident
   * @param status
   *          A status monitoring the operation
   * 
   * @return An executed preparedStatement that gives in result a list of
   *         ident, version, attribute kind and name, or null if an error
   *         occurred
   */
  static PreparedStatement getXpsDataForTypes(Connection connectionBase, IOFormat[] ioFormats,
      String version, String ident, Status status) {
    // Checks - number of args
    if (ioFormats == null) {
      // Without formats no query is built. This null is the same one returned on SQL errors, and
      // status is left untouched.
      return null;
    }
    // Version is null ?
    boolean withVersion = false;
    // Ident is null ?
    boolean withIdent = false;

    // index of current argument being set
    int index = 1;
    // Nb of parameters in the request
    int nbFormat = ioFormats.length;

    // If version is not null, more parameters
    if (version != null) {
      withVersion = true;
    }

    // If ident is not null, more parameters
    if (ident != null) {
      withIdent = true;
    }

    // No format, nothing to search
    if (nbFormat <= 0) {
      // Progress is moved to 0.7 even though nothing is queried, so a monitor sees this step as
      // finished.
      status.setProgress(0.7f);
      return null;
    }

    // Variable telling if the geoData must be divided into a logical
    // structure (HZ) or not (MT)
    boolean isHorizon = true;
    // Creating a statement
    StringBuffer selectSQL = new StringBuffer();

    // Do we need to take MT into account ?
    if (hasMtFormat(ioFormats)) {
      // Data will be from MT
      isHorizon = false;

      // Getting version, ident, attkind, name
      selectSQL.append("select distinct v.type, version, ident, t.domain, "
          + "t.type attkind, t.name from versions v, tables t, attriviews av, attributes at, "
          + "vectors vt, idents i ");

      // ... from those MT versions
      selectSQL.append("where (");

      for (int i = 0; i < nbFormat; i++) {
        IOFormat f = ioFormats[i];

        // This is HZ, we will see to it later
        if (f.getGroupID().equals("HZ")) {
          isHorizon = true;
        }
        // MT version -> more arguments !
        else {
          // One more condition in formats
          selectSQL.append("(v.type = ?)");

          // There is more to come, add ' or '
          if (i < nbFormat - 1) {
            // At most one trailing " or " can remain, when the last MT format is followed only by
            // HZ formats. For [MT1, MT2, HZ] the text ends in "(v.type = ?) or (v.type = ?) or ",
            // and the check below cuts those four characters.
            selectSQL.append(" or ");
          }
        }
      }

      // We still haven't write last format, but we ignored HZs
      if (selectSQL.charAt(selectSQL.length() - 1) != ')') {
        // Last element was an " or ", we have to delete it
        selectSQL.delete(selectSQL.length() - 4, selectSQL.length());
      }

      // Ending format's conditions
      selectSQL.append(")");

      // Need to take version into account ?
      if (withVersion) {
        selectSQL.append(" and version = ?");
      }

      // Need to take ident into account ?
      if (withIdent) {
        selectSQL.append(" and ident = ?");
      }

      // Join conditions
      selectSQL.append(" and v.versid = t.versid ");

      // Conditions on XPS for real dbTable name
      selectSQL.append("and istable = 'T' and t.tablid = av.tablid and av.attrid = at.attrid "
          + "and at.attrid = vt.attrid and vt.idenid = i.idenid ");
    }

    // Do we need to take HZ into account ? (Or there was no MT)
    if (isHorizon) {
      // There was MT, we have to add union
      if (selectSQL.length() > 0) {
        // UNION also drops rows returned by both selects. The order by appended after the HZ part
        // sorts the whole union by type, version and ident.
        selectSQL.append(" union ");
      }

      // Getting version, ident, attkind, name
      selectSQL.append("select distinct v.type, version, ident, t.domain, t.type attkind, "
          + "t.name from versions v, tables t, attriviews av, attributes at, vectors vt, "
          + "idents i ");

      // ... from those HZ versions
      selectSQL.append("where (");

      // All HZ formats share one condition, so only the first one gets a placeholder. The binding
      // loop further down must stop at the same first HZ format.
      for (IOFormat f : ioFormats) {
        if (f.getGroupID().equals("HZ")) {
          // No need to define which one, they are all the same
          // One more condition in formats
          selectSQL.append("(v.type = ?)");

          break;
        }
      }

      selectSQL.append(") ");

      // Need to take version into account ?
      if (withVersion) {
        // Version and ident appear again because each side of the union has its own placeholders,
        // bound separately below.
        selectSQL.append("and version = ? ");
      }

      // Need to take ident into account ?
      if (withIdent) {
        selectSQL.append(" and ident = ?");
      }

      // Join conditions
      selectSQL.append("and v.versid = t.versid ");

      // Conditions on XPS for real dbTable name
      selectSQL.append("and istable = 'T' and t.tablid = av.tablid and av.attrid = at.attrid "
          + "and at.attrid = vt.attrid and vt.idenid = i.idenid ");
    }

    // Reorganizing result
    selectSQL.append("order by 1, 2, 3");

    LOGGER.debug(selectSQL);

    // Statement creation
    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(selectSQL.toString());
    } catch (SQLException e) {
      LOGGER.error("Cannot prepare statement with the request:\n" + selectSQL, e);
      status.setShortMsg("XPS error: " + e.getMessage());
      return null;
    }

    // Filling statement

    // MT Formats
    // If HZ is selected, format would be called HZ and would not be found
    isHorizon = false;

    // Binding must follow the order in which the SQL was built. Every non-HZ format, in array
    // order, fills the MT placeholders, then come the MT version and ident, then one HZ format
    // name, then the HZ version and ident. For [MT1, HZ, MT2] with version and ident both set,
    // indexes 1-2 take MT1 and MT2, 3-4 take version and ident, 5 takes the HZ name, and 6-7 take
    // version and ident again.
    for (IOFormat f : ioFormats) {
      // HZ format
      if (f.getGroupID().equals("HZ")) {
        isHorizon = true;
      }
      // MT version
      else {
        try {
          preStat.setString(index, f.getName());
          index++;
        } catch (SQLException e) {
          LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : "
              + f.getName(), e);
          status.setShortMsg("XPS error: " + e.getMessage());
          return null;
        }
      }
    }

    // The MT part of the request exists when at least one MT format was set
    boolean withMt = index > 1;

    // Version
    if (withVersion && withMt) {
      // index has moved past 1 only if at least one MT format was bound. That is exactly when the
      // MT select exists and carries its own version and ident placeholders.
      try {
        preStat.setString(index, version);
        index++;
      } catch (SQLException e) {
        LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : "
            + version, e);
        status.setShortMsg("XPS error: " + e.getMessage());
        return null;
      }
    }

    // Ident
    if (withIdent && withMt) {
      try {
        preStat.setString(index, ident);
        index++;
      } catch (SQLException e) {
        LOGGER.error("Cannot set ident in the request:\n" + selectSQL + "\nparameter : " + ident,
            e);
        status.setShortMsg("XPS error: " + e.getMessage());
        return null;
      }
    }

    // HZ formats
    if (isHorizon) {
      // Try to find HZ format
      for (IOFormat f : ioFormats) {
        // HZ format found
        if (f.getGroupID().equals("HZ")) {
          // Only the first HZ format is bound, matching the single placeholder in the HZ select.
          try {
            preStat.setString(index, f.getName());
            index++;
          } catch (SQLException e) {
            LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : "
                + f.getName(), e);
            status.setShortMsg("XPS error: " + e.getMessage());
            return null;
          }
          break;
        }
      }
      // Version
      if (withVersion) {
        try {
          preStat.setString(index, version);
          index++;
        } catch (SQLException e) {
          LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : "
              + version, e);
          status.setShortMsg("XPS error: " + e.getMessage());
          return null;
        }
      }

      // Ident
      if (withIdent) {
        try {
          preStat.setString(index, ident);
          index++;
        } catch (SQLException e) {
          LOGGER.error("Cannot set ident in the request:\n" + selectSQL + "\nparameter : " + ident,
              e);
          status.setShortMsg("XPS error: " + e.getMessage());
          return null;
        }
      }
    }

    /* ---------- Executing ---------- */
    status.setProgress(0.4f);
    // Progress goes to 0.4 before the query, and this method does not raise it further.
    status.setShortMsg("Querying XPS database");
    try {
      // The ResultSet returned here is dropped. Callers read the rows through the returned
      // statement and must close it.
      preStat.executeQuery();
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get version, ident from database", e);
      status.setShortMsg("XPS error: " + e.getMessage());
      return null;
    }
  }

  // General things

  /**
   * Given a list of formats, a version (may be null) and an ident (may be
   * null), SQL search thought the database : will return all the data names of
   * all versions' types with same format, with their complete information.
   * 
   * @param connectionBase
   *          A connection to a database
   * @param ioFormats
   *          List of formats
   * @param version
   *          Version number
   * @param ident
   *          Name of DataTable / Ident
   * @param status
   *          A status monitoring the operation
   * 
   * @return An executed statement incapsulated in a {@link XPSStatement} that
   *         gives in result a list of ident, version, attribute kind and name,
   *         or null if an error occurred
   */
  public static XPSStatement getXpsCompleteDataForTypes(Connection connectionBase,
      IOFormat[] ioFormats, String version, String ident, Status status) {

    // Checks - number of args
    if (ioFormats == null) {
      return null;
    }

    // Version is null ?
    boolean withVersion = false;
    // Ident is null ?
    boolean withIdent = false;

    // index of current argument being set
    int index = 1;
    // Nb of parameters in the request
    int nbFormat = ioFormats.length;

    // If version is not null, more parameters
    if (version != null) {
      withVersion = true;
    }

    // If ident is not null, more parameters
    if (ident != null) {
      withIdent = true;
    }

    // No format, nothing to search
    if (nbFormat <= 0) {
      status.setProgress(0.7f);
      return null;
    }

    // Variable telling if the geoData must be divided into a logical
    // structure (HZ) or not (MT)
    boolean isHorizon = true;
    // Creating a statement
    StringBuffer selectSQL = new StringBuffer();

    // Do we need to take MT into account ?
    if (hasMtFormat(ioFormats)) {
      // Data will be from MT
      isHorizon = false;

      // Getting version, ident, attkind, name
      selectSQL
          .append("select v.type, version, ident, t.domain, t.type attkind, "
              + "t.name, max(vt.vlength) rowCount,  max(vt.cuser) cuser,  "
              + "max(vt.cclient) cclient,  max(vt.ctime) ctime, max(vt.uuser) uuser,  "
              + "max(vt.uclient) uclient,  max(vt.utime) utime, sum(vsize) totalSize from "
              + "versions v, tables t, attriviews av, attributes at, vectors vt, idents i ");

      // ... from those MT versions
      selectSQL.append("where (");

      // Same placeholder layout as getXpsDataForTypes. Rows are grouped per type, version, ident,
      // domain, kind and name, so rowCount is the largest vlength and totalSize the sum of vsize
      // over that data's vectors.
      for (int i = 0; i < nbFormat; i++) {
        IOFormat f = ioFormats[i];

        // This is HZ, we will see to it later
        if (f.getGroupID().equals("HZ")) {
          isHorizon = true;
        }
        // MT version -> more arguments !
        else {
          // One more condition in formats
          selectSQL.append("(v.type = ?)");

          // There is more to come, add ' or '
          if (i < nbFormat - 1) {
            selectSQL.append(" or ");
          }
        }
      }

      // We still haven't write last format, but we ignored HZs
      if (selectSQL.charAt(selectSQL.length() - 1) != ')') {
        // Last element was an " or ", we have to delete it
        selectSQL.delete(selectSQL.length() - 4, selectSQL.length());
      }

      // Ending format's conditions
      selectSQL.append(")");

      // Need to take version into account ?
      if (withVersion) {
        selectSQL.append(" and version = ?");
      }

      // Need to take ident into account ?
      if (withIdent) {
        selectSQL.append(" and ident = ?");
      }

      // Join conditions
      selectSQL.append(" and v.versid = t.versid ");

      // Conditions on XPS for real dbTable name
      selectSQL
          .append("and istable = 'T' and t.tablid = av.tablid and av.attrid = at.attrid "
              + "and at.attrid = vt.attrid and vt.idenid = i.idenid group by "
              + " v.type, version, ident, t.domain, t.type, t.name");
    }

    // Do we need to take HZ into account ? (Or there was no MT)
    if (isHorizon) {
      // There was MT, we have to add union
      if (selectSQL.length() > 0) {
        // This variant has no order by, so row order is left to the database.
        selectSQL.append(" union ");
      }

      // Getting version, ident, attkind, name
      selectSQL
          .append("select v.type, version, ident, t.domain, t.type attkind, "
              + "t.name, max(vt.vlength) rowCount,  max(vt.cuser) cuser,  "
              + "max(vt.cclient) cclient,  max(vt.ctime) ctime, max(vt.uuser) uuser,  "
              + "max(vt.uclient) uclient,  max(vt.utime) utime, sum(vsize) totalSize from "
              + "versions v, tables t, attriviews av, attributes at, vectors vt, idents i ");

      // ... from those HZ versions
      selectSQL.append("where (");

      for (IOFormat f : ioFormats) {
        if (f.getGroupID().equals("HZ")) {
          // No need to define which one, they are all the same
          // One more condition in formats
          selectSQL.append("(v.type = ?)");

          break;
        }
      }

      selectSQL.append(") ");

      // Need to take version into account ?
      if (withVersion) {
        selectSQL.append("and version = ? ");
      }

      // Need to take ident into account ?
      if (withIdent) {
        selectSQL.append(" and ident = ? ");
      }

      // Join conditions
      selectSQL.append("and v.versid = t.versid ");

      // Conditions on XPS for real dbTable name
      selectSQL
          .append("and istable = 'T' and t.tablid = av.tablid and av.attrid = at.attrid "
              + "and at.attrid = vt.attrid and vt.idenid = i.idenid group by "
              + " v.type, version, ident, t.domain, t.type, t.name");
    }

    LOGGER.debug(selectSQL);

    // Statement creation
    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(selectSQL.toString());
    } catch (SQLException e) {
      LOGGER.error("Cannot prepare statement with the request:\n" + selectSQL, e);
      status.setShortMsg("XPS error: " + e.getMessage());
      return null;
    }

    // Filling statement

    // MT Formats
    // If HZ is selected, format would be called HZ and would not be found
    isHorizon = true;
    // If MT takes place in the interrogation
    if (hasMtFormat(ioFormats)) {
      // Binding is gated by hasMtFormat here rather than by the bound count; both follow the order
      // in which the SQL was built.
      isHorizon = false;
      for (IOFormat f : ioFormats) {
        // HZ format
        if (f.getGroupID().equals("HZ")) {
          isHorizon = true;
        }
        // MT version
        else {
          try {
            preStat.setString(index, f.getName());
            index++;
          } catch (SQLException e) {
            LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : "
                + f.getName(), e);
            status.setShortMsg("XPS error: " + e.getMessage());
            return null;
          }
        }
      }

      // Version
      if (withVersion) {
        try {
          preStat.setString(index, version);
          index++;
        } catch (SQLException e) {
          LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : "
              + version, e);
          status.setShortMsg("XPS error: " + e.getMessage());
          return null;
        }
      }

      // Ident
      if (withIdent) {
        try {
          preStat.setString(index, ident);
          index++;
        } catch (SQLException e) {
          LOGGER.error("Cannot set ident in the request:\n" + selectSQL + "\nparameter : " + ident,
              e);
          status.setShortMsg("XPS error: " + e.getMessage());
          return null;
        }
      }

    }

    // HZ formats
    // At least one HZ version in input ?
    if (isHorizon) {
      // Try to find HZ format
      for (IOFormat f : ioFormats) {
        // HZ format found
        if (f.getGroupID().equals("HZ")) {
          // Only the first HZ format is bound, matching the single HZ placeholder.
          try {
            preStat.setString(index, f.getName());
            index++;
          } catch (SQLException e) {
            LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : "
                + f.getName(), e);
            status.setShortMsg("XPS error: " + e.getMessage());
            return null;
          }
          break;
        }
      }
      // Version
      if (withVersion) {
        try {
          preStat.setString(index, version);
          index++;
        } catch (SQLException e) {
          LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : "
              + version, e);
          status.setShortMsg("XPS error: " + e.getMessage());
          return null;
        }
      }

      // Ident
      if (withIdent) {
        try {
          preStat.setString(index, ident);
          index++;
        } catch (SQLException e) {
          LOGGER.error("Cannot set ident in the request:\n" + selectSQL + "\nparameter : " + ident,
              e);
          status.setShortMsg("XPS error: " + e.getMessage());
          return null;
        }
      }
    }

    /* ---------- Executing ---------- */
    status.setProgress(0.4f);
    status.setShortMsg("Querying XPS database");
    try {
      preStat.executeQuery();
      // The wrapped statement is not closed here.
      return new XPSStatement(preStat);
    } catch (SQLException e) {
      LOGGER.error("Cannot get version, ident from database", e);
      status.setShortMsg("XPS error: " + e.getMessage());
      return null;
    }
  }

  /**
   * Given a list of formats, a version (may be null) and an ident (may be
   * null), SQL search thought the database views : will return all the data
   * names of all versions' types with same format, with their complete
   * information.
   * 
   * @param connectionBase
   *          A connection to a database
   * @param ioFormats
   *          List of formats
   * @param version
   *          Version number
   * @param ident
   *          Name of DataTable / Ident
   * @param status
   *          A status monitoring the operation
   * 
   * @return An executed statement incapsulated in a {@link XPSStatement} that
   *         gives in result a list of ident, version, attribute kind and name,
   *         or null if an error occurred
   */
  public static XPSStatement getXpsCompleteDataViewForTypes(Connection connectionBase,
      IOFormat[] ioFormats, String version, String ident, Status status) {

    // Checks - number of args
    if (ioFormats == null) {
      return null;
    }

    // Version is null ?
    boolean withVersion = false;
    // Ident is null ?
    boolean withIdent = false;

    // index of current argument being set
    int index = 1;
    // Nb of parameters in the request
    int nbFormat = ioFormats.length;

    // If version is not null, more parameters
    if (version != null) {
      withVersion = true;
    }

    // If ident is not null, more parameters
    if (ident != null) {
      withIdent = true;
    }

    // No format, nothing to search
    if (nbFormat <= 0) {
      status.setProgress(0.7f);
      return null;
    }

    // Variable telling if the geoData must be divided into a logical
    // structure (HZ) or not (MT)
    boolean isHorizon = true;
    // Creating a statement
    StringBuffer selectSQL = new StringBuffer();

    // Do we need to take MT into account ?
    if (hasMtFormat(ioFormats)) {
      // Data will be from MT
      isHorizon = false;

      // Getting version, ident, attkind, name
      selectSQL
          .append("select v.type, version, ident, t.domain, t.type attkind, "
              + "t.name, max(vt.vlength) rowCount,  max(vt.cuser) cuser,  "
              + "max(vt.cclient) cclient,  max(vt.ctime) ctime, max(vt.uuser) uuser,  "
              + "max(vt.uclient) uclient,  max(vt.utime) utime, sum(vsize) totalSize from "
              + "versions v, tables t, attriviews av, attributes at, vectors vt, idents i ");

      // ... from those MT versions
      selectSQL.append("where (");

      // Identical to getXpsCompleteDataForTypes, except that both selects keep rows with istable =
      // 'V' instead of 'T'.
      for (int i = 0; i < nbFormat; i++) {
        IOFormat f = ioFormats[i];

        // This is HZ, we will see to it later
        if (f.getGroupID().equals("HZ")) {
          isHorizon = true;
        }
        // MT version -> more arguments !
        else {
          // One more condition in formats
          selectSQL.append("(v.type = ?)");

          // There is more to come, add ' or '
          if (i < nbFormat - 1) {
            selectSQL.append(" or ");
          }
        }
      }

      // We still haven't write last format, but we ignored HZs
      if (selectSQL.charAt(selectSQL.length() - 1) != ')') {
        // Last element was an " or ", we have to delete it
        selectSQL.delete(selectSQL.length() - 4, selectSQL.length());
      }

      // Ending format's conditions
      selectSQL.append(")");

      // Need to take version into account ?
      if (withVersion) {
        selectSQL.append(" and version = ?");
      }

      // Need to take ident into account ?
      if (withIdent) {
        selectSQL.append(" and ident = ?");
      }

      // Join conditions
      selectSQL.append(" and v.versid = t.versid ");

      // Conditions on XPS for real dbTable name
      selectSQL
          .append("and istable = 'V' and t.tablid = av.tablid and av.attrid = at.attrid "
              + "and at.attrid = vt.attrid and vt.idenid = i.idenid group by "
              + " v.type, version, ident, t.domain, t.type, t.name");
    }

    // Do we need to take HZ into account ? (Or there was no MT)
    if (isHorizon) {
      // There was MT, we have to add union
      if (selectSQL.length() > 0) {
        selectSQL.append(" union ");
      }

      // Getting version, ident, attkind, name
      selectSQL
          .append("select v.type, version, ident, t.domain, t.type attkind, "
              + "t.name, max(vt.vlength) rowCount,  max(vt.cuser) cuser,  "
              + "max(vt.cclient) cclient,  max(vt.ctime) ctime, max(vt.uuser) uuser,  "
              + "max(vt.uclient) uclient,  max(vt.utime) utime, sum(vsize) totalSize from "
              + "versions v, tables t, attriviews av, attributes at, vectors vt, idents i ");

      // ... from those HZ versions
      selectSQL.append("where (");

      for (IOFormat f : ioFormats) {
        if (f.getGroupID().equals("HZ")) {
          // No need to define which one, they are all the same
          // One more condition in formats
          selectSQL.append("(v.type = ?)");

          break;
        }
      }

      selectSQL.append(") ");

      // Need to take version into account ?
      if (withVersion) {
        selectSQL.append("and version = ? ");
      }

      // Need to take ident into account ?
      if (withIdent) {
        selectSQL.append(" and ident = ?");
      }

      // Join conditions
      selectSQL.append("and v.versid = t.versid ");

      // Conditions on XPS for real dbTable name
      selectSQL
          .append("and istable = 'V' and t.tablid = av.tablid and av.attrid = at.attrid "
              + "and at.attrid = vt.attrid and vt.idenid = i.idenid group by "
              + " v.type, version, ident, t.domain, t.type, t.name");
    }

    LOGGER.debug(selectSQL);

    // Statement creation
    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(selectSQL.toString());
    } catch (SQLException e) {
      LOGGER.error("Cannot prepare statement with the request:\n" + selectSQL, e);
      status.setShortMsg("XPS error: " + e.getMessage());
      return null;
    }

    // Filling statement

    // MT Formats
    // If HZ is selected, format would be called HZ and would not be found
    isHorizon = true;
    // If MT takes place in the interrogation
    if (hasMtFormat(ioFormats)) {
      isHorizon = false;
      for (IOFormat f : ioFormats) {
        // HZ format
        if (f.getGroupID().equals("HZ")) {
          // An HZ format seen here switches on the HZ binding below, in step with the second
          // select built above.
          isHorizon = true;
        }
        // MT version
        else {
          try {
            preStat.setString(index, f.getName());
            index++;
          } catch (SQLException e) {
            LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : "
                + f.getName(), e);
            status.setShortMsg("XPS error: " + e.getMessage());
            return null;
          }
        }
      }

      // Version
      if (withVersion) {
        try {
          preStat.setString(index, version);
          index++;
        } catch (SQLException e) {
          LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : "
              + version, e);
          status.setShortMsg("XPS error: " + e.getMessage());
          return null;
        }
      }

      // Ident
      if (withIdent) {
        try {
          preStat.setString(index, ident);
          index++;
        } catch (SQLException e) {
          LOGGER.error("Cannot set ident in the request:\n" + selectSQL + "\nparameter : " + ident,
              e);
          status.setShortMsg("XPS error: " + e.getMessage());
          return null;
        }
      }

    }

    // HZ formats
    // At least one HZ version in input ?
    if (isHorizon) {
      // Try to find HZ format
      for (IOFormat f : ioFormats) {
        // HZ format found
        if (f.getGroupID().equals("HZ")) {
          try {
            preStat.setString(index, f.getName());
            index++;
          } catch (SQLException e) {
            LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : "
                + f.getName(), e);
            status.setShortMsg("XPS error: " + e.getMessage());
            return null;
          }
          break;
        }
      }
      // Version
      if (withVersion) {
        try {
          preStat.setString(index, version);
          index++;
        } catch (SQLException e) {
          LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : "
              + version, e);
          status.setShortMsg("XPS error: " + e.getMessage());
          return null;
        }
      }

      // Ident
      if (withIdent) {
        try {
          preStat.setString(index, ident);
          index++;
        } catch (SQLException e) {
          LOGGER.error("Cannot set ident in the request:\n" + selectSQL + "\nparameter : " + ident,
              e);
          status.setShortMsg("XPS error: " + e.getMessage());
          return null;
        }
      }
    }

    /* ---------- Executing ---------- */
    status.setProgress(0.4f);
    status.setShortMsg("Querying XPS database");
    try {
      preStat.executeQuery();
      return new XPSStatement(preStat);
    } catch (SQLException e) {
      LOGGER.error("Cannot get version, ident from database", e);
      status.setShortMsg("XPS error: " + e.getMessage());
      return null;
    }
  }

  /**
   * Given a geoData URI and its IOFormat, will return complete information of a
   * GeoData.
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param uriConfig
   *          URIConfig of the geoData searched.
   * @param status
   *          Status monitoring the operation.
   * 
   * @return The executed request into data base, or null if some errors
   *         occured.
   */
  public static PreparedStatement getXpsCompleteInformationsForOneData(Connection connectionBase,
      URIConfig uriConfig, Status status) {
    // Index of current argument
    int index = 1;

    // Creating a statement
    StringBuilder selectSQL = new StringBuilder();

    // Getting version, ident, attkind, name
    selectSQL
        .append("select v.type, version, ident, t.domain, t.type attkind, "
            + "t.name, max(vt.vlength) rowCount,  max(vt.cuser) cuser,  max(vt.cclient) cclient,"
            + "  max(vt.ctime) ctime, max(vt.uuser) uuser,  max(vt.uclient) uclient,  max(vt.utime) "
            + "utime, sum(vsize) totalSize from versions v, tables t, attriviews av, "
            + "attributes at, vectors vt, idents i ");

    // Filled below in this order: format name, version, data name, ident.
    selectSQL.append("where v.type = ? and v.version = ? and t.name = ? and i.ident = ? ");

    // Join conditions
    selectSQL.append("and v.versid = t.versid ");

    // Conditions on XPS for real dbTable name
    selectSQL.append("and istable = 'T' and t.tablid = av.tablid and av.attrid = at.attrid "
        + "and at.attrid = vt.attrid and vt.idenid = i.idenid "
        + "group by v.type, version, t.name, ident, t.domain, t.type");

    // Statement creation
    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(selectSQL.toString());
    } catch (SQLException e) {
      LOGGER.error("Cannot prepare statement with the request:\n" + selectSQL, e);
      status.setShortMsg("XPS error: " + e.getMessage());
      return null;
    }

    // Filling statement

    try {
      // The config must carry a format, since getName() is called on it.
      preStat.setString(index, uriConfig.getFormat().getName());
      index++;

      preStat.setString(index, uriConfig.getVersion());
      index++;

      preStat.setString(index, uriConfig.getDataName());
      index++;

      preStat.setString(index, uriConfig.getIdent());
    } catch (SQLException e) {
      LOGGER.error("Cannot set informations in sql command\n" + selectSQL, e);
      status.setShortMsg("XPS error: " + e.getMessage());
      return null;
    }

    /* ---------- Executing ---------- */
    status.setProgress(0.4f);
    status.setShortMsg("Querying XPS database");
    try {
      preStat.executeQuery();
      // Unlike the list lookups, this method moves progress on to 0.7 once the query has run.
      status.setProgress(0.7f);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get version, ident from database", e);
      status.setShortMsg("XPS error: " + e.getMessage());
      return null;
    }
  }

  /**
   * Given a geoData URI and its IOFormat, will return complete information of a
   * GeoData view.
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param uriConfig
   *          URIConfig of the geoData searched.
   * @param status
   *          Status monitoring the operation.
   * 
   * @return The executed request into data base, or null if some errors
   *         occured.
   */
  public static PreparedStatement getXpsCompleteViewInformationsForOneData(Connection connectionBase,
      URIConfig uriConfig, Status status) {
    // Index of current argument
    int index = 1;

    // Creating a statement
    StringBuilder selectSQL = new StringBuilder();

    // Getting version, ident, attkind, name
    selectSQL
        .append("select v.type, version, ident, t.domain, t.type attkind, "
            + "t.name, max(vt.vlength) rowCount,  max(vt.cuser) cuser,  max(vt.cclient) cclient,"
            + "  max(vt.ctime) ctime, max(vt.uuser) uuser,  max(vt.uclient) uclient,  max(vt.utime) "
            + "utime, sum(vsize) totalSize from versions v, tables t, attriviews av, "
            + "attributes at, vectors vt, idents i ");

    // Same query as getXpsCompleteInformationsForOneData, but with istable = 'V' so view data is
    // read.
    selectSQL.append("where v.type = ? and v.version = ? and t.name = ? and i.ident = ? ");

    // Join conditions and conditions on XPS for real dbTable name
    selectSQL
        .append(" and v.versid = t.versid "
            + "and istable = 'V' and t.tablid = av.tablid and av.attrid = at.attrid and "
            + "at.attrid = vt.attrid and vt.idenid = i.idenid group by  v.type, version, "
            + "ident, t.domain, t.type, t.name");

    // Statement creation
    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(selectSQL.toString());
    } catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
      status.setShortMsg("XPS error: " + e.getMessage());
      return null;
    }

    // Filling statement

    try {
      preStat.setString(index, uriConfig.getFormat().getName());
      index++;

      preStat.setString(index, uriConfig.getVersion());
      index++;

      preStat.setString(index, uriConfig.getDataName());
      index++;

      preStat.setString(index, uriConfig.getIdent());
    } catch (SQLException e) {
      LOGGER.error("Cannot set informations in sql command\n" + selectSQL, e);
      status.setShortMsg("XPS error: " + e.getMessage());
      return null;
    }

    /* ---------- Executing ---------- */
    status.setProgress(0.4f);
    status.setShortMsg("Querying XPS database");
    try {
      preStat.executeQuery();
      status.setProgress(0.7f);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get version, ident from database", e);
      status.setShortMsg("XPS error: " + e.getMessage());
      return null;
    }
  }

  // Getting data name

  /**
   * Will extract the data names following given conditions for data's formats,
   * version and ident
   * 
   * @param connectionBase
   *          A connection to a database
   * @param ioFormats
   *          Complex geo format on which geoData will be searched
   * @param version
   *          The version's name
   * @param ident
   *          The String's ident.
   * @param status
   *          A monitoring status
   * 
   * @return An executed statement that gives in result a list of data name, or
   *         null if an error occurred
   */
  static PreparedStatement getXpsDataNameForVersionIdent(Connection connectionBase,
      IOFormat[] ioFormats, String version, String ident, Status status) {
    // Checks - number of args
    if (ioFormats == null) {
      return null;
    }

    // Index of current argument
    int index = 1;
    // Nb of parameters in the request
    int nbFormat = ioFormats.length;

    // No format, nothing to search
    if (nbFormat <= 0) {
      status.setProgress(0.7f);
      return null;
    }

    // Variable telling if the geoData must be divided into a logical
    // structure (HZ) or not (MT)
    boolean isHorizon = true;

    // Creating a statement
    StringBuffer selectSQL = new StringBuffer();

    // Do we need to take MT into account ?
    // 1st or clause is about MT formats
    // 2nd is by default, in order to know what will come  hz or mt
    if (hasMtFormat(ioFormats)) {
      // Data will be from MT
      isHorizon = false;
      // Partial access to ident
      selectSQL
          .append("select distinct t.name from versions v, tables t, attriviews av, "
              + "attributes at, vectors vt, idents i ");

      // From this MT version
      selectSQL.append("where (");

      // Unlike the other list lookups, both selects always contain the version and ident
      // conditions, and both are always bound below.
      for (int i = 0; i < nbFormat; i++) {
        IOFormat f = ioFormats[i];

        // This is a MT version
        if (!f.getGroupID().equals("HZ")) {
          // One more condition in formats
          selectSQL.append("(v.type = ?)");

          // There is more to come, add ' or '
          if (i < nbFormat - 1) {
            selectSQL.append(" or ");
          }
        }
        // This is HZ, we will see to it later
        else {
          isHorizon = true;
        }
      }

      // We still haven't write last format, but we ignored HZs
      if (selectSQL.charAt(selectSQL.length() - 1) != ')') {
        // Last element was an " or ", we have to delete it
        selectSQL.delete(selectSQL.length() - 4, selectSQL.length());
      }

      // Ending format's conditions
      selectSQL.append(")");

      // Need to take version into account
      selectSQL.append(" and version = ?");

      // Need to take ident into account
      selectSQL.append(" and ident = ?");

      // More on XPS
      selectSQL.append(" and v.versid = t.versid ");

      // Conditions on XPS for real dbTable name
      selectSQL
          .append("and istable = 'T' and t.tablid = av.tablid and av.attrid = at.attrid "
              + "and at.attrid = vt.attrid and vt.idenid = i.idenid ");
    }

    // Do we need to take HZ into account ? (Or there was no MT)
    if (isHorizon) {
      // There was MT, we have to add union
      if (selectSQL.length() > 0) {
        selectSQL.append(" union ");
      }

      // Partial access to ident
      selectSQL
          .append("select distinct t.name from versions v, tables t, attriviews av, "
              + "attributes at, vectors vt, idents i ");
      // From this HZ version
      selectSQL.append("where (");

      for (IOFormat f : ioFormats) {
        // This is HZ
        if (f.getGroupID().equals("HZ")) {
          // No need to define which one, they are all the same
          // One more condition in formats
          selectSQL.append("(v.type = ?)");

          break;
        }
      }

      // Ending format's conditions
      selectSQL.append(") ");

      // Need to take version into account
      selectSQL.append("and version = ? ");

      // Need to take ident into account
      selectSQL.append(" and ident = ? ");

      // More on XPS
      selectSQL.append("and v.versid = t.versid ");

      // Conditions on XPS for real dbTable name
      selectSQL
          .append("and istable = 'T' and t.tablid = av.tablid and av.attrid = at.attrid "
              + "and at.attrid = vt.attrid and vt.idenid = i.idenid ");
    }

    LOGGER.debug(selectSQL);

    // Statement creation
    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(selectSQL.toString());
    }
    // Preparing statement didn't work, sending an exception
    catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
      status.setShortMsg("XPS error: " + e.getMessage());
      return null;
    }

    // Filling statement

    // MT Formats
    // If HZ is selected, format would be called HZ and would not be found
    isHorizon = true;
    // If MT takes place in the interrogation
    if (hasMtFormat(ioFormats)) {
      isHorizon = false;
      for (IOFormat f : ioFormats) {
        // HZ format
        if (f.getGroupID().equals("HZ")) {
          isHorizon = true;
        }
        // MT version
        else {
          try {
            preStat.setString(index, f.getName());
            index++;
          } catch (SQLException e) {
            LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : "
                + f.getName(), e);
            status.setShortMsg("XPS error: " + e.getMessage());
            return null;
          }
        }
      }

      // Version and ident
      try {
        // Version, then ident, matching the order of " and version = ?" and " and ident = ?" in
        // the MT select.
        preStat.setString(index, version);
        index++;

        preStat.setString(index, ident);
        index++;
      } catch (SQLException e) {
        LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : "
            + version, e);
        status.setShortMsg("XPS error: " + e.getMessage());
        return null;
      }
    }

    // HZ formats
    // At least one HZ version in input ?
    if (isHorizon) {
      // Try to find HZ format
      for (IOFormat f : ioFormats) {
        // HZ format found
        if (f.getGroupID().equals("HZ")) {
          try {
            preStat.setString(index, f.getName());
            index++;
          } catch (SQLException e) {
            LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : "
                + f.getName(), e);
            status.setShortMsg("XPS error: " + e.getMessage());
            return null;
          }
          break;
        }
      }
      // Version
      try {
        // The HZ select repeats version and ident after its single format placeholder.
        preStat.setString(index, version);
        index++;

        preStat.setString(index, ident);
        index++;
      } catch (SQLException e) {
        LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : "
            + version, e);
        status.setShortMsg("XPS error: " + e.getMessage());
        return null;
      }
    }

    /* ---------- Executing ---------- */
    status.setProgress(0.4f);
    status.setShortMsg("Querying XPS database");
    try {
      preStat.executeQuery();
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get data name from database", e);
      status.setShortMsg("XPS error: " + e.getMessage());
      return null;
    }
  }

  // Attributes and informations methods

  /**
   * Will extract the information about the given data.
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param type
   *          Type of the geoData we search information about.
   * @param version
   *          Version number of the geoData we search information about.
   * @param dataname
   *          Name of the geoData we search information about.
   * @param ident
   *          Ident name of the geoData we search information about.
   * @param status
   *          Status monitoring the operation.
   * 
   * @return The preparedStatement on the request after executed it into data
   *         base's server, or null if an error occurred.
   */
  static PreparedStatement getXpsMetaDataForDataSet(Connection connectionBase, String type,
      String version, String dataname, String ident, Status status) {
    // Index of current argument in data base access
    int index = 1;

    // Creating a statement
    StringBuilder selectSQL = new StringBuilder();

    // Getting information name and key control
    selectSQL
        .append("select av.class, av.name, at.format, av.iskey, vt.minimum, vt.maximum from "
            + "versions v, tables t, attriviews av, attributes at, idents i, xpsmanager.xpstype xt, "
            + "vectors vt where xt.type = ? and v.version = ? and t.name = ? and i.ident = ? and ");

    // type is matched through xpsmanager.xpstype. Sorting by av.avieid returns attributes in the
    // order of their attriview ids.
    selectSQL
        .append("v.type = xt.type and v.versid = t.versid and istable = 'T' and "
            + "t.tablid = av.tablid and av.attrid = at.attrid and at.attrid = vt.attrid and "
            + "vt.idenid = i.idenid group by xt.typname, version, t.name, ident, t.domain, av.name, "
            + "at.format, av.iskey, av.class, av.avieid, vt.minimum, vt.maximum order by av.avieid");

    // Statement creation
    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(selectSQL.toString());
    }
    // Preparing statement didn't work, sending an exception
    catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
      status.setShortMsg("Cannot prepare statement. " + e.getMessage());
      return null;
    }

    // Filling statement

    try {
      // Bound in the order of the where clause: type, version, data name, ident.
      preStat.setString(index, type);
      index++;

      preStat.setString(index, version);
      index++;

      preStat.setString(index, dataname);
      index++;

      preStat.setString(index, ident);
    } catch (SQLException e) {
      LOGGER.error("Cannot set information in sql command", e);
      status.setShortMsg("Cannot set information in sql command. " + e.getMessage());
      return null;
    }

    /* ---------- Executing ---------- */
    try {
      preStat.executeQuery();
      status.setSuccess(true);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get dataname from database", e);
      status.setShortMsg("Cannot get dataname from database." + e.getMessage());
      return null;
    }
  }

  // =======================================================
  // === Methods used for dataSet structure in ImportExport ===
  // =======================================================

  /**
   * Will extract the information about the given dataset.
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param type
   *          Type of the dataset we search information about.
   * @param version
   *          Version number of the dataset we search information about.
   * @param status
   *          Status monitoring the operation.
   * 
   * @return The preparedStatement on the request after executed it into data
   *         base's server, or null if an error occurred.
   */
  static PreparedStatement getXpsDataStructureForDataSet(Connection connectionBase, String type,
      String version, Status status) {
    // Creating a statement
    StringBuilder selectSQL = new StringBuilder();

    // Getting information name and key control
    selectSQL
        .append("select distinct t.name tablename, av.class, av.name, at.format, av.iskey,"
            + " at.attrid from versions v, tables t, "
            + "attriviews av, attributes at, idents i, xpsmanager.xpstype xt, vectors vt where "
            + "xt.type = ? and v.version = ? and v.type = xt.type and v.versid = t.versid and "
            + "istable = 'T' and t.tablid = av.tablid and av.attrid = at.attrid and "
            + "at.attrid = vt.attrid and vt.idenid = i.idenid order by t.name, at.attrid");

    // Statement creation
    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(selectSQL.toString());
    }
    // Preparing statement didn't work, sending an exception
    catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      return null;
    }

    // Filling statement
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

    /* ---------- Executing ---------- */
    try {
      preStat.executeQuery();
      status.setSuccess(true);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get dataname from database", e);
      status.setShortMsg("Cannot get dataname from database." + e.getMessage());
      return null;
    }
  }

  /**
   * Will extract the information about the given dataset view.
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param type
   *          Type of the dataset we search information about.
   * @param version
   *          Version number of the dataset we search information about.
   * @param status
   *          Status monitoring the operation.
   * 
   * @return The preparedStatement on the request after executed it into data
   *         base's server, or null if an error occurred.
   */
  static PreparedStatement getXpsDataStructureViewForDataSet(Connection connectionBase,
      String type, String version, Status status) {
    // Creating a statement
    StringBuilder selectSQL = new StringBuilder();

    // Getting information name and key control
    selectSQL
        .append("select distinct t.name tablename, av.class, av.name, at.format, av.iskey,"
            + " at.attrid from versions v, tables t, "
            + "attriviews av, attributes at, idents i, xpsmanager.xpstype xt, vectors vt where "
            + "xt.type = ? and v.version = ? and v.type = xt.type and v.versid = t.versid and "
            + "istable = 'V' and t.tablid = av.tablid and av.attrid = at.attrid and "
            + "at.attrid = vt.attrid and vt.idenid = i.idenid order by t.name, at.attrid");

    // Statement creation
    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(selectSQL.toString());
    }
    // Preparing statement didn't work, sending an exception
    catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      return null;
    }

    // Filling statement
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

    /* ---------- Executing ---------- */
    try {
      preStat.executeQuery();
      status.setSuccess(true);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get dataname from database", e);
      status.setShortMsg("Cannot get dataname from database." + e.getMessage());
      return null;
    }
  }

  /**
   * Will extract version names and informations (for example, size) sort out by
   * a given property (Cuser, Cclient, etc).
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param pType
   *          Type of property by which we have to sort the informations.
   * @param status
   *          Status monitoring the operation.
   * 
   * @return PreparedStatement, after the request into data base, or null if a
   *         problem occured.
   */
  static PreparedStatement getXpsVersionSortOutByProperty(Connection connectionBase, String pType,
      Status status) {
    // Creating a statement
    StringBuffer selectSQL = new StringBuffer();

    selectSQL
        .append("select v.type, v.version , ceil (sum(ve.vsize)) totalSize from versions v, "
            + "idents i, tables t, attriviews av, vectors ve where  i.idenid = ve.idenid and "
            + "v.versid = t.versid and t.tablid = av.tablid and av.attrid = ve.attrid and "
            + "t.istable = 'T' group by v.type,v.version order by ");
    // ORDER BY cannot take a bind parameter, so pType is appended as text. It must name a select
    // column such as totalSize, or a position such as 1, and it is used verbatim.
    selectSQL.append(pType);
    selectSQL.append(" asc");
    // ceil permet d'arrondir a l'entier superieur

    LOGGER.debug(selectSQL);

    // Statement creation
    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(selectSQL.toString());
    }
    // Preparing statement didn't work, sending an exception
    catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      return null;
    }

    /* ---------- Executing ---------- */
    try {
      preStat.executeQuery();
      status.setSuccess(true);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get dataname from database", e);
      status.setShortMsg("Cannot get dataname from database." + e.getMessage());
      return null;
    }
  }

  /**
   * Will get the total size of the data base.
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param status
   *          Status monitoring the operation.
   * 
   * @return PreparedStatement, after the request into data base, or null if a
   *         problem occured.
   */
  static PreparedStatement getProjectTotalSize(Connection connectionBase, Status status) {
    // Creating a statement
    StringBuilder selectSQL = new StringBuilder();

    // Only istable = 'T' rows are counted. With no matching rows the aggregate still returns a
    // single row, with a null total.
    selectSQL
        .append("select  ceil (sum(ve.vsize)) totalSize from versions v, idents i,tables t, attriviews av, "
            + "vectors ve where i.idenid = ve.idenid and v.versid = t.versid and "
            + "t.tablid = av.tablid and av.attrid = ve.attrid and t.istable='T'");

    // Statement creation
    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(selectSQL.toString());
    }
    // Preparing statement didn't work, sending an exception
    catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      return null;
    }

    /* ---------- Executing ---------- */
    try {
      preStat.executeQuery();
      status.setSuccess(true);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get dataname from database", e);
      status.setShortMsg("Cannot get dataname from database." + e.getMessage());
      return null;
    }
  }

  /**
   * Lists the versions of the given formats that contain no sub-data.
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param ioFormats
   *          IOFormat array for the data possible format.
   * @param version
   *          Version number we will use for the research (may be null).
   * @param status
   *          Status monitoring the operation.
   * 
   * @return PreparedStatement, after the request into data base, or null if a
   *         problem occured.
   */
  static PreparedStatement getXpsVersionsWithoutData(Connection connectionBase,
      IOFormat[] ioFormats, String version, Status status) {
    StringBuilder selectSQL = new StringBuilder();

    boolean withVersion = (version != null);

    selectSQL.append("select v.type, version, t.name from versions v, tables t where "
        + "v.versid = t.versid and istable = 'T' ");

    // A null array throws NullPointerException here. An empty array leaves "and (  )" in the SQL,
    // which is not valid.
    int nbFormats = ioFormats.length;
    selectSQL.append(" and ( ");

    for (int i = 0; i < nbFormats; ++i) {
      selectSQL.append(" (v.type = ?) ");
      if (i < nbFormats - 1) {
        selectSQL.append(" or ");
      }
    }

    selectSQL.append(" ) ");

    // The subquery is correlated on the version name alone. A version counts as empty only when no
    // version of that name, in any type, has vectors.
    selectSQL.append("and not exists (select version from versions v2, tables t2, "
        + "attriviews av, attributes at, vectors vt where v2.version = v.version and "
        + "v2.versid = t2.versid and istable = 'T' and t2.tablid = av.tablid and "
        + "av.attrid = at.attrid and at.attrid = vt.attrid group by version)");

    if (withVersion) {
      selectSQL.append(" and version = ?");
    }

    PreparedStatement preStat;

    try {
      preStat = connectionBase.prepareStatement(selectSQL.toString());
    } catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      return null;
    }

    // Format placeholders take indexes 1 to n, so the version lands at n + 1.
    int index = 1;
    for (IOFormat f : ioFormats) {
      try {
        preStat.setString(index, f.getName());
        index++;
      } catch (SQLException e) {
        LOGGER.error("Cannot set formats in the request:\n" + selectSQL + "\nparameter : "
            + f.getName(), e);
        return null;
      }
    }

    // Version, placed after the formats
    if (withVersion) {
      try {
        preStat.setString(index, version);
      } catch (SQLException e) {
        LOGGER.error("Cannot set version in the request:\n" + selectSQL + "\nparameter : "
            + version, e);
        status.setShortMsg("XPS error: " + e.getMessage());
        return null;
      }
    }

    try {
      preStat.executeQuery();
      status.setSuccess(true);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get dataname from database", e);
      status.setShortMsg("Cannot get dataname from database." + e.getMessage());
      return null;
    }
  }

  /**
   * Lists the idents that contain no sub-data.
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param ident
   *          The ident we use for the interrogation (may be null).
   * @param status
   *          Status monitoring the operation.
   * 
   * @return PreparedStatement, after the request into data base, or null if a
   *         problem occured.
   */
  static PreparedStatement getXpsIdentsWithoutData(Connection connectionBase, String ident,
      Status status) {
    StringBuilder selectSQL = new StringBuilder();

    boolean withIdent = (ident != null);

    // The subquery ties back to the outer row through idents.ident = i.ident, that is by name and
    // not by idenid.
    selectSQL.append("select ident from idents where not exists (select ident from versions v, "
        + "tables t, attriviews av, attributes at, vectors vt, idents i where "
        + "idents.ident = i.ident and v.versid = t.versid and istable = 'T' and "
        + "t.tablid = av.tablid and av.attrid = at.attrid and at.attrid = vt.attrid and "
        + "vt.idenid = i.idenid) ");

    if (withIdent) {
      selectSQL.append(" and ident = ?");
    }

    PreparedStatement preStat;

    try {
      preStat = connectionBase.prepareStatement(selectSQL.toString());
    } catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      return null;
    }

    // Ident
    if (withIdent) {
      try {
        // This is the only placeholder, hence index 1.
        preStat.setString(1, ident);
      } catch (SQLException e) {
        String message = "Cannot set ident\n" + selectSQL + "\nparameter : " + ident;
        LOGGER.error(message, e);
        status.setShortMsg("XPS error: " + e.getMessage());
        return null;
      }
    }

    try {
      preStat.executeQuery();
      status.setSuccess(true);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get dataname from database", e);
      status.setShortMsg("Cannot get dataname from database." + e.getMessage());
      return null;
    }
  }

  // ---------------------------
  // Renaming
  // ---------------------------

  /**
   * Updates XPS ident name.
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param ident
   *          Current name of the ident.
   * @param newName
   *          The new name we want to set (without verification).
   * @param status
   *          Status monitoring the operation.
   * 
   * @return The preparedStatement if all's ok, null otherwise.
   */
  static PreparedStatement updateXpsRenameIdent(Connection connectionBase, String ident,
      String newName, Status status) {
    // Creating a statement
    StringBuilder updateSQL = new StringBuilder();

    // "Update" command creating
    updateSQL.append("update IDENTS set IDENT=? where IDENT=?");

    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(updateSQL.toString());
      // The new name fills the SET placeholder and comes first; the current name fills the WHERE
      // placeholder.
      preStat.setString(1, newName);
      preStat.setString(2, ident);
    }
    // Preparing statement didn't work, sending an exception
    catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + updateSQL, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      return null;
    }

    /* ---------- Executing ---------- */
    try {
      preStat.executeUpdate();
      // commit() makes every pending change on the connection permanent, not only this update.
      // With auto-commit on, JDBC lets commit() throw. The catch then returns null even though the
      // row has already changed.
      connectionBase.commit();
      status.setSuccess(true);
      // The executed statement is returned open, and the caller has to close it.
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get dataname from database", e);
      status.setShortMsg("Cannot get dataname from database." + e.getMessage());
      return null;
    }
  }

  /**
   * Updates XPS version name. Type is mandatory in order to be able to rename
   * versions with same name but in different schemes.
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param version
   *          Current name of the version.
   * @param newName
   *          The new name we want to set (without verification).
   * @param type
   *          The version type
   * @param status
   *          Status monitoring the operation.
   * 
   * @return The preparedStatement if all's ok, null otherwise.
   */
  static PreparedStatement updateXpsRenameVersion(Connection connectionBase, String version,
      String newName, String type, Status status) {
    // Creating a statement
    StringBuilder updateSQL = new StringBuilder();

    // "Update" command creating
    updateSQL.append("update VERSIONS  set VERSION=? where (VERSION=? and TYPE=?)");

    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(updateSQL.toString());
      // The new name comes first, then the current version and the type, matching SET then WHERE.
      preStat.setString(1, newName);
      preStat.setString(2, version);
      preStat.setString(3, type);
    }
    // Preparing statement didn't work, sending an exception
    catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + updateSQL, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      return null;
    }

    /* ---------- Executing ---------- */
    try {
      preStat.executeUpdate();
      connectionBase.commit();
      status.setSuccess(true);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get dataname from database", e);
      status.setShortMsg("Cannot get dataname from database." + e.getMessage());
      return null;
    }
  }

  // ---------------------------
  // Deleting
  // ---------------------------

  /**
   * Deletes an XPS version. Type is mandatory in order to be able to delete
   * versions with same name but in different schemes.
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param version
   *          Name of the version to delete.
   * @param type
   *          The version type
   * @param status
   *          Status monitoring the operation.
   * @return The preparedStatement if all's ok, null otherwise.
   */
  static PreparedStatement deleteXpsDeleteVersion(Connection connectionBase, String version,
      String type, Status status) {
    // Creating a statement
    StringBuilder updateSQL = new StringBuilder();

    // "Delete" command creating
    updateSQL.append("delete from VERSIONS where (VERSION=? and TYPE=?)");

    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(updateSQL.toString());
      // Version, then type, in the order of the WHERE clause.
      preStat.setString(1, version);
      preStat.setString(2, type);
    }
    // Preparing statement didn't work, sending an exception
    catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + updateSQL, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      return null;
    }

    /* ---------- Executing ---------- */
    try {
      preStat.executeUpdate();
      // Commits everything pending on the connection, as in updateXpsRenameIdent.
      connectionBase.commit();
      status.setSuccess(true);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get dataname from database", e);
      status.setShortMsg("Cannot get dataname from database." + e.getMessage());
      return null;
    }
  }

  // ---------------------------
  // Custom
  // ---------------------------

  /**
   * Perform a custom update or delete query on the XPS Manager
   * 
   * @param connectionBase
   *          A connection to a database
   * @param query
   *          The SQL query, passed as a string
   * @param status
   *          A status monitoring the operation
   */
  static void updateXpsCustomQuery(Connection connectionBase, String query, Status status) {
    LOGGER.info("JXPS updateXpsCustomQuery request: " + query);
    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(query);
    }
    // Preparing statement didn't work, sending an exception
    catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + query, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      // Failure is set explicitly because the same Status may already hold success from an earlier
      // select, as in the getOrCreate methods.
      status.setSuccess(false);
      return;
    }

    /* ---------- Executing ---------- */
    try {
      preStat.executeUpdate();
      // The statement is closed here, so nothing is handed back. The outcome lives only in status.
      preStat.close();
      connectionBase.commit();
      status.setSuccess(true);
    } catch (SQLException e) {
      LOGGER.error("Cannot execute query", e);
      status.setShortMsg("Cannot execute query." + e.getMessage());
      status.setSuccess(false);
    }
  }

  /**
   * Perform a custom delete query on the XPS Manager
   * 
   * @param connectionBase
   *          A connection to a database
   * @param query
   *          The SQL query, passed as a string
   * @param status
   *          A status monitoring the operation
   */
  static void deleteXpsCustomQuery(Connection connectionBase, String query, Status status) {
    updateXpsCustomQuery(connectionBase, query, status);
  }

  /**
   * Perform a custom select query on the XPS Manager
   * 
   * @param connectionBase
   *          A connection to a database
   * @param query
   *          The SQL query, passed as a string
   * @param status
   *          A status monitoring the operation
   * @return The executed statement, or null if an error occurred
   */
  static PreparedStatement selectXpsCustomQuery(Connection connectionBase, String query,
      Status status) {
    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(query);
    } catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + query, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      return null;
    }
    try {
      // execute() accepts any statement text. For a select, the rows are read later with
      // getResultSet(), which gives null when the statement produced an update count.
      preStat.execute();
      status.setSuccess(true);
      // The statement is returned open. Closing it is left to the caller.
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot execute SQL query", e);
      status.setShortMsg("Cannot execute SQL query. " + e.getMessage());
      return null;
    }
  }

  /**
   * Runs a custom select query and returns the first column of its first row,
   * or null if there is none or an error occurred.
   */
  static String selectXpsCustomQuerResult(Connection connectionBase, String query) {
    // A throwaway Status is used, so a failure shows up only as a null result and a log entry.
    PreparedStatement preStat = selectXpsCustomQuery(connectionBase, query, new Status());
    if (preStat != null) {
      ResultSet rs = null;
      try {
        rs = preStat.getResultSet();
        // Only column 1 of the first row is read. A SQL NULL value also comes back as null, which
        // looks the same as no row.
        if (rs != null && rs.next()) {
          return rs.getString(1);
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (rs != null) {
          try {
            rs.close();
            preStat.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return null;
  }

  /**
   * Will extract the information about the given version.
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param version
   *          Version from which the informations will be extracted.
   * @param type
   *          The type of the version
   * @param status
   *          Status monitoring the operation.
   * 
   * @return The preparedStatement on the request after executed it into data
   *         base's server, or null if an error occurred.
   */
  static PreparedStatement getXpsVersionInfo(Connection connectionBase, String version, String type,
      Status status) {
    // Creating a statement
    StringBuilder selectSQL = new StringBuilder();

    // "Select" command, to get informations
    selectSQL
        .append("select ortabid, b.tablid, a.oraname, b.tablename, b.isprotected, c.versid  "
            + "from VERSIONS C left outer join TABLES A on a.versid = c.versid "
            + "left outer join TABIDENTS B on a.tablid=b.tablid " + "where c.version=? and c.type=?");

    // Statement creation
    PreparedStatement preStat;
    try {
      // The left outer joins keep a version that has no tables or tabidents as one row with null
      // table columns. No row at all means the version and type pair does not exist.
      preStat = connectionBase.prepareStatement(selectSQL.toString());
      // Version, then type, as in the where clause.
      preStat.setString(1, version);
      preStat.setString(2, type);
    }
    // Preparing statement didn't work, sending an exception
    catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      return null;
    }

    /* ---------- Executing ---------- */
    try {
      preStat.execute();
      status.setSuccess(true);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get dataname from database", e);
      status.setShortMsg("Cannot get dataname from database." + e.getMessage());
      return null;
    }
  }

  /**
   * Will extract the information about the given ident.
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param ident
   *          Ident from which the informations will be extracted.
   * @param status
   *          Status monitoring the operation.
   * 
   * @return The preparedStatement on the request after executed it into data
   *         base's server, or null if an error occurred.
   */
  static PreparedStatement getXpsTabIdentInfo(Connection connectionBase, String ident, Status status) {
    // Creating a statement
    StringBuilder selectSQL = new StringBuilder();

    // "Select" command, to get informations
    selectSQL.append("select ortabid, b.tablid, a.oraname, b.tablename, b.isprotected, c.idenid"
        + " from idents c left join tabidents b on c.idenid = b.idenid " + " left join tables a on "
        + "b.tablid = a.tablid" + " where c.ident=?");

    // Statement creation
    PreparedStatement preStat;
    try {
      // Same as getXpsVersionInfo: an ident without tabidents still yields one row, with null
      // table columns.
      preStat = connectionBase.prepareStatement(selectSQL.toString());
      preStat.setString(1, ident);
    }
    // Preparing statement didn't work, sending an exception
    catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      return null;
    }

    /* ---------- Executing ---------- */
    try {
      preStat.execute();
      status.setSuccess(true);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get dataname from database", e);
      status.setShortMsg("Cannot get dataname from database." + e.getMessage());
      return null;
    }
  }

  // ------------------------------------
  // Getting informations about dataset
  // ------------------------------------

  /**
   * Will extract the information/data about the given data.
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param ident
   *          Ident from which the informations will be extracted.
   * @param version
   *          Version from which the informations will be extracted.
   * @param name
   *          Name from which the informations will be extracted.
   * @param type
   *          Type from which the informations will be extracted.
   * @param domain
   *          Domain from which the informations will be extracted.
   * @param status
   *          Status monitoring the operation.
   * 
   * @return The preparedStatement on the request after executed it into data
   *         base's server, or null if an error occurred.
   */
  static PreparedStatement getXpsDataSetInfo(Connection connectionBase, String ident,
      String version, String name, String type, String domain, Status status) {
    // Creating a statement
    StringBuilder selectSQL = new StringBuilder();

    // "Select" command, to get informations
    selectSQL
        .append("select a.ATTRID, a.CLASS, a.NAME, a.ISKEY, a.FORMAT, a.DIMENSION, a.UNIT,"
            + " ti.ortabid, vec.minimum, vec.maximum, vec.vsize, t.oraname, ti.tablename, a.ordernb, t.tablid, "
            + "v.versid, i.idenid "
            + "from idents i left join tabidents ti on i.idenid = ti.idenid left join tables t on ti.tablid = t.tablid "
            + "left join versions v on t.versid = v.versid "
            + "left join attributes a on a.tablid = t.tablid "
            + "left join vectorinfo vec on vec.attrid = a.attrid and vec.ortabid = ti.ortabid "
            + "where v.version = ? and i.ident = ? and v.type = ? and t.name = ? and t.domain = ? order by ordernb");

    // Statement creation
    PreparedStatement preStat;
    try {
      // The where clause tests columns of v and t, so rows where those left joins found nothing
      // are dropped. Attributes and vectorinfo stay optional: a table without attributes still
      // yields one row with null attribute columns. Rows come sorted by ordernb.
      preStat = connectionBase.prepareStatement(selectSQL.toString());
      // Bind order follows the where clause (version, ident, type, name, domain), not the
      // parameter order of this method.
      preStat.setString(1, version);
      preStat.setString(2, ident);
      preStat.setString(3, type);
      preStat.setString(4, name);
      preStat.setString(5, domain);
    }
    // Preparing statement didn't work, sending an exception
    catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + selectSQL, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      return null;
    }

    /* ---------- Executing ---------- */
    try {
      preStat.execute();
      status.setSuccess(true);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get dataname from database", e);
      status.setShortMsg("Cannot get dataname from database." + e.getMessage());
      return null;
    }
  }

  // =======================
  // Custom
  // =======================

  /**
   * Will create a PreparedStatement with given parameters
   * 
   * @param connectionBase
   *          Connection to the data base.
   * @param sql
   *          SQL statement to be executed
   * @param status
   *          Status monitoring the operation.
   * @param exec
   *          Should the query be executed
   * 
   * @return The preparedStatement or null if an error occurred.
   */
  static PreparedStatement getXpsCustomQuery(Connection connectionBase, String sql,
      Status status, boolean exec) {
    LOGGER.info("JXPS getXpsCustomQuery request: " + sql);
    PreparedStatement preStat;
    try {
      preStat = connectionBase.prepareStatement(sql);
      // The fetch size asks the driver to bring back up to 10000 rows per round trip.
      preStat.setFetchSize(10000);
    } catch (SQLException e) {
      LOGGER.error("Cannot prepare statement for the request:\n" + sql, e);
      status.setShortMsg("Cannot prepare statement." + e.getMessage());
      return null;
    }
    try {
      // With exec false the statement comes back unexecuted but success is still set, so the
      // caller can bind parameters and run it.
      if (exec) {
        preStat.execute();
      }
      status.setSuccess(true);
      return preStat;
    } catch (SQLException e) {
      LOGGER.error("Cannot get dataname from database", e);
      status.setShortMsg("Cannot get dataname from database." + e.getMessage());
      return null;
    }
  }

  /**
   * Tells whether at least one of the given formats is not a horizon format.
   */
  static boolean hasMtFormat(IOFormat[] ioFormats) {
    // An empty array gives false. getGroupID() must not be null for any element.
    for (IOFormat f : ioFormats) {
      if (!f.getGroupID().equals("HZ")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Doubles single quotes so that a value can be put inside an SQL string
   * literal.
   */
  private static String escapeSqlLiteral(String value) {
    // Example: it's becomes it''s. null stays null, and String.format then writes the text null
    // between the quotes.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Quotes an SQL identifier, folding its case as the database does for
   * unquoted names.
   */
  private static String quoteIdentifier(String name, boolean isPg) {
    // Folding matches what the database does to unquoted names: upper case on Oracle, lower case
    // on PostgreSQL. my_tab becomes "MY_TAB" or "my_tab", and still matches the unquoted spelling.
    // Locale.ROOT keeps folding independent of the default locale, e.g. the Turkish dotted i.
    // Embedded double quotes are doubled, and null becomes the text null.
    String value = String.valueOf(name);
    String folded = isPg ? value.toLowerCase(Locale.ROOT) : value.toUpperCase(Locale.ROOT);
    return '"' + folded.replace("\"", "\"\"") + '"';
  }

  /**
   * Returns the idenid of the config's ident, inserting a row numbered from seq_idents when none
   * matches. -1 means the ident could be neither read nor created. isPg selects PostgreSQL syntax
   * (nextval('seq')) over Oracle syntax (seq.nextval).
   */
  static int getOrCreateIdent(Connection connectionBase, URIConfig config, boolean isPg) {
    String ident = escapeSqlLiteral(config.getIdent());
    String query = String.format("select idenid from idents where ident ='%s'", ident);
    // One Status is shared by the select and the insert. updateXpsCustomQuery sets success
    // explicitly either way, so isOK below reflects the insert.
    Status status = new Status();
    PreparedStatement stmt = selectXpsCustomQuery(connectionBase, query, status);
    ResultSet res = null;
    try {
      res = stmt.getResultSet();
      if (res.next()) {
        return res.getInt(1);
      }
      String insertQuery = String.format(
          "insert into idents(idenid, ident) values(seq_idents.nextval, '%s')",
          ident);
      if (isPg) {
        insertQuery = String.format(
            "insert into idents(idenid, ident) values(nextval('seq_idents'), '%s')",
            ident);
      }
      updateXpsCustomQuery(connectionBase, insertQuery, status);
      // Once created, read it again to get its id
      if (status.isOK()) {
        // The insert is already committed by updateXpsCustomQuery. The recursive call repeats the
        // select, which now finds the new row and returns its id.
        return getOrCreateIdent(connectionBase, config, isPg);
      }
    } catch (Exception e) {
      LOGGER.error("Cannot get of create ident", e);
      status.setShortMsg("Cannot get of create ident: " + e.getMessage());
    } finally {
      try {
        if (res != null) res.close();
        stmt.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return -1;
  }

  /**
   * Same read-or-insert pattern as getOrCreateIdent, keyed by the version and type pair and
   * numbered from seq_versions.
   */
  static int getOrCreateVersion(Connection connectionBase, URIConfig config, boolean isPg) {
    String version = escapeSqlLiteral(config.getVersion());
    String type = escapeSqlLiteral(config.getType());
    String query =
        String.format("select versid from versions where version ='%s' and type ='%s'", version, type);
    Status status = new Status();
    PreparedStatement stmt = selectXpsCustomQuery(connectionBase, query, status);
    ResultSet res = null;
    try {
      res = stmt.getResultSet();
      if (res.next()) {
        return res.getInt(1);
      }
      String insertQuery = String.format(
          "insert into versions(versid, version, type) values(seq_versions.nextval, '%s', '%s')",
          version, type);
      if (isPg) {
        insertQuery = String.format(
            "insert into versions(versid, version, type) values(nextval('seq_versions'), '%s', '%s')",
            version, type);
      }
      updateXpsCustomQuery(connectionBase, insertQuery, status);
      // Once created, read it again to get its id
      if (status.isOK()) {
        return getOrCreateVersion(connectionBase, config, isPg);
      }
    } catch (Exception e) {
      LOGGER.error("Cannot get of create version", e);
      status.setShortMsg("Cannot get of create version: " + e.getMessage());
    } finally {
      try {
        if (res != null) res.close();
        stmt.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return -1;
  }

  /**
   * tables.type holds the attribute kind, not the version type. For SGD types the kind is forced
   * to "SGD", and getOrCreateTabident and getOrCreateParameters apply the same override so their
   * subselects find this row.
   */
  static int getOrCreateTable(Connection connectionBase, XpsURIConfig config, boolean isPg) {
    String version = escapeSqlLiteral(config.getVersion());
    String type = escapeSqlLiteral(config.getType());
    String name = escapeSqlLiteral(config.getDataName());
    String attKind = escapeSqlLiteral(config.getAttrKind());
    String domain = escapeSqlLiteral(config.getDomain());
    if (type.contains("SGD")) {
      attKind = "SGD";
    }
    String query = String.format(
        "select tablid from tables where name ='%s' and type ='%s' and domain = '%s' and versid in (select versid from versions where version ='%s' and type ='%s')",
        name, attKind, domain, version, type);
    Status status = new Status();
    PreparedStatement stmt = selectXpsCustomQuery(connectionBase, query, status);
    ResultSet res = null;
    try {
      res = stmt.getResultSet();
      if (res.next()) {
        return res.getInt(1);
      }
      // oraname goes into the insert without quotes. It therefore holds either the SQL keyword
      // NULL or the already quoted literal 'SGD'.
      String oraname = "NULL";
      if (type.contains("SGD")) {
        oraname = "'SGD'";
      }
      // versid comes from a subselect on version and type, so the version row has to exist first,
      // as getOrCreateVersion ensures.
      String insertQuery = String.format(
          "insert into tables(tablid, versid, type, name, domain, oraname) values(seq_tables.nextval, (select versid from versions where version ='%s' and type ='%s'), "
              + " '%s', '%s', '%s', %s)",
          version, type, attKind, name, domain, oraname);
      if (isPg) {
        insertQuery = String.format(
            "insert into tables(tablid, versid, type, name, domain, oraname) values(nextval('seq_tables'), (select versid from versions where version ='%s' and type ='%s'), "
                + " '%s', '%s', '%s', %s)",
            version, type, attKind, name, domain, oraname);
      }
      updateXpsCustomQuery(connectionBase, insertQuery, status);
      // Once created, read it again to get its id
      if (status.isOK()) {
        return getOrCreateTable(connectionBase, config, isPg);
      }
    } catch (Exception e) {
      LOGGER.error("Cannot get of create table", e);
      status.setShortMsg("Cannot get of create table: " + e.getMessage());
    } finally {
      try {
        if (res != null) res.close();
        stmt.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return -1;
  }

  /**
   * Returns the ortabid that links this ident to this table, inserting the tabidents row when none
   * exists. Both the ident row and the table row must already exist for the subselects to resolve.
   */
  static int getOrCreateTabident(Connection connectionBase, XpsURIConfig config, boolean isPg) {
    String ident = escapeSqlLiteral(config.getIdent());
    String version = escapeSqlLiteral(config.getVersion());
    String type = escapeSqlLiteral(config.getType());
    String name = escapeSqlLiteral(config.getDataName());
    String attKind = escapeSqlLiteral(config.getAttrKind());
    String domain = escapeSqlLiteral(config.getDomain());
    if (type.contains("SGD")) {
      attKind = "SGD";
    }
    String query = String.format(
        "select ortabid from tabidents where idenid in (select idenid from idents where ident = '%s') and "
            + "tablid in (select tablid from tables where name ='%s' and type ='%s' and domain = '%s' and versid in "
            + "(select versid from versions where version ='%s' and type ='%s'))",
        ident, name, attKind, domain, version, type);
    Status status = new Status();
    PreparedStatement stmt = selectXpsCustomQuery(connectionBase, query, status);
    ResultSet res = null;
    try {
      res = stmt.getResultSet();
      if (res.next()) {
        return res.getInt(1);
      }
      // cuser and uuser take the JVM user.name property. ctime and utime take the current time in
      // whole Unix epoch seconds.
      String user = escapeSqlLiteral(System.getProperty("user.name"));
      String client = "Altair-M kernel";
      long unixTimestamp = Instant.now().getEpochSecond();
      // The arguments must line up with the slots: the six lookup values, then user twice, time
      // twice (%d), client twice, then 'N' for isprotected. impdata is always 'Y'.
      String insertQuery = String.format(
          "insert into tabidents (ortabid, idenid, tablid, cuser, uuser, ctime, utime, cclient, uclient, isprotected, impdata) values("
              + (isPg ? "nextval('seq_tabidents'), " : "seq_tabidents.nextval, ")
              + "(select idenid from idents where ident = '%s'), (select tablid from tables where name ='%s' and type ='%s' and domain = '%s' and versid in (select versid from versions where version ='%s' and type ='%s')), "
              + "'%s',  '%s',   %d,    %d,   '%s',  '%s',  '%s',  'Y')",
          ident, name, attKind, domain, version, type, user, user, unixTimestamp, unixTimestamp, client, client,
          'N');
      updateXpsCustomQuery(connectionBase, insertQuery, status);
      // Once created, read it again to get its id
      if (status.isOK()) {
        return getOrCreateTabident(connectionBase, config, isPg);
      }
    } catch (Exception e) {
      LOGGER.error("Cannot get of create tabident", e);
      status.setShortMsg("Cannot get of create tabident: " + e.getMessage());
      status.setSuccess(false);
    } finally {
      try {
        if (res != null) res.close();
        stmt.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return -1;
  }

  /**
   * If the table already has any attribute, this returns the first attrid found and inserts
   * nothing. Otherwise it inserts one attribute per dataset field plus vectorinfo rows and returns
   * -1. So -1 on its own does not signal failure.
   */
  static int getOrCreateAttributes(Connection connectionBase, XpsURIConfig config, XpsDatasetInfo dataset,
      boolean isPg) {
    String version = escapeSqlLiteral(config.getVersion());
    String type = escapeSqlLiteral(config.getType());
    String name = escapeSqlLiteral(config.getDataName());
    String attKind = escapeSqlLiteral(config.getAttrKind());
    String domain = escapeSqlLiteral(config.getDomain());
    String ident = escapeSqlLiteral(config.getIdent());
    String query = String.format(
        "select attrid from attributes where tablid in (select tablid from tables where name ='%s' and type ='%s' and domain = '%s' and versid in "
            + "(select versid from versions where version ='%s' and type ='%s'))",
        name, attKind, domain, version, type);
    Status status = new Status();
    PreparedStatement stmt = selectXpsCustomQuery(connectionBase, query, status);
    ResultSet res = null;
    try {
      res = stmt.getResultSet();
      if (res.next()) {
        return res.getInt(1);
      }
      for (int i = 0; i < dataset.getNbAttributes(); i++) {
        String code = escapeSqlLiteral(dataset.getXpsCodeOFAttribute(i));
        String attrName = escapeSqlLiteral(dataset.getAttributeName(i));
        // class, format and dimension are copied from the XPSMANAGER dictionaries by attribute
        // code. An unknown code makes the select empty, and the insert adds nothing without
        // raising an error. iskey is the attribute's ordnb in this domain's detail list, or 0 when
        // it is not listed. ordernb is i + 1, so the first field gets 1.
        String insertQuery = String.format(
            "insert into attributes(attrid, tablid, class, name, iskey, ordernb, format, dimension) (select "
                + (!isPg ? "seq_attributes.nextval attrid, " : "nextval('seq_attributes') attrid, ")
                + "(select tablid from tables where name ='%s' and type ='%s' and domain = '%s' and versid in "
                + "(select versid from versions where version ='%s' and type ='%s')) tablid,\n"
                + "a.code, '%s', "
                + (!isPg
                    ? "nvl(dd.ordnb, 0) iskey,"
                    : "coalesce(dd.ordnb, 0) iskey,")
                + " %s,  f.code, dim.code from "
                + "XPSMANAGER.d_attributes a \n left join \n (\n  select key, ordnb from XPSMANAGER.d_domains_details dd "
                + "\n  join XPSMANAGER.d_domains_master dm on dd.id = dm.id and dm.code = '%s'\n ) dd on dd.key = a.id,\nXPSMANAGER.d_formats f,"
                + " XPSMANAGER.d_dimensions dim\nwhere a.kfmt = f.id and a.kdim = dim.id and a.code = '%s')",
            name, attKind, domain, version, type, attrName, i + 1, domain, code);
        updateXpsCustomQuery(connectionBase, insertQuery, status);
      }
      if (!status.isOK()) {
      }
      // This adds one vectorinfo row per attribute of the table for every tabident joining this
      // ident to it. minimum and maximum start at 0.
      String insertQuery = String.format(
          "insert into vectorinfo(vectid, attrid, ortabid, maximum, minimum) (select "
              + (!isPg
                  ? "seq_vectors.nextval vectid, "
                  : "nextval('seq_vectors') vectid, ")
              + "a.attrid, ti.ortabid, 0, 0 from attributes a, tables t, tabidents ti, versions v, idents i\n"
              + "where ti.idenid = i.idenid\nand ti.tablid = t.tablid\nand t.versid = v.versid\nand a.tablid = t.tablid\n"
              + "and t.name ='%s' and t.type ='%s' and t.domain = '%s' and v.version ='%s' and v.type ='%s' and i.ident = '%s')",
          name, attKind, domain, version, type, ident);
      updateXpsCustomQuery(connectionBase, insertQuery, status);
    } catch (Exception e) {
      LOGGER.error("Cannot get of create attributes", e);
      status.setShortMsg("Cannot get of create attributes: " + e.getMessage());
    } finally {
      try {
        if (res != null) res.close();
        stmt.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return -1;
  }

  static int createDbTable(Connection connectionBase, String scheme, XpsURIConfig config,
      SampleSetMetaData metadata, int ortabid, boolean isPg) {
    String version = config.getVersion();
    String type = config.getType();
    String name = config.getDataName();
    String attKind = config.getAttrKind();
    String domain = config.getDomain();
    String ident = config.getIdent();
    // The name is built from type, domain, kind and ortabid, e.g. MT, GEO, P and 42 give
    // MT_GEO_P_42. The created table carries the folded form (MT_GEO_P_42 on Oracle, mt_geo_p_42
    // on PostgreSQL). tabidents.tablename keeps the form built here, and isTableExisted compares
    // with upper() on both sides.
    String tableName = type + '_' + domain + '_' + attKind + "_" + ortabid;
    String tableNameWithScheme = quoteIdentifier(scheme, isPg) + "." + quoteIdentifier(tableName, isPg);
    String sql = "create table " + tableNameWithScheme + "(";
    Map<String, String> columnTypes = new HashMap<>();
    // Keys are the text of field.getType(). A primitive class prints as its bare name ("int"),
    // String.class prints as "class java.lang.String", and CODE, CHAR, CH16 and CH64 are matched
    // as given. A type not listed maps to null, and string concatenation then writes the word null
    // as the column type.
    if (!isPg) {
      columnTypes.put("int", "NUMBER");
      columnTypes.put("float", "NUMBER");
      columnTypes.put("double", "NUMBER");
      columnTypes.put("long", "NUMBER");
      columnTypes.put("CODE", "NUMBER");
      columnTypes.put("CHAR", "VARCHAR2(1 CHAR)");
      columnTypes.put("CH16", "VARCHAR2(16 CHAR)");
      columnTypes.put("CH64", "VARCHAR2(64 CHAR)");
      columnTypes.put("class java.lang.String", "VARCHAR2(4000 BYTE)");
    }
    else {
      columnTypes.put("int", "INTEGER");
      columnTypes.put("float", "REAL");
      columnTypes.put("double", "DOUBLE PRECISION");
      columnTypes.put("long", "BIGINT");
      columnTypes.put("CODE", "NUMERIC");
      columnTypes.put("CHAR", "VARCHAR(1)");
      columnTypes.put("CH16", "VARCHAR(16)");
      columnTypes.put("CH64", "VARCHAR(64)");
      columnTypes.put("class java.lang.String", "TEXT");

    }
    // Without key, an order column is added
    if (metadata.getNbKeys() == 0) {
      if (isPg) {
        sql += "ORD " + "int8" + ", ";
      }
      else {
        sql += "ORD " + "number(12,0)" + ", ";
      }
    }
    for (int i = 0; i < metadata.getNbFields(); i++) {
      AttributeDesc field = metadata.getDataStructure().getField(i);
      String column = field.getAttrType();
      String format = "" + field.getType();
      String columnType = columnTypes.get(format);
      // A column name is the attribute type followed by its 1-based position, e.g. X in slot 0
      // becomes X1, then folded and quoted like the table name.
      sql += quoteIdentifier(column + (i + 1), isPg) + " " + columnType + ", ";
    }
    // This cuts the trailing ", ". At least one column, either ORD or a field, must have been
    // written, or the cut eats into the table name.
    sql = sql.substring(0, sql.length() - 2) + ")";
    // The create outcome goes to a throwaway Status, so the tablename update below runs whether or
    // not the table was created.
    updateXpsCustomQuery(connectionBase, sql, new Status());
    // tablename is stored as built, without quotes and without case folding.
    sql = "update tabidents set tablename=? where ortabid=?";
    LOGGER.info("JXPS updateXpsCustomQuery request: " + sql);
    try (PreparedStatement preStat = connectionBase.prepareStatement(sql)) {
      preStat.setString(1, tableName);
      preStat.setInt(2, ortabid);
      preStat.executeUpdate();
      connectionBase.commit();
    } catch (SQLException e) {
      LOGGER.error("Cannot execute query", e);
    }

    // The return value is always -1 and carries no id.
    return -1;
  }

  /**
   * Same shape as getOrCreateAttributes, but for a single attribute with code "SGD" and ordernb 1.
   * Its name comes from the dictionary (a.name) instead of the dataset. Returns an existing
   * attrid, or -1 after inserting.
   */
  static int getOrCreateParameters(Connection connectionBase, XpsURIConfig config, boolean isPg) {
    String version = escapeSqlLiteral(config.getVersion());
    String type = escapeSqlLiteral(config.getType());
    String name = escapeSqlLiteral(config.getDataName());
    String attKind = escapeSqlLiteral(config.getAttrKind());
    String domain = escapeSqlLiteral(config.getDomain());
    String ident = escapeSqlLiteral(config.getIdent());
    if (type.contains("SGD")) {
      attKind = "SGD";
    }
    String query = String.format(
        "select attrid from attributes where tablid in (select tablid from tables where name ='%s' and type ='%s' and domain = '%s' and versid in "
            + "(select versid from versions where version ='%s' and type ='%s'))",
        name, attKind, domain, version, type);
    Status status = new Status();
    PreparedStatement stmt = selectXpsCustomQuery(connectionBase, query, status);
    ResultSet res = null;
    try {
      res = stmt.getResultSet();
      if (res.next()) {
        return res.getInt(1);
      }

      String code = "SGD";
      String insertQuery = String.format(
          "insert into attributes(attrid, tablid, class, name, iskey, ordernb, format, dimension) (select "
              + (!isPg ? "seq_attributes.nextval attrid, " : "nextval('seq_attributes') attrid, ")
              + "(select tablid from tables where name ='%s' and type ='%s' and domain = '%s' and versid in "
              + "(select versid from versions where version ='%s' and type ='%s')) tablid,\n"
              + "a.code, a.name, "
              + (!isPg
                  ? "nvl(dd.ordnb, 0) iskey,"
                  : "coalesce(dd.ordnb, 0) iskey,")
              + " %s,  f.code, dim.code from "
              + "XPSMANAGER.d_attributes a \n left join \n (\n  select key, ordnb from XPSMANAGER.d_domains_details dd "
              + "\n  join XPSMANAGER.d_domains_master dm on dd.id = dm.id and dm.code = '%s'\n ) dd on dd.key = a.id,\nXPSMANAGER.d_formats f,"
              + " XPSMANAGER.d_dimensions dim\nwhere a.kfmt = f.id and a.kdim = dim.id and a.code = '%s')",
          name, attKind, domain, version, type, 1, domain, code);
      updateXpsCustomQuery(connectionBase, insertQuery, status);
      if (!status.isOK()) {
      }
      // The vectorinfo row stores 'UNKNOWN' as minimum and maximum and the fixed vsize 880.
      String insertQuery2 = String.format(
          "insert into vectorinfo(vectid, attrid, ortabid, maximum, minimum, vsize) (select "
              + (!isPg
                  ? "seq_vectors.nextval vectid, "
                  : "nextval('seq_vectors') vectid, ")
              + "a.attrid, ti.ortabid, 'UNKNOWN', 'UNKNOWN', 880 from attributes a, tables t, tabidents ti, versions v, idents i\n"
              + "where ti.idenid = i.idenid\nand ti.tablid = t.tablid\nand t.versid = v.versid\nand a.tablid = t.tablid\n"
              + "and t.name ='%s' and t.type ='%s' and t.domain = '%s' and v.version ='%s' and v.type ='%s' and i.ident = '%s')",
          name, attKind, domain, version, type, ident);
      updateXpsCustomQuery(connectionBase, insertQuery2, status);
    } catch (Exception e) {
      LOGGER.error("Cannot get of create attributes", e);
      status.setShortMsg("Cannot get of create attributes: " + e.getMessage());
    }
    return -1;
  }

  /**
   * On PostgreSQL only the schema named like the current user is searched. On Oracle, user_tables
   * covers the current user's schema. Both compare names case-insensitively.
   */
  public static boolean isTableExisted(Connection connectionBase, boolean isPg, String tablename) {
    // A null or empty name gives false without any query.
    if (tablename == null || tablename.length() < 1) return false;
    String sql = String.format(" SELECT count(*) FROM pg_tables WHERE  upper(schemaname) = upper(current_user) AND upper(tablename)  = upper('%s') ", escapeSqlLiteral(tablename));
    if (!isPg) {
      sql = String.format(" SELECT count(*) FROM user_tables WHERE  upper(table_name) = upper('%s') ", escapeSqlLiteral(tablename));
    }
    String res = selectXpsCustomQuerResult(connectionBase, sql);
    // true only when the count is exactly 1.
    return res.equalsIgnoreCase("1");
  }

}
