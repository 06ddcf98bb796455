package ru.telbeza.planner.component.aspro.util;

import java.util.List;

import ru.telbeza.core.foundation.io.DataTransfer;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;

/**
 * Utility class to perform Aspro table data transfer operations on files with other formats.
 */

public abstract class AsproTableExport {

  /**
   * Create a DataTransfer to define data to be export to a file from an aspro table.
   * @param filename a file's name.
   * @param tabcommons a list of common parameters, may be null.
   * @param asproModel the table model.
   * @param profiles a not null list of profiles.
   * @param registers a not null list of registers.
   * @return a not null data transfer.
   */
  public static DataTransfer buildExportDataFromAspro(String filename, List<Common> tabcommons,
      AsproModel asproModel, List<Profil> profiles, List<Register> registers) {

    DataTransfer dataToExport = new DataTransfer(".aspro");
    dataToExport.setFileName(filename);
    StringBuffer header = dataToExport.getHeader();

    // add common description keys line
    if (tabcommons != null) {
      int tabcommonsLength = tabcommons.size();
      for (int i = 0; i < tabcommonsLength; i++) {
        Common common = tabcommons.get(i);
        // Drops the first character of the name and parses the rest as a number; a name that is
        // empty or one character long, or whose remainder is not an integer, throws instead of
        // being skipped.
        Integer key = new Integer(common.getName().substring(1));
        String cell = (common.getDescription() != null) ? common.getDescription() : "";
        StringBuffer cellBuf = new StringBuffer(cell);
        // The Integer constructor never yields null, so the empty-string branch is never taken;
        // the cell tag is always "C" followed by the parsed number.
        dataToExport.addInfoToCell(cellBuf, (key != null) ? "C" + key : "");
        dataToExport.addCell(header, cellBuf.toString());
      }
    }
    // add header titles line
    int nbcols = registers.size();
    int nbrows = profiles.size();

    for (int j = 0; j < nbcols; j++) {
      Register r = registers.get(j);
      // A null description reaches the StringBuffer constructor, which throws, unlike the commons
      // loop that falls back to "".
      String cell = r.getDescription();
      StringBuffer cellBuf = new StringBuffer(cell);
      // The register tag is the name with its first character removed, kept as text with no
      // numeric check.
      dataToExport.addInfoToCell(cellBuf, r.getName().substring(1));
      dataToExport.addCell(header, cellBuf.toString());
    }
    // add commons line
    if (tabcommons != null) {
      StringBuffer commonLine = new StringBuffer();
      // The first cell of this row is the literal marker "COMMON", so the row holds one cell more
      // than there are commons.
      dataToExport.addCell(commonLine, "COMMON");
      int tabcommonsLength = tabcommons.size();
      for (int i = 0; i < tabcommonsLength; i++) {
        Common common = tabcommons.get(i);
        dataToExport.addCell(commonLine, (common.getValue() != null) ? common.getValue() : "");
      }
      // The commons row is added before any profile row, so it is always the first data row when
      // commons are present.
      dataToExport.addDataRow(commonLine);
    }
    // add data line
    for (int i = 0; i < nbrows; i++) {
      StringBuffer row = new StringBuffer();
      for (int j = 0; j < nbcols; j++) {
        Register register = registers.get(j);
        Profil profile = profiles.get(i);
        // Rows follow the order of profiles and columns the order of registers; a missing value
        // becomes an empty cell, so every row has exactly one cell per register.
        GValue val = asproModel.getTableValue(profile, register);
        String cell = (val != null) ? val.getValue() : "";
        dataToExport.addCell(row, cell);
      }
      dataToExport.addDataRow(row);
    }
    return dataToExport;
  }

  /**
   * Create a DataTransfer to define data to be export to a file from an aspro table.
   * @param filename a file's name.
   * @param tabcommons a list of common parameters, may be null.
   * @param profiles a not null list of profiles.
   * @param registers a not null list of registers.
   * @param values a not null list of values.
   * @param sep the cell separator, or null for the default one.
   * @return a not null data transfer.
   */

  public static DataTransfer buildExportDataFromAspro(String filename, List<Common> tabcommons,
      List<Profil> profiles, List<Register> registers, List<GValue> values, String sep) {

    // Built without the ".aspro" argument that the other overload passes, so the two overloads can
    // produce different output.
    DataTransfer dataToExport = new DataTransfer();
    if (sep != null) {
      dataToExport.setCellSeparator(sep);
    }
    dataToExport.setFileName(filename);
    StringBuffer header = dataToExport.getHeader();

    // add common description keys line
    if (tabcommons != null) {
      int tabcommonsLength = tabcommons.size();
      for (int i = 0; i < tabcommonsLength; i++) {
        Common common = tabcommons.get(i);
        // Same rule as the other overload: the name after its first character must parse as an
        // integer, or this throws.
        Integer key = new Integer(common.getName().substring(1));
        String cell = (common.getDescription() != null) ? common.getDescription() : "";
        StringBuffer cellBuf = new StringBuffer(cell);
        dataToExport.addInfoToCell(cellBuf, (key != null) ? "C" + key : "");
        dataToExport.addCell(header, cellBuf.toString());
      }
    }
    // add header titles line
    int nbcols = registers.size();
    int nbrows = profiles.size();

    for (int j = 0; j < nbcols; j++) {
      Register r = registers.get(j);
      String cell = r.getDescription();
      StringBuffer cellBuf = new StringBuffer(cell);
      dataToExport.addInfoToCell(cellBuf, r.getName().substring(1));
      dataToExport.addCell(header, cellBuf.toString());
    }
    // add commons line
    if (tabcommons != null) {
      StringBuffer commonLine = new StringBuffer();
      dataToExport.addCell(commonLine, "COMMON");
      int tabcommonsLength = tabcommons.size();
      for (int i = 0; i < tabcommonsLength; i++) {
        Common common = tabcommons.get(i);
        dataToExport.addCell(commonLine, (common.getValue() != null) ? common.getValue() : "");
      }
      dataToExport.addDataRow(commonLine);
    }
    // add data line
    for (int i = 0; i < nbrows; i++) {
      StringBuffer row = new StringBuffer();
      Profil profile = profiles.get(i);
      int ident_pr = profile.getIdent_profile();

      for (int j = 0; j < nbcols; j++) {
        Register register = registers.get(j);
        int ident_register = register.getIdent_register();
        GValue val = null;
        // Linear scan for each cell, so the cost is profiles times registers times values; with
        // duplicate matches only the first one in list order is used.
        for (GValue value : values) {
          // Matching is by the identifier pair only, so a value whose profile or register is not
          // in the given lists is never written.
          if ((value.getIdent_profile() == ident_pr) && (value.getIdent_register() == ident_register)) {
            val = value;
            break;
          }
        }
        String cell = (val != null) ? val.getValue() : "";
        dataToExport.addCell(row, cell);
      }
      dataToExport.addDataRow(row);
    }
    return dataToExport;
  }

}
