/*
 * Sets up a file resource by turning the URI into a File in init; every file operation comes from
 * the parent handler.
 */
package ru.telbeza.core.business.io.file;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class DefaultFileResourceHandler extends AbstractFileResourceHandler
{
	//--- Public methods ---------------------------------------------------------------------------------------------
	@Override
    public void init(URI uri) throws IOException
	{
		setFile(new File(uri));
	}	
}
