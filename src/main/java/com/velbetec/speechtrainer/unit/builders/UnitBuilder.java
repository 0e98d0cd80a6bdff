/*
 * Stepwise loading contract: callers loop on hasNext and next, attach each item's data, call
 * complete, then call build for the finished unit object.
 */
package com.velbetec.speechtrainer.unit.builders;


import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public interface UnitBuilder {

    boolean hasNext();

    DataItem next() throws Exception;

    void complete(DataItem item);

    Object build() throws Exception, IOException, ParserConfigurationException, SAXException;

}
