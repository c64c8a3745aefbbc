import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Game screen that draws the menus, intro pages and table onto a 240 by 320 play area placed at
 * (xAxis, yAxis) on the display.
 */
public final class SnookerCanvas extends GameCanvas implements AdListener, Runnable {

    private SnookerMidlet midlet;
    private Thread ss;
    private int refWidth;
    private int refHeight;
    // Game screen info
    private int screenWidth = 240;
    private int screenHeight = 320;
    private int xAxis;         // offset of the play area on the display
    private int yAxis;
    private Graphics g;
    // General Purpose variables
    private byte screenState;   // overall game screen state
    private byte subState;      // sub-state of each major state
    private byte aimMode;       // scenario of aim drawing
    private byte gameMode;      // 0 and 1: pool tables, 2: snooker
    private byte menuCursor;    // position of cursor on menu
    private byte foulState;     // which foul message is shown
    private byte introState = 1;
    // Images
    private Image logo;
    private Image menuBackground;
    private Image splashStick;
    private Image itemStrip;
    private Image menuSelect;
    private Image btnBg;
    private Image arrow;
    private Image cornerMark;
    private Image[] ballImages;
    private Image aimImage;
    private Image powerBar;
    private Image powerFill;
    private Image spinPanel;
    private Image labelStrip;
    private Image scrollArrow;
    private Image[] groupIcons;
    private Image aboutImage;
    private Sprite table;
    private Sprite pocketFlash;
    private int counter;  // frame counter used by animations
    private int power;
    private int shotParam;
    private int tableX;
    private int tableY;
    private int ballRadius;
    private int menuItems;
    private int home;
    private int away;
    private byte panX;    // horizontal scroll between the two table halves
    /**
     * A pn of 0 or more is an image index; a negative pn marks a pocketing step.
     */
    private Ball[] balls;
    private int homeZ;
    private int awayZ;
    /**
     * Index 1 is the scrolling help body; index 0 is drawn on the about page.
     */
    private static String[] texts;
    private int stickX;
    private byte hitArrow;
    private AdBanner adBanner;

    /**
     * Paints one frame for screenState. 0 is the intro and settings pages chosen by subState, 1
     * the main menu, 2 and 3 the table, with 3 adding soft keys over it. It also advances
     * pocketing animations, so calling it changes game state.
     */
    private void paintScene() {
        // Nothing is painted until ss is set.
        if (ss != null) {
            // Any width other than 240 gets only the message. The return comes before the
            // translate, so the origin is untouched.
            if (getWidth() != 240) {
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());
                midlet.drawString("Landscape view is not supported. Please\nswitch back to Portrait view.", this.g, 10, (getHeight() >> 1) - 20);
                return;
            }

            //step 1: fill the whole display
            g.setColor(0x252D35);
            // Fills the whole display before the origin moves, so the margins around the play area
            // get the colour too.
            g.fillRect(0, 0, this.refWidth, this.refHeight);

            //step 2: move the origin to the play area
            g.translate(this.xAxis, this.yAxis);
            // Same colour as step 1, now over the play area.
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);

            //step 3: paint as usual
            switch (this.screenState) {
                    // PAINT MAIN MENU SCREEN
                case 1: //For Menu Scene
                    g.setColor(0x1C2229);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    g.drawImage(menuBackground, 8, 16, Graphics.TOP | Graphics.LEFT);//bg


                    for (int i = 0; i < this.menuItems; ++i) {

                        if (i == this.menuCursor) {
                            // Rows are 42 px apart, but the image moves only 24 px per row, so the
                            // 18-px clip slides 18 px further into the image each row and shows
                            // band i. For i = 2 the clip starts at y 197 and the image at 161,
                            // exposing image rows 36..53.
                            g.setClip(70, 113 + i * 18 + i * 24, 101, 18);
                            // The selected row shows the same band from menuSelect instead of
                            // itemStrip.
                            g.drawImage(menuSelect, 70, 113 + i * 24, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.setClip(70, 113 + i * 18 + i * 24, 101, 18);
                            g.drawImage(this.itemStrip, 70, 113 + i * 24, Graphics.TOP | Graphics.LEFT);
                        }


                    }

                    //soft-key
                    g.setClip(4, this.screenHeight - 19, 61, 17);
                    // Drawn at the clip's y, so the top 17-px band of btnBg shows.
                    g.drawImage(this.btnBg, 4, this.screenHeight - 19, Graphics.TOP | Graphics.LEFT);
                    g.setClip(this.screenWidth - 34, this.screenHeight - 19, 61, 17);
                    // Drawn 34 px above the clip, exposing btnBg rows 34..50, the third 17-px
                    // band.
                    g.drawImage(this.btnBg, this.screenWidth - 34, this.screenHeight - 19 - 34, Graphics.TOP | Graphics.LEFT);

                    break;
                // PAINT INTRO/SETTING/MORE/HELP SCREEN
                case 0: //for Logo/Intro Scene
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);

                    switch (this.subState) {
                        case 0:
                            // Logo on white for the first 30 counts, then the splash.
                            if (this.counter < 30) {
                                g.setColor(0xFFFFFF); //white
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                // Centres an image of 178 by 101 px: (240 - 178) >> 1 = 31 and
                                // (320 - 101) >> 1 = 109.
                                g.drawImage(this.logo, (this.screenWidth - 178) >> 1, (this.screenHeight - 101) >> 1, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.setColor(0x1C2229);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.drawImage(menuBackground, 10, 106, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(splashStick, 2, 150, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(logo, 90, 170, Graphics.TOP | Graphics.LEFT);
                            }
                            break;
                        case 1:
                            g.setColor(0x1C2229);
                            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                            // Background and stick are limited to y 86..243 of the play area.
                            g.setClip(0, 86, this.screenWidth, 158);

                            g.drawImage(menuBackground, 10, 106, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(splashStick, 2, 150, Graphics.TOP | Graphics.LEFT);

                            //for text scroll 
                            g.clipRect(40, 200, 160, 17);
                            // Pages sit 160 px apart, one window wide, and HCENTER anchors each on
                            // stickX + 160k, so changing stickX scrolls them. The y picks a 17-px
                            // band of itemStrip: 200 shows band 0, 183 band 1, 166 band 2, 149
                            // band 3, 132 band 4. With 4 menu items six pages are laid out,
                            // otherwise seven.
                            if (this.menuItems == 4) {
                                g.drawImage(this.itemStrip, this.stickX, 132, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.itemStrip, this.stickX + 160, 183, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.itemStrip, this.stickX + 320, 166, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.itemStrip, this.stickX + 480, 149, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.itemStrip, this.stickX + 640, 132, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.itemStrip, this.stickX + 800, 183, Graphics.TOP | Graphics.HCENTER);
                            } else {
                                g.drawImage(this.itemStrip, this.stickX, 132, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.itemStrip, this.stickX + 160, 200, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.itemStrip, this.stickX + 320, 183, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.itemStrip, this.stickX + 480, 166, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.itemStrip, this.stickX + 640, 149, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.itemStrip, this.stickX + 800, 132, Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(this.itemStrip, this.stickX + 960, 200, Graphics.TOP | Graphics.HCENTER);
                            }

                            //for slider arrow 
                            g.setClip(205, 202, 5, 7);
                            if (hitArrow == 1) {
                                g.drawImage(this.arrow, 190, 202, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(this.arrow, 200, 202, Graphics.TOP | Graphics.LEFT);
                            }
                            // Left arrow: columns 0..4 normally, 10..14 when hitArrow is 2.
                            g.setClip(30, 202, 5, 7);
                            if (hitArrow == 2) {
                                g.drawImage(this.arrow, 20, 202, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(this.arrow, 30, 202, Graphics.TOP | Graphics.LEFT);
                            }

                            //soft-key
                            g.setClip(4, this.screenHeight - 19, 61, 17);
                            g.drawImage(this.btnBg, 4, this.screenHeight - 19, Graphics.TOP | Graphics.LEFT);
                            g.setClip(this.screenWidth - 30, this.screenHeight - 19, 61, 17);
                            // Drawn 17 px above the clip, showing the second 17-px band of btnBg.
                            g.drawImage(this.btnBg, this.screenWidth - 30, this.screenHeight - 19 - 17, Graphics.TOP | Graphics.LEFT);

                            // Reset to the full display size while the origin stays shifted, so
                            // earlier clips do not cut the banner.
                            g.setClip(0, 0, this.getWidth(), this.getHeight());
                            if (this.adBanner != null) {
                                adBanner.paint(g);
                                // Paints a second time with busy set to 1, only while introState
                                // is 0. busy goes back to 0 right after, so the flag covers only
                                // that call.
                                if (introState == 0 && adBanner.busy == 0) {
                                    adBanner.busy = 1;
                                    adBanner.paint(g);
                                    adBanner.busy = 0;
                                }
                            }
                            break;
                        case 2:
                            g.setColor(0x1C2229);
                            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                            g.drawImage(menuBackground, 8, 60, Graphics.TOP | Graphics.LEFT);

                            //for text scroll 
                            g.clipRect(40, 206, 160, 17);

                            // The y works out to 206 - 17n, so n selects which 17-px band of btnBg
                            // shows in the window. setting[1] picks band 7 or 8 and setting[0]
                            // band 5 or 6. With n = 7 the image sits at y 87, showing rows
                            // 119..135. Pages alternate between the two settings.
                            g.drawImage(this.btnBg, this.stickX, 162 - (midlet.setting[1] == 1 ? 7 : 8) * 17 + 44, Graphics.TOP | Graphics.HCENTER);
                            g.drawImage(this.btnBg, this.stickX + 160, 162 - (midlet.setting[0] == 1 ? 5 : 6) * 17 + 44, Graphics.TOP | Graphics.HCENTER);
                            g.drawImage(this.btnBg, this.stickX + 320, 162 - (midlet.setting[1] == 1 ? 7 : 8) * 17 + 44, Graphics.TOP | Graphics.HCENTER);
                            g.drawImage(this.btnBg, this.stickX + 480, 162 - (midlet.setting[0] == 1 ? 5 : 6) * 17 + 44, Graphics.TOP | Graphics.HCENTER);

                            //for slider arrow 
                            g.setClip(206, 209, 5, 7);
                            if (hitArrow == 1) {
                                g.drawImage(this.arrow, 171, 209, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(this.arrow, 181, 209, Graphics.TOP | Graphics.LEFT);
                            }
                            // Left arrow columns 20..24, or 30..34 when hitArrow is 2.
                            g.setClip(22, 209, 5, 7);
                            if (hitArrow == 2) {
                                g.drawImage(this.arrow, -8, 209, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(this.arrow, 2, 209, Graphics.TOP | Graphics.LEFT);
                            }

                            g.setClip(72, 134, 105, 17);
                            // Drawn 34 px above the clip: itemStrip rows 34..50 form the title.
                            g.drawImage(this.itemStrip, 72, 100, Graphics.TOP | Graphics.LEFT);

                            //soft-key
                            g.setClip(4, this.screenHeight - 19, 61, 17);
                            g.drawImage(this.btnBg, 4, this.screenHeight - 19, Graphics.TOP | Graphics.LEFT);
                            g.setClip(this.screenWidth - 34, this.screenHeight - 19, 61, 17);
                            g.drawImage(this.btnBg, this.screenWidth - 34, this.screenHeight - 19 - 34, Graphics.TOP | Graphics.LEFT);

                            g.setClip(0, 0, this.getWidth(), this.getHeight());
                            if (this.adBanner != null) {
                                adBanner.paint(g);
                                if (introState == 0 && adBanner.busy == 0) {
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
                            g.drawImage(menuBackground, 8, 16, Graphics.TOP | Graphics.LEFT);
                            // The whole help page sits 12 px lower. The 12-px x shift that follows
                            // applies only to the scroll bar.
                            g.translate(0, 12);

                            // scroll bar
                            g.translate(12, 0);
                            g.setColor(0xFFE3A6);
                            g.drawLine(208, 66, 208, 265);
                            g.setColor(0xFFFFFF);
                            g.drawLine(204, 66, 212, 66);
                            g.drawLine(204, 265, 212, 265);
                            g.setColor(0x01100C);
                            // The thumb moves 192 / menuItems px per cursor step, using integer
                            // division; 16 items gives 12 px. menuItems must be nonzero here, or
                            // this throws ArithmeticException.
                            g.fillRect(205, 69 + this.menuCursor * (192 / this.menuItems), 7, 9);
                            g.setColor(0x057253);
                            g.fillRect(206, 70 + this.menuCursor * (192 / this.menuItems), 5, 7);
                            g.setColor(0x003C2B);
                            g.drawLine(207, 71 + this.menuCursor * (192 / this.menuItems), 207, 75 + this.menuCursor * (192 / this.menuItems));
                            g.drawLine(209, 71 + this.menuCursor * (192 / this.menuItems), 209, 75 + this.menuCursor * (192 / this.menuItems));
                            g.setColor(0x1B9E86);
                            g.drawLine(208, 70 + this.menuCursor * (192 / this.menuItems), 208, 76 + this.menuCursor * (192 / this.menuItems));

                            // Undo the x shift and keep the y shift. The text clip below then
                            // covers y 96..263 of the play area.
                            g.translate(-12, 0);
                            g.setClip(10, 84, 230, 168);
                            // Body text scrolls 14 px per cursor step inside the clip.
                            midlet.drawString(texts[1], g, 18, 84 - this.menuCursor * 14);
                            // Back to play-area coordinates. The title shows itemStrip rows
                            // 51..67.
                            g.translate(0, -12);
                            g.setClip(72, 66, 105, 17);
                            g.drawImage(this.itemStrip, 72, 15, Graphics.TOP | Graphics.LEFT);

                            g.setClip(0, 0, this.screenWidth, this.screenHeight);
                            //scroll arrows
                            if (this.menuCursor > 0) {
                                g.setClip((this.screenWidth - 18) >> 1, 276, 18, 11);
                                g.drawImage(scrollArrow, (this.screenWidth - 18) >> 1, 276, Graphics.TOP | Graphics.LEFT);
                            }
                            // The lower arrow is drawn 11 px above its clip, showing scrollArrow
                            // rows 11..21; the upper one shows rows 0..10.
                            if (this.menuCursor < this.menuItems) {
                                g.setClip((this.screenWidth - 18) >> 1, 297, 18, 11);
                                g.drawImage(scrollArrow, (this.screenWidth - 18) >> 1, 286, Graphics.TOP | Graphics.LEFT);
                            }


                            //soft-key
                            g.setClip(this.screenWidth - 34, this.screenHeight - 19, 61, 17);
                            g.drawImage(this.btnBg, this.screenWidth - 34, this.screenHeight - 19 - 34, Graphics.TOP | Graphics.LEFT);
                            break;

                        case 4:
                            g.setColor(0x1C2229);
                            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                            g.drawImage(menuBackground, 8, 60, Graphics.TOP | Graphics.LEFT);
                            midlet.drawString(texts[0], g, 86, 150);

                            // Box and picture move 12 px down. The white box starts at x 41, which
                            // is ((240 - 148) >> 1) - 5, and at y 177 on the play area.
                            g.translate(0, 12);

                            g.setColor(0xFFFFFF);
                            g.fillRect(((this.screenWidth - 148) >> 1) - 5, 165, 160, 110);
                            g.drawImage(aboutImage, (this.screenWidth - 148) >> 1, 170, Graphics.TOP | Graphics.LEFT);

                            g.setClip(72, 108, 105, 17);
                            // The title shows itemStrip rows 68..84.
                            g.drawImage(this.itemStrip, 72, 40, Graphics.TOP | Graphics.LEFT);

                            g.translate(0, -12);

                            //soft-key
                            g.setClip(this.screenWidth - 34, this.screenHeight - 19, 61, 17);
                            g.drawImage(this.btnBg, this.screenWidth - 34, this.screenHeight - 19 - 34, Graphics.TOP | Graphics.LEFT);

                            g.setClip(0, 0, this.getWidth(), this.getHeight());
                            // Here the banner is always painted with busy set to 1, then restored
                            // to 0.
                            if (this.adBanner != null) {
                                adBanner.busy = 1;
                                adBanner.paint(g);
                                adBanner.busy = 0;
                            }
                            break;

                        // PAINT LOADING SCREEN
                        case 6:
                            // Only the fill from step 2 lies behind this text.
                            midlet.drawString("Loading....", g, 75, 150);
                            break;
                    }
                    break;
                // PAINT GAME TABLE
                case 2:
                case 3:
                    g.setColor(0x2C2F34);
                    // The table scene is two screens wide (480 px), and translating by -panX picks
                    // the part that shows. Every x below is in scene coordinates.
                    g.fillRect(0, 0, this.screenWidth * 2, this.screenHeight);
                    g.translate(-panX, 0);

                    g.drawImage(powerBar, 14, 36, Graphics.TOP | Graphics.LEFT);
                    // The clip bottom stays at y 222 while its top rises with power, so the fill
                    // grows upward. Power 0 shows 2 rows; power 50 shows rows 170..221.
                    g.setClip(22, 220 - power, 11, 2 + power);
                    g.drawImage(powerFill, 22, 43, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                    g.drawImage(spinPanel, 10, 248, Graphics.TOP | Graphics.LEFT);

                    g.setClip(8, 292, 41, 10);
                    // Clip at 292 with the image at 282 shows labelStrip rows 10..19.
                    g.drawImage(labelStrip, 10, 282, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                    if (this.home > 0) {
                        g.drawImage(groupIcons[this.home], 20, this.screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                    } else {
                        midlet.drawString(" Open\nTable", g, 11, this.screenHeight - 68);
                    }

                    g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                    // The sprite keeps its transform between paints, so it is set before each one.
                    table.setTransform(Sprite.TRANS_NONE);
                    table.setPosition(55, 0);
                    table.paint(g);
                    // Mirror plus a 180 degree rotation is a vertical flip, so the lower half is
                    // the top half turned upside down, meeting it at y 160.
                    table.setTransform(Sprite.TRANS_MIRROR_ROT180);
                    table.setPosition(55, 160);
                    table.paint(g);
                    // baulk line and D
                    g.setColor(0x3AA367);
                    // Baulk line at y 246. The arc's box centres it on (147, 246) with radius 45,
                    // and 180..360 degrees runs through the bottom, so the D lies below the line.
                    g.drawLine(69, 246, 225, 246);
                    g.drawArc(102, 201, 90, 90, 180, 180);
                    // The right-hand screen (x 240..479) repeats the panels 240 px further right.
                    g.drawImage(powerBar, 254, 36, Graphics.TOP | Graphics.LEFT);
                    g.setClip(262, 220 - power, 11, 2 + power);
                    g.drawImage(powerFill, 262, 43, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                    g.drawImage(spinPanel, 250, 248, Graphics.TOP | Graphics.LEFT);
                    g.setClip(256, 292, 41, 10);
                    // Drawn 30 px above its clip: labelStrip rows 30..39.
                    g.drawImage(labelStrip, 258, 262, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                    if (this.home > 0) {
                        g.drawImage(groupIcons[this.away], 260, this.screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                    } else {
                        midlet.drawString(" Open\nTable", g, 251, this.screenHeight - 68);
                    }

                    g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                    switch (this.subState) {
                        case 7:
                        case 8:
                            // blink the area where the cue ball may be placed
                            if (this.counter < 5 || (this.counter > 10 && this.counter < 15) || this.counter > 20) {
                                g.setColor(0xFF0000);
                                // Pool modes outline the whole area below the baulk line; snooker
                                // marks only the D.
                                if (this.gameMode < 2) {
                                    g.drawRect(69, 246, 156, 60);
                                } else {
                                    g.drawLine(102, 246, 192, 246);
                                    g.drawArc(102, 201, 90, 90, 180, 180);
                                }
                            }
                            break;
                    }

                    // balls; negative frames run the pocketing animation
                    switch (this.gameMode) {
                        case 0:
                            // Mode 0 paints 16 balls, so balls must hold at least 16.
                            for (int i = 0; i < 16; i++) {
                                if (this.balls[i].pn >= 0) {
                                    g.setClip(this.balls[i].r1 - this.ballRadius, this.balls[i].r2 - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    // pn picks the ball image and state picks a frame within it.
                                    // The image is shifted left by state times the ball diameter,
                                    // and the clip keeps one diameter-wide square around (r1, r2).
                                    // With ballRadius 5 and state 3 the image starts 30 px left of
                                    // the square, showing its fourth frame.
                                    g.drawImage(this.ballImages[this.balls[i].pn], this.balls[i].r1 - this.ballRadius - this.balls[i].state * (2 * this.ballRadius), this.balls[i].r2 - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                } else if (this.balls[i].pn >= -10) {
                                    g.setClip(this.balls[i].r1 - this.ballRadius, this.balls[i].r2 - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballImages[this.balls[i].pn + 10], this.balls[i].r1 - this.ballRadius - this.balls[i].state * (2 * this.ballRadius), this.balls[i].r2 - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                    // Painting advances the animation: this moves the ball into
                                    // -20..-11, so the next paint draws it once more. For image 3,
                                    // pn goes -7, then -17, then -30. Every extra paint per frame
                                    // shortens the animation.
                                    this.balls[i].pn -= 10;
                                } else if (this.balls[i].pn >= -20) {
                                    g.setClip(this.balls[i].r1 - this.ballRadius, this.balls[i].r2 - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballImages[this.balls[i].pn + 20], this.balls[i].r1 - this.ballRadius - this.balls[i].state * (2 * this.ballRadius), this.balls[i].r2 - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                    // Below -20 no branch matches, so the ball is no longer drawn;
                                    // inPlay is cleared here, while painting.
                                    this.balls[i].pn = -30;
                                    this.balls[i].inPlay = false;
                                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    // The flash is mirrored for balls right of x 120, the middle
                                    // of the 240-px play area.
                                    if (this.balls[i].r1 > (this.screenWidth >> 1)) {
                                        this.pocketFlash.setTransform(Sprite.TRANS_MIRROR);
                                    } else {
                                        this.pocketFlash.setTransform(Sprite.TRANS_NONE);
                                    }
                                    this.pocketFlash.setPosition(this.balls[i].r1 - 5, this.balls[i].r2 - 6);
                                    this.pocketFlash.paint(g);
                                }
                            }

                            g.setClip(0, 0, this.screenWidth, this.screenHeight);
                            break;
                        case 1:
                            // Same pn encoding as mode 0, with 10 balls.
                            for (int i = 0; i < 10; i++) {
                                if (this.balls[i].pn >= 0) {
                                    g.setClip(this.balls[i].r1 - this.ballRadius, this.balls[i].r2 - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballImages[this.balls[i].pn], this.balls[i].r1 - this.ballRadius - this.balls[i].state * (2 * this.ballRadius), this.balls[i].r2 - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                } else if (this.balls[i].pn >= -10) {
                                    g.setClip(this.balls[i].r1 - this.ballRadius, this.balls[i].r2 - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballImages[this.balls[i].pn + 10], this.balls[i].r1 - this.ballRadius - this.balls[i].state * (2 * this.ballRadius), this.balls[i].r2 - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                    this.balls[i].pn -= 10;
                                } else if (this.balls[i].pn >= -20) {
                                    g.setClip(this.balls[i].r1 - this.ballRadius, this.balls[i].r2 - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballImages[this.balls[i].pn + 20], this.balls[i].r1 - this.ballRadius - this.balls[i].state * (2 * this.ballRadius), this.balls[i].r2 - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                    this.balls[i].pn = -30;
                                    this.balls[i].inPlay = false;
                                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    if (this.balls[i].r1 > (this.screenWidth >> 1)) {
                                        this.pocketFlash.setTransform(Sprite.TRANS_MIRROR);
                                    } else {
                                        this.pocketFlash.setTransform(Sprite.TRANS_NONE);
                                    }
                                    this.pocketFlash.setPosition(this.balls[i].r1 - 5, this.balls[i].r2 - 6);
                                    this.pocketFlash.paint(g);
                                }
                            }
                            break;
                        // BALL SCENARIO in Snooker
                        case 2://snooker
                            // Same pn encoding, with 22 balls; balls must hold at least 22.
                            for (int i = 0; i < 22; i++) {
                                if (this.balls[i].pn >= 0) {
                                    g.setClip(this.balls[i].r1 - this.ballRadius, this.balls[i].r2 - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballImages[this.balls[i].pn], this.balls[i].r1 - this.ballRadius - this.balls[i].state * (2 * this.ballRadius), this.balls[i].r2 - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                } else if (this.balls[i].pn >= -10) {
                                    g.setClip(this.balls[i].r1 - this.ballRadius, this.balls[i].r2 - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballImages[this.balls[i].pn + 10], this.balls[i].r1 - this.ballRadius - this.balls[i].state * (2 * this.ballRadius), this.balls[i].r2 - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                    this.balls[i].pn -= 10;
                                } else if (this.balls[i].pn >= -20) {
                                    g.setClip(this.balls[i].r1 - this.ballRadius, this.balls[i].r2 - this.ballRadius, 2 * this.ballRadius, 2 * this.ballRadius);
                                    g.drawImage(this.ballImages[this.balls[i].pn + 20], this.balls[i].r1 - this.ballRadius - this.balls[i].state * (2 * this.ballRadius), this.balls[i].r2 - this.ballRadius, Graphics.TOP | Graphics.LEFT);
                                    this.balls[i].pn = -30;
                                    this.balls[i].inPlay = false;
                                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    if (this.balls[i].r1 > (this.screenWidth >> 1)) {
                                        this.pocketFlash.setTransform(Sprite.TRANS_MIRROR);
                                    } else {
                                        this.pocketFlash.setTransform(Sprite.TRANS_NONE);
                                    }
                                    this.pocketFlash.setPosition(this.balls[i].r1 - 5, this.balls[i].r2 - 6);
                                    this.pocketFlash.paint(g);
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
                            // The aim image is centred on (tableX, tableY) in scene coordinates.
                            g.drawImage(aimImage, this.tableX, this.tableY, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 6:
                            // foul message box growing with the counter
                            g.setClip(147 - (this.counter << 3), 155 - (this.counter << 2), this.counter << 4, this.counter << 3);

                            switch (this.foulState) {
                                // One- and two-line messages use the short box.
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
                                // Messages 4..6 run to five lines and need the taller box.
                                case 4:
                                case 5:
                                case 6:
                                    g.setColor(0xEAAB25);
                                    g.fillRect(97, 121, 100, 80);
                                    g.setColor(0x523527);
                                    g.fillRect(99, 123, 96, 76);
                                    break;
                            }

                            switch (this.foulState) {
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
                    if (gameMode == 2) { // snooker scores
                        g.setClip(15, 8, 41, 10);
                        // Drawn 20 px above its clip: labelStrip rows 20..29.
                        g.drawImage(labelStrip, 15, -12, Graphics.TOP | Graphics.LEFT);

                        g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                        g.setColor(0x101417);
                        g.fillRect(8, 22, 40, 13);
                        g.setColor(0x1C2023);
                        g.fillRect(10, 22, 36, 13);
                        g.setColor(0x101417);
                        // The left screen shows away on top and home at the bottom; the right
                        // screen swaps them.
                        midlet.drawString(awayZ + "", g, 22, 22);
                        // Filled with the colour set before the text above.
                        g.fillRect(8, 304, 40, 13);
                        g.setColor(0x1C2023);
                        g.fillRect(10, 304, 36, 13);
                        midlet.drawString(homeZ + "", g, 22, 304);

                        g.setClip(248, 8, 41, 10);
                        // Drawn at the clip's y: labelStrip rows 0..9.
                        g.drawImage(labelStrip, 248, 8, Graphics.TOP | Graphics.LEFT);

                        g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                        g.setColor(0x101417);
                        g.fillRect(248, 22, 40, 13);
                        g.setColor(0x1C2023);
                        g.fillRect(250, 22, 36, 13);
                        midlet.drawString(homeZ + "", g, 262, 22);
                        g.setColor(0x101417);
                        g.fillRect(248, 304, 40, 13);
                        g.setColor(0x1C2023);
                        g.fillRect(250, 304, 36, 13);
                        midlet.drawString(awayZ + "", g, 262, 304);

                        // Four corner brackets around balls[home + 14], so home + 14 must be a
                        // valid index into balls. They close in as counter rises: offsets 14/9
                        // below 3, 12/7 below 7, then 10/5.
                        if (aimMode == 4) {//marking the color ball
                            if (counter < 3) {
                                // cornerMark holds the four corners side by side: top-left columns
                                // 0..4, top-right 5..9, bottom-left 10..14, bottom-right 15..18.
                                g.setClip(this.balls[this.home + 14].r1 - 14, this.balls[this.home + 14].r2 - 14, 5, 5);
                                g.drawImage(cornerMark, this.balls[this.home + 14].r1 - 14, this.balls[this.home + 14].r2 - 14, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.home + 14].r1 - 14, this.balls[this.home + 14].r2 + 9, 5, 5);
                                g.drawImage(cornerMark, this.balls[this.home + 14].r1 - 14 - 10, this.balls[this.home + 14].r2 + 9, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.home + 14].r1 + 9, this.balls[this.home + 14].r2 - 14, 5, 5);
                                g.drawImage(cornerMark, this.balls[this.home + 14].r1 + 9 - 5, this.balls[this.home + 14].r2 - 14, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.home + 14].r1 + 9, this.balls[this.home + 14].r2 + 9, 4, 4);
                                g.drawImage(cornerMark, this.balls[this.home + 14].r1 + 9 - 15, this.balls[this.home + 14].r2 + 9, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                                midlet.drawString("Select a color ball", g, 90, 150);
                            } else if (counter < 7) {
                                g.setClip(this.balls[this.home + 14].r1 - 12, this.balls[this.home + 14].r2 - 12, 5, 5);
                                g.drawImage(cornerMark, this.balls[this.home + 14].r1 - 12, this.balls[this.home + 14].r2 - 12, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.home + 14].r1 - 12, this.balls[this.home + 14].r2 + 7, 5, 5);
                                g.drawImage(cornerMark, this.balls[this.home + 14].r1 - 12 - 10, this.balls[this.home + 14].r2 + 7, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.home + 14].r1 + 7, this.balls[this.home + 14].r2 - 12, 5, 5);
                                g.drawImage(cornerMark, this.balls[this.home + 14].r1 + 7 - 5, this.balls[this.home + 14].r2 - 12, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.home + 14].r1 + 7, this.balls[this.home + 14].r2 + 7, 4, 4);
                                g.drawImage(cornerMark, this.balls[this.home + 14].r1 + 7 - 15, this.balls[this.home + 14].r2 + 7, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.setClip(this.balls[this.home + 14].r1 - 10, this.balls[this.home + 14].r2 - 10, 5, 5);
                                g.drawImage(cornerMark, this.balls[this.home + 14].r1 - 10, this.balls[this.home + 14].r2 - 10, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.home + 14].r1 - 10, this.balls[this.home + 14].r2 + 5, 5, 5);
                                g.drawImage(cornerMark, this.balls[this.home + 14].r1 - 10 - 10, this.balls[this.home + 14].r2 + 5, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.home + 14].r1 + 5, this.balls[this.home + 14].r2 - 10, 5, 5);
                                g.drawImage(cornerMark, this.balls[this.home + 14].r1 + 5 - 5, this.balls[this.home + 14].r2 - 10, Graphics.TOP | Graphics.LEFT);
                                g.setClip(this.balls[this.home + 14].r1 + 5, this.balls[this.home + 14].r2 + 5, 5, 5);
                                g.drawImage(cornerMark, this.balls[this.home + 14].r1 + 5 - 15, this.balls[this.home + 14].r2 + 5, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                                midlet.drawString("Select a color ball", g, 90, 150);
                            }
                        }
                    }


                    // DRAW AIM PATH + INTERMEDIATE STATE
                    if ((this.subState == 0) && (aimMode > 1) && (aimMode < 4)) {
                        paintAim(g);

                    }




                    // Soft keys are placed at panX, so they stay on the visible screen whatever
                    // the scroll.
                    if (screenState == 3) {    //soft-keys over the table
                        g.setClip(0, 0, this.screenWidth * 2, this.screenHeight);
                        g.setColor(0x000000);
                        g.fillRect(panX, this.screenHeight - 20, this.screenWidth, 20);
                        //back
                        g.setClip(panX + 4, this.screenHeight - 19, 61, 17);
                        // Back shows btnBg rows 51..67; exit below shows rows 34..50.
                        g.drawImage(this.btnBg, panX + 4, this.screenHeight - 19 - 34 - 17, Graphics.TOP | Graphics.LEFT);
                        //exit
                        g.setClip(panX + this.screenWidth - 34, this.screenHeight - 19, 61, 17);
                        g.drawImage(this.btnBg, panX + this.screenWidth - 34, this.screenHeight - 19 - 34, Graphics.TOP | Graphics.LEFT);
                        // This button sits at fixed scene x 130, not offset by panX, and shows
                        // btnBg rows 68..84.
                        g.setClip(130, 155, 61, 17);
                        g.drawImage(this.btnBg, 130, 87, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
            }
        }
    }

}
