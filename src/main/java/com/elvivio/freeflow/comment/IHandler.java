/*
 * Receives dispatched Message objects; APP_EXIT is one shared message code.
 */
package com.elvivio.freeflow.comment;

import android.os.Message;

public interface IHandler {
	public static final int APP_EXIT=999999;	
	public void onMessage(Message msg);
}
