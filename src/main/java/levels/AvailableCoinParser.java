/*
 * Counts the coin elements in a level document and builds nothing; each coin handled raises the
 * counter that getNumAvailableCoins returns.
 */
package levels;

import physics.Simulator;

import xml.IAttributesWrapper;
import xml.IXMLReader;

public class AvailableCoinParser extends LevelParser {
	
	private int numAvailableCoins = 0;
	
	public AvailableCoinParser(IXMLReader reader) {
		// No simulator is given, because the coin handler never uses its Simulator argument.
		super(null, reader);
		add("coin", new EntityParser() {

			@Override
			public void parse(IAttributesWrapper atts, Simulator s) {
				numAvailableCoins++;				
			}
		});
	}
	
	public int getNumAvailableCoins() {
		return numAvailableCoins;
	}

}
