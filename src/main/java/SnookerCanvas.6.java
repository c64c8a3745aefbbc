import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game screen and main loop. run() handles the pending key command and advances the current screen
 * and sub-state each frame, then draws it.
 */
public final class SnookerCanvas extends GameCanvas implements AdListener, Runnable {
    private SnookerMidlet midlet;
    private Thread gameThread;
    private int keyCode;
    // WIDTH
    private int SCREEN_WIDTH = 240;
    // HEIGHT
    private int SCREEN_HEIGHT = 320;
    private int centrX;
    private int centrY;
    private long frameStartTime;
    private long frameTime;
    private Graphics graphics;
    private Random random;
    /**
     * Pending key command, 0 for none. 1 and 2 move up and down, 3 and 4 left and right, 5 fires
     * or selects, and 6 and 7 switch screens.
     */
    private int command = 0;
    /**
     * 0 splash and menu pages, 1 mode menu, 2 game, 3 pause.
     */
    private byte screenState;
    /**
     * Phase within the current screen. In a game: 0 play, 2 won, 3 lost, 4 and 7 ball in hand, 5
     * and 8 computer's turn, 6 message, 9 after the break shot.
     */
    private byte subState;
    /**
     * Within play: 0 player's shot rolling, 1 computer's shot rolling, 2 player aiming, 3 computer
     * cueing, 4 choosing from 2..7.
     */
    private byte shotMode;
    private byte menuMode;
    private byte menuCursor;
    private byte state6Type;
    private boolean aiEnabled;
    private boolean breakDone;
    private Image footlights;
    private Image menuImage;
    private Image tableImage;
    private Image arrowImage;
    private Image ballsImage;
    private Image cueImage;
    private Image panelImage;
    private Image powerImage;
    private Image iconsImage;
    private int frameCount;
    private int counter;
    // direction of the cue in degrees
    private int refAngle;
    /**
     * Holds the shot strength while aiming, from 0 to 180. While subState is 6 it instead holds
     * the subState to switch to when the message ends.
     */
    private int fireVelocity;
    private int offsetX;
    private int offsetY;
    // cue ball placement position
    private int placeX;
    private int placeY;
    // aiming line end points
    private int[] lineX;
    private int[] lineY;
    private int ballRadius;
    private int tickCount;
    /**
     * Shared counter whose meaning depends on the state. In the menus it is the page count, used
     * for wrapping the scroll and the cursor. While aiming it is the power-meter angle from 0 to
     * 359. During the cue stroke it is the 4-pixel step size, and in shotMode 4 it is the 0..17
     * pulse counter. Code that enters a state must set phase itself rather than rely on the value
     * left by the previous one.
     */
    private int phase;
    private int firstPotted;
    /**
     * Result of the last shot's first contact. -1 means nothing touched yet, -2 means an
     * open-table miss, and 100 means already handled.
     */
    private int firstHit;
    private int lastHit = -1;
    /**
     * Game 0: the player's group, or -1 for an open table and 3 for the final ball. Game 1: index
     * of the lowest ball on the table.
     */
    private int turn;
    private int currentBall;
    private byte panelSlide;
    private byte foulCounter;
    private byte blinkState;
    private Ball[] balls;
    private int[] potBall;
    private byte potCounter;
    // horizontal scroll offset of the menu pages
    private int start;
    // menu scroll direction: 1 = left, 2 = right
    private byte arrow1;
    private boolean adsShow;

    // Central method of engine
    public final void run() {
        Thread thread = Thread.currentThread();
        // The loop runs only while gameThread refers to this thread. Replacing that field ends it
        // after the current frame.
        while (thread == gameThread) {
            frameStartTime = System.currentTimeMillis();
            try {
                tickCount++;
                // Every 500 frames, about 25 seconds at the 50 ms frame rate.
                if (tickCount % 500 == 0) {
                    periodicUpdate();
                }
                // Game logic runs only when the canvas is 240 pixels wide. At any other width
                // frames are still drawn, but no state changes.
                if (getWidth() == 240) {
                    switch (screenState) {
                        case 0:
                            if (command != 0) {
                                handleCommand();
                            }
                            switch (subState) {
                                case 0:
                                    frameCount++;
                                    if (frameCount == 30) {
                                        try {
                                            // The break ends the subState switch for this frame.
                                            // If the image cannot be loaded, footlights keeps its
                                            // previous value and the splash continues.
                                            footlights = Image.createImage("/res/splash.png");
                                            break;
                                        } catch (Exception e) {
                                            break;
                                        }
                                    }
                                    // After about 70 frames (3.5 s at 50 ms per frame) the splash
                                    // gives way to the menu page.
                                    if (frameCount > 70) {
                                        subState = 1;
                                        loadResources();
                                        periodicUpdate();
                                    }
                                    break;
                                case 1:
                                    if (arrow1 > 0) {
                                        if (arrow1 == 1) {
                                            frameCount++;
                                            if (frameCount <= 8) {
                                                start -= 20;
                                                // Menu pages are 160 pixels wide, and a scroll is 8
                                                // frames of 20 pixels. Scrolling past the last page
                                                // jumps start back so the pages wrap. The wrap tests
                                                // use equality, so start must only ever change in
                                                // steps of 20.
                                                if (start == (SCREEN_WIDTH >> 1) - (phase + 1) * 160) {
                                                    start = (SCREEN_WIDTH >> 1) - 160;
                                                }
                                            } else {
                                                arrow1 = 0;
                                                frameCount = 0;
                                            }
                                        } else if (arrow1 == 2) {
                                            frameCount++;
                                            if (frameCount <= 8) {
                                                start += 20;
                                                if (start == 160) {
                                                    start = -((phase - 1) * 160);
                                                }
                                            } else {
                                                arrow1 = 0;
                                                frameCount = 0;
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    if (arrow1 > 0) {
                                        if (arrow1 == 1) {
                                            frameCount++;
                                            if (frameCount <= 8) {
                                                start -= 20;
                                                if (start == (SCREEN_WIDTH >> 1) - (phase + 1) * 160) {
                                                    start = (SCREEN_WIDTH >> 1) - 160;
                                                }
                                            } else {
                                                arrow1 = 0;
                                                frameCount = 0;
                                            }
                                        } else if (arrow1 == 2) {
                                            frameCount++;
                                            if (frameCount <= 8) {
                                                start += 20;
                                                if (start == 160) {
                                                    start = -((phase - 1) * 160);
                                                }
                                            } else {
                                                arrow1 = 0;
                                                frameCount = 0;
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            if (command != 0) {
                                SnookerCanvas canvas = this;
                                if (command == 6) {
                                    canvas.subState = 0;
                                    canvas.menuMode = canvas.menuCursor;
                                    canvas.screenState = 2;
                                    canvas.loadResources();
                                } else if (canvas.command == 7) {
                                    canvas.subState = 1;
                                    canvas.screenState = 0;
                                    canvas.loadResources();
                                } else if (canvas.command == 1) {
                                    // Adding phase before the modulo keeps the cursor
                                    // non-negative: cursor 0 with 3 pages becomes 2. phase must be
                                    // above zero here, or the modulo throws.
                                    canvas.menuCursor = (byte) ((canvas.menuCursor - 1 + canvas.phase) % canvas.phase);
                                } else if (canvas.command == 2) {
                                    canvas.menuCursor = (byte) ((canvas.menuCursor + 1) % canvas.phase);
                                } else if (canvas.command == 5) {
                                    canvas.subState = 0;
                                    canvas.menuMode = canvas.menuCursor;
                                    canvas.screenState = 2;
                                    canvas.loadResources();
                                }
                                // Every menu command acts once per key press because it is cleared
                                // here.
                                canvas.command = 0;
                            }
                            break;
                        case 2:
                            if (command != 0) {
                                SnookerCanvas canvas = this;
                                if (command == 7) {
                                    if (canvas.screenState == 2) {
                                        canvas.screenState = 3;
                                    }
                                    canvas.command = 0;
                                } else {
                                    commandSwitch: switch (canvas.subState) {
                                        case 0:
                                            switch (canvas.shotMode) {
                                                case 2:
                                                    if (canvas.counter <= 360) {
                                                        if (canvas.command == 3) {
                                                            // Adding 359 is a step of -1 that stays in 0..359.
                                                            canvas.refAngle = (canvas.refAngle + 359) % 360;
                                                            // When foulCounter is above 10, each frame turns the
                                                            // cue by 2 degrees instead of 1.
                                                            if (canvas.foulCounter > 10) {
                                                                canvas.refAngle = (canvas.refAngle + 359) % 360;
                                                            }
                                                            canvas.setState3();
                                                        } else if (canvas.command == 4) {
                                                            canvas.refAngle = (canvas.refAngle + 1) % 360;
                                                            if (canvas.foulCounter > 10) {
                                                                canvas.refAngle = (canvas.refAngle + 1) % 360;
                                                            }
                                                            canvas.setState3();
                                                        } else if (canvas.command == 5) {
                                                            canvas.counter = 370;
                                                            // This break leaves only the shotMode switch, so
                                                            // command is cleared below and fire acts once.
                                                            // Setting counter to 370 ends aiming (counter <=
                                                            // 360) and starts the stroke animation.
                                                            break;
                                                        }
                                                    }
                                                    // Leaving through the label skips the "command = 0"
                                                    // below. A rotate command therefore stays set and
                                                    // turns the cue one more step on every frame until
                                                    // command is cleared elsewhere. Only fire (5) is
                                                    // cleared here.
                                                    break commandSwitch;
                                                case 4:
                                                    if (canvas.command == 3) {
                                                        // The choice cycles through 2..7 with wrap-around.
                                                        // Each press moves one step because command is
                                                        // cleared after this switch.
                                                        canvas.turn--;
                                                        if (canvas.turn < 2) {
                                                            canvas.turn = 7;
                                                        }
                                                        break;
                                                    }
                                                    if (canvas.command == 4) {
                                                        canvas.turn++;
                                                        if (canvas.turn > 7) {
                                                            canvas.turn = 2;
                                                        }
                                                        break;
                                                    }
                                                    if (canvas.command == 5) {
                                                        canvas.shotMode = 2;
                                                        canvas.frameCount = 0;
                                                        canvas.counter = 0;
                                                        canvas.setState3();
                                                    }
                                                    break;
                                                default:
                                                    break commandSwitch;
                                            }
                                            canvas.command = 0;
                                            break;
                                        case 4:
                                            if (canvas.command == 3) {
                                                canvas.placeX -= 2;
                                                // Ball-in-hand limits on the full table: placeX
                                                // 74..221 and placeY 18..302 for the 240x320 size.
                                                // Each step moves 2 pixels.
                                                if (canvas.placeX < 74) {
                                                    canvas.placeX = 74;
                                                }
                                                break;
                                            }
                                            if (canvas.command == 4) {
                                                canvas.placeX += 2;
                                                if (canvas.placeX > canvas.SCREEN_WIDTH - 19) {
                                                    canvas.placeX = canvas.SCREEN_WIDTH - 19;
                                                }
                                                break;
                                            }
                                            if (canvas.command == 1) {
                                                canvas.placeY -= 2;
                                                if (canvas.placeY < 18) {
                                                    canvas.placeY = 18;
                                                }
                                                break;
                                            }
                                            if (canvas.command == 2) {
                                                canvas.placeY += 2;
                                                if (canvas.placeY > canvas.SCREEN_HEIGHT - 18) {
                                                    canvas.placeY = canvas.SCREEN_HEIGHT - 18;
                                                }
                                                break;
                                            }
                                            if (canvas.command == 5) {
                                                // Fire is accepted only when FREE(0) returns true.
                                                // command is cleared either way, so a refused press
                                                // has to be repeated.
                                                if (canvas.FREE(0)) {
                                                    canvas.subState = 0;
                                                    canvas.frameCount = 0;
                                                    canvas.counter = 0;
                                                    canvas.shotMode = 2;
                                                    canvas.setState3();
                                                }
                                                canvas.command = 0;
                                            }
                                            break;
                                        case 7:
                                            // Placement in this subState is limited to placeY of
                                            // 248 or more. A position above that is snapped to 248
                                            // on the next frame at line 381, and no command is
                                            // handled on that frame. Upward moves inside the
                                            // circle are accepted at first but end at 248, so the
                                            // usable area is the lower half of the circle.
                                            if (canvas.placeY > 247) {
                                                switch (canvas.menuMode) {
                                                    case 0:
                                                    case 1:
                                                        if (canvas.command == 3) {
                                                            canvas.placeX -= 2;
                                                            if (canvas.placeX < 74) {
                                                                canvas.placeX = 74;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        if (canvas.command == 4) {
                                                            canvas.placeX += 2;
                                                            if (canvas.placeX > canvas.SCREEN_WIDTH - 19) {
                                                                canvas.placeX = canvas.SCREEN_WIDTH - 19;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        if (canvas.command == 1) {
                                                            canvas.placeY -= 2;
                                                            if (canvas.placeY < 248) {
                                                                canvas.placeY = 248;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        if (canvas.command == 2) {
                                                            canvas.placeY += 2;
                                                            if (canvas.placeY > canvas.SCREEN_HEIGHT - 18) {
                                                                canvas.placeY = canvas.SCREEN_HEIGHT - 18;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        // Unlike subState 4 and the snooker case, this
                                                        // confirms the placement without calling FREE(0).
                                                        if (canvas.command == 5) {
                                                            canvas.subState = 0;
                                                            canvas.frameCount = 0;
                                                            canvas.counter = 0;
                                                            canvas.shotMode = 2;
                                                            canvas.setState3();
                                                            break;
                                                        }
                                                        break commandSwitch;
                                                    case 2:
                                                        // the cue ball must stay inside the "D"
                                                        if (canvas.command == 3) {
                                                            canvas.placeX -= 2;
                                                            // Cue ball in hand for snooker must stay within 45
                                                            // pixels of (150, 248). Any step that lands on or
                                                            // beyond that distance is undone. For example, from
                                                            // (150, 292) the distance is 44 and allowed, but one
                                                            // step down to (150, 294) gives 46 and is reverted.
                                                            if (isqrt((long) ((canvas.placeX - 150) * (canvas.placeX - 150)
                                                                    + (canvas.placeY - 248) * (canvas.placeY - 248))) >= 45) {
                                                                canvas.placeX += 2;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        if (canvas.command == 4) {
                                                            canvas.placeX += 2;
                                                            if (isqrt((long) ((canvas.placeX - 150) * (canvas.placeX - 150)
                                                                    + (canvas.placeY - 248) * (canvas.placeY - 248))) >= 45) {
                                                                canvas.placeX -= 2;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        if (canvas.command == 1) {
                                                            canvas.placeY -= 2;
                                                            if (isqrt((long) ((canvas.placeX - 150) * (canvas.placeX - 150)
                                                                    + (canvas.placeY - 248) * (canvas.placeY - 248))) >= 45) {
                                                                canvas.placeY += 2;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        if (canvas.command == 2) {
                                                            canvas.placeY += 2;
                                                            if (isqrt((long) ((canvas.placeX - 150) * (canvas.placeX - 150)
                                                                    + (canvas.placeY - 248) * (canvas.placeY - 248))) >= 45) {
                                                                canvas.placeY -= 2;
                                                            }
                                                            break commandSwitch;
                                                        }
                                                        if (canvas.command == 5) {
                                                            if (canvas.FREE(0)) {
                                                                canvas.subState = 0;
                                                                canvas.frameCount = 0;
                                                                canvas.counter = 0;
                                                                canvas.shotMode = 2;
                                                                canvas.setState3();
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
                                            canvas.placeY = 248;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            // During the subState 6 message the panel stays where it is. Otherwise
                            // it slides hidden (toward 0) while aiming, placing the ball or
                            // choosing, and out to 55 at other times, 5 pixels per frame over 11
                            // frames.
                            if (subState != 6) {
                                if (subState == 0 && (shotMode == 2 || shotMode == 0 || shotMode == 4) || subState == 4 || subState == 7) {
                                    if (panelSlide > 0) {
                                        panelSlide -= 5;
                                    }
                                } else if (panelSlide < 55) {
                                    panelSlide += 5;
                                }
                            }
                            switch (menuMode) {
                                case 0:
                                    switch (subState) {
                                        case 0:
                                            switch (shotMode) {
                                                case 0:
                                                    {
                                                        int movingCount = 0;
                                                        for (int index = 0; index < balls.length; index++) {
                                                            // Balls with status below -20 are left out of the
                                                            // motion check. Balls in -20..-2 are off the table
                                                            // but still count while moving.
                                                            if (balls[index].status >= -20 && balls[index].moving) {
                                                                movingCount = 10;
                                                                // Setting the index to 50 ends the scan at the first
                                                                // moving ball. This works only while balls has at
                                                                // most 50 entries. Any non-zero movingCount means
                                                                // "still moving".
                                                                index = 50;
                                                            }
                                                        }
                                                        // Rules are applied only once every counted ball has
                                                        // stopped. Until then each frame advances the
                                                        // physics and the pocket checks.
                                                        if (movingCount == 0) {
                                                            if (breakDone) {
                                                                SnookerCanvas canvas = this;
                                                                int remaining = 0;
                                                                if (canvas.turn == -1) {
                                                                    if (canvas.firstPotted != 1 && canvas.firstPotted != 2) {
                                                                        // Open table, with no group chosen (turn -1). If
                                                                        // nothing was touched, firstHit becomes -2 so it
                                                                        // cannot equal turn and the shot is scored as a
                                                                        // foul. Any contact is copied into firstHit as turn
                                                                        // itself, which makes it count as a legal first hit.
                                                                        if (canvas.firstHit == -1) {
                                                                            canvas.firstHit = -2;
                                                                        } else {
                                                                            canvas.firstHit = canvas.turn;
                                                                        }
                                                                    } else {
                                                                        // Potting from group 1 or 2 on an open table assigns
                                                                        // that group to the player. currentBall gets the
                                                                        // other one: turn 1 gives 2 and turn 2 gives 1.
                                                                        canvas.turn = canvas.firstPotted;
                                                                        canvas.currentBall = canvas.turn % 2 + 1;
                                                                        canvas.firstHit = canvas.turn;
                                                                    }
                                                                }
                                                                // Ball 15 off the table ends the game. The player
                                                                // wins only if no ball of their group (1..7 for
                                                                // group 1, 8..14 for group 2) is still on the table.
                                                                // Otherwise, or with no group assigned, the game is
                                                                // lost.
                                                                if (canvas.balls[15].status < -1) {
                                                                    if (canvas.turn == 1 || canvas.turn == 2) {
                                                                        for (int ballIndex = (canvas.turn - 1) * 7 + 1; ballIndex
                                                                                <= (canvas.turn - 1) * 7 + 1 + 6; ballIndex++) {
                                                                            if (canvas.balls[ballIndex].status >= 0) {
                                                                                remaining = ballIndex;
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                    if (remaining == 0 && canvas.turn > 0) {
                                                                        canvas.subState = 2;
                                                                    } else {
                                                                        canvas.subState = 3;
                                                                    }
                                                                    canvas.frameCount = 0;
                                                                    break;
                                                                }
                                                                // A potted cue ball is a foul. It is put back at the
                                                                // shot's start point, and after the 30-frame message
                                                                // the turn passes (fireVelocity 5 leads to subState
                                                                // 5, the computer's turn).
                                                                if (canvas.balls[0].status < -1) {
                                                                    canvas.fireVelocity = 5;
                                                                    canvas.subState = 6;
                                                                    canvas.balls[0].startX = canvas.placeX;
                                                                    canvas.balls[0].startY = canvas.placeY;
                                                                    canvas.balls[0].status = 0;
                                                                    canvas.balls[0].resetMotion();
                                                                    canvas.frameCount = 0;
                                                                    // 100 matches no turn or ball value, so the foul
                                                                    // checks cannot treat the next stopped-ball pass as
                                                                    // a legal hit before a new shot resets firstHit to
                                                                    // -1.
                                                                    canvas.firstHit = 100;
                                                                    canvas.state6Type = 0;
                                                                    break;
                                                                }
                                                                // Wrong or no first contact is a foul. state6Type
                                                                // picks the message: 4 for something potted, 2 for
                                                                // another ball hit first, 1 for nothing hit.
                                                                if (canvas.firstHit != canvas.turn) {
                                                                    if (canvas.firstPotted > 0) {
                                                                        canvas.state6Type = 4;
                                                                    } else if (canvas.firstHit > 0) {
                                                                        canvas.state6Type = 2;
                                                                    } else {
                                                                        canvas.state6Type = 1;
                                                                    }
                                                                    canvas.fireVelocity = 5;
                                                                    canvas.subState = 6;
                                                                    canvas.frameCount = 0;
                                                                    canvas.firstHit = 100;
                                                                } else if (canvas.firstHit == canvas.turn && canvas.firstPotted > 0) {
                                                                    if (canvas.firstPotted == canvas.turn) {
                                                                        canvas.shotMode = 2;
                                                                        canvas.frameCount = 0;
                                                                        canvas.counter = 0;
                                                                        canvas.setState3();
                                                                    } else {
                                                                        canvas.fireVelocity = 5;
                                                                        canvas.subState = 6;
                                                                        canvas.frameCount = 0;
                                                                        canvas.firstHit = 100;
                                                                        canvas.state6Type = 3;
                                                                    }
                                                                } else {
                                                                    // A legal hit with nothing potted hands the shot to
                                                                    // the computer.
                                                                    canvas.shotMode = 3;
                                                                    canvas.frameCount = 0;
                                                                    canvas.counter = 0;
                                                                    if (canvas.balls[0].status >= 0) {
                                                                        canvas.planAiShot();
                                                                    }
                                                                }
                                                                // Once the player's group is cleared, turn becomes 3
                                                                // and the target is the final ball.
                                                                if (canvas.turn > 0 && canvas.turn < 3) {
                                                                    for (int ballIndex = (canvas.turn - 1) * 7 + 1; ballIndex
                                                                            <= (canvas.turn - 1) * 7 + 1 + 6; ballIndex++) {
                                                                        if (canvas.balls[ballIndex].status >= 0) {
                                                                            remaining = ballIndex;
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (remaining == 0) {
                                                                        canvas.turn = 3;
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                            fireVelocity = 9;
                                                            subState = 6;
                                                            state6Type = 7;
                                                            breakDone = true;
                                                            break;
                                                        }
                                                        moveBalls();
                                                        pocketBallsGuarded();
                                                        break;
                                                    }
                                                case 1:
                                                    {
                                                        int movingCount = 0;
                                                        for (int index = 0; index < balls.length; index++) {
                                                            if (balls[index].status >= -20 && balls[index].moving) {
                                                                movingCount++;
                                                                index = 50;
                                                            }
                                                        }
                                                        if (movingCount == 0) {
                                                            if (breakDone) {
                                                                SnookerCanvas canvas = this;
                                                                if (turn == -1) {
                                                                    if (canvas.firstPotted != 1 && canvas.firstPotted != 2) {
                                                                        if (canvas.firstHit == -1) {
                                                                            canvas.firstHit = -2;
                                                                        } else {
                                                                            canvas.firstHit = canvas.currentBall;
                                                                        }
                                                                    } else {
                                                                        // Same assignment when the computer pots first on an
                                                                        // open table. The computer takes the potted group
                                                                        // and the player gets the other.
                                                                        canvas.currentBall = canvas.firstPotted;
                                                                        canvas.turn = canvas.currentBall % 2 + 1;
                                                                        canvas.firstHit = canvas.currentBall;
                                                                    }
                                                                }
                                                                // Ball 15 potted on the computer's shot: the
                                                                // computer clearing its own group first means a loss
                                                                // for the player (subState 3). Potting it early
                                                                // means a win (subState 2).
                                                                if (canvas.balls[15].status < -1) {
                                                                    int remaining = 0;
                                                                    if (canvas.currentBall != 3) {
                                                                        for (int ballIndex = (canvas.currentBall - 1) * 7 + 1; ballIndex
                                                                                <= (canvas.currentBall - 1) * 7 + 1 + 6; ballIndex++) {
                                                                            if (canvas.balls[ballIndex].status >= 0) {
                                                                                remaining = ballIndex;
                                                                            }
                                                                        }
                                                                    }
                                                                    if (remaining == 0) {
                                                                        canvas.subState = 3;
                                                                    } else {
                                                                        canvas.subState = 2;
                                                                    }
                                                                    canvas.frameCount = 0;
                                                                    break;
                                                                }
                                                                if (canvas.balls[0].status < -1) {
                                                                    // On the computer's shot, fouls use fireVelocity 4,
                                                                    // so the message leads to subState 4 and the player
                                                                    // gets the cue ball in hand.
                                                                    canvas.fireVelocity = 4;
                                                                    canvas.subState = 6;
                                                                    canvas.balls[0].startX = canvas.placeX;
                                                                    canvas.balls[0].startY = canvas.placeY;
                                                                    canvas.balls[0].status = 0;
                                                                    canvas.balls[0].resetMotion();
                                                                    canvas.state6Type = 0;
                                                                    break;
                                                                }
                                                                if (canvas.firstHit != canvas.currentBall) {
                                                                    canvas.fireVelocity = 4;
                                                                    canvas.subState = 6;
                                                                    if (canvas.firstPotted > 0) {
                                                                        canvas.state6Type = 4;
                                                                        break;
                                                                    }
                                                                    if (canvas.firstHit > 0) {
                                                                        canvas.state6Type = 2;
                                                                        canvas.frameCount = 0;
                                                                        break;
                                                                    }
                                                                    canvas.state6Type = 1;
                                                                    break;
                                                                }
                                                                if (canvas.firstHit == canvas.currentBall && canvas.firstPotted > 0) {
                                                                    if (canvas.firstPotted == canvas.currentBall) {
                                                                        canvas.shotMode = 3;
                                                                        canvas.frameCount = 0;
                                                                        canvas.counter = 0;
                                                                        if (canvas.balls[0].status >= 0) {
                                                                            canvas.planAiShot();
                                                                        }
                                                                        break;
                                                                    }
                                                                    canvas.fireVelocity = 4;
                                                                    canvas.subState = 6;
                                                                    canvas.state6Type = 3;
                                                                    break;
                                                                }
                                                                canvas.frameCount = 0;
                                                                canvas.counter = 0;
                                                                canvas.shotMode = 2;
                                                                canvas.setState3();
                                                                break;
                                                            }
                                                            fireVelocity = 9;
                                                            subState = 6;
                                                            state6Type = 7;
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
                                    // In this mode turn is the index of the ball that must be hit
                                    // first, and currentBall mirrors it every frame.
                                    currentBall = turn;
                                    switch (subState) {
                                        case 0:
                                            switch (shotMode) {
                                                case 0:
                                                    {
                                                        int movingCount = 0;
                                                        for (int index = 0; index < balls.length; index++) {
                                                            if (balls[index].status >= -20 && balls[index].moving) {
                                                                movingCount = 10;
                                                                index = 50;
                                                            }
                                                        }
                                                        if (movingCount == 0) {
                                                            if (breakDone) {
                                                                SnookerCanvas canvas = this;
                                                                if (firstHit == canvas.turn) {
                                                                    if (canvas.balls[0].status < -1) {
                                                                        canvas.fireVelocity = 5;
                                                                        canvas.subState = 6;
                                                                        canvas.balls[0].startX = canvas.placeX;
                                                                        canvas.balls[0].startY = canvas.placeY;
                                                                        canvas.balls[0].status = 0;
                                                                        canvas.balls[0].resetMotion();
                                                                        canvas.frameCount = 0;
                                                                        canvas.firstHit = 100;
                                                                        canvas.state6Type = 0;
                                                                    }
                                                                    // Ball 9 potted after a legal first hit wins the
                                                                    // game. This check comes after the cue-ball respot,
                                                                    // so it overrides the subState set there.
                                                                    if (canvas.balls[9].status < -1) {
                                                                        canvas.subState = 2;
                                                                        canvas.frameCount = 0;
                                                                    } else if (canvas.firstPotted > 0) {
                                                                        canvas.shotMode = 2;
                                                                        canvas.frameCount = 0;
                                                                        canvas.counter = 0;
                                                                        canvas.setState3();
                                                                    } else {
                                                                        canvas.shotMode = 3;
                                                                        canvas.frameCount = 0;
                                                                        canvas.counter = 0;
                                                                        if (canvas.balls[0].status >= 0) {
                                                                            canvas.planAiShot();
                                                                        }
                                                                    }
                                                                } else {
                                                                    if (canvas.firstHit == -1) {
                                                                        canvas.state6Type = 1;
                                                                        if (canvas.balls[0].status < -1) {
                                                                            canvas.balls[0].startX = canvas.placeX;
                                                                            canvas.balls[0].startY = canvas.placeY;
                                                                            canvas.balls[0].status = 0;
                                                                            canvas.balls[0].resetMotion();
                                                                            canvas.state6Type = 0;
                                                                        }
                                                                    } else {
                                                                        canvas.state6Type = 2;
                                                                        if (canvas.balls[0].status < -1) {
                                                                            canvas.balls[0].startX = canvas.placeX;
                                                                            canvas.balls[0].startY = canvas.placeY;
                                                                            canvas.balls[0].status = 0;
                                                                            canvas.balls[0].resetMotion();
                                                                            canvas.state6Type = 5;
                                                                        }
                                                                    }
                                                                    // Ball 9 potted on a foul goes back on the table at
                                                                    // placeX/placeY with status 9.
                                                                    if (canvas.balls[9].status < -1) {
                                                                        canvas.balls[9].startX = canvas.placeX;
                                                                        canvas.balls[9].startY = canvas.placeY;
                                                                        canvas.balls[9].status = 9;
                                                                        canvas.state6Type = 4;
                                                                    }
                                                                    canvas.fireVelocity = 5;
                                                                    canvas.subState = 6;
                                                                    canvas.frameCount = 0;
                                                                    canvas.firstHit = 100;
                                                                }
                                                                // the lowest ball left on the table is the next target
                                                                int index = 1;
                                                                // If no ball from index 1 on is left, turn keeps its
                                                                // old value.
                                                                while (true) {
                                                                    if (index >= balls.length) {
                                                                        break;
                                                                    }
                                                                    if (balls[index].status >= 0) {
                                                                        turn = index;
                                                                        break;
                                                                    }
                                                                    index++;
                                                                }
                                                                break;
                                                            }
                                                            fireVelocity = 9;
                                                            subState = 6;
                                                            state6Type = 7;
                                                            breakDone = true;
                                                            break;
                                                        }
                                                        moveBalls();
                                                        pocketSelectedBall();
                                                        break;
                                                    }
                                                case 1:
                                                    {
                                                        int movingCount = 0;
                                                        for (int index = 0; index < balls.length; index++) {
                                                            if (balls[index].status >= -20 && balls[index].moving) {
                                                                movingCount++;
                                                                index = 50;
                                                            }
                                                        }
                                                        if (movingCount == 0) {
                                                            if (breakDone) {
                                                                SnookerCanvas canvas = this;
                                                                if (firstHit == canvas.turn) {
                                                                    if (canvas.balls[0].status < -1) {
                                                                        canvas.fireVelocity = 4;
                                                                        canvas.subState = 6;
                                                                        canvas.balls[0].startX = canvas.placeX;
                                                                        canvas.balls[0].startY = canvas.placeY;
                                                                        canvas.balls[0].status = 0;
                                                                        canvas.balls[0].resetMotion();
                                                                        canvas.setState3();
                                                                        canvas.state6Type = 0;
                                                                    }
                                                                    if (canvas.balls[9].status < -1) {
                                                                        canvas.subState = 3;
                                                                        canvas.frameCount = 0;
                                                                    } else if (canvas.firstPotted > 0) {
                                                                        canvas.shotMode = 3;
                                                                        canvas.frameCount = 0;
                                                                        canvas.counter = 0;
                                                                        if (canvas.balls[0].status >= 0) {
                                                                            canvas.planAiShot();
                                                                        }
                                                                    } else {
                                                                        canvas.frameCount = 0;
                                                                        canvas.counter = 0;
                                                                        canvas.shotMode = 2;
                                                                        canvas.setState3();
                                                                    }
                                                                } else {
                                                                    if (canvas.firstHit > 0) {
                                                                        canvas.state6Type = 2;
                                                                        canvas.frameCount = 0;
                                                                    } else {
                                                                        canvas.state6Type = 1;
                                                                    }
                                                                    // Ball 9 potted by the computer on a foul is put
                                                                    // back, and the cue ball is then left where it is.
                                                                    if (canvas.firstPotted == 9) {
                                                                        canvas.balls[9].startX = canvas.placeX;
                                                                        canvas.balls[9].startY = canvas.placeY;
                                                                        canvas.balls[9].status = 9;
                                                                        canvas.state6Type = 6;
                                                                    } else if (canvas.balls[0].status < -1) {
                                                                        canvas.balls[0].startX = canvas.placeX;
                                                                        canvas.balls[0].startY = canvas.placeY;
                                                                        canvas.balls[0].status = 0;
                                                                        canvas.balls[0].resetMotion();
                                                                        if (canvas.firstHit > 0) {
                                                                            canvas.state6Type = 5;
                                                                        } else {
                                                                            canvas.state6Type = 0;
                                                                        }
                                                                    }
                                                                    canvas.fireVelocity = 4;
                                                                    canvas.subState = 6;
                                                                }
                                                                int index = 1;
                                                                while (true) {
                                                                    if (index >= balls.length) {
                                                                        break;
                                                                    }
                                                                    if (balls[index].status >= 0) {
                                                                        turn = index;
                                                                        break;
                                                                    }
                                                                    index++;
                                                                }
                                                                break;
                                                            }
                                                            fireVelocity = 9;
                                                            subState = 6;
                                                            state6Type = 7;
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
                                            switch (shotMode) {
                                                case 0:
                                                    {
                                                        int movingCount = 0;
                                                        for (int index = 0; index < balls.length; index++) {
                                                            if (balls[index].status >= -20 && balls[index].moving) {
                                                                movingCount = 10;
                                                                index = 50;
                                                            }
                                                        }
                                                        if (movingCount == 0) {
                                                            scoreSnookerShot();
                                                            // Each shot's pocketed list is cleared after
                                                            // scoring. Otherwise the same pots would be scored
                                                            // again after the next shot.
                                                            for (int index = 0; index < potCounter; index++) {
                                                                potBall[index] = 0;
                                                            }
                                                            potCounter = 0;
                                                            break;
                                                        }
                                                        moveBalls();
                                                        pocketBallsGuarded2();
                                                        break;
                                                    }
                                                case 1:
                                                    {
                                                        int movingCount = 0;
                                                        for (int index = 0; index < balls.length; index++) {
                                                            if (balls[index].status >= -20 && balls[index].moving) {
                                                                movingCount++;
                                                                index = 50;
                                                            }
                                                        }
                                                        if (movingCount == 0) {
                                                            scoreSnookerAiShot();
                                                            for (int index = 0; index < potCounter; index++) {
                                                                potBall[index] = 0;
                                                            }
                                                            potCounter = 0;
                                                            break;
                                                        }
                                                        moveBalls();
                                                        pocketBallsGuarded2();
                                                        break;
                                                    }
                                                case 4:
                                                    // Pulse for the choice screen: phase runs 0..17 and
                                                    // frameCount = |phase - 9| counts 9 down to 0 and
                                                    // back up to 8.
                                                    phase++;
                                                    phase %= 18;
                                                    frameCount = Math.abs(phase - 9);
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
                                    switch (shotMode) {
                                        case 2:
                                            {
                                                if (counter <= 360) {
                                                    // Points are recalculated only when the angle
                                                    // changes, on the first aiming frame (counter 0) or
                                                    // while adsShow is set. Setting counter to 1
                                                    // afterwards prevents a rebuild on the next frame.
                                                    if (command == 3 || command == 4 || counter == 0 || adsShow) {
                                                        // The cue is drawn on the side opposite the shot
                                                        // direction, so refAngle 30 gives cueAngle 210.
                                                        int cueAngle = (refAngle + 180) % 360;
                                                        // Five parallel lines, 150 pixels long, start on a
                                                        // circle of radius 2*ballRadius around the cue ball
                                                        // at cueAngle +14, +7, 0, -7 and -14 degrees. Even
                                                        // indices are start points and odd indices are end
                                                        // points. Products are shifted right by 14, so cos
                                                        // and sin carry 14 fractional bits. At cueAngle 0
                                                        // with ballRadius 4, lineX[4] is startX + 8 and
                                                        // lineX[5] is lineX[4] + 150.
                                                        lineX[0] = balls[0].startX + (2 * ballRadius * cos((cueAngle + 14) % 360) >> 14);
                                                        lineY[0] = balls[0].startY + (2 * ballRadius * sin((cueAngle + 14) % 360) >> 14);
                                                        lineX[1] = lineX[0] + (150 * cos(cueAngle) >> 14);
                                                        lineY[1] = lineY[0] + (150 * sin(cueAngle) >> 14);
                                                        lineX[2] = balls[0].startX + (2 * ballRadius * cos((cueAngle + 7) % 360) >> 14);
                                                        lineY[2] = balls[0].startY + (2 * ballRadius * sin((cueAngle + 7) % 360) >> 14);
                                                        lineX[3] = lineX[2] + (150 * cos(cueAngle) >> 14);
                                                        lineY[3] = lineY[2] + (150 * sin(cueAngle) >> 14);
                                                        lineX[4] = balls[0].startX + (2 * ballRadius * cos(cueAngle) >> 14);
                                                        lineY[4] = balls[0].startY + (2 * ballRadius * sin(cueAngle) >> 14);
                                                        lineX[5] = lineX[4] + (150 * cos(cueAngle) >> 14);
                                                        lineY[5] = lineY[4] + (150 * sin(cueAngle) >> 14);
                                                        lineX[6] = balls[0].startX + (2 * ballRadius * cos((cueAngle - 7) % 360) >> 14);
                                                        lineY[6] = balls[0].startY + (2 * ballRadius * sin((cueAngle - 7) % 360) >> 14);
                                                        lineX[7] = lineX[6] + (150 * cos(cueAngle) >> 14);
                                                        lineY[7] = lineY[6] + (150 * sin(cueAngle) >> 14);
                                                        lineX[8] = balls[0].startX + (2 * ballRadius * cos((cueAngle - 14) % 360) >> 14);
                                                        lineY[8] = balls[0].startY + (2 * ballRadius * sin((cueAngle - 14) % 360) >> 14);
                                                        lineX[9] = lineX[8] + (150 * cos(cueAngle) >> 14);
                                                        lineY[9] = lineY[8] + (150 * sin(cueAngle) >> 14);
                                                        counter = 1;
                                                    }
                                                    // power meter swings back and forth
                                                    phase += 5;
                                                    phase %= 360;
                                                    // Triangle wave: phase steps by 5 through 0..355, so
                                                    // fireVelocity falls from 180 to 0 and rises back.
                                                    // One full swing is 72 frames. For example, phase 90
                                                    // gives 90 and phase 0 gives 180.
                                                    fireVelocity = Math.abs(phase - 180);
                                                    break;
                                                }
                                                counter++;
                                                int cueAngle = (refAngle + 180) % 360;
                                                // Shot speed is the meter value divided by 10, and
                                                // at least 1. A meter of 125 gives 12, and 0..19
                                                // gives 1, so speed runs from 1 to 18.
                                                int power = fireVelocity / 10 <= 0 ? 1 : fireVelocity / 10;
                                                // Backswing: one 4-pixel step per frame along
                                                // cueAngle for power frames, starting from counter
                                                // 371. With power 12 the lines move 48 pixels on
                                                // frames 371..382.
                                                if (counter <= power + 370) {
                                                    phase = 4;
                                                    for (int lineIndex = 0; lineIndex < lineX.length; lineIndex++) {
                                                        lineX[lineIndex] += phase * cos(cueAngle) >> 14;
                                                        lineY[lineIndex] += phase * sin(cueAngle) >> 14;
                                                    }
                                                    break;
                                                }
                                                if (counter <= power + 370 + power) {
                                                    for (int lineIndex = 0; lineIndex < lineX.length; lineIndex++) {
                                                        lineX[lineIndex] -= phase * cos(cueAngle) >> 14;
                                                        lineY[lineIndex] -= phase * sin(cueAngle) >> 14;
                                                    }
                                                    // The forward stroke moves up to three 4-pixel steps
                                                    // per frame, and each extra step also advances
                                                    // counter. The return therefore takes about a third
                                                    // of the frames of the backswing. With power 12,
                                                    // frames 383..394 cover 12 steps in 4 frames, which
                                                    // puts the lines back at their aiming position. The
                                                    // ball is struck on the next frame.
                                                    for (byte extra = 1; extra < 3 && counter + extra <= power + 370 + power; extra++) {
                                                        for (int lineIndex = 0; lineIndex < lineX.length; lineIndex++) {
                                                            lineX[lineIndex] -= phase * cos(cueAngle) >> 14;
                                                            lineY[lineIndex] -= phase * sin(cueAngle) >> 14;
                                                        }
                                                        counter++;
                                                    }
                                                    break;
                                                }
                                                midlet.hitSound();
                                                // The ball travels along refAngle, not cueAngle,
                                                // because the cue sits behind the ball.
                                                balls[0].angle = refAngle;
                                                balls[0].speed = power;
                                                // Until a shot faster than 9 is played, breakDone
                                                // stays false. When the balls stop, the no-break
                                                // branch is taken instead of the foul rules.
                                                if (!breakDone && balls[0].speed > 9) {
                                                    breakDone = true;
                                                }
                                                // The shot's start point is saved into
                                                // placeX/placeY. A potted cue ball is later put back
                                                // at this spot.
                                                balls[0].originX = balls[0].startX;
                                                balls[0].originY = balls[0].startY;
                                                balls[0].travelled = 0;
                                                balls[0].moving = true;
                                                // These reset the per-shot foul tracking before the
                                                // ball moves. firstHit -1 means nothing has been
                                                // touched yet.
                                                firstPotted = 0;
                                                shotMode = 0;
                                                firstHit = -1;
                                                lastHit = -1;
                                                placeX = balls[0].startX;
                                                placeY = balls[0].startY;
                                                break;
                                            }
                                        case 3:
                                            {
                                                int cueAngle = (refAngle + 180) % 360;
                                                if (counter == 0) {
                                                    lineX[0] = balls[0].startX + (2 * ballRadius * cos((cueAngle + 14) % 360) >> 14);
                                                    lineY[0] = balls[0].startY + (2 * ballRadius * sin((cueAngle + 14) % 360) >> 14);
                                                    lineX[1] = lineX[0] + (150 * cos(cueAngle) >> 14);
                                                    lineY[1] = lineY[0] + (150 * sin(cueAngle) >> 14);
                                                    lineX[2] = balls[0].startX + (2 * ballRadius * cos((cueAngle + 7) % 360) >> 14);
                                                    lineY[2] = balls[0].startY + (2 * ballRadius * sin((cueAngle + 7) % 360) >> 14);
                                                    lineX[3] = lineX[2] + (150 * cos(cueAngle) >> 14);
                                                    lineY[3] = lineY[2] + (150 * sin(cueAngle) >> 14);
                                                    lineX[4] = balls[0].startX + (2 * ballRadius * cos(cueAngle) >> 14);
                                                    lineY[4] = balls[0].startY + (2 * ballRadius * sin(cueAngle) >> 14);
                                                    lineX[5] = lineX[4] + (150 * cos(cueAngle) >> 14);
                                                    lineY[5] = lineY[4] + (150 * sin(cueAngle) >> 14);
                                                    lineX[6] = balls[0].startX + (2 * ballRadius * cos((cueAngle - 7) % 360) >> 14);
                                                    lineY[6] = balls[0].startY + (2 * ballRadius * sin((cueAngle - 7) % 360) >> 14);
                                                    lineX[7] = lineX[6] + (150 * cos(cueAngle) >> 14);
                                                    lineY[7] = lineY[6] + (150 * sin(cueAngle) >> 14);
                                                    lineX[8] = balls[0].startX + (2 * ballRadius * cos((cueAngle - 14) % 360) >> 14);
                                                    lineY[8] = balls[0].startY + (2 * ballRadius * sin((cueAngle - 14) % 360) >> 14);
                                                    lineX[9] = lineX[8] + (150 * cos(cueAngle) >> 14);
                                                    lineY[9] = lineY[8] + (150 * sin(cueAngle) >> 14);
                                                    // computer picks a random shot power
                                                    fireVelocity = 90 + Math.abs(random.nextInt() % 90);
                                                }
                                                counter++;
                                                // The computer waits 15 frames with the lines drawn
                                                // before the backswing starts. The backswing then
                                                // lasts until counter reaches 15 + fireVelocity/10.
                                                if (counter > 15) {
                                                    if (counter < 15 + fireVelocity / 10) {
                                                        phase = 4;
                                                        for (int lineIndex = 0; lineIndex < lineX.length; lineIndex++) {
                                                            lineX[lineIndex] += phase * cos(cueAngle) >> 14;
                                                            lineY[lineIndex] += phase * sin(cueAngle) >> 14;
                                                        }
                                                    } else if (counter < 15 + fireVelocity / 10 + fireVelocity / 10) {
                                                        for (int lineIndex = 0; lineIndex < lineX.length; lineIndex++) {
                                                            lineX[lineIndex] -= phase * cos(cueAngle) >> 14;
                                                            lineY[lineIndex] -= phase * sin(cueAngle) >> 14;
                                                        }
                                                        for (byte extra = 1; extra < 3 && counter + extra < 15 + fireVelocity / 10 + fireVelocity / 10; extra++) {
                                                            for (int lineIndex = 0; lineIndex < lineX.length; lineIndex++) {
                                                                lineX[lineIndex] -= phase * cos(cueAngle) >> 14;
                                                                lineY[lineIndex] -= phase * sin(cueAngle) >> 14;
                                                            }
                                                            counter++;
                                                        }
                                                    } else {
                                                        midlet.hitSound();
                                                        balls[0].angle = refAngle;
                                                        // The computer's strength is 90 + (0..89), so its
                                                        // speed is always 9 to 17 and its shot always
                                                        // satisfies the ">= 9" break test below.
                                                        balls[0].speed = fireVelocity / 10;
                                                        if (!breakDone && balls[0].speed >= 9) {
                                                            breakDone = true;
                                                        }
                                                        balls[0].originX = balls[0].startX;
                                                        balls[0].originY = balls[0].startY;
                                                        balls[0].travelled = 0;
                                                        balls[0].moving = true;
                                                        shotMode = 1;
                                                        frameCount = 0;
                                                        counter = 0;
                                                        firstPotted = 0;
                                                        firstHit = -1;
                                                        lastHit = -1;
                                                        placeX = balls[0].startX;
                                                        placeY = balls[0].startY;
                                                    }
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    frameCount++;
                                    // End screens stay for just over 100 frames (about 5 s) and
                                    // then return to the menu.
                                    if (frameCount > 100) {
                                        aiEnabled = false;
                                        subState = 1;
                                        screenState = 0;
                                        loadResources();
                                        System.out.println("=============GAMEOVER_WON==================");
                                        startTicker();
                                    }
                                    break;
                                case 3:
                                    frameCount++;
                                    if (frameCount > 100) {
                                        aiEnabled = false;
                                        subState = 1;
                                        screenState = 0;
                                        loadResources();
                                        System.out.println("=============GAMEOVER_Lose==================");
                                        startTicker();
                                    }
                                    break;
                                case 4:
                                    blinkState = 0;
                                    balls[0].startX = placeX;
                                    balls[0].startY = placeY;
                                    // Ball in hand: the cue ball follows the placement cursor.
                                    // After 30 frames state6Type becomes 10, and frameCount stays
                                    // at 30.
                                    if (frameCount < 30) {
                                        frameCount++;
                                        break;
                                    }
                                    state6Type = 10;
                                    break;
                                case 5:
                                    frameCount++;
                                    // Computer's turn: the ball position is copied to
                                    // placeX/placeY at frame 15 and again after planAiShot at
                                    // frame 30. After frame 41 the computer's stroke starts
                                    // (shotMode 3).
                                    if (frameCount < 31) {
                                        if (frameCount == 30) {
                                            planAiShot();
                                            placeX = balls[0].startX;
                                            placeY = balls[0].startY;
                                            break;
                                        }
                                        if (frameCount == 15) {
                                            placeX = balls[0].startX;
                                            placeY = balls[0].startY;
                                        }
                                        break;
                                    }
                                    if (frameCount > 41) {
                                        frameCount = 0;
                                        counter = 0;
                                        shotMode = 3;
                                        subState = 0;
                                    }
                                    break;
                                case 6:
                                    frameCount++;
                                    if (frameCount > 30) {
                                        // fireVelocity does double duty here: before entering
                                        // subState 6 the code stores the next subState in it, and
                                        // after 30 frames it becomes that subState. The values
                                        // used are 4 (player places the cue ball), 5 (computer's
                                        // turn), 9 (after the break shot) and the 2 or 3 chosen
                                        // for an end screen. Any value written to fireVelocity
                                        // before subState 6 ends must be a valid subState.
                                        subState = (byte) fireVelocity;
                                        frameCount = 0;
                                    }
                                    break;
                                case 7:
                                    blinkState = 0;
                                    balls[0].startX = placeX;
                                    balls[0].startY = placeY;
                                    frameCount++;
                                    // frameCount cycles 0..9 while placing the ball.
                                    frameCount %= 10;
                                    break;
                                case 8:
                                    frameCount++;
                                    if (frameCount < 31) {
                                        // planAiShot runs on frame 30, after the cue ball has been
                                        // placed. placeX/placeY are then copied from the ball so a
                                        // later foul respots it there.
                                        if (frameCount == 30) {
                                            switch (menuMode) {
                                                case 0:
                                                case 1:
                                                    // The computer places the cue ball randomly at x
                                                    // 75..218 and y 248..297. This lies inside the same
                                                    // rectangle the player is limited to in subState 7.
                                                    balls[0].startX = 75 + Math.abs(random.nextInt() % 144);
                                                    balls[0].startY = 248 + Math.abs(random.nextInt() % 50);
                                                    break;
                                                case 2:
                                                    {
                                                        int side;
                                                        // Both fixed snooker spots lie inside the 45-pixel
                                                        // circle at (150, 248). (122, 259) is about 30
                                                        // pixels away and (175, 259) about 27.
                                                        if ((side = Math.abs(random.nextInt() % 2)) == 0) {
                                                            balls[0].startX = 122;
                                                            balls[0].startY = 259;
                                                            break;
                                                        }
                                                        balls[0].startX = 175;
                                                        balls[0].startY = 259;
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                            planAiShot();
                                            placeX = balls[0].startX;
                                            placeY = balls[0].startY;
                                            break;
                                        }
                                        if (frameCount == 15) {
                                            placeX = balls[0].startX;
                                            placeY = balls[0].startY;
                                        }
                                        break;
                                    }
                                    if (frameCount > 41) {
                                        frameCount = 0;
                                        counter = 0;
                                        shotMode = 3;
                                        subState = 0;
                                    }
                                    break;
                                case 9:
                                    {
                                        // This runs on every frame that subState stays 9, so each
                                        // such frame starts another AnimationThread.
                                        AnimationThread animation = new AnimationThread(this);
                                        animation.start();
                                        loadResources();
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            if (command != 0) {
                                SnookerCanvas canvas = this;
                                if (command == 6) {
                                    canvas.screenState = 2;
                                    canvas.command = 0;
                                    break;
                                }
                                if (canvas.command == 7) {
                                    canvas.aiEnabled = true;
                                    canvas.screenState = 0;
                                    // Quitting from pause copies the current subState into
                                    // foulCounter before subState is reset to 1.
                                    canvas.foulCounter = canvas.subState;
                                    canvas.subState = 1;
                                    canvas.loadResources();
                                    canvas.command = 0;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The off-screen Graphics is fetched again every frame before drawing, and
                // flushGraphics then shows it.
                graphics = getGraphics();
                drawFrame();
                flushGraphics();
                try {
                    frameTime = System.currentTimeMillis() - frameStartTime;
                    // Each frame is padded to 50 ms, about 20 frames per second. Slower frames run
                    // without sleeping.
                    if (frameTime < 50L) {
                        Thread.sleep(50L - frameTime);
                    }
                } catch (Exception e) {}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
