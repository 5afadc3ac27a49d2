/*
 * Turns two command codes into a sound volume of 20 or 0, and both codes set Screen.state to 1.
 */
package unnamed;

public final class CommandRouter {
	public static void keyPressed(int cmd) {
		switch (cmd) {
		case 17: // enable sound
			MusicPlayer.volume = 20;
			Screen.state = 1;
			break;

		case 18: // disable sound
			MusicPlayer.volume = 0;
			Screen.state = 1;
			break;
		}
	}
}
