package physics;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.World;

import utils.Constants;

/**
 * Owns the Box2D world, with gravity of -17 along y, and the contact listener attached to it.
 * update advances the world in fixed steps and then lets the listener drop finished handlers.
 * destroyBody ends a body's touching contacts on the listener before removing the body.
 */
public class Simulator
{
    private final Box2DDebugRenderer debugger;
    private float accumulator;
    private World world;
    private MyContactListener cl;

    public Simulator()
    {
        this.debugger = new Box2DDebugRenderer(true, true, true, true, true, true);
        this.accumulator = 0f;
        this.world = new World(new Vector2(0, -17f), true);
        this.cl = new MyContactListener();
        this.world.setContactListener(cl);
    }

    public void unload()
    {
        this.cl.clear();
        this.cl = null;
        this.world.setContactListener(null);
        this.world.dispose();
        this.world = null;
        this.debugger.dispose();
    }

    public Body createBody(BodyDef bd)
    {
        return world.createBody(bd);
    }

    public void destroyBody(Body b)
    {
        // libGDX 0.9.9 forgets a body's fixtures before Box2D reports the contacts that end with
        // it, so those contacts are ended here while both fixtures are still known.
        for (Contact c : world.getContactList())
        {
            if (c.isTouching() && (c.getFixtureA().getBody() == b || c.getFixtureB().getBody() == b))
                cl.endContact(c);
        }
        // The listener is detached while the body is destroyed, so the contacts just ended above
        // are not ended a second time by the world.
        world.setContactListener(null);
        world.destroyBody(b);
        world.setContactListener(cl);
    }

    public void draw(Camera camera)
    {
        this.debugger.render(world, camera.getPhysicsCombinedMatrix());
    }

    public MyContactListener getContactListener()
    {
        return cl;
    }

    public World getWorld()
    {
        return world;
    }

    public void update(float dTime)
    {
        accumulator += dTime;

        // Steps until the accumulator is at or below zero, so it can run one step more than dTime
        // covers and carry the negative remainder: with a step of T and dTime of 2.5T, three steps
        // run and -0.5T is taken from the next frame.
        while (accumulator > 0f)
        {
            world.step(Constants.FIXED_TIMESTEP, 2, 2);
            accumulator -= Constants.FIXED_TIMESTEP;
        }

        cl.update();
    }
}
