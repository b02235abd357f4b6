package particles;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.Constants;
import utils.TextureLoader;

public class ParticleManager 
{	
	private final List<ParticleContainer> entities = new ArrayList<ParticleContainer>();
	private final Map<String,ParticleEffect> masters = new HashMap<String,ParticleEffect>();
	private final Simulator simulator;
	private final boolean particlePhysics;
    /**
     * True only for bodies whose user data is GroundUserData; any other body, including one with
     * null user data, lets the ray pass.
     */
    private final CollideWithCallback collideCallback = new CollideWithCallback(){
        public boolean collide(Body b){
                Object ud = b.getUserData();
                return (ud instanceof GroundUserData);
            };
        };
	
	public ParticleManager(Simulator simulator, boolean particlePhysics)
	{
		this.simulator = simulator;
		this.particlePhysics = particlePhysics;
		// Preloaded effects are keyed by file name without ".p", as add looks them up.
		preload();
	}
	
	/** Loads all known files in the particles folder */
	private void preload()
	{
		FileHandle[] files = Gdx.files.internal("particles/").list("p");
		int length = files.length;
		for(int i=0; i < length; i++)
		{
			String name = files[i].name();
			ParticleEffect master = new ParticleEffect();
			master.load(Gdx.files.internal("particles/"+name), 
					TextureLoader.getEntityAtlas());
			masters.put(files[i].nameWithoutExtension(), master);
		}
	}
	
	public void add(String particleFile, float x, float y)
	{
		add(particleFile, x, y, null, null);
	}
	
	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker checker, PauseChecker pauseChecker)
	{
		// Names missing from the preload are loaded here and cached, so each file is read once.
		if(!masters.containsKey(particleFile))
		{
			ParticleEffect master = new ParticleEffect();
			master.load(Gdx.files.internal("particles/"+particleFile+".p"), 
					TextureLoader.getEntityAtlas());
			masters.put(particleFile, master);
		}
		ParticleEffect master = masters.get(particleFile);
		
		ParticleEffect tmp;
		if(particlePhysics)
		{
			tmp = new MyParticleEffectBox2D(simulator.getWorld(), collideCallback, master);
		}
		else
		{
			tmp = new ParticleEffect(master);
		}
		
		// x and y are in meters; the effect is placed in pixels, the units draw and update compare
		// against the camera.
		tmp.setPosition(x * Constants.PIXEL_PER_METER, y * Constants.PIXEL_PER_METER);
		tmp.start();
		entities.add(new ParticleContainer(tmp,checker,pauseChecker));
		return tmp;
	}
	
	/**
	 * Drops templates and running effects; the next add reloads its template from file.
	 */
	public void unload()
	{
		masters.clear();
		entities.clear();
	}

	public void draw(SpriteBatch batch, Camera camera) 
	{
		final int len = entities.size();
		if(camera == null)
		{
			for(int i=0; i < len; i++)
			{
				ParticleContainer container = entities.get(i);
				// A null pause checker means never paused; pausing only affects drawing, since
				// both update methods still advance paused effects.
				if(container.pauseChecker == null || 
						(container.pauseChecker != null && !container.pauseChecker.isPaused()))
				{
					container.effect.draw(batch);
				}
			}
		}
		else
		{
			//only draw items that are in range
			for(int i=0; i < len; i++)
			{
				ParticleContainer container = entities.get(i);

				// The first emitter's position stands for the whole effect, so every effect must
				// have at least one emitter.
				float x = container.effect.getEmitters().get(0).getX();
				float y = container.effect.getEmitters().get(0).getY();
				if((container.pauseChecker == null || 
						(container.pauseChecker != null && !container.pauseChecker.isPaused())) &&
						pointInAABB(x,y, 30, camera.getPosition(), camera.getSizeSI()))
				{
					container.effect.draw(batch);
				}
			}
		}
	}
	
	public void update(float dTime) 
	{
		int len = entities.size();
		for(int i=0; i < len; i++)
		{
			ParticleContainer container = entities.get(i);
			// A complete effect is removed before being updated; i and len step back so the
			// element shifted into slot i is checked next. Example: removing at i=2 of 5 entries
			// re-checks slot 2 with len 4.
			if(container.effect.isComplete())
			{
				entities.remove(i);
				i--;
				len--;
			}
			else
			{
				container.effect.update(dTime);
				//call allowCompletion() to allow the effect to naturally finish
			    if(container.removeChecker != null && 
			    		container.removeChecker.shouldRemove())
			    {
			    	// allowCompletion lets live particles run out instead of cutting them off; the
			    	// effect then becomes complete and is removed on a later update.
			    	container.effect.allowCompletion();
			    }
			}
		}
	}
	
	/** Only update items that are in range */
	public void update(float dTime, Camera camera)
	{
		Vector3 camPos = camera.getPosition();
    	Vector2 camSize = camera.getSizeSI();
		int len = entities.size();
		for(int i=0; i < len; i++)
		{
			ParticleContainer container = entities.get(i);
			Array<ParticleEmitter> list = container.effect.getEmitters();
			ParticleEmitter peFirst = list.get(0);
			
			float x = peFirst.getX();
			float y = peFirst.getY();
			// Effects in view follow the same complete, update and remove-checker steps as
			// update(dTime).
			if(pointInAABB(x,y, 30, camPos, camSize))
			{
				if(container.effect.isComplete())
				{
					entities.remove(i);
					i--;
					len--;
				}
				else
				{
					container.effect.update(dTime);
					//call allowCompletion() to allow the effect to naturally finish
				    if(container.removeChecker != null && 
				    		container.removeChecker.shouldRemove())
				    {
				    	container.effect.allowCompletion();
				    }
				}
			}
			else if(!peFirst.isContinuous())
			{
				// An out-of-view effect that is not continuous is dropped at once even if
				// unfinished; continuous ones are kept but frozen until they come back into view.
				entities.remove(i);
				i--;
				len--;
			}
		}
	}
	
	/** Returns true if point x/y lies within threshold of the box
	 * (box position in pixels, box size in meters)
	 */
	private boolean pointInAABB(float x, float y, float threshold, Vector3 boxPos, Vector2 boxSize)
	{
		// Box position is in pixels and box size in meters, so the size is scaled by
		// PIXEL_PER_METER and the threshold is in pixels. Example: a camera at x 1000 with width
		// 20 accepts x within 1000 ± (10 × PIXEL_PER_METER + 30).
		if (x-threshold > boxPos.x + boxSize.x*Constants.PIXEL_PER_METER/2.0f) return false;
		if (x+threshold < boxPos.x - boxSize.x*Constants.PIXEL_PER_METER/2.0f) return false;
		if (y-threshold > boxPos.y + boxSize.y*Constants.PIXEL_PER_METER/2.0f) return false;
		if (y+threshold < boxPos.y - boxSize.y*Constants.PIXEL_PER_METER/2.0f) return false;
		return true;
	}
	
	/**
	 * Pairs an effect with its checkers; a null remove checker means the effect ends only on its
	 * own.
	 */
	private class ParticleContainer
	{
		private final ParticleEffect effect;
		private final RemoveChecker removeChecker;
		private final PauseChecker pauseChecker;
		public ParticleContainer(ParticleEffect effect, RemoveChecker removeChecker, PauseChecker pauseChecker)
		{
			this.effect = effect;
			this.removeChecker = removeChecker;
			this.pauseChecker = pauseChecker;
		}
	}
	/**
	 * Polled on each update of the effect; true makes it wind down naturally rather than vanish.
	 */
	public interface RemoveChecker
	{
		boolean shouldRemove();
	}
	/**
	 * Polled on each draw; true hides the effect for that frame.
	 */
	public interface PauseChecker
	{
		boolean isPaused();
	}
}
