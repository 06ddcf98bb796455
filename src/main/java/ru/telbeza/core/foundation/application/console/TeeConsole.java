/*
 * Each call goes to c1 first and then c2, so an exception from c1 means c2 is never reached.
 * ExtCommand passes the caller's handler as c1 and its capture list as c2, and the getters return
 * both consoles as they were given.
 */
package ru.telbeza.core.foundation.application.console;

/**
 * Console that sends all messages to both of the consoles specified in constructor
 */
public class TeeConsole implements ConsoleI {

	private ConsoleI c1_;
	private ConsoleI c2_;

	public TeeConsole(ConsoleI c1, ConsoleI c2) {
		this.c1_ = c1;
		this.c2_ = c2;
	}

	@Override
	public void printLine(String line) {
		c1_.printLine(line);
		c2_.printLine(line);
	}

	@Override
	public void printErrorLine(String line) {
		c1_.printErrorLine(line);
		c2_.printErrorLine(line);
	}

	@Override
	public void printSpecialLine(String line) {
		c1_.printSpecialLine(line);
		c2_.printSpecialLine(line);
	}

	@Override
	public void clear() {
		c1_.clear();
		c2_.clear();
	}

	public ConsoleI getConsole1() {
		return this.c1_;
	}

	public ConsoleI getConsole2() {
		return this.c2_;
	}

}
