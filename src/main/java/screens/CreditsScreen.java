/*
 * Builds a static credits page as a scene2d layout inside the inherited window, and sends both the
 * Back button and the platform back action to a new main menu. The constructor calls recreate
 * once, right after the superclass constructor, so the inherited styles and window must already
 * exist by then. recreate clears the window first, so calling it again rebuilds the layout instead
 * of adding a second copy.
 */
package screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import music.MusicManager;

import utils.ActionResolver;
import utils.FontLoader;
import utils.Screen;

/**
 * User Interface which displays credits - people who contributed to the game
 * 
 */
public class CreditsScreen extends UIScreen {

	public CreditsScreen(ActionResolver ar) {
		super(ar);
		recreate();
	}

	@Override
	protected void recreate() {
		final Label title = new Label("Credits", bigLabelStyle);

		// Headers get their own font, loaded at scaleFontSize(16), so they scale with the screen
		// while the names below use the inherited labelStyle.
		final Label.LabelStyle labelStyleHeader = new Label.LabelStyle(FontLoader.load("04b03.ttf", scaleFontSize(16)), Color.WHITE);
		
		final Label ideaHeader = new Label("Idea, Programming and Implementation", labelStyleHeader); 
		final Label idea = new Label("Jordan Fielding", labelStyle);
		
		final Label graphicsHeader = new Label("Graphics", labelStyleHeader);
		final Label graphics = new Label("Jordan Fielding", labelStyle);
		
		final Label musicHeader = new Label("Music", labelStyleHeader);
		// The newline puts the two entries on separate lines, and centering keeps both lines
		// centered within the label.
		final Label music1 = new Label("Tunesmith\nSoundweaver", labelStyle);
		music1.setAlignment(Align.center, Align.center);

		final Button back = new TextButton("Back", buttonStyle);
		
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A click handler cannot return a Screen, so it stores the next screen in the
				// inherited screen field instead.
				screen = new MainmenuScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		window.clear();
		window.add(title).pad(15, 0, 0, 0);
		// expandY on this row's cells lets the rows below take the spare height, which keeps the
		// title pinned near the top.
		window.row().expandY();
		// The title sits at the top edge.
		window.align(Align.top);
		
		Table container = new Table();
		container.setWidth(getPercentageWidth(1f));
		
		container.align(Align.center);
		// expandX on the first cell stretches the single column to the container width, so every
		// later cell in this column is centered across it.
		container.add(ideaHeader).expandX().pad(15, 0, 10, 0);
		container.row();
		container.add(idea);
		container.row();
		container.add(graphicsHeader).pad(15, 0, 10, 0);
		container.row();
		container.add(graphics);
		container.row();
		container.add(musicHeader).pad(15, 0, 10, 0);
		container.row();
		container.add(music1);
		
		window.row();
		// expand plus fillY lets the credits block take all the space between the title and the
		// Back button.
		window.add(container).expand(true, true).fillY();
		window.row();
		// Width is 20% of screen width, left pad 2% of width, bottom pad
		// 5% of height.
		window.add(back).align(Align.bottom | Align.left).width(getPercentageWidth(0.2f)).pad(0, getPercentageWidth(0.02f), getPercentageHeight(0.05f), 0).height(getPercentageHeight(0.1f));
	}

	/**
	 * Returns the same target as the Back button, but without playing the click sound.
	 */
	@Override
	protected Screen onBackPressed() {
		return new MainmenuScreen(ar);
	}
}
