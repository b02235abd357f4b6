/*
 * Base for projectiles: a dynamic physics body that counts its lifetime down by each update's
 * dTime and reports itself dead once it reaches zero, or earlier when a subclass sets the shared
 * dead flag.
 */
package entities.hero.weapons;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import physics.Simulator;

public abstract class Bullet extends Entity {

    protected boolean dead = false;
    private float ttl;
    public final float damage;
    protected final boolean right;

    public Bullet(Vector2 position, float sx, float sy, float ttl, float damage, boolean right, Simulator s) {
        super(position, sx, sy, s);
        this.ttl = ttl;
        this.damage = damage;
        this.right = right;
    }

    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        // Zero or below counts as expired, so with ttl 2 the bullet dies on the update where
        // accumulated time reaches 2.
        ttl -= dTime;
        if (ttl <= 0)
            dead = true;
    }

    @Override
    public boolean isDead() {
        return dead;
    }
}
