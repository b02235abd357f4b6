package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

/**
 * Counts overlapping contacts so that isHitting stays true until every contact that began has also
 * ended. The listener calls onBegin and onEnd only for contacts that isAppropriate accepts.
 */
public abstract class BeginEndContactHandler
{
    /** The number of items currently being hit (could be more than 1). */
    private int hitCount = 0;

    /** Adds to the hit count. */
    public void onBegin(Contact c, Fixture a, Fixture b)
    {
        hitCount++;
    }

    /** Subtracts from the hit count. */
    public void onEnd(Contact c, Fixture a, Fixture b)
    {
        hitCount--;
    }

    /** @return Whether or not anything is currently being hit.
     *          This would include hitting multiple things at once. */
    public boolean isHitting()
    {
        return hitCount > 0;
    }

    /** Resets the hit count (helpful for dealing with
     *  contact listener and resetting and removing bodies). */
    public void resetHitCount()
    {
        hitCount = 0;
    }

    /** Whether or not the contact listener should inform this
     *  BeginEndContactHandler of a contact. */
    public abstract boolean isAppropriate(Contact c, Fixture a, Fixture b);

    /** @return Whether to get rid of this Handler. */
    public abstract boolean removeMe();
}
