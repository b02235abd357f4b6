/*
 * Keeps an orthographic view in pixel space that eases toward a target point, which registered
 * points of interest can bend. setCenter and move set that target from world units. update blends
 * the points into one target and moves the view with a dead zone and quadratic speed. It can clamp
 * the view to the setRegion box, and it refreshes both the pixel matrix and a world-unit matrix
 * for physics drawing. resize derives the zoom factor and the world-unit view size, and replaces
 * the underlying camera objects.
 */
package camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

import utils.Constants;
import utils.Debug;
import utils.DrawUtils;
import utils.TextureLoader;

import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

/**
 * Follows a target point ("center") and eases toward it. Points of interest can pull the target,
 * and the view can be clamped to a region. World units become pixels by multiplying by
 * PIXEL_PER_METER.
 */
public class Camera {
	// Debug
	private final Texture dot = TextureLoader.load("dot.png");

	/**
	 * Region corners in world units; clamp treats topLeft.y as the upper and bottomRight.y as the
	 * lower bound, so y grows upward.
	 */
	private final Vector2 bottomRight = new Vector2();
	private OrthographicCamera camera = new OrthographicCamera(
			Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	/**
	 * Target point in pixels, not world units; setCenter and move scale their arguments by
	 * PIXEL_PER_METER.
	 */
	private final Vector2 center = new Vector2();
	private OrthographicCamera defaultCamera = new OrthographicCamera(
			Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	private final Matrix4 physicsCombinedMatrix = new Matrix4();
	private final Vector2 topLeft = new Vector2();
	private int zoomfactor = 1;

	private final Vector2 sizeSI = new Vector2();

	private List<POI> poi = new ArrayList<POI>();

	public void draw(final SpriteBatch sb) {
		if (Debug.SHOW_ENTITY_GUIDES) {
			for (final POI p : poi) {
				// s is in pixels and does not scale with PIXEL_PER_METER; pushers are drawn half
				// as wide as attractors.
				final float s = p.weight / 3;
				if (p.type == POIType.Attractor) {
					DrawUtils.drawStretched(sb, dot, p.pos.x * Constants.PIXEL_PER_METER - s / 2, p.pos.y
							* Constants.PIXEL_PER_METER - s / 2, s, s);
				} else {
					DrawUtils.drawStretched(sb, dot, p.pos.x * Constants.PIXEL_PER_METER - s / 2, p.pos.y
							* Constants.PIXEL_PER_METER - s / 2, s / 2, s);
				}
			}
		}
	}

	public void addPOI(final Vector2 pos, final float weight, final POIType type) {
		poi.add(new POI(pos, weight, type));
	}

	private void clamp() {
		// Half the visible width in pixels; getWidth returns an int, so the division is integer,
		// e.g. 1280 / 2 / 3 gives 213.
		final float dx = Gdx.graphics.getWidth() / 2 / zoomfactor;
		final float dy = Gdx.graphics.getHeight() / 2 / zoomfactor;
		// Keeps the view edge one pixel inside the region; max applies the lower bound first and
		// min the upper bound last, so a region smaller than the view ends at its upper limit.
		camera.position.x =
			Math.min(bottomRight.x * Constants.PIXEL_PER_METER - dx - 1,
				Math.max(camera.position.x, topLeft.x * Constants.PIXEL_PER_METER + dx + 1));
		camera.position.y =
			Math.min(topLeft.y * Constants.PIXEL_PER_METER - dy - 1,
				Math.max(camera.position.y, bottomRight.y * Constants.PIXEL_PER_METER + dy + 1));
	}

	/**
	 * Returns the matrix of the current OrthographicCamera; resize replaces that camera, so a
	 * reference kept across a resize no longer follows the view.
	 */
	public Matrix4 getCombinedMatrix() {
		return camera.combined;
	}

	public Matrix4 getDefaultProjectionMatrix() {
		return defaultCamera.projection;
	}

	public Matrix4 getPhysicsCombinedMatrix() {
		return physicsCombinedMatrix;
	}

	public Vector3 getPosition() {
		return camera.position;
	}

	public int getZoomfactor() {
		return zoomfactor;
	}

	/**
	 * Shifts the target and snaps the view to it at once, skipping the easing in update.
	 */
	public void move(final float dx, final float dy) {
		center.x += dx * Constants.PIXEL_PER_METER;
		center.y += dy * Constants.PIXEL_PER_METER;
		camera.position.x = center.x;
		camera.position.y = center.y;
	}

	public void resize(final int width, final int height) {
		// Uses the screen diagonal from Gdx.graphics, not the arguments: 800x600 gives 1000, and 3
		// * 1000 / 933 rounds to 3.
		final float screenSize =
			(float) Math.sqrt(Gdx.graphics.getWidth() * Gdx.graphics.getWidth()
				+ Gdx.graphics.getHeight() * Gdx.graphics.getHeight());
		zoomfactor = (Debug.NO_ZOOM ? 1 : Math.max(1, Math.round(3 * (screenSize / 933))));
		final float oldX = getPosition().x;
		final float oldY = getPosition().y;
		// The new camera takes the current screen size; the old position is copied over and
		// clamped whatever flag update uses.
		camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.zoom = 1f / zoomfactor;
		camera.position.x = oldX;
		camera.position.y = oldY;
		clamp();
		camera.update();
		defaultCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		sizeSI.set(Gdx.graphics.getWidth() / (float) Constants.PIXEL_PER_METER / zoomfactor,
			Gdx.graphics.getHeight() / (float) Constants.PIXEL_PER_METER / zoomfactor);
	}

	/**
	 * With instantly false only the target moves and update eases the view toward it.
	 */
	public void setCenter(final Vector2 c, final boolean instantly) {
		center.set(c.x * Constants.PIXEL_PER_METER, c.y * Constants.PIXEL_PER_METER);
		if (instantly) {
			camera.position.x = center.x;
			camera.position.y = center.y;
		}
	}

	public void setRegion(final Vector2 topLeft, final Vector2 bottomRight) {
		this.topLeft.set(topLeft);
		this.bottomRight.set(bottomRight);
	}

	public void setZoom_(final int zoom) {
		zoomfactor = zoom;
		camera.zoom = 1f / zoomfactor;
		camera.update();
	}

	public Vector2 getSizeSI() {
		return sizeSI;
	}

	public void update(final float dTime, final boolean clamp) {
		final float cx = center.x;
		final float cy = center.y;
		float tmpX = 0;
		float tmpY = 0;
		int numPOI = 0;

		final int poiCount = poi.size();

		// Each POI in range proposes a target and the proposals are averaged below. d is distance
		// over radius (weight in world units), so a center half a radius from an attractor gives d
		// = 0.5 and a target midway between them.
		for (int i = 0; i < poiCount; i++) {
			final POI p = poi.get(i);
			final float poiDx = cx - p.pos.x * Constants.PIXEL_PER_METER;
			final float poiDy = cy - p.pos.y * Constants.PIXEL_PER_METER;
			float d = poiDx * poiDx + poiDy * poiDy;
			if (p.type == POIType.Attractor) {
				if (d < p.weight * p.weight * Constants.PIXEL_PER_METER * Constants.PIXEL_PER_METER) {
					d = (float) Math.sqrt(d / (p.weight * p.weight * Constants.PIXEL_PER_METER * Constants.PIXEL_PER_METER));
					tmpX += (cx * d + p.pos.x * Constants.PIXEL_PER_METER * (1 - d));
					tmpY += (cy * d + p.pos.y * Constants.PIXEL_PER_METER * (1 - d));
					numPOI++;
				}
			} else if (p.type == POIType.PusherUp) {
				if (p.pos.y * Constants.PIXEL_PER_METER > cy && d < p.weight * p.weight * Constants.PIXEL_PER_METER * Constants.PIXEL_PER_METER) {
					d = (float) Math.sqrt(d / (p.weight * p.weight * Constants.PIXEL_PER_METER * Constants.PIXEL_PER_METER));
					tmpX += (cx);
					tmpY += (cy * d + p.pos.y * Constants.PIXEL_PER_METER * (1 - d));
					numPOI++;
				}
			} else if (p.type == POIType.PusherDown) {
				if (p.pos.y * Constants.PIXEL_PER_METER < cy && d < p.weight * p.weight * Constants.PIXEL_PER_METER * Constants.PIXEL_PER_METER) {
					d = (float) Math.sqrt(d / (p.weight * p.weight * Constants.PIXEL_PER_METER * Constants.PIXEL_PER_METER));
					tmpX += (cx);
					tmpY += (cy * d + p.pos.y * Constants.PIXEL_PER_METER * (1 - d));
					numPOI++;
				}
			}
		}

		if (numPOI > 0) {
			tmpX /= numPOI;
			tmpY /= numPOI;
		} else {
			tmpX = center.x;
			tmpY = center.y;
		}

		// Dead zone: the first 40 pixels of horizontal and 30 of vertical offset cause no
		// movement; the direction below still uses the full offset.
		float dx =
			Math.max(0, Math.abs(tmpX - (camera.position.x)) - 40);
		float dy =
			Math.max(0, Math.abs(tmpY - (camera.position.y)) - 30);
		float l = (float) Math.sqrt(dx * dx + dy * dy);
		float dir = (float) Math.atan2(tmpY - camera.position.y, tmpX - camera.position.x);
		if (l > 3.1f) {
			// Speed grows with the square of the remaining distance but never exceeds it: l = 100,
			// dTime = 0.016 gives min(100, 64) = 64 pixels, while l = 10 gives 0.64.
			l = Math.min(l, l * l * dTime * 0.4f);
			camera.position.x += Math.cos(dir) * l;
			camera.position.y += Math.sin(dir) * l;
		}

		if (clamp) {
			clamp();
		}
		camera.update();

		physicsCombinedMatrix.set(camera.combined);
		// Same view scaled by PIXEL_PER_METER so physics code can draw in world units.
		physicsCombinedMatrix.scale(Constants.PIXEL_PER_METER, Constants.PIXEL_PER_METER, 1);
	}

	public void serialize(final IDocumentWrapper doc, final IElementWrapper root) {
		for (final POI p : poi) {
			final IElementWrapper e = doc.createElement("poi");
			e.setAttribute("position", XMLUtils.serializeVector(p.pos));
			e.setAttribute("weight", XMLUtils.serializeFloat(p.weight));
			e.setAttribute("type", XMLUtils.serializeEnum(p.type));
			root.appendChild(e);
		}
	}

	public enum POIType {
		Attractor, PusherUp, PusherDown
	}

	private class POI {
		private final Vector2 pos = new Vector2();
		private final float weight;
		private final POIType type;

		public POI(final Vector2 pos, final float weight, final POIType type) {
			this.pos.set(pos);
			this.weight = weight;
			this.type = type;
		}
	}
}
