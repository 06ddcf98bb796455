package ru.telbeza.core.business.io.file.ascii;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.services.BufferServices;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.utils.Translator;

public class AsciiColumnedReader   {

    
	  private final static Logger LOGGER = Logger.getLogger(AsciiColumnedReader.class);
	
    private LineNumberReader reader_; 

    private String filePath_;                                                    
    private boolean hasReadInputFile_ = false;
    private AsciiColumnedFormatConfig config_;
    private String[] partialDataLines_;
    private Buffer[] buffersArray_;   

    private boolean isTabulated_;
    private char separator_;
    private int nbColumns_;
    private int[] borneInfColumn_;
    private int[] borneSupColumn_;
    private AsciiColumnedFormatConfig.ColumnFileConfig[] listColumnFileCOnfig_;
    private Pattern columnSeparator_;
    
    private static final String[] STRING_RUNTIME_TYPE = new String[0];

    /**
     * Default constructor.
     */
    public AsciiColumnedReader() {

    }

    /**
     * Constructor with filePath.
     * 
     * @param filePath
     *                the file path
     */
    public AsciiColumnedReader(String filePath) {
        init(filePath);
    }

    /**
     * Inits the from an URI.
     * 
     * @param uri
     *                the uri
     * @return the status
     */
    public Status init(URI uri) {
        FileURIConfigI config = (FileURIConfigI) IOBuilder.instance()
                .getURIEncoder(uri).decode(uri);
        if (config != null) {
            filePath_ = config.getFilePath();
            return init(filePath_);
        }

        return Status.fromError(Translator.translate("COULD_NOT_DECODE_URI")
                + " " + uri);
    }

    /**
     * Inits the.
     * 
     * @param filePath
     *                the file path
     * @return the status
     */
    public Status init(String filePath) {
        filePath_ = filePath;
        if (filePath_ != null) {
            try {
                reader_ = new LineNumberReader(new InputStreamReader
                		(new FileInputStream(filePath_)));
            } catch (FileNotFoundException e) {
            	LOGGER.error ("Init failed", e);
            }
        }
        return reader_ != null ? Status.fromSuccess() : Status
                .fromError(Translator.translate("FAILED_TO_BUILD_READER_FOR")
                        + " " + filePath);
    }

    /**
     * Sets the config file.
     * 
     * @param config
     *                the config file
     */
    public void setConfig(AsciiColumnedFormatConfig config) {
        config_ = config;
    }

    /**
     * Gets the config file.
     * 
     * @return the config file
     */
    public AsciiColumnedFormatConfig getConfig() {
        return config_;
    }

    /**
     * Load the data of the AsciiColumnedFile accordingly to the config.
     * 
     * @return the buffer i[]
     */
    public BufferI[] loadData() {
        readFileIfNeeded();
        return buffersArray_;
    }

    /**
     * Skip one line.
     * 
     * @return the line read
     * @throws IOException
     */
    public String skipOneLine() throws IOException {
        return reader_.readLine();
    }

    /**
     * Read the first significative data of the AsciiColumnedFile.
     * 
     * @return the string[]
     */
    public String[] readFirstSignificativeData(int maxLines) {
        parseFile(maxLines, -1);
        return partialDataLines_;
    }

    /**
     * Sets the data associated to config keywords if needed.
     */
    private void readFileIfNeeded() {

        // we verify if it is useful to read the file
        if (!hasReadInputFile_) {
            parseFile(-1, -1);
            // The file is parsed only once. Later loadData calls return the same buffers even
            // after the reader has been reset or reopened.
            hasReadInputFile_ = true;
        }

    }

    // Reads the first lines (maxLines > 0), collects format errors (maxNbErrors >= 0) or loads all values
    private void parseFile(int maxLines, int maxNbErrors) {
    	
        // Exactly one mode runs per call: maxLines > 0 collects the first significant lines,
        // otherwise maxNbErrors >= 0 collects format errors, otherwise every value is loaded into
        // the column buffers.
        boolean getFirstLines = maxLines > 0;
        boolean getErrors     = maxNbErrors >= 0;
        boolean prepareBuffers = !getFirstLines && !getErrors;
        int nbErrors = 0;

        int skipping = config_.getNbLinesToSkip();

        String regex = buildRegex();
        Pattern toIgnore = Pattern.compile(regex);
        boolean ignoreMatches = config_.isStartWithOption();

        List<String> errorReport = null;
        if (getFirstLines) partialDataLines_ = new String[maxLines];
        if (getErrors)     errorReport = new ArrayList<String>();

        String line = null;
        int index = 0;

        configureLineParser(prepareBuffers);

        // A null reader means init never opened the file or resetReader dropped it. Reopening here
        // starts again from the first line.
        if (reader_ == null) init(filePath_);
        // The preview and error-check modes must not use up the stream for a later full load. The
        // mark lets resetReader rewind, but only within 10000 characters.
        if (getFirstLines || getErrors) markReader();
        
        while (true) {
            try {
                while ((line = reader_.readLine()) != null) {
                	
                	int lineNumber = reader_.getLineNumber(); // 1-based

                    // verify if forbidden lines exist
                    if (lineNumber > skipping && ignoreMatches ^ toIgnore.matcher(line).matches()) {
                    	
                    	if (getFirstLines) { // Parse first significant lines
                    		// The array has exactly maxLines slots. If the file has fewer
                    		// significant lines, the remaining slots stay null.
                    		partialDataLines_[index++] = line;
                    		if (index == maxLines) break;
                    		
                        } else if (getErrors) {                          // Look for format errors
                            String error = checkLine(line);
                        	if (error != null) {
                        		String message = "Line "+ lineNumber +": "+ error;
                        		errorReport.add(message);
                        		if (++nbErrors == maxNbErrors) break;
                        	}
                        	
                        } else {                                         // Parse values
                            try {
                                String[] split = splitLine(line);
                                parseValues(split, false);
                            } catch (StringIndexOutOfBoundsException e) {
                                LOGGER.error("Line "+ lineNumber +" does not match column bounds", e);
                            }
                        }
                    }
                }
            }
            
            catch (IOException e) {
                // On IOException the parse stops and keeps the lines read so far.
                LOGGER.error("Read failed", e);
            }
            break;
        }
        
        if (getFirstLines || getErrors) {
        	resetReader();
        	
        	if (getErrors)                            // Return error report
        	partialDataLines_ = errorReport.toArray(STRING_RUNTIME_TYPE);
        }
    }
    
    /**
     * Parses the full input file, looking for format errors. The errors are
     * returned as a list. The parsing may be stopped after 'maxNbErrors' has been
     * found.
     * 
     * @return a list of errors (one string per error)
     */
    public String[] checkFile(int maxNbErrors) {
    	parseFile(-1, maxNbErrors);
    	return partialDataLines_;
    }
    
    private void configureLineParser(boolean prepareBuffers) {
    	
        // Retrieve format data 
        isTabulated_         = config_.isTabulated();
        separator_           = config_.getSeparator();
        nbColumns_           = config_.getNbColumns();
        borneInfColumn_      = config_.getBorneInfColumn();
        borneSupColumn_      = config_.getBorneSupColumn();
        listColumnFileCOnfig_= config_.getListColumnFileCOnfig();
        
        if (!isTabulated_) {                                 // Build column separator
        	// A space separator means any run of whitespace, so aligned columns padded with
        	// several spaces still split correctly. Any other char is matched literally, including
        	// regex metacharacters such as '|' or '.'.
        	if (separator_ == ' ')
        	     columnSeparator_ = Pattern.compile("[\\s]+");       // Split on whitespace
        	else columnSeparator_ = Pattern.compile(Pattern.quote(""+ separator_)); // Split on 'separator'
        }
        
        // Create data buffers
		if (prepareBuffers) {
			buffersArray_ = new Buffer[nbColumns_];
			for (int i = 0; i < nbColumns_; i++) {
				AsciiColumnedFormatConfig.ColumnFileConfig valuesConfig = listColumnFileCOnfig_[i];
	            Class type = AsciiColumnedFormatConfig.ToJavaType( valuesConfig.getColumnType() );

	            if (type == null) {
					LOGGER.error("Unknown column type: "+ valuesConfig.getColumnType());
	                // Skips this column: its slot in buffersArray_ stays null and parseValues
	                // leaves it out.
	                continue;
	            }

	            // valuesBuffer init
	            buffersArray_[i] = new Buffer(type, 0);
	            
	            String bufName = valuesConfig.getColumnName();  
	            buffersArray_[i].setName(bufName);
	            buffersArray_[i].setAttributeType(valuesConfig.getInputKey());
			}			
		} 
    }
    
    public static String[] splitLine(AsciiColumnedFormatConfig config, String line) {
    	String[] values;
    	if (config.isTabulated()) {                                                                 // Use columns bounds

        	int nbColumns = config.getNbColumns();
        	values = new String[nbColumns];
            int i = 0;
        	try {
            	for (; i < nbColumns; i++) {                                // Loop through columns
            		// Bounds are 1-based and inclusive. For inf=1 and sup=4 this is
            		// substring(0,4), the first 4 characters. A line that is too short leaves the
            		// remaining values null instead of throwing.
            		values[i] = line.substring(config.getBorneInfColumn()[i] -1, config.getBorneSupColumn()[i]); // Add value
            	}
            	
            } catch (StringIndexOutOfBoundsException e) {
				LOGGER.error("Bounds ["+ config.getBorneInfColumn()[i] +" "+
							config.getBorneSupColumn()[i] +"] do not match following line:\n"+ line +
							"\nSome values may have been jumped over by the reader.");
            }
        }
    	else {                                                                                   // Use separator
        	Pattern separator;
        	if (config.getSeparator() == ' ')
        	     separator = Pattern.compile("[\\s]+");
        	else separator = Pattern.compile(Pattern.quote("" + config.getSeparator()));
        	
			// Trimming first prevents a leading separator match from producing an empty first
			// value.
			line = line.trim();
            values = separator.split(line);
    	}
		return values;
    }
    
    public String[] splitLine(String line) {
    	String[] values;
    	
    	if (isTabulated_) {                                                         // Use column bounds
    		
    		values = new String[nbColumns_];
    		
    		for (int i=0; i<nbColumns_; i++) {
    			int inf = borneInfColumn_[i];
    			int sup = borneSupColumn_[i];
    			// Unlike the static variant, this throws StringIndexOutOfBoundsException when a
    			// line is shorter than the last bound.
    			values[i] = line.substring(inf-1, sup);
    		}
    	}
    	
    	else {                                                                   // Use separator
			line = line.trim();
    		values = columnSeparator_.split(line);
    	}
    	
		return values;
    }
    
    public String checkLine (String line) {
        String error = null;
        
        if (isTabulated_) {                                               // Use column bounds. Ignored characters must be whitespace
    		int i=0, j=0;
    		int n = line.length();
    		while (i < n) {                                // Loop over character
				// The config bounds are 1-based and inclusive, so they are converted to 0-based
				// indices. For bounds [3 5], inf=2 and sup=4, so characters 2..4 are skipped as
				// data and all others must be whitespace.
				int inf = borneInfColumn_[j]-1;     // Inf and sup bounds for ignored area
				int sup = borneSupColumn_[j]-1;
				
				// Moves to the next column range only after passing the current one. Once j
				// reaches the last column it stays there, so trailing characters are checked
				// against the last range.
				if (i > sup && j < nbColumns_-1) {
					j++;     // Go to next column range
					inf = borneInfColumn_[j]-1;
					sup = borneSupColumn_[j]-1;
				}

				if (i == inf) {                                                            // Jump over data column
					// sup is 0-based here, so the line is rejected when sup >= n.
					if (sup >= n) {
						return "Upper bound of ["+ ++inf +" "+ ++sup +"] is too high for "+ n +"-character line";
					}
					// Jumps past the data area. If i never lands exactly on inf (for example inf
					// lies before i), the data area is checked as whitespace.
					i = sup +1;
				}
    			else {                                      // Check whitespace char
    				char c = line.charAt(i);
    				if (!Character.isWhitespace(c)) {
    					return "non-whitespace character '"+ c +"' at column "+ (i+1) +" outside of bounds";
    				} else {
    					i++;  // Whitespace character
    				}
    			}
    		}
    	}
    	
    	else {                                              // Use separator character
    		line = line.trim();
    		String[] values = columnSeparator_.split(line);
    		
			if (values.length != nbColumns_) {
				error = "expected "+ nbColumns_ +" columns, found "+ values.length;
			}
    	}
		return error;
    }
    
    private void parseValues (String[] values, boolean checkOnly) {
    	try {
    		int nbValues = values.length;
    		
			for (int i=0; i<nbColumns_; i++) {
				Buffer buf = buffersArray_[i];
				if (buf == null) continue;                              // Column of unknown type
				long index = buf.getSize();
				// A blank cell is appended to every column for every line, so all buffers keep the
				// same length even when a line has fewer values than nbColumns_.
				buf.insertBlank(index);
				
				if (i < nbValues) {                                    // Push value into Buffer
					BufferServices.setDataAsObject(buf, index, 
							BufferServices.parseString(values[i].trim(), buf.getType()));
					// Note: trimming values (for trailing '\r' and others)
				}
			}
		}
		catch (NumberFormatException e) {
			// A parse failure stops filling this line, so later columns keep the blank row
			// inserted for it.
			LOGGER.error ("Line does not match settings", e);
		}
    }
    
    private String buildRegex() {
    	String regex = config_.getRegularExpression();
        if (regex == null) {
	        // Builds "(s1|s2|[chars]).*", which matches lines that start with any listed string or
	        // character. Strings are inserted as regex, not as literals.
	        StringBuffer bufRegex = new StringBuffer("(");
	
	        String   [] strList = config_.getStringsListToIgnore();
	        char     [] charList= config_.getCharListToIgnore();
	
	        // Without a regex and without lists, the result is an empty pattern.
	        if (strList == null && charList == null) return "";
	        
	        if (strList != null) for (int i=0; i<strList.length; i++) {  
	        	bufRegex.append(strList[i]);
	        	if (charList != null || i<strList.length-1) bufRegex.append('|');
	        }
	        if (charList != null) {
	        	bufRegex.append('[').append(charList).append(']');
	        }
	        bufRegex.append(").*");
	        
	        regex = bufRegex.toString();
        }
        return regex;
    }
    
    private void markReader() {
    	try {
			reader_.mark(10000);
		} catch (IOException e) {
			// Marking is just an optimization
		}
    }
    
    private void resetReader() {
    	try {
			reader_.reset();
		} catch (IOException e) {
			// When the rewind fails, the reader is dropped, so the next parseFile reopens the file
			// from its start through init(filePath_).
			reader_ = null;          // Force reading next time
		}
    }
    
}
