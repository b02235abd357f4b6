/*
 * Hero pistol projectile: a Box2D body launched horizontally at speed 10 in its facing direction,
 * living for 2 time units and carrying 1 damage. Two contact handlers registered on the
 * simulator's listener end it: touching a vulnerable fixture hurts it once, and touching ground
 * just stops it. Both go through hit, which marks the bullet dead, spawns a hit particle and plays
 * a sound. Both handlers ask to be removed once the bullet is dead.
 */
package entities.hero.weapons;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.enemies.IVulnerable;

import music.MusicManager;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import utils.DrawUtils;
import utils.TextureLoader;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public class HeroPistolBullet extends Bullet {

    private boolean dealtDamage = false;
    private final ParticleManager pm;

    public HeroPistolBullet(Vector2 position, boolean right, ParticleManager pm, Simulator s) {
        super(position, 0.1f, 0.1f, 2f, 1f, right, s);

        representation = new HeroPistolBulletRepresentation();

        Fixture main = createPolygonFixture(body, new Vector2(0.2f, 0.3f), 1f, 0f, 1, 6, false);
        
        // Enables Box2D continuous collision so the fast bullet does not pass through thin
        // fixtures between physics steps.
        body.setBullet(true);

        float xSpeed = (right ? 1 : -1) * 10;
        body.setLinearVelocity(xSpeed, 0);
        
        this.pm = pm;

        s.getContactListener().addHandler(new FixtureFixtureContactHandler<IVulnerable>(main, IVulnerable.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b) {
                super.onBegin(c, a, b);

                // The flag limits damage to one victim even if several contacts begin before the
                // bullet is removed.
                if (!dealtDamage) {
                    e.hurt(damage);
                    dealtDamage = true;
                }

                hit();
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });

        s.getContactListener().addHandler(new FixtureGroundContactHandler(main) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b) {
                super.onBegin(c, a, b);

                hit();
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });
    }

    private void hit() {
        dead = true;
        // The particle is placed one hundredth of the velocity back from the bullet, e.g. 0.1
        // behind it at speed 10.
        pm.add("heroBulletHit", position.x - body.getLinearVelocity().x/100f, position.y - body.getLinearVelocity().y/100f);
        MusicManager.playOmnipresentSound("pistol_hit.ogg", 0.5f);
    }

    private class HeroPistolBulletRepresentation extends Representation {

        private final TextureRegion main;

        public HeroPistolBulletRepresentation() {
            main = TextureLoader.loadPacked("entities", "heroPistolBullet");
        }

        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);

            Vector2 pp = getPixelPositionTMP(position, -1.5f, -0.5f, false);

            DrawUtils.draw(sb, main, pp.x, pp.y);
        }
    }

    @Override
    public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
    }
}
