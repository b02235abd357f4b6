/*
 * Holds the hero's unlocked abilities as boolean flags and turns them into movement and
 * acid-damage numbers. The flags are written to and read from attributes of a "heroUpgrades" XML
 * element by serialize and parse. merge ORs another set into this one, so merging can only add
 * abilities and never remove them. The copy constructor gives an independent set that can be
 * changed without touching the source.
 */
package entities.hero;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class HeroUpgrades {
   // Upgrades
   public boolean highJump;
   public boolean doubleJump;
   public boolean wallHug;
   public boolean acidResistant;
   public boolean pistol;
   public boolean whip;
   public boolean highDoubleJump;
   public boolean ultimatePower;

   /**
    * The parameters come in a different order from the fields (highJump, pistol, doubleJump,
    * wallHug, acidResistant, whip, highDoubleJump, ultimatePower), so callers must follow this
    * order and not the field list.
    */
   public HeroUpgrades(
         boolean hj,
         boolean pistol,
         boolean dj,
         boolean wh,
         boolean ar,
         boolean whip,
         boolean hdj,
         boolean up) {
      this.highJump = hj;
      this.doubleJump = dj;
      this.highDoubleJump = hdj;
      this.wallHug = wh;
      this.pistol = pistol;
      this.whip = whip;
      this.ultimatePower = up;
      this.acidResistant = ar;
   }

   public HeroUpgrades(HeroUpgrades upgrades) {
      this.highJump = upgrades.highJump;
      this.doubleJump = upgrades.doubleJump;
      this.wallHug = upgrades.wallHug;
      this.acidResistant = upgrades.acidResistant;
      this.pistol = upgrades.pistol;
      this.whip = upgrades.whip;
      this.highDoubleJump = upgrades.highDoubleJump;
      this.ultimatePower = upgrades.ultimatePower;
   }

   public float getAcidHurtTime() {
      // Gives 3 when acid resistant and 1 otherwise.
      return acidResistant ? 3f : 1f;
   }

   public float getJumpSpeed() {
      // The high jump raises the jump speed from 6 to 8.
      return highJump ? 8f : 6f;
   }

   public float getJumpTime() {
      return 0.26f;
   }

   public float getDoubleJumpTime() {
      // With double jump the second jump lasts as long as a normal jump (0.26). Without it the
      // result is 0.
      return !doubleJump ? 0f : getJumpTime();
   }

   public float getDoubleJumpSpeed() {
      // highDoubleJump only counts when doubleJump is set. For example, doubleJump false with
      // highDoubleJump true still gives 0, and both true gives 8.
      return !doubleJump ? 0f : (!highDoubleJump ? 6f : 8f);
   }

   public void serialize(IDocumentWrapper document, IElementWrapper appendTo) {
      IElementWrapper element = document.createElement("heroUpgrades");
      element.setAttribute("acidResistant", XMLUtils.serializeBoolean(acidResistant));
      element.setAttribute("doubleJump", XMLUtils.serializeBoolean(doubleJump));
      element.setAttribute("highJump", XMLUtils.serializeBoolean(highJump));
      // The pistol flag is stored under the attribute name "newPistol", and parse reads that same
      // name back.
      element.setAttribute("newPistol", XMLUtils.serializeBoolean(pistol));
      element.setAttribute("wallHug", XMLUtils.serializeBoolean(wallHug));
      element.setAttribute("ultimatePower", XMLUtils.serializeBoolean(false));
      element.setAttribute("whip", XMLUtils.serializeBoolean(whip));
      element.setAttribute("highDoubleJump", XMLUtils.serializeBoolean(highDoubleJump));
      appendTo.appendChild(element);
   }

   public static HeroUpgrades parse(IAttributesWrapper atts) {
      boolean acidResistant = XMLUtils.parseBoolean(atts, "acidResistant", false, false);
      boolean doubleJump = XMLUtils.parseBoolean(atts, "doubleJump", false, false);
      boolean highJump = XMLUtils.parseBoolean(atts, "highJump", false, false);
      boolean pistol = XMLUtils.parseBoolean(atts, "newPistol", false, false);
      boolean wallHug = XMLUtils.parseBoolean(atts, "wallHug", false, false);
      boolean whip = XMLUtils.parseBoolean(atts, "whip", false, false);
      boolean ultimatePower = XMLUtils.parseBoolean(atts, "ultimatePower", false, false);
      boolean highDoubleJump = XMLUtils.parseBoolean(atts, "highDoubleJump", false, false);
      // The arguments follow the constructor's parameter order, not the order in which the
      // attributes were read.
      return new HeroUpgrades(highJump, pistol, doubleJump, wallHug, acidResistant, whip, highDoubleJump, ultimatePower);
   }

   public void merge(HeroUpgrades with) {
      // Each flag becomes true if either set has it. For example, a stored doubleJump of true
      // stays true even when the merged set has false.
      doubleJump = doubleJump || with.doubleJump;
      acidResistant = acidResistant || with.acidResistant;
      highDoubleJump = highDoubleJump || with.highDoubleJump;
      highJump = highJump || with.highJump;
      wallHug = wallHug || with.wallHug;
      pistol = pistol || with.pistol;
      whip = whip || with.whip;
      ultimatePower = ultimatePower || with.ultimatePower;
   }

}
