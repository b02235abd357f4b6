/*
 * Runs a platform through a cycle. It waits until a Hero touches the sensor on top and then fades.
 * Next it turns off collisions, moves its body far away and stays gone for a while. Then it
 * returns to its home spot and fades in, and finally becomes solid again. The home spot is kept in
 * pos apart from the body, so serialize and the return trip use it. The representation reads the
 * state and timers to set the alpha each frame.
 */
package entities.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import music.MusicManager;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureEntityContactHandler;
import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.Constants;
import utils.TextureLoader;
import utils.Timer;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class VanishingPlatform extends Entity {
    private enum State {THERE, VANISHING, GONE, REAPPEARING}

    private final Filter solidFilter = new Filter();
    private final Filter passThroughFilter = new Filter();

    private State state = State.THERE;

    /**
     * Lengths of VANISHING, GONE and REAPPEARING; each is reset when its state ends, so the next
     * cycle starts from zero.
     */
    private final Timer vanishTimer = new Timer(1);
    private final Timer goneTimer = new Timer(5);
    private final Timer reappearTimer = new Timer(0.2f);

    /**
     * Home position, copied so it stays fixed while the body is moved away and back.
     */
    private final Vector2 pos;
    private final Fixture main;
    private final BeginEndContactHandler floorSensorCH;

    private final ParticleManager pm;

    public VanishingPlatform(Vector2 position, Vector2 size, ParticleManager pm, Simulator s) {
        super(position, size.x, size.y, s);
        representation = new VanishingPlatformRepresentation();
        this.pos = new Vector2(position);

        // The fixture whose filter vanish and reappear swap.
        main = createPolygonFixture(body, new Vector2(size.x, size.y - 0.07f), 80, 999f, 2, 3, false);
        Fixture floorSensor = createPolygonFixture(body, size.x - 0.49f, 0.3f, new Vector2(0, size.y / 2 + 0.015f), 80, 0f, 2, 1, true);

        floorSensorCH = s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(floorSensor, Hero.class) {
            @Override
            public boolean removeMe() {
                return false;
            }
        });

        // Solid meets category-1 fixtures; a mask of 0 meets nothing, since Box2D needs each
        // fixture's category to match the other's mask.
        solidFilter.categoryBits = 2;
        solidFilter.maskBits = 1;
        passThroughFilter.categoryBits = 2;
        passThroughFilter.maskBits = 0;

        this.pm = pm;
    }

    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        return createBody(s, position, BodyDef.BodyType.StaticBody, 0f, new GroundUserData() {
            @Override
            public float getOffsetX() {
                return body.getLinearVelocity().x;
            }

            @Override
            public boolean isSolidGround() {
                return false;
            }
        });
    }

    @Override
    public boolean isDead(){
        return false;
    }

    @Override
    public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
        IElementWrapper e = d.createElement("vanishingPlatform");
        // Writes pos rather than the body position, which lies at 9999, 9999 while the platform is
        // gone.
        e.setAttribute("position", XMLUtils.serializeVector(pos));
        e.setAttribute("size", XMLUtils.serializeVector(size));
        appendTo.appendChild(e);
    }

    @Override
    public void move_(float dx, float dy) {
        super.move_(dx, dy);
        // Keeps home in step with moves, or reappear would put the body back at the old spot.
        pos.add(dx, dy);
    }

    // moves the body far out of the level while gone
    private void vanish() {
        // The filter ends collisions with the main fixture; moving the body also takes the sensor,
        // whose filter is untouched, out of reach.
        main.setFilterData(passThroughFilter);
        body.setTransform(9999, 9999, 0f);
    }

    private void reappear() {
        // GONE has already moved the body back, so here the solid filter is what changes.
        main.setFilterData(solidFilter);
        body.setTransform(pos.x, pos.y, 0f);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        switch (state) {
            case THERE:
                // Once started, the fade runs to the end even if the Hero steps off.
                if (floorSensorCH.isHitting()) {
                    state = State.VANISHING;
                }
                break;
            case VANISHING:
                vanishTimer.update(dTime);
                if (vanishTimer.isFinished()) {
                    state = State.GONE;
                    vanishTimer.reset();

                    vanish();
                    // One particle spot per whole unit cell, at the cell's center; e.g., size 3×1
                    // at x 10 gives x 9, 10 and 11, and a width of 2.5 gives three columns.
                    for (int i = 0; i < size.x; i++) {
                        for (int j = 0; j < size.y; j++) {
                            pm.add("vanishingPlatform", (pos.x - size.x / 2) + i + 0.5f, (pos.y - size.y / 2) + j + 0.5f);
                        }
                    }
                    MusicManager.playSound("vanishingPlatform.ogg", 0.6f, pos);
                }
                break;
            case GONE:
                goneTimer.update(dTime);
                if (goneTimer.isFinished()) {
                    state = State.REAPPEARING;
                    goneTimer.reset();
                    // Back in place but still passed through, so the fade-in shows where it returns.
                    body.setTransform(pos.x, pos.y, 0f);
                }
                break;
            case REAPPEARING:
                reappearTimer.update(dTime);
                if (reappearTimer.isFinished()) {
                    state = State.THERE;
                    reappearTimer.reset();
                    reappear();
                }
                break;
        }
    }

    public static VanishingPlatform parse(IAttributesWrapper atts, ParticleManager pm, Simulator s) {
        Vector2 position = XMLUtils.parseVector(atts, "position", true);
        Vector2 size = XMLUtils.parseVector(atts, "size", true);
        return new VanishingPlatform(position, size, pm, s);
    }

    @Override
    public boolean canHibernate() {
        return true;
    }

    @Override
    public void onHibernate() {
        // Clears the count behind isHitting, so a touch counted before hibernation cannot start a
        // vanish afterwards.
        floorSensorCH.resetHitCount();
    }

    private class VanishingPlatformRepresentation extends Representation {
        private final Color tmpColor = new Color();
        private final NinePatch main = new NinePatch(new TextureRegion(TextureLoader.loadPacked("entities", "vanishingPlatform"), 0, 0, 8, 8), 3, 3, 3, 3);
        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);
            if (state != State.GONE) {
                int pixelWidth = (int) (size.x * Constants.PIXEL_PER_METER);
                int pixelHeight = (int) (size.y * Constants.PIXEL_PER_METER);
                Vector2 pp = getPixelPositionTMP(position, 0f, 0f, false);
                float alpha = 1f;
                if (state == State.VANISHING) {
                    // VANISHING fades from full to half opacity, e.g., 0.75 halfway; REAPPEARING
                    // rises from 0 to 1.
                    alpha = (1f - vanishTimer.percentageFinished()) * 0.5f + 0.5f;
                } else if (state == State.REAPPEARING) {
                    alpha = reappearTimer.percentageFinished();
                }
                tmpColor.set(1f, 1f, 1f, alpha);
                sb.setColor(tmpColor);
                main.draw(sb, pp.x - pixelWidth / 2, pp.y - pixelHeight / 2, pixelWidth, pixelHeight);
                // Resets the batch color so later draws are not tinted by this alpha.
                sb.setColor(Color.WHITE);
            }
        }
    }
}
