/*
 * Runs a two-round run-up-and-throw event on a 128-pixel-wide screen. setup fills in the entries.
 * loadResources phase 1 calls startRound and loads images, and phase 2 loads the level. After
 * that, update advances timing, handleKey takes presses and draw renders. These three methods
 * share one state value: -1 shows the intro text, 0 waits, 1 is the run-up, 2 raises the angle, 3
 * is the flight, 4 shows the result and 5 shows the summary. scoreShot either loops back to state
 * 0 for the second round or moves to the summary. Motion is integer fixed point, and cosOf/sinOf
 * products are shifted right by 10.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ThrowScreen
{
  private int mode;
  private int selected = 0;
  private int count = 0;
  private int state;
  private int baseX = 12, startX, startY, endX, endY;
  private int power, drift, windForce, shotSpeed, maxPower;
  private int velocity, accel, time;
  private int round;
  private int[] totals;
  private int[][] scores;
  private static Image windIcon;
  private Image[] frames;
  private int ballX, ballBaseX;
  private int swingingWinds, startBallX, arrowLen;
  private int powerAccum, stepAccum, ticks, elapsed, timer, prevX, prevDrift;
  private int throwCount, wobbleFrame, wobbleTimer;
  private boolean hit, lastHit;
  private boolean inPlay;
  private int frameDelta = 0;
  private GameMIDlet midlet;
  private Game game;
  
  public void setup(int mode, int[] choices, 
                    Game game, GameMIDlet midlet){
    this.midlet = midlet;
    this.game = game;
    this.mode = mode;
    // Outside mode 0 there are five fixed entries. A choice of 1 marks the player's entry, 0 gets
    // two generated round scores, and any other value marks the entry with a total of -1.
    if (this.mode != 0){
      this.frames = new Image[5];
      this.scores = new int[5][2];
      this.totals = new int[5];
      for (int i = 0; i < choices.length; i++){
        if (choices[i] == 1){
          this.selected = i;
        }
        else if (choices[i] == 0){
          for (int j = 0; j < 2; j++){
            int roll = Game.randomInt(10);
            // A roll of 0 leaves that round at 0. Otherwise a roll of 3 gives 2*1600 +
            // randomInt(1600) + 40000, which is 43200 plus the random part.
            if (roll != 0){
              scores[i][j] = (roll - 1) * 1600 +
                           Game.randomInt(1600) + 40000;
              totals[i] += scores[i][j];
            }
          }
        }
        else {
          totals[i] = -1;
        }
      }
    }
    else{
      // In mode 0 every choice is a player, played in turn from index 0 and advanced by handleKey
      // in state 5.
      count = choices.length;
      selected = 0;
      this.frames = new Image[count];
      this.scores = new int[count][2];
      this.totals = new int[count];
    }
  }
  private void reset(){
    baseX = 12;
    stepAccum = power = drift = 0;
    swingingWinds = 40;
    throwCount = wobbleFrame = 0;
    time = 0;
    startX = baseX - 12;
    endX = baseX + 12;
    endY = startY = 81 - 24;
    arrowLen = 15;
    powerAccum = ticks = 0;
    ballX = 0;
    ballBaseX = 8;
    hit = true;
    lastHit = hit;
  }
  public int[] getTotals()
  {
    return this.totals;
  }
  public void startRound(){
    // The round index selects the column of scores, so only 0 and 1 are valid.
    round = 0;
    state = -1;
    // The intro text uses a placeholder; state -1 makes draw show this overlay until the confirm
    // key (game.wasPressed) moves play to state 0.
    game.textView.clear();
    if (mode == 0){
      String [] choicestrings = new String[3];
      choicestrings[0] = selected + 1 + "";
      choicestrings[1] = midlet.getString(79);
      choicestrings[2] = midlet.getString(83);
      game.textView.addWithArgs(midlet.getString(10),
                                choicestrings, 0);
    }
    else{
      game.textView.addWithArgs(midlet.getString(11),
          new String [] {midlet.getString(79), midlet.getString(83),
          midlet.getString(83)}, 0);
    }
    reset();
  }
  public void begin(){
    inPlay = true;
  }
  public boolean isOver(){
    return !inPlay;
  }
  public void draw(Graphics g){
    game.background.drawPanel(g, 0, 12, 128, 127-12, ballX, 68);
    // projection
    g.setColor(223, 168, 96);
    // Shadow of the ruler on the ground. It shifts left by a fifth of the ruler's height and drops
    // a third of the start and end heights below y 81.
    g.drawLine(startX - (81 - endY)/5, 81 + Math.abs(81 - startY)/3,
               endX - (81 - endY)/5, 81 + Math.abs(81 - endY)/3);
    g.fillArc(ballBaseX - 3 - wobbleFrame, 82,
              15 + wobbleFrame*2, 5, 0, 360);
    g.fillArc(ballBaseX - wobbleFrame + 2, 80,
              12 + wobbleFrame*2, 4, 0, 360);
    g.setClip(ballBaseX, 58, 17, 13);
    // The upper half takes a 17-pixel column from the sprite sheet: column throwCount+4, moved
    // three columns further for odd entries.
    g.drawImage(frames[selected],
                ballBaseX - (throwCount + 4) * 17 - (selected % 2) * 51,
                70,
                Graphics.LEFT | Graphics.BOTTOM);
    g.setClip(ballBaseX, 70, 17, 13);
    // The lower half uses the wobbleFrame column, so the legs animate while running.
    g.drawImage(frames[selected],
                ballBaseX - wobbleFrame * 17,
                83,
                Graphics.LEFT | Graphics.BOTTOM);
    g.setClip(0, 12, 128, 127-12);
    g.setColor(0xff, 0xff, 0xff);  
    g.drawLine(startX, startY, endX, endY);
    // wind
    g.setColor(142, 200, 238);
    // Wind gauge: the bar grows by a quarter of swingingWinds (0..80 gives 9..29 pixels), and the
    // triangle is drawn at the bar's end. Both scroll away with ballX.
    g.drawImage(windIcon, 6 - ballX, 121, Graphics.LEFT|Graphics.BOTTOM);
    g.fillRect(27 - ballX, 110, 9 + swingingWinds/4, 3);
    int arrowX = 35 + swingingWinds/4 - ballX;
    g.drawLine(arrowX + 1, 111, arrowX - 2, 114);
    g.drawLine(arrowX + 1, 111, arrowX - 2, 108);
    g.drawLine(arrowX - 2, 114, arrowX - 2, 108);
    // lastHit is copied from hit only at release or at the end of the run, so the miss text shows
    // the foul without flicker.
    if (lastHit == false){
      g.setColor(0xff, 0x00, 0x00);
      g.drawString(midlet.getString(69),
            ballBaseX + 17,
            96,
            Graphics.LEFT | Graphics.BOTTOM);
    }
    g.setClip(0, 0, 128, 127);
    Game.drawBackground(g);
    Game.drawNumber(g, round + 1, 55, 2);
    Game.drawNumber(g, -1, 61, 2);
    Game.drawNumber(g, 2, 67, 2);
    if (state == 4){
      game.setShot(scores[selected][round]);
      game.drawArrow(g, endX, endY - arrowLen);
    }
    if (state == -1 || state == 5)
    {
      g.setClip(0, 0, 128, 127);
      Game.drawOverlay(g);
      game.drawSoftkeys(g);
      game.textView.paint(g, true);
    }
  }
  /**
   * The time since the last step builds up, and the state machine steps only once more than 50 ms
   * have gathered. The step is capped at 125 ms so that a stall can't jump the physics far.
   */
  public void update(int delta, int unused){
    frameDelta += delta;

    if (state > -1)
      this.elapsed += delta;
    if (frameDelta > 50){
      if (frameDelta > 125)
        frameDelta = 125;
      switch (state){
        case 0:
          updateSway(frameDelta);
          break;
        case 1:
          updatePhysics(frameDelta);
          updateWobble(frameDelta);
          break;
        case 2:
          updatePhysics(frameDelta);
          updateWobble(frameDelta);
          break;
        case 3:
          updatePhysics(frameDelta);
          break;
        case 4:
          if (arrowLen < 25)
            arrowLen++;
          timer += frameDelta;
          // After 2 seconds in state 4 the result moves on by itself, just as a key press would.
          if (timer >= 2000){
            scoreShot();
            timer = 0;
          }
          break;
        default:
          break;
      }
      frameDelta = 0;
    }
  }

  /**
   * Random walk of the wind value that stays near 0..80. Near either edge the step direction is
   * forced inward. With a 100 ms delta the step is up to randomInt(20) and the edges are 20 and
   * 60.
   */
  private void updateSway(int delta){
    int direction = 0;
    if (swingingWinds < delta/5)
      direction = 1;
    else if (swingingWinds > 80 - delta/5)
      direction = -1;
    else
      direction = Game.randomInt(3) - 1;
    swingingWinds += direction * Game.randomInt(delta/5);
  }
  private void updatePhysics(int delta){
    int diff = 0;
    switch (state){
      // State 2 raises the angle by one unit per 32 ms, up to 100, and then falls through so the
      // run-up keeps moving.
      case 2:
        powerAccum += delta;
        power = powerAccum >> 5;
        if (power >= 100)
          power = 100;
        drift = 4;
        diff = 4;
        startBallX = ballX;
        // falls through
      case 1:
        stepAccum += delta;
        // Run distance is 5632 times the elapsed ms. Shifted by 17, 1000 ms gives 42 pixels.
        velocity = 22 * 256 * stepAccum;
        ballBaseX = 8 + (velocity >> 17);
        // Until the athlete reaches x 47 the camera stays still. After that the athlete is pinned
        // at 47 and ballX becomes the scroll offset.
        ballX = ballBaseX - 64 + 17;
        if (ballX < 0)
          ballX = 0;
        else
          ballBaseX = 47;
        baseX = ballBaseX + 4 - diff;
        startBallX = ballX;
        // Past 27*2^20, which is about 5027 ms of running, the throw counts as a foul.
        if (27 * 1048576 < 22 * 256 * stepAccum)
          hit = false;
        // At about 5586 ms the run ends without a throw and goes straight to the result.
        if (30 * 1048576 < 22 * 256 * stepAccum){
          state = 4;
          lastHit = hit;
          wobbleFrame = 0;
        }
        break;
      case 3:
        ticks++;
        // Every sixth step, the ruler's tilt follows the direction of flight between samples. The
        // atan2 angle is rescaled from 65536ths to 512ths of a turn (an eighth turn gives 64), and
        // it is never allowed steeper than the launch angle.
        if (ticks % 6 == 0){
          if (drift == prevDrift){
            power = 0;
          }
          else {
            power = 512 * atan2(prevDrift - drift, ballX - prevX)
                  / 65536;
          }
          if (power > maxPower)
            power = maxPower;
          prevX = ballX;
          prevDrift = drift;
        }
        time += delta;
        // Horizontal travel grows linearly with time. The sprite moves left by the same amount
        // that the camera scrolls right.
        velocity = 3 * windForce * time >> 10;
        ballBaseX = 47 - (velocity >> 7);
        baseX = 43 + 8;
        ballX = startBallX + (velocity >> 7);
        // The height is a parabola: upward speed times time, minus a gravity term. drift is its
        // negative, because screen y grows downward.
        accel = (shotSpeed >> 10) * time - ((4 * time * time) >> 12);
        drift = (-accel) >> 7;
        break;
      default:
        break;
    }
    // 24 is length of ruler
    endX = baseX + (Game.cosOf(power) * 24/2 >> 10);
    endY = 81 - 24 + drift - (Game.sinOf(power) * 24/2 >> 10);
    startX = baseX - (Game.cosOf(power) * 24/2 >> 10);
    startY = 81 - 24 + drift + (Game.sinOf(power) * 24/2 >> 10);
    if (state == 2){
      diff = 81 - 24 + drift - (startY + endY)/2;
      endY += diff;
      startY += diff;
    }
    // The flight ends when the raised end comes down to the ground line.
    if (81 - 24 + drift - (Game.sinOf(power) * 12 >> 10) >= 81
      && state == 3){
      endY = 81;
      // The distance numerator is reduced by how far the run stopped short of the foul line. For
      // example, 60,000,000 minus a shortfall of 151,552 gives 59848 after dividing by 1000, which
      // is stored as 65832 after the 11/10 boost.
      int score = (3 * windForce * time -
        (27 * 1048576 - 22 * 256 * stepAccum))/1000;
      if (score < 0)
        score = 0;
      scores[selected][round] = 11 * score/10;
      state++;
    }
  }
  private void updateWobble(int delta){
    wobbleTimer += delta;
    // Every 250 ms wobbleFrame cycles 1, 2, 3, 1, and so on.
    if (wobbleTimer >= 250){
      wobbleFrame = (wobbleFrame % 3) + 1;
      wobbleTimer = 0;
    }
  }
  public void loadResources(int currentLoad){
    switch (currentLoad){
      case 1:
        startRound();
        try{
          // windIcon is static, so it is loaded once and shared across instances until release
          // clears it.
          if (windIcon == null)
            windIcon = Image.createImage("/wind.png");
          if (mode == 0){
            for (int i = 0; i < count; i++){
              // The null checks mean a second pass loads only the images still missing. In modes
              // other than 0 only the player's entry is loaded.
              if (frames[i] == null)
                frames[i] = Game.loadCharacterImage(i, 4);
            }
          }
          else{
            if (frames[selected] == null)
              frames[selected] = Game.loadCharacterImage(selected, 4);
          }
        } catch (Exception e){
        }
        break;
      case 2:
        try{
          Game.loadLevel(3);
        } catch (IOException e){
        }
        try{
          game.background.init(Game.tiles, Game.tileMap, Game.rows,
                             8);
        } catch (Exception e){
        }
        break;
      default:
        break;
    }
  }
  private void scoreShot(){
    // A foul zeroes the round's score just before it is added to the total.
    if (hit == false)
      scores[selected][round] = 0;
    // After the second round the total is computed and the summary text is built, which moves
    // state from 4 to 5. After the first round, play returns to state 0 with a reset ruler.
    if (round == 1){
      totals[selected]
        = scores[selected][0] + scores[selected][1];
      game.textView.clear();
      // Break ties with the other entries in short mode
      if (mode == 1){
        // Any other entry whose total falls in the same hundred as the player's drops by 100. For
        // example, 52310 against 52345 becomes 52210. Entries marked -1 never match, because a
        // player total in hundred 0 is excluded.
        for (int i = 0; i < 5; i++){
          if (totals[i]/100 == totals[selected]/100
            && i != selected
            && totals[selected]/100 != 0)
            totals[i] -= 100;
        }
      }
      game.textView.addWithArgs(midlet.getString(13), null, 0);
      game.textView.addWithArgs(midlet.getString(12),
          new String[] {"1", game.formatScore(scores[selected][0])}, 0);
      game.textView.addWithArgs(midlet.getString(12),
          new String[] {"2", game.formatScore(scores[selected][1])}, 0);
      game.textView.addWithReplacement(midlet.getString(20),
        Integer.toString(totals[selected]), 0);
      state++;
    }
    else{
      round++;
      reset();
      state = 0;
    }
  }
  public void handleKey(int keyCode, int action){
    if (state == -1 &&
      game.wasPressed(keyCode, action)){
      state++;
      MusicPlayer.startTrack(1, -1);
    }
    else if (state == 5 &&
      game.wasPressed(keyCode, action)){
      // In mode 0 confirming the summary starts the next player's rounds. In the last or only
      // player's case it ends the event.
      if (selected < count - 1 &&
        mode == 0){
        selected++;
        startRound();
      }
      else
        inPlay = false;
      MusicPlayer.stopPlayer(true);
    }
    else if (game.wasPressed(keyCode, action)){
      switch (state){
        case 0:
          // The first press starts the run-up, the second starts raising the angle, and the third
          // releases the throw. Presses in state 3 are ignored.
          state = 1;
          wobbleFrame++;
          break;
        case 1:
          throwCount++;
          state = 2;
          break;
        case 2:
          // At launch the horizontal speed comes from the wind value plus the cosine of the angle,
          // and the vertical speed from the sine. The angle also becomes the flight's tilt limit.
          windForce = 10 * swingingWinds +
              Game.cosOf(power) * 5;
          shotSpeed = Game.sinOf(power) * 5;
          prevX = ballX;
          prevDrift = drift;
          throwCount++;
          wobbleFrame = 3;
          state = 3;
          maxPower = power;
          lastHit = hit;
          break;
        case 4:
          scoreShot();
          break;
        default:
          break;
      }
    }
  }
  // Fixed-point approximation of the angle of the vector (dx, dy), in 65536ths of a turn
  private static int atan2(int dy, int dx){
    long scale = 536870912L;
    long absDy = Math.abs(dy);
    // The ratio (dx-|dy|)/(dx+|dy|) is taken in 32-bit fixed point and mapped linearly onto
    // 0..16384. A ratio of 1 gives 0, dx equal to |dy| gives 8192 (an eighth turn), and dx 0 gives
    // 16384. The result is wrapped into 0..65535.
    long angle = (scale - (scale * ((dx - absDy << 32) / (dx + absDy)) >> 32)
                  >> 16) + 65536L & 0xffffL;
    if (dy < 0)
      return (int) -angle;
    return (int) angle;
  }
  public void release(){
    // Drops references so the images and score arrays can be collected. setup and loadResources
    // must run again before reuse.
    totals = null;
    scores = null;
    windIcon = null;
    frames = null;
  }
}
