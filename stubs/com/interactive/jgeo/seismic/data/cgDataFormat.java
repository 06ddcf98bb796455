// Stand-in for com.interactive.jgeo.seismic.data.cgDataFormat (commercial seismic data toolkit, not served).
package com.interactive.jgeo.seismic.data;

import java.util.Vector;

/** Описание формата сейсмических данных: форматы заголовков линий и трасс (cgHeaderFormat). */
public interface cgDataFormat {
	Vector getLineHeaderFormats();

	int getLineHeadersSize();

	Vector getTraceHeaderFormats();

	int getTraceHeadersSize();
}
