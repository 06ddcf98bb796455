/*
 * Builds a Gem study on disk in a temporary folder, scans it, points a database config at the
 * study and lists one of its catalogs through the I/O builder. The disk layout is a DATA folder
 * holding an isochron catalog, plus a .studies file that declares a database, a study and the link
 * between them. Each listed URI is decoded back to a config to check its data name, parent path
 * and directory. A type with no catalog, or a type property that matches nothing, must list
 * nothing.
 */
package ru.telbeza.core.business.io.protocols.gem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.operators.StringOperators;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.URIConfig;

/** A Gem study found by its studies file, and the listing of one of its databases from the catalogs. */
class GemProtocolTest {

	@TempDir
	Path root;

	@Test
	void listsTheCatalogEntriesOfTheChosenStudyDatabase() throws Exception {
		Path base = Files.createDirectories(root.resolve("base.GEM/DATA"));
		// Each catalog line holds two key:value pairs split by a pipe. The assertions below take
		// "north" from the first pair as parent path and "top" or "base" from the second as data
		// name.
		Files.write(base.resolve("GmIsochron.catalog"), List.of("Survey:north|GmIsochron:top", "Survey:north|GmIsochron:base"));
		// The LINK_STUDY_DB line ties study s1 to the folder name base.GEM. This is why the config
		// location is expected to be root/base.GEM once the study is set on it.
		Files.write(root.resolve(".studies"), List.of(
				"DATA_BASE Stratimagic:base.GEM", root.toString(),
				"STUDY s1 " + root,
				"LINK_STUDY_DB s1 base.GEM rw"));

		List<GemStudy> studies = GemStudyServices.scan(root.toString());
		assertEquals(1, studies.size());
		GemDBConfig cfg = new GemDBConfig(root.toString());
		cfg.setProperty(GemDBConfig.GEM_STUDY, studies.get(0));
		assertEquals(root.resolve("base.GEM").toString(), cfg.getLocation());

		IOBuilder io = IOBuilder.instance();
		DataBase db = io.buildDataBase(cfg);
		Status status = new Status();
		List<URI> uris = db.getContents(DBRequest.fromType("TYPE_ISOCHRON"), status);
		assertTrue(status.isOK());
		assertEquals(2, uris.size());
		URIConfig top = io.getURIEncoder(uris.get(0)).decode(uris.get(0));
		assertEquals("top", top.getDataName());
		assertEquals("top", io.getURIEncoder(uris.get(0)).getDataPath(uris.get(0), new ArrayList<String>(List.of("Data name"))));
		assertEquals("north", ((GemURIConfig) top).getParentPath());
		assertEquals(root.resolve("base.GEM").toString(), ((GemURIConfig) top).getDirectoryPath());
		// No catalog file exists for seismic blocks, so this request must give an empty list.
		assertEquals(0, db.getContents(DBRequest.fromType("TYPE_SEISMIC_BLOCK"), new Status()).size());
		// A request with no type is narrowed only by the "GEM type" property, and no catalog
		// matches that pattern.
		DBRequest unknown = DBRequest.fromType(null);
		unknown.setProperty("GEM type", new OperatorValue<String>(StringOperators.MATCHES_PSEUDOREGEX, "No such type"));
		assertEquals(0, db.getCompleteContents(unknown, new Status()).size());
	}
}
