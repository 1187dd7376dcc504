import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class GameCanvas extends Canvas implements Runnable, PlayerListener {
    private int screenWidth2, screenHeight;
    private Image[] sprites;
    private Image[] cursorImages;
    private byte[][] tileMap;

    private int cols, cameraMargin, tileShift;
    private int bottomBound, groundRow, cameraY;
    private int animClock;

    private int playerX, playerY, playerCol, playerRow;
    private int kickRangeX;
    private int lifeCounter, livesLeft;

    private int bounceLimit;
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
    private int brightnessLevel, contrastLevel;

    private int fastSpeed, rankValue, baseFrame;

    private boolean actionBusy;
    private boolean blockedByWall, blockedByItem, confirmActive;
    private boolean carryingItem;
    private boolean knockedBack;
    private int effectStep1, effectStep2, effectStep3;
    private int lives;
    private int walkSpeed;

    private int fadeDirection;
    private int pickupWidth, sceneCount;
    // Độ lệch của quái so với mặt đất khi vẽ
    private int groundOffset;

    private int[] damageTable;
    private int[] enemyWorldX, enemyCol, enemyScreenY, enemyWorldY, enemyRow;
    private int[] frameIndex3;
    private int[] animStep;
    private boolean[] enabledFlags, activeFlags, onGround;
    private int[] pickupValue;
    private boolean[] knockedBack2;
    private boolean[] flyingFlags, pickupVisible;

    private int attackSteps, attackStepSize, attackRepeats, attackFrame, offsetY;
    private boolean[] attackVisible;
    private boolean attackActive;
    private boolean attackStarting, attackRecovering, blinkToggle;
    private int platformTimer, rangeMax;
    private boolean[] attacking, cooldown;
    private int attackX, attackY, attackPhase, cooldownTimer, cooldownLimit;
    private int attackStepCount;

    private boolean[] hasEffect, blockedFlags;
    private int[] effectX, effectY, effectFrame2;

    private int mode;

    /**
     * Updates one enemy for one frame and then draws it. enabledFlags[i] true means the enemy
     * moves right (x grows by walkSpeed); false means it moves left. The order matters: state
     * checks come first, then movement, then the effect and the drawing. The tile cell is
     * recomputed last, so the next call's tile checks see this frame's position.
     */
    private synchronized void drawEnemy(Graphics g, int i) {

        if (onGround[i] == true && tileMap[enemyRow[i]][enemyCol[i]] != 53
                && tileMap[enemyRow[i]][enemyCol[i]] != 54) {
            onGround[i] = false;
        }
        // cooldownTimer and attackActive are shared by all enemies. Only one shot can be active at
        // a time, and the cooldown of whichever enemy fired frees it again.
        if (cooldown[i] == true) {
            cooldownTimer++;

            if (cooldownTimer == cooldownLimit) {
                cooldown[i] = false;
                attackActive = false;
                this.cooldownTimer = 0;
            }
        }
        if (enabledFlags[i] == true) {

            // Right-facing trigger. The player must be one row above, and playerCol must be 3 or 4
            // columns ahead (enemyCol+3 to enemyCol+4). No other shot may be active, and the
            // player must not be stunned or locked.
            if (pickupVisible[i] == true && !attackActive && !choiceLocked && !stunned
                    && enemyCol[i] < cols - 6 && playerRow - 1 == enemyRow[i]
                    && playerCol > enemyCol[i] + 2 && playerCol < enemyCol[i] + 5) {
                pickupVisible[i] = false;

                attacking[i] = true;

                // 9 is the first right-facing windup frame. The windup steps 9, 10, 11, 12 below.
                frameIndex3[i] = 9;

                attackStarting = true;
                attackActive = true;
            }
            if (pickupVisible[i] == true) {

                if (tileMap[enemyRow[i] + 1][enemyCol[i]] == 3 && tileMap[enemyRow[i]][enemyCol[i]] != 53 && tileMap[enemyRow[i]][enemyCol[i]] != 54) {
                    enabledFlags[i] = false;
                    animStep[i] = 0;
                }
                if (tileMap[enemyRow[i]][enemyCol[i]] == 55) {
                    enabledFlags[i] = false;
                    animStep[i] = 0;
                }

                if (onGround[i] == false && knockedBack2[i] == false && tileMap[enemyRow[i]][enemyCol[i]] == 53) {
                    pickupVisible[i] = false;
                    knockedBack2[i] = true;
                    activeFlags[i] = true;
                    pickupValue[i] = 0;
                }
                // This reads the column to the left and two rows down, so the enemy must stay at
                // least one column in and two rows above the bottom of tileMap.
                if (tileMap[enemyRow[i]][enemyCol[i] - 1] == 54 && (tileMap[enemyRow[i] + 2][enemyCol[i]] <= 14 || tileMap[enemyRow[i] + 2][enemyCol[i]] >= 26)) {

                    flyingFlags[i] = true;

                }

                // Reaching the last column turns the enemy around to face left.
                if (enemyCol[i] == cols - 1) {
                    enabledFlags[i] = false;
                    animStep[i] = 0;
                }

                // Body contact test. damageTable[i] is the enemy's screen x. The vertical point is
                // the enemy's mid-height (sceneCount >> 1); with sceneCount 32 it sits 16 pixels
                // below the top. The x point must fall more than 5 pixels inside both sides of the
                // player's width.
                if (stunned == false && confirmActive == false && choiceLocked == false
                        && knockedBack == false && blockedByWall == false && blockedByItem == false
                        && damageTable[i] > playerX + 5 && damageTable[i] < playerX + (livesLeft - 5)
                        && enemyScreenY[i] + (sceneCount >> 1) > playerY + 5 && enemyScreenY[i] + (sceneCount >> 1) < playerY + lifeCounter) {

                    // Contact costs one life and never drives lives below zero. Reaching zero sets
                    // enraged.
                    if (lives > 0) {
                        lives--;
                    }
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
                    // The push direction and the two levels depend on carryingItem, not on the
                    // enemy's facing.
                    if (carryingItem == true) {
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

        } else {
            // Mirror of the right-facing trigger. The player must be 3 or 4 columns behind, one
            // row up.
            if (pickupVisible[i] == true && !attackActive && !choiceLocked && !stunned
                    && enemyCol[i] > 5 && playerRow - 1 == enemyRow[i]
                    && playerCol + 2 < enemyCol[i] && playerCol + 5 > enemyCol[i]) {

                pickupVisible[i] = false;
                attacking[i] = true;
                // 0 is the first left-facing windup frame. The windup steps 0, 1, 2, 3.
                frameIndex3[i] = 0;
                attackStarting = true;
                attackActive = true;
            }
            if (pickupVisible[i] == true) {

                if (tileMap[enemyRow[i] + 1][enemyCol[i]] == 1 && tileMap[enemyRow[i]][enemyCol[i]] != 53 && tileMap[enemyRow[i]][enemyCol[i]] != 54) {
                    enabledFlags[i] = true;
                    animStep[i] = 0;
                }
                if (tileMap[enemyRow[i]][enemyCol[i]] == 56) {
                    enabledFlags[i] = true;
                    animStep[i] = 0;
                }

                if (onGround[i] == false && knockedBack2[i] == false && tileMap[enemyRow[i]][enemyCol[i]] == 53) {
                    pickupVisible[i] = false;
                    knockedBack2[i] = true;
                    activeFlags[i] = true;
                    pickupValue[i] = 0;
                }

                // This reads the column to the right. The check at line 194 and the movement order
                // keep it in range only while the enemy is left of the last column.
                if (pickupVisible[i] == true && tileMap[enemyRow[i]][enemyCol[i] + 1] == 54 && (tileMap[enemyRow[i] + 2][enemyCol[i]] <= 14 || tileMap[enemyRow[i] + 2][enemyCol[i]] >= 26)) {
                    flyingFlags[i] = true;
                }

                // Reaching column 0 turns the enemy around to face right.
                if (enemyCol[i] == 0) {
                    enabledFlags[i] = true;
                    animStep[i] = 0;
                }
                // Same contact test, measured from the enemy's right edge (x + pickupWidth).
                if (stunned == false && confirmActive == false && choiceLocked == false
                        && knockedBack == false && blockedByWall == false && blockedByItem == false
                        && damageTable[i] + pickupWidth > playerX + 5 && damageTable[i] + pickupWidth < playerX + (livesLeft - 5)
                        && enemyScreenY[i] + (sceneCount >> 1) > playerY + 5 && enemyScreenY[i] + (sceneCount >> 1) < playerY + lifeCounter) {

                    if (lives > 0) {
                        lives--;
                    }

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
                    if (carryingItem == true) {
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

        }

        if (enabledFlags[i] == true) {

            if (flyingFlags[i] == true) {
                frameIndex3[i] = 17;
                enemyScreenY[i] += fadeDirection;
                enemyWorldY[i] += fadeDirection;
                pickupVisible[i] = false;
                if (tileMap[enemyRow[i] + 2][enemyCol[i]] > 14 && tileMap[enemyRow[i] + 2][enemyCol[i]] < 26) {
                    knockedBack2[i] = false;
                    flyingFlags[i] = false;
                    pickupVisible[i] = true;
                    animStep[i] = 0;
                    onGround[i] = true;
                    // The screen Y is rebuilt from the row rather than kept from the fall, so the
                    // enemy lands exactly on the grid. For example, with bottomBound 240,
                    // groundRow 10, tileShift 4 and row 12, cameraY is 80 and Y is 80 + 192 -
                    // groundOffset.
                    cameraY = bottomBound - (groundRow << tileShift);
                    enemyScreenY[i] = cameraY + (enemyRow[i] << tileShift) - groundOffset;

                    // The landing effect starts only if none is running and the row is below 35.
                    if (hasEffect[i] == false && enemyRow[i] < 35) {
                        hasEffect[i] = true;
                        effectFrame2[i] = 29;
                        hasEffect[i] = true;
                        effectX[i] = damageTable[i];
                        effectY[i] = (enemyScreenY[i] + sceneCount) + cameraMargin;
                    }
                }
            }
            if (knockedBack2[i] == true) {

                // Knockback arc. The enemy keeps drifting in its direction. It rises by
                // fadeDirection per frame until pickupValue reaches bounceLimit, then falls until
                // pickupValue reaches -bounceLimit. With bounceLimit 5 that is 5 frames up and 10
                // frames down.
                damageTable[i] += walkSpeed;
                enemyWorldX[i] += walkSpeed;


                if (activeFlags[i] == true) {
                    frameIndex3[i] = 16;
                    pickupValue[i]++;
                    enemyScreenY[i] -= fadeDirection;
                    enemyWorldY[i] -= fadeDirection;
                    if (pickupValue[i] == bounceLimit) {
                        activeFlags[i] = false;
                    }

                } else {

                    // Setting flyingFlags during the fall makes the landing check above run on
                    // later frames.
                    flyingFlags[i] = true;

                    pickupValue[i]--;
                    if (pickupValue[i] == -bounceLimit) {
                        knockedBack2[i] = false;
                    }
                }
            }

            if (pickupVisible[i] == true) {

                damageTable[i] += walkSpeed;
                enemyWorldX[i] += walkSpeed;

                // The walk frames advance only when animClock is 2. Right-facing frames cycle 13,
                // 14, 15, 14.
                if (animClock == 2) {
                    switch (animStep[i]) {
                        case 0:
                            frameIndex3[i] = 13;
                            animStep[i] = 1;
                            break;
                        case 1:
                            frameIndex3[i] = 14;
                            animStep[i] = 2;
                            break;
                        case 2:
                            frameIndex3[i] = 15;
                            animStep[i] = 3;
                            break;
                        case 3:
                            frameIndex3[i] = 14;
                            animStep[i] = 0;
                            break;
                    }
                }
            }
            if (attacking[i] == true) {
                if (attackStarting) {
                    if (animClock == 2) {
                        // At the last windup frame the shot spawns at the enemy's right edge, 14
                        // pixels below its top, using image 19.
                        switch (frameIndex3[i]) {
                            case 9:
                                frameIndex3[i] = 10;
                                break;
                            case 10:
                                frameIndex3[i] = 11;
                                break;
                            case 11:
                                frameIndex3[i] = 12;
                                break;
                            case 12:
                                attackStarting = false;

                                attackVisible[i] = true;

                                attackX = damageTable[i] + pickupWidth;
                                attackY = enemyScreenY[i] + 14;
                                attackFrame = 19;
                                break;
                        }
                    }
                } else {
                    // After launch the enemy's frames unwind 12 to 9. Landing back on 9 resets the
                    // phase and step counters for the next volley.
                    if (cooldown[i] == false && frameIndex3[i] != 9) {
                        if (animClock == 2) {
                            switch (frameIndex3[i]) {
                                case 10:
                                    frameIndex3[i] = 9;
                                    attackPhase = 0;
                                    attackStepCount = 0;
                                    break;
                                case 11:
                                    frameIndex3[i] = 10;
                                    break;
                                case 12:
                                    frameIndex3[i] = 11;
                                    break;
                            }
                        }
                    }

                    // The shot flies attackSteps frames at attackStepSize each. For example, 10
                    // steps of 4 pixels cover 40 pixels.
                    if (attackStepCount < attackSteps) {
                        attackX += attackStepSize;

                        attackStepCount++;
                    }
                    // Shot hit test. The x point, shifted by offsetY, must lie inside the player's
                    // box and past playerX + kickRangeX.
                    if (actionBusy == false && choiceLocked == false && attackX + offsetY > playerX
                            && attackX + offsetY < playerX + livesLeft
                            && attackY > playerY && attackY < playerY + lifeCounter && attackX + offsetY > playerX + kickRangeX) {

                        attackVisible[i] = false;

                        if (stunned == false) {
                            dragActive = true;
                            facingRight = true;
                            bonusPending = false;
                            // A hit during flight costs 3 lives, a hit during recovery costs 1.
                            // lives is clamped back to 0 right after.
                            if (!attackRecovering) {
                                lives -= 3;
                            } else {
                                lives--;
                            }
                            if (lives <= 0) {
                                enraged = true;
                                lives = 0;
                            }

                            // Moving the shot to y -100 keeps it out of the player's box, so it
                            // cannot hit again this volley.
                            attackY = -100;

                            brightnessLevel = rankValue;
                            contrastLevel = baseFrame;
                        }
                    }
                    if (attackStepCount == attackSteps) {
                        attackRecovering = true;
                    }
                    // Recovery lasts rangeMax frames. The shot sinks 2 pixels per frame, keeps
                    // drifting and blinks every frame through blinkToggle.
                    if (attackRecovering == true) {
                        if (platformTimer < rangeMax) {
                            platformTimer++;

                            attackY += 2;
                            attackX += attackStepSize;

                            if (blinkToggle == false) {
                                attackVisible[i] = false;
                                blinkToggle = true;
                            } else {
                                attackVisible[i] = true;
                                blinkToggle = false;
                            }
                        }
                        // Each finished recovery counts one volley. After attackRepeats volleys
                        // the enemy walks again and its cooldown starts. The cooldown is counted
                        // at the top of this method up to cooldownLimit.
                        if (platformTimer == rangeMax) {
                            attackPhase++;
                            attackRecovering = false;
                            if (attackPhase == attackRepeats) {
                                this.platformTimer = 0;
                                blinkToggle = false;
                                attacking[i] = false;
                                cooldown[i] = true;
                                pickupVisible[i] = true;
                                animStep[i] = 0;
                                attackStepCount = 0;
                                attackPhase = 0;
                            }
                            attackVisible[i] = false;
                        }
                    }
                }
            }

        } else {

            if (flyingFlags[i] == true) {

                if (tileMap[enemyRow[i] + 2][enemyCol[i]] > 14 && tileMap[enemyRow[i] + 2][enemyCol[i]] < 26) {
                    knockedBack2[i] = false;
                    flyingFlags[i] = false;
                    pickupVisible[i] = true;
                    animStep[i] = 0;
                    onGround[i] = true;

                    // Landing while facing left clears any running cooldown and frees the shared
                    // shot slot at once.
                    if (cooldown[i] == true) {
                        cooldown[i] = false;
                        attackActive = false;
                    }
                    // Same grid snap as the right-facing landing.
                    cameraY = bottomBound - (groundRow << tileShift);
                    enemyScreenY[i] = cameraY + (enemyRow[i] << tileShift) - groundOffset;
                    if (hasEffect[i] == false && enemyRow[i] < 35) {
                        hasEffect[i] = true;
                        effectFrame2[i] = 29;
                        // blockedFlags holds the effect on its first frame for one update before
                        // it starts advancing.
                        blockedFlags[i] = true;
                        effectX[i] = damageTable[i];
                        effectY[i] = (enemyScreenY[i] + sceneCount) + cameraMargin;
                    }
                } else {
                    frameIndex3[i] = 8;
                    enemyScreenY[i] += fadeDirection;
                    enemyWorldY[i] += fadeDirection;
                    pickupVisible[i] = false;
                }
            }
            if (knockedBack2[i] == true) {

                damageTable[i] -= walkSpeed;
                enemyWorldX[i] -= walkSpeed;


                if (activeFlags[i] == true) {
                    frameIndex3[i] = 7;
                    pickupValue[i]++;
                    enemyScreenY[i] -= fadeDirection;
                    enemyWorldY[i] -= fadeDirection;
                    if (pickupValue[i] == bounceLimit) {
                        activeFlags[i] = false;
                    }

                } else {

                    // As on the right-facing side, the fall phase hands over to the landing check.
                    flyingFlags[i] = true;

                    pickupValue[i]--;
                    if (pickupValue[i] == -bounceLimit) {
                        knockedBack2[i] = false;
                    }
                }
            }

            if (pickupVisible[i] == true) {

                damageTable[i] -= walkSpeed;
                enemyWorldX[i] -= walkSpeed;

                // Left-facing walk frames cycle 4, 5, 6, 5, paced the same way.
                if (animClock == 2) {
                    switch (animStep[i]) {
                        case 0:
                            frameIndex3[i] = 4;
                            animStep[i] = 1;
                            break;
                        case 1:
                            frameIndex3[i] = 5;
                            animStep[i] = 2;
                            break;
                        case 2:
                            frameIndex3[i] = 6;
                            animStep[i] = 3;
                            break;
                        case 3:
                            frameIndex3[i] = 5;
                            animStep[i] = 0;
                            break;
                    }
                }
            }

            if (attacking[i] == true) {
                if (attackStarting) {
                    if (animClock == 2) {
                        // The left-facing shot spawns at the enemy's left edge with image 18.
                        switch (frameIndex3[i]) {
                            case 0:
                                frameIndex3[i] = 1;
                                break;
                            case 1:
                                frameIndex3[i] = 2;
                                break;
                            case 2:
                                frameIndex3[i] = 3;
                                break;
                            case 3:
                                attackStarting = false;

                                attackVisible[i] = true;

                                attackX = damageTable[i];
                                attackY = enemyScreenY[i] + 14;
                                attackFrame = 18;
                                break;
                        }
                    }
                } else {

                    if (cooldown[i] == false && frameIndex3[i] != 0) {
                        if (animClock == 2) {
                            switch (frameIndex3[i]) {
                                case 1:
                                    frameIndex3[i] = 0;
                                    attackPhase = 0;
                                    attackStepCount = 0;
                                    break;
                                case 2:
                                    frameIndex3[i] = 1;
                                    break;
                                case 3:
                                    frameIndex3[i] = 2;
                                    break;
                            }
                        }
                    }

                    if (attackStepCount < attackSteps) {
                        attackX -= attackStepSize;

                        attackStepCount++;
                    }
                    // Left-facing hit test. The shot's x must lie inside the box but before
                    // playerX + kickRangeX.
                    if (actionBusy == false && choiceLocked == false && attackX > playerX
                            && attackX < playerX + livesLeft
                            && attackY > playerY && attackY < playerY + lifeCounter && attackX < playerX + kickRangeX) {

                        attackVisible[i] = false;

                        if (stunned == false) {
                            dragActive = true;
                            facingRight = false;
                            bonusPending = false;
                            if (!attackRecovering) {
                                lives -= 3;
                            } else {
                                lives--;
                            }
                            if (lives <= 0) {
                                enraged = true;
                                lives = 0;
                            }

                            attackY = -100;

                            brightnessLevel = fastSpeed;
                            contrastLevel = baseFrame;
                        }
                    }
                    if (attackStepCount == attackSteps) {
                        attackRecovering = true;
                    }
                    if (attackRecovering == true) {
                        if (platformTimer < rangeMax) {
                            platformTimer++;

                            attackY += 2;
                            attackX -= attackStepSize;

                            if (blinkToggle == false) {
                                blinkToggle = true;
                            } else {
                                blinkToggle = false;
                            }
                        }

                        if (platformTimer == rangeMax) {
                            attackPhase++;
                            attackRecovering = false;
                            if (attackPhase == attackRepeats) {
                                this.platformTimer = 0;
                                blinkToggle = false;
                                attacking[i] = false;
                                cooldown[i] = true;
                                pickupVisible[i] = true;
                                animStep[i] = 0;
                                attackStepCount = 0;
                                attackPhase = 0;
                            }
                            attackVisible[i] = false;
                        }
                    }
                }
            }
        }

        // The effect plays frames 29, 30, 31 and 32. Each step moves it down by its own step size,
        // and it ends after frame 32 is shown.
        if (hasEffect[i] == true) {
            if (blockedFlags[i] == true) {
                blockedFlags[i] = false;
            } else {
                switch (effectFrame2[i]) {
                    case 29:
                        effectFrame2[i] = 30;
                        effectY[i] += effectStep1;
                        break;
                    case 30:
                        effectFrame2[i] = 31;
                        effectY[i] += effectStep2;
                        break;
                    case 31:
                        effectFrame2[i] = 32;
                        effectY[i] += effectStep3;
                        break;
                    case 32:

                        hasEffect[i] = false;
                        break;
                }
            }
        }

        // The enemy is drawn only if some part of it lies on screen vertically and horizontally.
        // The landing effect is drawn only alongside it.
        if (enemyScreenY[i] + sceneCount > 0 && enemyScreenY[i] < screenHeight) {
            if (damageTable[i] + pickupWidth > 0 && damageTable[i] < screenWidth2) {
                g.drawImage(cursorImages[frameIndex3[i]], damageTable[i], enemyScreenY[i], Graphics.TOP | Graphics.LEFT);
                if (hasEffect[i] == true) {
                    g.drawImage(sprites[effectFrame2[i]], effectX[i], effectY[i], Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        if (attackVisible[i] == true) {
            // The shot is drawn only on frames where blinkToggle is false, which makes it flicker
            // during recovery.
            if (blinkToggle == false) {
                g.drawImage(cursorImages[attackFrame], attackX, attackY, Graphics.TOP | Graphics.LEFT);
            }
        }
        // World pixels become tile cells by shifting. With tileShift 4, a world x of 100 gives
        // column 6. Every tileMap lookup above uses these cells from the previous frame.
        enemyCol[i] = (enemyWorldX[i]) >> tileShift;
        enemyRow[i] = (enemyWorldY[i]) >> tileShift;
        // During a knockback arc the screen Y follows the arc. Otherwise it snaps back to the row
        // grid each frame.
        if (knockedBack2[i] == false) {
            cameraY = bottomBound - (groundRow << tileShift);
            enemyScreenY[i] = cameraY + (enemyRow[i] << tileShift) - groundOffset;
        }
    }
}
