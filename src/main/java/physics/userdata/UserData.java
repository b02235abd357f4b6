package physics.userdata;

public interface UserData
{
    /** @return The X offset. */
    public float getOffsetX();
}
