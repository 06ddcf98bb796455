/*
 * Splits delimited text lines into rows of cells, starting from a 1-based first-data line, and
 * rejoins quoted cells that the split broke apart, dropping their quotes. The first cell of each
 * row goes through checkFirstRegistry, which swaps blanks for a configured string and puts an
 * error message in the cell if the value is empty or repeated. reg1Values and nbBlanck are kept
 * across calls, so running createData twice on one instance marks every earlier key as a
 * duplicate. getData returns null until createData has run.
 */
package ru.telbeza.planner.io;

import java.util.Hashtable;
import java.util.Vector;

public class AppendImporter {
	private String[] lines = null;
	private int firstData = -1;
	/**
	 * Used as the regular expression for String.split, so characters such as '|' or '.' must be
	 * escaped.
	 */
	private String sep = null;
	
	private Vector<Vector<String>> data = null;
	
	private String stringChangeBlank = null;
	private int nbBlanck = 0;
    
    private Hashtable<String, String> reg1Values = new Hashtable<String, String>();
	

	public AppendImporter(String [] lin, int firstD, String separator, String stringChangeBlank)
	{
		lines = lin;
		firstData = firstD;
		sep = separator;
		this.stringChangeBlank = stringChangeBlank;
	}
	
	
	public String createData() {
		
		//the first data "the registry 1"
		data = new Vector<Vector<String>>();
		String line = "";
		Vector<String> row = null;
		String tokens [] = null;
		// firstData is 1-based; 0 or below returns "error" with data already set to an empty
		// vector.
		if (firstData-1 < 0)
			return "error";
		for (int i=firstData-1;i<lines.length;i++) {
			boolean first = true;
			row = new Vector<String>();
			line = lines[i];
			tokens = line.split(sep);
			for (int j=0;j<tokens.length;j++) 
			{
				String cell = tokens[j];
				
				//too "abc" or too ""
				if (cell.length() >= 2 && cell.startsWith("\"") && cell.endsWith("\"")) {
					cell = cell.substring(1, cell.length()-1);
				}
				//too abc,def,ghc"
				else if (cell.startsWith("\"") && ! cell.endsWith("\"")) {
					boolean found = true;
					cell = cell.substring(1);
					while (found && j+1 < tokens.length) 
					{
						String cellNext = tokens[j+1];
						cell = cell + sep + cellNext;
						j++;
						if (cellNext.endsWith("\"")) {
							cell = cell.substring(0, cell.length()-1);
							found = false;
						}
					}	
				}
				if (first)
				{
					cell =  checkFirstRegistry(cell);
					first = false;
				}
				row.add(cell);
			}
			data.add(row);
		
		}
		return "Ok";
		
	}


	public Vector<Vector<String>> getData() {
		return data;
	}


	public void setData(Vector<Vector<String>> data) {
		this.data = data;
	}

	public String checkFirstRegistry(String value)
	{
		if (value.equals(""))
			return "/Register 1 is an empty field ";
		// stringChangeBlank must not be null; an empty string turns replacement off. nbBlanck
		// counts changed values, not spaces.
		if (value.indexOf(" ") >= 0 
				&& ! stringChangeBlank.equals(""))
		{
			value = value.replace(" ", stringChangeBlank);
			nbBlanck ++;
		}
				
		// The check runs after replacement, so "a b" and "a_b" collide when "_" is the
		// replacement. Error texts are never stored as keys.
		if (reg1Values.containsKey(value))
			return "/Register 1  already exists: " + value;
		reg1Values.put(value,value);
		return value;
		
	}
	
	public int getNbBlanck() {
		return nbBlanck;
	}

	public void setNbBlanck(int nbBlanck) {
		this.nbBlanck = nbBlanck;
	}
	
}
