package ru.telbeza.core.business.io.protocols.uds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.ExternalScriptHelper;
import ru.telbeza.core.business.io.protocols.WrapperProtocolTestBase;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;

/** A UDS project listed and changed through the wrapper script found under gaia.io.scriptsdir. */
class UdsProtocolTest extends WrapperProtocolTestBase {

	@Test
	void deletingADatasetThatIsGoneFails() throws Exception {
		Path hz = dataset("uds", "hz1", "v1", 10, "class=horizon");
		URI uri = datasets().get(0).getURI();
		ResourceHandlerI handler = IOBuilder.instance().getResourceHandler(uri);
		handler.init(uri);
		handler.deleteDataResource();
		assertFalse(Files.exists(hz));
		// deleted meanwhile, the wrapper finds no such dataset
		assertThrows(IOException.class, handler::deleteDataResource);
	}

	/** The datasets of the project's data base, through the wrapper script, the base registered as a board does. */
	private List<DataDescription> datasets() throws Exception {
		// the path the protocol works out when it is loaded with the base class's scripts folder
		UdsProtocol.UDS_WRAPPER = ExternalScriptHelper.buildScriptPath(UdsProtocol.class, "resources",
				"uds_wrapper_" + UdsProtocol.UDS_WRAPPER_VERSION + ".sh");
		UdsDBConfig cfg = new UdsDBConfig(project);
		DataBase db = DataBaseManager.instance().getAndCreateDataBase(cfg);
		Status status = new Status();
		List<DataDescription> found = db.getCompleteContents(DBRequest.fromType(null), status);
		assertEquals(1, found.size());
		return found;
	}
}
