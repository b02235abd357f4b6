/*
 * Matches a contact whose two bodies carry user data of exactly the classes t1 and t2, in either
 * order, and stores them so that e1 always holds the t1 object and e2 the t2 object for the
 * subclass's onBegin or onEnd.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

public abstract class EntityContactHandler<E1 extends Entity, E2 extends Entity> extends BeginEndContactHandler
{
    protected E1 e1 = null;
    protected E2 e2 = null;
    private final Class<E1> t1;
    private final Class<E2> t2;

    public EntityContactHandler(Class<E1> t1, Class<E2> t2)
    {
        this.t1 = t1;
        this.t2 = t2;
    }

    @Override
    public boolean isAppropriate(Contact c, Fixture a, Fixture b)
    {
        Object o1 = c.getFixtureA().getBody().getUserData();
        Object o2 = c.getFixtureB().getBody().getUserData();

        boolean appropriate = false;

        if (o1 != null && o2 != null)
        {
            e1 = null;
            e2 = null;

            // Exact class equality, so subclasses of t1 or t2 never match; when t1 and t2 are the
            // same class, this first branch always wins.
            if (o1.getClass() == t1 && o2.getClass() == t2)
            {
                e1 = t1.cast(o1);
                e2 = t2.cast(o2);
            }
            else if (o1.getClass() == t2 && o2.getClass() == t1)
            {
                e1 = t1.cast(o2);
                e2 = t2.cast(o1);
            }

            if (e1 != null && e2 != null)
                appropriate = true;
        }

        return appropriate;
    }
}
