/*
 * String constants naming agent parameters: identity, OS name, host, local IP, port, version,
 * session ID and proxy, each with the BOOMAGENT prefix.
 */
package com.britevio.sa;

/**
 * Names of agent parameters.
 */
public class HTTPSCL{
    public static final String AGENT_ID="BOOMAGENTID";
    public static final String AGENT_OSNAME="BOOMAGENTOSNAME";
    public static final String AGENT_HOST="BOOMAGENTHOST";
    public static final String AGENT_IP_LOCAL="BOOMAGENTIPLOCAL";
    public static final String AGENT_PORT="BOOMAGENTPORT";
    public static final String AGENT_VERSION="BOOMAGENTVERSION";

    public static final String AGENT_SESSIONID="BOOMAGENTSESSIONID";
    public static final String AGENT_PROXY="BOOMAGENTPROXY";
}
