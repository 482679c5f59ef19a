package com.britevio.shared.notify;

import java.util.concurrent.TimeUnit;

// in case of failed delivery reschedule with wait time=retry interval and retry
// until expire; will also provide a timeout when queue will remain empty
public abstract class Worker extends Thread
{
   private final Notifier m_queuedNotifier;

   protected Worker(final Notifier queuedNotifier)
   {
      m_queuedNotifier = queuedNotifier;
   }

   /**
    * A true result means the send failed; start is when the poll for this message began.
    */
   public abstract boolean sendMessage(NotificationMsg msg, long start) throws InterruptedException;

   public abstract void shutDownHook();

   public void run()
   {
      try
      {
         // retry is the poll timeout. A successful send shortens it by the time spent, e.g. a 5000
         // ms interval and 1200 ms spent polling and sending leave 3800 ms for the next poll.
         long retry = m_queuedNotifier.getRetryInterval();
         NotificationMsg m;

         while (true)
         {
            if (m_queuedNotifier.getQueue() == null) continue;

            long startMillis = System.currentTimeMillis();

            // wait retry millis till we take one out of the queue
            m = m_queuedNotifier.getQueue().poll(retry, TimeUnit.MILLISECONDS);
            // if no new message has arrived within retry amount of time
            // take one from the failed queue, if any
            if (m == null)
            {
               // Failed messages are retried only after the main queue stayed empty for the whole
               // timeout, so new messages go first.
               m = m_queuedNotifier.getFailedQueue().poll();
            }

            if (m == null)
            {
               // reset timeout
               retry = m_queuedNotifier.getRetryInterval();
               continue;
            }

            boolean sendingFailed = false;
            try
            {
               if (m.getExpire() < System.currentTimeMillis())
               {
                  // if message has become too old, put it on the expired queue for
                  // further processing and go to the next message
                  m_queuedNotifier.getExpiredQueue().offer(m);
                  // The finally block still runs with sendingFailed false, so the time spent here
                  // is taken off retry.
                  continue;
               }

               // put in failed queue immediately
               m_queuedNotifier.getFailedQueue().offer(m);

               // now send message
               sendingFailed = sendMessage(m, startMillis);
            } finally
            {
               if (sendingFailed)
               {
                  // reset retry interval and re-insert the failed message
                  // in the failed queue only if it is not there yet
                  retry = m_queuedNotifier.getRetryInterval();
                  // The contains check keeps the message in the failed queue only once. If the
                  // failed queue refuses the offer, the message goes to the expired queue instead.
                  if (m_queuedNotifier.getFailedQueue() != null && !m_queuedNotifier.getFailedQueue().contains(m) && !m_queuedNotifier.getFailedQueue().offer(m))
                  {
                     m_queuedNotifier.getExpiredQueue().offer(m);
                  }
               } else
               {
                  // decrement timeout subtracting time spent on message
                  // sending
                  retry -= System.currentTimeMillis() - startMillis;
               }
            }
         }
      } catch (InterruptedException e)
      {
         // interrupted: let the subclass clean up
         shutDownHook();
      }
   }

}
