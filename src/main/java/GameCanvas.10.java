import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// Canvas input handling: key and pointer events and the menu state machine that reacts to them.
public class GameCanvas extends Canvas implements Runnable, PlayerListener {
  /**
   * Negative key codes for the two soft keys; pointerPressed writes them into lastKey when a
   * soft-key rectangle is hit, so menu code can treat taps and key presses the same way.
   */
  private static final int KEY_SOFT1 = -7;
  private static final int KEY_SOFT2 = -6;
  private int action;
  private int cameraY2;
  private int lastKey;
  private int iconAX;
  private int iconAY;
  private int downButtonX;
  private int downButtonY;
  private int iconCX;
  private int iconCY;
  private int enemyCount2;
  private int enemyIndex;
  private int bulletCount;
  private int bulletIndex;
  private int hitPoints;
  private int maxHitPoints;
  private int scoreValue;
  private int highScore;
  private int buttonWidth;
  private int buttonHeight;
  private int softKeyWidth;
  private int pauseTimer;
  private int inputMode;
  private int menuState;
  private Player player;
  private boolean menuPending;
  private boolean keyUp;
  private boolean gameOver;
  private boolean climbing;
  private boolean downDir;
  private int animFrame2;
  private int accelerationX;
  private boolean dragActive;
  private boolean choiceLocked;
  private boolean canUseItem;
  private boolean upPressed;
  private boolean downFlag;
  private boolean actionBusy;
  private boolean blockedByWall;
  private boolean blockedByItem;
  private boolean confirmActive;
  private boolean carryingItem;
  private boolean isEnabled;
  private boolean knockedBack;
  private boolean useItemRequested;
  private boolean itemInUse;
  private int score;
  private int displayScore;
  private int elapsedTime;
  private int coins;
  private int baseMoves;
  private int lives;
  private int baseLimit;
  private int coinCount2;
  private boolean bonusFlag2;
  private boolean itemLocked;
  private int commandIndex;
  private int layerOffset;
  private int bufferIndex;
  private short[] rewardSeq;
  private short[] digits;
  private short cursorValue;
  private boolean cursorBlocked;
  private boolean backFlag;
  private boolean continueFlag;
  private boolean isDuplicate;
  private boolean firstRun;
  private int cacheSize;
  private int altPhase;
  private int cacheStart;
  private int cacheValue;
  private boolean highScoreFlag;
  private int level;
  private int bestLevel;
  private int maxLevel;
  private int maxStage;
  private boolean bonusStageFlag;
  private boolean bonusFlag;
  private boolean isPageReady;
  private boolean isFocused;
  private boolean advanceFlag;
  private int focusCount;
  private boolean isFocusVisible;
  private boolean isFocusEnabled;
  private boolean isFocusHeld;
  private boolean isFocusDone;
  private boolean helpShown;
  private boolean effectPending;
  private boolean isEffectDone;
  private boolean closing;
  private boolean initialized;
  private boolean continueAvailable;
  private int animTick;
  private int mode;
  private int baseCount;
  private int savedScore;
  private int bestScore;

  /**
   * Handles key release events.
   *
   * <p>Processes release of the movement keys (2/4/6/8 or the matching game
   * actions), resetting the corresponding movement flags. Clears the current
   * key state and stops the player unless another action is in progress.</p>
   *
   * @param i the key code of the released key
   */
  public final void keyReleased(int i) {
        // Each movement flag is cleared if either the numeric key code (6, 4, 2, 8) or the mapped
        // game action matches, so both keypad digits and direction keys release movement.
        action = getGameAction(i);
        if (i == 54 || action == Canvas.RIGHT) {
            keyUp = false;
        }
        if (i == 52 || action == Canvas.LEFT) {
            gameOver = false;
        }
        if (i == 50 || action == Canvas.UP) {
            climbing = false;
        }
        if (i == 56 || action == Canvas.DOWN) {
            downDir = false;
        }
        // lastKey is reset on every release, so the next press or tap starts from no key, and
        // pointerPressed never sees a stale code when no button rectangle is hit.
        lastKey = 0;
        isEnabled = false;
        // A release while an action is busy, and no drag or choice is open, sets blockedByItem,
        // which then keeps the following block from resetting the acceleration.
        if (actionBusy && !dragActive && !choiceLocked) {
            blockedByItem = true;
        }
        // Speed is reset only when no knockback, confirm, wall, action, item, drag or choice state
        // is active, so a release cannot cut short any of those sequences.
        if (!knockedBack && !confirmActive && !blockedByWall && !actionBusy && !blockedByItem && !dragActive && !choiceLocked) {
            // When carrying an item the resting acceleration is 5 rather than 0; both branches
            // restart animFrame2 at 0.
            if (carryingItem) {
                accelerationX = 5;
                animFrame2 = 0;
            } else {
                accelerationX = 0;
                animFrame2 = 0;
            }
        }
    }

  /**
   * Handles pointer release events.
   *
   * <p>Releases the movement control that matches the last virtual key
   * pressed by the pointer.</p>
   *
   * @param i the x-coordinate of the release
   * @param i1 the y-coordinate of the release
   */
  public void pointerReleased(int i, int i1) {
        // A pointer release has no key code of its own, so the flag to clear comes from lastKey as
        // set by the matching pointerPressed. If lastKey is 0 or a soft key, no movement flag
        // changes.
        if (lastKey == 54) {
            keyUp = false;
        }
        if (lastKey == 52) {
            gameOver = false;
        }
        if (lastKey == 50) {
            climbing = false;
        }
        if (lastKey == 56) {
            downDir = false;
        }
        lastKey = 0;
        isEnabled = false;
        // Same release logic as keyReleased, so a tap and a key press leave identical state.
        if (actionBusy && !dragActive && !choiceLocked) {
            blockedByItem = true;
        }
        if (!knockedBack && !confirmActive && !blockedByWall && !actionBusy && !blockedByItem && !dragActive && !choiceLocked) {
            if (carryingItem) {
                accelerationX = 5;
                animFrame2 = 0;
            } else {
                accelerationX = 0;
                animFrame2 = 0;
            }
        }
    }

  /**
   * Handles pointer press events.
   *
   * <p>Maps touch coordinates to virtual key presses for movement and
   * gameplay controls based on current canvas state (menu or gameplay).</p>
   *
   * @param i the x-coordinate of the touch
   * @param i1 the y-coordinate of the touch
   */
  public void pointerPressed(int i, int i1) {
        // The on-screen buttons depend on cameraY2: in state 0 there are five buttons (up, down,
        // right, left, fire), in state 2 only up, down and fire. Other values add no direction
        // buttons.
        switch (cameraY2) {
            case 0:
                // All hit tests are strict inequalities, so a touch exactly on a button edge
                // misses. With iconAX = 10 and buttonWidth = 40, only x from 11 to 49 counts.
                if (i > iconAX && i < iconAX + buttonWidth && i1 > iconAY && i1 < iconAY + buttonHeight) {
                    // Rectangles are tested in order and later matches overwrite lastKey, so where
                    // buttons overlap the last test wins.
                    lastKey = KEY_NUM2;
                }
                if (i > downButtonX && i < downButtonX + buttonWidth && i1 > downButtonY && i1 < downButtonY + buttonHeight) {
                    lastKey = KEY_NUM8;
                }
                if (i > iconCX && i < iconCX + buttonWidth && i1 > iconCY && i1 < iconCY + buttonHeight) {
                    lastKey = KEY_NUM6;
                }
                if (i > enemyCount2 && i < enemyCount2 + buttonWidth && i1 > enemyIndex && i1 < enemyIndex + buttonHeight) {
                    lastKey = KEY_NUM4;
                }
                if (i > bulletCount && i < bulletCount + buttonWidth && i1 > bulletIndex && i1 < bulletIndex + buttonHeight) {
                    lastKey = KEY_NUM5;
                }
                break;
            case 2:
                if (i > iconAX && i < iconAX + buttonWidth && i1 > iconAY && i1 < iconAY + buttonHeight) {
                    lastKey = KEY_NUM2;
                }
                if (i > downButtonX && i < downButtonX + buttonWidth && i1 > downButtonY && i1 < downButtonY + buttonHeight) {
                    lastKey = KEY_NUM8;
                }
                if (i > bulletCount && i < bulletCount + buttonWidth && i1 > bulletIndex && i1 < bulletIndex + buttonHeight) {
                    lastKey = KEY_NUM5;
                }
                break;
        }
        // The soft-key areas are tested after the direction buttons and in every cameraY2 state,
        // so a soft key wins over an overlapping button. They use softKeyWidth and pauseTimer as
        // width and height.
        if (i > hitPoints && i < hitPoints + softKeyWidth && i1 > maxHitPoints && i1 < maxHitPoints + pauseTimer) {
            lastKey = KEY_SOFT1;
        }
        if (i > scoreValue && i < scoreValue + softKeyWidth && i1 > highScore && i1 < highScore + pauseTimer) {
            lastKey = KEY_SOFT2;
        }
        // inputMode 0 is gameplay input and inputMode 1 is the menu state machine. Both read only
        // lastKey, so a tap that hits nothing does nothing unless lastKey still holds an earlier
        // value.
        switch (inputMode) {
            case 0:
                if (lastKey == KEY_SOFT1) {
                }
                // SOFT2 during play is ignored while cursorBlocked is set. isDuplicate is raised
                // only once bestLevel has passed 1.
                if (lastKey == KEY_SOFT2 && !cursorBlocked) {
                    if (bestLevel > 1) {
                        isDuplicate = true;
                    }
                    backFlag = true;
                }
                if (lastKey == KEY_NUM6) {
                    // Right and left are exclusive: setting one direction clears the other.
                    keyUp = true;
                    gameOver = false;
                }
                if (lastKey == KEY_NUM4) {
                    gameOver = true;
                    keyUp = false;
                }
                // Up and down are refused while any action, item, knockback, wall or choice block
                // is active, so movement cannot start in the middle of those states.
                if (lastKey == KEY_NUM2 && !actionBusy && !blockedByItem && !knockedBack && !blockedByWall && !choiceLocked) {
                    upPressed = true;
                    climbing = true;
                    downDir = false;
                }
                if (lastKey == KEY_NUM8 && !actionBusy && !blockedByItem && !knockedBack && !blockedByWall && !choiceLocked) {
                    downFlag = true;
                    downDir = true;
                    climbing = false;
                }
                // An item is used only when coinCount2 is positive, no item is already in use or
                // locked, and canUseItem is set.
                if (lastKey == KEY_NUM5 && coinCount2 > 0 && !itemInUse && !itemLocked && canUseItem) {
                    useItemRequested = true;
                }
                break;
            case 1:
                // menuState selects the screen. Each case moves to another state, and layerOffset
                // is reset to 0 whenever a new screen opens.
                switch (menuState) {
                    case 1:
                        // Both soft keys leave screen 1 for the main menu. SOFT1 turns on
                        // isFocusEnabled and isFocusHeld, and SOFT2 turns both off.
                        if (lastKey == KEY_SOFT1) {
                            menuState = 2;
                            layerOffset = 0;
                            isFocusEnabled = true;
                            isFocusHeld = true;
                        }
                        if (lastKey == KEY_SOFT2) {
                            menuState = 2;
                            layerOffset = 0;
                            isFocusEnabled = false;
                            isFocusHeld = false;
                        }
                        break;
                    case 2:
                        // On the main menu, fire and SOFT2 both activate the entry selected by
                        // cacheSize, which ranges from 0 to 6.
                        if (lastKey == KEY_NUM5 || lastKey == KEY_SOFT2) {
                            switch (cacheSize) {
                                case 0:
                                    // The player is stopped before a new game starts. Any
                                    // exception from stop is swallowed so the game state is still
                                    // reset.
                                    try {
                                        if (player != null) {
                                            player.stop();
                                        }
                                    } catch (Exception _ex) {
                                    }
                                    focusCount = 0;
                                    if (isDuplicate) {
                                        isDuplicate = false;
                                        isFocused = true;
                                        advanceFlag = false;
                                    }
                                    // A new game resets level and stage to 1, sets lives and coins
                                    // from baseLimit and baseMoves, zeroes score and time, and
                                    // clears the continue flags before loading in state 3.
                                    level = 1;
                                    bestLevel = 1;
                                    cameraY2 = 0;
                                    initialized = false;
                                    continueFlag = false;
                                    backFlag = false;
                                    continueAvailable = false;
                                    isPageReady = false;
                                    firstRun = false;
                                    lives = baseLimit;
                                    coins = baseMoves;
                                    score = 0;
                                    displayScore = 0;
                                    elapsedTime = 0;
                                    focusCount = 0;
                                    menuState = 3;
                                    break;
                                case 1:
                                    // Entry 1 does something only when continueAvailable is set.
                                    // If continueFlag is clear, the saved stage, level and score
                                    // are restored. If it is set, play resumes directly with
                                    // cursorBlocked set.
                                    if (continueAvailable) {
                                        if (!continueFlag) {
                                            if (firstRun) {
                                                firstRun = false;
                                                isDuplicate = false;
                                                isFocused = true;
                                                advanceFlag = false;
                                            }
                                            cameraY2 = 0;
                                            initialized = false;
                                            continueFlag = false;
                                            backFlag = false;
                                            bestLevel = mode;
                                            level = baseCount;
                                            // Resuming on level 4 sets bonusFlag, the same flag
                                            // that state 11 raises before it enters level 4.
                                            if (level == 4) {
                                                bonusFlag = true;
                                            }
                                            score = savedScore;
                                            displayScore = score;
                                            elapsedTime = 0;
                                            try {
                                                if (player != null) {
                                                    player.stop();
                                                }
                                            } catch (Exception _ex) {
                                            }
                                            focusCount = 0;
                                            menuState = 3;
                                            // This break leaves only the inner switch. Control
                                            // then reaches the cacheSize checks below, but lastKey
                                            // is 5 or SOFT2 here, so those checks do not fire.
                                            break;
                                        }
                                        cameraY2 = 0;
                                        cursorBlocked = true;
                                        inputMode = 0;
                                        backFlag = false;
                                    }
                                    break;
                                case 2:
                                    menuState = 4;
                                    layerOffset = 0;
                                    break;
                                case 3:
                                    menuState = 5;
                                    layerOffset = 0;
                                    break;
                                case 4:
                                    menuState = 6;
                                    layerOffset = 0;
                                    break;
                                case 5:
                                    menuState = 9;
                                    layerOffset = 0;
                                    break;
                                case 6:
                                    menuState = 10;
                                    layerOffset = 0;
                                    break;
                            }
                        }
                        // Up and down move the selection, clamped to the range 0 to 6.
                        if (lastKey == KEY_NUM2 && 0 < cacheSize) {
                            cacheSize--;
                        }
                        if (lastKey == KEY_NUM8 && cacheSize < 6) {
                            cacheSize++;
                        }
                        if (lastKey == KEY_SOFT1) {
                            // player is not null-checked here. A NullPointerException is caught by
                            // the same empty handler.
                            try {
                                player.stop();
                            } catch (Exception _ex) {
                            }
                            animTick = 0;
                            menuState = 16;
                        }
                        break;
                    case 4:
                        if (lastKey == KEY_NUM5 || lastKey == KEY_SOFT2) {
                            // altPhase selects one of five toggles, clamped to 0 to 4. Turning off
                            // the first toggle also stops the player.
                            switch (altPhase) {
                                case 0:
                                    if (isFocusEnabled) {
                                        isFocusEnabled = false;
                                        try {
                                            if (player != null) {
                                                player.stop();
                                            }
                                        } catch (Exception _ex) {
                                        }
                                    } else {
                                        isFocusEnabled = true;
                                    }
                                    break;
                                case 1:
                                    if (isFocusHeld) {
                                        isFocusHeld = false;
                                    } else {
                                        isFocusHeld = true;
                                    }
                                    break;
                                case 2:
                                    if (isFocusDone) {
                                        isFocusDone = false;
                                    } else {
                                        isFocusDone = true;
                                    }
                                    break;
                                case 3:
                                    if (isFocusVisible) {
                                        isFocusVisible = false;
                                    } else {
                                        isFocusVisible = true;
                                    }
                                    break;
                                case 4:
                                    if (helpShown) {
                                        helpShown = false;
                                    } else {
                                        helpShown = true;
                                    }
                                    break;
                            }
                        }
                        if (lastKey == KEY_NUM2 && 0 < altPhase) {
                            altPhase--;
                        }
                        if (lastKey == KEY_NUM8 && altPhase < 4) {
                            altPhase++;
                        }
                        if (lastKey == KEY_SOFT1) {
                            menuState = 2;
                            layerOffset = 0;
                            // On return to the main menu the selection is put on entry 1 when a
                            // continue exists, otherwise on entry 0. Every screen that goes back
                            // to the menu does the same.
                            if (continueAvailable != true) {
                                cacheSize = 0;
                            } else {
                                cacheSize = 1;
                            }
                        }
                        break;
                    case 5:
                        if (lastKey == KEY_SOFT1) {
                            menuState = 2;
                            layerOffset = 0;
                            if (continueAvailable != true) {
                                cacheSize = 0;
                            } else {
                                cacheSize = 1;
                            }
                        }
                        break;
                    case 6:
                        if (lastKey == KEY_SOFT1) {
                            // Screens 6, 7 and 8 form a chain: SOFT1 moves forward (6 to 7 to 8,
                            // then back to the menu) and SOFT2 moves one step back.
                            menuState = 7;
                            layerOffset = 0;
                        }
                        if (lastKey == KEY_SOFT2) {
                            menuState = 2;
                            layerOffset = 0;
                            if (continueAvailable != true) {
                                cacheSize = 0;
                            } else {
                                cacheSize = 1;
                            }
                        }
                        break;
                    case 7:
                        if (lastKey == KEY_SOFT1) {
                            menuState = 8;
                            layerOffset = 0;
                        }
                        if (lastKey == KEY_SOFT2) {
                            menuState = 6;
                            layerOffset = 0;
                        }
                        break;
                    case 8:
                        if (lastKey == KEY_SOFT1) {
                            menuState = 2;
                            layerOffset = 0;
                            if (continueAvailable != true) {
                                cacheSize = 0;
                            } else {
                                cacheSize = 1;
                            }
                        }
                        if (lastKey == KEY_SOFT2) {
                            menuState = 7;
                            layerOffset = 0;
                        }
                        break;
                    case 9:
                        if (lastKey == KEY_SOFT1) {
                            menuState = 2;
                            layerOffset = 0;
                            if (continueAvailable != true) {
                                cacheSize = 0;
                            } else {
                                cacheSize = 1;
                            }
                        }
                        break;
                    case 10:
                        if (lastKey == KEY_SOFT1) {
                            menuState = 2;
                            layerOffset = 0;
                            if (continueAvailable != true) {
                                cacheSize = 0;
                            } else {
                                cacheSize = 1;
                            }
                        }
                        break;
                    case 11:
                        // These screens accept SOFT1 only when layerOffset has reached
                        // commandIndex, so the key is ignored until that value is reached.
                        if (lastKey == KEY_SOFT1 && layerOffset == commandIndex) {
                            layerOffset = 0;
                            // After a level: move to the next level while below maxLevel,
                            // otherwise go to the stage screen (17) if bestLevel < maxStage,
                            // otherwise to the end screen (12). A pending bonus stage takes
                            // priority and goes to state 20.
                            if (!bonusStageFlag) {
                                if (level < maxLevel) {
                                    advanceFlag = true;
                                    level++;
                                    initialized = false;
                                    focusCount = 0;
                                    menuState = 3;
                                } else if (bestLevel < maxStage) {
                                    layerOffset = 0;
                                    menuState = 17;
                                } else {
                                    layerOffset = 0;
                                    menuState = 12;
                                }
                            } else {
                                bonusFlag = true;
                                bonusStageFlag = false;
                                layerOffset = 0;
                                menuState = 20;
                            }
                        }
                        break;
                    case 12:
                        if (lastKey == KEY_SOFT1 && layerOffset == commandIndex) {
                            // Screens 12 and 13 reset progress. A score above bestScore opens name
                            // entry (15); any other score returns to the menu with menuPending
                            // set.
                            if (bestLevel > 1) {
                                isDuplicate = true;
                            }
                            level = 1;
                            bestLevel = 1;
                            layerOffset = 0;
                            continueFlag = false;
                            continueAvailable = false;
                            continueFlag = false;
                            menuPending = true;
                            cacheSize = 0;
                            if (score > bestScore) {
                                bestScore = score;
                                menuState = 15;
                                highScoreFlag = true;
                            } else {
                                menuState = 2;
                                menuPending = true;
                            }
                        }
                        break;
                    case 13:
                        if (lastKey == KEY_SOFT1) {
                            if (bestLevel > 1) {
                                isDuplicate = true;
                            }
                            level = 1;
                            bestLevel = 1;
                            layerOffset = 0;
                            continueFlag = false;
                            continueAvailable = false;
                            continueFlag = false;
                            cacheSize = 0;
                            if (score > bestScore) {
                                bestScore = score;
                                menuState = 15;
                                highScoreFlag = true;
                            } else {
                                menuState = 2;
                                menuPending = true;
                            }
                        }
                        break;
                    case 14:
                        if (lastKey == KEY_SOFT2 && isEffectDone) {
                            closing = true;
                            inputMode = 0;
                            isEffectDone = false;
                            effectPending = false;
                        }
                        break;
                    case 15:
                        // Name entry has five slots, cacheValue 0 to 4, stored at rewardSeq[11 +
                        // cacheValue]. Moving between slots also shifts cacheStart by bufferIndex
                        // and loads that slot's value.
                        if (lastKey == KEY_NUM6 && cacheValue < 4) {
                            cacheValue++;
                            cacheStart += bufferIndex;
                            cursorValue = rewardSeq[11 + cacheValue];
                        }
                        if (lastKey == KEY_NUM4 && cacheValue > 0) {
                            cacheValue--;
                            cacheStart -= bufferIndex;
                            cursorValue = rewardSeq[11 + cacheValue];
                        }
                        if (lastKey == KEY_NUM2) {
                            // Character values wrap between 0 and 44. The wrap itself is not
                            // written back, so a slot only stores the value after the next up or
                            // down step.
                            if (0 < cursorValue) {
                                cursorValue--;
                                digits[cacheValue] = cursorValue;
                                rewardSeq[11 + cacheValue] = cursorValue;
                            } else {
                                cursorValue = 44;
                            }
                        }
                        if (lastKey == KEY_NUM8) {
                            if (cursorValue < 44) {
                                cursorValue++;
                                digits[cacheValue] = cursorValue;
                                rewardSeq[11 + cacheValue] = cursorValue;
                            } else {
                                cursorValue = 0;
                            }
                        }
                        // Only fire or SOFT1 confirms the entry; any other key stays on this
                        // screen.
                        if (lastKey != KEY_NUM5 && lastKey != KEY_SOFT1) {
                            break;
                        }
                        animTick = 0;
                        layerOffset = 0;
                        menuState = 19;
                        break;
                    case 17:
                        if (lastKey == KEY_SOFT1 && layerOffset == commandIndex) {
                            layerOffset = 0;
                            // This moves to the next stage at level 1 while bestLevel < maxStage,
                            // otherwise goes to the end screen.
                            if (bestLevel < maxStage) {
                                advanceFlag = false;
                                isPageReady = false;
                                bestLevel++;
                                level = 1;
                                initialized = false;
                                isFocused = true;
                                focusCount = 0;
                                menuState = 3;
                            } else {
                                menuState = 12;
                            }
                        }
                        break;
                    case 20:
                        if (lastKey == KEY_SOFT1 && layerOffset == commandIndex) {
                            layerOffset = 0;
                            advanceFlag = true;
                            // The bonus stage always loads as level 4.
                            level = 4;
                            initialized = false;
                            focusCount = 0;
                            menuState = 3;
                        }
                        break;
                    case 21:
                        if (lastKey == KEY_SOFT1 && layerOffset == commandIndex) {
                            layerOffset = 0;
                            menuState = 1;
                        }
                        break;
                    case 22:
                        if (lastKey == KEY_SOFT1) {
                            inputMode = 0;
                        }
                        break;
                    case 23:
                        if (lastKey == KEY_SOFT1) {
                            inputMode = 0;
                        }
                        break;
                    case 24:
                        if (lastKey == KEY_SOFT1) {
                            inputMode = 0;
                        }
                        break;
                    case 25:
                        if (lastKey == KEY_SOFT1 && layerOffset == commandIndex) {
                            layerOffset = 0;
                            advanceFlag = true;
                            level++;
                            initialized = false;
                            focusCount = 0;
                            menuState = 3;
                        }
                        break;
                    case 26:
                        if (lastKey == KEY_SOFT2 && bonusFlag2) {
                            closing = true;
                            inputMode = 0;
                        }
                        break;
                }
                break;
        }
    }

}
