/*
 * Fixes the shared Shabal code at a 256-bit setting.
 */
package com.britevio.shared.utils;

public class Shabal256 extends ShabalGeneric {

    public Shabal256() {
        super(256);
    }

    @Override
    ShabalGeneric dup() {
        return new Shabal256();
    }
}
