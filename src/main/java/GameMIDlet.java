/*
 * Connects the canvas to the MIDlet lifecycle. The constructor publishes the instance, canvas and
 * display as statics, startApp redraws, pauseApp raises the paused flag, and destroyApp closes
 * both canvas record stores, ignoring close errors, before reporting destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	public static GameMIDlet instance;
	public static CowFarmCanvas game;
	public static Display display;
	public static volatile boolean paused = true;

	public GameMIDlet() {
		instance = this;
		game = new CowFarmCanvas();
		display = Display.getDisplay(this);
	}

	protected void startApp() {
		if (game != null) {
			game.redraw();
		}
	}

	protected void pauseApp() {
		paused = true;
		this.notifyPaused();
	}

	protected void destroyApp(boolean unconditional) {
		if (CowFarmCanvas.scoreStore != null) {
			try {
				CowFarmCanvas.scoreStore.closeRecordStore();
			} catch (Exception ex) {
			}
		}
		if (CowFarmCanvas.configStore != null) {
			try {
				CowFarmCanvas.configStore.closeRecordStore();
			} catch (Exception ex) {
			}
		}
		this.notifyDestroyed();
	}
}
