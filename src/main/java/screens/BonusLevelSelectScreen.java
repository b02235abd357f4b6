/*
 * Shows the four bonus levels of a save slot in a two-by-two grid, each with a play button and a
 * completion percentage. A level's button opens PreGameScreen with world 99 and that level number
 * once ProgressManager reports a given main-game level beaten; otherwise the button reads Locked
 * and has no listener. The percentage is read for every level, locked or not. Back returns to the
 * main menu.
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

import progress.ProgressManager;

import utils.ActionResolver;
import utils.Screen;

public class BonusLevelSelectScreen extends UIScreen {
	/**
	 * Save slot passed to every progress query and to PreGameScreen.
	 */
	private final int slot;

	public BonusLevelSelectScreen(ActionResolver ar, int slot) {
		super(ar);
		this.slot = slot;
		recreate();
	}
	@Override
	protected void recreate() {
		final Label t = new Label("Rico", bigLabelStyle);
		final Label s = new Label("The bonus levels", labelStyle);
		Button play1;
		// The unlock checks pass Version.Full explicitly, while the percentages below use
		// ar.getVersion(). Level 1 needs isBeat for (1, 4); levels 2 to 4 need (1, 8), (2, 8) and
		// (3, 8).
		if (ProgressManager.isBeat(slot, 1, 4, ActionResolver.Version.Full, ar)) {
			play1 = new TextButton("Bonus level 1", buttonStyle);
			play1.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					screen = new PreGameScreen(slot, 99, 1, ar);
					MusicManager.playOmnipresentSound("select.ogg", 0.7f);
				}
			});
		} else {
			// A locked button has no click listener, so pressing it does nothing.
			play1 = new TextButton("Locked", buttonStyle);
		}
		
		// The returned fraction is scaled and floored: 0.756 becomes 75.6 and then 75, shown as
		// "75% complete".
		int p1 = (int)Math.floor(ProgressManager.getProgressPercentage(slot, 99, 1, ar.getVersion(), ar) * 100);
		Label progress1 = new Label(p1 + "% complete", labelStyle);
		
		Button play2;
		if (ProgressManager.isBeat(slot, 1, 8, ActionResolver.Version.Full, ar)) {
			play2 = new TextButton("Bonus level 2", buttonStyle);
			play2.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					screen = new PreGameScreen(slot, 99, 2, ar);
					MusicManager.playOmnipresentSound("select.ogg", 0.7f);
				}
			});
		} else {
			play2 = new TextButton("Locked", buttonStyle);
		}
		
		int p2 = (int)Math.floor(ProgressManager.getProgressPercentage(slot, 99, 2, ar.getVersion(), ar) * 100);
		Label progress2 = new Label(p2 + "% complete", labelStyle);
		
		Button play3;
		if (ProgressManager.isBeat(slot, 2, 8, ActionResolver.Version.Full, ar)) {
			play3 = new TextButton("Bonus level 3", buttonStyle);
			play3.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					screen = new PreGameScreen(slot, 99, 3, ar);
					MusicManager.playOmnipresentSound("select.ogg", 0.7f);
				}
			});
		} else {
			play3 = new TextButton("Locked", buttonStyle);
		}
		
		int p3 = (int)Math.floor(ProgressManager.getProgressPercentage(slot, 99, 3, ar.getVersion(), ar) * 100);
		Label progress3 = new Label(p3 + "% complete", labelStyle);
		
		Button play4;
		if (ProgressManager.isBeat(slot, 3, 8, ActionResolver.Version.Full, ar)) {
			play4 = new TextButton("Bonus level 4", buttonStyle);
			play4.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					screen = new PreGameScreen(slot, 99, 4, ar);
					MusicManager.playOmnipresentSound("select.ogg", 0.7f);
				}
			});
		} else {
			play4 = new TextButton("Locked", buttonStyle);
		}
		
		int p4 = (int)Math.floor(ProgressManager.getProgressPercentage(slot, 99, 4, ar.getVersion(), ar) * 100);
		Label progress4 = new Label(p4 + "% complete", labelStyle);
		
		
		// Clearing the window first means a repeated recreate replaces the layout instead of
		// appending to it. The title and subtitle sit at the top with padding of 6 percent of the
		// height.
		window.clear();
		window.add(t).pad(getPercentageHeight(0.06f), 0, 0, 0);
		window.row();
		window.add(s).pad(0, 0, getPercentageHeight(0.06f), 0);
		window.align(Align.top);
		
		Table container = new Table();
		container.setWidth(getPercentageWidth(0.9f));
		
		int vPad = getPercentageHeight(0.015f);
		int hPad = getPercentageWidth(0.04f);
		
		Table inner1 = new Table();
		// Each cell stacks a button 35 percent wide and 15 percent tall above its progress label.
		inner1.add(play1).width(getPercentageWidth(0.35f)).pad(0, 0, vPad, 0).height(getPercentageHeight(0.15f));
		inner1.row();
			inner1.add(progress1).pad(0, hPad, vPad, 0);
		
		Table inner2 = new Table();
		inner2.add(play2).width(getPercentageWidth(0.35f)).pad(0, 0, vPad, 0).height(getPercentageHeight(0.15f));
		inner2.row();
			inner2.add(progress2).pad(0, hPad, vPad, 0);
			
	Table inner3 = new Table();
		inner3.add(play3).width(getPercentageWidth(0.35f)).pad(0, 0, vPad, 0).height(getPercentageHeight(0.15f));
		inner3.row();
			inner3.add(progress3).pad(0, hPad, vPad, 0);
		
		Table inner4 = new Table();
		inner4.add(play4).width(getPercentageWidth(0.35f)).pad(0, 0, vPad, 0).height(getPercentageHeight(0.15f));
		inner4.row();
			inner4.add(progress4).pad(0, hPad, vPad, 0);
		
		// Each cell is 45 percent of the screen width, two per row, so the grid spans 90 percent,
		// matching the container width.
		container.add(inner1).width(getPercentageWidth(0.45f)).padBottom(hPad);
		container.add(inner2).width(getPercentageWidth(0.45f)).padBottom(hPad);
		container.row();
		container.add(inner3).width(getPercentageWidth(0.45f));
		container.add(inner4).width(getPercentageWidth(0.45f));
		container.row();
		
		Label note = new Label("Complete levels in the main game\nto unlock levels here...", smallLabelStyle);
		note.setAlignment(Align.center);
		// The note spans both grid columns, so it is centred under the whole grid.
		container.add(note).colspan(2);
		
		window.row();
		
		{
			window.add(container).expand().fill().align(Align.center);
		}
	}
	
	@Override
	protected Screen onBackPressed() {
		// The back key returns to the main menu without saving or changing any state.
		return new MainmenuScreen(ar);
	}
}
