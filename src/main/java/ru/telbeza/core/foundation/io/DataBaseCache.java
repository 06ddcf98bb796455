package ru.telbeza.core.foundation.io;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.DataDescription;

/**
 * This class is used by client to make several distinct consecutive requests and
 * only execute a real request on datastore when all previous requests with the same id have provided a response.
 * On server side this avoids making several consecutive  / parallel identical requests.
 * On client side this avoid several consecutive calls / parralel identical requests.
 */
public class DataBaseCache {
  /**
   * Logging is turned on only by the system property set to "on", so it is off by default.
   */
  private static final boolean ENABLE_LOG = System.getProperty("gaia.io.dbcache.log","off").equals("on");
  /**
   * Wait time is in seconds, default 3. A non-integer property value makes class initialization
   * fail.
   */
  private static final int TIMEOUT = Integer.valueOf(System.getProperty("gaia.io.dbcache.timeout","3"));
  /** Log4j Logger **/
  private static final Logger LOGGER =
    Logger.getLogger(DataBaseCache.class);
  
  /**
   * One pending or finished response per request ID. time stays -1 until a response is released.
   */
  private static class Result {
    /**
     * A soft reference lets the GC reclaim cached lists, so a ready result can still return null.
     */
    SoftReference<List<DataDescription>> listRef;
    long time = -1;
    CountDownLatch latch = new CountDownLatch(1);
   
    Result() {
    }
    
    void waitForResponse() {
      LOG("Waiting");
      try {
        // The await result is ignored. After a timeout the waiter continues and may get null.
        latch.await(TIMEOUT,TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        // Interruption is logged and the interrupt flag is not restored.
        LOGGER.error("Thread was interrupted", e);
      }
      LOG("Done waiting");
    }
    
    void releaseResponse() {
      LOG("Response: "+Thread.currentThread().getName());
      // The time is stamped before countDown, so waiters that wake up see isReady as true.
      time = System.currentTimeMillis();
      latch.countDown();
    }
    
    boolean isReady() {
      // Readiness depends only on the timestamp; the list stored may be null.
      return time > 0;
    }
    
    long getAgeInMilliSec() {
      return (System.currentTimeMillis()-time);
    }
    
    List<DataDescription> getList() {
      return listRef == null ? null : listRef.get();
    }
    
  }

  private Map<String, Result> requestsMap_ = new HashMap<String, Result>();

  /**
   * This method will return a result for given requestID or null if nothing is available yet
   * @param requestID is the string identifying the request
   * @param acceptedAge is the maximum age for returned result (in milliseconds)
   * @return a list of datadesc corresponding to requestID or null if no result available yet
   */
  public List<DataDescription> getContent(String requestID,long acceptedAge) {
    // The first caller for an ID gets null, which tells it to run the real request and then call
    // putContent.
    Result result = null;
    synchronized(requestsMap_) {
      result = requestsMap_.get(requestID);
      if (result == null) {
        LOG("first request for '"+requestID+"' -- "+requestsMap_.size());
        result = new Result();
        requestsMap_.put(requestID,result);
        LOG("New result for '"+requestID+"' -- "+result);
        return null;
      }
      // A fresh result is returned at once, even if its soft reference has been cleared.
      if (result.isReady()) {
        if (result.getAgeInMilliSec() < acceptedAge) {
          LOG("acceptable result already exists");
          return result.getList();
        }
        LOG("result is old for '"+requestID+"' -- "+result);
        // A stale result is replaced, and this caller becomes the one that must refresh. Threads
        // already waiting keep the old Result.
        result = new Result();
        requestsMap_.put(requestID,result);
        LOG("New result for '"+requestID+"' -- "+result);
        return null;
      }
      LOG("secondrequest for '"+requestID+"' -- need to wait");
    }
    // The wait happens outside the lock so that putContent can get the monitor and release this
    // result.
    result.waitForResponse();
    return result.getList();
  }
  
  /**
   * This method will register the result for a given requestID.
   * @param requestID is the string identifying the request
   * @param content is the list of datadesc corresponding to requestID
   */
  public void putContent(String requestID,List<DataDescription> content) {
    synchronized(requestsMap_) {
      Result result = requestsMap_.get(requestID);
      // Content for an unknown or cleared ID is dropped silently.
      if (result != null) {
        result.listRef = new SoftReference<List<DataDescription>>(content);
        result.releaseResponse();
      }
    }
  }
  
  private static void LOG(String msg) {
    if (ENABLE_LOG) {
      LOGGER.debug("DataBaseCache - "+Thread.currentThread().getName()+"\t"+msg);
    }
  }

  /**
   * This method clears the cache (same as a new DataBaseCache()) and releases
   * any caller still waiting in {@link #getContent(String, long)}
   */
  public void clear() {
    LOG("clearing cache");
    synchronized (requestsMap_) {
      for (Result r : requestsMap_.values()) {
        // Counting down frees waiters, who then get whatever list is present, usually null.
        r.latch.countDown();
      }
      requestsMap_.clear();
    }
  }

}
