/*
 * Spawns a small dynamic projectile that flies in a straight line at a fixed speed from a given
 * angle and bursts on its first contact with the hero or the ground. Both contact handlers call
 * the same explode step, which raises the dead flag, adds a particle burst and plays a sound. That
 * flag then drives isDead and the removeMe of both handlers. The spore writes nothing when
 * serialized and draws a single sprite at its position.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import music.MusicManager;

import particles.ParticleManager;

import physics.FixtureEntityContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import utils.SpriteSheet;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public class FlowerSpore extends Entity
{
	private final static float SPEED = 7.0f;

	private boolean dead = false;
	private final ParticleManager pm;

	public FlowerSpore(final Vector2 position, final float direction, final ParticleManager pm, final Simulator s)
	{
		super(position, 0.2f, 0.2f, s);
		representation = new FlowerSporeRepresentation();
		this.pm = pm;

		final Fixture main = createCircleFixture(body, size.x / 2, 20.0f, 0, 2, 5, true);
		// The angle is in radians, as Math.cos and Math.sin expect: direction 0 gives velocity (7,
		// 0), and direction π/2 gives about (0, 7).
		body.setLinearVelocity((float) Math.cos(direction) * SPEED, (float) Math.sin(direction) * SPEED);

		s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class)
		{

			@Override
			public void onBegin(final Contact c, final Fixture a, final Fixture b)
			{
				// The superclass callback runs before explode and before the hero field e is used.
				super.onBegin(c, a, b);

				explode();
				e.hurt(1, true, false);
			}

			@Override
			public boolean removeMe()
			{
				// Becomes true once either handler has made the spore explode.
				return dead;
			}

		});

		s.getContactListener().addHandler(new FixtureGroundContactHandler(main)
		{
			@Override
			public void onBegin(final Contact c, final Fixture a, final Fixture b)
			{
				super.onBegin(c, a, b);

				explode();
			}

			@Override
			public boolean removeMe()
			{
				return dead;
			}
		});

	}

	/**
	 * The dead flag is raised before the effects play, and the particle burst is placed 0.2 above
	 * the spore's centre.
	 */
	private void explode()
	{
		dead = true;
		pm.add("flowerSpore", position.x, position.y + 0.2f);
		MusicManager.playSound("explosion.ogg", 0.5f, position);
	}

	@Override
	protected Body createBody(final Vector2 position, final Simulator s)
	{
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0.4f, this);
	}

	@Override
	public void destroy(final Simulator s, final boolean silent)
	{
		super.destroy(s, silent);
	}

	@Override
	public void update(final float dTime)
	{
		super.update(dTime);
	}

	@Override
	public boolean isDead()
	{
		return dead;
	}

	/**
	 * Writes nothing, so spores never appear in serialized output.
	 */
	@Override
	public void serialize(final IDocumentWrapper d, final IElementWrapper appendTo)
	{
	}

	private class FlowerSporeRepresentation extends Representation
	{
		private final SpriteSheet main = new SpriteSheet("entities", "flowerSpore", 1, new int[]
		{ 1 }, new float[]
		{ 1.0f }, new boolean[]
		{ true }, //
				3, 3);

		@Override
		public void draw(final SpriteBatch sb)
		{
			super.draw(sb);
			final Vector2 pp = getPixelPositionTMP(position, 0, 0, false);
			main.draw(sb, pp);
		}

		@Override
		public void update(final float dTime)
		{
			super.update(dTime);
			main.update(dTime);
		}

	}
}
