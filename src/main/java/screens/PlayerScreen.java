/*
 * Shows the menu for one save slot, with buttons to continue, pick a level or return to the main
 * menu beside a panel summarising that slot's progress. recreate() reads world, level, difficulty,
 * completion and upgrades from ProgressManager. It lays them out in a two-column table, with the
 * buttons on the left and the progress panel on the right. The slot is fixed at construction and
 * passed to every screen opened from here.
 */
package screens;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import entities.hero.HeroUpgrades;

import levels.Difficulty;

import music.MusicManager;

import progress.ProgressManager;

import utils.ActionResolver;
import utils.Screen;
import utils.TextureLoader;

public class PlayerScreen extends UIScreen
{
	/**
	 * Save slot index used for every ProgressManager query and handed on to the next screens.
	 */
	private final int slot;
	
	public PlayerScreen(ActionResolver ar, int slot)
	{
		super(ar);
		this.slot = slot;
		
		recreate();
	}
	
	@Override
	protected void recreate()
	{
		Button play = new TextButton("Play", buttonStyle);
		play.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) 
			{
				// World and level are looked up again at click time rather than reused from the
				// label values, so Play starts from whatever ProgressManager reports at that
				// moment.
				int world = ProgressManager.getCurrentWorld(slot, ar.getVersion(), ar);
				int level = ProgressManager.getCurrentLevel(slot, world, ar.getVersion(), ar);
				screen = new PreGameScreen(slot, world, level, ar);			
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		
		Button levelSelect = new TextButton("Select level", buttonStyle);
		levelSelect.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) 
			{
				screen = new LevelSelectScreen(ar, slot);			
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		
		Button exit = new TextButton("Exit", buttonStyle);
		exit.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) 
			{
				screen = new MainmenuScreen(ar);			
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		
		Label lProgress = new Label("CURRENT PROGRESS:", labelStyle);
		
		int world = ProgressManager.getCurrentWorld(slot, ar.getVersion(), ar);
		int level = ProgressManager.getCurrentLevel(slot, world, ar.getVersion(), ar);
		Difficulty difficulty = ProgressManager.getDifficulty(slot, ar);
		// The fraction is scaled to a percentage and rounded down, so a progress value of 0.756
		// shows as 75%.
		int completePercent = (int) Math.floor(ProgressManager.getProgressPercentage(slot, ar.getVersion(), ar)*100);
		HeroUpgrades heroUpgrades = ProgressManager.getHeroUpgrades(slot, ar);
		
		String text = "World: "+world+
				"\nLevel: "+level+
				"\nDifficulty: "+difficulty+
				"\nComplete: "+completePercent+"%";
		
		// The "Upgrades:" heading is appended only when at least one of the four flags is set, so
		// a slot with no upgrades shows no empty heading.
		if(heroUpgrades.doubleJump || heroUpgrades.highJump || heroUpgrades.whip || heroUpgrades.pistol)
			text += "\nUpgrades:";
		
		Label desc = new Label(text, labelStyle);
		desc.setWrap(false);
		desc.setAlignment(Align.left);
		
		Table upgrades = new Table();
		
		// Each icon is a 10 by 10 region from the packed upgrades texture, drawn at 10 times this
		// factor. For example, a factor of 2 gives 20 by 20 cells with 3 padding on each side.
		int imageScaleFactor = scaleImageFactor(3);
		
		Image image;
		// Icons are added in the order high jump, whip, double jump, pistol. Their regions in the
		// texture start at y 0, 20, 30 and 10 respectively.
		if(heroUpgrades.highJump)
		{
			image = new Image(new TextureRegion(TextureLoader.loadPacked("entities","upgrades"),0,0, 10,10));
			image.setScaling(Scaling.fit);
			upgrades.add(image).size(10*imageScaleFactor,10*imageScaleFactor).pad(3);
		}
		if(heroUpgrades.whip)
		{
			image = new Image(new TextureRegion(TextureLoader.loadPacked("entities","upgrades"),0,20, 10,10));
			image.setScaling(Scaling.fit);
			upgrades.add(image).size(10*imageScaleFactor,10*imageScaleFactor).pad(3);
		}
		if(heroUpgrades.doubleJump)
		{
			image = new Image(new TextureRegion(TextureLoader.loadPacked("entities","upgrades"),0,30, 10,10));
			image.setScaling(Scaling.fit);
			upgrades.add(image).size(10*imageScaleFactor,10*imageScaleFactor).pad(3);
		}
		if(heroUpgrades.pistol)
		{
			image = new Image(new TextureRegion(TextureLoader.loadPacked("entities","upgrades"),0,10, 10,10));
			image.setScaling(Scaling.fit);
			upgrades.add(image).size(10*imageScaleFactor,10*imageScaleFactor).pad(3);
		}

		
		window.clear();
		window.align(Align.top);
		
		//Add the buttons
		Table container = new Table();
		container.setWidth(getPercentageWidth(0.9f));
		
		int vPad = getPercentageHeight(0.015f);

		Table innerC = new Table();
		innerC.add(play).width(getPercentageWidth(0.45f)).pad(0,0,vPad,0).height(getPercentageHeight(0.15f));
		innerC.row();
		innerC.add(levelSelect).width(getPercentageWidth(0.35f)).pad(vPad,0,vPad,0).height(getPercentageHeight(0.1f));
		innerC.row();
		innerC.add(exit).width(getPercentageWidth(0.35f)).pad(vPad,0,vPad,0).height(getPercentageHeight(0.1f));
		innerC.row();
		
		// Both columns get 0.45 of the width and align to the top, so the button stack and the
		// progress panel start at the same height.
		container.add(innerC).width(getPercentageWidth(0.45f)).top();


		Table right = new Table();
		right.add(lProgress).align(Align.left).pad(20,0,0,0);
		right.row();
		right.add(desc).align(Align.left).pad(20,0,0,0);
		right.row();
		right.add(upgrades).align(Align.left).pad(5,0,20,0);
		// Only the progress panel gets the inherited bg drawable as its background.
		right.setBackground(bg);
		
		container.add(right).width(getPercentageWidth(0.45f)).top().pad(0,10,0,10);


		//Finalize stuff
		window.row();
		window.add(container).expand().fill().align(Align.center);
	}
	
	@Override
	protected Screen onBackPressed()
	{
		// Back always builds a fresh main menu rather than returning to an existing instance.
		return new MainmenuScreen(ar);
	}
}
