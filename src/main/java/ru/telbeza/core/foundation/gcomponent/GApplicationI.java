/*
 * Interface extending ServiceI, declaring no members of its own.
 */
package ru.telbeza.core.foundation.gcomponent;

import ru.telbeza.core.foundation.common.ServiceI;

public interface GApplicationI extends ServiceI {
    
}
