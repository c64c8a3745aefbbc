import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Each turn is scored by resolveTurn or resolveTurnAlternate, which credit penalties to opposite
 * totals. A ball's speed field also holds its value (1 for reds at 1..15, 2..7 for colours at
 * 16..21), and negative values mark it off the table.
 */
public final class SnookerCanvas extends GameCanvas implements AdListener, Runnable {

	// The midlet:
	private SnookerMidlet midlet;

	// This the game thread:
	private Thread gameThread;

	private int frameSeed;
	/**
	 * pocketPositions2 is built from these in a field initialiser, so they must stay declared
	 * above it: 240 - 19 gives 221 and 320 - 18 gives 302.
	 */
	private int screenWidth = 240;
	private int screenHeight = 320;

	private Random random;

	// The current state.
	private byte subState;

	// Current aiming mode:
	private byte aimMode;

	// The current game event.
	private byte ballEvent;

	private boolean aiEnabled;

	private Image ballImage;
	private Image cueImage;
	private Image tableImage2;
	private Image arrowImage2;
	private Image aimImage;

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

	// Line aim size.
	private int aimDistance;

	private int centerX, centerY;
	private int ballRadius;

	private int optionCount;

	// Variables for collision detection:
	private int firstHitBall;

	private int collisionFlag = -1;

	// Variables for shot calculation:
	private int[][] pocketPositions2 = new int[][] {{74, 18}, {screenWidth - 19, 18}, {74, 160}, {221, 160}, {74, screenHeight - 18}, {screenWidth - 19, screenHeight - 18}};

	private int currentBall;
	private int ballGroup;
	private byte collisionType;
	private Ball[] balls;

	private int[] pottedBalls;
	private int homeScore, awayScore;
	private byte pottedCount;
	private int aimTarget;
	private int aimPocket;
	private int aimX;
	private int aimY;

	/**
	 * Traces from the cue ball one pixel at a time, up to 320, until it touches a ball
	 * (collisionType 1), a cushion (2) or a pocket gap (3). cueX/cueY become that point and
	 * cueAngle the deflected direction. With setting[1] off, a fixed 75-pixel line is drawn
	 * instead.
	 */
	private void computeAim() {
		if(midlet.setting[1] == 1) {
			// No line is traced while the cue ball is off the table or pocketed.
			if((balls[0].speed < 0 || balls[0].pocketed)) return;
			collisionFlag = -1;
			collisionType = 0;

			// Cue ball position is the starting point:
			int cueBallX = balls[0].startX;
			int cueBallY = balls[0].startY;

			aimDistance = 1;
			// Scan until a ball or a cushion is hit (step is set to 100 to stop).
			for(int step = -1; step < 0; step--) {
				// Set the current scan point, and figure out if it will
				// collide with the table or with another ball.
				int x = cueBallX + (aimDistance * cos(aimAngle) >> 14);
				// The products are shifted right by 14, so cos and sin are read as fractions of
				// 16384.
				int y = cueBallY + (aimDistance * sin(aimAngle) >> 14);

				for(int i = 1; i < balls.length; i++) {
					if(balls[i].speed < 0) continue;

					// Current ball position:
					int currentBallX = balls[i].startX;
					int currentBallY = balls[i].startY;

					// A squared distance below (2 * ballRadius)^2 means the cue ball centred here
					// would touch ball i. With a radius of 4 the limit is 64.
					if((x - currentBallX) * (x - currentBallX) + (y - currentBallY) * (y - currentBallY) < (2 * ballRadius) * (2 * ballRadius)) {
						collisionType = 1;
						// While aiming (aimMode 3, subState 5) at the same target, the stored
						// contact point is kept rather than the first touch found.
						if((aimMode != 3 && subState != 5) || aimTarget != i) {

							ballY = angleBetween(x, y, currentBallX, currentBallY);
							aimX = x;
							aimY = y;
							aimTarget = i;
							aimPocket = -1;
						} else {
							// aimPocket -2 keeps the stored point. Any other value indexes
							// pocketPositions2, and the deflection line then runs from the target
							// ball to that pocket.
							if(aimPocket == -2) {
								x = aimX;
								y = aimY;

								ballY = angleBetween(x, y, currentBallX, currentBallY);
							} else {
								ballY = angleBetween(balls[aimTarget].startX, balls[aimTarget].startY, pocketPositions2[aimPocket][0], pocketPositions2[aimPocket][1]);
								x = aimX;
								y = aimY;
							}
						}

						cueX = x;
						cueY = y;
						aimY2 = currentBallX;
						contactY = currentBallY;

						// Calculate the line aim angle:
						int angle2 = 0;
						// Deflection is clamped to 84 degrees. A difference of 180 or more is
						// taken the short way round, so 350 and 10 give 20.
						if((angle2 = Math.abs(aimAngle - ballY)) < 180) {
							// No need to check inverse angle:
							if(angle2 > 84) angle2 = 84;
							if(ballY > aimAngle) {
								if(ballY > aimAngle) cueAngle = (ballY - 180 + angle2) % 360;
							} else cueAngle = (ballY + 180 - angle2) % 360;
						} else {
							// Check the inverse angle as well:
							angle2 = 360 - angle2;
							if(angle2 > 84) angle2 = 84;

							if((ballY < 90) && (aimAngle >= 270)) cueAngle = (ballY - 180 + angle2) % 360;
							else cueAngle = (ballY + 180 - angle2) % 360;
						}

						// Keeps cueAngle in 0..359.
						if(cueAngle < 0) cueAngle = 360 + cueAngle;

						// Both set to 100 to leave the ball loop and the scan loop together.
						i = 100;
						step = 100;
					}
				}

				// Did it hit a wall?
				if(collisionType == 0) {
					// Left cushion. The branch below (x above 221) is the right one.
					if(x < 74) {
						cueX = x;
						cueY = y;
						step = 100;
						// These y ranges are cushion between the corner and middle pockets.
						// Elsewhere the line meets a pocket gap. The reflection is 180 - angle,
						// with 540 used to stay positive, so 200 gives 340.
						if((y > 27 && y < 152) || (y > 170 && y < 295)) {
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

						if((y > 27 && y < 152) || (y > 170 && y < 295)) {
							if(aimAngle < 90) cueAngle = 180 - aimAngle;
							else cueAngle = 540 - aimAngle;
							collisionType = 2;
						} else collisionType = 3;
					}

					// Top and bottom cushions only span x 82..214. The reflection is 360 - angle,
					// so 30 becomes 330.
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

				// The scan stops at 320 pixels even if nothing was touched.
				if(collisionType == 0 && aimDistance < 320) aimDistance++;
				else step = 100;
			}
		} else {
			// Make a fixed sized line.
			aimDistance = 75;
			cueX = balls[0].startX + (aimDistance * cos(aimAngle) >> 14);
			cueY = balls[0].startY + (aimDistance * sin(aimAngle) >> 14);
		}
	}

	// This method checks whether the randomly
	// generated coordinates does not intersect
	// with any existing ball.
	private boolean isPositionFree(int k) {
		// The new checked ball to be added.
		int currentX = balls[k].startX;
		int currentY = balls[k].startY;

		// Check with all existing balls, and return.
		boolean isFree = true;
		// The cue ball is ignored once potted (speed below -1). Ball k itself and balls off the
		// table are skipped.
		for(int i = (balls[0].speed < -1) ? 1: 0; i < balls.length; i++) {
			if(balls[i].speed < 0 || i == k) continue;

			int ballX = balls[i].startX;
			int ballY = balls[i].startY;
			// The cheap y test skips the multiplications for most balls.
			if(Math.abs(currentY - ballY) < 2 * ballRadius) {
				if(((currentX - ballX) * (currentX - ballX) + (currentY - ballY) * (currentY - ballY) < (2 * ballRadius) * (2 * ballRadius))) {
					isFree = false;
					break;
				}
			}
		}
		return isFree;
	}

	/**
	 * Scores the finished shot, respots colours, picks the next target ball and sets the next
	 * state. firstHitBall -1 means nothing was hit.
	 */
	private void resolveTurn() {
		// Check if player need a new shot.
		boolean needsNewShot = true;
		if(firstHitBall == currentBall) {
			// A correct type of ball was hit.
			if(pottedCount > 0) {
				// The player made some shots.
				if(currentBall == 1) {
					needsNewShot = false;

					// We're playing on a red, color balls
					// are always forced back on the table.
					for(int i = 0; i < pottedCount; i++) {
						if(pottedBalls[i] != currentBall) {
							// Player potted some balls.
							awayScore += pottedBalls[i];

							// Create a ball.
							balls[pottedBalls[i] + 14].speed = pottedBalls[i];
							balls[pottedBalls[i] + 14].reset();

							// Retries random spots until isPositionFree accepts one, with x in
							// 75..218 and y in 20..299. It only ends when a free spot is found.
							for(int k = 2; k > 1; k++) {
								balls[pottedBalls[i] + 14].startX = 75 + Math.abs(random.nextInt() % 144);
								balls[pottedBalls[i] + 14].startY = 20 + Math.abs(random.nextInt() % 280);
								if(isPositionFree(pottedBalls[i] + 14)) break;
							}

							needsNewShot = true;
						} else homeScore += pottedBalls[i];
					}

					// Need a new shot?
					if(needsNewShot == false) {
						if(balls[0].speed >= 0) {
							// Select a new ball to 
							// be potted:
							currentBall = 2;
							// A legal red with the cue ball on the table makes a colour the next
							// target.
							aimMode = 4;

							optionCount = 0;
							frameCounter = 0;
						}
					} else {
						subState = 6;
						cueOffsetX = 0;
						frameCounter = 0;
						ballEvent = 3;
					}
				} else {
					needsNewShot = false;

					// Reds are still on the table:
					if(aiEnabled) {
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
								balls[pottedBalls[i] + 14].speed = pottedBalls[i];
								balls[pottedBalls[i] + 14].reset();

								for(int k = 2; k > 1; k++) {
									balls[pottedBalls[i] + 14].startX = 75 + Math.abs(random.nextInt() % 144);
									balls[pottedBalls[i] + 14].startY = 20 + Math.abs(random.nextInt() % 280);
									if(isPositionFree(pottedBalls[i] + 14)) break;
								}
							}
						}
					} else {
						// Only colors are left:
						if(pottedCount > 1) {
							// Always need a new shot:
							for(int i = 0; i < pottedCount; i++) {
								awayScore += pottedBalls[i];
								balls[pottedBalls[i] + 14].speed = pottedBalls[i];
								balls[pottedBalls[i] + 14].reset();

								for(int k = 2; k > 1; k++) {
									balls[pottedBalls[i] + 14].startX = 75 + Math.abs(random.nextInt() % 144);
									balls[pottedBalls[i] + 14].startY = 20 + Math.abs(random.nextInt() % 280);
									if(isPositionFree(pottedBalls[i] + 14)) break;
								}
							}
							needsNewShot = true;
						} else if(pottedBalls[0] != currentBall) {
							// A wrong color was potted:
							awayScore += pottedBalls[0];
							balls[pottedBalls[0] + 14].speed = pottedBalls[0];

							for(int k = 2; k > 1; k++) {
								balls[pottedBalls[0] + 14].startX = 75 + Math.abs(random.nextInt() % 144);
								balls[pottedBalls[0] + 14].startY = 20 + Math.abs(random.nextInt() % 280);
								if(isPositionFree(pottedBalls[0] + 14)) break;
							}

							// Force this:
							needsNewShot = true;
						} else {
							// The right color was potted, the game ends with the black:
							needsNewShot = false;
							homeScore += currentBall;
							// The frame ends only once the black at balls[21] is potted. A tie
							// goes to homeScore here.
							if(balls[21].speed < -1) {
								if(homeScore >= awayScore) subState = 2;
								else subState = 3;

								frameCounter = 0;
							}
						}
					}

					// Need a new shot?
					if(!needsNewShot) {
						currentBall = 0;
						// The next target is the first red left, otherwise the first colour in
						// index order, which is the lowest value remaining. aiEnabled is cleared
						// once no red is left.
						for(int i = 1; i <= 15; i++) {
							if(balls[i].speed < 0) continue;
							currentBall = balls[i].speed;
							break;
						}

						if(currentBall == 0) {
							for(int i = 16; i <= 21; i++) {
								if(balls[i].speed < 0) continue;
								currentBall = balls[i].speed;
								break;
							}
							aiEnabled = false;
						}

						aimMode = 2;
						menuOffset = 0;
						frameCounter = 0;
						computeAim();
					} else {
						subState = 6;
						cueOffsetX = 0;
						frameCounter = 0;
						ballEvent = 3;
					}
				}
			} else needsNewShot = true;
		} else if(firstHitBall == -1) {
			// No ball was hit:
			if(balls[0].speed >= 0) {
				// Missing every ball costs 4 points.
				awayScore += 4;
				subState = 6;
				cueOffsetX = 0;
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
						awayScore += pottedBalls[i];

						// Make a ball with same hit type.
						balls[pottedBalls[i] + 14].speed = pottedBalls[i];
						balls[pottedBalls[i] + 14].reset();

						for(int k = 2; k > 1; k++) {
							balls[pottedBalls[i] + 14].startX = 75 + Math.abs(random.nextInt() % 144);
							balls[pottedBalls[i] + 14].startY = 20 + Math.abs(random.nextInt() % 280);
							if(isPositionFree(pottedBalls[i] + 14)) break;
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
						balls[pottedBalls[i] + 14].speed = pottedBalls[i];
						balls[pottedBalls[i] + 14].reset();

						for(int k = 2; k > 1; k++) {
							balls[pottedBalls[i] + 14].startX = 75 + Math.abs(random.nextInt() % 144);
							balls[pottedBalls[i] + 14].startY = 20 + Math.abs(random.nextInt() % 280);
							if(isPositionFree(pottedBalls[i] + 14)) break;
						}
					}
				}

				// Did potted ball belong to opponent?
				if(needsNewShot == true) {
					// We potted 1 ball:
					if(pottedCount == 1) {
						// ballEvent 2 when the single potted ball is of ballGroup, otherwise 3.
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
				ballEvent = 2;
			}

			// Handle this event:
			subState = 6;
			cueOffsetX = 0;
			frameCounter = 0;
			needsNewShot = true;
		}

		// The cue ball goes back to the centre. firstHitBall 100 matches no ball value.
		if((balls[0].speed < -1)) {
			// Player potted the cue ball:
			cueOffsetX = 5;
			subState = 6;

			balls[0].startX = centerX;
			balls[0].startY = centerY;
			balls[0].speed = 0;
			balls[0].reset();

			firstHitBall = 100;
			frameCounter = 0;
			ballEvent = 0;

			// The frame also ends when every object ball is off the table.
			for(int i = 1; i < balls.length; i++) {
				if(balls[i].speed >= -1) break;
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
			if(balls[i].speed < 0) continue;

			ballGroup = balls[i].speed;
			break;
		}

		// Check color balls:
		if(ballGroup == 0) {
			for(int i = 16; i <= 21; i++) {
				if(balls[i].speed < 0) continue;

				ballGroup = balls[i].speed;
				break;
			}

			// No reds left.
			aiEnabled = false;
		}

		// Set a new shot establish routine,
		// if needed.
		if(needsNewShot) {
			// aimMode 3 and computeShot run only while the cue ball is on the table.
			aimMode = 3;
			frameCounter = 0;
			menuOffset = 0;
			if(balls[0].speed >= 0) {
				// Calculate shot lines:
				computeShot();
			}
		}
	}

	/**
	 * Mirrors resolveTurn for the other side: totals are swapped, and currentBall and ballGroup
	 * trade roles.
	 */
	private void resolveTurnAlternate() {
		// -1 marks no event. The cue-ball check below sets 0, and later branches test ballEvent !=
		// 0 so that event is not overwritten. This is why the cue ball is handled first here.
		ballEvent = -1;

		if(balls[0].speed < -1) {
			// Player potted the cue ball:
			cueOffsetX = 4;
			subState = 6;

			balls[0].startX = centerX;
			balls[0].startY = centerY;
			balls[0].speed = 0;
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
							balls[pottedBalls[i] + 14].speed = pottedBalls[i];
							balls[pottedBalls[i] + 14].reset();

							for(int k = 2; k > 1; k++) {
								balls[pottedBalls[i] + 14].startX = 75 + Math.abs(random.nextInt() % 144);
								balls[pottedBalls[i] + 14].startY = 20 + Math.abs(random.nextInt() % 280);
								if(isPositionFree(pottedBalls[i] + 14)) break;
							}

							needsNewShot = true;
						} else awayScore += pottedBalls[i];
					}

					// Need a new shot?
					if(needsNewShot == false) {
						// Select a new ball to be potted:
						ballGroup = 2;
						aimMode = 3;

						frameCounter = 0;
						menuOffset = 0;
						if(balls[0].speed >= 0) {
							// Calculate shot lines:
							computeShot();
						}
					} else if(ballEvent != 0) {
						subState = 6;
						cueOffsetX = 0;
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
								balls[pottedBalls[i] + 14].speed = pottedBalls[i];
								balls[pottedBalls[i] + 14].reset();

								for(int k = 2; k > 1; k++) {
									balls[pottedBalls[i] + 14].startX = 75 + Math.abs(random.nextInt() % 144);
									balls[pottedBalls[i] + 14].startY = 20 + Math.abs(random.nextInt() % 280);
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
								balls[pottedBalls[i] + 14].speed = pottedBalls[i];
								balls[pottedBalls[i] + 14].reset();

								for(int k = 2; k > 1; k++) {
									balls[pottedBalls[i] + 14].startX = 75 + Math.abs(random.nextInt() % 144);
									balls[pottedBalls[i] + 14].startY = 20 + Math.abs(random.nextInt() % 280);
									if(isPositionFree(pottedBalls[i] + 14)) break;
								}
								homeScore += pottedBalls[i];
							}
							needsNewShot = true;
						} else if(pottedBalls[0] != ballGroup) {
							// A wrong color was potted:
							homeScore += pottedBalls[0];
							balls[pottedBalls[0] + 14].speed = pottedBalls[0];

							for(int k = 2; k > 1; k++) {
								balls[pottedBalls[0] + 14].startX = 75 + Math.abs(random.nextInt() % 144);
								balls[pottedBalls[0] + 14].startY = 20 + Math.abs(random.nextInt() % 280);
								if(isPositionFree(pottedBalls[0] + 14)) break;
							}

							// Force this:
							needsNewShot = true;
						} else {
							// The right color was potted, the game ends with the black:
							needsNewShot = false;
							awayScore += ballGroup;
							if(balls[21].speed < -1) {
								// A tie goes to awayScore here.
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
							if(balls[i].speed < 0) continue;
							ballGroup = balls[i].speed;
							break;
						}

						if(ballGroup == 0) {
							for(int i = 16; i <= 21; i++) {
								if(balls[i].speed < 0) continue;
								ballGroup = balls[i].speed;
								break;
							}

							aiEnabled = false;
						}

						// Select a new ball to be potted:
						aimMode = 3;
						frameCounter = 0;
						menuOffset = 0;
						if(balls[0].speed >= 0) {
							// Calculate shot lines:
							computeShot();
						}
					} else if(ballEvent != 0) {
						subState = 6;
						cueOffsetX = 0;
						frameCounter = 0;
						ballEvent = 3;
						needsNewShot = true;
					}
				}
			} else needsNewShot = true;
		} else if(firstHitBall == -1) {
			// No ball was hit:
			if(ballEvent != 0) {
				homeScore += 4;
				subState = 6;
				cueOffsetX = 0;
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

						// Make a ball with same hit type.
						balls[pottedBalls[i] + 14].speed = pottedBalls[i];
						balls[pottedBalls[i] + 14].reset();

						for(int k = 2; k > 1; k++) {
							balls[pottedBalls[i] + 14].startX = 75 + Math.abs(random.nextInt() % 144);
							balls[pottedBalls[i] + 14].startY = 20 + Math.abs(random.nextInt() % 280);
							if(isPositionFree(pottedBalls[i] + 14)) break;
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
						balls[pottedBalls[i] + 14].speed = pottedBalls[i];
						balls[pottedBalls[i] + 14].reset();

						for(int k = 2; k > 1; k++) {
							balls[pottedBalls[i] + 14].startX = 75 + Math.abs(random.nextInt() % 144);
							balls[pottedBalls[i] + 14].startY = 20 + Math.abs(random.nextInt() % 280);
							if(isPositionFree(pottedBalls[i] + 14)) break;
						}
					}
				}

				// Did potted ball belong to opponent?
				if(ballEvent != 0) {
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
					cueOffsetX = 0;
					frameCounter = 0;
				}
			} else {
				// Player potted nothing:
				homeScore += firstHitBall;
				if(ballEvent != 0) {
					ballEvent = 2;
					subState = 6;
					cueOffsetX = 0;
					frameCounter = 0;
				}
			}
			needsNewShot = true;
		}

		// Which ball is next:
		currentBall = 0;

		// First, try with red balls:
		for(int i = 1; i <= 15; i++) {
			if(balls[i].speed < 0) continue;
			currentBall = balls[i].speed;
			break;
		}

		// Check color balls:
		if(currentBall == 0) {
			for(int i = 16; i <= 21; i++) {
				if(balls[i].speed < 0) continue;

				currentBall = balls[i].speed;
				break;
			}
			aiEnabled = false;
		}

		// Set a new shot establish routine,
		// if needed.
		if(needsNewShot) {
			frameCounter = 0;
			menuOffset = 0;

			// This side aims with aimMode 2 and computeAim, while resolveTurn sets aimMode 3 and
			// computeShot.
			aimMode = 2;
			computeAim();
		}
	}

}
