/*
 * Two-step loading contract: InitTask calls init off the UI thread, then postInit on it.
 */
package com.qualenia;

public interface IWaitNeeded {
	void init(String arg);
	void postInit();
}
