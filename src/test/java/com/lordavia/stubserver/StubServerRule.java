package com.lordavia.stubserver;

import org.junit.rules.ExternalResource;

/** Runs StubServer around each test and points the app's remote hosts at it through "musictracker.server". */
public class StubServerRule extends ExternalResource {
    public String base;

    @Override
    protected void before() throws Throwable {
        base = StubServer.start(0);
        System.setProperty("musictracker.server", base);
    }

    @Override
    protected void after() {
        StubServer.stop();
        System.clearProperty("musictracker.server");
    }
}
