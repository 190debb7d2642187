/*
 * Queues named events with their arguments and hands them to one EventWorker, which runs on a
 * daemon thread that fireEvent starts whenever no live thread exists. The queue list is shared
 * with the worker and guarded by the list's own monitor. New events and the stop flag are both set
 * under that lock, followed by notifyAll. Events are dropped while QueryResolver reports
 * suspension. If queuing throws, the failure is fired as the configured error event, unless the
 * failing event is that error event, which prevents endless recursion.
 */
package MelroLor;

import java.util.ArrayList;

public class EventDispatcher
{
  public OperationRegistry engine = null;
  /**
   * Passed to the worker in the constructor, so both sides see the same list; every access here
   * synchronizes on it.
   */
  private final ArrayList<QueuedEvent> queue = new ArrayList<>();

  private EventWorker worker = null;
  private Thread thread = null;

  public EventDispatcher(OperationRegistry engine) {
    this.engine = engine;
    this.worker = new EventWorker(engine, queue);
  }

  public void stop()
  {
    synchronized (this.queue)
    {
      // The flag is set while holding the lock, and the notify wakes a waiting worker so it can
      // see the flag.
      this.worker.stopped = true;
      this.queue.notifyAll();
    }
  }

  public void fireEvent(String event, Variables args, CommandListener console)
  {
    fireEvent(event, args, console, null, null);
  }

  public void fireEvent(String event, Variables args, CommandListener console, Variables textContent, Variables textTag)
  {
    fireEvent(event, args, console, textContent, textTag, null);
  }

  public void fireEvent(String event, Variables args, CommandListener console, Variables textContent, Variables textTag, Options nodeContent)
  {
    if (QueryResolver.isSuspended()) {
      return;
    }
    try
    {
      // Null or empty names, and a dispatcher without an engine, are silently ignored.
      if ((event == null) || (event.length() < 1) || (this.engine == null)) return;

      QueuedEvent evt = new QueuedEvent(event, args, console, textContent, textTag, nodeContent);

      synchronized (this.queue)
      {
        this.queue.add(evt);

        // Start a new worker thread if none is running
        if ((this.thread == null) || (!this.thread.isAlive()))
        {
          // Each new thread runs the same worker instance, so its fields carry over between
          // threads.
          this.thread = new Thread(this.worker);
          // As a daemon, the worker thread does not keep the JVM alive on exit.
          this.thread.setDaemon(true);
          this.thread.start();
        }

        // Wakes the worker if it is waiting on the queue for new events.
        this.queue.notifyAll();
      }
    }
    catch (Throwable th)
    {
      // Report the failure through the error event, unless the failing event is the error event itself
      if ((!StringUtils.isEmpty(OperationRegistry.errorEvent)) && (!event.toLowerCase().equals(OperationRegistry.errorEvent.toLowerCase())))
      {
        Variables ev = new Variables();
        ev.set("message", "Exception caused when trying to execute the event " + event + ".\n" + ThrowableFormatter.format(th));
        ev.set("script", event);
        ev.set("type", "error");
        ev.set("timestamp", ProviderLogger.currentTimestamp());

        fireEvent(OperationRegistry.errorEvent, ev, console);
      }
    }
  }
}
