package ru.telbeza.core.foundation.io;

import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * DataTransfer the class to stock the DB data<br>
 * is filled by GeoImporter and used by GeoExporter can be used by the DataBase
 * Handler can be reused after a reset...
 *
 */
public class DataTransfer {
    // 1 :  formats d'écriture
    public static final String XLS_FORMAT = ".xls";
    public static final String XLSX_FORMAT = ".xlsx";
    public static final String CSV_FORMAT = ".csv";
    public static final String XCSV_FORMAT = ".xcsv";
    public static final String ASPRO_FORMAT = ".aspro";
    // 2 : status
    public static final String OK = "Ok";
    public static final String ONGOING = "In Progress";
    public static final String KO = "Ko";
    // 3 : séparateurs utilisés
    public String commentSeparator_ = "!";
    public String rowSeparator_ = "\n";
    public String cellSeparator_ = "\t";
    // 4 : les data;
    private StringBuffer data_ = null;
    private StringBuffer header_ = null;
    // the rest
    private String fileName_ = null;
    private String format_ = XLS_FORMAT;
    private String stringSeparator_ = "-";
    private int nb_row_header_ = 0;

    private int fromDIndex_ = 0;
    private int toDIndex_ = 0;
    private int fromHIndex_ = 0;
    private int toHIndex_ = 0;

    /**
     * Constructor, creates empty Data and Header (value can be modified later)
     */
    public DataTransfer() {
        data_ = new StringBuffer();
        header_ = new StringBuffer();
    }

    public DataTransfer(String format) {
        data_ = new StringBuffer();
        header_ = new StringBuffer();
        format_ = format;
    }

    /**
     * To be called once the treatment on this DatabaseHandler has been done, so
     * that the class can be reused
     */
    public void reset() {
        data_ = null;
        header_ = null;
        format_ = null;
        data_ = new StringBuffer();
        header_ = new StringBuffer();
    }

    /** get the Number of rows in data array (without column) */
    public int getDataRowSize() {
        // An empty buffer gives 0 rows, because splitting "" would still give one element;
        // String.split drops trailing empty strings, so the trailing row separator adds no row.
        return data_.length() == 0 ? 0 : data_.toString().split(rowSeparator_).length;
    }

    /** get the Number of Columns of data */
    public int getDataSize() {
        // The column count comes from the first header row, not the data, so data rows wider or
        // narrower than the header are not reflected.
        return getHeaderSize();
    }

    /** get the Number of Columns of title */
    public int getHeaderSize() {

        String[] hrows = getHeaderRows();
        if (hrows == null || hrows.length == 0) return 0;
        // The trailing cell separator added by buildRow yields no extra column, because split
        // drops trailing empty strings; for example "a\tb\t" counts 2.
        return getDataCells(hrows[0].toString()).length;
    }

    /** get the Number of infos (from header) */
    public int getInfoSize() {
        // This counts cells across the whole header buffer as one string, so with several header
        // rows the row separator does not split cells and the count differs from getHeaderSize.
        return getDataCells(header_.toString()).length;
    }

    public int getHeaderFrom() {
        return fromHIndex_;
    }

    public int getHeaderTo() {
        return toHIndex_;
    }

    public int getDataFrom() {
        return fromDIndex_;
    }

    public int getDataTo() {
        return toDIndex_;
    }

    public void setDataFromTo(int from, int to) {
        fromDIndex_ = from;
        toDIndex_ = to;
    }

    public void setHeaderFromTo(int from, int to) {
        fromHIndex_ = from;
        toHIndex_ = to;
    }

    /** builds the row array */
    public String[] getDataCells(String row) {
        // The separator is matched literally, so regex metacharacters in it have no special
        // meaning.
        return row.split(Pattern.quote(cellSeparator_));
    }

    /** builds the rows array (DataBase as a Vector/String) */
    public String[] getDataRows() {
        // Returns null, not an empty array, when no data has been added; callers must check for
        // null.
        return (data_.length() == 0) ? null : (data_.toString().split(rowSeparator_));
    }

    /** builds the rows array (DataBase as a Vector/String) */
    public String[] getHeaderRows() {
        return (header_.length() == 0) ? null : (header_.toString().split(rowSeparator_));
    }

    /** add a row to the data */
    public void addDataRow(StringBuffer row) {
        // Every row ends with the row separator, so the buffer always ends with one;
        // replaceDataRow's offset arithmetic relies on one separator character per row.
        data_.append(row + "" + rowSeparator_);
    }

    /** add a row to the header */
    public void addHeaderRow(StringBuffer row) {
        header_.append(row + "" + rowSeparator_);
    }

    /** puts a row(array) in a String */
    public StringBuffer buildRow(String[] cells) {
        StringBuffer row = new StringBuffer();
        for (String cell : cells) {
            // Each cell is followed by the separator, including the last one, so a built row
            // always ends with a separator.
            row.append(cell + "" + cellSeparator_);
        }
        return row;
    }

    /** puts all infos of all rows of headers in the first row */
    public void mergeHeadersInFirstRow() {
        String[] rows = getHeaderRows();
        if (rows == null || rows.length == 0) {
            return;
        }
        // A single header row has nothing to merge.
        if (rows.length < 2) { return; }

        for (int i = 1; i < rows.length; i++) {
            // Each later header row is appended cell by cell onto the current first row, so after
            // two extra rows a header cell reads "title!info1!info2".
            insertInfoToHeader(new StringBuffer(rows[i]));
        }

    }

    /**
     * put the infos of the passed row in the first row of header, so that each
     * header has a comment (infos)
     */
    private void insertInfoToHeader(StringBuffer row) {

        String[] infos = row.toString().split(Pattern.quote(cellSeparator_), -1);

        // Headers are re-read on every call, so infos from earlier rows are already part of each
        // cell.
        String[] headers = getHeaderArray();

        StringBuffer newCell = null;
        StringBuffer newHeaders = new StringBuffer();

        for (int i = 0; i < infos.length; i++) {
            // Info cells beyond the number of header columns are dropped, and header columns
            // beyond the info count are dropped from the rebuilt row too.
            if (i < headers.length) {
                newCell = new StringBuffer(headers[i]);
                addInfoToCell(newCell, infos[i]);
                newHeaders.append(newCell + "" + cellSeparator_);
            }
        }// end of for
        // The header buffer is replaced with just the merged first row, without a trailing row
        // separator; the other header rows are discarded.
        setHeader(newHeaders);

    }// end of insertInfoToHeader

    /** replace the dataRow represented by row by the row (String Modified) */
    public void replaceDataRow(StringBuffer row, int index) {
        String[] rows = getDataRows();
        if (rows == null || rows.length == 0) {
            return;
        }
        int start = 0;
        // Offsets assume a row separator of exactly one character; for index 1 with rows "ab" and
        // "cde", start is 3 and end is 6.
        int end = rows[0].length();
        for (int i = 0; i < index; i++) {
            start += rows[i].length() + 1;
            // Reads rows[index], so index must be below the row count or this throws
            // ArrayIndexOutOfBoundsException.
            end += rows[i + 1].length() + 1;
        }
        rows[index] = row.toString();
        // Only the row text is replaced; the separator after it is kept in the buffer.
        data_.replace(start, end, rows[index]);
    }

    /** replace the header represented by row by the row (String Modified) */
    public void replaceHeaderRow(StringBuffer row, int index) {
        String[] rows = getHeaderRows();
        if (rows == null || rows.length == 0) {
            return;
        }
        int start = 0;
        int end = rows[0].length();
        for (int i = 0; i < index; i++) {
            start += rows[i].length() + 1;
            // Same offset rule as replaceDataRow: one-character separators and an index within the
            // header row count.
            end += rows[i + 1].length() + 1;
        }
        rows[index] = row.toString();
        header_.replace(start, end, rows[index]);
    }

    /** add a cell to the passed StringBuffer(last position) */
    public void addCell(StringBuffer row, String cell) {
        row.append(cell + "" + cellSeparator_);
    }

    public void addInfoToCell(StringBuffer cell, String info) {
        // The info is joined to the cell with the comment separator; getTitlesArray and
        // getInfoArray split on its first occurrence.
        cell.append(commentSeparator_ + info);
    }

    /** build the data set */
    public void setData(StringBuffer data) {
        data_ = null;
        // The given buffer is stored as is, so later changes by the caller show up here.
        data_ = data;
    }

    /** build the title */
    public void setHeader(StringBuffer headers) {
        header_ = null;
        header_ = headers;
    }

    public void setFileName(String filename) {
        fileName_ = filename;
    }

    public void setFormat(String format) {
        format_ = format;
    }

    /** returns the CellSeparator used to build this Handler */
    public String getCellSeparator() {
        return cellSeparator_;
    }

    /** gives access to Data set */
    public StringBuffer getData() {
        return data_;
    }

    /** gives access to Header set */
    public StringBuffer getHeader() {
        return header_;
    }

    /** get the Header set as an array (header_) */
    public String[] getHeaderArray() {
        String[] headersTab = getHeaderRows();
        // Only the first header row is split into cells; null if no header has been set.
        return (headersTab == null || headersTab.length == 0) ? null : (getDataCells(headersTab[0].toString()));
    }

    /** get only the titles/headers as an array (header_) */
    public String[] getTitlesArray() {
        String[] headersTab = getHeaderRows();

        if (headersTab == null || headersTab.length == 0) {
            return null;
        }
        String[] headers = getDataCells(headersTab[0].toString());

        if (headers.length == 0) {
            return null;
        }
        String[] titles = new String[headers.length];
        int ind = -1;
        for (int i = 0; i < headers.length; i++) {
            ind = headers[i].indexOf(commentSeparator_);
            // The title is the text before the first comment separator, or the whole cell when
            // there is none.
            titles[i] = (ind >= 0) ? headers[i].substring(0, ind) : headers[i];
        }
        return titles;
    }

    /** get only the subtitles/comments/info as an array (header_) */
    public String[] getInfoArray() {

        String[] headersTab = getHeaderRows();

        if (headersTab == null || headersTab.length == 0) {
            return null;
        }
        String[] headers = getDataCells(headersTab[0].toString());

        if (headers.length == 0) {
            return null;
        }
        String[] info = new String[headers.length];
        int ind = -1;
        for (int i = 0; i < headers.length; i++) {
            ind = headers[i].indexOf(commentSeparator_);
            // Everything after the first comment separator is the info, so merged infos keep their
            // inner "!" separators; cells with no info give "".
            info[i] = (ind >= 0) ? headers[i].substring(ind + 1) : "";
        }

        return info;

    }

    /**
     * build the data in a Vectors, to send it to JTables (like)
     *
     * @return the DB as a Vector Vector<String>
     */
    public Vector<Vector<String>> buildDataVectors() {
        Vector<Vector<String>> dataV = new Vector<Vector<String>>();
        String[] rows = getDataRows();

        if (rows == null || rows.length == 0) {
            return dataV;
        }

        int size = rows.length;
        for (int i = 0; i < size; i++) {
            Vector<String> rowV = new Vector<String>();
            // Each row becomes one vector of cells, and rows may differ in length.
            rowV.addAll(0, Arrays.asList(getDataCells(rows[i])));
            dataV.add(rowV);
        }
        return dataV;
    }

    public String[] buildDataArray() {
        String[] rows = getDataRows();

        if (rows == null || rows.length == 0) {
            // Returns null when there is no data, like getDataRows.
            return rows;
        }
        return rows;
    }

    /**
     * build the titles in a Vector, to send it to JTables (like)
     *
     * @return the title vector Vector<String>
     */
    public Vector<String> buildTitlesVector() {
        Vector<String> titlesV = new Vector<String>();
        if (getTitlesArray() != null) {
            titlesV.addAll(0, Arrays.asList(getTitlesArray()));
        }
        return titlesV;
    }

    /**
     * build the infos in a Vector, to send it to JTables (like)
     *
     * @return the subtitle vector Vector<String>
     */
    public Vector<String> buildInfoVector() {
        Vector<String> subtitlesV = new Vector<String>();

        if (getInfoArray() != null) {
            subtitlesV.addAll(0, Arrays.asList(getInfoArray()));
        }
        return subtitlesV;

    }

    public String getFileName() {
        return fileName_;
    }

    public String getFormat() {
        return format_;
    }

    public String getStringSeparator() {
        return stringSeparator_;
    }

    public void setStringSeparator(String stringSeparator) {
        stringSeparator_ = stringSeparator;
    }

    public int getRowHeaderCount() {
        return nb_row_header_;
    }

    public void setRowHeaderCount(int nb_row_header) {
        nb_row_header_ = nb_row_header;
    }

    public void setCellSeparator(String cellSeparator) {
        cellSeparator_ = cellSeparator;
    }

}
