/*
 * Base for importers that read a file into a DataTransfer. The constructor creates the
 * DataTransfer and stores the file's absolute path in it, and subclasses supply readSamples,
 * doImport and getRowCount. initialize fills the sample buffer through readSamples. execute stores
 * the tracker, runs doImport, then folds every extra header row into the first. The sample helpers
 * split the buffer with the DataTransfer's row separator and its first line into cells, so both
 * must agree on separators.
 */
package ru.telbeza.core.foundation.io;

import java.io.File;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.utils.Translator;

/**
 * Generic base class for database import
 *
 */


public abstract class GeoImporter {
    private DataTransfer _dataToTransfert;
    private StringBuffer samples_ = null;
    private String _format;
    private ProgressTracker _tracker;
    /**
     * Starts as the "In Progress" status text and changes only through setStatus.
     */
    private String _status = DataTransfer.ONGOING;
    private int nb_lines = 10;

    private File _filetoImport;

    /**
     * A null file is kept as is and leaves the DataTransfer without a file name.
     */
    public GeoImporter(File file) {
        _filetoImport = file;
        _dataToTransfert = new DataTransfer();
        if (file != null)
            _dataToTransfert.setFileName(file.getAbsolutePath());
        samples_ = new StringBuffer();
    }

    abstract public Status doImport(ProgressTracker tracker);

    /**
     * @param file source
     * @param samples to be filled with lines from the file
     * @param first_line the first line to read
     * @param nb_lines the limit of lines to be read
     */
    abstract public Status readSamples(File file, StringBuffer samples,
                                       int first_line, int nb_lines);

    abstract public int getRowCount(File file);

    public Status initialize() {
        return readSamples(_filetoImport, samples_, 0, nb_lines);
    }

    /**
     * Here to is passed where readSamples expects its line count.
     */
    public Status initialize(int from, int to) {
        return readSamples(_filetoImport, samples_, from, to);
    }

    /**
     * The main call to import a file. Execute initialize before.
     *
     * @param tracker listening for import progress
     */
    public Status execute(ProgressTracker tracker) {
        Status status = null;
        setTracker(tracker);
        if (samples_ == null) {
            status = initialize();
        }
        // status is still null unless initialize ran here, so only a failed initialize stops the
        // import before doImport.
        if (status != null && status.hasFailed()) {
            return status;
        }
        if (_dataToTransfert == null) {
            return Status.fromError("datatoTransfert not created");
        }
        status = doImport(getTracker());
        // Header rows "A\tB\t" and "x\ty\t" become the single row "A!x\tB!y\t", so each title
        // carries its info after the comment separator.
        _dataToTransfert.mergeHeadersInFirstRow();
        return status;
    }


    /**
     * @return the file which will be imported (nullable)
     */
    public File getFileToImport() {
        return _filetoImport;
    }


    /**
     * Takes a boolean, so it overloads Object.finalize rather than overriding it and runs only
     * when called; true sets progress to 100, false reports failure.
     */
    public void finalize(boolean status) {
        if (getTracker() != null) {
            if (status) {
                getTracker().setProgress(Translator.translate("IMPORT_DONE"), 100);
            } else {
                getTracker().setFailure(Translator.translate("IMPORT_FAILED"));
            }
        }
    }

    public String[] getSampleArray() {
        // The row separator is used as a regular expression, and split drops trailing empty lines.
        return samples_.toString().split(_dataToTransfert.rowSeparator_);
    }

    public int getSampleFirstLineSize() {
        return getSampleFirstLineSizeFromSeparator(_dataToTransfert.getCellSeparator());
    }

    public String[] getSampleFirstLineHeaders() {
        return getSampleFirstLineHeadersFromSeparator(_dataToTransfert.getCellSeparator());
    }

    public String[] getSampleFirstLineTitles() {
        return getSampleFirstLineTitlesFromSeparator(_dataToTransfert.getCellSeparator());
    }

    protected String[] getSampleFirstLineHeadersFromSeparator(String sep) {
        return (samples_ == null || getSampleArray().length == 0) ? null : getSampleArray()[0].split(sep);
    }

    protected int getSampleFirstLineSizeFromSeparator(String sep) {
        return (samples_ == null || getSampleArray().length == 0) ? 0 : getSampleArray()[0].split(sep).length;
    }

    protected String[] getSampleFirstLineTitlesFromSeparator(String sep) {
        String[] headers = getSampleFirstLineHeadersFromSeparator(sep);
        StringBuffer sb = new StringBuffer();
        String title = null;
        //titles
        for (String s : headers) {
            // Text from the first comment separator on is cut off, e.g. "Name!km" gives "Name".
            int ind = s.indexOf(_dataToTransfert.commentSeparator_);
            if (ind == -1) {
                sb.append(s);
                sb.append(sep);
            } else {
                title = s.substring(0, ind);
                sb.append(title);
                sb.append(sep);
            }
        }
        // The rebuilt line is split again on sep, so trailing empty titles vanish.
        return sb.toString().split(sep);
    }

    public String getSample() {
        return samples_.toString();
    }

    public void setDataToTransfert(DataTransfer dataToTransfert) {
        _dataToTransfert = dataToTransfert;
    }

    public DataTransfer getDataToTransfert() {
        return _dataToTransfert;
    }

    public ProgressTracker getTracker() {
        return _tracker;
    }

    public void setTracker(ProgressTracker tracker) {
        _tracker = tracker;
    }

    public String getFormat() {
        return _format;
    }

    public void setFormat(String format) {
        _format = format;
    }

    public void setStatus(String status) {
        _status = status;
    }

    public String getStatus() {
        return _status;
    }

    public String getFilename() {
        return _dataToTransfert.getFileName();
    }

    /**
     * The fresh DataTransfer has no file name, so getFilename returns null until one is set.
     */
    public void resetData() {
        _dataToTransfert = null;
        _dataToTransfert = new DataTransfer();
    }

    public void resetSamples() {
        samples_ = new StringBuffer();
    }

}
