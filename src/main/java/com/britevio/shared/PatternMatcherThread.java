/*
 * Runs PatternB.matchesR on a static pool of four threads, so that a slow match can be abandoned
 * after a timeout. match handles match-all patterns directly without the pool, and otherwise
 * submits a task and waits a bounded time for it. stopPool shuts down the pool that all callers
 * share.
 */
package com.britevio.shared;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PatternMatcherThread implements Callable<PatternMatchResult>
{
	protected PatternB pattern = null;
	protected String   text    = null;


	/**
	 * At most four matches run at once; further tasks wait in the queue, and that waiting time
	 * counts against each caller's timeout.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(4);


	public PatternMatcherThread(PatternB pattern,String text)
	{
		this.pattern = pattern;
		this.text = text;
	}

	
	
	@Override
	public PatternMatchResult call() throws Exception
	{
		PatternMatchResult result = null;

		result = pattern.matchesR(text);

		return result;
	}

	
	public static PatternMatchResult match(PatternB pattern,String text)
	{
		// Uses a default timeout of 5000 ms.
		return match(pattern, text, 5000);
	}

	/**
	 * Matches in the pool; returns null when the match times out or fails.
	 */
	public static PatternMatchResult match(PatternB pattern,String text,long timeoutMS) throws PatternMatchTimeout
	{
		PatternMatchResult pmr = null;
		Map<String, String> vars = null;
		if(pattern.isMatchAll())
		{
			// With exactly one variable, that variable receives the whole text, so the variable
			// "x" and the text "abc" give {x=abc}.
			if(pattern.getOvVariables()!=null && pattern.getOvVariables().size()==1)
			{
				vars = new HashMap<String,String>(2);
				vars.put(pattern.getOvVariables().get(0),text);
				pmr = new PatternMatchResult(true, vars);	
			}
			else
			{
				// a result of its own: the caller may merge variables into its map
				pmr = new PatternMatchResult(true, new HashMap<String,String>(2));
			}
		}
		else
		{
			PatternMatcherThread pmt = new PatternMatcherThread(pattern,text);
			Future<PatternMatchResult> submit = executorService.submit(pmt);
			try
			{
				// The result stays null if the wait times out or fails.
				pmr = submit.get(timeoutMS, TimeUnit.MILLISECONDS);
			}
			catch(TimeoutException e)
			{
				// cancel(true) interrupts the worker thread; whether the match actually stops
				// depends on how matchesR responds to the interrupt.
				submit.cancel(true);
			}
			catch(Throwable t)
			{
				// An exception thrown by matchesR arrives here wrapped in an ExecutionException,
				// and an interrupted wait also ends here; both give a null result.
				submit.cancel(true);
			}
		}
		return pmr;
	}
	
	
	public static void stopPool()
	{
		executorService.shutdown();
	}
}
