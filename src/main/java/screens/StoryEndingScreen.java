/*
 * Shows a closing message after the game is finished, with a Continue button that returns to the
 * main menu, built the same way as the other UIScreen layouts.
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

public class StoryEndingScreen extends UIScreen {
    public StoryEndingScreen(ActionResolver ar) {
        super(ar);
        recreate();
    }

    @Override
    protected void recreate() {
        Label title = new Label("Congratulations!", bigLabelStyle);
        
        // The store name is picked at run time: Android builds read "Android Play Store", every
        // other application type reads "App Store".
        String message = "You finished the game! :) I hope you had fun!\n\n"
                + "If you have found bugs or oddities during your play, like/don't like/hate/love the "
                + "game, please rate and write a comment in the "
                + (Gdx.app.getType() == Application.ApplicationType.Android ? "Android Play Store" : "App Store")
                + " and tell me...\n"
                + "Big thanks! :)\n\n"
                + "Have you tried playing on another difficulty setting yet?";
        Label text = new Label(message, smallLabelStyle);
        // Wrapping needs a cell width to break against; it comes from the 92% width given to this
        // label's cell below.
        text.setWrap(true);
        // Centers the text block and left-aligns its lines.
        text.setAlignment(Align.center, Align.left);
        
        Button continueButton = new TextButton("Continue", buttonStyle);
        continueButton.addListener(new ClickListener() {
            
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Takes effect on the next update, which returns this field.
                screen = new MainmenuScreen(ar);
                MusicManager.playOmnipresentSound("select.ogg", 0.7f);
            }
            
        });

        window.clear();

        window.align(Align.top);
        window.add(title).pad(15f, 0f, 0f, 0f);
        window.row();
        
        Table container = new Table();
        container.add(text).width(getPercentageWidth(0.92f)).pad(10f);
        // bg is the shared nine-patch drawn behind the text block.
        container.setBackground(bg);
        
        // expand lets this cell take the free space, which pushes the Continue row to the bottom
        // of the window.
        window.add(container).pad(5f).width(getPercentageWidth(0.95f)).expand();
        window.row();
        
        // Continue sits in the lower right corner with 5% margins.
        window.add(continueButton).align(Align.bottom | Align.right).pad(getPercentageHeight(0.05f),
                getPercentageWidth(0.05f), getPercentageHeight(0.05f), getPercentageWidth(0.05f))
                .height(getPercentageHeight(0.1f));
    }

    @Override
    protected Screen onBackPressed() {
        // The back key leads to the same place as Continue but plays no sound.
        return new MainmenuScreen(ar);
    }
}
