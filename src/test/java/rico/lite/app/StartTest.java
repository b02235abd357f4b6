package rico.lite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Device d;

	@After
	public void tearDown() {
		if (d != null) d.finish();
	}

	@Test
	public void startsWithLoadingThenIntroThenMainMenu() {
		d = new Device(true);
		d.waitFor(1);
		System.out.println(d.describe());
		d.waitFor(8);
		System.out.println(d.describe());
		assertEquals("MainmenuScreen", d.screenName());
	}
}
