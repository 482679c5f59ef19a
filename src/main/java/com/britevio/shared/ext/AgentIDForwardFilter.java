/*
 * Filter that treats its configured paths as agent IDs. check accepts text only when it is one of
 * those IDs, and null text always passes. convert expands each ID into its node group paths and
 * yields one enforced read item per distinct path.
 */
package com.britevio.shared.ext;

import com.britevio.shared.PatternMatchResult;
import com.britevio.shared.pg.ObjectType;
import com.britevio.shared.pg.PGEntityAction;
import com.britevio.shared.pg.PGEntityPermissionFlag;
import com.britevio.shared.pg.PGItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

@Deprecated
public class AgentIDForwardFilter extends NodeGroupForwardFilter {
	
	public static ForwardFilter getInstance(final Properties prop){
		final AgentIDForwardFilter ff = new AgentIDForwardFilter();
		return ff.init(prop,ff);
	}

	@Override
	public PatternMatchResult check(final String text) {
		boolean isMatched = true;
		if ( text != null ){
			isMatched = getPaths().contains(text);
		}
		return new PatternMatchResult(isMatched,null);
	}
	
	@Override
	public List<PGItem> convert(){
		// With no IDs configured the result is null, not an empty list.
		List<PGItem> list = null;
		Set<String> paths = getPaths();
		if ( paths.size() > 0 ){
			list = new ArrayList<PGItem>(paths.size()*2);
			for ( String agentID : paths ){
				List<String> paths4Agent = m_NGR.getNodeGroupPathes(agentID);
				for ( String path : paths4Agent ){
					final PGItem pg = new PGItem(PGEntityPermissionFlag.ENFORCE,
							PGEntityAction.READ,ObjectType.ngr,path);
					// Relies on PGItem equality to drop paths shared by several agents; the check
					// scans the list, so cost grows with its length.
					if ( !list.contains(pg) ){
						list.add(pg);
					}
				}
			}
			return list;
		} else {
			return list;
		}
	}

}
