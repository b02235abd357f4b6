package xml;

/**
 * The attributes of one element as a reader hands them on.
 */
public interface IAttributesWrapper {
	/** @return The attribute's value, or null when the element has none of that name. */
	public String getValue(String name);
}
