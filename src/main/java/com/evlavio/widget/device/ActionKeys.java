/*
 * Action string constants kept in one place, so every sender and receiver of an action uses the
 * same literal.
 */
package com.evlavio.widget.device;

public class ActionKeys {
	public static final String UPDATE_MODEL = "ACTION_UPDATE_MODEL";
	public static final String UPDATE_MENU = "ACTION_UPDATE_MENU";

	public static final String UPDATE_FULLSCREEN = "ACTION_UPDATE_FULLSCREEN";
	public static final String UPDATE_HIDE_APP = "ACTION_UPDATE_HIDE_APP";

	public static final String FINISH_RECENT_MARK = "ACTION_FINISH_RECENT_MARK";
}
