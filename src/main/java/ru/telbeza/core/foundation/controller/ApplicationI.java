/*
 * Empty marker interface that Application implements; it declares no methods.
 */
package ru.telbeza.core.foundation.controller;

public interface ApplicationI {
	
}
