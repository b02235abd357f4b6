/*
 * Ranged weapon that fires through a spawner callback, gated by a shot timer and a charge timer.
 * The holder must call tryToAttack on every frame it wants to fire, before update: update advances
 * the charge only while that request is pending, restarts it otherwise, then clears the request. A
 * shot fires only when both timers report finished, and each shot restarts the shot timer.
 */
package entities.hero.weapons;

import utils.Timer;

public abstract class Gun extends Weapon {

    private boolean wantsToShoot = false;

    protected final BulletSpawner bc;
    private final Timer shootTimer;
    private final Timer chargeTimer;

    public Gun(float shootTime, float chargeTime, BulletSpawner bc) {
        this.bc = bc;
        shootTimer = new Timer(shootTime);
        if(chargeTime > 0)
            chargeTimer = new Timer(chargeTime);
        else
        {
            chargeTimer = new Timer(0);
        }

    }

    @Override
    public void tryToAttack(float x, float y, boolean right) {
        wantsToShoot = true;

        if (shootTimer.isFinished() && chargeTimer.isFinished())
            attack(x, y, right);
    }

    public boolean isAttacking() {
        return !shootTimer.isFinished();
    }

    @Override
    protected void attack(float x, float y, boolean right) {
        super.attack(x, y, right);
        // Spawns 0.6 ahead of (x, y) in the facing direction and 0.4 above it, e.g. (3, 2) facing
        // left gives (2.4, 2.4).
        bc.create(x + (right ? +0.6f : -0.6f), y + 0.4f, right);
        shootTimer.reset();
    }
    
    public boolean isCharging()
    {
        return wantsToShoot && !chargeTimer.isFinished();
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        if (wantsToShoot)
            chargeTimer.update(dTime);
        else
            chargeTimer.reset();
        
        shootTimer.update(dTime);

        wantsToShoot = false;
    }

    public static interface BulletSpawner {

        abstract void create(float x, float y, boolean right);
    }
}
