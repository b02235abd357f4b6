/*
 * Rectangular area, stored as centre position and full size in metres, whose member entities are
 * put to sleep or woken together. hibernate forwards a new state to each live member only when it
 * differs from the current one, dropping dead members on the way. The group can draw its outline
 * for debugging, write its position and size as an XML element, and be shifted by move_.
 */
package entities.hibernation;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import utils.Constants;
import utils.TextureLoader;

import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class HibernationGroup {

    private final NinePatch debugArea = new NinePatch(TextureLoader.load("debugArea.9.png"));
    public final Vector2 position = new Vector2(),
            size = new Vector2();
    private boolean isHibernating = false;
    private final List<IHibernating> members
            = new ArrayList<>();

    public HibernationGroup(List<IHibernating> members, Vector2 position, Vector2 size) {
        // Members are copied into the group's own list, so later changes to the passed list do not
        // affect it; the vectors are copied by value likewise.
        this.members.addAll(members);
        this.position.set(position);
        this.size.set(size);
    }

    public void hibernate(boolean h) {
        if (h != isHibernating) {
            for (int i = 0, j = members.size(); i < j; ++i) {
                IHibernating m = members.get(i);

                if (m.isDead()) {
                    // Index and bound step back after removal so the next member, which shifted
                    // into slot i, is not skipped.
                    members.remove(i);
                    --i;
                    --j;
                } else
                    m.hibernate(h);
            }

            isHibernating = h;
        }
    }

    public boolean isHibernating() {
        return isHibernating;
    }

    public void draw(SpriteBatch sb) {
        debugArea.draw(sb,
                (position.x - size.x / 2) * Constants.PIXEL_PER_METER + 1,
                (position.y - size.y / 2) * Constants.PIXEL_PER_METER + 1,
                size.x * Constants.PIXEL_PER_METER - 2,
                size.y * Constants.PIXEL_PER_METER - 2);
    }

    public void serialize(IDocumentWrapper doc, IElementWrapper root) {
        IElementWrapper e = doc.createElement("hibernationGroup");

        e.setAttribute("position", XMLUtils.serializeVector(position));
        e.setAttribute("size", XMLUtils.serializeVector(size));

        root.appendChild(e);
    }

    public void move_(float dx, float dy) {
        position.x += dx;
        position.y += dy;
    }
}
