package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import physics.userdata.GroundUserData;

/**
 * Matches like the fixture-against-entity handler, but the object of type t is read from the other
 * fixture's own user data instead of its body's, so separate fixtures of one body can be told
 * apart.
 */
public abstract class FixtureFixtureContactHandler<E> extends BeginEndContactHandler
{
    protected GroundUserData gud;
    protected E e = null;
    private final Fixture f;
    private final Class<E> t;

    public FixtureFixtureContactHandler(Fixture f, Class<E> t)
    {
        this.f = f;
        this.t = t;
    }

    @Override
    public boolean isAppropriate(Contact c, Fixture a, Fixture b)
    {
        boolean appropriate = false;

        // Null user data fails here before isAssignableFrom is reached; on no match e keeps its
        // previous value.
        if (a == f && b.getUserData() != null && t.isAssignableFrom(b.getUserData().getClass()))
        {
            e = t.cast(b.getUserData());
            appropriate = true;
        }
        else if (b == f && a.getUserData() != null && t.isAssignableFrom(a.getUserData().getClass()))
        {
            e = t.cast(a.getUserData());
            appropriate = true;
        }

        return appropriate;
    }
}
