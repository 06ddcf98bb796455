/*
 * Checks what XpsConnector.process does when XPSROOT points at an empty temporary folder. It must
 * return the message it was given, with no data, and log at least one error mentioning config.xps.
 * A log4j appender attached to the connector's logger collects the rendered text of ERROR and
 * higher events. The finally block removes the appender and restores XPSROOT to its previous
 * value, or clears it, so other tests in the same JVM see the setting unchanged.
 */
package ru.telbeza.core.integration.legacy;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.integration.adaptor.Message;

/**
 * The XPS connector of an adaptor: a request it cannot connect for is handed on without data, with the reason
 * reported as an error, as the other connectors do.
 */
class XpsConnectorTest {

	@TempDir
	Path dir;

	@Test
	void aMissingConfigFileIsReportedAndTheMessageHandedOnWithoutData() {
		List<String> errors = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				if (event.getLevel().isGreaterOrEqual(Level.ERROR))
					errors.add(event.getRenderedMessage());
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger logger = Logger.getLogger(XpsConnector.class);
		String xpsroot = System.getProperty("XPSROOT");
		System.setProperty("XPSROOT", dir.toString());
		logger.addAppender(appender);
		try {
			Message message = new Message(List.of("listxps", "site1", "DEMO"), null);
			assertSame(message, new XpsConnector().process(message));
			assertNull(message.getData());
			// The collected errors are passed as the failure message, so a failure shows what was
			// logged.
			assertTrue(errors.stream().anyMatch(e -> e.contains("config.xps")), errors.toString());
		} finally {
			logger.removeAppender(appender);
			if (xpsroot == null)
				System.clearProperty("XPSROOT");
			else
				System.setProperty("XPSROOT", xpsroot);
		}
	}
}
