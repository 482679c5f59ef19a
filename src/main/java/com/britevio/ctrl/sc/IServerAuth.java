package com.britevio.ctrl.sc;

/**
 * Parameters needed to process the login procedure with the server.
 */
public interface IServerAuth {

	/** @return server address */
	public String getHostName();

	/** @return server port number */
	public int getPort();

	/** @return user name */
	public String getUser();

	/** @return encrypted password */
	public String getPasswordEncrypted();

	/** @return session id */
	public String getSessionID();

	/** @return the known protocol version of the peer */
	public int getProtocolVersion();

	/** Inform the Authentication data, that a remote peer version has been detected. */
	public void setProtocolVersion(int pVersion);

	/** Inform the Authentication data, that we do not know the remote peer version from some reason. */
	public void setVersionUnknown();
}
