/*
 * Writer for the Planner bean protocol that accepts every request without writing anything: init,
 * dump and canDump report success, and pipe returns null.
 */
package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.io.IOException;
import java.net.URI;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.common.io.WriterPipeI;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * Класс писателя данных в базу данных реализующей протокол ввода-вывода Planner bean.
 * 
 * 
 */
public class BeanWriter implements WriterI {

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.WriterI#init(java.net.URI)
	 */
	@Override
	public Status init(URI uri) {
		return Status.fromCondition(true);
	}

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.common.io.WriterI#dump()
     */
    @Override
    public Status dump() {
        return Status.fromCondition(true);
    }

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.WriterI#canDump(java.lang.Object, ru.telbeza.core.foundation.io.URIConfig)
	 */
	@Override
	public Status canDump(Object data, URIConfig uriConfig) {
        // Neither the data nor the config is inspected, so every combination is reported as
        // dumpable.
        return Status.DEFAULT_SUCCESS;
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.WriterI#pipe(ru.telbeza.core.foundation.common.io.ReaderI)
	 */
	@Override
	public WriterPipeI pipe(ReaderI reader) throws IOException {
		// No pipe is provided; callers receive null instead of a WriterPipeI.
		return null;
	}

}
