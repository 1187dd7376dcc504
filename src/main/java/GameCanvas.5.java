import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class GameCanvas extends Canvas implements Runnable, PlayerListener {
	private int screenWidth2;
	private int screenHeight;
	private Image[] bannerImages;
	private Image[] buttonImages;
	private byte[][] tileMap;
	private int tileShift;
	private int bottomBound;
	private int groundRow;
	private int cameraY;
	private int animClock;
	private int playerX;
	private int playerY;
	private int playerCol;
	private int playerRow;
	private int lifeCounter;
	private int livesLeft;
	private boolean dragActive;
	private boolean facingRight;
	private boolean choiceLocked;
	private boolean attacking2;
	private boolean alertFlag;
	private boolean enraged;
	private boolean stunned;
	private boolean bubbleActive;
	private boolean bonusPending;
	private int counter;
	private int brightnessLevel;
	private int contrastLevel;
	private int fastSpeed;
	private int rankValue;
	private int baseFrame;
	private boolean actionBusy;
	private boolean blockedByWall;
	private boolean blockedByItem;
	private boolean confirmActive;
	private boolean carryingItem;
	private boolean knockedBack;
	private int hammerX;
	private int hammerY;
	private int dropIndex;
	private boolean hammerActive;
	private int displayScore;
	private int lives;
	private boolean hammerFlag;
	private int enemyScore;
	private int hammerOffsetX;
	private int hammerOffsetY;
	private boolean bonusShown;
	private int bonusTimer;
	private int inputX;
	private int inputY;
	private int inputButton;
	private int inputCode;
	private int enemyWidth;
	private int enemyHeight;
	private int keyReleased;
	private int keyPressed;
	private int defaultSpeed;
	private int animFrames;
	private int coinTotal;
	private int[] enemyX;
	private int[] enemyXScaled;
	private int[] itemTable;
	private int[] enemyY;
	private int[] enemyYScaled;
	private int[] frameTick;
	private int[] indexTable;
	private int[] frameIndex2;
	private int[] costTable;
	private int[] distanceTable;
	private int[] slotVelocity;
	private boolean[] cellFlags;
	private boolean[] captured;
	private int bestLevel;
	private int mode;

	// Moves, animates and draws enemy e, handling its contact with the player and the hammer.
	private synchronized void updateEnemy(Graphics g, int e) {
		// Two mirrored halves follow: cellFlags true moves the enemy right by indexTable, false
		// moves it left. The right-moving half can clear the flag, and the left-moving block is
		// tested after it, so an enemy that turns this frame is handled by both halves in the same
		// call.
		if (cellFlags[e]) {
			// distanceTable is a small state: 0 walking, 1 playing the capture frames, 2 stunned
			// and counting slotVelocity up to animFrames.
			if (distanceTable[e] == 0) {
				// The tile below the enemy (row frameTick+1) and the tile it stands in stop
				// rightward walking: 3 below or 44 in place turns it round. The leftward half uses
				// 1 and 43 instead.
				if ((tileMap[frameTick[e] + 1][itemTable[e]] != 3)
				        && (tileMap[frameTick[e]][itemTable[e]] != 44)) {
					// enemyX and enemyXScaled move together so the screen position and the tile
					// lookup at the end of the method stay in step.
					enemyX[e] += indexTable[e];
					enemyXScaled[e] += indexTable[e];
					switch (bestLevel) {
						case 1:
							// Right-facing frames sit above the left-facing ones in buttonImages,
							// so a frame left over from walking left is first snapped into this
							// level's right-walk range (6..11 here) before it is advanced.
							if (frameIndex2[e] < 6) {
								frameIndex2[e] = 6;
							}
							switch (frameIndex2[e]) {
								case 6:
									frameIndex2[e] = 7;
									break;
								case 7:
									frameIndex2[e] = 8;
									break;
								case 8:
									frameIndex2[e] = 9;
									break;
								case 9:
									frameIndex2[e] = 10;
									break;
								case 10:
									frameIndex2[e] = 11;
									break;
								case 11:
									frameIndex2[e] = 6;
									break;
							}
							break;
						case 2:
							if (frameIndex2[e] < 8) {
								frameIndex2[e] = 8;
							}
							switch (frameIndex2[e]) {
								case 8:
									frameIndex2[e] = 9;
									break;
								case 9:
									frameIndex2[e] = 10;
									break;
								case 10:
									frameIndex2[e] = 11;
									break;
								case 11:
									frameIndex2[e] = 8;
									break;
							}
							// On level 2 an enemy on the player's row, ahead of the player by
							// fewer than 5 columns, speeds up one step per frame up to keyPressed;
							// anywhere else its speed drops back to defaultSpeed.
							if ((!captured[e]) && (!choiceLocked) && (!stunned)) {
								if ((frameTick[e] + 1 != playerRow)
								        || (itemTable[e] + 5 <= playerCol)
								        || (itemTable[e] >= playerCol)) {
									indexTable[e] = defaultSpeed;
								} else {
									if (indexTable[e] < keyPressed) {
										indexTable[e]++;
									}
								}
							}
							break;
						case 3:
							if (frameIndex2[e] < 10) {
								frameIndex2[e] = 10;
							}
							switch (frameIndex2[e]) {
								case 10:
									frameIndex2[e] = 11;
									break;
								case 11:
									frameIndex2[e] = 12;
									break;
								case 12:
									frameIndex2[e] = 13;
									break;
								case 13:
									frameIndex2[e] = 10;
									break;
							}
							break;
					}
				} else {
					indexTable[e] = defaultSpeed;
					cellFlags[e] = false;
					frameIndex2[e] = 0;
				}
				// Contact with the player uses the enemy's left edge when moving right, but the
				// right edge (enemyX + enemyWidth) in the leftward half. livesLeft and lifeCounter
				// act as the player's box width and height here.
				if ((!captured[e]) && (!stunned) && (!confirmActive) && (!choiceLocked)
				        && (!knockedBack) && (!blockedByWall) && (!blockedByItem)
				        && (enemyX[e] > playerX) && (enemyX[e] < playerX + livesLeft)
				        && (enemyY[e] > playerY) && (enemyY[e] < playerY + lifeCounter)) {
					// lives is clamped at 0, so hits after the last one still set the hit state
					// but never go negative. Reaching 0 sets enraged and clears bubbleActive and
					// stunned.
					if (lives > 0) {
						lives--;
					}
					indexTable[e] = defaultSpeed;
					dragActive = true;
					bonusPending = true;
					actionBusy = false;
					counter = 0;
					attacking2 = true;
					alertFlag = true;
					if (lives == 0) {
						enraged = true;
						bubbleActive = false;
						stunned = false;
					}
					// The knockback values depend on carryingItem: fastSpeed is used when
					// carrying, rankValue otherwise, and contrastLevel is baseFrame either way.
					if (carryingItem) {
						facingRight = false;
						brightnessLevel = fastSpeed;
						contrastLevel = baseFrame;
					} else {
						facingRight = true;
						brightnessLevel = rankValue;
						contrastLevel = baseFrame;
					}
				}
				// The hammer hits if its x lies between enemyX and enemyX + enemyWidth, or the
				// enemy's left edge lies within dropIndex to the right of hammerX, and hammerY
				// lies inside the enemy's height. A hit consumes the hammer (hammerActive false),
				// so only one enemy can be captured per throw.
				if ((hammerActive) && (!captured[e]) && (cellFlags[e])
				        && ((enemyX[e] < hammerX + dropIndex) && (enemyX[e] > hammerX)
				                || (enemyX[e] < hammerX) && (enemyX[e] + enemyWidth > hammerX))
				        && (enemyY[e] < hammerY) && (enemyY[e] + enemyHeight > hammerY)) {
					hammerActive = false;
					captured[e] = true;
					// costTable indexes bannerImages for the capture banner. It cycles 7..12 while
					// captured, so it must start inside that range.
					costTable[e] = 7;
					indexTable[e] = defaultSpeed;
					displayScore += enemyScore;
					if (coinTotal > 0) {
						coinTotal--;
					}
					bonusShown = true;
					bonusTimer = 0;
					inputX = playerX;
					inputY = playerY;
					inputButton = hammerOffsetX;
					inputCode = hammerOffsetY;
					hammerFlag = false;
					// The capture animation start frame differs per level and per facing
					// direction. These numbers must match the chains advanced under animClock == 2
					// below.
					switch (bestLevel) {
						case 1:
							frameIndex2[e] = 17;
							break;
						case 2:
							frameIndex2[e] = 12;
							break;
						case 3:
							frameIndex2[e] = 14;
							break;
					}
					distanceTable[e] = 1;
				}
			}
			// Frames advance only on ticks where animClock equals 2, which slows the animation
			// compared with movement. The first block reaches the stunned loop and sets
			// distanceTable to 2. The second block then toggles between two frames, and can
			// already do so in the same tick.
			if (animClock == 2) {
				switch (bestLevel) {
					case 1:
						switch (frameIndex2[e]) {
							case 17:
								frameIndex2[e] = 18;
								break;
							case 18:
								frameIndex2[e] = 19;
								break;
							case 19:
								frameIndex2[e] = 20;
								distanceTable[e] = 2;
								slotVelocity[e] = 0;
								break;
						}
						break;
					case 2:
						switch (frameIndex2[e]) {
							case 12:
								frameIndex2[e] = 13;
								break;
							case 13:
								frameIndex2[e] = 14;
								distanceTable[e] = 2;
								slotVelocity[e] = 0;
								break;
						}
						break;
					case 3:
						switch (frameIndex2[e]) {
							case 14:
								frameIndex2[e] = 15;
								break;
							case 15:
								frameIndex2[e] = 16;
								break;
							case 16:
								frameIndex2[e] = 17;
								break;
							case 17:
								frameIndex2[e] = 18;
								distanceTable[e] = 2;
								slotVelocity[e] = 0;
								break;
						}
						break;
				}
			}
			if (animClock == 2) {
				switch (bestLevel) {
					case 1:
						switch (frameIndex2[e]) {
							case 20:
								frameIndex2[e] = 21;
								break;
							case 21:
								frameIndex2[e] = 20;
								break;
						}
						break;
					case 2:
						switch (frameIndex2[e]) {
							case 14:
								frameIndex2[e] = 15;
								break;
							case 15:
								frameIndex2[e] = 14;
								break;
						}
						break;
					case 3:
						switch (frameIndex2[e]) {
							case 18:
								frameIndex2[e] = 19;
								break;
							case 19:
								frameIndex2[e] = 18;
								break;
						}
						break;
				}
			}
			if (distanceTable[e] == 2) {
				slotVelocity[e]++;
				// When the stun count reaches animFrames the enemy walks again from its first
				// right-walk frame. Only level 3 releases captured here, so on levels 1 and 2 a
				// captured enemy stays harmless and can no longer be captured again.
				if (slotVelocity[e] == animFrames) {
					switch (bestLevel) {
						case 1:
							frameIndex2[e] = 6;
							break;
						case 2:
							frameIndex2[e] = 8;
							break;
						case 3:
							frameIndex2[e] = 10;
							captured[e] = false;
							break;
					}
					distanceTable[e] = 0;
				}
			}
		}
		if (!cellFlags[e]) {
			if (distanceTable[e] == 0) {
				if ((tileMap[frameTick[e] + 1][itemTable[e]] != 1)
				        && (tileMap[frameTick[e]][itemTable[e]] != 43)) {
					enemyX[e] -= indexTable[e];
					enemyXScaled[e] -= indexTable[e];
					switch (bestLevel) {
						case 1:
							if (frameIndex2[e] > 5) {
								frameIndex2[e] = 0;
							}
							switch (frameIndex2[e]) {
								case 0:
									frameIndex2[e] = 1;
									break;
								case 1:
									frameIndex2[e] = 2;
									break;
								case 2:
									frameIndex2[e] = 3;
									break;
								case 3:
									frameIndex2[e] = 4;
									break;
								case 4:
									frameIndex2[e] = 5;
									break;
								case 5:
									frameIndex2[e] = 0;
									break;
							}
							break;
						case 2:
							if (frameIndex2[e] > 3) {
								frameIndex2[e] = 0;
							}
							switch (frameIndex2[e]) {
								case 0:
									frameIndex2[e] = 1;
									break;
								case 1:
									frameIndex2[e] = 2;
									break;
								case 2:
									frameIndex2[e] = 3;
									break;
								case 3:
									frameIndex2[e] = 0;
									break;
							}
							if (captured[e] || choiceLocked || stunned) {

							} else if ((frameTick[e] + 1 != playerRow)
							        || (itemTable[e] - 5 >= playerCol)
							        || (itemTable[e] <= playerCol)) {
								indexTable[e] = defaultSpeed;
							} else {
								if (indexTable[e] < keyPressed) {
									indexTable[e]++;
								}
							}
							break;
						case 3:
							if (frameIndex2[e] > 3) {
								frameIndex2[e] = 0;
							}
							switch (frameIndex2[e]) {
								case 0:
									frameIndex2[e] = 1;
									break;
								case 1:
									frameIndex2[e] = 2;
									break;
								case 2:
									frameIndex2[e] = 3;
									break;
								case 3:
									frameIndex2[e] = 0;
									break;
							}
							break;
					}
				} else {
					cellFlags[e] = true;
					indexTable[e] = defaultSpeed;
					switch (bestLevel) {
						case 1:
							frameIndex2[e] = 6;
							break;
						case 2:
							frameIndex2[e] = 8;
							break;
						case 3:
							frameIndex2[e] = 10;
							break;
					}
				}
				if ((!captured[e]) && (!stunned) && (!confirmActive) && (!choiceLocked)
				        && (!knockedBack) && (!blockedByWall) && (!blockedByItem)
				        && (enemyX[e] + enemyWidth > playerX)
				        && (enemyX[e] + enemyWidth < playerX + livesLeft)
				        && (enemyY[e] > playerY) && (enemyY[e] < playerY + lifeCounter)) {
					if (lives > 0) {
						lives--;
					}
					indexTable[e] = defaultSpeed;
					dragActive = true;
					bonusPending = true;
					actionBusy = false;
					counter = 0;
					attacking2 = true;
					alertFlag = true;
					if (lives == 0) {
						enraged = true;
						bubbleActive = false;
						stunned = false;
					}
					if (carryingItem) {
						facingRight = false;
						brightnessLevel = fastSpeed;
						contrastLevel = baseFrame;
					} else {
						facingRight = true;
						brightnessLevel = rankValue;
						contrastLevel = baseFrame;
					}
				}
			}
			if ((hammerActive) && (!captured[e]) && (!cellFlags[e])
			        && ((enemyX[e] < hammerX + dropIndex) && (enemyX[e] > hammerX)
			                || (enemyX[e] < hammerX) && (enemyX[e] + enemyWidth > hammerX))
			        && (enemyY[e] < hammerY) && (enemyY[e] + enemyHeight > hammerY)) {
				hammerActive = false;
				captured[e] = true;
				costTable[e] = 7;
				indexTable[e] = defaultSpeed;
				displayScore += enemyScore;
				if (coinTotal > 0) {
					coinTotal--;
				}
				bonusShown = true;
				bonusTimer = 0;
				inputX = playerX;
				inputY = playerY;
				inputButton = hammerOffsetX;
				inputCode = hammerOffsetY;
				hammerFlag = false;
				switch (bestLevel) {
					case 1:
						frameIndex2[e] = 12;
						break;
					case 2:
						frameIndex2[e] = 4;
						break;
					case 3:
						frameIndex2[e] = 4;
						break;
				}
				distanceTable[e] = 1;
			}
			if (animClock == 2) {
				switch (bestLevel) {
					case 1:
						switch (frameIndex2[e]) {
							case 12:
								frameIndex2[e] = 13;
								break;
							case 13:
								frameIndex2[e] = 14;
								break;
							case 14:
								frameIndex2[e] = 15;
								distanceTable[e] = 2;
								slotVelocity[e] = 0;
								break;
						}
						break;
					case 2:
						switch (frameIndex2[e]) {
							case 4:
								frameIndex2[e] = 5;
								break;
							case 5:
								frameIndex2[e] = 6;
								distanceTable[e] = 2;
								slotVelocity[e] = 0;
								break;
						}
						break;
					case 3:
						switch (frameIndex2[e]) {
							case 4:
								frameIndex2[e] = 5;
								break;
							case 5:
								frameIndex2[e] = 6;
								break;
							case 6:
								frameIndex2[e] = 7;
								break;
							case 7:
								frameIndex2[e] = 8;
								distanceTable[e] = 2;
								slotVelocity[e] = 0;
								break;
						}
						break;
				}
			}
			if (animClock == 2) {
				switch (bestLevel) {
					case 1:
						switch (frameIndex2[e]) {
							case 15:
								frameIndex2[e] = 16;
								break;
							case 16:
								frameIndex2[e] = 15;
								// In the leftward half the frame toggle also bumps slotVelocity,
								// so a left-facing stun ends sooner than a right-facing one with
								// the same animFrames.
								slotVelocity[e]++;
								break;
						}
						break;
					case 2:
						switch (frameIndex2[e]) {
							case 6:
								frameIndex2[e] = 7;
								break;
							case 7:
								frameIndex2[e] = 6;
								slotVelocity[e]++;
								break;
						}
						break;
					case 3:
						switch (frameIndex2[e]) {
							case 8:
								frameIndex2[e] = 9;
								break;
							case 9:
								frameIndex2[e] = 8;
								slotVelocity[e]++;
								break;
						}
						break;
				}
			}
			if (distanceTable[e] == 2) {
				slotVelocity[e]++;
				if (slotVelocity[e] == animFrames) {
					frameIndex2[e] = 0;
					distanceTable[e] = 0;
					if (bestLevel == 3) {
						captured[e] = false;
					}
				}
			}
		}
		// Drawing is skipped when the enemy box lies fully off screen, but the movement and state
		// updates above still run.
		if ((enemyY[e] + enemyHeight > 0) && (enemyY[e] < screenHeight)
		        && (enemyX[e] + enemyWidth > 0) && (enemyX[e] < screenWidth2)) {
			g.drawImage(buttonImages[frameIndex2[e]], enemyX[e], enemyY[e], Graphics.LEFT | Graphics.TOP);
			if (captured[e]) {
				if (animClock == 2) {
					switch (costTable[e]) {
						case 7:
							costTable[e] = 8;
							break;
						case 8:
							costTable[e] = 9;
							break;
						case 9:
							costTable[e] = 10;
							break;
						case 10:
							costTable[e] = 11;
							break;
						case 11:
							costTable[e] = 12;
							break;
						case 12:
							costTable[e] = 7;
							break;
					}
				}
				// The banner is drawn 15 pixels above the enemy's top edge.
				g.drawImage(bannerImages[costTable[e]], enemyX[e], enemyY[e] - 15,
				        Graphics.LEFT | Graphics.TOP);
			}
		}
		// The tile coordinates are recomputed from the scaled position after moving, so the next
		// call's tile checks see the new cell. For example, with tileShift 4, enemyXScaled 70
		// gives column 4.
		itemTable[e] = enemyXScaled[e] >> tileShift;
		frameTick[e] = enemyYScaled[e] >> tileShift;
		// enemyY is rebuilt from the tile row rather than accumulated, so it snaps to the row
		// grid: with bottomBound 300, groundRow 10, tileShift 4 and keyReleased 2, row 8 gives 300
		// - 160 + 128 + 2 = 270.
		cameraY = bottomBound - (groundRow << tileShift);
		enemyY[e] = cameraY + (frameTick[e] << tileShift) + keyReleased;
	}

}
