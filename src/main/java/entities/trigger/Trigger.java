/*
 * A static rectangular trigger zone identified by a long ID. The constructor registers a contact
 * handler on the zone's fixture that sets triggered when a contact with a Hero begins. The handler
 * is never removed and nothing in this class clears the flag, so once touched the zone stays
 * triggered. Connection reads that state through isTriggered(). The zone is saved as a "trigger"
 * element with id, position and size.
 */
package entities.trigger;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import physics.FixtureEntityContactHandler;
import physics.Simulator;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Trigger extends Entity implements ITrigger {
	
	private boolean triggered = false;
	
	private final long id;
	
	public Trigger(long id, Vector2 position, Vector2 size, Simulator s) {
		super(position, size.x, size.y, s);

		// The fixture is built from the same size vector passed to Entity.
		Fixture main = createPolygonFixture(body, size, 1f, 1f, 2, 1, true);
		
		this.id = id;
		
		// super.onBegin runs before the flag is set, so the base handler's own behaviour is kept.
		s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				super.onBegin(c, a, b);
				
				triggered = true;
			}

			@Override
			public boolean removeMe() {
				return false;
			}
		});
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody( s, position, BodyDef.BodyType.StaticBody, this);
	}
	
	@Override
	public int getZ() {
		return 1;
	}
	
	@Override
	public boolean isDead() {
		return false;
	}
	
	@Override
	public boolean isTriggered() {
		return triggered;
	}
	
	@Override
	public long getID() {
		return id;
	}
	
	//	XML serialization
	
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("trigger");
		
		e.setAttribute("id", XMLUtils.serializeLong(id));
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("size", XMLUtils.serializeVector(size));
		
		appendTo.appendChild(e);
	}
	
	public static Trigger parse(final IAttributesWrapper atts, Simulator s) {
		long id = XMLUtils.parseLong(atts, "id", true, 0l);
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		Vector2 size = XMLUtils.parseVector(atts, "size", true);
		
		return new Trigger(id, position, size, s);
	}
	
}
