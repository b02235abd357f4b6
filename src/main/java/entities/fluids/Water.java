/*
 * Defines a water pool with buoyancy 5 and speed multiplier 1 that reacts to things crossing its
 * surface. Its overrides of the splash hooks start a splash animation at the given x on the
 * surface and play a sound; only entering also emits water particles. The representation holds
 * four reusable splash slots, filled in round-robin order, which update() advances and deactivates
 * when their animation ends. serialize and parse round-trip just position and size.
 */
package entities.fluids;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.Vector;

import music.MusicManager;

import particles.ParticleManager;

import physics.Simulator;

import utils.Constants;
import utils.SpriteSheet;
import utils.TextureLoader;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Water extends Fluid {
	private final ParticleManager pm;
	public Water(Fluid parent, Vector2 position, Vector2 size, ParticleManager pm, Simulator simulator) {
		super(parent, position, size, 5, 1, simulator);
		representation = new WaterRepresentation();
		this.pm = pm;
	}
	
	@Override
	public void addEnteringSplash(float x) {
		// The cast holds because the constructor always installs a WaterRepresentation.
		WaterRepresentation r = (WaterRepresentation) representation;
		r.addSplash(x, surfaceY);
		// Particles start at the crossing point on the surface.
		pm.add("water", x, surfaceY);
		MusicManager.playOmnipresentSound("hero_splash.ogg", 1f);
	}
	
	@Override
	public void addLeavingSplash(float x) {
		WaterRepresentation r = (WaterRepresentation) representation;
		r.addSplash(x, surfaceY);
		MusicManager.playOmnipresentSound("hero_splash.ogg", 1f);
	}
	
	
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("water");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("size", XMLUtils.serializeVector(size));
		appendTo.appendChild(e);
	}	
	
	public static Water parse(Fluid parent, IAttributesWrapper atts, ParticleManager pm, Simulator simulator) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		Vector2 size = XMLUtils.parseVector(atts, "size", true);
		return new Water(parent, position, size, pm, simulator);
	}
	
	
	
	private class WaterRepresentation extends FluidRepresentation {

		private static final int MAX_SPLASHES = 4;
		private final Vector<Splash> splashes = new Vector<Splash>();
		/**
		 * Index of the slot the next splash overwrites.
		 */
		private int curSplash = 0;
		public WaterRepresentation() {
			super(
				new TextureRegion(TextureLoader.loadPacked("entities", "water"), 2, 1, 6, 6),
				new TextureRegion(TextureLoader.loadPacked("entities", "water"), 0, 8, 8, 8)
			);
			for(int i = 0; i < MAX_SPLASHES; i++) splashes.add(new Splash());
		}
		
		public void addSplash(float x, float y) {
			// Slots are reused in order whether or not they are still playing: after four splashes
			// curSplash wraps to 0 and the fifth restarts slot 0.
			Splash next = splashes.get(curSplash);
			next.activate(x, y);
			curSplash++;
			if(curSplash == MAX_SPLASHES) curSplash = 0;
		}
		
		@Override public void draw(SpriteBatch sb) {
			super.draw(sb);
			
			for(int i = 0; i < MAX_SPLASHES; i++) {
				Splash entry = splashes.get(i);
				// Converts meters to whole pixels at draw time and adds 2 pixels to y.
				if(entry.active) entry.splash.draw(sb, Math.round(entry.x * Constants.PIXEL_PER_METER), Math.round(entry.y * Constants.PIXEL_PER_METER + 2));
			}
		}
		
		@Override public void update(float dTime) {
			super.update(dTime);
			for(int i = 0; i < MAX_SPLASHES; i++) {
				Splash entry = splashes.get(i);
				if(entry.active) {
					entry.splash.update(dTime);
					// Once its animation ends the slot stops drawing until addSplash picks it
					// again.
					if(entry.splash.isAnimationFinished()) entry.active = false;
				}
			}
		}
		
		public class Splash {
			public float x, y;
			/**
			 * activate plays animation 2, whose entries in these arrays are 6 and 0.08.
			 */
			public final SpriteSheet splash = new SpriteSheet("entities", "water", 3, new int[] {1, 1, 6}, new float[] {1f, 1f, 0.08f}, new boolean[3], 15, 8);
			public boolean active = false;
			public void activate(float x, float y) {
				this.x = x; this.y = y;
				// Switches to the splash animation and rewinds it, so a reused slot restarts from
				// its first frame.
				splash.setAnimation(2);
				splash.setFrame(0);
				active = true;
			}
		}
	}
}
