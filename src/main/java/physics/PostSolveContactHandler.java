package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;

/**
 * Receives the impulses of the contacts that isAppropriate accepts after each solver step.
 */
public abstract class PostSolveContactHandler
{
    public abstract boolean isAppropriate(Contact c, Fixture a, Fixture b);

    public abstract void onPostSolve(Contact c, ContactImpulse impulse);

    /** @return Whether to get rid of this Handler. */
    public abstract boolean removeMe();
}
