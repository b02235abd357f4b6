/*
 * Decides per Box2D body whether a particle ray counts as a hit.
 */
package particles;

import com.badlogic.gdx.physics.box2d.Body;

public interface CollideWithCallback
{
	boolean collide(Body b);
}
