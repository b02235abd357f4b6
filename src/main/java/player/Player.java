package player;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;

import entities.Coin;
import entities.hero.Hero;
import entities.hero.HeroUpgrades;
import entities.hero.Spawnpoint;

import java.util.HashSet;
import java.util.Set;

import progress.ProgressManager;

import settings.IGamepadInput;

import utils.ActionResolver;
import utils.Timer;

/**
 * Feeds input to the controlled Hero, spawns it at the current spawnpoint, tracks coins and death,
 * and keeps the camera focus point.
 */
public class Player
{
    /**
     * Used by update to create the Hero; this class never constructs one itself.
     */
    public interface HeroSpawner
    {
        public Hero spawn(Vector2 spawnPosition, boolean facingRight, boolean first,
                          boolean spawnWithJetpack, HeroUpgrades upgrades);
    }

    private boolean beatLevel = false;

    /** All the coins we've collected so far, including the ones collected in this level.
     *  They are only persisted when saveCoins() is called. */
    private final Set<Long> tmpCollectedCoins = new HashSet<Long>();

    /** All the coins we've collected up until the beginning of this level. */
    private final Set<Long> persistentlyCollectedCoins = new HashSet<Long>();

    /** The Input controlled Hero. */
    private Hero controlled = null;

    /** Time interval between dying and the Player counting as dead. */
    private final Timer deadTimer = new Timer(2f);

    /** Interesting position (i.e. around the player's Hero if it exists, else around
     *  the position where the hero should spawn) that the camera should focus on. */
    private final Vector2 interestingPosition = new Vector2();

    private boolean isDead = false;

    private final float buttonSize;

    private SpawnpointManager spm;
    private HeroSpawner hs;

    private final int slot, world, level;
    private final ActionResolver ar;
    private final int numAvailableCoins;

    public Player(float buttonSize, SpawnpointManager spm,
                  int world, int level, int slot, int numAvailableCoins, Set<Long> collectedCoins,
                  HeroSpawner hs, ActionResolver ar)
    {
        this.buttonSize = buttonSize;
        this.spm = spm;
        this.hs = hs;

        this.slot = slot;
        this.world = world;
        this.level = level;

        this.ar = ar;

        this.numAvailableCoins = numAvailableCoins;

        this.persistentlyCollectedCoins.addAll(collectedCoins);
        // Both sets start from the saved coins, so the collected count includes earlier coins and
        // saveCoins only adds the ids gained in this level.
        this.tmpCollectedCoins.addAll(collectedCoins);

        Spawnpoint first = this.spm.getCurrent();

        // With no current spawnpoint, the focus stays at the origin until a Hero spawns.
        if (first != null)
            this.interestingPosition.set(first.getSpawnPosition());
    }

    public boolean beatLevel()
    {
        return beatLevel;
    }

    public Set<Long> getPersistentlyCollectedCoins()
    {
        return persistentlyCollectedCoins;
    }

    /** @return The health of the Hero. Only returns accurate values when not dying. */
    public int getHealth()
    {
        return controlled != null ? controlled.getHealth() : 0;
    }

    /** @return Whether the Hero currently owns a jetpack. */
    public boolean hasJetpack()
    {
        return controlled != null ? controlled.hasJetpack() : false;
    }

    /** @return The amount of fuel in the Hero's jetpack. Only returns accurate values when not dying. */
    public float getJetpackFuel()
    {
        return controlled != null ? controlled.getJetpackFuel() : 0.f;
    }

    /** @return An interesting position (i.e. around the player's Hero if it exists, else around
     *          the position where the hero should spawn) that the camera should focus on. They can
     *          change the values but other than that must treat it as final. */
    public Vector2 getInterestingPosition()
    {
        return interestingPosition;
    }

    /** @return The position of the Hero iff they are currently alive and in-game.
     *          Returns the interesting position if currently dead or waiting to spawn. */
    public Vector2 getHeroPosition()
    {
        return controlled != null ? controlled.getPosition() : interestingPosition;
    }

    public int getNumAvailableCoins()
    {
        return numAvailableCoins;
    }

    public int getNumCollectedCoins()
    {
        return tmpCollectedCoins.size();
    }

    public HeroUpgrades getHeroUpgrades()
    {
        return controlled == null ? null : controlled.getUpgrades();
    }

    public boolean handleInput(IGamepadInput mip)
    {
        if (controlled != null)
        {
            boolean left = false, right = false, jump = false, shoot = false;

            // Reads up to two touch pointers. Strips of buttonSize width map to left and right on
            // the left edge, and to shoot and jump on the right edge. For example, with width 800
            // and buttonSize 100: x 0-100 is left, 100-200 is right, 600-700 is shoot, and 700-800
            // is jump.
            if (Gdx.app.getType() == Application.ApplicationType.Android ||
                Gdx.app.getType() == Application.ApplicationType.iOS)
            {
                for (int i = 0; i < 2; i++)
                {
                    if (Gdx.input.isTouched(i))
                    {
                        int x = Gdx.input.getX(i);
                        int y = Gdx.input.getY(i);

                        if (x <= buttonSize)
                            left = true;
                        else if (x <= buttonSize * 2f)
                            right = true;
                        else if (x >= Gdx.graphics.getWidth() - buttonSize)
                        {
                            // Touch y counts from the top. A touch in the upper half of the jump
                            // strip returns true at once, without passing any input to the Hero.
                            if (y < Gdx.graphics.getHeight() / 2)
                                return true;
                            jump = true;
                        }
                        else if (x >= Gdx.graphics.getWidth() - buttonSize * 2f)
                            shoot = true;
                    }
                }

                if (Gdx.input.isKeyPressed(Keys.CENTER))
                    jump = true;

                if (Gdx.input.isKeyPressed(Keys.BUTTON_X))
                    shoot = true;

                if (Gdx.input.isKeyPressed(Keys.LEFT))
                    left = true;
                else if (Gdx.input.isKeyPressed(Keys.RIGHT))
                    right = true;

                if (Gdx.input.isKeyPressed(Keys.SPACE) || Gdx.input.isKeyPressed(Keys.UP) ||
                    Gdx.input.isKeyPressed(Keys.X))
                    jump = true;

                if (Gdx.input.isKeyPressed(Keys.Y) || Gdx.input.isKeyPressed(Keys.Z) ||
                    Gdx.input.isKeyPressed(Keys.CONTROL_LEFT))
                    shoot = true;

                if (Gdx.input.isKeyPressed(Keys.LEFT))
                    left = true;
                else if (Gdx.input.isKeyPressed(Keys.RIGHT))
                    right = true;
            }
            else
            {
                // The gamepad is read only on this branch. Left and right can both be set here.
                if (Gdx.input.isKeyPressed(Keys.SPACE) || Gdx.input.isKeyPressed(Keys.UP) ||
                    Gdx.input.isKeyPressed(Keys.X) || Gdx.input.isKeyPressed(Keys.H) ||
                    mip.getJump())
                    jump = true;

                if (Gdx.input.isKeyPressed(Keys.Y) || Gdx.input.isKeyPressed(Keys.Z) ||
                        Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) || mip.getShoot())
                    shoot = true;

                if (Gdx.input.isKeyPressed(Keys.LEFT) || Gdx.input.isKeyPressed(Keys.A) || mip.getLeft())
                    left = true;

                if (Gdx.input.isKeyPressed(Keys.RIGHT) || Gdx.input.isKeyPressed(Keys.D) || mip.getRight())
                    right = true;
            }

            // All four inputs are pushed on every call, including false, so a released button
            // stops that action.
            controlled.right(right);
            controlled.left(left);
            controlled.jump(jump);
            controlled.attack(shoot);
        }

        return false;
    }

    /** @return Whether the Player should be despawned. */
    public boolean isDead()
    {
        // Despawning waits until deadTimer finishes after death, while isDying turns true at once.
        return isDead && deadTimer.isFinished();
    }

    public boolean isDying()
    {
        return isDead;
    }

    public boolean canShoot()
    {
        return controlled == null ? false : controlled.canAttack();
    }

    public void saveCoins()
    {
        this.persistentlyCollectedCoins.addAll(this.tmpCollectedCoins);
    }

    public void update(float dTime)
    {
        // Spawns only when no Hero is controlled and the player has not died, so once dead there
        // is no respawn here.
        if (controlled == null && !isDead)
        {
            Spawnpoint sp = spm.getCurrent();

            if (sp != null)
            {
                HeroUpgrades hu;

                // World 99 levels use fixed upgrade sets instead of the slot's saved progress.
                if (this.world == 99 && this.level == 1)
                    hu = new HeroUpgrades(true, false, false, false, false, false, false, false);
                else if (this.world == 99 && this.level == 2)
                    hu = new HeroUpgrades(true, false, false, false, false, true, false, false);
                else if (this.world == 99 && this.level == 3)
                    hu = new HeroUpgrades(true, false, true, false, false, true, false, false);
                else if (this.world == 99 && this.level == 4)
                    hu = new HeroUpgrades(true, true, true, false, false, true, false, false);
                else
                    hu = ProgressManager.getHeroUpgrades(this.slot,
                            this.ar);

                controlled = hs.spawn(sp.getSpawnPosition(), sp.shouldSpawnFacingRight(),
                        sp.isFirst(), sp.withJetpack(), hu);

                // Coin ids go only to the temporary set, where a coin collected twice counts once.
                controlled.setCoinCollected(new Coin.CoinCollected()
                {
                    @Override
                    public void collected(long id)
                    {
                        tmpCollectedCoins.add(id);
                    }
                });
            }
        }
        else if (controlled != null)
        {
            if (controlled.isDead())
            {
                // isDead stays true from here, which blocks any further spawning.
                controlled = null;
                isDead = true;
            }
            else
            {
                interestingPosition.set(controlled.getPosition());

                // The focus leads the Hero by 5 units in its facing direction. For example, a Hero
                // at x 10 facing left gives a focus x of 5.
                if (controlled.isFacingRight())
                    interestingPosition.x += 5f;
                else
                    interestingPosition.x -= 5f;

                // Latches: this class never resets it to false.
                if (controlled.beatLevel())
                    beatLevel = true;
            }
        }

        // The timer advances only after death, starting in the frame the death is seen.
        if (isDead)
            deadTimer.update(dTime);
    }

    public void unload()
    {
        this.controlled = null;
        this.hs = null;
        this.spm = null;
    }
}
