/*
 * Lets the player pick one of four difficulties for a save slot and shows a description of the
 * current choice. On OK, the choice is stored through ProgressManager and PlayerScreen opens for
 * the same slot. The choice lives in the difficulty field, which starts at Normal and is changed
 * by each button's listener. recreate rebuilds the widgets from that field, so a rebuilt layout
 * keeps the current button checked and its text shown. The platform back action returns to slot
 * selection without storing anything.
 */
package screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import levels.Difficulty;

import music.MusicManager;

import progress.ProgressManager;

import utils.ActionResolver;
import utils.Screen;

/**
 * User Interface which provides difficulty selection
 * 
 */
public class DifficultySelectScreen extends UIScreen {
	/**
	 * Description texts for desc. Each starts with a heading line, then a blank line, then the
	 * rules.
	 */
	private final String easyT = "Easy (Kirby)\n\nunlimited lives\nno fall damage\nmany save points\ndouble life";
	private final String normalT = "Normal (Newschool)\n\nunlimited lives\nfall damage\nmany save points";
	private final String hardT = "Hard (Oldschool)\n\n5 lives\nfall damage\nfew save points";
	private final String insaneT = "Insane (Contra)\n\n1 life\nfall damage\nno save points";
	/**
	 * Current choice. It is not final because the listeners change it, and it is kept across
	 * recreate calls.
	 */
	private Difficulty difficulty;
	private final int slot;

	/**
	 * Creates a new Difficulty Select screen
	 * 
	 * @param slot Chosen slot
	 */
	public DifficultySelectScreen(ActionResolver ar, final int slot) {
		super(ar, 120, -50, 1);
		this.difficulty = Difficulty.Normal;
		this.slot = slot;
		recreate();
	}

	@Override
	protected void recreate() {
		final Label title = new Label("Select Difficulty", bigLabelStyle);

		Button _cont = new TextButton("OK", buttonStyle);
		_cont.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only OK saves the choice; the difficulty buttons just update the field and the
				// text.
				ProgressManager.setDifficulty(difficulty, slot, ar);
				screen = new PlayerScreen(ar, slot);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		// This initial text is replaced by the switch below to match the current difficulty.
		final Label desc = new Label(normalT, labelStyle);
		desc.setWrap(true);

		ButtonGroup difficulties = new ButtonGroup();
		// A maximum and a minimum of one checked button make the group behave like radio buttons:
		// one button always stays checked, and clicking the checked one does not uncheck it.
		difficulties.setMaxCheckCount(1);
		difficulties.setMinCheckCount(1);

		Button easy = new TextButton("Easy", buttonStyle);
		easy.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				difficulty = Difficulty.Easy;
				desc.setText(easyT);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		difficulties.add(easy);

		Button normal = new TextButton("Normal", buttonStyle);
		normal.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				difficulty = Difficulty.Normal;
				desc.setText(normalT);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		difficulties.add(normal);

		Button hard = new TextButton("Hard", buttonStyle);
		hard.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				difficulty = Difficulty.Hard;
				desc.setText(hardT);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		difficulties.add(hard);

		Button insane = new TextButton("Insane", buttonStyle);
		insane.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				difficulty = Difficulty.Insane;
				desc.setText(insaneT);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		difficulties.add(insane);

		// ButtonGroup.setChecked finds a button by its text, so this relies on the difficulty's
		// toString matching one of the labels Easy, Normal, Hard or Insane.
		difficulties.setChecked(difficulty.toString());

		// Shows the description for whatever difficulty the field holds, which after an earlier
		// recreate may no longer be Normal.
		switch (difficulty) {
		case Easy: desc.setText(easyT); break;
		case Normal: desc.setText(normalT); break;
		case Hard: desc.setText(hardT); break;
		case Insane: desc.setText(insaneT); break;
		}

		window.clear();
		window.add(title).pad(15, 0, 0, 0);
		window.align(Align.top);

		Table container = new Table();
		container.setWidth(getPercentageWidth(0.9f));	
		// vPad is 1.5% of the height. The description starts 3 vPads down and the OK row sits 7
		// vPads below; at an 800-pixel height vPad is 12, so those gaps are 36 and 84 pixels.
		int vPad = getPercentageHeight(0.015f);

		Table innerC = new Table();
		// The first button has no top pad, so the column starts flush with the top.
		innerC.add(easy).width(getPercentageWidth(0.3f)).pad(0, 0, vPad, 0).height(getPercentageHeight(0.1f));
		innerC.row();
		innerC.add(normal).width(getPercentageWidth(0.3f)).pad(vPad, 0, vPad, 0).height(getPercentageHeight(0.1f));
		innerC.row();
		innerC.add(hard).width(getPercentageWidth(0.3f)).pad(vPad, 0, vPad, 0).height(getPercentageHeight(0.1f));
		innerC.row();
		innerC.add(insane).width(getPercentageWidth(0.3f)).pad(vPad, 0, vPad, 0).height(getPercentageHeight(0.1f));
		innerC.row();
		// The button column and the description each take 45% of the width, and both are aligned
		// to the top of their shared row.
		container.add(innerC).width(getPercentageWidth(0.45f)).top();
		container.add(desc).width(getPercentageWidth(0.45f)).top().pad(vPad*3, 0, 0, 0);
		container.row();
		// An empty cell fills the left column, so OK lands in the right column under the
		// description.
		container.add().width(getPercentageWidth(0.3f)).pad(vPad*7, 0, 0, 0).height(getPercentageHeight(0.1f)).align(Align.left);
		container.add(_cont).width(getPercentageWidth(0.3f)).pad(vPad*7, 0, 0, 0).height(getPercentageHeight(0.1f)).align(Align.right);

		window.row();
		window.add(container).expand().fill().align(Align.center);
	}

	@Override
	protected Screen onBackPressed() {
		// Returns to slot selection, and the difficulty chosen here is not stored.
		return new SlotSelectScreen(ar);
	}

}
