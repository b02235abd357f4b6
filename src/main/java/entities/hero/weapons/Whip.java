/*
 * Melee whip that damages by ray casting along the facing direction. tryToAttack starts a swing
 * when the cooldown has run out and the previous press was released through dontAttack. Each
 * update then counts the cooldown down and, from 0.15 into the 0.6 swing, casts a 2-unit ray on
 * every update until it hurts something or strikes ground. The callback gathers vulnerable
 * fixtures into the victims map and notes ground, and update hurts every gathered victim by 1 and
 * shows a hit effect.
 */
package entities.hero.weapons;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

import entities.enemies.IVulnerable;

import java.util.HashMap;

import music.MusicManager;

import particles.ParticleManager;

import physics.userdata.GroundUserData;

public class Whip extends Weapon {

    private static final float ATTACK_COOLDOWN = 0.6f,
            ATTACK_RANGE = 2.0f;
    /**
     * Coordinates of the ray cast in the end, or of damaging ground
     */
    private float hitX, hitY, x, y;
    private boolean right;
    private final RayCastCallback rcb = new RayCastCallback() {

        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
            Object udf = fixture.getUserData(),
                    udb = fixture.getBody().getUserData();

            if (udf != null && udf instanceof IVulnerable) {
                victims.put(fraction, (IVulnerable) udf);
                hitX = point.x;
                hitY = point.y;
                // keep the ray going so every victim along it is collected
                return 1;
            } else if (udb != null && udb instanceof GroundUserData) {
                // Returning the fraction clips the ray at the ground, so fixtures beyond it are no
                // longer reported; victims reported before it from beyond it are dropped.
                victims.keySet().removeIf(f -> f > fraction);
                hitGround = true;
                hitX = point.x;
                hitY = point.y;
            } else
                return 1;
            return fraction;
        }
    };
    private final Vector2 start = new Vector2(),
            end = new Vector2();
    /**
     * Keyed by ray fraction, so two victims reported at exactly the same fraction keep only the
     * later one.
     */
    private HashMap<Float, IVulnerable> victims = new HashMap<>();
    private boolean hitGround = false;
    private boolean hasDealtDamage = false;
    private boolean wantsToAttack = false;
    private final World world;
    private final ParticleManager pm;
    private float attackCooldown = 0;

    public Whip(World world, ParticleManager pm) {
        this.world = world;
        this.pm = pm;
    }

    @Override
    public void tryToAttack(float x, float y, boolean right) {
        // Holding the attack does not repeat swings: wantsToAttack stays set until dontAttack runs
        // with the cooldown expired.
        if (attackCooldown <= 0 && !wantsToAttack) {
            attack(x, y, right);
            attackCooldown = ATTACK_COOLDOWN;
        }

        this.x = x;
        this.y = y;
        this.right = right;

        wantsToAttack = true;
    }

    @Override
    public void dontAttack(float x, float y, boolean right) {
        // Releasing during a swing leaves the request set; only the position is refreshed, and the
        // facing is left as it was.
        if (attackCooldown <= 0)
            wantsToAttack = false;

        this.x = x;
        this.y = y;
    }

    @Override
    protected void attack(float x, float y, boolean right) {
        super.attack(x, y, right);

        MusicManager.playOmnipresentSound("whip.ogg", 0.6f);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        if (attackCooldown > 0)
            attackCooldown -= dTime;

        if (attackCooldown <= 0)
            hasDealtDamage = false;
        else if (attackCooldown < ATTACK_COOLDOWN - 0.15f && !hasDealtDamage) {
            if (right) {
                // Facing right from (5, 1) the ray runs from (4.8, 1.3) to (7, 1.3), starting just
                // behind the holder.
                start.set(x - .2f, y + 0.3f);
                end.set(x + ATTACK_RANGE, y + 0.3f);
            } else {
                start.set(x + .2f, y + 0.3f);
                end.set(x - ATTACK_RANGE, y + 0.3f);
            }

            victims.clear();
            hitGround = false;

            world.rayCast(rcb, start, end);

            if (!victims.isEmpty()) {
                for (IVulnerable vulnerable : victims.values()) {
                    vulnerable.hurt(1);
                }

                pm.add("whipHit", hitX, hitY);

                victims.clear();

                hasDealtDamage = true;

                MusicManager.playOmnipresentSound("whip_hit.ogg", 0.6f);
            } else if (hitGround) {
                hasDealtDamage = true;
                // The ground effect is nudged 0.1 back toward the holder.
                pm.add("whipHit", hitX + (right ? -0.1f : 0.1f), hitY);
                MusicManager.playOmnipresentSound("whip_hit.ogg", 0.6f);
            }
        }
    }

    public boolean isAttacking() {
        return attackCooldown > 0;
    }
}
