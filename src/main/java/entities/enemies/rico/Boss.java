/*
 * Abstract base for boss entities: it keeps a health value that starts at 3, makes subclasses
 * report visibility, and defines HeroLocator, which supplies the hero's position on demand.
 */
package entities.enemies.rico;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import physics.Simulator;

public abstract class Boss extends Entity
{
    protected float health = 3;
    
    public Boss(Vector2 position, float sx, float sy, Simulator s)
    {
        super(position, sx, sy, s);
    }
    
    public float getHealth()
    {
        return health;
    }
    
    public abstract boolean isVisible();
    
    public interface HeroLocator
    {
        Vector2 locate();
    }
}
