package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import physics.userdata.GroundUserData;

/**
 * Matches a contact in which one fixture is the given fixture f and the other fixture's body
 * carries user data of type t or a subtype, storing that object in e for the subclass's callbacks.
 */
public abstract class FixtureEntityContactHandler<E> extends BeginEndContactHandler
{
    protected GroundUserData gud;
    protected E e = null;
    private final Fixture f;
    private final Class<E> t;

    public FixtureEntityContactHandler(Fixture f, Class<E> t)
    {
        this.f = f;
        this.t = t;
    }

    @Override
    public boolean isAppropriate(Contact c, Fixture a, Fixture b)
    {
        boolean appropriate = false;

        // Fixtures are compared by identity; when neither side matches, e keeps the object from
        // the last match.
        if (a == f && b.getBody().getUserData() != null &&
                t.isAssignableFrom(b.getBody().getUserData().getClass()))
        {
            e = t.cast(b.getBody().getUserData());
            appropriate = true;
        }
        else if (b == f && a.getBody().getUserData() != null &&
                t.isAssignableFrom(a.getBody().getUserData().getClass()))
        {
            e = t.cast(a.getBody().getUserData());
            appropriate = true;
        }

        return appropriate;
    }
}
