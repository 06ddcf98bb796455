package ru.telbeza.core.component.tapesmanagement;

/**
 * One tape definition: its mnemonic (label) and the device description (parameters).
 */
public class TapesParam {

	private String label_;

	private String param_;

	public TapesParam() {
	}

	public String getLabel() {
		return label_;
	}

	public void setLabel(String label) {
		label_ = label;
	}

	public String getParam() {
		return param_;
	}

	public void setParam(String param) {
		param_ = param;
	}

	@Override
	public String toString() {
		// The label is what lists and the default-tapes log show; it is null for an entry with no
		// label.
		return label_;
	}
}
