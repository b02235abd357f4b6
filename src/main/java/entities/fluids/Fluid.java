/*
 * Base for static fluid volumes: it builds a static body with one polygon fixture covering the
 * volume and tags that fixture with FluidData. Any code holding the fixture can read the surface
 * height, buoyancy, speed multiplier and owning fluid from it. surfaceY is fixed at construction
 * as the top edge, and subclasses supply their own representation and serialization.
 * FluidRepresentation draws a stretched body texture and an optional surface strip from the shared
 * position and size.
 */
package entities.fluids;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

import physics.Simulator;

import utils.Constants;
import utils.DrawUtils;

public abstract class Fluid extends Entity {
	protected final Vector2 position = new Vector2();
	protected final float surfaceY;
	
	public Fluid(Fluid parent, Vector2 position, Vector2 size, float buoyancy, float speedMultiplier, Simulator simulator) {
		// The entity itself gets a zero position; the fixture is placed at the real position and
		// the fluid keeps its own copy in the position field.
		super(parent, new Vector2(), size.x, size.y, simulator);
		
		// Basic fixture with data saying what should be the buoyancy of the entity in this
		Fixture main = createPolygonFixture(body, size.x, size.y, position, 80, 1f, 2, 1, true);
		this.position.set(position);
		// Top edge of the volume: a fluid centered at y=3 with height 2 has surfaceY 4.
		this.surfaceY = position.y + size.y / 2;
		main.setUserData(new FluidData(surfaceY, buoyancy, speedMultiplier, this));
	}
	
	
	@Override protected Body createBody(Vector2 position, Simulator simulator) {return createBody(simulator, position, BodyDef.BodyType.StaticBody, this);}
	@Override public int getZ() {return 10;}
	@Override public boolean isDead() {return false;}
	/**
	 * Returns the live field, not a copy, so a caller that changes it moves the fluid.
	 */
	@Override public final Vector2 getPosition() {return position;}
	@Override public void move_(float dx, float dy) {
		position.x += dx;
		position.y += dy;
	}	
	
	
	/**
	 * Splash hooks do nothing here; Water overrides both.
	 */
	public void addEnteringSplash(float x) {}
	public void addLeavingSplash(float x) {}
	
	protected class FluidRepresentation extends Representation {
		private final TextureRegion main;
		private final TextureRegion surface;
		public FluidRepresentation(TextureRegion main, TextureRegion surface) {
			this.main = main;
			this.surface = surface;
		}
		
		@Override public void draw(SpriteBatch sb) {
			super.draw(sb);
			// Offsets by half the size in pixels so pp is the bottom-left corner of the volume.
			Vector2 pp = getPixelPositionTMP(position, -size.x/2 * Constants.PIXEL_PER_METER, -size.y/2 * Constants.PIXEL_PER_METER, true);
			DrawUtils.drawStretched(sb, main, pp.x, pp.y, .01f + Math.round(size.x * Constants.PIXEL_PER_METER), Math.round(size.y * Constants.PIXEL_PER_METER));
			// The surface strip is 8 pixels tall and starts one pixel below the rounded surface
			// height.
			if(surface != null) DrawUtils.drawStretched(sb, surface, pp.x, Math.round(surfaceY * Constants.PIXEL_PER_METER) - 1, size.x * Constants.PIXEL_PER_METER, 8);
		}
	}
	
	
	/**
	 * Carried as fixture user data; every field is fixed when the fluid is built.
	 */
	public class FluidData {
		public final float surfaceY;
		public final float buoyancy;
		public final Fluid fluid;
		public final float speedMultiplier;
		public FluidData(float surfaceY, float buoyancy, float speedMultiplier, Fluid fluid) {
			this.surfaceY = surfaceY;
			this.buoyancy = buoyancy;
			this.fluid = fluid;
			this.speedMultiplier = speedMultiplier;
		}
	}
}
