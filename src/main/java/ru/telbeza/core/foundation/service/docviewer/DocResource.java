/*
 * Pairs a document URL with a target string, which JavaHelpDocViewer uses as the help topic ID.
 */
package ru.telbeza.core.foundation.service.docviewer;

import java.net.URL;

public class DocResource {

	private URL resource_;
	private String target_;


	public DocResource(String target, URL resource) {
		target_ = target;
		this.resource_ = resource;
	}

	public URL getResource(){
		return resource_;
	}

	public String getTarget(){
		return target_;
	}


}
