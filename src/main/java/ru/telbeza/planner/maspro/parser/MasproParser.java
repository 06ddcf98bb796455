package ru.telbeza.planner.maspro.parser;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.maspro.parser.command.IPCommand;
import ru.telbeza.planner.maspro.parser.command.MPACommand;
import ru.telbeza.planner.maspro.parser.command.MPCommand;
import ru.telbeza.planner.maspro.parser.command.RPCommand;
import ru.telbeza.utils.Translator;

/**
 * Parse the macrocode content and execute a bunch a generic asproCommands
 * in response to what the Maspro Macrocode asks.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MasproParser implements ErrorHandler 
{

    private static final Logger logger = Logger.getLogger(MasproParser.class);
	
	// Shared with every command through getCommand, so all commands of one macrocode act on the
	// same data.
	private MasproData _data;
	private BufferedReader _reader;
	private String[] _commandLines;
	// Cleared when a Q command is read, to stop reading any further lines.
	private boolean _parsing;
	private boolean _parsed = false;
	private ArrayList _commands = null;
	private boolean _hasError = false;
	private boolean _hasWarning = false;
	// Raw source lines, one entry per input line, filled again on each parse; line numbers in
	// _errorMap index into it.
	private ArrayList _listing;
	// Zero-based index of the line being parsed; errors and warnings are filed under this number.
	private int _currentLine;
	// Keyed by the line number as a String, so a TreeMap orders "10" before "2"; lookups still
	// work because they use the same string form.
	private TreeMap _errorMap = new TreeMap();


	/**
	 * Construct a new asproCommands parser.
	 * @param reader
	 */
	public MasproParser(BufferedReader reader, MasproData data) {
		_data = data;
	    this._reader = reader;
	}


	/**
	 * Construct a new aspro parser from a array of string (aspro commandLines)
	 * @param commands
	 */
	public MasproParser(String[] commands, MasproData data) {
		_data = data;
	    _commandLines = commands;
	}

	/**
	 * Construct a new asproCommands parser from a list of asproCommands
	 * @param commands
	 */
	public MasproParser(ArrayList commands, MasproData data) {
		_data = data;
	    // Copies the list in iteration order; every element must be a String or the cast fails.
	    _commandLines = new String[commands.size()]; 
		int count = 0;
		String com;
		for(Iterator iter = commands.iterator(); iter.hasNext(); count++) {
			com = (String)iter.next();
			_commandLines[count] = com;
		}
	}

	/**
	 * Return the categories of aspro commons used by the aspro text
	 * @return
	 */
	public ArrayList getUsedCommons() {
		// Returns null before a successful parse, and also when no command uses a common, so
		// callers must treat null as "none".
		if(!this._parsed)
			return null;
		ArrayList usedCommons = null;
		Command com;
		ArrayList commons;
		for(Iterator iter = this._commands.iterator(); iter.hasNext();) {
			com = (Command)iter.next();
			commons = com.getUsedCommons();
			if(commons != null) {
				if(usedCommons == null)
					usedCommons = new ArrayList();
				for(Iterator iter2 = commons.iterator(); iter2.hasNext();) {
					String common = (String)iter2.next();
					if(!usedCommons.contains(common))
						usedCommons.add(common);
				}
			}
		}
		return usedCommons;
	}

	/**
	 * Return the categories of aspro profiles used by the aspro text
	 * @return
	 */
	public ArrayList getUsedProfiles() {
		// Null before parsing or when no profile is named; duplicates are removed with
		// Profil.equals.
		if(!this._parsed)
			return null;
		ArrayList usedProfiles = null;
		Command com;
		ArrayList profiles;
		for(Iterator iter = this._commands.iterator(); iter.hasNext();) {
			com = (Command)iter.next();
			profiles = com.getUsedProfiles();
			if(profiles != null) {
				if(usedProfiles == null)
					usedProfiles = new ArrayList();
				for(Iterator iter2 = profiles.iterator(); iter2.hasNext();) {
					Profil profile = (Profil)iter2.next();
					if(!usedProfiles.contains(profile))
						usedProfiles.add(profile);
				}
			}
		}
		return usedProfiles;
	}
 

	/**
	 * Return the categories of aspro registers used by the aspro text
	 * @return
	 */
	public ArrayList getUsedRegisters() {
		// Null before parsing or when no register is used; each register name appears once.
		if(!this._parsed)
			return null;
		ArrayList usedRegisters = null;
		Command com;
		ArrayList registers;
		for(Iterator iter = this._commands.iterator(); iter.hasNext();) {
			com = (Command)iter.next();
			registers = com.getUsedRegisters();
			if(registers != null) {
				if(usedRegisters == null)
					usedRegisters = new ArrayList();
				for(Iterator iter2 = registers.iterator(); iter2.hasNext();) {
					String reg = (String)iter2.next();
					if(!usedRegisters.contains(reg))
						usedRegisters.add(reg);
				}
			}
		}
		return usedRegisters;
	}


	/**
	 * Return true if the macrocode has a MP, IP, RP or MPA
	 * command without an argument
	 * @return
	 */
	public boolean useAllProfiles(){
		// Reads _commands without checking _parsed, so it throws a NullPointerException if no
		// command has been parsed yet.
		Command com;
		for(Iterator iter = this._commands.iterator(); iter.hasNext();) {
			com = (Command)iter.next();
			if(com instanceof MPCommand){
				if(!com.hasArgument()) 
					return true;
			}
			if(com instanceof IPCommand){
				if(!com.hasArgument()) 
					return true;
			}
			if(com instanceof RPCommand){
				if(!com.hasArgument()) 
					return true;
			}
			if(com instanceof MPACommand){
				if(!com.hasArgument()) 
					return true;
			}
		}
    	return false;
	}

	/**
	 * 
	 * @return State returned by Command.execute() 
	 */
	public boolean process(){
		boolean status = true;
		// Parses on demand; a failed parse stops here without running any command.
		if(!this._parsed)
			if(!this.parse())
				return false;
		// Resets the messages so that only those raised while executing are kept; parse messages
		// are lost at this point.
		this._errorMap.clear();
		this._hasError = false;
		this._hasWarning = false;
		this._currentLine = this._listing.size() - 1;
	    if(this._commands == null)
	    	return true;
	    Command com;
	    for(Iterator iter = this._commands.iterator(); iter.hasNext();) {
	    	com = (Command)iter.next();
	    	// Stops at the first command that fails, so the later commands are never run.
	    	if(!com.execute()) {
	    		status = false;
	    		break;
	    	}
	    	logger.info("Execute command " + com._commandLine +" - status="+ ((status)?("OK"):("KO")));
	    }
		return status;
	}

	/**
	 * @return Status returned by Command.parse()
	 */
	public boolean parse(){
		boolean status = true;
		this._listing = new ArrayList();
		this._commands = new ArrayList();
		this._errorMap.clear();
		this._hasError = false;
		this._hasWarning = false;
		// The array form wins when both sources exist; the reader is used only when no command
		// lines were given.
		if(this._commandLines == null) {
			status = this.parse(this._reader);
		}
		else
			status = this.parse(this._commandLines);
		// Set to false on failure, so the next process() call parses again.
		this._parsed = status;
		return status;
	}
	

	/**
	 * Read a stream and create commands.
	 * @param br
	 * @return Status returned by Command.parse()
	 */
	protected boolean parse(BufferedReader br)
   	{
		boolean status = true;
		this._currentLine = 0;
		this._parsing = true;
	
		try {
			String s;
			while((s = br.readLine()) != null) {
				// The line is kept even if it holds several commands, so one listing line can
				// carry messages from each of them.
				this._listing.add(s);
				StringTokenizer stk = new StringTokenizer(s, ";");
				while (stk.hasMoreElements()) {
					// Each ';'-separated piece is a separate command; a bad piece marks the whole
					// parse as failed but the remaining pieces are still read.
					boolean st = this.parseAsproCommand(stk.nextToken());
					if(!st) status = false;
				}
				// Checked only after the whole line, so commands placed after Q on the same line
				// are still parsed.
				if(!this._parsing)
					break;
				this._currentLine++;
			}
		}
		catch (Exception e) {e.printStackTrace(); status = false;}
		return status;
	}    

	/**
	 * Read a string array and create commands.
	 * @param commands
	 * @return Status returned by Command.parse()
	 */
	protected boolean parse(String[] commands)
	{
		boolean status = true;
		this._currentLine = 0;
		this._parsing = true;
	
		try {
			for(int i=0; i<commands.length; i++) {
				this._listing.add(commands[i]);
				StringTokenizer stk = new StringTokenizer(commands[i], ";");
				while (stk.hasMoreElements()) {
					boolean st = this.parseAsproCommand(stk.nextToken());
					if(!st) status = false;
				}
				if(!this._parsing)
					break;
				this._currentLine++;
			}
		}
		catch (Exception e) {e.printStackTrace(); status = false;}
		return status;
	}    

	private Command getCommand(String commandName){
		Command command = CommandFactory.instance().getCommand(commandName);
		if(command != null){
			command.setData(_data);
		}
		return command;
	}
	
	/**
	 * Read a aspro command from a string and create a command.
	 * @param commandLine
	 * @return Status returned by Command.parse()
	 */
	private boolean parseAsproCommand(String commandLine)
	{
	    // Delimiters are returned as tokens, so the loop below skips them and keeps the first
	    // word. An empty or blank piece leaves the name empty, which then raises an
	    // unknown-command warning.
	    String delims = " \t\n\r\f";
	    StringTokenizer stk = new StringTokenizer(commandLine, delims, true);
	    String commandName = "";
		while (stk.hasMoreTokens() && ((commandName = stk.nextToken()) != null) && (delims.indexOf(commandName) >= 0));
	    if(this._commands == null)
			this._commands = new ArrayList();
		boolean status = true;
		// Only these names (case-insensitive) are sent to the factory; anything else is only a
		// warning and does not fail the parse.
		if(!commandName.equalsIgnoreCase("mp") && 
				!commandName.equalsIgnoreCase("ep") &&
				!commandName.equalsIgnoreCase("rp") &&
				!commandName.equalsIgnoreCase("ip") &&
				!commandName.equalsIgnoreCase("tp") &&
				!commandName.equalsIgnoreCase("lp") &&
				!commandName.equalsIgnoreCase("lpm") &&
				!commandName.equalsIgnoreCase("mpa") &&
				!commandName.equalsIgnoreCase("mc") &&
				!commandName.equalsIgnoreCase("ec") &&
				!commandName.equalsIgnoreCase("rc") &&
				!commandName.equalsIgnoreCase("ic") &&
				!commandName.equalsIgnoreCase("cc") &&
				!commandName.equalsIgnoreCase("cr") &&
				!commandName.equalsIgnoreCase("tr") &&
				!commandName.equalsIgnoreCase("nr") &&
				!commandName.equalsIgnoreCase("pr") &&
				!commandName.equalsIgnoreCase("xr") &&
				!commandName.equalsIgnoreCase("lr") &&
				!commandName.equalsIgnoreCase("o") &&
				!commandName.equalsIgnoreCase("d") &&
				!commandName.equalsIgnoreCase("q")) {
	    	String msg = String.format(Translator.translate("ASPRO_COMMAND_WRONG_NIY_MSG"), commandName);
	    	this.handleWarning(msg);
			this._hasWarning = true;
		}
		else {
			Command com = this.getCommand(commandName);
			// A listed name with no factory command is silently skipped, though a Q still ends the
			// parse.
			if(com != null) {
				boolean status2 = com.parse(commandLine, this);
				// Only a failure changes the status, so one failing command cannot be overridden
				// by a later success.
				status = (!status2)?(status2):(status);
				this._commands.add(com);
			}
			if(commandName.equalsIgnoreCase("q"))
				_parsing = false;
		}
		return status;
	}

	/**
	 * Return the comments of a command at the line n
	 * @param lineNumber
	 * @return the comments 
	 */
	public ArrayList getErrors(int lineNumber) {
		// Null when the line has no messages.
		return (ArrayList)this._errorMap.get("" + lineNumber);
	}

	/**
	 * Return the text asproCommands listing
	 * @return
	 */
	public ArrayList getListing() {
		return this._listing;
	}

	/**
	 * Return the errors listing
	 * @return
	 */
	public ArrayList getErrorListing() {
		// Builds the same layout as printListing, with messages indented under their line.
		ArrayList listing = new ArrayList();
		Iterator iter;
		ArrayList errors;
		iter = this._listing.iterator();
		int count = 0;
		while(iter.hasNext()) {
			listing.add(iter.next());
			errors = (ArrayList)this._errorMap.get("" + count);
			if(errors != null) {
				Iterator iter2 = errors.iterator();
				while(iter2.hasNext())
					listing.add("\t-> " + iter2.next());
			}
			count++;
		}
		return listing;
	}

	/**
	 * 
	 * @return true if the macrocode has syntax errors  
	 */
	public boolean hasError() {return this._hasError;};

	/**
	 * 
	 * @return true if the macrocode has warnings  
	 */
	public boolean hasWarning() {return this._hasWarning;};

	/**
	 * Add an error to the current line.
	 */
	@Override
	public void handleError(Object message) {
		this._hasError = true;
		this.registerError(message);
	}
	
	/**
	 *  Add a warning to the current line
	 */
	@Override
	public void handleWarning(Object message) {
		this._hasWarning = true;
		this.registerError(message);
	}

	/**
	 * Add a message (error/warning) to the current line.
	 */
	private void registerError(Object message) {
		// Every message goes to the line being read; if called after parsing ends, messages go to
		// the last line index.
		String lineNumber = "" + this._currentLine;
		ArrayList errors = (ArrayList)this._errorMap.get(lineNumber);
		if(errors == null) {
			errors = new ArrayList();
			this._errorMap.put(lineNumber, errors);
		}
		errors.add(message);
	}

	/**
	 * Print the text asproCommands and a list of errors/warnings if any, on the given stream like that :
	 * 
	 *	0 : MP LEM to LRZ
	 * 		Error : Wrong profile number
	 * 1 : IP *
	 *  2 : MP -
	 
	 */
	public void printListing(PrintStream out){
		Iterator iter;
		ArrayList errors;
	    iter = this._listing.iterator();
	    int count = 0;
		while(iter.hasNext()) {
			out.println(iter.next().toString());
			errors = (ArrayList)this._errorMap.get("" + count);
			if(errors != null) {
				Iterator iter2 = errors.iterator();
				while(iter2.hasNext())
					out.println("\t-> " + iter2.next().toString());
			}
			count++;
		}
	}

	/**
	 * Open an access session for Maspro import/export commands
	 * @param isAspro
	 * @param user
	 */
	public int openMasproSession(boolean isAspro, String user) {
		ArrayList commons = this.getUsedCommons();
   		// Commons are locked only for an Aspro session and only when the text uses at least one.
   		boolean lockCommons = ((commons == null) || (commons.isEmpty()))?(false):(isAspro);
   		boolean lockAllProfiles = this.useAllProfiles();
   		ArrayList profiles = null;
   		// A profile list is sent only when not all profiles are locked; otherwise null is passed.
   		if(!lockAllProfiles)
   			profiles = this.getUsedProfiles();
   		return _data.getHandler().openMasproSession(user, lockCommons, lockAllProfiles, profiles);
	}
	
	/**
	 * Close the current access session for Maspro import/export commands
	 * @param user
	 */
	public void closeMasproSession(String user) {
   		_data.getHandler().closeMasproSession(user);
	}
		
}
