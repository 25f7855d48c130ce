/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge. There is no script engine here: each string
 * that the game script would run is kept in evaluated, in order.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

	public static final List<String> evaluated = new ArrayList<String>();

	/**
	 * Returns 0 for any string, while the engine's bridge runs the string as JavaScript.
	 */
	public static int evalString(String value) {
		evaluated.add(value);
		return 0;
	}
}
