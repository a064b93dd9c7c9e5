/*
 * decode is the identity function, so a null argument also comes back as null.
 */
package com.nortavel;

/**
 * The files pass their hidden strings through here. It decodes nothing: a string comes back as
 * it was given.
 */
public class StringDecoder {
	public static String decode(String s) {
		return s;
	}
}
