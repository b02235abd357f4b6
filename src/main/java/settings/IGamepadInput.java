/*
 * Boolean getters for five gamepad controls: left, right, jump, shoot and pause.
 */
package settings;

public interface IGamepadInput {
	
	boolean getLeft();
	
	boolean getRight();
	
	boolean getJump();
	
	boolean getShoot();
	
	boolean getPause();
}
