package physics.userdata;

/**
 * User data that FixtureGroundContactHandler recognises as ground through instanceof.
 */
public interface GroundUserData extends UserData
{
    /** @return Whether this ground's collision should be treated physical or sensor-like. */
    public boolean isSolidGround();

    /** @return The X offset. */
    @Override
    public float getOffsetX();
}
