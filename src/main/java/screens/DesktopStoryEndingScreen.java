/*
 * Shows a congratulation message in a panel with the inherited background, with a Continue button
 * in the bottom-right corner that leads to the main menu. The platform back action leads there
 * too. recreate clears the window before building, so repeated calls leave one layout.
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
 * Main game ending notice
 * 
 */
public class DesktopStoryEndingScreen extends UIScreen {

	public DesktopStoryEndingScreen(ActionResolver ar) {
		super(ar);

		recreate();
	}

	@Override
	protected void recreate() {
		final Label title = new Label("Congratulations!", bigLabelStyle);

		// The double newline leaves a blank line before the closing question.
		String t = "You finished the game! :) I hope you had fun!\n\nHave you tried playing on a higher difficulty setting yet?";
		final Label text = new Label(t, smallLabelStyle);
		text.setWrap(true);
		text.setAlignment(Align.center, Align.left);
		
		Button _cont = new TextButton("Continue", buttonStyle);
		_cont.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The listener stores the next screen in the inherited screen field, since it
				// cannot return one.
				screen = new MainmenuScreen(ar); 
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		window.clear();
		window.align(Align.top);
		window.add(title).pad(15, 0, 0, 0);
		window.row();

		Table container = new Table();
		// The text is 92% of the width inside a 95% panel, with a 10-pixel pad around it.
		container.add(text).width(getPercentageWidth(0.92f)).pad(10);
		container.setBackground(bg);

		window.add(container).pad(5).width(getPercentageWidth(0.95f)).expand();
		// The button goes on its own row under the panel, so it sits in the bottom-right corner
		// rather than beside the text.
		window.row();
		// Vertical pads are 5% of height, horizontal pads 5% of width.
		window.add(_cont).align(Align.bottom | Align.right).pad(getPercentageHeight(0.05f), getPercentageWidth(0.05f), getPercentageHeight(0.05f), getPercentageWidth(0.05f)).height(getPercentageHeight(0.1f));
	}

	@Override
	protected Screen onBackPressed() {
		return new MainmenuScreen(ar);
	}
}
