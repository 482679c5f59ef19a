package com.britevio.shared.utils;

/**
 * Payload of a tree node: name and type (the key among siblings), sort name, value and object id.
 */
public interface ITreeObject {

	public String getName();

	public void setName(String name);

	public String getType();

	public void setType(String type);

	public String getComparableName();

	public Object getObject();

	public void setObject(Object obj);

	public String getOID();

	public void setOID(String oid);
}
