/*
 * Shows a placeholder that fades a destructible-block image in over its lifetime and then asks a
 * spawner to create the real block at the same position and size. It plays a sound when it is
 * created and uses a static body. When the ttl timer fires, it calls the spawner once and marks
 * itself dead, so the placeholder is removed as the real block appears.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import music.MusicManager;

import physics.Simulator;

import utils.Constants;
import utils.TextureLoader;
import utils.Timer;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public class DBAppear extends Entity
{
    private static final float TTL = 1;
    
    private boolean dead = false;
    
    private final Timer ttl;
    
    public DBAppear(Vector2 position, final Vector2 size, final DestructibleBlockSpawner dbs, Simulator s)
    {
        super(position, size.x, size.y, s);
        
        representation = new DBAppearRepresentation();
        
        this.ttl = new Timer(TTL, new Timer.Delegate()
        {
            @Override
            public void fire(Timer t)
            {
                // position here is the constructor argument, so the spawner gets the same vector
                // that was passed in.
                dbs.spawn(position, size);
                dead = true;
            }
        });
        
        MusicManager.playSound("DBAppear.ogg", 0.3f, position);
    }
    
    public interface DestructibleBlockSpawner
    {
        void spawn(Vector2 position, Vector2 size);
    }
    
    @Override
    public void update(float dTime)
    {
        super.update(dTime);
        ttl.update(dTime);
    }
    
    @Override
    protected Body createBody(Vector2 position, Simulator s)
    {
        return createBody(s, position, BodyDef.BodyType.StaticBody, this);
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
    
    private class DBAppearRepresentation extends Representation
    {
        private final NinePatch m = new NinePatch(TextureLoader.loadPacked("entities", "destructibleBlock"), 2, 2, 2, 2);
        
        @Override
        public void draw(SpriteBatch sb)
        {
            super.draw(sb);
            
            float pixelWidth = size.x * Constants.PIXEL_PER_METER;
            float pixelHeight = size.y * Constants.PIXEL_PER_METER;
            
            Vector2 pp = getPixelPositionTMP(position, 0, 0, true);
            
            // Alpha follows the timer's progress and is capped at 1, so an overrun can never go
            // past full opacity.
            sb.setColor(1, 1, 1, Math.min(1, ttl.percentageFinished()));
            
            // Draws the nine-patch centred on pp, with the block size converted from meters to
            // pixels. For example, a 2 by 1 meter block spans 2 * PIXEL_PER_METER pixels across,
            // while the 2-pixel borders keep their size.
            m.draw(sb, pp.x - pixelWidth / 2f, pp.y - pixelHeight / 2f, pixelWidth, pixelHeight);
            
            // Restores white so the sprites drawn after it in the batch are not faded or tinted.
            sb.setColor(Color.WHITE);
        }
    }
}
