/*
 * Clears the screen to black on draw and ignores input; its real work is in update(), which picks
 * the screen that follows a finished level. The choice depends on the version from ar, the
 * platform type, and the finished world and level. The result may then be wrapped in a cutscene
 * that leads on to it.
 */
package screens;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import levels.LevelList;

import music.MusicChoice;

import utils.ActionResolver;
import utils.ActionResolver.Version;
import utils.Screen;

/**
 * Screen shown after a level, decides which screen comes next
 */
public class PostGameScreen extends Screen
{
	private final MusicChoice musicChoice = new MusicChoice(false);
	
	private final int world, level, slot;

	/**
	 * Constructor for the screen
	 */
	public PostGameScreen(int slot, int world, int level, ActionResolver ar)
	{
		super(ar);
		
		this.world = world;
		this.level = level;
		this.slot = slot;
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
		int nextL, nextW;

		// Level 8 wraps to level 1 of the next world. For example, world 2 level 8 gives world 3
		// level 1, while world 2 level 3 gives world 2 level 4.
		if(level==8)
		{
			nextL = 1;
		}
		else
		{
			nextL = level+1;
		}

		if(level==8)
		{
			nextW = world+1;				
		}
		else
		{
			nextW = world;
		}

		Screen nextScreen;

		// The branches are tested in order, so the Bonus version never reaches the ending checks.
		// Finishing the last level of the last world takes priority over the Demo and Half checks.
		if(ar.getVersion() == Version.Bonus)
		{
			nextScreen = new BonusLevelSelectScreen(ar, slot);
		}
		else if(level == LevelList.getNumLevels(LevelList.getNumWorlds()) && world == LevelList.getNumWorlds())
		{
			if(Gdx.app.getType() == ApplicationType.Android || Gdx.app.getType() == ApplicationType.iOS)
				nextScreen = new StoryEndingScreen(ar);
			else
				nextScreen = new DesktopStoryEndingScreen(ar);
		}
		else if(ar.getVersion() == Version.Demo && level==8)
		{
			if(Gdx.app.getType() == ApplicationType.Android || Gdx.app.getType() == ApplicationType.iOS)
				nextScreen = new LiteEndingScreen(ar);
			else
				nextScreen = new DesktopDemoEndingScreen(ar);
		}
		else if(ar.getVersion() == Version.Half && level == 8 && world == 2)
		{
			nextScreen = new DesktopBundleEndingScreen(ar);
		}
		else
		{
			nextScreen = new PreGameScreen(slot, nextW, nextL, ar);
		}
		
		// This check runs after the branch above, so the cutscene is placed in front of whichever
		// screen was chosen, ending screens included. Its first argument is false here.
		if((world == 1 && level == 8) || (world == 2 && level == 8) || (world == 1 && level == 1) || (world == 3 && level == 8) || (world == 4 && level == 8))
		{
			nextScreen = new CutsceneScreen(false, world, level, nextScreen, ar);
		}
		
		return nextScreen;
	}

	@Override
	public MusicChoice getMusicChoice()
	{
		return musicChoice;
	}
}
