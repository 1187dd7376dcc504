import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class GameCanvas extends Canvas implements Runnable, PlayerListener {

    private Random random;
    private int screenWidth2;
    private int screenHeight;
    private Image[] birdImagesA;
    private int cols;
    private int mapRows;
    private int tileShift;
    private int bottomBound;
    private int groundRow;
    private int cameraY;
    private int animClock;
    private int playerX;
    private int playerY;
    private int playerCol;
    private int playerRow;
    private int kickRangeX;
    private int lifeCounter;
    private boolean dragActive;
    private boolean facingRight;
    private boolean choiceLocked;
    private boolean attacking2;
    private boolean deferredFlag;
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
    private int lives;
    private int maxSpeed;
    private int baseStep;
    private int birdWidth;
    private int dialogSpeaker;
    private int bossHealth;
    private int bossSpeed;
    private int bossDamage;
    private int[] frameTick;
    private int[] birdX;
    private int[] angleTable;
    private int[] birdTileY;
    private int[] birdY;
    private int[] birdBaseX;
    private int[] birdTileX;
    private int[] animFrame;
    private int[] birdTimer;
    private int[] birdHealth;
    private int[] birdVelocity;
    private int[] birdFlip;
    private int[] birdPhase;
    private int[] birdStatus;
    private int[] birdAlive;
    private boolean[] active;
    private boolean[] atTarget;
    private boolean[] birdHit;
    private int[] birdBlink;
    private boolean deferHitEffect;
    private int level;
    private int mode;

    // Advances bird i by one step of its current state (birdTimer) and draws it if on screen.
    // active[i] tells whether the bird flies rightwards (frames 4..7) or leftwards (frames 0..3).
    private synchronized void updateSprite(Graphics graphics, int i) {
        // Tile coordinates are recomputed from the fixed-position arrays before any state
        // decision, so the edge and player-proximity checks below use this frame's position, not
        // last frame's.
        this.birdTileY[i] = this.angleTable[i] >> this.tileShift;
        this.birdTileX[i] = this.birdBaseX[i] >> this.tileShift;
        // The two branches mirror each other: horizontal moves add birdHealth[i] when active[i] is
        // true and subtract it when false. A change to one branch's state logic usually needs the
        // same change in the other.
        if (this.active[i]) {
            // From level 2 on, a bird that is not already hit, is one or two rows above the
            // player, and is within five columns behind the player switches to state 2, which
            // chases horizontally. Every blocking player flag must be clear for this to trigger.
            if (this.level > 1 && !this.birdHit[i] && (this.birdTileX[i] + 1 == this.playerRow || this.birdTileX[i] + 2 == this.playerRow) && ((this.birdTileY[i] + 5) > this.playerCol) && (this.birdTileY[i] < this.playerCol) && !this.stunned && !this.confirmActive && !this.choiceLocked && !this.knockedBack && !this.blockedByWall && !this.blockedByItem) {
                this.birdFlip[i] = 0;
                this.birdTimer[i] = 2;
            }
            // The edge checks run after the chase check, so near the top or bottom of the map they
            // override a chase. Near row 0 the bird is pushed into state 5, near the last three
            // rows into state 4, and each of those moves it vertically away from that edge.
            if (this.birdTileX[i] < 2) {
                this.birdFlip[i] = 0;
                this.birdTimer[i] = 5;
            }
            if (this.birdTileX[i] >= this.mapRows - 3) {
                this.birdFlip[i] = 0;
                this.birdTimer[i] = 4;
            }
            // A rightward bird that reaches the last three columns turns left. Resetting animFrame
            // to 0 puts the sprite into the leftward frame range 0..3 at the same moment.
            if (this.birdTileY[i] >= this.cols - 3) {
                this.active[i] = false;
                this.animFrame[i] = 0;
            }
            // Hit test: the horizontal test compares the player's kick point (playerX +
            // kickRangeX) against the bird's width inset by 10 pixels on each side. The vertical
            // test passes if either the bird's top or its vertical midpoint (half of
            // dialogSpeaker) lies strictly inside the player's height (lifeCounter). For example,
            // with birdX = 100 and birdWidth = 40, the kick point must fall between 110 and 130,
            // exclusive.
            if (!this.birdHit[i] && !this.stunned && !this.confirmActive && !this.choiceLocked && !this.knockedBack && !this.blockedByWall && !this.blockedByItem && this.birdX[i] + 10 < this.playerX + this.kickRangeX && this.birdX[i] + (this.birdWidth - 10) > this.playerX + this.kickRangeX && ((this.birdY[i] > this.playerY && this.birdY[i] < this.playerY + this.lifeCounter) || ((this.birdY[i] + (this.dialogSpeaker >> 1)) > this.playerY && (this.birdY[i] + (this.dialogSpeaker >> 1)) < this.playerY + this.lifeCounter))) {
                // lives stops at zero and never goes negative, so the lives == 0 check below can
                // fire again on later hits.
                if (this.lives > 0) {
                    this.lives--;
                }
                this.birdHit[i] = true;
                this.dragActive = true;
                this.bonusPending = true;
                this.actionBusy = false;
                // While deferHitEffect is set, the immediate hit reaction is replaced by a single
                // deferredFlag, so counter is not reset in the middle of an effect.
                if (!this.deferHitEffect) {
                    this.counter = 0;
                    this.attacking2 = true;
                    this.alertFlag = true;
                } else {
                    this.deferredFlag = true;
                }
                if (this.lives == 0) {
                    this.enraged = true;
                    this.bubbleActive = false;
                    this.stunned = false;
                }
                // The player's reaction frame depends on whether an item is carried. contrastLevel
                // gets the same baseFrame either way.
                if (this.carryingItem) {
                    this.facingRight = false;
                    this.brightnessLevel = this.fastSpeed;
                    this.contrastLevel = this.baseFrame;
                } else {
                    this.facingRight = true;
                    this.brightnessLevel = this.rankValue;
                    this.contrastLevel = this.baseFrame;
                }
                // After a hit the bird flees in state 3 for 5..14 steps (this branch) at a
                // horizontal speed of 2..4 and a vertical speed of 2..5. Math.abs is applied to
                // the remainder, so negative nextInt values still give a non-negative offset.
                this.birdAlive[i] = Math.abs(this.random.nextInt() % 10) + 5;
                this.birdHealth[i] = Math.abs(this.random.nextInt() % 3) + 2;
                this.birdVelocity[i] = Math.abs(this.random.nextInt() % 4) + 2;
                this.birdFlip[i] = 0;
                this.birdTimer[i] = 3;
            }
            // States: 0 settles on a target height and waits, 1 wanders, 2 chases, 3 flees after a
            // hit, 4 and 5 push away from the bottom and top edges. birdFlip[i] is the step
            // counter within the current state, and every state change resets it to 0.
            switch (this.birdTimer[i]) {
                case 0:
                    // The wait counter advances only while the bird sits at its target height. The
                    // test uses ==, so a birdPhase[i] already below the current count would never
                    // match again.
                    if (this.atTarget[i]) {
                        this.birdFlip[i]++;
                    }
                    if (this.birdFlip[i] == this.birdPhase[i]) {
                        this.birdFlip[i] = 0;
                        // The next wait length is 5 up to bossHealth + 4, and the next wander
                        // length starts at bossDamage. bossHealth and bossSpeed must be non-zero,
                        // or the modulo throws ArithmeticException.
                        this.birdPhase[i] = Math.abs(this.random.nextInt() % this.bossHealth) + 5;
                        this.birdStatus[i] = Math.abs(this.random.nextInt() % this.bossSpeed) + this.bossDamage;
                        // Clearing birdHit here is the only way, in this state, to make the bird
                        // able to hit and chase again.
                        this.birdHit[i] = false;
                        this.birdTimer[i] = 1;
                    }
                    // The target Y is the ground offset plus the bird's current row in pixels,
                    // plus 1. The bird moves toward it one pixel per step, and atTarget is set
                    // only when birdY lands exactly on it.
                    this.cameraY = this.bottomBound - (this.groundRow << this.tileShift);
                    this.birdBlink[i] = this.cameraY + (this.birdTileX[i] << this.tileShift);
                    if (this.birdY[i] == this.birdBlink[i] + 1) {
                        this.atTarget[i] = true;
                    }
                    if (this.birdY[i] > this.birdBlink[i] + 1) {
                        this.birdY[i]--;
                        this.atTarget[i] = false;
                        break;
                    } else if (this.birdY[i] < this.birdBlink[i] + 1) {
                        this.birdY[i]++;
                        this.atTarget[i] = false;
                        break;
                    }
                    break;
                case 1:
                    this.birdFlip[i]++;
                    if (this.birdFlip[i] < this.birdStatus[i]) {
                        // In wander mode a rightward bird that has passed the player's column
                        // turns around instead of moving on.
                        if (this.playerCol < this.birdTileY[i]) {
                            this.active[i] = false;
                            this.animFrame[i] = 0;
                        } else {
                            int[] screenXs = this.birdX;
                            screenXs[i] = screenXs[i] + this.birdHealth[i];
                            int[] fixedXs = this.angleTable;
                            fixedXs[i] = fixedXs[i] + this.birdHealth[i];
                        }
                        // Vertical wander heads toward the row just above the player at baseStep,
                        // except in the last three rows. When birdTileX equals playerRow - 1, the
                        // previous velocity is kept.
                        if (this.playerRow - 1 > this.birdTileX[i] && this.birdTileX[i] < this.mapRows - 3) {
                            this.birdVelocity[i] = this.baseStep;
                        }
                        if (this.playerRow - 1 < this.birdTileX[i] && this.birdTileX[i] < this.mapRows - 3) {
                            this.birdVelocity[i] = -this.baseStep;
                        }
                        int[] screenYs = this.birdY;
                        screenYs[i] = screenYs[i] + this.birdVelocity[i];
                        // The names are swapped here: birdBaseX holds the fixed vertical position
                        // and angleTable the fixed horizontal one. Screen and fixed positions must
                        // always get the same delta, or they drift apart.
                        int[] fixedYs = this.birdBaseX;
                        fixedYs[i] = fixedYs[i] + this.birdVelocity[i];
                        break;
                    } else {
                        this.birdFlip[i] = 0;
                        this.birdTimer[i] = 0;
                        break;
                    }
                case 2:
                    this.birdFlip[i]++;
                    // A chase lasts at most 30 steps. After that the bird turns around in a slow
                    // retreat (state 3 at baseStep for 10..29 steps) and is marked hit so it
                    // cannot chase again at once.
                    if (this.birdFlip[i] >= 30) {
                        this.birdAlive[i] = Math.abs(this.random.nextInt() % 20) + 10;
                        this.birdHealth[i] = this.baseStep;
                        this.birdVelocity[i] = this.baseStep;
                        this.birdFlip[i] = 0;
                        this.birdHit[i] = true;
                        this.active[i] = false;
                        this.animFrame[i] = 0;
                        this.birdTimer[i] = 3;
                        break;
                    } else if (this.birdTileY[i] >= this.cols - 3) {
                        this.active[i] = false;
                        this.animFrame[i] = 0;
                        break;
                    } else {
                        int[] screenXs = this.birdX;
                        screenXs[i] = screenXs[i] + this.birdHealth[i];
                        int[] fixedXs = this.angleTable;
                        fixedXs[i] = fixedXs[i] + this.birdHealth[i];
                        break;
                    }
                case 3:
                    this.birdFlip[i]++;
                    if (this.birdFlip[i] < this.birdAlive[i]) {
                        int[] screenXs = this.birdX;
                        screenXs[i] = screenXs[i] + this.birdHealth[i];
                        int[] fixedXs = this.angleTable;
                        fixedXs[i] = fixedXs[i] + this.birdHealth[i];
                        // Vertical retreat stops at row 0. This case then falls through to the
                        // break below without changing birdY.
                        if (this.birdTileX[i] > 0) {
                            int[] screenYs = this.birdY;
                            screenYs[i] = screenYs[i] - this.birdVelocity[i];
                            int[] fixedYs = this.birdBaseX;
                            fixedYs[i] = fixedYs[i] - this.birdVelocity[i];
                            break;
                        }
                    } else {
                        this.birdTimer[i] = 0;
                        this.birdFlip[i] = 0;
                        break;
                    }
                    break;
                case 4:
                    this.birdFlip[i]++;
                    // States 4 and 5 keep moving horizontally only while the player is further
                    // along in the bird's direction. The vertical push lasts 30 steps, then the
                    // bird goes back to wandering.
                    this.birdVelocity[i] = this.baseStep;
                    if (this.playerCol > this.birdTileY[i]) {
                        int[] screenXs = this.birdX;
                        screenXs[i] = screenXs[i] + this.birdHealth[i];
                        int[] fixedXs = this.angleTable;
                        fixedXs[i] = fixedXs[i] + this.birdHealth[i];
                    }
                    if (this.birdFlip[i] < 30) {
                        int[] screenYs = this.birdY;
                        screenYs[i] = screenYs[i] - this.birdVelocity[i];
                        int[] fixedYs = this.birdBaseX;
                        fixedYs[i] = fixedYs[i] - this.birdVelocity[i];
                        break;
                    } else {
                        this.birdTimer[i] = 1;
                        this.birdFlip[i] = 0;
                        break;
                    }
                case 5:
                    this.birdFlip[i]++;
                    this.birdVelocity[i] = this.baseStep;
                    if (this.playerCol > this.birdTileY[i]) {
                        int[] screenXs = this.birdX;
                        screenXs[i] = screenXs[i] + this.birdHealth[i];
                        int[] fixedXs = this.angleTable;
                        fixedXs[i] = fixedXs[i] + this.birdHealth[i];
                    }
                    if (this.birdFlip[i] < 30) {
                        int[] screenYs = this.birdY;
                        screenYs[i] = screenYs[i] + this.birdVelocity[i];
                        int[] fixedYs = this.birdBaseX;
                        fixedYs[i] = fixedYs[i] + this.birdVelocity[i];
                        break;
                    } else {
                        this.birdTimer[i] = 1;
                        this.birdFlip[i] = 0;
                        break;
                    }
            }
            // Frames advance only on the step where animClock equals 2. Each completed 4-frame
            // cycle during a chase speeds the bird up by 1, capped at maxSpeed.
            if (this.animClock == 2) {
                switch (this.animFrame[i]) {
                    case 4:
                        this.animFrame[i] = 5;
                        break;
                    case 5:
                        this.animFrame[i] = 6;
                        break;
                    case 6:
                        this.animFrame[i] = 7;
                        break;
                    case 7:
                        this.animFrame[i] = 4;
                        if (this.birdTimer[i] == 2 && this.birdHealth[i] < this.maxSpeed) {
                            this.birdHealth[i]++;
                            break;
                        }
                        break;
                }
            }
        } else {
            // This is the mirror of the chase trigger for a leftward bird: the player must be up
            // to five columns to its left.
            if (this.level > 1 && !this.birdHit[i] && (this.birdTileX[i] + 1 == this.playerRow || this.birdTileX[i] + 2 == this.playerRow) && ((this.birdTileY[i] - 5) < this.playerCol) && (this.birdTileY[i] > this.playerCol) && !this.stunned && !this.confirmActive && !this.choiceLocked && !this.knockedBack && !this.blockedByWall && !this.blockedByItem) {
                this.birdFlip[i] = 0;
                this.birdTimer[i] = 2;
            }
            if (this.birdTileX[i] < 2) {
                this.birdFlip[i] = 0;
                this.birdTimer[i] = 5;
            }
            if (this.birdTileX[i] >= this.mapRows - 3) {
                this.birdFlip[i] = 0;
                this.birdTimer[i] = 4;
            }
            // A leftward bird is turned right at column 0 and starts on frame 5 rather than 4.
            if (this.birdTileY[i] == 0) {
                this.active[i] = true;
                this.animFrame[i] = 5;
            }
            // Unlike the rightward branch, this hit test does not check birdHit, so a leftward
            // bird can hit the player on every step of contact. Its flee lasts 10..29 steps
            // instead of 5..14.
            if (!this.stunned && !this.confirmActive && !this.choiceLocked && !this.knockedBack && !this.blockedByWall && !this.blockedByItem && this.birdX[i] + 10 < this.playerX + this.kickRangeX && this.birdX[i] + (this.birdWidth - 10) > this.playerX + this.kickRangeX && ((this.birdY[i] > this.playerY && this.birdY[i] < this.playerY + this.lifeCounter) || ((this.birdY[i] + (this.dialogSpeaker >> 1)) > this.playerY && (this.birdY[i] + (this.dialogSpeaker >> 1)) < this.playerY + this.lifeCounter))) {
                if (this.lives > 0) {
                    this.lives--;
                }
                this.dragActive = true;
                this.bonusPending = true;
                this.actionBusy = false;
                if (!this.deferHitEffect) {
                    this.counter = 0;
                    this.attacking2 = true;
                    this.alertFlag = true;
                } else {
                    this.deferredFlag = true;
                }
                if (this.lives == 0) {
                    this.enraged = true;
                    this.bubbleActive = false;
                    this.stunned = false;
                }
                if (this.carryingItem) {
                    this.facingRight = false;
                    this.brightnessLevel = this.fastSpeed;
                    this.contrastLevel = this.baseFrame;
                } else {
                    this.facingRight = true;
                    this.brightnessLevel = this.rankValue;
                    this.contrastLevel = this.baseFrame;
                }
                this.birdAlive[i] = Math.abs(this.random.nextInt() % 20) + 10;
                this.birdHealth[i] = Math.abs(this.random.nextInt() % 3) + 2;
                this.birdVelocity[i] = Math.abs(this.random.nextInt() % 4) + 2;
                this.birdFlip[i] = 0;
                this.birdTimer[i] = 3;
            }
            switch (this.birdTimer[i]) {
                case 0:
                    if (this.atTarget[i]) {
                        this.birdFlip[i]++;
                    }
                    if (this.birdFlip[i] == this.birdPhase[i]) {
                        this.birdFlip[i] = 0;
                        this.birdPhase[i] = Math.abs(this.random.nextInt() % this.bossHealth) + 5;
                        this.birdStatus[i] = Math.abs(this.random.nextInt() % this.bossSpeed) + this.bossDamage;
                        this.birdHit[i] = false;
                        this.birdTimer[i] = 1;
                    }
                    this.cameraY = this.bottomBound - (this.groundRow << this.tileShift);
                    this.birdBlink[i] = this.cameraY + (this.birdTileX[i] << this.tileShift);
                    if (this.birdY[i] == this.birdBlink[i] + 1) {
                        this.atTarget[i] = true;
                    }
                    if (this.birdY[i] > this.birdBlink[i] + 1) {
                        this.birdY[i]--;
                        this.atTarget[i] = false;
                        break;
                    } else if (this.birdY[i] < this.birdBlink[i] + 1) {
                        this.birdY[i]++;
                        this.atTarget[i] = false;
                        break;
                    }
                    break;
                case 1:
                    this.birdFlip[i]++;
                    if (this.birdFlip[i] < this.birdStatus[i]) {
                        if (this.playerCol > this.birdTileY[i]) {
                            this.active[i] = true;
                            this.animFrame[i] = 5;
                        } else {
                            int[] screenXs = this.birdX;
                            screenXs[i] = screenXs[i] - this.birdHealth[i];
                            int[] fixedXs = this.angleTable;
                            fixedXs[i] = fixedXs[i] - this.birdHealth[i];
                        }
                        if (this.playerRow - 1 > this.birdTileX[i] && this.birdTileX[i] < this.mapRows - 3) {
                            this.birdVelocity[i] = this.baseStep;
                        }
                        if (this.playerRow - 1 < this.birdTileX[i] && this.birdTileX[i] < this.mapRows - 3) {
                            this.birdVelocity[i] = -this.baseStep;
                        }
                        int[] screenYs = this.birdY;
                        screenYs[i] = screenYs[i] + this.birdVelocity[i];
                        int[] fixedYs = this.birdBaseX;
                        fixedYs[i] = fixedYs[i] + this.birdVelocity[i];
                        break;
                    } else {
                        this.birdFlip[i] = 0;
                        this.birdTimer[i] = 0;
                        break;
                    }
                case 2:
                    this.birdFlip[i]++;
                    if (this.birdFlip[i] >= 30) {
                        this.birdAlive[i] = Math.abs(this.random.nextInt() % 20) + 10;
                        this.birdHealth[i] = this.baseStep;
                        this.birdVelocity[i] = this.baseStep;
                        this.birdFlip[i] = 0;
                        this.birdHit[i] = true;
                        this.active[i] = true;
                        this.animFrame[i] = 5;
                        this.birdTimer[i] = 3;
                        break;
                    } else if (this.birdTileY[i] <= 0) {
                        this.active[i] = false;
                        this.animFrame[i] = 0;
                        break;
                    } else {
                        int[] screenXs = this.birdX;
                        screenXs[i] = screenXs[i] - this.birdHealth[i];
                        int[] fixedXs = this.angleTable;
                        fixedXs[i] = fixedXs[i] - this.birdHealth[i];
                        break;
                    }
                case 3:
                    this.birdFlip[i]++;
                    if (this.birdFlip[i] < this.birdAlive[i]) {
                        int[] screenXs = this.birdX;
                        screenXs[i] = screenXs[i] - this.birdHealth[i];
                        int[] fixedXs = this.angleTable;
                        fixedXs[i] = fixedXs[i] - this.birdHealth[i];
                        if (this.birdTileX[i] > 0) {
                            int[] screenYs = this.birdY;
                            screenYs[i] = screenYs[i] - this.birdVelocity[i];
                            int[] fixedYs = this.birdBaseX;
                            fixedYs[i] = fixedYs[i] - this.birdVelocity[i];
                            break;
                        }
                    } else {
                        this.birdTimer[i] = 0;
                        this.birdFlip[i] = 0;
                        break;
                    }
                    break;
                case 4:
                    this.birdFlip[i]++;
                    this.birdVelocity[i] = this.baseStep;
                    if (this.playerCol < this.birdTileY[i]) {
                        int[] screenXs = this.birdX;
                        screenXs[i] = screenXs[i] - this.birdHealth[i];
                        int[] fixedXs = this.angleTable;
                        fixedXs[i] = fixedXs[i] - this.birdHealth[i];
                    }
                    if (this.birdFlip[i] < 30) {
                        int[] screenYs = this.birdY;
                        screenYs[i] = screenYs[i] - this.birdVelocity[i];
                        int[] fixedYs = this.birdBaseX;
                        fixedYs[i] = fixedYs[i] - this.birdVelocity[i];
                        break;
                    } else {
                        this.birdTimer[i] = 1;
                        this.birdFlip[i] = 0;
                        break;
                    }
                case 5:
                    this.birdFlip[i]++;
                    this.birdVelocity[i] = this.baseStep;
                    if (this.playerCol < this.birdTileY[i]) {
                        int[] screenXs = this.birdX;
                        screenXs[i] = screenXs[i] - this.birdHealth[i];
                        int[] fixedXs = this.angleTable;
                        fixedXs[i] = fixedXs[i] - this.birdHealth[i];
                    }
                    if (this.birdFlip[i] < 30) {
                        int[] screenYs = this.birdY;
                        screenYs[i] = screenYs[i] + this.birdVelocity[i];
                        int[] fixedYs = this.birdBaseX;
                        fixedYs[i] = fixedYs[i] + this.birdVelocity[i];
                        break;
                    } else {
                        this.birdTimer[i] = 1;
                        this.birdFlip[i] = 0;
                        break;
                    }
            }
            if (this.animClock == 2) {
                switch (this.animFrame[i]) {
                    case 0:
                        this.animFrame[i] = 1;
                        break;
                    case 1:
                        this.animFrame[i] = 2;
                        break;
                    case 2:
                        this.animFrame[i] = 3;
                        break;
                    case 3:
                        this.animFrame[i] = 0;
                        if (this.birdTimer[i] == 2 && this.birdHealth[i] < this.maxSpeed) {
                            this.birdHealth[i]++;
                            break;
                        }
                        break;
                }
            }
        }
        // Tile coordinates are refreshed after movement so that later readers of birdTileX and
        // birdTileY see this step's position.
        this.birdTileY[i] = this.angleTable[i] >> this.tileShift;
        this.birdTileX[i] = this.birdBaseX[i] >> this.tileShift;
        // The sprite is drawn only if its box, birdWidth by dialogSpeaker, overlaps the screen.
        // The anchor 20 is TOP|LEFT, so birdX and birdY give the sprite's top-left corner.
        if (this.birdY[i] + this.dialogSpeaker > 0 && this.birdY[i] < this.screenHeight && this.birdX[i] + this.birdWidth > 0 && this.birdX[i] < this.screenWidth2) {
            graphics.drawImage(this.birdImagesA[this.animFrame[i]], this.birdX[i], this.birdY[i], 20);
        }
    }

}
