/*
 * Evaluates condition expressions with Jep and resolves requested commons and registers to display
 * values. Each public resolver builds a FillingHandlerI delegate: acceptValue filters the names
 * and setValue stores a value. The resolver hands the delegate to getCommonValues or
 * getRegisterValues, which walk the source lists, choose a warning message and call the delegate.
 * Afterwards the resolver gives every requested name that is still unset a nonexistent-common or
 * nonexistent-register warning. The map-returning variants return null on failure, while the
 * DecodeRegexValues variants write into the entries and return the Status.
 */
package ru.telbeza.planner.maspro;

import com.singularsys.jep.Jep;
import com.singularsys.jep.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.component.common.GeoConstants;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Register;
import ru.telbeza.utils.Translator;

/**
 * This class will be used to support flexible Maspro commands
 * as RC (request commons) RR (request registers) and resolution
 * of calculations elements
 */
public class GeoCommand implements GeoConstants
{

	private static final Logger logger = Logger.getLogger(GeoMaspro.class);

	/**
	 * Operation result is :
	 * "Double.MAX_VALUE" for bad calculation or compilation
	 */
	public static double operationresult(String calculus, String inequaldelimiter, List commonsList,
			List registerList, List profileValues
			)
	{
		try
		{
			// Turns a lone '=' into '==', while the lookarounds leave '<=', '>=', '!=' and '=='
			// alone, so 'a=1' becomes 'a==1'. inequaldelimiter is then used as a regex and
			// rewritten to '!=': with '<>', 'a<>1' becomes 'a!=1'.
			String expr1 = calculus.replaceAll("(?<![<>=!])=(?!=)", "==");
			String expr = expr1.replaceAll(inequaldelimiter, "!=");
			Jep myparser = new Jep();
			myparser.setImplicitMul(false);
			// With implicit multiplication off and undeclared variables refused, such input fails
			// instead of being read as a product or a new variable, and the result is
			// Double.MAX_VALUE.
			myparser.setAllowUndeclared(false);
			try
			{
				myparser.parse(expr);
			}
			catch (ParseException jepparsingd)
			{
				logger.error("operationresult()1:" + jepparsingd.getMessage(), jepparsingd);
				return Double.MAX_VALUE; // means ERROR
			}

			try
			{
				Object result = myparser.evaluate();
				// Numeric results are returned as they are and Boolean ones as 1 or 0, so '2==2'
				// gives 1.0; any other result type counts as an error.
				if (result instanceof Double)
					return ((Double)myparser.evaluate()).doubleValue();
				else if (result instanceof Boolean)
				{
					boolean b = ((Boolean)myparser.evaluate()).booleanValue();
					return b ? 1 : 0;
				}
				else
				{
					System.out.println("GeoCommand  other evaluate " + expr + "  " + result);
					return Double.MAX_VALUE; // means ERROR
				}
			}
			catch (Exception jepparsingderror)
			{
				logger.error("operationresult()2:" + expr, jepparsingderror);
				return Double.MAX_VALUE; // means ERROR
			}
		}
		catch (Exception jepparsingrror)
		{
			logger.error("operationresult()3:", jepparsingrror);
			return Double.MAX_VALUE; // means ERROR
		}
    
  }

	  
    public static HashMap<String,String> getRegistersValueForProfile(final Vector<String> registersToRequest,
    		final List<Register> registerList, final List<GValue> profileValues) {
  		final HashMap<String,String> registers = new HashMap<String,String>();
  		// Only registers named in registersToRequest are accepted. A WARNING message replaces the
  		// value, and the description passed as the message otherwise is ignored here.
  		final FillingHandlerI<GValue> delegate = new FillingHandlerI<GValue>() {
			@Override
			public void setValue(String valueName, GValue value, String message) {
				String v;
				if (message != null && message.startsWith("WARNING"))
					v = message;
				else
					v = value.getValue();
				registers.put(valueName,v);
			}

			@Override
			public boolean acceptValue(String valueName) {
				return registersToRequest.contains(valueName);
			}
		};
		Status st = getRegisterValues(registerList, profileValues, delegate);
		// Null comes back only when profileValues is null, the sole failure getRegisterValues
		// reports.
		if (st.hasFailed())
			return null; // TODO: replace with Status. And handle errors

  		// Requested names that no profile value reached get the translated nonexistent-register
  		// text. If two profile values map to the same register name, the later one has already
  		// overwritten the earlier.
  		for (String registerName: registersToRequest) {
  			if (registers.get(registerName)==null) {
  				registers.put(registerName,Translator.translate("WARNING_NONEXISTENT_REGISTER"));
  			}
  		}
      return registers;
    }


    public static Status getRegistersValueForProfile(final Map<String, List<DecodeRegexValues>> map,
    		final List<Register> registerList, final List<GValue> profileValues) {
  		final FillingHandlerI<GValue> delegate = new FillingHandlerI<GValue>() {
			@Override
			public void setValue(final String valueName, final GValue value, final String message) {
				// The list is never null here, because acceptValue admits only names with a map
				// entry. Every entry sharing the name is filled, and label entries take the
				// message, which is the register description when there is no warning.
				List<DecodeRegexValues> list = map.get(valueName);
				for (DecodeRegexValues d: list) {
					String v;
					if (message != null && message.startsWith("WARNING"))
						v = message;
					else if (d.isLabel()) 
						v = message;
					else
						v = value.getValue();
					d.setValue(v);
				}
			}

			@Override
			public boolean acceptValue(final String valueName) {
				return map.get(valueName) != null;
			}
		};
		Status st = getRegisterValues(registerList, profileValues, delegate);
		if (st.hasFailed())
			return st;

	  	// Entries still without a value had no matching profile value, so they get the translated
	  	// nonexistent-register warning; entries already set are kept.
	  	for (List<DecodeRegexValues> list: map.values()) {
	  		for (DecodeRegexValues d: list) {
		  		if (d.getValue()==null) {
		  			d.setValue(Translator.translate("WARNING_NONEXISTENT_REGISTER"));
		  		}
	  		}
  		}
      return Status.fromSuccess();
    }

    
    /**
     * Get a map of common values for a list of commonsToRequest.
     * Check that the commons are well defined. If not put a WARNING
     * as a new common value to return.
     */
    public static HashMap getSelectedListOfCommons(final List commonsToRequest,
    												List commonList) {
  		final HashMap<String, String> commonValues = new HashMap<String, String>();

  		final FillingHandlerI<Common> delegate = new FillingHandlerI<Common>() {
			@Override
			public void setValue(String commonName, Common common, String message) {
				// Any message from getCommonValues is a warning and replaces the value; a null
				// message means the common's own value is used.
				if (message != null)
					commonValues.put(commonName, message);
				else
					commonValues.put(commonName, common.getValue());
			}

			@Override
			public boolean acceptValue(String commonName) {
				return commonsToRequest.contains(commonName);
			}
		};
		Status st = getCommonValues(commonList, delegate);
		// Null also results when commonList holds none of the requested names, because
		// getCommonValues then fails with 'No common matched' rather than leaving them unset.
		if (st.hasFailed())
			return null; // TODO: replace with Status. And handle errors

  		Iterator i = commonsToRequest.iterator();
  		String requestedName = null;
  		while (i.hasNext())
  		{
  			requestedName = (String) i.next();
  			if (commonValues.get(requestedName)==null) {
  				// Requested names absent from commonList get the literal nonexistent-common
  				// marker, not a translated text as registers do.
  				commonValues.put(requestedName, "WARNING_WARNING---NONEXISTENT_COMMON");
  			}
  		}
  		return commonValues;
    }
    
    
    
    public static Status getSelectedListOfCommons(final Map<String, List<DecodeRegexValues>> map,
    		final List<Common> commonList) {
  		final FillingHandlerI<Common> delegate = new FillingHandlerI<Common>() {
			@Override
			public void setValue(final String commonName, final Common common, final String message) {
				String value;
				List<DecodeRegexValues> list = map.get(commonName);
				for (DecodeRegexValues d: list) {
					// A warning message wins for every entry; otherwise label entries get the
					// common's description and the rest get its value.
					if (message != null)
						value = message;
					else if (d.isLabel()) 
						value = common.getDescription();
					else
						value = common.getValue();
					d.setValue(value);
				}
			}

			@Override
			public boolean acceptValue(final String commonName) {
				return map.get(commonName) != null;
			}
		};
		Status st = getCommonValues(commonList, delegate);
		// On failure, including a null commonList or no matching name, the map entries are left
		// untouched.
		if (st.hasFailed())
			return st;

	  	for (List<DecodeRegexValues> list: map.values()) {
	  		for (DecodeRegexValues d: list) {
		  		if (d.getValue()==null) {
		  			d.setValue("WARNING_WARNING---NONEXISTENT_COMMON");
		  		}
	  		}
  		}
      return Status.fromSuccess();
    }
    
    
	// =================== Private part =================================================
    
    private static Status getCommonValues(List<Common> commonList, final FillingHandlerI<Common> delegate) {
    	
    	 // Will return error if commonList==null
		if (commonList==null) {
			return Status.fromError("The list of commons is empty.");
		}
		
		// Filter the common to keep only the requested ones
		List<Common> commons = new ArrayList<Common>();
		for (Common c: commonList) {
			if (delegate.acceptValue(c.getName()))
				commons.add(c);
		}
		// An empty selection is an error, which the public resolvers pass on as null or as this
		// Status.
		if (commons.size()<=0){
			return Status.fromError("No common matched");
		}
		for (int i = 0; i < commons.size(); i++)
		{
			String message = null;
			Common common = commons.get(i);
			String desc = common.getDescription();
			// A description that is non-empty and not 'libre' or 'free' in any letter case marks
			// the common as defined, and only then is a null or empty value reported as
			// EMPTY_COMMON. For example, description 'Free' with value '7' yields
			// UNDEFINED_COMMON.
			if (desc!=null 
					&& !"libre".equalsIgnoreCase(desc)
					&& !"free".equalsIgnoreCase(desc)
					&& !desc.equals("")) {
				String value = common.getValue();
				if (value==null || value.equals("")) {
					message = "WARNING_WARNING---EMPTY_COMMON";
				}
			} else {
				message = "WARNING_WARNING---UNDEFINED_COMMON";
			}
			delegate.setValue( common.getName(), common, message);
		} 
		return Status.fromSuccess();
    }
    
    private static Status getRegisterValues(List<Register> registerList, List<GValue> profileValues, final FillingHandlerI<GValue> delegate) {

      // Only a null profile list fails; unlike the commons path, finding no accepted register
      // still returns success.
      if (profileValues==null) {
        return Status.fromError("The list of profiles (GValues) is empty.");        
      }
      
      // For all found profile we keep those matching
      for (GValue value : profileValues)
      {

        // Find the register of the profile value
        Iterator<Register> iter2 = registerList.iterator();
        Register register = null;

        // Linear search for the register with the same ident; the first one found wins, and a
        // profile value with no such register is skipped.
        while (iter2.hasNext())
        {
          Register r = iter2.next();
          if (r.getIdent_register() == value.getIdent_register())
          {
            register = r;
            break;
          }
        }

        if (register != null && delegate.acceptValue(register.getName()) ) {
        	  String message = null;
            String registerValue = value.getValue();
            String desc = register.getDescription();
            // desc->name      value->value 
            if (registerValue == null
                || registerValue.equals(""))
              message = "WARNING_WARNING---EMPTY_REGISTER";
            // Checked after the empty test, so an undefined description overrides EMPTY_REGISTER:
            // value '' with description 'LIBRE' ends as UNDEFINED_REGISTER.
            if (desc == null || 
                "libre".equalsIgnoreCase(desc) || "free".equalsIgnoreCase(desc)|| desc.equals(""))
              message = "WARNING_WARNING---UNDEFINED_REGISTER";
            if (message==null) {
            	// Without a warning, the register description travels as the message; the
            	// delegates use it as label text or ignore it.
            	message = register.getDescription();
            }
            delegate.setValue(register.getName(), value, message);
        }
      }
      return Status.fromSuccess();
    }

}
