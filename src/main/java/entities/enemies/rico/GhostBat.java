/*
 * Moves an enemy bat back and forth between a start point and an end point along a curved path
 * that dips toward the hero, pausing at each end. update runs a four-mode state machine. In a
 * waiting mode it advances the shared waitTimer; once the timer is finished, it asks the locator
 * for the hero's position, sets low 2 below it, and starts flying. In a flying mode it places the
 * body on a quadratic Bezier curve each frame, then snaps onto the target once it is within 0.3 of
 * it. destroy also removes an extra static body, and any hurt kills the bat.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.enemies.IVulnerable;

import music.MusicManager;

import particles.ParticleManager;

import physics.HeroHurtContactHandler;
import physics.MyContactListener;
import physics.Simulator;

import utils.Constants;
import utils.Debug;
import utils.SpriteSheet;
import utils.TextureLoader;
import utils.Timer;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public class GhostBat extends Entity implements IVulnerable
{
    private boolean dead = false;
    private Mode mode = Mode.WAITING_AT_START;
    
    private float moveTime;
    
    /**
     * Pause at each end; it is reset on arrival so every wait starts from the beginning.
     */
    private final Timer waitTimer = new Timer(1);
    private final ParticleManager pm;
    private final Vector2 start;
    private final Vector2 end;
    /**
     * Low point of the path. It starts as a separate copy of end, so later set calls leave end
     * untouched.
     */
    private final Vector2 low;
    private final float maxMoveTime;
    /**
     * Extra static body created at the starting position of low; destroy removes it along with the
     * main body.
     */
    private final Body sb;
    
    private final HeroHurtContactHandler heroHurt;
    
    private final Boss.HeroLocator hl;
    
    @Override
    public void destroy(Simulator s, boolean silent)
    {
        super.destroy(s, silent);
        s.destroyBody(sb);
        
        // A silent destroy skips the death particles and sound.
        if (!silent)
        {
            pm.add("ghostBat", position.x, position.y);
            MusicManager.playSound("explosion.ogg", 0.6f, position);
        }
    }
    
    public GhostBat(Vector2 start, Vector2 end, Boss.HeroLocator hl, ParticleManager pm, Simulator s)
    {
        super(start, 0.6f, 0.9f, s);
        
        representation = new BatRepresentation();
        
        this.pm = pm;
        this.start = start;
        this.end = end;
        
        this.low = new Vector2(end);
        
        this.maxMoveTime = 5;
        
        Fixture main = createPolygonFixture(body, size, 80, 0, 2, 3, true);
        main.setUserData(this);
        
        sb = createBody(s, low, BodyDef.BodyType.StaticBody, 0, null);
        
        MyContactListener contactListener = s.getContactListener();
        
        this.heroHurt = new HeroHurtContactHandler(main);
        contactListener.addHandler(heroHurt);
        
        this.hl = hl;
        
        // Spawning shows the same particle effect as dying.
        pm.add("ghostBat", position.x, position.y);
        MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
    }
    
    @Override
    protected Body createBody(Vector2 position, Simulator s)
    {
        return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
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
    
    @Override
    public void hurt(float amount)
    {
        dead = true;
    }
    
    @Override
    public void update(float dTime)
    {
        super.update(dTime);
        
        if (mode == Mode.WAITING_AT_START)
        {
            // The timer is checked before it is advanced, so the switch to flying happens on the
            // update after the timer finishes.
            if (waitTimer.isFinished())
            {
                mode = Mode.FLYING_TO_END;
                moveTime = maxMoveTime;
                
                Vector2 hp = hl.locate();
                // The low point is taken again at each departure, 2 below the hero's current
                // position.
                low.set(new Vector2(hp.x, hp.y - 2f));
                
                MusicManager.playSound("bat.ogg", 0.3f, position);
            }
            else
            {
                waitTimer.update(dTime);
            }
        }
        else if (mode == Mode.WAITING_AT_END)
        {
            if (waitTimer.isFinished())
            {
                mode = Mode.FLYING_TO_START;
                moveTime = maxMoveTime;
                
                Vector2 hp = hl.locate();
                low.set(new Vector2(hp.x, hp.y - 2f));
                
                MusicManager.playSound("bat.ogg", 0.3f, position);
            }
            else
            {
                waitTimer.update(dTime);
            }
        }
        else
        {
            // Arrival means being within 0.3 on each axis; the body is then snapped exactly onto
            // the endpoint before the wait begins.
            if (mode == Mode.FLYING_TO_START && position.epsilonEquals(start, 0.3f))
            {
                body.setTransform(start.x, start.y, 0);
                mode = Mode.WAITING_AT_START;
                waitTimer.reset();
            }
            else if (mode == Mode.FLYING_TO_END && position.epsilonEquals(end, 0.3f))
            {
                body.setTransform(end.x, end.y, 0);
                mode = Mode.WAITING_AT_END;
                waitTimer.reset();
            }
        }
        
        if (mode == Mode.FLYING_TO_END || mode == Mode.FLYING_TO_START)
        {
            // Quadratic Bezier from start to end with a control point derived from low
            float cx, cy;
            // ly mirrors the height of the start-end midpoint about low.y, which makes the curve
            // reach exactly low.y at p = 0.5. For example, start.y = end.y = 10 and low.y = 6 give
            // ly = 2, and y = 0.25*10 + 0.5*2 + 0.25*10 = 6.
            float ly = low.y - ((start.y + end.y) / 2f - low.y);
            
            if (mode == Mode.FLYING_TO_END)
            {
                // p rises from 0 to 1 as moveTime counts down from maxMoveTime to 0, and is
                // clamped so that an overrun stays on the endpoint.
                float p = Math.max(0, Math.min(1, 1 - (moveTime / maxMoveTime)));
                
                cx = (1 - p) * (1 - p) * start.x + 2 * p * (1 - p) * low.x + p * p * end.x;
                cy = (1 - p) * (1 - p) * start.y + 2 * p * (1 - p) * ly + p * p * end.y;
            }
            else
            {
                // On the way back p runs from 1 down to 0, tracing the same curve in reverse.
                float p = Math.max(0, Math.min(1, (moveTime / maxMoveTime)));
                
                cx = (1 - p) * (1 - p) * start.x + 2 * p * (1 - p) * low.x + p * p * end.x;
                cy = (1 - p) * (1 - p) * start.y + 2 * p * (1 - p) * ly + p * p * end.y;
            }
            
            // The position is set directly every frame, overriding wherever the simulation moved
            // the body.
            body.setTransform(cx, cy, 0);
            
            moveTime -= dTime;
        }
        
        // The hero-hurt handler is advanced on every update, whatever the mode.
        heroHurt.update(dTime);
    }
    
    private enum Mode
    {
        FLYING_TO_START,
        FLYING_TO_END,
        WAITING_AT_START,
        WAITING_AT_END
    }
    
    private class BatRepresentation extends Representation
    {
        private final SpriteSheet main = new SpriteSheet("entities", "ghostBat", 1, new int[] {
            4
        }, new float[] {
            0.075f
        }, new boolean[] {
            true
        }, 10, 8);
        
        private final Texture dot = TextureLoader.load("dot.png");
        
        @Override
        public void draw(SpriteBatch sb)
        {
            super.draw(sb);
            
            Vector2 pp = getPixelPositionTMP(position, 0, 1, true);
            main.draw(sb, pp);
            
            // Debug guides mark start, low and end as dots, with meters converted to pixel
            // coordinates.
            if (Debug.SHOW_ENTITY_GUIDES)
            {
                utils.DrawUtils.draw(sb, dot, start.x * Constants.PIXEL_PER_METER, start.y * Constants.PIXEL_PER_METER);
                utils.DrawUtils.draw(sb, dot, low.x * Constants.PIXEL_PER_METER, low.y * Constants.PIXEL_PER_METER);
                utils.DrawUtils.draw(sb, dot, end.x * Constants.PIXEL_PER_METER, end.y * Constants.PIXEL_PER_METER);
            }
        }
        
        @Override
        public void update(float dTime)
        {
            super.update(dTime);
            
            main.update(dTime);
        }
    }
}
