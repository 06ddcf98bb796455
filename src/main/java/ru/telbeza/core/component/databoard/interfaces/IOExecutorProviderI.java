/*
 * Supplies an ExecutorService for a given name.
 */
package ru.telbeza.core.component.databoard.interfaces;

import java.util.concurrent.ExecutorService;

public interface IOExecutorProviderI {

	ExecutorService getExecutorService(String name);
}
