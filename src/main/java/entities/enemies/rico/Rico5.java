/*
 * Runs a boss that only makes an entrance: trigger() starts a 2-second Waiting phase, then
 * Appearing plays the appear animation and sound. Appearing has no exit, so once shown the boss
 * stays visible, never dies and does not attack. The inner representation draws it with the same
 * bobbing offset and sprite sheet as Rico4.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.trigger.ITriggerable;

import music.MusicManager;

import particles.ParticleManager;

import physics.Simulator;

import utils.SpriteSheet;
import utils.Timer;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Rico5 extends Boss implements ITriggerable
{
	/**
	 * Never changes after construction; draw passes its negation to the sprite sheet.
	 */
	private boolean facingRight = false;
	
	private enum Mode
	{
		Appearing,
		Hiding,
		Waiting,
	}

	/**
	 * Nothing happens in Hiding until trigger() sets Waiting.
	 */
	private Mode mode = Mode.Hiding;
	
	private final Timer appearTimer = new Timer(6);
	private final Timer waitTimer = new Timer(2);
	
	private final long id;
	private final ParticleManager pm;
	
	public Rico5(long id, Vector2 position, ParticleManager pm, Simulator s)
	{
		super(position, 2, 2, s);
		
		this.id = id;
		this.pm = pm;
		
		representation = new RicoRepresentation();
		
		// Uses the same sensor shape as Rico4's hitbox, but the fixture is not kept.
		createPolygonFixture(body, new Vector2(1, 1.2f), 80, 0, 2, 3, true);
	}
	
	@Override
	protected Body createBody(Vector2 position, Simulator s)
	{
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
	}

	@Override
	public void destroy(Simulator s, boolean silent)
	{
		super.destroy(s, silent);
	}
	
	@Override
	public int getZ()
	{
		return 5;
	}

	@Override
	public boolean isVisible()
	{
		return mode != Mode.Hiding && mode != Mode.Waiting;
	}
	
	@Override
	public boolean isDead()
	{
		// This boss never reports death.
		return false;
	}
	
	public boolean isFacingRight()
	{
		return facingRight;
	}
	
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo)
	{
		IElementWrapper e = d.createElement("rico5");
		
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("id", XMLUtils.serializeLong(id));
		
		appendTo.appendChild(e);
	}

	@Override
	public void update(float dTime)
	{
		super.update(dTime);
		
		if (mode == Mode.Appearing)
		{
			// The timer stops advancing once finished, and no transition leaves Appearing.
			if (!appearTimer.isFinished())
			{
				appearTimer.update(dTime);
			}
		}
		else if (mode == Mode.Waiting)
		{
			if (waitTimer.isFinished())
			{
				mode = Mode.Appearing;
				
				MusicManager.playSound("rico_appear.ogg", 0.3f, position);
			}
			else waitTimer.update(dTime);
		}
	}
	
	public static Rico5 parse(IAttributesWrapper atts, ParticleManager pm, Simulator s)
	{
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		long id = XMLUtils.parseLong(atts, "id", true, 0);
		
		return new Rico5(id, position, pm, s);
	}

	@Override
	public void trigger()
	{
		// Restarts the entrance from Waiting whatever the current mode is.
		mode = Mode.Waiting;
	}

	@Override
	public long getID()
	{
		return id;
	}
	
	private class RicoRepresentation extends Entity.Representation
	{
		private float bounce = 0;
		
		private final SpriteSheet main;
		
		private RicoRepresentation()
		{
			int[] frameCounts = new int[] {1, 4, 1, 1, 4};
			float[] frameDurations = new float[] {1, 0.25f, 1, 1, 0.4f};
			boolean[] loops = new boolean[] {true, true, true, true, false};
			
			main = new SpriteSheet("entities", "rico",
					5, frameCounts, frameDurations, loops,
					16, 32);
		}
		
		@Override
		public void draw(SpriteBatch sb)
		{
			if (mode != Mode.Hiding && mode != Mode.Waiting)
			{
				// Same bob as Rico4, between 7.5 and 10.5 pixels of vertical offset.
				Vector2 pp = getPixelPositionTMP(position, 0, 1 + (float)Math.cos(bounce * 2) * 1.5f + 8, false);
				
				main.draw(sb, pp, !facingRight);
			}
		}
		
		@Override
		public void update(float dTime)
		{
			super.update(dTime);
			
			main.update(dTime);
			
			// Drives the bob in draw; animation 4 plays only in Appearing, and all other modes use
			// idle animation 0.
			bounce += dTime;
			
			// ANIM
			if (mode == Mode.Appearing) main.setAnimation(4);
			else main.setAnimation(0);
		}
	}
}
