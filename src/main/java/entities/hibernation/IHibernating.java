/*
 * Contract for entities a hibernation group can put to sleep or wake.
 */
package entities.hibernation;

public interface IHibernating {

    boolean canHibernate();

    void hibernate(boolean hibernate);

    boolean isHibernating();
    
    boolean isDead();
}
