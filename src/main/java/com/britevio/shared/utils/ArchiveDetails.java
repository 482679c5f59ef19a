package com.britevio.shared.utils;

import com.britevio.shared.SEventFwd;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of archived events, the records left on the server and the smallest stime, which
 * bounds the next query.
 */
public class ArchiveDetails {
	public List<SEventFwd> m_events = new ArrayList<SEventFwd>();
	public int m_restRecords = 0;
	public long m_minStime = 0;
}
