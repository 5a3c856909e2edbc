/*
 * Returns its argument unchanged, and throws NullPointerException when it is null.
 */
package com.renrafen.fwindow;

public final class Preconditions {

	public static <T> T checkNotNull(T reference) {
	    if (reference == null) {
	      throw new NullPointerException();
	    }
	    return reference;
	}
}
