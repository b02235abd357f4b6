/*
 * Keeps a level's spawnpoints in the order they are reached and tracks the one last reached.
 * setCurrent marks the target and every earlier point as reached and removes them from toReach, so
 * the list holds only unreached points and indexes into it are relative to what remains.
 * currentSpawnNumber starts at -1 and rises by one per removed point, giving the absolute index of
 * the current spawnpoint.
 */
package player;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import entities.hero.Spawnpoint;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import utils.Constants;

public class SpawnpointManager
{
    private Spawnpoint currentSpawn;
    private int currentSpawnNumber;
    private List<Spawnpoint> toReach;

    public SpawnpointManager()
    {
        this.currentSpawn = null;
        this.currentSpawnNumber = -1;
        this.toReach = new LinkedList<Spawnpoint>();
    }

    public void add(Spawnpoint sp)
    {
        this.toReach.add(sp);
    }

    public void draw(SpriteBatch sb, Camera camera)
    {
        ShapeRenderer sr = new ShapeRenderer();
        sr.setProjectionMatrix(camera.getCombinedMatrix());
        sr.setColor(1, 0, 0, 1);


        // With an empty list cur is null, but the loop then does not run, so nothing is drawn.
        Spawnpoint cur = this.toReach.size() > 0 ? this.toReach.get(0) : null;

        sr.begin(ShapeRenderer.ShapeType.Line);

        for (int i = 0, l = this.toReach.size(); i < l; i++)
        {
            Spawnpoint sp = this.toReach.get(i);

            // The first pass compares the first point with itself and draws nothing; later passes
            // join each point to the one before it.
            if (cur != sp)
                sr.line(cur.getPosition().x * Constants.PIXEL_PER_METER, cur.getPosition().y * Constants.PIXEL_PER_METER,
                        sp.getPosition().x * Constants.PIXEL_PER_METER, sp.getPosition().y * Constants.PIXEL_PER_METER);

            cur = sp;
        }

        sr.end();
        sr.dispose();
    }

    /** @return The Spawnpoint that we are currently at iff we have a current active Spawnpoint.
     *          Returns null if no Spawnpoints have been reached yet. */
    public Spawnpoint getCurrent()
    {
        return this.currentSpawn;
    }

    /** @return The first Spawnpoint (that would next be reached). */
    public Spawnpoint getFirst()
    {
        return this.toReach.isEmpty() ? null : this.toReach.get(0);
    }

    public int getCurrentNumber()
    {
        return this.currentSpawnNumber;
    }

    /**
     * With [A, B, C] remaining and number -1, setCurrent(1) removes A and B, sets the number to 1
     * and returns B; an index past the end returns null and changes nothing.
     */
    public Spawnpoint setCurrent(int spawnpoint)
    {
        Spawnpoint sp;

        if (spawnpoint >= this.toReach.size())
            sp = null;
        else
        {
            sp = this.toReach.get(spawnpoint);
            this.setCurrent(sp);
        }

        return sp;
    }

    public boolean setCurrent(Spawnpoint s)
    {
        // A spawnpoint not in the list changes nothing and returns false.
        if (this.toReach.contains(s))
        {
            for (Iterator<Spawnpoint> it = this.toReach.iterator(); it.hasNext();)
            {
                Spawnpoint tmp = it.next();

                if (tmp != s)
                {
                    tmp.setReached();
                    it.remove();
                    this.currentSpawnNumber++;
                }
                else
                {
                    tmp.setReached();
                    it.remove();
                    this.currentSpawnNumber++;
                    this.currentSpawn = tmp;
                    return true;
                }
            }
        }

        return false;
    }

    public void unload()
    {
        currentSpawn = null;
        currentSpawnNumber = -1;
        toReach.clear();
    }
}
