/*
 * Draws the in-game overlay in screen coordinates centred on the origin: player hearts at the top
 * left, then either a coin counter or the boss's hearts, a lives line, on-screen buttons and a
 * pause icon. Player and boss values are read on each draw, while livesLeft and buttonSize are
 * fixed at construction.
 */
package hud;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import entities.enemies.rico.Boss;

import player.Player;

import utils.DrawUtils;
import utils.FontLoader;
import utils.SB;
import utils.TextureLoader;

public class HUD {

	private final TextureRegion coinIcon = new TextureRegion(TextureLoader.loadPacked("entities", "coin"), 0, 0, 8, 8); 
	
	private BitmapFont f = FontLoader.load("04b03.ttf", 24);
	
	private BitmapFont.TextBounds tb = f.getBounds("Gy");
	
	private final TextureRegion heart = TextureLoader.loadPacked("hud", "heart");
	
	private final TextureRegion pause = new TextureRegion(TextureLoader.loadPacked("hud", "pause"), 0, 0, 8, 8);
	
	private final TextureRegion left = 		new TextureRegion(TextureLoader.loadPacked("hud", "controls"), 	0, 0, 8, 8);
	private final TextureRegion right = 	new TextureRegion(TextureLoader.loadPacked("hud", "controls"), 	8, 0, 8, 8);
	private final TextureRegion jump = 		new TextureRegion(TextureLoader.loadPacked("hud", "controls"), 24, 0, 8, 8);
	private final TextureRegion shoot = 	new TextureRegion(TextureLoader.loadPacked("hud", "controls"), 16, 0, 8, 8);
	private final TextureRegion shootInactive = 	new TextureRegion(TextureLoader.loadPacked("hud", "controls"), 16, 8, 8, 8);
	
	private final TextureRegion bossHeart = TextureLoader.loadPacked("hud", "bossHeart");
	
	private final Player p;
	private final int livesLeft;
	private final float buttonSize;
	
	private final Boss boss;
	
	public HUD(float buttonSize, Player p, int livesLeft, Boss boss) {
		this.p = p;
		this.livesLeft = livesLeft;
		this.buttonSize = buttonSize;
		
		this.boss = boss;
		
		reload();
	}
	
	public void draw(SpriteBatch sb) {
		float l = -Gdx.graphics.getWidth()/2;
		float r = Gdx.graphics.getWidth()/2;
		float t = Gdx.graphics.getHeight()/2;
		float b = -Gdx.graphics.getHeight()/2;
		
		int zoomfactor = 3;
		float y = 30f;
		int num = p.getHealth();
		for(int i = 0; i < num; ++i)
			DrawUtils.drawStretched(sb, heart, i*20 + (13f + l), t - y, heart.getRegionWidth()*zoomfactor, heart.getRegionHeight()*zoomfactor);
		
		// Moves down one text line, measured by the height of "Gy", plus 10 pixels of spacing.
		y += tb.height + 10f;
		// The coin counter takes priority; boss hearts appear only when there are no coins and a
		// visible boss is given.
		if(p.getNumAvailableCoins() > 0) {
			DrawUtils.drawText(sb, f, SB.i().add(p.getNumCollectedCoins()).add("/").add(p.getNumAvailableCoins()).get(), l+50f, (10+6)+(t - y), BitmapFont.HAlignment.LEFT);
			DrawUtils.drawStretched(sb, coinIcon, 13f + l, t - y, coinIcon.getRegionWidth()*zoomfactor, coinIcon.getRegionHeight()*zoomfactor);
		}
		else if(boss != null && boss.isVisible()) {
			// Partial boss health rounds up and negative health clamps to zero, so health 2.3
			// shows 3 hearts and -1 shows none.
			num = (int)Math.max(0, Math.ceil(boss.getHealth()));
			for(int i = 0; i < num; ++i)
				DrawUtils.drawStretched(sb, bossHeart, i*20 + (13f + l), t - y, bossHeart.getRegionWidth()*zoomfactor, bossHeart.getRegionHeight()*zoomfactor);
		}
		
		y += 10f;
		// -1 hides the lives line; any value of 1 or less, including 0, uses the singular "life".
		if(livesLeft != -1) {
			if(livesLeft > 1)
				DrawUtils.drawText(sb, f, SB.i().add(livesLeft).add(" lives").get(), l+17f, t - y, BitmapFont.HAlignment.LEFT);
			else
				DrawUtils.drawText(sb, f, SB.i().add(livesLeft).add(" life").get(), l+17f, t - y, BitmapFont.HAlignment.LEFT);
		}
		
		if(Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.iOS) {
		}
		
		// on-screen controls are drawn on every platform
		int bScale = Math.max(1, Math.min(4, (int)Math.floor(buttonSize / 8f / 2f)));
		// bScale is buttonSize/16 floored and clamped to 1..4 (64 gives 4, 100 gives 4, 10 gives
		// 1); bOffset is minus half the scaled 8-pixel icon, -16 at scale 4, and centres each icon
		// on its slot.
		float bOffset = -(bScale*8)/2;
		float bw = 8f;
		

		// Left and right centre at half and at one and a half buttonSize from the left edge, half
		// an icon above the bottom.
		DrawUtils.drawStretched(sb, left,  (buttonSize/2f) 	   + l + bOffset, b + (bScale*8)/2, bw*bScale, bw*bScale);
		DrawUtils.drawStretched(sb, right, (buttonSize/2f)*3f  + l + bOffset, b + (bScale*8)/2, bw*bScale, bw*bScale);
		
		
		// Jump and shoot mirror that layout from the right edge; shoot switches to its inactive
		// region when the player cannot shoot.
		DrawUtils.drawStretched(sb, jump, r - (buttonSize/2f)  	   + bOffset, b + (bScale*8)/2, bw*bScale, bw*bScale);
		if(p.canShoot())
			DrawUtils.drawStretched(sb, shoot, r - (buttonSize/2f)*3f + bOffset, b + (bScale*8)/2, bw*bScale, bw*bScale);
		else
			DrawUtils.drawStretched(sb, shootInactive, r - (buttonSize/2f)*3f + bOffset, b + (bScale*8)/2, bw*bScale, bw*bScale);
		
		// Pause sits three half-icons in from the top-right corner, 48 pixels at scale 4.
		DrawUtils.drawStretched(sb, pause, r + 3f*bOffset, t + 3f*bOffset, bw*bScale, bw*bScale);
		
	}
	
	public void unload() {
		
	}
	
	public void reload() {
		// Replaces the font made in the field initializer and recomputes tb, which the row spacing
		// in draw() depends on.
		f = FontLoader.load("04b03.ttf", 24);
		
		tb = f.getBounds("Gy");
	}

}
