/*
 * Gives the whole process one lazily created java.util.Timer, and each schedule method passes its
 * arguments straight to it. All tasks therefore run one after another on a single daemon thread. A
 * slow task delays the rest, and the thread does not keep the JVM alive.
 */
package ru.telbeza.core.foundation.service.app;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SingletonTimer {

	private Timer timer_ = new Timer("SingletonTimer",true);

	private static SingletonTimer INSTANCE_ = null;

	public static SingletonTimer instance(){
		// The class lock makes creation happen only once, even when several threads make the first
		// call at the same time.
		synchronized (SingletonTimer.class) {
			if (INSTANCE_ == null){
				INSTANCE_ = new SingletonTimer();
			}
			return INSTANCE_;
		}
	}

	private SingletonTimer(){
	}

	public void schedule(TimerTask task, Date firstTime, long period) {
		timer_.schedule(task, firstTime, period);
	}

	public void schedule(TimerTask task, Date time) {
		timer_.schedule(task, time);
	}

	public void schedule(TimerTask task, long delay, long period) {
		timer_.schedule(task, delay, period);
	}

	public void schedule(TimerTask task, long delay) {
		timer_.schedule(task, delay);
	}

	public void scheduleAtFixedRate(TimerTask task, Date firstTime,
			long period) {
		timer_.scheduleAtFixedRate(task, firstTime, period);
	}

	public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
		timer_.scheduleAtFixedRate(task, delay, period);
	}


}
