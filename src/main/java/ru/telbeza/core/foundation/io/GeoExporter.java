/*
 * Contract for writing a DataTransfer out: callers hand it over with setData, then call doExport,
 * which reports progress to a ProgressTracker and returns a Status.
 */
package ru.telbeza.core.foundation.io;

import java.io.Writer;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;

/**
 * Generic interface for database exit data (unloading)
 *
 */
public interface GeoExporter {

    // supported export types
    public static final String ASPRO_TYPE = "aspro";
    public static final String CSV_TYPE = "csv";

    // methods
    public void setData(DataTransfer data);

    public DataTransfer getData();

    public Status doExport(ProgressTracker tracker);


    /**
     * Variant that writes through the caller-supplied Writer.
     */
    public Status doExport(ProgressTracker tracker, Writer realWriter);
}
