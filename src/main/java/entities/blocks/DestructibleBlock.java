/*
 * A dynamic block that loses health through hurt() and counts as dead once health is 0 or less;
 * glass starts at 1 and stone at 2. When health runs out, a new filter removes all of its
 * collisions. destroy(), unless silent, scatters one particle effect per whole-meter cell and
 * plays a sound chosen by type. The type also picks the look: a stretched nine-patch for glass, a
 * tiled nine-patch for stone. update() clears horizontal velocity every step, so only vertical
 * motion survives.
 */
package entities.blocks;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.enemies.IVulnerable;

import music.MusicManager;

import particles.ParticleManager;

import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.Constants;
import utils.TextureLoader;
import utils.TiledNinePatch;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class DestructibleBlock extends Entity implements IVulnerable{
	
	private class GlassDestructibleBlockRepresentation extends Representation {

		private final NinePatch m = new NinePatch(TextureLoader.loadPacked("entities", "destructibleBlock"), 2, 2, 2, 2);
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);

			// The nine-patch is stretched over the block's full pixel size, centred on its
			// position.
			final float pixelWidth = size.x * Constants.PIXEL_PER_METER,
					pixelHeight = size.y * Constants.PIXEL_PER_METER;
			final Vector2 pp = getPixelPositionTMP(position, 0, 0, true);
			m.draw(sb, pp.x - pixelWidth / 2, pp.y - pixelHeight / 2, pixelWidth, pixelHeight);
		}
	}
	
	private class StoneDestructibleBlockRepresentation extends Representation {

		/**
		 * The pixel size is set once, at construction, two pixels larger than the body on each
		 * axis.
		 */
		private final TiledNinePatch m = new TiledNinePatch(TextureLoader.loadPacked("entities", "destructibleBlock2"), 9, 9, (int)(size.x * Constants.PIXEL_PER_METER + 2), (int)(size.y * Constants.PIXEL_PER_METER + 2));
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);

			final Vector2 pp = getPixelPositionTMP(position, 0, 0, true);
			m.draw(sb, pp);
		}
	}
	
	private final Type type;
	private final Fixture main;
	private float health;
	private final ParticleManager pm;
	
	public DestructibleBlock(Vector2 position, Vector2 size, Type type, ParticleManager pm, Simulator s) {
		super(position, size.x, size.y, s);
		
		this.type = type;
		representation = type == Type.Glass ? new GlassDestructibleBlockRepresentation() : new StoneDestructibleBlockRepresentation();
		
		// The fixture is 0.02 smaller than the entity on each axis. Its user data is set to the
		// block itself.
		main = createPolygonFixture(body, size.x - 0.02f, size.y - 0.02f, new Vector2(), 9999, 999, 2, 7, false);
		main.setUserData(this);
		
		// A single hurt(1) breaks glass; stone needs hurt(1) twice, or one hit of 2 or more.
		health = type == Type.Glass ? 1 : 2;
		
		this.pm = pm;
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, new GroundUserData() {
			
			@Override
			public boolean isSolidGround() {
				return false;
			}
			
			@Override
			public float getOffsetX() {
				return 0;
			}
		});
	}
	
	@Override
	public void destroy(Simulator s, boolean silent) {
		super.destroy(s, silent);
		
		if (!silent) {
			final String particles = type == Type.Glass ? "destructibleBlock" : "destructibleStoneBlock";
			
			if (pm != null)
				for (int i = 0; i < size.x; i++)
					for (int j = 0; j < size.y; j++)
						pm.add(particles, position.x - size.x / 2 + i + 0.5F, position.y - size.y / 2 + j + 0.5F);

			if (type == Type.Glass)
				MusicManager.playSound("destructibleBlock.ogg", 0.3F, position);
			else
				MusicManager.playSound("destructibleStoneBlock.ogg", 0.2F, position);
		}
	}

	@Override
	public boolean isDead() {
		return health <= 0;
	}
	
	@Override
	public void hurt(float amount) {
		health -= amount;
		
		// Every hit at or below zero health installs the same no-collision filter again.
		if(health <= 0) {
			final Filter f = new Filter();
			f.categoryBits = 2;
			f.maskBits = 0;
			main.setFilterData(f);
		}
	}

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("destructibleBlock");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("size", XMLUtils.serializeVector(size));
		e.setAttribute("type", XMLUtils.serializeEnum(type));
		appendTo.appendChild(e);
	}

	public static DestructibleBlock parse(IAttributesWrapper atts, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true),
				size = XMLUtils.parseVector(atts, "size", true);
		
		// When no type is given, Glass is passed as the fallback.
		Type type = XMLUtils.parseEnum(Type.class, atts, "type", false, Type.Glass);
		
		return new DestructibleBlock(position, size, type, pm, s);
	}

	public enum Type {
		Glass, Stone;
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		// Keeps vertical velocity and zeroes horizontal velocity, so the block falls but cannot be
		// pushed sideways.
		body.setLinearVelocity(0, body.getLinearVelocity().y);
	}
	
	@Override
	public boolean canHibernate() {
		return true;
	}
}
