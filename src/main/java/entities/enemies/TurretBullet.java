/*
 * Fires a small projectile that flies at a constant speed along one of four axis directions,
 * explodes once when it touches the hero or the ground, and is drawn as a thin streak lined up
 * with its travel. The constructor sizes the hitbox from the direction and registers two contact
 * handlers. Both handlers call explode, which sets the dead flag that isDead and each handler's
 * removeMe report. update reapplies the velocity every frame.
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
import entities.enemies.Turret.Direction;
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

public class TurretBullet extends Entity
{
    /**
     * Speed along the travel axis; update applies it as a single velocity component, with the sign
     * chosen by direction.
     */
    private static final int SPEED = 4;
    
    private boolean dead = false;
    
    private final ParticleManager pm;
    private final Direction direction;
    
    public TurretBullet(Vector2 position, Direction direction, ParticleManager pm, Simulator s)
    {
        super(position, 0.25f, 0.25f, s);
        
        // The hitbox is long along the travel axis and thin across it: Left or Right gives 0.5 by
        // 0.1, and Up or Down gives 0.1 by 0.5.
        size.x = (direction != Direction.Down && direction != Direction.Up) ? 0.5f : 0.1f;
        size.y = (direction == Direction.Down || direction == Direction.Up) ? 0.5f : 0.1f;
        
        representation = new TurretBulletRepresentation();
        
        this.pm = pm;
        this.direction = direction;
        
        Fixture main = createPolygonFixture(body, size, 80, 1, 2, 5, true);
        
        s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class)
        {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b)
            {
                super.onBegin(c, a, b);
                
                // explode runs before the damage is dealt, and its dead check means a later
                // contact adds no more particles or sound.
                explode();
                
                e.hurt(1, true, false);
            }
            
            @Override
            public boolean removeMe()
            {
                return dead;
            }
        });
        
        s.getContactListener().addHandler(new FixtureGroundContactHandler(main)
        {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b)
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
    protected Body createBody(Vector2 position, Simulator s)
    {
        return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
    }
    
    @Override
    public void update(float dTime)
    {
        super.update(dTime);
        
        // Sets the velocity on every update to exactly SPEED along the axis, which discards any
        // change the simulation made since the last update.
        switch (direction)
        {
            case Left:
                body.setLinearVelocity(-SPEED, 0f);
                break;
            
            case Right:
                body.setLinearVelocity(SPEED, 0f);
                break;
            
            case Up:
                body.setLinearVelocity(0f, SPEED);
                break;
            
            case Down:
                body.setLinearVelocity(0f, -SPEED);
                break;
        }
    }
    
    public void explode()
    {
        // The dead check makes the particles and explosion sound play once, even when both
        // handlers or repeated contacts call explode.
        if (!dead)
        {
            dead = true;
            pm.add("turretBullet", position.x, position.y);
            MusicManager.playSound("explosion.ogg", 0.5f, position);
        }
    }
    
    @Override
    public boolean isDead()
    {
        return dead;
    }
    
    /**
     * Left empty, so a bullet adds no element when the document is written.
     */
    @Override
    public void serialize(IDocumentWrapper d, IElementWrapper appendTo)
    {
    
    }
    
    private class TurretBulletRepresentation extends Representation
    {
        private final TextureRegion main = TextureLoader.loadPacked("entities", "turretBullet");
        
        @Override
        public void draw(SpriteBatch sb)
        {
            super.draw(sb);
            
            Vector2 pp = getPixelPositionTMP(position, 0, 0, false);
            
            // The streak is 1 by 4 pixels for vertical travel and 4 by 1 for horizontal travel,
            // offset by half its size to centre it on pp. For example, a horizontal bullet spans
            // pp.x - 2 to pp.x + 2.
            if (direction == Direction.Down || direction == Direction.Up)
            {
                DrawUtils.drawStretched(sb, main, pp.x - 0.5f, pp.y - 2f, 1, 4);
            }
            else
            {
                DrawUtils.drawStretched(sb, main, pp.x - 2, pp.y - 0.5f, 4, 1);
            }
        }
        
        @Override
        public void update(float dTime)
        {
            super.update(dTime);
        }
    }
}
