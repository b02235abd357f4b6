package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

/**
 * Hurts a Hero on every update call for as long as its body touches the given fixture; the
 * listener never drops this handler, since removeMe returns false.
 */
public class HeroHurtContactHandler extends FixtureEntityContactHandler<Hero>
{
    private Hero touchingHero = null;

    public HeroHurtContactHandler(Fixture f)
    {
        super(f, Hero.class);
    }

    public void update(float dTime)
    {
        if (touchingHero != null)
        {
            touchingHero.hurt(true, false);

            if (touchingHero.isDead())
                touchingHero = null;
        }
    }

    @Override
    public void onBegin(Contact c, Fixture a, Fixture b)
    {
        super.onBegin(c, a, b);
        // e was set by isAppropriate just before the listener called onBegin, so it holds the hero
        // of this contact.
        touchingHero = e;
    }

    @Override
    public void onEnd(Contact c, Fixture a, Fixture b)
    {
        super.onEnd(c, a, b);

        if (!isHitting())
            touchingHero = null;
    }

    @Override
    public boolean removeMe()
    {
        return false;
    }
}
