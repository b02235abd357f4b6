/*
 * A collectible upgrade lying in the level, shown as a bobbing sprite with a halo and three
 * particle effects. Picking it up is driven from outside. The caller calls holdUp with the hero's
 * position, and after that the item, its particles and an announcement text follow a point above
 * the hero. Meanwhile update advances a hold-up timer, and holdUp returns whether that timer has
 * finished. collect then marks the item dead, which removes it as an entity and ends its particle
 * effects through the shared remove checker.
 */
package entities.hero;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import music.MusicManager;

import particles.ParticleManager;

import physics.Simulator;

import utils.Constants;
import utils.DrawUtils;
import utils.FontLoader;
import utils.SB;
import utils.SpriteSheet;
import utils.Timer;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Upgrade extends Entity {
   /**
    * The constants line up with sprite animations 0 to 4, picked by the switch in draw.
    */
   public static enum Type {
      HighJump,
      Pistol,
      Whip,
      DoubleJump,
      UltimatePower
   }

   /**
    * Gives the display name used in the hold-up announcement. The default branch returns "" and is
    * not reached by the current constants.
    */
   private String getTypeString() {
      String s;
      switch (type) {
         case HighJump:
            s = "High Jump";
            break;
         case Pistol:
            s = "Pistol";
            break;
         case Whip:
            s = "Whip";
            break;
         case DoubleJump:
            s = "Double Jump";
            break;
         case UltimatePower:
            s = "Ultimate Power";
            break;
         default:
            s = "";
            break;
      }
      return s;
   }

   /**
    * Stays null until the first holdUp call. Being non-null is what switches drawing, text and
    * timer updates into the hold-up state.
    */
   private Vector2 heldUpPosition = null;
   /**
    * drawFront compares this timer's time against 7 and 4 to choose which text lines appear, and
    * holdUp reports when it is finished.
    */
   private final Timer holdUpTimer = new Timer(9f);
   private boolean dead = false;
   private final Type type;
   private final ParticleEffect red;
   private final ParticleEffect green;
   private final ParticleEffect blue;

   public Upgrade(Vector2 position, Type type, ParticleManager pm, Simulator s) {
      super(position, 0.8f, 0.8f, s);

      representation = new UpgradeRepresentation();

      this.type = type;

      // A small 0.1 by 0.1 fixture, so the pickup area is much smaller than the 0.8 entity size.
      createPolygonFixture(
            body, new Vector2(0.1f, 0.1f),
            80f, 1f,
            2, 1,
            true);

      // A copy placed half a unit above the item, so the effects start there without moving the
      // entity's own position.
      Vector2 pp = new Vector2(position);
      pp.y += 0.5f;

      // One checker is shared by all three effects, so collect setting dead removes them together.
      ParticleManager.RemoveChecker rc = new ParticleManager.RemoveChecker() {
         @Override
         public boolean shouldRemove() {
            return dead;
         }
      };

      red = pm.add("upgradeRed", pp.x, pp.y, rc, null);
      green = pm.add("upgradeGreen", pp.x, pp.y, rc, null);
      blue = pm.add("upgradeBlue", pp.x, pp.y, rc, null);
   }

   @Override
   protected Body createBody(Vector2 position, Simulator s) {
      return createBody(s, position, BodyDef.BodyType.StaticBody, this);
   }

   private class UpgradeRepresentation extends Representation {
      private float bounce = 0;
      private final SpriteSheet main = new SpriteSheet(
            "entities", "upgrades",
            5, new int[] { 1, 1, 1, 1, 1 },
            new float[] { 1, 1, 1, 1, 1 },
            new boolean[] { true, true, true, true, true },
            10, 10);

      private BitmapFont f = FontLoader.load("04b03.ttf", 8);
      private BitmapFont fb = FontLoader.load("04b03.ttf", 16);

      private final SpriteSheet halo = new SpriteSheet("entities", "powerBringerHalo",
            1, new int[] { 2 }, new float[] { 0.15f }, new boolean[] { true },
            31, 31);

      @Override
      public void draw(SpriteBatch sb) {
         super.draw(sb);

         Vector2 pp;
         // While held, the sprite sits at the hold-up point. Otherwise its vertical offset swings
         // between 1.5 and 4.5 as cos(bounce * 3) * 1.5 + 3, which repeats about every 2.09
         // seconds.
         if (heldUpPosition != null) {
            pp = getPixelPositionTMP(heldUpPosition, 0.2f, 0, false);
         } else {
            pp = getPixelPositionTMP(position, 0f, (float) Math.cos(bounce * 3) * 1.5f + 3, false);
         }

         int ani = 0;
         switch (type) {
            case HighJump:
               ani = 0;
               break;
            case Pistol:
               ani = 1;
               break;
            case Whip:
               ani = 2;
               break;
            case DoubleJump:
               ani = 3;
               break;
            case UltimatePower:
               ani = 4;
               break;
         }

         main.setAnimation(ani);
         // The halo is drawn first, so the item sprite ends up on top of it.
         halo.draw(sb, pp.x - 1, pp.y);
         main.draw(sb, pp);
      }

      @Override
      public void drawFront(SpriteBatch sb) {
         // The announcement only shows once holdUp has set a hold-up position.
         if (heldUpPosition != null) {
            f.setColor(Color.WHITE);
            fb.setColor(Color.WHITE);
            Vector2 pp = getPixelPositionTMP(heldUpPosition, 0.2f, 40f, false);

            if (holdUpTimer.time <= 7f) {
               // The wording depends on the kind of upgrade. Pistol and whip say "You got...",
               // ultimate power says "You gained...", and the jump abilities say "You learned...".
               if (type == Type.Pistol || type == Type.Whip)
                  DrawUtils.drawText(sb, f, SB.i().add("You got...").get(), pp.x,
                        pp.y,
                        BitmapFont.HAlignment.CENTER);
               else if (type == Type.UltimatePower)
                  DrawUtils.drawText(sb, f, SB.i().add("You gained...").get(), pp.x,
                        pp.y,
                        BitmapFont.HAlignment.CENTER);
               else
                  DrawUtils.drawText(sb, f, SB.i().add("You learned...").get(),
                        pp.x, pp.y, BitmapFont.HAlignment.CENTER);
            }
            if (holdUpTimer.time <= 4f)
               DrawUtils.drawText(sb, fb, SB.i().add(getTypeString()).add("!").get(),
                     pp.x, pp.y - 16, BitmapFont.HAlignment.CENTER);
         }
      }

      @Override
      public void update(float dTime) {
         super.update(dTime);
         main.update(dTime);
         halo.update(dTime);
         bounce += dTime;
      }

      @Override
      public void recreate() {
         f = FontLoader.load("04b03.ttf", 8);
         fb = FontLoader.load("04b03.ttf", 16);
      }
   }

   @Override
   public boolean needsFrontDrawing() {
      return true;
   }

   @Override
   public void update(float dTime) {
      super.update(dTime);

      // The timer only runs once the item is held, so a pickup that has not been touched never
      // finishes.
      if (heldUpPosition != null) {
         holdUpTimer.update(dTime);
      }
   }

   public void collect() {
      dead = true;
   }

   /**
    * Meant to be called repeatedly while the hero holds the item up, and the sound plays only on
    * the first call, when the position is created. Each call moves the item two units above the
    * given position and moves the particles there, converted to pixels with PIXEL_PER_METER. It
    * never sets dead, so the caller still has to call collect.
    */
   public boolean holdUp(Vector2 position) {
      if (heldUpPosition == null) {
         MusicManager.playSound("spawnpoint.ogg", 1f, position);
         heldUpPosition = new Vector2();
      }
      heldUpPosition.set(position.x, position.y + 2.0f);

      red.setPosition(heldUpPosition.x * Constants.PIXEL_PER_METER, heldUpPosition.y * Constants.PIXEL_PER_METER);
      green.setPosition(heldUpPosition.x * Constants.PIXEL_PER_METER, heldUpPosition.y * Constants.PIXEL_PER_METER);
      blue.setPosition(heldUpPosition.x * Constants.PIXEL_PER_METER, heldUpPosition.y * Constants.PIXEL_PER_METER);

      return holdUpTimer.isFinished();
   }

   public Type getType() {
      return type;
   }

   @Override
   public boolean isDead() {
      return dead;
   }

   @Override
   public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
      IElementWrapper e = d.createElement("upgrade");
      e.setAttribute("position", XMLUtils.serializeVector(position));
      e.setAttribute("type", XMLUtils.serializeEnum(type));
      appendTo.appendChild(e);
   }

   public static Upgrade parse(IAttributesWrapper atts, ParticleManager pm, Simulator s) {
      Vector2 position = XMLUtils.parseVector(atts, "position", true);
      // position and type are the only attributes read, matching what serialize writes.
      Type type = XMLUtils.parseEnum(Upgrade.Type.class, atts, "type", true, Type.HighJump);
      return new Upgrade(position, type, pm, s);
   }

}
