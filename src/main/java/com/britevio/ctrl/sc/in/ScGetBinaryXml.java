/*
 * Downloads boom_packages.xml, of type "file", into localDir through ScGetFile.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScGetBinaryXml extends ScGetFile {

    public ScGetBinaryXml(IServerAuth auth, String localDir) {
    	super(auth, "boom_packages.xml", "file", localDir);
    }
}
