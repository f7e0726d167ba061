/*
 * Tracks the current element path of an XML walk as a string of "/"-prefixed names, each
 * optionally preceded by a bracketed maxOccurs. enterElement and exitElement must be called in
 * matched pairs, and each change clears the cached hash that hashCode and internHash recompute
 * from the path.
 */
package com.galtetia.transformer.xml;

import java.util.ArrayList;
import java.util.List;

final class XmlPathTracker
{
    private int hash;
    private Integer[] slots;
    private StringBuilder path;
	private List positions;

	public XmlPathTracker(XMLParserXPP xml) {
        this.hash = 0;
        this.slots = new Integer[512];
        this.path = new StringBuilder( 256 );
		this.positions = new ArrayList(16);
	}

	public final void enterElement(final String name, final String maxOccurs) {
        this.hash = 0;
		// Saves the length before this step so exitElement can cut back to it; e.g. "/a" then
		// entering b with "2" gives "/a/[2]b".
		this.positions.add( path.length() );

        this.path.append( '/' );

        if (maxOccurs != null && maxOccurs.length() > 0)
            this.path.append( '[' ).append( maxOccurs ).append( ']' );

        this.path.append( name );
	}

	public final void exitElement() {
        this.hash = 0;
		Integer position = (Integer) this.positions.remove( positions.size() - 1 );
		this.path.setLength( position.intValue() );
	}

	public final int hashCode() {
		if (this.hash == 0) {
			if (this.path.length() > 0) {
				int    h = 0;
				int    len = this.path.length();
				char[] val = this.path.toString().toCharArray();

				for (int i = 0; i < len; i++) {
					h = 31 * h + val[i];
				}

				this.hash = h;
			}
		}
		return this.hash;
	}

	//Interning
	public final Integer internHash() {
		this.hashCode();
        // Slot is the absolute remainder over 512; e.g. hash -1000 gives -488, so slot 488. A
        // matching slot returns its stored Integer; a different value returns a new one and leaves
        // the slot as is.
        int i = this.hash % slots.length;
        if (i < 0)
            i = -i;

        Integer obj = slots[ i ];
        if (obj == null)
        {
            slots[ i ] = obj = this.hash;
        }
        else if (this.hash != obj.intValue())
        {
             obj = this.hash;;
        }
		return obj;
	}

    public final void reset() {
		this.hash = 0;
		this.path.setLength( 0 );
		this.positions.clear();
	}
}
