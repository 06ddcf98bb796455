package ru.telbeza.planner.util;

import java.awt.Color;

/**
 * Give hider configuration color methods
 * Grouped methods.
 */
public abstract class ConfigColor
{
	/**
	 * Return the list of color
	 * 
	 * @return the list of color
	 */
	public static String[] getColors()
	{
		return new String[] { "white", "black", "blue", "green", "red",
				"yellow", "orange", "gray", "cyan", "pink", "magenta",
				"lightGray", "darkGray" };
	}
	
	/**
	 * Return a string as R,G,B,values for the color
	 * 
	 * @param color
	 *            Color
	 * @return the RGB color
	 */
	public static String setStringFromColor(Color color)
	{
		if (color != null)
		{
			int red = color.getRed();
			int green = color.getGreen();
			int blue = color.getBlue();

			return red + "," + green + "," + blue;
		}
		else
		{
			return null;
		}
	}


	/**
	 * Return the color for its string representation
	 * 
	 * @param stringcolor
	 *            String the color in string representation ("r,g,b", "green",
	 *            ...)
	 * @return the color RGB
	 */
	public static Color getColorFromString(String stringcolor)
	{
		if (stringcolor == null || stringcolor.trim().length() == 0)
		{
			return null;
		}

		// Named colors are tried first, then the explicit r,g,b parse below.
		Color col = getColor(stringcolor, false);
		if (col != null)
			return col;

		int red;
		int green;
		int blue;
		int first = 0;
		int last = stringcolor.indexOf(",");
		// Requires exactly the r,g,b form: "10,20,30" gives Color(10,20,30); fewer than two commas
		// or a non-integer part gives null.
		if (last != -1)
		{
			try
			{
				red = Integer.parseInt(stringcolor.substring(first, last));
			} 
			catch (Exception nfe)
			{
				return null;
			}
			
			first = last + 1;
			last = stringcolor.indexOf(",", first);
			if (last != -1)
			{
				
				try
				{
					green = Integer.parseInt(stringcolor.substring(first, last));
					first = last + 1;
				}
				catch (Exception nfe)
				{
					return null;
				}
				
				try
				{
					blue = Integer.parseInt(stringcolor.substring(first,
							stringcolor.length()));
				}
				catch (Exception nfe)
				{
					return null;
				}
				 
				// Values outside 0 to 255 make the Color constructor throw here; that is not
				// caught.
				return new Color(red, green, blue);
			}
		}
		return null;
	}
	
	/**
	 * Return the color for a string in "r,g,b" representation
	 * 
	 * @param rgb
	 *            String the color in string representation ("r,g,b")
	 * @return the color, or null if it cannot be parsed
	 */
	public static Color getColorByRGB(String rgb)
	{
		try
		{
			// Missing parts, non-numbers and out-of-range values are all caught and give null;
			// parts beyond the third are ignored.
			String[] tab = rgb.split(",");
			int red = Integer.parseInt(tab[0]);
			int green = Integer.parseInt(tab[1]);
			int blue = Integer.parseInt(tab[2]);
			return new Color(red, green, blue);
		}
		catch (Exception e)
		{
			return null;
		}
	}	
	
	/**
	 * Return the color for its string representation
	 * 
	 * @param color
	 *            String the color in string representation ("r,g,b", "green",
	 *            ...)
	 * @param mandatory if color is mandatory, return color white if color is null
	 * @return the color
	 */
	public static Color getColor(String color, boolean mandatory)
	{
		Color resu = null;
		// The argument must not be null; a name that is not in the list falls back to the r,g,b
		// parse.
		if (color.equals("white"))
		{
			resu = Color.white;
		}
		else if (color.equals("blue"))
		{
			resu = Color.blue;
		}
		else if (color.equals("green"))
		{
			resu = Color.green;
		}
		else if (color.equals("black"))
		{
			resu = Color.black;
		}
		else if (color.equals("pink"))
		{
			resu = Color.pink;
		}
		else if (color.equals("gray"))
		{
			resu = Color.gray;
		}
		else if (color.equals("blue"))
		{
			resu = Color.blue;
		}
		else if (color.equals("red"))
		{
			resu = Color.red;
		}
		else if (color.equals("yellow"))
		{
			resu = Color.yellow;
		}
		else if (color.equals("cyan"))
		{
			resu = Color.cyan;
		}
		else if (color.equals("orange"))
		{
			resu = Color.orange;
		}
		else if (color.equals("magenta"))
		{
			resu = Color.magenta;
		}
		else if (color.equals("darkGray"))
		{
			resu = Color.darkGray;
		}
		else if (color.equals("lightGray"))
		{
			resu = Color.lightGray;
		}
		else
		{
			resu = getColorByRGB(color);
		}
		
		// With mandatory set, an unknown or unparsable color gives white instead of null.
		return resu == null && mandatory? Color.white: resu;
	}
	
	/**
	 * Set the header and trailer to the string to set the color
	 * 
	 * @param color
	 *            Color color implement to the text
	 * @param text
	 *            String text to display in the color
	 * @return A text with code to implement the color in a log
	 */
	public static String setTextColor(String color, String text)
	{
		// These are ANSI terminal escape sequences; the trailer resets attributes, and unknown
		// colors keep the default header.
		String header = "\33[01;20m";
		String trailer = "\33[0m";

		if ("yellow".equals(color))
		{
			header = "\33[01;33m";
		}
		else if ("gray".equals(color))
		{
			header = "\33[01;22m";
		}
		else if ("red".equals(color))
		{
			header = "\33[01;31m";
		}
		else if ("green".equals(color))
		{
			header = "\33[01;32m";
		}
		else if ("blue".equals(color))
		{
			header = "\33[01;34m";
		}
		else if ("pink".equals(color))
		{
			header = "\33[01;35m";
		}
		else if ("cyan".equals(color))
		{
			header = "\33[01;36m";
		}
		else if ("white".equals(color))
		{
			header = "\33[01;37m";
		}
		else if ("black".equals(color))
		{
			header = "\33[01;38m";
		}
		
		
		return header + text + trailer;
	}
			
	
	
	
}
