/*
 * Parses one or more comma-separated assignments to a register or a common, such as R2 = R3 + C4,
 * and evaluates them with a Jep parser for each current profile. parseArguments splits the tokens
 * into one list per assignment. parseExpressions then rewrites each right-hand side, collects its
 * register and common references and parses it into the shared parser. For several assignments,
 * execute reruns each one as its own command; for a single one, it binds the values for each
 * profile in executeOperation and writes the formatted result back. parseArguments must run before
 * execute, because the parsed expression, the matches and intdiv live in fields.
 */
package ru.telbeza.planner.maspro.parser.command;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.Jep;
import com.singularsys.jep.ParseException;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.maspro.parser.Command;
import ru.telbeza.planner.maspro.parser.CommandFactory;

/**
 * Register operation command.
 * R{registerNumber} {operation}
 */
public class OperationCommand extends Command{
	private static final Logger logger = Logger.getLogger(OperationCommand.class);
	/**
	 * One token list per comma-separated assignment; the first token is the target, and
	 * getExpression drops it together with the token after it.
	 */
	private ArrayList _list;
	/**
	 * Shared by every expression, and each parse replaces the one before, so after parseArguments
	 * it holds the last assignment; that is the one a single-assignment execute evaluates and
	 * executeOperation binds variables into.
	 */
	Jep myparser = new Jep();
	/**
	 * Register and common references found by regex in the last parsed expression;
	 * executeOperation reads them to know which values to fetch.
	 */
	REMatch [] commons = null;
	REMatch [] registers = null;
	/**
	 * Reused buffer for the regex pattern; its text also appears in the error and debug output.
	 */
	StringBuffer expressions = new StringBuffer();
	/**
	 * Set when an expression divides with "/" and has no ":", which makes the final result be
	 * truncated; it is reset at the start of each parseArguments.
	 */
	private boolean intdiv = false;
	
	public boolean parseArguments(String args){
		intdiv = false;
		// Operators and parentheses split tokens, and the comma, passed in the tokenizer's quote
		// position, marks where one assignment ends and the next begins.
		String delims = "+-*/:=#<>()^";
		String condel = ",";
		_quotedTokenizer = new QuotedTokenizer(args, condel, delims, true);
		if (!super.parseArguments(args))
			return false;
		ArrayList<String> nextXpr = new ArrayList<String>();
		_list = new ArrayList();
		Iterator iter = _arguments.iterator();
		// super.parseArguments has read every token, and lastWasQuote() tells only of the token
		// just read, so the tokens are read again in step with the arguments.
		_quotedTokenizer = new QuotedTokenizer(args, condel, delims, true);
		while (iter.hasNext()){
			String arg = (String)iter.next();
			_quotedTokenizer.nextToken();
			// a separator starts a new expression
			if (_quotedTokenizer.lastWasQuote()){
				_list.add(nextXpr);
				nextXpr =  new ArrayList<String>();
			}
			nextXpr.add(arg);
		}
		// The last assignment has no trailing comma, so it is added here; an empty list is left
		// out.
		if (nextXpr.size() !=0)
			_list.add(nextXpr);
		return parseExpressions();
	}

	/**
	 * Checks each assignment in _list and parses its right-hand side into myparser. It returns
	 * false at once on an unknown target type or an attempt to write R1, otherwise false only
	 * after a regex or parse error.
	 */
	private boolean parseExpressions() {
		boolean status = true;
		Iterator iter = null;
		Iterator <ArrayList<String>> exprIter = _list.iterator();
		while (exprIter.hasNext()){
			ArrayList<String> myexpr = exprIter.next();
			// Fewer than three tokens cannot hold a target, an operator and a value, so the
			// assignment is reported and skipped without changing the returned status.
			if (myexpr.size() < 3){
				String errorMsg="Error invalid expression : ";
				iter = myexpr.iterator();
				while (iter.hasNext())
					errorMsg += " " + iter.next().toString();
				handleError(errorMsg);
				continue;
			}
			
			String item1 = myexpr.get(0);
			// Splitting on these letters with the delimiters returned turns "R12" into "R" and
			// "12": type takes the first token and num the last. A target not starting with r or c
			// leaves type as the whole text, which falls to the error branch.
			StringTokenizer stk = new StringTokenizer(item1,"crCR",true);
			String type = "";
			String num = "";
			int count = 0;
			
			int registerNumber1 = 0;
			
			while (stk.hasMoreElements()){
				if (count == 0)
				type = stk.nextToken();
				else
					num = stk.nextToken();
				count++;
			}
			if (type.equalsIgnoreCase("C")){
				useCommon(num);
			}else if (type.equalsIgnoreCase("R")){
				registerNumber1 = Integer.parseInt(num);
				if (registerNumber1 == 1){
					handleError("Error : cannot change Register 1");
					return false;
				}
				useRegister(num);
			}else {
				String errorMsg="Error invalid expression : ";
				iter = myexpr.iterator();
				while (iter.hasNext())
					errorMsg += " " + iter.next().toString();
				handleError(errorMsg);
				return false;
			}
			
			// For example, tokens [R2, =, R3, +, 4] give "R3+4".
			String calculus = getExpression(myexpr);
			// "#" is this command's not-equal operator and becomes the parser's "!=".
			String inequaldelimiter = "#";
			String replacementdelimiter = "!=";
			String expr = calculus.replaceAll(inequaldelimiter,replacementdelimiter);
			// ":" is plain division and becomes "/"; a bare "/" instead sets intdiv, so the result
			// is truncated toward zero (7/2 gives 3).
			if (expr.contains(":")){
				expr = expr.replace(':', '/');
			}else {
				if (expr.contains("/"))
					intdiv = true;
			}
			// With implicit multiplication off, adjacent terms are not multiplied without an
			// explicit operator.
			myparser.setImplicitMul(false);
			RE regexparser = null;
			try {
				expressions.setLength(0);
				expressions.append("[cC]\\d+");
				regexparser = new RE(expressions.toString());
				// The matches run on calculus before upper-casing, so both letter cases are found,
				// and numbers are normalised through parseInt, so R03 is recorded as register 3.
				commons = regexparser.getAllMatches(calculus);
				expressions.setLength(0);
				expressions.append("[rR]\\d+");
				regexparser = new RE(expressions.toString());
				registers =regexparser.getAllMatches(calculus);
				int i;
				for (i=0;i<registers.length;i++){
					useRegister(""+Integer.parseInt(registers[i].toString().substring(1)));
				}
				for (i=0;i<commons.length;i++){
					useCommon(""+Integer.parseInt(commons[i].toString().substring(1)));
				}
			}catch (REException ex){
				handleError("Error invalid expression " + expressions.toString());
				status = false;
			}
			// Undeclared names are allowed while parsing, because register and common values are
			// bound only later, for each profile, in executeOperation.
			myparser.setAllowUndeclared(true);
			try{
				myparser.parse(expr.toUpperCase());
			}catch(com.singularsys.jep.ParseException ex){
				String errorMsg ="Error cannot parse expression : ";
				errorMsg += ex.getMessage();
				handleError(errorMsg);
				status = false;
			}
		}
		return status;
	}
	
	/**
	 * Builds a sibling command from the factory, gives it the same data and parses "name args"
	 * with no parent; it returns null when the factory knows no such name.
	 */
	private Command getCommand(String commandName, String args){
		Command command = CommandFactory.instance().getCommand(commandName);
		if (command != null){
			command.setData(_data);
			command.parse(commandName + " " + args,null);
		}
		return command;
	}
	
	/**
	 * The target of the expression is written with its value evaluated for each current profile;
	 * several assignments run one after the other, each as an operation of its own.
	 */
	public boolean execute(){
		// With several assignments, each token list is joined back with spaces and parsed as a
		// fresh factory "o" command, so each gets its own parser and fields; the first failure
		// stops the rest.
		if (_list != null && _list.size() > 1){
			Iterator iter = _list.iterator();
			while (iter.hasNext()){
				Command com = CommandFactory.instance().getCommand("o");
				com.setData(_data);
				com.parse("o " + String.join(" ", (ArrayList<String>) iter.next()), this);
				if (!com.execute())
					return false;
			}
			return true;
		}
		Map<Integer, Profil> pMap = _data.getCurrentProfiles();
		Iterator<Map.Entry<Integer, Profil>> profiles = pMap.entrySet().iterator();
		Profil prof = null;
		String type = null;
		String num = null;
		// The target is split again as in parseExpressions, so "C7" gives type "C" and num "7".
		if (_list != null && !_list.isEmpty()){
			ArrayList myexpr = (ArrayList) _list.get(0);
			String item1 = (String)myexpr.get(0);
			StringTokenizer stk = new StringTokenizer(item1,"crCR",true);
			type = stk.nextToken();
			num = stk.nextToken();
		}
		// Register values are loaded once, before the profile loop, and the same list is passed to
		// changeRegister for every profile.
		Register register = _data.getRegister("R" + num);
		List values = _data.loadRegisterValues(register);
		while (profiles.hasNext()){
			prof = (profiles.next()).getValue();
			// A Double.MAX_VALUE result from executeOperation (missing, malformed or unevaluable
			// input) ends the loop for all remaining profiles, and the command still returns true.
			double res = executeOperation("",prof);
			if (res == Double.MAX_VALUE)
				return true; 
			String fmtval = null;
			try {
				// Formatted with the data object's current format; if formatting throws, the plain
				// double text is used.
				fmtval = _data.getFormat().format(res);
			} catch(Exception ex){
				fmtval = ""+res;
			}
			String cmdargs = num +" "+fmtval;
			if (type.equalsIgnoreCase("R")){
				_data.changeRegister(prof, num, ""+fmtval, values);
			}else if (type.equalsIgnoreCase("C")){
				// A common target is written by running the "cc" command with "num value", once
				// for each current profile.
				CCCommand com = (CCCommand)getCommand("cc",cmdargs);
				if (com != null)
					com.execute();
			}
		}
		return true;
	}
	
	/**
	 * Returns MAX_VALUE on missing or unparsable inputs, 1 or 0 for boolean results, and MAX_VALUE
	 * when the final evaluation throws.
	 */
	private double executeOperation(String calculus,Profil profil){
		// calculus is not read: the references come from the commons and registers fields of the
		// last parse, and variables bound into myparser stay set from one profile to the next.
		double calcul;
		try{
			Iterator iterator = null;
			/** remove dupplicates **/ 
			HashSet CommonsToRequest = new HashSet();
			int i =0;
			for (i=0;i<commons.length;i++){
				CommonsToRequest.add("C"+Integer.parseInt(commons[i].toString().substring(1)));
			}
			HashSet RegistersToRequest = new HashSet();
			for (i=0;i<registers.length;i++){
				RegistersToRequest.add(registers[i].toString().substring(1));
			}
			/** request the commons and register values **/
			HashMap gottenCommons = new HashMap();
			HashMap<String, String> gottenRegisters = new HashMap();
			if (CommonsToRequest.size() != 0)
				gottenCommons = _data.getSelectedListOfCommons(new ArrayList(CommonsToRequest));
			if (RegistersToRequest.size() != 0){
				// Values are matched by register id among the profile's values; when the profile
				// has no value list (null), no register is bound and none is counted as missing.
				List profilValues = _data.loadProfilValues(profil);
				Register register = null;
				if (profilValues != null){
					iterator = RegistersToRequest.iterator();
					while (iterator.hasNext()){
						String registerNumber = (String)iterator.next();
						register = _data.getRegister("R" + registerNumber);
						// Missing unless the profile holds a value of it, so that the value bound for
						// the profile before is not used again.
						gottenRegisters.put(register.getName(), "WARNING_WARNING---NO_VALUE");
						Iterator<GValue> values = profilValues.iterator();
						GValue value = null;
						while (values.hasNext()){
							value = values.next();
							if (value.getIdent_register() == register.getIdent_register()){
								gottenRegisters.put(register.getName(), value.getValue());
							} 
						}
					}
				}
			}
			/** set the common and register variables in the parser **/ 
			HashMap missings =new HashMap();
			iterator = gottenCommons.keySet().iterator();
			Iterator registerIterator = gottenRegisters.keySet().iterator();
			String ki=null, vl= null;
			double dvl;
			while (iterator.hasNext()){
				ki = (String)iterator.next();
				vl = (String)gottenCommons.get(ki);			
				if (vl.startsWith("WARNING_WARNING---")){
					missings.put(ki,vl);
				}else {
					try{
						dvl = Double.parseDouble(vl);
						myparser.addVariable(ki,dvl);
					}catch (Exception ex){
						System.out.println("wrong common value in operation: " +ki + " = " +vl );
						handleWarning("wrong common value in operation: " + ki + " = " +vl);
						return Double.MAX_VALUE;
					}
				}
			}
			while (registerIterator.hasNext()){
				ki = (String)registerIterator.next();
				vl = gottenRegisters.get(ki);
				if (vl.startsWith("WARNING_WARNING---")){
					missings.put(ki,vl);
				}else {
					try{
						dvl = Double.parseDouble(vl);
						myparser.addVariable(ki,dvl);
					}catch (Exception ex){
						System.out.println("wrong register value in operation: " +ki + " = " +vl );
						handleWarning("wrong register value in operation: " + ki + " = " +vl);
						return Double.MAX_VALUE;
					}
				}
			}
			if (missings.size() != 0){
				iterator = missings.entrySet().iterator();
				while (iterator.hasNext()){
					Object m = iterator.next();
					System.out.println("missing " + m);
					handleWarning("Missing " + m );
				}
				return Double.MAX_VALUE;
			}
			// Undeclared names are now refused, so evaluate fails on any symbol without a value,
			// and its message is scanned below.
			myparser.setAllowUndeclared(false);
			try{
				myparser.evaluate();
			}catch (EvaluationException ex){
				// declare the symbols the parser did not recognize
				java.io.BufferedReader in = new java.io.BufferedReader(new java.io.StringReader(ex.getMessage()));
				String nxtline ="";
				double realval = 0;
				while ((nxtline = in.readLine())!= null){
					// From each message line naming an unrecognized symbol, the quoted symbol is
					// cut out. An R or C name with a nonzero number is bound to the fetched value
					// under its normalised key, so "R03" takes the value stored for "R3". Anything
					// else, including R0 or a non-numeric suffix, is bound as a quoted string.
					if (nxtline.indexOf("nrecognized symbol") > 0){
						String totranslate = nxtline.substring(nxtline.indexOf( "\"" ) + 1, nxtline.lastIndexOf( "\"" ) );
						boolean stringFound = false;
						if (totranslate.startsWith("R") || totranslate.startsWith("r")){
							int numRegister =0;
							String numReg = totranslate.substring(1);
							try{
								numRegister = Integer.parseInt(numReg);
							}catch (Exception ex2){
							}
							if (numRegister != 0){
							realval = Double.parseDouble(gottenRegisters.get("R"+numRegister));
							myparser.addVariable(totranslate,realval);
							}else {
								stringFound = true;
							}
						}else if (totranslate.startsWith("C") || totranslate.startsWith("c")){
							int numCommon =0;
							try{
								numCommon = Integer.parseInt(totranslate.substring(1));
							}catch (Exception ex2){
							}
							if (numCommon != 0){
								realval = Double.parseDouble((String)gottenCommons.get("C"+Integer.parseInt(totranslate.substring(1))));
								myparser.addVariable(totranslate,realval);
							} else {
								stringFound = true;
							}
						} else {
							stringFound = true;
						}
						if (stringFound){
							Object stringval = "\"" +totranslate+"\"";
							myparser.addVariable(totranslate,stringval);
						}
					}
				}
				in.close();
			}
			// A ParseException here is only printed; evaluation is tried again below.
			try{
				myparser.evaluate();
			}catch(com.singularsys.jep.ParseException ex){
				System.out.println("error  "+ex.getMessage());
			}
			calcul = 0;
			try{
				// A Double is returned, truncated toward zero when intdiv is set. A Boolean from a
				// comparison gives 1 or 0, so "R3#0" with R3 = 5 gives 1. Any other result type
				// gives 0.
				Object result = myparser.evaluate();
				if (result instanceof Double){
					calcul = ((Double)myparser.evaluate()).doubleValue();
					if (intdiv){
						calcul = (int)calcul;
					}
					return calcul;
				}else if (result instanceof Boolean){
					boolean b =((Boolean)myparser.evaluate()).booleanValue();
					return b?1:0;
				}else {
					System.out.println("OperationCommand other evaluate " + expressions.toString() + "  " + result);
					return 0;
				}
			}catch (Exception ex){
				handleWarning("error evaluating operation: " + ex.getMessage());
			}
		}catch (Exception ex){
			ex.printStackTrace();
			System.out.println("GeoMaspro warning : OperationCommand" );
			return Double.MAX_VALUE;
		}
		// Reached only when the final evaluation threw, after the warning above has been issued.
		calcul = 0;
		return Double.MAX_VALUE;
	}
	
	/**
	 * Copies the token list, drops the target and the token after it and joins the rest without
	 * spaces.
	 */
	private String getExpression(ArrayList myexpr){
		StringBuffer buf = new StringBuffer();
		ArrayList coreExpr = new ArrayList(myexpr);
		coreExpr.remove(1);
		coreExpr.remove(0);
		int i =0;
		for (i = 0;i<coreExpr.size();i++){
			buf.append(coreExpr.get(i));
		}
		return buf.toString();
	}
}
