/*
 * Turns a URIConfig into a data-info string: it encodes the config to a URI with its protocol's
 * encoder, then asks that same encoder to describe the URI.
 */
package ru.telbeza.core.foundation.io;

import java.net.URI;

import ru.telbeza.core.foundation.common.io.TranscriptorI;
import ru.telbeza.core.foundation.common.io.URIEncoderI;

public class URITranscriptor implements TranscriptorI {

	@Override
	public String getDataInfo(Object userInformation) {
		URI uri = null;
		URIConfig uriConfig = (URIConfig) userInformation;
		URIEncoderI encoder = uriConfig.getProtocol().getUriEncoder();
		uri = encoder.encode(uriConfig);
		return encoder.getDataInfo(uri);
	}

}
