package particles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.physics.box2d.World;

/**
 * A copy of a master effect whose particles stop at the bodies the callback accepts.
 */
public class MyParticleEffectBox2D extends ParticleEffect
{
	public MyParticleEffectBox2D(World world, CollideWithCallback callback, ParticleEffect master)
	{
		super();
		for (ParticleEmitter emitter : master.getEmitters())
		{
			getEmitters().add(new MyParticleEmitterBox2D(world, emitter, callback));
		}
	}
}
