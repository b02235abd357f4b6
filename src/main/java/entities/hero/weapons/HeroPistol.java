package entities.hero.weapons;

/**
 * The hero's pistol: one bullet per 0.4 s while the shoot button is held, with no charge-up.
 */
public class HeroPistol extends Gun {
    private static final float SHOOT_TIME = 0.4f, CHARGE_TIME = 0f;

    public HeroPistol(BulletSpawner bc) {
        super(SHOOT_TIME, CHARGE_TIME, bc);
    }
}
