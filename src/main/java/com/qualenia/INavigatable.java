/*
 * Declares goBack, the one back-navigation call its implementers provide.
 */
package com.qualenia;

public interface INavigatable {
	public void goBack();
}
