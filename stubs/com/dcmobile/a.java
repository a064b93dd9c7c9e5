/*
 * Stand-in for the ad platform's error under its obfuscated name (com.dcmobile.a); the readable
 * AdError is one. Not the real ad SDK.
 */
package com.dcmobile;

public abstract class a {
}
