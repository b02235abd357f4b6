/*
 * Defines a quicksand entity: a fluid volume with buoyancy 10 and speed multiplier 0.22, drawn at
 * depth -10 instead of the fluid default of 10. Instead of a stretched texture it tiles an
 * animated sprite, one tile per square meter, and lays a one-pixel surface line on top. serialize
 * writes only position and size, which parse reads back.
 */
package entities.fluids;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import particles.ParticleManager;

import physics.Simulator;

import utils.Constants;
import utils.DrawUtils;
import utils.SpriteSheet;
import utils.TextureLoader;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class QuickSand extends Fluid {
	private final ParticleManager pm;
	public QuickSand(Fluid parent, Vector2 position, Vector2 size, ParticleManager pm, Simulator simulator) {
		super(parent, position, size, 10, .22f, simulator);
		representation = new QuickSandRepresentation();
		this.pm = pm;
	}
	@Override public int getZ() {return -10;}
	
	
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("quicksand");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("size", XMLUtils.serializeVector(size));
		appendTo.appendChild(e);
	}	
	
	public static QuickSand parse(Fluid parent, IAttributesWrapper atts, ParticleManager pm, Simulator simulator) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		Vector2 size = XMLUtils.parseVector(atts, "size", true);
		return new QuickSand(parent, position, size, pm, simulator);
	}	
	
	private class QuickSandRepresentation extends Entity.Representation {
		/**
		 * A single 8-frame animation at a quarter per frame; every tile draws from this one sheet,
		 * so all tiles animate in step.
		 */
		private final SpriteSheet ss = new SpriteSheet("entities", "quicksand", 1, new int[] {8}, new float[] {1f / 4f}, new boolean[] {true}, 10, 10);
		private final TextureRegion surface = TextureLoader.loadPacked("entities", "quicksandSurface");
		public QuickSandRepresentation() {}
		@Override public void draw(SpriteBatch sb) {
			super.draw(sb);
			// Tile counts are the size rounded to whole meters, so a width of 2.6 draws 3 columns.
			int w = Math.round(size.x);
			int h = Math.round(size.y);
			
			Vector2 pp = getPixelPositionTMP(position, 0, 0, true);
			for(int i = 0; i < w; i++) for(int j = 0; j < h; j++) {
				// Tiles are laid out from the center: with w=3 the column offsets are -1.5, -0.5
				// and 0.5 meters, plus 4 pixels.
				ss.draw(sb, pp.x + i * Constants.PIXEL_PER_METER - w / 2f * Constants.PIXEL_PER_METER + 4f, pp.y + j * Constants.PIXEL_PER_METER - h / 2f * Constants.PIXEL_PER_METER + 4f);
			}
			
			pp = getPixelPositionTMP(position, -size.x/2 * Constants.PIXEL_PER_METER, -size.y/2 * Constants.PIXEL_PER_METER, true);
			// The surface line is one pixel tall at the rounded surface height and reaches one
			// pixel past each side.
			DrawUtils.drawStretched(sb, surface, pp.x - 1, Math.round(surfaceY * Constants.PIXEL_PER_METER) - 1, size.x * Constants.PIXEL_PER_METER + 2, 1);
		}
		
		@Override public void update(float dTime) {
			super.update(dTime);
			// Advances the shared animation once per frame for every tile.
			ss.update(dTime);
		}
	}
}
