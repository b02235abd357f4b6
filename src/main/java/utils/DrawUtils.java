/*
 * Static helpers that draw textures, regions and text through a libGDX SpriteBatch, and capture
 * the GL framebuffer as a PNG. The flip overloads change the passed TextureRegion in place, so its
 * flip state stays in the shared region until a later call sets it again. saveScreenshot reads the
 * whole window with getScreenshot, encodes it with PNG.toPNG and writes it to external storage.
 */
package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DrawUtils {
	public static void draw(SpriteBatch sb, Texture t, float px, float py) {
		sb.draw(t, px, py);
	}

	public static void draw(SpriteBatch sb, TextureRegion t, float px, float py) {
		sb.draw(t, px, py);
	}

	public static void draw(SpriteBatch sb, TextureRegion t, float px, float py, float width, float height) {
		sb.draw(t, px, py, width, height);
	}

	public static void draw(SpriteBatch sb, TextureRegion t, float px, float py, boolean flipH) {
		// U2 greater than U means the region is not flipped horizontally; flipping only when the
		// current state differs from the request makes the call repeatable, e.g. two calls with
		// flipH true leave it flipped once.
		if (flipH && t.getU2() > t.getU()) {
			t.flip(true, false);
		} else if (!flipH && t.getU() > t.getU2()) {
			t.flip(true, false);
		}

		sb.draw(t, px, py);
	}

	public static void draw(SpriteBatch sb, TextureRegion t, float px, float py, boolean flipH, boolean flipV) {
		if (flipH && t.getU2() > t.getU()) {
			t.flip(true, false);
		} else if (!flipH && t.getU() > t.getU2()) {
			t.flip(true, false);
		}

		// The vertical axis is checked the same way with V and V2, independently of the horizontal
		// one.
		if (flipV && t.getV2() > t.getV()) {
			t.flip(false, true);
		} else if (!flipV && t.getV() > t.getV2()) {
			t.flip(false, true);
		}
		sb.draw(t, px, py);
	}

	public static void drawStretched(SpriteBatch sb, Texture t, float px, float py, float width, float height) {
		// The full source rectangle from 0,0 to the texture's width and height is scaled into
		// width by height, with no flipping.
		sb.draw(t, px, py, width, height, 0, 0, t.getWidth(), t.getHeight(), false, false);
	}

	public static void drawStretched(SpriteBatch sb, TextureRegion t, float px, float py, float width, float height) {
		sb.draw(t, px, py, width, height);
	}

	public static void draw(SpriteBatch sb, TextureRegion t, float x, float y, float direction) {
		// Rotates about the region's centre at scale 1; direction is taken in radians and turned
		// into degrees, e.g. pi/2 becomes 90.
		sb.draw(t, x, y, t.getRegionWidth() / 2, t.getRegionHeight() / 2, t.getRegionWidth(), t.getRegionHeight(), 1, 1, direction * 180 / (float) Math.PI);

	}

	public static void drawText(SpriteBatch sb, BitmapFont f, StringBuilder s, float x, float y, BitmapFont.HAlignment align) {
		f.drawMultiLine(sb, s, x, y, 0, align);
		// The builder is emptied after drawing, so callers can reuse one builder every frame, such
		// as the one from SB.i().get().
		s.setLength(0);
	}

	public static void drawText(SpriteBatch sb, BitmapFont f, String s, float x, float y, BitmapFont.HAlignment align) {
		f.drawMultiLine(sb, s, x, y, 0, align);
	}

	public static void saveScreenshot(String name) {
		// Captures the full window from 0,0 with rows flipped, because GL returns the bottom row
		// first.
		Pixmap pixmap = DrawUtils.getScreenshot(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

		byte[] bytes;
		try {
			bytes = PNG.toPNG(pixmap);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			// The pixmap is disposed whether encoding succeeds or throws; on failure the trace is
			// printed and no file is written.
			pixmap.dispose();
		}
		FileHandle file = Gdx.files.external(name + ".png");
		// Passing false overwrites any existing file of that name instead of appending.
		file.writeBytes(bytes, false);
	}

	public static Pixmap getScreenshot(int x, int y, int w, int h, boolean flipY) {
		// Pack alignment 1 keeps rows tightly packed, so each row is exactly w*4 bytes with no
		// padding, matching the row offsets used below.
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

		final Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		ByteBuffer pixels = pixmap.getPixels();
		// Fills the pixmap's own buffer with RGBA bytes, bottom row first as GL reads them.
		Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);

		final int numBytes = w * h * 4;
		byte[] lines = new byte[numBytes];
		if (flipY) {
			final int numBytesPerLine = w * 4;
			for (int i = 0; i < h; i++) {
				((Buffer) pixels).position((h - i - 1) * numBytesPerLine);
				pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
			}
			((Buffer) pixels).clear();
			pixels.put(lines);
		} else {
			((Buffer) pixels).clear();
			// Without flipping the bytes are only copied into lines, and the pixmap keeps GL's
			// bottom-up row order.
			pixels.get(lines);
		}

		return pixmap;
	}
}
