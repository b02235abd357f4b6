/*
 * Has no widgets of its own: update() returns the options screen the resolver supplies, and Back
 * returns this screen itself.
 */
package screens;

import utils.ActionResolver;
import utils.Screen;

public class OptionsScreen extends UIScreen
{
	public OptionsScreen(ActionResolver ar)
	{
		super(ar);
	}
	
	@Override
	public Screen update(float dTime)
	{
		return ar.getOptionsScreen();
	}

	@Override
	protected void recreate() 
	{
	}
	
	@Override
	protected Screen onBackPressed()
	{
		return this;
	}
}
