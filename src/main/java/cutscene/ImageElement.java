/*
 * Cutscene element that draws one texture at three times its size, centred on its position and
 * faded by the element's alpha. The texture is loaded once at construction from
 * cutscenes/images/<filename>.png.
 */
package cutscene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.TextureLoader;

import xml.IAttributesWrapper;
import xml.XMLUtils;

public class ImageElement extends CSElement {
	private final Texture t;

	private ImageElement(Vector2 position, float in, float out, String filename) {
		super(position, in, out);
		this.t = TextureLoader.load("cutscenes/images/" + filename + ".png");
	}

	@Override
	public void draw(SpriteBatch sb, float time) {
		final float a = getAlpha(time);
		if (a > 0.0f) {
			sb.setColor(1.0f, 1.0f, 1.0f, a);
			// Half size is taken with integer division before the 3x scale; a 16x8 texture at
			// (100, 50) is drawn from (76, 38) with size 48x24.
			DrawUtils.drawStretched(sb, t, position.x - (t.getWidth() / 2) * 3, position.y - (t.getHeight() / 2) * 3, 
					t.getWidth() * 3, t.getHeight() * 3);
			// Restores the batch tint so that later draws are not faded.
			sb.setColor(Color.WHITE);
		}
	}

	@Override
	public void reload() {}

	public static ImageElement parse(IAttributesWrapper atts){
		final Vector2 position = XMLUtils.parseVector(atts, "position", true);
		final float in = XMLUtils.parseFloat(atts, "in", true, 0.0f);
		final float out = XMLUtils.parseFloat(atts, "out", true, 0.0f);
		final String filename = XMLUtils.getValue(atts, "filename", true);
		return new ImageElement(position, in, out, filename);
	}
}
