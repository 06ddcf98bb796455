/*
 * Reads each line of the file named by the EnvironmentFile system property into an array. The
 * array is searched and edited as NAME=value entries. Loading happens once, in the constructor. If
 * the property is unset, the file is absent or reading fails, the array stays null.
 */
package ru.telbeza.planner.component.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import org.apache.log4j.Logger;

public class GeoEnvironment {
	private static final Logger  logger = 
        Logger.getLogger(GeoEnvironment.class);
	
	private String[] variables=null;
	
	public GeoEnvironment() {
		Vector v = readEnvironment();
		if (v==null) {
			variables=null;
		} else {
			variables=new String[v.size()];
			for(int i=0;i<v.size();i++) {
				variables[i]=(String)v.elementAt(i);
			}
		}				
	}
	
	public Vector readEnvironment() {		
		String envfile = System.getProperty("EnvironmentFile");
		if (envfile==null) {
			logger.error("No EnvironmentFile defined as property ! please exit, perform following command :\n" +
						"printenv >/tmp/gdenvfile.$$   \n" +
						"modify your client script by putting a -DEnvironmentFile=/tmp/gdenvfile.$$ in the java launch command");
			return null;
		}
		File file=new File(envfile);
		// A missing file returns null without logging, unlike a missing property.
		if (!file.exists()) 
			return null;
		Vector v = new Vector();
		try {
			BufferedReader r =
				new BufferedReader(new FileReader(file));
			while(true) {
				 String line = r.readLine();
				 if (line==null)
					 break;
			 	 v.add(line);
			}
			r.close();
		} catch (Exception e) {
			// Any read error discards the lines read so far.
			logger.error("read environment",e);
			return null;
		}
		return v;
	}

	/**
	 * @return Returns the variables.
	 */
	public String[] getVariables() {
		return variables;
	}
	
	/**
	 * Returns the text after the first line that starts with name followed by "=". For example,
	 * the line "HOME=/a=b" with name HOME gives "/a=b". Throws NullPointerException when nothing
	 * was loaded.
	 */
	public String getVariable(String name) {
		String test =name + "=";
		int k = test.length();
		for (int i=0;i<variables.length;i++) {
			if (variables[i].startsWith(test))
				return variables[i].substring(k);
		}
		return null;
	}
	
	public int getIndexVariable(String name) {
		String test =name + "=";
		for (int i=0;i<variables.length;i++) {
			if (variables[i].startsWith(test))
				return i;
		}
		return -1;
	}
	
	/**
	 * Replaces the whole line at index, which should come from getIndexVariable. An index of -1
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void setVariable(String name, String value, int index) {
			variables[index]=name+"="+value;
	}	
}
