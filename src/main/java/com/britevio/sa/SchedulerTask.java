/*
 * Base class for a periodically scheduled task. run() uses an atomic running flag so passes never
 * overlap, calls the subclass hooks onStartRun and onGetData, and always ends with onStopRun. Each
 * start and stop is reported to an optional ThreadGroup counter. Separately, fillInitStartExecs
 * scans a policy text for markers of the form <$MON_X(...)> or <$BOOMMON_X(...)> and stores each
 * marker's full text and inner content in per-kind maps. resolvePreExecs later replaces those
 * markers in a command string, either with decrypted values or with the output of commands run
 * through ExecUtils.
 */
package com.britevio.sa;

import com.britevio.log.RTLogger;
import com.britevio.shared.Cryptor;
import com.britevio.shared.Interval;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SchedulerTask implements Runnable {
  public static final String BMMON_TRIGGER_start = "<$BOOMMON_TRIGGER(";
  public static final String BMMON_STOPPER_start = "<$BOOMMON_STOPPER(";
  public static final String BMMON_ONINIT_start = "<$BOOMMON_ONINIT(";
  public static final String BMMON_ONSTART_start = "<$BOOMMON_ONSTART(";
  public static final String BMMON_OBJECTS_start = "<$BOOMMON_OBJECTS(";
  public static final String BMMON_NODES_start = "<$BOOMMON_NODES(";
  
  public static final String MON_TRIGGER_start = "<$MON_TRIGGER(";
  public static final String MON_STOPPER_start = "<$MON_STOPPER(";
  public static final String MON_ONINIT_start = "<$MON_ONINIT(";
  public static final String MON_ONSTART_start = "<$MON_ONSTART(";
  public static final String MON_OBJECTS_start = "<$MON_OBJECTS(";
  public static final String MON_NODES_start = "<$MON_NODES(";
  
  public static final String FUNCTION_stop = ")>";
  public static final String TRIGGER = "trigger";
  public static final String STOPPER = "stopper";

  
  protected Interval m_intervalObj = Interval.getSimpleInterval(60);
  private String m_name = null;
  /**
   * Atomic so other threads can read isRunning while a pass is in progress; it is changed only
   * through setRunning.
   */
  protected AtomicBoolean m_running = new AtomicBoolean(false);
  /**
   * Set by stopTask from the result of onStopTask; finalize calls onStopTask only while this is
   * false.
   */
  protected AtomicBoolean m_stopped = new AtomicBoolean(false);
  protected boolean m_needUpdateConf = false;
  protected int m_type = 0;
  public int m_busyCount = 0;
  
  /**
   * Each exec map is keyed by the full marker text, such as <$MON_TRIGGER(cmd)>, with the inner
   * content as the value. LinkedHashMap keeps policy order, and resolvePreExecs follows that
   * order.
   */
  protected Map<String, String> m_stopperExec = new LinkedHashMap<String, String>(1);
  protected Map<String, String> m_triggerExec = new LinkedHashMap<String, String>(1);
  protected Map<String, String> m_onInitExec = new LinkedHashMap<String, String>(1);
  protected Map<String, String> m_onStartExec = new LinkedHashMap<String, String>(1);
  /**
   * The object and node maps hold each marker's content already split into trimmed items by
   * readURLOrSplit.
   */
  protected Map<String, String[]> m_onObjects = new LinkedHashMap<String, String[]>(1);
  protected Map<String, String[]> m_onNodes = new LinkedHashMap<String, String[]>(1);
  
  protected long m_startTime = 0; 
  protected int m_flagMask;
  protected ThreadGroup m_threadGroup = null;
  
  
  public SchedulerTask(String tasktName){
    m_name = tasktName;
  }
  
  public void setThreadGroup(ThreadGroup tgroup){
    this.m_threadGroup = tgroup;
  }
  
  public String getName(){
    return m_name;
  }

  public int getType() {
    return m_type;
  }

  public void setType(int type) {
    this.m_type = type;
  }
  
  public long getStartTime() {
    return m_startTime;
  }
  
  public long getInterval(){
    return m_intervalObj.getIntervalMilliseconds();
  }

  public Interval getIntervalObj(){
    return m_intervalObj;
  }
  
  public void setInterval(Interval interval){
    m_intervalObj = interval;
  }
  
  public boolean isRunning() {
    return m_running.get();
  }
  
  public boolean isStopped() {
    return m_stopped.get();
  }
  
  public void clearStopFlag(){
    m_stopped.set(false);
  }
  
  private void setRunning(boolean flag) {
    // compareAndSet(!flag, flag) succeeds only on a real transition. So the group counter goes up
    // once per start and down once per stop, even when setRunning is called repeatedly with the
    // same value. With no group set, only the flag changes.
    if((this.m_running.compareAndSet(!flag, flag)) && m_threadGroup != null ){
      if(flag){
        m_threadGroup.registerRun(this);
      } else {
        m_threadGroup.registerStop(this);
      }
    }
  }
  private void setStopped(boolean flag) {
    m_stopped.set(flag);
  }
  
  @Override
  public void run() {
    // The check and the set happen under the task's monitor, so two threads calling run at once
    // cannot both get past it. The thread that loses returns without touching the start time or
    // the group count.
    synchronized(this){
      if(isRunning()){
        return;
      }
      m_startTime = System.currentTimeMillis();
      setRunning(true);
    }
    
    try{
      // startRun sets the running flag a second time, but the compareAndSet in setRunning makes
      // that a no-op, so the group sees one registration. The boolean results of onStartRun and
      // onGetData are ignored, so a false result does not skip the rest of the pass.
      startRun(); 
      onGetData();
    }catch(Throwable e){
      RTLogger.print(5, "task abnormal exited: "+getName(), e);
    }
    
    stopRun();
    
  }
  
  private void startRun() {
    
    // Overwrites the start time taken in run, so getStartTime reports the moment just before
    // onStartRun.
    m_startTime = System.currentTimeMillis();
    setRunning(true);
    onStartRun();
  }
  
  private void stopRun() {
    try{
      // Exceptions from onStopRun are logged. The finally block always clears the running flag,
      // so the next pass can start and the group count goes back down.
      onStopRun();
    } catch(Throwable e){
      RTLogger.print(5, "task stop run failed: "+getName(), e);
    } finally {
      setRunning(false);  
    }
  }
  
  
  /**
   * Execute when application starts
   */
  abstract public boolean onInit() throws Exception ;
  
  
  /**
   * Execute when every scheduler time starts
   */
  abstract public boolean onStartRun();
  
  
  /**
   * Execute when every scheduler time for data collecting 
   */
  abstract public boolean onGetData();
  
  
  /**
   * Execute when every scheduler time ends. This is executed even if data is collected or not 
   */
  abstract public boolean onStopRun();
  
  
  /**
   * Execute when application stops
   */
  abstract protected boolean onStopTask();
  
  
  public boolean stopTask(){
    // The stopped flag mirrors what onStopTask returns. If onStopTask returns false, the task
    // stays not stopped and finalize will call onStopTask again.
    boolean onStopFlag = onStopTask();
    setStopped(onStopFlag);
    return isStopped();
  }
  
  abstract public boolean refresh();
  
  
  @Override
  public String toString(){
    return "Task name="+m_name+" Interval="+getInterval()+".";
  }
  
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if(!m_stopped.get()){
      onStopTask();
    }
  }
  
  public boolean iCanRunLongerThanScheduleInterval(){
    return false;
  }
  
  
  /**
   * Priority of task's thread. 
   * @return 1 - low, 10 - high
   */
  protected int getPriority(){
    return 5;
  }
  
  /**
   * Parses a policy text and returns a bit mask of the marker kinds present: 1 on-init, 2
   * on-start, 4 objects, 8 nodes, 0x10 trigger, 0x20 stopper. For example, a policy holding only
   * <$MON_ONSTART(a)> and <$MON_TRIGGER(b)> returns 2|0x10 = 18. The bits are tested on the field
   * maps, which this method does not clear, so entries left from an earlier call also set bits.
   */
  protected int fillInitStartExecs(String param) throws Exception{
    int res = 0;
    // The BOOMMON and MON spellings feed the same map, so both forms behave alike. A marker text
    // that appears twice ends up as a single entry.
    extractFunctions(param, BMMON_ONINIT_start, FUNCTION_stop, m_onInitExec);
    extractFunctions(param, MON_ONINIT_start, FUNCTION_stop, m_onInitExec);
    if(m_onInitExec.size() > 0){
      res |= 1;
    }
    
    extractFunctions(param, BMMON_ONSTART_start, FUNCTION_stop, m_onStartExec);
    extractFunctions(param, MON_ONSTART_start, FUNCTION_stop, m_onStartExec);
    if(m_onStartExec.size() > 0){
      res |= 2;
    }
    
    // Object and node markers pass through a temporary map because their stored value is a String
    // array, not the raw content.
    Map<String, String> temp = new LinkedHashMap<String, String>();
    String orig;
    
    extractFunctions(param, BMMON_OBJECTS_start, FUNCTION_stop, temp);
    extractFunctions(param, MON_OBJECTS_start, FUNCTION_stop, temp);
    for(Iterator<Entry<String, String>> it = temp.entrySet().iterator(); it.hasNext();){
      Entry<String, String> en = it.next();
      orig = en.getKey();
      
      String[] arr = readURLOrSplit(en.getValue(), orig);
      // null means the content was blank, or the referenced file was empty or held only blank
      // lines. Such a marker is rejected rather than stored.
      if(arr == null){
        throw new Exception("Misconfigured "+orig+" in the policy.");
      }
      m_onObjects.put(orig, arr);

    }
    if(m_onObjects.size() > 0){
      res |= 4;
    }
    
    temp = new LinkedHashMap<String, String>();
    extractFunctions(param, BMMON_NODES_start, FUNCTION_stop, temp);
    extractFunctions(param, MON_NODES_start, FUNCTION_stop, temp);
    for(Iterator<Entry<String, String>> it = temp.entrySet().iterator(); it.hasNext();){
      Entry<String, String> en = it.next();
      orig = en.getKey();
      String[] arr = readURLOrSplit(en.getValue(), orig);
      if(arr == null){
        throw new Exception("Misconfigured "+orig+" in the policy.");
      }
      m_onNodes.put(orig, arr);
    }
    if(m_onNodes.size() > 0){
      res |= 8;
    }
    
    extractFunctions(param, BMMON_TRIGGER_start, FUNCTION_stop, m_triggerExec);
    extractFunctions(param, MON_TRIGGER_start, FUNCTION_stop, m_triggerExec);
    if(m_triggerExec.size() > 0){
      res |= 0x10;
    }
    
    extractFunctions(param, BMMON_STOPPER_start, FUNCTION_stop, m_stopperExec);
    extractFunctions(param, MON_STOPPER_start, FUNCTION_stop, m_stopperExec);
    if(m_stopperExec.size() > 0){
      res |= 0x20;
    }

    return res;
  }
  
  /**
   * Finds every literal occurrence of functBegin and pairs it with the first funcEnd after it;
   * Pattern.quote keeps characters such as $ and ( from acting as regex syntax. For the text x
   * <$MON_TRIGGER(ls -l)> y, the entry has key <$MON_TRIGGER(ls -l)> and value ls -l. A start with
   * no later end is skipped, and content that itself contains )> is cut at that point. Matching
   * keys already in cache are overwritten; other entries are kept.
   */
  public void extractFunctions(String text, String functBegin, String funcEnd, Map<String, String> cache){
    Pattern p = Pattern.compile(Pattern.quote(functBegin));
    Matcher m = p.matcher(text); 
    while (m.find()) {
         int eof = text.indexOf(funcEnd, m.end());
         if(eof != -1){
           String content = text.substring(m.end(), eof);
           String orig = text.substring(m.start(), eof+funcEnd.length());
           cache.put(orig, content);
         }
    }
    
  }
  protected String[] readURLOrSplit(String content, String origText) throws Exception{
    String[] arr = null;
    List<String> instances = new LinkedList<String>();
    // A file: prefix means the items are read from the named file; otherwise the content itself is
    // split. replace removes every occurrence of file:, not only the prefix.
    if(content.startsWith("file:")){
      File f = new File(content.replace("file:", ""));
      if(!f.exists()){
        throw new Exception("File not found for function: "+origText);
      }
      if(f.isDirectory()){
        throw new Exception("Directory can't be used for function: "+origText);
      }
      if(!f.canRead()){
        throw new Exception("Read file: access denied. function: "+origText);
      }
      
      FileInputStream in = null;
      try{
        in = new FileInputStream(f);
        Reader reader = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(reader);
        String line = null;
        // Each line is split on its own, so an item never spans lines, and blank lines give null
        // and add nothing.
        while((line=br.readLine()) != null){
          arr = splitByCommaAndTrim(line);
          if(arr != null){
            for (String s : arr) {
              instances.add(s);
            }
          }
        }
        br.close();
        
        // When no item was collected, arr keeps the result from the last line, which is null if
        // every line was blank.
        if(!instances.isEmpty()){
          arr = instances.toArray(new String[0]);
        }
      }catch (Throwable e) {
        throw new RuntimeException("Error read content of the file for function: "+origText, e);
      }finally{
        if(in != null){
          try{
            in.close();
          }catch (Throwable e) {
          }
        }
      }
      
    } else {
      arr = splitByCommaAndTrim(content);
    }
    
    return arr;
  }
  
  /**
   * Returns null for null or blank input. Example: the text a, b\,c followed by a newline and d
   * splits into a, b,c and d, because an escaped comma does not split and is unescaped after
   * trimming. String.split drops trailing empty items, so a,b, gives two items and a lone comma
   * gives an empty array. An empty item in the middle, as in a,,b, stays as an empty string.
   */
  public String[] splitByCommaAndTrim(String content){
    String[] arr = null;
    if(content != null && content.trim().length() > 0){
      /* 
       * "?<!\\\\" - do not split by '\,'; 
       * "(?:[,\n])" - non-capturing group
       */
      arr = content.split("(?<![\\\\])(?:[,\n])");
      for(int i=0; i< arr.length; i++){
        arr[i] = arr[i].trim().replace("\\,", ",");
      }
    }
    
    return arr;
  }
  
  
  protected Map<String, String> getOnInitExec() {
    return m_onInitExec;
  }

  protected Map<String, String> getTriggerExec() {
    return m_triggerExec;
  }

  protected Map<String, String> getStopperExec() {
    return m_stopperExec;
  }
  
  protected Map<String, String> getOnStartExec() {
    return m_onStartExec;
  }
  
  /*
   * Returns executed text.
   * If result code non-zero, then Exception is raised.
   */
  protected String resolvePreExecs(Map<String, String> params, String origExec, String type, File workingDir) throws IOException, Exception{
    // Walks params in map order, where each key is a marker text to find in origExec. Values
    // starting with $$ are decrypted and substituted. All other values are run as commands, and
    // the marker is replaced by their output as one line. Replacements build on each other, so
    // later log lines show earlier substitutions.
    ExecResult er;
    String execRes = origExec;
    // decrypted values must not reach the log
    boolean hasSecrets = false;
    // Trigger and stopper commands are passed 3 as the seconds argument to exec2; every other kind
    // is passed 60.
    int seconds = 60;
    if(TRIGGER.equals(type) || STOPPER.equals(type)){
      seconds = 3;
    }
    
    for(Iterator<Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();){
      Entry<String, String> en = it.next();
      String orig = en.getKey();
      String exec = en.getValue();
      
      
      // A decrypted value is substituted without running anything. From then on, hasSecrets hides
      // the text in every later log line, but lines logged before the first secret in map order
      // are not hidden.
      if(exec.startsWith("$$")){
        String decr = Cryptor.decrypt(exec.substring(2));
        execRes = execRes.replace(orig, decr);
        hasSecrets = true;
      } else {
        er = ExecUtils.exec2(exec, workingDir, seconds);
        // For trigger and stopper, the marker is removed before the result check. The later
        // replacement with output therefore finds nothing, and these commands add no text to the
        // result.
        if(TRIGGER.equals(type) || STOPPER.equals(type)){
          execRes = execRes.replace(orig, "");
        }
        
        // A non-zero exit code ends the whole resolution: the remaining entries are not run, and
        // the caller gets an exception instead of a partial string.
        if(er.resultCode != 0){
          RTLogger.print(1, "Nagin monitor failed: "+getName()+type+" exec failed: "+er.toStringOnError());
          throw new Exception(type+" exec failed for NAGIN: "+getName());
        }
        
        RTLogger.print(4, "Nagin monitor: "+getName()+" Exec: "+(hasSecrets ? "<hidden>" : execRes));
        execRes = execRes.replace(orig, er.getOutputSingleLine());
        RTLogger.print(4, "Nagin monitor: "+getName()+" new Exec: "+(hasSecrets ? "<hidden>" : execRes));
      }
    }

    return execRes;
  }

  public void setName(String name) {
    this.m_name = name;
  }

  
}
