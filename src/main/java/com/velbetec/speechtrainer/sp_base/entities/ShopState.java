/*
 * Marks a banner's shop state: a serializable State subclass bound to the XML element "shop",
 * adding no members.
 */
package com.velbetec.speechtrainer.sp_base.entities;

import org.simpleframework.xml.Root;

import java.io.Serializable;

@Root(name = "shop")
public class ShopState extends State implements Serializable {
	
	private static final long serialVersionUID = -8157784132777109729L;
}
