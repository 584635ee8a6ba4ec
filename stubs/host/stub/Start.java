/*
 * The start of the app here, where Robolectric stands in for the phone: it starts the stand-in
 * heating service (seeded from seed.json) and the stand-in radiator on 127.0.0.1, points the app
 * at them, launches the launcher activity that the manifest names, follows the screen it opens and
 * leaves a screenshot of the screen it reaches in target/start.png.
 */
package stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torvirix.delta.Consts;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		HeatingService service = new HeatingService();
		service.load("stubs/host/stub/seed.json");
		service.start(0);
		RadiatorDevice radiator = new RadiatorDevice();
		radiator.start(0);
		Consts.SERVER_ADDRESS = "http://127.0.0.1:" + service.port() + "/mobapp";
		Consts.RADIATOR_ADDRESS = "127.0.0.1";
		Consts.RADIATOR_UDP_PORT = radiator.port();

		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Host.follow(Host.launch(launcher));
		Host.settle();
		File shot = new File("target/start.png");
		Host.screenshot(screen, shot);
		System.out.println("Reached " + screen.getClass().getSimpleName() + "; screenshot: " + shot);
		service.stop();
		radiator.stop();
	}
}
