/*
 * Carries one uuid, timestamp and value triple that can be written to and read back from the
 * project's data streams. read must consume the fields in the same order send writes them: UTF
 * string, then long, then double. read overwrites this object's fields and returns the object
 * itself.
 */
package com.britevio.sa;

import com.britevio.shared.IODataStream;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

/**
 * Flap Alert Message: uuid, time and value.
 */
public class FA implements IODataStream {

    public String m_uuid = null;
    public long m_time = 0;
    public double m_value = 0.0;

    public FA(String uuid, long time, double value) {
        m_uuid=uuid;
        m_time=time;
        m_value=value;
    }


    @Override
    public Object read(SDataInputStream dis) throws IOException {
        m_uuid = dis.readUTF();
        m_time = dis.readLong();
        m_value = dis.readDouble();
        return this;
    }


    @Override
    public void send(SDataOutputStream dos) throws IOException {
        dos.writeUTF(m_uuid);
        dos.writeLong(m_time);
        dos.writeDouble(m_value);
    }
}
