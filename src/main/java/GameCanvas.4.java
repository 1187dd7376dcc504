import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Canvas that draws and steps the level's background birds, the path-following platforms the
 * player can ride, and the falling particles; the draw methods also advance state, so each call is
 * one frame.
 */
public class GameCanvas extends Canvas implements Runnable, PlayerListener {

	private BogeeExpedition game;
	private Random random;
	private int screenWidth2;
	private int screenHeight;
	private Image[] sprites, effectImages2, enemyAnimImages, birdImagesA, birdImagesB, birdImagesC;
	private byte[][] tileMap;
	private int cols, mapRows, levelIndex;
	private int flyRange, tileShift, bottomBound, groundRow, cameraY, scrollX;
	private boolean jumping, falling;
	private int animSpeed, moveStep, idleSpeed, fallCounter;
	private int playerX, playerY, kickRangeX, lifeCounter, baseSpeed;
	private boolean dying, deathDone, dragActive, choiceLocked;
	private boolean attacking2, deferredFlag, alertFlag, bonusPending;
	private int counter;
	private boolean landed, climbUp, climbDown, blockedByWall;
	private boolean knockedBack, leftPlatform;
	private int comboCount, bonusTimer;
	private int[] itemTable;
	private boolean[] alive;
	private int[] flyerX, flyerY, endX, endY, flyerWorldY;
	private int[] flyerState;
	private int[] pathTable, pathIndex, pathCount, carrySpeed;
	private int[] pathStep, defaultStep;
	private int nodeCount, nodeIndex;
	private boolean[] doorFlags, turnLocked;
	private boolean onPlatform, carriedLeft, climbing2;
	private int exitIndex;
	private int[] enemyTable, flyDirection, bulletTable;
	private int[] effectTable, frameLimit;
	private int[] posX, posY, frameIndex;
	private int mapHeight, mapFlags;
	private int[] tileTable, kind, amplitude;
	private int[] sparkTimer, sparkLimit;
	private int[] sparkState;
	private int[] sparkX, sparkY;
	private int[] sparkFrame;
	private boolean[] sparkUp;
	private boolean isFocusDone;
	private int mode;

    /**
     * One frame of background bird i: state 0 counts down to a random respawn, state 1 moves it
     * and cycles its four-frame animation.
     */
    private synchronized void drawSpark(Graphics g, int i) {
		switch (sparkState[i]) {
			case 0:
				sparkTimer[i]++;
				if(sparkTimer[i] == sparkLimit[i]) {
					sparkTimer[i] = 0;

					// Math.abs of nextInt() % n keeps each pick in 0..n-1, since % can be negative
					// in Java.
					kind[i] = Math.abs(random.nextInt() % 3);
					// Next respawn delay is 20..119 frames, so the state-0 counter always reaches
					// it.
					sparkLimit[i] = Math.abs(random.nextInt() % 100) + 20;
					// Horizontal speed is 5..7 pixels per frame; it is negated below for birds
					// entering from the right.
					tileTable[i] = Math.abs(random.nextInt() % 3) + 5;
					// levelIndex must be positive here or the % throws ArithmeticException.
					sparkY[i] = cameraY + (Math.abs(random.nextInt() % levelIndex) - 100);

					// The spawn height is stored as a tile row so case 1 can rebuild the screen y
					// after the camera moves.
					amplitude[i] = Math.abs(sparkY[i]) >> tileShift;

					if(Math.abs(random.nextInt() % 2) == 0) {
						// Starts just past the right edge and flies left, using frames 0..3.
						sparkX[i] = scrollX + flyRange; //right
						tileTable[i] = -tileTable[i];
						sparkUp[i] = true;
						sparkFrame[i] = 0;
					}
					else {
						// Starts one sprite width (mapHeight) off the left edge and flies right,
						// using frames 4..7.
						sparkX[i] = scrollX - mapHeight; //left
						sparkUp[i] = false;
						sparkFrame[i] = 4;
					}

					sparkState[i] = 1;
				}
				break;

			case 1:
				// cameraY is recomputed each frame from bottomBound and groundRow, so the bird
				// stays at the same map row while the view scrolls.
				cameraY = bottomBound - (groundRow << tileShift);
				sparkY[i] = cameraY + (amplitude[i] << tileShift);

				sparkX[i] += tileTable[i];

				if(sparkUp[i]) { //right to left
					// Leaving the screen only sets state 0; the bird is still moved and animated
					// this frame, and the draw check below then skips it.
					if(sparkX[i] + mapHeight < scrollX)
						sparkState[i] = 0;

					switch (sparkFrame[i]) {
						case 0:
							sparkFrame[i] = 1;
							break;
						case 1:
							sparkFrame[i] = 2;
							break;
						case 2:
							sparkFrame[i] = 3;
							break;
						case 3:
							sparkFrame[i] = 0;
							break;
					}
				}
				else { //left to right
					if(sparkX[i] > scrollX + flyRange)
						sparkState[i] = 0;

					switch (sparkFrame[i]) {
						case 4:
							sparkFrame[i] = 5;
							break;
						case 5:
							sparkFrame[i] = 6;
							break;
						case 6:
							sparkFrame[i] = 7;
							break;
						case 7:
							sparkFrame[i] = 4;
							break;
					}
				}
				break;
		}

		// Draws only while active and overlapping the screen; mapHeight and mapFlags act as the
		// sprite's width and height for the overlap test.
		if(sparkState[i] == 1 && sparkX[i] + mapHeight > 0 && sparkX[i] < screenWidth2 && sparkY[i] + mapFlags > 0 && sparkY[i] < screenHeight)
			switch (kind[i]) {
				case 0:
					g.drawImage(birdImagesA[sparkFrame[i]], sparkX[i], sparkY[i], Graphics.TOP | Graphics.LEFT);
					break;
				case 1:
					g.drawImage(birdImagesB[sparkFrame[i]], sparkX[i], sparkY[i], Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					g.drawImage(birdImagesC[sparkFrame[i]], sparkX[i], sparkY[i], Graphics.TOP | Graphics.LEFT);
					break;
			}
	}

    /**
     * One frame of moving platform index: checks for the player landing on it or leaving it,
     * steers it by letter tiles in the map, and draws it. A platform whose tile falls on the map
     * border is switched off.
     */
    private synchronized void updateWalker(Graphics graphics, int index) {
        int fxCol, fyRow;

        // Tile coordinates of the platform: endY holds its world x and flyerWorldY its world y,
        // shifted down by tileShift.
        this.pathIndex[index] = endY[index] >> tileShift;
        this.pathCount[index] = flyerWorldY[index] >> tileShift;

        fxCol = this.pathIndex[index];

        fyRow = this.pathCount[index];

        // The border check keeps the neighbour lookups at fxCol-1 and fyRow±1 inside tileMap; a
        // platform outside it is marked not alive below.
        if(fxCol > 0 && fxCol < this.cols - 1 && fyRow > 0 && fyRow < this.mapRows - 1) {
        	// Landing test: the player's foot point (playerX+kickRangeX, playerY+lifeCounter) must
        	// fall within the platform width nodeCount and 4..16 pixels below its top.
        	if(!onPlatform && !dragActive && !choiceLocked && !deathDone && this.playerX + kickRangeX > this.flyerX[index] && this.playerX + kickRangeX < this.flyerX[index] + this.nodeCount && this.playerY + lifeCounter > this.flyerY[index] + 4 && this.playerY + lifeCounter < this.flyerY[index] + 16) {
        			// Snaps the platform 10 pixels above the foot point, the same offset used
        			// every frame while riding.
        			this.flyerY[index] = this.playerY + (lifeCounter - 10);
        			this.moveStep = this.pathStep[index];
        			this.onPlatform = true;
        			this.knockedBack = false;
        			this.doorFlags[index] = true;
        			this.blockedByWall = false;
        			this.jumping = false;
        			this.falling = false;
        			this.fallCounter = 0;
        			this.comboCount = 0;
        			this.landed = true;

        			// A landing with deferredFlag set starts the attacking2/alertFlag sequence
        			// once and clears the flag; the vibration runs only when isFocusDone is set,
        			// and any exception from it is ignored.
        			if(this.deferredFlag) {
        				this.counter = 0;
        				this.attacking2 = true;
        				this.alertFlag = true;
        				this.deferredFlag = false;

        				if(this.isFocusDone) {
        			 		try {
        						BogeeExpedition.display.vibrate(250);
				   			} catch (Exception e) { }
                   		}
      				}
            	}

            	if(this.doorFlags[index]) {
	            	// The rider steps off when the foot point leaves the platform width; speeds go
	            	// back to baseSpeed and idleSpeed.
	            	if(this.playerX + kickRangeX < this.flyerX[index] || this.playerX + kickRangeX > this.flyerX[index] + this.nodeCount) {
    		        	this.doorFlags[index] = false;
    	            	this.onPlatform = false;
        	        	this.blockedByWall = true;
	                    this.climbing2 = false;
            	        this.carriedLeft = false;
                	    this.jumping = false;
                    	this.leftPlatform = true;
	                    this.moveStep = this.baseSpeed;
    	                this.animSpeed = this.idleSpeed;
        	    	}

            		// knockedBack or choiceLocked while riding drops the player off and starts
            		// dying.
            		if(this.knockedBack) {
	                	this.onPlatform = false;
    	                this.doorFlags[index] = false;
        	            this.deathDone = true;
            	        this.jumping = false;
                	    this.falling = false;
                    	this.climbing2 = false;
	                    this.carriedLeft = false;
    	                this.dying = true;
        	    	}

            		if(this.choiceLocked) {
						this.doorFlags[index] = false;
		                this.onPlatform = false;
        		        this.jumping = false;
                		this.falling = false;
	                	this.climbing2 = false;
    	            	this.carriedLeft = false;
        	        	this.dying = true;

						if(this.bonusPending)
							this.blockedByWall = true;
						this.animSpeed = this.idleSpeed;
						this.moveStep = this.baseSpeed;
            		}
            	}

            	// Two empty tiles in a row reset the steering lock and restore the default speed,
            	// so the next letter tile can turn the platform again.
            	if(this.tileMap[fyRow][fxCol] == 0 && this.tileMap[fyRow][fxCol - 1] == 0) {
					this.turnLocked[index] = false;
					this.pathStep[index] = this.defaultStep[index];

					if(this.doorFlags[index])
						this.moveStep = this.pathStep[index];
            	}

            	// Platform states: 0 picks a start direction, 1 up, 2 down, 3 right, 4 left, 5
            	// settles vertically after a stop. Letters T/S/R/Q in the map turn it left, right,
            	// down and up.
            	switch (this.flyerState[index]) {
                    case 0:
                        try
						{
							// Direction letters are read from the neighbouring tile; a later match
							// overrides an earlier one, so Q beats R beats S beats T.
							if(this.tileMap[fyRow][fxCol - 1] == 'T') {
								this.flyerState[index] = 4;
								this.turnLocked[index] = true;
							}

							if(this.tileMap[fyRow][fxCol - 1] == 'S') {
								this.flyerState[index] = 3;
								this.turnLocked[index] = true;
							}

							if(this.tileMap[fyRow - 1][fxCol] == 'R') {
								this.flyerState[index] = 2;
								this.turnLocked[index] = true;
							}

							if(this.tileMap[fyRow + 1][fxCol] == 'Q') {
								this.flyerState[index] = 1;
								this.turnLocked[index] = true;
							}
                        }
                        catch (Exception e)
                        {
                           System.out.println("Do not put the flying pl on zero");
                        }
                        break;

                    case 1: //up
                    	if(this.doorFlags[index]) {
                    		this.jumping = true;
                        	this.falling = false;
                            this.moveStep = this.pathStep[index];
                    	}

                        // While the rider is in deathDone, an upward platform stops climbing.
                        if(!this.deathDone || !this.doorFlags[index]) {
                        	this.flyerY[index] -= this.pathStep[index];
	                        this.flyerWorldY[index] -= this.pathStep[index];
                        }

						// R reached while going up, or Q while going down, switches to state 5 and
						// keeps the old direction in pathTable so it can reverse.
						if(!this.turnLocked[index] && this.tileMap[fyRow][fxCol] == 'R') {
							 this.pathTable[index] = this.flyerState[index];
			                 this.flyerState[index] = 5;
			                 this.jumping = false;
			                 this.falling = false;
						}
                        break;

                    case 2: //down
	                    if(this.doorFlags[index]) {
	                    	this.jumping = false;
                	        this.falling = true;
                    	    this.moveStep = this.pathStep[index];
                	    }
	                    this.flyerY[index] += this.pathStep[index];
	                    this.flyerWorldY[index] += this.pathStep[index];

						if(!this.turnLocked[index] && this.tileMap[fyRow + 1][fxCol] == 'Q') {
							this.pathTable[index] = this.flyerState[index];
			                this.flyerState[index] = 5;
	    		    	    this.jumping = false;
	    	            	this.falling = false;
						}
                        break;

                    case 3: //right
						// Horizontal movement locks y to the tile row, so rounding from vertical
						// travel does not build up.
						this.cameraY = this.bottomBound - (this.groundRow << this.tileShift);
						this.flyerY[index] = this.cameraY + (fyRow << this.tileShift);

                    	if(this.doorFlags[index]) {
                    		this.climbing2 = true;
                        	this.carriedLeft = false;
                    	    this.animSpeed = this.carrySpeed[index];
                    	}

                        // climbUp or climbDown holds a carrying platform still while the rider is
                        // blocked that way.
                        if(!this.climbUp || !this.doorFlags[index]) {
	                        this.flyerX[index] += this.carrySpeed[index];
							this.endY[index] += this.carrySpeed[index];
                        }

						if(!this.turnLocked[index]) {
	                        if(this.tileMap[fyRow][fxCol] == 'T') {
		                        this.flyerState[index] = 4;

        		                if(this.doorFlags[index]) {
            		            	this.climbing2 = false;
                	        	    this.carriedLeft = true;
                    	    	}
						        this.turnLocked[index] = true;
            	        	}

	                        if(this.tileMap[fyRow][fxCol] == 'R') {
    	                        this.flyerState[index] = 2;
								this.turnLocked[index] = true;

        	                    if(this.doorFlags[index]) {
            	                    this.climbing2 = false;
                	                this.carriedLeft = false;
							        this.jumping = false;
							        this.falling = true;
            	                }
	                        }

                            if(this.tileMap[fyRow + 1][fxCol] == 'Q') {
                                 this.flyerState[index] = 1;
								 this.turnLocked[index] = true;
                    	         if(this.doorFlags[index]) {
	                                 this.climbing2 = false;
            						 this.carriedLeft = false;
							        this.jumping = true;
	    		    	            this.falling = false;
            	                }
                            }
						}
                        break;

                    case 4: //left
						this.cameraY = this.bottomBound - (this.groundRow << this.tileShift);
						this.flyerY[index] = this.cameraY + (fyRow << this.tileShift);

                    	if(this.doorFlags[index]) {
                    		this.climbing2 = false;
                        	this.carriedLeft = true;
                    	    this.animSpeed = this.carrySpeed[index];
                    	}

						if(!this.climbDown || !this.doorFlags[index]) {
	                        this.flyerX[index] -= this.carrySpeed[index];
							this.endY[index] -= this.carrySpeed[index];
                        }

						if(!this.turnLocked[index]) {
    						if(this.tileMap[fyRow][fxCol] == 'S') {
	    						this.flyerState[index] = 3;
								if(this.doorFlags[index]) {
									this.climbing2 = true;
									this.carriedLeft = false;
								}
								this.turnLocked[index] = true;
							}

							if(this.tileMap[fyRow][fxCol] == 'R') {
								this.flyerState[index] = 2;
								this.turnLocked[index] = true;
								if(this.doorFlags[index])
								{
									this.climbing2 = false;
									this.carriedLeft = false;
									 this.jumping = false;
								 	this.falling = true;
								 }
							}

							if(this.tileMap[fyRow + 1][fxCol] == 'Q') {
								this.flyerState[index] = 1;
								this.turnLocked[index] = true;
				                if(this.doorFlags[index]) {
				                	this.climbing2 = false;
									this.carriedLeft = false;
    	              				this.jumping = true;
	    		    	            this.falling = false;
            	                }
							}
    					}
                        break;

                    case 5:
						 this.cameraY = this.bottomBound - (this.groundRow << this.tileShift);
						 this.endX[index] = this.cameraY + (fyRow << this.tileShift);
                         // Settled means exactly 1 pixel below the row top; then the platform
                         // reverses its vertical direction, or a T or S to the left sends it
                         // sideways.
                         if(this.flyerY[index] == this.endX[index] + 1)
                         {
	                         if(this.pathTable[index] == 1)
    	                         this.flyerState[index] = 2;

        	                 if(this.pathTable[index] == 2)
            	                 this.flyerState[index] = 1;

						     this.turnLocked[index] = true;
							     if(this.tileMap[fyRow][fxCol - 1] == 'T') {
							         this.flyerState[index] = 4;
								     this.turnLocked[index] = true;
								     if(this.doorFlags[index]) {
								    	this.jumping = false;							
								        this.falling = false;
								        this.climbing2 = false;
										this.carriedLeft = true;
									}
                	             }

                	         if(this.tileMap[fyRow][fxCol - 1] == 'S') {
                    	         this.flyerState[index] = 3;
								 this.turnLocked[index] = true;
								 if(this.doorFlags[index]) {
									this.jumping = false;
									this.falling = false;
									this.climbing2 = true;
									this.carriedLeft = false;
								}
                        	}
                         }

                         // Otherwise it moves 1 pixel per frame toward that spot; pathStep stays 1
                         // until an empty stretch restores defaultStep.
                         if(this.flyerY[index] > this.endX[index] + 1)
                         {
							 this.pathStep[index] = 1;
		                     this.flyerY[index] -= this.pathStep[index];
							  if(this.doorFlags[index]) {								
							  	this.jumping = true;
	        					this.falling = false;
						    	this.moveStep = this.pathStep[index];
							}
                         }
                         else
                         {
                         if(this.flyerY[index] < this.endX[index] + 1)
                         {
							 this.pathStep[index] = 1;
		                     this.flyerY[index] += this.pathStep[index];
							 if(this.doorFlags[index]) {
							 	this.jumping = false;
								 this.falling = true;
	    		    	         this.moveStep = this.pathStep[index];
	    	                }
    	                 }
                         }
                         break;
                }

                // A carried platform follows the player's y rather than the reverse, after all the
                // path moves.
                if(this.doorFlags[index])
                    this.flyerY[index] = this.playerY + (this.lifeCounter - 10);

                if((this.flyerX[index] + this.nodeCount > 0) && (this.flyerX[index] < this.screenWidth2) && (this.flyerY[index] + this.nodeIndex > 0) && (this.flyerY[index] < this.screenHeight))
						graphics.drawImage(this.sprites[33], this.flyerX[index], this.flyerY[index], Graphics.TOP | Graphics.LEFT);
        }
        else {
             this.alive[index] = false;
             if(this.doorFlags[index]) {
                 this.doorFlags[index] = false;
                 this.blockedByWall = true;
	             this.climbing2 = false;
            	 this.carriedLeft = false;
	             this.jumping = false;
    	         this.falling = false;
        	}
        }
    }

    /**
     * One frame of particle i for the current exit type: 1 uses four-frame effectImages2, 2 uses
     * enemyAnimImages with a frame range set by i.
     */
    private void updateFlyers(Graphics g, int i) {
		switch (exitIndex) {
			case 1:

				switch (enemyTable[i]) {
                    case 0:
				        effectTable[i]++;
				        if(effectTable[i] == frameLimit[i]) {
				            effectTable[i] = 0;
				            // The new delay can be 0, and effectTable is already past 0, so the ==
				            // test never matches again and this particle does not respawn.
				            frameLimit[i] = Math.abs(random.nextInt() % 100);
							flyDirection[i] = Math.abs(random.nextInt() % 2);
							bulletTable[i] = Math.abs(random.nextInt() % 3) + 1;
				            posY[i] = Math.abs(random.nextInt() % 100) + 18;
							// screenWidth2 must be positive or the % throws.
							posX[i] = Math.abs(random.nextInt() % screenWidth2);
							frameIndex[i] = 0;
	  		                enemyTable[i] = 1;
				        }
                        break;

					case 1:
						// Drifts 0 or 1 pixel left and falls 1..3 pixels per frame.
						posX[i] -= flyDirection[i];
						posY[i] += bulletTable[i];
							switch (frameIndex[i]) {
			                    case 0:
	        		                frameIndex[i] = 1;
	                		        break;

	                            case 1:
			                        frameIndex[i] = 2;
	                		        break;

	            		        case 2:
				                    frameIndex[i] = 3;
		                		    break;

		                        case 3:
        		                    frameIndex[i] = 0;
		                            break;
	                		}

					 	g.drawImage(this.effectImages2[frameIndex[i]], posX[i], posY[i], Graphics.TOP | Graphics.LEFT); //anim flie

					 	if(posX[i] < 0 || posX[i] > screenWidth2 || posY[i] > screenHeight)
							 enemyTable[i] = 0;
						break;
                }
				break;

			case 2:

				switch (enemyTable[i]) {
                    case 0:
				        effectTable[i]++;
				        if(effectTable[i] == frameLimit[i]) {
				            effectTable[i] = 0;
				            frameLimit[i] = Math.abs(random.nextInt() % 100);
							flyDirection[i] = Math.abs(random.nextInt() % 2);
							bulletTable[i] = Math.abs(random.nextInt() % 3) + 1;

				            // Spawns 25..34 pixels above the screen so it falls into view.
				            posY[i] = -(Math.abs(random.nextInt() % 10) + 25);
							posX[i] = Math.abs(random.nextInt() % screenWidth2);
			                // Indices 0..4 start on a random frame 0..2 and are never advanced;
			                // 5..9 cycle frames 3..6; 10 and above cycle 7..10.
			                if(i < 5)
						    frameIndex[i] = Math.abs(random.nextInt() % 3);

							if(i > 4 && i < 10)
        				     frameIndex[i] = 3;

	              	        if(i > 9)
	              	 	    frameIndex[i] = 7;
	            	        enemyTable[i] = 1;
				        }
                        break;

					case 1:
						posX[i] -= flyDirection[i];
						posY[i] += bulletTable[i];

						if(i > 4 && i < 10)
        					switch (frameIndex[i]) {
        					case 3:
        					 	frameIndex[i] = 4;
        					 	break;
					    	case 4:
        						frameIndex[i] = 5;
        						break;
        					case 5:
        						frameIndex[i] = 6;
        						break;
        					case 6:
        						frameIndex[i] = 3;
        						break;
        					}

						if(i > 9)
        					switch (frameIndex[i]) {
        					case 7:
        				 		frameIndex[i] = 8;
        				 		break;
	        				case 8:
    	    					frameIndex[i] = 9;
        						break;
        					case 9:
        						frameIndex[i] = 10;
        						break;
        					case 10:
        						frameIndex[i] = 7;
        						break;
        					}

					 	g.drawImage(this.enemyAnimImages[frameIndex[i]], posX[i], posY[i], Graphics.TOP | Graphics.LEFT);

					 	if(posX[i] < 0 || posX[i] > screenWidth2 || posY[i] > screenHeight)
							 enemyTable[i] = 0;
						break;
                }
				break;
		}
	}
}
