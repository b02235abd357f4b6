/*
 * Base for menu screens: it owns a scene2d stage with one full-window table, builds the styles
 * that every subclass shares, draws a scaled background texture under the stage and turns the
 * device back key into onBackPressed. Subclasses put their widgets in window inside recreate; the
 * base runs recreate again after rebuilding the styles on resume and on resize, but never from its
 * constructor. update hands input to the stage, advances its actors and returns the screen field,
 * which stays this screen until a listener sets another.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import music.MusicChoice;
import music.MusicManager;

import utils.ActionResolver;
import utils.DrawUtils;
import utils.FontLoader;
import utils.Screen;
import utils.TextureLoader;

public abstract class UIScreen extends Screen {
    /**
     * Static, so all screens share one set; recreateStyles replaces these objects, and widgets
     * built earlier keep the old ones until recreate builds them again.
     */
    protected static Label.LabelStyle smallLabelStyle;
    protected static Label.LabelStyle labelStyle;
    protected static Label.LabelStyle bigLabelStyle;
    protected static TextButton.TextButtonStyle buttonStyle;
    protected static TextButton.TextButtonStyle bigButtonStyle;
    protected static NinePatchDrawable bgButton;
    protected static NinePatchDrawable bgButtonClicked;
    protected static NinePatchDrawable bg;
    protected static NinePatchDrawable empty;
    /**
     * Next screen handed back by update; starts as this and is changed by subclass click handlers.
     */
    protected Screen screen;
    /**
     * Set while the back key is held, so onBackPressed fires once, on release, rather than every
     * frame the key is down.
     */
    private boolean backJustPressed = false;
    private final MusicChoice musicChoice = new MusicChoice("bunnymajs_interlacing.ogg", false);
    protected final Stage stage;
    protected final Table window;
    private final Texture bgTexture;
    /**
     * offsetR and offsetT move the background in unscaled texture pixels, since the draw call
     * multiplies them by the scale.
     */
    private final float offsetR, offsetT;
    private final int scaleOffset;
    
    /**
     * Sets screen to this so update keeps the current screen until a handler changes it.
     */
    public UIScreen(ActionResolver ar, float offsetR, float offsetT, int scaleOffset) {
        super(ar);
        
        bgTexture = TextureLoader.load("gui/bg01.png");
        this.offsetR = offsetR;
        this.offsetT = offsetT;
        this.scaleOffset = scaleOffset;
        
        stage = new Stage(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
        window = new Table();
        window.setFillParent(true);
        stage.addActor(window);
        screen = this;
        
        recreateStyles();
    }
    
    public UIScreen(ActionResolver ar) {
        // Default background placement: shifted by 160 and -80 texture pixels and drawn one scale
        // step larger than needed.
        this(ar, 160f, -80f, 1);
    }
    
    protected abstract Screen onBackPressed();
    
    protected abstract void recreate();
    
    @Override
    public void draw(SpriteBatch sb, float dTime) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Only the projection is applied, never the view matrix, so drawing coordinates have their
        // origin at the screen centre.
        OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        
        sb.setProjectionMatrix(camera.projection);
        
        float bgW = 685f;
        float bgH = 346f;
        // smallest scale at which the background covers the whole screen
        int scale;
        // Finds the smallest whole scale at which the 685 × 346 background covers the screen: for
        // 1280 × 720, scale 2 gives 692 < 720 high, so the loop stops at 3.
        for (scale = 1; scale * bgW < Gdx.graphics.getWidth() || scale * bgH < Gdx.graphics.getHeight(); ++scale);
        // With the default offset of 1 the 1280 × 720 example is drawn at scale 4.
        scale += scaleOffset;
        
        // With the origin at the centre, x works out to width/2 − (685 − offsetR) × scale; at
        // defaults on 1280 × 720 that is 640 − 525 × 4 = −1460, and y is −((346 + 80) / 2) × 4 =
        // −852.
        DrawUtils.drawStretched(sb, bgTexture, Gdx.graphics.getWidth() + (-Gdx.graphics.getWidth() / 2 - (bgW - offsetR) * scale), Gdx.graphics.getHeight() / 2 + (-Gdx.graphics.getHeight() / 2 - ((bgH - offsetT) / 2f) * scale), bgTexture.getWidth() * scale, bgTexture.getHeight() * scale);
        
        // The stage draws with its own batch, so the caller's batch is ended first and begun again
        // afterwards; draw therefore expects sb to be begun when called.
        sb.end();
        
        stage.draw();
        Table.drawDebug(stage);
        sb.begin();
    }
    
    @Override
    public Screen input() { 
        Screen screen = this;
        // The local variable hides the field, so a back-key result is returned directly and does
        // not change the screen field.
        if (Gdx.input.isKeyPressed(Keys.BACK)) {
            backJustPressed = true;
        } else if (!Gdx.input.isKeyPressed(Keys.BACK) && backJustPressed) {
            backJustPressed = false;
            screen = onBackPressed();
        }
        
        return screen;
    }
    
    @Override
    public void onPause() {
        // Stops music while the app is paused.
        MusicManager.stopMusic();
    }
    
    @Override
    public void cleanup() {
        // Every screen change builds a new screen, so this one's stage and its batch are freed.
        stage.dispose();
    }
    
    @Override
    public void onResume() {
        // Styles are rebuilt before recreate because recreate reads the static style fields.
        recreateStyles();
        recreate();
    }
    
    @Override
    public void resize(int width, int height) {
        // Percentage sizes in recreate depend on the screen size, so the layout is rebuilt after
        // the viewport changes.
        stage.setViewport(width, height, false);
        
        recreateStyles();
        recreate();
    }
    
    @Override
    public Screen update(float dTime) {
        // Set on every update, so this stage receives touches from the first frame after a screen
        // change.
        Gdx.input.setInputProcessor(stage);
        stage.act(dTime);
        
        return screen;
    }
    
    /**
     * Reloads the nine-patch backgrounds and the one font at sizes 16, 24 and 48 passed through
     * scaleFontSize. The button styles use 15-pixel nine-patch borders and shift their text 2
     * right and 2 down while pressed.
     */
    protected static void recreateStyles() {
        empty = new NinePatchDrawable(new NinePatch(TextureLoader.load("gui/empty.png"), 0, 0, 0, 0));
        bgButton = new NinePatchDrawable(new NinePatch(TextureLoader.load("gui/button.9.png"), 15, 15, 15, 15));
        bgButtonClicked = new NinePatchDrawable(new NinePatch(TextureLoader.load("gui/buttonClicked.9.png"), 15, 15, 15, 15));
        bg = new NinePatchDrawable(new NinePatch(TextureLoader.load("gui/background.9.png"), 5, 5, 5, 5));
        
        smallLabelStyle = new Label.LabelStyle(FontLoader.load("04b03.ttf", scaleFontSize(16)), Color.WHITE);
        labelStyle = new Label.LabelStyle(FontLoader.load("04b03.ttf", scaleFontSize(24)), Color.WHITE);
        bigLabelStyle = new Label.LabelStyle(FontLoader.load("04b03.ttf", scaleFontSize(48)), Color.WHITE);
        // The font argument is null here and is assigned on the next line.
        buttonStyle = new TextButton.TextButtonStyle(bgButton, bgButtonClicked, bgButton, null);
        buttonStyle.font = FontLoader.load("04b03.ttf", scaleFontSize(24));
        buttonStyle.fontColor = Color.WHITE;
        buttonStyle.pressedOffsetX = 2f;
        buttonStyle.pressedOffsetY = -2f;
        bigButtonStyle = new TextButton.TextButtonStyle(bgButton, bgButtonClicked, bgButton, null);
        bigButtonStyle.font = FontLoader.load("04b03.ttf", scaleFontSize(48));
        bigButtonStyle.fontColor = Color.WHITE;
        bigButtonStyle.pressedOffsetX = 2f;
        bigButtonStyle.pressedOffsetY = -2f;
    }

    @Override
    public MusicChoice getMusicChoice() {
        // Returns the same MusicChoice object on every call, built once per screen.
        return musicChoice;
    }
}
