/*
 * Builds a static lava pool on the fluid base with buoyancy 20 and speed multiplier 1, optionally
 * decorated with surface particles and bursting bubbles. The constructor forwards the shape to
 * Fluid, installs the representation and, with a surface, seeds one particle per meter along the
 * top edge. serialize stores position, size and withSurface, and parse reads the same three
 * attributes back into a new Lava. LavaRepresentation recycles a fixed pool of bubbles, spawning
 * them at random points just above the surface and drawing them over the stretched lava texture.
 */
package entities.fluids;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.Vector;

import particles.ParticleManager;

import physics.Simulator;

import utils.Constants;
import utils.SpriteSheet;
import utils.TextureLoader;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Lava extends Fluid {
	private final boolean withSurface;
	public Lava(Fluid parent, Vector2 position, Vector2 size, boolean withSurface, ParticleManager pm, Simulator simulator) {
		super(parent, position, size, 20, 1, simulator);
		this.withSurface = withSurface;
		representation = new LavaRepresentation(withSurface);
		
		if(withSurface) {
			// Initialize the particles on the surface
			int numPE = Math.round(size.x);
			for(int i = 0; i < numPE; i++) {
				if(pm != null) pm.add("lava", position.x - size.x / 2 + 0.5f + i, position.y + size.y / 2);
			}
		}
	}
	
	
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		// Attribute names here must stay in step with parse.
		IElementWrapper e = d.createElement("lava");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("size", XMLUtils.serializeVector(size));
		e.setAttribute("withSurface", XMLUtils.serializeBoolean(withSurface));
		appendTo.appendChild(e);
	}	
	
	public static Lava parse(Fluid parent, IAttributesWrapper atts, ParticleManager pm, Simulator simulator) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		Vector2 size = XMLUtils.parseVector(atts, "size", true);
		boolean withSurface = XMLUtils.parseBoolean(atts, "withSurface", false, true);
		return new Lava(parent, position, size, withSurface, pm, simulator);
	}
	
	
	private class LavaRepresentation extends FluidRepresentation {
		private final Vector<LavaBlub> blubs = new Vector<LavaBlub>();
		private static final int MAX_BLUBS = 10; 
		private static final float BLUB_SPAWN_BORDER = 0.5f;
		private float blubSpawnTimer = 0;
		private final boolean withSurface;
		public LavaRepresentation(boolean withSurface) {
			// The body texture and, only with a surface, the surface strip both come from the
			// packed lava texture.
			super(
				new TextureRegion(TextureLoader.loadPacked("entities", "lava"), 2, 1, 6, 6),
				withSurface ? new TextureRegion(TextureLoader.loadPacked("entities", "lava"), 0, 8, 8, 8) : null
			);
			this.withSurface = withSurface;
			// The pool is filled once, and every bubble starts finished.
			for(int i = 0; i < MAX_BLUBS; i++) blubs.add(new LavaBlub());
		}

		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			for(int i = 0; i < MAX_BLUBS; i++) {
				LavaBlub blub = blubs.get(i);
				if(!blub.finished()) blub.draw(sb);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Bubbles only spawn and animate with a surface, so without one none ever becomes
			// active and draw shows none.
			if(withSurface) {
				// Select the blub
				LavaBlub chosen = blubs.get((int) Math.floor(Math.random() * MAX_BLUBS));
				// Activate it
				if(
					blubSpawnTimer >= (Math.random() * 64 / size.x) &&
					chosen.finished()
				) {
					// A random slot is reused only if it is idle and the timer exceeds a random
					// threshold below 64 divided by the width; a pool 16 wide gets a threshold
					// under 4. Spawn x lies at least half a meter inside each side, and y is
					// surfaceY + 0.375.
					chosen.activate(
						position.x - size.x / 2 + BLUB_SPAWN_BORDER + (float)Math.random() * (size.x - 1), 
						surfaceY + 0.5f - 0.5f / 4
					);
					blubSpawnTimer = 0;
				}
				
				// Update the blubs
				for(int i = 0; i < MAX_BLUBS; i++) {
					LavaBlub blub = blubs.get(i);
					if(!blub.finished()) blub.update(dTime);
				}
			}
			// Counts time since the last spawn.
			blubSpawnTimer += dTime;
		}

		private class LavaBlub {
			private boolean finished = true;
			private final SpriteSheet blub = new SpriteSheet("entities", "lava", 5, new int[] {1, 1, 4, 6, 3}, new float[] {1f, 1f, 0.07f, 0.07f, 0.07f}, new boolean[5], 8, 8);
			private final Vector2 position = new Vector2();
			/**
			 * Stores the spawn point in whole pixels and starts one of animations 2 to 4 at random
			 * from frame 0; finished stays false until update sees the animation end.
			 */
			public void activate(float x, float y) {
				this.position.x = Math.round(x * Constants.PIXEL_PER_METER);
				this.position.y = Math.round(y * Constants.PIXEL_PER_METER);
				blub.setFrame(0);
				blub.setAnimation((int)Math.floor(Math.random() * 3) + 2);
				finished = false;
			}
			public void draw(SpriteBatch sb) {blub.draw(sb, position);}
			public boolean finished() {return finished;}
			public void update(float dTime) {
				blub.update(dTime);
				if(blub.isAnimationFinished()) finished = true;
			}
		}
	}
}
