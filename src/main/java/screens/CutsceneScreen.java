/*
 * Plays a scripted cutscene over a scrolling tiled background, then hands control to a follow-up
 * screen supplied by the caller. The constructor builds a file name from world, level and the
 * pre/post flag, and loads it through the resolver's XML reader. It then calls recreate, which
 * sets the camera zoom, builds the Skip button and reloads the cutscene. Each frame, input turns a
 * released touch into a fast-forward. update advances the cutscene and returns followUp once it
 * reports finished. draw paints the background, then the cutscene, then the stage.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import cutscene.Cutscene;

import utils.ActionResolver;
import utils.DrawUtils;
import utils.Screen;
import utils.TextureLoader;

/**
 * User Interface which displays a cutscene
 * 
 */
public class CutsceneScreen extends UIScreen {
	/**
	 * Set while a touch is held, so a fast-forward fires once on release rather than on every
	 * frame the touch lasts.
	 */
	private boolean justTouched = false;
	private final Texture bg_ = TextureLoader.load("cutscenes/images/bg.png");
	/**
	 * Vertical scroll distance in pixels, which draw keeps below three tile heights so the tiling
	 * repeats.
	 */
	private float bgOffset = 0;
	private final OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	private final Screen followUp;
	private final Cutscene cutscene;

	/**
	 * Creates a new cutscene screen.
	 * This will select and load the appropriate cutscene as well.
	 * 
	 * @param pre respective file
	 * @param world respective file
	 * @param level respective file
	 * @param followUp Screen to display after the cutscene
	 */
	public CutsceneScreen(boolean pre, int world, int level, Screen followUp, ActionResolver ar) {
		super(ar);

		this.followUp = followUp;

		// For example, world 2, level 3 and pre=true give w2l3_pre.xml.
		String fileName = "w" +  String.valueOf(world) + "l" + String.valueOf(level) + "_" + (pre ? "pre" : "post") + ".xml"; 
		cutscene = new Cutscene(fileName, ar.createXMLReader());
		recreate();
	}

	@Override
	public void draw(SpriteBatch sb, float dTime) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		//background
		sb.setProjectionMatrix(camera.projection);
		
		// Scrolls at 15 pixels per second of frame time.
		bgOffset += 15*dTime;
		final int bw = bg_.getWidth();
		final int bh = bg_.getHeight();
		// Tiles are drawn at three times the texture size, and w and h count the tiles needed
		// across and up, plus one for the remainder. For example, an 800-pixel width with a
		// 64-pixel texture gives 800/64/3+1 = 5 columns.
		final int w = Gdx.graphics.getWidth()/bw/3+1;
		final int h = Gdx.graphics.getHeight()/bh/3+1;
		// Only the projection is set, so the origin is the screen center, and subtracting half the
		// width and height starts the grid at the lower left corner.
		final int hw = Gdx.graphics.getWidth()/2;
		final int hh = Gdx.graphics.getHeight()/2;

		for (int i = 0; i<w; ++i) {
			// The extra row fills the gap that opens at the top as bgOffset shifts the grid
			// downward.
			for (int j = 0; j<h+1; ++j) {
				DrawUtils.drawStretched(sb, bg_, i*bw*3 - hw, j*bh*3 - hh - bgOffset, bw*3, bh*3);
			}				
		}	
		
		// Wrapping by exactly one scaled tile height keeps the pattern continuous.
		if (bgOffset > bh*3) bgOffset-=bh*3;
		
		//cutscene
		cutscene.draw(sb);

		//user interface
		sb.end();
		// The batch is ended around stage.draw so the stage can draw with its own batch, then
		// begun again so it is left open, as it was received.
		stage.draw();
		sb.begin();
	}

	@Override
	public Screen input() {
		if (Gdx.input.isTouched()) {
			justTouched = true;
		} else if (!Gdx.input.isTouched() && justTouched) {
			cutscene.fastForward();
			justTouched = false;
		}

		return this;
	}

	@Override
	public Screen update(float dTime) {
		super.update(dTime);

		// Frame time is capped at 1/30 s, so a long frame advances the cutscene by at most that
		// step.
		cutscene.update(Math.min(dTime, 1f/30f));

		return cutscene.isFinished() ? followUp : this;
	}

	@Override
	protected void recreate() {
		float zoom = 1;
		// Both dimensions must pass each test: 2048x1536 and up uses zoom 0.25, 1024x768 and up
		// uses 0.5, and anything smaller keeps 1. A smaller zoom magnifies, so the art grows on
		// large screens.
		if (Gdx.graphics.getWidth()>=2048 && Gdx.graphics.getHeight()>=1536) {
			zoom = 0.25f;
		} else if (Gdx.graphics.getWidth()>=1024 && Gdx.graphics.getHeight()>=768) {
			zoom = 0.5f;
		}
		camera.zoom=zoom;		
		camera.update();

		Button skip = new TextButton("Skip", buttonStyle);
		skip.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				cutscene.skip();
			}
		});

		window.clear();
		window.align(Align.center | Align.top);

		Table container = new Table();
		container.setWidth(getPercentageWidth(0.9f));	

		window.add(skip).expand().align(Align.bottom).pad(10).height(getPercentageHeight(0.1f));

		cutscene.reload();
	}

	/**
	 * Back skips the cutscene and stays on this screen, so the follow-up is reached through update
	 * once the cutscene reports finished.
	 */
	@Override
	protected Screen onBackPressed() {
		cutscene.skip();
		return this;
	}
}
