/*
 * Shows a game-over message on a screen cleared to black, with Exit and Retry buttons. Retry opens
 * PreGameScreen for the slot, world and level kept from the constructor. Exit goes to
 * BonusLevelSelectScreen when the resolver reports the Bonus version, and to PlayerScreen
 * otherwise. The platform back action goes to PlayerScreen whatever the version.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import utils.ActionResolver;
import utils.Screen;

/**
 * User Interface which is displayed after the player lost all his lives.
 * 
 */
public class GameOverScreen extends UIScreen {
	private final int level;
	private final int world;
	private final int slot;

	/**
	 * Creates a new Game Over Screen
	 * 
	 * @param level Level to retry
	 * @param world World of the level to retry
	 * @param slot Slot to save to
	 */
	public GameOverScreen(int slot, int level, int world, ActionResolver ar) {
		super(ar);

		this.level = level;
		this.world = world;
		this.slot = slot;

		recreate();
	}

	@Override
	public void draw(SpriteBatch sb, float dTime) {
		// This override clears to black and draws only the stage; the batch it receives is not
		// used.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		stage.draw();
	}

	@Override
	protected void recreate() {
		final Label go = new Label("Game Over!", bigLabelStyle);
		go.setAlignment(Align.center,Align.center);

		Button retry = new TextButton("Retry", buttonStyle);
		retry.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The stored slot, world and level are passed on, so Retry returns to the level
				// that was just lost.
				screen = new PreGameScreen(slot, world, level, ar);
			}
		});

		Button exit = new TextButton("Exit", buttonStyle);
		exit.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (ar.getVersion()==ActionResolver.Version.Bonus) screen = new BonusLevelSelectScreen(ar, slot);
				else screen = new PlayerScreen(ar, slot);
			}
		});

		window.clear();
		window.align(Align.center);
		// colspan(2) lets the message span both button columns, and fill plus expand give it all
		// the space above them.
		window.add(go).pad(15, 0, 0, 0).fill().expand().colspan(2);
		window.row();
		
		// Pads are 5% of height and 5% of width.
		window.add(exit).align(Align.bottom | Align.left).pad(getPercentageHeight(0.05f), getPercentageWidth(0.05f), getPercentageHeight(0.05f), getPercentageWidth(0.05f)).height(getPercentageHeight(0.1f));
		// Exit in the first column and Retry in the second put them in the bottom-left and
		// bottom-right corners, with pads of 5% of the height and width.
		window.add(retry).align(Align.bottom | Align.right).pad(getPercentageHeight(0.05f), getPercentageWidth(0.05f), getPercentageHeight(0.05f), getPercentageWidth(0.05f)).height(getPercentageHeight(0.1f));
	}

	@Override
	protected Screen onBackPressed() {
		return new PlayerScreen(ar, slot);
	}
}
