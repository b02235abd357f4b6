/*
 * A horizontal projectile that moves at a constant 5 units per second to the left or right and
 * explodes on its first contact with the hero or the ground; contact with the hero also hurts the
 * hero. The dead flag set by explode drives isDead and the removeMe of both contact handlers, and
 * the bullet writes nothing when serialized.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

import utils.DrawUtils;
import utils.TextureLoader;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public class GuardBullet extends Entity
{
	private final static int SPEED = 5;

	private boolean dead = false;
	private final ParticleManager pm;
	private final boolean right;

	public GuardBullet(final Vector2 position, final boolean right, final ParticleManager pm, final Simulator s)
	{
		super(position, 0.25f, 0.25f, s);
		representation = new GuardBulletRepresentation();
		this.pm = pm;
		this.right = right;

		final Fixture main = createPolygonFixture(body, size, 80.0f, 1.0f, 2, 5, true);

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
				// Becomes true once either handler has made the bullet explode.
				return dead;
			}

		});

		s.getContactListener().addHandler(new FixtureGroundContactHandler(main)
		{
			@Override
			public void onBegin(final Contact c, final Fixture a, final Fixture b)
			{
				explode();
			}

			@Override
			public boolean removeMe()
			{
				return dead;
			}
		});

	}

	@Override
	protected Body createBody(final Vector2 position, final Simulator s)
	{
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0.0f, this);
	}

	@Override
	public void update(final float dTime)
	{
		super.update(dTime);

		if (right)
		{
			// Velocity is set again on every update with zero vertical speed, which overrides any
			// change from the previous physics step and keeps the path level.
			body.setLinearVelocity(SPEED, 0.0f);
		}
		else
		{
			body.setLinearVelocity(-SPEED, 0.0f);
		}
	}

	public void explode()
	{
		// The dead check means that when the hero and the ground are both touched, only the first
		// call adds the burst and plays the sound.
		if (!dead)
		{
			dead = true;
			pm.add("guardBullet", position.x, position.y);
			MusicManager.playSound("explosion.ogg", 0.5f, position);

		}
	}

	@Override
	public boolean isDead()
	{
		return dead;
	}

	/**
	 * Writes nothing, so bullets never appear in serialized output.
	 */
	@Override
	public void serialize(final IDocumentWrapper d, final IElementWrapper appendTo)
	{
	}

	private class GuardBulletRepresentation extends Representation
	{
		private final TextureRegion main = TextureLoader.loadPacked("entities", "guardBullet");

		@Override
		public void draw(final SpriteBatch sb)
		{
			super.draw(sb);

			final Vector2 pp = getPixelPositionTMP(position, -1.0f, -1.0f, false);

			DrawUtils.draw(sb, main, pp.x, pp.y);

		}

		@Override
		public void update(final float dTime)
		{
			super.update(dTime);
		}
	}
}
