package com.google.ads;

/*
 * Stand-in for the ads SDK's pass type, which its hidden passes u, aa and ab implement.
 */

interface p {
    void a(byte[] in, byte[] out);
}
