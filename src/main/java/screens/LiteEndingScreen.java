/*
 * Shown when the lite version runs out of content, it offers to open the full version. recreate
 * builds a title, a wrapped message whose store name depends on whether the app runs on Android,
 * and two buttons. Yes calls the action resolver and leaves this screen in place, while No and the
 * back key both go to the main menu.
 */
package screens;

import com.badlogic.gdx.Application;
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
import utils.Screen;

public class LiteEndingScreen extends UIScreen {
    public LiteEndingScreen(final ActionResolver ar) {
        super(ar);
        recreate();
    }

    @Override protected void recreate() {
        final Label title = new Label("Hey there!", bigLabelStyle);
        final Label text = new Label("Thanks for playing the lite version of Rico, I hope you had fun! " +
                "Unfortunately, the lite version ends here...\n\n" +
                "But if you liked the game so far, why not get the full version?\n\n" +
                "There's new levels, enemies, hazards, boss battles and abilities to discover!\n\n" +
                "Would you like to visit the " +
                (Gdx.app.getType() == Application.ApplicationType.Android ? "Android Play Store" : "App Store") +
                " to have a look at the full version?", smallLabelStyle);
        // Wrapping lets the long message break inside the cell width set below instead of
        // stretching the table.
        text.setWrap(true);
        // Centres the label block in its cell but left-aligns each wrapped line.
        text.setAlignment(Align.center, Align.left);

        final Button yes = new TextButton("Yes, please!", buttonStyle);
        yes.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // Does not set screen, so after the store is opened the player is still on this
                // screen.
                ar.openFullVersion();

                MusicManager.playOmnipresentSound("select.ogg", 0.7f);
            }
        });

        final Button no = new TextButton("No, thanks!", buttonStyle);
        no.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                screen = new MainmenuScreen(ar);

                MusicManager.playOmnipresentSound("select.ogg", 0.7f);
            }
        });

        final int hPad = getPercentageWidth(0.05f);
        final int vPad = getPercentageHeight(0.05f);

        // Clearing first lets recreate run again without duplicating widgets.
        window.clear();
        window.align(Align.top);
        window.add(title).pad(15, 0, 0, 0);
        window.row();

        final Table container = new Table();
        // Spans both button columns so the text sits above the No and Yes row.
        container.add(text).width(getPercentageWidth(0.92f)).pad(10).colspan(2);
        container.row();
        container.add(no).width(getPercentageWidth(0.3f)).
                pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.1f)).
                align(Align.left).uniformX();
        container.add(yes).width(getPercentageWidth(0.3f)).
                pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.1f)).
                align(Align.right).fillX().expandX();
        container.setBackground(bg);
        window.add(container).pad(5).width(getPercentageWidth(0.95f)).expand();

        window.row();
    }

    @Override protected Screen onBackPressed() {
        return new MainmenuScreen(ar);
    }
}
