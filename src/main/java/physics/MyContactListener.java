package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes Box2D contact callbacks to registered handlers: begin and end contacts go to each
 * BeginEndContactHandler whose isAppropriate accepts them, post-solve contacts to each matching
 * PostSolveContactHandler. isAppropriate runs directly before onBegin, onEnd or onPostSolve, so
 * fields a handler captures there describe the current contact. update, run after the world steps,
 * drops handlers whose removeMe returns true.
 */
public class MyContactListener implements ContactListener
{
    private final List<BeginEndContactHandler> handlers = new ArrayList<BeginEndContactHandler>();
    private final List<PostSolveContactHandler> PSHandlers = new ArrayList<PostSolveContactHandler>();

    /**
     * Returns the handler passed in, so a caller can register and keep it in one expression.
     */
    public BeginEndContactHandler addHandler(
            BeginEndContactHandler ch)
    {
        this.handlers.add(ch);
        return ch;
    }

    public PostSolveContactHandler addHandler(
            PostSolveContactHandler ch)
    {
        this.PSHandlers.add(ch);
        return ch;
    }

    @Override
    public void beginContact(Contact contact)
    {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();

        // The size is read once, so a handler added from inside a callback is not visited until
        // the next contact event.
        int l = handlers.size();

        for (int i = 0; i < l; i++)
        {
            BeginEndContactHandler ch = handlers.get(i);

            if (ch.isAppropriate(contact, a, b))
                ch.onBegin(contact, a, b);
        }
    }

    @Override
    public void endContact(Contact contact)
    {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();

        int l = handlers.size();

        for (int i = 0; i < l; i++)
        {
            BeginEndContactHandler ch = handlers.get(i);

            if (ch.isAppropriate(contact, a, b))
                ch.onEnd(contact, a, b);
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold)
    {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse)
    {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();

        int l = PSHandlers.size();

        for (int i = 0; i < l; i++)
        {
            PostSolveContactHandler ch = PSHandlers.get(i);

            if (ch.isAppropriate(contact, a, b))
                ch.onPostSolve(contact, impulse);
        }
    }

    public void update()
    {
        int l = handlers.size();

        for (int i = 0; i < l; i++)
        {
            BeginEndContactHandler ch = handlers.get(i);

            if (ch.removeMe())
            {
                // After removing index i, the next handler shifts into slot i, so i and l step
                // back to check it; with [A, B, C] and A removed, B is checked at index 0 and the
                // loop ends at l = 2.
                handlers.remove(i);
                i--;
                l--;
            }
        }

        l = PSHandlers.size();

        for (int i = 0; i < l; i++)
        {
            PostSolveContactHandler ch = PSHandlers.get(i);

            if (ch.removeMe())
            {
                PSHandlers.remove(i);
                i--;
                l--;
            }
        }
    }

    public void clear()
    {
        handlers.clear();
        PSHandlers.clear();
    }
}
