/*
 * Runs an external command while two GDStreamReader threads collect its standard output and error.
 * waitFor blocks until the process ends and both readers have counted down a shared latch, after
 * which getInput and getError hold the collected text.
 */
package ru.telbeza.planner.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * Класс для запуска внешней программы и считывания её выходных потоков.
 * 
 * 
 */
public class ProcessExecutor {
	
	private static final Logger LOG = Logger.getLogger( ProcessExecutor.class );
	
	private Process process_;
	
	private GDStreamReader input_ , error_;
	/**
	 * Count 2, one per reader; waitFor waits on it for both streams.
	 */
	private CountDownLatch outputCompletionLatch_ = new CountDownLatch(2);
	
	public ProcessExecutor(){
		input_ = new GDStreamReader(outputCompletionLatch_);
		error_ = new GDStreamReader(outputCompletionLatch_);
		
	}
	
	/**
	 * Must run after process_ is set, since it attaches the readers to that process's streams.
	 */
	private void start(){
		input_.setInputStream(process_.getInputStream());
		error_.setInputStream(process_.getErrorStream());
		(new Thread(input_,"GdkStdoutDumper")).start();
		(new Thread(error_,"GdkStderrDumper")).start();
	}
	
	public Process exec( String comm , String workingDirectory ){
		return exec( comm , null , workingDirectory );
	}
	
	public Process exec( String comm , String[] env , String workingDirectory ){
		// Splits on runs of whitespace, so an argument containing spaces, even quoted, becomes
		// several arguments.
		return exec( comm.split("\\s+") , env , workingDirectory );
	}
	
	public Process exec( String[] comm , String workingDirectory ){
		return exec( comm , null , workingDirectory );
	}
	
	/**
	 * A failure is only logged; the value returned is then whatever process_ already held, null on
	 * a first call.
	 */
	public Process exec( String[] comm , String[] env , String workingDirectory ){
		try{
			process_ = Runtime.getRuntime().exec( comm , env , workingDirectory == null ? null : new File( workingDirectory ) );
			start();
		}catch( Exception e ){
			LOG.error( "Failed to execute command: " + Arrays.toString( comm ) , e );
		}
		return process_;
	}
	
	public StringBuffer getInput(){
		return input_.getBuffer();
	}
	
	public StringBuffer getError(){
		return error_.getBuffer();
	}

	public void waitFor(){
		if( process_ == null ){
			throw new RuntimeException( "Attempt to wait a process that was never started. Application code disregarded return value of exec()." );
		}
		try{
			process_.waitFor();
			// Awaiting the latch after exit makes the buffers complete before callers read them;
			// an interrupt is logged, not rethrown, and the streams are closed either way.
			outputCompletionLatch_.await();
		}catch( InterruptedException ie ){
			LOG.error( "Interrupted while waiting for command to complete" , ie );
		}finally{
			try{
				process_.getOutputStream().close();
				process_.getInputStream().close();
				process_.getErrorStream().close();
			}catch( IOException ioe ){
				LOG.error( "Failed to close process streams" , ioe );
			}
		}
	}
	
	public void clear(){
		if( input_ != null ){
			input_.clear();
		}
		if( input_ != null ){
			error_.clear();
		}
	}

}
