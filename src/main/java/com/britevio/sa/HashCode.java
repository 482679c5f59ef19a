package com.britevio.sa;

import java.util.zip.Adler32;

/**
 * Class representing hashcode made of hash and adler32 hashed parts.
 * Has one behaviour - full equialency check
 * both hash and adler must be same to indicate that hascodes are same. This significantly lower probability of collision.
 */

public class HashCode {
    int m_hash = 0;
    long m_adler = 0;

    public boolean isCounterOnly=false;
    public int suppressedType=0;

    public HashCode(String string) {
        Adler32 adler = new Adler32();
        adler.reset();
        adler.update(string.getBytes());
        m_adler = adler.getValue();
        m_hash = string.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HashCode) {
            HashCode ob = (HashCode) obj;
            if (m_hash == ob.m_hash) {
                if (m_adler == ob.m_adler) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return m_hash;
    }
}
