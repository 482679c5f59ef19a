/*
 * Same chunked exchange as ScDeleteIndications, sent under the DELETE_MSG_O command name.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScDeleteIndicationsOutage extends ScDeleteIndications
{
	public ScDeleteIndicationsOutage(IServerAuth auth,String[] ids) 
	{
		super(auth,ids);
		setCommand("DELETE_MSG_O");
	}
}
