/*
 * Holds the description of a user-defined ASCII format with fixed column positions, and moves it
 * to and from the key/value property store inherited from ConfigModel. load reads the scalar
 * settings, turns semicolon-separated strings into arrays (column start and end positions, strings
 * and characters to ignore), then builds one nested ColumnFileConfig per stored entry. dump does
 * the reverse: it writes every setting, has each column write its own keys, and calls the parent
 * dump last. The nested column objects send their property reads and writes to the enclosing
 * instance. Their keys are built from the format extension and the column index, so the extension
 * must be set before any column loads or dumps.
 */
package ru.telbeza.core.business.io.file.ascii;

import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.io.config.ConfigModel;

/** Manage the ascii format specification setting properties of user's self ascii format
 */
public class AsciiColumnedFormatConfig extends ConfigModel {

    private static final Logger LOGGER = Logger.getLogger(AsciiColumnedFormatConfig.class);

    private static final String FORMAT_LABEL_KEY = "format_label";
    private static final String FORMAT_EXT_KEY = "format_ext";
    private static final String REGULAR_EXP_KEY = "regular_exp";
    private static final String IS_TABULATED_KEY = "is_tabulated";
    private static final String IS_START_WITH_OPTION_KEY = "is_start_with_option";
    private static final String IS_NUMBER_OPTION_KEY = "is_number_option";
    private static final String SEPARATOR_KEY = "separator";

    private static final String NB_LINES_TO_SKIP_KEY = "nb_lines_to_skip";
    private static final String NB_COLUMNS_KEY = "nb_columns";
    private static final String BORNE_INF_COLUMNS_LIST_KEY = "borne_inf_columns_list";
    private static final String BORNE_SUP_COLUMNS_LIST_KEY = "borne_sup_columns_list";
    private static final String STRING_LIST_TO_IGNORE_KEY = "string_list_to_ignore";
    private static final String CHAR_LIST_TO_IGNORE_KEY = "char_list_to_ignore";

    private static final String NB_LINES_PER_COLUMN_KEY = "lines_per_column";

    private static final String MODEL_FILE_PATH_KEY = "model_file_path_key";

    public static final String INL_KEY = "INL";
    public static final String CRL_KEY = "CRL";
    public static final String CDP_KEY = "CDP";
    public static final String SPN_KEY = "SPN";
    public static final String WB_KEY = "FD";
    public static final String LN_KEY = "LIN";
    public static final String TIME_KEY = "TIME";
    public static final String OFFSET_KEY = "OFF";
    public static final String MUTE_KEY = "MUT";
    public static final String ATT_KEY = "ATT";
    public static final String NONE_KEY = "NONE";

    private String formatLabel_;
    private String formatExtension_;
    private String regularExpression_;
    private String modelFilePath_;
    private boolean isTabulated_;
    /**
     * Starts true and ' ' respectively; these stay in effect until a setter or load replaces them.
     */
    private boolean isStartWithOption_ = true;
    private boolean isNumberOption_;
    private char separator_ = ' ';

    private int nbLinesToSkip_;
    private int nbColumns_;
    private int[] borneInfColumn_;          // Position of the ith column  
    private int[] borneSupColumn_;	        // Position of the end of the ith column  
    private String[] stringsListToIgnore_;
    private char[] charListToIgnore_;

    /**
     * May hold more or fewer entries than nbColumns_: load sizes it from the lines_per_column key,
     * while getColumnFileConfig grows it to nbColumns_.
     */
    private ColumnFileConfig[] listColumnFileCOnfig_;

    /**
     * Held only in memory; neither load nor dump reads or writes it.
     */
    private String example_;

    /**
     * List of the possible input mnemonics
     * 
     * @return the list of the inputmnemonics
     */
    public static String[] getInputKeys(){
        // A new array is built on each call, with NONE first, so callers may change it without
        // affecting later calls.
        return new String[] {NONE_KEY, INL_KEY, CRL_KEY, CDP_KEY, SPN_KEY, WB_KEY, LN_KEY, TIME_KEY, OFFSET_KEY, MUTE_KEY, ATT_KEY};	
    }


    /**
     * The extension passed here is the format's identity: it is returned by toString and
     * getModelID and prefixes every column key. load later replaces it with the stored value.
     */
    public AsciiColumnedFormatConfig(String format_name) {
        setFormatExtension(format_name);
    }


    @Override
    public String toString(){
        return getFormatExtension();
    }


    public int[] getBorneInfColumn() {
        return borneInfColumn_;
    }


    public int[] getBorneSupColumn() {
        return borneSupColumn_;
    }


    public char[] getCharListToIgnore() {
        return charListToIgnore_;
    }


    public String getModelFilePath() {
        return modelFilePath_;
    }


    /**
     * Concatenates the ignored characters with no separator, so {'#','*'} gives "#*".
     */
    public String getStringCharToIgnore() {
        char[] chars = getCharListToIgnore();
        StringBuilder buffer = new StringBuilder();

        for (int i=0; i<chars.length;i++) 
            buffer.append(String.valueOf(chars[i]));
        return buffer.toString();
    }


    public String getFormatLabel() {
        return formatLabel_;
    }


    public String getFormatExtension() {
        return formatExtension_;
    }


    public boolean isNumberOption() {
        return isNumberOption_;
    }


    public boolean isStartWithOption() {
        return isStartWithOption_;
    }


    public boolean isTabulated() {
        return isTabulated_;
    }


    public ColumnFileConfig[] getListColumnFileCOnfig() {
        return listColumnFileCOnfig_;
    }


    public ColumnFileConfig getColumnFileConfig(int position) {

        // The per-column array is created lazily with the current nbColumns_, and grown, keeping
        // its entries, if the column count has since risen; positions at or beyond nbColumns_ return null.
        if((listColumnFileCOnfig_ == null)||(listColumnFileCOnfig_.length == 0))
            listColumnFileCOnfig_ = new ColumnFileConfig[nbColumns_];
        else if(listColumnFileCOnfig_.length < nbColumns_)
            listColumnFileCOnfig_ = Arrays.copyOf(listColumnFileCOnfig_, nbColumns_);

        // Example: with nbColumns_ 4, positions 0 to 3 return an entry and position 5 returns
        // null.
        if(position< nbColumns_) {
            ColumnFileConfig colConfig = listColumnFileCOnfig_[position];

            // A missing entry is created on first request and stored, so later calls for the same
            // position return the same object.
            if(colConfig == null) {
                colConfig = new ColumnFileConfig(position);
                listColumnFileCOnfig_[position] = colConfig;
            }

            return colConfig;
        }
        else return null;

    }


    public int getNbColumns() {
        return nbColumns_;
    }


    public int getNbLinesToSkip() {
        return nbLinesToSkip_;
    }


    public String getRegularExpression() {
        return regularExpression_;
    }


    public char getSeparator() {
        return separator_;
    }


    public String[] getStringsListToIgnore() {
        return stringsListToIgnore_;
    }


    /**
     * Joins with commas, unlike dump, which uses semicolons: {"#","--"} gives "#,--".
     */
    public String getStringToIgnore() {

        String[] strings = getStringsListToIgnore();
        StringBuilder buffer = new StringBuilder();

        for (int i=0; i<strings.length;i++) {

            buffer.append(strings[i]);
            if(i != strings.length-1)
                buffer.append(",");
        }

        return buffer.toString();
    }


    public String getExample() {
        return example_;
    }



    public void setModelFilePath(String modelFilePath) {
        modelFilePath_ = modelFilePath;
    }

    public void setBorneInfColumn(int[] borneInfColumn) {
        this.borneInfColumn_ = borneInfColumn;
        // The column count follows the length of the start-position array, replacing any value set
        // through setNbColumns. For example, [3,10,25] makes nbColumns_ 3.
        nbColumns_ = borneInfColumn_.length;
    }


    public void setBorneSupColumn(int[] borneSupColumn) {
        this.borneSupColumn_ = borneSupColumn;
    }


    public void setCharListToIgnore(char[] charListToIgnore) {
        this.charListToIgnore_ = charListToIgnore;
    }


    public void setFormatLabel(String formatLabel) {
        formatLabel_ = formatLabel;
    }


    public void setFormatExtension(String formatExt) {
        formatExtension_ = formatExt;
    }


    public void setNumberOption(boolean isNumberOption) {
        isNumberOption_ = isNumberOption;
    }


    public void setStartWithOption(boolean isStartWithOption) {
        isStartWithOption_ = isStartWithOption;
    }


    public void setTabulated(boolean isTabulated) {
        isTabulated_ = isTabulated;
    }


    public void setListColumnFileCOnfig(ColumnFileConfig[] listColumnFileCOnfig) {
        this.listColumnFileCOnfig_ = listColumnFileCOnfig;
    }


    public void setNbColumns(int nbColumns) {
        nbColumns_ = nbColumns;
    }


    public void setNbLinesToSkip(int nbLinesToSkip) {
        nbLinesToSkip_ = nbLinesToSkip;
    }


    public void setRegularExpression(String regex) {
        regularExpression_ = regex;
    }


    public void setSeparator(char separator) {
        separator_ = separator;
    }


    public void setStringsListToIgnore(String[] stringsListToIgnore) {
        stringsListToIgnore_ = stringsListToIgnore;
    }


    public void setExample(String ex) {
        example_ = ex;
    }



    @Override
    public Status load() {
        super.load();

        // Runs after super.load, and every value read below comes from getProperty.
        setFormatLabel((String) getProperty(FORMAT_LABEL_KEY));

        // The extension is replaced here, before any column is built, because each column's key
        // prefix is derived from it.
        setFormatExtension((String) getProperty(FORMAT_EXT_KEY));
        setRegularExpression((String) getProperty(REGULAR_EXP_KEY));
        setTabulated((Boolean) getProperty(IS_TABULATED_KEY));
        setStartWithOption((Boolean) getProperty(IS_START_WITH_OPTION_KEY));
        setNumberOption((Boolean) getProperty(IS_NUMBER_OPTION_KEY));


        if(getProperty(MODEL_FILE_PATH_KEY) != null)
            setModelFilePath((String) getProperty(MODEL_FILE_PATH_KEY));

        if(getProperty(SEPARATOR_KEY) != null) {

            // A single character is used as is, for example "\t" gives a tab. Any longer value,
            // including the "NONE" that dump writes for a space, becomes ' '.
            char c =  (((String) getProperty(SEPARATOR_KEY)).length()>1) ? ' ' : ((String) getProperty(SEPARATOR_KEY)).charAt(0);

            setSeparator( c);
        }

        if(getProperty(NB_LINES_TO_SKIP_KEY) != null) 
            setNbLinesToSkip( (Integer) getProperty(NB_LINES_TO_SKIP_KEY));


        // Read before the start positions, so a stored start-position list resets this count to
        // that list's length.
        if(getProperty(NB_COLUMNS_KEY) != null) 
            setNbColumns( (Integer) getProperty(NB_COLUMNS_KEY));


        String binbuffer = (String) getProperty(BORNE_INF_COLUMNS_LIST_KEY);

        if(binbuffer != null) {
            // Splits on ';' alone. For example, "3;10;25" becomes [3,10,25]; String.split drops
            // trailing empty items, so "3;10;" gives two entries.
            String items[] = binbuffer.split("[;]");

            int set[] = new int[items.length];

            for(int i = 0; i < items.length; i++) 
                set[i] = Integer.parseInt(items[i]);

            setBorneInfColumn(set);
        }

        String bsupbuffer = (String) getProperty(BORNE_SUP_COLUMNS_LIST_KEY);

        if(bsupbuffer != null) {

            // End positions are read the same way and are matched to the start positions by index,
            // as in buildSettingsColumn.
            String items[] = bsupbuffer.split("[;]");

            int set[] = new int[items.length];

            for(int i = 0; i < items.length; i++) 
                set[i] = Integer.parseInt(items[i]);

            setBorneSupColumn(set);
        }

        String libuffer = (String) getProperty(STRING_LIST_TO_IGNORE_KEY);

        if(libuffer != null) {
            // Stored strings are kept as split, so a string that itself holds ';' comes back as
            // two strings after a dump and load.
            String items[] = libuffer.split("[;]");
            setStringsListToIgnore(items);
        }

        String cibuffer = (String) getProperty(CHAR_LIST_TO_IGNORE_KEY);

        if(cibuffer != null) {
            String items[] = cibuffer.split("[;]");

            char cset[] = new char[items.length];
            for(int i = 0; i < items.length; i++) { 

                // Only the first character of each item is kept, so "ab;c" gives {'a','c'}.
                cset[i] = items[i].charAt(0);
            }   

            setCharListToIgnore(cset);
        }

        // The stored value is the number of column entries that dump wrote. One ColumnFileConfig
        // is built per entry, and each reads its own prefixed keys through this object's
        // getProperty.
        if(getProperty(NB_LINES_PER_COLUMN_KEY) != null) {
            int nb_lines_per_column = (Integer) getProperty(NB_LINES_PER_COLUMN_KEY);

            // Build the list of ColumnFileConfig 
            ColumnFileConfig[] configs = new ColumnFileConfig[nb_lines_per_column] ;

            ReaderI reader = null;

            try {
                // One reader is obtained and shared by all columns. If it fails, the status is
                // returned before any column is built, but the scalar settings above have already
                // been applied.
                reader = getReader();
            }
            catch (IOException e) {
                return Status.fromException(e);
            }

            for(int i = 0; i< configs.length ;i++ ) {
                configs[i] = new ColumnFileConfig(i);
                configs[i].setReader(reader);
                configs[i].load();
            }

            // Replaces any earlier column array, so entries created through getColumnFileConfig
            // are discarded.
            setListColumnFileCOnfig(configs);
        }

        return Status.fromSuccess();
    }


    @Override
    public Status dump() {

        char[] sep = {getSeparator()};

        // A space is written as "NONE"; load reads any value longer than one character back as a
        // space, so the round trip restores ' '.
        String separator = (getSeparator() == ' ') ? "NONE" : new String(sep);

        setProperty(FORMAT_LABEL_KEY, getFormatLabel());

        setProperty(FORMAT_EXT_KEY, getFormatExtension());
        setProperty(REGULAR_EXP_KEY, getRegularExpression());
        setProperty(IS_TABULATED_KEY, isTabulated());
        setProperty(IS_START_WITH_OPTION_KEY, isStartWithOption());
        setProperty(IS_NUMBER_OPTION_KEY, isNumberOption());
        setProperty(SEPARATOR_KEY, separator);

        setProperty(NB_LINES_TO_SKIP_KEY, getNbLinesToSkip());
        setProperty(NB_COLUMNS_KEY, getNbColumns());

        // Writes the array length, which load uses to decide how many column entries to rebuild.
        setProperty(NB_LINES_PER_COLUMN_KEY, getListColumnFileCOnfig().length); 

        if(getModelFilePath() != null) 
            setProperty(MODEL_FILE_PATH_KEY, getModelFilePath());

        if(getBorneInfColumn() != null) {

            StringBuilder binbuffer = new StringBuilder();
            for(int i = 0; i < getBorneInfColumn().length; i++) {

                // A ';' goes before every item except the first: [3,10,25] gives "3;10;25", the
                // form load splits back into an array.
                if(i != 0)
                    binbuffer.append(';');
                binbuffer.append(Integer.toString(getBorneInfColumn()[i]));
            }

            setProperty(BORNE_INF_COLUMNS_LIST_KEY, binbuffer.toString());
        }

        if(getBorneSupColumn() != null) {

            StringBuilder bsupbuffer = new StringBuilder();

            for(int i = 0; i < getBorneSupColumn().length; i++) {

                if(i != 0)
                    bsupbuffer.append(';');

                bsupbuffer.append(Integer.toString(getBorneSupColumn()[i]));
            }

            setProperty(BORNE_SUP_COLUMNS_LIST_KEY, bsupbuffer.toString());
        }

        if(getStringsListToIgnore() != null) {

            StringBuilder libuffer = new StringBuilder();

            for(int i = 0; i < getStringsListToIgnore().length; i++) {

                if(i != 0)
                    libuffer.append(';');

                libuffer.append(getStringsListToIgnore()[i]);
            }   

            setProperty(STRING_LIST_TO_IGNORE_KEY, libuffer.toString());
        }

        if(getCharListToIgnore() != null) {

            StringBuilder cibuffer = new StringBuilder();

            for(int i = 0; i < getCharListToIgnore().length; i++) {
                if(i != 0)
                    cibuffer.append(';');
                // Characters are joined the same way: {'#','*'} gives "#;*", and load keeps the
                // first character of each item.
                cibuffer.append(getCharListToIgnore()[i]);
            }

            setProperty(CHAR_LIST_TO_IGNORE_KEY, cibuffer.toString());
        }

        // Dump the list of ColumnFileConfig 
        ColumnFileConfig[] configs = getListColumnFileCOnfig();

        WriterI writer = null;

        try {
            // One writer is obtained and shared by every column. If it fails, no column is dumped
            // and super.dump is not reached.
            writer = getWriter();
        }
        catch (IOException e) {
            return Status.fromException(e);
        }

        // Each column's dump sends its prefixed keys to this object's setProperty, so they join
        // the outer property set.
        for(int i = 0; i< configs.length ;i++ ) {
            configs[i].setWriter(writer);
            configs[i].dump();
        }

        // Called last, after every property, including the per-column ones, has been set.
        return super.dump();
    }


    /**
     * Pairs start and end positions by index. For example, starts [3,10] and ends [9,24] give "[3
     * 9][10 24]". Returns an empty string when no start positions are set.
     */
    public String buildSettingsColumn(){
        StringBuilder settings = new StringBuilder();      

        int binf[] = getBorneInfColumn();
        int bsup[] = getBorneSupColumn();

        if(binf == null)
            return "";

        for(int i = 0; i< binf.length ; i++ ){ 
            settings.append('[').append(Integer.toString(binf[i])).append(' ').append(Integer.toString(bsup[i])).append(']');
        }

        return settings.toString();
    }


    /**
     * Same value as toString; each column's ID adds its index to it.
     */
    @Override
    public String getModelID() {

        return getFormatExtension();
    }


    /**
     * Maps a column type name to the primitive class for Integer, Short, Long, Float and Double,
     * and to String.class for "String". Any other name, null included, gives null, because equals
     * is called on the literal.
     */
    public static Class ToJavaType(String columnType)
    {
        if( "Integer".equals(columnType) ) return Integer.TYPE;

        if( "Short".equals(columnType) ) return Short.TYPE;

        if( "Long".equals(columnType) ) return Long.TYPE;

        if( "Float".equals(columnType) ) return Float.TYPE;

        if( "Double".equals(columnType) ) return Double.TYPE;

        if( "String".equals(columnType) ) return String.class;

        // by default return null
        return null;	
    }

    /**
     * True only for the nine fixed mnemonics below. The set differs from getInputKeys: it includes
     * RPN, CHN, WELL and RCVC, and leaves out FD, TIME, OFF, MUT, ATT and NONE.
     */
    protected static boolean isKey(final String inputKey)
    {

        return (inputKey.equals("SPN") ||
                inputKey.equals("RPN") ||
                inputKey.equals("CHN") ||
                inputKey.equals("CDP") ||
                inputKey.equals("INL") ||
                inputKey.equals("CRL") ||
                inputKey.equals("WELL") ||
                inputKey.equals("LIN") ||
                inputKey.equals("RCVC"));
    }


    @Override
    protected void setEmptyProperties() {}


    /**
     * A non-static inner class, so each column is tied to the format instance that created it and
     * uses that instance's extension and property store.
     */
    public class ColumnFileConfig extends ConfigModel {

        private static final String INPUT_KEY = "input_key";
        private static final String COLUMN_NAME_KEY = "column_name_key";
        private static final String COLUMN_TYPE_KEY = "column_type_exp";
        private static final String IS_CHOSEN_COLUMN_KEY = "is_chosen_column";
        private static final String IS_LEFT_ALIGNMENT_KEY = "is_left_alignment";
        private static final String NB_DIGITS_KEY = "nb_digits";
        private static final String NB_DECIMAL_KEY ="nb_decimal";

        /**
         * These defaults apply until load replaces them with stored values.
         */
        private String inputKey_ = NONE_KEY;						// Input-Key

        private String columnName_ = "";
        private String columnType_ = "Integer";	                    // Domaine type
        private boolean isChosenColumn_ = true;
        private boolean isLeftAlignment_ = true;
        private int nbDigits_;
        private int nbDecimal_;

        /**
         * The column index, which is appended to the extension in both the key prefix and the
         * model ID.
         */
        private int position_; // from 0 

        public ColumnFileConfig(int pos) {
            position_=pos;
        }

        /**
         * Column keys are prefixed, so they live in the format's own configuration and are stored with it.
         */
        @Override
        public void setProperty(String key, Object value) {
            AsciiColumnedFormatConfig.this.setProperty(key, value);
        }

        /**
         * Reads go to the enclosing instance as well, so load finds values under the same prefixed
         * names that dump wrote.
         */
        @Override
        public Object getProperty(String key) {
            return AsciiColumnedFormatConfig.this.getProperty(key);
        }

        @Override
        public String toString(){
            // The outer extension followed by the index: extension "abc" and position 2 give
            // "abc2".
            return getFormatExtension()+Integer.toString(position_);
        }	


        @Override
        public Status load() {
            // Reads its seven values through the redirected getProperty, each under a key built by
            // buildKeyName.
            setInputKey((String) getProperty(buildKeyName(INPUT_KEY)));

            setColumnName((String) getProperty(buildKeyName(COLUMN_NAME_KEY)));
            setColumnType((String) getProperty(buildKeyName(COLUMN_TYPE_KEY)));
            setChosenColumn((Boolean) getProperty(buildKeyName(IS_CHOSEN_COLUMN_KEY)));
            setLeftAlignment((Boolean) getProperty(buildKeyName(IS_LEFT_ALIGNMENT_KEY)));
            setNbDigits((Integer) getProperty(buildKeyName(NB_DIGITS_KEY)));
            setNbDecimal((Integer) getProperty(buildKeyName(NB_DECIMAL_KEY)));
            return Status.fromSuccess();
        }


        @Override
        public Status dump() {
            // Writes the same seven prefixed keys that load reads, so a dump followed by a load
            // restores each column.
            setProperty(buildKeyName(INPUT_KEY), getInputKey());
            setProperty(buildKeyName(COLUMN_NAME_KEY), getColumnName());	 
            setProperty(buildKeyName(COLUMN_TYPE_KEY), getColumnType());	 
            setProperty(buildKeyName(IS_CHOSEN_COLUMN_KEY), isChosenColumn());	 
            setProperty(buildKeyName(IS_LEFT_ALIGNMENT_KEY), isLeftAlignment());	     
            setProperty(buildKeyName(NB_DIGITS_KEY), getNbDigits());
            setProperty(buildKeyName(NB_DECIMAL_KEY), getNbDecimal());

            return Status.fromSuccess();
        }

        String buildKeyName(String property_name){

            // Builds the prefixed key. For example, extension "abc", position 2 and INPUT_KEY give
            // "abc2_input_key", which keeps keys of different columns apart in the shared store.
            return toString()+"_"+property_name;
        }


        public String getColumnName() {
            return columnName_;
        }


        public void setColumnName(String columnName) {
            this.columnName_ = columnName;
        }



        public String getColumnType() {
            return columnType_;
        }


        public void setColumnType(String columnType) {
            this.columnType_ = columnType;
        }

        public String getInputKey() {
            return inputKey_;
        }


        public void setInputKey(String inputKey) {
            this.inputKey_ = inputKey;
        }


        public boolean isChosenColumn() {
            return isChosenColumn_;
        }

        public void setChosenColumn(boolean isChosenColumn) {
            this.isChosenColumn_ = isChosenColumn;
        }


        public boolean isLeftAlignment() {
            return isLeftAlignment_;
        }

        public void setLeftAlignment(boolean isLeftAlignment) {
            this.isLeftAlignment_ = isLeftAlignment;
        }


        public int getNbDecimal() {
            return nbDecimal_;
        }

        public void setNbDecimal(int nbDecimal) {
            nbDecimal_ = nbDecimal;
        }


        public int getNbDigits() {
            return nbDigits_;
        }

        public void setNbDigits(int nbDigits) {
            nbDigits_ = nbDigits;
        }


        @Override
        public String getModelID() {

            // Same value as toString: the outer extension followed by this column's index.
            return getFormatExtension()+Integer.toString(position_);
        }


        @Override
        protected void setEmptyProperties() {}

    }

}
