/*
 * Stores dataset history metadata as values for a fixed set of eleven named keys, held in a key
 * array and a parallel value array of the same length. Lookups translate a key name into its array
 * position; unknown keys read as null, and writes to them are ignored. The inner InputDataset
 * class describes one input dataset, identified by its project, ident and version joined into a
 * single string.
 */
package ru.telbeza.core.business.common.data.structure;

import java.util.Arrays;
import java.util.List;

import ru.telbeza.core.foundation.common.U8String;

/**
 * MetaData history information class
 *
 */
public class HistoryAttributes {
    public static String PROJECT_KEY = "Project"; //$NON-NLS-1$
    public static String IDENT_KEY = "Ident"; //$NON-NLS-1$
    public static String VERSION_KEY = "Version"; //$NON-NLS-1$
    public static String SITE_KEY = "Site"; //$NON-NLS-1$
    public static String INPUT_TRACE_COUNT_KEY = "Trace #"; //$NON-NLS-1$
    public static String JOB_NUMBER_KEY = "Job #"; //$NON-NLS-1$
    public static String DATASET_CREATION_DATE_KEY = "Creation Date"; //$NON-NLS-1$
    public static String WRITTEN_TRACE_COUNT_KEY = "Written Trace #"; //$NON-NLS-1$
    public static String INPUT_DATASET_COUNT_KEY = "Input Dataset count"; //$NON-NLS-1$
    public static String INPUT_DATASET_KEY = "Input Datasets"; //$NON-NLS-1$
    public static String JOB_KEY = "Job"; //$NON-NLS-1$

    /**
     * Filled from the static key constants when each instance is created, so the array holds
     * whatever those non-final fields contained at that moment.
     */
    private String[] keys_ = { PROJECT_KEY, IDENT_KEY, VERSION_KEY, SITE_KEY, INPUT_TRACE_COUNT_KEY, JOB_NUMBER_KEY,
            DATASET_CREATION_DATE_KEY, WRITTEN_TRACE_COUNT_KEY, INPUT_DATASET_COUNT_KEY, INPUT_DATASET_KEY,
            JOB_KEY };

    private Object values_[] = new Object[keys_.length];

    protected int indexOfProperty(String key) {
        // compare a key with the keyNames of this configi
        int i;
        // Scans from the end; the bound uses values_.length, which equals keys_.length. A null key
        // matches nothing and yields -1.
        for (i = this.values_.length - 1; i >= 0; i--) {
            if (keys_[i].equals(key)) {
                return i;
            }
        }
        // if no index is found , -1 is returned
        return -1;
    }

    public List<String> getKeyList() {
        // The list is a fixed-size view backed by keys_, so calling set on it changes this
        // instance's keys.
        return Arrays.asList(keys_);
    }

    public Object getProperty(String key) {
        int index = indexOfProperty(key);

        return index >= 0 ? values_[index] : null;

    }

    public void setProperty(String key, Object value) {
        int index = indexOfProperty(key);
        // A write to an unknown key is silently ignored.
        if (index >= 0) {
            this.values_[index] = value;
        }
    }

    public int getPropertyCount() {
        return keys_.length;
    }

    /**
     * Inner rather than static, so creating one requires an enclosing HistoryAttributes instance.
     */
    public class InputDataset implements Comparable<InputDataset> {

        private String project_;
        private String version_;
        private String ident_;
        private long traceCount_;
        private U8String uriString_;

        public InputDataset(String p, String i, String v, long traceCount, U8String uriString) {
            super();
            project_ = p;
            ident_ = i;
            version_ = v;
            traceCount_ = traceCount;
            uriString_ = uriString;
        }

        /**
         * @return the project
         */
        public String getProject() {
            return project_;
        }

        /**
         * @return the version
         */
        public String getVersion() {
            return version_;
        }

        /**
         * @return the ident
         */
        public String getIdent() {
            return ident_;
        }

        /**
         * @return the traceCount
         */
        public long getTraceCount() {
            return traceCount_;
        }

        /**
         * @return the uriString
         */
        public U8String getURIString() {
            return uriString_;
        }

        /**
         * Returns string that represents P.I.V
         */
        public String getPIV() {
            return project_ + "/" + ident_ + "/" + version_; //$NON-NLS-1$ //$NON-NLS-2$

        }

        @Override
        public int compareTo(InputDataset o) {
            // Ordering, equality and hash all use this string, so the trace count and URI do not
            // affect identity.
            return getPIV().compareTo(o.getPIV());
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof InputDataset ? getPIV().equals(((InputDataset) obj).getPIV()) : false;
        }

        @Override
        public int hashCode() {
            return getPIV().hashCode();
        }

        @Override
        public String toString() {
            return getPIV();
        }

    }
}
