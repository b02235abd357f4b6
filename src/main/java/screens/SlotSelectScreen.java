/*
 * Lets the player pick one of four save slots, shows each slot's progress, and chooses the next
 * screen from the game version and whether the slot is empty. recreate builds the whole layout
 * into the inherited window table, reading slot text from ProgressManager, and runs again after a
 * delete so the labels refresh. Click handlers never switch screens directly: they set the
 * inherited screen field, which UIScreen.update returns on the next frame. In the Bonus version
 * the delete buttons are left out, the back button becomes Exit, and only non-empty slots can be
 * opened.
 */
package screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import levels.Difficulty;

import music.MusicManager;

import utils.ActionResolver;
import utils.Screen;

public class SlotSelectScreen extends UIScreen {
    /**
     * The base constructor builds the stage, window and styles but does not fill the window, so
     * recreate must be called here to put any widgets on screen.
     */
    public SlotSelectScreen(ActionResolver ar) {
        super(ar);
        recreate();
    }

    /**
     * Returns "Empty" for an unused slot; otherwise two lines, so world 2, level 5 gives "World: 2
     * Level: 5\nDifficulty: " followed by the difficulty's toString. The level is looked up for
     * the current world, so the world must be read first.
     */
    private String getSlotButtonText(int slot) {
        String s;
        
        if (progress.ProgressManager.slotEmpty(slot, ar)) {
            s = "Empty";
        } else {
            int world = progress.ProgressManager.getCurrentWorld(slot, ar.getVersion(), ar);
            int level = progress.ProgressManager.getCurrentLevel(slot, world, ar.getVersion(), ar);
            Difficulty d = progress.ProgressManager.getDifficulty(slot, ar);
            
            s = "World: " + String.valueOf(world) + " Level: " + String.valueOf(level) + "\nDifficulty: " + d.toString();
        }
        
        return s;
    }
    
    /**
     * Only sets the screen field, which takes effect on the next update. In Bonus, clicking an
     * empty slot leaves screen as this screen, so nothing happens. Otherwise an empty slot leads
     * to DifficultySelectScreen and a used slot to PlayerScreen.
     */
    private void selectSlot(int slot) {
        if (ar.getVersion() == ActionResolver.Version.Bonus) {
            if (!progress.ProgressManager.slotEmpty(slot, ar)) {
                screen = new BonusLevelSelectScreen(ar, slot);
            }
        } else {
            if (progress.ProgressManager.slotEmpty(slot, ar)) {
                screen = new DifficultySelectScreen(ar, slot);
            } else {
                screen = new PlayerScreen(ar, slot);
            }
        }
    }
    
    @Override
    protected void recreate() {
        Label title = new Label("Select Slot", bigLabelStyle);

        // Final and assigned exactly once in whichever branch matches the version, so the
        // listeners and the layout below can refer to it.
        final Button back;

        if (ar.getVersion() == ActionResolver.Version.Bonus) {
            back = new TextButton("Exit", buttonStyle);
            back.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Clears the field, so update returns null instead of a screen object.
                    screen = null;
                    MusicManager.playOmnipresentSound("select.ogg", 0.7f);
                }
            });
        } else {
            back = new TextButton("Back", buttonStyle);
            back.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    screen = new MainmenuScreen(ar);
                    MusicManager.playOmnipresentSound("select.ogg", 0.7f);
                }

            });
        }

        // Button text is read once, when the button is built, so it stays as it is until recreate
        // runs again.
        final Button slot1 = new TextButton(getSlotButtonText(1), buttonStyle);
        slot1.addListener(new ClickListener() {
            
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectSlot(1);
                MusicManager.playOmnipresentSound("select.ogg", 0.7f);
            }
            
        });
        
        final Button delete1 = new TextButton("X", buttonStyle);
        delete1.addListener(new ClickListener() {
            
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Erases slot 1 at once; the recreate call right after rebuilds every button, so
                // slot 1 then reads "Empty".
                progress.ProgressManager.deleteSlot(1, ar);
                recreate();
            }
            
        });
        
        final Button slot2 = new TextButton(getSlotButtonText(2), buttonStyle);
        slot2.addListener(new ClickListener() {
            
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectSlot(2);
                MusicManager.playOmnipresentSound("select.ogg", 0.7f);
            }
            
        });
        
        final Button delete2 = new TextButton("X", buttonStyle);
        delete2.addListener(new ClickListener() {
            
            @Override
            public void clicked(InputEvent event, float x, float y) {
                progress.ProgressManager.deleteSlot(2, ar);
                recreate();
            }
            
        });
        
        final Button slot3 = new TextButton(getSlotButtonText(3), buttonStyle);
        slot3.addListener(new ClickListener() {
            
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectSlot(3);
                MusicManager.playOmnipresentSound("select.ogg", 0.7f);
            }
            
        });
        
        final Button delete3 = new TextButton("X", buttonStyle);
        delete3.addListener(new ClickListener() {
            
            @Override
            public void clicked(InputEvent event, float x, float y) {
                progress.ProgressManager.deleteSlot(3, ar);
                recreate();
            }
            
        });
        
        final Button slot4 = new TextButton(getSlotButtonText(4), buttonStyle);
        slot4.addListener(new ClickListener() {
            
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectSlot(4);
                MusicManager.playOmnipresentSound("select.ogg", 0.7f);
            }
            
        });
        
        final Button delete4 = new TextButton("X", buttonStyle);
        delete4.addListener(new ClickListener() {
            
            @Override
            public void clicked(InputEvent event, float x, float y) {
                progress.ProgressManager.deleteSlot(4, ar);
                recreate();
            }
            
        });

        // Removes the widgets of any earlier build, since recreate also runs on resize, on resume
        // and after each delete and would otherwise stack a second layout.
        window.clear();

        window.add(title).pad(15f, 0f, 0f, 0f);
        window.align(Align.top);

        Table container = new Table();
        container.setWidth(getPercentageWidth(0.9f));

        // Vertical gap used between slot rows and as the left gap of each delete button; on an
        // 800-pixel-high screen it is 0.015 × 800 = 12.
        int vPad = getPercentageHeight(0.015f);
        
        Table innerC = new Table();
        
        // The first row gets no top padding and the later rows get vPad above and below, so rows
        // are 2 × vPad apart while the first sits flush under the title. Each slot button is half
        // the screen wide and 14% of it high.
        innerC.add(slot1).width(getPercentageWidth(0.5f)).pad(0f, 0f, vPad, 0f).height(getPercentageHeight(0.14f));
        // Delete buttons exist in every version but are only placed in the table outside Bonus.
        if (ar.getVersion() != ActionResolver.Version.Bonus)
            innerC.add(delete1).pad(0f, vPad, vPad, 0f).height(getPercentageHeight(0.14f));
        innerC.row();
        innerC.add(slot2).width(getPercentageWidth(0.5f)).pad(vPad, 0f, vPad, 0f).height(getPercentageHeight(0.14f));
        if (ar.getVersion() != ActionResolver.Version.Bonus)
            innerC.add(delete2).pad(vPad, vPad, vPad, 0f).height(getPercentageHeight(0.14f));
        innerC.row();
        innerC.add(slot3).width(getPercentageWidth(0.5f)).pad(vPad, 0f, vPad, 0f).height(getPercentageHeight(0.14f));
        if (ar.getVersion() != ActionResolver.Version.Bonus)
            innerC.add(delete3).pad(vPad, vPad, vPad, 0f).height(getPercentageHeight(0.14f));
        innerC.row();
        innerC.add(slot4).width(getPercentageWidth(0.5f)).pad(vPad, 0f, vPad, 0f).height(getPercentageHeight(0.14f));
        if (ar.getVersion() != ActionResolver.Version.Bonus)
            innerC.add(delete4).pad(vPad, vPad, vPad, 0f).height(getPercentageHeight(0.14f));
        innerC.row();
        
        // Spans both columns because the row below holds two cells, the back button and a spacer.
        container.add(innerC).width(getPercentageWidth(0.9f)).top().colspan(2);
        container.row();
        // Four times vPad above the back button separates it from the slot list; it takes 30% of
        // the screen width.
        container.add(back).width(getPercentageWidth(0.3f)).pad(vPad * 4, 0f, 0f, 0f).height(getPercentageHeight(0.1f)).align(Align.left);
        // Empty cell as wide as the back button, so the back button keeps to the left edge.
        container.add().width(getPercentageWidth(0.3f)).pad(vPad * 4, 0f, 0f, 0f).height(getPercentageHeight(0.1f)).align(Align.right);

        window.row();
        // Expands and fills the space under the title so the container's rows are centred in what
        // is left.
        window.add(container).expand().fill().align(Align.center);
    }

    /**
     * The device back key always goes to the main menu, even in Bonus, where the on-screen button
     * is Exit.
     */
    @Override
    protected Screen onBackPressed() {
        return new MainmenuScreen(ar);
    }
}
