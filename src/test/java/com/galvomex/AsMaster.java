package com.galvomex;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Base of the tests that run as the seed master against a fresh stand-in. */
public abstract class AsMaster {
	protected final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void startAsMaster() throws Exception {
		Stubs.start();
		Stubs.loginMaster(ctx);
	}

	@After
	public void stopStubs() throws Exception {
		Stubs.stop();
	}
}
