/*
 * Collectible coin backed by a static sensor body and identified by a numeric id. Its collected
 * flag starts from whether the id is in the set passed to parse. collect sets the flag once and
 * also spawns a coin particle effect, and the representation switches its animation on that flag.
 * Coins never report dead, so they stay in the world after collection and can be hibernated.
 */
package entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.Set;

import particles.ParticleManager;

import physics.Simulator;

import utils.SpriteSheet;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Coin extends Entity {
	private boolean collected = false;
	private final long id;
	private final ParticleManager pm;

	public Coin(Vector2 position, long id, boolean collected, ParticleManager pm, Simulator s) {
		super(position, 0.6f, 1.2f, s);
		this.representation = new CoinRepresentation();
		this.collected = collected;
		this.id = id;
		// Sensor box matching the 0.6 by 1.2 visual size, with category bit 2 and mask bit 1; the
		// body itself was already built by the Entity constructor through createBody.
		createPolygonFixture(body, size, 80.0f, 1.0f, 2, 1, true);
		this.pm = pm;
	}

	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.StaticBody, this);
	}

	public void collect() {
		// Idempotent: repeated calls neither re-flag the coin nor spawn more particles, and a null
		// particle manager just skips the effect.
		if (!collected) {
			this.collected = true;
			if (pm != null) {
				pm.add("coin", position.x, position.y);
			}
		}
	}

	public int getZ() {
		return 8;
	}

	public long getID() {
		return this.id;
	}

	public boolean isDead() {
		return false;
	}

	public boolean isCollected() {
		return collected;
	}

	public boolean canHibernate() {
		return true;
	}

	/**
	 * Only position and id are written; collected state is carried separately by the id set that
	 * is given to parse.
	 */
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		final IElementWrapper e = d.createElement("coin");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("id", XMLUtils.serializeLong(id));
		appendTo.appendChild(e);
	}

	public static Coin parse(IAttributesWrapper atts, Set<Long> collectedCoins, ParticleManager pm, Simulator s) {
		final Vector2 position = XMLUtils.parseVector(atts, "position", true);
		final long id = XMLUtils.parseLong(atts, "id", true, 0l);
		return new Coin(position, id, collectedCoins.contains(id), pm, s);
	}

	private class CoinRepresentation extends Representation {
		private final SpriteSheet main = new SpriteSheet("entities", "coin", 2, new int[] {1, 1}, new float[] {1.0f, 1.0f}, new boolean[] {true, true}, 8, 8);

		public void draw(SpriteBatch sb) {
			super.draw(sb);
			final Vector2 pp = getPixelPositionTMP(position, 0.5f, 0.5f, true);
			main.draw(sb, pp);
		}

		public void update(float dTime) {
			super.update(dTime);
			this.main.update(dTime);
			// Uses animation 1 while collected and 0 otherwise, rechecked every frame.
			this.main.setAnimation(collected ? 1 : 0);
		}
	}

	public interface CoinCollected {
		public void collected(long id);
	}
}
