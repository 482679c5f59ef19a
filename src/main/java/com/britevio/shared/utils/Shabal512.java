/*
 * Fixes the shared Shabal code at a 512-bit setting.
 */
package com.britevio.shared.utils;

public class Shabal512 extends ShabalGeneric {

    public Shabal512() {
        super(512);
    }

    @Override
    ShabalGeneric dup() {
        return new Shabal512();
    }
}
