/*
 * Loads the game's PNG images in stages into static fields, and several loaders first drop an
 * image held for an earlier stage. loadMedia drops the animation, loadTitle the logo, loadButtons
 * the media and loadBackgrounds the panel, each followed by System.gc. Every loader skips images
 * that are already set, so calling it again only retries the missing ones. Each returns 1 on
 * success or -1 on failure.
 */
import javax.microedition.lcdui.Image;

public class ImageCache {
	static Image animationImage;
	static Image logoImage;
	static Image panelImage;
	static Image titleImage;
	static Image spritesImage;
	static Image gaugeImage;
	static Image backgroundImage;
	static Image panoramaImage;
	static Image bucketImage;
	static Image bubbleImage;
	static Image unitImage;
	static Image farmImage;
	static Image selectorImage;
	static Image tileImage;
	static Image stickImage;
	static Image headerImage;
	
	static Image mediaImage;

	/**
	 * The fields are static, so a new instance clears images loaded through any earlier one, and
	 * mediaImage is left as it is.
	 */
	public ImageCache() {
		this.animationImage = null;
		this.logoImage = null;
		this.panelImage = null;
		this.titleImage = null;
		this.spritesImage = null;
		this.gaugeImage = null;
		this.backgroundImage = null;
		this.panoramaImage = null;
		this.bucketImage = null;
		this.bubbleImage = null;
		this.unitImage = null;
		this.farmImage = null;
		this.selectorImage = null;
		this.tileImage = null;
		this.stickImage = null;
		this.headerImage = null;
	}
	
	public int loadAnimation() {
		try {
			if (this.animationImage == null) this.animationImage = Image.createImage("/animatu.png");
			return 1;
		} catch (Exception ex) {}
		return -1;
	}
	
	public int loadLogo() {
		try {
			if (this.logoImage == null) this.logoImage = Image.createImage("/kukuxumusu.png");
			return 1;
		} catch (Exception ex) {}
		return -1;
	}
	
	public int loadMedia() {
		try {
			this.animationImage = null;
			System.gc();
			if (this.mediaImage == null) this.mediaImage = Image.createImage("/media.png");
			return 1;
		} catch (Exception ex) {}
		return -1;
	}
	
	public int loadTitle() {
		try {
			this.logoImage = null;
			System.gc();
			// If p.png loads but titulo.png throws, panelImage stays set and the method returns
			// -1, so the next call loads only the title.
			if (this.panelImage == null) this.panelImage = Image.createImage("/p.png");
			if (this.titleImage == null) this.titleImage = Image.createImage("/titulo.png");
			return 1;
		} catch (Exception ex) {}
		return -1;
	}
	
	/**
	 * Here a failed image becomes null without stopping the rest; the stick and header images do
	 * not affect the result.
	 */
	public int loadButtons(ProgressBar progressBar, CowFarmCanvas canvas) {
		this.mediaImage = null;
		System.gc();
		if (this.spritesImage == null) this.spritesImage = this.loadImage(progressBar, canvas, "/o.png");
		if (this.gaugeImage == null) this.gaugeImage = this.loadImage(progressBar, canvas, "/v.png");
		if (this.backgroundImage == null) this.backgroundImage = this.loadImage(progressBar, canvas, "/h.png");
		if (this.selectorImage == null) this.selectorImage = this.loadImage(progressBar, canvas, "/m.png");
		if (this.stickImage == null) this.stickImage = this.loadImage(progressBar, canvas, "/palo.png");
		if (this.headerImage == null) this.headerImage = this.loadImage(progressBar, canvas, "/c.png");
		// This is one step beyond the one per loaded image, so a first run in which all six images
		// load advances the bar by seven.
		progressBar.increment();
		if (this.spritesImage != null && this.gaugeImage != null && this.backgroundImage != null && this.selectorImage != null) return 1;
		return -1;
	}
	
	public int loadBackgrounds() {
		try {
			this.panelImage = null;
			System.gc();
			if (this.bucketImage == null) this.bucketImage = Image.createImage("/b.png");
			if (this.tileImage == null) this.tileImage = Image.createImage("/t.png");
			if (this.bubbleImage == null) this.bubbleImage = Image.createImage("/e.png");
			if (this.panoramaImage == null) this.panoramaImage = Image.createImage("/pan.png");
			if (this.unitImage == null) this.unitImage = Image.createImage("/u.png");
			if (this.farmImage == null) this.farmImage = Image.createImage("/hu.png");
			return 1;
		} catch (Exception ex) {}
		return -1;
	}
	
	/**
	 * Returns null instead of throwing, and only a successful load advances the bar. Calling
	 * repaint and then serviceRepaints makes the canvas paint the new progress before the next
	 * image is read.
	 */
	private Image loadImage(ProgressBar progressBar, CowFarmCanvas canvas, String imageName) {
		try {
			Image image = Image.createImage(imageName);
			progressBar.increment();
			canvas.repaint();
			canvas.serviceRepaints();
			return image;
		} catch (Exception ex) {}
		return null;
	}
}
