package com.google.ads;

/**
 * Stand-in for the legacy AdMob ad listener: a() received, b() failed to receive, c() present
 * screen, d() dismiss screen, e() leave application.
 */
public interface c {
    void a();

    void b();

    void c();

    void d();

    void e();
}
