/*
 * Single-method contract for objects that expose a string identifier.
 */
package com.britevio.shared;

public interface IID {

    String getID();
}
