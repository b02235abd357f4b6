/*
 * Clears the screen to black and ignores input. update() returns a loading screen whose callback
 * builds the GameScreen for the stored slot, world and level. For world 1 levels 1 and 8, a
 * cutscene is placed in front of that loading screen.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import music.MusicChoice;

import utils.ActionResolver;
import utils.Screen;

public class PreGameScreen extends Screen
{
	private final MusicChoice musicChoice = new MusicChoice(false);
	
	private final int slot, world, level;

	/**
	 * Constructor for the screen
	 */
	public PreGameScreen(int slot, int world, int level, ActionResolver ar)
	{
		super(ar);
		
		this.slot = slot;
		this.world = world;
		this.level = level;
	}
	
	/**
	 * Draw the screen
	 */
	@Override
	public void draw(SpriteBatch sb, float dTime)
	{
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);		
	}
	
	/**
	 * Handle input
	 */
	@Override
	public Screen input()
	{
		return this;
	}
	
	@Override
	public void onPause()
	{
	}
	
	@Override
	public void onResume()
	{
	}
	
	@Override
	public void resize(int width, int height)
	{
	}
	
	@Override
	public Screen update(float dTime)
	{
		// The GameScreen is created only when the callback's load() is invoked, not here, so
		// building the loading screen does not yet build the level.
		Screen nextScreen = new LoadingScreen(new LoadingScreen.LoadCallback()
		{
			@Override
			public Screen load()
			{
				return new GameScreen(slot, world, level, ar);
			}
		}, false, ar);
		
		//Add cut scene if needed
		if((world == 1 && level == 1) || (world == 1 && level == 8))
		{
			nextScreen = new CutsceneScreen(true, world, level, nextScreen, ar);
		}
		
		return nextScreen;
	}

	@Override
	public MusicChoice getMusicChoice()
	{
		return musicChoice;
	}
}
