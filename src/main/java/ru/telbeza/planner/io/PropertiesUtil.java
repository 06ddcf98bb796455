/*
 * Loads java.util.Properties from a file, a URL, or a path that PropertyResolver processes first.
 * All three go through one private loader that closes the reader whether parsing succeeds or
 * fails. Readers are built without a charset, so the platform default decides decoding.
 */
package ru.telbeza.planner.io;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Properties;

import ru.telbeza.core.foundation.common.property.PropertyResolver;

public class PropertiesUtil 
{	public static Properties load(File f) throws IOException 
	{	return load(f.getAbsolutePath(), new FileReader(f));
	}
  
	public static Properties load(URL u) throws IOException 
	{	InputStream stream = u.openConnection().getInputStream();
		// The stream is closed when the loader closes the InputStreamReader wrapped around it.
		return load(u.toExternalForm(), new InputStreamReader(stream));
	}
  
	private static Properties load(String resourceLocation, Reader r) throws IOException 
	{	try 
		{	Properties p = new Properties();
			p.load(r);
			return p;
		  }
	    finally 
	    {	if (r != null) 
	    	{	try 
	    		{	r.close();
	    		} 
		    	catch (IOException e) 
		    	{
    				// A failed close is printed to stderr and not thrown, so the loaded Properties
    				// or the earlier exception still reaches the caller.
    				System.err.println("Failed to close reader for '" +
    						resourceLocation + "'\n" + e.getMessage());
		    	}
		    }
	    }
	}
  
	public static Properties resolveAndLoad(String variablePath) throws IOException 
	{	String path = PropertyResolver.resolveSysEnvProperties(variablePath);
		return load(new File(path));
	}
}
