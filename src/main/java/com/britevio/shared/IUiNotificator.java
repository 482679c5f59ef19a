/*
 * Adds pending messages, as CMD objects or strings, for every user or for one named user.
 */
package com.britevio.shared;

import com.britevio.ctrl.sc.CMD;

public interface IUiNotificator {

    void addPendingToALL(CMD message);

    void addPendingToALL(String message);

    boolean addPendingToUser(CMD message, String userName);

    boolean addPendingToUser(String message, String userName);
}
