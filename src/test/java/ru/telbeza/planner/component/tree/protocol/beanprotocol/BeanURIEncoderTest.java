package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;

import org.junit.jupiter.api.Test;

/**
 * The planner's bean URIs: the format a URI names.
 */
class BeanURIEncoderTest {

	/** A folder's URI gives as format ID the name of the format it decodes to. */
	@Test
	void aFolderURIGivesTheFolderFormatID() {
		URI uri = URI.create("planner://localhost:1099?type=node&ident=12&datatype=folder&version=1");
		BeanURIEncoder encoder = BeanURIEncoder.instance();
		assertEquals(encoder.getDataFormat(uri).getName(), encoder.getDataFormatID(uri));
	}
}
