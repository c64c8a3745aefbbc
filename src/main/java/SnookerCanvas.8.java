import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SnookerCanvas extends GameCanvas implements AdListener,Runnable {

    private SnookerMidlet midlet;
    private Thread gameThread;
    private int            frame;
    private int            frameSeed;
    private int            screenWidth = 240;
    private int            screenHeight = 320;
    private int            offsetX;
    private int            offsetY;
    private int            command = 0;
    private byte           screenState;
    private byte           subState;
    private byte           aimMode;
    private byte           menuMode;
    private byte           menuCursor;
    private byte           introDone = 1;
    private boolean        breakDone;
    private Image          ballImage;
    private Image[]        ballImages;
    private Image          tableImage2;
    private Image          aboutImage;
    private int            aimAngle;
    private int            cueX;
    private int            cueY;
    private int            aimY2;
    private int            contactY;
    private int            cueAngle;
    private int            ballY;
    private int            aimDistance;
    private int            centerX;
    private int            centerY;
    private int[]          cushionXs;
    private int[]          cushionYs;
    private int            ballRadius;
    private int            optionCount;
    private int[]          ballColors;
    private int            currentBall;
    private byte           holdTicks;
    private byte           collisionType;
    private Ball[]         balls;
    private int            aimTarget;
    private byte           arrowSelection;
    private boolean        adsShown;
    private AdBanner       adBanner;


    /**
     * For angles above 90 the argument goes negative and sin folds it back.
     */
    private int cos(int angle) {
        return sin(90 - angle);
    }

    // Sine in degrees from a quarter-wave table, fixed point with 14 fraction bits
    private int sin(int angle) {
        // Folds the angle into 0..360; a negative one gets 360 added to its remainder, e.g. -90
        // becomes 270. Exactly 360 is not reduced and falls to the last branch. The table is read
        // at 0..90 only, so it needs 91 entries; the other quadrants mirror and negate it. Callers
        // multiply by a length and shift right by 14.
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

    private int stepLength(int x1, int y1, int x2, int y2, int angle) {
        int quadrant;
        // Picks the axis with the larger travel so the divisor is the larger of cosine and sine.
        // (angle + 45) % 360 / 90 is 0 or 2 within 45 degrees of horizontal. For example, 30 gives
        // 75 / 90 = 0 and uses dx / cos, while 60 gives 105 / 90 = 1 and uses dy / sin. Shifting
        // the delta left by 14 cancels the table's 14 fraction bits. The angle must be
        // non-negative, since Java's % keeps the sign.
        return (quadrant = (angle + 45) % 360 / 90) == 0 || quadrant == 2 ? 
        		Math.abs((x2 - x1 << 14) / sin(90 - angle)) : 
        		Math.abs((y2 - y1 << 14) / sin(angle));
    }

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
        // Index 0 means either axis is zero or the ratio is under 1/1024, and gives 0 degrees.
        // Index 1024 means equal sides and gives 45. Anything else goes through the table.
        switch (index) {
        case 0:
            angle = index;
            break;
        case 1024:
            angle = 45;
            break;
        default:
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
            // Scans upward from the coarse start until the table entry is no longer below the
            // ratio, so the result is the first whole degree whose entry reaches it. The starting
            // points only shorten the scan.
            while (index > angleTable[base])
                base++;
            angle = base;
            break;
        }
        // The ratio was taken as shorter over longer, so a steep line gets its angle mirrored
        // about 45 degrees. A target to the left then becomes 180 - angle, and one with smaller y
        // becomes 360 - angle. Example: dx = 0 and dy > 0 give index 0, angle 0, mirrored to 90.
        angle = dx >= dy ? angle : 90 - angle;
        if (toX < x)
            angle = 180 - angle;
        if (toY < y)
            angle = 360 - angle;
        return angle;
    }

    /**
     * Cursor 1 also clears breakDone, and command is cleared on every path.
     */
    private void applyMenuChoice() {
        switch (menuCursor) {
        case 0:
            screenState = 3;
            subState = holdTicks;
            break;
        case 1:
            screenState = 1;
            subState = 0;
            breakDone = false;
            resetMenu();
            break;
        case 2:
            menuCursor = 0;
            subState = 2;
            resetMenu();
            break;
        case 3:
            subState = 3;
            resetMenu();
            break;
        case 4:
            subState = 4;
            resetMenu();
            command = 0;
            break;
        case 5:
            nextScreen();
            break;
        default:
        	break;
        }
        command = 0;
    }

    private void handleCommand() {
    	// Commands run only while arrowSelection is 0. Left and right set it to 1 or 2, and
    	// because the reset of command sits inside this block, a command arriving while it is
    	// non-zero stays pending.
    	if(arrowSelection == 0){
    		if(command==6)
    		{
    			if (subState==1) {
    				// A four-entry menu is shifted by one so its entries land on cases 1 to 4 of
    				// applyMenuChoice and never on case 0; cursor 0 runs case 1. The increment
    				// stays in menuCursor.
    				if(optionCount==4)
    					menuCursor++;
                    applyMenuChoice();
                } else if (subState==2) {
                		if(menuCursor==0)
                			midlet.setting[0]=(byte) (midlet.setting[0]==1?0:1);
                		else
                			midlet.setting[1]=(byte) (midlet.setting[1]==1?0:1);
                }
    		}
    		else if(command==7)
    		{
    			// Back returns a sub-page to the top menu; on the top menu itself it exits.
    			if (subState != 1) {
                    subState = 1;
                    resetMenu();
                } else
                    midlet.exit();
    		}
    		else if(command==1)
    		{
    			if (subState == 3) {
                    // Up and down move the cursor only on subState 3, clamped to 0..optionCount
                    // inclusive; other pages ignore them.
                    menuCursor -= menuCursor == 0 ? 0 : 1;
                } else if (subState != 1 && subState != 2) {
                } 
    		}
    		else if(command==5)
    		{
    			if (subState == 1 || subState == 2) {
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
                		nextScreen();
                	}
                } else if (subState == 4) {
                	System.out.println("Enters About");
                	nextScreen();
                }
    			if(subState==2 && introDone==1)
    			{
    				if(menuCursor == 0)
    					midlet.setting[0]=(byte) (midlet.setting[0] == 1?0:1);
    				else if(menuCursor == 1)
    					midlet.setting[1]=(byte) (midlet.setting[1] == 1?0:1);
    			}
    		}
    		else if(command==2)
    		{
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
    					// Left and right wrap: with 4 options, left from 0 gives (0 - 1 + 4) % 4 =
    					// 3. arrowSelection records 2 for left and 1 for right. optionCount must
    					// be above 0.
    					menuCursor = (byte) ((menuCursor - 1 + optionCount) % optionCount);
    				}
                } else if (subState == 2) {
                	if(introDone == 1)
    				{
    					arrowSelection = 2;
    					// The settings page has two entries, hence modulus 2.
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
     * Cue bounds are x 74..screenWidth - 19 and y 248..screenHeight - 18, which is 74..221 and
     * 248..302 on 240x320.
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
        // Only a point 45 px or more away is moved, onto the circle along its own direction from
        // (150, 248). Any result with y below 248 is raised to 248. Example: (240, 248) gives
        // angle 0 and ends at (195, 248).
        if (isqrt(deltaX * deltaX + deltaY * deltaY) >= 45) {
            int angle = angleBetween(150, 248, centerX, centerY);
                centerX = 150 + (45 * cos(angle) >> 14);
                centerY = 248 + (45 * sin(angle) >> 14);
                if (centerY < 248)
	                centerY = 248;
        }
    }

    /**
     * Same x bounds as clampCue, but y may rise to 18, giving 18..302 on 240x320.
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

    private void startTicker() {
        Ticker2 ticker;
        (ticker = new Ticker2(this)).start();
    }

    protected final void pointerPressed(int x, int y) {
        // Touch areas are fixed pixel rectangles for a 240-pixel-wide layout, so any other width
        // drops the touch and clears the pending command.
        if (getWidth() != 240) {
            command = 0;
            return;
        }
        switch (screenState) {
        case 0:
            switch (subState) {
            case 1:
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
                } else if (y > 134 && y < 210) {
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
            // Three rows 42 px tall start at y 101, so (y - 101) / 42 gives 0..2; y = 150 gives 1.
            // A first tap moves the cursor to the row; a tap on the row already selected confirms
            // with command 6.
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
            // adsShown is cleared on every press and set only when this press aimed the shot, so a
            // drag steers the aim only if it began where a press aims.
            adsShown = false;
            // The bottom-right 20 x 20 corner is back (command 7) and bypasses all game-mode
            // handling.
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
                        if (x > 7 && x < 48 && y > 38 && y < 230) {
                            command = 5;
                        } else if (x > 47 && x < screenWidth) {
                                // The aim direction runs from the touched point toward the cue
                                // ball, so the shot points away from the finger.
                                aimAngle = angleBetween(x, y, balls[0].startX, balls[0].startY);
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
                        // A tap within 5 px of the current point confirms it; anywhere else moves
                        // the point and clamps it. The circle-bound variant uses 8 px.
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
                                aimAngle = angleBetween(x, y, balls[0].startX, balls[0].startY);
                                computeAim();
                                adsShown = true;
                        }
                        break;
                    case 4:
                        // Only balls from index 16 on respond, within two radii on each axis. The
                        // first tap copies that ball's speed value into currentBall, and a second
                        // tap on a ball with the same value confirms. The loop stops at the first
                        // hit.
                        byte index = 16;
                        for(; index < balls.length; index++)
                        {
                        	if (Math.abs(balls[index].startX - x) < ballRadius << 1 && Math.abs(balls[index].startY - y) < ballRadius << 1) {
	                            int speed;
	                            if (currentBall == (speed = balls[index].speed)) {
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
        // After command handling, menu pages 1, 2 and 4 also pass the press to the banner.
        switch (screenState) {
        case 0:
            switch (subState) {
            case 1:
            case 2:
            case 4:
                if (adBanner != null) {
                    adBanner.handlePress(x, y);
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

    protected final void pointerReleased(int x, int y) {
        switch (screenState) {
        case 0:
            switch (subState) {
            case 1:
            case 2:
            case 4:
                if (adBanner != null) {
                    handleBannerRelease(x, y);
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

    protected final void pointerDragged(int x, int y) {
        if (getWidth() != 240) {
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
                                aimAngle = angleBetween(x, y, balls[0].startX, balls[0].startY);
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
                                aimAngle = angleBetween(x, y, balls[0].startX, balls[0].startY);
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

    protected final void keyPressed(int keypress) {
        for (;;) {
            if (getWidth() != 240) {
                command = 0;
                return;
            }
            // Soft keys match by absolute value, so 6 and -6 both give command 6.
            if (Math.abs(keypress) == 6) {
                command = 6;
                return;
            }
            if (Math.abs(keypress) == 7) {
                command = 7;
                return;
            }
            // Digit keys arrive as character codes, '0' = 48 to '9' = 57. Keys 2, 4, 6 and 8 give
            // commands 1, 3, 4 and 2; 5 gives 5; 1 and 3 give 8 and 9; 0, 7 and 9 do nothing.
            // Digits are checked before getGameAction, so they never reach the game-action
            // mapping.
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
            // Star (42) on the game screen flips setting[1] between 0 and 1 (1 + 1 = 2, % 2 = 0).
            // At 0 the cue point is set a fixed 100 px from the cue ball along aimAngle; at 1
            // computeAim places it. On other screens star acts as command 6.
            if (keypress == 42) {
                if (screenState == 2) {
                    midlet.setting[1]++;
                    midlet.setting[1] %=2;
                    if(midlet.setting[1]==0)
                    {
                        aimDistance = 100;
                        cueX = balls[0].startX + (aimDistance * cos(aimAngle) >> 14);
                        cueY = balls[0].startY + (aimDistance * sin(aimAngle) >> 14);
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
            // Up, left, right and down game actions are replayed as keys 2, 4, 6 and 8. Fire loops
            // once more as key 5 instead of recursing.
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

    protected final void keyReleased(int keycode) {
        if (getWidth() != 240) {
            command = 0;
            return;
	    }
        // Releasing any key drops the pending command, and on the game screen the hold counter
        // restarts.
        command = 0;
        if (screenState == 2)
            holdTicks = 0;
    }

    protected final void keyRepeated(int keycode) {
        if (getWidth() != 240) {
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
        // A repeat is then processed like a new press.
        keyPressed(keycode);
    }

 
    private void paintScene(Graphics graphics) {
        int cushionIndex;
        if (subState != 4) {
            // Cushion segments are point pairs (i, i + 1), so both arrays need an even length of
            // at least 10. Pairs starting at 0 and 8 use the first colour, and points 0-8 and 1-9
            // are then joined in it too.
            for (cushionIndex = 0; cushionIndex < cushionXs.length; cushionIndex += 2) {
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
        // The guide needs aimMode 2, setting[1] at 1 and a non-negative cue-ball speed. That speed
        // also indexes ballImages below, so a negative one skips drawing the cue ball.
        if (aimMode == 2 && midlet.setting[1] == 1 && balls[0].speed >= 0) {
            graphics.setColor(16777215);
            graphics.fillRoundRect(cueX - 2, cueY - 2, 5, 5, 3, 3);
            graphics.setColor(16711680);
            graphics.drawLine(balls[0].startX, balls[0].startY, cueX, cueY);
            // Type 1 draws the cue ball's 40 px deflection plus a 30 px line in the target's
            // colour, ballColors[speed - 1], so the target's speed must be at least 1. Type 2
            // draws only the deflection.
            if (collisionType > 0)
                switch (collisionType) {
                case 1:
                    graphics.setColor(16777215);
                    graphics.drawLine(cueX, cueY, cueX + (40 * cos(cueAngle) >> 14), cueY + (40 * sin(cueAngle) >> 14));
                    graphics.setColor(ballColors[balls[aimTarget].speed - 1]);
                    graphics.drawLine(aimY2, contactY, aimY2 + (30 * cos(ballY) >> 14), contactY + (30 * sin(ballY) >> 14));
                    break;
                case 2:
                    graphics.setColor(16777215);
                    graphics.drawLine(cueX, cueY, cueX + (40 * cos(cueAngle) >> 14), cueY + (40 * sin(cueAngle) >> 14));
                    break;
	                default:
	                	break;
                }
        }
        if (balls[0].speed >= 0) {
            // Balls come from a horizontal strip of frames 2 * ballRadius wide; clipping to one
            // ball and shifting left by state frames shows frame state. Anchor 20 is TOP | LEFT.
            graphics.setClip(balls[0].startX - ballRadius, balls[0].startY - ballRadius, 2 * ballRadius, 2 * ballRadius);
            graphics.drawImage(ballImages[balls[0].speed], balls[0].startX - ballRadius - balls[0].state * (2 * ballRadius), balls[0].startY - ballRadius, 20);
        }
    }

    protected final void showNotify() {
    }

    protected final void hideNotify() {
        // Hiding the canvas in screenState 2 moves it to 3; other states stay as they are.
        if (screenState == 2)
            screenState = 3;
    }

    // Integer square root by iteration
    private static int isqrt(long x) {
        // Any x below 3 returns 1, so 0 gives 1; negatives give 0.
        if (x < 0L)
            return 0;
        if (x < 3L)
            return 1;
        long firstGuess;
        long guess;
        // Newton-style step that uses x - 1 as both seed and dividend and adds 1 before halving,
        // repeated until the guess stops changing. Example: 9 runs 8, 5, 3, 3 and returns 3; 8
        // also returns 3.
        guess = firstGuess = x - 1L;
        for (long previousGuess = 0L; guess != previousGuess;) {
            previousGuess = guess;
            guess = guess + firstGuess / previousGuess + 1L >> 1;
        }
        return (int) guess;
    }
}
