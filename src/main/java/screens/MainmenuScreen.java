/*
 * Builds the title menu as a scene2d table inside the inherited window. The subtitle and the set
 * of buttons depend on ar.getVersion() and Gdx.app.getType(). Each button's ClickListener either
 * stores a new screen in the inherited screen field or calls the resolver, then plays the same
 * select sound. recreate() runs from the constructor and clears the window first, so a later call
 * replaces the layout instead of adding to it.
 */
package screens;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import music.MusicManager;

import utils.ActionResolver;
import utils.ActionResolver.Version;
import utils.Screen;

/**
 * Represents the Mainmenu
 */
public class MainmenuScreen extends UIScreen
{
	/**
	 * Constructor for the screen
	 */
	public MainmenuScreen(ActionResolver ar)
	{
		super(ar, 90, 0, 0);
		recreate();
	}
	
	/**
	 * Recreate the UI
	 */
	@Override
	protected void recreate()
	{
		///Create elements
		Label title = new Label("Rico", bigLabelStyle);
		Label lite = new Label("A Tale Of Two Brothers", labelStyle);
		// The subtitle changes only for Demo and Half, and any other version keeps the default
		// text. For Demo the platform picks the word, so one build shows "Lite" on Android, "World
		// 1" on iOS, and "Demo" on desktop or any other type.
		if(ar.getVersion() == Version.Demo)
		{
			if(Gdx.app.getType() == ApplicationType.Android)
				lite.setText("Lite");
			else if(Gdx.app.getType() == ApplicationType.iOS)
				lite.setText("World 1");
			else
				lite.setText("Demo");
		}
		else if(ar.getVersion() == Version.Half)
		{
			lite.setText("Bundle Edition");
		}
			
		Button playCampaign = new TextButton("Play", buttonStyle);
		playCampaign.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) 
			{
				screen = new SlotSelectScreen(ar);			
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		
		Button options = new TextButton("Options", buttonStyle);
		options.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) 
			{
				screen = new OptionsScreen(ar);			
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		
		Button rate = new TextButton("Rate", buttonStyle);
		rate.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) 
			{
				// Rate does not change the screen field; it only asks the resolver to open this
				// version and then plays the sound.
				ar.openThisVersion();			
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		Button credits = new TextButton("Credits", buttonStyle);
		credits.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) 
			{
				screen = new CreditsScreen(ar);			
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});


		Label copyright = new Label("(c) 2012 Sample Studio", smallLabelStyle);
		
		///Make a table to store the buttons
		window.clear();
		window.add(title).pad(this.getPercentageHeight(0.04f),0,0,0);
		window.row();
		window.add(lite).pad(0,0,this.getPercentageHeight(0.04f),0);
		window.align(Align.top);
		//Add the buttons
		Table container = new Table();
		container.setWidth(getPercentageWidth(0.9f));
		
		int vPad = getPercentageHeight(0.013f);
		int hPad = getPercentageWidth(0.015f);
		
		// Each row holds a button followed by an empty second cell. Every button is pushed right
		// by a left pad of five times hPad, and Play is given more width and height than the
		// others.
		container.add(playCampaign).fillX().width(getPercentageWidth(0.45f)).pad(0,hPad*5,vPad,0).height(getPercentageHeight(0.15f));
		container.add();
		
		container.row();

		container.add(options).fill(true,true).width(getPercentageWidth(0.3f)).pad(vPad,hPad*5,vPad,0).uniformX().height(getPercentageHeight(0.1f));
		container.add();

		// Defaults set through this row's cell apply only to cells added to this row. The Rate or
		// Credits button overrides that width with its own 0.3.
		container.row().width(getPercentageWidth(0.55f));
		// The Rate row is added only on Android and iOS; on other platforms Credits takes this row
		// instead.
		if(Gdx.app.getType() == ApplicationType.Android || Gdx.app.getType() == ApplicationType.iOS)
		{
			container.add(rate).fill(true,true).width(getPercentageWidth(0.3f)).pad(vPad,hPad*5,vPad,0).uniformX().height(getPercentageHeight(0.1f));
			container.add();
			container.row();
		}
		container.add(credits).fill(true,true).width(getPercentageWidth(0.3f)).pad(vPad,hPad*5,vPad,0).uniformX().height(getPercentageHeight(0.1f));
		container.add();
		

		// iOS gets no Exit button at all; every other platform gets one in its own row below
		// Credits.
		if(Gdx.app.getType() != ApplicationType.iOS)
		{
			Button exit = new TextButton("Exit", buttonStyle);
			exit.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y) 
				{
					// A Demo build on a mobile platform goes to the lite exit screen. Every other
					// case sets screen to null, the same value onBackPressed() returns outside
					// Android Demo.
					if(ar.getVersion() == Version.Demo && (Gdx.app.getType() == ApplicationType.Android || Gdx.app.getType() == ApplicationType.iOS))
						screen = new LiteExitScreenScreen(ar);
					else
						screen = null;			
					MusicManager.playOmnipresentSound("select.ogg", 0.7f);
				}
			});
			container.row();
			container.add(exit).fill(true,true).width(getPercentageWidth(0.3f)).pad(vPad,hPad*5,vPad,0).height(getPercentageHeight(0.1f));
			container.add();
		}

		//Finalize stuff
		window.row();
		window.add(container).expand(true,true).pad(0);
		window.row();
		window.add(copyright).expand(false,false).bottom().center().pad(10);
	}
	
	/**
	 * Handle the back button
	 */
	@Override
	protected Screen onBackPressed()
	{
		// Only the Demo version on Android maps Back to a different screen. Unlike the Exit
		// listener, this check does not include iOS.
		if(ar.getVersion() == Version.Demo && Gdx.app.getType() == ApplicationType.Android)
			return new LiteExitScreenScreen(ar);
		return null;
	}
}
