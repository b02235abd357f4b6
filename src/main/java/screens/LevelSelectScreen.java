/*
 * Lets the player pick a world and level for one save slot and start it. The constructor seeds
 * world and level from the slot's saved progress, recreate builds the widget tree and wires the
 * arrow buttons, and each arrow clamps the pair before updateTexts refreshes the labels. Play
 * hands slot, world and level to the pre-game screen, while Back and the back key both return to
 * the player screen for the same slot.
 */
package screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import levels.LevelList;

import music.MusicManager;

import progress.ProgressManager;

import utils.ActionResolver;
import utils.Debug;
import utils.Screen;

/** The screen for selecting a level. */
public class LevelSelectScreen extends UIScreen {
	private final int slot;
	private int world;
	private int level;
	
	private Label worldL;
	private Label levelL;
	private Label levelDesc;

	public LevelSelectScreen(ActionResolver ar, int slot) {
		super(ar);
		this.slot = slot;
		world = ProgressManager.getCurrentWorld(slot, ar.getVersion(), ar);
		level = ProgressManager.getCurrentLevel(slot, world, ar.getVersion(), ar);
		recreate();
	}
	
	@Override protected void recreate() {
		worldL = new Label("World #", bigLabelStyle);
		worldL.setAlignment(Align.center);
		final Button wl = new TextButton("<", buttonStyle);
		wl.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				world--;
				world = Math.max(world, 1);
				// Keeps the level valid for the new world: going from level 8 to a world with 6
				// levels leaves level 6.
				level = Math.max(0, Math.min(LevelList.getNumLevels(world), level));
				updateTexts();
				// Clears the checked state that a click toggles on, so the arrow does not stay
				// highlighted.
				wl.setChecked(false);

                MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		final Button wr = new TextButton(">", buttonStyle);
		wr.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				// In the demo version the right world arrow only gives click feedback and never
				// leaves the current world.
				if (ar.getVersion() == ActionResolver.Version.Demo) {
					wr.setChecked(false);
					MusicManager.playOmnipresentSound("select.ogg", 0.7f);
					return;
				}
				world++;
				world = Math.min(world, LevelList.getNumWorlds());
				if (! Debug.ALL_LEVELS_AVAILABLE) {
					// Unless every level is unlocked for debugging, the player cannot step past
					// the furthest world reached in this slot.
					world = Math.min(world, ProgressManager.getCurrentWorld(slot, ar.getVersion(), ar));
				}
				level = Math.max(0, Math.min(LevelList.getNumLevels(world), level));
                if (! Debug.ALL_LEVELS_AVAILABLE) {
                    // Also caps the level at the saved progress for the destination world, so a
                    // level not yet reached is never selected.
                    level = Math.min(level, ProgressManager.getCurrentLevel(slot, world, ar.getVersion(), ar));
                }
				updateTexts();
				wr.setChecked(false);

                MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		
		levelL = new Label("Level #", bigLabelStyle);
		levelL.setAlignment(Align.center);
		final Button ll = new TextButton("<", buttonStyle);
		ll.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				level--;
				level = Math.max(level, 1);
				updateTexts();
				ll.setChecked(false);

                MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		final Button lr = new TextButton(">", buttonStyle);
		lr.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				level++;
				level = Math.min(level, LevelList.getNumLevels(world));
                if (! Debug.ALL_LEVELS_AVAILABLE) {
                    // Same unlock cap as on the world arrow: the right level arrow stops at the
                    // furthest level reached in this world.
                    level = Math.min(level, ProgressManager.getCurrentLevel(slot, world, ar.getVersion(), ar));
                }
				updateTexts();
				lr.setChecked(false);

                MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		
		final Button play = new TextButton("Play", buttonStyle);
		play.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				// Setting the inherited screen field selects the next screen, using the world and
				// level currently shown in the labels.
				screen = new PreGameScreen(slot, world, level, ar);

                MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		
		final Button back = new TextButton("Back", buttonStyle);
		back.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				screen = new PlayerScreen(ar, slot);

                MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		// Its text is overwritten by updateTexts at the end of recreate.
		levelDesc = new Label("asd", labelStyle);
		
		// Empties the window first, so a repeated recreate rebuilds the layout instead of
		// appending a second copy.
		window.clear();
		window.align(Align.center | Align.top);

		final Table container = new Table();
		container.setWidth(getPercentageWidth(0.9f));
		
		final Table worldT = new Table();
		final int hPad = getPercentageWidth(0.05f);
		final int vPad = getPercentageHeight(0.05f);
		// Each arrow takes a tenth of the width and height, padded by 5% of width and height, with
		// the label taking 40% of the width between them.
		worldT.add(wl).width(getPercentageWidth(0.1f)).height(getPercentageHeight(0.1f)).pad(vPad, hPad, vPad, hPad);
		worldT.add(worldL).fill(true, false).expand(true, false).width(getPercentageWidth(0.4f)).
				align(Align.center).pad(vPad, hPad, vPad, hPad);
		worldT.add(wr).width(getPercentageWidth(0.1f)).height(getPercentageHeight(0.1f)).pad(vPad, hPad, vPad, hPad);
		worldT.setBackground(bg);
		
		final Table levelT = new Table();
		levelT.add(ll).width(getPercentageWidth(0.1f)).height(getPercentageHeight(0.1f)).pad(vPad, hPad, vPad, hPad);
		Table inner = new Table();
		inner.add(levelL);
		inner.row();
		inner.add(levelDesc).pad(5, 0, 0, 0);
		levelT.add(inner).fill(true, false).expand(true, false).width(getPercentageWidth(0.4f)).
                align(Align.center).pad(vPad, hPad, vPad, hPad);
		levelT.add(lr).width(getPercentageWidth(0.1f)).height(getPercentageHeight(0.1f)).pad(vPad, hPad, vPad, hPad);
		levelT.setBackground(bg);
		
		// The world and level panels span both columns so the Back and Play buttons below can
		// share one row, one on the left and one on the right.
		container.add(worldT).colspan(2).align(Align.center).pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.2f));
		container.row();
		container.add(levelT).colspan(2).align(Align.center).pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.3f));
		container.row();
		container.add(back).width(getPercentageWidth(0.3f)).pad(vPad, hPad, 0, 0).height(getPercentageHeight(0.1f)).
				align(Align.left);
		container.add(play).width(getPercentageWidth(0.3f)).pad(vPad, 0, 0, hPad).height(getPercentageHeight(0.1f)).
				align(Align.right);
		
		window.row();
		window.add(container).expand().fill().align(Align.center);
		
		// Needs the labels created above, so it must run last.
		updateTexts();
	}
	
	private void updateTexts() {
		worldL.setText("World " + String.valueOf(world));
		levelL.setText("Level " + String.valueOf(level));
		// Floors the fraction from the progress store, so 0.456 shows as 45%.
		int progressPercent = (int) Math.floor(ProgressManager.
                getProgressPercentage(slot, world, level, ar.getVersion(), ar) * 100f);
		levelDesc.setText("Progress: " + progressPercent + "%");
	}

    @Override protected Screen onBackPressed() {
        return new PlayerScreen(ar, slot);
    }
}
