/*
 * Holds one deployment record and converts it to and from a Gson JsonObject. The record has two
 * IDs, creation and expiry times in milliseconds, a type code, an integer state and a list of
 * queued file names. getJson writes the keys id, acid, itime, etime, type, state and files, and
 * initFromJson reads the same keys back. The two methods must stay in step when fields are added.
 * The remaining methods are plain accessors.
 */
package com.britevio.shared;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stores deployment status, with list of queued file names
 * 
 * 
 */
public class DeploymentStatus {

    protected String m_id = null; // current deployment unique id

    // unique deployment ID in AC
    protected String m_acid = null;

    // in milliseconds
    protected long m_initTime = 0; // time when this deployment was created

    // in milliseconds
    protected long m_expireTime = 0; // expiry time of the deployment

    // See constant strings below
    protected String m_type = null; // type of deployment

    // state of the deployment
    protected int m_state = 0;

    // Files names that are queued
    protected List<String> m_fileNames = new ArrayList<String>(0);

    /**
     * Values meant for m_type, written and read under the "type" JSON key.
     */
    public final static String TYPE_UNDEPLOY_PKG = "UPKG";

    public final static String TYPE_UNDEPLOY_POLICIES = "UNDEPLOY_POLICES";

    public final static String TYPE_UPLOAD_JAR = "JAR";

    public final static String TYPE_UPLOAD_POLICY = "POLICY";

    public final static String TYPE_UPLOAD_PKG = "PKG";

    /**
     * Leaves every field at its default; fill it afterwards with initFromJson or the setters.
     */
    public DeploymentStatus() {
        super();
    }

    public DeploymentStatus(String deploymentID, String acid,
                            long initTime, long expireTime, String type,
                            int state) {
        super();
        m_id = deploymentID;
        m_acid = acid;
        m_initTime = initTime;
        m_expireTime = expireTime;
        m_type = type;
        m_state = state;
    }

    /**
     * Each scalar key must be present. For a missing key getAsJsonPrimitive returns null and the
     * following getAs call throws NullPointerException, leaving the fields read before it already
     * overwritten.
     */
    public void initFromJson(JsonObject el) {

        m_id = el.getAsJsonPrimitive("id").getAsString();

        m_acid = el.getAsJsonPrimitive("acid").getAsString();

        m_initTime = el.getAsJsonPrimitive("itime").getAsLong();

        m_expireTime = el.getAsJsonPrimitive("etime").getAsLong();

        m_type = el.getAsJsonPrimitive("type").getAsString();

        m_state = el.getAsJsonPrimitive("state").getAsInt();

        // Entries are appended to the current list rather than replacing it. Calling this on an
        // object that already holds file names keeps the old names in front.
        JsonArray arr = el.getAsJsonArray("files");
        Iterator<JsonElement> it = arr.iterator();
        while (it.hasNext()) {
            JsonElement elf = it.next();
            m_fileNames.add(elf.getAsString());
        }
    }

    public JsonElement getJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", getID());
        obj.addProperty("acid", getAcid());
        obj.addProperty("itime", getInitTime());
        obj.addProperty("etime", getExpireTime());
        obj.addProperty("type", getType());
        obj.addProperty("state", getState());
        JsonArray array = new JsonArray();
        // Each name becomes a JSON string primitive, in list order.
        for (String fileName : getFileNames()) {
            array.add(new JsonPrimitive(fileName));
        }
        obj.add("files", array);
        return obj;
    }

    public String getID() {
        return m_id;
    }

    public void setID(String id) {
        m_id = id;
    }

    public String getAcid() {
        return m_acid;
    }

    public void setAcid(String acid) {
        m_acid = acid;
    }

    public long getInitTime() {
        return m_initTime;
    }

    public void setInitTime(long initTime) {
        m_initTime = initTime;
    }

    public long getExpireTime() {
        return m_expireTime;
    }

    public void setExpireTime(long expireTime) {
        m_expireTime = expireTime;
    }

    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        m_type = type;
    }

    public int getState() {
        return m_state;
    }

    public void setState(int state) {
        m_state = state;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this object and its next getJson
     * output.
     */
    public List<String> getFileNames() {
        return m_fileNames;
    }

    /**
     * Stores the given list reference, so later changes to that list are seen here.
     */
    public void setFileNames(List<String> fileNames) {
        m_fileNames = fileNames;
    }

}
