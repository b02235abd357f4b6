package xml.java;

import org.xml.sax.Attributes;

import xml.IAttributesWrapper;

public class JavaAttributesWrapper implements IAttributesWrapper {
	private final Attributes atts;

	public JavaAttributesWrapper(Attributes atts) {
		this.atts = atts;
	}

	@Override
	public String getValue(String name) {
		// The SAX factory is not namespace-aware, so attributes go by qualified name.
		return atts.getValue(name);
	}
}
