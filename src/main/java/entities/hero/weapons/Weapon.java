/*
 * Base weapon that tracks time since the last attack; attackedRecently holds while under 1 has
 * accumulated, and starts false because the counter begins at Float.MAX_VALUE.
 */
package entities.hero.weapons;

public abstract class Weapon {

    private float lastShotTime = Float.MAX_VALUE;

    public Weapon() {

    }

    protected void attack(float x, float y, boolean right) {
        lastShotTime = 0f;
    }

    public void dontAttack(float x, float y, boolean right) {

    }

    public void update(float dTime) {
        lastShotTime += dTime;
    }

    public boolean attackedRecently() {
        return lastShotTime < 1f;
    }

    public abstract void tryToAttack(float x, float y, boolean right);
}
