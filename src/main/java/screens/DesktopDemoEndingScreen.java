/*
 * Shows a notice that play ends here, inside a panel with the inherited background, plus a
 * Continue button to the main menu. The platform back action leads to the main menu too. recreate
 * clears the window before adding widgets, so any call to it leaves exactly one layout. Pads are
 * computed from the screen percentages each time the layout is built.
 */
package screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import music.MusicManager;

import utils.ActionResolver;
import utils.Screen;

/**
 * Demo ending notice
 * 
 */
public class DesktopDemoEndingScreen extends UIScreen {

	public DesktopDemoEndingScreen(ActionResolver ar) {
		super(ar);

		recreate();
	}

	@Override
	protected void recreate() {
		final Label title = new Label("Hey there!", bigLabelStyle);

		// Wrapping makes the message break at the 92% cell width set below, and the double newline
		// leaves a blank line before the closing sentence.
		final Label text = new Label("Thanks for playing the demo version of Rico, I hope you had fun! Unfortunately, the demo version ends here...\nBut if you liked the game so far, why not get the full version?\nThere's new levels, enemies, hazards, boss battles and abilities to discover!\n\nIn any case: thanks for playing! :)", smallLabelStyle);
		text.setWrap(true);
		text.setAlignment(Align.center,Align.left);

		int hPad = getPercentageWidth(0.05f);
		int vPad = getPercentageHeight(0.05f);

		window.clear();
		window.align(Align.top);
		window.add(title).pad(35, 0, 0, 0);
		window.row();

		Button _cont = new TextButton("Continue", buttonStyle);
		_cont.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Storing the next screen in the inherited field is how this click handler
				// requests the change, because it cannot return a value.
				screen = new MainmenuScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		Table container = new Table();
		// colspan(2) here and on the button keeps both rows in the same two-column span.
		container.add(text).width(getPercentageWidth(0.92f)).pad(10).colspan(2);
		container.row();
		// Continue sits at the right. Pads are 5% of height vertically and 5% of width
		// horizontally.
		container.add(_cont).width(getPercentageWidth(0.3f)).pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.1f)).colspan(2).align(Align.right).uniformX();
		// The background drawable covers the text and the button together.
		container.setBackground(bg);

		// The panel is 95% of the width and expands to fill the space below the title.
		window.add(container).pad(5).width(getPercentageWidth(0.95f)).expand();
		window.row();
	}

	/**
	 * Same destination as Continue, without the click sound.
	 */
	@Override
	protected Screen onBackPressed() {
		return new MainmenuScreen(ar);
	}

}
