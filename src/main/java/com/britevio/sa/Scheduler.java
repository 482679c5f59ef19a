/*
 * Keeps a time-ordered set of named tasks and, from one loop thread running run(), hands each due
 * task to a thread pool and then schedules its next turn. Two maps are kept in step: m_threadPool,
 * sorted by the key "<nextRun>_<name>" so its first key is the next task due, and m_taskMap from
 * name to that key. putTask writes both maps, removeTask clears both, and the loop re-adds a task
 * only while its name is still in m_taskMap. Any addition wakes the loop through notifyAll on
 * m_lock; stopScheduler clears m_isRunning, waits for m_isStopped and then stops every remaining
 * task.
 */
package com.britevio.sa;

import com.britevio.log.RTLogger;
import com.britevio.shared.BM;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class Scheduler implements Runnable {

    /**
     * When false, runTask returns without starting any task whose name lacks INTERNAL; the loop
     * still reschedules those tasks.
     */
    private AtomicBoolean m_isActive = new AtomicBoolean(true);
    /**
     * Loop condition of run(); stopScheduler sets it false to end the loop.
     */
    private AtomicBoolean m_isRunning = new AtomicBoolean(true);
    /**
     * Starts true, so isStopped() reports true before run() begins; run() sets it false on entry
     * and back to true in its finally block, which ends the wait in stopScheduler.
     */
    private AtomicBoolean m_isStopped = new AtomicBoolean(true);
    private ThreadGroup m_internalGroup = new ThreadGroup("Other"); //for internal INTERNAL
    private ThreadGroup m_monitorsGroup = new ThreadGroup("ALL"); //for monitors with type <= 0
    private ThreadGroup m_javaMonGroup = new ThreadGroup("JavaMonitors"); //for monitors with type > 0
    
    /**
     * Synchronized wrapper because the loop thread and callers of addTask and removeTask change it
     * at the same time; firstKey() yields the entry that is due soonest.
     */
    private SortedMap<String, SchedulerTask>  m_threadPool =  Collections.synchronizedSortedMap(new TreeMap<>());
    
    //Contains task name and its key in m_threadPool ("<nextRun>_<name>")
    private Map<String, String> m_taskMap = new ConcurrentHashMap<>();

    /**
     * Upper bound applied to the interval of type-0 tasks in addTask; nothing in this class lowers
     * it from Long.MAX_VALUE.
     */
    private long m_maxInterval = Long.MAX_VALUE;
    /**
     * Any task name containing this text goes to m_internalGroup, gets a 10 ms per task start
     * offset in addTask, and is still started while the scheduler is deactivated.
     */
    public static final String INTERNAL = "__@@INTERNAL";
    /**
     * Monitor the loop waits on for up to one second; adds and stopScheduler notify it so the loop
     * re-reads the first key at once.
     */
    private Object m_lock = new Object();

    private ThreadPoolExecutor m_executor ;

    //Overrides the current time when set (tests)
    public Long m_systemTimeForTests = null;

    public Scheduler() {
        // Core size 0, up to 10,000 threads, idle threads dropped after 5 seconds; a
        // SynchronousQueue holds no tasks, so execute either hands the task to a thread or rejects
        // it, which runTask handles by retrying.
        m_executor = new SchedulerThreadPoolExecutor(0, 10_000, 5, TimeUnit.SECONDS, new SynchronousQueue<Runnable>() ) ;
    }

    /**
     * Sets the limit each group reports through getMaximum, which runTask compares with the
     * group's active count; the internal group gets 500 whatever maxAllowed is.
     */
    public Scheduler(int maxAllowed) {
        this();
        m_internalGroup.setMaximum(500);
        m_javaMonGroup.setMaximum(maxAllowed);
        m_monitorsGroup.setMaximum(maxAllowed);
    }

    /**
     * Removing first calls stopTask on the task; re-adding with vTime 0 then gives a type-0 task a
     * fresh run one interval from now plus the start offset.
     */
    public void repeatMe(SchedulerTask task) {
        RTLogger.print(1, "WARNING! System runs out of free handles for new Processes.");
        RTLogger.print(1, "Task " + task.getName() + " will be re-scheduled");
        removeTask(task.getName());
        addTask(task, 0);
    }

    public List<String> getScheduledTasks() {
        // Returns a copy of the registered names, so later changes to the scheduler do not affect
        // the returned list.
        return new LinkedList<String>(m_taskMap.keySet());
    }

    public boolean hasTask(String name) {
        boolean isExist = false;
        if (m_taskMap != null) {
            String curentKey = m_taskMap.get(name);
            if (curentKey != null) {
                // A name counts only if its key is still in the sorted map.
                isExist = m_threadPool.containsKey(curentKey);
            }
        }
        return isExist;
    }

    /**
     * This method is used to all cron based schedule tasks 
     * it calculates first run and schedule task
     * 
     * @param task 
     */
    private void addTask(SchedulerTask task) {
        // Aligns a calendar to a boundary, shifts it, corrects for daylight time and steps forward
        // by the interval until the run is not in the past. Type 2 aligns to midnight, type 3 to
        // Monday midnight of the calendar's current week, type 5 to midnight on the 1st, and other
        // types to the start of the current hour.
        int type = task.getIntervalObj().m_type.get();
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        cal.setTimeInMillis(getCurrentMilliseconds());
        // Whether the current moment is in daylight time, compared below with the aligned
        // boundary.
        boolean isDLT = tz.inDaylightTime(cal.getTime());
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        switch (type) {

            case 2:
                cal.set(Calendar.HOUR_OF_DAY, 0);
                break;
            case 3:
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.DAY_OF_WEEK, 2); //Monday
                break;
            case 5:
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                break;
            default:
                break;
        }
        boolean isDLT_2 = tz.inDaylightTime(cal.getTime());
        cal.add(Calendar.SECOND, task.getIntervalObj().getShiftSeconds());
        //TimeZone settings
        if (isDLT != isDLT_2) {
            // The hour correction is applied once and isDLT_2 is flipped to the state after it,
            // which the second check below compares against.
            if (isDLT_2) {
                cal.add(Calendar.MINUTE, 60); //winter starts!
                isDLT_2 = false;
            } else {
                cal.add(Calendar.MINUTE, -60); //winter ends!
                isDLT_2 = true;
            }
        }
        boolean isDLTplanned = tz.inDaylightTime(cal.getTime());
        setThreadGroup(task);
        
        // Example: interval one hour, aligned start 14:00 plus a 900 second shift is 14:15; at
        // 14:37 the loop moves it to 15:15, tracking daylight time at each step.
        long firstStart = cal.getTimeInMillis();
        while (firstStart < getCurrentMilliseconds()) {
            firstStart += task.getInterval();
            cal.setTimeInMillis(firstStart);
            isDLTplanned = tz.inDaylightTime(cal.getTime());
        }
        // For types other than 1, if daylight time at the planned run differs from isDLT_2, the
        // run moves by an hour so it lands on the same local clock time across the change.
        if (type != 1) {
            if (isDLT_2 != isDLTplanned) {
                //winter starts
                if (!isDLTplanned) {
                    firstStart += 60 * 60 * 1000;
                } else {
                    firstStart -= 60 * 60 * 1000;
                }
            }
        }

        putTask(task, task.getInterval(), firstStart);
        if (RTLogger.getCurrentLevel() >= 3) {
            StringBuilder msg = new StringBuilder();
            msg.append("Added new fixed time task ").append(task.toString()).append(" to the Scheduler, next run: ")
                    .append(new Date(firstStart)).append(" type=").append(type);
            RTLogger.print(3, msg.toString());
        }
        // Wakes the loop so a task due sooner than the current first key is not held up by the
        // one-second wait.
        synchronized (m_lock) {
            try {
                m_lock.notifyAll();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Synchronized, like removeTask's block and addTaskIfKept, so a name's two map entries change
     * together. Any type other than 0 takes the calendar path and ignores vTime.
     */
    public synchronized void addTask(SchedulerTask task, long vTime) {
        if (task.getIntervalObj().getType() != 0) {
            addTask(task);
        } else {
            long interval = task.getInterval();
            if (interval > m_maxInterval) {
                interval = m_maxInterval;
            }
            String msgT = null;
            // With both interval and vTime zero nothing is scheduled; it is only logged.
            if (interval != 0L || vTime != 0L) {
                long nextRun = 0L;
                if (vTime != 0L) {
                    // Steps from the last scheduled time rather than from now, so runs do not
                    // drift: vTime 1000, interval 300, now 2000 gives 1300, 1600, 1900, then 2200.
                    // With interval 0 the run is simply vTime.
                    for (nextRun = vTime + interval; interval > 0L && nextRun < getCurrentMilliseconds(); nextRun += interval) {
                    }
                } else {
                    if (task.getName().indexOf(Scheduler.INTERNAL) != -1) {
                        // Start offsets spread first runs apart: 10 ms per registered task for
                        // internal names, otherwise 200 ms per full ten tasks, so 25 tasks add 400
                        // ms.
                        nextRun = getCurrentMilliseconds() + interval + (10 * m_taskMap.size());
                    } else {
                        nextRun = getCurrentMilliseconds() + interval + ((m_taskMap.size() / 10) * 200);
                    }

                    if (RTLogger.getCurrentLevel() >= 3) {
                        Date d = new Date(nextRun);
                        StringBuilder msg = new StringBuilder();
                        msg.append("Add new ").append(task.toString()).append(" to the Scheduler, next run: ")
                                .append(BM.m_sdf.format(d)).append("\nCurrent thread poll size:").append(m_taskMap.size());
                        RTLogger.print(3, msg.toString());
                    }
                }

                setThreadGroup(task);
                putTask(task, interval, nextRun);

                synchronized (m_lock) {
                    try {
                        m_lock.notifyAll();
                    } catch (Throwable e) {
                    }
                }
            } else if (RTLogger.getCurrentLevel() >= 3) {
                msgT = task.toString() + " was not scheduled. Interval=" + interval;
                RTLogger.print(3, msgT);
            }
        }
    }

    /**
     * Chooses the group by the same rule runTask uses to pick the group whose limit it checks.
     */
    private void setThreadGroup(SchedulerTask task) {
        if (task.getName().indexOf(Scheduler.INTERNAL) == -1) {
            if (task.getType() > 0) {
                task.setThreadGroup(m_javaMonGroup);
            } else {
                task.setThreadGroup(m_monitorsGroup);
            }
        } else {
            task.setThreadGroup(m_internalGroup);
        }
    }

    /*
     * Search Task by name
     */
    public long getNextRunScheduled(String taskName) {
        // Returns 0 for an unknown name, -1 if the key prefix cannot be parsed, otherwise the
        // planned run time in milliseconds; the first underscore ends the timestamp, so names
        // containing underscores still parse.
        String key = m_taskMap.get(taskName);
        if (key == null) {
            return 0L;
        }
        long res = -1L;
        try {
            res = Long.parseLong(key.substring(0, key.indexOf('_')));
        } catch (Throwable e) {
        }
        return res;
    }

    private void putTask(SchedulerTask task, long interval, long nextRun) {

        if (interval > 0L) {
            // Undoes the stop flag set by an earlier stopTask, so a repeating task removed and
            // added again runs again.
            task.clearStopFlag();
        }
        String checkOldKey = m_taskMap.get(task.getName());
        // Drops the previous entry so a name has at most one key in the sorted map; a second task
        // with the same name replaces the first.
        if (checkOldKey != null) {
            m_threadPool.remove(checkOldKey);
        }

        String key = nextRun + "_" + task.getName();

        m_threadPool.put(key, task);
        m_taskMap.put(task.getName(), key);

        if (RTLogger.getCurrentLevel() > 6) {
            StringBuilder msg = new StringBuilder();
            msg.append("next turn for ")
                    .append(task.getName() + " Interval=" + interval).append(" : ").append(new Date(nextRun));
            RTLogger.print(9, msg.toString());
        }

    }

    /**
     * Always returns true, even for an unknown name. Stopping and logging happen after the
     * synchronized block, so the monitor is not held while the task stops.
     */
    public boolean removeTask(String ID) {
        SchedulerTask task;
        synchronized (this) {
            String currentKey = m_taskMap.remove(ID);
            if (currentKey == null) {
                return true;
            }
            task = m_threadPool.remove(currentKey);
        }
        if (task == null) {
            return true;
        }
        if (task.stopTask()) {
            RTLogger.print(3, "Task " + task.getName() + " was stopped.");
        } else {
            RTLogger.print(2, "Unable to stop task:" + task.getName());
        }

        if (RTLogger.getCurrentLevel() >= 3) {
            StringBuilder msg = new StringBuilder();
            msg.append(task.toString()).append(" was removed from Scheduler.\n")
                    .append("Current thread poll size:").append(m_taskMap.size());
            RTLogger.print(3, msg.toString());
        }
        return true;
    }

    /**
     * Re-adds only if the name is still registered, so a task removed while it was running is not
     * brought back by the loop.
     */
    private synchronized void addTaskIfKept(SchedulerTask task, long vTime) {
        if (m_taskMap.containsKey(task.getName())) {
            addTask(task, vTime);
        }
    }

    public SchedulerTask getTask(String ID) {
        String currentKey = m_taskMap.get(ID);
        if (currentKey == null) {
            return null;
        }
        SchedulerTask task = m_threadPool.get(currentKey);
        return task;

    }

    @Override
    public void run() {
        try {
            // Loop body: sleep while empty, wait while the first task is not due, otherwise start,
            // skip or drop that task and reschedule it.
            m_isStopped.compareAndSet(true, false);
            m_isRunning.set(true);

            while (m_isRunning.get()) {

                if (m_threadPool.size() == 0) {
                    synchronized (m_lock) {
                        try {
                            m_lock.wait(1000L);
                        } catch (Throwable e) {
                        }
                        if (!m_isRunning.get()) {
                            return;
                        }
                    }
                } else {
                    String key = null;
                    try {
                        // The map may have emptied since the size check; the loop then starts
                        // over.
                        key = m_threadPool.firstKey();
                    } catch (NoSuchElementException ex) {
                        //do nothing 
                        continue;
                    }
                    long first = Long.parseLong(key.substring(0, key.indexOf("_")));
                    long deltaCurrent = first - getCurrentMilliseconds();

                    // Not yet due: waits up to one second or until notified, then re-reads the
                    // first key, because an earlier task may have been added meanwhile.
                    if (deltaCurrent > 1L) {
                        synchronized (m_lock) {
                            try {
                                m_lock.wait(1000L);
                            } catch (Throwable e) {
                            }
                            if (!m_isRunning.get()) {
                                return;
                            }
                        }
                    } else {
                        SchedulerTask task = m_threadPool.get(key);
                        // A key whose name is no longer registered is stale and is only dropped.
                        if (task != null && m_taskMap.containsKey(task.getName())) {
                            if (!task.isStopped() && task.getInterval() > 0) {

                                if (!task.isRunning()) {
                                    try {
                                        runTask(task);
                                        m_threadPool.remove(key);
                                        // The scheduled time, not the current time, is the base of
                                        // the next run, keeping turns on their grid.
                                        addTaskIfKept(task, first);
                                    } catch (OutOfMemoryError e) {
                                        RTLogger.print(2, "", e);
                                        m_threadPool.remove(key);
                                        addTaskIfKept(task, first);
                                    } catch (NoMoreSlots e) {
                                        RTLogger.print(4, e.getMessage());
                                        m_threadPool.remove(key);
                                        // With no free slot the next run is 33 ms later than
                                        // normal: first 5000, interval 1000 gives 6033 instead of
                                        // 6000.
                                        addTaskIfKept(task, first + 33L);
                                    } catch (Throwable e) {
                                        RTLogger.print(5, "", e);
                                        m_threadPool.remove(key);
                                        addTaskIfKept(task, first);
                                    }
                                } else {
                                    // A task still running from its last turn is not started
                                    // twice; this turn is skipped and the next one planned.
                                    if (!task.iCanRunLongerThanScheduleInterval() && RTLogger.getCurrentLevel() >= 5) {
                                        RTLogger.print(5, task.toString() + " is busy. This turn skipped.");
                                    }
                                    m_threadPool.remove(key);
                                    addTaskIfKept(task, first);
                                }
                            } else {
                                // An interval of 0 marks a one-shot task: it runs once, errors
                                // ignored, and is then removed; stopped or negative-interval tasks
                                // are only removed.
                                if (task.getInterval() == 0L) {
                                    try {
                                        runTask(task);
                                    } catch (Throwable e) {
                                    }
                                }
                                removeTask(task.getName());
                            }
                        } else {
                            m_threadPool.remove(key);
                        }
                    }
                }

            }
        } catch (Throwable tr) {
            // Errors after a stop was requested are not logged as unexpected.
            if (m_isRunning.get()) {
                RTLogger.print(1, "Unexpected stop of Scheduler.", tr);
            }
        } finally {
            // Must run on every exit, since stopScheduler waits for this flag.
            m_isStopped.compareAndSet(false, true);
            RTLogger.print(2, "Scheduler stopped");
        }
    }

    /*
     * Run Task in right task group
     * return delay - time spent to wait for available slot
     */
    private long runTask(SchedulerTask task) throws InterruptedException {
        long delay = 0;
        ThreadGroup ourGroup = null;
        // While deactivated, only internal tasks reach the executor; others return a delay of 0.
        if (task.getName().indexOf(Scheduler.INTERNAL) != -1) {
            ourGroup = m_internalGroup;
        } else {
            if (task.getType() > 0) {
                if (m_isActive.get()) {
                    ourGroup = m_javaMonGroup;
                } else {
                    return delay;
                }
            } else {
                if (m_isActive.get()) {
                    ourGroup = m_monitorsGroup;
                } else {
                    return delay;
                }
            }
        }

        int tries = 0;
        // Waits at most four times 100 ms for the group's active count to drop to its maximum
        // before giving up with NoMoreSlots.
        while (tries < 4 && ourGroup.getActiveCount() > ourGroup.getMaximum()) {
            try {
                delay += 100L;
                Thread.sleep(100L);
            } catch (RuntimeException e) {
            }
            tries++;
        }
        if (tries == 4 && ourGroup.getActiveCount() > ourGroup.getMaximum()) {
            throw new NoMoreSlots("All slots are busy. Maximum number of running processes: " + ourGroup.getMaximum());
        }
        boolean started = false;
        // Retries every 10 ms until the executor accepts the task, so this call blocks while the
        // pool is full.
        do {
            try {
                m_executor.execute(task);
                started = true;
            } catch (RejectedExecutionException e) {
                try {
                    Thread.sleep(10);
                } catch (Exception e1) {
                }
            }
        } while (!started);

        return delay;
    }

    /**
     * Calls refresh() on every scheduled task
     */
    public void refresh() {
        // Works on a copy of the values so task refresh calls neither hold the map's lock nor meet
        // concurrent changes.
        List<SchedulerTask> tasks = new ArrayList<>(m_threadPool.values());
        for (Iterator<SchedulerTask> iterTask = tasks.iterator(); iterTask.hasNext();) {
            SchedulerTask task = iterTask.next();
            task.refresh();
        }
    }

    /*
     * Return true if Task scheduler main thread was stopped
     */
    public boolean isStopped() {
        return m_isStopped.get();
    }

    /*
     * Stop scheduler main thread and all scheduled tasks
     */
    public boolean stopScheduler() {

        // Order matters: clear the flag, wake the loop from its wait, and wait for it to exit
        // before stopping tasks, so the loop cannot start a task that is being stopped.
        m_isRunning.compareAndSet(true, false);
        synchronized (m_lock) {
            try {
                m_lock.notifyAll();
            } catch (Throwable e) {
            }
        }
        while (!m_isStopped.get()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
            }
        }
        RTLogger.print(2, "Scheduler main thread is stopped. Start stopping tasks...");
        // Stops and removes tasks one by one from the earliest key.
        while (!m_threadPool.isEmpty()) {
            Object ke = m_threadPool.firstKey();
            SchedulerTask task = m_threadPool.get(ke);
            if (task.stopTask()) {
                RTLogger.print(2, "Task {" + task.getName() + "} was stopped by Scheduler.");
            } else {
                RTLogger.print(3, "Task {" + task.getName() + "} wasn't stopped by Scheduler.");
            }
            m_threadPool.remove(ke);
        }
        RTLogger.print(2, "Scheduler stopped.");
        return true;
    }

    public void clean() {
        // Forgets all tasks without calling stopTask on them.
        m_taskMap.clear();
        m_threadPool.clear();
    }

    public int getSize() {
        // Counts registered names, which can include a task whose key the loop has just removed
        // before re-adding it.
        return m_taskMap.size();
    }

    //Returns m_systemTimeForTests when set, otherwise the system time
    public long getCurrentMilliseconds() {
        return m_systemTimeForTests == null ? System.currentTimeMillis()
                : m_systemTimeForTests.longValue();
    }

    @Override
    public String toString() {
        return "Scheduler";
    }

    public void deactivate() {
        // compareAndSet makes the log line appear only on an actual change of state.
        if (m_isActive.compareAndSet(true, false)) {
            RTLogger.print(1, "Scheduler is deactivated");
        }
    }

    public void activate() {
        if (m_isActive.compareAndSet(false, true)) {
            RTLogger.print(1, "Scheduler is activated");
        }
    }

    /**
     * Unchecked and thrown by runTask when a group has no free slot after its retries; run()
     * catches it and reschedules the task 33 ms later than usual.
     */
    public class NoMoreSlots extends RuntimeException {

        public NoMoreSlots() {
            super();
        }

        public NoMoreSlots(String message, Throwable cause) {
            super(message, cause);
        }

        public NoMoreSlots(String message) {
            super(message);
        }

        public NoMoreSlots(Throwable cause) {
            super(cause);
        }
    }

}
