/*
 * A static level entity where the hero can respawn, carrying the spawn position, facing direction
 * and jetpack choice. parse builds it from XML attributes and decides from the game difficulty
 * whether it is active. The constructor registers a contact handler that reports every hero
 * contact to a callback. When setReached is called, update catches the change from untouched to
 * touched and starts a short timer. That timer drives a rising, fading "Checkpoint" label in
 * drawFront, and the sprite switches animation.
 */
package entities.hero;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

import levels.Difficulty;

import particles.ParticleManager;

import physics.FixtureEntityContactHandler;
import physics.Simulator;

import utils.Debug;
import utils.DrawUtils;
import utils.FontLoader;
import utils.SpriteSheet;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Spawnpoint extends Entity {

   /**
    * Called at the start of each hero contact, including repeat visits, with this spawnpoint and
    * the touching hero.
    */
   public interface SpawnpointReached {
      public void reached(Spawnpoint s, Hero hero);
   }

   /**
    * How long the "Checkpoint" label stays up, counted down by the same dTime that update
    * receives.
    */
   private static final float CP_TIME = 0.9f;
   /**
    * Holds isTouched from the previous update, so update can start the label timer only on the
    * update where touching first becomes true.
    */
   private boolean wasTouched = false;
   private float cpTime = 0f;
   private boolean isTouched = false;
   private final boolean first;
   private final boolean facingRight;
   private final boolean active;
   /**
    * Kept only so serialize can write it back. Whether the spawnpoint is active has already been
    * worked out from it in parse.
    */
   private final boolean onHardDifficulty;
   private final boolean withJetpack;
   private final Vector2 spawnPosition;

   public Spawnpoint(
         final Vector2 position,
         final boolean first,
         final boolean facingRight,
         final boolean onHardDifficulty,
         final boolean active,
         final boolean withJetpack,
         ParticleManager pm,
         final SpawnpointReached cb,
         Simulator s) {
      super(position, 1.1f, 1f, s);
      this.first = first;
      this.facingRight = facingRight;
      this.active = active;
      this.onHardDifficulty = onHardDifficulty;
      this.withJetpack = withJetpack;
      // Only spawnpoints that are not first get the sprite and checkpoint-label representation.
      if (!first) {
         representation = new SpawnPointRepresentation();
      }

      Fixture main = createPolygonFixture(
            body, size,
            1f, 1f,
            2, 1,
            true);

      // A copy is made so that raising y by 0.15 leaves the entity's own position vector
      // unchanged.
      spawnPosition = new Vector2(position);
      spawnPosition.y += 0.15f;

      s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {

         @Override
         public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB) {
            // Only forwards the event. Nothing here marks the spawnpoint reached, so setReached
            // must be called for the label and animation to change.
            cb.reached(Spawnpoint.this, e);
         }

         @Override
         public boolean removeMe() {
            // Returning false keeps the handler registered, so every later contact is reported
            // too.
            return false;
         }

      });
   }

   @Override
   protected Body createBody(Vector2 position, Simulator s) {
      return createBody(s, position, BodyDef.BodyType.StaticBody, this);
   }

   public Vector2 getSpawnPosition() {
      return spawnPosition;
   }

   @Override
   public int getZ() {
      // The first spawnpoint is placed one step further back in the drawing order than the others.
      return first ? -2 : -1;
   }

   @Override
   public boolean isDead() {
      return false;
   }

   public boolean isFirst() {
      return first;
   }

   @Override
   public void update(float dTime) {
      super.update(dTime);

      // isTouched is never reset, so this fires once: the first update after setReached sets
      // cpTime to 0.9.
      if (!wasTouched && isTouched)
         cpTime = CP_TIME;

      // cpTime can end slightly below zero. The draw code tests for greater than 0, so the label
      // simply stops showing.
      if (cpTime > 0)
         cpTime -= dTime;

      // This must come after the edge check, or the change to touched would never be seen.
      wasTouched = isTouched;
   }

   private class SpawnPointRepresentation extends Representation {
      private final SpriteSheet main = new SpriteSheet(
            "entities", "spawnpoint",
            3, new int[] { 1, 1, 1 },
            new float[] { 1, 1, 1 },
            new boolean[] { true, true, true },
            8, 10);

      private BitmapFont f = FontLoader.load("04b03.ttf", 8);

      @Override
      public void draw(SpriteBatch sb) {
         super.draw(sb);

         Vector2 pp = getPixelPositionTMP(position, 0, 0, true);

         main.draw(sb, pp);
      }

      @Override
      public void drawFront(SpriteBatch sb) {
         if (cpTime > 0) {
            Vector2 pp = getPixelPositionTMP(position, 0, 0, true);

            // The label fades as the timer runs down and rises 20 pixels per second. For example,
            // at cpTime 0.45 the alpha is 0.5 and the y offset is (0.9 - 0.45) * 20 + 9 = 18.
            float a = cpTime / CP_TIME;
            f.setColor(1, 1, 1, a);
            DrawUtils.drawText(sb, f, "Checkpoint", pp.x + 1, pp.y + (CP_TIME - cpTime) * 20 + 10 - 1, BitmapFont.HAlignment.CENTER);
         }
      }

      @Override
      public void update(float dTime) {
         super.update(dTime);
         main.update(dTime);

         // An inactive spawnpoint always shows animation 2. An active one switches to 1 once
         // touched, and otherwise its animation is left unchanged.
         if (!active)
            main.setAnimation(2);
         else if (isTouched)
            main.setAnimation(1);
      }

      @Override
      public void recreate() {
         // Reloads the font so it can be used again after a recreate.
         f = FontLoader.load("04b03.ttf", 8);
      }
   }

   @Override
   public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
      // active is not written, because parse works it out again from the difficulty when loading.
      IElementWrapper e = d.createElement("spawnpoint");
      e.setAttribute("position", XMLUtils.serializeVector(position));
      e.setAttribute("first", XMLUtils.serializeBoolean(first));
      e.setAttribute("facingRight", XMLUtils.serializeBoolean(facingRight));
      e.setAttribute("onHardDifficulty", XMLUtils.serializeBoolean(onHardDifficulty));
      e.setAttribute("withJetpack", XMLUtils.serializeBoolean(withJetpack));
      appendTo.appendChild(e);
   }

   public void setReached() {
      isTouched = true;
   }

   public boolean shouldSpawnFacingRight() {
      return facingRight;
   }

   public boolean isActive() {
      // The first spawnpoint counts as active even on difficulties where its stored flag would be
      // false.
      return active || first;
   }

   public boolean withJetpack() {
      // The debug switch forces a jetpack spawn at every spawnpoint.
      return withJetpack || Debug.SPAWN_WITH_JETPACK;
   }

   public static Spawnpoint parse(IAttributesWrapper atts, ParticleManager pm, Difficulty difficulty,
         SpawnpointReached cb, Simulator s) {
      Vector2 position = XMLUtils.parseVector(atts, "position", true);
      boolean first = XMLUtils.parseBoolean(atts, "first", false, false);
      boolean facingRight = XMLUtils.parseBoolean(atts, "facingRight", true, true);
      boolean onHardDifficulty = XMLUtils.parseBoolean(atts, "onHardDifficulty", true, true);
      boolean withJetpack = XMLUtils.parseBoolean(atts, "withJetpack", false, false);
      // Insane turns every spawnpoint off, Hard keeps only those marked onHardDifficulty, and any
      // other difficulty keeps all of them. For example, Hard with onHardDifficulty false gives
      // active false.
      boolean active = difficulty != Difficulty.Insane && (difficulty != Difficulty.Hard || onHardDifficulty);
      return new Spawnpoint(position, first, facingRight, onHardDifficulty, active, withJetpack, pm, cb, s);
   }

   @Override
   public boolean needsFrontDrawing() {
      return true;
   }

}
