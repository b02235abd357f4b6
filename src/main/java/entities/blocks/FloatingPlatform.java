/*
 * Drives a kinematic platform that either shuttles between two stops on one axis or circles a
 * center point, and a trigger can switch it on and off. In linear mode endA and endB are the two
 * stops on x (horizontal) or y. In circular mode they are the x and y of the center, and
 * horizontal only sets the turning direction. Each update sets the body's velocity from these
 * ends, the wait timer and the active flag. In linear mode it also switches a thin top floor
 * fixture between solid and pass-through, based on a Hero sensor above it. parse and serialize use
 * the same attribute set.
 */
package entities.blocks;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;
import entities.trigger.ITriggerable;

import music.MusicManager;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureEntityContactHandler;
import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.Constants;
import utils.Debug;
import utils.DrawUtils;
import utils.IDGenerator;
import utils.TextureLoader;
import utils.Timer;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class FloatingPlatform extends Entity implements ITriggerable {
	private boolean movingTowardA = true;
	
	private final Filter solidFilter = new Filter();
	private final Filter passThroughFilter = new Filter();

	private final Timer waitTimer;
	private final float waitTime;
	
	private final ParticleManager pm;
	private final long id;
	private boolean active;
	private final boolean circular;
	/**
	 * Radius for circular mode, zero otherwise; dir below is the platform's current angle in
	 * radians around the center.
	 */
	private final float distToCenter;
	private float dir;
	
	private final Fixture floor;
	private float endA;
	private float endB;
	private final boolean horizontal;
	
	private final BeginEndContactHandler floorSensorCH;
	
	public FloatingPlatform(long id, Vector2 position, boolean horizontal, float endA, float endB, boolean circular, Vector2 size, boolean active, float waitTime, ParticleManager pm, Simulator s) {
		super(position, size.x, size.y, s);
		representation = new FloatingPlatformRepresentation();
		waitTimer = new Timer(waitTime);
		this.waitTime = waitTime;
		this.pm = pm;
		this.id = id;
		this.active = active;
		this.circular = circular;

		if(circular){
			// atan2 of the offset from the center gives the start angle, so circling begins
			// exactly at the spawn point; e.g., center (0,0) and position (0,2) give radius 2 and
			// angle π/2.
			this.distToCenter = position.dst(endA, endB);
			dir = (float) Math.atan2(position.y-endB, position.x-endA);
		}else{
			this.distToCenter = 0f;
		}
		
		createPolygonFixture(body, new Vector2(size.x, size.y-0.07f), 80, 0f, 2, 1, false);
		// A 0.04-high strip along the top of the body; update swaps its filter.
		this.floor = createPolygonFixture(body, size.x-0.01f,  0.04f, new Vector2(0, size.y / 2 + 0.02f), 80, 0f, 2, 0, false);
		Fixture floorSensor = createPolygonFixture(body, size.x-0.49f, 0.3f, new Vector2(0, size.y / 2 + 0.015f), 80, 0f, 2, 1, true);
		this.endA = endA;
		this.endB = endB;
		this.horizontal = horizontal;

		// Overrides the field initializer, so the first leg of a linear path heads for endB.
		movingTowardA = false;
		// The handler stays registered for the platform's whole life, since removeMe returns
		// false; update reads isHitting from it.
		floorSensorCH = s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(floorSensor, Hero.class) {
			@Override
			public boolean removeMe() {
				return false;
			}
		});
		// Box2D collides two fixtures only when each one's category meets the other's mask, so the
		// solid floor meets category-1 fixtures, and a mask of 0 meets nothing.
		solidFilter.categoryBits = 2;
		solidFilter.maskBits = 1;
		passThroughFilter.categoryBits = 2;
		passThroughFilter.maskBits = 0;
	}
	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		// Kinematic, so the body moves only by the velocities update sets; getOffsetX reads its
		// horizontal velocity at call time.
		return createBody(s, position, BodyDef.BodyType.KinematicBody, 0f, new GroundUserData() {
            @Override
            public float getOffsetX() {
                return body.getLinearVelocity().x;
            }

            @Override
            public boolean isSolidGround() {
                return false;
            }
        });
	}
	@Override
	public boolean isDead(){
		return false;
	}
	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		// Keeps the path attached when the platform is moved: the circle's center shifts on both
		// axes, linear stops only along the axis of travel.
		if(circular){
			endA += dx;
			endB += dy;
		}else if(horizontal){
			endA += dx;
			endB += dx;
		}else{
			endA += dy;
			endB += dy;
		}
	}
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("floatingPlatform");
		e.setAttribute("id", XMLUtils.serializeLong(id));
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("horizontal", XMLUtils.serializeBoolean(horizontal));
		e.setAttribute("active", XMLUtils.serializeBoolean(active));
		e.setAttribute("circular", XMLUtils.serializeBoolean(circular));
		e.setAttribute("waitTime", XMLUtils.serializeFloat(waitTime));
		e.setAttribute("a", XMLUtils.serializeFloat(endA));
		e.setAttribute("b", XMLUtils.serializeFloat(endB));
		e.setAttribute("size", XMLUtils.serializeVector(size));
		appendTo.appendChild(e);
	}
	@Override
	public void update(float dTime) {
		super.update(dTime);
		// In circular mode the floor's filter is never switched here, so it keeps what the
		// constructor gave it.
		if(circular){
			if(active){
				// The angle step is arc length over radius, so the platform covers 3 units of arc
				// per second at any radius; horizontal turns clockwise. E.g., radius 2 and dTime
				// 0.02 add 0.03 rad.
				dir += (horizontal ? -1 : 1) * 3 * (dTime / distToCenter);
				float nx = endA+(float)Math.cos(dir)*distToCenter;
				float ny = endB+(float)Math.sin(dir)*distToCenter;
				body.setLinearVelocity(nx-position.x, ny-position.y);
			}else{
				body.setLinearVelocity(0f, 0f);
			}
		}else{
			// A deactivated platform stays at the end it reached, even with no wait there.
			final float from = movingTowardA ? endB : endA;
			// An inactive platform still finishes its current leg: after arriving, from becomes
			// the end it stands on and the distance test fails.
			if(waitTimer.isFinished() && (active || Math.abs((horizontal ? position.x : position.y) - from) >= 0.035f)){
				// Only the coordinate on the axis of travel becomes the target; the other keeps
				// its current value, so its velocity component below is signum(0) times speed,
				// i.e. zero.
				float tX = position.x;
				float tY = position.y;
				if (movingTowardA) {
					if(horizontal){
						tX = endA;
					}else{
						tY = endA;
					}
				} else {
					if(horizontal){
						tX = endB;
					}else{
						tY = endB;
					}
				}
				float speed;
	
				final float maxDist = Math.abs(endB-endA);
				final float dist = position.dst(tX, tY);
				// eases the speed along the path and slows down near the target
				if (dist > 0.2f) {
					// sin(dist/maxDist·π)·3 peaks at 3 halfway along the path and is raised to at
					// least 1.5; e.g., with maxDist 4, dist 2 gives 3, and dist 3.5 gives about
					// 1.15, raised to 1.5.
					speed = Math.max(1.5f, (float)Math.sin((dist/maxDist)*2*Math.PI/2d) * 3);
				} else {
					// Within 0.2 the speed falls linearly toward zero, e.g., dist 0.1 gives 0.75,
					// slowing the platform into the 0.035 snap window.
					speed = (dist / 0.2f) * 1.5f;
				}
				body.setLinearVelocity(Math.signum(tX-position.x)*speed, Math.signum(tY-position.y)*speed);
				
				// Within 0.035 on both axes the body is snapped exactly onto the target, the
				// direction flips and the wait restarts.
				if (Math.abs(position.x - tX) < 0.035f && Math.abs(position.y - tY) < 0.035f) {
					body.setTransform(tX, tY, 0f);
					movingTowardA = !movingTowardA;
					waitTimer.reset();
				}
			}else{
				body.setLinearVelocity(0f, 0f);
			}
			// A pause at a stop is frozen while inactive and resumes when triggered again.
			if(active){
				waitTimer.update(dTime);
			}
			// the floor only collides while the hero touches the sensor above it
			if(floorSensorCH.isHitting()){
				floor.setFilterData(solidFilter);
			}else{
				floor.setFilterData(passThroughFilter);
			}
		}
	}
	@Override
	public void trigger() {
		// Turning off stops circular motion on the next update; linear motion ends as described in
		// update.
		this.active = !active;
		if(active){
			MusicManager.playSound("blockOn.ogg", 0.2f, position);
		}else{
			MusicManager.playSound("blockOff.ogg", 0.2f, position);
		}
	}
	@Override
	public long getID(){
		return id;
	}
	public static FloatingPlatform parse(IAttributesWrapper atts, ParticleManager pm, Simulator s) {
		// Fallbacks: id from IDGenerator (the argument is built on every call), active true,
		// circular false, waitTime 1.5, a the position's x and b one unit further.
		long id = XMLUtils.parseLong(atts, "id", false, IDGenerator.create());
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		boolean horizontal = XMLUtils.parseBoolean(atts, "horizontal", true, true);
		boolean active = XMLUtils.parseBoolean(atts, "active", false, true);
		boolean circular = XMLUtils.parseBoolean(atts, "circular", false, false);
		float endA = XMLUtils.parseFloat(atts, "a", true, position.x);
		float endB = XMLUtils.parseFloat(atts, "b", true, position.x+1);
		float waitTime = XMLUtils.parseFloat(atts, "waitTime", false, 1.5f);
		Vector2 size = XMLUtils.parseVector(atts, "size", true);
		return new FloatingPlatform(id, position, horizontal, endA, endB, circular, size, active, waitTime, pm, s);
	}
	@Override
	public boolean canHibernate() {
		return true;
	}
	@Override
	public void onHibernate() {
		// Clears the count behind isHitting, so a touch counted before hibernation cannot keep the
		// floor solid afterwards.
		floorSensorCH.resetHitCount();
	}
	
	private class FloatingPlatformRepresentation extends Representation {
		private final Texture dot = TextureLoader.load("dot.png");
		/**
		 * Active and inactive looks are two 8×8 cells of one packed texture, stretched as
		 * nine-patches with 3-pixel borders.
		 */
		private final NinePatch mActive = new NinePatch(new TextureRegion(TextureLoader.loadPacked("entities", "floatingPlatform"), 0, 8, 8, 8), 3, 3, 3, 3);
		private final NinePatch mInactive = new NinePatch(new TextureRegion(TextureLoader.loadPacked("entities", "floatingPlatform"), 0, 0, 8, 8), 3, 3, 3, 3);
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			int pixelWidth = (int) (size.x * Constants.PIXEL_PER_METER);
			int pixelHeight = (int) (size.y * Constants.PIXEL_PER_METER);
			Vector2 pp = getPixelPositionTMP(position, 0f, 0f, false);
	        if(active){
	        	// pp is the body's center in pixels, so half the size is subtracted to reach the
	        	// lower-left corner.
	        	mActive.draw(sb, pp.x - pixelWidth / 2, pp.y - pixelHeight / 2, pixelWidth, pixelHeight);
	        }else{
	        	mInactive.draw(sb, pp.x - pixelWidth / 2, pp.y - pixelHeight / 2, pixelWidth, pixelHeight);
	        }
			if(Debug.SHOW_ENTITY_GUIDES){
				// Debug dots mark the circle's center, or the two stops on the platform's current
				// pixel row or column.
				if(circular){
					DrawUtils.draw(sb, dot, endA*Constants.PIXEL_PER_METER, endB*Constants.PIXEL_PER_METER);
				}else{
					if(horizontal){
						DrawUtils.draw(sb, dot, endA*Constants.PIXEL_PER_METER, pp.y);
						DrawUtils.draw(sb, dot, endB*Constants.PIXEL_PER_METER, pp.y);
					}else{
						DrawUtils.draw(sb, dot, pp.x, endA*Constants.PIXEL_PER_METER);
						DrawUtils.draw(sb, dot, pp.x, endB*Constants.PIXEL_PER_METER);
					}
				}
			}
		}
	}
}
