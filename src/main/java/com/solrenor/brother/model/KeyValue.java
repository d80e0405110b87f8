package com.solrenor.brother.model;

import java.io.Serializable;

/**
 * Serializable string pair with one extra int.
 */
public class KeyValue implements Serializable {
	public KeyValue(String key,String value){
		this.key = key;
		this.value = value;
	}
	/**
	 * Leaves key and value null and extra_intvalue at 0.
	 */
	public KeyValue(){
		
	}
	private static final long serialVersionUID = -961108322347179259L;
	public String key;
	public String value;
	public int extra_intvalue;
	
}
