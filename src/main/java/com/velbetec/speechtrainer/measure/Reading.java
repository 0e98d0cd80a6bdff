/*
 * Holds a float level and an int count, both starting at zero.
 */
package com.velbetec.speechtrainer.measure;

public class Reading {
	public float level;
	public int count;
	
	public Reading(){
		this.level = 0;
		this.count = 0;
	}
}
