/*
 * Holds a source object, which must be a URI when it is non-null, and lazily obtains a reader and
 * writer for it from IOBuilder, caching each. notify marks the model changed and sends a
 * SignalEvent to its Observers. load and dump always return error statuses.
 */
package ru.telbeza.core.foundation.model;

import java.io.IOException;
import java.net.URI;
import java.util.Observable;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.event.SignalEvent;

public class Model extends Observable implements ModelI {

    private ReaderI reader_;
    private WriterI writer_;
    private Object source_;

    public Model() {

    }

    public Model(Object source) {
        init(source);
    }

    public void init(Object source) {
        setSource(source);
    }

    public Object getSource() {
        return source_;
    }

    public void setSource(Object source) {
        this.source_ = source;
    }

    public void setReader(ReaderI reader) {
        reader_ = reader;
    }

    public ReaderI getReader() throws IOException {
        if (reader_ == null) {
            // A null result is not cached, so the next call tries again.
            reader_ = loadReader();
            if (reader_ != null)
                setReader(reader_);
        }
        return reader_;
    }

    private ReaderI loadReader() throws IOException {
        return getSource() == null ? null :
            IOBuilder.instance().getReader((URI) getSource());
    }

    public void setWriter(WriterI writer) {
        writer_ = writer;
    }

    public WriterI getWriter() throws IOException {
        if (writer_ == null && getSource() != null) {
            // The writer is fetched only when a source is set, and a null result is retried on the
            // next call.
            WriterI writer = IOBuilder.instance().getWriter((URI) getSource());
            setWriter(writer);
        }
        return writer_;
    }

    public void notify(String signalName) {
        // Observable.notifyObservers does nothing unless setChanged is called first.
        setChanged();
        notifyObservers(new SignalEvent(signalName, this));
    }

    public void notify(String signalName, Object content) {
        setChanged();
        notifyObservers(new SignalEvent(signalName, this, content));
    }

    public Status load() {
        return Status.fromError("LOAD_FAILED");
    }

    public Status dump() {
        return Status.fromError("DUMP_FAILED");
    }

    public ReaderI getNewReader() throws IOException {
        // This skips the cache and builds a new reader on each call.
        return loadReader();
    }

}
