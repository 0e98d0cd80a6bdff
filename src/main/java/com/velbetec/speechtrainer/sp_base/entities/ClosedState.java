/*
 * Marks a banner's closed state: a serializable State subclass bound to the XML element "closed",
 * adding no members.
 */
package com.velbetec.speechtrainer.sp_base.entities;

import org.simpleframework.xml.Root;

import java.io.Serializable;

@Root(name = "closed")
public class ClosedState extends State implements Serializable {
	
	private static final long serialVersionUID = -5853247616713558656L;
}
