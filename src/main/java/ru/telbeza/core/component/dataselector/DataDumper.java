/*
 * Writes the selected GeoData to the first URI in a properties selection, then tells the database
 * for that URI that its content has changed. The list comes from key "URI_LIST" and the data from
 * "GEODATA". A missing or empty list, missing data, a badly formed URI, or an IOException from the
 * dump or the database steps each logs an error and goes to handleDumpFailure, which does nothing
 * here. Only propertiesSelected does work; signalPerformed is left empty.
 */
package ru.telbeza.core.component.dataselector;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalEvent;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalListener;
import ru.telbeza.core.foundation.model.event.SignalEvent;

public class DataDumper implements PropertiesSelectionSignalListener {

	private static final Logger LOGGER = Logger.getLogger(DataDumper.class);

	@Override
	public void propertiesSelected(final PropertiesSelectionSignalEvent ev) {
		final Properties selection = ev.getSelection();
		// A missing key gives null here, which the checks below handle.
		final ArrayList<String> pathList = (ArrayList<String>) selection.get("URI_LIST");
		final GeoData data = (GeoData) selection.get("GEODATA");

		if (pathList == null || pathList.isEmpty()) {
			LOGGER.error("No URI received, cannot dump data.");
			// Data may still be present; it is passed on with a null URI.
			handleDumpFailure(data, null, new IOException("Cannot use null URI"));
		} else {
			if (pathList.size() > 1) {
				// Extra URIs are only logged, never used.
				LOGGER.error("More than 1 URI received. Data will be dumped to the first one.");
			}
			if (data == null) {
				LOGGER.error("No data to be saved.");
				handleDumpFailure(data, null, new IOException("Cannot dump null data"));
			} else {
				// Stays null if parsing fails, so the handler at the catch receives a null URI.
				URI uri = null;
				try {
					uri = new URI(pathList.get(0));
				} catch (final URISyntaxException e) {
					LOGGER.error("Invalid URI: " + pathList.get(0));
					handleDumpFailure(data, uri, e);
					// Stops here so no dump is attempted with an unparsed URI.
					return;
				}
				try {
					data.dumpTo(uri);
					// data has been dumped. Force DataBase update:
					DBConfig dbCfg = DataBaseManager.instance().getDBConfig(uri);
					// Reached only after dumpTo returns normally, so a failed dump never notifies
					// the database.
					DataBase db =  DataBaseManager.instance().getAndCreateDataBase(dbCfg);
					db.notifyContentHasChanged();
				} catch (final IOException e) {
					LOGGER.error("Failed to dump to " + uri, e);
					handleDumpFailure(data, uri, e);
				}
			}
		}
	}
	
	@Override
	public void signalPerformed(final SignalEvent ev) {
		// nothing happens here, as propertiesSelected method above suits for our needs.
	}

	/**
	 * A real dumper will handle errors here
	 */
	public void handleDumpFailure(final GeoData data, final URI uri, final Exception e) {
	}
}
