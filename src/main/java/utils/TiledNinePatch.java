package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class TiledNinePatch {
	private final TextureRegion bottomLeft, bottomRight, topRight, topLeft, top, bottom, left, right, inner;
	private final int topBottom, leftRight; // Denotes the dimensions of the corners
	private final int sx, sy; // Denotes the size of the entire ninepatch
	
	/**
	 * Makes a 9-patch (corners don't resize, edges tile in one dimension, middle tiles in two).
	 * 
	 * @param t A TextureRegion.
	 * @param topBottom The height of the top/bottom patches.
	 * @param leftRight The width of the left/right patches.
	 * @param sx The desired width of the entire nine patch.
	 * @param sy The desired height of the entire nine patch.
	 */
	public TiledNinePatch(TextureRegion t, int topBottom, int leftRight, int sx, int sy) {
		// Catch potential errors
		if (sy < topBottom*2) {
			// Shrink the corners so two of them fit the height: sy=10 with topBottom=8 gives
			// topBottom=5.
			topBottom = (int) Math.floor(sy/2f);
		}
		if (sx < leftRight*2) {
			leftRight = (int) Math.floor(sx/2f);
		}
		
		// TextureRegion offsets count y down from the region's top, so bottom pieces start at
		// regionHeight minus topBottom.
		bottomLeft = new TextureRegion(t, 0, t.getRegionHeight()-topBottom, leftRight, topBottom);
		bottomRight = new TextureRegion(t, t.getRegionWidth()-leftRight, t.getRegionHeight()-topBottom, leftRight, topBottom);
		topRight = new TextureRegion(t, t.getRegionWidth()-leftRight, 0, leftRight, topBottom);
		topLeft = new TextureRegion(t, 0, 0, leftRight, topBottom);
		
		// Edges and middle each reuse one corner-sized cell next to the corners, so the draw loops
		// step by leftRight and topBottom.
		top = new TextureRegion(t, leftRight, 0, leftRight, topBottom);
		bottom = new TextureRegion(t, leftRight, t.getRegionHeight()-topBottom, leftRight, topBottom);
		left = new TextureRegion(t, 0, topBottom, leftRight, topBottom);
		right = new TextureRegion(t, t.getRegionWidth()-leftRight, topBottom, leftRight, topBottom);
		
		inner = new TextureRegion(t, leftRight, topBottom, leftRight, topBottom);
		
		this.topBottom = topBottom;
		this.leftRight = leftRight;
		this.sx = sx;
		this.sy = sy;
	}
	
	/**
	 * Draws the stitched-together ninepatch by tiling the middle in two dimensions, then the
	 * borders in one dimension over the middle's last cells, then laying down the corners over
	 * the borders' last cells.
	 * 
	 * @param sb The SpriteBatch.
	 * @param center The Vector2 location for the center of the nine patch (x, y).
	 */
	public void draw(SpriteBatch sb, Vector2 center) {
		// Center coordinates --> lower-left, upper-right coordinates
		final float lx = center.x-sx/2;
		// sx/2 is integer division, so an odd size loses a pixel: sx=51 spans lx to rx over 50
		// pixels.
		final float ty = center.y+sy/2;
		final float rx = center.x+sx/2;
		final float by = center.y-sy/2;
		int x, y;
		// Draw middle patches
		for (x=leftRight; x<sx-leftRight; x+=leftRight) {
			for (y=topBottom; y<sy-topBottom; y+=topBottom) {
				DrawUtils.draw(sb, inner, x+lx, y+by);
			}
		}
		// Draw top/bottom patches
		for (x=leftRight; x<sx-leftRight; x+=leftRight) {
			DrawUtils.draw(sb, top, x+lx, ty-topBottom);
			DrawUtils.draw(sb, bottom, x+lx, by);
		}
		// Draw left/right patches
		for (y=topBottom; y<sy-topBottom; y+=topBottom) {
			DrawUtils.draw(sb, left, lx, y+by);
			DrawUtils.draw(sb, right, rx-leftRight, y+by);
		}
		// Draw the corners last, over the ends of edges that reach into them
		DrawUtils.draw(sb, topLeft, lx, ty-topBottom);
		DrawUtils.draw(sb, topRight, rx-leftRight, ty-topBottom);
		DrawUtils.draw(sb, bottomRight, rx-leftRight, by);
		DrawUtils.draw(sb, bottomLeft, lx, by);
	}
}
