/*
 * Runs a bouncing ball that starts out hostile, turns neutral on its first ground contact, and
 * turns friendly when the hero touches it in that neutral state; a friendly ball can damage Rico1,
 * or Rico4 while Rico4 has no shield. The constructor launches the ball at SPEED along an angle
 * and registers four contact handlers, which all read and write the shared state, the dead flag
 * and the hit counter. The ball dies when it damages a target, on its fourth ground contact, when
 * the ttl timer fires, or when it is hurt. destroy then emits particles that match the state it
 * died in.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.enemies.IVulnerable;
import entities.hero.Hero;

import music.MusicManager;

import particles.ParticleManager;

import physics.FixtureEntityContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import utils.SpriteSheet;
import utils.Timer;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public class BounceBall extends Entity implements IVulnerable
{
    private static final float SPEED = 4;
    /**
     * Lifetime given to the ttl timer; when the timer fires, the ball is marked dead whatever its
     * state.
     */
    private static final float TTL = 13;
    
    private State state = State.Bad;
    private boolean dead = false;
    
    /**
     * Counts every ground contact, including the one that makes the ball neutral.
     */
    private int hitCount = 0;
    
    private final Timer ttl;
    private final ParticleManager pm;
    
    public BounceBall(Vector2 position, final float direction, final ParticleManager pm, Simulator s)
    {
        super(position, 1, 1, s);
        
        representation = new BounceBallRepresentation();
        
        this.ttl = new Timer(TTL, new Timer.Delegate()
        {
            @Override
            public void fire(Timer t)
            {
                dead = true;
            }
        });
        
        this.pm = pm;
        
        Fixture main = createCircleFixture(body, size.x / 2f, 200, 0, 3, 7, false);
        // Restitution 1 makes each bounce return the ball without losing speed to the collision.
        main.setRestitution(1);
        main.setUserData(this);
        
        // direction is an angle in radians: 0 gives a velocity of (4, 0), and PI/2 gives roughly
        // (0, 4).
        body.setLinearVelocity((float)Math.cos(direction) * SPEED, (float)Math.sin(direction) * SPEED);
        
        s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class)
        {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b)
            {
                super.onBegin(c, a, b);
                
                // A hostile ball damages the hero and dies. A neutral ball turns friendly instead,
                // and a friendly ball passes the hero with no effect.
                if (state == State.Bad)
                {
                    e.hurt(true, false);
                    dead = true;
                }
                else if (state == State.Neutral)
                {
                    state = State.Good;
                    pm.add("bounceBallTurn", position.x, position.y);
                }
            }
            
            @Override
            public boolean removeMe()
            {
                return dead;
            }
        });
        
        s.getContactListener().addHandler(new FixtureEntityContactHandler<Rico1>(main, Rico1.class)
        {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b)
            {
                super.onBegin(c, a, b);
                
                // Only a friendly ball damages Rico1, and the ball is used up doing so.
                if (state == State.Good)
                {
                    e.hurt(1);
                    dead = true;
                }
            }
            
            @Override
            public boolean removeMe()
            {
                return dead;
            }
        });
        
        s.getContactListener().addHandler(new FixtureEntityContactHandler<Rico4>(main, Rico4.class)
        {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b)
            {
                super.onBegin(c, a, b);
                
                // Rico4 takes damage only while its shield is down; otherwise the ball survives
                // the contact and keeps bouncing.
                if (state == State.Good && !e.hasShield())
                {
                    e.hurt(1f);
                    dead = true;
                }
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
                super.onBegin(c, a, b);
                
                // Only the first ground contact of a hostile ball changes its state, to neutral;
                // later contacts only add to the count.
                if (state == State.Bad)
                {
                    pm.add("bounceBallTurn", position.x, position.y);
                    state = State.Neutral;
                }
                
                hitCount++;
                
                // The ball dies on its fourth ground contact: contacts 1 to 3 pass, and contact 4
                // gives hitCount 4 > 3.
                if (hitCount > 3)
                {
                    dead = true;
                }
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
        ttl.update(dTime);
    }
    
    @Override
    public void destroy(Simulator s, boolean silent)
    {
        super.destroy(s, silent);
        
        // The particle effect matches the state the ball was in when it died.
        if (state == State.Good)
        {
            pm.add("bounceBallWhite", position.x, position.y);
        }
        else if (state == State.Bad)
        {
            pm.add("bounceBallBlack", position.x, position.y);
        }
        else
        {
            pm.add("bounceBallNeutral", position.x, position.y);
        }
        
        MusicManager.playSound("explosion.ogg", 0.2f, position);
    }
    
    @Override
    public boolean isDead()
    {
        return dead;
    }
    
    @Override
    public void serialize(IDocumentWrapper d, IElementWrapper appendTo)
    {
    
    }
    
    /**
     * Any damage amount, including zero, kills the ball outright.
     */
    @Override
    public void hurt(float amount)
    {
        dead = true;
    }
    
    private enum State
    {
        Bad,
        Neutral,
        Good
    }
    
    private class BounceBallRepresentation extends Representation
    {
        private final SpriteSheet main = new SpriteSheet("entities", "bounceBall", 3, new int[] {
            1, 1, 1
        }, new float[] {
            1, 1, 1
        }, new boolean[] {
            true, true, true
        }, 10, 10);
        
        @Override
        public void draw(SpriteBatch sb)
        {
            super.draw(sb);
            
            // Animations 0, 1 and 2 of the sprite sheet are shown for Bad, Neutral and Good.
            if (state == State.Bad)
            {
                main.setAnimation(0);
            }
            else if (state == State.Neutral)
            {
                main.setAnimation(1);
            }
            else
            {
                main.setAnimation(2);
            }
            
            Vector2 pp = getPixelPositionTMP(position, -1, -1, false);
            
            main.draw(sb, pp);
        }
        
        @Override
        public void update(float dTime)
        {
            super.update(dTime);
            main.update(dTime);
        }
    }
}
