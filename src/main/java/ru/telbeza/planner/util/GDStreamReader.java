/*
 * Reads an input stream line by line into a StringBuffer and appends "\n" after each line. When
 * run finishes, it can count down a latch so another thread knows the buffer is complete before
 * calling getBuffer. The stream must be set through the constructor or setInputStream before run
 * is called.
 */
package ru.telbeza.planner.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public class GDStreamReader implements Runnable {
	private final static Logger LOG = Logger.getLogger(GDStreamReader.class);

	private InputStream input_;
	private StringBuffer buffer_;
	/**
	 * Null unless passed to the constructor; when set, it is counted down once per run, even after
	 * a read error.
	 */
	private CountDownLatch completionLatch_;

	public GDStreamReader() {
		buffer_ = new StringBuffer();
	}
	
	public GDStreamReader(CountDownLatch completionLatch) {
		buffer_ = new StringBuffer();
		completionLatch_ = completionLatch;
	}
	
	public GDStreamReader(InputStream input) {
		input_ = input;
		buffer_ = new StringBuffer();
	}

	public void setInputStream(InputStream input) {
		input_ = input;
	}

	public StringBuffer getBuffer() {
		return buffer_;
	}

	public void clear() {
		buffer_.delete(0, buffer_.length());
	}

	@Override
	public void run() {
		InputStreamReader isr = new InputStreamReader(input_);
		BufferedReader reader = new BufferedReader(isr);

		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				buffer_.append(line);
				buffer_.append("\n");
			}
		} catch (Exception e) {
			LOG.error("Error while reading input stream", e);
		}
		
		if (completionLatch_ != null) {
			completionLatch_.countDown();
		}
	}
}
