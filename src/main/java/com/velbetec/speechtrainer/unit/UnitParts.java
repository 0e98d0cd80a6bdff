package com.velbetec.speechtrainer.unit;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The dialogs of a unit, read from its dialog file: every DeviceSideNode element right under the
 * root element starts one dialog (one part), whose tree DialogNodeDeviceSide builds.
 */
public class UnitParts {

    public final DialogNodeDeviceSide[] nodes;

    public UnitParts(String mediaXml, String folderPath) throws ParserConfigurationException, IOException, SAXException {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(mediaXml))).getDocumentElement();
        ArrayList<DialogNodeDeviceSide> parts = new ArrayList<DialogNodeDeviceSide>();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if ((child instanceof Element) && child.getNodeName().equals("DeviceSideNode")) {
                parts.add(new DialogNodeDeviceSide((Element) child, folderPath));
            }
        }
        nodes = parts.toArray(new DialogNodeDeviceSide[0]);
    }
}
