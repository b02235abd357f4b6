package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import physics.userdata.GroundUserData;

/**
 * Matches a contact between the given fixture f and any fixture whose body's user data is a
 * GroundUserData, keeping that ground object in gud for the subclass's callbacks.
 */
public abstract class FixtureGroundContactHandler extends BeginEndContactHandler
{
    protected GroundUserData gud;
    private final Fixture f;

    public FixtureGroundContactHandler(Fixture f)
    {
        this.f = f;
    }

    @Override
    public boolean isAppropriate(Contact c, Fixture a, Fixture b)
    {
        boolean appropriate = false;

        // instanceof already rejects null; when neither side matches, gud keeps the ground from
        // the previous match.
        if (a == f && b.getBody().getUserData() != null &&
                b.getBody().getUserData() instanceof GroundUserData)
        {
            gud = (GroundUserData)b.getBody().getUserData();
            appropriate = true;
        }
        else if (b == f && a.getBody().getUserData() != null &&
                a.getBody().getUserData() instanceof GroundUserData)
        {
            gud = (GroundUserData)a.getBody().getUserData();
            appropriate = true;
        }

        return appropriate;
    }
}
