/*
 * Reads boom_packages.xml, of type "file", into a string through ScGetFileAsString.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScGetBinaryXmlAsString extends ScGetFileAsString {

    public ScGetBinaryXmlAsString(IServerAuth auth) {
    	super(auth, "boom_packages.xml", "file");
    }
}
