import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Canvas that draws the on-screen key icons and routes key presses either to gameplay flags or to
 * the menu state machine, depending on inputMode.
 */
public class GameCanvas extends Canvas implements Runnable, PlayerListener {

    /**
     * Raw key codes for the number pad; they match the ASCII digits '5', '2', '8', '4' and '6',
     * the same values Canvas.KEY_NUM5 and friends hold. lastKey stores these numbers and drawScene
     * compares against them.
     */
    private static final int KEY_CENTER = 53;
    private static final int KEY_PAD2 = 50;
    private static final int KEY_PAD8 = 56;
    private static final int KEY_PAD4 = 52;
    private static final int KEY_PAD6 = 54;
    /**
     * Soft key codes are negative and vary by handset; -6 and -7 are only checked here together
     * with '*' and '#', so those keys act as soft keys on any phone.
     */
    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;

    private static final int INPUT_GAME = 0;
    private static final int INPUT_MENU = 1;

    private static final int MENU_STATE_LEVEL_SELECT = 1;
    private static final int MENU_STATE_NEW_GAME = 3;
    private static final int MENU_STATE_CLOSING = 14;
    private static final int LEVEL_BONUS = 4;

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
    private int inputMode;
    private int menuState;
    private Player player;
    private boolean menuPending;
    private Image[] cloudImages;
    private boolean keyUp;
    private boolean gameOver;
    private boolean climbing;
    private boolean downDir;
    private boolean choiceLocked;
    private boolean canUseItem;
    private boolean upFlag;
    private boolean downFlag;
    private boolean actionBusy;
    private boolean blockedByWall;
    private boolean blockedByItem;
    private boolean knockedBack;
    private boolean fireFlag;
    private boolean fireBlocked;
    private int score;
    private int displayScore;
    private int elapsedTime;
    private int coins;
    private int baseMoves;
    private int lives;
    private int baseLimit;
    private int coinCount2;
    private boolean bonusFlag2;
    private boolean fireDisabled;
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
    private boolean effectShown;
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
     * Draws each key icon in its pressed or idle form: for every pair, the odd index in
     * cloudImages is the pressed image and the even index the idle one, picked by comparing
     * lastKey with that key's code. cloudImages must hold at least ten images.
     */
    private void drawScene(Graphics g) {
        // Layout 0 draws all five keys; layout 2 draws only up, down and centre; any other value
        // draws nothing.
        switch (cameraY2) {
            case 0:
                if (lastKey == 50) {
                    g.drawImage(cloudImages[1], iconAX, iconAY, 20);
                } else {
                    g.drawImage(cloudImages[0], iconAX, iconAY, 20);
                }
                if (lastKey == 56) {
                    g.drawImage(cloudImages[3], downButtonX, downButtonY, 20);
                } else {
                    g.drawImage(cloudImages[2], downButtonX, downButtonY, 20);
                }
                if (lastKey == 54) {
                    g.drawImage(cloudImages[5], iconCX, iconCY, 20);
                } else {
                    g.drawImage(cloudImages[4], iconCX, iconCY, 20);
                }
                if (lastKey == 52) {
                    g.drawImage(cloudImages[7], enemyCount2, enemyIndex, 20);
                } else {
                    g.drawImage(cloudImages[6], enemyCount2, enemyIndex, 20);
                }
                if (lastKey == 53) {
                    g.drawImage(cloudImages[9], bulletCount, bulletIndex, 20);
                    // This break leaves the switch right away; it ends in the same place as the
                    // break below, so both branches behave alike.
                    break;
                } else {
                    g.drawImage(cloudImages[8], bulletCount, bulletIndex, 20);
                }
                break;
            default:
                break;
            case 2:
                if (lastKey == 50) {
                    g.drawImage(cloudImages[1], iconAX, iconAY, 20);
                } else {
                    g.drawImage(cloudImages[0], iconAX, iconAY, 20);
                }
                if (lastKey == 56) {
                    g.drawImage(cloudImages[3], downButtonX, downButtonY, 20);
                } else {
                    g.drawImage(cloudImages[2], downButtonX, downButtonY, 20);
                }
                if (lastKey == 53) {
                    g.drawImage(cloudImages[9], bulletCount, bulletIndex, 20);
                } else {
                    g.drawImage(cloudImages[8], bulletCount, bulletIndex, 20);
                }
                break;
        }
    }

    /**
     * Reads the game action once so that both the raw keypad code and the handset's own direction
     * mapping trigger the same branch. The checks are separate ifs, not else-ifs, so one key code
     * that matches more than one test sets every matching flag.
     */
    public final void keyPressed(int keyCode) {

        action = getGameAction(keyCode);

        switch (inputMode) {
            case INPUT_GAME:

                // left soft key or '*'
                if ((keyCode == KEY_SOFT_LEFT || keyCode == Canvas.KEY_STAR) && !cursorBlocked) {

                    if (bestLevel > 1) {
                        isDuplicate = true;
                    }
                    backFlag = true;
                }

                // Right and left write keyUp and gameOver as opposites, so exactly one of them
                // stays true after either key.
                if (keyCode == KEY_PAD6 || action == Canvas.RIGHT) {
                    keyUp = true;
                    gameOver = false;
                    lastKey = 54;
                }

                if (keyCode == KEY_PAD4 || action == Canvas.LEFT) {
                    gameOver = true;
                    keyUp = false;
                    lastKey = 52;
                }

                // The move itself is refused while any blocking state is active, but lastKey is
                // still updated, so the up icon shows as pressed even when nothing moves.
                if (keyCode == KEY_PAD2 || action == Canvas.UP) {
                    if (!actionBusy && !blockedByItem && !knockedBack && !blockedByWall && !choiceLocked) {
                        upFlag = true;
                        climbing = true;
                        downDir = false;
                    }
                    lastKey = 50;
                }

                if (keyCode == KEY_PAD8 || action == Canvas.DOWN) {
                    if (!actionBusy && !blockedByItem && !knockedBack && !blockedByWall && !choiceLocked) {
                        downFlag = true;
                        downDir = true;
                        climbing = false;
                    }
                    lastKey = 56;
                }

                if (keyCode == KEY_CENTER || action == Canvas.FIRE) {

                    // Fire only goes through when coinCount2 is positive and no fire lock is on;
                    // lastKey is set regardless so the centre icon lights up.
                    if (coinCount2 > 0 && !fireBlocked && !fireDisabled && canUseItem) {
                        fireFlag = true;
                    }
                    lastKey = 53;
                }

                break;

            case INPUT_MENU:

                switch (menuState) {
                    case MENU_STATE_LEVEL_SELECT:

                        // Both soft keys leave level select for menu state 2; the right one turns
                        // isFocusEnabled and isFocusHeld on, the left one turns them off.
                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = MENU_STATE_LEVEL_SELECT + 1;
                            layerOffset = 0;
                            isFocusEnabled = true;
                            isFocusHeld = true;
                        }

                        if (keyCode == KEY_SOFT_LEFT || keyCode == Canvas.KEY_STAR) {
                            menuState = MENU_STATE_LEVEL_SELECT + 1;
                            layerOffset = 0;
                            isFocusEnabled = false;
                            isFocusHeld = false;
                        }

                        break;

                    case 2:

                        // Centre, FIRE, left soft key and '*' all confirm the highlighted entry.
                        // cacheSize is the row index, kept within 0..6 by the up and down handlers
                        // below.
                        if (keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_LEFT || keyCode == Canvas.KEY_STAR) {

                            if (action == Canvas.FIRE) {
                                lastKey = 53;
                            }
                            switch (cacheSize) {
                                case 0:

                                    // The player is stopped before a new game starts. Any
                                    // exception from stop is swallowed so that a media failure
                                    // cannot block the menu.
                                    try {
                                        if (player != null) {
                                            player.stop();
                                        }
                                    } catch (Exception e) {
                                    }
                                    focusCount = 0;

                                    if (isDuplicate) {
                                        isDuplicate = false;
                                        isFocused = true;
                                        advanceFlag = false;
                                    }

                                    // Full reset for a new game: level and bestLevel go back to 1,
                                    // lives and coins are reloaded from baseLimit and baseMoves,
                                    // and score and the shown score go to 0.
                                    level = 1;
                                    bestLevel = level;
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
                                    displayScore = score;
                                    elapsedTime = 0;
                                    focusCount = 0;
                                    menuState = MENU_STATE_NEW_GAME;

                                    break;

                                case 1:

                                    // Continue does nothing unless continueAvailable is set. With
                                    // continueFlag clear, level, bestLevel and score are restored
                                    // from baseCount, mode and savedScore. With it set, input is
                                    // handed straight back to gameplay and cursorBlocked is
                                    // raised.
                                    if (continueAvailable) {
                                        if (!continueFlag) {
                                            if (firstRun) {
                                                firstRun = false;
                                                isDuplicate = false;
                                                isFocused = true;
                                                advanceFlag = false;
                                            }
                                            initialized = false;
                                            continueFlag = false;
                                            backFlag = false;
                                            bestLevel = mode;
                                            level = baseCount;
                                            cameraY2 = 0;

                                            // Continuing into level 4 also raises bonusFlag.
                                            if (level == LEVEL_BONUS) {
                                                bonusFlag = true;
                                            }
                                            score = savedScore;
                                            displayScore = score;
                                            elapsedTime = 0;
                                            try {
                                                if (player != null) {
                                                    player.stop();
                                                }
                                            } catch (Exception e) {
                                            }
                                            focusCount = 0;
                                            menuState = MENU_STATE_NEW_GAME;
                                        } else {
                                            cameraY2 = 0;
                                            cursorBlocked = true;
                                            inputMode = INPUT_GAME;
                                            backFlag = false;
                                        }
                                    }
                                    break;

                                // Rows 2 to 6 each open their own submenu and reset layerOffset,
                                // so that screen starts from its first page.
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

                        if (keyCode == KEY_PAD2 || action == Canvas.UP) {
                            if (action == Canvas.UP) {
                                lastKey = 50;
                            }

                            // Up and down clamp the row instead of wrapping: with cacheSize at 0,
                            // up stays at 0, and at 6 down stays at 6.
                            if (0 < cacheSize) {
                                cacheSize--;
                            }
                        }

                        if (keyCode == KEY_PAD8 || action == Canvas.DOWN) {
                            if (action == Canvas.DOWN) {
                                lastKey = 56;
                            }

                            if (cacheSize < 6) {
                                cacheSize++;
                            }
                        }

                        // Unlike the confirm branch, this stop has no null check; a null player
                        // throws here, and the catch swallows it so the state change still
                        // happens.
                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            try {
                                player.stop();
                            } catch (Exception e) {
                            }

                            animTick = 0;
                            menuState = 16;
                        }
                        break;

                    case 4:

                        if (keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_LEFT || keyCode == Canvas.KEY_STAR) {

                            if (action == Canvas.FIRE) {
                                lastKey = 53;
                            }

                            // altPhase picks one of five options, 0..4; confirm toggles that
                            // option's flag. Option 0 also stops playback when it is switched off.
                            switch (altPhase) {
                                case 0:

                                    if (isFocusEnabled) {
                                        isFocusEnabled = false;
                                        try {
                                            if (player != null) {
                                                player.stop();
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        isFocusEnabled = true;
                                    }

                                    break;

                                case 1:

                                    isFocusHeld = !isFocusHeld;
                                    break;

                                case 2:

                                    isFocusDone = !isFocusDone;
                                    break;

                                case 3:

                                    isFocusVisible = !isFocusVisible;
                                    break;

                                case 4:

                                    helpShown = !helpShown;
                                    break;

                                default:
                                    break;
                            }
                        }

                        if (keyCode == KEY_PAD2 || action == Canvas.UP) {
                            if (action == Canvas.UP) {
                                lastKey = 50;
                            }

                            if (0 < altPhase) {
                                altPhase--;
                            }
                        }

                        if (keyCode == KEY_PAD8 || action == Canvas.DOWN) {
                            if (action == Canvas.DOWN) {
                                lastKey = 56;
                            }

                            if (altPhase < 4) {
                                altPhase++;
                            }
                        }

                        // Every submenu's way back to menu state 2 puts the cursor on row 1 when
                        // continueAvailable is set, and on row 0 otherwise.
                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = 2;
                            layerOffset = 0;

                            if (!continueAvailable) {
                                cacheSize = 0;
                            } else {
                                cacheSize = 1;
                            }
                        }
                        break;

                    case 5:

                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = 2;
                            layerOffset = 0;

                            if (!continueAvailable) {
                                cacheSize = 0;
                            } else {
                                cacheSize = 1;
                            }
                        }
                        break;

                    case 6:

                        // States 6, 7 and 8 form a chain of pages: the right soft key moves
                        // forward, the left one moves back, and the right key on state 8 returns
                        // to menu state 2.
                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = 7;
                            layerOffset = 0;
                        }

                        if (keyCode == KEY_SOFT_LEFT || keyCode == Canvas.KEY_STAR) {
                            menuState = 2;
                            layerOffset = 0;

                            if (!continueAvailable) {
                                cacheSize = 0;
                            } else {
                                cacheSize = 1;
                            }
                        }
                        break;

                    case 7:

                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = 8;
                            layerOffset = 0;
                        }

                        if (keyCode == KEY_SOFT_LEFT || keyCode == Canvas.KEY_STAR) {
                            menuState = 6;
                            layerOffset = 0;
                        }
                        break;

                    case 8:

                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = 2;
                            layerOffset = 0;

                            if (!continueAvailable) {
                                cacheSize = 0;
                            } else {
                                cacheSize = 1;
                            }
                        }

                        if (keyCode == KEY_SOFT_LEFT || keyCode == Canvas.KEY_STAR) {
                            menuState = 7;
                            layerOffset = 0;
                        }
                        break;

                    case 9:

                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = 2;
                            layerOffset = 0;

                            if (!continueAvailable) {
                                cacheSize = 0;
                            } else {
                                cacheSize = 1;
                            }
                        }
                        break;

                    case 10:

                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = 2;
                            layerOffset = 0;

                            if (!continueAvailable) {
                                cacheSize = 0;
                            } else {
                                cacheSize = 1;
                            }
                        }
                        break;

                    case 11:

                        // Confirm only counts once layerOffset has reached commandIndex, so the
                        // key is ignored until the screen's sequence has run to that point.
                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && layerOffset == commandIndex) {
                            layerOffset = 0;
                            if (!bonusStageFlag) {
                                // After a level: go to the next level while below maxLevel; else
                                // go to state 17 while bestLevel is below maxStage; else go to
                                // state 12. A bonus stage skips all of this, raises bonusFlag and
                                // goes to state 20.
                                if (level < maxLevel) {
                                    advanceFlag = true;
                                    level++;
                                    initialized = false;
                                    focusCount = 0;
                                    menuState = MENU_STATE_NEW_GAME;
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

                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && layerOffset == commandIndex) {
                            // Both end-of-run states reset progress to level 1. State 15 takes
                            // over only when score beats bestScore, and bestScore is updated
                            // before switching. Unlike state 12, state 13 accepts confirm without
                            // waiting for layerOffset to reach commandIndex.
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

                        if (keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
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

                    case MENU_STATE_CLOSING:

                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && isEffectDone) {
                            closing = true;
                            inputMode = INPUT_GAME;
                            isEffectDone = false;
                            effectShown = false;
                        }
                        break;

                    // high score entry: left/right picks a slot, up/down cycles its character
                    case 15:

                        // cacheValue is the slot index, 0..4. Each move shifts cacheStart by
                        // bufferIndex and loads the slot's stored value from rewardSeq, which must
                        // therefore hold at least 16 entries (11 + 4).
                        if (keyCode == KEY_PAD6 || action == Canvas.RIGHT) {
                            if (action == Canvas.RIGHT) {
                                lastKey = 54;
                            }

                            if (cacheValue < 4) {
                                cacheValue++;
                                cacheStart += bufferIndex;
                                cursorValue = rewardSeq[11 + cacheValue];
                            }
                        }

                        if (keyCode == KEY_PAD4 || action == Canvas.LEFT) {
                            if (action == Canvas.LEFT) {
                                lastKey = 52;
                            }

                            if (cacheValue > 0) {
                                cacheValue--;
                                cacheStart -= bufferIndex;
                                cursorValue = rewardSeq[11 + cacheValue];
                            }
                        }

                        if (keyCode == KEY_PAD2 || action == Canvas.UP) {
                            if (action == Canvas.UP) {
                                lastKey = 50;
                            }

                            // Values run from 0 to 44 and wrap around. The wrap sets only
                            // cursorValue, not digits or rewardSeq, so the slot keeps its old
                            // value until the next step. For example, up from 0 shows 44 but
                            // stores nothing.
                            if (0 < cursorValue) {
                                cursorValue = (short) (cursorValue - 1);
                                digits[cacheValue] = cursorValue;
                                rewardSeq[11 + cacheValue] = cursorValue;
                            } else {
                                cursorValue = 44;
                            }
                        }

                        if (keyCode == KEY_PAD8 || action == Canvas.DOWN) {
                            if (action == Canvas.DOWN) {
                                lastKey = 56;
                            }

                            if (cursorValue < 44) {
                                cursorValue = (short) (cursorValue + 1);
                                digits[cacheValue] = cursorValue;
                                rewardSeq[11 + cacheValue] = cursorValue;
                            } else {
                                cursorValue = 0;
                            }
                        }

                        if (keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            if (action == Canvas.FIRE) {
                                lastKey = 53;
                            }
                            animTick = 0;
                            layerOffset = 0;
                            menuState = 19;
                        }
                        break;

                    case 17:

                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && layerOffset == commandIndex) {
                            layerOffset = 0;
                            // Moving to the next stage raises bestLevel and starts it from level
                            // 1. isFocused and advanceFlag are set so the new stage begins as
                            // fresh rather than advanced.
                            if (bestLevel < maxStage) {
                                advanceFlag = false;
                                isPageReady = false;
                                bestLevel++;
                                level = 1;
                                initialized = false;
                                isFocused = true;
                                focusCount = 0;
                                menuState = MENU_STATE_NEW_GAME;
                            } else {
                                menuState = 12;
                            }
                        }
                        break;

                    case 20:

                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && layerOffset == commandIndex) {
                            layerOffset = 0;
                            advanceFlag = true;
                            // The bonus stage always runs as level 4, the same value as
                            // LEVEL_BONUS.
                            level = 4;
                            initialized = false;
                            focusCount = 0;
                            menuState = MENU_STATE_NEW_GAME;
                        }
                        break;

                    case 21:

                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && layerOffset == commandIndex) {
                            layerOffset = 0;
                            menuState = MENU_STATE_LEVEL_SELECT;
                        }
                        break;

                    case 22:

                        if (keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            inputMode = INPUT_GAME;
                        }
                        break;

                    case 23:

                        if (keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            inputMode = INPUT_GAME;
                        }
                        break;

                    case 24:

                        if (keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            inputMode = INPUT_GAME;
                        }
                        break;

                    case 25:

                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && layerOffset == commandIndex) {
                            layerOffset = 0;
                            advanceFlag = true;
                            // Unlike state 11, state 25 moves on without checking maxLevel.
                            level++;
                            initialized = false;
                            focusCount = 0;
                            menuState = MENU_STATE_NEW_GAME;
                        }
                        break;

                    case 26:

                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && bonusFlag2) {
                            closing = true;
                            inputMode = INPUT_GAME;
                        }
                        break;
                }

                break;
        }
    }

}
