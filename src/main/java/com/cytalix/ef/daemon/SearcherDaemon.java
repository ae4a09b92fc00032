/*
 * Quartz job that only logs start and end batch markers, with no licence check and no other work.
 */
package com.cytalix.ef.daemon;

import com.cytalix.ef.util.Logger;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SearcherDaemon implements Job
{
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		Logger.debug("StartBatch - SearcherDaemon");
		Logger.debug("EndBatch - SearcherDaemon");
	}

}
