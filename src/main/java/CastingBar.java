/*
 * Runs a timed race in which up to three lanes of figures move up a scrolling level. The player
 * steers one lane by tapping on a sweeping marker, and random rolls drive the opponent lanes. A
 * caller first calls init, then setPhase 1, 2 and 3 to reset state, load the images and level, and
 * place the lanes, then calls begin. After that, update, paint and handleInput run each frame
 * until isOver turns true, and getScores turns the stored finish times into points. update
 * advances the shared per-lane arrays in steps through moveFish, advanceAnimation, moveBar and
 * rollBite, and paint draws from those same arrays.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CastingBar {
	private int barX = 32;
	private boolean movingRight = true;
	private boolean finished;
	private boolean inPlay;
	private boolean started;
	private int elapsed;
	/**
	 * Each per-lane array below has three entries, one per lane. depth is the lane's vertical
	 * position in whole pixels; it falls as the lane moves up, and below -205 counts as finished.
	 */
	private int depth[];
	private int position[];
	private int screenY[];
	private int velocity[];
	/**
	 * Holds the target climbing speed per lane, set by a tap or a random roll. It decays every
	 * step while velocity rises toward it, so it works as a boost that fades.
	 */
	private int waitTimers[];
	private int screenX[];
	private int trackPos[];
	private int startPos[];
	private int startTrack[];
	private int velocityDown[];
	private int fishTimers[];
	private int frame[];
	private int fishFrames[];
	private int direction[];
	private boolean firstDrop[];
	private boolean aimReady[];
	private boolean hooked[];
	private boolean swinging[];
	private boolean atBottom[];
	/**
	 * Number of pixels cut off the bottom of the sprite while the lane sinks after a fall.
	 */
	private int drawHeight[];
	private int targetX;
	private boolean canToggle = true;
	/**
	 * How far the view has scrolled to keep the player's lane at y 63. Opponents are drawn shifted
	 * by it, and it never exceeds maxScroll.
	 */
	private int scrollOffset;
	private int maxScroll;
	private boolean failed;
	private boolean firstRun;
	private int biteTimer;
	private boolean inSecondPhase;
	/**
	 * Per lane: -1 marks an empty lane, 1 the player's lane and 0 an opponent.
	 */
	private int fishActive[];
	/**
	 * In mode 0 this has one entry per heat; otherwise it maps each lane to the slot whose image
	 * the lane uses.
	 */
	private int imageIndex[];
	private int blink;
	private int speed;
	/**
	 * The marker position, using the same 9-bit fixed point as the lanes; barX is its whole-pixel
	 * part, kept within 33 to 94.
	 */
	private int barPosition;
	private int frameCounter = 0;
	private int tickCounter;
	private int currentFish;
	private int prevBarX = 32;
	private static final int waterOffset = 0;
	/**
	 * Finish time in ms per lane or heat. A value of 0 means the lane has not finished, and 90000
	 * marks a timeout.
	 */
	private int[] scores;
	private GameMIDlet midlet;
	private Image logImage;
	private Image arrowImage;
	private Image softkeyImage;
	private Image splashImage;
	private Image fishImages[];
	private int itemCount;
	private int index;
	private int[] modes;
	private int gameMode;
	private Game game;

	/**
	 * Must run before any other method, because resetLevel reads game and midlet.
	 */
	public void init(int type, int[] slots, Game game, GameMIDlet midlet) {
		this.game = game;
		this.midlet = midlet;
		this.currentFish = 1;
		this.gameMode = type;
		this.itemCount = 0;
		this.index = 0;
		if (this.fishImages == null) {
			this.fishImages = new Image[5];
		}

		// Mode 0 runs one solo heat per slot in the middle lane, with both side lanes left empty.
		if (this.gameMode == 0) {
			this.fishActive = new int[3];
			this.fishActive[0] = -1;
			this.fishActive[1] = 1;
			this.fishActive[2] = -1;
			this.itemCount = slots.length;
			this.imageIndex = new int[this.itemCount];
			this.scores = new int[this.itemCount];

			for (int i = 0; i < this.imageIndex.length; ++i) {
				this.imageIndex[i] = i;
			}

		} else {
			this.modes = new int[slots.length];
			this.imageIndex = new int[3];
			int slot = 0;
			this.fishActive = new int[3];
			this.fishActive[0] = 0;
			this.fishActive[1] = 1;
			this.fishActive[2] = -1;

			// A slot of 1 is the player and goes to lane 1. The first slot of 0 fills lane 0, and
			// any later 0 goes to lane 2 and switches that lane on; other values take no lane. For
			// slots {0, 1, 0}, the lanes map to slots 0, 1 and 2, and itemCount ends at 3.
			for (int i = 0; i < slots.length; ++i) {
				this.modes[i] = slots[i];
				if (slots[i] == 1) {
					this.imageIndex[1] = i;
					++this.itemCount;
				} else if (slots[i] == 0) {
					if (slot == 2) {
						this.fishActive[2] = 0;
					}

					this.imageIndex[slot] = i;
					slot = 2;
					++this.itemCount;
				}
			}

			this.scores = new int[this.itemCount];
		}
	}

	/**
	 * Points are 90000 minus the stored time, so a finish at 40000 ms scores 50000. A stored 0
	 * yields 0 points, and so does a timeout, because it stores 90000.
	 */
	public int[] getScores() {
		if (this.gameMode == 0) {
			int[] result = new int[this.scores.length];

			for (int i = 0; i < this.scores.length; ++i) {
				result[i] = 90000 - this.scores[i];
				if (result[i] == 90000) {
					result[i] = 0;
				}
			}

			return result;
		} else {
			int[] result = new int[this.modes.length];
			int slot = 0;

			// Results follow the original slot order. The first opponent slot reads lane 0 and
			// later ones read lane 2, while slots that took no lane get -1.
			for (int i = 0; i < result.length; ++i) {
				if (this.modes[i] == 1) {
					result[i] = 90000 - this.scores[this.currentFish];
					if (result[i] == 90000) {
						result[i] = 0;
					}
				} else if (this.modes[i] == 0) {
					result[i] = 90000 - this.scores[slot];
					if (result[i] == 90000) {
						// an opponent that never finished scores a bit below the player
						result[i] = 90000
								- this.scores[this.currentFish]
								- 2000
								- Game.randomInt(2000);
						// With the player finished at 40000 ms, an unfinished opponent gets 48000
						// less the random part. If the player timed out, the sum goes negative and
						// is clamped here.
						if (result[i] < 0) {
							result[i] = 0;
						}
					}

					slot = 2;
				} else {
					result[i] = -1;
				}
			}

			// Frees the lane arrays and images, so the object needs init and setPhase 1 again
			// before it can paint or update.
			this.release();
			return result;
		}
	}

	/**
	 * Allocates fresh per-lane state so that each heat starts from zero. Positions start at 30208,
	 * which is pixel 59, and the trackPos values give x positions of 21, 57 and 93. The marker
	 * starts at the centre, pixel 64, and a targetX of -200 keeps the tap mark off screen until
	 * the first tap.
	 */
	private void resetLevel() {
		this.depth = new int[3];
		this.position = new int[3];
		this.screenY = new int[3];
		this.velocity = new int[3];
		this.waitTimers = new int[3];
		this.screenX = new int[3];
		this.trackPos = new int[3];
		this.startPos = new int[3];
		this.startTrack = new int[3];
		this.velocityDown = new int[3];
		this.drawHeight = new int[3];
		this.fishTimers = new int[3];
		this.frame = new int[3];
		this.fishFrames = new int[3];
		this.direction = new int[3];
		this.firstDrop = new boolean[3];
		this.aimReady = new boolean[3];
		this.hooked = new boolean[3];
		this.swinging = new boolean[3];
		this.atBottom = new boolean[3];
		this.firstRun = true;
		this.inSecondPhase = false;
		this.finished = false;
		this.failed = false;
		this.scrollOffset = 0;
		this.elapsed = 0;
		this.blink = 0;
		this.biteTimer = 0;

		for (int i = 0; i < 3; ++i) {
			this.direction[i] = 1;
			this.firstDrop[i] = true;
			this.aimReady[i] = false;
			this.hooked[i] = false;
			this.swinging[i] = false;
			this.atBottom[i] = false;
			this.position[i] = 30208;
			this.fishFrames[i] = 0;
		}

		this.trackPos[0] = 10752;
		this.trackPos[1] = 29184;
		this.trackPos[2] = 47616;
		this.barPosition = 32768;
		this.barX = 64;
		this.movingRight = true;
		this.targetX = -200;
		// Posts the start prompt; in mode 0 the prompt includes the heat number, index + 1.
		if (this.gameMode == 0) {
			this.game.textView.clear();
			this.game.textView.addWithArgs(
					this.midlet.getString(10),
					new String[] { Integer.toString(this.index + 1),
							this.midlet.getString(79),
							this.midlet.getString(83) }, 0);
		} else {
			this.game.textView.clear();
			this.game.textView.addWithArgs(this.midlet.getString(11),
					new String[] { this.midlet.getString(79),
							this.midlet.getString(83) }, 0);
		}

	}

	public void begin() {
		this.inPlay = true;
		this.started = false;
	}

	public boolean isOver() {
		return !this.inPlay;
	}

	/**
	 * Draws the background first, then the lanes, then the frame from Game.drawBackground so that
	 * it covers the lanes, then the marker. The panel offset maxScroll - scrollOffset moves the
	 * level down as the view scrolls up.
	 */
	public void paint(Graphics g) {
		this.game.background
				.drawPanel(g, 0, 12, 128, 115, 50, this.maxScroll - this.scrollOffset);
		this.paintFish(g);
		Game.drawBackground(g);
		this.paintTarget(g);
		g.setClip(0, 0, 128, 127);
		// Shown as whole seconds left out of the 90-second limit.
		int seconds = this.elapsed / 1000;
		Game.drawNumber(g, 90 - seconds, 58, 2);
		// The text panel shows the start prompt before the first tap and the result once the race
		// is finished.
		if (!this.started || this.finished) {
			g.setClip(0, 0, 128, 127);
			Game.drawOverlay(g);
			this.game.drawSoftkeys(g);
			this.game.textView.paint(g, true);
		}

	}

	private void paintFish(Graphics g) {
		for (int i = 0; i < 3; ++i) {
			if (this.fishActive[i] != -1) {
				// Skips any lane whose 26-pixel-tall sprite lies wholly outside rows 12 to 126.
				if (this.screenY[i] + 26 > 12 && this.screenY[i] < 127) {
					// Frames are 15 pixels wide and sit in one strip. The clip shows a single
					// frame, and drawing at screenX - frame * 15 slides the chosen frame under it;
					// taking drawHeight off the clip height makes the sprite look sunk.
					g.setClip(this.screenX[i], this.screenY[i], 15,
							26 - this.drawHeight[i]);
					if (this.gameMode == 0) {
						g.drawImage(this.fishImages[this.index],
								this.screenX[i] - this.frame[i] * 15,
								this.screenY[i], 20);
					} else {
						g.drawImage(this.fishImages[this.imageIndex[i]],
								this.screenX[i] - this.frame[i] * 15,
								this.screenY[i], 20);
					}

					// The splash shows only while the lane is sinking and has drifted more than
					// 5632 units, or 11 pixels, along its track. Its two 12-pixel frames alternate
					// with blink and are centred at screenX + 7.
					if (this.drawHeight[i] > 0
							&& this.trackPos[i] - this.startTrack[i] > 5632) {
						g.setClip(this.screenX[i] + 7 - 6, this.screenY[i]
								+ 26 - this.drawHeight[i], 12, 8);
						g.drawImage(this.splashImage, this.screenX[i] + 7 - 6
								- this.blink * 12, this.screenY[i] + 26
								- this.drawHeight[i], 20);
					}
				}
			}
		}

	}

	/**
	 * Frames change only once more than 250 ms have built up, and then the counter resets. A
	 * fallen lane shows frame 4 while sinking and frame 3 once down, and a moving lane alternates
	 * frames 0 and 1. A swinging lane bounces across frames 2 to 4, so starting from 3 going up it
	 * runs 4, 3, 2, 3.
	 */
	private void advanceAnimation(int dt) {
		this.tickCounter += dt;
		if (this.tickCounter > 250) {
			for (int i = 0; i < 3; ++i) {
				if (this.fishActive[i] != -1) {
					if (this.hooked[i]) {
						if (this.frame[i] != 4 && !this.atBottom[i]) {
							this.frame[i] = 4;
						}

						if (this.atBottom[i]) {
							this.frame[i] = 3;
						}
					} else if (!this.swinging[i]) {
						// A lane that is standing still keeps its current frame.
						if (this.velocity[i] > 0) {
							this.frame[i] = this.frame[i] + 1 & 1;
						}
					} else if (this.frame[i] != 0 && this.frame[i] != 1) {
						this.frame[i] += this.direction[i];
						if (this.frame[i] == 4) {
							this.direction[i] = -1;
						}

						if (this.frame[i] == 2) {
							this.direction[i] = 1;
						}
					} else {
						this.frame[i] = 3;
					}
				}
			}

			// Steps the splash frame at the same rate.
			this.blink = this.blink + 1 & 1;
			this.tickCounter = 0;
		}

	}

	private void paintTarget(Graphics g) {
		g.setClip(0, 0, 128, 127);
		g.drawImage(this.logImage, 28, 93 + waterOffset, 20);
		this.paintBar(g);
		g.drawImage(this.arrowImage, this.barX - 4, 94 + waterOffset, 20);
	}

	private void paintBar(Graphics g) {
		g.drawImage(this.softkeyImage, this.targetX - 4, 94 + waterOffset, 20);
	}

	/**
	 * Time counts only between the first tap and the finish. The player's lane finishes when its
	 * depth passes -205; the stored score is the elapsed ms, and the screen shows 90000 minus it.
	 */
	public void update(int dt, int unused) {
		this.frameCounter += dt;
		if (this.started && !this.finished) {
			this.elapsed += dt;
			// A timeout stores 90000, which getScores turns into 0 points.
			if (this.elapsed > 90000) {
				if (this.gameMode == 0) {
					this.scores[this.index] = 90000;
				} else {
					this.scores[this.currentFish] = 90000;
				}

				this.game.textView.clear();
				this.game.textView.addWithArgs(this.midlet.getString(24),
						null, 0);
				this.game.textView.addWithReplacement(
						this.midlet.getString(20),
						Integer.toString(0), 0);
				this.finished = true;
			}

			if (this.depth[this.currentFish] < -205) {
				this.game.textView.clear();
				if (this.gameMode == 0) {
					this.scores[this.index] = this.elapsed;
				} else {
					this.scores[this.currentFish] = this.elapsed;
				}

				this.game.textView.addWithReplacement(
						this.midlet.getString(28),
						this.game.formatScore(90000 - this.elapsed), 0);
				this.game.textView.addWithReplacement(
						this.midlet.getString(20),
						Integer.toString(90000 - this.elapsed), 0);
				this.finished = true;
			}
		}

		// Physics runs in steps of at least 51 ms, and a longer gap is capped, so a stall produces
		// at most a 125 ms step.
		if (this.frameCounter > 50) {
			if (this.frameCounter > 125) {
				this.frameCounter = 125;
			}

			if (this.started) {
				// The player's lane moves first because its step sets scrollOffset, which the
				// opponent lanes then use to place themselves.
				this.moveFish(this.frameCounter, 1);
				if (this.fishActive[0] != -1) {
					this.moveFish(this.frameCounter, 0);
				}

				if (this.fishActive[2] != -1) {
					this.moveFish(this.frameCounter, 2);
				}

				this.advanceAnimation(this.frameCounter);
				this.moveBar(this.frameCounter);
				this.rollBite(this.frameCounter);
			}

			this.frameCounter = 0;
		}

	}

	// randomly picks an opponent and decides how its next cast goes
	private void rollBite(int dt) {
		// Rolls happen only after more than 200 ms. A side of 0 picks lane 0 when it is in play,
		// and every other case falls to lane 2 if that lane is active; with a single opponent in
		// lane 0, the remaining rolls change nothing.
		this.biteTimer += dt;
		if (this.biteTimer > 200 && !this.finished) {
			int side = Game.randomInt(2);
			int roll = Game.randomInt(15);
			if (side == 0 && this.fishActive[0] != -1) {
				// For a lane already past the line, the first such roll records its elapsed time
				// (a stored 0 marks it as unrecorded) and sets failed. Its boost is left alone.
				if (this.depth[0] <= -205) {
					if (this.scores[0] == 0) {
						this.failed = true;
						this.scores[0] = this.elapsed;
					}

					this.biteTimer = 0;
					return;
				}

				// Out of the 15 roll values, 0 makes the opponent fall and 1 sets it swinging with
				// no boost. The rest give a boost of 20 plus Game.randomInt(10), times 12, on the
				// same scale as a player's tap, which gives at most 360.
				if (roll == 0) {
					this.hooked[0] = true;
					this.waitTimers[0] = 0;
					this.aimReady[0] = false;
					this.swinging[0] = false;
				} else {
					if (roll == 1) {
						this.waitTimers[0] = 0;
						this.swinging[0] = true;
						this.biteTimer = 0;
						return;
					}

					this.waitTimers[0] = (20 + Game.randomInt(10)) * 12;
					this.swinging[0] = false;
				}
			} else if (this.fishActive[2] != -1) {
				if (this.depth[2] <= -205) {
					if (this.scores[2] == 0) {
						this.failed = true;
						this.scores[2] = this.elapsed;
					}

					this.biteTimer = 0;
					return;
				}

				if (roll == 0) {
					this.hooked[2] = true;
					this.waitTimers[2] = 0;
					this.aimReady[2] = false;
					this.swinging[2] = false;
				} else {
					if (roll == 1) {
						this.waitTimers[2] = 0;
						this.swinging[2] = true;
						this.biteTimer = 0;
						return;
					}

					this.waitTimers[2] = (20 + Game.randomInt(10)) * 12;
					this.swinging[2] = false;
				}
			}

			this.biteTimer = 0;
		}

	}

	// positions are fixed-point values with 9 fractional bits
	private void moveFish(int dt, int fishIndex) {
		// A lane that has not fallen climbs. Its boost decays by dt*24>>7, and velocity rises by
		// dt*36>>7 until it reaches the boost, then follows the boost down. With dt 100 these are
		// 18 and 28, and a velocity of 360 then lowers position by 36000>>5, which is 1125 units
		// or about 2 pixels.
		if (this.fishActive[fishIndex] != -1 && !this.hooked[fishIndex]) {
			this.waitTimers[fishIndex] -= dt * 2 * 12 >> 7;
			if (this.waitTimers[fishIndex] < 0) {
				this.waitTimers[fishIndex] = 0;
			}

			if (this.velocity[fishIndex] < this.waitTimers[fishIndex]) {
				this.velocity[fishIndex] += dt * 3 * 12 >> 7;
			} else {
				this.velocity[fishIndex] = this.waitTimers[fishIndex];
			}

			this.position[fishIndex] -= dt * this.velocity[fishIndex] >> 5;
			this.depth[fishIndex] = this.position[fishIndex] >> 9;
			this.screenY[fishIndex] = this.depth[fishIndex];
			// Opponents are drawn relative to the scrolled view; the player's lane uses its own
			// coordinates until the clamp below.
			if (fishIndex != this.currentFish) {
				this.screenY[fishIndex] += this.scrollOffset;
			}

			// Once the player's lane goes above y 63, the view scrolls instead and holds the lane
			// at 63. Past maxScroll the scroll stops and the lane moves up the screen again.
			// Before the start, all lanes take the player's y.
			if (this.fishActive[fishIndex] == 1 && this.screenY[fishIndex] < 63) {
				this.scrollOffset = 63 - this.screenY[fishIndex];
				this.screenY[fishIndex] = 63;
				if (!this.started) {
					this.screenY[0] = this.screenY[fishIndex];
					this.screenY[2] = this.screenY[fishIndex];
				}

				if (this.scrollOffset > this.maxScroll) {
					this.screenY[fishIndex] -= this.scrollOffset
							- this.maxScroll;
					this.scrollOffset = this.maxScroll;
				}
			}

			this.screenX[fishIndex] = this.trackPos[fishIndex] >> 9;
		}

		// A fallen lane records its start point once. It then sinks with growing speed until it is
		// 6656 units, or 13 pixels, below that point, while drifting right by dt*720>>5;
		// drawHeight tracks how many pixels it has sunk.
		if (this.hooked[fishIndex]) {
			if (this.firstDrop[fishIndex]) {
				this.startPos[fishIndex] = this.position[fishIndex];
				this.startTrack[fishIndex] = this.trackPos[fishIndex];
				this.firstDrop[fishIndex] = false;
			}

			this.velocityDown[fishIndex] += dt * 12 / 5;
			if (this.position[fishIndex] - this.startPos[fishIndex] < 6656) {
				this.atBottom[fishIndex] = false;
				this.position[fishIndex] += dt * this.velocityDown[fishIndex] >> 5;
				if (this.position[fishIndex] > this.startPos[fishIndex] + 6656) {
					this.position[fishIndex] = this.startPos[fishIndex] + 6656;
				}

				int sunk = this.position[fishIndex]
						- this.startPos[fishIndex] >> 9;
				if (sunk > 0) {
					this.drawHeight[fishIndex] = sunk;
				}

				this.trackPos[fishIndex] += dt * 720 >> 5;
			} else {
				this.atBottom[fishIndex] = true;
				this.position[fishIndex] = this.startPos[fishIndex] + 6656;
			}

			this.depth[fishIndex] = this.position[fishIndex] >> 9;
			this.screenY[fishIndex] = this.depth[fishIndex];
			// When the player's lane falls while its y is above 63, inSecondPhase makes it add
			// scrollOffset from then on, until the lane recovers.
			if (this.fishActive[fishIndex] == 1 && this.firstRun
					&& this.screenY[fishIndex] < 63) {
				this.firstRun = false;
				this.inSecondPhase = true;
			}

			if (this.fishActive[fishIndex] == 1 && this.inSecondPhase) {
				this.screenY[fishIndex] += this.scrollOffset;
			}

			if (fishIndex != 1) {
				this.screenY[fishIndex] += this.scrollOffset;
			}

			this.screenX[fishIndex] = this.trackPos[fishIndex] >> 9;
			// After more than 2500 ms down, the lane returns to where it fell and can be aimed
			// again. The recursive call, made now that the lane is no longer fallen, recomputes
			// its screen position.
			if (this.fishTimers[fishIndex] > 2500) {
				this.fishTimers[fishIndex] = 0;
				this.velocityDown[fishIndex] = 0;
				this.drawHeight[fishIndex] = 0;
				this.frame[fishIndex] = 0;
				this.hooked[fishIndex] = false;
				this.aimReady[fishIndex] = true;
				this.firstDrop[fishIndex] = true;
				this.atBottom[fishIndex] = false;
				this.position[fishIndex] = this.startPos[fishIndex];
				this.trackPos[fishIndex] = this.startTrack[fishIndex];
				this.moveFish(dt, fishIndex);
				if (fishIndex == this.currentFish) {
					this.inSecondPhase = false;
					this.firstRun = true;
				}
			}

			// fishTimers counts the time a lane has spent fallen.
			this.fishTimers[fishIndex] += dt;
		}

	}

	/**
	 * prevBarX keeps the marker's position from before this step, and handleInput judges taps by
	 * it. Sweep speed is 720 plus six times the player's velocity, so a faster climb sweeps
	 * faster. The marker reverses at 33 and 94, and each reversal allows one more tap through
	 * canToggle.
	 */
	private void moveBar(int dt) {
		this.prevBarX = this.barX;
		this.speed = 720 + this.velocity[this.currentFish] * 6;
		if (this.movingRight) {
			this.barPosition += dt * this.speed >> 5;
		} else {
			this.barPosition -= dt * this.speed >> 5;
		}

		this.barX = this.barPosition >> 9;
		if (this.barX > 94) {
			this.barX = 94;
			this.movingRight = false;
			this.canToggle = true;
		}

		if (this.barX < 33) {
			this.barX = 33;
			this.movingRight = true;
			this.canToggle = true;
		}

	}

	/**
	 * Phase 1 resets state and loads any missing images, phase 2 loads the level and sets the
	 * scroll limit, and phase 3 places every lane with a zero-time step. Each phase relies on the
	 * ones before it.
	 */
	public void setPhase(int phase) {
		switch (phase) {
		case 1:
			this.resetLevel();

			try {
				if (this.arrowImage == null) {
					this.arrowImage = Image.createImage("/bar_arrow.png");
				}

				if (this.softkeyImage == null) {
					this.softkeyImage = Image.createImage("/softkey.png");
				}

				if (this.splashImage == null) {
					this.splashImage = Image.createImage("/water_splash.png");
				}

				// Images load per slot: one for every heat in mode 0, otherwise the player's and
				// those of the lane 0 and lane 2 opponents.
				if (this.gameMode == 0) {
					for (int i = 0; i < this.itemCount; ++i) {
						if (this.fishImages[i] == null) {
							this.fishImages[i] = Game.loadCharacterImage(i, 0);
						}
					}
				} else {
					if (this.fishImages[this.imageIndex[1]] == null) {
						this.fishImages[this.imageIndex[1]] = Game
								.loadCharacterImage(this.imageIndex[1], 0);
					}

					if (this.fishImages[this.imageIndex[0]] == null) {
						this.fishImages[this.imageIndex[0]] = Game
								.loadCharacterImage(this.imageIndex[0], 0);
					}

					if (this.itemCount > 2
							&& this.fishImages[this.imageIndex[2]] == null) {
						this.fishImages[this.imageIndex[2]] = Game
								.loadCharacterImage(this.imageIndex[2], 0);
					}
				}

				// Builds the log panel once: a 72x15 sky-blue image with bar_log.png drawn at x 14
				// with its bottom-left corner on the lower edge, plus a black border.
				if (this.logImage == null) {
					this.logImage = Image.createImage(72, 15);
					Graphics lg = this.logImage.getGraphics();
					lg.setColor(113, 192, 233);
					lg.fillRect(0, 0, 72, 15);
					Image barLog = Image.createImage("/bar_log.png");
					lg.drawImage(barLog, 14, 15, 36);
					lg.setColor(0, 0, 0);
					lg.drawRect(0, 0, 71, 14);
				}

				return;
			} catch (Exception e) {
				return;
			}
		case 2:
			try {
				Game.loadLevel(0);
			} catch (IOException e) {
			}

			// maxScroll is the level height, at 12 pixels per row, less the 116-pixel view; with
			// 20 rows it comes to 124.
			this.maxScroll = Game.rows * 12 - 127 + 12 - 1;

			try {
				this.game.background.init(Game.tiles, Game.tileMap, Game.rows, 8);
			} catch (Exception e) {
			}
			break;
		case 3:
			// Falls through to default, which does nothing.
			for (int i = 0; i < 3; ++i) {
				this.moveFish(0, i);
			}
		default:
		}
	}

	/**
	 * Before the first tap, a press starts the clock, loops track 6 and lets every lane be aimed.
	 */
	public void handleInput(int keyCode, int action) {
		if (!this.started) {
			if (this.game.wasPressed(keyCode, action)) {
				this.started = true;

				MusicPlayer.startTrack(6, -1);

				for (int i = 0; i < 3; ++i) {
					this.aimReady[i] = true;
				}

				return;
			}
		} else {
			if (this.finished) {
				if (this.game.wasPressed(keyCode, action)) {
					if (this.gameMode == 0) {
						// More heats remain, so the next one is set up and waits for a tap. After
						// the last heat, isOver() turns true.
						if (this.index < this.itemCount - 1) {
							this.resetLevel();

							for (int i = 0; i < 3; ++i) {
								this.moveFish(0, i);
							}

							++this.index;
							this.game.textView.clear();
							this.game.textView.addWithArgs(
									this.midlet.getString(10),
									new String[] {
											Integer.toString(this.index + 1),
											this.midlet.getString(79),
											this.midlet.getString(83) }, 0);
							this.begin();
						} else {
							this.inPlay = false;
						}
					} else {
						this.inPlay = false;
					}

					MusicPlayer.stopPlayer(true);
				}

				return;
			}

			// A tap is judged by prevBarX. Between 50 and 78 it gives a boost of 360 less 12 per
			// pixel from 64, so a tap at 60 gives 312. Taps at 42 to 49 or 79 to 86 set the lane
			// swinging with no boost, and anything further out makes the player fall. canToggle
			// allows one tap per sweep, and targetX marks where it landed.
			if (this.aimReady[this.currentFish]) {
				if (!this.game.wasPressed(keyCode, action)) {
					return;
				}

				if (this.canToggle && !this.finished) {
					this.canToggle = false;
					this.targetX = this.prevBarX;
					if (this.prevBarX > 49 && this.prevBarX < 79) {
						this.waitTimers[this.currentFish] = 360 - Math.abs(
								this.prevBarX - 64) * 12;
						this.swinging[this.currentFish] = false;
					} else if (this.prevBarX >= 42 && this.prevBarX <= 86) {
						this.waitTimers[this.currentFish] = 0;
						this.swinging[this.currentFish] = true;
					} else {
						this.hooked[this.currentFish] = true;
						this.aimReady[this.currentFish] = false;
						this.swinging[this.currentFish] = false;
						this.waitTimers[this.currentFish] = 0;
					}

					return;
				}
			}
		}

	}

	/**
	 * Drops the lane arrays and images so they can be collected. Afterwards, paint and update need
	 * setPhase 1 to run first.
	 */
	public void release() {
		this.depth = null;
		this.position = null;
		this.screenY = null;
		this.velocity = null;
		this.waitTimers = null;
		this.screenX = null;
		this.trackPos = null;
		this.startPos = null;
		this.startTrack = null;
		this.velocityDown = null;
		this.drawHeight = null;
		this.fishTimers = null;
		this.frame = null;
		this.fishFrames = null;
		this.direction = null;
		this.firstDrop = null;
		this.aimReady = null;
		this.hooked = null;
		this.swinging = null;
		this.atBottom = null;
		this.arrowImage = null;
		this.softkeyImage = null;
		this.splashImage = null;
		this.logImage = null;
		this.fishImages = null;
	}
}
