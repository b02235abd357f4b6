package host;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs GameAndroid on an 800x480 landscape screen and plays the input lines of
 * the file named by -Dplay=FILE (see README), printing each screen as it opens and, while a level
 * runs, the hero's state once a second.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		Device d = new Device(true);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			String[] w = line.trim().split("\\s+");
			String rest = line.trim().substring(w[0].length()).trim();
			switch (w[0]) {
			case "tap":
				if (w.length == 3 && w[1].matches("[\\d.]+")) d.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				else d.tap(rest);
				break;
			case "down":
			case "up":
				d.touch(w[0].equals("down") ? 0 : 1, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				d.frame();
				break;
			case "back": d.back(); break;
			case "wait": d.waitFor(Float.parseFloat(w[1])); break;
			case "pause": d.pause(); break;
			case "resume": d.resume(); break;
			case "restart": d.restart(); break;
			case "show": System.out.println("screen " + d.describe()); break;
			case "quit": d.finish(); return;
			default: continue;
			}
			Intent started = d.startedActivity();
			if (started != null) System.out.println("opened " + started.getAction() + " " + started.getData());
			if (d.isFinishing()) {
				System.out.println("the app closed");
				break;
			}
		}
		d.finish();
	}
}
