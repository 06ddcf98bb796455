/*
 * Base for units of work run as a Runnable: run calls execute and then onFinish on the same
 * thread, and both can read values stored beforehand through addData.
 */
package ru.telbeza.planner.thread;

import java.util.HashMap;
import java.util.Map;

public abstract class Task implements Runnable {

	protected Map _data = new HashMap();

	public Task() {
	}

	public void addData(String name, Object data) {
		_data.put(name, data);
	}

    public void addData(Map data) {
        _data.putAll(data);
    }

	public Object getData(String name) {
		return _data.get(name);
	}

	public abstract void execute();

	public abstract void onFinish();

	public void run() {
		execute();
		onFinish();
	}

}
