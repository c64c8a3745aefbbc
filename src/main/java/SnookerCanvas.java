/*
 * Runs a pool game on a fixed 240x320 play area. One thread, started from the constructor, loops
 * in run(): each 50 ms frame advances a state machine and then paints through paintScene().
 * screenState selects the splash and menu pages (0), the game-type menu (1), the table in play (2)
 * and the paused table (3); subState and aimMode pick the phase, and menuMode picks the
 * eight-ball, nine-ball or snooker rules. Key and pointer handlers mostly leave a code in command
 * for the loop to read and clear, though table touches write the aim and placement fields
 * directly. While balls roll, moveBalls() and a pocket routine run each frame; when all stop, rule
 * code scores the shot and either hands control back to the player or plans the computer's shot
 * with computeShot(), all using fixed-point sin/cos with 14 fraction bits.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * AdListener supplies the onAdReceived and onAdFailed callbacks and Runnable supplies the frame
 * loop in run(). The fields below are shared without locking between that loop thread and the
 * input callbacks, which run on the UI thread. A value a handler writes is picked up the next time
 * the loop reads it.
 */
public final class SnookerCanvas extends GameCanvas implements AdListener,Runnable{

	/**
	 * Supplies sound (playSound, stopSound and hitSound), text drawing through drawString, the
	 * two-entry setting array, setSettings() and exit(). setting[0] is the first toggle on the
	 * options page. setting[1] switches the traced aiming guide in computeAim(), moveBalls() and
	 * paintAim().
	 */
	private SnookerMidlet midlet;

	/**
	 * run() keeps looping only while this field refers to the thread running it, and paintScene()
	 * draws nothing while it is null. startThread() replaces it, so a loop on an older thread
	 * finishes its current frame and then leaves.
	 */
	private Thread thread;
	/**
	 * Actual canvas size, refreshed by sizeChanged(). It is used only to clear the whole display
	 * and to work out the centring offsets.
	 */
	private int displayWidth;
	private int displayHeight;
	/**
	 * Fixed logical play area. Every coordinate in the game is in this 240x320 space. The loop
	 * runs game logic only while getWidth() equals screenWidth, so a wider canvas, such as a
	 * landscape one, freezes play and shows a notice instead.
	 */
	private int screenWidth = 240;
	private int screenHeight = 320;
	/**
	 * Offsets that centre the play area on the display. paintScene() applies them once per frame
	 * with g.translate. A 360x640 display gives 60 and 160.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * frameStartMillis marks the start of a frame and frameTimeMillis its cost. run() sleeps for
	 * the rest of 50 ms, so there are at most 20 frames a second.
	 */
	private long frameStartMillis;
	private long frameTimeMillis;
	/**
	 * Graphics of the GameCanvas off-screen buffer. run() fetches it again every frame before
	 * paintScene(), and paintAim() also draws through it.
	 */
	private Graphics g;
	private Random r;
	/**
	 * Pending input code, written by the key and pointer handlers and consumed by the loop: 1 up,
	 * 2 down, 3 left, 4 right, 5 fire, 6 select or left soft key, 7 back or right soft key, and 8
	 * and 9 for number keys 1 and 3. 0 means nothing is pending. Several table branches
	 * deliberately leave it set, so a held key acts again every frame until keyReleased() clears
	 * it.
	 */
	private int command = 0;
	/**
	 * Top-level screen: 0 splash and menu pages, 1 game-type menu, 2 table in play, 3 paused table
	 * with soft keys. loadScreen(), run() and paintScene() all switch on it first.
	 */
	private byte screenState;
	/**
	 * Phase within screenState. On screenState 0 it is splash (0), main menu (1), options (2),
	 * help (3) or credits (4). On the table it is 0 play, 2 win, 3 lose, 4 player places the cue
	 * ball anywhere, 5 computer's ball in hand, 6 timed message, 7 player places in the baulk
	 * area, 8 computer places for the break and 9 re-rack.
	 */
	private byte subState;
	/**
	 * Which stroke is in progress while subState is 0: 2 the player is aiming, 0 the player's
	 * balls are rolling, 3 the computer is aiming and striking, 1 the computer's balls are
	 * rolling, and 4 the snooker colour choice. Each rolling mode hands over to the rule code once
	 * nothing moves.
	 */
	private byte aimMode;
	/**
	 * Game type copied from the game-menu cursor: 0 eight-ball, 1 nine-ball, 2 snooker. It fixes
	 * the rack that loadScreen() builds, the pocket routine, the rule branch in run() and how many
	 * balls paintScene() draws.
	 */
	private byte menuMode;
	/**
	 * Cursor on the current menu. On the game menu it is copied into menuMode; on the help page it
	 * is the number of lines scrolled.
	 */
	private byte menuCursor;
	/**
	 * Code of the message box shown in subState 6: 0 cue ball potted, 1 nothing hit, 2 wrong ball
	 * hit, 3 wrong ball potted, 4 to 6 combined fouls, 7 illegal break. 10 and -1 match no
	 * message. resolveTurnAlternate() starts at -1 and relies on 0 meaning that the cue ball went
	 * down.
	 */
	private byte ballEvent;
	private byte introDone = 1;
	/**
	 * In snooker this is set when the balls are racked and cleared once no red is left, so the
	 * computer search and the turn rules read it as "reds remain". The main menu reads it as well:
	 * while it is set the menu has five pages, the first resuming a paused game. Quitting from
	 * pause sets it and reaching an end screen clears it.
	 */
	private boolean aiEnabled;
	/**
	 * Set when a shot counts as a valid break: a cue-ball speed above 9 for the player or at least
	 * 9 for the computer, or any ball coming within reach of a pocket. A shot that ends with it
	 * still false raises the illegal-break message, and loadScreen() reads it to decide who breaks
	 * the re-rack.
	 */
	private boolean breakDone;
	private Image logoImage;
	private Image splashText;
	private Image splashStick;
	private Image menuItem;
	private Image selection;
	private Image headCommands;
	private Image arrows;
	private Image ring;
	private Image[] ballsImages;
	private Image hand;
	private Image forceBackground;
	private Image force;
	private Image bottom;
	private Image text;
	private Image menuArrows;
	private Image[] ballPreviews;
	private Image aboutImage;
	/**
	 * boardSprite holds one half of the table and is painted twice with different transforms.
	 * curveSprite is painted at a pocket when a potted ball's animation ends.
	 */
	private Sprite boardSprite;
	private Sprite curveSprite;
	/**
	 * General frame counter whose meaning depends on the state: splash timing, slide steps,
	 * message duration, the placement blink and the colour-choice pulse. Each state change that
	 * relies on it resets it to 0 first.
	 */
	private int frameCounter;
	/**
	 * Stroke timer for aimMode 2 and 3. For the player it sits at 1 while aiming and jumps to 370
	 * on fire, and the backswing counts on from there. For the computer it counts frames from 0.
	 */
	private int strokeTicks;
	/**
	 * Shot direction in whole degrees, 0..359. 0 points along +x and 90 along +y, which is down on
	 * screen, so 270 aims straight up the table.
	 */
	private int aimAngle;
	/**
	 * Power shown on the bar; divided by 10 it is the cue-ball speed. Before subState 6 the code
	 * also stores in it the subState to switch to after the message, so during a message its value
	 * is a state number, not a power.
	 */
	private int shotPower;
	/**
	 * End of the aiming guide: the cue-ball centre at which computeAim() found contact with a ball
	 * or a cushion. moveBalls() snaps the cue ball to this point when the ball overshoots it.
	 */
	private int cueX;
	private int cueY;
	/**
	 * Centre of the ball the guide reaches. The coloured target line is drawn from here.
	 */
	private int targetX;
	private int targetY;
	/**
	 * Direction of the short white line drawn from the guide's end: the cue ball's path after
	 * contact, or its reflected path off a cushion.
	 */
	private int cueAngle;
	/**
	 * Direction of the coloured line for the struck ball. It runs from the contact point through
	 * that ball's centre, or toward the planned pocket for the computer.
	 */
	private int targetAngle;
	/**
	 * Number of 1-px steps the guide walked before it stopped, at most 320. moveBalls() compares
	 * the cue ball's travelled distance with it.
	 */
	private int aimDistance;
	/**
	 * Ball-in-hand cursor and respot point. During placement the cue ball is copied from it every
	 * frame. When a stroke starts it is set to the cue ball's position, which is where a potted
	 * cue ball is later put back.
	 */
	private int centerX;
	private int centerY;
	/**
	 * Ten points of the five parallel cue lines: even indices are start points and odd indices end
	 * points. The stroke animation shifts all ten together along the cue direction.
	 */
	private int[] cushionXs;
	private int[] cushionYs;
	/**
	 * Ball radius in pixels; loadScreen() sets it to 5. Contact tests compare the squared centre
	 * distance with (2 * ballRadius)^2 = 100.
	 */
	private int ballRadius;
	/**
	 * Frame count that triggers an ad reload every 500 frames. Frames take at least 50 ms, so
	 * reloads come no more often than every 25 seconds.
	 */
	private int adTicks;
	/**
	 * Shared counter with several roles: the number of pages on a menu screen, the phase of the
	 * player's power oscillator (0..355 in steps of 5), the colour-choice pulse phase (0..17) and
	 * the 4-px step size of the stroke animation. Each role sets it when its state starts, so none
	 * of them can rely on an earlier value.
	 */
	private int optionCount;
	/**
	 * What was potted during the current shot, reset to 0 at each stroke. The eight-ball pocket
	 * routine stores a value, or 0 for a mixed pot; the nine-ball routine stores the index of the
	 * ball.
	 */
	private int lastBall;
	/**
	 * Leftover travel per ball, recorded when a move was cut short at contact and applied at the
	 * end of moveBalls(). Every entry is cleared each frame.
	 */
	private int[] ballDistances;
	/**
	 * Value of the first ball the cue ball touched in the shot, or -1 while nothing has been
	 * touched. Rule code also writes -2 and 100 into it so that it matches no ball.
	 */
	private int firstHitBall;
	/**
	 * -1 until the first contact of a shot. Any ball contact, or the cue-ball snap to the guide,
	 * sets it to 0, after which moveBalls() stops snapping.
	 */
	private int collisionFlag = -1;
	// Pocket coordinates
 	private int[][] pocketPositions = { { 69, 13 }, { 227, 13 }, { 61, 159 }, { 234, 159 }, { 69, 307 }, { 227, 307 } };
	/**
	 * Points used to aim at each pocket, in the same order as pocketPositions: top-left,
	 * top-right, middle-left, middle-right, bottom-left and bottom-right. Each sits on a cushion
	 * line, x 74 or 221 and y 18, 160 or 302.
	 */
	private int[][] pocketAimPoints = { { 74, 18 }, { 240 - 19, 18 }, { 74, 160 }, { 221, 160 }, { 74, 320 - 18 },
			{ 240 - 19, 320 - 18 } };
	/**
	 * Colour for each ball value minus one, used for the target line in paintAim(). The cue ball,
	 * value 0, has no entry.
	 */
	private int[] ballColors;
	/**
	 * In eight-ball this is the player's group (1 or 2), -1 while the table is open and 3 once the
	 * group is cleared. In nine-ball it is the index of the lowest ball on the table; in snooker,
	 * the value the player must hit next. The left panel draws ballPreviews[currentBall] whenever
	 * it is above 0.
	 */
	private int currentBall;
	/**
	 * Counterpart of currentBall for the computer: its group in eight-ball and its required value
	 * in snooker. In nine-ball the loop copies it from currentBall every frame.
	 */
	private int ballGroup;
	/**
	 * Horizontal scroll of the two-screen-wide table scene, 0..55 in steps of 5.
	 */
	private byte panelSlide;
	/**
	 * Number of key repeats while turning the aim; above 10 each frame turns 2 degrees. Quitting
	 * to the menu from pause also parks the table's subState here, and the menu's resume choice
	 * restores it from here.
	 */
	private byte holdTicks;
	/**
	 * Result of the last guide trace: 0 nothing met, 1 a ball, 2 a solid cushion with a reflected
	 * line, 3 a pocket mouth with no line.
	 */
	private byte collisionType;
	/**
	 * All balls; index 0 is always the cue ball. value >= 0 means on the table. Potting subtracts
	 * 10 and painting subtracts 10 more before writing -30, so -20..-1 mark a pocketing animation
	 * and -30 a ball that is gone.
	 */
	private Ball[] balls;
	/**
	 * Values potted during the current snooker shot, in order; pottedCount is the number of
	 * entries. The loop clears both once the shot has been scored.
	 */
	private int[] pottedBalls;
	/**
	 * homeScore is the player's score and awayScore the computer's. A foul by either side adds to
	 * the other side's score.
	 */
	private int homeScore;
	private int awayScore;
	private byte pottedCount;
	/**
	 * Parallel candidate lists built by computeShot(): ballStates holds a ball index and
	 * ballLastStates the pocket index that ball can go into. Both are cleared at the start of each
	 * search.
	 */
	private byte[] ballStates;
	private byte[] ballLastStates;
	/**
	 * Plan left by computeShot(): target ball index, pocket index (-1 none, -2 combination shot)
	 * and the contact point. computeAim() and moveBalls() read it so the computer's shot follows
	 * that plan.
	 */
	private int aimTarget;
	private int aimPocket;
	private int aimX;
	private int aimY;
	// precalc tables for substitute math functions
	private short[] powerCurve = new short[] { 0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563, 2845, 3126, 3406,
			3686, 3964, 4240, 4516, 4790, 5063, 5334, 5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438, 7692, 7943,
			8192, 8438, 8682, 8923, 9162, 9397, 9630, 9860, 10087, 10311, 10531, 10749, 10963, 11174, 11381, 11585,
			11786, 11982, 12176, 12365, 12551, 12733, 12911, 13085, 13255, 13421, 13583, 13741, 13894, 14044, 14189,
			14330, 14466, 14598, 14726, 14849, 14968, 15082, 15191, 15296, 15396, 15491, 15582, 15668, 15749, 15826,
			15897, 15964, 16026, 16083, 16135, 16182, 16225, 16262, 16294, 16322, 16344, 16362, 16374, 16382, 16384 };
	/**
	 * Searched by angleBetween(). For a short-to-long side ratio scaled by 1024, the angle in
	 * degrees is the first index whose entry reaches the ratio. Index 45 holds 1024, the value for
	 * equal sides.
	 */
	private short[] angleTable = new short[] { 0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255,
			274, 294, 313, 333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640, 665, 691, 717,
			744, 772, 800, 829, 859, 890, 922, 955, 989, 1024 };
	// texts for the current menu screen
	private static String[] helpText;
	/**
	 * Horizontal offset of the sliding menu pages. Page k is centred at scrollX + 160k.
	 */
	private int scrollX;
	/**
	 * Direction of the running page slide: 0 none, 1 toward the next page (scrollX falls), 2
	 * toward the previous page (scrollX rises).
	 */
	private byte arrowSelection;
	
	/**
	 * Set when a press on the table turns the aim and cleared by every press on the table. While
	 * it is set, pointerDragged() keeps turning the aim and the loop rebuilds the cue lines every
	 * frame.
	 */
	private boolean adsShown;
	/**
	 * Every loadAds() call replaces adLoader with a new one.
	 */
	private AdLoader adLoader;
	/**
	 * Created from the first image ad received and reused for later ones, which only swap its
	 * images and size.
	 */
	private AdBanner adBanner;
	private String[] storeUrls = {"http://store.ovi.mobi/content/250717",
						   "http://store.ovi.mobi/content/264241",
						   "http://store.ovi.mobi/content/248784",
	};
	private boolean adPending;
	
	
	/**
	 * The order matters: full-screen mode is set before the size is read, the splash images are
	 * loaded before the thread starts so its first frame has them, and the ad initializer comes
	 * last.
	 */
	public SnookerCanvas(SnookerMidlet midlet) {
		// false leaves key events flowing to keyPressed, keyReleased and keyRepeated instead of
		// suppressing them for polling.
		super(false);

		this.setFullScreenMode(true);
		this.midlet = midlet;
		screenWidth = 240;
		screenHeight = 320;

		displayWidth = this.getWidth();
		displayHeight = this.getHeight();
		// Subtraction binds tighter than the shift, so this is half the spare width. A display
		// narrower than 240 gives a negative offset.
		offsetX = displayWidth - screenWidth >> 1;
		offsetY = displayHeight - screenHeight >> 1;
		// This random source decides the breaking side, the computer's open-table group, its
		// power, its cue placement and the respot positions of snooker colours.
		r = new Random();

		// Five cue lines with two points each.
		cushionXs = new int[10];
		cushionYs = new int[10];
		screenState = 0;
		subState = 0;
		// screenState 0 with subState 0 loads the splash images.
		loadScreen();
		startThread();
		//Init ads manager
		Hashtable obj = new Hashtable();
		obj.put("appId", "YOUR_APP_ID");
		// The midlet and the key table go to AdInitializer; the new object is not kept.
		new AdInitializer(midlet, obj);
	}

	/**
	 * Centres the banner for the menu pages, then starts a new load. onAdReceived() fills the
	 * banner if the load succeeds.
	 */
	private void loadAds(){
		positionBanner();
		
		adLoader = new AdLoader(this);
		adLoader.load();
	}
	
	/**
	 * Called by the ad loader when content arrives. Only image content from the current adLoader
	 * is used: the image becomes images[0] of the banner, and a copy with a 1-px red frame becomes
	 * images[1].
	 */
	public final void onAdReceived(Object source) 
	{
		System.out.println("==========vservAdReceived==========");
		
		// A result from a loader that a later loadAds() call has replaced is ignored.
		if(source == adLoader)
		{
			if(adLoader.getType().equals("image"))
   			{						
				Image image = (Image)adLoader.getContent();				
				
				// The banner is created once, centred horizontally at the top.
				if(adBanner==null)
				{
					adBanner = new AdBanner((screenWidth-image.getWidth())>>1, 0, image, null);
				}
				adBanner.images[0] = image;
				adBanner.width = adBanner.images[0].getWidth();
				adBanner.height = adBanner.images[0].getHeight();

				// Image.createImage(w, h) returns a mutable image, so it can be drawn on. The ad
				// is copied into it and the frame is drawn on its edge pixels.
				Image bg = Image.createImage(adBanner.width, adBanner.height);
				Graphics gg = bg.getGraphics();
				gg.drawImage(adBanner.images[0], 0, 0, Graphics.LEFT|Graphics.TOP);
				//draw colour border
				gg.setColor(0x00ff0000);
				gg.drawRect(0, 0, adBanner.width-1, adBanner.height-1);
				
				adBanner.images[1] = bg;				
				
				// A 200-px-wide ad gets x = (240 - 200) >> 1 = 20.
				adBanner.x = (screenWidth-image.getWidth())>>1;
				adBanner.y = 0;
				System.out.println("Banner width:"+bg.getWidth());
				System.out.println("Banner height:"+bg.getHeight());
				
				adPending = false;
				
		}else if(adLoader.getType().equals("text"))
		{
				adLoader.getContent();
		}
		}		
		// Moves the banner to y 1 if a page with a banner is showing; otherwise the y 0 set above
		// stays.
		positionBanner();
	}
	
	public final void onAdFailed() 
	{
		System.out.println("==========vservAdFailed==========");
	}
	
	
	/**
	 * Applies only while subState is 1 to 4. screenState is not tested, so table subStates 1 to 4
	 * also move the banner.
	 */
	private void positionBanner()
	{
		if(adBanner!=null && (subState==1 || subState==2 || subState==3|| subState==4))
		{
			adBanner.moveTo((screenWidth - adBanner.width) >> 1, 1);
		}
	}
	
	/**
	 * Returns true when a release completes a banner click, in which case the ad is refreshed.
	 * State 1 is read as a pressed banner: it is reset to 0, press() is replayed at the release
	 * point, and the click counts only if press() sets the state back to 1.
	 */
	private boolean handleBannerTouch(int x, int y)
	{
		if(adBanner == null) return false;
		
		boolean taken = false;
				
			if(adBanner.state == 1){
				adBanner.state = 0;
				
				adBanner.press(x, y);
				
					if(adBanner.state == 1)
					{
						adBanner.state = 0;
						taken = true;
					}
					else if(adBanner.state == 0)
					{
						taken = false;
					}						
				}
				
			// A counted click requests a new ad.
			if(taken) refreshAd();
			
		return taken;
	}	
	
	/**
	 * FIRE on a page where the banner has the keys: clicks the banner as a tap on it would.
	 */
	private void clickBanner()
	{
		// Without a banner, FIRE does nothing.
		if(adBanner == null) return;
		// Presses at the banner's own corner and then runs the release logic at the same point, so
		// both halves of a click happen in one call.
		adBanner.press(adBanner.x, adBanner.y);
		handleBannerTouch(adBanner.x, adBanner.y);
	}

	/**
	 * A refresh is attempted only once the loader reports loaded. Any exception it throws is
	 * dropped, so a failed refresh cannot stop input handling.
	 */
	private void refreshAd()
	{	
		try{
			if(adLoader!=null && adLoader.loaded)
			{
				adLoader.refresh();
			}								
		}catch(Exception ex)
		{						
		}		
	}
	
	/**
	 * Each call makes a new thread and stores it in thread. A loop running on an earlier thread
	 * sees the change and exits after its current frame.
	 */
	public final void startThread() {

		this.thread = new Thread(this);
		this.thread.start();

	}

	/**
	 * Recomputes the centring offsets when the canvas is resized or rotated; the play area stays
	 * 240x320.
	 */
	protected final void sizeChanged(int w, int h) {

		this.displayWidth = w;
		this.displayHeight = h;
		this.offsetX = this.displayWidth - this.screenWidth >> 1;
		this.offsetY = this.displayHeight - this.screenHeight >> 1;
	}

	/**
	 * Loads images and resets state for the screen named by screenState and subState, so callers
	 * set those two first and then call it. Image failures are caught, and the field involved
	 * keeps its previous value.
	 */
	private void loadScreen() {
		switch (screenState) {

		case 0:// intro splash screen

			switch (subState) {

			case 0:// loading

				try {
					// The five images share one catch, so a failure leaves that image and every
					// later one in the block unloaded.
					this.logoImage = Image.createImage("/res/nextwavelogo.png");
					this.splashText = Image.createImage("/res/splashText.png");
					this.splashStick = Image.createImage("/res/splashStick.png");
					this.aboutImage = Image.createImage("/res/aboutnwm.png");
					this.menuArrows = Image.createImage("/res/menuArrow.png");
				} catch (Exception e) {
				}
				break;

			case 1:// main menu

				try {
					// The logo is only used by the splash, so it is released here.
					this.logoImage = null;
					// Images dropped when a game starts are loaded again here on return to the
					// menu.
					if (this.splashText == null) {
						this.splashText = Image.createImage("/res/splashText.png");
						this.splashStick = Image.createImage(
								"/res/splashStick.png");
					}
					if (this.arrows == null) {
						this.arrows = Image.createImage("/res/arrows.png");
						this.headCommands = Image.createImage(
								"/res/headCommands.png");
					}
					this.menuItem = Image.createImage("/res/menuText.png");

				} catch (Exception e) {
				}

				// scrollX -40 puts page 1 at x -40 + 160 = 120, the centre of the 240-px area, so
				// the page shown first is the second one laid out.
				this.scrollX = (screenWidth >> 1) - 160;
				this.frameCounter = 0;
				this.menuCursor = 0;
				// Five pages include the resume page and four leave it out. handleCommand() adds 1
				// to the cursor in the four-page case so that both layouts map to the same
				// choices.
				if(this.aiEnabled)
					this.optionCount = 5;
				else
					optionCount = 4;


				helpText = null;
				break;

			case 2:// options

				// Two toggles; cursor 0 or 1 picks which setting FIRE or select flips.
				optionCount = 2;
				this.scrollX = (screenWidth >> 1) - 160;
				this.frameCounter = 0;
				helpText = new String[4];
				helpText[0] = "SOUND :";
				helpText[1] = "ON";
				helpText[2] = "OFF";
				helpText[3] = "GUIDE LINE :";

				break;

			case 3:// Help

				this.menuCursor = 0;
				// The help page scrolls. menuCursor counts lines from 0 to 62, and paintScene()
				// shifts the text 14 px per line.
				this.optionCount = 62;
				// initialize help strings
				helpText = new String[2];
				helpText[0] = "Help";
				helpText[1] = "Place the Cue Ball in the\ndesired position and press\n" + "Fire button to strike the\n"
						+ "balls. Or drag and position\n" + "the stick and tap on the\npower bar to hit ball.\n\n"
						+ "In the Open Table you can\npocket the ball of your\n"
						+ "choice. Then hit only the\nball that is indicated by\n"
						+ "the Ball Indicator.\n\n"
						+ "The aiming aid will show the\ndirection of the cue ball and\n"
						+ "the targeted ball.\n\n"
						+ "Power bar indicates power\nlevel. choose the desired\n"
						+ "force. Tap on it to choose\n" + "power level or press 5\n\n"
						+ "Use Left/4, Right/6, Up/2 &\nDown/8 keys to move in the\n"
						+ "respective directions.\nUse your finger to rotate\n" + "stick accordingly\n\n\n"
						+ "                          8 Ball\n\n" + "Pocket all the balls of the\n"
						+ "same colour and then pocket\n"
						+ "the black ball to win the\nmatch.\n\n"
						+ "In the Open Table you can\npocket the ball of your\n"
						+ "choice. Then you must\npocket only the balls of\n"
						+ "same colour that you\npocketed first.\n\n\n" + "                         9 Ball\n\n"
						+ "Pocket the balls as indicated\nby the Ball Indicator. The\n"
						+ "player who completes first\nwins the match.\n\n\n" + "                        Snooker\n\n"
						+ "Pocket all the balls and\n" + "score more points to win\n" + "the match.\n\n"
						+ "First pocket the red\n"
						+ "colour  balls. Each time\n"
						+ "after pocketing it, you're\n"
						+ "given an option to choose\n"
						+ "the colour of the ball you\n"
						+ "desire to pocket. Each ball\n" + "has different points.\n\n" + " Ball Colour     Points \n"
						+ "  Red                      1\n" + "  Yellow               2\n"
						+ "  Green                 3\n" + "  Brown                4\n"
						+ "  Blue                    5\n" + "  Pink                    6\n"
						+ "  Black                  7\n";
				break;

			case 4:// Credits

				// initialize credit strings
				helpText = new String[2];
				// paintScene() shows helpText[0] on the credits page.
				helpText[0] = "Version 1.0";
				helpText[1] = "Developed by";
		}
			break;

		case 1:// Game menu

			switch (subState) {
			case 0:// Game menu initialize
				try {
					// Game-type menu: three rows, and the chosen row becomes menuMode.
					this.menuItem = Image.createImage("/res/menuText1.png");
					if (this.selection == null) {
						this.selection = Image.createImage(
							    "/res/menuSelect1.png");
					}
				} catch (Exception e) {

				}
				this.frameCounter = 0;
				this.menuCursor = 0;

				this.optionCount = 3;
				helpText = null;

				break;
			}
			break;

		case 2:
			// Entering the table. The subState 0 set here may become 7 or 8 at the end of this
			// case.
			this.subState = 0;
			this.panelSlide = 0;
			this.ballEvent = 0;
			// Menu images are dropped on entering a game. The main menu reloads splashText and
			// splashStick only when splashText is null.
			this.splashText = null;
			this.splashStick = null;
			this.menuItem = null;
			this.selection = null;

			// On a first rack the side that breaks is random. After an illegal break, breakDone is
			// still true from the message branch and the break passes to the other side: a
			// computer shot (aimMode 1) gives the player the break and a player shot (aimMode 0)
			// gives it to the computer.
			if (!breakDone) {
				// Math.abs of nextInt() % 2 is 0 or 1, so aimMode becomes 2 (player breaks) or 3
				// (computer breaks).
				aimMode = (byte) (2 + Math.abs(this.r.nextInt() % 2));
			} else {
				if (aimMode == 1) {
					aimMode = 2;
				} else if (aimMode == 0) {
					aimMode = 3;
				}
				breakDone = false;
			}

			// Default respot point: the middle of the play area, (120, 160).
			this.centerX = screenWidth >> 1;
			this.centerY = screenHeight >> 1;
			this.collisionType = 0;
			this.frameCounter = 0;
			this.firstHitBall = -1;
			this.collisionFlag = -1;
			this.balls = null;
			this.ballColors = null;
			this.ballsImages = null;
			this.ballPreviews = null;
			// The radius of 5 px fixes every contact, pocket and placement distance used below.
			this.ballRadius = 5;
			// 270 degrees points up the table (sine -1), toward the rack.
			this.aimAngle = 270;
			this.menuItem = null;
			this.selection = null;

			// Table images are loaded once and kept across games.
			if (this.boardSprite == null) {
				try {
					this.boardSprite = new Sprite(Image.createImage("/res/board.png"));
					this.forceBackground = Image.createImage("/res/forcebg.png");
					this.force = Image.createImage("/res/force.png");
					this.text = Image.createImage("/res/text.png");
					this.bottom = Image.createImage("/res/bottom.png");
					this.hand = Image.createImage("/res/hand.png");
					this.ring = Image.createImage("/res/ring.png");
					this.curveSprite = new Sprite(Image.createImage("/res/curve.png"));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			switch (menuMode)
			{
			case 0:// 8-ball

				try {
					// One colour per ball value minus one: group 1, group 2 and the final ball.
					this.ballColors = new int[] { 11010108, 590025, 0 };
					// Images are indexed by ball value: 0 cue ball, 1 and 2 the groups, 3 the
					// final ball, loaded from file 9.
					this.ballsImages = new Image[4];
					this.ballPreviews = new Image[4];
					for (int i = 0; i < 3; i++) {
						this.ballsImages[i] = Image.createImage("/res/newballs/" + i + ".png");
						this.ballPreviews[i] = Image.createImage("/res/newballs/preview/" + i + ".png");
					} // end for
					this.ballsImages[3] = Image.createImage("/res/newballs/9.png");
					this.ballPreviews[3] = Image.createImage("/res/newballs/preview/9.png");
				} // end try
				catch (Exception e) {
					e.printStackTrace();
				} // end catch
					// Player Ball Setup
				this.ballStates = new byte[8];
				this.ballLastStates = new byte[8];
				// -1 marks the open table: no group has been assigned to the player yet.
				this.currentBall = -1;
				// There are 16 balls: index 0 is the cue ball, and the values set below tag
				// 1–7, 8–14 and 15. The rack mixes the indices so the first two tags alternate
				// across the triangle, with 15 in the middle of the third row.
				this.balls = new Ball[16];
				// One leftover-travel slot per ball.
				this.ballDistances = new int[this.balls.length];
				// triangle layout
				this.balls[9] = new Ball(124, 69);
				this.balls[4] = new Ball(135, 69);
				this.balls[10] = new Ball(146, 69);
				this.balls[6] = new Ball(157, 69);
				this.balls[13] = new Ball(169, 69);
				this.balls[1] = new Ball(130, 79);
				this.balls[11] = new Ball(141, 79);
				this.balls[3] = new Ball(152, 79);
				this.balls[12] = new Ball(163, 79);
				this.balls[8] = new Ball(136, 89);
				this.balls[15] = new Ball(147, 89);
				this.balls[7] = new Ball(158, 89);
				this.balls[5] = new Ball(141, 99);
				this.balls[14] = new Ball(152, 99);
				this.balls[2] = new Ball(147, 109);
				// white cue ball
				this.balls[0] = new Ball(147, 248);
				this.balls[0].value = 0;
				// target balls
				for (int i = 1; i <= 7; i++) {
					this.balls[i].value = 1;
			} // end for
				for (int i = 8; i <= 14; i++) {
					this.balls[i].value = 2;
			} // end for
				this.balls[15].value = 3;
				// randomly pick the starting ball group
				this.ballGroup = 1 + Math.abs(this.r.nextInt() % (2));
				break;

			case 1:// 9-ball

				try {
					this.ballColors = new int[] { 11010108, 590025, 8587763, 14676745, 3849216, 16469515, 16124630,
							129735, 0 };
					this.ballPreviews = new Image[10];
					this.ballsImages = new Image[10];
					for (int i = 0; i < ballsImages.length; i++) {
						this.ballsImages[i] = Image.createImage("/res/newballs/" + i + ".png");
						this.ballPreviews[i] = Image.createImage("/res/newballs/preview/" + i + ".png");
					} // end for
				
				} // end try
				catch (Exception e) {
					e.printStackTrace();
				} // end catch
					// Player Ball Setup
				this.currentBall = 1;
				this.balls = new Ball[10];
				this.ballDistances = new int[this.balls.length];
				// diamond layout
				this.balls[9] = new Ball(145, 70);
				this.balls[2] = new Ball(141, 80);
				this.balls[3] = new Ball(152, 80);
				this.balls[4] = new Ball(136, 90);
				this.balls[5] = new Ball(147, 90);
				this.balls[6] = new Ball(158, 90);
				this.balls[7] = new Ball(143, 100);
				this.balls[8] = new Ball(154, 100);
				this.balls[1] = new Ball(147, 110);
				// white cue ball
				this.balls[0] = new Ball(147, 248);
				// In 9-ball, value equals the index, so every ball has its own value. Ball 1 sits
				// at the apex nearest the cue ball and ball 9 at the far end.
				for (int i = 0; i <= 9; i++) {
					this.balls[i].value = i;
			}
				break;

			case 2:// snooker

				try {
					// One colour per ball value 1..7.
					this.ballColors = new int[] { 11010108, 14676745, 3849216, 16469515, 590025, 16124630, 0 };
					this.ballPreviews = new Image[8];
					this.ballsImages = new Image[8];
					// Images are indexed by ball value, so value v draws ballsImages[v]; the file
					// numbers differ from the values.
					this.ballsImages[0] = Image.createImage("/res/newballs/0.png");
					this.ballsImages[1] = Image.createImage("/res/newballs/1.png");
					this.ballsImages[2] = Image.createImage("/res/newballs/4.png");
					this.ballsImages[3] = Image.createImage("/res/newballs/5.png");
					this.ballsImages[4] = Image.createImage("/res/newballs/6.png");
					this.ballsImages[5] = Image.createImage("/res/newballs/2.png");
					this.ballsImages[6] = Image.createImage("/res/newballs/7.png");
					this.ballsImages[7] = Image.createImage("/res/newballs/9.png");
					
					this.ballPreviews[0] = Image.createImage("/res/newballs/preview/0.png");
					this.ballPreviews[1] = Image.createImage("/res/newballs/preview/1.png");
					this.ballPreviews[2] = Image.createImage("/res/newballs/preview/4.png");
					this.ballPreviews[3] = Image.createImage("/res/newballs/preview/5.png");
					this.ballPreviews[4] = Image.createImage("/res/newballs/preview/6.png");
					this.ballPreviews[5] = Image.createImage("/res/newballs/preview/2.png");
					this.ballPreviews[6] = Image.createImage("/res/newballs/preview/7.png");
					this.ballPreviews[7] = Image.createImage("/res/newballs/preview/9.png");
				} // end try
				catch (Exception e) {
					e.printStackTrace();
				} // end catch
					// Player Ball Setup
				this.ballStates = new byte[16];
				this.ballLastStates = new byte[16];
				// There are 22 balls: 0 is the cue ball, 1–15 are reds with value 1, and 16–21
				// have value 2–7, matching the points listed in the help text.
				this.balls = new Ball[22];
				this.ballDistances = new int[this.balls.length];

				// coloured balls on their spots
				this.balls[16] = new Ball(192, 248);
				this.balls[17] = new Ball(102, 248);
				this.balls[18] = new Ball(147, 248);
				this.balls[19] = new Ball(147, 160);
				this.balls[20] = new Ball(147, 121);
				this.balls[21] = new Ball(147, 44);
				// reds
				this.balls[15] = new Ball(120, 64);
				this.balls[14] = new Ball(132, 64);
				this.balls[13] = new Ball(144, 64);
				this.balls[12] = new Ball(156, 64);
				this.balls[11] = new Ball(168, 64);
				this.balls[10] = new Ball(127, 75);
				this.balls[9] = new Ball(139, 75);
				this.balls[8] = new Ball(151, 75);
				this.balls[7] = new Ball(163, 75);
				this.balls[6] = new Ball(134, 86);
				this.balls[5] = new Ball(146, 86);
				this.balls[4] = new Ball(158, 86);
				this.balls[3] = new Ball(141, 97);
				this.balls[2] = new Ball(153, 97);
				this.balls[1] = new Ball(147, 108);
				// white cue ball
				this.balls[0] = new Ball(147, 293);
				this.balls[0].value = 0;
				for (int i = 1; i <= 15; i++) {
					this.balls[i].value = 1;
			}
				this.balls[16].value = 2;
				this.balls[17].value = 3;
				this.balls[18].value = 4;
				this.balls[19].value = 5;
				this.balls[20].value = 6;
				this.balls[21].value = 7;

					// Reds remain; the snooker rules and computeShot() read that from aiEnabled.
					this.aiEnabled=true;
				// Room for ten pots in one shot.
				pottedBalls = new int[10];
				pottedCount = 0;
				this.awayScore = 0;
				this.homeScore = 0;
				// Both sides start on a red (value 1).
				currentBall = 1;
				ballGroup = 1;
			}

			// The computer breaks: subState 8 places the cue ball and plans the shot over 30
			// frames. firstHitBall 100 matches no ball, and ballEvent 10 selects no message.
			if (this.aimMode == 3) {
				this.subState = 8;
				this.frameCounter = 0;
				this.firstHitBall = 100;
				this.ballEvent = 10;
				break;
			} else if (this.aimMode == 2) {
				// The player breaks: subState 7 lets them place the cue ball, with the cursor
				// starting at the ball's rack position.
				this.subState = 7;
				this.centerX = this.balls[0].x;
				this.centerY = this.balls[0].y;
				this.ballEvent = 10;
			}
		}// end switch
		// Places the banner for whatever subState this screen ended in.
		positionBanner();
	} // end function

    // A ball close to a pocket and pressed against a cushion drops in;
    // lowering its value by 10 marks it as potted.
    private void pocketBallsGuarded()
    {
        // Tests every pocket against every ball on the table. A ball within ballRadius + 8 = 13 px
        // of a pocket centre is potted only if it also lies on or beyond a cushion line (x 74 or
        // 221, y 18 or 302); one near the mouth but still inside stays in play.
        for(int j=0;j<6;j++) {
            int pocketX = pocketPositions[j][0],pocketY = pocketPositions[j][1];
            for(int i=0;i<balls.length;i++) {
                if(balls[i].value >= 0) { 
                    int ballX = balls[i].x, ballY = balls[i].y;
                    // Pocket 0 is at (69, 13). A ball at (76, 18) is 7 and 5 px away, and 49 + 25
                    // = 74 < 169, so it counts as near; its y of 18 then meets the cushion test
                    // and it is potted.
                    if(((pocketX-ballX)*(pocketX-ballX)+((pocketY-ballY)*(pocketY-ballY))) < (ballRadius+8)*(ballRadius+8)) {
                        boolean	toReplace = false;
                        // Clamping to the cushion line also sets toReplace. The clamped position
                        // is then overwritten by the pocket centre.
                        if(balls[i].x <= 0x4a) { 
                            balls[i].x = 0x4a; 
                            toReplace =	true; 
                        } else if(balls[i].x >= screenWidth-0x13) { 
                            balls[i].x = screenWidth-0x13; 
                            toReplace = true; 
                        }
                        
                        if(balls[i].y <= 0x12) { 
                            balls[i].y = 0x12; 
                            toReplace = true; 
                        } else if(balls[i].y >= screenHeight-0x12) { 
                            balls[i].y = screenHeight-0x12; 
                            toReplace = true; 
                        }
                        
                        if(toReplace == true) {
                            // Open table: lastBall takes the first value potted, and a pot of a
                            // different value resets it to 0, so a mixed pot claims no group. The
                            // cue ball's value 0 also leaves it at 0 or resets it.
                            if(currentBall == -1) {
                                if(lastBall == 0)
                                    lastBall = balls[i].value;
                                else if(balls[i].value != lastBall)
                                    lastBall = 0;
                            } else {
                                // Groups assigned: on the player's shot lastBall stops changing
                                // once it equals ballGroup, the computer's group; on the
                                // computer's shot, once it equals currentBall. A pot from the
                                // other side's group therefore stays recorded for the foul check.
                                if(aimMode == 0) {
                                    if(lastBall != ballGroup)
                                        lastBall = balls[i].value;
                                } else if(aimMode == 1) {
                                    if(lastBall != currentBall)
                                        lastBall = balls[i].value;
                                }
                            }
                            // value - 10 marks the ball as potted. It fails the value >= 0 tests
                            // from now on, but still counts as moving until painting finishes its
                            // animation, so the shot is not judged before that.
                            balls[i].value -= 10;
                            
                            // The ball is drawn at the pocket centre during its animation.
                            balls[i].x = pocketX;
                            balls[i].y = pocketY;
                            // Stopping first lets the pot sound start again when two pots come
                            // close together.
                            midlet.stopSound();
                            midlet.playSound();
                        }
                        // A ball reaching a pocket's reach counts as a valid break, even when it
                        // is not potted.
                        breakDone = true; 
                    }
                } 
            } 
        }
    } 
    /**
     * Nine-ball pocket routine: the same pocket test, but lastBall records the index of the last
     * ball potted, which equals its value in this mode.
     */
    private void pocketSelectedBall()
    {
        for(int j=0;j<6;j++) {
            int pocketX = pocketPositions[j][0],pocketY = pocketPositions[j][1];
            for(int i=0;i<balls.length;i++) {
                if(balls[i].value >= 0) { 
                    int ballX = balls[i].x,ballY = balls[i].y;
                    if(((pocketX-ballX)*(pocketX-ballX)+((pocketY-ballY)*(pocketY-ballY))) < (ballRadius+8)*(ballRadius+8)) {
                        boolean	toReplace = false;
                        if(balls[i].x <= 0x4a) { 
                            balls[i].x = 0x4a; 
                            toReplace =	true; 
                        } else if(balls[i].x >= screenWidth-0x13) { 
                            balls[i].x = screenWidth-0x13; 
                            toReplace =	true; 
                        }
                        
                        if(balls[i].y <= 0x12) { 
                            balls[i].y = 0x12; 
                            toReplace =	true; 
                        } else if(balls[i].y >= screenHeight-0x12) { 
                            balls[i].y = screenHeight-0x12; 
                            toReplace =	true; 
                        }
                        
                        if(toReplace == true) {
                            lastBall =  i;
                            balls[i].value -= 10;
                            balls[i].x = pocketX;
                            balls[i].y = pocketY;
                                                       
                            midlet.stopSound();
                            midlet.playSound();
                        }
                        breakDone = true; 
                    }
                } 
            } 
        }
    }
    /**
     * Snooker pocket routine: each non-cue pot is appended to pottedBalls for resolveTurn() or
     * resolveTurnAlternate() to score. The cue ball, value 0, is not recorded; its negative value
     * shows the foul instead.
     */
    private void pocketAndRecord()
    {
        for(int j=0;j<6;j++) {
            int pocketX = pocketPositions[j][0],pocketY = pocketPositions[j][1];
            for(int i=0;i<balls.length;i++) {
                if(balls[i].value >= 0) { 
                    int ballX = balls[i].x, ballY = balls[i].y;
                    if(((pocketX-ballX)*(pocketX-ballX)+((pocketY-ballY)*(pocketY-ballY))) < (ballRadius+8)*(ballRadius+8)) {
                        boolean toReplace = false;
                        if(balls[i].x <= 0x4a) {
                            balls[i].x = 0x4a;
                            toReplace =	true;
                        }
                        else if(balls[i].x >= screenWidth-0x13) { 
                            balls[i].x = screenWidth-0x13; 
                            toReplace = true; 
                        }
                        
                        if(balls[i].y <= 0x12) { 
                            balls[i].y = 0x12; 
                            toReplace = true; 
                        } else if(balls[i].y >= screenHeight-0x12) { 
                            balls[i].y = screenHeight-0x12; 
                            toReplace = true; 
                        }
                        
                        if(toReplace == true) {
                            if(balls[i].value > 0) {
                                pottedBalls[pottedCount] = balls[i].value;
                                pottedCount++;
                            }
                            balls[i].value-=10;
                            
                            balls[i].x = pocketX;
                            balls[i].y = pocketY;
                            midlet.stopSound();
                            midlet.playSound();
                        }
                        breakDone = true; 
                    }
                } 
            } 
        }
    }

	// Picks a target ball and pocket, works out the contact point and aim angle, then calls computeAim().
	private void computeShot() {
		// angle and aimDirX/aimDirY carry the last direction and contact point computed by the
		// searches into the pocket choice and the placement below. targetIdx -1 and pocketIdx -1
		// mean "not found yet", and scratchCount is the number of candidate entries.
		int angle = 0, targetIdx = -1, pocketIdx = -1, aimDirX = 0, aimDirY = 0;
		byte scratchCount = 0;

		// Each case chooses targetIdx and, where it can, pocketIdx. Eight-ball and snooker use up
		// to four passes: list group balls with a clear path to a pocket, look for one the cue
		// ball reaches directly, look for a combination through another ball, and finally fall
		// back to any group ball the cue ball can reach.
		switch (menuMode) {
			case 0: {
				// ballGroup 3 means the computer is on the final ball, so the search is skipped
				// and ball 15 is chosen below.
				if (ballGroup != 3) {
					for (byte i = 0; i < ballStates.length; i++) {
						ballStates[i] = ballLastStates[i] = 0;
					}

					for (byte p = 0; p < pocketAimPoints.length; p++) {
						// Group g covers indices (g - 1) * 7 + 1 up to that plus 6: group 1 is
						// 1..7 and group 2 is 8..14.
						for (int b = (ballGroup - 1) * 7 + 1; b <= (ballGroup - 1) * 7 + 1 + 6; b++) {
							// Only balls with value >= 0 take part in any of these tests.
							if (balls[b].value >= 0) {
								boolean canPot = true;

								// A ball already listed, with any pocket, is not listed again.
								for (byte s = 0; s < scratchCount; s++) {
									if (ballStates[s] == b) {
										canPot = false;
										break;
									}
								}

								if (canPot) {
									boolean clearShot = false;

									// A cheap region test comes before the path walk. For a corner
									// pocket the ball must lie between the pocket point and the
									// cue ball on both axes; for a side pocket both balls must be
									// in the band y 126..199, with the ball on the pocket's side
									// of the cue ball.
									if (p == 0) {
										if (balls[b].x > pocketAimPoints[p][0] && balls[b].x < balls[0].x
												&& balls[b].y > pocketAimPoints[p][1] && balls[b].y < balls[0].y) {
											clearShot = true;
										}
									} else if (p == 1) {
										if (balls[b].x < pocketAimPoints[p][0] && balls[b].x > balls[0].x
												&& balls[b].y > pocketAimPoints[p][1] && balls[b].y < balls[0].y) {
											clearShot = true;
										}
									} else if (p == 2) {
										if (balls[0].y < 200 && balls[b].y < 200 && balls[0].y > 125
												&& balls[b].y > 125 && balls[0].x > balls[b].x) {
											clearShot = true;
										}
									} else if (p == 3) {
										if (balls[0].y < 200 && balls[b].y < 200 && balls[0].y > 125
												&& balls[b].y > 125 && balls[0].x < balls[b].x) {
											clearShot = true;
										}
									} else if (p == 4) {
										if (balls[b].x > pocketAimPoints[p][0] && balls[b].x < balls[0].x
												&& balls[b].y < pocketAimPoints[p][1] && balls[b].y > balls[0].y) {
											clearShot = true;
										}
									} else {
										if (balls[b].x < pocketAimPoints[p][0] && balls[b].x > balls[0].x
												&& balls[b].y < pocketAimPoints[p][1] && balls[b].y > balls[0].y) {
											clearShot = true;
										}
									}

									if (clearShot) {
										// Walks from the pocket point toward the ball in 2-px
										// steps and stops at the first ball whose centre is within
										// 2 * ballRadius of the walk point. That ball is listed
										// with this pocket if it belongs to the group, so a group
										// ball nearer the pocket can be listed instead of b.
										angle = angleBetween(pocketAimPoints[p][0], pocketAimPoints[p][1], balls[b].x, balls[b].y);
										int d = stepLength(pocketAimPoints[p][0], pocketAimPoints[p][1], balls[b].x, balls[b].y,
												angle);

										for (int j = 0; j < d; j += 2) {
											int nx = pocketAimPoints[p][0] + (j * cos(angle) >> 14);
											int ny = pocketAimPoints[p][1] + (j * sin(angle) >> 14);

											for (byte o = 1; o < balls.length; o++) {
												if (balls[o].value >= 0) {
													int bx = balls[o].x;
													int by = balls[o].y;

													if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
														if (balls[o].value == ballGroup) {
															if (o != b) {
																for (byte x = 0; x < scratchCount; x++) {
																	if (ballStates[x] == o) {
																		canPot = false;
																		break;
																	}
																}
															}

															if (canPot) {
																ballStates[scratchCount] = o;
																ballLastStates[scratchCount] = p;
																scratchCount++;
															}
														}

														// Writing 50 into o and 350 into j ends both loops
														// at the first ball met on the path, whichever ball
														// it was.
														o = 50;
														j = 350;
													}
												}
											}
										}
									}
								}
							}
						}
					}

					// Direct pass. For each candidate, the cue-ball centre at contact lies 2 *
					// ballRadius beyond the ball on the side away from its pocket. The cue ball is
					// walked toward that point, and the candidate is chosen only if it is the
					// first ball met.
					if (scratchCount > 0) {
						int px = balls[0].x, py = balls[0].y;

						for (int j = 0; j < scratchCount; j++) {
							if (balls[ballStates[j]].value >= 0) {
								int pocketAngle = angleBetween(pocketAimPoints[ballLastStates[j]][0], pocketAimPoints[ballLastStates[j]][1],
									balls[ballStates[j]].x, balls[ballStates[j]].y);
								// angleBetween(pocket, ball) points from the pocket through the
								// ball, so 10 px along it is the contact point behind the ball.
								// With the pocket straight above the ball (angle 90) the point is
								// 10 px below the ball.
								aimDirX = balls[ballStates[j]].x + (ballRadius * 2 * cos(pocketAngle) >> 14);
								aimDirY = balls[ballStates[j]].y + (ballRadius * 2 * sin(pocketAngle) >> 14);
								angle = angleBetween(px, py, aimDirX, aimDirY);
								// d is measured to the ball's centre rather than to the contact
								// point, so the walk reaches the ball.
								int d = stepLength(px, py, balls[ballStates[j]].x, balls[ballStates[j]].y, angle);

								// The extra k += 1 makes the walk visit k = 1, 3, 5 and so on.
								for (int k = 0; k < d; k += 1) {
									k += 1;

									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].value >= 0) {
											int bx = balls[o].x;
											int by = balls[o].y;

											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
												// Any other ball met first blocks this candidate. j
												// = 50 ends the candidate loop once one is chosen.
												if (balls[o].value == ballGroup && o == ballStates[j]) {
													targetIdx = ballStates[j];
													pocketIdx = ballLastStates[j];
													j = 50;
												}

												o = 50;
												k = 350;
											}
										}
									}
								}
							}
						}
					}

					// Combination pass, tried only when candidates exist but none is directly
					// reachable: the cue ball strikes a group ball b, which then drives a
					// candidate into its pocket.
					if (targetIdx == -1 && scratchCount > 0) {
						int px = balls[0].x, py = balls[0].y;

						for (int b = (ballGroup - 1) * 7 + 1; b <= (ballGroup - 1) * 7 + 1 + 6; b++) {
							if (balls[b].value >= 0) {
								angle = angleBetween(px, py, balls[b].x, balls[b].y);
								int d = stepLength(px, py, balls[b].x, balls[b].y, angle);

								for (int k = 0; k < d; k += 2) {
									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].value >= 0) {
											int bx = balls[o].x;
											int by = balls[o].y;

											// This reach test subtracts 2 * ballRadius from the
											// squared distance, widening it to about 10.5 px with
											// radius 5, where the other tests stop below 10.
											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) - 2 * ballRadius < 4 * ballRadius * ballRadius) {
												if (o == b) {
													for (int j = 0; j < scratchCount; j++) {
														boolean ok = false;

														// b must lie between the cue ball and the candidate
														// vertically, and the candidate must be more than
														// one diameter past b horizontally, on the side away
														// from the cue ball.
														if (balls[o].y < balls[0].y && balls[ballStates[j]].y < balls[o].y) {
															if (balls[o].x < balls[0].x
																	&& balls[ballStates[j]].x < balls[o].x - 2 * ballRadius) {
																ok = true;
															} else if (balls[o].x > balls[0].x
																	&& balls[ballStates[j]].x > balls[o].x + 2 * ballRadius) {
																ok = true;
															}
														} else if (balls[o].y > balls[0].y && balls[ballStates[j]].y > balls[o].y) {
															if (balls[o].x < balls[0].x
																	&& balls[ballStates[j]].x < balls[o].x - 2 * ballRadius) {
																ok = true;
															} else if (balls[o].x > balls[0].x
																	&& balls[ballStates[j]].x > balls[o].x + 2 * ballRadius) {
																ok = true;
															}
														}

														if (ok) {
															int a2 = angleBetween(pocketAimPoints[ballLastStates[j]][0],
																pocketAimPoints[ballLastStates[j]][1], balls[ballStates[j]].x,
																balls[ballStates[j]].y);
															aimDirX = balls[ballStates[j]].x + (2 * ballRadius * cos(a2) >> 14);
															aimDirY = balls[ballStates[j]].y + (2 * ballRadius * sin(a2) >> 14);
															// angle runs from the candidate's contact point to
															// b, and the path from there to b must meet no other
															// ball before b.
															angle = angleBetween(aimDirX, aimDirY, balls[o].x, balls[o].y);
															d = stepLength(aimDirX, aimDirY, balls[o].x, balls[o].y, angle);
															int qx = aimDirX, qy = aimDirY;
															nx = ny = 0;

															for (int m = 0; m < d; m += 2) {
																nx = qx + (m * cos(angle) >> 14);
																ny = qy + (m * sin(angle) >> 14);

																for (byte p = 1; p < balls.length; p++) {
																	if (balls[p].value >= 0 && p != ballStates[j]) {
																		int cx = balls[p].x;
																		int cy = balls[p].y;

																		if ((nx - cx) * (nx - cx) + (ny - cy) * (ny - cy) < 4 * ballRadius
																			* ballRadius) {
																			if (p == o) {
																				// This is the contact point on o for that line, and
																				// the cue angle toward it. The walk below goes from the
																				// cue ball as far as o's center, so it passes that
																				// point. It reuses m, so ending it also ends the outer
																				// m loop.
																				aimDirX = balls[o].x + (2 * ballRadius * cos(angle) >> 14);
																				aimDirY = balls[o].y + (2 * ballRadius * sin(angle) >> 14);
																				aimAngle = angleBetween(balls[0].x, balls[0].y,
																					balls[o].x + (2 * ballRadius * cos(angle) >> 14),
																					balls[o].y + (2 * ballRadius * sin(angle) >> 14));
																				d = stepLength(balls[0].x, balls[0].y, balls[o].x,
																					balls[o].y, aimAngle);
																				nx = ny = 0;

																				for (m = 0; m < d; m += 2) {
																					nx = px + (m * cos(aimAngle) >> 14);
																					ny = py + (m * sin(aimAngle) >> 14);

																					for (int s = 1; s < balls.length; s++) {
																						if (balls[s].value >= 0) {
																							int ex = balls[s].x;
																							int ey = balls[s].y;

																							if ((nx - ex) * (nx - ex) + (ny - ey) * (ny - ey)
																								- 2 * ballRadius < 4 * ballRadius * ballRadius) {
																								// Success: b is the target and pocketIdx -2 marks a
																								// combination, which the pocket choice below skips.
																								// j, o and b are set past their limits so every loop
																								// ends.
																								if (s == o) {
																									targetIdx = o;
																									pocketIdx = -2;
																									j = 300;
																									o = 300;
																									b = 300;
																								}

																								s = 100;
																								m = 300;
																								p = 100;
																							}
																						}
																					}
																				}
																			} else {
																				// Another ball sits between the candidate's contact
																				// point and b, so this candidate is dropped.
																				p = 100;
																				m = 300;
																			}
																		}
																	}
																}
															}
														}
													}
												}

												o = 300;
												k = 300;
											}
										}
									}
								}
							}
						}
					}

					// Fallback: each group ball with value >= 0 becomes the target in turn. The
					// first one whose line from the cue ball meets a group ball first is replaced
					// by that ball, and the loop stops. If none qualifies, targetIdx ends as the
					// last such group ball and pocketIdx stays -1.
					if (targetIdx == -1) {
						for (byte i = 0; i < ballStates.length; i++) {
							ballStates[i] = ballLastStates[i] = 0;
						}

						int px = balls[0].x, py = balls[0].y;

						for (int b = (ballGroup - 1) * 7 + 1; b <= (ballGroup - 1) * 7 + 1 + 6; b++) {
							if (balls[b].value >= 0) {
								targetIdx = b;

								angle = angleBetween(px, py, balls[b].x, balls[b].y);
								int d = stepLength(px, py, balls[b].x, balls[b].y, angle);

								for (int k = 0; k < d; k += 2) {
									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].value >= 0) {
											int bx = balls[o].x;
											int by = balls[o].y;

											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
												if (balls[o].value == ballGroup) {
													targetIdx = o;
													b = 50;
												}

												o = 50;
												k = 350;
											}
										}
									}
								}
							}
						}
					}
				}

				// This is reached when ballGroup was 3 on entry or no group ball has value >= 0.
				// From then on the target is ball 15 and ballGroup is 3.
				if (targetIdx == -1) {
					targetIdx = 15;
					ballGroup = 3;
				}
				break;
			}

			case 1: {
				// pocketIdx stays -1, so the pocket is picked after the switch from positions
				// alone. If no ball from index 1 up has value >= 0, the target is ball 0.
				int firstAlive = 0;

				// Scans from index 1 upward for the first ball still on the table.
				for (int i = 1; i < balls.length; i++) {
					if (balls[i].value >= 0) {
						firstAlive = i;
						break;
					}
				}

				currentBall = firstAlive;
				targetIdx = currentBall;
				break;
			}

			case 2: {
				// The same passes as case 0, but over balls 1 to 15, with membership tested as
				// value == 1.
				if (ballGroup == 1) {
					for (byte i = 0; i < ballStates.length; i++) {
						ballStates[i] = ballLastStates[i] = 0;
					}

					for (byte p = 0; p < pocketAimPoints.length; p++) {
						// Reds are indices 1..15, and since ballGroup is 1 in this branch the
						// value == ballGroup tests below mean "is a red".
						for (int b = 1; b <= 15; b++) {
							if (balls[b].value >= 0) {
								boolean canPot = true;

								for (byte s = 0; s < scratchCount; s++) {
									if (ballStates[s] == b) {
										canPot = false;
										break;
									}
								}

								if (canPot) {
									boolean clearShot = false;

									if (p == 0) {
										if (balls[b].x > pocketAimPoints[p][0] && balls[b].x < balls[0].x
												&& balls[b].y > pocketAimPoints[p][1] && balls[b].y < balls[0].y) {
											clearShot = true;
										}
									} else if (p == 1) {
										if (balls[b].x < pocketAimPoints[p][0] && balls[b].x > balls[0].x
												&& balls[b].y > pocketAimPoints[p][1] && balls[b].y < balls[0].y) {
											clearShot = true;
										}
									} else if (p == 2) {
										if (balls[0].y < 200 && balls[b].y < 200 && balls[0].y > 125
												&& balls[b].y > 125 && balls[0].x > balls[b].x) {
											clearShot = true;
										}
									} else if (p == 3) {
										if (balls[0].y < 200 && balls[b].y < 200 && balls[0].y > 125
												&& balls[b].y > 125 && balls[0].x < balls[b].x) {
											clearShot = true;
										}
									} else if (p == 4) {
										if (balls[b].x > pocketAimPoints[p][0] && balls[b].x < balls[0].x
												&& balls[b].y < pocketAimPoints[p][1] && balls[b].y > balls[0].y) {
											clearShot = true;
										}
									} else {
										if (balls[b].x < pocketAimPoints[p][0] && balls[b].x > balls[0].x
												&& balls[b].y < pocketAimPoints[p][1] && balls[b].y > balls[0].y) {
											clearShot = true;
										}
									}

									if (clearShot) {
										angle = angleBetween(pocketAimPoints[p][0], pocketAimPoints[p][1], balls[b].x, balls[b].y);
										int d = stepLength(pocketAimPoints[p][0], pocketAimPoints[p][1], balls[b].x, balls[b].y,
												angle);

										for (int j = 0; j < d; j += 2) {
											int nx = pocketAimPoints[p][0] + (j * cos(angle) >> 14);
											int ny = pocketAimPoints[p][1] + (j * sin(angle) >> 14);

											for (byte o = 1; o < balls.length; o++) {
												if (balls[o].value >= 0) {
													int bx = balls[o].x;
													int by = balls[o].y;

													if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
														if (balls[o].value == ballGroup) {
															if (o != b) {
																for (byte x = 0; x < scratchCount; x++) {
																	if (ballStates[x] == o) {
																		canPot = false;
																		break;
																	}
																}
															}

															if (canPot) {
																ballStates[scratchCount] = o;
																ballLastStates[scratchCount] = p;
																scratchCount++;
															}
														}

														o = 50;
														j = 350;
													}
												}
											}
										}
									}
								}
							}
						}
					}

					if (scratchCount > 0) {
						int px = balls[0].x, py = balls[0].y;

						for (int j = 0; j < scratchCount; j++) {
							if (balls[ballStates[j]].value >= 0) {
								int pocketAngle = angleBetween(pocketAimPoints[ballLastStates[j]][0], pocketAimPoints[ballLastStates[j]][1],
									balls[ballStates[j]].x, balls[ballStates[j]].y);
								aimDirX = balls[ballStates[j]].x + (ballRadius * 2 * cos(pocketAngle) >> 14);
								aimDirY = balls[ballStates[j]].y + (ballRadius * 2 * sin(pocketAngle) >> 14);
								angle = angleBetween(px, py, aimDirX, aimDirY);
								int d = stepLength(px, py, balls[ballStates[j]].x, balls[ballStates[j]].y, angle);

								for (int k = 0; k < d; k += 1) {
									k += 1;

									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].value >= 0) {
											int bx = balls[o].x;
											int by = balls[o].y;

											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
												if (balls[o].value == ballGroup && o == ballStates[j]) {
													targetIdx = ballStates[j];
													pocketIdx = ballLastStates[j];
													j = 50;
												}

												o = 50;
												k = 350;
											}
										}
									}
								}
							}
						}
					}

					if (targetIdx == -1 && scratchCount > 0) {
						int px = balls[0].x, py = balls[0].y;

						for (int b = 1; b <= 15; b++) {
							if (balls[b].value >= 0) {
								angle = angleBetween(px, py, balls[b].x, balls[b].y);
								int d = stepLength(px, py, balls[b].x, balls[b].y, angle);

								for (int k = 0; k < d; k += 2) {
									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].value >= 0) {
											int bx = balls[o].x;
											int by = balls[o].y;

											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) - 2 * ballRadius < 4 * ballRadius * ballRadius) {
												if (o == b) {
													for (int j = 0; j < scratchCount; j++) {
														boolean ok = false;

														if (balls[o].y < balls[0].y && balls[ballStates[j]].y < balls[o].y) {
															if (balls[o].x < balls[0].x
																	&& balls[ballStates[j]].x < balls[o].x - 2 * ballRadius) {
																ok = true;
															} else if (balls[o].x > balls[0].x
																	&& balls[ballStates[j]].x > balls[o].x + 2 * ballRadius) {
																ok = true;
															}
														} else if (balls[o].y > balls[0].y && balls[ballStates[j]].y > balls[o].y) {
															if (balls[o].x < balls[0].x
																	&& balls[ballStates[j]].x < balls[o].x - 2 * ballRadius) {
																ok = true;
															} else if (balls[o].x > balls[0].x
																	&& balls[ballStates[j]].x > balls[o].x + 2 * ballRadius) {
																ok = true;
															}
														}

														if (ok) {
															int a2 = angleBetween(pocketAimPoints[ballLastStates[j]][0],
																pocketAimPoints[ballLastStates[j]][1], balls[ballStates[j]].x,
																balls[ballStates[j]].y);
															aimDirX = balls[ballStates[j]].x + (2 * ballRadius * cos(a2) >> 14);
															aimDirY = balls[ballStates[j]].y + (2 * ballRadius * sin(a2) >> 14);
															angle = angleBetween(aimDirX, aimDirY, balls[o].x, balls[o].y);
															d = stepLength(aimDirX, aimDirY, balls[o].x, balls[o].y, angle);
															int qx = aimDirX, qy = aimDirY;
															nx = ny = 0;

															for (int m = 0; m < d; m += 2) {
																nx = qx + (m * cos(angle) >> 14);
																ny = qy + (m * sin(angle) >> 14);

																for (byte p = 1; p < balls.length; p++) {
																	if (balls[p].value >= 0 && p != ballStates[j]) {
																		int cx = balls[p].x;
																		int cy = balls[p].y;

																		if ((nx - cx) * (nx - cx) + (ny - cy) * (ny - cy) < 4 * ballRadius
																			* ballRadius) {
																			if (p == o) {
																				aimDirX = balls[o].x + (2 * ballRadius * cos(angle) >> 14);
																				aimDirY = balls[o].y + (2 * ballRadius * sin(angle) >> 14);
																				aimAngle = angleBetween(balls[0].x, balls[0].y,
																					balls[o].x + (2 * ballRadius * cos(angle) >> 14),
																					balls[o].y + (2 * ballRadius * sin(angle) >> 14));
																				d = stepLength(balls[0].x, balls[0].y, balls[o].x,
																					balls[o].y, aimAngle);
																				nx = ny = 0;

																				for (m = 0; m < d; m += 2) {
																					nx = px + (m * cos(aimAngle) >> 14);
																					ny = py + (m * sin(aimAngle) >> 14);

																					for (int s = 1; s < balls.length; s++) {
																						if (balls[s].value >= 0) {
																							int ex = balls[s].x;
																							int ey = balls[s].y;

																							if ((nx - ex) * (nx - ex) + (ny - ey) * (ny - ey)
																								- 2 * ballRadius < 4 * ballRadius * ballRadius) {
																								if (s == o) {
																									targetIdx = o;
																									pocketIdx = -2;
																									j = 300;
																									o = 300;
																									b = 300;
																								}

																								s = 100;
																								m = 300;
																								p = 100;
																							}
																						}
																					}
																				}
																			} else {
																				p = 100;
																				m = 300;
																			}
																		}
																	}
																}
															}
														}
													}
												}

												o = 300;
												k = 300;
											}
										}
									}
								}
							}
						}
					}

					if (targetIdx == -1) {
						for (byte i = 0; i < ballStates.length; i++) {
							ballStates[i] = ballLastStates[i] = 0;
						}

						int px = balls[0].x, py = balls[0].y;

						for (int b = 1; b <= 15; b++) {
							if (balls[b].value >= 0) {
								targetIdx = b;

								angle = angleBetween(px, py, balls[b].x, balls[b].y);
								int d = stepLength(px, py, balls[b].x, balls[b].y, angle);

								for (int k = 0; k < d; k += 2) {
									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].value >= 0) {
											int bx = balls[o].x;
											int by = balls[o].y;

											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
												if (balls[o].value == ballGroup) {
													targetIdx = o;
													b = 50;
												}

												o = 50;
												k = 350;
											}
										}
									}
								}
							}
						}
					}
				} else if (aiEnabled) {
					// Only balls from index 16 up are searched, and membership is value >= 2.
					// There is no combination pass, the fallback runs whenever a direct pot was
					// not found, and steps start at 0.
					for (byte i = 0; i < ballStates.length; i++) {
						ballStates[i] = ballLastStates[i] = 0;
					}

					for (byte p = 0; p < pocketAimPoints.length; p++) {
						for (int b = 16; b < balls.length; b++) {
							if (balls[b].value >= 0) {
								boolean canPot = true;

								for (byte s = 0; s < scratchCount; s++) {
									if (ballStates[s] == b) {
										canPot = false;
										break;
									}
								}

								if (canPot) {
									boolean clearShot = false;

									if (p == 0) {
										if (balls[b].x > pocketAimPoints[p][0] && balls[b].x < balls[0].x
												&& balls[b].y > pocketAimPoints[p][1] && balls[b].y < balls[0].y) {
											clearShot = true;
										}
									} else if (p == 1) {
										if (balls[b].x < pocketAimPoints[p][0] && balls[b].x > balls[0].x
												&& balls[b].y > pocketAimPoints[p][1] && balls[b].y < balls[0].y) {
											clearShot = true;
										}
									} else if (p == 2) {
										if (balls[0].y < 200 && balls[b].y < 200 && balls[0].y > 125
												&& balls[b].y > 125 && balls[0].x > balls[b].x) {
											clearShot = true;
										}
									} else if (p == 3) {
										if (balls[0].y < 200 && balls[b].y < 200 && balls[0].y > 125
												&& balls[b].y > 125 && balls[0].x < balls[b].x) {
											clearShot = true;
										}
									} else if (p == 4) {
										if (balls[b].x > pocketAimPoints[p][0] && balls[b].x < balls[0].x
												&& balls[b].y < pocketAimPoints[p][1] && balls[b].y > balls[0].y) {
											clearShot = true;
										}
									} else {
										if (balls[b].x < pocketAimPoints[p][0] && balls[b].x > balls[0].x
												&& balls[b].y < pocketAimPoints[p][1] && balls[b].y > balls[0].y) {
											clearShot = true;
										}
									}

									if (clearShot) {
										angle = angleBetween(pocketAimPoints[p][0], pocketAimPoints[p][1], balls[b].x, balls[b].y);
										int d = stepLength(pocketAimPoints[p][0], pocketAimPoints[p][1], balls[b].x, balls[b].y,
												angle);

										for (int j = 0; j < d; j += 2) {
											int nx = pocketAimPoints[p][0] + (j * cos(angle) >> 14);
											int ny = pocketAimPoints[p][1] + (j * sin(angle) >> 14);

											for (byte o = 1; o < balls.length; o++) {
												if (balls[o].value >= 0) {
													int bx = balls[o].x;
													int by = balls[o].y;

													if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
														// Any colour, value 2 or more, is accepted here
														// rather than one fixed value.
														if (balls[o].value >= 2) {
															if (o != b) {
																for (byte x = 0; x < scratchCount; x++) {
																	if (ballStates[x] == o) {
																		canPot = false;
																		break;
																	}
																}
															}

															if (canPot) {
																ballStates[scratchCount] = o;
																ballLastStates[scratchCount] = p;
																scratchCount++;
															}
														}

														o = 50;
														j = 350;
													}
												}
											}
										}
									}
								}
							}
						}
					}

					if (scratchCount > 0) {
						int px = balls[0].x, py = balls[0].y;

						for (int j = 0; j < scratchCount; j++) {
							if (balls[ballStates[j]].value >= 0) {
								int pocketAngle = angleBetween(pocketAimPoints[ballLastStates[j]][0], pocketAimPoints[ballLastStates[j]][1],
									balls[ballStates[j]].x, balls[ballStates[j]].y);
								aimDirX = balls[ballStates[j]].x + (ballRadius * 2 * cos(pocketAngle) >> 14);
								aimDirY = balls[ballStates[j]].y + (ballRadius * 2 * sin(pocketAngle) >> 14);
								angle = angleBetween(px, py, aimDirX, aimDirY);
								int d = stepLength(px, py, balls[ballStates[j]].x, balls[ballStates[j]].y, angle);

								for (int k = 0; k < d; k += 2) {
									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].value >= 0) {
											int bx = balls[o].x;
											int by = balls[o].y;

											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
												if (balls[o].value >= 2 && o == ballStates[j]) {
													targetIdx = ballStates[j];
													pocketIdx = ballLastStates[j];
													j = 50;
												}

												o = 50;
												k = 350;
											}
										}
									}
								}
							}
						}
					}

					// Fallback: each colour on the table becomes the target in turn. The first
					// whose line from the cue ball meets a colour first is replaced by that colour
					// and ends the loop; otherwise the last colour tried stays.
					if (targetIdx == -1) {
						int px = balls[0].x, py = balls[0].y;

						for (int b = 16; b < balls.length; b++) {
							if (balls[b].value >= 0) {
								targetIdx = b;

								angle = angleBetween(px, py, balls[b].x, balls[b].y);
								int d = stepLength(px, py, balls[b].x, balls[b].y, angle);

								for (int k = 0; k < d; k += 2) {
									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].value >= 0) {
											int bx = balls[o].x;
											int by = balls[o].y;

											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
												if (balls[o].value >= 2) {
													targetIdx = o;
													b = 50;
												}

												o = 50;
												k = 350;
											}
										}
									}
								}
							}
						}
					}

					// In this mode ballGroup and the target index stay 14 apart: target 16 gives
					// ballGroup 2. If no ball from index 16 up has value >= 0, targetIdx stays -1
					// and ballGroup becomes -15.
					ballGroup = targetIdx - 14;
				} else {
					// No free choice: the computer's required value maps to index ballGroup + 14.
					targetIdx = ballGroup + 14;
				}
				break;
			}
		}

		// ---- Pick a pocket and the contact point on the target ball ----
		if (pocketIdx != -2) {
			// A pocket is known: the contact point lies 2 * ballRadius behind the target on the
			// side away from the pocket, and aimAngle points from the cue ball to it.
			if (targetIdx != -1 && pocketIdx != -1) {
				angle = angleBetween(pocketAimPoints[pocketIdx][0], pocketAimPoints[pocketIdx][1],
					balls[targetIdx].x, balls[targetIdx].y);
				aimDirX = balls[targetIdx].x + (2 * ballRadius * cos(angle) >> 14);
				aimDirY = balls[targetIdx].y + (2 * ballRadius * sin(angle) >> 14);
				aimAngle = angleBetween(balls[0].x, balls[0].y, aimDirX, aimDirY);
			} else if (targetIdx != -1 && balls[0].value >= 0 && balls[targetIdx].value >= 0) {
				// No pocket yet, so one is chosen from positions alone. When both balls are in the
				// middle band, the side pocket on the far side of the target from the cue ball is
				// used.
				if (balls[0].y < 200 && balls[targetIdx].y < 200 && balls[0].y > 125 && balls[targetIdx].y > 125) {
					if (balls[0].x > balls[targetIdx].x) {
						angle = angleBetween(pocketAimPoints[2][0], pocketAimPoints[2][1], balls[targetIdx].x, balls[targetIdx].y);
						aimDirX = balls[targetIdx].x + (2 * ballRadius * cos(angle) >> 14);
						aimDirY = balls[targetIdx].y + (2 * ballRadius * sin(angle) >> 14);
						aimAngle = angleBetween(balls[0].x, balls[0].y, aimDirX, aimDirY);
						pocketIdx = 2;
					} else {
						angle = angleBetween(pocketAimPoints[3][0], pocketAimPoints[3][1], balls[targetIdx].x, balls[targetIdx].y);
						aimDirX = balls[targetIdx].x + (2 * ballRadius * cos(angle) >> 14);
						aimDirY = balls[targetIdx].y + (2 * ballRadius * sin(angle) >> 14);
						aimAngle = angleBetween(balls[0].x, balls[0].y, aimDirX, aimDirY);
						pocketIdx = 3;
					}
				} else if (balls[0].y > balls[targetIdx].y && balls[0].x > balls[targetIdx].x) {
					// Otherwise the first pocket in pocketAimPoints order that lies beyond the
					// target, away from the cue ball, is used. Here the cue ball is below and
					// right of the target, so a pocket up and to the left is wanted. If none
					// qualifies, aimAngle keeps its old value and pocketIdx stays -1.
					for (int p = 0; p < pocketAimPoints.length; p++) {
						if (balls[targetIdx].y >= pocketAimPoints[p][1] && pocketAimPoints[p][0] <= balls[targetIdx].x) {
							angle = angleBetween(pocketAimPoints[p][0], pocketAimPoints[p][1], balls[targetIdx].x, balls[targetIdx].y);
							aimDirX = balls[targetIdx].x + (2 * ballRadius * cos(angle) >> 14);
							aimDirY = balls[targetIdx].y + (2 * ballRadius * sin(angle) >> 14);
							aimAngle = angleBetween(balls[0].x, balls[0].y, aimDirX, aimDirY);
							pocketIdx = p;
							break;
						}
					}
				} else if (balls[0].y >= balls[targetIdx].y && balls[0].x <= balls[targetIdx].x) {
					// Cue ball below and left of the target: a pocket up and to the right.
					for (int p = 0; p < pocketAimPoints.length; p++) {
						if (balls[targetIdx].y >= pocketAimPoints[p][1] && pocketAimPoints[p][0] >= balls[targetIdx].x) {
							angle = angleBetween(pocketAimPoints[p][0], pocketAimPoints[p][1], balls[targetIdx].x, balls[targetIdx].y);
							aimDirX = balls[targetIdx].x + (2 * ballRadius * cos(angle) >> 14);
							aimDirY = balls[targetIdx].y + (2 * ballRadius * sin(angle) >> 14);
							aimAngle = angleBetween(balls[0].x, balls[0].y, aimDirX, aimDirY);
							pocketIdx = p;
							break;
						}
					}
				} else if (balls[0].y <= balls[targetIdx].y && balls[0].x <= balls[targetIdx].x) {
					// Cue ball above and left of the target: a pocket down and to the right.
					for (int p = 0; p < pocketAimPoints.length; p++) {
						if (balls[targetIdx].y <= pocketAimPoints[p][1] && pocketAimPoints[p][0] >= balls[targetIdx].x) {
							angle = angleBetween(pocketAimPoints[p][0], pocketAimPoints[p][1], balls[targetIdx].x, balls[targetIdx].y);
							aimDirX = balls[targetIdx].x + (2 * ballRadius * cos(angle) >> 14);
							aimDirY = balls[targetIdx].y + (2 * ballRadius * sin(angle) >> 14);
							aimAngle = angleBetween(balls[0].x, balls[0].y, aimDirX, aimDirY);
							pocketIdx = p;
							break;
						}
					}
				} else if (balls[0].y <= balls[targetIdx].y && balls[0].x >= balls[targetIdx].x) {
					// Cue ball above and right of the target: a pocket down and to the left.
					for (int p = 0; p < pocketAimPoints.length; p++) {
						if (balls[targetIdx].y <= pocketAimPoints[p][1] && pocketAimPoints[p][0] <= balls[targetIdx].x) {
							angle = angleBetween(pocketAimPoints[p][0], pocketAimPoints[p][1], balls[targetIdx].x, balls[targetIdx].y);
							aimDirX = balls[targetIdx].x + (2 * ballRadius * cos(angle) >> 14);
							aimDirY = balls[targetIdx].y + (2 * ballRadius * sin(angle) >> 14);
							aimAngle = angleBetween(balls[0].x, balls[0].y, aimDirX, aimDirY);
							pocketIdx = p;
							break;
						}
					}
				}
			}
		}

		// Stored for computeAim() and moveBalls().
		aimTarget = targetIdx;
		aimPocket = pocketIdx;
		aimX = aimDirX;
		aimY = aimDirY;

		// ---- Move the cue ball onto the aim line behind the target ball ----
		if (subState == 5) {
			// Ball in hand for the computer (subState 5): the cue ball goes 18 px beyond the
			// target along angle. When a pocket was chosen above, angle points from that pocket
			// through the target, so this spot lines up pocket, target and cue ball.
			int handX = balls[targetIdx].x + (18 * cos(angle) >> 14);
			int handY = balls[targetIdx].y + (18 * sin(angle) >> 14);

			// The spot must lie on the table (x 74..221, y 18..302) and more than one diameter
			// from every object ball; otherwise handX -1 marks it unusable.
			if (handX >= 74 && handX <= screenWidth - 19 && handY >= 18 && handY <= screenHeight - 18) {
				for (int p = 1; p < balls.length; p++) {
					if (balls[p].value >= 0) {
						int bx = balls[p].x;
						int by = balls[p].y;

						if ((handX - bx) * (handX - bx) + (handY - by) * (handY - by) <= 4 * ballRadius * ballRadius) {
							handX = -1;
							break;
						}
					}
				}
			} else {
				handX = -1;
			}

			// Fallback: the cue ball moves halfway toward its contact point along aimAngle, and is
			// put back if the new spot touches a ball.
			if (handX == -1) {
				int d = stepLength(balls[0].x, balls[0].y, aimDirX, aimDirY, aimAngle);
				int ox = balls[0].x, oy = balls[0].y;
				// A contact point 60 px away moves the cue ball 30 px along aimAngle.
				balls[0].x += (d >> 1) * cos(aimAngle) >> 14;
				balls[0].y += (d >> 1) * sin(aimAngle) >> 14;

				if (!isPositionFree(0)) {
					balls[0].x = ox;
					balls[0].y = oy;
				}
			} else {
				// From the new spot the shot runs opposite to angle, straight at the target and on
				// toward the pocket; angle 30 gives aimAngle 210.
				aimAngle = (angle + 180) % 360;
				balls[0].x = handX;
				balls[0].y = handY;
			}

			// originX and originY are copied from x and y so both pairs agree. The search above
			// reads only x and y.
			balls[0].travelled = 0;
			balls[0].originX = balls[0].x;
			balls[0].originY = balls[0].y;
		}

		computeAim();
	}

	/**
	 * Builds the aiming guide from the cue ball along aimAngle and stores its end point (cueX,
	 * cueY), the ball or cushion met and the two follow-on directions that paintAim() draws. With
	 * the guide setting off, only a fixed 75-px line is kept.
	 */
	private void computeAim() {
		if(midlet.setting[1] == 1) {
			// No line is traced while the cue ball is off the table or moving.
			if((balls[0].value < 0 || balls[0].moving)) return;
			// Results of the previous trace are cleared, so a trace that meets nothing ends with
			// type 0.
			collisionFlag = -1;
			collisionType = 0;

			// Cue ball position is the starting point:
			int cueBallX = balls[0].x;
			int cueBallY = balls[0].y;

			// The trace moves 1 px per pass. step only keeps the loop going and is set to 100 to
			// stop it.
			aimDistance = 1;
			// Scan until a ball or a cushion is hit (step is set to 100 to stop).
			for(int step = -1; step < 0; step--) {
				// Set the current scan point, and figure out if it will
				// collide with the table or with another ball.
				int x = cueBallX + (aimDistance * cos(aimAngle) >> 14);
				int y = cueBallY + (aimDistance * sin(aimAngle) >> 14);

				// Any ball on the table except the cue ball can stop the guide. The test is a
				// centre distance below 2 * ballRadius, the distance at which the cue ball would
				// touch it.
				for(int i = 1; i < balls.length; i++) {
					if(balls[i].value < 0) continue;

					// Current ball position:
					int currentBallX = balls[i].x;
					int currentBallY = balls[i].y;

					if((x - currentBallX) * (x - currentBallX) + (y - currentBallY) * (y - currentBallY) < (2 * ballRadius) * (2 * ballRadius)) {
						collisionType = 1;
						// Normally the contact point and the line of centres come from the trace.
						// While the computer is planning (aimMode 3 or subState 5) and the ball
						// met is its planned target, the stored plan is used instead, so the drawn
						// lines match the planned shot.
						if((aimMode != 3 && subState != 5) || aimTarget != i) {

							targetAngle = angleBetween(x, y, currentBallX, currentBallY);
							aimX = x;
							aimY = y;
							aimTarget = i;
							aimPocket = -1;
						} else {
							// aimPocket -2 (combination) or -1 (no pocket) keeps the stored point.
							// Any other value indexes pocketAimPoints, and the deflection line
							// then runs from the target ball to that pocket.
							if(aimPocket < 0) {
								x = aimX;
								y = aimY;

								targetAngle = angleBetween(x, y, currentBallX, currentBallY);
							} else {
								// With a known pocket, the target line points from the target to
								// that pocket's aim point.
								targetAngle = angleBetween(balls[aimTarget].x, balls[aimTarget].y, pocketAimPoints[aimPocket][0], pocketAimPoints[aimPocket][1]);
								x = aimX;
								y = aimY;
							}
						}

						cueX = x;
						cueY = y;
						targetX = currentBallX;
						targetY = currentBallY;

						// Calculate the line aim angle:
						int angle2 = 0;
						// cueAngle is targetAngle turned back by 180 degrees and then moved toward
						// aimAngle by their difference, capped at 84. aimAngle 90 and targetAngle
						// 100 give a difference of 10 and cueAngle 100 - 180 + 10 = -70, which is
						// wrapped to 290 below.
						if((angle2 = Math.abs(aimAngle - targetAngle)) < 180) {
							// No need to check inverse angle:
							if(angle2 > 84) angle2 = 84;
							if(targetAngle > aimAngle) {
								if(targetAngle > aimAngle) cueAngle = (targetAngle - 180 + angle2) % 360;
							} else cueAngle = (targetAngle + 180 - angle2) % 360;
						} else {
							// Check the inverse angle as well:
							angle2 = 360 - angle2;
							if(angle2 > 84) angle2 = 84;

							// When the two angles straddle 0 the gap is measured the short way
							// round: aimAngle 350 and targetAngle 10 give 20, and cueAngle 10 -
							// 180 + 20 = -150, stored as 210.
							if((targetAngle < 90) && (aimAngle >= 270)) cueAngle = (targetAngle - 180 + angle2) % 360;
							else cueAngle = (targetAngle + 180 - angle2) % 360;
						}

						// Java's % keeps the sign of the dividend, so negative results are wrapped
						// here.
						if(cueAngle < 0) cueAngle = 360 + cueAngle;

						// Setting i and step past their limits ends both loops at the first ball
						// met.
						i = 100;
						step = 100;
					}
				}

				// Did it hit a wall?
				if(collisionType == 0) {
					// Cushions are checked only when no ball was met. x < 74 is the left cushion:
					// y 26..149 and 171..294 are solid and give a reflected line (type 2), and
					// anything else is a pocket mouth (type 3) with no line.
					if(x < 74) {
						cueX = x;
						cueY = y;
						step = 100;
						if((y > 25 && y < 150) || (y > 170 && y < 295)) {
							// Reflection off a vertical cushion: aimAngle 200 becomes 340, and 150
							// becomes 30.
							if(aimAngle > 180) cueAngle = 540 - aimAngle;
							else cueAngle = 180 - aimAngle;
							collisionType = 2;
						} else {
							collisionType = 3;
						}
					} else if(x > screenWidth - 19) {
						cueX = x;
						cueY = y;
						step = 100;

						if((y > 25 && y < 150) || (y > 170 && y < 295)) {
							if(aimAngle < 90) cueAngle = 180 - aimAngle;
							else cueAngle = 540 - aimAngle;
							collisionType = 2;
						} else collisionType = 3;
					}

					// The top and bottom cushions reflect by mirroring the angle, so 300 becomes
					// 60. Only x 82..214 is solid there; outside that range lie the corner mouths.
					if(y < 18) {
						cueX = x;
						cueY = y;
						step = 100;

						if(x > 81 && x < 215) {
							cueAngle = 360 - aimAngle;
							collisionType = 2;
						} else collisionType = 3;
					} else if(y > screenHeight - 18) {
						cueX = x;
						cueY = y;
						step = 100;
						if(x > 81 && x < 215) {
							cueAngle = 360 - aimAngle;
							collisionType = 2;
						} else collisionType = 3;
					}
				}

				// The trace gives up after 320 px and keeps type 0.
				if(collisionType == 0 && aimDistance < 320) aimDistance++;
				else step = 100;
			}
		} else {
			// Make a fixed sized line.
			aimDistance = 75;
			cueX = balls[0].x + (aimDistance * cos(aimAngle) >> 14);
			cueY = balls[0].y + (aimDistance * sin(aimAngle) >> 14);
		}
	}

	// This method checks whether the randomly
	// generated coordinates does not intersect
	// with any existing ball.
	private boolean isPositionFree(int k) {
		// The new checked ball to be added.
		int currentX = balls[k].x;
		int currentY = balls[k].y;

		// Check with all existing balls, and return.
		boolean isFree = true;
		// The cue ball is ignored once potted (value below -1). Ball k itself and balls off the
		// table are skipped.
		for(int i = (balls[0].value < -1) ? 1: 0; i < balls.length; i++) {
			if(balls[i].value < 0 || i == k) continue;

			int ballX = balls[i].x;
			int ballY = balls[i].y;
			// The cheap vertical test skips distant balls before the full squared-distance test
			// against (2 * ballRadius)^2.
			if(Math.abs(currentY - ballY) < 2 * ballRadius) {
				if(((currentX - ballX) * (currentX - ballX) + (currentY - ballY) * (currentY - ballY) < (2 * ballRadius) * (2 * ballRadius))) {
					isFree = false;
					break;
				}
			}
		}
		// True when the ball at k touches no other ball on the table.
		return isFree;
	}

	/**
	 * Scores the player's snooker shot once every ball has stopped. currentBall is the value the
	 * player had to hit, firstHitBall the value hit first and pottedBalls what went down. Legal
	 * pots add to homeScore and fouls to awayScore, and potted colours go back to random free
	 * spots while reds remain or after a foul. The method then keeps the player at the table,
	 * starts a colour choice, or gives the turn to the computer through aimMode 3 and
	 * computeShot().
	 */
	private void resolveTurn() {
		// Check if player need a new shot.
		boolean needsNewShot = true;
		// The first ball hit was the right one.
		if(firstHitBall == currentBall) {
			// A correct type of ball was hit.
			if(pottedCount > 0) {
				// The player made some shots.
				if(currentBall == 1) {
					// On a red, potted reds score for the player and any potted colour is a foul:
					// its value goes to the computer and the colour is put back.
					needsNewShot = false;

					// We're playing on a red, color balls
					// are always forced back on the table.
					for(int i = 0; i < pottedCount; i++) {
						if(pottedBalls[i] != currentBall) {
							// Player potted some balls.
							awayScore += pottedBalls[i];

							// Create a ball.
							balls[pottedBalls[i] + 14].value = pottedBalls[i];
							// A colour of value v lives at index v + 14. reset() and the value
							// restore it to play.
							balls[pottedBalls[i] + 14].reset();

							// k starts at 2 and only grows, so this loop repeats until a random
							// spot inside x 75..218, y 20..299 is free.
							for(int k = 2; k > 1; k++) {
								balls[pottedBalls[i] + 14].x = 75 + Math.abs(r.nextInt() % 144);
								balls[pottedBalls[i] + 14].y = 20 + Math.abs(r.nextInt() % 280);
								if(isPositionFree(pottedBalls[i] + 14)) break;
							}

							needsNewShot = true;
						} else homeScore += pottedBalls[i];
					}

					// Need a new shot?
					if(needsNewShot == false) {
						if(balls[0].value >= 0) {
							// Select a new ball to 
							// be potted:
							currentBall = 2;
							// A clean red earns a colour choice: aimMode 4 runs the pulse and the
							// colour-picking input.
							aimMode = 4;

							optionCount = 0;
							frameCounter = 0;
						}
					} else {
						// A foul shows message 3. shotPower 0 makes subState 6 return to subState
						// 0 afterwards, where the aimMode 3 set at the end of this method lets the
						// computer play.
						subState = 6;
						shotPower = 0;
						frameCounter = 0;
						ballEvent = 3;
					}
				} else {
					needsNewShot = false;

					// Reds are still on the table:
					if(aiEnabled) {
						// A colour shot while reds remain: the right colour scores for the player
						// and anything else for the computer. Every potted colour goes back either
						// way, and reds stay down.
						for(int i = 0; i < pottedCount; i++) {
							if(pottedBalls[i] == currentBall) {
								homeScore += pottedBalls[i];
							} else {
								awayScore += pottedBalls[i];
								needsNewShot = true;
							}

							if(pottedBalls[i] > 1) {
								// Create a new ball.
								// Make a ball with same hit type.
								balls[pottedBalls[i] + 14].value = pottedBalls[i];
								balls[pottedBalls[i] + 14].reset();

								for(int k = 2; k > 1; k++) {
									balls[pottedBalls[i] + 14].x = 75 + Math.abs(r.nextInt() % 144);
									balls[pottedBalls[i] + 14].y = 20 + Math.abs(r.nextInt() % 280);
									if(isPositionFree(pottedBalls[i] + 14)) break;
								}
							}
						}
					} else {
						// Only colors are left:
						if(pottedCount > 1) {
							// Always need a new shot:
							for(int i = 0; i < pottedCount; i++) {
								// Several colours in one shot with no reds left: all of them score
								// for the computer and are put back.
								awayScore += pottedBalls[i];
								balls[pottedBalls[i] + 14].value = pottedBalls[i];
								balls[pottedBalls[i] + 14].reset();

								for(int k = 2; k > 1; k++) {
									balls[pottedBalls[i] + 14].x = 75 + Math.abs(r.nextInt() % 144);
									balls[pottedBalls[i] + 14].y = 20 + Math.abs(r.nextInt() % 280);
									if(isPositionFree(pottedBalls[i] + 14)) break;
								}
							}
							needsNewShot = true;
						} else if(pottedBalls[0] != currentBall) {
							// A wrong color was potted:
							awayScore += pottedBalls[0];
							balls[pottedBalls[0] + 14].value = pottedBalls[0];
							balls[pottedBalls[0] + 14].reset();

							for(int k = 2; k > 1; k++) {
								balls[pottedBalls[0] + 14].x = 75 + Math.abs(r.nextInt() % 144);
								balls[pottedBalls[0] + 14].y = 20 + Math.abs(r.nextInt() % 280);
								if(isPositionFree(pottedBalls[0] + 14)) break;
							}

							// Force this:
							needsNewShot = true;
						} else {
							// The right color was potted, the game ends with the black:
							needsNewShot = false;
							// The right colour with no reds left stays down and scores. Once the
							// last colour, index 21, is down the match ends on the scores.
							homeScore += currentBall;
							if(balls[21].value < -1) {
								if(homeScore >= awayScore) subState = 2;
								else subState = 3;

								frameCounter = 0;
							}
						}
					}

					// Need a new shot?
					if(!needsNewShot) {
						// Next target for the player: value 1 while any red remains, otherwise the
						// first colour still on the table, which also clears aiEnabled.
						currentBall = 0;
						for(int i = 1; i <= 15; i++) {
							if(balls[i].value < 0) continue;
							currentBall = balls[i].value;
							break;
						}

						if(currentBall == 0) {
							for(int i = 16; i <= 21; i++) {
								if(balls[i].value < 0) continue;
								currentBall = balls[i].value;
								break;
							}
							aiEnabled = false;
						}

						// The player shoots again.
						aimMode = 2;
						strokeTicks = 0;
						frameCounter = 0;
						computeAim();
					} else {
						subState = 6;
						shotPower = 0;
						frameCounter = 0;
						ballEvent = 3;
					}
				}
			} else needsNewShot = true;
		} else if(firstHitBall == -1) {
			// No ball was hit:
			if(balls[0].value >= 0) {
				// Missing every ball gives the computer 4 points, as long as the cue ball stayed
				// up.
				awayScore += 4;
				subState = 6;
				shotPower = 0;
				frameCounter = 0;
				ballEvent = 1;
			}
			needsNewShot = true;
		} else {
			// The wrong ball was hit first.
			if(pottedCount > 0) {
				// A wrong type of ball was hit
				// This time too, the player needs
				// a new shot.
				needsNewShot = false;

				// With reds on the table every pot scores for the computer and potted colours go
				// back; a potted red stays down.
				if(aiEnabled) {
					// Reds are still on the table:
					for(int i = 0; i < pottedCount; i++) {
						awayScore += pottedBalls[i];

						// Make a ball with same hit type; a potted red stays down.
						if(pottedBalls[i] > 1) {
							balls[pottedBalls[i] + 14].value = pottedBalls[i];
							balls[pottedBalls[i] + 14].reset();

							for(int k = 2; k > 1; k++) {
								balls[pottedBalls[i] + 14].x = 75 + Math.abs(r.nextInt() % 144);
								balls[pottedBalls[i] + 14].y = 20 + Math.abs(r.nextInt() % 280);
								if(isPositionFree(pottedBalls[i] + 14)) break;
							}
						}

						// Did we hit the ball type of the player?
						if(pottedBalls[i] != currentBall) needsNewShot = true;
					}
				} else {
					// Only colors are left:
					needsNewShot = true;
					for(int i = 0; i < pottedCount; i++) {
						awayScore += pottedBalls[i];

						// Make a ball with same hit type.
						balls[pottedBalls[i] + 14].value = pottedBalls[i];
						balls[pottedBalls[i] + 14].reset();

						for(int k = 2; k > 1; k++) {
							balls[pottedBalls[i] + 14].x = 75 + Math.abs(r.nextInt() % 144);
							balls[pottedBalls[i] + 14].y = 20 + Math.abs(r.nextInt() % 280);
							if(isPositionFree(pottedBalls[i] + 14)) break;
						}
					}
				}

				// Did potted ball belong to opponent?
				if(needsNewShot == true) {
					// We potted 1 ball:
					if(pottedCount == 1) {
						// Message choice: a single pot of the computer's own required value reads
						// as a wrong hit (2); anything else reads as a wrong pot (3).
						if(pottedBalls[0] == ballGroup) {
							ballEvent = 2;
						} else {
							ballEvent = 3;
						}
					} else {
						ballEvent = 3;
					}
				} else ballEvent = 2;
			} else {
				// Player potted nothing:
				awayScore += firstHitBall;
				// Hitting a wrong ball without potting also gives the computer that ball's value,
				// and message 2 follows.
				ballEvent = 2;
			}

			// Handle this event:
			subState = 6;
			shotPower = 0;
			frameCounter = 0;
			needsNewShot = true;
		}

		// A potted cue ball overrides the outcome: it goes back to the shot's start, message 0
		// shows, and shotPower 5 gives the computer ball in hand afterwards.
		if((balls[0].value < -1)) {
			// Player potted the cue ball:
			shotPower = 5;
			subState = 6;

			balls[0].x = centerX;
			balls[0].y = centerY;
			balls[0].value = 0;
			balls[0].reset();

			firstHitBall = 100;
			frameCounter = 0;
			ballEvent = 0;

			// If every ball from index 1 up is off the table (value below -1), the match ends on
			// the scores instead.
			for(int i = 1; i < balls.length; i++) {
				if(balls[i].value >= -1) break;
				if(i == balls.length - 1) {
					if(homeScore >= awayScore) subState = 2;
					else subState = 3;
					needsNewShot = false;
				}
			}
		}

		// Which ball is next:
		ballGroup = 0;

		// First, try with red balls:
		for(int i = 1; i <= 15; i++) {
			// ballGroup, the computer's next value, is 1 while any red remains, otherwise the
			// first colour left.
			if(balls[i].value < 0) continue;

			ballGroup = balls[i].value;
			break;
		}

		// Check color balls:
		if(ballGroup == 0) {
			for(int i = 16; i <= 21; i++) {
				if(balls[i].value < 0) continue;

				ballGroup = balls[i].value;
				break;
			}

			// No reds left; the colour owed for the last red still counts as one.
			if(aimMode != 4) aiEnabled = false;
		}

		// Set a new shot establish routine,
		// if needed.
		if(needsNewShot) {
			// The computer plays next. aimMode 3 takes effect once subState is 0, and the plan is
			// computed now unless the cue ball is off the table.
			aimMode = 3;
			frameCounter = 0;
			strokeTicks = 0;
			if(balls[0].value >= 0) {
				// Calculate shot lines:
				computeShot();
			}
		}
	}

	/**
	 * Counterpart of resolveTurn() for the computer's shot: ballGroup is the value it had to hit,
	 * its pots go to awayScore and its fouls to homeScore, and the player takes the next turn with
	 * aimMode 2. ballEvent starts at -1 and becomes 0 if the cue ball went down; later branches
	 * test it so that the cue-ball message is not replaced.
	 */
	private void resolveTurnAlternate() {
		ballEvent = -1;

		// shotPower 4 gives the player ball in hand after the message.
		if(balls[0].value < -1) {
			// Player potted the cue ball:
			shotPower = 4;
			subState = 6;

			balls[0].x = centerX;
			balls[0].y = centerY;
			balls[0].value = 0;
			balls[0].reset();

			computeAim();
			frameCounter = 0;
			ballEvent = 0;
		}

		// Check if player need a new shot.
		boolean needsNewShot = false;
		if(firstHitBall == ballGroup) {
			// A correct type of ball was hit.
			if(pottedCount > 0) {
				// The player made some shots.
				if(ballGroup == 1) {
					// We're playing on a red, color balls
					// are always forced back on the table.
					for(int i = 0; i < pottedCount; i++) {
						if(pottedBalls[i] != ballGroup) {
							// Player potted some balls.
							homeScore += pottedBalls[i];

							// Create a ball.
							balls[pottedBalls[i] + 14].value = pottedBalls[i];
							balls[pottedBalls[i] + 14].reset();

							for(int k = 2; k > 1; k++) {
								balls[pottedBalls[i] + 14].x = 75 + Math.abs(r.nextInt() % 144);
								balls[pottedBalls[i] + 14].y = 20 + Math.abs(r.nextInt() % 280);
								if(isPositionFree(pottedBalls[i] + 14)) break;
							}

							needsNewShot = true;
						} else awayScore += pottedBalls[i];
					}

					// Need a new shot?
					if(needsNewShot == false) {
						// Select a new ball to be potted:
						ballGroup = 2;
						// After a clean red the computer goes straight on to colour value 2 and
						// plans at once; it gets no choice screen.
						aimMode = 3;

						frameCounter = 0;
						strokeTicks = 0;
						if(balls[0].value >= 0) {
							// Calculate shot lines:
							computeShot();
						}
					} else if(ballEvent != 0) {
						// A foul message is shown unless the cue-ball message already is.
						subState = 6;
						shotPower = 0;
						frameCounter = 0;
						ballEvent = 3;
					}
				} else {
					needsNewShot = false;

					// Reds are still on the table:
					if(aiEnabled) {
						for(int i = 0; i < pottedCount; i++) {
							if(pottedBalls[i] == ballGroup) {
								awayScore += pottedBalls[i];
							} else {
								homeScore += pottedBalls[i];
								needsNewShot = true;
							}

							if(pottedBalls[i] > 1) {
								// Create a new ball.
								// Make a ball with same hit type.
								balls[pottedBalls[i] + 14].value = pottedBalls[i];
								balls[pottedBalls[i] + 14].reset();

								for(int k = 2; k > 1; k++) {
									balls[pottedBalls[i] + 14].x = 75 + Math.abs(r.nextInt() % 144);
									balls[pottedBalls[i] + 14].y = 20 + Math.abs(r.nextInt() % 280);
									if(isPositionFree(pottedBalls[i] + 14)) break;
								}
							}
						}
					} else {
						// Only colors are left:
						if(pottedCount > 1) {
							// Always need a new shot:
							for(int i = 0; i < pottedCount; i++) {
								// Create a ball.
								balls[pottedBalls[i] + 14].value = pottedBalls[i];
								balls[pottedBalls[i] + 14].reset();

								for(int k = 2; k > 1; k++) {
									balls[pottedBalls[i] + 14].x = 75 + Math.abs(r.nextInt() % 144);
									balls[pottedBalls[i] + 14].y = 20 + Math.abs(r.nextInt() % 280);
									if(isPositionFree(pottedBalls[i] + 14)) break;
								}
								homeScore += pottedBalls[i];
							}
							needsNewShot = true;
						} else if(pottedBalls[0] != ballGroup) {
							// A wrong color was potted:
							homeScore += pottedBalls[0];
							balls[pottedBalls[0] + 14].value = pottedBalls[0];
							balls[pottedBalls[0] + 14].reset();

							for(int k = 2; k > 1; k++) {
								balls[pottedBalls[0] + 14].x = 75 + Math.abs(r.nextInt() % 144);
								balls[pottedBalls[0] + 14].y = 20 + Math.abs(r.nextInt() % 280);
								if(isPositionFree(pottedBalls[0] + 14)) break;
							}

							// Force this:
							needsNewShot = true;
						} else {
							// The right color was potted, the game ends with the black:
							needsNewShot = false;
							// Last colour down with no reds left: the match ends on the scores,
							// judged from the computer's side.
							awayScore += ballGroup;
							if(balls[21].value < -1) {
								if(awayScore >= homeScore) subState = 3;
								else subState = 2;
								frameCounter = 0;
							}
						}
					}

					// Need a new shot?
					if(!needsNewShot) {
						ballGroup = 0;
						for(int i = 1; i <= 15; i++) {
							if(balls[i].value < 0) continue;
							ballGroup = balls[i].value;
							break;
						}

						if(ballGroup == 0) {
							for(int i = 16; i <= 21; i++) {
								if(balls[i].value < 0) continue;
								ballGroup = balls[i].value;
								break;
							}

							aiEnabled = false;
						}

						// Select a new ball to be potted:
						aimMode = 3;
						frameCounter = 0;
						strokeTicks = 0;
						if(balls[0].value >= 0) {
							// Calculate shot lines:
							computeShot();
						}
					} else if(ballEvent != 0) {
						subState = 6;
						shotPower = 0;
						frameCounter = 0;
						ballEvent = 3;
						needsNewShot = true;
					}
				}
			} else needsNewShot = true;
		} else if(firstHitBall == -1) {
			// No ball was hit:
			if(ballEvent != 0) {
				// A complete miss by the computer gives the player 4 points, as long as the cue
				// ball stayed up.
				homeScore += 4;
				subState = 6;
				shotPower = 0;
				frameCounter = 0;
				ballEvent = 1;
			}
			needsNewShot = true;
		} else {
			if(pottedCount > 0) {
				// A wrong type of ball was hit
				// This time too, the player needs
				// a new shot.
				needsNewShot = false;

				if(aiEnabled) {
					// Reds are still on the table:
					for(int i = 0; i < pottedCount; i++) {
						homeScore += pottedBalls[i];

						// Make a ball with same hit type; a potted red stays down.
						if(pottedBalls[i] > 1) {
							balls[pottedBalls[i] + 14].value = pottedBalls[i];
							balls[pottedBalls[i] + 14].reset();

							for(int k = 2; k > 1; k++) {
								balls[pottedBalls[i] + 14].x = 75 + Math.abs(r.nextInt() % 144);
								balls[pottedBalls[i] + 14].y = 20 + Math.abs(r.nextInt() % 280);
								if(isPositionFree(pottedBalls[i] + 14)) break;
							}
						}

						// Did we hit the ball type of the player?
						if(pottedBalls[i] != ballGroup) needsNewShot = true;
					}
				} else {
					// Only colors are left:
					needsNewShot = true;
					for(int i = 0; i < pottedCount; i++) {
						homeScore += pottedBalls[i];

						// Make a ball with same hit type.
						balls[pottedBalls[i] + 14].value = pottedBalls[i];
						balls[pottedBalls[i] + 14].reset();

						for(int k = 2; k > 1; k++) {
							balls[pottedBalls[i] + 14].x = 75 + Math.abs(r.nextInt() % 144);
							balls[pottedBalls[i] + 14].y = 20 + Math.abs(r.nextInt() % 280);
							if(isPositionFree(pottedBalls[i] + 14)) break;
						}
					}
				}

				// Did potted ball belong to opponent?
				if(ballEvent != 0) {
					// The message depends on what was potted, unless the cue-ball message is
					// already showing.
					if(needsNewShot == true) {
						// We potted 1 ball:
						if(pottedCount == 1) {
							if(pottedBalls[0] == ballGroup) {
								ballEvent = 2;
							} else {
								ballEvent = 3;
							}
						} else {
							ballEvent = 3;
						}
					} else {
						ballEvent = 2;
						frameCounter = 0;
					}

					// Handle this event:
					subState = 6;
					shotPower = 0;
					frameCounter = 0;
				}
			} else {
				// Player potted nothing:
				homeScore += firstHitBall;
				// The player also receives the wrongly hit ball's value.
				if(ballEvent != 0) {
					ballEvent = 2;
					subState = 6;
					shotPower = 0;
					frameCounter = 0;
				}
			}
			needsNewShot = true;
		}

		// Which ball is next:
		currentBall = 0;

		// First, try with red balls:
		for(int i = 1; i <= 15; i++) {
			// currentBall, the player's next value: 1 while any red remains, otherwise the first
			// colour left.
			if(balls[i].value < 0) continue;
			currentBall = balls[i].value;
			break;
		}

		// Check color balls:
		if(currentBall == 0) {
			for(int i = 16; i <= 21; i++) {
				if(balls[i].value < 0) continue;

				currentBall = balls[i].value;
				break;
			}
			// Playing on after the last red, the computer still owes a colour.
			if(needsNewShot || ballEvent != -1) aiEnabled = false;
		}

		// Set a new shot establish routine,
		// if needed.
		if(needsNewShot) {
			// Player's turn: aimMode 2 starts aiming once subState is 0 again.
			frameCounter = 0;
			strokeTicks = 0;

			aimMode = 2;
			computeAim();
		}
	}

	/**
	 * Advances every ball by one frame: friction, movement with a contact look-ahead, the guide
	 * snap, pairwise collisions, cushions and finally leftover travel. Positions are always
	 * recomputed as origin plus travelled along heading, so every collision or bounce resets
	 * origin and heading instead of piling up rounded steps.
	 */
	private void moveBalls() {

		// Friction: speed drops by 1 every 6 frames above 9 and every 10 frames from 9 down to 2,
		// and a ball at speed 1 stops after 24 frames. A ball struck at speed 12 spends about 6
		// frames each at 12, 11 and 10 before the slower rate starts.
		for (int i = 0; i < balls.length; i++) {
			if (balls[i].value >= 0) {
				if (balls[i].moving) {
					balls[i].frictionFrame++;
					if (balls[i].speed == 1) {
						if (balls[i].frictionFrame % 24 != 0)
							continue;
						balls[i].speed--;
						balls[i].moving = false;
						balls[i].speed = 0;
					} else if (balls[i].speed > 9) {
						if (balls[i].frictionFrame % 6 != 0)
							continue;
						balls[i].speed--;
					} else {
						if (balls[i].frictionFrame % 10 != 0)
							continue;
						balls[i].speed--;
						if (balls[i].speed <= 0) {
							balls[i].moving = false;
							balls[i].speed = 0;
						}
					}
					// The counter restarts only after a decrement; frames skipped by continue keep
					// counting up.
					balls[i].frictionFrame = 0;
				}
			}
		}
		int wrappedGap;
		for (int i = 0; i < balls.length; i++) {
			if (balls[i].value >= 0) {
				int smallestGap = 100;
				boolean collision = false;
				if (balls[i].moving) {
					// rollFrame cycles 0..2 and picks the frame of the ball image while it moves.
					balls[i].rollFrame++;
					balls[i].rollFrame %= 3;
					// Look-ahead: where the ball would be after this frame's full move.
					int distance = balls[i].travelled + balls[i].speed;
					int tempX = balls[i].originX
							+ ((distance * cos(balls[i].heading)) >> 14);
					int tempY = balls[i].originY
							+ ((distance * sin(balls[i].heading)) >> 14);
					for (int k2 = 0; k2 < balls.length; k2++) {
						if (k2 == i)
							continue;
						if (balls[k2].value < 0)
							continue;
						int b1X = balls[k2].x;
						int b1Y = balls[k2].y;
						// Contact test against each other ball on the table: d^2 - 2r <= 4r^2, so
						// up to about 10.5 px with radius 5. The closest ball found limits the
						// move.
						if (((tempX - b1X) * (tempX - b1X))
								+ ((tempY - b1Y) * (tempY - b1Y))
								- (ballRadius << 1) <= 2 * ballRadius
								* (2 * ballRadius)) {

							// gap is how far the ball can still go before touching: its current
							// centre distance minus one diameter. Balls 14 px apart give 4.
							int gap = Math.abs(isqrt(((balls[i].x - b1X) * (balls[i].x - b1X))
									+ ((balls[i].y - b1Y) * (balls[i].y - b1Y)))
									- 2 * ballRadius);
							if (gap < smallestGap) {
								smallestGap = gap;
								collision = true;
							}
						}
					}
					if (collision) {
						// The unused part of this frame's move is kept for the final pass, but
						// only when it is more than 3 px.
						if (balls[i].speed - smallestGap > 3) {
							ballDistances[i] = (balls[i].speed - smallestGap);
						}
						// The ball moves only up to contact; the collision pass below resolves it.
						balls[i].travelled += smallestGap;
						balls[i].x = balls[i].originX
								+ ((balls[i].travelled * cos(balls[i].heading)) >> 14);
						balls[i].y = balls[i].originY
								+ ((balls[i].travelled * sin(balls[i].heading)) >> 14);

					} else {
						balls[i].travelled += balls[i].speed;
						balls[i].x = balls[i].originX
								+ ((balls[i].travelled * cos(balls[i].heading)) >> 14);
						balls[i].y = balls[i].originY
								+ ((balls[i].travelled * sin(balls[i].heading)) >> 14);
					}
				}
			}
		}
		// cue ball overshot the aim distance before hitting anything: restart it from the cue position
		if ((midlet.setting[1] == 1)&&(firstHitBall == -1) && (collisionFlag == -1)
				&& (collisionType == 1)) {
			// Guide snap: with the guide on and ending on a ball, once the cue ball has gone more
			// than 2 px past the guide length without touching anything, it is placed at the
			// guide's contact point and its excess distance is carried over. The shot then meets
			// the ball where the guide showed.
			if (balls[0].travelled - 2 > aimDistance) {
				balls[0].x = cueX;
				balls[0].y = cueY;
				ballDistances[0] = balls[0].travelled - aimDistance > 3 ? balls[0].travelled
						- aimDistance
						: 0;
				balls[0].originX = balls[0].x;
				balls[0].originY = balls[0].y;
				balls[0].travelled = 0;
				// collisionFlag 0 allows the snap only once per shot.
				collisionFlag = 0;
			}
		}
		// Pairwise collision pass for every pair in contact, using the same widened test. The cue
		// ball is index 0, so every pair involving it has i == 0.
		for (int i = 0; i < balls.length; i++) {
			if ((balls[i].value >= 0)) {
				int x1 = (balls[i].x);
				int y1 = (balls[i].y);
				for (int j = i + 1; j < balls.length; j++) {
					if ((balls[j].value < 0))
						continue;
					int b1X = (balls[j].x);
					int b1Y = (balls[j].y);
					if (((x1 - b1X) * (x1 - b1X)) + ((y1 - b1Y) * (y1 - b1Y))
							- (ballRadius << 1) <= 2 * ballRadius * (2 * ballRadius)) {
						collisionFlag = 0;
						int headingGap;
						// The first contact involving the cue ball records the other ball's value.
						if ((firstHitBall == -1) && (i == 0)) {
							// Records the value of the first ball the cue ball touches.
							firstHitBall = balls[j].value;
							if ((midlet.setting[1] == 1)&&(aimTarget == j)) {
								// With an aim target set, the line of centres is swapped for the
								// planned line: target to pocket, or towards (aimX, aimY). Pocket
								// codes -1 and -2 are not rows of pocketAimPoints.
								if (aimMode == 1 && aimPocket != -1
										&& aimPocket != -2) {
									x1 = balls[aimTarget].x;
									y1 = balls[aimTarget].y;
									b1X = pocketAimPoints[aimPocket][0];
									b1Y = pocketAimPoints[aimPocket][1];
								} else {
									x1 = aimX;
									y1 = aimY;
								}
								aimTarget = -1;
							}
						}
						// The faster ball (either one when equal) pushes the other along the line
						// of centres from the faster to the slower, and is itself deflected by the
						// same capped rule that computeAim() uses.
						if (balls[i].speed >= balls[j].speed) {
							// With i at (100, 100) and j at (110, 100), j's heading becomes 0.
							balls[j].heading = angleBetween(x1, y1, b1X, b1Y);
							headingGap = Math.abs(balls[i].heading
									- balls[j].heading);
							if (headingGap < 180) {
								if (headingGap > 84)
									headingGap = 84;
								if (balls[j].heading > balls[i].heading) {
									if (balls[j].heading > balls[i].heading)
										balls[i].heading = (balls[j].heading
												- 180 + headingGap) % 360;
								} else {
									balls[i].heading = (balls[j].heading
											+ 180 - headingGap) % 360;
								}
							} else {
								wrappedGap = 360 - headingGap;
								if (wrappedGap > 84)
									wrappedGap = 84;
								if (balls[j].heading < 90
										&& balls[i].heading >= 270) {
									balls[i].heading = (balls[j].heading
											- 180 + wrappedGap) % 360;
								} else {
									balls[i].heading = (balls[j].heading
											+ 180 - wrappedGap) % 360;
								}
							}
							if (balls[i].heading < 0)
								balls[i].heading = 360 + balls[i].heading;
						} else {
							if (balls[j].speed > balls[i].speed) {
								balls[i].heading = angleBetween(b1X, b1Y, x1, y1);
								headingGap = Math.abs(balls[i].heading
										- balls[j].heading);
								if (headingGap < 180) {
									if (headingGap > 84)
										headingGap = 84;
									if (balls[i].heading > balls[j].heading) {
										if (balls[i].heading > balls[j].heading)
											balls[j].heading = (balls[i].heading
													- 180 + headingGap) % 360;
									} else {
										balls[j].heading = (balls[i].heading
												+ 180 - headingGap) % 360;
									}
								} else {
									wrappedGap = 360 - headingGap;
									if (wrappedGap > 84)
										wrappedGap = 84;
									if (balls[i].heading < 90
											&& balls[j].heading >= 270) {
										balls[j].heading = (balls[i].heading
												- 180 + wrappedGap) % 360;
									} else {
										balls[j].heading = (balls[i].heading
												+ 180 - wrappedGap) % 360;
									}
								}
								if (balls[j].heading < 0)
									balls[j].heading = 360 + balls[j].heading;
							}
						}
						// Headings within 5 degrees of opposite count as head-on. A stationary
						// ball takes the mover's speed and the mover keeps 1, since s - (s - 1) is
						// 1.
						if (Math.abs(Math.abs(balls[i].heading
								- balls[j].heading) - 180) < 5) {
							if (balls[i].speed <= 0) {
								balls[i].speed = balls[j].speed;
								balls[j].speed = balls[j].speed - (balls[j].speed - 1);
							} else if (balls[j].speed <= 0) {
								balls[j].speed = balls[i].speed;
								balls[i].speed = balls[i].speed - (balls[i].speed - 1);
							} else {
								// Both moving head-on: above speed 4 the faster ball loses 3 and
								// the other gets the faster speed minus 2; at 3 or 4 both get that
								// speed minus 2; otherwise both get it minus 1.
								if (balls[i].speed > balls[j].speed) {
									if (balls[i].speed > 4) {
										balls[j].speed = balls[i].speed - 2;
										balls[i].speed = balls[i].speed - 3;
									} else if (balls[i].speed > 2) {
										balls[j].speed = balls[i].speed - 2;
										balls[i].speed = balls[i].speed - 2;
									} else {
										balls[j].speed = balls[i].speed - 1;
										balls[i].speed = balls[i].speed - 1;
									}
								} else if (balls[j].speed > balls[i].speed) {
									if (balls[j].speed > 4) {
										balls[i].speed = balls[j].speed - 2;
										balls[j].speed = balls[j].speed - 3;
									} else if (balls[j].speed > 2) {
										balls[i].speed = balls[j].speed - 2;
										balls[j].speed = balls[j].speed - 2;
									} else {
										balls[i].speed = balls[j].speed - 1;
										balls[j].speed = balls[j].speed - 1;
									}
								}
							}
						} else if (balls[i].speed > balls[j].speed) {
							// A glancing contact splits speed the same way: speed 10 against a
							// ball at rest leaves 7 for the striker and 8 for the struck ball.
							if (balls[i].speed > 4) {
								balls[j].speed = balls[i].speed - 2;
								balls[i].speed = balls[i].speed - 3;
							} else if (balls[i].speed > 2) {
								balls[j].speed = balls[i].speed - 2;
								balls[i].speed = balls[i].speed - 2;
							} else {
								if (balls[i].speed == 1) {
									balls[j].speed = 1;
									// A frictionFrame of 18 makes the speed-1 ball stop 6 frames
									// later, at the 24-frame mark.
									balls[j].frictionFrame = balls[j].frictionFrame < 10 ? 18
											: balls[j].frictionFrame;
									balls[i].speed = 0;
								} else {
									balls[j].speed = balls[i].speed - 1;
									balls[i].speed = balls[i].speed - 1;
								}
							}
						} else if (balls[j].speed > balls[i].speed) {
							if (balls[j].speed > 4) {
								balls[i].speed = balls[j].speed - 2;
								balls[j].speed = balls[j].speed - 3;
							} else if (balls[j].speed > 2) {
								balls[i].speed = balls[j].speed - 2;
								balls[j].speed = balls[j].speed - 2;
							} else {
								if (balls[j].speed == 1) {
									balls[i].speed = 1;
									balls[i].frictionFrame = balls[i].frictionFrame < 10 ? 18
											: balls[i].frictionFrame;
									balls[j].speed = 0;
								} else {
									balls[i].speed = balls[j].speed - 1;
									balls[j].speed = balls[j].speed - 1;
								}
							}
						}
						// Both balls restart their straight-line motion from their current spots.
						balls[j].originX = balls[j].x;
						balls[j].originY = balls[j].y;
						balls[j].travelled = 0;
						// Speed 1 keeps its frictionFrame so the preset 18 survives.
						if (balls[j].speed > 1)
							balls[j].frictionFrame = 0;
						balls[j].moving = balls[j].speed > 0;
						balls[i].originX = balls[i].x;
						balls[i].originY = balls[i].y;
						balls[i].travelled = 0;
						if (balls[i].speed > 1)
							balls[i].frictionFrame = 0;
						balls[i].moving = balls[i].speed > 0;
					}
				}
			}
		}

		for (int i = 0; i < balls.length; i++) {
			if ((balls[i].value >= 0)) {
				// 0: no cushion, 1: ball went past the cushion, 2: ball lies exactly on it
				int bounce = 0;
				// The y ranges leave out 151..169, the side pocket mouths. The x range 81..215
				// leaves the corner mouths open.
				if ((balls[i].x <= 74)
						&& (((balls[i].y >= 25) && (balls[i].y <= 150))
								|| ((balls[i].y >= 170) && (balls[i].y <= 295)))) {
					if (balls[i].x == 74)
						bounce = 2;
					else
						bounce = 1;
					// The ball is put 1 px inside the cushion so the same test does not catch it
					// on the next frame, and its heading is mirrored as in computeAim().
					balls[i].x = 75;
					if (balls[i].heading > 180)
						balls[i].heading = 540 - balls[i].heading;
					else
						balls[i].heading = 180 - balls[i].heading;
				}
				if ((balls[i].x >= (screenWidth - 19))
						&& (((balls[i].y >= 25) && (balls[i].y <= 150))
								|| ((balls[i].y >= 170) && (balls[i].y <= 295)))) {
					if (balls[i].x == (screenWidth - 19))
						bounce = 2;
					else
						bounce = 1;
					balls[i].x = screenWidth - 20;
					if (balls[i].heading < 90)
						balls[i].heading = 180 - balls[i].heading;
					else
						balls[i].heading = 540 - balls[i].heading;
				}
				if (balls[i].y <= 18
						&& (balls[i].x >= 81 && balls[i].x <= 215)) {
					if (balls[i].y == 18)
						bounce = 2;
					else
						bounce = 1;
					balls[i].y = 19;
					balls[i].heading = 360 - balls[i].heading;
				}
				if (balls[i].y >= (screenHeight - 18)
						&& (balls[i].x >= 81 && balls[i].x <= 215)) {
					if (balls[i].y == (screenHeight - 18))
						bounce = 2;
					else
						bounce = 1;
					balls[i].y = screenHeight - 19;
					balls[i].heading = 360 - balls[i].heading;
				}
				// A bounce restarts motion from the cushion. Passing the cushion costs 0 or 1
				// speed at random; lying exactly on it costs nothing.
				if (bounce > 0) {
					balls[i].originX = balls[i].x;
					balls[i].originY = balls[i].y;
					balls[i].travelled = 0;
					if (bounce == 1) {
						balls[i].speed -= Math.abs(r.nextInt() % 2);
					}
					if (balls[i].speed <= 0)
						balls[i].moving = false;
					// A cushion touch by the cue ball drops the planned target, so the collision
					// pass no longer substitutes the planned line.
					if (i == 0) {
						aimTarget = -1;
					}
				}
			}
		}

		// Leftover travel: each ball with some left moves it now, again stopping at contact if a
		// ball is closer than the leftover.
		for (int i = 0; i < ballDistances.length; i++) {
			if ((ballDistances[i] > 0) && (balls[i].value >= 0)) {
				int smallestGap = 100;
				boolean collision = false;
				if (balls[i].moving) {
					int distance = balls[i].travelled + ballDistances[i];
					int tempX = balls[i].originX
							+ ((distance * cos(balls[i].heading)) >> 14);
					int tempY = balls[i].originY
							+ ((distance * sin(balls[i].heading)) >> 14);
					for (int k2 = 0; k2 < balls.length; k2++) {
						if (k2 == i)
							continue;
						if (balls[k2].value < 0)
							continue;
						int b1X = balls[k2].x;
						int b1Y = balls[k2].y;
						int gap;
						// This test uses the plain contact distance without the widened margin,
						// and gap must be both the smallest so far and shorter than the leftover.
						if (((gap = ((tempX - b1X) * (tempX - b1X))
								+ ((tempY - b1Y) * (tempY - b1Y))) <= 2 * ballRadius
								* (2 * ballRadius))
								&& ((gap = Math.abs(isqrt(((balls[i].x - b1X) * (balls[i].x - b1X))
										+ ((balls[i].y - b1Y) * (balls[i].y - b1Y)))
										- (ballRadius << 1))) < smallestGap)
								&& (gap < ballDistances[i])) {
							smallestGap = gap;
							collision = true;
						}
					}
					if (collision) {

						balls[i].travelled += smallestGap;
						balls[i].x = balls[i].originX
								+ ((balls[i].travelled * cos(balls[i].heading)) >> 14);
						balls[i].y = balls[i].originY
								+ ((balls[i].travelled * sin(balls[i].heading)) >> 14);

					} else {
						balls[i].travelled += ballDistances[i];
						balls[i].x = balls[i].originX
								+ ((balls[i].travelled * cos(balls[i].heading)) >> 14);
						balls[i].y = balls[i].originY
								+ ((balls[i].travelled * sin(balls[i].heading)) >> 14);
					}
				}
			}
			// Cleared for every ball, used or not.
			ballDistances[i] = 0;
		}
	}

    /**
     * 8-ball: once the player's group is cleared, currentBall becomes 3 and the target is the
     * final ball, whichever side potted the last one.
     */
    private void targetFinalBall() {
        // remaining holds the first group ball still on the table, or 0 if none is left.
        int remaining = 0;
        if (currentBall > 0 && currentBall < 3) {
            for (int ballIndex = (currentBall - 1) * 7 + 1; ballIndex
                    <= (currentBall - 1) * 7 + 1 + 6; ballIndex++) {
                if (balls[ballIndex].value >= 0) {
                    remaining = ballIndex;
                    break;
                }
            }
            if (remaining == 0) {
                currentBall = 3;
            }
        }
    }

    // Central method of engine
    public final void run() {
        Thread current = Thread.currentThread();
        // The loop runs only while thread refers to this thread. Replacing that field ends it
        // after the current frame.
        while (current == thread) {
            frameStartMillis = System.currentTimeMillis();
            try {
                // A new ad load starts every 500 frames.
                adTicks++;
                if (adTicks % 500 == 0) {
                    loadAds();
                }
                // Game logic runs only when the canvas width matches the 240-px play area;
                // otherwise the frame only paints the rotation notice.
                if (getWidth() == screenWidth) {
                    switch (screenState) {
                        case 0:
                            // Menu input is handled before the page update, so a slide it starts
                            // begins in this frame.
                            if (command != 0) {
                                handleCommand();
                            }
                            switch (subState) {
                                case 0:
                                    // Splash: the logo shows for 30 frames, the splash image is
                                    // loaded at frame 30, and after frame 70 the main menu loads
                                    // and an ad is requested.
                                    frameCounter++;
                                    if (frameCounter == 30) {
                                        try {
                                            // The break ends the subState switch for this frame.
                                            // If the image cannot be loaded, logoImage keeps its
                                            // previous value and the splash continues.
                                            logoImage = Image.createImage("/res/splash.png");
                                            break;
                                        } catch (Exception e) {
                                            break;
                                        }
                                    }
                                    if (frameCounter > 70) {
                                        subState = 1;
                                        loadScreen();
                                        loadAds();
                                    }
                                    break;
                                case 1:
                                    // A slide lasts 8 frames of 20 px each; after that
                                    // arrowSelection and frameCounter reset and new input is
                                    // accepted.
                                    if (arrowSelection > 0) {
                                        if (arrowSelection == 1) {
                                            frameCounter++;
                                            if (frameCounter <= 8) {
                                                scrollX -= 20;
                                                // Menu pages are 160 pixels wide, and a scroll is 8
                                                // frames of 20 pixels. Scrolling past the last page
                                                // jumps scrollX back so the pages wrap. The wrap tests
                                                // use equality, so scrollX must only ever change in
                                                // steps of 20.
                                                if (scrollX == (screenWidth >> 1) - (optionCount + 1) * 160) {
                                                    scrollX = (screenWidth >> 1) - 160;
                                                }
                                            } else {
                                                arrowSelection = 0;
                                                frameCounter = 0;
                                            }
                                        } else if (arrowSelection == 2) {
                                            frameCounter++;
                                            if (frameCounter <= 8) {
                                                scrollX += 20;
                                                if (scrollX == 160) {
                                                    scrollX = -((optionCount - 1) * 160);
                                                }
                                            } else {
                                                arrowSelection = 0;
                                                frameCounter = 0;
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    // The options page slides the same way, over its two pages.
                                    if (arrowSelection > 0) {
                                        if (arrowSelection == 1) {
                                            frameCounter++;
                                            if (frameCounter <= 8) {
                                                scrollX -= 20;
                                                if (scrollX == (screenWidth >> 1) - (optionCount + 1) * 160) {
                                                    scrollX = (screenWidth >> 1) - 160;
                                                }
                                            } else {
                                                arrowSelection = 0;
                                                frameCounter = 0;
                                            }
                                        } else if (arrowSelection == 2) {
                                            frameCounter++;
                                            if (frameCounter <= 8) {
                                                scrollX += 20;
                                                if (scrollX == 160) {
                                                    scrollX = -((optionCount - 1) * 160);
                                                }
                                            } else {
                                                arrowSelection = 0;
                                                frameCounter = 0;
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // Game menu: 6 or 5 starts the highlighted game type, 7 returns to the
                        // main menu, and 1 and 2 move the cursor with wrap. command is cleared
                        // after any code.
                        case 1:
                            if (command != 0) {
                                SnookerCanvas canvas = this;
                                if (command == 6) {
                                    canvas.subState = 0;
                                    // The cursor row becomes menuMode before loadScreen() builds
                                    // the rack.
                                    canvas.menuMode = canvas.menuCursor;
                                    canvas.screenState = 2;
                                    canvas.loadScreen();
                                } else if (canvas.command == 7) {
                                    canvas.subState = 1;
                                    canvas.screenState = 0;
                                    canvas.loadScreen();
                                } else if (canvas.command == 1) {
                                    // Adding optionCount before the modulo keeps the cursor
                                    // non-negative: cursor 0 with 3 pages becomes 2. optionCount must be
                                    // above zero here, or the modulo throws.
                                    canvas.menuCursor = (byte) ((canvas.menuCursor - 1 + canvas.optionCount) % canvas.optionCount);
                                } else if (canvas.command == 2) {
                                    canvas.menuCursor = (byte) ((canvas.menuCursor + 1) % canvas.optionCount);
                                } else if (canvas.command == 5) {
                                    canvas.subState = 0;
                                    canvas.menuMode = canvas.menuCursor;
                                    canvas.screenState = 2;
                                    canvas.loadScreen();
                                }
                                canvas.command = 0;
                            }
                            break;
                        case 2:
                            if (command != 0) {
                                SnookerCanvas canvas = this;
                                // 7 pauses the table by switching to screenState 3.
                                if (command == 7) {
                                    if (canvas.screenState == 2) {
                                        canvas.screenState = 3;
                                    }
                                    canvas.command = 0;
                                } else {
                                    // Table input, by subState. Movement keys leave command set so
                                    // that they repeat every frame while held; keyReleased()
                                    // clears it.
                                    commandSwitch: switch (canvas.subState) {
                                        case 0:
                                            switch (canvas.aimMode) {
                                                case 2:
                                                    // While aiming, left and right turn the aim by 1
                                                    // degree per frame.
                                                    if (canvas.strokeTicks <= 360) {
                                                        if (canvas.command == 3) {
                                                            canvas.aimAngle = (canvas.aimAngle + 359) % 360;
                                                            // When holdTicks is above 10, each frame turns the
                                                            // cue by 2 degrees instead of 1.
                                                            if (canvas.holdTicks > 10) {
                                                                canvas.aimAngle = (canvas.aimAngle + 359) % 360;
                                                            }
                                                            canvas.computeAim();
                                                        } else if (canvas.command == 4) {
                                                            canvas.aimAngle = (canvas.aimAngle + 1) % 360;
                                                            if (canvas.holdTicks > 10) {
                                                                canvas.aimAngle = (canvas.aimAngle + 1) % 360;
                                                            }
                                                            canvas.computeAim();
                                                        } else if (canvas.command == 5) {
                                                            canvas.strokeTicks = 370;
                                                            // This break leaves only the aimMode switch, so
                                                            // command is cleared below and fire acts once.
                                                            // Setting strokeTicks to 370 ends aiming (strokeTicks <=
                                                            // 360) and starts the stroke animation.
                                                            break;
                                                        }
                                                    }
                                                    break commandSwitch;
                                                // Snooker colour choice: left and right cycle the
                                                // highlighted value through 2..7, and fire confirms
                                                // it and starts aiming.
                                                case 4:
                                                    if (canvas.command == 3) {
                                                        canvas.currentBall--;
                                                        if (canvas.currentBall < 2) {
                                                            canvas.currentBall = 7;
                                                        }
                                                        break;
                                                    }
                                                    if (canvas.command == 4) {
                                                        canvas.currentBall++;
                                                        if (canvas.currentBall > 7) {
                                                            canvas.currentBall = 2;
                                                        }
                                                        break;
                                                    }
                                                    if (canvas.command == 5) {
                                                        canvas.aimMode = 2;
                                                        canvas.frameCounter = 0;
                                                        canvas.strokeTicks = 0;
                                                        canvas.computeAim();
                                                    }
                                                    break;
                                                default:
                                                    break commandSwitch;
                                            }
                                            // Reached by fire while aiming and by every
                                            // colour-choice key, so those act once per press.
                                            canvas.command = 0;
                                            break;
                                        // Ball in hand anywhere on the table.
                                        case 4:
                                            if (canvas.command == 3) {
                                                canvas.centerX -= 2;
                                                // Ball-in-hand limits on the full table: centerX
                                                // 74..221 and centerY 18..302 for the 240x320 size.
                                                // Each step moves 2 pixels.
                                                if (canvas.centerX < 74) {
                                                    canvas.centerX = 74;
                                                }
                                                break;
                                            }
                                            if (canvas.command == 4) {
                                                canvas.centerX += 2;
                                                if (canvas.centerX > canvas.screenWidth - 19) {
                                                    canvas.centerX = canvas.screenWidth - 19;
                                                }
                                                break;
                                            }
                                            if (canvas.command == 1) {
                                                canvas.centerY -= 2;
                                                if (canvas.centerY < 18) {
                                                    canvas.centerY = 18;
                                                }
                                                break;
                                            }
                                            if (canvas.command == 2) {
                                                canvas.centerY += 2;
                                                if (canvas.centerY > canvas.screenHeight - 18) {
                                                    canvas.centerY = canvas.screenHeight - 18;
                                                }
                                                break;
                                            }
                                            if (canvas.command == 5) {
                                                // Fire is accepted only when isPositionFree(0) returns true.
                                                // command is cleared either way, so a refused press
                                                // has to be repeated.
                                                if (canvas.isPositionFree(0)) {
                                                    canvas.subState = 0;
                                                    canvas.frameCounter = 0;
                                                    canvas.strokeTicks = 0;
                                                    canvas.aimMode = 2;
                                                    canvas.computeAim();
                                                }
                                                canvas.command = 0;
                                            }
                                            break;
                                        case 7:
                                            // Placement in this subState is limited to centerY of
                                            // 248 or more. A position above that is snapped to 248
                                            // on the next frame at line 381, and no command is
                                            // handled on that frame. Upward moves inside the
                                            // circle are accepted at first but end at 248, so the
                                            // usable area is the lower half of the circle.
                                            if (canvas.centerY > 247) {
                                                switch (canvas.menuMode) {
                                                    case 0:
                                                    case 1:
                                                        if (canvas.command == 3) {
                                                            canvas.centerX -= 2;
                                                            if (canvas.centerX < 74) {
                                                                canvas.centerX = 74;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        if (canvas.command == 4) {
                                                            canvas.centerX += 2;
                                                            if (canvas.centerX > canvas.screenWidth - 19) {
                                                                canvas.centerX = canvas.screenWidth - 19;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        if (canvas.command == 1) {
                                                            canvas.centerY -= 2;
                                                            if (canvas.centerY < 248) {
                                                                canvas.centerY = 248;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        if (canvas.command == 2) {
                                                            canvas.centerY += 2;
                                                            if (canvas.centerY > canvas.screenHeight - 18) {
                                                                canvas.centerY = canvas.screenHeight - 18;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        // Unlike subState 4 and the snooker case, this
                                                        // confirms the placement without calling isPositionFree(0).
                                                        if (canvas.command == 5) {
                                                            canvas.subState = 0;
                                                            canvas.frameCounter = 0;
                                                            canvas.strokeTicks = 0;
                                                            canvas.aimMode = 2;
                                                            canvas.computeAim();
                                                            break;
                                                        }
                                                        break commandSwitch;
                                                    case 2:
                                                        // the cue ball must stay inside the "D"
                                                        if (canvas.command == 3) {
                                                            canvas.centerX -= 2;
                                                            // A move that would leave the 45-px circle around
                                                            // (150, 248) is undone.
                                                            if (isqrt((canvas.centerX - 150) * (canvas.centerX - 150)
                                                                    + (canvas.centerY - 248) * (canvas.centerY - 248)) >= 45) {
                                                                canvas.centerX += 2;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        if (canvas.command == 4) {
                                                            canvas.centerX += 2;
                                                            if (isqrt((canvas.centerX - 150) * (canvas.centerX - 150)
                                                                    + (canvas.centerY - 248) * (canvas.centerY - 248)) >= 45) {
                                                                canvas.centerX -= 2;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        if (canvas.command == 1) {
                                                            canvas.centerY -= 2;
                                                            if (isqrt((canvas.centerX - 150) * (canvas.centerX - 150)
                                                                    + (canvas.centerY - 248) * (canvas.centerY - 248)) >= 45) {
                                                                canvas.centerY += 2;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        if (canvas.command == 2) {
                                                            canvas.centerY += 2;
                                                            if (isqrt((canvas.centerX - 150) * (canvas.centerX - 150)
                                                                    + (canvas.centerY - 248) * (canvas.centerY - 248)) >= 45) {
                                                                canvas.centerY -= 2;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        // Fire is accepted only on a free spot; command is
                                                        // cleared either way.
                                                        if (canvas.command == 5) {
                                                            if (canvas.isPositionFree(0)) {
                                                                canvas.subState = 0;
                                                                canvas.frameCounter = 0;
                                                                canvas.strokeTicks = 0;
                                                                canvas.aimMode = 2;
                                                                canvas.computeAim();
                                                            }
                                                            break;
                                                        }
                                                        break commandSwitch;
                                                    default:
                                                        break commandSwitch;
                                                }
                                                canvas.command = 0;
                                                break;
                                            }
                                            canvas.centerY = 248;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            // The panel holds still while a message shows. The view slides back to
                            // the left panel during the player's phases (aiming, rolling, colour
                            // choice, placement) and toward the right panel otherwise, so the
                            // scene shifts 55 px.
                            if (subState != 6) {
                                if (subState == 0 && (aimMode == 2 || aimMode == 0 || aimMode == 4) || subState == 4 || subState == 7) {
                                    if (panelSlide > 0) {
                                        panelSlide -= 5;
                                    }
                                } else if (panelSlide < 55) {
                                    panelSlide += 5;
                                }
                            }
                            // Per-mode rules for subState 0: the rolling modes move balls until
                            // nothing moves, then judge the shot.
                            switch (menuMode) {
                                case 0:
                                    switch (subState) {
                                        case 0:
                                            switch (aimMode) {
                                                case 0:
                                                    {
                                                        // The scan stops at the first moving ball;
                                                        // movingCount only needs to be non-zero.
                                                        int movingCount = 0;
                                                        for (int index = 0; index < balls.length; index++) {
                                                            // Balls with value below -20 are left out of the
                                                            // motion check. Balls in -20..-2 are off the table
                                                            // but still count while moving.
                                                            if (balls[index].value >= -20 && balls[index].moving) {
                                                                movingCount = 10;
                                                                index = 50;
                                                            }
                                                        }
                                                        if (movingCount == 0) {
                                                            // A shot ending before breakDone is set is an
                                                            // illegal break: message 7, then subState 9
                                                            // re-racks. breakDone is set so that the re-rack
                                                            // passes the break to the other side.
                                                            if (breakDone) {
                                                                SnookerCanvas canvas = this;
                                                                int remaining = 0;
                                                                if (canvas.currentBall == -1) {
                                                                    if (canvas.lastBall != 1 && canvas.lastBall != 2) {
                                                                        // Open table, with no group chosen (currentBall -1). If
                                                                        // nothing was touched, firstHitBall becomes -2 so it
                                                                        // cannot equal currentBall and the shot is scored as a
                                                                        // foul. Any contact is copied into firstHitBall as currentBall
                                                                        // itself, which makes it count as a legal first hit.
                                                                        if (canvas.firstHitBall == -1) {
                                                                            canvas.firstHitBall = -2;
                                                                        } else {
                                                                            canvas.firstHitBall = canvas.currentBall;
                                                                        }
                                                                    } else {
                                                                        // Potting from group 1 or 2 on an open table assigns
                                                                        // that group to the player. ballGroup gets the
                                                                        // other one: currentBall 1 gives 2 and currentBall 2 gives 1.
                                                                        canvas.currentBall = canvas.lastBall;
                                                                        canvas.ballGroup = canvas.currentBall % 2 + 1;
                                                                        canvas.firstHitBall = canvas.currentBall;
                                                                    }
                                                                }
                                                                // Ball 15 down ends the match. The player wins only
                                                                // if they hold a group (or are on the final ball)
                                                                // with no group ball left; otherwise, an open table
                                                                // included, they lose.
                                                                if (canvas.balls[15].value < -1) {
                                                                    if (canvas.currentBall == 1 || canvas.currentBall == 2) {
                                                                        for (int ballIndex = (canvas.currentBall - 1) * 7 + 1; ballIndex
                                                                                <= (canvas.currentBall - 1) * 7 + 1 + 6; ballIndex++) {
                                                                            if (canvas.balls[ballIndex].value >= 0) {
                                                                                remaining = ballIndex;
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                    if (remaining == 0 && canvas.currentBall > 0) {
                                                                        canvas.subState = 2;
                                                                    } else {
                                                                        canvas.subState = 3;
                                                                    }
                                                                    canvas.frameCounter = 0;
                                                                    break;
                                                                }
                                                                // A potted cue ball is a foul. It is put back at the
                                                                // shot's start point, and after the 30-frame message
                                                                // the turn passes (shotPower 5 leads to subState
                                                                // 5, the computer's turn).
                                                                if (canvas.balls[0].value < -1) {
                                                                    canvas.shotPower = 5;
                                                                    canvas.subState = 6;
                                                                    canvas.balls[0].x = canvas.centerX;
                                                                    canvas.balls[0].y = canvas.centerY;
                                                                    canvas.balls[0].value = 0;
                                                                    canvas.balls[0].reset();
                                                                    canvas.frameCounter = 0;
                                                                    // 100 matches no currentBall or ball value, so the foul
                                                                    // checks cannot treat the next stopped-ball pass as
                                                                    // a legal hit before a new shot resets firstHitBall to
                                                                    // -1.
                                                                    canvas.firstHitBall = 100;
                                                                    canvas.ballEvent = 0;
                                                                    break;
                                                                }
                                                                // Wrong or no first contact is a foul. ballEvent
                                                                // picks the message: 4 for something potted, 2 for
                                                                // another ball hit first, 1 for nothing hit.
                                                                if (canvas.firstHitBall != canvas.currentBall) {
                                                                    if (canvas.lastBall > 0) {
                                                                        canvas.ballEvent = 4;
                                                                    } else if (canvas.firstHitBall > 0) {
                                                                        canvas.ballEvent = 2;
                                                                    } else {
                                                                        canvas.ballEvent = 1;
                                                                    }
                                                                    canvas.shotPower = 5;
                                                                    canvas.subState = 6;
                                                                    canvas.frameCounter = 0;
                                                                    canvas.firstHitBall = 100;
                                                                } else if (canvas.firstHitBall == canvas.currentBall && canvas.lastBall > 0) {
                                                                    if (canvas.lastBall == canvas.currentBall) {
                                                                        canvas.aimMode = 2;
                                                                        canvas.frameCounter = 0;
                                                                        canvas.strokeTicks = 0;
                                                                        canvas.computeAim();
                                                                    } else {
                                                                        canvas.shotPower = 5;
                                                                        canvas.subState = 6;
                                                                        canvas.frameCounter = 0;
                                                                        canvas.firstHitBall = 100;
                                                                        canvas.ballEvent = 3;
                                                                    }
                                                                } else {
                                                                    // Legal hit without a pot: the computer plays.
                                                                    canvas.aimMode = 3;
                                                                    canvas.frameCounter = 0;
                                                                    canvas.strokeTicks = 0;
                                                                    if (canvas.balls[0].value >= 0) {
                                                                        canvas.computeShot();
                                                                    }
                                                                }
                                                                // Checked after every judged shot, so the final ball
                                                                // becomes the target as soon as the group is empty.
                                                                canvas.targetFinalBall();
                                                                break;
                                                            }
                                                            shotPower = 9;
                                                            subState = 6;
                                                            ballEvent = 7;
                                                            breakDone = true;
                                                            break;
                                                        }
                                                        // Still rolling: move the balls, then check the
                                                        // pockets.
                                                        moveBalls();
                                                        pocketBallsGuarded();
                                                        break;
                                                    }
                                                // The computer's eight-ball shot, judged from its
                                                // side: ballGroup is its group, and a foul gives the
                                                // player ball in hand through shotPower 4.
                                                case 1:
                                                    {
                                                        int movingCount = 0;
                                                        for (int index = 0; index < balls.length; index++) {
                                                            if (balls[index].value >= -20 && balls[index].moving) {
                                                                movingCount++;
                                                                index = 50;
                                                            }
                                                        }
                                                        if (movingCount == 0) {
                                                            if (breakDone) {
                                                                SnookerCanvas canvas = this;
                                                                if (currentBall == -1) {
                                                                    if (canvas.lastBall != 1 && canvas.lastBall != 2) {
                                                                        if (canvas.firstHitBall == -1) {
                                                                            canvas.firstHitBall = -2;
                                                                        } else {
                                                                            // Open table: any contact counts as hitting the
                                                                            // computer's own group.
                                                                            canvas.firstHitBall = canvas.ballGroup;
                                                                        }
                                                                    } else {
                                                                        // A single-group pot claims that group for the
                                                                        // computer and gives the player the other: ballGroup
                                                                        // 1 gives currentBall 2.
                                                                        canvas.ballGroup = canvas.lastBall;
                                                                        canvas.currentBall = canvas.ballGroup % 2 + 1;
                                                                        canvas.firstHitBall = canvas.ballGroup;
                                                                    }
                                                                }
                                                                // Ball 15 down on the computer's shot: the player
                                                                // loses when the computer's group is empty or it was
                                                                // on the final ball, and wins when a computer ball
                                                                // remains.
                                                                if (canvas.balls[15].value < -1) {
                                                                    int remaining = 0;
                                                                    if (canvas.ballGroup != 3) {
                                                                        for (int ballIndex = (canvas.ballGroup - 1) * 7 + 1; ballIndex
                                                                                <= (canvas.ballGroup - 1) * 7 + 1 + 6; ballIndex++) {
                                                                            if (canvas.balls[ballIndex].value >= 0) {
                                                                                remaining = ballIndex;
                                                                            }
                                                                        }
                                                                    }
                                                                    if (remaining == 0) {
                                                                        canvas.subState = 3;
                                                                    } else {
                                                                        canvas.subState = 2;
                                                                    }
                                                                    canvas.frameCounter = 0;
                                                                    break;
                                                                }
                                                                // The computer may have potted the player's last ball.
                                                                canvas.targetFinalBall();
                                                                if (canvas.balls[0].value < -1) {
                                                                    // On the computer's shot, fouls use shotPower 4,
                                                                    // so the message leads to subState 4 and the player
                                                                    // gets the cue ball in hand.
                                                                    canvas.shotPower = 4;
                                                                    canvas.subState = 6;
                                                                    canvas.balls[0].x = canvas.centerX;
                                                                    canvas.balls[0].y = canvas.centerY;
                                                                    canvas.balls[0].value = 0;
                                                                    canvas.balls[0].reset();
                                                                    canvas.ballEvent = 0;
                                                                    break;
                                                                }
                                                                if (canvas.firstHitBall != canvas.ballGroup) {
                                                                    canvas.shotPower = 4;
                                                                    canvas.subState = 6;
                                                                    if (canvas.lastBall > 0) {
                                                                        canvas.ballEvent = 4;
                                                                        break;
                                                                    }
                                                                    if (canvas.firstHitBall > 0) {
                                                                        canvas.ballEvent = 2;
                                                                        canvas.frameCounter = 0;
                                                                        break;
                                                                    }
                                                                    canvas.ballEvent = 1;
                                                                    break;
                                                                }
                                                                // A legal hit with a pot from its own group keeps
                                                                // the computer at the table; any other pot is a
                                                                // foul.
                                                                if (canvas.firstHitBall == canvas.ballGroup && canvas.lastBall > 0) {
                                                                    if (canvas.lastBall == canvas.ballGroup) {
                                                                        canvas.aimMode = 3;
                                                                        canvas.frameCounter = 0;
                                                                        canvas.strokeTicks = 0;
                                                                        if (canvas.balls[0].value >= 0) {
                                                                            canvas.computeShot();
                                                                        }
                                                                        break;
                                                                    }
                                                                    canvas.shotPower = 4;
                                                                    canvas.subState = 6;
                                                                    canvas.ballEvent = 3;
                                                                    break;
                                                                }
                                                                // A legal hit without a pot: the player aims next.
                                                                canvas.frameCounter = 0;
                                                                canvas.strokeTicks = 0;
                                                                canvas.aimMode = 2;
                                                                canvas.computeAim();
                                                                break;
                                                            }
                                                            shotPower = 9;
                                                            subState = 6;
                                                            ballEvent = 7;
                                                            breakDone = true;
                                                            break;
                                                        }
                                                        moveBalls();
                                                        pocketBallsGuarded();
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    // In this mode currentBall is the index of the ball that must be hit
                                    // first, and ballGroup mirrors it every frame.
                                    ballGroup = currentBall;
                                    switch (subState) {
                                        case 0:
                                            switch (aimMode) {
                                                case 0:
                                                    {
                                                        int movingCount = 0;
                                                        for (int index = 0; index < balls.length; index++) {
                                                            if (balls[index].value >= -20 && balls[index].moving) {
                                                                movingCount = 10;
                                                                index = 50;
                                                            }
                                                        }
                                                        if (movingCount == 0) {
                                                            if (breakDone) {
                                                                SnookerCanvas canvas = this;
                                                                // Nine-ball, player's shot. After a legal first hit,
                                                                // ball 9 down wins, any other pot keeps the turn,
                                                                // and no pot hands the turn to the computer.
                                                                if (firstHitBall == canvas.currentBall) {
                                                                    if (canvas.balls[0].value < -1) {
                                                                        canvas.shotPower = 5;
                                                                        canvas.subState = 6;
                                                                        canvas.balls[0].x = canvas.centerX;
                                                                        canvas.balls[0].y = canvas.centerY;
                                                                        canvas.balls[0].value = 0;
                                                                        canvas.balls[0].reset();
                                                                        canvas.frameCounter = 0;
                                                                        canvas.firstHitBall = 100;
                                                                        canvas.ballEvent = 0;
                                                                    }
                                                                    if (canvas.balls[9].value < -1) {
                                                                        canvas.subState = 2;
                                                                        canvas.frameCounter = 0;
                                                                    } else if (canvas.lastBall > 0) {
                                                                        canvas.aimMode = 2;
                                                                        canvas.frameCounter = 0;
                                                                        canvas.strokeTicks = 0;
                                                                        canvas.computeAim();
                                                                    } else {
                                                                        canvas.aimMode = 3;
                                                                        canvas.frameCounter = 0;
                                                                        canvas.strokeTicks = 0;
                                                                        if (canvas.balls[0].value >= 0) {
                                                                            canvas.computeShot();
                                                                        }
                                                                    }
                                                                } else {
                                                                    // Foul: message 1 for no contact or 2 for a wrong
                                                                    // ball, replaced by 0 or 5 when the cue ball also
                                                                    // went down, and by 4 when ball 9 went down.
                                                                    if (canvas.firstHitBall == -1) {
                                                                        canvas.ballEvent = 1;
                                                                        if (canvas.balls[0].value < -1) {
                                                                            canvas.balls[0].x = canvas.centerX;
                                                                            canvas.balls[0].y = canvas.centerY;
                                                                            canvas.balls[0].value = 0;
                                                                            canvas.balls[0].reset();
                                                                            canvas.ballEvent = 0;
                                                                        }
                                                                    } else {
                                                                        canvas.ballEvent = 2;
                                                                        if (canvas.balls[0].value < -1) {
                                                                            canvas.balls[0].x = canvas.centerX;
                                                                            canvas.balls[0].y = canvas.centerY;
                                                                            canvas.balls[0].value = 0;
                                                                            canvas.balls[0].reset();
                                                                            canvas.ballEvent = 5;
                                                                        }
                                                                    }
                                                                    // Ball 9 potted on a foul goes back on the table at
                                                                    // centerX/centerY with value 9.
                                                                    if (canvas.balls[9].value < -1) {
                                                                        canvas.balls[9].x = canvas.centerX;
                                                                        canvas.balls[9].y = canvas.centerY;
                                                                        canvas.balls[9].value = 9;
                                                                        canvas.balls[9].reset();
                                                                        canvas.ballEvent = 4;
                                                                    }
                                                                    canvas.shotPower = 5;
                                                                    canvas.subState = 6;
                                                                    canvas.frameCounter = 0;
                                                                    canvas.firstHitBall = 100;
                                                                }
                                                                // the lowest ball left on the table is the next target
                                                                int index = 1;
                                                                // If no ball from index 1 on is left, currentBall keeps its
                                                                // old value.
                                                                while (true) {
                                                                    if (index >= balls.length) {
                                                                        break;
                                                                    }
                                                                    if (balls[index].value >= 0) {
                                                                        currentBall = index;
                                                                        break;
                                                                    }
                                                                    index++;
                                                                }
                                                                break;
                                                            }
                                                            shotPower = 9;
                                                            subState = 6;
                                                            ballEvent = 7;
                                                            breakDone = true;
                                                            break;
                                                        }
                                                        moveBalls();
                                                        // Nine-ball pots record the ball index in lastBall.
                                                        pocketSelectedBall();
                                                        break;
                                                    }
                                                case 1:
                                                    {
                                                        int movingCount = 0;
                                                        for (int index = 0; index < balls.length; index++) {
                                                            if (balls[index].value >= -20 && balls[index].moving) {
                                                                movingCount++;
                                                                index = 50;
                                                            }
                                                        }
                                                        if (movingCount == 0) {
                                                            if (breakDone) {
                                                                SnookerCanvas canvas = this;
                                                                // The computer's nine-ball shot: after a legal hit,
                                                                // ball 9 down means the player loses, any other pot
                                                                // keeps the computer shooting, and no pot lets the
                                                                // player aim.
                                                                if (firstHitBall == canvas.currentBall) {
                                                                    if (canvas.balls[0].value < -1) {
                                                                        canvas.shotPower = 4;
                                                                        canvas.subState = 6;
                                                                        canvas.balls[0].x = canvas.centerX;
                                                                        canvas.balls[0].y = canvas.centerY;
                                                                        canvas.balls[0].value = 0;
                                                                        canvas.balls[0].reset();
                                                                        canvas.computeAim();
                                                                        canvas.ballEvent = 0;
                                                                    }
                                                                    if (canvas.balls[9].value < -1) {
                                                                        canvas.subState = 3;
                                                                        canvas.frameCounter = 0;
                                                                    } else if (canvas.lastBall > 0) {
                                                                        canvas.aimMode = 3;
                                                                        canvas.frameCounter = 0;
                                                                        canvas.strokeTicks = 0;
                                                                        if (canvas.balls[0].value >= 0) {
                                                                            canvas.computeShot();
                                                                        }
                                                                    } else {
                                                                        canvas.frameCounter = 0;
                                                                        canvas.strokeTicks = 0;
                                                                        canvas.aimMode = 2;
                                                                        canvas.computeAim();
                                                                    }
                                                                } else {
                                                                    if (canvas.firstHitBall > 0) {
                                                                        canvas.ballEvent = 2;
                                                                        canvas.frameCounter = 0;
                                                                    } else {
                                                                        canvas.ballEvent = 1;
                                                                    }
                                                                    // Ball 9 potted by the computer on a foul is put
                                                                    // back, and so is a potted cue ball.
                                                                    if (canvas.balls[9].value < -1) {
                                                                        canvas.balls[9].x = canvas.centerX;
                                                                        canvas.balls[9].y = canvas.centerY;
                                                                        canvas.balls[9].value = 9;
                                                                        canvas.balls[9].reset();
                                                                        canvas.ballEvent = 6;
                                                                    }
                                                                    if (canvas.balls[0].value < -1) {
                                                                        canvas.balls[0].x = canvas.centerX;
                                                                        canvas.balls[0].y = canvas.centerY;
                                                                        canvas.balls[0].value = 0;
                                                                        canvas.balls[0].reset();
                                                                        if (canvas.firstHitBall > 0) {
                                                                            canvas.ballEvent = 5;
                                                                        } else {
                                                                            canvas.ballEvent = 0;
                                                                        }
                                                                    }
                                                                    canvas.shotPower = 4;
                                                                    canvas.subState = 6;
                                                                }
                                                                int index = 1;
                                                                while (true) {
                                                                    if (index >= balls.length) {
                                                                        break;
                                                                    }
                                                                    if (balls[index].value >= 0) {
                                                                        currentBall = index;
                                                                        break;
                                                                    }
                                                                    index++;
                                                                }
                                                                break;
                                                            }
                                                            shotPower = 9;
                                                            subState = 6;
                                                            ballEvent = 7;
                                                            breakDone = true;
                                                            break;
                                                        }
                                                        moveBalls();
                                                        pocketSelectedBall();
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (subState) {
                                        case 0:
                                            switch (aimMode) {
                                                case 0:
                                                    {
                                                        int movingCount = 0;
                                                        for (int index = 0; index < balls.length; index++) {
                                                            if (balls[index].value >= -20 && balls[index].moving) {
                                                                movingCount = 10;
                                                                index = 50;
                                                            }
                                                        }
                                                        if (movingCount == 0) {
                                                            // resolveTurn() judges the shot first; the potted
                                                            // list is cleared afterwards, so it starts empty for
                                                            // the next shot.
                                                            resolveTurn();
                                                            for (int index = 0; index < pottedCount; index++) {
                                                                pottedBalls[index] = 0;
                                                            }
                                                            pottedCount = 0;
                                                            break;
                                                        }
                                                        moveBalls();
                                                        pocketAndRecord();
                                                        break;
                                                    }
                                                case 1:
                                                    {
                                                        int movingCount = 0;
                                                        for (int index = 0; index < balls.length; index++) {
                                                            if (balls[index].value >= -20 && balls[index].moving) {
                                                                movingCount++;
                                                                index = 50;
                                                            }
                                                        }
                                                        if (movingCount == 0) {
                                                            // Same order for the computer's shot.
                                                            resolveTurnAlternate();
                                                            for (int index = 0; index < pottedCount; index++) {
                                                                pottedBalls[index] = 0;
                                                            }
                                                            pottedCount = 0;
                                                            break;
                                                        }
                                                        moveBalls();
                                                        pocketAndRecord();
                                                        break;
                                                    }
                                                case 4:
                                                    // Pulse for the choice screen: optionCount runs 0..17 and
                                                    // frameCounter = |optionCount - 9| counts 9 down to 0 and
                                                    // back up to 8.
                                                    optionCount++;
                                                    optionCount %= 18;
                                                    frameCounter = Math.abs(optionCount - 9);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            switch (subState) {
                                case 0:
                                    switch (aimMode) {
                                        case 2:
                                            {
                                                if (strokeTicks <= 360) {
                                                    // Points are recalculated only when the angle
                                                    // changes, on the first aiming frame (strokeTicks 0) or
                                                    // while adsShown is set. Setting strokeTicks to 1
                                                    // afterwards prevents a rebuild on the next frame.
                                                    if (command == 3 || command == 4 || strokeTicks == 0 || adsShown) {
                                                        // The cue is drawn on the side opposite the shot
                                                        // direction, so aimAngle 30 gives cueAngle 210.
                                                        int cueAngle = (aimAngle + 180) % 360;
                                                        // Five parallel lines, 150 pixels long, start on a
                                                        // circle of radius 2*ballRadius around the cue ball
                                                        // at cueAngle +14, +7, 0, -7 and -14 degrees. Even
                                                        // indices are start points and odd indices are end
                                                        // points. Products are shifted right by 14, so cos
                                                        // and sin carry 14 fractional bits. At cueAngle 0
                                                        // with ballRadius 4, cushionXs[4] is x + 8 and
                                                        // cushionXs[5] is cushionXs[4] + 150.
                                                        cushionXs[0] = balls[0].x + (2 * ballRadius * cos((cueAngle + 14) % 360) >> 14);
                                                        cushionYs[0] = balls[0].y + (2 * ballRadius * sin((cueAngle + 14) % 360) >> 14);
                                                        cushionXs[1] = cushionXs[0] + (150 * cos(cueAngle) >> 14);
                                                        cushionYs[1] = cushionYs[0] + (150 * sin(cueAngle) >> 14);
                                                        cushionXs[2] = balls[0].x + (2 * ballRadius * cos((cueAngle + 7) % 360) >> 14);
                                                        cushionYs[2] = balls[0].y + (2 * ballRadius * sin((cueAngle + 7) % 360) >> 14);
                                                        cushionXs[3] = cushionXs[2] + (150 * cos(cueAngle) >> 14);
                                                        cushionYs[3] = cushionYs[2] + (150 * sin(cueAngle) >> 14);
                                                        cushionXs[4] = balls[0].x + (2 * ballRadius * cos(cueAngle) >> 14);
                                                        cushionYs[4] = balls[0].y + (2 * ballRadius * sin(cueAngle) >> 14);
                                                        cushionXs[5] = cushionXs[4] + (150 * cos(cueAngle) >> 14);
                                                        cushionYs[5] = cushionYs[4] + (150 * sin(cueAngle) >> 14);
                                                        cushionXs[6] = balls[0].x + (2 * ballRadius * cos((cueAngle - 7) % 360) >> 14);
                                                        cushionYs[6] = balls[0].y + (2 * ballRadius * sin((cueAngle - 7) % 360) >> 14);
                                                        cushionXs[7] = cushionXs[6] + (150 * cos(cueAngle) >> 14);
                                                        cushionYs[7] = cushionYs[6] + (150 * sin(cueAngle) >> 14);
                                                        cushionXs[8] = balls[0].x + (2 * ballRadius * cos((cueAngle - 14) % 360) >> 14);
                                                        cushionYs[8] = balls[0].y + (2 * ballRadius * sin((cueAngle - 14) % 360) >> 14);
                                                        cushionXs[9] = cushionXs[8] + (150 * cos(cueAngle) >> 14);
                                                        cushionYs[9] = cushionYs[8] + (150 * sin(cueAngle) >> 14);
                                                        strokeTicks = 1;
                                                    }
                                                    // power meter swings back and forth
                                                    optionCount += 5;
                                                    optionCount %= 360;
                                                    // Triangle wave: optionCount steps by 5 through 0..355, so
                                                    // shotPower falls from 180 to 0 and rises back.
                                                    // One full swing is 72 frames. For example, optionCount 90
                                                    // gives 90 and optionCount 0 gives 180.
                                                    shotPower = Math.abs(optionCount - 180);
                                                    break;
                                                }
                                                // After fire, strokeTicks counts on from 370 to time
                                                // the stroke animation.
                                                strokeTicks++;
                                                int cueAngle = (aimAngle + 180) % 360;
                                                // power is shotPower / 10 with a floor of 1, so the
                                                // 0..180 meter gives speeds 1..18; shotPower 125
                                                // gives 12.
                                                int power = shotPower / 10 <= 0 ? 1 : shotPower / 10;
                                                // Backswing: one 4-pixel step per frame along
                                                // cueAngle for power frames, starting from strokeTicks
                                                // 371. With power 12 the lines move 48 pixels on
                                                // frames 371..382.
                                                if (strokeTicks <= power + 370) {
                                                    optionCount = 4;
                                                    for (int lineIndex = 0; lineIndex < cushionXs.length; lineIndex++) {
                                                        cushionXs[lineIndex] += optionCount * cos(cueAngle) >> 14;
                                                        cushionYs[lineIndex] += optionCount * sin(cueAngle) >> 14;
                                                    }
                                                    break;
                                                }
                                                if (strokeTicks <= power + 370 + power) {
                                                    for (int lineIndex = 0; lineIndex < cushionXs.length; lineIndex++) {
                                                        cushionXs[lineIndex] -= optionCount * cos(cueAngle) >> 14;
                                                        cushionYs[lineIndex] -= optionCount * sin(cueAngle) >> 14;
                                                    }
                                                    // The forward stroke moves up to three 4-pixel steps
                                                    // per frame, and each extra step also advances
                                                    // strokeTicks. The return therefore takes about a third
                                                    // of the frames of the backswing. With power 12,
                                                    // frames 383..394 cover 12 steps in 4 frames, which
                                                    // puts the lines back at their aiming position. The
                                                    // ball is struck on the next frame.
                                                    for (byte extra = 1; extra < 3 && strokeTicks + extra <= power + 370 + power; extra++) {
                                                        for (int lineIndex = 0; lineIndex < cushionXs.length; lineIndex++) {
                                                            cushionXs[lineIndex] -= optionCount * cos(cueAngle) >> 14;
                                                            cushionYs[lineIndex] -= optionCount * sin(cueAngle) >> 14;
                                                        }
                                                        strokeTicks++;
                                                    }
                                                    break;
                                                }
                                                // The stroke animation is over, so the cue ball is
                                                // struck.
                                                midlet.hitSound();
                                                // The ball travels along aimAngle, not cueAngle,
                                                // because the cue sits behind the ball.
                                                balls[0].heading = aimAngle;
                                                balls[0].speed = power;
                                                // A player's break needs speed 10 or more.
                                                if (!breakDone && balls[0].speed > 9) {
                                                    breakDone = true;
                                                }
                                                // The shot's start point is saved into
                                                // centerX/centerY. A potted cue ball is later put back
                                                // at this spot.
                                                balls[0].originX = balls[0].x;
                                                balls[0].originY = balls[0].y;
                                                balls[0].travelled = 0;
                                                balls[0].moving = true;
                                                // These reset the per-shot foul tracking before the
                                                // ball moves. firstHitBall -1 means nothing has been
                                                // touched yet.
                                                lastBall = 0;
                                                // aimMode 0 hands the next frame to the rolling
                                                // branch above.
                                                aimMode = 0;
                                                firstHitBall = -1;
                                                collisionFlag = -1;
                                                centerX = balls[0].x;
                                                centerY = balls[0].y;
                                                break;
                                            }
                                        case 3:
                                            {
                                                int cueAngle = (aimAngle + 180) % 360;
                                                // First computer frame: the cue lines are built as
                                                // for the player, and a random power of 90..179
                                                // gives a speed of 9..17.
                                                if (strokeTicks == 0) {
                                                    cushionXs[0] = balls[0].x + (2 * ballRadius * cos((cueAngle + 14) % 360) >> 14);
                                                    cushionYs[0] = balls[0].y + (2 * ballRadius * sin((cueAngle + 14) % 360) >> 14);
                                                    cushionXs[1] = cushionXs[0] + (150 * cos(cueAngle) >> 14);
                                                    cushionYs[1] = cushionYs[0] + (150 * sin(cueAngle) >> 14);
                                                    cushionXs[2] = balls[0].x + (2 * ballRadius * cos((cueAngle + 7) % 360) >> 14);
                                                    cushionYs[2] = balls[0].y + (2 * ballRadius * sin((cueAngle + 7) % 360) >> 14);
                                                    cushionXs[3] = cushionXs[2] + (150 * cos(cueAngle) >> 14);
                                                    cushionYs[3] = cushionYs[2] + (150 * sin(cueAngle) >> 14);
                                                    cushionXs[4] = balls[0].x + (2 * ballRadius * cos(cueAngle) >> 14);
                                                    cushionYs[4] = balls[0].y + (2 * ballRadius * sin(cueAngle) >> 14);
                                                    cushionXs[5] = cushionXs[4] + (150 * cos(cueAngle) >> 14);
                                                    cushionYs[5] = cushionYs[4] + (150 * sin(cueAngle) >> 14);
                                                    cushionXs[6] = balls[0].x + (2 * ballRadius * cos((cueAngle - 7) % 360) >> 14);
                                                    cushionYs[6] = balls[0].y + (2 * ballRadius * sin((cueAngle - 7) % 360) >> 14);
                                                    cushionXs[7] = cushionXs[6] + (150 * cos(cueAngle) >> 14);
                                                    cushionYs[7] = cushionYs[6] + (150 * sin(cueAngle) >> 14);
                                                    cushionXs[8] = balls[0].x + (2 * ballRadius * cos((cueAngle - 14) % 360) >> 14);
                                                    cushionYs[8] = balls[0].y + (2 * ballRadius * sin((cueAngle - 14) % 360) >> 14);
                                                    cushionXs[9] = cushionXs[8] + (150 * cos(cueAngle) >> 14);
                                                    cushionYs[9] = cushionYs[8] + (150 * sin(cueAngle) >> 14);
                                                    // computer picks a random shot power
                                                    shotPower = 90 + Math.abs(r.nextInt() % 90);
                                                }
                                                strokeTicks++;
                                                // The computer waits 15 frames with the lines drawn
                                                // before the backswing starts. The backswing then
                                                // lasts until strokeTicks reaches 15 + shotPower/10.
                                                if (strokeTicks > 15) {
                                                    // With shotPower 120 the backswing runs on frames
                                                    // 16..26 and the return lasts until strokeTicks
                                                    // reaches 39, when the ball is struck.
                                                    if (strokeTicks < 15 + shotPower / 10) {
                                                        optionCount = 4;
                                                        for (int lineIndex = 0; lineIndex < cushionXs.length; lineIndex++) {
                                                            cushionXs[lineIndex] += optionCount * cos(cueAngle) >> 14;
                                                            cushionYs[lineIndex] += optionCount * sin(cueAngle) >> 14;
                                                        }
                                                    } else if (strokeTicks < 15 + shotPower / 10 + shotPower / 10) {
                                                        for (int lineIndex = 0; lineIndex < cushionXs.length; lineIndex++) {
                                                            cushionXs[lineIndex] -= optionCount * cos(cueAngle) >> 14;
                                                            cushionYs[lineIndex] -= optionCount * sin(cueAngle) >> 14;
                                                        }
                                                        // As for the player, up to two extra 4-px steps per
                                                        // frame, each also advancing strokeTicks.
                                                        for (byte extra = 1; extra < 3 && strokeTicks + extra < 15 + shotPower / 10 + shotPower / 10; extra++) {
                                                            for (int lineIndex = 0; lineIndex < cushionXs.length; lineIndex++) {
                                                                cushionXs[lineIndex] -= optionCount * cos(cueAngle) >> 14;
                                                                cushionYs[lineIndex] -= optionCount * sin(cueAngle) >> 14;
                                                            }
                                                            strokeTicks++;
                                                        }
                                                    } else {
                                                        midlet.hitSound();
                                                        balls[0].heading = aimAngle;
                                                        balls[0].speed = shotPower / 10;
                                                        // The computer's break needs speed 9 or more, one
                                                        // less than the player's.
                                                        if (!breakDone && balls[0].speed >= 9) {
                                                            breakDone = true;
                                                        }
                                                        balls[0].originX = balls[0].x;
                                                        balls[0].originY = balls[0].y;
                                                        balls[0].travelled = 0;
                                                        balls[0].moving = true;
                                                        // aimMode 1 makes the rolling branch judge the shot
                                                        // as the computer's.
                                                        aimMode = 1;
                                                        frameCounter = 0;
                                                        strokeTicks = 0;
                                                        lastBall = 0;
                                                        firstHitBall = -1;
                                                        collisionFlag = -1;
                                                        centerX = balls[0].x;
                                                        centerY = balls[0].y;
                                                    }
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    // End screen for 100 frames, then back to the main menu.
                                    // Clearing aiEnabled removes the resume page.
                                    frameCounter++;
                                    if (frameCounter > 100) {
                                        aiEnabled = false;
                                        subState = 1;
                                        screenState = 0;
                                        loadScreen();
                                        System.out.println("=============GAMEOVER_WON==================");
                                        // Starts a new AnimationThread on this canvas.
                                        startFullScreenAd();
                                    }
                                    break;
                                case 3:
                                    frameCounter++;
                                    if (frameCounter > 100) {
                                        aiEnabled = false;
                                        subState = 1;
                                        screenState = 0;
                                        loadScreen();
                                        System.out.println("=============GAMEOVER_Lose==================");
                                        startFullScreenAd();
                                    }
                                    break;
                                case 4:
                                    // Clearing the guide type keeps stale contact lines from being
                                    // drawn while placing.
                                    collisionType = 0;
                                    balls[0].x = centerX;
                                    balls[0].y = centerY;
                                    // Ball in hand: the cue ball follows the placement cursor.
                                    // After 30 frames ballEvent becomes 10, and frameCounter stays
                                    // at 30.
                                    if (frameCounter < 30) {
                                        frameCounter++;
                                        break;
                                    }
                                    ballEvent = 10;
                                    break;
                                case 5:
                                    frameCounter++;
                                    // Computer's turn: the ball position is copied to
                                    // centerX/centerY at frame 15 and again after computeShot at
                                    // frame 30. After frame 41 the computer's stroke starts
                                    // (aimMode 3).
                                    if (frameCounter < 31) {
                                        if (frameCounter == 30) {
                                            // computeShot() sees subState 5 and places the cue
                                            // ball for the computer.
                                            computeShot();
                                            centerX = balls[0].x;
                                            centerY = balls[0].y;
                                            break;
                                        }
                                        if (frameCounter == 15) {
                                            centerX = balls[0].x;
                                            centerY = balls[0].y;
                                        }
                                        break;
                                    }
                                    if (frameCounter > 41) {
                                        frameCounter = 0;
                                        strokeTicks = 0;
                                        aimMode = 3;
                                        subState = 0;
                                    }
                                    break;
                                case 6:
                                    frameCounter++;
                                    if (frameCounter > 30) {
                                        // shotPower does double duty here: before entering
                                        // subState 6 the code stores the next subState in it, and
                                        // after 30 frames it becomes that subState. The values
                                        // used are 4 (player places the cue ball), 5 (computer's
                                        // turn), 9 (after the break shot) and the 2 or 3 chosen
                                        // for an end screen. Any value written to shotPower
                                        // before subState 6 ends must be a valid subState.
                                        subState = (byte) shotPower;
                                        frameCounter = 0;
                                    }
                                    break;
                                case 7:
                                    collisionType = 0;
                                    balls[0].x = centerX;
                                    balls[0].y = centerY;
                                    frameCounter++;
                                    // frameCounter cycles 0..9 while placing the ball.
                                    frameCounter %= 10;
                                    break;
                                case 8:
                                    frameCounter++;
                                    if (frameCounter < 31) {
                                        // computeShot runs on frame 30, after the cue ball has been
                                        // placed. centerX/centerY are then copied from the ball so a
                                        // later foul respots it there.
                                        if (frameCounter == 30) {
                                            switch (menuMode) {
                                                case 0:
                                                case 1:
                                                    // Eight-ball and nine-ball: a random spot with x
                                                    // 75..218 and y 248..297, below the baulk line.
                                                    balls[0].x = 75 + Math.abs(r.nextInt() % 144);
                                                    balls[0].y = 248 + Math.abs(r.nextInt() % 50);
                                                    break;
                                                case 2:
                                                    {
                                                        int side;
                                                        // Snooker: one of two fixed spots at y 259, left or
                                                        // right.
                                                        if ((side = Math.abs(r.nextInt() % 2)) == 0) {
                                                            balls[0].x = 122;
                                                            balls[0].y = 259;
                                                            break;
                                                        }
                                                        balls[0].x = 175;
                                                        balls[0].y = 259;
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                            computeShot();
                                            centerX = balls[0].x;
                                            centerY = balls[0].y;
                                            break;
                                        }
                                        if (frameCounter == 15) {
                                            centerX = balls[0].x;
                                            centerY = balls[0].y;
                                        }
                                        break;
                                    }
                                    if (frameCounter > 41) {
                                        frameCounter = 0;
                                        strokeTicks = 0;
                                        aimMode = 3;
                                        subState = 0;
                                    }
                                    break;
                                // Re-rack after an illegal break. loadScreen() moves subState on
                                // to 7 or 8, so this runs once.
                                case 9:
                                    {
                                        AnimationThread animation = new AnimationThread(this);
                                        animation.start();
                                        loadScreen();
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            if (command != 0) {
                                SnookerCanvas canvas = this;
                                // Paused: 6 resumes and 7 quits to the main menu.
                                if (command == 6) {
                                    canvas.screenState = 2;
                                    canvas.command = 0;
                                    break;
                                }
                                if (canvas.command == 7) {
                                    // Setting aiEnabled gives the menu its resume page.
                                    canvas.aiEnabled = true;
                                    canvas.screenState = 0;
                                    // Quitting from pause copies the current subState into
                                    // holdTicks before subState is reset to 1.
                                    canvas.holdTicks = canvas.subState;
                                    canvas.subState = 1;
                                    canvas.loadScreen();
                                    canvas.command = 0;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // getGraphics() is fetched every frame, and flushGraphics() then copies the buffer
                // to the display.
                g = getGraphics();
                paintScene();
                flushGraphics();
                try {
                    // Sleeps for the rest of a 50 ms frame; a slow frame is not made up.
                    frameTimeMillis = System.currentTimeMillis() - frameStartMillis;
                    if (frameTimeMillis < 50L) {
                        Thread.sleep(50L - frameTimeMillis);
                    }
                } catch (Exception e) {}
            } catch (Exception e) {
                // An exception in a frame is printed and the loop goes on with the next frame.
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws one frame into the off-screen buffer for the current screenState, in play-area
     * coordinates after translating by the centring offsets. On the table it also advances
     * pocketing animations, so painting changes ball state and must happen once per frame.
     */
    private void paintScene() {
        // Nothing is painted until thread is set.
        if (thread != null) {
            // A canvas that is not 240 px wide gets only a notice.
            if (getWidth() != screenWidth) {
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());
                midlet.drawString("Landscape view is not supported. Please\nswitch back to Portrait view.", this.g, 10, (getHeight() >> 1) - 20);
                return;
            }

            //step 1: fill the whole display
            g.setColor(0x252D35);
            g.fillRect(0, 0, this.displayWidth, this.displayHeight);

            //step 2: move the origin to the play area
            g.translate(this.offsetX, this.offsetY);
            // Fills the play area before the screen-specific drawing.
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);

            //step 3: paint as usual
            switch (this.screenState) {
                    // PAINT MAIN MENU SCREEN
                case 1: //For Menu Scene
                    g.setColor(0x1C2229);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    g.drawImage(splashText, 8, 16, Graphics.TOP | Graphics.LEFT);//bg


                    // Game-menu rows are 24 px apart from y 113, and each shows an 18-px band of
                    // the strip image: a clip at 113 + 42i with the image drawn at 113 + 24i
                    // exposes band i.
                    for (int i = 0; i < this.optionCount; ++i) {

                        if (i == this.menuCursor) {
                            g.setClip(70, 113 + i * 18 + i * 24, 101, 18);
                            // The selected row shows the same band from selection instead of
                            // menuItem.
                            g.drawImage(selection, 70, 113 + i * 24, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.setClip(70, 113 + i * 18 + i * 24, 101, 18);
                            g.drawImage(this.menuItem, 70, 113 + i * 24, Graphics.TOP | Graphics.LEFT);
                        }


                    }

                    //soft-key
                    g.setClip(4, this.screenHeight - 19, 61, 17);
                    // Drawn at the clip's y, so the top 17-px band of headCommands shows.
                    g.drawImage(this.headCommands, 4, this.screenHeight - 19, Graphics.TOP | Graphics.LEFT);
                    g.setClip(this.screenWidth - 34, this.screenHeight - 19, 61, 17);
                    // Drawn 34 px above the clip, exposing headCommands rows 34..50, the third 17-px
                    // band.
                    g.drawImage(this.headCommands, this.screenWidth - 34, this.screenHeight - 19 - 34, Graphics.TOP | Graphics.LEFT);

                    break;
                // PAINT INTRO/SETTING/MORE/HELP SCREEN
                case 0: //for Logo/Intro Scene
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);

                    switch (this.subState) {
                        case 0:
                            // The first 30 frames show the logo on white; after that the splash
                            // art shows, with logoImage holding the splash image loaded at frame
                            // 30.
                            if (this.frameCounter < 30) {
                                g.setColor(0xFFFFFF); //white
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                // The logo is centred for a 178x101 image.
                                g.drawImage(this.logoImage, (this.screenWidth - 178) >> 1, (this.screenHeight - 101) >> 1, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.setColor(0x1C2229);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.drawImage(splashText, 10, 106, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(splashStick, 2, 150, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(logoImage, 90, 170, Graphics.TOP | Graphics.LEFT);
                            }
                            break;
                        case 1:
                            g.setColor(0x1C2229);
                            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                            // Menu artwork is clipped to y 86..243.
                            g.setClip(0, 86, this.screenWidth, 158);

                            g.drawImage(splashText, 10, 106, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(splashStick, 2, 150, Graphics.TOP | Graphics.LEFT);

                            //for text scroll 
                            g.clipRect(40, 200, 160, 17);
                            // Pages sit 160 px apart, one window wide, and HCENTER anchors each on
                            // scrollX + 160k, so changing scrollX scrolls them. The y picks a 17-px
                            // band of menuItem: 200 shows band 0, 183 band 1, 166 band 2, 149
                            // band 3, 132 band 4. With 4 menu items six pages are laid out,
                            // otherwise seven.
                            if (this.optionCount == 4) {
                                g.drawImage(this.menuItem, this.scrollX, 132, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.menuItem, this.scrollX + 160, 183, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.menuItem, this.scrollX + 320, 166, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.menuItem, this.scrollX + 480, 149, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.menuItem, this.scrollX + 640, 132, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.menuItem, this.scrollX + 800, 183, Graphics.TOP | Graphics.HCENTER);
                            } else {
                                g.drawImage(this.menuItem, this.scrollX, 132, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.menuItem, this.scrollX + 160, 200, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.menuItem, this.scrollX + 320, 183, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.menuItem, this.scrollX + 480, 166, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.menuItem, this.scrollX + 640, 149, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.menuItem, this.scrollX + 800, 132, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.menuItem, this.scrollX + 960, 200, Graphics.TOP | Graphics.HCENTER);
                            }

                            //for slider arrow 
                            g.setClip(205, 202, 5, 7);
                            // Right arrow: arrows columns 5..9 normally, 15..19 while
                            // arrowSelection is 1.
                            if (arrowSelection == 1) {
                                g.drawImage(this.arrows, 190, 202, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(this.arrows, 200, 202, Graphics.TOP | Graphics.LEFT);
                            }
                            // Left arrow: columns 0..4 normally, 10..14 when arrowSelection is 2.
                            g.setClip(30, 202, 5, 7);
                            if (arrowSelection == 2) {
                                g.drawImage(this.arrows, 20, 202, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(this.arrows, 30, 202, Graphics.TOP | Graphics.LEFT);
                            }

                            //soft-key
                            g.setClip(4, this.screenHeight - 19, 61, 17);
                            g.drawImage(this.headCommands, 4, this.screenHeight - 19, Graphics.TOP | Graphics.LEFT);
                            g.setClip(this.screenWidth - 30, this.screenHeight - 19, 61, 17);
                            // Drawn 17 px above the clip, showing the second 17-px band of headCommands.
                            g.drawImage(this.headCommands, this.screenWidth - 30, this.screenHeight - 19 - 17, Graphics.TOP | Graphics.LEFT);

                            g.setClip(0, 0, this.getWidth(), this.getHeight());
                            if (this.adBanner != null) {
                                adBanner.paint(g);
                                // Paints a second time with busy set to 1, only while introDone
                                // is 0. busy goes back to 0 right after, so the flag covers only
                                // that call.
                                if (introDone == 0 && adBanner.busy == 0) {
                                    adBanner.busy = 1;
                                    adBanner.paint(g);
                                    adBanner.busy = 0;
                                }
                            }
                            break;
                        case 2:
                            g.setColor(0x1C2229);
                            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                            g.drawImage(splashText, 8, 60, Graphics.TOP | Graphics.LEFT);

                            //for text scroll 
                            g.clipRect(40, 206, 160, 17);

                            // The y works out to 206 - 17n, so n selects which 17-px band of headCommands
                            // shows in the window. setting[1] picks band 7 or 8 and setting[0]
                            // band 5 or 6. With n = 7 the image sits at y 87, showing rows
                            // 119..135. Pages alternate between the two settings.
                            g.drawImage(this.headCommands, this.scrollX, 162 - (midlet.setting[1] == 1 ? 7 : 8) * 17 + 44, Graphics.TOP | Graphics.HCENTER);
                            g.drawImage(this.headCommands, this.scrollX + 160, 162 - (midlet.setting[0] == 1 ? 5 : 6) * 17 + 44, Graphics.TOP | Graphics.HCENTER);
                            g.drawImage(this.headCommands, this.scrollX + 320, 162 - (midlet.setting[1] == 1 ? 7 : 8) * 17 + 44, Graphics.TOP | Graphics.HCENTER);
                            g.drawImage(this.headCommands, this.scrollX + 480, 162 - (midlet.setting[0] == 1 ? 5 : 6) * 17 + 44, Graphics.TOP | Graphics.HCENTER);

                            //for slider arrow 
                            g.setClip(206, 209, 5, 7);
                            // Right arrow: columns 25..29, or 35..39 while arrowSelection is 1.
                            if (arrowSelection == 1) {
                                g.drawImage(this.arrows, 171, 209, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(this.arrows, 181, 209, Graphics.TOP | Graphics.LEFT);
                            }
                            // Left arrow columns 20..24, or 30..34 when arrowSelection is 2.
                            g.setClip(22, 209, 5, 7);
                            if (arrowSelection == 2) {
                                g.drawImage(this.arrows, -8, 209, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(this.arrows, 2, 209, Graphics.TOP | Graphics.LEFT);
                            }

                            g.setClip(72, 134, 105, 17);
                            // Drawn 34 px above the clip: menuItem rows 34..50 form the title.
                            g.drawImage(this.menuItem, 72, 100, Graphics.TOP | Graphics.LEFT);

                            //soft-key
                            g.setClip(4, this.screenHeight - 19, 61, 17);
                            g.drawImage(this.headCommands, 4, this.screenHeight - 19, Graphics.TOP | Graphics.LEFT);
                            g.setClip(this.screenWidth - 34, this.screenHeight - 19, 61, 17);
                            g.drawImage(this.headCommands, this.screenWidth - 34, this.screenHeight - 19 - 34, Graphics.TOP | Graphics.LEFT);

                            g.setClip(0, 0, this.getWidth(), this.getHeight());
                            if (this.adBanner != null) {
                                adBanner.paint(g);
                                if (introDone == 0 && adBanner.busy == 0) {
                                    adBanner.busy = 1;
                                    adBanner.paint(g);
                                    adBanner.busy = 0;
                                }
                            }
                            break;

                        // PAINT HELP SCREEN
                        case 3:
                            g.setColor(0x1C2229);
                            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                            g.drawImage(splashText, 8, 16, Graphics.TOP | Graphics.LEFT);
                            // The help body is drawn 12 px lower, and the next translate moves the
                            // scroll bar 12 px to the right.
                            g.translate(0, 12);

                            // scroll bar
                            g.translate(12, 0);
                            g.setColor(0xFFE3A6);
                            g.drawLine(208, 66, 208, 265);
                            g.setColor(0xFFFFFF);
                            g.drawLine(204, 66, 212, 66);
                            g.drawLine(204, 265, 212, 265);
                            g.setColor(0x01100C);
                            // The thumb moves 192 / optionCount px per cursor step, using integer
                            // division; 16 items gives 12 px. optionCount must be nonzero here, or
                            // this throws ArithmeticException.
                            g.fillRect(205, 69 + this.menuCursor * (192 / this.optionCount), 7, 9);
                            g.setColor(0x057253);
                            g.fillRect(206, 70 + this.menuCursor * (192 / this.optionCount), 5, 7);
                            g.setColor(0x003C2B);
                            g.drawLine(207, 71 + this.menuCursor * (192 / this.optionCount), 207, 75 + this.menuCursor * (192 / this.optionCount));
                            g.drawLine(209, 71 + this.menuCursor * (192 / this.optionCount), 209, 75 + this.menuCursor * (192 / this.optionCount));
                            g.setColor(0x1B9E86);
                            g.drawLine(208, 70 + this.menuCursor * (192 / this.optionCount), 208, 76 + this.menuCursor * (192 / this.optionCount));

                            g.translate(-12, 0);
                            g.setClip(10, 84, 230, 168);
                            // The text moves up 14 px per cursor step inside the clip window.
                            midlet.drawString(helpText[1], g, 18, 84 - this.menuCursor * 14);
                            // Back to play-area coordinates. The title shows menuItem rows
                            // 51..67.
                            g.translate(0, -12);
                            g.setClip(72, 66, 105, 17);
                            g.drawImage(this.menuItem, 72, 15, Graphics.TOP | Graphics.LEFT);

                            g.setClip(0, 0, this.screenWidth, this.screenHeight);
                            //scroll arrows
                            if (this.menuCursor > 0) {
                                // The upper arrow shows only when the page is not at the top.
                                g.setClip((this.screenWidth - 18) >> 1, 276, 18, 11);
                                g.drawImage(menuArrows, (this.screenWidth - 18) >> 1, 276, Graphics.TOP | Graphics.LEFT);
                            }
                            // The lower arrow is drawn 11 px above its clip, showing menuArrows
                            // rows 11..21; the upper one shows rows 0..10.
                            if (this.menuCursor < this.optionCount) {
                                g.setClip((this.screenWidth - 18) >> 1, 297, 18, 11);
                                g.drawImage(menuArrows, (this.screenWidth - 18) >> 1, 286, Graphics.TOP | Graphics.LEFT);
                            }


                            //soft-key
                            g.setClip(this.screenWidth - 34, this.screenHeight - 19, 61, 17);
                            g.drawImage(this.headCommands, this.screenWidth - 34, this.screenHeight - 19 - 34, Graphics.TOP | Graphics.LEFT);
                            break;

                        case 4:
                            g.setColor(0x1C2229);
                            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                            g.drawImage(splashText, 8, 60, Graphics.TOP | Graphics.LEFT);
                            midlet.drawString(helpText[0], g, 86, 150);

                            g.translate(0, 12);

                            g.setColor(0xFFFFFF);
                            g.fillRect(((this.screenWidth - 148) >> 1) - 5, 165, 160, 110);
                            g.drawImage(aboutImage, (this.screenWidth - 148) >> 1, 170, Graphics.TOP | Graphics.LEFT);

                            g.setClip(72, 108, 105, 17);
                            // The title shows menuItem rows 68..84.
                            g.drawImage(this.menuItem, 72, 40, Graphics.TOP | Graphics.LEFT);

                            g.translate(0, -12);

                            //soft-key
                            g.setClip(this.screenWidth - 34, this.screenHeight - 19, 61, 17);
                            g.drawImage(this.headCommands, this.screenWidth - 34, this.screenHeight - 19 - 34, Graphics.TOP | Graphics.LEFT);

                            g.setClip(0, 0, this.getWidth(), this.getHeight());
                            if (this.adBanner != null) {
                                adBanner.busy = 1;
                                adBanner.paint(g);
                                adBanner.busy = 0;
                            }
                            break;

                        // PAINT LOADING SCREEN
                        case 6:
                            midlet.drawString("Loading....", g, 75, 150);
                            break;
                    }
                    break;
                // PAINT GAME TABLE
                case 2:
                // The paused table (3) is drawn like the table in play, with soft keys added at
                // the end.
                case 3:
                    g.setColor(0x2C2F34);
                    // The table scene is two screens wide (480 px), and translating by -panelSlide picks
                    // the part that shows. Every x below is in scene coordinates.
                    g.fillRect(0, 0, this.screenWidth * 2, this.screenHeight);
                    g.translate(-panelSlide, 0);

                    g.drawImage(forceBackground, 14, 36, Graphics.TOP | Graphics.LEFT);
                    // The clip bottom stays at y 222 while its top rises with shotPower, so the fill
                    // grows upward. shotPower 0 shows 2 rows; shotPower 50 shows rows 170..221.
                    g.setClip(22, 220 - shotPower, 11, 2 + shotPower);
                    g.drawImage(force, 22, 43, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                    // Left panel: power bar, bottom panel and the player's ball indicator.
                    g.drawImage(bottom, 10, 248, Graphics.TOP | Graphics.LEFT);

                    g.setClip(8, 292, 41, 10);
                    // Clip at 292 with the image at 282 shows text rows 10..19.
                    g.drawImage(text, 10, 282, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                    // A currentBall above 0 shows its preview; 0 or below, which includes the open
                    // table, shows text.
                    if (this.currentBall > 0) {
                        g.drawImage(ballPreviews[this.currentBall], 20, this.screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                    } else {
                        midlet.drawString(" Open\nTable", g, 11, this.screenHeight - 68);
                    }

                    g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                    // The board image covers the top half and is drawn again, mirrored and
                    // rotated, at y 160 for the bottom half.
                    boardSprite.setTransform(Sprite.TRANS_NONE);
                    boardSprite.setPosition(55, 0);
                    boardSprite.paint(g);
                    boardSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
                    boardSprite.setPosition(55, 160);
                    boardSprite.paint(g);
                    // baulk line and D
                    g.setColor(0x3AA367);
                    g.drawLine(69, 246, 225, 246);
                    g.drawArc(102, 201, 90, 90, 180, 180);
                    // The right panel, from x 240 on, repeats the left one for the computer with
                    // ballGroup's preview, shown when currentBall is above 0.
                    g.drawImage(forceBackground, 254, 36, Graphics.TOP | Graphics.LEFT);
                    g.setClip(262, 220 - shotPower, 11, 2 + shotPower);
                    g.drawImage(force, 262, 43, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                    g.drawImage(bottom, 250, 248, Graphics.TOP | Graphics.LEFT);
                    g.setClip(256, 292, 41, 10);
                    // Drawn 30 px above its clip: text rows 30..39.
                    g.drawImage(text, 258, 262, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                    if (this.currentBall > 0) {
                        g.drawImage(ballPreviews[this.ballGroup], 260, this.screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                    } else {
                        midlet.drawString(" Open\nTable", g, 251, this.screenHeight - 68);
                    }

                    g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                    switch (this.subState) {
                        case 7:
                        case 8:
                            // blink the area where the cue ball may be placed
                            if (this.frameCounter < 5 || (this.frameCounter > 10 && this.frameCounter < 15) || this.frameCounter > 20) {
                                g.setColor(0xFF0000);
                                if (this.menuMode < 2) {
                                    // Eight-ball and nine-ball placement rectangle: x 69..225, y
                                    // 246..306.
                                    g.drawRect(69, 246, 156, 60);
                                } else {
                                    g.drawLine(102, 246, 192, 246);
                                    g.drawArc(102, 201, 90, 90, 180, 180);
                                }
                            }
                            break;
                    }

                    // balls; negative frames run the pocketing animation
                    switch (this.menuMode) {
                        // Each mode paints its own number of balls with the same value encoding.
                        case 0:
                            for (int i = 0; i < 16; i++) {
                                if (this.balls[i].value >= 0) {
                                    g.setClip(this.balls[i].x - this.ballRadius, this.balls[i].y - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    // value picks the ball image and rollFrame picks a frame within it.
                                    // The image is shifted left by rollFrame times the ball diameter,
                                    // and the clip keeps one diameter-wide square around (x, y).
                                    // With ballRadius 5 and rollFrame 3 the image starts 30 px left of
                                    // the square, showing its fourth frame.
                                    g.drawImage(this.ballsImages[this.balls[i].value], this.balls[i].x - this.ballRadius - this.balls[i].rollFrame * (2 * this.ballRadius), this.balls[i].y - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                } else if (this.balls[i].value >= -10) {
                                    g.setClip(this.balls[i].x - this.ballRadius, this.balls[i].y - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballsImages[this.balls[i].value + 10], this.balls[i].x - this.ballRadius - this.balls[i].rollFrame * (2 * this.ballRadius), this.balls[i].y - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                    // Painting advances the animation: this moves the ball into
                                    // -20..-11, so the next paint draws it once more. For image 3,
                                    // value goes -7, then -17, then -30. Every extra paint per frame
                                    // shortens the animation.
                                    this.balls[i].value -= 10;
                                } else if (this.balls[i].value >= -20) {
                                    g.setClip(this.balls[i].x - this.ballRadius, this.balls[i].y - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballsImages[this.balls[i].value + 20], this.balls[i].x - this.ballRadius - this.balls[i].rollFrame * (2 * this.ballRadius), this.balls[i].y - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                    // Below -20 no branch matches, so the ball is no longer drawn;
                                    // moving is cleared here, while painting.
                                    this.balls[i].value = -30;
                                    this.balls[i].moving = false;
                                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    // The pocket curve is mirrored for pockets on the right half.
                                    if (this.balls[i].x > (this.screenWidth >> 1)) {
                                        this.curveSprite.setTransform(Sprite.TRANS_MIRROR);
                                    } else {
                                        this.curveSprite.setTransform(Sprite.TRANS_NONE);
                                    }
                                    this.curveSprite.setPosition(this.balls[i].x - 5, this.balls[i].y - 6);
                                    this.curveSprite.paint(g);
                                }
                            }

                            g.setClip(0, 0, this.screenWidth, this.screenHeight);
                            break;
                        case 1:
                            // Same value encoding as mode 0, with 10 balls.
                            for (int i = 0; i < 10; i++) {
                                if (this.balls[i].value >= 0) {
                                    g.setClip(this.balls[i].x - this.ballRadius, this.balls[i].y - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballsImages[this.balls[i].value], this.balls[i].x - this.ballRadius - this.balls[i].rollFrame * (2 * this.ballRadius), this.balls[i].y - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                } else if (this.balls[i].value >= -10) {
                                    g.setClip(this.balls[i].x - this.ballRadius, this.balls[i].y - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballsImages[this.balls[i].value + 10], this.balls[i].x - this.ballRadius - this.balls[i].rollFrame * (2 * this.ballRadius), this.balls[i].y - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                    this.balls[i].value -= 10;
                                } else if (this.balls[i].value >= -20) {
                                    g.setClip(this.balls[i].x - this.ballRadius, this.balls[i].y - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballsImages[this.balls[i].value + 20], this.balls[i].x - this.ballRadius - this.balls[i].rollFrame * (2 * this.ballRadius), this.balls[i].y - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                    this.balls[i].value = -30;
                                    this.balls[i].moving = false;
                                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    if (this.balls[i].x > (this.screenWidth >> 1)) {
                                        this.curveSprite.setTransform(Sprite.TRANS_MIRROR);
                                    } else {
                                        this.curveSprite.setTransform(Sprite.TRANS_NONE);
                                    }
                                    this.curveSprite.setPosition(this.balls[i].x - 5, this.balls[i].y - 6);
                                    this.curveSprite.paint(g);
                                }
                            }
                            break;
                        // BALL SCENARIO in Snooker
                        case 2://snooker
                            // Same value encoding, with 22 balls; balls must hold at least 22.
                            for (int i = 0; i < 22; i++) {
                                if (this.balls[i].value >= 0) {
                                    g.setClip(this.balls[i].x - this.ballRadius, this.balls[i].y - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballsImages[this.balls[i].value], this.balls[i].x - this.ballRadius - this.balls[i].rollFrame * (2 * this.ballRadius), this.balls[i].y - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                } else if (this.balls[i].value >= -10) {
                                    g.setClip(this.balls[i].x - this.ballRadius, this.balls[i].y - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballsImages[this.balls[i].value + 10], this.balls[i].x - this.ballRadius - this.balls[i].rollFrame * (2 * this.ballRadius), this.balls[i].y - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                    this.balls[i].value -= 10;
                                } else if (this.balls[i].value >= -20) {
                                    g.setClip(this.balls[i].x - this.ballRadius, this.balls[i].y - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballsImages[this.balls[i].value + 20], this.balls[i].x - this.ballRadius - this.balls[i].rollFrame * (2 * this.ballRadius), this.balls[i].y - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                    this.balls[i].value = -30;
                                    this.balls[i].moving = false;
                                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    if (this.balls[i].x > (this.screenWidth >> 1)) {
                                        this.curveSprite.setTransform(Sprite.TRANS_MIRROR);
                                    } else {
                                        this.curveSprite.setTransform(Sprite.TRANS_NONE);
                                    }
                                    this.curveSprite.setPosition(this.balls[i].x - 5, this.balls[i].y - 6);
                                    this.curveSprite.paint(g);
                                }
                            }
                            break;

                    }


                    g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                    switch (this.subState) {
                        case 2:
                            midlet.drawString("You win..", g, 118, 160);
                            break;
                        case 3:
                            midlet.drawString("You lose..", g, 118, 160);
                            break;
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                            // The aim image is centred on (centerX, centerY) in scene coordinates.
                            g.drawImage(hand, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 6:
                            // foul message box growing with the frameCounter
                            g.setClip(147 - (this.frameCounter << 3), 155 - (this.frameCounter << 2), this.frameCounter << 4, this.frameCounter << 3);

                            // The clip grows 16 px wide and 8 px tall per frame around (147, 155);
                            // at frame 5 the window is 80 by 40 px.
                            switch (this.ballEvent) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 7:
                                    g.setColor(0xEAAB25); //box border
                                    g.fillRect(97, 125, 100, 59);
                                    g.setColor(0x523527);
                                    g.fillRect(99, 127, 96, 55);
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                    g.setColor(0xEAAB25);
                                    g.fillRect(97, 121, 100, 80);
                                    g.setColor(0x523527);
                                    g.fillRect(99, 123, 96, 76);
                                    break;
                            }

                            // Text for the message code.
                            switch (this.ballEvent) {
                                case 0:
                                    midlet.drawString("Cue ball\n  potted", g, 118, 140);
                                    break;
                                case 1:
                                    midlet.drawString("No one ball\n   hitted", g, 112, 140);
                                    break;
                                case 2:
                                    midlet.drawString("Wrong ball\n   hitted", g, 112, 140);
                                    break;
                                case 3:
                                    midlet.drawString("Wrong ball\n   potted", g, 112, 140);
                                    break;
                                case 4:
                                    midlet.drawString("Wrong ball\n   hitted\n      and\nWrong ball\n   potted", g, 115, 126);
                                    break;
                                case 5:
                                    midlet.drawString("Wrong ball\n   hitted\n       and\n  Cue ball\n    potted", g, 115, 126);
                                    break;
                                case 6:
                                    midlet.drawString("Wrong ball\n   hitted\n       and\nBlack ball\n   potted", g, 115, 126);
                                    break;
                                case 7:
                                    midlet.drawString("Illegal break", g, 107, 148);
                                    break;
                            }
                            break;
                    }

                    g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                    // Snooker score boxes on both panels.
                    if (menuMode == 2) { // snooker scores
                        g.setClip(15, 8, 41, 10);
                        // Drawn 20 px above its clip: text rows 20..29.
                        g.drawImage(text, 15, -12, Graphics.TOP | Graphics.LEFT);

                        g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                        g.setColor(0x101417);
                        g.fillRect(8, 22, 40, 13);
                        g.setColor(0x1C2023);
                        g.fillRect(10, 22, 36, 13);
                        g.setColor(0x101417);
                        // The left screen shows awayScore on top and homeScore at the bottom; the right
                        // screen swaps them.
                        midlet.drawString(awayScore + "", g, 22, 22);
                        g.fillRect(8, 304, 40, 13);
                        g.setColor(0x1C2023);
                        g.fillRect(10, 304, 36, 13);
                        midlet.drawString(homeScore + "", g, 22, 304);

                        g.setClip(248, 8, 41, 10);
                        // Drawn at the clip's y: text rows 0..9.
                        g.drawImage(text, 248, 8, Graphics.TOP | Graphics.LEFT);

                        g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                        g.setColor(0x101417);
                        g.fillRect(248, 22, 40, 13);
                        g.setColor(0x1C2023);
                        g.fillRect(250, 22, 36, 13);
                        midlet.drawString(homeScore + "", g, 262, 22);
                        g.setColor(0x101417);
                        g.fillRect(248, 304, 40, 13);
                        g.setColor(0x1C2023);
                        g.fillRect(250, 304, 36, 13);
                        midlet.drawString(awayScore + "", g, 262, 304);

                        // Four corner brackets around balls[currentBall + 14], so currentBall + 14 must be a
                        // valid index into balls. They close in as frameCounter rises: offsets 14/9
                        // below 3, 12/7 below 7, then 10/5.
                        if (aimMode == 4) {//marking the color ball
                            if (frameCounter < 3) {
                                // ring holds the four corners side by side: top-left columns
                                // 0..4, top-right 5..9, bottom-left 10..14, bottom-right 15..18.
                                g.setClip(this.balls[this.currentBall + 14].x - 14, this.balls[this.currentBall + 14].y - 14, 5, 5);
                                g.drawImage(ring, this.balls[this.currentBall + 14].x - 14, this.balls[this.currentBall + 14].y - 14, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.currentBall + 14].x - 14, this.balls[this.currentBall + 14].y + 9, 5, 5);
                                g.drawImage(ring, this.balls[this.currentBall + 14].x - 14 - 10, this.balls[this.currentBall + 14].y + 9, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.currentBall + 14].x + 9, this.balls[this.currentBall + 14].y - 14, 5, 5);
                                g.drawImage(ring, this.balls[this.currentBall + 14].x + 9 - 5, this.balls[this.currentBall + 14].y - 14, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.currentBall + 14].x + 9, this.balls[this.currentBall + 14].y + 9, 4, 4);
                                g.drawImage(ring, this.balls[this.currentBall + 14].x + 9 - 15, this.balls[this.currentBall + 14].y + 9, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                                midlet.drawString("Select a color ball", g, 90, 150);
                            } else if (frameCounter < 7) {
                                g.setClip(this.balls[this.currentBall + 14].x - 12, this.balls[this.currentBall + 14].y - 12, 5, 5);
                                g.drawImage(ring, this.balls[this.currentBall + 14].x - 12, this.balls[this.currentBall + 14].y - 12, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.currentBall + 14].x - 12, this.balls[this.currentBall + 14].y + 7, 5, 5);
                                g.drawImage(ring, this.balls[this.currentBall + 14].x - 12 - 10, this.balls[this.currentBall + 14].y + 7, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.currentBall + 14].x + 7, this.balls[this.currentBall + 14].y - 12, 5, 5);
                                g.drawImage(ring, this.balls[this.currentBall + 14].x + 7 - 5, this.balls[this.currentBall + 14].y - 12, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.currentBall + 14].x + 7, this.balls[this.currentBall + 14].y + 7, 4, 4);
                                g.drawImage(ring, this.balls[this.currentBall + 14].x + 7 - 15, this.balls[this.currentBall + 14].y + 7, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.setClip(this.balls[this.currentBall + 14].x - 10, this.balls[this.currentBall + 14].y - 10, 5, 5);
                                g.drawImage(ring, this.balls[this.currentBall + 14].x - 10, this.balls[this.currentBall + 14].y - 10, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.currentBall + 14].x - 10, this.balls[this.currentBall + 14].y + 5, 5, 5);
                                g.drawImage(ring, this.balls[this.currentBall + 14].x - 10 - 10, this.balls[this.currentBall + 14].y + 5, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.currentBall + 14].x + 5, this.balls[this.currentBall + 14].y - 10, 5, 5);
                                g.drawImage(ring, this.balls[this.currentBall + 14].x + 5 - 5, this.balls[this.currentBall + 14].y - 10, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.currentBall + 14].x + 5, this.balls[this.currentBall + 14].y + 5, 5, 5);
                                g.drawImage(ring, this.balls[this.currentBall + 14].x + 5 - 15, this.balls[this.currentBall + 14].y + 5, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                                midlet.drawString("Select a color ball", g, 90, 150);
                            }
                        }
                    }


                    // DRAW AIM PATH + INTERMEDIATE STATE
                    if ((this.subState == 0) && (aimMode > 1) && (aimMode < 4)) {
                        // Cue lines and the guide are drawn only while the player aims (aimMode 2)
                        // or during the computer's stroke (3).
                        paintAim(g);

                    }




                    // Soft keys are placed at panelSlide, so they stay on the visible screen whatever
                    // the scroll.
                    if (screenState == 3) {    //soft-keys over the table
                        g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                        g.setColor(0x000000);
                        g.fillRect(panelSlide, this.screenHeight - 20, this.screenWidth, 20);
                        //back
                        g.setClip(panelSlide + 4, this.screenHeight - 19, 61, 17);
                        // Back shows headCommands rows 51..67; exit below shows rows 34..50.
                        g.drawImage(this.headCommands, panelSlide + 4, this.screenHeight - 19 - 34 - 17, Graphics.TOP | Graphics.LEFT);
                        //exit
                        g.setClip(panelSlide + this.screenWidth - 34, this.screenHeight - 19, 61, 17);
                        g.drawImage(this.headCommands, panelSlide + this.screenWidth - 34, this.screenHeight - 19 - 34, Graphics.TOP | Graphics.LEFT);
                        // This button sits at fixed scene x 130, not offset by panelSlide, and shows
                        // headCommands rows 68..84.
                        g.setClip(130, 155, 61, 17);
                        g.drawImage(this.headCommands, 130, 87, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
            }
        }
    }

    /**
     * cos(a) = sin(90 - a), which sin() wraps: cos(0) = sin(90) = 16384 and cos(300) = sin(-210) =
     * sin(150) = 8192.
     */
    private int cos(int angle) {
        return sin(90 - angle);
    }

    // Sine in degrees from a quarter-wave table, fixed point with 14 fraction bits
    private int sin(int angle) {
        // Negative angles wrap into 1..360 and angles above 360 into 0..359. 360 itself falls
        // through to the last case and gives 0. The table holds one quarter wave, mirrored for the
        // other three quarters.
        if (angle < 0)
            angle = 360 + angle % 360;
        else if (angle > 360)
            angle %= 360;
        if (angle < 91)
            return powerCurve[angle];
        if (angle < 181)
            return powerCurve[180 - angle];
        if (angle < 271)
            return -powerCurve[angle - 180];
        return -powerCurve[360 - angle];
    }

    /**
     * Distance in pixels from (x1, y1) to (x2, y2) along angle, using the dominant axis: within 45
     * degrees of horizontal it divides dx by cos, otherwise dy by sin, so the divisor is never
     * near 0. (0, 0) to (30, 40) at angle 53 uses dy: (40 << 14) / 13085 = 50.
     */
    private int stepLength(int x1, int y1, int x2, int y2, int angle) {
        int quadrant;
        return (quadrant = (angle + 45) % 360 / 90) == 0 || quadrant == 2 ? 
        		Math.abs((x2 - x1 << 14) / sin(90 - angle)) : 
        		Math.abs((y2 - y1 << 14) / sin(angle));
    }

    /**
     * Direction in whole degrees from (x, y) to (toX, toY), 0..359 with y down. From (0, 0) to
     * (100, 50) the ratio is 50 * 1024 / 100 = 512, the table search stops at 27, and both deltas
     * are positive, so the result is 27. Toward (-100, -50) it becomes 180 - 27 = 153 and then 360
     * - 153 = 207.
     */
    private int angleBetween(int x, int y, int toX, int toY) {
        int index = 0;
        int base;
        int angle;
        int dx;
        int dy;
        dx = Math.abs(toX - x);
        dy = Math.abs(toY - y);
        // ratio of the shorter to the longer side, scaled by 1024
        if (dx == 0 || dy == 0)
            index = 0;
        else if (dx >= dy)
            index = (dy << 10) / dx;
        else
            index = (dx << 10) / dy;
        // Ratio 0 (one or both deltas zero) gives 0 before the quadrant step, so coincident points
        // return 0 and a vertical line becomes 90. Ratio 1024 means equal deltas, 45 degrees.
        switch (index) {
        case 0:
            angle = index;
            break;
        case 1024:
            angle = 45;
            break;
        default:
            // The start index is chosen from the ratio so the linear search begins near the
            // answer. Each threshold is the table entry at the next start index: 181 at 10, 353 at
            // 19, 544 at 28 and 772 at 37.
            if (index < 181)
                base = 1;
            else if (index < 353)
                base = 10;
            else if (index < 544)
                base = 19;
            else if (index < 772)
                base = 28;
            else
                base = 37;
            while (index > angleTable[base])
                base++;
            angle = base;
            break;
        }
        // The table angle is for the shorter side over the longer; when dy is the longer it is
        // measured from the vertical.
        angle = dx >= dy ? angle : 90 - angle;
        // Mirrors into the right quadrant: a target to the left turns to 180 - angle, and one
        // above (smaller y) reflects to 360 - angle.
        if (toX < x)
            angle = 180 - angle;
        if (toY < y)
            angle = 360 - angle;
        return angle;
    }

    /**
     * Acts on the main-menu page under the cursor. The cursor values assume the five-page layout;
     * handleCommand() shifts the four-page cursor by one first.
     */
    private void applyMenuChoice() {
        switch (menuCursor) {
        case 0:
            // Resume: back to the paused table with the subState saved in holdTicks.
            screenState = 3;
            subState = holdTicks;
            break;
        case 1:
            // New game: opens the game-type menu with a fresh break.
            screenState = 1;
            subState = 0;
            breakDone = false;
            loadScreen();
            break;
        case 2:
            // Options: the cursor restarts at the first toggle.
            menuCursor = 0;
            subState = 2;
            loadScreen();
            break;
        case 3:
            subState = 3;
            loadScreen();
            break;
        case 4:
            subState = 4;
            loadScreen();
            command = 0;
            break;
        case 5:
            clickBanner();
            break;
        default:
        	break;
        }
        // The command is consumed whatever the choice was.
        command = 0;
    }

    /**
     * Main-menu and options input on screenState 0, called by the loop while command is set and
     * directly by pointerPressed(). While a page slide runs (arrowSelection not 0) nothing happens
     * and command stays set, so the input acts once the slide ends.
     */
    private void handleCommand() {
    	if(arrowSelection == 0){
    		if(command==6)
    		{
    			if (subState==1) {
    				// The four-page menu has no resume page, so the cursor is shifted to match
    				// applyMenuChoice(). The shift stays in menuCursor until loadScreen() resets
    				// it.
    				if(optionCount==4)
    					menuCursor++;
                    applyMenuChoice();
                } else if (subState==2) {
                		// Options: 6 flips the setting under the cursor between 0 and 1.
                		if(menuCursor==0)
                			midlet.setting[0]=(byte) (midlet.setting[0]==1?0:1);
                		else
                			midlet.setting[1]=(byte) (midlet.setting[1]==1?0:1);
                }
    		}
    		else if(command==7)
    		{
    			// 7 leaves a sub-page for the main menu and saves settings; on the main menu it
    			// exits.
    			if (subState != 1) {
                    midlet.setSettings();
                    subState = 1;
                    loadScreen();
                } else
                    midlet.exit();
    		}
    		else if(command==1)
    		{
    			if (subState == 3) {
                    // Help scrolls up one line, not past 0.
                    menuCursor -= menuCursor == 0 ? 0 : 1;
                } else if (subState != 1 && subState != 2) {
                } 
    		}
    		else if(command==5)
    		{
    			// FIRE on the main menu opens the page under the cursor.
    			if (subState == 1 || subState == 2 && introDone == 0) {
                	if(introDone==1)
                	{
	    				if(optionCount==4)
	    					menuCursor++;
	                    applyMenuChoice();
	                    command = 0;
                	}
                	else if(introDone==0)
                	{
                		System.out.println("Enters Main Menu");
                		clickBanner();
                	}
                } else if (subState == 4) {
                	System.out.println("Enters About");
                	clickBanner();
                } else if(subState==2 && introDone==1)
    			{
    				if(menuCursor == 0)
    					midlet.setting[0]=(byte) (midlet.setting[0] == 1?0:1);
    				else if(menuCursor == 1)
    					midlet.setting[1]=(byte) (midlet.setting[1] == 1?0:1);
    			}
    		}
    		else if(command==2)
    		{
    			// Help scrolls down one line, up to optionCount.
    			if (subState == 3)
                    menuCursor += (menuCursor == optionCount ? 0 : 1);
                else if (subState != 1 && subState != 2) {
                }
    		}
    		else if(command==3)
    		{
    			if (subState == 1) {
                    if(introDone == 1)
    				{
    					arrowSelection = 2;
    					// The cursor moves back one page with wrap: 0 with five pages gives 4.
    					// arrowSelection 2 starts the slide that the loop animates.
    					menuCursor = (byte) ((menuCursor - 1 + optionCount) % optionCount);
    				}
                } else if (subState == 2) {
                	if(introDone == 1)
    				{
    					arrowSelection = 2;
    					// Options has two pages, so the cursor alternates between 0 and 1.
    					menuCursor = (byte) ((menuCursor - 1 + 2) % 2);
    				}
                }
    		}
    		else if(command==4)
    		{
    			if (subState == 1) {
                	if(introDone == 1)
    				{
    					arrowSelection = 1;
    					menuCursor = (byte) ((menuCursor + 1) % optionCount);
    				}
                } else if (subState == 2) {
                	if(introDone==1)
    				{
    					arrowSelection = 1;
    					menuCursor = (byte) ((menuCursor + 1) % 2);
    				}
                }
    		}
        command = 0;
        }
    }

    /**
     * Touch placement in the eight-ball and nine-ball break area: keeps the cursor within x
     * 74..221 and y 248..302.
     */
    private void clampCue() {
        if (centerX < 74)
            centerX = 74;
        else if (centerX > screenWidth - 19)
            centerX = screenWidth - 19;
        if (centerY < 248)
            centerY = 248;
        else if (centerY > screenHeight - 18)
            centerY = screenHeight - 18;
    } 
    
    // Keeps the point within a radius of 45 around (150, 248)
    private void clampToCircle() {
        int deltaX = centerX - 150; 
        int deltaY = centerY - 248;
        // (150, 310) is 62 away, so it moves along angle 90 to (150, 293).
        if (isqrt(deltaX * deltaX + deltaY * deltaY) >= 45) {
            int angle = angleBetween(150, 248, centerX, centerY);
                centerX = 150 + (45 * cos(angle) >> 14);
                centerY = 248 + (45 * sin(angle) >> 14);
                // Points above the centre line are lifted to y 248, keeping the lower half of the
                // circle.
                if (centerY < 248)
	                centerY = 248;
        }
    }

    /**
     * Ball in hand anywhere: keeps the cursor within x 74..221 and y 18..302.
     */
    private void clampTouch() {
        if (centerX < 74)
            centerX = 74;
        else if (centerX > screenWidth - 19)
            centerX = screenWidth - 19;
        if (centerY < 18)
            centerY = 18;
        else if (centerY > screenHeight - 18)
            centerY = screenHeight - 18;
    }

    /**
     * Starts a new AnimationThread on this canvas when a match ends.
     */
    private void startFullScreenAd() {
        new AnimationThread(this).start();
    }

    /**
     * Turns a touch into a command code for the loop, or into a direct change of the aim or of the
     * placement cursor. Touches outside the 240-px width are ignored.
     */
    protected final void pointerPressed(int x, int y) {
        if (getWidth() != screenWidth) {
            command = 0;
            return;
        }
        switch (screenState) {
        case 0:
            switch (subState) {
            case 1:
                // Main menu: the band y 161..253 is the page strip; its left and right edges slide
                // and its middle opens the page. The bottom 42 px hold the soft keys.
                if (y > 160 && y < 254) {
                    if (x < 50) {
                        command = 3;
                        handleCommand();
                    } else if (x > screenWidth - 50) {
                        command = 4;
                        handleCommand();
                        command = 0;
                    } else {
                        command = 6;
                        handleCommand();
                        command = 0;
                    }
                } else if (y > screenHeight - 42) {
                	if (x < 50) {
                        command = 6;
                        handleCommand();
                        command = 0;
                    } else if (x > screenWidth - 50) {
                        command = 7;
                        handleCommand();
                        command = 0;
                    }
                }
                break;
            case 2:
                if (y > screenHeight - 42) {
                    if (x < 50) {
                        command = 6;
                        handleCommand();
                        command = 0;
                    } else if (x > screenWidth - 50) {
                        command = 7;
                        handleCommand();
                        command = 0;
                    }
                } else if (y > 166 && y < 260) {
                    if (x < 40) {
                        command = 3;
                        handleCommand();
                        command = 0;
                    } else if (x > screenWidth - 40) {
                        command = 4;
                        handleCommand();
                        command = 0;
                    } else {
                        command = 6;
                        handleCommand();
                        command = 0;
                    }
                }
                break;
            case 3:
                if (x > 81 && x < screenWidth - 80) {
                    if (y > screenHeight - 30) {
                        command = 2;
                        handleCommand();
                        command = 0;
                    } else if (y > screenHeight - 60) {
                        command = 1;
                        handleCommand();
                        command = 0;
                    }
                } else if (y > screenHeight - 42 && x > screenWidth - 50) {
                    command = 7;
                    handleCommand();
                    command = 0;
                }
                break;
            case 4:
                if (y > screenHeight - 42 && x > screenWidth - 50) {
                    command = 7;
                    handleCommand();
                    command = 0;
                }
                break;
            default:
                break;
	        }
		    break;
        case 1:
            // Game-menu rows are 42 px tall from y 102, so (y - 101) / 42 gives the row. A tap on
            // the highlighted row starts it; a tap on another row only moves the highlight.
            if (y > 101 && y < 227) {
                if (x > 48 && x < screenWidth - 48) {
                    int index;
                    if ((index = (y - 101) / 42) == menuCursor) {
                        command = 6;
                    } else
                        menuCursor = (byte) index;
                }
            } else if (y > screenHeight - 42) {
                if (x < 50) {
                    command = 6;
                } else if (x > screenWidth - 50) {
                    command = 7;
                }
            }
            break;
        case 2:
            // Each new press clears the drag-aim flag; a press on the table sets it again below.
            adsShown = false;
            // The bottom-right 20x20 corner pauses.
            if (x > screenWidth - 20 && y > screenHeight - 20) {
                command = 7;
                return;
            }
            System.out.println("MODE:"+subState);
            System.out.println("PLAYERS_MODE:"+aimMode);
            switch (menuMode) {
            case 0:
            case 1:
                switch (subState) {
                case 0:
                    switch (aimMode) {
                    case 2:
                        // The power bar (x 8..47, y 39..229) fires with the current power.
                        // Anywhere else the aim turns so the shot runs from the touch point
                        // through the cue ball.
                        if (x > 7 && x < 48 && y > 38 && y < 230) {
                            command = 5;
                        } else if (x > 47 && x < screenWidth) {
                                aimAngle = angleBetween(x, y, balls[0].x, balls[0].y);
                                computeAim();
                                adsShown = true;
                        }
                        break;
                    default:
                    	break;
                    }
                    break;
                 case 7:
                    switch (aimMode) {
                    case 2:
                        // A tap within 5 px of the cursor confirms the placement; anywhere else
                        // moves the cursor there.
                        if (Math.abs(centerX - x) < 5 && Math.abs(centerY - y) < 5) {
                            command = 5;
	                    } else {
	                        centerX = x;
	                        centerY = y;
	                        clampCue();
	                    }
	                    break;
	                default:
	                	break;
                    }
                    break;
	           case 4:
	                switch (aimMode) {
	                case 1:
	                case 2:
	                case 3:
	                    if (Math.abs(centerX - x) < 5 && Math.abs(centerY - y) < 5) {
	                        command = 5;
		                } else {
	                        centerX = x;
	                        centerY = y;
	                        clampTouch();
		                }
	                    break;
	                default:
	                	break;
	                }
	                break;
		    default:
		    	break;
                }
                break;
            case 2:
                switch (subState) {
                case 0:
                    switch (aimMode) {
                    case 2:
                        if (x > 7 && x < 48 && y > 38 && y < 230) {
                            command = 5;
                        } else {
                                aimAngle = angleBetween(x, y, balls[0].x, balls[0].y);
                                computeAim();
                                adsShown = true;
                        }
                        break;
                    case 4:
                        // Only balls from index 16 on respond, within two radii on each axis. The
                        // first tap copies that ball's value into currentBall, and a second
                        // tap on a ball with the same value confirms. The loop stops at the first
                        // hit.
                        byte index = 16;
                        for(; index < balls.length; index++)
                        {
                        	if (Math.abs(balls[index].x - x) < ballRadius << 1 && Math.abs(balls[index].y - y) < ballRadius << 1) {
	                            int speed;
	                            if (currentBall == (speed = balls[index].value)) {
	                                command = 5;
	                                break;
	                            }
	                            currentBall = speed;
	                            break;
                        	}
                        }
                        break;
	                default:
	                	break;
                    }
                    break;
                case 7:
                    switch (aimMode) {
                    case 2:
                        // Snooker uses an 8-px confirm radius.
                        if (Math.abs(centerX - x) < 8 && Math.abs(centerY - y) < 8) {
                            command = 5;
	                    } else {
	                        centerX = x;
	                        centerY = y;
	                        clampToCircle();
	                    }
	                    break;
	                default:
	                	break;
                    }
                    break;
                 case 4:
                    switch (aimMode) {
                    case 2:
                    case 3:
                        if (Math.abs(centerX - x) < 8 && Math.abs(centerY - y) < 8) {
                            command = 5;
	                    } else {
	                        centerX = x;
	                        centerY = y;
	                        clampTouch();
	                    }
	                    break;
	                default:
	                	break;
                    }
	                break;
		    default:
		    	break;
                }
                break;
            }
            break;
            case 3:
            if (y > screenHeight - 42) {
                if (x < 67) {
                    command = 6;
                } else if (x > screenWidth - 50) {
                    command = 7;
                }
            }
            break;
            default:
        	break;
        }
        // On menu pages that have a banner the press is also passed to it.
        switch (screenState) {
        case 0:
            switch (subState) {
            case 1:
            case 2:
            case 4:
                if (adBanner != null) {
                    adBanner.press(x, y);
                    return;
                }
	            break;
	        default:
	        	break;
            }
            break;
            default:
        	break;
        }
    }

    /**
     * Releases complete banner clicks on the menu pages.
     */
    protected final void pointerReleased(int x, int y) {
        switch (screenState) {
        case 0:
            switch (subState) {
            case 1:
            case 2:
            case 4:
                if (adBanner != null) {
                    handleBannerTouch(x, y);
                }
	            break;
	        default:
	        	break;
            }
            break;
            default:
        	break;
        }
    }

    /**
     * Dragging moves the aim, but only after a press on the table has turned it, or moves the
     * placement cursor with the same limits as a press.
     */
    protected final void pointerDragged(int x, int y) {
        if (getWidth() != screenWidth) {
            command = 0;
            return;
        }
        switch (screenState) {
        case 2:
            if (x > screenWidth - 20 && y > screenHeight - 20) {
                return;
            }
            switch (menuMode) {
            case 0:
            case 1:
                switch (subState) {
	               case 0:
	                    switch (aimMode) {
	                    case 2:
                            if (adsShown) {
                                aimAngle = angleBetween(x, y, balls[0].x, balls[0].y);
                                computeAim();
	                        }
                            break;
                        default:
                            break;
	                    }
                    break;
	               case 7:
	                    switch (aimMode) {
	                    case 2:
		                    centerX = x;
		                    centerY = y;
		                    clampCue();
		                    break;
		                default:
		                	break;
	                    }
                    break;
	               case 4:
	                switch (aimMode) {
	                case 1:
	                case 2:
	                case 3:
	                    centerX = x;
	                    centerY = y;
	                    clampTouch();
	                    break;
	                default:
	                	break;
	                }
	                break;
	                default:
	                break;
                }
                break;
                case 2:
                    switch (subState) {
                    case 0:
                        switch (aimMode) {
                        case 2:
                            if (adsShown) {
                                aimAngle = angleBetween(x, y, balls[0].x, balls[0].y);
                                computeAim();
	                        }
                            break;
	                    default:
	                    	break;
                        }
                        break;
                    case 7:
                        switch (aimMode) {
                        case 2:
                            centerX = x;
                            centerY = y;
                            clampToCircle();
                            break;
                        default:
                        	break;
                        }
                        break;
                     case 4:
                        switch (aimMode) {
                        case 2:
                        case 3:
                            centerX = x;
                            centerY = y;
                            clampTouch();
                            break;
                        default:
                        	break;
                        }
                        break;
                    default:
                    	break;
                    }
                    break;
                default:
                break;
            }
            break;
            default:
        	break;
        }
    }

    /**
     * Maps key codes to command codes. 48..57 are the number keys 0..9, 42 is * and 35 is #, and
     * codes 6 and 7 with either sign give commands 6 and 7. Anything else goes through
     * getGameAction(): UP, LEFT, RIGHT and DOWN re-enter with the codes for 2, 4, 6 and 8, and
     * FIRE loops once as key 5.
     */
    protected final void keyPressed(int keypress) {
        for (;;) {
            if (getWidth() != screenWidth) {
                command = 0;
                return;
            }
            if (Math.abs(keypress) == 6) {
                command = 6;
                return;
            }
            if (Math.abs(keypress) == 7) {
                command = 7;
                return;
            }
            if (keypress == 48) {
                return;
            }
            if (keypress == 49) {
                command = 8;
                return;
            }
            if (keypress == 50) {
                command = 1;
                return;
            }
            if (keypress == 51) {
                command = 9;
                return;
            }
            if (keypress == 52) {
                command = 3;
                return;
            }
            if (keypress == 53) {
                command = 5;
                return;
            }
            if (keypress == 54) {
                command = 4;
                return;
            }
            if (keypress == 55) {
                return;
            }
            if (keypress == 56) {
                command = 2;
                return;
            }
            if (keypress == 57) {
                return;
            }
            // * on the table toggles the guide: turning it off leaves a fixed 100-px line and
            // turning it on traces again. Elsewhere * acts as command 6.
            if (keypress == 42) {
                if (screenState == 2) {
                    midlet.setting[1]++;
                    midlet.setting[1] %=2;
                    if(midlet.setting[1]==0)
                    {
                        aimDistance = 100;
                        cueX = balls[0].x + (aimDistance * cos(aimAngle) >> 14);
                        cueY = balls[0].y + (aimDistance * sin(aimAngle) >> 14);
	                }
                    else
                    {
                       computeAim();
	                }
                } else
                    command = 6;
                return;
            }
            if (keypress == 35) {
                command = 7;
                return;
            }
            switch (getGameAction(keypress)) {
            case 1:
                keyPressed(50);
                return;
            case 2:
                keyPressed(52);
                return;
            case 5:
                keyPressed(54);
                return;
            case 6:
                keyPressed(56);
                return;
            case 8:
                keypress = 53;
                continue;
            default:
                return;
            }
        }
    }

    /**
     * Releasing any key ends a held command and resets the turn acceleration.
     */
    protected final void keyReleased(int keycode) {
        if (getWidth() != screenWidth) {
            command = 0;
            return;
	    }
        command = 0;
        if (screenState == 2)
            holdTicks = 0;
    }

    /**
     * Repeats count toward faster turning only while aiming with left or right held. Each repeat
     * is then handled as a fresh press.
     */
    protected final void keyRepeated(int keycode) {
        if (getWidth() != screenWidth) {
            command = 0;
            return;
        }
        if (screenState == 2)
            if (aimMode != 2 || command != 3 && command != 4) {
                holdTicks = 0;
            } else
            {
                ++holdTicks;
                holdTicks %= 120;
            }
        keyPressed(keycode);
    }

 
    /**
     * Draws the cue as five parallel lines, then the guide with its end dot and follow-on lines,
     * and finally the cue ball over them.
     */
    private void paintAim(Graphics graphics) {
        int cushionIndex;
        if (subState != 4) {
            for (cushionIndex = 0; cushionIndex < cushionXs.length; cushionIndex += 2) {
                // The outer lines use a darker colour and the inner three a lighter one; two
                // closing lines join the outer starts and the outer ends.
                if (cushionIndex == 0 || cushionIndex == 8) {
                    graphics.setColor(5256489);
                } else {
                    graphics.setColor(13744260);
                }
                graphics.drawLine(cushionXs[cushionIndex], cushionYs[cushionIndex], cushionXs[cushionIndex + 1], cushionYs[cushionIndex + 1]);
            }
            graphics.setColor(5256489);
            graphics.drawLine(cushionXs[0], cushionYs[0], cushionXs[8], cushionYs[8]);
            graphics.drawLine(cushionXs[1], cushionYs[1], cushionXs[9], cushionYs[9]);
        }
        graphics.setClip(0, 0, screenWidth + screenWidth, screenHeight);
        // The guide needs aimMode 2, setting[1] at 1 and a non-negative cue-ball value. That value
        // also indexes ballsImages below, so a negative one skips drawing the cue ball.
        if (aimMode == 2 && midlet.setting[1] == 1 && balls[0].value >= 0) {
            graphics.setColor(16777215);
            // A white 5-px dot marks where the guide ends, with a red line to it from the cue
            // ball.
            graphics.fillRoundRect(cueX - 2, cueY - 2, 5, 5, 3, 3);
            graphics.setColor(16711680);
            graphics.drawLine(balls[0].x, balls[0].y, cueX, cueY);
            // Type 1 draws the cue ball's 40 px deflection plus a 30 px line in the target's
            // colour, ballColors[value - 1], so the target's value must be at least 1. Type 2
            // draws only the deflection.
            if (collisionType > 0)
                switch (collisionType) {
                case 1:
                    graphics.setColor(16777215);
                    graphics.drawLine(cueX, cueY, cueX + (40 * cos(cueAngle) >> 14), cueY + (40 * sin(cueAngle) >> 14));
                    graphics.setColor(ballColors[balls[aimTarget].value - 1]);
                    graphics.drawLine(targetX, targetY, targetX + (30 * cos(targetAngle) >> 14), targetY + (30 * sin(targetAngle) >> 14));
                    break;
                case 2:
                    graphics.setColor(16777215);
                    graphics.drawLine(cueX, cueY, cueX + (40 * cos(cueAngle) >> 14), cueY + (40 * sin(cueAngle) >> 14));
                    break;
	                default:
	                	break;
                }
        }
        if (balls[0].value >= 0) {
            // Balls come from a horizontal strip of frames 2 * ballRadius wide; clipping to one
            // ball and shifting left by rollFrame frames shows frame rollFrame.
            graphics.setClip(balls[0].x - ballRadius, balls[0].y - ballRadius, 2 * ballRadius, 2 * ballRadius);
            graphics.drawImage(ballsImages[balls[0].value], balls[0].x - ballRadius - balls[0].rollFrame * (2 * ballRadius), balls[0].y - ballRadius, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void showNotify() {
    }

    /**
     * Losing the display while playing pauses the game.
     */
    protected final void hideNotify() {
        if (screenState == 2)
            screenState = 3;
    }

    // Integer square root by iteration
    private static int isqrt(long x) {
        // Newton iteration on x - 1: each step averages the guess with (x - 1) / guess, rounding
        // up, until it stops changing. x of 0, 1 or 2 gives 1 and negative x gives 0. 100 runs 99,
        // 50, 26, 15, 11, 10, 10 and returns 10.
        if (x < 0L)
            return 0;
        if (x < 3L)
            return 1;
        long firstGuess;
        long guess;
        guess = firstGuess = x - 1L;
        for (long previousGuess = 0L; guess != previousGuess;) {
            previousGuess = guess;
            guess = guess + firstGuess / previousGuess + 1L >> 1;
        }
        return (int) guess;
    }
}
