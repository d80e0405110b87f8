/*
 * Holds a single setting flag that defaults to false; not a BaseResponse.
 */
package com.solrenor.brother.match;

public class MessageSettings {

	public boolean new_msg_disturb = false;
}
