/*
 * Converts between prodfile URIs and ProdfileURIConfig. The host carries the logger name, the
 * first path segment names the project, and the rest of the path is the file path; decode and
 * encode split and join these parts the same way. The database name and type come from the same
 * split, while data format, type, name, version and ID are answered by the file protocol's
 * encoder.
 */
package ru.telbeza.core.business.io.protocols.prodfile;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.URIConfig;

public final class ProdfileURIEncoder implements URIEncoderI {

	private static final Logger LOGGER = Logger.getLogger(ProdfileURIEncoder.class);

	/**
	 * Created on the first call to instance() and shared afterwards.
	 */
	private static ProdfileURIEncoder instance_ = null;

	private ProdfileURIEncoder() {
	}

	/**
	 * Decodes a URI representation into internal representation (URIConfig)
	 * @param uri URI for decoding
	 * @return internal representation of URI
	 *
	 * @see URI
	 */
	public URIConfig decode(URI uri){
		ProdfileURIConfig uriConfig = new ProdfileURIConfig();
		String logger = uri.getHost();
		SplitPath sp = new SplitPath(uri.getPath());
		uriConfig.setLogger(logger);
		uriConfig.setProject(sp.project);
		uriConfig.setPath(sp.path);
		return uriConfig;
	}

	public static String extractFilePath(final String prodPath) {
		return new SplitPath(prodPath).path;
	}

	/**
	 * Encodes a internal representation (URIConfig) into URI
	 * @param uriConfig internal representation of URI
	 * @return URI representation of URI
	 * @see URIConfig
	 */
	public URI encode(URIConfig uriConfig){
		final ProdfileURIConfig c = (ProdfileURIConfig) uriConfig;
		return (c == null) ? null : buildURI(c.getLogger(), c.getProject(), c.getPath());
	}

	static URI buildURI(final String logger, final String project, final String path) {
		try {
			// The inverse of the split in decode: project proj and path /a/b.txt give the path
			// /proj/a/b.txt, so the path must start with a slash to keep the segments apart.
			return new URI("prodfile", logger, "/" + project + path, null);
		} catch (URISyntaxException e) {
			LOGGER.error("Failed to build URI for logger '" + logger + "' and path '" + path + "'", e);
			// A URI that cannot be built is logged and returned as null.
			return null;
		}
	}

	public String getDBType(URI uri){
		return uri.getScheme();
	}
	public String getDBName(URI uri){
		final ProdfileURIConfig config = (ProdfileURIConfig) decode(uri);
		// The database name is the project followed by the file's parent directory, so
		// /proj/a/b.txt gives proj/a, matching the location set when a data store is created.
		return config.getProject() + new File(config.getPath()).getParent();
	}
	public String getDataFormatID(URI uri) {
		final ProdfileURIConfig config = (ProdfileURIConfig) decode(uri);
		return config.getFormat() != null ? config.getFormat().getName() : null;
	}
	public IOFormat getDataFormat(URI uri) {
		return FileProtocol.instance().getUriEncoder().getDataFormat(uri);
	}
	public String getDataType(URI uri) {
		return FileProtocol.instance().getUriEncoder().getDataType(uri);
	}

	public String getDataName(URI uri){
		return FileProtocol.instance().getUriEncoder().getDataName(uri);
	}
	public String getDataVersion(URI uri){
		return FileProtocol.instance().getUriEncoder().getDataVersion(uri);
	}
	public String getDataID(URI uri){
		return FileProtocol.instance().getUriEncoder().getDataID(uri);
	}
	public String getDataInfo(URI uri){
		throw new RuntimeException("Deprecated API... Sorry you are fudged :(");
	}
	public String getDataPath(URI uri, ArrayList listSort){
		throw new RuntimeException("Deprecated API... Sorry you are fudged :(");
	}

	public static ProdfileURIEncoder instance() {
		if (instance_ == null) {
			instance_ = new ProdfileURIEncoder();
		}
		return instance_;
	}

	private static class SplitPath {
		SplitPath(final String prodPath) {
			// Searches from index 1, skipping the leading slash, to find the slash that ends the
			// project segment; with no second slash the index is -1 and substring throws.
			final int splitIndex = prodPath.indexOf('/', 1);
			project = prodPath.substring(1, splitIndex);
			// The path keeps its leading slash, so /proj/a/b.txt gives project proj and path
			// /a/b.txt.
			path = prodPath.substring(splitIndex);
		}

		String project;
		String path;
	}
}
