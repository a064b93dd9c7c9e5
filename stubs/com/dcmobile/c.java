/*
 * Stand-in for the ad platform's listener of one native ad (com.dcmobile.c, obfuscated name): loaded,
 * failed, clicked. Not the real ad SDK.
 */
package com.dcmobile;

public interface c {
    void a(e ad);

    void a(e ad, a error);

    void b(e ad);
}
