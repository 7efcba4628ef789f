package com.pridevex.tholotis;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's SAX parser (chosen in surefire's argLine): like a phone's, it reports element local
 * names, which the JDK's default parser leaves empty unless it is namespace-aware.
 */
public class HostSaxParserFactory extends SAXParserFactory {

    private final SAXParserFactory mJdkFactory = SAXParserFactory.newDefaultInstance();

    public HostSaxParserFactory() {
        mJdkFactory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return mJdkFactory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        mJdkFactory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return mJdkFactory.getFeature(name);
    }
}
