import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable, PlayerListener {

    private Image[] digitImages2;
    private Thread gameThread;
    private boolean isRunning;
    private long frameDelay;
    private int screenWidth2;
    private int screenHeight;
    private int inputMode;
    private int menuState;
    private Player player;
    private Image[] frameImages;
    private Image[] footerImages;
    private Image backBuffer;
    private Graphics backGraphics;
    private boolean stateFlag;
    private boolean activeFlag;
    private int score;
    private int elapsedTime;
    private int optionIndex;
    private int coins;
    private int lives;
    private int[] enemyY;
    private boolean[] slotFlags;
    private int rangeMax;
    private boolean drawing;
    private int drawX;
    private int coolLevel;
    private int commandIndex;
    private int layerCount;
    private int layerOffset;
    private int commandMode;
    private int bufferIndex;
    private int baseY;
    private short[] pauseSeq;
    private short[] rewardSeq;
    private boolean inSection;
    private short[] itemList;
    private short[] digits;
    private int cycleCount;
    private short cursorValue;
    private final int fixedOffset;
    private final int fixedLimit;
    private boolean backFlag;
    private boolean firstRun;
    private int cacheIndex;
    private int cacheCount;
    private int cacheSize;
    private int altX;
    private int altY;
    private int altPhase;
    private int cacheFlags;
    private int cacheStart;
    private int cacheEnd;
    private int cacheValue;
    private int cacheMark;
    private boolean highScoreFlag;
    private int level;
    private int bestLevel;
    private boolean bonusFlag;
    private boolean isPageReady;
    private int bonus;
    private int fadeFrames;
    private boolean finishedA;
    private boolean isFocusVisible;
    private boolean isFocusEnabled;
    private boolean isFocusHeld;
    private boolean isFocusDone;
    private boolean helpShown;
    private boolean finishedB;
    private int closingFrames;
    private int elseValue;
    private int caseValue;
    private int blockIndex;
    private int blockCount;
    private int blockSize;
    private int blockOffset;
    private int blockLimit;
    private int blockMax;
    private int blockStart;
    private int blockEnd;
    private int blockLevel;
    private int blockDepth;
    private boolean continueAvailable;
    private int blockMarker;
    private int[][] closeCoords;
    private int[][] fadeCoords;
    private String hostName;
    private RecordStore recordStoreA;
    private String bestName;
    private RecordStore bestStore;
    private int mode;
    private int baseCount;
    private int savedScore;
    private int bestScore;
    private int[] baseTable;

     /**
      * Renders one glyph script into graphics. Header slots 4, 5 and 6 are read before the token
      * stream starting at index 7. In the stream, 30000 is a position marker followed by x and y.
      * 30001 to 30003 start a drawable run. 29999 leaves a gap. Any other value below 30000
      * indexes frameImages.
      */
     private void drawScript(short[] script, Graphics graphics) {
        // This is the horizontal advance per drawn token, so every glyph in a run is spaced evenly
        // from the marker's x. For example, baseY 40 and script[4] 32 give 8 pixels per glyph.
        bufferIndex = this.baseY - script[4];
        // The header reads at 4 to 6 come before this check, so an array shorter than 7 fails
        // before the length test.
        if (script.length > 0) {
            commandMode = script[6];
            switch (commandMode) {
                // Mode 0 makes every run visible at once by setting the reveal limit to the full
                // run count.
                case 0:
                    layerCount = script[5];
                    commandIndex = 0;
                    layerOffset = layerCount;
                    break;
                // Mode 1 resets the run counter but keeps layerOffset, so runs appear one more per
                // call as it grows below.
                case 1:
                    layerCount = script[5];
                    commandIndex = 0;
                    break;
                default:
                    break;
            }
            drawing = false;
            // Each call reveals at most one more run until the limit reaches layerCount.
            if (layerOffset < layerCount) {
                layerOffset++;
            }
            for (int n = 7; n < script.length; n++) {
                // Every marker must be followed by at least three more entries, because n+1, n+2
                // and n+3 are read here.
                if (script[n] == 30000) {
                    drawing = false;
                    drawX = script[n + 1];
                    coolLevel = script[n + 2];
                    // The menu state picks which positions are stored for later use, such as the
                    // cursor, the block origins or the reward entry point. Stored x values are
                    // shifted left by cacheFlags, or by twice cacheFlags for altX.
                    switch (menuState) {
                        case 2:
                            if (cacheSize == commandIndex) {
                                cacheCount = coolLevel;
                                cacheIndex = drawX - cacheFlags;
                            }
                            if (commandIndex == 1) {
                                caseValue = coolLevel;
                                elseValue = drawX;
                            }
                            break;
                        case 4:
                            if (altPhase == commandIndex) {
                                altY = coolLevel;
                                altX = drawX - (cacheFlags << 1);
                            }
                            switch (commandIndex) {
                                case 0:
                                    blockIndex = drawX - cacheFlags;
                                    blockCount = coolLevel;
                                    break;
                                case 1:
                                    blockSize = drawX - cacheFlags;
                                    blockOffset = coolLevel;
                                    break;
                                case 2:
                                    blockLimit = drawX - cacheFlags;
                                    blockMax = coolLevel;
                                    break;
                                case 3:
                                    blockStart = drawX - cacheFlags;
                                    blockEnd = coolLevel;
                                    break;
                                case 4:
                                    blockLevel = drawX - cacheFlags;
                                    blockDepth = coolLevel;
                                    break;
                            }
                            break;
                        case 15:
                            // Consumed once: clearing the flag means only the first marker seen
                            // after it is set records the cursor position.
                            if (highScoreFlag) {
                                highScoreFlag = false;
                                cacheStart = drawX;
                                cacheEnd = coolLevel - cacheMark;
                                cacheValue = 0;
                                cursorValue = rewardSeq[11 + cacheValue];
                            }
                            break;
                    }
                    // When the next run is one of the closing kinds and the reveal is within two
                    // runs of the end, the rest is shown at once.
                    if ((script[n + 3] == 30002 || script[n + 3] == 30003) && layerOffset >= layerCount - 2) {
                        layerOffset = layerCount;
                    }
                }
                // Only runs below the current reveal limit switch drawing on. Later runs stay
                // hidden, and their tokens neither draw nor advance x.
                if ((script[n] == 30001 || script[n] == 30002 || script[n] == 30003) && commandIndex < layerOffset) {
                    drawing = true;
                    commandIndex++;
                }
                if (drawing && script[n] < 30000) {
                    // A 29999 token draws nothing but still advances x, which gives an empty cell.
                    if (script[n] != 29999) {
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (drawX, coolLevel) is the
                        // image's top-left corner.
                        graphics.drawImage(frameImages[script[n]], drawX, coolLevel, 20);
                    }
                    drawX += bufferIndex;
                }
            }
        }
    }

    /**
     * Reveals fadeCoords one tile per call. Call n draws the first n tiles. Once all are reached,
     * finishedA is set and the full set is drawn on every later call.
     */
    private void drawTilesStep(Graphics graphics) {
        if (fadeFrames < fadeCoords.length) {
            for (int n = 0; n < fadeFrames; n++) {
                graphics.drawImage(footerImages[blockMarker], fadeCoords[n][0], fadeCoords[n][1], 20);
            }
            fadeFrames++;
        } else {
            finishedA = true;
            for (int n = 0; n < fadeCoords.length; n++) {
                graphics.drawImage(footerImages[blockMarker], fadeCoords[n][0], fadeCoords[n][1], 20);
            }
        }
    }

    /**
     * The same one-per-call reveal for closeCoords, using the footer image 14 slots after
     * blockMarker. After the last step, closingFrames equals the array length, so the else branch
     * draws every sprite.
     */
    private void drawSpritesStep(Graphics graphics) {
        if (closingFrames < closeCoords.length) {
            for (int n = 0; n < closingFrames; n++) {
                graphics.drawImage(footerImages[blockMarker + 14], closeCoords[n][0], closeCoords[n][1], 20);
            }
            closingFrames++;
        } else {
            finishedB = true;
            for (int n = 0; n < closingFrames; n++) {
                graphics.drawImage(footerImages[blockMarker + 14], closeCoords[n][0], closeCoords[n][1], 20);
            }
        }
    }

    /**
     * Replaces the back buffer with a fresh screen-sized image and drops every digit image
     * reference. digitImages2 is null afterwards, so any later use of it must reload it first.
     */
    private final void releaseImages() {
        backBuffer = null;
        backBuffer = Image.createImage(screenWidth2, screenHeight);
        backGraphics = backBuffer.getGraphics();
        digitImages2[9] = null;
        digitImages2[8] = null;
        digitImages2[7] = null;
        digitImages2[6] = null;
        digitImages2[5] = null;
        digitImages2[4] = null;
        digitImages2[3] = null;
        digitImages2[2] = null;
        digitImages2[1] = null;
        digitImages2[0] = null;
        digitImages2 = null;
    }

    /**
     * When the canvas is hidden during play, the state is saved without updating the best score.
     * Looping music is stopped if either sound option is on.
     */
    public void hideNotify() {
        if (inputMode == 0) {
            backFlag = true;
            saveState(false);
        }
        if ((isFocusEnabled || isFocusHeld) && player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Restarts the player at end of media to loop the track, but only while a sound option is on.
     * The event is compared by reference with the library constant.
     */
    public final void playerUpdate(Player source, String event, Object arg) {
        if ((isFocusHeld || isFocusEnabled) && event == PlayerListener.END_OF_MEDIA) {
            try {
                source.start();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Loads the settings store into baseTable, then the second store into pauseSeq, and then
     * splits pauseSeq into itemList and digits. Every read failure is swallowed, and the field
     * keeps its previous value.
     */
    private void loadState() {
        int count = 0;
        try {
            recordStoreA = RecordStore.openRecordStore(hostName, true);
            count = recordStoreA.getNumRecords();
        } catch (Exception ex) {
        }
        // An empty store is deleted rather than kept. openRecordStore with create=true makes one
        // even when nothing was saved, and defaults are applied instead.
        if (count == 0) {
            try {
                recordStoreA.closeRecordStore();
                RecordStore.deleteRecordStore(hostName);
            } catch (Exception ex) {
            }
            // default
            mode = 1;
            baseCount = 1;
            continueAvailable = false;
            cacheSize = 0;
        } else {
            try {
                // Each record holds a single int written by saveState. The buffer is reused and
                // reset, so every readInt starts at byte 0. Record ids start at 1, so record k
                // goes to slot k-1.
                byte[] buf = new byte[50];
                ByteArrayInputStream byteIn = new ByteArrayInputStream(buf);
                DataInputStream dataIn = new DataInputStream(byteIn);
                for (int k = 1; k <= recordStoreA.getNumRecords(); k++) {
                    recordStoreA.getRecord(k, buf, 0);
                    baseTable[k - 1] = dataIn.readInt();
                    byteIn.reset();
                }
                byteIn.close();
                dataIn.close();
            } catch (Exception ex) {
            }
            try {
                recordStoreA.closeRecordStore();
            } catch (Exception ex) {
            }
            mode = baseTable[0];
            baseCount = baseTable[1];
            bestScore = baseTable[2];
            savedScore = baseTable[3];
            coins = baseTable[4];
            lives = baseTable[5];
            if (mode > 1) {
                firstRun = true;
            }
            // Continuing is offered only when the saved progress (mode, baseCount) is ahead of the
            // current (bestLevel, level) pair.
            if (mode > bestLevel || mode == bestLevel && baseCount > level) {
                continueAvailable = true;
                cacheSize = 1;
            }
            if (baseTable[6] == 0) {
                isFocusEnabled = false;
            } else {
                isFocusEnabled = true;
            }
            if (baseTable[7] == 0) {
                isFocusHeld = false;
            } else {
                isFocusHeld = true;
            }
            if (baseTable[8] == 0) {
                isFocusDone = false;
            } else {
                isFocusDone = true;
            }
            if (baseTable[9] == 0) {
                isFocusVisible = false;
            } else {
                isFocusVisible = true;
            }
            if (baseTable[10] == 0) {
                helpShown = false;
            } else {
                helpShown = true;
            }
            bonus = baseTable[11];
            // Slot 12 drives two flags together.
            if (baseTable[12] == 0) {
                isPageReady = false;
                bonusFlag = false;
            } else {
                isPageReady = true;
                bonusFlag = true;
            }
        }
        // Load the second record store as a list of shorts
        int bestCount = 0;
        try {
            bestStore = RecordStore.openRecordStore(bestName, true);
            bestCount = bestStore.getNumRecords();
        } catch (Exception ex) {
        }
        if (bestCount == 0) {
            try {
                bestStore.closeRecordStore();
                RecordStore.deleteRecordStore(bestName);
            } catch (Exception ex) {
            }
        } else {
            try {
                // Each record holds a single short. Record m maps to pauseSeq[m-1], so the store
                // must not hold more records than pauseSeq has slots.
                byte[] buf = new byte[356];
                ByteArrayInputStream byteIn = new ByteArrayInputStream(buf);
                DataInputStream dataIn = new DataInputStream(byteIn);
                for (int m = 1; m <= bestStore.getNumRecords(); m++) {
                    bestStore.getRecord(m, buf, 0);
                    pauseSeq[m - 1] = dataIn.readShort();
                    byteIn.reset();
                }
                byteIn.close();
                dataIn.close();
            } catch (Exception ex) {
            }
            try {
                bestStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        // Copy the entries of the later sections into itemList and digits
        cycleCount = 0;
        commandIndex = 0;
        int itemCount = 0;
        // Sections are counted at each 30000 marker, and 30001 opens the values of a section.
        // Values from the second section onward fill itemList. Those of exactly section 2 also
        // fill digits, and indexes past digits' length are counted but dropped.
        for (int j = 7; j < pauseSeq.length; j++) {
            if (pauseSeq[j] == 30000) {
                inSection = false;
                commandIndex++;
            }
            if (pauseSeq[j] == 30001) {
                inSection = true;
            }
            if (inSection && pauseSeq[j] < 30000 && itemCount < itemList.length) {
                if (commandIndex >= 2) {
                    itemList[itemCount] = pauseSeq[j];
                    itemCount++;
                }
                if (commandIndex == 2) {
                    if (cycleCount < digits.length) {
                        digits[cycleCount] = pauseSeq[j];
                    }
                    cycleCount++;
                }
            }
            // Runs on every iteration, so rewardSeq 11 to 15 always mirror the first five digits.
            // digits needs at least five entries.
            rewardSeq[11] = digits[0];
            rewardSeq[12] = digits[1];
            rewardSeq[13] = digits[2];
            rewardSeq[14] = digits[3];
            rewardSeq[15] = digits[4];
        }
    }

    /**
     * Rewrites the settings store from scratch, deleting it first so that record ids 1..n line up
     * with baseTable indexes on the next load. When z is set, it also stores the score in the
     * second store.
     */
    private synchronized void saveState(boolean z) {
        try {
            RecordStore.deleteRecordStore(hostName);
        } catch (Exception ex) {
        }
        baseTable[0] = bestLevel;
        baseTable[1] = level;
        if (z) {
            // The stored best score is updated only when z is set. Otherwise the previous slot 2
            // value is written back.
            baseTable[2] = score;
        }
        // Slot 3 is refreshed only once play is past level 1. Otherwise it keeps its old value.
        if (level > 1 || bestLevel > 1) {
            baseTable[3] = score - elapsedTime;
        }
        baseTable[4] = coins;
        baseTable[5] = lives;
        if (isFocusEnabled) {
            baseTable[6] = 1;
        } else {
            baseTable[6] = 0;
        }
        if (isFocusHeld) {
            baseTable[7] = 1;
        } else {
            baseTable[7] = 0;
        }
        if (isFocusDone) {
            baseTable[8] = 1;
        } else {
            baseTable[8] = 0;
        }
        if (isFocusVisible) {
            baseTable[9] = 1;
        } else {
            baseTable[9] = 0;
        }
        if (helpShown) {
            baseTable[10] = 1;
        } else {
            baseTable[10] = 0;
        }
        // The bonus is stored only while on level 4.
        if (level == 4) {
            baseTable[11] = bonus;
        }
        if (bonusFlag) {
            baseTable[12] = 1;
        } else {
            baseTable[12] = 0;
        }
        try {
            recordStoreA = RecordStore.openRecordStore(hostName, true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            for (int i = 0; i < baseTable.length; i++) {
                dataOut.writeInt(baseTable[i]);
                byte[] buf = byteOut.toByteArray();
                recordStoreA.addRecord(buf, 0, buf.length);
                byteOut.reset();
            }
            byteOut.close();
            dataOut.close();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        try {
            recordStoreA.closeRecordStore();
        } catch (Exception ex) {
        }
        // Write the score digits into the second record store
        if (z) {
            try {
                RecordStore.deleteRecordStore(bestName);
            } catch (Exception ex) {
            }
            // Pads the score to six characters. For example, 4210 becomes "004210", giving
            // digits[11..16] = 0,0,4,2,1,0. Scores of seven or more characters are left unpadded,
            // and any non-digit character, such as a minus sign, leaves its slot unchanged.
            String text = "" + score;
            switch (text.length()) {
                case 0:
                    text = "000000";
                    break;
                case 1:
                    text = "00000" + score;
                    break;
                case 2:
                    text = "0000" + score;
                    break;
                case 3:
                    text = "000" + score;
                    break;
                case 4:
                    text = "00" + score;
                    break;
                case 5:
                    text = "0" + score;
                    break;
                case 6:
                    text = "" + score;
                    break;
            }
            // Digits are written from slot 11, so digits needs room for 11 plus the text length.
            int pos = 11;
            char[] chars = text.toCharArray();
            for (int p = 0; p < text.length(); p++) {
                switch (chars[p]) {
                    case '0':
                        digits[pos] = 0;
                        break;
                    case '1':
                        digits[pos] = 1;
                        break;
                    case '2':
                        digits[pos] = 2;
                        break;
                    case '3':
                        digits[pos] = 3;
                        break;
                    case '4':
                        digits[pos] = 4;
                        break;
                    case '5':
                        digits[pos] = 5;
                        break;
                    case '6':
                        digits[pos] = 6;
                        break;
                    case '7':
                        digits[pos] = 7;
                        break;
                    case '8':
                        digits[pos] = 8;
                        break;
                    case '9':
                        digits[pos] = 9;
                        break;
                }
                pos++;
            }
            cycleCount = 0;
            // From index 22 onward, each value in an open section is overwritten in order from
            // digits.
            for (int q = 22; q < pauseSeq.length; q++) {
                if (pauseSeq[q] == 30000) {
                    inSection = false;
                }
                if (pauseSeq[q] == 30001) {
                    inSection = true;
                }
                if (inSection && pauseSeq[q] < 30000) {
                    if (cycleCount < digits.length) {
                        pauseSeq[q] = digits[cycleCount];
                    }
                    cycleCount++;
                }
            }
            commandIndex = 0;
            cycleCount = 0;
            // A second pass from index 22 restores the values of the second and later sections
            // from itemList. cycleCount must stay below itemList's length.
            for (int q = 22; q < pauseSeq.length; q++) {
                if (pauseSeq[q] == 30000) {
                    inSection = false;
                }
                if (pauseSeq[q] == 30001) {
                    inSection = true;
                    commandIndex++;
                }
                if (inSection && pauseSeq[q] < 30000 && commandIndex >= 2) {
                    pauseSeq[q] = itemList[cycleCount];
                    cycleCount++;
                }
            }
            cycleCount = 0;
            commandIndex = 0;
            int items = 0;
            // Re-reads itemList from the updated sequence so it matches what is about to be
            // stored.
            for (int r = 7; r < pauseSeq.length; r++) {
                if (pauseSeq[r] == 30000) {
                    inSection = false;
                    commandIndex++;
                }
                if (pauseSeq[r] == 30001) {
                    inSection = true;
                }
                if (inSection && pauseSeq[r] < 30000 && items < itemList.length && commandIndex >= 2) {
                    itemList[items] = pauseSeq[r];
                    items++;
                }
            }
            try {
                bestStore = RecordStore.openRecordStore(bestName, true);
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteOut);
                // Writes one short per record, matching the per-record read in loadState.
                for (int s = 0; s < pauseSeq.length; s++) {
                    dataOut.writeShort(pauseSeq[s]);
                    byte[] buf = byteOut.toByteArray();
                    bestStore.addRecord(buf, 0, buf.length);
                    byteOut.reset();
                }
                byteOut.close();
                dataOut.close();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            try {
                bestStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Game loop with a fixed frame time. For example, with frameDelay 50 and a repaint request
     * taking 12 ms, the thread sleeps 38 ms. An overrun yields instead of sleeping. The loop ends
     * when isRunning turns false.
     */
    public final void run() {
        while (isRunning) {
            long startTime = System.currentTimeMillis();
            try {
                repaint(0, 0, screenWidth2, screenHeight);
            } catch (Exception ex) {
                System.out.println(ex);
            }
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed < frameDelay) {
                try {
                    gameThread.sleep(frameDelay - elapsed);
                } catch (Exception ex) {
                }
            } else {
                gameThread.yield();
            }
        }
    }

}
