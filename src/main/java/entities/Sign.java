/*
 * A static sign that draws an 8×8 sprite and shows its text above itself in the front pass. The
 * text appears only while the hero contact handler registered in the constructor reports a hit.
 * needsFrontDrawing returns true, which requests that front pass. The text is read from and
 * written to the "text" attribute of a "sign" element.
 */
package entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import physics.BeginEndContactHandler;
import physics.FixtureEntityContactHandler;
import physics.Simulator;

import utils.Constants;
import utils.DrawUtils;
import utils.FontLoader;
import utils.SpriteSheet;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Sign extends Entity {
	
	private final String text;
	/**
	 * The handler is kept so that drawFront can ask whether the hero is touching the sign.
	 */
	private final BeginEndContactHandler touchCH;
	
	public Sign(Vector2 position, String text, Simulator s) {
		super(position, 1, 1, s);
		
		this.text = text;
		
		representation = new SignRepresentation();
		Fixture main = createPolygonFixture(body, size, 1, 1,
				2,
				1, true);
		
		touchCH = s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {

			@Override
			public boolean removeMe() {
				return false;
			}
		});
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.StaticBody, this);
	}
	
	private class SignRepresentation extends Representation {
		
		private BitmapFont f = FontLoader.load("04b03.ttf", 8);
		private final SpriteSheet main = new SpriteSheet("entities", "sign",
				1,
				new int[] {1},
				new float[] {1},
				new boolean[] {true},
				8, 8);
		private final float hSize;
		
		public SignRepresentation() {
			// Height of the text bounds times (number of lines + 1). For example, "a\nb" with a
			// bounds height of 6 gives 18. This keeps taller texts raised higher above the sign.
			hSize = f.getBounds(text).height * (text.split("\n").length + 1);
		}

		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			final Vector2 pp = getPixelPositionTMP(position, -0.5f, -0.5f, true);
			main.draw(sb, pp);
		}
		
		@Override
		public void drawFront(SpriteBatch sb) {
			if(touchCH.isHitting()) {
				final Vector2 ppt = getPixelPositionTMP(position, -0.5f, -0.5f, true);
				f.setColor(Color.WHITE);
				// The text is centred on the sign's x. Its y is 2 meters' worth of pixels plus
				// hSize above the sign's pixel position.
				DrawUtils.drawText(sb, f, text, ppt.x, 2 * Constants.PIXEL_PER_METER + (ppt.y + hSize), BitmapFont.HAlignment.CENTER);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			main.update(dTime);
		}
		
		@Override
		public void recreate() {
			// The font is loaded again here. The sprite sheet is final and is not reloaded.
			f = FontLoader.load("04b03.ttf", 8);
		}
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("sign");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("text", text);
		appendTo.appendChild(e);
	}

	public static Sign parse(IAttributesWrapper atts, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		
		String text = XMLUtils.getValue(atts, "text", true);
		
		return new Sign(position, text, s);
	}
	
	@Override
	public boolean needsFrontDrawing() {
		return true;
	}
}
