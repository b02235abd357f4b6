/*
 * Wires one ITrigger to one ITriggerable. On each update it polls the trigger, and once that
 * reports true it calls trigger() on the target and flags itself dead. It has no size, sits at the
 * origin, and is saved only as the two IDs. parse() turns those IDs back into objects through the
 * mapper interfaces, so the referenced trigger and triggerable must be resolvable when connections
 * are parsed.
 */
package entities.trigger;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import physics.Simulator;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Connection extends Entity {
	
	private boolean dead = false;
	
	private final ITrigger trigger;
	private final ITriggerable triggerable;
	
	public Connection(ITrigger trigger, ITriggerable triggerable, Simulator s) {
		super(new Vector2(), 0f, 0f, s);
		
		this.trigger = trigger;
		this.triggerable = triggerable;
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody( s, position, BodyDef.BodyType.StaticBody, this);
	}
	
	@Override
	public boolean isDead() {
		return dead;
	}
	
	@Override
	public int getZ() {
		// A very high z, well above Trigger's 1.
		return 999999;
	}
	
	//	XML serialization
	
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("connection");
		
		e.setAttribute("triggerID", XMLUtils.serializeLong(trigger.getID()));
		e.setAttribute("triggerableID", XMLUtils.serializeLong(triggerable.getID()));
		
		appendTo.appendChild(e);
	}
	
	/**
	 * Lookups from a saved ID to the live object, supplied by the caller of parse().
	 */
	public static interface IDTriggerMapper {
		public ITrigger get(long id);
	}
	public static interface IDTriggerableMapper {
		public ITriggerable get(long id);
	}
	public static Connection parse(final IAttributesWrapper atts, IDTriggerMapper tm, IDTriggerableMapper triggerableMapper, Simulator s) {
		ITrigger trigger = tm.get(XMLUtils.parseLong(atts, "triggerID", true, 0l));
		ITriggerable triggerable = triggerableMapper.get(XMLUtils.parseLong(atts, "triggerableID", true, 0l));
		
		return new Connection(trigger, triggerable, s);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		if(trigger.isTriggered()) {
			triggerable.trigger();
			
			dead = true;
		}
	}
	
}
