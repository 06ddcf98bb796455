/*
 * Keeps one process-wide map from format names to DocViewer instances and sends each view request
 * to the viewer registered for the requested format. It also expands ${name} system-property
 * references in strings and reads a format's document location from a properties file.
 */
package ru.telbeza.core.foundation.service.docviewer;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.utils.Translator;

public class DocViewerService {
  
  public static String JAVA_HELP = "javahelp";
  public static String HTML = "html";
  public static String PDF = "pdf";
  
  private static DocViewerService instance_;
  private HashMap<String, DocViewer> viewersClass_;  
  
  private DocViewerService(){
    init();
  }
  
  public synchronized static DocViewerService instance(){
    if (instance_ == null){
      instance_ = new DocViewerService();
    }
    return instance_;
  }
  
  /**
   * An unregistered format returns an error Status; otherwise the viewer runs, and any exception
   * it throws reaches the caller instead of becoming a Status.
   */
  public Status view(URL resource, String target, String format){
    DocViewer viewer = viewersClass_.get(format);
    if(viewer==null){
      return Status.fromError(
          Translator.translate("NO_VIEWER_FOUND_FOR_THIS_FORMAT") +
          " : " + format);
    }
    DocResource docResource = new DocResource(target, resource);
    viewer.view(docResource);
    return Status.fromSuccess();
  }
  
  public final Status registerDocViewer(String format, DocViewer docViewer) {
    // The first viewer registered for a format wins, and a second registration leaves the map
    // unchanged and returns an error.
    if(!viewersClass_.containsKey(format)){
      viewersClass_.put(format, docViewer);
      return Status.fromSuccess();
    }
    return Status
        .fromError(Translator.translate("THIS_VIEWER_CANNOT_BE_ADDED"));
  }
  
  private final void init(){
    viewersClass_ = new HashMap<String, DocViewer>();
  }
  
	public static String resolveSystemProperties(String spec) {

		Pattern pattern = Pattern.compile("\\$\\{.*?\\}");
		Matcher m = pattern.matcher(spec);
		while (m.find()) {
			String g = m.group();
			// Strips the '${' and '}', so '${user.home}' gives the key 'user.home'.
			String key = g.substring(2, g.length() - 1);
			String value = System.getProperty(key);
			if (value == null)
				throw new RuntimeException("No such property: '" + key + "'");
			// the value is inserted literally, even if it holds '\' or '$'
			spec = m.replaceFirst(Matcher.quoteReplacement(value));
			// Rescans from the start of the new string, so a value that itself holds '${x}' is
			// expanded too.
			m = pattern.matcher(spec);
		}
		return spec;
	}
	
	public static URL extractTargetLocation(String format, URL docConf)
			throws IOException {

		Properties p = new Properties();
		p.load(docConf.openStream());
		String location = (String) p.get(format);
		location = resolveSystemProperties(location);
		return new URL(location);

	}

}
