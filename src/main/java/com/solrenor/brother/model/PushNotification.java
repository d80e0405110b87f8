/*
 * Plain push payload: sender and target as Friend, plus game id, title, message and group id.
 */
package com.solrenor.brother.model;

public class PushNotification {
	public Friend userinfo;
	public Friend targetinfo;
	public String gameid;
	public String title;
	public String msg;
	public String groupid;
}
