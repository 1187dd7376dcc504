import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameCanvas extends Canvas implements Runnable, PlayerListener
{
  private BogeeExpedition game;
  private Random random;
  private int screenWidth;
  private int screenHeight;
  private int stateChange;
  private int nextState;
  private Player musicPlayer;
  private Image[] tileImages;
  private Image[] heroImages;
  private Image[] digitImages;
  private Image[] enemyImages;
  private Image[] healthItemImages;
  private Image[] panelImages;
  private Image[] hudImages;
  private Image[] bonusImages;
  private Image backgroundImage;
  private byte[][] tileMap;
  private int mapCols;
  private int mapRows;
  private int mapHeightPx;
  private int cameraMargin;
  private int tileShift;
  private int cameraX;
  private int bottomBound;
  private int visibleCols;
  private int routeIndex;
  private int mapCol;
  private int groundRow;
  private int cameraY;
  private int scrollX;
  private boolean cloudDriftRight;
  private boolean cloudDriftLeft;
  private boolean keyUp;
  private boolean isEnabled;
  private boolean climbing;
  private boolean downDir;
  private boolean rising;
  private boolean falling;
  private boolean keyFire;
  private boolean dead;
  private boolean playerMovesX;
  private boolean playerMovesY;
  private int animSpeed;
  private int moveStep;
  private int idleSpeed;
  private int cloudX;
  private int cloudY;
  private int cloudWidth;
  private int cloudYSpan;
  private int cloudMaxX;
  private int cloudMinX;
  private int cloudMinY;
  private int cloudMaxY;
  private int fallCounter;
  private int animTick;
  private int animFrame2;
  private int accelerationX;
  private int playerX;
  private int playerY;
  private int playerCol;
  private int playerRow;
  private int hitRange;
  private int mapWidthPx;
  private int leftLimit;
  private int rightLimit;
  private int bottomLimit;
  private int distanceValue;
  private int scrollCenterX;
  private int doorY;
  private int kickRangeX;
  private int playerFootOffset;
  private int playerBodyHeight;
  private int playerHeight;
  private int baseSpeed;
  private int jumpHeight;
  private boolean dying;
  private boolean jumpHeld;
  private boolean dragActive;
  private boolean facingRight;
  private boolean hurtRising;
  private boolean choiceLocked;
  private boolean attacking2;
  private boolean deferredFlag;
  private boolean alertFlag;
  private boolean enraged;
  private boolean hurtBounce;
  private boolean stunned;
  private int blinkFrame;
  private boolean blinking;
  private boolean bonusPending;
  private int deathTimer;
  private int blinkTimer;
  private int brightnessLevel;
  private int contrastLevel;
  private int starFrame;
  private int fastSpeed;
  private int rankValue;
  private int baseFrame;
  private int hurtCounter;
  private int hurtDuration;
  private int hurtFrame;
  private int deathDuration;
  private int blinkDuration;
  private int drawX;
  private int drawY;
  private int idleTimer;
  private int idleDelay;
  private int idlePhase;
  private boolean idleStarted;
  private boolean idleDelaySet;
  private boolean idleAnimating;
  private boolean canUseItem;
  private boolean idleLooped;
  private boolean landed;
  private boolean climbUp;
  private boolean climbDown;
  private boolean upPressed;
  private boolean downFlag;
  private boolean actionBusy;
  private boolean blockedByWall;
  private boolean blockedByItem;
  private boolean confirmActive;
  private boolean attackHigh;
  private boolean attackStarted;
  private boolean attackConnected;
  private boolean onLadder;
  private boolean attackBlocked;
  private boolean carryingItem;
  private boolean walking;
  private boolean knockedBack;
  private boolean effectActive;
  private boolean effectStart;
  private boolean landingDustPending;
  private int effectX2;
  private int effectY2;
  private int effectFrame;
  private int dustRiseFirst;
  private int dustRiseSecond;
  private int dustRiseThird;
  private int projectileX;
  private int projectileY;
  private int bonusImageOffsetY;
  private int projectileOffsetX;
  private int projectileOffsetY;
  private int projectileTimer;
  private int projectileDuration;
  private String projectileTimerText;
  private boolean fireRequested;
  private boolean projectileActive;
  private int shownScore;
  private int displayScore;
  private int totalScore;
  private int scoreY;
  private int scoreX;
  private String scoreText;
  private int scoreDrawX;
  private char[] scoreChars;
  private int timerIconY;
  private int timerIconX;
  private int timeBarIconY;
  private int timeBarIconX;
  private int timeTickFrames;
  private int timeTickCounter;
  private int timeBarY;
  private int timeBarStart;
  private int timeBarEnd;
  private int timeWarningAt;
  private int timerIconFrame;
  private int timerIconStep;
  private boolean timeRunningOut;
  private int extraLives;
  private int livesX;
  private int livesY;
  private int livesIconX;
  private int livesIconY;
  private String livesText;
  private int lives;
  private int baseLimit;
  private int pipFourThreshold;
  private int pipThreeThreshold;
  private int pipTwoThreshold;
  private int pipOneThreshold;
  private int itemTimer;
  private int counter;
  private int pipX;
  private int pipY;
  private int pipsX;
  private int pipsY;
  private int pipSpacing;
  private int coinCount2;
  private int coinsTextX;
  private int coinsTextY;
  private int coinIconX;
  private int coinIconY;
  private int coinIconOffsetY;
  private String coinsText;
  private char[] digitChars;
  private int digitX;
  private int enemyCount;
  private int enemiesTextX;
  private int enemiesTextY;
  private int enemyIconX;
  private int enemyIconY;
  private String enemiesText;
  private int collectedItemX;
  private int collectedItemY;
  private int itemSize;
  private int itemX;
  private int itemY;
  private int itemTargetY;
  private int itemScore;
  private int itemMoveCounter;
  private int itemMoveSteps;
  private int itemSpeed;
  private int itemRow;
  private boolean popupThreeDigits;
  private int itemState;
  private int itemPrevState;
  private boolean itemSpawned;
  private boolean itemCollected;
  private boolean itemBonusBlocked;
  private boolean itemBonusAwarded;
  private int enemyFrame;
  private int healthItemFrame;
  private int bonusFrame;
  private int enemyTile;
  private int hudAlpha;
  private int bonusTile;
  private int enemyMax;
  private int coinMax;
  private int enemyHealth;
  private int enemyDamage;
  private int bonusScore;
  private int particleLife;
  private int particleSpeed;
  private int particleX;
  private int particleY;
  private int bonusDx;
  private int bonusDy;
  private int itemPopupHigh;
  private int itemPopupMid;
  private int itemPopupLow;
  private int enemyImageOffsetY;
  private boolean popupActive;
  private int bonusTimer;
  private int popupDuration;
  private int inputX;
  private int inputY;
  private int inputButton;
  private int inputCode;
  private int popupLowDigit;
  private int actorCount;
  private int newCount;
  private int unlockState;
  private boolean[] actorActive;
  private int[] actorX;
  private int[] actorStates;
  private int[] actorY;
  private int[] flyerStates;
  private boolean[] flyerActive;
  private int[] flyerX;
  private int[] flyerY;

  // Runs one frame of the level: input, movement, collisions, scrolling, then draws the scene and the HUD.
  private synchronized void updateAndPaint(Graphics g)
  {
    // Starts a walk to the right only on the first frame of the press (climbUp still false) and
    // only when no jump, fall, climb, action or hurt state is running. Sprite frame 5 is the
    // right-facing standing frame used by the walk cycle below.
    if(keyUp)
    {
      if(!actionBusy) { if(!blockedByItem) { if(!confirmActive) { if(!knockedBack) { if(!blockedByWall)
      {
        if(!climbUp) { if(!choiceLocked)
        {
          climbUp  = true;
          climbDown = false;
          dead = false;
          carryingItem  = true;
          accelerationX  = 5;
          animFrame2  = 0;
        }}
      }}}}}
    }
    else
    {
      // Releasing the key clears both the walk state and the right-move flag, so movement stops on
      // the next horizontal step.
      climbUp  = false;
      keyFire = false;
    }

    // Mirror of the right-walk start: sprite frame 0 is the left-facing standing frame, and
    // carryingItem false marks the left facing used by the animation and throw code.
    if(isEnabled)
    {
      if(!actionBusy) { if(!blockedByItem) { if(!confirmActive) { if(!knockedBack) { if(!blockedByWall)
      {
        if(!climbDown) { if(!choiceLocked)
        {
          climbDown = true;
          climbUp  = false;
          keyFire = false;
          carryingItem  = false;
          accelerationX  = 0;
          animFrame2  = 0;
        }}
      }}}}}
    }
    else
    {
      // The left-move flag is dead; clearing it here stops leftward motion when the key is
      // released.
      climbDown = false;
      dead = false;
    }

    // Screen position of the map origin, and the player's screen Y from the row he stands on
    scrollX  = cameraX - (this.mapCol << tileShift);
    // Screen Y of the map's top edge. bottomBound is the screen Y of the bottom tile row drawn,
    // and groundRow is that row's index, so with 16-pixel tiles (tileShift 4), groundRow 20 and
    // bottomBound 320 the map top sits at 320 - 320 = 0.
    cameraY  = bottomBound - (this.groundRow << tileShift);
    if(!confirmActive) { if(!choiceLocked) { if(!knockedBack) { if(!blockedByWall)
    {
      if(!blockedByItem) { if(!actionBusy)
      {
        if(!onPlatform)
        {
          // Snaps the player to stand on playerRow while idle or walking: his top is playerHeight
          // above that row's top edge on screen. Skipped during any jump, fall, climb or action,
          // where Y is moved step by step instead.
          playerY = cameraY + ((playerRow << tileShift) - playerHeight);
        }
      }}
    }}}}

    // Tile under the player
    hitRange = Math.abs(scrollX) + (playerX + kickRangeX);
    // The column is taken from the player's kick point (playerX + kickRangeX) in map pixels. For
    // example with scrollX -40, playerX 30, kickRangeX 12 and tileShift 4, hitRange is 82 and the
    // column is 82 >> 4 = 5.
    playerCol  = hitRange >> tileShift;
    // mapWidthPx holds the map Y of the player's feet, set after each vertical step as |cameraY| +
    // playerY + playerBodyHeight, so this is the row the feet are in. Rows playerRow - 2 and
    // playerRow + 1 are read below, so playerRow must stay within 2 .. mapRows - 2.
    playerRow  = mapWidthPx >> tileShift;

    // Charm tiles (57..66) one or two rows above the feet
    if(helpShown)
    {
      // Tiles 57 to 66 two rows and one row above the feet are checked; the one-row-above tile is
      // read last and wins when both match.
      if(tileMap[playerRow - 2] [playerCol] > 56) { if(tileMap[playerRow - 2] [playerCol] < 67)
      {
        effectIndex  = tileMap[playerRow - 2] [playerCol];
      }}
      if(tileMap[playerRow - 1] [playerCol] > 56) { if(tileMap[playerRow - 1] [playerCol] < 67)
      {
        effectIndex  = tileMap[playerRow - 1] [playerCol];
      }}
      // Only 57 to 64 have a case; 65 and 66 fall through to default and change nothing. Each flag
      // is set once, so a tile found again later does not raise charmFound a second time.
      // effectIndex keeps its last value when no matching tile is found, so its case runs again
      // but does nothing once its flag is set.
      switch(effectIndex)
      {
        case 57:
          if(!effectFlags[0])
          {
            effectCount  = 0;
            effectFlags[0]  = true;
            charmFound  = true;
          }
          break;
        case 58:
          if(!effectFlags[1])
          {
            effectCount  = 1;
            effectFlags[1]  = true;
            charmFound  = true;
          }
          break;
        case 59:
          if(!effectFlags[2])
          {
            effectCount  = 2;
            effectFlags[2]  = true;
            charmFound  = true;
          }
          break;
        case 60:
          if(!effectFlags[3])
          {
            effectCount  = 3;
            effectFlags[3]  = true;
            charmFound  = true;
          }
          break;
        case 61:
          if(!effectFlags[4])
          {
            effectCount  = 4;
            effectFlags[4]  = true;
            charmFound  = true;
          }
          break;
        case 62:
          if(!effectFlags[5])
          {
            effectCount  = 5;
            effectFlags[5]  = true;
            charmFound  = true;
          }
          break;
        case 63:
          if(!effectFlags[6])
          {
            effectCount  = 6;
            effectFlags[6]  = true;
            charmFound  = true;
          }
          break;
        case 64:
          if(!effectFlags[7])
          {
            effectCount  = 7;
            effectFlags[7]  = true;
            charmFound  = true;
          }
          break;
        default:
          break;
      }
    }

    // While on the ladder with nothing else running, a 26 tile below with a 26 tile above marks
    // the climb as blocked; the up and down handlers below read attackBlocked to pick the climb
    // direction.
    if(onLadder) { if(!attackConnected) { if(!attackStarted) { if(!climbing) { if(!downDir)
    {
      if(tileMap[playerRow + 1][playerCol] == 26)
      {
        if(tileMap[playerRow - 1][playerCol] > 25) { if(tileMap[playerRow - 1][playerCol] < 27)
        {
          attackBlocked = true;
        }}
      }
    }}}}}

    // Pick-ups in the tile the player is in
    if(!choiceLocked)
    {
      // Each pick-up tile is cleared to 0 when taken, so it is taken only once and no longer
      // drawn. Every pick-up also starts the rising score popup at the player's position with its
      // own two digit images.
      if(tileMap[playerRow - 1] [playerCol] == enemyTile)
        if(enemyCount < enemyMax)
        {
          tileMap[playerRow - 1] [playerCol] = 0;
          displayScore += enemyHealth;
          // The target counter goes down when one is taken; reaching 0 ends the level further down
          // in this method.
          enemyCount--;
          popupActive  = true;
          bonusTimer  = 0;
          inputX  = playerX;
          inputY  = playerY;
          inputButton  = particleLife;
          inputCode  = particleSpeed;
          popupThreeDigits  = false;
        }
      // Coins are capped at coinMax; at the cap the tile stays in the map and is not collected.
      if(tileMap[playerRow - 1] [playerCol] == bonusTile)
        if(coinCount2 < coinMax)
        {
          tileMap[playerRow - 1] [playerCol] = 0;
          displayScore += bonusScore;
          coinCount2++;
          popupActive  = true;
          bonusTimer  = 0;
          inputX  = playerX;
          inputY  = playerY;
          inputButton  = bonusDx;
          inputCode  = bonusDy;
          popupThreeDigits  = false;
        }
      // The health tile raises lives only below baseLimit, which is also the refill value after a
      // lost extra life.
      if(tileMap[playerRow - 1] [playerCol] == hudAlpha)
        if(lives < baseLimit)
        {
          tileMap[playerRow - 1] [playerCol] = 0;
          displayScore += enemyDamage;
          lives++;
          popupActive  = true;
          bonusTimer  = 0;
          inputX  = playerX;
          inputY  = playerY;
          inputButton  = particleX;
          inputCode  = particleY;
          popupThreeDigits  = false;
        }
    }

    // Start of the hurt bounce
    if(dragActive && !knockedBack && !blockedByWall && !confirmActive && (canUseItem || climbUp || climbDown))
    {
      dragActive = false;
      choiceLocked = true;
      stunned = true;
      blinkFrame = 44;
      deathTimer = 0;
      // bonusPending is set only by the long-fall damage path; in that case the player is already
      // falling, so no upward bounce is started.
      if(!bonusPending)
      {
        hurtRising = true;
        hurtBounce = true;
        hurtCounter = 0;
        hurtFrame = 0;
      }
      // The bounce pushes the player away from the hit: facingRight here means he is moved right,
      // and carryingItem is flipped to match for the sprite frames.
      if(facingRight)
      {
        carryingItem = false;
      }
      else
      {
        carryingItem = true;
      }
      // Display.vibrate can throw on some devices; the exception is swallowed so a frame is never
      // lost to it. deferredFlag postpones the vibration to the landing when the hit came from a
      // long fall.
      if(vibrationEnabled && !deferredFlag)
      {
        try
        {
          BogeeExpedition game = this.game;
          BogeeExpedition.display.vibrate(250);
        }
        catch(Exception e)
        {
        }
      }
    }

    // canUseItem means fully idle: no move, climb, jump, fall, action or hurt in progress. Idle
    // animation, ladder entry and throws all require it.
    if(!blockedByWall && !knockedBack && !confirmActive && !actionBusy && !blockedByItem && !climbUp && !climbDown && !choiceLocked)
    {
      canUseItem = true;
    }
    else
    {
      // Any activity cancels a running idle animation and forces a new random delay once the
      // player is idle again.
      canUseItem = false;
      idleAnimating = false;
      idleLooped = false;
      idleDelaySet = false;
      idlePhase = 1;
    }

    // The up press is consumed here (one-shot) whatever happens next.
    if(upPressed)
    {
      upPressed = false;
      if(canUseItem)
      {
        // Tile 27 under the feet starts a climb up; otherwise, above row 4, the press starts a
        // jump. Rows 4 and below cannot jump, which keeps the jump from leaving the top of the
        // map.
        if(tileMap[playerRow] [playerCol] == 27)
        {
          if(!onLadder)
          {
            if(!attackStarted) { if(!attackConnected)
            {
              attackHigh = true;
              confirmActive = true;
              attackStarted = true;
              climbUp  = false;
              climbDown  = false;
              walking = false;
            }}
          }
        }
        else if(playerRow > 4)
        {
          dying  = true;
          knockedBack  = true;
        }
      }
      // While already on the ladder and blocked, up turns the climb upward and lifts the block.
      if(onLadder)
      { if(attackBlocked)
      { if(!attackStarted) { if(!attackConnected)
      {
        attackHigh = true;
        attackBlocked = false;
      }}}}
    }

    // The down press is consumed here (one-shot). A 25 tile below starts a climb down; otherwise
    // it starts the action animation facing the current direction (frame 5 right, 0 left).
    if(downFlag)
    {
      downFlag = false;
      if(canUseItem)
      {
        if(tileMap[playerRow + 1] [playerCol] == 25)
        {
          if(!onLadder)
          {
            if(!attackStarted) { if(!attackConnected)
            {
              attackHigh = false;
              confirmActive = true;
              attackStarted = true;
              climbUp  = false;
              climbDown  = false;
              walking = false;
            }}
          }
        }
        else if(carryingItem)
        {
          actionBusy  = true;
          accelerationX  = 5;
          animFrame2  = 0;
          climbUp  = false;
          climbDown  = false;
        }
        else
        {
          actionBusy  = true;
          accelerationX  = 0;
          animFrame2  = 0;
          climbUp  = false;
          climbDown  = false;
        }
      }
      if(onLadder)
      { if(attackBlocked)
      { if(!attackStarted) { if(!attackConnected)
      {
        attackHigh = false;
        attackBlocked = false;
      }}}}
    }

    // Any jump, fall, climb or hurt cancels walking so the walk animation and walk starts above
    // cannot run at the same time.
    if(blockedByWall || confirmActive || knockedBack || choiceLocked)
    {
      climbUp  = false;
      climbDown  = false;
    }
    // blockedByWall is the falling state. Side movement is cleared unless the fall is part of a
    // jump, which keeps its sideways drift.
    if(blockedByWall)
    {
      if(!knockedBack)
      {
        dead  = false;
        keyFire  = false;
      }
      // Nothing solid below: keep falling, and a long fall costs health
      if(tileMap[playerRow + 1] [playerCol] <= 14 || tileMap[playerRow + 1] [playerCol] >= 26)
      {
        falling  = true;
        moveStep  = baseSpeed;
        // Each frame of free fall adds to counter; when it reaches itemTimer one health point is
        // lost and the fall is treated as a hit. enraged stops the count from firing again until
        // the hit is over, and lives 0 skips it because the zero-lives path below already starts
        // the hit.
        if(lives > 0) { if(!stunned) { if(!enraged)
        {
          counter++;
          if(counter == itemTimer)
          {
            lives--;
            dragActive  = true;
            bonusPending  = true;
            deferredFlag  = true;
            enraged  = true;
            // brightnessLevel and contrastLevel are only used as the x and y offsets of the star
            // sprite drawn over the player while stunned.
            if(carryingItem)
            {
              facingRight  = false;
              brightnessLevel  = fastSpeed;
              contrastLevel  = baseFrame;
            }
            else
            {
              facingRight  = true;
              brightnessLevel  = rankValue;
              contrastLevel  = baseFrame;
            }
          }
        }}}
      }
      // Landed on solid ground
      if(tileMap[playerRow + 1] [playerCol] > 14) { if(tileMap[playerRow + 1] [playerCol] < 26)
      {
        cameraY  = bottomBound - (this.groundRow << tileShift);
        // Same condition as the vertical scrolling code: true while the world scrolls rather than
        // the player moving on screen, that is near the scroll line (doorY ± baseSpeed) or away
        // from the top and bottom map edges.
        if(playerY + playerFootOffset > doorY - baseSpeed && playerY + playerFootOffset < doorY + baseSpeed || this.groundRow > routeIndex && this.groundRow < mapRows - 1
            || bottomBound > screenHeight - cameraMargin && this.groundRow == mapRows - 1)
        {
          distanceValue  = playerY - (cameraY + ((playerRow << tileShift) - playerHeight));
          // bottomBound never goes below screenHeight - cameraMargin, the value it has when the
          // last map row sits on the screen's bottom edge.
          if(bottomBound + distanceValue >= screenHeight - cameraMargin)
          {
            bottomBound  += distanceValue;
            projectileY  += distanceValue;
          }
          else
          {
            bottomBound  = screenHeight - cameraMargin;
          }
        }
        // Landing dust is shown only above row 35 and only if no dust effect is already running.
        // It starts at tile frame 29 two tiles below the row top.
        if(landingDustPending) { if(playerRow < 35)
        {
          landingDustPending  = false;
          if(!effectActive)
          {
            effectActive  = true;
            effectStart  = true;
            effectFrame  = 29;
            effectX2  = playerX;
            effectY2  = cameraY + (playerRow << tileShift) + (cameraMargin << 1);
          }
        }}
        // All fall, jump and fall-damage state is cleared together; leaving any of these set would
        // keep the player falling or blocked on the next frame.
        falling  = false;
        knockedBack  = false;
        fallCounter  = 0;
        counter  = 0;
        attackConnected  = false;
        blockedByWall  = false;
        landed  = true;
        moveStep  = baseSpeed;
        animSpeed  = idleSpeed;
        // A landing after a long-fall hit starts the stunned death timer and the star sprite, and
        // vibrates then rather than when the hit began.
        if(deferredFlag)
        {
          deathTimer  = 0;
          attacking2  = true;
          this.alertFlag  = true;
          deferredFlag  = false;
          if(vibrationEnabled)
          {
            try
            {
              BogeeExpedition game = this.game;
              BogeeExpedition.display.vibrate(250);
            }
            catch(Exception e)
            {
            }
          }
        }
      }}
    }

    // While locked, the hurt bounce runs first: it rises for hurtDuration frames, then falls until
    // hurtCounter is back to 1, then hands over to normal falling so the landing code can finish
    // it.
    if(choiceLocked)
    {
      if(hurtBounce)
      {
        if(hurtRising)
        {
          rising = true;
          moveStep = baseSpeed;
          hurtCounter++;
          if(hurtCounter == hurtDuration)
          {
            hurtRising = false;
            rising = false;
          }
        }
        else
        {
          falling = true;
          moveStep = baseSpeed;
          hurtCounter--;
          if(hurtCounter == 1)
          {
            blockedByWall = true;
            deferredFlag = true;
            landingDustPending = true;
            hurtBounce = false;
          }
        }
        if(facingRight)
        {
          keyFire = true;
        }
        else
        {
          dead = true;
        }
      }
      else
      {
        // After the bounce, all movement is held while attacking2 counts deathTimer up to
        // deathDuration.
        keyFire = false;
        dead = false;
        this.cloudDriftRight = false;
        cloudDriftLeft = false;
        if(attacking2)
        {
          deathTimer++;
          if(deathTimer == deathDuration)
          {
            // Running out of health (not time) costs one extra life; when one is left, health is
            // refilled to baseLimit. At 0 extra lives the game goes to state 13 through
            // stateChange, music is stopped and the level loop is told to end.
            if(!timeRunningOut && lives == 0)
            {
              extraLives--;
              if(extraLives > 0)
              {
                lives = baseLimit;
              }
            }
            // Resuming sets blinkTimer so the player blinks for blinkDuration frames after coming
            // back.
            if(extraLives > 0)
            {
              attacking2 = false;
              this.alertFlag = false;
              choiceLocked = false;
              landed = true;
              canUseItem = true;
              enraged = false;
              blinking = true;
              blinkTimer = blinkDuration;
            }
            else
            {
              stateChange = 1;
              nextState = 13;
              if(musicEnabled)
              {
                try
                {
                  musicPlayer.stop();
                }
                catch(Exception e)
                {
                }
              }
              frameCounter = 0;
              levelRunning = false;
            }
          }
        }
      }
    }

    // A jump rises for jumpHeight frames with fallCounter counting up, then falls with it counting
    // down; it ends at -jumpHeight if no ground stops it first. Landing resets fallCounter to 0.
    if(knockedBack)
    {
      if(dying)
      {
        rising = true;
        moveStep = baseSpeed;
        animSpeed = idleSpeed;
        fallCounter++;
        if(fallCounter == jumpHeight)
        {
          jumpHeld = false;
          dying = false;
          rising = false;
        }
      }
      else
      {
        blockedByWall = true;
        landingDustPending = true;
        fallCounter--;
        if(fallCounter == -jumpHeight)
        {
          knockedBack = false;
          dead = false;
          keyFire = false;
          fallCounter = 0;
        }
      }
      // The jump keeps moving in the facing direction: right when carryingItem, else left.
      if(carryingItem)
      {
        keyFire = true;
      }
      else
      {
        dead = true;
      }
    }

    // Climbing runs at a fixed 4 pixels per frame. Going up ends when tile 25 is under the feet
    // (the climb-out animation then runs); going down ends when tile 27 is below, and the player
    // then falls onto it.
    if(confirmActive)
    {
      if(attackHigh)
      {
        if(onLadder)
        {
          if(!attackBlocked)
          {
            rising = true;
          }
          else
          {
            rising = false;
          }
          moveStep = 4;
          if(tileMap[playerRow][playerCol] == 25)
          {
            attackConnected = true;
          }
        }
      }
      else if(onLadder || attackStarted)
      {
        if(!attackBlocked)
        {
          falling = true;
        }
        else
        {
          falling = false;
        }
        moveStep = 4;
        if(tileMap[playerRow + 1][playerCol] == 27)
        {
          onLadder = false;
          blockedByWall = true;
          attackStarted = false;
          confirmActive = false;
        }
      }
    }

    // Walking off an edge: if the tile below the feet is not solid (15 to 25) and no platform
    // carries the player, the fall starts at once.
    if(climbUp)
    {
      walking = true;
      keyFire = true;
      if(!onPlatform && (tileMap[playerRow + 1][playerCol] <= 14 || tileMap[playerRow + 1][playerCol] >= 26))
      {
        blockedByWall = true;
        landingDustPending = true;
      }
    }
    if(!climbUp && !knockedBack)
    {
      cloudDriftLeft = false;
    }
    if(climbDown)
    {
      dead = true;
      walking = true;
      if(!onPlatform && (tileMap[playerRow + 1][playerCol] <= 14 || tileMap[playerRow + 1][playerCol] >= 26))
      {
        blockedByWall = true;
        landingDustPending = true;
      }
    }

    // Moving down: scroll the world up, or move the player once the map edge is reached
    if(falling)
    {
      if(!knockedBack)
      {
        this.cloudDriftRight = false;
        cloudDriftLeft = false;
      }
      // bottomLimit is the lowest screen Y the player may reach; past it the fall stops.
      if(playerY < bottomLimit)
      {
        if(playerY + playerFootOffset > doorY - baseSpeed && playerY + playerFootOffset < doorY + baseSpeed || this.groundRow > routeIndex && this.groundRow < mapRows - 1
            || bottomBound > screenHeight - cameraMargin && this.groundRow == mapRows - 1)
        {
          playerMovesY = false;
        }
        // The first half of this condition can never be true since it needs a value both below
        // doorY - baseSpeed and above doorY + baseSpeed; only the bottom-edge case turns on player
        // movement here.
        if(playerY + playerFootOffset < doorY - baseSpeed && playerY + playerFootOffset > doorY + baseSpeed || bottomBound == screenHeight - cameraMargin && this.groundRow == mapRows - 1)
        {
          playerMovesY = true;
        }
        if(!playerMovesY)
        {
          // bottomBound moves up by moveStep; once it passes above screenHeight one more row is
          // brought in (groundRow++) and bottomBound jumps back by one tile. For example with
          // screenHeight 320, tiles of 16 and moveStep 4: 322 becomes 318, so the row changes and
          // bottomBound becomes 336 - 4 = 332. groundRow stops at mapRows - 1.
          if(this.groundRow < mapRows - 1)
          {
            bottomBound -= moveStep;
            if(bottomBound < screenHeight)
            {
              this.groundRow++;
              bottomBound = screenHeight + cameraMargin;
              bottomBound -= moveStep;
            }
          }
          else if(bottomBound > screenHeight - cameraMargin)
          {
            bottomBound -= moveStep;
          }
          else
          {
            bottomBound = screenHeight - cameraMargin;
          }
          // Every world object is shifted by the same step so they stay fixed to the map; an
          // object left out here would drift against the tiles. The hazard arrays are shifted only
          // in world 3 and the column and boss arrays only in world 1, matching where they are
          // drawn.
          cameraY -= moveStep;
          actorY[0] -= moveStep;
          actorY[1] -= moveStep;
          actorY[2] -= moveStep;
          actorY[3] -= moveStep;
          actorY[4] -= moveStep;
          actorY[5] -= moveStep;
          actorY[6] -= moveStep;
          actorY[7] -= moveStep;
          actorY[8] -= moveStep;
          actorY[9] -= moveStep;
          actorY[10] -= moveStep;
          actorY[11] -= moveStep;
          actorY[12] -= moveStep;
          actorY[13] -= moveStep;
          actorY[14] -= moveStep;
          flyerY[0] -= moveStep;
          flyerY[1] -= moveStep;
          flyerY[2] -= moveStep;
          flyerY[3] -= moveStep;
          flyerY[4] -= moveStep;
          flyerY[5] -= moveStep;
          flyerY[6] -= moveStep;
          flyerY[7] -= moveStep;
          flyerY[8] -= moveStep;
          flyerY[9] -= moveStep;
          flyerY[10] -= moveStep;
          flyerY[11] -= moveStep;
          flyerY[12] -= moveStep;
          flyerY[13] -= moveStep;
          flyerY[14] -= moveStep;
          if(worldIndex == 3)
          {
            hazardY[0] -= moveStep;
            hazardY[1] -= moveStep;
            hazardY[2] -= moveStep;
            hazardY[3] -= moveStep;
            hazardY[4] -= moveStep;
            hazardY[5] -= moveStep;
            hazardY[6] -= moveStep;
            hazardY[7] -= moveStep;
            hazardY[8] -= moveStep;
            hazardY[9] -= moveStep;
            hazardY[10] -= moveStep;
            hazardY[11] -= moveStep;
            hazardY[12] -= moveStep;
            hazardY[13] -= moveStep;
            hazardY[14] -= moveStep;
          }
          platformY[0] -= moveStep;
          platformY[1] -= moveStep;
          platformY[2] -= moveStep;
          platformY[3] -= moveStep;
          platformY[4] -= moveStep;
          platformY[5] -= moveStep;
          platformY[6] -= moveStep;
          platformY[7] -= moveStep;
          platformY[8] -= moveStep;
          platformY[9] -= moveStep;
          platformY[10] -= moveStep;
          platformY[11] -= moveStep;
          platformY[12] -= moveStep;
          platformY[13] -= moveStep;
          platformY[14] -= moveStep;
          if(worldIndex == 1)
          {
            columnY[0] -= moveStep;
            columnY[1] -= moveStep;
            columnY[2] -= moveStep;
            columnY[3] -= moveStep;
            columnY[4] -= moveStep;
            columnY[5] -= moveStep;
            columnY[6] -= moveStep;
            columnY[7] -= moveStep;
            columnY[8] -= moveStep;
            columnY[9] -= moveStep;
            columnY[10] -= moveStep;
            columnY[11] -= moveStep;
            columnY[12] -= moveStep;
            columnY[13] -= moveStep;
            columnY[14] -= moveStep;
          }
          projectileY -= moveStep;
          goalY -= moveStep;
          itemY -= moveStep;
          if(worldIndex == 1)
          {
            bossY[0] -= moveStep;
            bossY[1] -= moveStep;
            bossY[2] -= moveStep;
          }
        }
        if(playerMovesY)
        {
          playerY += moveStep;
        }
        // Updates the feet's map Y, which sets playerRow on the next frame.
        mapWidthPx = Math.abs(cameraY) + (playerY + playerBodyHeight);
      }
      else
      {
        // Reaching bottomLimit stops the fall.
        falling = false;
      }
    }

    // Moving up
    if(rising)
    {
      // Mirror of the downward case: the view can rise until groundRow equals routeIndex, the
      // lowest value for which the drawn rows groundRow - routeIndex .. groundRow still start at
      // map row 0.
      if(!knockedBack)
      {
        this.cloudDriftRight = false;
        cloudDriftLeft = false;
      }
      if(playerY > cameraMargin)
      {
        if(playerY + playerFootOffset > doorY - baseSpeed && playerY + playerFootOffset < doorY + baseSpeed || this.groundRow > routeIndex && this.groundRow < mapRows - 1
            || this.groundRow == routeIndex && bottomBound < screenHeight + (cameraMargin << 1))
        {
          playerMovesY = false;
        }
        // As in the falling case, only the top-edge part of this condition can turn on player
        // movement.
        if(playerY + playerFootOffset < doorY - baseSpeed && playerY + playerFootOffset > doorY + baseSpeed || this.groundRow == routeIndex && bottomBound == screenHeight + (cameraMargin << 1))
        {
          playerMovesY = true;
        }
        if(!playerMovesY)
        {
          // With groundRow above routeIndex, bottomBound moves down; once it passes screenHeight +
          // cameraMargin one row leaves the view (groundRow--) and bottomBound jumps back by one
          // tile.
          if(this.groundRow > routeIndex)
          {
            bottomBound += moveStep;
            if(bottomBound > screenHeight + cameraMargin)
            {
              this.groundRow--;
              bottomBound = screenHeight;
              bottomBound += moveStep;
            }
          }
          else if(bottomBound < screenHeight + (cameraMargin << 1))
          {
            bottomBound += moveStep;
          }
          else
          {
            bottomBound = screenHeight + (cameraMargin << 1);
          }
          cameraY += moveStep;
          actorY[0] += moveStep;
          actorY[1] += moveStep;
          actorY[2] += moveStep;
          actorY[3] += moveStep;
          actorY[4] += moveStep;
          actorY[5] += moveStep;
          actorY[6] += moveStep;
          actorY[7] += moveStep;
          actorY[8] += moveStep;
          actorY[9] += moveStep;
          actorY[10] += moveStep;
          actorY[11] += moveStep;
          actorY[12] += moveStep;
          actorY[13] += moveStep;
          actorY[14] += moveStep;
          flyerY[0] += moveStep;
          flyerY[1] += moveStep;
          flyerY[2] += moveStep;
          flyerY[3] += moveStep;
          flyerY[4] += moveStep;
          flyerY[5] += moveStep;
          flyerY[6] += moveStep;
          flyerY[7] += moveStep;
          flyerY[8] += moveStep;
          flyerY[9] += moveStep;
          flyerY[10] += moveStep;
          flyerY[11] += moveStep;
          flyerY[12] += moveStep;
          flyerY[13] += moveStep;
          flyerY[14] += moveStep;
          if(worldIndex == 3)
          {
            hazardY[0] += moveStep;
            hazardY[1] += moveStep;
            hazardY[2] += moveStep;
            hazardY[3] += moveStep;
            hazardY[4] += moveStep;
            hazardY[5] += moveStep;
            hazardY[6] += moveStep;
            hazardY[7] += moveStep;
            hazardY[8] += moveStep;
            hazardY[9] += moveStep;
            hazardY[10] += moveStep;
            hazardY[11] += moveStep;
            hazardY[12] += moveStep;
            hazardY[13] += moveStep;
            hazardY[14] += moveStep;
          }
          platformY[0] += moveStep;
          platformY[1] += moveStep;
          platformY[2] += moveStep;
          platformY[3] += moveStep;
          platformY[4] += moveStep;
          platformY[5] += moveStep;
          platformY[6] += moveStep;
          platformY[7] += moveStep;
          platformY[8] += moveStep;
          platformY[9] += moveStep;
          platformY[10] += moveStep;
          platformY[11] += moveStep;
          platformY[12] += moveStep;
          platformY[13] += moveStep;
          platformY[14] += moveStep;
          if(worldIndex == 1)
          {
            columnY[0] += moveStep;
            columnY[1] += moveStep;
            columnY[2] += moveStep;
            columnY[3] += moveStep;
            columnY[4] += moveStep;
            columnY[5] += moveStep;
            columnY[6] += moveStep;
            columnY[7] += moveStep;
            columnY[8] += moveStep;
            columnY[9] += moveStep;
            columnY[10] += moveStep;
            columnY[11] += moveStep;
            columnY[12] += moveStep;
            columnY[13] += moveStep;
            columnY[14] += moveStep;
          }
          projectileY += moveStep;
          goalY += moveStep;
          itemY += moveStep;
          if(worldIndex == 1)
          {
            bossY[0] += moveStep;
            bossY[1] += moveStep;
            bossY[2] += moveStep;
          }
        }
        if(playerMovesY)
        {
          playerY -= moveStep;
        }
        mapWidthPx = Math.abs(cameraY) + (playerY + playerBodyHeight);
      }
      else
      {
        rising = false;
        blockedByWall = true;
      }
    }

    // Moving left
    if(dead || scrollLeftForced)
    {
      if(playerX + kickRangeX > leftLimit)
      {
        if(playerX + kickRangeX > scrollCenterX - animSpeed && playerX + kickRangeX < scrollCenterX + animSpeed)
        {
          this.cloudDriftRight = true;
          cloudDriftLeft = false;
          // mapCol is the rightmost drawn column and the draw loop goes down to mapCol -
          // visibleCols, so mapCol must never go below visibleCols; cameraX wraps by one tile each
          // time the column changes.
          if(this.mapCol > visibleCols)
          {
            cameraX += animSpeed;
            playerMovesX = false;
            if(cameraX > screenWidth + cameraMargin)
            {
              this.mapCol--;
              cameraX = screenWidth;
              cameraX += animSpeed;
            }
          }
          else if(cameraX < screenWidth + (cameraMargin << 1))
          {
            cameraX += animSpeed;
            playerMovesX = false;
          }
          else
          {
            cameraX = screenWidth + (cameraMargin << 1);
            playerMovesX = true;
          }
        }
        else
        {
          this.cloudDriftRight = false;
        }
        // Exactly one of player and world moves per frame, so the kick point keeps the same map X
        // both ways. The dust effect is shifted horizontally here, though no vertical scroll moves
        // it.
        if(playerMovesX)
        {
          playerX -= animSpeed;
        }
        else
        {
          actorX[0] += animSpeed;
          actorX[1] += animSpeed;
          actorX[2] += animSpeed;
          actorX[3] += animSpeed;
          actorX[4] += animSpeed;
          actorX[5] += animSpeed;
          actorX[6] += animSpeed;
          actorX[7] += animSpeed;
          actorX[8] += animSpeed;
          actorX[9] += animSpeed;
          actorX[10] += animSpeed;
          actorX[11] += animSpeed;
          actorX[12] += animSpeed;
          actorX[13] += animSpeed;
          actorX[14] += animSpeed;
          flyerX[0] += animSpeed;
          flyerX[1] += animSpeed;
          flyerX[2] += animSpeed;
          flyerX[3] += animSpeed;
          flyerX[4] += animSpeed;
          flyerX[5] += animSpeed;
          flyerX[6] += animSpeed;
          flyerX[7] += animSpeed;
          flyerX[8] += animSpeed;
          flyerX[9] += animSpeed;
          flyerX[10] += animSpeed;
          flyerX[11] += animSpeed;
          flyerX[12] += animSpeed;
          flyerX[13] += animSpeed;
          flyerX[14] += animSpeed;
          if(worldIndex == 3)
          {
            hazardX[0] += animSpeed;
            hazardX[1] += animSpeed;
            hazardX[2] += animSpeed;
            hazardX[3] += animSpeed;
            hazardX[4] += animSpeed;
            hazardX[5] += animSpeed;
            hazardX[6] += animSpeed;
            hazardX[7] += animSpeed;
            hazardX[8] += animSpeed;
            hazardX[9] += animSpeed;
            hazardX[10] += animSpeed;
            hazardX[11] += animSpeed;
            hazardX[12] += animSpeed;
            hazardX[13] += animSpeed;
            hazardX[14] += animSpeed;
          }
          platformX[0] += animSpeed;
          platformX[1] += animSpeed;
          platformX[2] += animSpeed;
          platformX[3] += animSpeed;
          platformX[4] += animSpeed;
          platformX[5] += animSpeed;
          platformX[6] += animSpeed;
          platformX[7] += animSpeed;
          platformX[8] += animSpeed;
          platformX[9] += animSpeed;
          platformX[10] += animSpeed;
          platformX[11] += animSpeed;
          platformX[12] += animSpeed;
          platformX[13] += animSpeed;
          platformX[14] += animSpeed;
          effectX2 += animSpeed;
          projectileX += animSpeed;
          goalX += animSpeed;
          itemX += animSpeed;
          if(worldIndex == 1)
          {
            bossX[0] += animSpeed;
            bossX[1] += animSpeed;
            bossX[2] += animSpeed;
          }
        }
      }
      else
      {
        dead = false;
        walking = false;
        climbDown = false;
        if(!blockedByWall && !knockedBack)
        {
          landed = true;
        }
      }
    }

    // Moving right
    if(keyFire || scrollRightForced)
    {
      if(playerX + kickRangeX < rightLimit)
      {
        if(playerX + kickRangeX > scrollCenterX - animSpeed && playerX + kickRangeX < scrollCenterX + animSpeed)
        {
          this.cloudDriftRight = false;
          cloudDriftLeft = true;
          if(this.mapCol < mapCols - 1)
          {
            cameraX -= animSpeed;
            playerMovesX = false;
            if(cameraX < screenWidth)
            {
              this.mapCol++;
              cameraX = screenWidth + cameraMargin;
              cameraX -= animSpeed;
            }
          }
          else if(cameraX > screenWidth - cameraMargin)
          {
            cameraX -= animSpeed;
            playerMovesX = false;
          }
          else
          {
            cameraX = screenWidth - cameraMargin;
            playerMovesX = true;
          }
        }
        else
        {
          cloudDriftLeft = false;
        }
        if(playerMovesX)
        {
          playerX += animSpeed;
        }
        else
        {
          actorX[0] -= animSpeed;
          actorX[1] -= animSpeed;
          actorX[2] -= animSpeed;
          actorX[3] -= animSpeed;
          actorX[4] -= animSpeed;
          actorX[5] -= animSpeed;
          actorX[6] -= animSpeed;
          actorX[7] -= animSpeed;
          actorX[8] -= animSpeed;
          actorX[9] -= animSpeed;
          actorX[10] -= animSpeed;
          actorX[11] -= animSpeed;
          actorX[12] -= animSpeed;
          actorX[13] -= animSpeed;
          actorX[14] -= animSpeed;
          flyerX[0] -= animSpeed;
          flyerX[1] -= animSpeed;
          flyerX[2] -= animSpeed;
          flyerX[3] -= animSpeed;
          flyerX[4] -= animSpeed;
          flyerX[5] -= animSpeed;
          flyerX[6] -= animSpeed;
          flyerX[7] -= animSpeed;
          flyerX[8] -= animSpeed;
          flyerX[9] -= animSpeed;
          flyerX[10] -= animSpeed;
          flyerX[11] -= animSpeed;
          flyerX[12] -= animSpeed;
          flyerX[13] -= animSpeed;
          flyerX[14] -= animSpeed;
          if(worldIndex == 3)
          {
            hazardX[0] -= animSpeed;
            hazardX[1] -= animSpeed;
            hazardX[2] -= animSpeed;
            hazardX[3] -= animSpeed;
            hazardX[4] -= animSpeed;
            hazardX[5] -= animSpeed;
            hazardX[6] -= animSpeed;
            hazardX[7] -= animSpeed;
            hazardX[8] -= animSpeed;
            hazardX[9] -= animSpeed;
            hazardX[10] -= animSpeed;
            hazardX[11] -= animSpeed;
            hazardX[12] -= animSpeed;
            hazardX[13] -= animSpeed;
            hazardX[14] -= animSpeed;
          }
          platformX[0] -= animSpeed;
          platformX[1] -= animSpeed;
          platformX[2] -= animSpeed;
          platformX[3] -= animSpeed;
          platformX[4] -= animSpeed;
          platformX[5] -= animSpeed;
          platformX[6] -= animSpeed;
          platformX[7] -= animSpeed;
          platformX[8] -= animSpeed;
          platformX[9] -= animSpeed;
          platformX[10] -= animSpeed;
          platformX[11] -= animSpeed;
          platformX[12] -= animSpeed;
          platformX[13] -= animSpeed;
          platformX[14] -= animSpeed;
          effectX2 -= animSpeed;
          projectileX -= animSpeed;
          goalX -= animSpeed;
          itemX -= animSpeed;
          if(worldIndex == 1)
          {
            bossX[0] -= animSpeed;
            bossX[1] -= animSpeed;
            bossX[2] -= animSpeed;
          }
        }
      }
      else
      {
        keyFire = false;
        walking = false;
        climbUp = false;
        if(!blockedByWall && !knockedBack)
        {
          landed = true;
        }
      }
    }

    // No horizontal motion this frame, so the clouds stop drifting.
    if(canUseItem && !onPlatform && !keyFire && !dead)
    {
      this.cloudDriftRight = false;
      cloudDriftLeft = false;
    }
    // At zero health a hit is raised every frame until enraged is set, with no fall-damage flag,
    // so the normal bounce runs.
    if(lives == 0 && !enraged)
    {
      dragActive = true;
      bonusPending = false;
      if(carryingItem)
      {
        facingRight = false;
        brightnessLevel = fastSpeed;
        contrastLevel = baseFrame;
      }
      else
      {
        facingRight = true;
        brightnessLevel = rankValue;
        contrastLevel = baseFrame;
      }
    }
    // The action animation ends once its closing step has restored a standing frame (0 or 5).
    if(blockedByItem && (accelerationX == 0 || accelerationX == 5))
    {
      blockedByItem = false;
      actionBusy = false;
    }
    // landed restores the standing frame for the current facing once, and resets the walk step.
    if(landed)
    {
      landed = false;
      if(carryingItem)
      {
        accelerationX = 5;
        animFrame2 = 0;
      }
      else
      {
        accelerationX = 0;
        animFrame2 = 0;
      }
    }
    // Star sprite cycles 41, 42, 43 each frame while stunned.
    if(this.alertFlag)
    {
      switch(starFrame)
      {
        case 41:
          starFrame = 42;
          break;
        case 42:
          starFrame = 43;
          break;
        case 43:
          starFrame = 41;
          break;
        default:
          break;
      }
    }
    // While hurt, sprite frames override the ones above: 35 to 38 alternate during the bounce
    // rise, 22 or 24 otherwise, and 39 or 40 while the death timer runs.
    if(choiceLocked && !knockedBack && !blockedByWall)
    {
      if(hurtBounce)
      {
        if(hurtRising)
        {
          if(facingRight)
          {
            switch(hurtFrame)
            {
              case 0:
                accelerationX = 37;
                hurtFrame = 1;
                break;
              case 1:
                accelerationX = 38;
                hurtFrame = 0;
                break;
              default:
                break;
            }
          }
          else
          {
            switch(hurtFrame)
            {
              case 0:
                accelerationX = 35;
                hurtFrame = 1;
                break;
              case 1:
                accelerationX = 36;
                hurtFrame = 0;
                break;
              default:
                break;
            }
          }
        }
      }
      else if(!blockedByWall)
      {
        if(facingRight)
        {
          accelerationX = 24;
        }
        else
        {
          accelerationX = 22;
        }
      }
      if(attacking2)
      {
        if(facingRight)
        {
          accelerationX = 40;
        }
        else
        {
          accelerationX = 39;
        }
      }
    }

    // Sprite animation, advanced every other frame
    if(animTick == 0)
    {
      animTick = 2;
      if(carryingItem)
      {
        if(walking && climbUp)
        {
          // Walk cycle right: 5, 6, 5, 7, back to 5, with animFrame2 as the step counter so frame
          // 5 is told apart on the way out and back. The left cycle uses 0, 1, 0, 2 the same way.
          if(accelerationX == 5 && animFrame2 == 0)
          {
            accelerationX = 6;
            animFrame2++;
          }
          else if(accelerationX == 6 && animFrame2 == 1)
          {
            accelerationX = 5;
            animFrame2++;
          }
          else if(accelerationX == 5 && animFrame2 == 2)
          {
            accelerationX = 7;
            animFrame2++;
          }
          else if(accelerationX == 7 && animFrame2 == 3)
          {
            accelerationX = 5;
            animFrame2 = 0;
          }
        }
        // Action right steps 5, 8, 9 and, once blockedByItem is set, back 9, 8, 5; the left side
        // uses 0, 3, 4.
        if(actionBusy)
        {
          if(!blockedByItem)
          {
            switch(accelerationX)
            {
              case 5:
                accelerationX = 8;
                break;
              case 8:
                accelerationX = 9;
                break;
              default:
                break;
            }
          }
          else
          {
            switch(accelerationX)
            {
              case 8:
                accelerationX = 5;
                animFrame2 = 0;
                blockedByItem = false;
                actionBusy = false;
                break;
              case 9:
                accelerationX = 8;
                break;
              default:
                break;
            }
          }
        }
      }
      else
      {
        if(walking && climbDown)
        {
          if(accelerationX == 0 && animFrame2 == 0)
          {
            accelerationX = 1;
            animFrame2++;
          }
          else if(accelerationX == 1 && animFrame2 == 1)
          {
            accelerationX = 0;
            animFrame2++;
          }
          else if(accelerationX == 0 && animFrame2 == 2)
          {
            accelerationX = 2;
            animFrame2++;
          }
          else if(accelerationX == 2 && animFrame2 == 3)
          {
            accelerationX = 0;
            animFrame2 = 0;
          }
        }
        if(actionBusy && !blockedByItem)
        {
          switch(accelerationX)
          {
            case 0:
              accelerationX = 3;
              break;
            case 3:
              accelerationX = 4;
              break;
            default:
              break;
          }
        }
        if(actionBusy && blockedByItem)
        {
          switch(accelerationX)
          {
            case 3:
              accelerationX = 0;
              animFrame2 = 0;
              blockedByItem = false;
              actionBusy = false;
              break;
            case 4:
              accelerationX = 3;
              break;
            default:
              break;
          }
        }
      }
      // Jump sprite 22 left or 24 right, then 23 or 25 while falling; the fall frame is set later
      // and wins.
      if(knockedBack && !blockedByWall)
      {
        if(!carryingItem)
        {
          accelerationX = 22;
        }
        else
        {
          accelerationX = 24;
        }
      }
      if(confirmActive)
      {
        // Climb up: the first animation tick moves onto the ladder, then frames 26 to 29 loop
        // while moving. On the exit tile, frames 30 to 32 play and the climb ends in a fall so the
        // landing code places the player on the row.
        if(attackHigh)
        {
          if(attackStarted)
          {
            attackStarted = false;
            onLadder = true;
          }
          if(accelerationX < 26)
          {
            accelerationX = 26;
          }
          if(onLadder && !attackBlocked)
          {
            switch(accelerationX)
            {
              case 26:
                accelerationX = 27;
                break;
              case 27:
                accelerationX = 28;
                break;
              case 28:
                accelerationX = 29;
                break;
              case 29:
                accelerationX = 26;
                break;
              default:
                break;
            }
          }
          if(attackConnected)
          {
            if(accelerationX < 30)
            {
              accelerationX = 30;
            }
            switch(accelerationX)
            {
              case 30:
                accelerationX = 31;
                break;
              case 31:
                accelerationX = 32;
                break;
              case 32:
                rising = false;
                onLadder = false;
                attackStarted = false;
                confirmActive = false;
                blockedByWall = true;
                break;
              default:
                break;
            }
          }
        }
        else
        {
          // Climb down plays the exit frames backwards: 33 or 34, 32, 31, 30, then onto the ladder
          // at 26, and loops 26 to 29.
          if(attackStarted)
          {
            if(accelerationX < 30)
            {
              if(!carryingItem)
              {
                accelerationX = 33;
              }
              else
              {
                accelerationX = 34;
              }
            }
            switch(accelerationX)
            {
              case 30:
                accelerationX = 26;
                attackStarted = false;
                onLadder = true;
                break;
              case 31:
                accelerationX = 30;
                break;
              case 32:
                accelerationX = 31;
                break;
              case 33:
                accelerationX = 32;
                break;
              case 34:
                accelerationX = 32;
                break;
              default:
                break;
            }
          }
          if(onLadder && !attackBlocked)
          {
            switch(accelerationX)
            {
              case 26:
                accelerationX = 27;
                break;
              case 27:
                accelerationX = 28;
                break;
              case 28:
                accelerationX = 29;
                break;
              case 29:
                accelerationX = 26;
                break;
              default:
                break;
            }
          }
        }
      }
      if(blockedByWall && !attackConnected || knockedBack && !dying)
      {
        if(!carryingItem)
        {
          accelerationX = 23;
        }
        else
        {
          accelerationX = 25;
        }
      }
      // Dust takes one animation tick at frame 29, then frames 30 to 32, moving down by the three
      // dustRise amounts, then ends.
      if(effectActive)
      {
        if(effectStart)
        {
          effectStart = false;
        }
        else
        {
          switch(effectFrame)
          {
            case 29:
              effectFrame = 30;
              effectY2 += dustRiseFirst;
              break;
            case 30:
              effectFrame = 31;
              effectY2 += dustRiseSecond;
              break;
            case 31:
              effectFrame = 32;
              effectY2 += dustRiseThird;
              break;
            case 32:
              effectActive = false;
              break;
            default:
              break;
          }
        }
      }
      // Idle animation after a random delay of 10..29 ticks
      if(canUseItem)
      {
        if(!idleDelaySet)
        {
          // Math.abs(nextInt() % 20) is 0 to 19, so the delay is 10 to 29 animation ticks (20 to
          // 58 frames).
          idleDelay = Math.abs(random.nextInt() % 20) + 10;
          idleDelaySet = true;
        }
        if(!idleAnimating)
        {
          idleTimer++;
          if(idleTimer == idleDelay)
          {
            idleAnimating = true;
            idleTimer = 0;
            idlePhase = 0;
          }
        }
        else if(carryingItem)
        {
          if(idlePhase == 0)
          {
            // The test is always true, so the first idle tick jumps straight to frame 16 (right)
            // or 11 (left).
            if(!idleStarted && (accelerationX != 5 || accelerationX != 17))
            {
              idleStarted = true;
              accelerationX = 16;
            }
            // Idle right: 16, 17, 18, then 19 to 21 once and back to 18; on the second visit to 18
            // the animation ends and a new delay is drawn. The left side uses 10 to 15 with 12 as
            // the turning frame.
            switch(accelerationX)
            {
              case 5:
                accelerationX = 16;
                break;
              case 16:
                accelerationX = 17;
                break;
              case 17:
                accelerationX = 18;
                break;
              case 18:
                if(!idleLooped)
                {
                  accelerationX = 19;
                  break;
                }
                accelerationX = 5;
                idleAnimating = false;
                idleLooped = false;
                canUseItem = false;
                idleDelaySet = false;
                idleStarted = false;
                idleTimer = 0;
                idlePhase = 1;
                break;
              case 19:
                accelerationX = 20;
                break;
              case 20:
                accelerationX = 21;
                break;
              case 21:
                accelerationX = 18;
                idleLooped = true;
                break;
              default:
                break;
            }
          }
        }
        else if(idlePhase == 0)
        {
          if(!idleStarted && (accelerationX != 0 || accelerationX != 11))
          {
            idleStarted = true;
            accelerationX = 11;
          }
          switch(accelerationX)
          {
            case 0:
              accelerationX = 10;
              break;
            case 10:
              accelerationX = 11;
              break;
            case 11:
              accelerationX = 12;
              break;
            case 12:
              if(!idleLooped)
              {
                accelerationX = 13;
                break;
              }
              accelerationX = 0;
              idleAnimating = false;
              idleLooped = false;
              canUseItem = false;
              idleDelaySet = false;
              idleStarted = false;
              idleTimer = 0;
              idlePhase = 1;
              break;
            case 13:
              accelerationX = 14;
              break;
            case 14:
              accelerationX = 15;
              break;
            case 15:
              accelerationX = 12;
              idleLooped = true;
              break;
            default:
              break;
          }
        }
        // Before the idle animation starts (idlePhase 1) the standing sprite breathes between
        // frames 16 and 17, or 10 and 11.
        if(idlePhase != 0)
        {
          if(carryingItem)
          {
            switch(accelerationX)
            {
              case 5:
                accelerationX = 16;
                break;
              case 16:
                accelerationX = 17;
                break;
              case 17:
                accelerationX = 16;
                break;
              default:
                break;
            }
          }
          else
          {
            switch(accelerationX)
            {
              case 0:
                accelerationX = 10;
                break;
              case 10:
                accelerationX = 11;
                break;
              case 11:
                accelerationX = 10;
                break;
              default:
                break;
            }
          }
        }
      }
      // Target and health sprites share a 4-frame cycle; coins use 8 frames.
      switch(enemyFrame)
      {
        case 0:
          enemyFrame = 1;
          healthItemFrame = 1;
          break;
        case 1:
          enemyFrame = 2;
          healthItemFrame = 2;
          break;
        case 2:
          enemyFrame = 3;
          healthItemFrame = 3;
          break;
        case 3:
          enemyFrame = 0;
          healthItemFrame = 0;
          break;
        default:
          break;
      }
      switch(bonusFrame)
      {
        case 0:
          bonusFrame = 1;
          break;
        case 1:
          bonusFrame = 2;
          break;
        case 2:
          bonusFrame = 3;
          break;
        case 3:
          bonusFrame = 4;
          break;
        case 4:
          bonusFrame = 5;
          break;
        case 5:
          bonusFrame = 6;
          break;
        case 6:
          bonusFrame = 7;
          break;
        case 7:
          bonusFrame = 0;
          break;
        default:
          break;
      }
    }
    // When time runs low the timer icon cycles 14, 13, 14, 15 each frame.
    if(timeRunningOut)
    {
      switch(timerIconStep)
      {
        case 0:
          timerIconFrame = 14;
          timerIconStep = 1;
          break;
        case 1:
          timerIconFrame = 13;
          timerIconStep = 2;
          break;
        case 2:
          timerIconFrame = 14;
          timerIconStep = 3;
          break;
        case 3:
          timerIconFrame = 15;
          timerIconStep = 0;
          break;
        default:
          break;
      }
    }

    // Cloud parallax
    if(cloudDriftLeft)
    {
      cloudX -= animSpeed + 1;
      if(cloudX < cloudMinX)
      {
        cloudX = cloudMaxX;
      }
    }
    if(this.cloudDriftRight)
    {
      cloudX += animSpeed + 1;
      if(cloudX > cloudMaxX)
      {
        cloudX = cloudMinX;
      }
    }
    // Vertically the clouds follow only upward scrolling, up to cloudMaxY, and slide back toward
    // cloudMinY once the view reaches the map bottom.
    if(rising && !playerMovesY && cloudY < cloudMaxY)
    {
      cloudY += moveStep;
    }
    if(cameraY + (mapHeightPx - cameraMargin) == screenHeight && cloudY - cloudYSpan > screenHeight)
    {
      cloudY -= moveStep;
      if(cloudY - cloudYSpan < screenHeight)
      {
        cloudY = cloudMinY + cloudYSpan;
      }
    }
    if(cameraY + mapHeightPx == screenHeight && cloudY > cloudMinY)
    {
      cloudY -= moveStep;
      if(cloudY < cloudMinY)
      {
        cloudY = cloudMinY;
      }
    }

    g.drawImage(backgroundImage, 0, 0, 20);
    if(worldIndex < 3)
    {
      drawDecoration(g, 0);
      drawDecoration(g, 1);
      drawDecoration(g, 2);
      drawDecoration(g, 3);
      drawDecoration(g, 4);
      drawDecoration(g, 5);
      drawDecoration(g, 6);
      drawDecoration(g, 7);
      drawDecoration(g, 8);
      drawDecoration(g, 9);
      drawDecoration(g, 10);
      drawDecoration(g, 11);
      drawDecoration(g, 12);
      drawDecoration(g, 13);
      drawDecoration(g, 14);
    }

    // Visible tiles, drawn from the bottom-right corner
    drawX = cameraX;
    drawY = bottomBound;
    for(int row = this.groundRow; row >= this.groundRow - routeIndex; row--)
    {
      for(int col = this.mapCol; col >= this.mapCol - visibleCols; col--)
      {
        if(drawX < screenWidth && drawX > -cameraMargin && drawY < screenHeight && drawY > -cameraMargin && tileMap[row][col] > 0)
        {
          // Indexes 0 to 28 are plain tile images; the pick-up tiles get animated sprites, with
          // their own offsets for targets and coins.
          if(tileMap[row][col] < 29)
          {
            g.drawImage(tileImages[tileMap[row][col]], drawX, drawY, 20);
          }
          if(tileMap[row][col] == enemyTile)
          {
            g.drawImage(enemyImages[enemyFrame], drawX, drawY + enemyImageOffsetY, 20);
          }
          if(tileMap[row][col] == bonusTile)
          {
            g.drawImage(bonusImages[bonusFrame], drawX, drawY + bonusImageOffsetY, 20);
          }
          if(tileMap[row][col] == hudAlpha)
          {
            g.drawImage(healthItemImages[healthItemFrame], drawX, drawY, 20);
          }
        }
        drawX -= cameraMargin;
      }
      drawY -= cameraMargin;
      drawX = cameraX;
    }

    // Locate the last remaining target once
    if(enemyCount == 1 && !targetFound)
    {
      for(int row = mapRows - 1; row >= 0; row--)
      {
        for(int col = mapCols - 1; col >= 0; col--)
        {
          if(tileMap[row][col] == enemyTile)
          {
            arrowVisible = true;
            targetCol = col;
            targetRow = row;
            targetFound = true;
          }
        }
      }
    }
    // Platforms are drawn after tiles and before the player so the player stands in front of them.
    if(platformVisible[0])
    {
      drawPlatform(g, 0);
    }
    if(platformVisible[1])
    {
      drawPlatform(g, 1);
    }
    if(platformVisible[2])
    {
      drawPlatform(g, 2);
    }
    if(platformVisible[3])
    {
      drawPlatform(g, 3);
    }
    if(platformVisible[4])
    {
      drawPlatform(g, 4);
    }
    if(platformVisible[5])
    {
      drawPlatform(g, 5);
    }
    if(platformVisible[6])
    {
      drawPlatform(g, 6);
    }
    if(platformVisible[7])
    {
      drawPlatform(g, 7);
    }
    if(platformVisible[8])
    {
      drawPlatform(g, 8);
    }
    if(platformVisible[9])
    {
      drawPlatform(g, 9);
    }
    if(platformVisible[10])
    {
      drawPlatform(g, 10);
    }
    if(platformVisible[11])
    {
      drawPlatform(g, 11);
    }
    if(platformVisible[12])
    {
      drawPlatform(g, 12);
    }
    if(platformVisible[13])
    {
      drawPlatform(g, 13);
    }
    if(platformVisible[14])
    {
      drawPlatform(g, 14);
    }

    // Blinking arrow pointing at the last target
    if(arrowVisible && !dragActive && !attacking2 && !choiceLocked && enemyCount > 0)
    {
      if(targetRow < playerRow - 1 && targetCol < playerCol)
      {
        arrowFrame = 52;
        arrowX = playerX - 5;
        arrowY = playerY - 3;
      }
      if(targetRow < playerRow - 1 && targetCol > playerCol)
      {
        arrowFrame = 53;
        arrowX = playerX + 26;
        arrowY = playerY - 3;
      }
      if(targetRow < playerRow - 1 && targetCol == playerCol)
      {
        arrowFrame = 48;
        arrowX = playerX + 10;
        arrowY = playerY - 10;
      }
      if(targetRow > playerRow - 1 && targetCol < playerCol)
      {
        arrowFrame = 55;
        arrowX = playerX - 5;
        arrowY = playerY + playerBodyHeight;
      }
      if(targetRow > playerRow - 1 && targetCol > playerCol)
      {
        arrowFrame = 54;
        arrowX = playerX + 26;
        arrowY = playerY + playerBodyHeight;
      }
      if(targetRow > playerRow - 1 && targetCol == playerCol)
      {
        arrowFrame = 49;
        arrowX = playerX + 10;
        arrowY = playerY + playerBodyHeight + 3;
      }
      if(targetRow == playerRow - 1 && targetCol > playerCol)
      {
        arrowFrame = 51;
        arrowX = playerX + 29;
        arrowY = playerY + (playerBodyHeight >> 1);
      }
      if(targetRow == playerRow - 1 && targetCol < playerCol)
      {
        arrowFrame = 50;
        arrowX = playerX - 3;
        arrowY = playerY + (playerBodyHeight >> 1);
      }
      // The arrow is drawn every second frame, which makes it blink.
      if(arrowBlink)
      {
        g.drawImage(heroImages[arrowFrame], arrowX, arrowY, 20);
        arrowBlink = false;
      }
      else
      {
        arrowBlink = true;
      }
    }
    // accelerationX is the hero sprite index chosen by all the animation code above.
    g.drawImage(heroImages[accelerationX], playerX, playerY, 20);
    if(this.alertFlag)
    {
      g.drawImage(heroImages[starFrame], playerX + brightnessLevel, playerY + contrastLevel, 20);
    }

    // Floating level item
    if(!itemCollected && itemSpawned)
    {
      // The item bobs: state 1 moves it down for itemMoveSteps frames, state 2 moves it up, and
      // state 3 eases it back to 20 pixels above its row and then reverses. itemY must reach
      // itemTargetY exactly, so the distance has to be a multiple of itemSpeed.
      switch(itemState)
      {
        case 1:
          itemMoveCounter++;
          itemY += itemSpeed;
          if(itemMoveCounter == itemMoveSteps)
          {
            itemMoveCounter = 0;
            itemPrevState = itemState;
            itemState = 3;
          }
          break;
        case 2:
          itemMoveCounter++;
          itemY -= itemSpeed;
          if(itemMoveCounter == itemMoveSteps)
          {
            itemMoveCounter = 0;
            itemPrevState = itemState;
            itemState = 3;
          }
          break;
        case 3:
          itemTargetY = cameraY + (itemRow << tileShift) - 20;
          if(itemY == itemTargetY)
          {
            if(itemPrevState == 1)
            {
              itemState = 2;
            }
            if(itemPrevState == 2)
            {
              itemState = 1;
            }
          }
          if(itemY > itemTargetY)
          {
            itemY -= itemSpeed;
          }
          if(itemY < itemTargetY)
          {
            itemY += itemSpeed;
          }
          break;
        default:
          break;
      }
      if(itemX < screenWidth && itemX + itemSize > 0 && itemY < screenHeight && itemY + itemSize > 0)
      {
        switch(levelIndex)
        {
          case 1:
            g.drawImage(tileImages[34], itemX, itemY, 20);
            break;
          case 2:
            g.drawImage(tileImages[35], itemX, itemY, 20);
            break;
          case 3:
            g.drawImage(tileImages[36], itemX, itemY, 20);
            break;
          default:
            break;
        }
      }
      // The item is taken when the feet or the body overlap it vertically and the kick point is
      // inside it horizontally. It adds its score at once to the shown score as well, and shows a
      // three-digit popup.
      if((playerY + playerFootOffset > itemY && playerY + playerFootOffset < itemY + itemSize || playerY < itemY && playerY + playerBodyHeight > itemY)
          && playerX + kickRangeX > itemX && playerX + kickRangeX < itemX + itemSize)
      {
        itemCollected = true;
        popupThreeDigits = true;
        shownScore += itemScore;
        displayScore += itemScore;
        popupActive = true;
        bonusTimer = 0;
        inputX = playerX;
        inputY = playerY;
        inputButton = itemPopupHigh;
        inputCode = itemPopupMid;
        popupLowDigit = itemPopupLow;
      }
    }

    // Throw a bonus in the facing direction
    if(fireRequested && canUseItem)
    {
      fireRequested = false;
      if(carryingItem)
      {
        if(playerCol < mapCols - 1 && tileMap[playerRow][playerCol] != 3)
        {
          projectileActive = true;
          projectileX = playerX + kickRangeX + projectileOffsetX;
          projectileY = playerY + projectileOffsetY;
          projectileTimer = projectileDuration;
          coinCount2--;
        }
      }
      else if(playerCol > 0 && tileMap[playerRow][playerCol] != 1)
      {
        projectileActive = true;
        projectileX = playerX - projectileOffsetX;
        projectileY = playerY + projectileOffsetY;
        projectileTimer = projectileDuration;
        coinCount2--;
      }
    }
    // After a revive the player blinks through frames 44 to 47 until blinkTimer reaches 0.
    if(stunned)
    {
      blinkTimer--;
      if(blinking)
      {
        switch(blinkFrame)
        {
          case 44:
            blinkFrame = 45;
            break;
          case 45:
            blinkFrame = 46;
            break;
          case 46:
            blinkFrame = 47;
            break;
          case 47:
            blinkFrame = 44;
            break;
          default:
            break;
        }
        g.drawImage(heroImages[blinkFrame], playerX, playerY + 14, 20);
        if(blinkTimer == 0)
        {
          stunned = false;
          blinking = false;
        }
      }
    }
    if(projectileActive)
    {
      g.drawImage(bonusImages[0], projectileX, projectileY, 20);
      projectileTimer--;
      // The timer is drawn as two digits, for example 7 as "07", right to left from projectileX;
      // the throw ends when the counter reaches 0.
      if(projectileTimer > 9)
      {
        projectileTimerText = new StringBuffer().append("").append(projectileTimer).toString();
      }
      else
      {
        projectileTimerText = new StringBuffer().append("0").append(projectileTimer).toString();
      }
      digitChars = projectileTimerText.toCharArray();
      digitX = projectileX;
      for(int i = projectileTimerText.length() - 1; 0 <= i; i--)
      {
        switch(digitChars[i])
        {
          case '0':
            g.drawImage(digitImages[0], digitX, projectileY, 20);
            break;
          case '1':
            g.drawImage(digitImages[1], digitX, projectileY, 20);
            break;
          case '2':
            g.drawImage(digitImages[2], digitX, projectileY, 20);
            break;
          case '3':
            g.drawImage(digitImages[3], digitX, projectileY, 20);
            break;
          case '4':
            g.drawImage(digitImages[4], digitX, projectileY, 20);
            break;
          case '5':
            g.drawImage(digitImages[5], digitX, projectileY, 20);
            break;
          case '6':
            g.drawImage(digitImages[6], digitX, projectileY, 20);
            break;
          case '7':
            g.drawImage(digitImages[7], digitX, projectileY, 20);
            break;
          case '8':
            g.drawImage(digitImages[8], digitX, projectileY, 20);
            break;
          case '9':
            g.drawImage(digitImages[9], digitX, projectileY, 20);
            break;
          default:
            break;
        }
        digitX -= digitWidth;
        if(projectileTimer == 0)
        {
          projectileActive = false;
        }
      }
    }
    // Actors, flyers and hazards share one index range, so all three arrays must hold at least
    // actorCount entries.
    for(int i = actorCount - 1; i >= 0; i--)
    {
      if(actorActive[i])
      {
        drawActor(g, i);
      }
      if(flyerActive[i])
      {
        drawFlyer(g, i);
      }
      if(worldIndex == 3 && hazardActive[i])
      {
        drawHazard(g, i);
      }
    }
    // Counts down to the next animation tick, see above.
    animTick--;
    if(worldIndex == 1)
    {
      drawBoss(g, 0);
      drawBoss(g, 1);
      drawBoss(g, 2);
    }
    if(effectActive)
    {
      g.drawImage(tileImages[effectFrame], effectX2, effectY2, 20);
    }

    // Rising score popup
    if(popupActive)
    {
      // The popup rises 2 pixels per frame for popupDuration frames, and each digit sits 2 pixels
      // higher than the one before it. digitImages[10] is drawn as the last character after the
      // score digits.
      bonusTimer++;
      inputY -= 2;
      if(bonusTimer < popupDuration)
      {
        g.drawImage(digitImages[inputButton], inputX, inputY, 20);
        g.drawImage(digitImages[inputCode], inputX + digitWidth, inputY - 2, 20);
        if(popupThreeDigits)
        {
          g.drawImage(digitImages[popupLowDigit], inputX + (digitWidth << 1), inputY - 4, 20);
          g.drawImage(digitImages[10], inputX + (digitWidth << 1) + digitWidth, inputY - 6, 20);
        }
        else
        {
          g.drawImage(digitImages[10], inputX + (digitWidth << 1), inputY - 4, 20);
        }
      }
      else
      {
        popupThreeDigits = false;
        popupActive = false;
        bonusTimer = 0;
      }
    }
    if(cloudX > -cloudWidth && cloudX < screenWidth && cloudY < screenHeight)
    {
      g.drawImage(tileImages[0], cloudX, cloudY, 20);
    }

    // HUD: lives, health pips, coins, targets left, score
    g.drawImage(hudImages[6], livesIconX, livesIconY, 20);
    livesText = new StringBuffer().append("").append(extraLives).toString();
    // Extra lives are drawn as a single digit image and only below 9.
    if(extraLives < 9)
    {
      g.drawImage(digitImages[extraLives], livesX, livesY, 20);
    }
    pipX = pipsX;
    pipY = pipsY;
    // Four health pips: each is shown full when lives is at least its threshold, otherwise empty.
    // The first and last pips use their own images.
    if(lives >= pipOneThreshold)
    {
      g.drawImage(hudImages[0], pipX, pipY, 20);
    }
    else
    {
      g.drawImage(hudImages[3], pipX, pipY, 20);
    }
    pipX += pipSpacing;
    if(lives >= pipTwoThreshold)
    {
      g.drawImage(hudImages[1], pipX, pipY, 20);
    }
    else
    {
      g.drawImage(hudImages[4], pipX, pipY, 20);
    }
    pipX += pipSpacing;
    if(lives >= pipThreeThreshold)
    {
      g.drawImage(hudImages[1], pipX, pipY, 20);
    }
    else
    {
      g.drawImage(hudImages[4], pipX, pipY, 20);
    }
    pipX += pipSpacing;
    if(lives >= pipFourThreshold)
    {
      g.drawImage(hudImages[2], pipX, pipY, 20);
    }
    else
    {
      g.drawImage(hudImages[5], pipX, pipY, 20);
    }
    g.drawImage(bonusImages[0], coinIconX, coinIconY - coinIconOffsetY, 20);
    coinsText = new StringBuffer().append("").append(coinCount2).toString();
    // The coin count is drawn right-aligned at coinsTextX and only while below coinMax.
    if(coinCount2 < coinMax)
    {
      digitChars = coinsText.toCharArray();
      digitX = coinsTextX;
      for(int i = coinsText.length() - 1; 0 <= i; i--)
      {
        switch(digitChars[i])
        {
          case '0':
            g.drawImage(digitImages[0], digitX, coinsTextY, 20);
            break;
          case '1':
            g.drawImage(digitImages[1], digitX, coinsTextY, 20);
            break;
          case '2':
            g.drawImage(digitImages[2], digitX, coinsTextY, 20);
            break;
          case '3':
            g.drawImage(digitImages[3], digitX, coinsTextY, 20);
            break;
          case '4':
            g.drawImage(digitImages[4], digitX, coinsTextY, 20);
            break;
          case '5':
            g.drawImage(digitImages[5], digitX, coinsTextY, 20);
            break;
          case '6':
            g.drawImage(digitImages[6], digitX, coinsTextY, 20);
            break;
          case '7':
            g.drawImage(digitImages[7], digitX, coinsTextY, 20);
            break;
          case '8':
            g.drawImage(digitImages[8], digitX, coinsTextY, 20);
            break;
          case '9':
            g.drawImage(digitImages[9], digitX, coinsTextY, 20);
            break;
          default:
            break;
        }
        digitX -= digitWidth;
      }
    }
    g.drawImage(enemyImages[0], enemyIconX, enemyIconY, 20);
    enemiesText = new StringBuffer().append("").append(enemyCount).toString();
    char[] enemyChars = enemiesText.toCharArray();
    int textX = this.enemiesTextX;
    for(int i = enemiesText.length() - 1; 0 <= i; i--)
    {
      switch(enemyChars[i])
      {
        case '0':
          g.drawImage(digitImages[0], textX, enemiesTextY, 20);
          break;
        case '1':
          g.drawImage(digitImages[1], textX, enemiesTextY, 20);
          break;
        case '2':
          g.drawImage(digitImages[2], textX, enemiesTextY, 20);
          break;
        case '3':
          g.drawImage(digitImages[3], textX, enemiesTextY, 20);
          break;
        case '4':
          g.drawImage(digitImages[4], textX, enemiesTextY, 20);
          break;
        case '5':
          g.drawImage(digitImages[5], textX, enemiesTextY, 20);
          break;
        case '6':
          g.drawImage(digitImages[6], textX, enemiesTextY, 20);
          break;
        case '7':
          g.drawImage(digitImages[7], textX, enemiesTextY, 20);
          break;
        case '8':
          g.drawImage(digitImages[8], textX, enemiesTextY, 20);
          break;
        case '9':
          g.drawImage(digitImages[9], textX, enemiesTextY, 20);
          break;
        default:
          break;
      }
      textX -= digitWidth;
    }

    // The shown score counts up towards the real one
    if(enemyCount > 0)
    {
      if(shownScore < displayScore)
      {
        shownScore++;
        totalScore++;
      }
    }
    else
    {
      totalScore += displayScore - shownScore;
      shownScore = displayScore;
    }
    // Pads the score to five digits, for example 42 as "00042"; 10000 and above is drawn with as
    // many digits as it has.
    if(shownScore < 10)
    {
      scoreText = new StringBuffer().append("0000").append(shownScore).toString();
    }
    else if(shownScore < 100 && shownScore > 9)
    {
      scoreText = new StringBuffer().append("000").append(shownScore).toString();
    }
    else if(shownScore >= 100 && shownScore < 1000)
    {
      scoreText = new StringBuffer().append("00").append(shownScore).toString();
    }
    else if(shownScore >= 1000 && shownScore < 10000)
    {
      scoreText = new StringBuffer().append("0").append(shownScore).toString();
    }
    else if(shownScore >= 10000)
    {
      scoreText = new StringBuffer().append("").append(shownScore).toString();
    }
    scoreDrawX = scoreX;
    scoreChars = scoreText.toCharArray();
    for(int i = scoreText.length() - 1; 0 <= i; i--)
    {
      switch(scoreChars[i])
      {
        case '0':
          g.drawImage(digitImages[0], scoreDrawX, scoreY, 20);
          break;
        case '1':
          g.drawImage(digitImages[1], scoreDrawX, scoreY, 20);
          break;
        case '2':
          g.drawImage(digitImages[2], scoreDrawX, scoreY, 20);
          break;
        case '3':
          g.drawImage(digitImages[3], scoreDrawX, scoreY, 20);
          break;
        case '4':
          g.drawImage(digitImages[4], scoreDrawX, scoreY, 20);
          break;
        case '5':
          g.drawImage(digitImages[5], scoreDrawX, scoreY, 20);
          break;
        case '6':
          g.drawImage(digitImages[6], scoreDrawX, scoreY, 20);
          break;
        case '7':
          g.drawImage(digitImages[7], scoreDrawX, scoreY, 20);
          break;
        case '8':
          g.drawImage(digitImages[8], scoreDrawX, scoreY, 20);
          break;
        case '9':
          g.drawImage(digitImages[9], scoreDrawX, scoreY, 20);
          break;
        default:
          break;
      }
      scoreDrawX -= digitWidth;
    }

    // All targets collected: level complete
    if(levelIndex < 4 && enemyCount == 0 && shownScore == displayScore)
    {
      if(lives <= 0)
      {
        lives = 1;
      }
      nextState = 11;
      if(musicEnabled)
      {
        try
        {
          musicPlayer.stop();
        }
        catch(Exception e)
        {
        }
      }
      if(unlockState == 0 && (worldIndex > 1 || levelIndex > 1) && !progressLocked)
      {
        saveRequested = true;
        unlockedLevel = levelIndex;
      }
      menuIndex = 0;
      stateChange = 1;
    }

    // Time bar shrinks by one pixel every few frames
    if(this.timeBarStart < timeBarEnd)
    {
      timeTickCounter++;
      if(timeTickCounter == timeTickFrames)
      {
        timeBarEnd--;
        timeTickCounter = 0;
        if(timeWarningAt == timeBarEnd)
        {
          timeRunningOut = true;
        }
        if(this.timeBarStart == timeBarEnd)
        {
          // In normal levels time running out leads to state 13. Past level 3 it ends the stage
          // and picks the next state from the unlocked level and the world count.
          if(levelIndex < 4)
          {
            menuIndex = 0;
            nextState = 13;
            stateChange = 1;
          }
          else
          {
            menuIndex = 0;
            totalScore += displayScore - shownScore;
            shownScore = displayScore;
            if(unlockedLevel < levelsPerWorld)
            {
              nextState = 25;
            }
            if(worldIndex < worldCount && unlockedLevel == levelsPerWorld)
            {
              nextState = 17;
            }
            if(worldIndex == worldCount && unlockedLevel == levelsPerWorld)
            {
              nextState = 12;
            }
            levelIndex = unlockedLevel;
            stateChange = 1;
          }
        }
      }
    }
    g.drawImage(hudImages[16], timeBarIconX, timeBarIconY, 20);
    // Five one-pixel lines of different colours make up the bar, all from timeBarStart to the
    // current end.
    g.setColor(0, 159, 228);
    g.drawLine(this.timeBarStart, timeBarY, timeBarEnd, timeBarY);
    g.setColor(250, 250, 250);
    g.drawLine(this.timeBarStart, timeBarY + 1, timeBarEnd, timeBarY + 1);
    g.setColor(11, 250, 250);
    g.drawLine(this.timeBarStart, timeBarY + 2, timeBarEnd, timeBarY + 2);
    g.setColor(0, 73, 129);
    g.drawLine(this.timeBarStart, timeBarY + 3, timeBarEnd, timeBarY + 3);
    g.setColor(0, 159, 228);
    g.drawLine(this.timeBarStart, timeBarY + 4, timeBarEnd, timeBarY + 4);
    g.drawImage(hudImages[timerIconFrame], timerIconX, timerIconY, 20);
    // After the level item is taken, it is shown in the HUD, and the bonus is marked when
    // eligible.
    if(itemCollected)
    {
      if(!itemBonusBlocked && bonusEligible)
      {
        itemBonusAwarded = true;
      }
      switch(levelIndex)
      {
        case 1:
          g.drawImage(tileImages[34], collectedItemX, collectedItemY, 20);
          break;
        case 2:
          g.drawImage(tileImages[35], collectedItemX, collectedItemY, 20);
          break;
        case 3:
          g.drawImage(tileImages[36], collectedItemX, collectedItemY, 20);
          break;
        default:
          break;
      }
    }
    g.drawImage(panelImages[3], 2, 308, 20);
  }
}
