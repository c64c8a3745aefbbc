import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class SnookerCanvas extends GameCanvas implements AdListener,Runnable{

	private SnookerMidlet midlet;

	private Thread thread;
	private int frame;
	private int inte;
	/**
	 * All coordinates here, including pockets, ball spots and the banner, are in this fixed
	 * 240×320 space and are shifted by offsetX/offsetY.
	 */
	private int screenWidth = 240;
	private int screenHeight = 320;
	private int offsetX;
	private int offsetY;
	private long frameStartMillis;
	private long frameTimeMillis;
	private Graphics g;
	private Random r;
	private int command = 0;
	private byte screenState;
	private byte subState;
	private byte aimMode;
	private byte menuMode;
	private byte menuCursor;
	private byte ballEvent;
	private byte introDone = 1;
	private boolean aiEnabled;
	private boolean breakDone;
	private Image logoImage;
	private Image splashText;
	private Image menuItem2;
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
	private Image help2;
	private Sprite boardSprite;
	private Sprite curveSprite;
	private int frameCounter;
	private int menuOffset;
	private int aimAngle;
	private int cueOffsetX;
	private int cueX;
	private int cueY;
	private int aimY2;
	private int contactY;
	private int cueAngle;
	private int ballY;
	private int aimDistance;
	private int centerX;
	private int centerY;
	private int[] cushionXs;
	private int[] cushionYs;
	private int ballRadius;
	private int currentPower;
	private int optionCount;
	private int lastBall;
	private int[] ballDistances;
	private int firstHitBall;
	private int collisionFlag = -1;
	// Pocket coordinates
 	private int[][] pocketPositions = { { 69, 13 }, { 227, 13 }, { 61, 159 }, { 234, 159 }, { 69, 307 }, { 227, 307 } };
	private int[][] pocketPositions2 = { { 74, 18 }, { 240 - 19, 18 }, { 74, 160 }, { 221, 160 }, { 74, 320 - 18 },
			{ 240 - 19, 320 - 18 } };
	private int[] ballColors;
	private int currentBall;
	private int ballGroup;
	private byte foulFlag;
	private byte holdTicks;
	private byte collisionType;
	private Ball[] balls;
	private int[] pottedBalls;
	private int homeScore;
	private int awayScore;
	private byte pottedCount;
	private byte[] ballStates;
	private byte[] ballLastStates;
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
	private short[] angleTable = new short[] { 0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255,
			274, 294, 313, 333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640, 665, 691, 717,
			744, 772, 800, 829, 859, 890, 922, 955, 989, 1024 };
	// texts for the current menu screen
	private static String[] helpText;
	private int scrollX;
	private byte arrowSelection;
	
	private boolean adsShown;
	private AdLoader adLoader;
	private AdBanner adBanner;
	private String[] storeUrls = {"http://store.ovi.mobi/content/250717",
						   "http://store.ovi.mobi/content/264241",
						   "http://store.ovi.mobi/content/248784",
	};
	private boolean adPending;
	
	
	/**
	 * Full-screen mode is set before getWidth()/getHeight() are read, so the offsets use the full
	 * display. The first screen is loaded before the thread starts.
	 */
	public SnookerCanvas(SnookerMidlet midlet) {
		super(false);

		this.setFullScreenMode(true);
		this.midlet = midlet;
		screenWidth = 240;
		screenHeight = 320;

		frame = this.getWidth();
		inte = this.getHeight();
		// The shift binds more weakly than the subtraction, so this is (display width − 240) / 2
		// and centres the fixed 240×320 layout. For example, a 360-wide display gives 60, and a
		// 200-wide one gives −20, because >> keeps the sign.
		offsetX = frame - screenWidth >> 1;
		offsetY = inte - screenHeight >> 1;
		r = new Random();

		cushionXs = new int[10];
		cushionYs = new int[10];
		screenState = 0;
		subState = 0;
		loadScreen();
		startThread();
		//Init ads manager
		Hashtable obj = new Hashtable();
		obj.put("appId", "YOUR_APP_ID");
		new AdInitializer(midlet, obj);
	}

	private void loadAds(){
		positionBanner();
		
		// The canvas passes itself as the AdListener, so results come back through onAdReceived or
		// onAdFailed.
		adLoader = new AdLoader(this);
		adLoader.load();
	}
	
	/**
	 * The banner object is created from the first image ad only. Later ads update its images and
	 * size.
	 */
	public final void onAdReceived(Object source) 
	{
		System.out.println("==========vservAdReceived==========");
		
		if(source == adLoader)
		{
			if(adLoader.getType().equals("image"))
   			{						
				Image image = (Image)adLoader.getContent();				
				
				if(adBanner==null)
				{
					// The image is centred, so a 200-wide image gives x = 20.
					adBanner = new AdBanner((screenWidth-image.getWidth())>>1, 0, image, null);
				}

				// images[1] is a copy of images[0] with a 1-pixel red border drawn inside its
				// edges.
				Image bg = Image.createImage(adBanner.width, adBanner.height);
				Graphics gg = bg.getGraphics();
				gg.drawImage(adBanner.images[0], 0, 0, Graphics.LEFT|Graphics.TOP);
				//draw colour border
				gg.setColor(0x00ff0000);
				gg.drawRect(0, 0, adBanner.width-1, adBanner.height-1);
				
				adBanner.images[1] = bg;				
								
				adBanner.width = adBanner.images[0].getWidth();
				adBanner.height = adBanner.images[0].getHeight();
				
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
		positionBanner();
	}
	
	public final void onAdFailed() 
	{
		System.out.println("==========vservAdFailed==========");
	}
	
	
	/**
	 * The banner is moved only while subState is 1–4. It is centred horizontally, one pixel below
	 * the top.
	 */
	private void positionBanner()
	{
		if(adBanner!=null && (subState==1 || subState==2 || subState==3|| subState==4))
		{
			adBanner.moveTo((screenWidth - adBanner.width) >> 1, 1);
		}
	}
	
	/**
	 * A touch counts only when the banner is in state 1. It is reset to 0 before press(), and if
	 * press() sets state 1 again, the touch is taken and a new ad is requested. The return value
	 * tells whether the banner consumed the touch.
	 */
	private boolean handleBannerTouch(int x, int y)
	{
		if(adBanner == null) return false;
		
		boolean useBackLight = false;
				
			if(adBanner.state == 1){
				adBanner.state = 0;
				
				adBanner.press(x, y);
				
					if(adBanner.state == 1)
					{
						adBanner.state = 0;
						useBackLight = true;
					}
					else if(adBanner.state == 0)
					{
						useBackLight = false;
					}						
				}
				
			if(useBackLight) refreshAd();
			
		return useBackLight;
	}	
	
	/**
	 * A refresh is requested only after the loader reports loaded, and any exception it throws is
	 * not passed to the caller.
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
	
	public final void startThread() {

		this.thread = new Thread(this);
		this.thread.start();

	}

	/**
	 * screenWidth and screenHeight stay at 240×320, so a size change only recomputes the centring
	 * offsets with the same formula as the constructor.
	 */
	protected final void sizeChanged(int w, int h) {

		this.frame = w;
		this.inte = h;
		this.offsetX = this.frame - this.screenWidth >> 1;
		this.offsetY = this.inte - this.screenHeight >> 1;
	}

	/**
	 * This loads images and texts for the current screenState/subState. A failed image load is
	 * caught, leaves that field as it was, and does not stop the screen change.
	 */
	private void loadScreen() {
		switch (screenState) {

		case 0:// intro splash screen

			switch (subState) {

			case 0:// loading

				try {
					this.logoImage = Image.createImage("/res/nextwavelogo.png");
					this.splashText = Image.createImage("/res/splashText.png");
					this.menuItem2 = Image.createImage("/res/splashStick.png");
					this.help2 = Image.createImage("/res/aboutnwm.png");
					this.menuArrows = Image.createImage("/res/menuArrow.png");
				} catch (Exception e) {
				}
				break;

			case 1:// main menu

				try {
					this.logoImage = null;
					if (this.splashText == null) {
						this.splashText = Image.createImage("/res/splashText.png");
						this.menuItem2 = Image.createImage(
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

				// For the 240-wide layout this is 120 − 160 = −40.
				this.scrollX = (screenWidth >> 1) - 160;
				this.frameCounter = 0;
				this.menuCursor = 0;
				// aiEnabled is set only by starting a snooker game, so the fifth menu option
				// appears only after one has been played.
				if(this.aiEnabled)
					this.optionCount = 5;
				else
					optionCount = 4;


				// The main menu has no text lines, while the options screen uses four.
				helpText = null;
				break;

			case 2:// options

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
				helpText[0] = "Version 1.0";
				helpText[1] = "Developed by";
		}
			break;

		case 1:// Game menu

			switch (subState) {
			case 0:// Game menu initialize
				try {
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
			// subState is reset first, so it ends as 0 unless the aimMode branch below sets 7 or
			// 8.
			this.subState = 0;
			this.foulFlag = 0;
			this.ballEvent = 0;
			// Menu images are dropped on entering a game. The main menu reloads splashText and
			// menuItem2 only when splashText is null.
			this.splashText = null;
			this.menuItem2 = null;
			this.menuItem = null;
			this.selection = null;

			if (!breakDone) {
				// % keeps the sign of nextInt(), so Math.abs is needed to get 0 or 1. A fresh rack
				// therefore starts in aimMode 2 or 3 at random.
				aimMode = (byte) (2 + Math.abs(this.r.nextInt() % 2));
			} else {
				// After a break, modes 0 and 1 become 2 and 3 and any other value is kept.
				// breakDone is cleared so the next game picks at random again.
				if (aimMode == 1) {
					aimMode = 2;
				} else if (aimMode == 0) {
					aimMode = 3;
				}
				breakDone = false;
			}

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
			this.ballRadius = 5;
			this.aimAngle = 270;
			this.menuItem = null;
			this.selection = null;

			// A null boardSprite marks that the table images are not loaded yet, so they are
			// loaded once and kept across games.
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
					this.ballColors = new int[] { 11010108, 590025, 0 };
					// Slots 0–2 come from files 0–2, and slot 3 comes from file 9 rather than file
					// 3.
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
				this.currentBall = -1;
				// There are 16 balls: index 0 is the cue ball, and the speed values set below tag
				// 1–7, 8–14 and 15. The rack mixes the indices so the first two tags alternate
				// across the triangle, with 15 in the middle of the third row.
				this.balls = new Ball[16];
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
				this.balls[0].speed = 0;
				// target balls
				for (int i = 1; i <= 7; i++) {
					this.balls[i].speed = 1;
			} // end for
				for (int i = 8; i <= 14; i++) {
					this.balls[i].speed = 2;
			} // end for
				this.balls[15].speed = 3;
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
				// In 9-ball, speed equals the index, so every ball has its own value. Ball 1 sits
				// at the apex nearest the cue ball and ball 9 at the far end.
				for (int i = 0; i <= 9; i++) {
					this.balls[i].speed = i;
			}
				break;

			case 2:// snooker

				try {
					this.ballColors = new int[] { 11010108, 14676745, 3849216, 16469515, 590025, 16124630, 0 };
					this.ballPreviews = new Image[8];
					this.ballsImages = new Image[8];
					// Image slots do not follow file numbers. Slots 2–5 load files 4, 5, 6 and 2,
					// and slots 6 and 7 load files 7 and 9. Previews use the same mapping.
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
				// There are 22 balls: 0 is the cue ball, 1–15 are reds with speed 1, and 16–21
				// have speed 2–7, matching the points listed in the help text.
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
				this.balls[0].speed = 0;
				for (int i = 1; i <= 15; i++) {
					this.balls[i].speed = 1;
			}
				this.balls[16].speed = 2;
				this.balls[17].speed = 3;
				this.balls[18].speed = 4;
				this.balls[19].speed = 5;
				this.balls[20].speed = 6;
				this.balls[21].speed = 7;

					// This makes the main menu offer five options from the next time it is loaded.
					this.aiEnabled=true;
				pottedBalls = new int[10];
				pottedCount = 0;
				this.awayScore = 0;
				this.homeScore = 0;
				currentBall = 1;
				ballGroup = 1;
			}

			// Mode 3 goes to subState 8 and leaves the switch here, but positionBanner still runs
			// afterwards. Mode 2 goes to subState 7 centred on the cue ball's start. Any other
			// mode stays in subState 0, set above.
			if (this.aimMode == 3) {
				this.subState = 8;
				this.frameCounter = 0;
				this.firstHitBall = 100;
				this.ballEvent = 10;
				break;
			} else if (this.aimMode == 2) {
				this.subState = 7;
				this.centerX = this.balls[0].startX;
				this.centerY = this.balls[0].startY;
				this.ballEvent = 10;
			}
		}// end switch
		positionBanner();
	} // end function

}
