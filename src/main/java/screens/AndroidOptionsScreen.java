/*
 * Builds the Android options menu: toggle buttons for sound, music and particle physics, each set
 * from the stored AndroidSettings, plus Back and Save. Save writes the three toggle states back,
 * applies the music and sound mutes at once and moves to the main menu; Back and the back key
 * leave without saving. All widgets are built in recreate, which clears and refills the inherited
 * window table.
 */
package screens;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import music.MusicManager;

import settings.AndroidSettings;

import utils.ActionResolver;
import utils.Screen;
import utils.TextureLoader;

public class AndroidOptionsScreen extends UIScreen {
	
	private Button sound;
	private Button musicButton;
    private Button particlePhysicsButton;

	
	public AndroidOptionsScreen(ActionResolver ar) {
		super(ar);
		recreate();		
	}
	@Override
	protected void recreate() {
		// The cast requires the resolver's settings to be an AndroidSettings, which
		// ActionResolverAndroid.getSettings returns; any other ISettings type throws
		// ClassCastException here.
		final AndroidSettings androidSettings = (AndroidSettings)ar.getSettings();
		
		//buttons
		Button save = new TextButton("Save", buttonStyle);
		save.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The argument order is music, sound, particles. The mutes are then read back from
				// the settings just saved, so the audio matches what was stored.
				androidSettings.saveAndroid(musicButton.isChecked(), sound.isChecked(), particlePhysicsButton.isChecked());
				
				MusicManager.muteMusic(!androidSettings.getMusic());
				MusicManager.muteSounds(!androidSettings.getSound());
				
				// Setting the screen field requests the switch to the main menu.
				screen = new MainmenuScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		Button back = new TextButton("Back", buttonStyle);
		// Back leaves the toggles unsaved; the next recreate reloads them from the settings.
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new MainmenuScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		
		//labels
		Label soundLabel = new Label("Audio:", labelStyle);
		
		//buttons for sound
               TextureRegion soundNormal = new TextureRegion(TextureLoader.load("gui/sound.png"), 0, 0, 32, 32);
		// Each icon sheet holds two 32x32 frames stacked vertically: the frame at y 0 is the
		// normal icon, and the frame at y 32 is shown while checked.
		TextureRegion soundChecked = new TextureRegion(TextureLoader.load("gui/sound.png"), 0, 32, 32, 32);
		
		// Zero-width nine-patch borders make the whole frame stretch uniformly to the button's
		// image area.
		NinePatchDrawable soundNinePatch = new NinePatchDrawable(new NinePatch(soundNormal, 0, 0, 0, 0));
		NinePatchDrawable soundNinePatchPressed = new NinePatchDrawable(new NinePatch(soundChecked, 0, 0, 0, 0));
		// The arguments are the up, down and checked backgrounds, then the up, down and checked
		// images, so only the checked state swaps the icon. The offsets shift the content 2 right
		// and 2 down while pressed.
		ImageButton.ImageButtonStyle soundButtonStyle = new ImageButton.ImageButtonStyle(bgButton, bgButtonClicked, bgButton, soundNinePatch, soundNinePatch, soundNinePatchPressed);
		soundButtonStyle.pressedOffsetX = 2;
		soundButtonStyle.pressedOffsetY = -2;
		sound = new ImageButton(soundButtonStyle);

		//buttons for music
          TextureRegion musicNormal = new TextureRegion(TextureLoader.load("gui/music.png"), 0, 0, 32, 32);
		TextureRegion musicChecked = new TextureRegion(TextureLoader.load("gui/music.png"), 0, 32, 32, 32);
		
		NinePatchDrawable musicNinePatch = new NinePatchDrawable(new NinePatch(musicNormal, 0, 0, 0, 0));
		NinePatchDrawable musicNinePatchPressed = new NinePatchDrawable(new NinePatch(musicChecked, 0, 0, 0, 0));
		ImageButton.ImageButtonStyle musicButtonStyle = new ImageButton.ImageButtonStyle(bgButton, bgButtonClicked, bgButton, musicNinePatch, musicNinePatch, musicNinePatchPressed);
		musicButtonStyle.pressedOffsetX = 2;
		musicButtonStyle.pressedOffsetY = -2;
		musicButton = new ImageButton(musicButtonStyle);
		
		
        Label particlesLabel = new Label("Particles:", labelStyle);
        
        //buttons for particles

    	TextureRegion particleNormal = new TextureRegion(TextureLoader.load("gui/particlePhysics.png"), 0, 0, 32, 32);
    	TextureRegion particleChecked = new TextureRegion(TextureLoader.load("gui/particlePhysics.png"), 0, 32, 32, 32);
    	
    	NinePatchDrawable particleNinePatch = new NinePatchDrawable(new NinePatch(particleNormal, 0, 0, 0, 0));
    	NinePatchDrawable particleNinePatchPressed = new NinePatchDrawable(new NinePatch(particleChecked, 0, 0, 0, 0));
    	ImageButton.ImageButtonStyle particleButtonStyle = new ImageButton.ImageButtonStyle(bgButton, bgButtonClicked, bgButton, particleNinePatch, particleNinePatch, particleNinePatchPressed);
    	particleButtonStyle.pressedOffsetX = 2;
    	particleButtonStyle.pressedOffsetY = -2;
    	particlePhysicsButton = new ImageButton(particleButtonStyle);
        
		//read settings
		boolean musicOn = androidSettings.getMusic();
		boolean soundOn = androidSettings.getSound();
        boolean particlePhysicsOn = androidSettings.getParticlePhysics();
		
		// Starting each toggle from the stored value means that pressing Save without changes
		// writes the same settings back.
		musicButton.setChecked(musicOn);
		sound.setChecked(soundOn);
        particlePhysicsButton.setChecked(particlePhysicsOn);
		
		
		
		// Clearing first lets recreate be called again without adding a second copy of every
		// widget.
		window.clear();
		window.align(Align.top | Align.center);
		Table container = new Table();
		container.setWidth(getPercentageWidth(0.9f));
		int hPad = getPercentageWidth(0.05f);
		// Padding is 5 percent of the screen in each direction and is applied to every cell.
		int vPad = getPercentageHeight(0.05f);
		{		
			Table innerAudio = new Table();
			innerAudio.add(soundLabel).pad(vPad, hPad, vPad, hPad);
			innerAudio.add(sound).pad(vPad, hPad, vPad, hPad);
			innerAudio.add(musicButton).pad(vPad, hPad, vPad, hPad);
			innerAudio.setBackground(bg);
			
			Table innerSFX = new Table();
			innerSFX.add(particlesLabel).pad(vPad, hPad, vPad, hPad);
                innerSFX.add(particlePhysicsButton).pad(vPad, hPad, vPad, hPad);
			innerSFX.setBackground(bg);
			
			// Both panels span two columns, so they sit above the Back and Save pair in the row
			// below.
			container.add(innerAudio).colspan(2).expandY();
			container.row();
			container.add(innerSFX).colspan(2).expandY();
			container.row();
			
		}
		container.add(back).width(getPercentageWidth(0.3f)).pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.1f)).align(Align.left).uniformX();
		// Back is left-aligned at 30 percent width; Save also asks for 30 percent but fills and
		// expands, taking the spare row width on the right.
		container.add(save).width(getPercentageWidth(0.3f)).pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.1f)).align(Align.right).fillX().expandX();
		window.row();
		{
			window.add(container).expand().fill().align(Align.center);
		}
	}
	
	@Override
	protected Screen onBackPressed() {
		return new MainmenuScreen(ar);
	}

}
