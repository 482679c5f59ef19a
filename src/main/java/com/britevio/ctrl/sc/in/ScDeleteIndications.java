/*
 * Runs the chunked id exchange of ScCloseIndications under the DELETE_MSG command name.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScDeleteIndications extends ScCloseIndications
{
	public ScDeleteIndications(IServerAuth auth,String[] ids) 
	{
		super(auth,ids);
		setCommand("DELETE_MSG");
	}
}
