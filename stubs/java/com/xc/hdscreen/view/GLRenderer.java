// Stand-in for the camera SDK's video renderer: sets where a player's picture is drawn; nothing
// is drawn here, so it does nothing.
package com.xc.hdscreen.view;

public class GLRenderer {
	public static void renderVideo(int playerId, int x, int y, int width, int height) {
	}
}
