package entities.enemies;

/**
 * Anything the hero's weapons can hurt.
 */
public interface IVulnerable {
	public void hurt(float amount);
}
