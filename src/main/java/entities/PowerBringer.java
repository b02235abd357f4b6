/*
 * A triggerable dynamic body that stays hidden and still until trigger() runs. It then sinks at 2
 * units per second, showing a halo, an icon and a particle effect. When its fixture first begins
 * ground contact, the ground handler sets finished, which stops and hides it and makes the
 * particle remove checker report true. The next update hands a spawn point to the upgrade spawner
 * once. The flags active and finished are shared by trigger, the contact handler, update and the
 * representation.
 */
package entities;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;
import entities.trigger.ITriggerable;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureEntityContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import utils.Constants;
import utils.DrawUtils;
import utils.SpriteSheet;
import utils.TextureLoader;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class PowerBringer extends Entity implements ITriggerable {
	
	/**
	 * Each flag only goes from false to true: active in trigger(), finished in the ground contact
	 * handler.
	 */
	boolean active = false, finished = false;
	private ParticleEffect pe = null;
	private final long id;
	private UpgradeSpawner us;
	private final ParticleManager pm;
	private final BeginEndContactHandler touchCH;
	
	public PowerBringer(Vector2 position, long id, UpgradeSpawner us, ParticleManager pm, Simulator s) {
		super(position, 1.25f, 1.25f, s);
		
		this.id = id;
		this.us = us;
		this.pm = pm;
		
		representation = new PowerBringerRepresentation();
		
		Fixture main = createPolygonFixture(body, size, 1.25f, 1.25f,
				3,
				7, true);
		touchCH = s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {
			
			@Override
			public boolean removeMe() {
				return false;
			}
		});
		
		// This handler does not check active, so a ground contact before trigger() also sets
		// finished and leads to the spawn.
		s.getContactListener().addHandler(new FixtureGroundContactHandler(main) {
			
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				super.onBegin(c, a, b);
				if(!finished)
					finished = true;
			}
			
			@Override
			public boolean removeMe() {
				return false;
			}
		});
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
	}
	
	private class PowerBringerRepresentation extends Representation {
		
		/**
		 * The icon is the 10×10 region at (0, 40) of the packed upgrades texture.
		 */
		private final TextureRegion main = new TextureRegion(TextureLoader.loadPacked("entities", "upgrades"), 0, 40, 10, 10);
		
		private final SpriteSheet halo = new SpriteSheet("entities", "powerBringerHalo",
				1,
				new int[] {2},
				new float[] {0.15F},
				new boolean[] {true},
				31, 31);
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			// Nothing is drawn before trigger() or after landing.
			if(active && !finished) {
				Vector2 pp = getPixelPositionTMP(position, 0, 0, false);
				
				halo.draw(sb, pp.x + 4, pp.y + 5);
				
				DrawUtils.draw(sb, main, pp.x, pp.y);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			halo.update(dTime);
		}
		
		@Override
		public void recreate() {}
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("powerBringer");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("id", XMLUtils.serializeLong(id));
		appendTo.appendChild(e);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// Velocity is overwritten every step, so the body holds still before trigger, falls at a
		// constant 2 units per second while active, and stops after landing.
		if(active && !finished)
			body.setLinearVelocity(0, -2);
		else
			body.setLinearVelocity(0, 0);
		
		// Clearing us right after the call limits the spawn to one, placed 0.6 to the right of the
		// body.
		if(finished && us != null) {
			us.spawn(new Vector2(position.x + 0.6F, position.y));
			us = null;
		}
		
		// Converts meters to pixels so the particle effect follows the body, shifted 4 px on each
		// axis.
		if(pe != null)
			pe.setPosition(position.x * Constants.PIXEL_PER_METER + 4, position.y * Constants.PIXEL_PER_METER + 4);
	}
	
	public interface UpgradeSpawner {
		void spawn(Vector2 position);
	}
	
	@Override
	public void trigger() {
		// Later triggers are ignored once active, so only one particle effect is ever added.
		if(!active) {
			active = true;
			
			Vector2 pp = new Vector2(position);
			// A copy is used so that raising the emitter by 0.5 leaves the body's position
			// unchanged.
			pp.y += 0.5f;
			ParticleManager.RemoveChecker rc = new ParticleManager.RemoveChecker() {
				
				@Override
				public boolean shouldRemove() {
					// The particle manager polls this, so the effect goes away once the bringer
					// lands.
					return finished;
				}
			};
			pe = pm.add("powerBringer", pp.x, pp.y, rc, null);
		}
	}

	@Override
	public long getID() {
		return id;
	}

	public static PowerBringer parse(IAttributesWrapper atts,  ParticleManager pm,  UpgradeSpawner us, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);

		// When the id is absent, 0 is passed as the fallback.
		long id = XMLUtils.parseLong(atts, "id", true, 0);

		return new PowerBringer(position, id, us, pm, s);
	}
}
