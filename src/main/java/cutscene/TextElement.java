/*
 * Cutscene element that draws a fixed string at its position with a given horizontal alignment,
 * fading it through the font colour's alpha. Its font is loaded per element and replaced on
 * reload.
 */
package cutscene;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.FontLoader;

import xml.IAttributesWrapper;
import xml.XMLUtils;

public class TextElement extends CSElement {
	/**
	 * Not final, so that reload can swap in a freshly loaded font of the same face and size.
	 */
	private BitmapFont f = FontLoader.load("04b03.ttf", 16);
	private final String value;
	private final BitmapFont.HAlignment alignment;

	private TextElement(Vector2 position, float in, float out, String value, BitmapFont.HAlignment alignment) {
		super(position, in, out);
		this.value = value;
		this.alignment = alignment;
	}

	@Override
	public void draw(SpriteBatch sb, float time) {
		final float a = getAlpha(time);
		if (a > 0.0f) {
			// Only the font colour carries the alpha; the batch tint is not touched.
			f.setColor(1.0f, 1.0f, 1.0f, a);
			DrawUtils.drawText(sb, f, value, position.x, position.y, alignment);
		}
	}

	@Override
	public void reload() {
		f = FontLoader.load("04b03.ttf", 16);
	}

	public static TextElement parse(IAttributesWrapper atts) {
		final Vector2 position = XMLUtils.parseVector(atts, "position", true);
		final float in = XMLUtils.parseFloat(atts, "in", true, 0.0f);
		final float out = XMLUtils.parseFloat(atts, "out", true, 0.0f);
		final String value = XMLUtils.getValue(atts, "value", true);
		// The align attribute is parsed as an HAlignment value, with LEFT passed as the fallback.
		final BitmapFont.HAlignment alignment = XMLUtils.parseEnum(BitmapFont.HAlignment.class, atts, "align", false, BitmapFont.HAlignment.LEFT);
		return new TextElement(position, in, out, value, alignment);
	}
}
