package ru.telbeza.core.foundation.io;

import java.net.URI;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;

/*****************************************************************
 * Basic reader implementation
 *****************************************************************/
public abstract class Reader implements ReaderI {

  /*****************************************************************
   * A reader object is initialized by simply providing the file uri
   *****************************************************************/
  abstract public Status init(URI fileUri);

  /*****************************************************************
   * Default load, which always fails.
   *****************************************************************/
  public Status load() {
    // Subclasses that can load must override this; the base version never succeeds.
    return Status.fromError("Load failed");
  }
}
