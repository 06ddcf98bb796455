/*
 * Abstract application-level component adding nothing beyond GComponent's constructor.
 */
package ru.telbeza.core.foundation.gcomponent;

public abstract class GApplication extends GComponent {

    public GApplication(String name, GComponent parent) {
        super(name, parent);
    }
}
