package org.xmlpull.mxp1;

import java.util.Enumeration;

import org.xmlpull.mxp1_serializer.MXSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * An XMPULL V1 Parser Factory Implementation
 */
public class MXParserFactory extends XmlPullParserFactory
{

    // NOTE: features are kept in XmlPullParserFactory

    protected static boolean stringCachedParserAvailable = true;

    public MXParserFactory() {
        // thinkgs are done in super()
    }

    /**
     *  Create a new XML Pull Parser based on MXParser implementation.
     */
    @Override
    public XmlPullParser newPullParser() throws XmlPullParserException
    {
        XmlPullParser pp = null;
        // Once creating the caching parser fails, the static flag stops every later call from
        // trying it again and goes straight to MXParser.
        if(stringCachedParserAvailable) {
            try {
                pp = new MXParserCachingStrings();
            } catch(Exception ex) {
                stringCachedParserAvailable = false;
            }
        }
        if ( pp == null ){
            pp = new MXParser();
        }

        // Only features set to true are applied; false or null entries keep the parser's defaults,
        // so a feature can't be switched off explicitly here.
        for(Enumeration fe = features.keys(); fe.hasMoreElements(); ) {
            String key = (String)fe.nextElement();
            Boolean value = (Boolean) features.get(key);
            if(value != null && value.booleanValue() == true) {
                pp.setFeature(key, true);
            }
        }
        return pp;
    }

    /**
     * Create a new XML Serializer.
     */
    @Override
    public XmlSerializer newSerializer() throws XmlPullParserException
    {
      // Each call returns a new serializer; features stored in the factory are not applied to it.
      return new MXSerializer();
    }

}
