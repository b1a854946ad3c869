/*
 * Runs a timed fishing round in a 128 by 127 area. The player watches a swinging aim line, presses
 * once to start winding power and presses again to cast, and scores by landing the hook near one
 * of five fish that appear and vanish on their own timers. setup must run before startRound, and
 * startRound must run before onTick or drawScene, because they use the game, midlet, scores and
 * fishData it fills. The host then sends time to onTick, input to handleKey and painting to
 * drawScene, and all three branch on the shared state field. In mode 0 the players take turns,
 * each in a fresh round, and isOver turns true once the last result screen is dismissed.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FishingGame {
    /**
     * Set by begin and cleared only when the final results are dismissed; isOver reports its
     * negation.
     */
    private boolean inPlay;
    /**
     * Milliseconds gathered since the last simulation step; onTick runs a step only once this
     * passes 50.
     */
    private int pendingTicks;
    private int timeScale;
    /**
     * 0 means every slot plays in turn; any other value plays one selected slot, and getScores
     * treats 1 specially.
     */
    private int mode;
    private GameMIDlet midlet;
    private int elapsedTime;
    private int selected;
    private int playerCount;
    private Game game;
    /**
     * -1 shows intro text until a key, 0 swings the aim line, 1 winds and then reels the rod, 2
     * lands the hook and checks for a catch, 3 plays the splash until a key, 4 shows results.
     */
    private int state;
    /**
     * True from the moment of release until the reeled-back line reaches its stop, while lineY
     * falls at speed -80.
     */
    private boolean reeling;
    private int baseY;
    private int bobRange;
    /**
     * Serves as the rod's angle: winding raises it above targetY, the rest angle set by the swing,
     * and the rod tip is drawn 26 units along it.
     */
    private int lineY;
    private int targetY;
    private int lineDrop;
    private int lineOffsetX;
    private int spare;
    /**
     * Half of how far the rod was wound; the hook lands this much beyond the fixed 25-unit offset
     * along the aim.
     */
    private int castDistance;
    private int lineSpeed;
    /**
     * Aim angle, kept between -maxAngle and maxAngle by swing.
     */
    private int angle;
    private int angleStep;
    private int maxAngle;
    /**
     * Once the aim passes ±34, the angler turns to another frame and the rod rest moves by
     * bobRange.
     */
    private int angleLimit;
    /**
     * Winding more than this past targetY releases the cast automatically.
     */
    private int reelLimit;
    private int hookFromX;
    private int hookFromY;
    private int hookToX;
    private int hookToY;
    /**
     * Radii of three splash rings. Negative values are start delays, and -20 marks a ring that has
     * finished.
     */
    private int[] splashRadii;
    // Per fish: [0] timer, [1] x, [2] y, [3] hidden flag (0 = visible), [4] size index, [5] sprite row
    private int[][] fishData;
    private int catchIndex;
    private int scoreDelta;
    private int[] scores;
    private int scoreBase;
    private int scoreRand;
    /**
     * Start x of each fish size inside the fish image, giving sprite widths 10, 12 and 22.
     */
    private static final int[] segmentOffsets = { 0, 10, 22, 44 };
    /**
     * Half of each sprite width (5, 6, 11), used to find a fish's centre in checkCatch.
     */
    private static final int[] segmentHalves = { (FishingGame.segmentOffsets[1] - FishingGame.segmentOffsets[0]) / 2, (FishingGame.segmentOffsets[2] - FishingGame.segmentOffsets[1]) / 2,
            (FishingGame.segmentOffsets[3] - FishingGame.segmentOffsets[2]) / 2 };
    private Image fishImage;
    private Image[] anglerImages;
    private int animFrame;
    /**
     * Points lost per unit of hook distance, multiplied by one more than the fish size index.
     */
    private int penalty;
    private int dropY;
    private int dropX;
    /**
     * Reeling stops once lineY drops below angle + pullLen.
     */
    private int pullLen;
    /**
     * Fixed 25-unit offset of the hook along the aim, set when the cast is released.
     */
    private int hookDy;
    private int hookDx;

    public FishingGame() {
        this.pendingTicks = 0;
        this.timeScale = 1000;
        this.selected = 0;
        this.playerCount = 0;
        this.reeling = false;
        this.baseY = 80;
        this.bobRange = 20;
        // The line starts at the middle rest angle of 80, the same value swing uses when the aim
        // is within ±34.
        this.lineY = this.baseY;
        this.targetY = this.baseY;
        this.spare = 0;
        this.maxAngle = 80;
        this.angleLimit = 34;
        this.reelLimit = 200;
        this.splashRadii = new int[] { 0, -3, -6 };
        this.catchIndex = -1;
        this.scoreDelta = 0;
        this.scoreBase = 2000;
        this.scoreRand = 1000;
        this.penalty = 50;
    }

    /**
     * In mode 0 every entry of slots gets a round and a score slot; otherwise only the last
     * index whose value is 1 is played, with five slots.
     */
    public void setup(final int mode, final int[] slots, final Game game, final GameMIDlet midlet) {
        this.game = game;
        this.midlet = midlet;
        this.mode = mode;
        // This array is replaced in both branches below.
        this.scores = new int[slots.length];
        if (this.mode != 0) {
            for (int i = 0; i < slots.length; ++i) {
                // The last index holding 1 wins. If no entry is 1, selected keeps its old value
                // and anglerImages is not created here.
                if (slots[i] == 1) {
                    this.selected = i;
                    // Five slots regardless of slots.length, so the chosen index must be below 5
                    // for scores[selected] to be valid.
                    this.scores = new int[5];
                    this.anglerImages = new Image[5];
                }
            }
        }
        else {
            this.playerCount = slots.length;
            this.selected = 0;
            this.scores = new int[this.playerCount];
            this.anglerImages = new Image[this.playerCount];
        }
    }

    public int[] getScores() {
        // Mode 1 wraps the chosen player's score in a one-element array; other modes return the
        // whole shared array.
        if (this.mode == 1) {
            return new int[] { this.scores[this.selected] };
        }
        return this.scores;
    }

    public void startRound() {
        this.elapsedTime = 0;
        this.splashRadii = new int[] { 0, -3, -6 };
        this.fishData = new int[5][6];
        for (int i = 0; i < 5; ++i) {
            // Each fish starts visible or hidden at random, and placeFish gives hidden fish a
            // shorter reappear timer.
            this.fishData[i][3] = Game.randomInt(2);
            this.placeFish(i);
        }
        this.animFrame = 1;
        // -1 keeps the clock stopped behind the intro text until handleKey sees a press.
        this.state = -1;
        this.catchIndex = -1;
        this.angle = 0;
        this.angleStep = 10;
        // Only the current player's score is cleared, so earlier turns keep their totals.
        this.scores[this.selected] = 0;
        this.game.textView.clear();
        if (this.mode == 0) {
            // Mode 0 shows the one-based player number before the two control strings.
            this.game.textView.addWithArgs(this.midlet.getString(10), new String[] { "" + (this.selected + 1), this.midlet.getString(79), this.midlet.getString(83) }, 0);
        }
        else {
            this.game.textView.addWithArgs(this.midlet.getString(11), new String[] { this.midlet.getString(79), this.midlet.getString(83) }, 0);
        }
        this.resetLine();
    }

    private void resetLine() {
        // Puts the rod back at its rest angle and the winding speed back to 10, then recomputes
        // the tip.
        this.lineY = this.targetY;
        this.lineSpeed = 10;
        this.lineDrop = this.cosScaled(this.lineY, 26);
        this.lineOffsetX = this.sinScaled(this.lineY, 26);
    }

    private void checkCatch(final int x, final int y) {
        // Only fish closer than 16 by approxDistance can be caught, and the closest of them wins.
        int nearest = 16;
        this.catchIndex = -1;
        for (int i = 0; i < 5; ++i) {
            if (this.fishData[i][3] == 0) {
                // A fish's centre is its x plus half its sprite width and its y plus 4, about half
                // the 9-pixel sprite height.
                final int distance = approxDistance(x - (this.fishData[i][1] + FishingGame.segmentHalves[this.fishData[i][4]]), y - (this.fishData[i][2] + 4));
                if (distance < nearest) {
                    nearest = distance;
                    this.catchIndex = i;
                }
            }
        }
        if (this.catchIndex >= 0) {
            // Bigger and closer fish score more. For size 2 at distance 4: 2000 + 2·2000 − 3·50·4
            // = 5400, minus a random draw bounded by 1000.
            this.scoreDelta = this.scoreBase + this.fishData[this.catchIndex][4] * this.scoreBase - Game.randomInt(this.scoreRand) - (1 + this.fishData[this.catchIndex][4]) * this.penalty * nearest;
            this.scores[this.selected] += this.scoreDelta;
        }
    }

    private void placeFish(final int index) {
        if (this.fishData[index][3] == 0) {
            boolean clear;
            do {
                clear = true;
                // A visible fish gets a new random spot with x from 42 and y from 32.
                this.fishData[index][1] = 42 + Game.randomInt(60);
                this.fishData[index][2] = 32 + Game.randomInt(75);
                for (int i = 0; i < 5; ++i) {
                    // Picks again while any other visible fish lies within approximate distance
                    // 12; the index check skips the fish itself.
                    if (approxDistance(this.fishData[index][1] - this.fishData[i][1], this.fishData[index][2] - this.fishData[i][2]) <= 12 && index != i && this.fishData[i][3] == 0) {
                        clear = false;
                    }
                }
            } while (!clear);
            // Time the fish stays visible, counted down by updateFish in units of 10 ms.
            this.fishData[index][0] = 350 + Game.randomInt(500);
            int segmentIdx = 0;
            // Each of the two tests adds one when x beats a random draw bounded by 114 or 138, so
            // size runs 0 to 2 and fish further right tend to be bigger.
            if (this.fishData[index][1] - Game.randomInt(114) > 0) {
                ++segmentIdx;
            }
            if (this.fishData[index][1] - Game.randomInt(138) > 0) {
                ++segmentIdx;
            }
            this.fishData[index][4] = segmentIdx;
            // Starts on the first sprite row; updateFish switches to row 1 when the timer runs
            // low.
            this.fishData[index][5] = 0;
        }
        else {
            // A hidden fish only waits 100 to 599 timer units before it may reappear.
            this.fishData[index][0] = 100 + Game.randomInt(500);
        }
    }

    public void begin() {
        this.inPlay = true;
    }

    public boolean isOver() {
        return !this.inPlay;
    }

    public void drawScene(final Graphics graphics) {
        this.game.background.drawPanel(graphics, 0, 12, 128, 115, 42, 81);
        for (int i = 0; i < 5; ++i) {
            if (this.fishData[i][3] == 0) {
                // The clip shows just the current size's strip, 9 pixels tall.
                graphics.setClip(this.fishData[i][1], this.fishData[i][2], FishingGame.segmentOffsets[this.fishData[i][4] + 1] - FishingGame.segmentOffsets[this.fishData[i][4]], 9);
                // The image is shifted left to that size's strip and up by 9 per sprite row.
                graphics.drawImage(this.fishImage, this.fishData[i][1] - FishingGame.segmentOffsets[this.fishData[i][4]], this.fishData[i][2] - this.fishData[i][5] * 9, 20);
            }
        }
        graphics.setClip(0, 0, 128, 127);
        if (this.state == 3) {
            for (int j = 0; j < this.splashRadii.length; ++j) {
                if (this.splashRadii[j] > 0) {
                    graphics.setColor(0, 0, 255);
                    // Rings centre on the hook point. The height is 6 smaller than the width,
                    // which flattens them into ellipses on the water.
                    final int x = 16 + this.dropX + this.hookDx - this.splashRadii[j];
                    final int y = 69 - this.dropY - this.hookDy - this.splashRadii[j] + 3;
                    final int size = this.splashRadii[j] * 2;
                    graphics.drawArc(x, y, size, size - 6, 0, 360);
                }
            }
        }
        if (this.state == 2 || this.state == 3) {
            graphics.setColor(255, 255, 255);
            graphics.setStrokeStyle(1);
            // Once cast, the line runs from the rod tip to the hook point (25 + castDistance along
            // the aim from 16,69).
            graphics.drawLine(15 + this.lineOffsetX, 55 - this.lineDrop, 16 + this.dropX + this.hookDx, 69 - this.dropY - this.hookDy);
        }
        if (this.state == 0 || (this.state == 1 && !this.reeling)) {
            graphics.setColor(255, 255, 255);
            graphics.setStrokeStyle(0);
            // Before release, a short marker from 6 to 20 units along the aim shows the direction.
            graphics.drawLine(16 + this.hookFromX, 69 - this.hookFromY, 16 + this.hookToX, 69 - this.hookToY);
        }
        graphics.setColor(140, 100, 20);
        graphics.setStrokeStyle(0);
        graphics.drawLine(15, 55, 15 + this.lineOffsetX, 55 - this.lineDrop);
        if (this.catchIndex >= 0) {
            Game.drawNumber(graphics, this.scoreDelta, this.fishData[this.catchIndex][1], this.fishData[this.catchIndex][2] - 10);
        }
        if (this.state == 1 && !this.reeling) {
            graphics.setColor(0, 255, 0);
            // Maps angle units to degrees as if 512 make a full turn: targetY 80 gives
            // (81920/512)·360 >> 10 = 56 degrees.
            final int start = (this.targetY << 10) / 512 * 360 >> 10;
            final int extent = (this.lineY - this.targetY << 10) / 512 * 360 >> 10;
            if (extent > 3) {
                graphics.fillArc(-5, 35, 40, 40, start, extent);
            }
        }
        graphics.setClip(0, 0, 128, 127);
        graphics.setColor(219, 159, 85);
        graphics.fillArc(1, 67, 15, 5, 0, 360);
        graphics.fillArc(5, 65, 10, 5, 0, 360);
        graphics.setClip(6, 43, 10, 26);
        // The angler image holds 10-pixel-wide frames side by side; animFrame picks one inside the
        // clip.
        graphics.drawImage(this.anglerImages[this.selected], 6 - this.animFrame * 10, 43, 20);
        Game.drawBackground(graphics);
        // Seconds left in the 60-second round.
        Game.drawNumber(graphics, (60000 - this.elapsedTime) / this.timeScale, 58, 2);
        if (this.state == -1 || this.state == 4) {
            graphics.setClip(0, 0, 128, 127);
            Game.drawOverlay(graphics);
            this.game.drawSoftkeys(graphics);
            this.game.textView.paint(graphics, true);
        }
    }

    public void onTick(final int ms, final int unused) {
        this.pendingTicks += ms;
        // The clock is paused during the intro and results.
        if (this.state != -1 && this.state != 4) {
            this.elapsedTime += ms;
        }
        // The state check makes the end-of-round text run once; elapsedTime is clamped so the
        // display shows 0.
        if (this.elapsedTime > 60000 && this.state != 4) {
            this.game.textView.clear();
            this.game.textView.addWithReplacement(this.midlet.getString(48), this.game.formatScore(this.scores[this.selected]), 0);
            this.game.textView.addWithReplacement(this.midlet.getString(20), "" + this.scores[this.selected], 0);
            this.elapsedTime = 60000;
            this.catchIndex = -1;
            this.game.textView.addLine("", 0);
            if (this.mode == 1) {
                // Mode 1 adds a rating line, with thresholds at 40000 and 60000 points.
                if (this.scores[this.selected] >= 60000) {
                    this.game.textView.addWithArgs(this.midlet.getString(37), null, 0);
                }
                else if (this.scores[this.selected] >= 40000) {
                    this.game.textView.addWithArgs(this.midlet.getString(36), null, 0);
                }
                else {
                    this.game.textView.addWithArgs(this.midlet.getString(35), null, 0);
                }
            }
            this.state = 4;
        }
        // Batches short frames. For example, two 30 ms ticks are simulated together as 60 ms.
        if (this.pendingTicks > 50) {
            // Caps one step at 125 ms so a long stall cannot jump the aim or line too far.
            if (this.pendingTicks > 125) {
                this.pendingTicks = 125;
            }
            switch (this.state) {
                case 0: {
                    this.swing(this.pendingTicks);
                    break;
                }
                case 1: {
                    this.lowerLine(this.pendingTicks);
                    break;
                }
                case 2: {
                    this.castLine(this.pendingTicks);
                    break;
                }
                case 3: {
                    this.updateSplashes(this.pendingTicks);
                    break;
                }
                default: {
                    break;
                }
            }
            // Fish timers keep running in every state, including the intro and results.
            this.updateFish(this.pendingTicks);
            this.pendingTicks = 0;
        }
    }

    private void swing(final int ms) {
        // At the starting step of 10, one step moves 3 to 8 units, since ms is between 51 and 125.
        this.angle += this.angleStep * ms / 140;
        if (this.angle >= this.angleLimit) {
            this.animFrame = 0;
            this.targetY = this.baseY + this.bobRange;
        }
        else if (this.angle <= -this.angleLimit) {
            this.animFrame = 2;
            this.targetY = this.baseY - this.bobRange;
        }
        else {
            this.animFrame = 1;
            this.targetY = this.baseY;
        }
        if (this.angle >= this.maxAngle || this.angle <= -this.maxAngle) {
            // At |angle| ≥ 80 the value is never 0, so angle / |angle| gives its sign; the aim is
            // clamped to ±80 and reverses.
            this.angle = this.maxAngle * (this.angle / Math.abs(this.angle));
            this.angleStep *= -1;
        }
        // While aiming, the rod sits at the rest angle chosen above.
        this.lineY = this.targetY;
        this.lineDrop = this.cosScaled(this.lineY, 26);
        this.lineOffsetX = this.sinScaled(this.lineY, 26);
        this.hookFromX = this.sinScaled(this.angle, 6);
        this.hookFromY = this.cosScaled(this.angle, 6);
        this.hookToX = this.sinScaled(this.angle, 20);
        this.hookToY = this.cosScaled(this.angle, 20);
    }

    private void lowerLine(final int ms) {
        // The speed is 20 while winding and -80 while reeling back.
        this.lineY += this.lineSpeed * ms / 140;
        // Over-winding releases at once with the smallest pullLen; castDistance is then at least
        // 100, while hookDx and hookDy keep their earlier values.
        if (this.lineY > this.targetY + this.reelLimit) {
            this.castDistance = Math.abs(this.lineY - this.targetY) >> 1;
            this.dropY = this.cosScaled(this.angle, this.castDistance);
            this.dropX = this.sinScaled(this.angle, this.castDistance);
            this.lineSpeed = -80;
            this.pullLen = 10;
            this.reeling = true;
        }
        else if (this.lineY < this.angle + this.pullLen && this.reeling) {
            this.lineY = this.angle + this.pullLen;
            ++this.state;
            this.reeling = false;
        }
        this.lineDrop = this.cosScaled(this.lineY, 26);
        this.lineOffsetX = this.sinScaled(this.lineY, 26);
    }

    private void castLine(final int ms) {
        // Tests the landing point once, then moves straight to the splash state.
        this.checkCatch(16 + this.hookDx + this.dropX, 69 - this.hookDy - this.dropY);
        ++this.state;
    }

    private void updateSplashes(final int ms) {
        for (int i = 0; i < this.splashRadii.length; ++i) {
            // Rings grow by 2 per step from their delay. Reaching 12 sets -20, which stops growth,
            // so the 0 ring is drawn at radii 2 to 10.
            if (this.splashRadii[i] != -20) {
                this.splashRadii[i] += 2;
            }
            if (this.splashRadii[i] >= 12) {
                this.splashRadii[i] = -20;
            }
        }
    }

    private void updateFish(final int ms) {
        for (int i = 0; i < 5; ++i) {
            // Subtracts one timer unit per 10 ms of the step.
            this.fishData[i][0] -= ms / 10;
            // The non-short-circuit & still gives a plain logical AND here, since both sides are
            // booleans.
            if (this.fishData[i][5] == 0 & this.fishData[i][0] < 200) {
                this.fishData[i][5] = 1;
            }
            // The caught fish stays put while its score is shown; handleKey reschedules it.
            if (this.fishData[i][0] < 0 && i != this.catchIndex) {
                // Toggles between visible and hidden, then places or delays the fish for its new
                // phase.
                this.fishData[i][3] = (this.fishData[i][3] + 1 & 0x1);
                this.placeFish(i);
            }
        }
    }

    public void onEvent(final int phase) {
        switch (phase) {
            // Starts the round first, then loads the images only where still null. A failed load
            // is ignored and leaves the image null.
            case 1: {
                this.startRound();
                try {
                    if (this.fishImage == null) {
                        this.fishImage = Image.createImage("/fish.png");
                    }
                    if (this.mode == 0) {
                        for (int i = 0; i < this.playerCount; ++i) {
                            if (this.anglerImages[i] == null) {
                                this.anglerImages[i] = Game.loadCharacterImage(i, 1);
                            }
                        }
                    }
                    else if (this.anglerImages[this.selected] == null) {
                        this.anglerImages[this.selected] = Game.loadCharacterImage(this.selected, 1);
                    }
                }
                catch (Exception ex) {}
                break;
            }
            // Loads level 2 and builds the background from Game's tile data; a failure in either
            // step is ignored.
            case 2: {
                try {
                    Game.loadLevel(2);
                }
                catch (IOException ex2) {}
                try {
                    this.game.background.init(Game.tiles, Game.tileMap, Game.rows, 8);
                }
                catch (Exception ex3) {}
                break;
            }
        }
    }

    // Fast approximation of the distance from the origin to (dx, dy).
    public static int approxDistance(final int dx, final int dy) {
        final int absDx = Math.abs(dx);
        final int absDy = Math.abs(dy);
        // Longer side plus half the shorter one. (3,4) gives 4 + 1 = 5, which is exact, while
        // (10,10) gives 15 against a true 14.1.
        return Math.max(absDx, absDy) + (Math.min(absDx, absDy) >> 1);
    }

    public void handleKey(final int keyCode, final int action) {
        if (this.game.wasPressed(keyCode, action)) {
            switch (this.state) {
                case 0: {
                    this.lineSpeed = 20;
                    ++this.state;
                    break;
                }
                case 1: {
                    // Winding 60 past the rest gives castDistance 30, so pullLen = (50 − 30)·2 =
                    // 40. Far casts reel back to a lower angle.
                    this.castDistance = Math.abs(this.lineY - this.targetY) >> 1;
                    this.pullLen = (50 - this.castDistance << 1);
                    if (this.pullLen < 10) {
                        this.pullLen = 10;
                    }
                    // Keeps the reel stop at or below the rest angle.
                    if (this.angle + this.pullLen > this.targetY) {
                        this.pullLen = this.targetY - this.angle;
                    }
                    // The hook lands 25 + castDistance units along the aim from the boat point
                    // (16, 69).
                    this.hookDy = this.cosScaled(this.angle, 25);
                    this.hookDx = this.sinScaled(this.angle, 25);
                    this.dropY = this.cosScaled(this.angle, this.castDistance);
                    this.dropX = this.sinScaled(this.angle, this.castDistance);
                    this.lineSpeed = -80;
                    this.reeling = true;
                    break;
                }
                case 3: {
                    this.state = 0;
                    this.resetLine();
                    if (this.catchIndex != -1) {
                        // Raises the caught fish's hidden flag from 0 to 1 and gives it a short
                        // hidden timer before it reappears.
                        ++this.fishData[this.catchIndex][3];
                        this.fishData[this.catchIndex][0] = 100 + Game.randomInt(500);
                        this.catchIndex = -1;
                        this.scoreDelta = 0;
                    }
                    this.splashRadii = new int[] { 0, -3, -6 };
                    break;
                }
            }
        }
        // This check comes after the switch, so one press only leaves the intro; music starts with
        // play.
        if (this.state == -1 && this.game.wasPressed(keyCode, action)) {
            ++this.state;
            MusicPlayer.startTrack(4, -1);
        }
        if (this.state == 4 && this.game.wasPressed(keyCode, action)) {
            MusicPlayer.stopPlayer(true);
            // Mode 0 hands the next player a fresh round; otherwise, and after the last player,
            // the game ends.
            if (this.selected < this.playerCount - 1 && this.mode == 0) {
                ++this.selected;
                this.startRound();
            }
            else {
                this.inPlay = false;
            }
        }
    }

    public void release() {
        // After this, scores and the images must be set again by setup and onEvent before another
        // round.
        this.scores = null;
        this.fishImage = null;
        this.anglerImages = null;
    }

    /**
     * Game trig values are scaled by 1024, so the shift yields the scaled length in pixels. The
     * angles here count from the water to the right of the boat, so cosScaled gives the upward
     * part of a length (Game's sine) and sinScaled the part across (Game's cosine).
     */
    private int cosScaled(final int angle, final int length) {
        return Game.sinOf(angle) * length >> 10;
    }

    private int sinScaled(final int angle, final int length) {
        return Game.cosOf(angle) * length >> 10;
    }
}
