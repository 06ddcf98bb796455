package ru.telbeza.core.business.io.protocols.wz;

import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.application.console.ConsoleI;

/**
 * Implementation of the {@linkplain ConsoleI} class for the wz backend processes
 *
 */
public class WzOutput implements ConsoleI {

	/**
	 * Lines are only accumulated until clear is called; the getters return these same lists, not
	 * copies.
	 */
	private List<String> stdOutput_ = new ArrayList<>();
	private List<String> errOutput_ = new ArrayList<>();

	@Override
	public void clear() {
		stdOutput_.clear();
		errOutput_.clear();
	}

	@Override
	public void printErrorLine(String line) {
		errOutput_.add(line);
	}

	@Override
	public void printLine(String line) {
		stdOutput_.add(line);
	}

	@Override
	public void printSpecialLine(String line) {
		// Wz process has no specific output for reporting
	}

	public List<String> getStandardOutput(){
		return stdOutput_;
	}

	public List<String> getErrorOutput() {
		return errOutput_;
	}
}
