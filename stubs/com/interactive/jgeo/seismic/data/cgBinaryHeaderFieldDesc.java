// Stand-in for com.interactive.jgeo.seismic.data.cgBinaryHeaderFieldDesc (commercial seismic data toolkit, not served).
package com.interactive.jgeo.seismic.data;

/** Поле двоичного заголовка: смещение в байтах, тип значения, идентификатор и имя. */
public class cgBinaryHeaderFieldDesc {
	private final int offset;
	private final int type;
	private final int identifier;
	private final String name;
	private final int keyType;
	private final boolean visible;

	public cgBinaryHeaderFieldDesc(int offset, int type, int identifier, String name, int keyType, boolean visible) {
		this.offset = offset;
		this.type = type;
		this.identifier = identifier;
		this.name = name;
		this.keyType = keyType;
		this.visible = visible;
	}

	public int getOffset() {
		return offset;
	}

	public int getIdentifier() {
		return identifier;
	}
}
