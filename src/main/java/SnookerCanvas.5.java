import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas running the snooker table. Positions are pixel coordinates; a heading is in whole
 * degrees from 0 to 359 and a speed is pixels per frame.
 */
public final class SnookerCanvas extends GameCanvas implements AdListener,
		Runnable {
	private SnookerMidlet midlet;
	private Thread thread;

	private int frameTime;
	private int frame;

	private int screenWidth = 240;
	private int screenHeight = 320;
	private int offsetX;
	private int offsetY;

	private Random random;

	private int command = 0;

	private byte aimMode;
	private Image ballImage, tableImage;
	private Image dottedlineImage;

	private int cueX;
	private int cueY;
	private int cueAngle;

	private int aimDistance;
	private int ballRadius;
	/**
	 * Per-ball distance still owed this frame after a ball was stopped short at contact. It is
	 * added by the last pass of moveBalls and cleared every frame.
	 */
	private int[] ballDistances;

	private int firstHitBall;
	private int collisionFlag = -1;

	/**
	 * Pocket centres as {x, y}, using the same cushion lines as moveBalls (x 74 and 221, y 18 and
	 * 302).
	 */
	private int[][] pocketPositions2 = { { 74, 18 },
			{ screenWidth - 19, 18 }, { 74, 160 }, { 221, 160 },
			{ 74, screenHeight - 18 }, { screenWidth - 19, screenHeight - 18 } };
	private byte collisionType;

	private Ball[] balls;
	private int aimTarget;
	private int aimPocket;
	private int aimX;
	private int aimY;

	/**
	 * One simulation frame, in this order: friction, advance, cue-ball restart, pair collisions,
	 * cushions, then leftover distance. The collision pass reads the positions from the advance
	 * step, so the steps cannot be reordered.
	 */
	private void moveBalls() {

		for (int i = 0; i < balls.length; i++) {
			if (balls[i].speed >= 0) {
				if (balls[i].pocketed) {
					balls[i].spinCount++;
					if (balls[i].velocityY == 1) {
						// Speed 1 ends only after 24 counted frames, faster than 9 loses 1 every 6
						// frames, and anything else loses 1 every 10 frames.
						if (balls[i].spinCount % 24 != 0)
							continue;
						balls[i].velocityY--;
						balls[i].pocketed = false;
						balls[i].velocityY = 0;
					} else if (balls[i].velocityY > 9) {
						if (balls[i].spinCount % 6 != 0)
							continue;
						balls[i].velocityY--;
					} else {
						if (balls[i].spinCount % 10 != 0)
							continue;
						balls[i].velocityY--;
						if (balls[i].velocityY <= 0) {
							balls[i].pocketed = false;
							balls[i].velocityY = 0;
						}
					}
					balls[i].spinCount = 0;
				}
			}
		}
		int smallestGap1;
		for (int i = 0; i < balls.length; i++) {
			if (balls[i].speed >= 0) {
				// 100 is a ceiling: gaps of 100 or more never shorten a move.
				int smallestGap = 100;
				boolean collision = false;
				if (balls[i].pocketed) {
					balls[i].state++;
					balls[i].state %= 3;
					int distance = balls[i].angle + balls[i].velocityY;
					int l = balls[i].x
							+ ((distance * cos(balls[i].velocityX)) >> 14);
					int l1 = balls[i].y
							+ ((distance * sin(balls[i].velocityX)) >> 14);
					int tempX = l;
					int tempY = l1;
					for (int k2 = 0; k2 < balls.length; k2++) {
						if (k2 == i)
							continue;
						if (balls[k2].speed < 0)
							continue;
						int b1X = balls[k2].startX;
						int b1Y = balls[k2].startY;
						// Looks at where the ball would be after a full step. The test counts
						// contact up to a squared distance of (2r)² + 2r.
						if (((tempX - b1X) * (tempX - b1X))
								+ ((tempY - b1Y) * (tempY - b1Y))
								- (ballRadius << 1) <= 2 * ballRadius
								* (2 * ballRadius)) {

							// Free space left between the current centres before contact. The ball
							// only moves that far, and the rest of the step is kept as leftover
							// when it exceeds 3.
							int gap = Math.abs(isqrt((long) (((balls[i].startX - b1X) * (balls[i].startX - b1X))
									+ ((balls[i].startY - b1Y) * (balls[i].startY - b1Y))))
									- 2 * ballRadius);
							if (gap < smallestGap) {
								smallestGap = gap;
								collision = true;
							}
						}
					}
					if (collision) {
						if (balls[i].velocityY - smallestGap > 3) {
							ballDistances[i] = (balls[i].velocityY - smallestGap);
						}
						balls[i].angle += smallestGap;
						balls[i].startX = balls[i].x
								+ ((balls[i].angle * cos(balls[i].velocityX)) >> 14);
						balls[i].startY = balls[i].y
								+ ((balls[i].angle * sin(balls[i].velocityX)) >> 14);

					} else {
						balls[i].angle += balls[i].velocityY;
						balls[i].startX = balls[i].x
								+ ((balls[i].angle * cos(balls[i].velocityX)) >> 14);
						balls[i].startY = balls[i].y
								+ ((balls[i].angle * sin(balls[i].velocityX)) >> 14);
					}
				}
			}
		}
		// cue ball overshot the aim distance before hitting anything: restart it from the cue position
		if ((midlet.setting[1] == 1)&&(firstHitBall == -1) && (collisionFlag == -1)
				&& (collisionType == 1)) {
			if (balls[0].angle - 2 > aimDistance) {
				balls[0].startX = cueX;
				balls[0].startY = cueY;
				// Only an overshoot of more than 3 pixels is carried over as leftover distance.
				ballDistances[0] = balls[0].angle - aimDistance > 3 ? balls[0].angle
						- aimDistance
						: 0;
				balls[0].x = balls[0].startX;
				balls[0].y = balls[0].startY;
				balls[0].angle = 0;
				collisionFlag = 0;
			}
		}
		for (int i = 0; i < balls.length; i++) {
			if ((balls[i].speed >= 0)) {
				int x1 = (balls[i].startX);
				int y1 = (balls[i].startY);
				// Each pair is checked once, since j starts after i.
				for (int j = i + 1; j < balls.length; j++) {
					if ((balls[j].speed < 0))
						continue;
					int b1X = (balls[j].startX);
					int b1Y = (balls[j].startY);
					if (((x1 - b1X) * (x1 - b1X)) + ((y1 - b1Y) * (y1 - b1Y))
							- (ballRadius << 1) <= 2 * ballRadius * (2 * ballRadius)) {
						collisionFlag = 0;
						int smallestGap;
						if ((firstHitBall == -1) && (i == 0)) {
							// Records the speed field of the first ball the cue ball touches.
							firstHitBall = balls[j].speed;
							if ((midlet.setting[1] == 1)&&(aimTarget == j)) {
								// With an aim target set, the line of centres is swapped for the
								// planned line: target to pocket, or towards (aimX, aimY). Pocket
								// codes -1 and -2 are not rows of pocketPositions2.
								if (aimMode == 1 && aimPocket != -1
										&& aimPocket != -2) {
									x1 = balls[aimTarget].startX;
									y1 = balls[aimTarget].startY;
									b1X = pocketPositions2[aimPocket][0];
									b1Y = pocketPositions2[aimPocket][1];
								} else {
									x1 = aimX;
									y1 = aimY;
								}
								aimTarget = -1;
							}
						}
						if (balls[i].velocityY >= balls[j].velocityY) {
							// The slower ball takes the line of centres. The faster one is turned
							// off the other's heading by the difference, capped at 84. Example:
							// headings 30 and 50 give a difference of 20, and the faster ball ends
							// at 50 - 180 + 20 = -110, which becomes 250.
							balls[j].velocityX = angleBetween(x1, y1, b1X, b1Y);
							smallestGap = Math.abs(balls[i].velocityX
									- balls[j].velocityX);
							if (smallestGap < 180) {
								if (smallestGap > 84)
									smallestGap = 84;
								if (balls[j].velocityX > balls[i].velocityX) {
									if (balls[j].velocityX > balls[i].velocityX)
										balls[i].velocityX = (balls[j].velocityX
												- 180 + smallestGap) % 360;
								} else {
									balls[i].velocityX = (balls[j].velocityX
											+ 180 - smallestGap) % 360;
								}
							} else {
								// A difference of 180 or more is measured the short way round 0
								// degrees.
								smallestGap1 = 360 - smallestGap;
								if (smallestGap1 > 84)
									smallestGap1 = 84;
								if (balls[j].velocityX < 90
										&& balls[i].velocityX >= 270) {
									balls[i].velocityX = (balls[j].velocityX
											- 180 + smallestGap1) % 360;
								} else {
									balls[i].velocityX = (balls[j].velocityX
											+ 180 - smallestGap1) % 360;
								}
							}
							if (balls[i].velocityX < 0)
								balls[i].velocityX = 360 + balls[i].velocityX;
						} else {
							if (balls[j].velocityY > balls[i].velocityY) {
								balls[i].velocityX = angleBetween(b1X, b1Y, x1, y1);
								smallestGap = Math.abs(balls[i].velocityX
										- balls[j].velocityX);
								if (smallestGap < 180) {
									if (smallestGap > 84)
										smallestGap = 84;
									if (balls[i].velocityX > balls[j].velocityX) {
										if (balls[i].velocityX > balls[j].velocityX)
											balls[j].velocityX = (balls[i].velocityX
													- 180 + smallestGap) % 360;
									} else {
										balls[j].velocityX = (balls[i].velocityX
												+ 180 - smallestGap) % 360;
									}
								} else {
									smallestGap1 = 360 - smallestGap;
									if (smallestGap1 > 84)
										smallestGap1 = 84;
									if (balls[i].velocityX < 90
											&& balls[j].velocityX >= 270) {
										balls[j].velocityX = (balls[i].velocityX
												- 180 + smallestGap1) % 360;
									} else {
										balls[j].velocityX = (balls[i].velocityX
												+ 180 - smallestGap1) % 360;
									}
								}
								if (balls[j].velocityX < 0)
									balls[j].velocityX = 360 + balls[j].velocityX;
							}
						}
						// Near head-on, within 5 degrees. A ball at rest takes the mover's full
						// speed, and the mover is left at 1.
						if (Math.abs(Math.abs(balls[i].velocityX
								- balls[j].velocityX) - 180) < 5) {
							if (balls[i].velocityY <= 0) {
								balls[i].velocityY = balls[j].velocityY;
								balls[j].velocityY = balls[j].velocityY - (balls[j].velocityY - 1);
							} else if (balls[j].velocityY <= 0) {
								balls[j].velocityY = balls[i].velocityY;
								balls[i].velocityY = balls[i].velocityY - (balls[i].velocityY - 1);
							} else {
								if (balls[i].velocityY > balls[j].velocityY) {
									if (balls[i].velocityY > 4) {
										// The faster ball passes on speed minus 2 and keeps speed
										// minus 3. Example: 8 gives 6 to the other ball and keeps
										// 5.
										balls[j].velocityY = balls[i].velocityY - 2;
										balls[i].velocityY = balls[i].velocityY - 3;
									} else if (balls[i].velocityY > 2) {
										balls[j].velocityY = balls[i].velocityY - 2;
										balls[i].velocityY = balls[i].velocityY - 2;
									} else {
										balls[j].velocityY = balls[i].velocityY - 1;
										balls[i].velocityY = balls[i].velocityY - 1;
									}
								} else if (balls[j].velocityY > balls[i].velocityY) {
									if (balls[j].velocityY > 4) {
										balls[i].velocityY = balls[j].velocityY - 2;
										balls[j].velocityY = balls[j].velocityY - 3;
									} else if (balls[j].velocityY > 2) {
										balls[i].velocityY = balls[j].velocityY - 2;
										balls[j].velocityY = balls[j].velocityY - 2;
									} else {
										balls[i].velocityY = balls[j].velocityY - 1;
										balls[j].velocityY = balls[j].velocityY - 1;
									}
								}
							}
						} else if (balls[i].velocityY > balls[j].velocityY) {
							if (balls[i].velocityY > 4) {
								balls[j].velocityY = balls[i].velocityY - 2;
								balls[i].velocityY = balls[i].velocityY - 3;
							} else if (balls[i].velocityY > 2) {
								balls[j].velocityY = balls[i].velocityY - 2;
								balls[i].velocityY = balls[i].velocityY - 2;
							} else {
								if (balls[i].velocityY == 1) {
									balls[j].velocityY = 1;
									// A spinCount of 18 makes the speed-1 ball stop 6 frames
									// later, at the 24-frame mark.
									balls[j].spinCount = balls[j].spinCount < 10 ? 18
											: balls[j].spinCount;
									balls[i].velocityY = 0;
								} else {
									balls[j].velocityY = balls[i].velocityY - 1;
									balls[i].velocityY = balls[i].velocityY - 1;
								}
							}
						} else if (balls[j].velocityY > balls[i].velocityY) {
							if (balls[j].velocityY > 4) {
								balls[i].velocityY = balls[j].velocityY - 2;
								balls[j].velocityY = balls[j].velocityY - 3;
							} else if (balls[j].velocityY > 2) {
								balls[i].velocityY = balls[j].velocityY - 2;
								balls[j].velocityY = balls[j].velocityY - 2;
							} else {
								if (balls[j].velocityY == 1) {
									balls[i].velocityY = 1;
									balls[i].spinCount = balls[i].spinCount < 10 ? 18
											: balls[i].spinCount;
									balls[j].velocityY = 0;
								} else {
									balls[i].velocityY = balls[j].velocityY - 1;
									balls[j].velocityY = balls[j].velocityY - 1;
								}
							}
						}
						// Both paths restart from the current position because the headings
						// changed.
						balls[j].x = balls[j].startX;
						balls[j].y = balls[j].startY;
						balls[j].angle = 0;
						// Speed 1 keeps its spinCount so the preset 18 survives.
						if (balls[j].velocityY > 1)
							balls[j].spinCount = 0;
						balls[j].pocketed = balls[j].velocityY > 0;
						balls[i].x = balls[i].startX;
						balls[i].y = balls[i].startY;
						balls[i].angle = 0;
						if (balls[i].velocityY > 1)
							balls[i].spinCount = 0;
						balls[i].pocketed = balls[i].velocityY > 0;
					}
				}
			}
		}

		for (int i = 0; i < balls.length; i++) {
			if ((balls[i].speed >= 0)) {
				// 0: no cushion, 1: ball went past the cushion, 2: ball lies exactly on it
				int bounce = 0;
				// The y ranges leave out 153..169, the side pocket mouths. The x range 81..215
				// leaves the corner mouths open.
				if ((balls[i].startX <= 74)
						&& (((balls[i].startY >= 27) && (balls[i].startY <= 152))
								|| ((balls[i].startY >= 170) && (balls[i].startY <= 295)))) {
					if (balls[i].startX == 74)
						bounce = 2;
					else
						bounce = 1;
					// Clamped one pixel inside the cushion. The heading is mirrored as 180 - h,
					// wrapped. Example: 200 becomes 340.
					balls[i].startX = 75;
					if (balls[i].velocityX > 180)
						balls[i].velocityX = 540 - balls[i].velocityX;
					else
						balls[i].velocityX = 180 - balls[i].velocityX;
				}
				if ((balls[i].startX >= (screenWidth - 19))
						&& (((balls[i].startY >= 27) && (balls[i].startY <= 152))
								|| ((balls[i].startY >= 170) && (balls[i].startY <= 295)))) {
					if (balls[i].startX == (screenWidth - 19))
						bounce = 2;
					else
						bounce = 1;
					balls[i].startX = screenWidth - 20;
					if (balls[i].velocityX < 90)
						balls[i].velocityX = 180 - balls[i].velocityX;
					else
						balls[i].velocityX = 540 - balls[i].velocityX;
				}
				if (balls[i].startY <= 18
						&& (balls[i].startX >= 81 && balls[i].startX <= 215)) {
					if (balls[i].startY == 18)
						bounce = 2;
					else
						bounce = 1;
					balls[i].startY = 19;
					// Mirror about the horizontal. Example: 30 becomes 330.
					balls[i].velocityX = 360 - balls[i].velocityX;
				}
				if (balls[i].startY >= (screenHeight - 18)
						&& (balls[i].startX >= 81 && balls[i].startX <= 215)) {
					if (balls[i].startY == (screenHeight - 18))
						bounce = 2;
					else
						bounce = 1;
					balls[i].startY = screenHeight - 19;
					balls[i].velocityX = 360 - balls[i].velocityX;
				}
				if (bounce > 0) {
					balls[i].x = balls[i].startX;
					balls[i].y = balls[i].startY;
					balls[i].angle = 0;
					if (bounce == 1) {
						// Only a ball that went past the cushion loses 0 or 1 speed at random. One
						// lying exactly on it loses nothing.
						balls[i].velocityY -= Math.abs(random.nextInt() % 2);
					}
					if (balls[i].velocityY <= 0)
						balls[i].pocketed = false;
					if (i == 0) {
						// Once the cue ball bounces, the planned aim line no longer applies.
						aimTarget = -1;
					}
				}
			}
		}

		for (int i = 0; i < ballDistances.length; i++) {
			if ((ballDistances[i] > 0) && (balls[i].speed >= 0)) {
				int smallestGap = 100;
				boolean collision = false;
				if (balls[i].pocketed) {
					int distance = balls[i].angle + ballDistances[i];
					int l = balls[i].x
							+ ((distance * cos(balls[i].velocityX)) >> 14);
					int l1 = balls[i].y
							+ ((distance * sin(balls[i].velocityX)) >> 14);
					int tempX = l;
					int tempY = l1;
					for (int k2 = 0; k2 < balls.length; k2++) {
						if (k2 == i)
							continue;
						if (balls[k2].speed < 0)
							continue;
						int b1X = balls[k2].startX;
						int b1Y = balls[k2].startY;
						int gap;
						if (((gap = ((tempX - b1X) * (tempX - b1X))
								+ ((tempY - b1Y) * (tempY - b1Y))) <= 2 * ballRadius
								* (2 * ballRadius))
								&& ((gap = Math.abs(isqrt((long) (((balls[i].startX - b1X) * (balls[i].startX - b1X))
										+ ((balls[i].startY - b1Y) * (balls[i].startY - b1Y))))
										- (ballRadius << 1))) < smallestGap)
								&& (gap < ballDistances[i])) {
							smallestGap = gap;
							collision = true;
						}
					}
					if (collision) {

						balls[i].angle += smallestGap;
						balls[i].startX = balls[i].x
								+ ((balls[i].angle * cos(balls[i].velocityX)) >> 14);
						balls[i].startY = balls[i].y
								+ ((balls[i].angle * sin(balls[i].velocityX)) >> 14);

					} else {
						balls[i].angle += ballDistances[i];
						balls[i].startX = balls[i].x
								+ ((balls[i].angle * cos(balls[i].velocityX)) >> 14);
						balls[i].startY = balls[i].y
								+ ((balls[i].angle * sin(balls[i].velocityX)) >> 14);
					}
				}
			}
			// Cleared for every ball, moving or not, so no leftover carries into the next frame.
			ballDistances[i] = 0;
		}
	}
}
