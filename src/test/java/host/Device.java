package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import rico.lite.app.GameAndroid;
import utils.Screen;

/**
 * Plays the device's part for GameAndroid under Robolectric: the GL thread (frames of 16 ms on
 * the main thread), an 800x480 screen, touches and keys, and the activity's life cycle.
 */
public class Device {
	public static final int WIDTH = 800, HEIGHT = 480;
	static final float FRAME = 0.016f;

	/** Textures made and not yet deleted. */
	public static int liveTextures;

	/**
	 * Stand-in for the device's renderer: answers every GL call with a default; textures get
	 * the names 1, 2, 3...
	 */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, new java.lang.reflect.InvocationHandler() {
				int textures = 0;

				public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] a) {
					if (m.getName().equals("glDeleteTextures")) liveTextures -= (Integer) a[0];
					if (m.getName().equals("glGenTextures")) {
						liveTextures++;
						if (a[1] instanceof int[]) ((int[]) a[1])[(Integer) a[2]] = ++textures;
						else ((java.nio.IntBuffer) a[1]).put(((java.nio.IntBuffer) a[1]).position(), ++textures);
					} else if (m.getName().equals("glGetIntegerv") && (Integer) a[0] == GL10.GL_MAX_TEXTURE_SIZE) {
						if (a[1] instanceof int[]) ((int[]) a[1])[0] = 2048;
						else ((java.nio.IntBuffer) a[1]).put(0, 2048);
					} else if (m.getName().equals("glGetString")) {
						return "stand-in";
					}
					Class<?> r = m.getReturnType();
					if (r == boolean.class) return false;
					if (r == int.class) return 0;
					if (r == float.class) return 0f;
					return null;
				}
			});

	private ActivityController<GameAndroid> controller;
	public GameAndroid app;
	private AndroidGraphics graphics;
	private Screen shown;
	private boolean paused;
	private int frames;
	private final boolean verbose;

	/** Starts the app on fresh storage and statics, as a new process would. */
	public Device(boolean verbose) {
		this.verbose = verbose;
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		start();
	}

	public Device() {
		this(false);
	}

	/** Starts the app as a new process would: the save slots' caches are empty. */
	private void start() {
		resetStatic("progress.ProgressManager", "cachedProgress", null);
		resetStatic("progress.ProgressManager", "cachedDifficulty", null);
		resetStatic("progress.ProgressManager", "cachedDifficultyForSlot", -1);
		controller = Robolectric.buildActivity(GameAndroid.class).setup();
		app = controller.get();
		graphics = (AndroidGraphics) app.getGraphics();
		graphics.onSurfaceCreated(GL, new EGLConfig() {});
		graphics.onSurfaceChanged(GL, WIDTH, HEIGHT);
		shown = null;
		paused = false;
		frame();
	}

	/** One frame: 16 ms pass, the main looper runs, the game updates and draws. */
	public void frame() {
		ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
		graphics.onDrawFrame(GL);
		shadowOf(Looper.getMainLooper()).idle();
		Screen now = screen();
		if (now != shown) {
			shown = now;
			if (verbose) System.out.println("screen " + describe());
		}
		if (verbose && ++frames % 62 == 0 && status() != null) System.out.println(status());
	}

	/** The screen changes size, as on another device or a rotation. */
	public void resize(int width, int height) {
		graphics.onSurfaceChanged(GL, width, height);
		frame();
	}

	/** GPU meshes the app holds (each stage's batch has one). */
	public static int meshes() {
		return ((com.badlogic.gdx.utils.Array<?>) ((java.util.Map<?, ?>) staticField("com.badlogic.gdx.graphics.Mesh",
				"meshes")).get(com.badlogic.gdx.Gdx.app)).size;
	}

	public void waitFor(float seconds) {
		for (int i = Math.round(seconds / FRAME); i > 0; i--) frame();
	}

	/** Lets the game run until the named screen is up, for at most the given seconds. */
	public void waitFor(String screen, float seconds) {
		for (int i = Math.round(seconds / FRAME); i > 0 && !screenName().equals(screen); i--) frame();
		if (!screenName().equals(screen)) throw new AssertionError("no " + screen + " but " + describe());
		frame(); // its first update takes the input
		frame();
	}

	/** The screen the game runs now, or null once it has none. */
	public Screen screen() {
		return (Screen) field(app.getApplicationListener(), "screen");
	}

	public String screenName() {
		Screen s = screen();
		return s == null ? "none" : s.getClass().getSimpleName();
	}

	public String describe() {
		String d = screenName() + " " + texts();
		if (screen() instanceof screens.GameScreen && field(screen(), "curtain") != null
				&& field(screen(), "curtain") instanceof curtains.OpeningCurtain)
			d += " " + field(field(screen(), "curtain"), "text").toString().replace('\n', ' ');
		for (String name : fieldsOf(Button.class))
			d += " " + name + "=" + (((Button) field(screen(), name)).isChecked() ? "on" : "off");
		return d;
	}

	/** The player of the level that runs, else null. */
	public player.Player player() {
		return screen() instanceof screens.GameScreen ? (player.Player) field(screen(), "player") : null;
	}

	/** While a level runs: the hero's position, health, coins collected/available, lives left. */
	public String status() {
		player.Player p = player();
		if (p == null) return null;
		com.badlogic.gdx.math.Vector2 pos = p.getHeroPosition();
		return String.format("hero %.1f,%.1f health %d coins %d/%d lives %s", pos.x, pos.y, p.getHealth(),
				p.getNumCollectedCoins(), p.getNumAvailableCoins(), field(screen(), "livesLeft"));
	}

	/** The texts of the current screen's stages: labels, and the labels on buttons. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (Label l : labels()) texts.add(l.getText().toString());
		return texts;
	}

	private List<Label> labels() {
		List<Label> labels = new ArrayList<Label>();
		for (Stage stage : stages())
			for (Actor a : stage.getActors()) collect(a, labels);
		return labels;
	}

	private static void collect(Actor a, List<Label> labels) {
		if (!a.isVisible()) return;
		if (a instanceof Label) labels.add((Label) a);
		if (a instanceof Group)
			for (Actor child : ((Group) a).getChildren()) collect(child, labels);
	}

	private List<Stage> stages() {
		List<Stage> stages = new ArrayList<Stage>();
		for (String name : fieldsOf(Stage.class))
			if (!name.equals("menu") || field(screen(), "paused").equals(true)) // a level's pause menu shows when paused
				stages.add((Stage) field(screen(), name));
		return stages;
	}

	/** The names of the current screen's set fields of a type. */
	private List<String> fieldsOf(Class<?> type) {
		List<String> names = new ArrayList<String>();
		Object s = screen();
		for (Class<?> c = s == null ? Object.class : s.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (type.isAssignableFrom(f.getType()) && field(s, f) != null) names.add(f.getName());
		return names;
	}

	/**
	 * Taps the centre of the first label (or button label) that shows the text, else of the
	 * screen's actor field of that name.
	 */
	public void tap(String text) {
		tap(text, 0);
	}

	/** Taps the nth (from 0) label that shows the text. */
	public void tap(String text, int nth) {
		for (Label l : labels())
			if (l.getText().toString().equals(text) && nth-- == 0) {
				tap(l);
				return;
			}
		if (fieldsOf(Actor.class).contains(text)) tap((Actor) field(screen(), text));
		else throw new AssertionError("no \"" + text + "\" on " + describe());
	}

	private void tap(Actor a) {
		Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		a.getStage().stageToScreenCoordinates(v);
		tap(v.x, v.y);
	}

	/** A touch and release at screen pixels (y down), then frames until the next screen is up. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		for (int i = 0; i < 4; i++) frame();
	}

	public void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		View view = graphics.getView();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses (down) or lets go of a key, a frame each. */
	public void key(int keycode, boolean down) {
		app.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keycode));
		frame();
	}

	public void back() {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame();
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		for (int i = 0; i < 4; i++) frame();
	}

	/** Android's onPause: the GL thread's part runs while the main thread waits for it. */
	public void pause() {
		withGLThread(() -> controller.pause());
		paused = true;
	}

	public void resume() {
		controller.resume();
		paused = false;
		frame();
	}

	/** Finishes and destroys the activity (the game's dispose runs). */
	public void finish() {
		if (!app.isFinishing()) app.finish();
		shadowOf(Looper.getMainLooper()).idle();
		if (app.isDestroyed()) return;
		if (!paused) pause();
		withGLThread(() -> controller.stop().destroy());
	}

	/** Finishes the app and starts it again on the same storage. */
	public void restart() {
		finish();
		start();
	}

	/** The intent of the last activity the app started, or null. */
	public Intent startedActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	public boolean isFinishing() {
		return app.isFinishing();
	}

	/** Runs a life-cycle call that waits for the GL thread, drawing its frames meanwhile. */
	private void withGLThread(Runnable blocking) {
		final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		Thread gl = new Thread(() -> {
			while (!done.get()) {
				if (field(graphics, "pause").equals(true) || field(graphics, "destroy").equals(true))
					graphics.onDrawFrame(GL);
				Thread.yield();
			}
		});
		gl.start();
		try {
			blocking.run();
		} finally {
			done.set(true);
		}
		try {
			gl.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				return field(o, c.getDeclaredField(name));
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		throw new AssertionError("no field " + name + " in " + o.getClass());
	}

	private static Object field(Object o, Field f) {
		try {
			f.setAccessible(true);
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object staticField(String cls, String name) {
		try {
			Field f = Class.forName(cls).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static void resetStatic(String cls, String name, Object value) {
		try {
			Field f = Class.forName(cls).getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
