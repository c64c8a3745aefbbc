import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SnookerCanvas extends GameCanvas implements AdListener, Runnable {

	private SnookerMidlet midlet;

	private Thread gameThread;

	private int frameSeed;

	private int screenWidth = 240;

	private int screenHeight = 320;

	private byte subState;

	private byte menuMode;

	private boolean aiEnabled;

	private Image ballImage;

	private Image cueImage;

	private Image tableImage2;

	private int aimAngle;

	private int cueAngle;

	private int ballRadius;

	/**
	 * Field initializers run in declaration order, so screenWidth and screenHeight must stay
	 * declared above this array. The corners are computed once: at 240 by 320 they land at x 221
	 * and y 302, and later changes to the size do not move them. computeShot relies on the index
	 * order: 0 and 1 are the top pair, 2 and 3 the middle pair at y 160, 4 and 5 the bottom pair.
	 */
	private int[][] pocketPositions2 = {
		{
			74, 18
		}
		, {
			screenWidth - 19, 18
		}
		, {
			74, 160
		}
		, {
			221, 160
		}
		, {
			74, screenHeight - 18
		}
		, {
			screenWidth - 19, screenHeight - 18
		}
	};

	private int currentBall;

	private int ballGroup;

	private Ball[] balls;

	/**
	 * computeShot uses this array and ballLastStates as a scratch list. Entry n holds a candidate
	 * ball index and the pocket it could drop into. Both are cleared before each search.
	 */
	private byte[] ballStates;

	private byte[] ballLastStates;

	private int aimTarget;

	private int aimPocket;

	private int aimX;

	private int aimY;

	// Picks a target ball and pocket, works out the contact point and aim angle, then calls computeAim().
	private void computeShot() {
		// pocketIdx has two sentinels. -1 means no pocket chosen yet. -2 means the combination
		// search already set aimAngle, which skips the pocket choice after the switch. Nested
		// loops are left by setting loop variables past their bounds (o = 50, k = 350, m = 300 and
		// so on). That only works while balls.length and the scratch list stay below 50 entries
		// and every stepLength stays below 300.
		int angle = 0, targetIdx = -1, pocketIdx = -1, aimDirX = 0, aimDirY = 0;
		byte scratchCount = 0;

		switch (menuMode) {
			case 0: {
				// ballGroup is read as 1, 2 or 3 here. (ballGroup - 1) * 7 + 1 makes group 1 cover
				// balls 1 to 7 and group 2 balls 8 to 14. Group 3 skips the search.
				if (ballGroup != 3) {
					for (byte i = 0; i < ballStates.length; i++) {
						ballStates[i] = ballLastStates[i] = 0;
					}

					// For each pocket, this pass takes each group ball lying between that pocket
					// and the cue ball, walks from the pocket toward it, and records the first
					// ball met if it belongs to the group.
					for (byte p = 0; p < pocketPositions2.length; p++) {
						for (int b = (ballGroup - 1) * 7 + 1; b <= (ballGroup - 1) * 7 + 1 + 6; b++) {
							// Only balls with speed >= 0 take part in any of these tests.
							if (balls[b].speed >= 0) {
								boolean canPot = true;

								// A ball already in the list is not added again for another
								// pocket, so each entry keeps the first pocket found in index
								// order.
								for (byte s = 0; s < scratchCount; s++) {
									if (ballStates[s] == b) {
										canPot = false;
										break;
									}
								}

								if (canPot) {
									boolean clearShot = false;

									// Corner pockets need the ball strictly between the pocket and
									// the cue ball on both axes. For the middle pockets, both
									// balls must instead lie in the band 125 < y < 200 around y
									// 160, with the cue ball on the far side in x.
									if (p == 0) {
										if (balls[b].startX > pocketPositions2[p][0] && balls[b].startX < balls[0].startX
												&& balls[b].startY > pocketPositions2[p][1] && balls[b].startY < balls[0].startY) {
											clearShot = true;
										}
									} else if (p == 1) {
										if (balls[b].startX < pocketPositions2[p][0] && balls[b].startX > balls[0].startX
												&& balls[b].startY > pocketPositions2[p][1] && balls[b].startY < balls[0].startY) {
											clearShot = true;
										}
									} else if (p == 2) {
										if (balls[0].startY < 200 && balls[b].startY < 200 && balls[0].startY > 125
												&& balls[b].startY > 125 && balls[0].startX > balls[b].startX) {
											clearShot = true;
										}
									} else if (p == 3) {
										if (balls[0].startY < 200 && balls[b].startY < 200 && balls[0].startY > 125
												&& balls[b].startY > 125 && balls[0].startX < balls[b].startX) {
											clearShot = true;
										}
									} else if (p == 4) {
										if (balls[b].startX > pocketPositions2[p][0] && balls[b].startX < balls[0].startX
												&& balls[b].startY < pocketPositions2[p][1] && balls[b].startY > balls[0].startY) {
											clearShot = true;
										}
									} else {
										if (balls[b].startX < pocketPositions2[p][0] && balls[b].startX > balls[0].startX
												&& balls[b].startY < pocketPositions2[p][1] && balls[b].startY > balls[0].startY) {
											clearShot = true;
										}
									}

									if (clearShot) {
										angle = angleBetween(pocketPositions2[p][0], pocketPositions2[p][1], balls[b].startX, balls[b].startY);
										int d = stepLength(pocketPositions2[p][0], pocketPositions2[p][1], balls[b].startX, balls[b].startY,
												angle);

										// The walk goes from the pocket toward b in 2-pixel steps.
										// Centers closer than 2 * ballRadius count as touching,
										// compared squared so no root is needed: with ballRadius 5
										// that means a squared distance below 100. The first ball
										// touched decides, and it may be a different group ball
										// from b, in which case that ball is recorded.
										for (int j = 0; j < d; j += 2) {
											// * binds tighter than >>, so the shift applies to the
											// product and undoes a 2^14 scale on cos() and sin().
											// A value of 8192 at step 10 adds 5 pixels.
											int nx = pocketPositions2[p][0] + (j * cos(angle) >> 14);
											int ny = pocketPositions2[p][1] + (j * sin(angle) >> 14);

											for (byte o = 1; o < balls.length; o++) {
												if (balls[o].speed >= 0) {
													int bx = balls[o].startX;
													int by = balls[o].startY;

													if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
														if (balls[o].speed == ballGroup) {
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

					// For each candidate, the contact point lies 2 * ballRadius beyond the ball on
					// the side away from its pocket. The candidate is taken only if it is the
					// first ball met on the line from the cue ball toward that point.
					if (scratchCount > 0) {
						int px = balls[0].startX, py = balls[0].startY;

						for (int j = 0; j < scratchCount; j++) {
							if (balls[ballStates[j]].speed >= 0) {
								int pocketAngle = angleBetween(pocketPositions2[ballLastStates[j]][0], pocketPositions2[ballLastStates[j]][1],
									balls[ballStates[j]].startX, balls[ballStates[j]].startY);
								aimDirX = balls[ballStates[j]].startX + (ballRadius * 2 * cos(pocketAngle) >> 14);
								aimDirY = balls[ballStates[j]].startY + (ballRadius * 2 * sin(pocketAngle) >> 14);
								angle = angleBetween(px, py, aimDirX, aimDirY);
								// d is measured to the candidate's center, not to the contact
								// point, but the walk follows the contact angle.
								int d = stepLength(px, py, balls[ballStates[j]].startX, balls[ballStates[j]].startY, angle);

								for (int k = 0; k < d; k += 1) {
									// This extra increment shifts the samples to k = 1, 3, 5 and
									// so on, still 2 pixels apart.
									k += 1;

									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].speed >= 0) {
											int bx = balls[o].startX;
											int by = balls[o].startY;

											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
												if (balls[o].speed == ballGroup && o == ballStates[j]) {
													targetIdx = ballStates[j];
													pocketIdx = ballLastStates[j];
													// j = 50 ends the candidate loop, so the first
													// direct pot in list order wins.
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

					// Combination search. It looks for a group ball o that the cue ball reaches
					// first, then a candidate beyond o in the same vertical direction and more
					// than 2 * ballRadius further out in x. It then checks that o can be driven
					// onto that candidate's contact point.
					if (targetIdx == -1 && scratchCount > 0) {
						int px = balls[0].startX, py = balls[0].startY;

						for (int b = (ballGroup - 1) * 7 + 1; b <= (ballGroup - 1) * 7 + 1 + 6; b++) {
							if (balls[b].speed >= 0) {
								angle = angleBetween(px, py, balls[b].startX, balls[b].startY);
								int d = stepLength(px, py, balls[b].startX, balls[b].startY, angle);

								for (int k = 0; k < d; k += 2) {
									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].speed >= 0) {
											int bx = balls[o].startX;
											int by = balls[o].startY;

											// The extra - 2 * ballRadius loosens this touch test
											// slightly. With ballRadius 5 it accepts squared
											// distances up to 109 instead of 99.
											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) - 2 * ballRadius < 4 * ballRadius * ballRadius) {
												if (o == b) {
													for (int j = 0; j < scratchCount; j++) {
														boolean ok = false;

														if (balls[o].startY < balls[0].startY && balls[ballStates[j]].startY < balls[o].startY) {
															if (balls[o].startX < balls[0].startX
																	&& balls[ballStates[j]].startX < balls[o].startX - 2 * ballRadius) {
																ok = true;
															} else if (balls[o].startX > balls[0].startX
																	&& balls[ballStates[j]].startX > balls[o].startX + 2 * ballRadius) {
																ok = true;
															}
														} else if (balls[o].startY > balls[0].startY && balls[ballStates[j]].startY > balls[o].startY) {
															if (balls[o].startX < balls[0].startX
																	&& balls[ballStates[j]].startX < balls[o].startX - 2 * ballRadius) {
																ok = true;
															} else if (balls[o].startX > balls[0].startX
																	&& balls[ballStates[j]].startX > balls[o].startX + 2 * ballRadius) {
																ok = true;
															}
														}

														if (ok) {
															int a2 = angleBetween(pocketPositions2[ballLastStates[j]][0],
																pocketPositions2[ballLastStates[j]][1], balls[ballStates[j]].startX,
																balls[ballStates[j]].startY);
															aimDirX = balls[ballStates[j]].startX + (2 * ballRadius * cos(a2) >> 14);
															aimDirY = balls[ballStates[j]].startY + (2 * ballRadius * sin(a2) >> 14);
															angle = angleBetween(aimDirX, aimDirY, balls[o].startX, balls[o].startY);
															d = stepLength(aimDirX, aimDirY, balls[o].startX, balls[o].startY, angle);
															px = aimDirX;
															py = aimDirY;
															nx = ny = 0;

															// The walk goes from the candidate's contact point
															// toward o, ignoring the candidate. The first ball
															// met must be o; otherwise p = 100 and m = 300 drop
															// this combination.
															for (int m = 0; m < d; m += 2) {
																nx = px + (m * cos(angle) >> 14);
																ny = py + (m * sin(angle) >> 14);

																for (byte p = 1; p < balls.length; p++) {
																	if (balls[p].speed >= 0 && p != ballStates[j]) {
																		int cx = balls[p].startX;
																		int cy = balls[p].startY;

																		if ((nx - cx) * (nx - cx) + (ny - cy) * (ny - cy) < 4 * ballRadius
																			* ballRadius) {
																			if (p == o) {
																				// This is the contact point on o for that line, and
																				// the cue angle toward it. The walk below reuses m,
																				// so ending it also ends the outer m loop.
																				aimDirX = balls[o].startX + (2 * ballRadius * cos(angle) >> 14);
																				aimDirY = balls[o].startY + (2 * ballRadius * sin(angle) >> 14);
																				aimAngle = angleBetween(balls[0].startX, balls[0].startY,
																					balls[o].startX + (2 * ballRadius * cos(angle) >> 14),
																					balls[o].startY + (2 * ballRadius * sin(angle) >> 14));
																				d = stepLength(balls[0].startX, balls[0].startY, aimDirX,
																					aimDirY, aimAngle);
																				px = aimDirX;
																				py = aimDirY;
																				nx = ny = 0;

																				for (m = 0; m < d; m += 2) {
																					nx = px + (m * cos(aimAngle) >> 14);
																					ny = py + (m * sin(aimAngle) >> 14);

																					for (int s = 1; s < balls.length; s++) {
																						if (balls[s].speed >= 0) {
																							int ex = balls[s].startX;
																							int ey = balls[s].startY;

																							if ((nx - ex) * (nx - ex) + (ny - ey) * (ny - ey)
																								- 2 * ballRadius < 4 * ballRadius * ballRadius) {
																								if (s == o) {
																									targetIdx = o;
																									// -2 tells the block after the switch that aimAngle
																									// is already set and no pocket is to be chosen.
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

					// Fallback: each group ball with speed >= 0 becomes the target in turn. The
					// first one whose line from the cue ball meets a group ball first is replaced
					// by that ball, and the loop stops. If none qualifies, targetIdx ends as the
					// last such group ball and pocketIdx stays -1.
					if (targetIdx == -1) {
						for (byte i = 0; i < ballStates.length; i++) {
							ballStates[i] = ballLastStates[i] = 0;
						}

						int px = balls[0].startX, py = balls[0].startY;

						for (int b = (ballGroup - 1) * 7 + 1; b <= (ballGroup - 1) * 7 + 1 + 6; b++) {
							if (balls[b].speed >= 0) {
								targetIdx = b;

								angle = angleBetween(px, py, balls[b].startX, balls[b].startY);
								int d = stepLength(px, py, balls[b].startX, balls[b].startY, angle);

								for (int k = 0; k < d; k += 2) {
									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].speed >= 0) {
											int bx = balls[o].startX;
											int by = balls[o].startY;

											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
												if (balls[o].speed == ballGroup) {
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

				// This is reached when ballGroup was 3 on entry or no group ball has speed >= 0.
				// From then on the target is ball 15 and ballGroup is 3.
				if (targetIdx == -1) {
					targetIdx = 15;
					ballGroup = 3;
				}
				break;
			}

			case 1: {
				// pocketIdx stays -1, so the pocket is picked after the switch from positions
				// alone. If no ball from index 1 up has speed >= 0, the target is ball 0.
				int firstAlive = 0;

				for (int i = 1; i < balls.length; i++) {
					if (balls[i].speed >= 0) {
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
				// speed == 1.
				if (ballGroup == 1) {
					for (byte i = 0; i < ballStates.length; i++) {
						ballStates[i] = ballLastStates[i] = 0;
					}

					for (byte p = 0; p < pocketPositions2.length; p++) {
						for (int b = 1; b <= 15; b++) {
							if (balls[b].speed >= 0) {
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
										if (balls[b].startX > pocketPositions2[p][0] && balls[b].startX < balls[0].startX
												&& balls[b].startY > pocketPositions2[p][1] && balls[b].startY < balls[0].startY) {
											clearShot = true;
										}
									} else if (p == 1) {
										if (balls[b].startX < pocketPositions2[p][0] && balls[b].startX > balls[0].startX
												&& balls[b].startY > pocketPositions2[p][1] && balls[b].startY < balls[0].startY) {
											clearShot = true;
										}
									} else if (p == 2) {
										if (balls[0].startY < 200 && balls[b].startY < 200 && balls[0].startY > 125
												&& balls[b].startY > 125 && balls[0].startX > balls[b].startX) {
											clearShot = true;
										}
									} else if (p == 3) {
										if (balls[0].startY < 200 && balls[b].startY < 200 && balls[0].startY > 125
												&& balls[b].startY > 125 && balls[0].startX < balls[b].startX) {
											clearShot = true;
										}
									} else if (p == 4) {
										if (balls[b].startX > pocketPositions2[p][0] && balls[b].startX < balls[0].startX
												&& balls[b].startY < pocketPositions2[p][1] && balls[b].startY > balls[0].startY) {
											clearShot = true;
										}
									} else {
										if (balls[b].startX < pocketPositions2[p][0] && balls[b].startX > balls[0].startX
												&& balls[b].startY < pocketPositions2[p][1] && balls[b].startY > balls[0].startY) {
											clearShot = true;
										}
									}

									if (clearShot) {
										angle = angleBetween(pocketPositions2[p][0], pocketPositions2[p][1], balls[b].startX, balls[b].startY);
										int d = stepLength(pocketPositions2[p][0], pocketPositions2[p][1], balls[b].startX, balls[b].startY,
												angle);

										for (int j = 0; j < d; j += 2) {
											int nx = pocketPositions2[p][0] + (j * cos(angle) >> 14);
											int ny = pocketPositions2[p][1] + (j * sin(angle) >> 14);

											for (byte o = 1; o < balls.length; o++) {
												if (balls[o].speed >= 0) {
													int bx = balls[o].startX;
													int by = balls[o].startY;

													if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
														if (balls[o].speed == ballGroup) {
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
						int px = balls[0].startX, py = balls[0].startY;

						for (int j = 0; j < scratchCount; j++) {
							if (balls[ballStates[j]].speed >= 0) {
								int pocketAngle = angleBetween(pocketPositions2[ballLastStates[j]][0], pocketPositions2[ballLastStates[j]][1],
									balls[ballStates[j]].startX, balls[ballStates[j]].startY);
								aimDirX = balls[ballStates[j]].startX + (ballRadius * 2 * cos(pocketAngle) >> 14);
								aimDirY = balls[ballStates[j]].startY + (ballRadius * 2 * sin(pocketAngle) >> 14);
								angle = angleBetween(px, py, aimDirX, aimDirY);
								int d = stepLength(px, py, balls[ballStates[j]].startX, balls[ballStates[j]].startY, angle);

								for (int k = 0; k < d; k += 1) {
									k += 1;

									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].speed >= 0) {
											int bx = balls[o].startX;
											int by = balls[o].startY;

											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
												if (balls[o].speed == ballGroup && o == ballStates[j]) {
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
						int px = balls[0].startX, py = balls[0].startY;

						for (int b = 1; b <= 15; b++) {
							if (balls[b].speed >= 0) {
								angle = angleBetween(px, py, balls[b].startX, balls[b].startY);
								int d = stepLength(px, py, balls[b].startX, balls[b].startY, angle);

								for (int k = 0; k < d; k += 2) {
									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].speed >= 0) {
											int bx = balls[o].startX;
											int by = balls[o].startY;

											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) - 2 * ballRadius < 4 * ballRadius * ballRadius) {
												if (o == b) {
													for (int j = 0; j < scratchCount; j++) {
														boolean ok = false;

														if (balls[o].startY < balls[0].startY && balls[ballStates[j]].startY < balls[o].startY) {
															if (balls[o].startX < balls[0].startX
																	&& balls[ballStates[j]].startX < balls[o].startX - 2 * ballRadius) {
																ok = true;
															} else if (balls[o].startX > balls[0].startX
																	&& balls[ballStates[j]].startX > balls[o].startX + 2 * ballRadius) {
																ok = true;
															}
														} else if (balls[o].startY > balls[0].startY && balls[ballStates[j]].startY > balls[o].startY) {
															if (balls[o].startX < balls[0].startX
																	&& balls[ballStates[j]].startX < balls[o].startX - 2 * ballRadius) {
																ok = true;
															} else if (balls[o].startX > balls[0].startX
																	&& balls[ballStates[j]].startX > balls[o].startX + 2 * ballRadius) {
																ok = true;
															}
														}

														if (ok) {
															int a2 = angleBetween(pocketPositions2[ballLastStates[j]][0],
																pocketPositions2[ballLastStates[j]][1], balls[ballStates[j]].startX,
																balls[ballStates[j]].startY);
															aimDirX = balls[ballStates[j]].startX + (2 * ballRadius * cos(a2) >> 14);
															aimDirY = balls[ballStates[j]].startY + (2 * ballRadius * sin(a2) >> 14);
															angle = angleBetween(aimDirX, aimDirY, balls[o].startX, balls[o].startY);
															d = stepLength(aimDirX, aimDirY, balls[o].startX, balls[o].startY, angle);
															px = aimDirX;
															py = aimDirY;
															nx = ny = 0;

															for (int m = 0; m < d; m += 2) {
																nx = px + (m * cos(angle) >> 14);
																ny = py + (m * sin(angle) >> 14);

																for (byte p = 1; p < balls.length; p++) {
																	if (balls[p].speed >= 0 && p != ballStates[j]) {
																		int cx = balls[p].startX;
																		int cy = balls[p].startY;

																		if ((nx - cx) * (nx - cx) + (ny - cy) * (ny - cy) < 4 * ballRadius
																			* ballRadius) {
																			if (p == o) {
																				aimDirX = balls[o].startX + (2 * ballRadius * cos(angle) >> 14);
																				aimDirY = balls[o].startY + (2 * ballRadius * sin(angle) >> 14);
																				aimAngle = angleBetween(balls[0].startX, balls[0].startY,
																					balls[o].startX + (2 * ballRadius * cos(angle) >> 14),
																					balls[o].startY + (2 * ballRadius * sin(angle) >> 14));
																				d = stepLength(balls[0].startX, balls[0].startY, aimDirX,
																					aimDirY, aimAngle);
																				px = aimDirX;
																				py = aimDirY;
																				nx = ny = 0;

																				for (m = 0; m < d; m += 2) {
																					nx = px + (m * cos(aimAngle) >> 14);
																					ny = py + (m * sin(aimAngle) >> 14);

																					for (int s = 1; s < balls.length; s++) {
																						if (balls[s].speed >= 0) {
																							int ex = balls[s].startX;
																							int ey = balls[s].startY;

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

						int px = balls[0].startX, py = balls[0].startY;

						for (int b = 1; b <= 15; b++) {
							if (balls[b].speed >= 0) {
								targetIdx = b;

								angle = angleBetween(px, py, balls[b].startX, balls[b].startY);
								int d = stepLength(px, py, balls[b].startX, balls[b].startY, angle);

								for (int k = 0; k < d; k += 2) {
									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].speed >= 0) {
											int bx = balls[o].startX;
											int by = balls[o].startY;

											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
												if (balls[o].speed == ballGroup) {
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
					// Only balls from index 16 up are searched, and membership is speed >= 2.
					// There is no combination pass, the fallback runs whenever a direct pot was
					// not found, and steps start at 0.
					for (byte i = 0; i < ballStates.length; i++) {
						ballStates[i] = ballLastStates[i] = 0;
					}

					for (byte p = 0; p < pocketPositions2.length; p++) {
						for (int b = 16; b < balls.length; b++) {
							if (balls[b].speed >= 0) {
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
										if (balls[b].startX > pocketPositions2[p][0] && balls[b].startX < balls[0].startX
												&& balls[b].startY > pocketPositions2[p][1] && balls[b].startY < balls[0].startY) {
											clearShot = true;
										}
									} else if (p == 1) {
										if (balls[b].startX < pocketPositions2[p][0] && balls[b].startX > balls[0].startX
												&& balls[b].startY > pocketPositions2[p][1] && balls[b].startY < balls[0].startY) {
											clearShot = true;
										}
									} else if (p == 2) {
										if (balls[0].startY < 200 && balls[b].startY < 200 && balls[0].startY > 125
												&& balls[b].startY > 125 && balls[0].startX > balls[b].startX) {
											clearShot = true;
										}
									} else if (p == 3) {
										if (balls[0].startY < 200 && balls[b].startY < 200 && balls[0].startY > 125
												&& balls[b].startY > 125 && balls[0].startX < balls[b].startX) {
											clearShot = true;
										}
									} else if (p == 4) {
										if (balls[b].startX > pocketPositions2[p][0] && balls[b].startX < balls[0].startX
												&& balls[b].startY < pocketPositions2[p][1] && balls[b].startY > balls[0].startY) {
											clearShot = true;
										}
									} else {
										if (balls[b].startX < pocketPositions2[p][0] && balls[b].startX > balls[0].startX
												&& balls[b].startY < pocketPositions2[p][1] && balls[b].startY > balls[0].startY) {
											clearShot = true;
										}
									}

									if (clearShot) {
										angle = angleBetween(pocketPositions2[p][0], pocketPositions2[p][1], balls[b].startX, balls[b].startY);
										int d = stepLength(pocketPositions2[p][0], pocketPositions2[p][1], balls[b].startX, balls[b].startY,
												angle);

										for (int j = 0; j < d; j += 2) {
											int nx = pocketPositions2[p][0] + (j * cos(angle) >> 14);
											int ny = pocketPositions2[p][1] + (j * sin(angle) >> 14);

											for (byte o = 1; o < balls.length; o++) {
												if (balls[o].speed >= 0) {
													int bx = balls[o].startX;
													int by = balls[o].startY;

													if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
														if (balls[o].speed >= 2) {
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
						int px = balls[0].startX, py = balls[0].startY;

						for (int j = 0; j < scratchCount; j++) {
							if (balls[ballStates[j]].speed >= 0) {
								int pocketAngle = angleBetween(pocketPositions2[ballLastStates[j]][0], pocketPositions2[ballLastStates[j]][1],
									balls[ballStates[j]].startX, balls[ballStates[j]].startY);
								aimDirX = balls[ballStates[j]].startX + (ballRadius * 2 * cos(pocketAngle) >> 14);
								aimDirY = balls[ballStates[j]].startY + (ballRadius * 2 * sin(pocketAngle) >> 14);
								angle = angleBetween(px, py, aimDirX, aimDirY);
								int d = stepLength(px, py, balls[ballStates[j]].startX, balls[ballStates[j]].startY, angle);

								for (int k = 0; k < d; k += 2) {
									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].speed >= 0) {
											int bx = balls[o].startX;
											int by = balls[o].startY;

											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
												if (balls[o].speed >= 2 && o == ballStates[j]) {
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

					if (targetIdx == -1) {
						int px = balls[0].startX, py = balls[0].startY;

						for (int b = 16; b < balls.length; b++) {
							if (balls[b].speed >= 0) {
								targetIdx = b;

								angle = angleBetween(px, py, balls[b].startX, balls[b].startY);
								int d = stepLength(px, py, balls[b].startX, balls[b].startY, angle);

								for (int k = 0; k < d; k += 2) {
									int nx = px + (k * cos(angle) >> 14);
									int ny = py + (k * sin(angle) >> 14);

									for (int o = 1; o < balls.length; o++) {
										if (balls[o].speed >= 0) {
											int bx = balls[o].startX;
											int by = balls[o].startY;

											if ((nx - bx) * (nx - bx) + (ny - by) * (ny - by) < 4 * ballRadius * ballRadius) {
												if (balls[o].speed >= 2) {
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
					// ballGroup 2. If no ball from index 16 up has speed >= 0, targetIdx stays -1
					// and ballGroup becomes -15.
					ballGroup = targetIdx - 14;
				} else {
					// This is the inverse mapping: ballGroup 2 makes ball 16 the target.
					targetIdx = ballGroup + 14;
				}
				break;
			}
		}

		// ---- Pick a pocket and the contact point on the target ball ----
		if (pocketIdx != -2) {
			// The contact point is the target's center pushed 2 * ballRadius away from the pocket,
			// so the cue ball strikes along the pocket line. With ballRadius 5 and the pocket
			// straight above, it sits 10 pixels below the target.
			if (targetIdx != -1 && pocketIdx != -1) {
				angle = angleBetween(pocketPositions2[pocketIdx][0], pocketPositions2[pocketIdx][1],
					balls[targetIdx].startX, balls[targetIdx].startY);
				aimDirX = balls[targetIdx].startX + (2 * ballRadius * cos(angle) >> 14);
				aimDirY = balls[targetIdx].startY + (2 * ballRadius * sin(angle) >> 14);
				aimAngle = angleBetween(balls[0].startX, balls[0].startY, aimDirX, aimDirY);
			} else if (targetIdx != -1 && balls[0].speed >= 0 && balls[targetIdx].speed >= 0) {
				// When both balls are in the middle band, the middle pocket away from the cue ball
				// is used: 2 (x 74) when the cue ball is to the right, otherwise 3 (x 221).
				if (balls[0].startY < 200 && balls[targetIdx].startY < 200 && balls[0].startY > 125 && balls[targetIdx].startY > 125) {
					if (balls[0].startX > balls[targetIdx].startX) {
						angle = angleBetween(pocketPositions2[2][0], pocketPositions2[2][1], balls[targetIdx].startX, balls[targetIdx].startY);
						aimDirX = balls[targetIdx].startX + (2 * ballRadius * cos(angle) >> 14);
						aimDirY = balls[targetIdx].startY + (2 * ballRadius * sin(angle) >> 14);
						aimAngle = angleBetween(balls[0].startX, balls[0].startY, aimDirX, aimDirY);
						pocketIdx = 2;
					} else {
						angle = angleBetween(pocketPositions2[3][0], pocketPositions2[3][1], balls[targetIdx].startX, balls[targetIdx].startY);
						aimDirX = balls[targetIdx].startX + (2 * ballRadius * cos(angle) >> 14);
						aimDirY = balls[targetIdx].startY + (2 * ballRadius * sin(angle) >> 14);
						aimAngle = angleBetween(balls[0].startX, balls[0].startY, aimDirX, aimDirY);
						pocketIdx = 3;
					}
				} else if (balls[0].startY > balls[targetIdx].startY && balls[0].startX > balls[targetIdx].startX) {
					for (int p = 0; p < pocketPositions2.length; p++) {
						if (balls[targetIdx].startY >= pocketPositions2[p][1] && pocketPositions2[p][0] <= balls[targetIdx].startX) {
							angle = angleBetween(pocketPositions2[p][0], pocketPositions2[p][1], balls[targetIdx].startX, balls[targetIdx].startY);
							aimDirX = balls[targetIdx].startX + (2 * ballRadius * cos(angle) >> 14);
							aimDirY = balls[targetIdx].startY + (2 * ballRadius * sin(angle) >> 14);
							aimAngle = angleBetween(balls[0].startX, balls[0].startY, aimDirX, aimDirY);
							pocketIdx = p;
							break;
						}
					}
				} else if (balls[0].startY >= balls[targetIdx].startY && balls[0].startX <= balls[targetIdx].startX) {
					for (int p = 0; p < pocketPositions2.length; p++) {
						if (balls[targetIdx].startY >= pocketPositions2[p][1] && pocketPositions2[p][0] >= balls[targetIdx].startX) {
							angle = angleBetween(pocketPositions2[p][0], pocketPositions2[p][1], balls[targetIdx].startX, balls[targetIdx].startY);
							aimDirX = balls[targetIdx].startX + (2 * ballRadius * cos(angle) >> 14);
							aimDirY = balls[targetIdx].startY + (2 * ballRadius * sin(angle) >> 14);
							aimAngle = angleBetween(balls[0].startX, balls[0].startY, aimDirX, aimDirY);
							pocketIdx = p;
							break;
						}
					}
				} else if (balls[0].startY <= balls[targetIdx].startY && balls[0].startX <= balls[targetIdx].startX) {
					for (int p = 0; p < pocketPositions2.length; p++) {
						if (balls[targetIdx].startY <= pocketPositions2[p][1] && pocketPositions2[p][0] >= balls[targetIdx].startX) {
							angle = angleBetween(pocketPositions2[p][0], pocketPositions2[p][1], balls[targetIdx].startX, balls[targetIdx].startY);
							aimDirX = balls[targetIdx].startX + (2 * ballRadius * cos(angle) >> 14);
							aimDirY = balls[targetIdx].startY + (2 * ballRadius * sin(angle) >> 14);
							aimAngle = angleBetween(balls[0].startX, balls[0].startY, aimDirX, aimDirY);
							pocketIdx = p;
							break;
						}
					}
				} else if (balls[0].startY <= balls[targetIdx].startY && balls[0].startX >= balls[targetIdx].startX) {
					for (int p = 0; p < pocketPositions2.length; p++) {
						if (balls[targetIdx].startY <= pocketPositions2[p][1] && pocketPositions2[p][0] <= balls[targetIdx].startX) {
							angle = angleBetween(pocketPositions2[p][0], pocketPositions2[p][1], balls[targetIdx].startX, balls[targetIdx].startY);
							aimDirX = balls[targetIdx].startX + (2 * ballRadius * cos(angle) >> 14);
							aimDirY = balls[targetIdx].startY + (2 * ballRadius * sin(angle) >> 14);
							aimAngle = angleBetween(balls[0].startX, balls[0].startY, aimDirX, aimDirY);
							pocketIdx = p;
							break;
						}
					}
				}
			}
		}

		// In the combination case aimX and aimY hold the contact point on ball o.
		aimTarget = targetIdx;
		aimPocket = pocketIdx;
		aimX = aimDirX;
		aimY = aimDirY;

		// ---- Move the cue ball onto the aim line behind the target ball ----
		if (subState == 5) {
			// The hand spot lies 18 pixels beyond the target, along the last value of angle. It
			// must fall inside the rectangle spanned by the pocket corners (x 74 to 221, y 18 to
			// 302 at 240 by 320) and touch no object ball.
			int handX = balls[targetIdx].startX + (18 * cos(angle) >> 14);
			int handY = balls[targetIdx].startY + (18 * sin(angle) >> 14);

			if (handX >= 74 && handX <= screenWidth - 19 && handY >= 18 && handY <= screenHeight - 18) {
				for (int p = 1; p < balls.length; p++) {
					if (balls[p].speed >= 0) {
						int bx = balls[p].startX;
						int by = balls[p].startY;

						// This test uses <=, unlike the walks, so a ball exactly touching the spot
						// also rejects it.
						if ((handX - bx) * (handX - bx) + (handY - by) * (handY - by) <= 4 * ballRadius * ballRadius) {
							handX = -1;
							break;
						}
					}
				}
			} else {
				handX = -1;
			}

			// When the hand spot is rejected, the cue ball moves half of d along aimAngle (d 40
			// moves it 20 pixels). It goes back if isPositionFree(0) reports the new spot as not
			// free.
			if (handX == -1) {
				int d = stepLength(balls[0].startX, balls[0].startY, aimDirX, aimDirY, aimAngle);
				int ox = balls[0].startX, oy = balls[0].startY;
				balls[0].startX += (d >> 1) * cos(aimAngle) >> 14;
				balls[0].startY += (d >> 1) * sin(aimAngle) >> 14;

				if (!isPositionFree(0)) {
					balls[0].startX = ox;
					balls[0].startY = oy;
				}
			} else {
				// Angles are in degrees. The cue points from the hand spot back through the
				// target: angle 30 gives 210, and 270 gives 90.
				aimAngle = (angle + 180) % 360;
				balls[0].startX = handX;
				balls[0].startY = handY;
			}

			// x and y are copied from startX and startY so both pairs agree. The search above
			// reads only startX and startY.
			balls[0].angle = 0;
			balls[0].x = balls[0].startX;
			balls[0].y = balls[0].startY;
		}

		computeAim();
	}

}
