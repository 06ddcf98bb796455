// Stand-in for com.interactive.jgeo.seismic.data.cgHeaderFormat (commercial seismic data toolkit, not served).
package com.interactive.jgeo.seismic.data;

import java.util.Vector;

/** Формат одного заголовка: его поля (cgBinaryHeaderFieldDesc). */
public class cgHeaderFormat {
	private final int type;
	private final int length;
	private final Vector fields = new Vector();

	public cgHeaderFormat(int type, int length) {
		this.type = type;
		this.length = length;
	}

	public void addFieldDescription(cgBinaryHeaderFieldDesc field) {
		fields.addElement(field);
	}

	public Vector getFieldDescriptions() {
		return fields;
	}
}
