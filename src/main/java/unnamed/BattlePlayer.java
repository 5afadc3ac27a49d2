/*
 * Drives one battle character: it loads its image sets, keeps its position, facing, a body box and
 * an attack box, and runs many boolean and counter fields as one state machine. Each update call
 * advances timers, knockdown, magic, skill steps, walk-in, combo steps and movement. Each render
 * call draws the pose chosen by a priority chain (dying, knockdown, magic, busy skill, hurt,
 * normal attack, then idle or run), and along the way rewrites both boxes and advances several
 * effects, so the boxes always describe the last drawn frame. keyPressed and keyReleased mostly
 * set flags and modes that the next update and render act on, and bodyBox and attackBox hand out
 * the live arrays to collision code.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattlePlayer {
	private Image[] runFrames;
	private Image[] waitFrames;
	private Image[] normalAtkFrames;
	private Image[] attackEffectFrames;
	private Image[] hitFrames;
	private Image[] dieFrames;
	private Image[] skillFrames;
	private Image[] skillEffectFrames;
	private Image[] magicFrames;
	private Image[] starFrames;
	private Image[] skill1EffectFrames;

	/**
	 * Four combo stages as rows of indices into normalAtkFrames; comboPosition[0] picks the row
	 * and comboPosition[1] the step. The last row names frame 11 twice, so that image stays on
	 * screen for two steps.
	 */
	private int[][] attackSequence = new int[][]{
		{0,1,2},
		{3,4},
		{5,6,7,8,9},
		{10,11,11}
	};
	/**
	 * Per-step hold times matching attackSequence. update advances a step only once comboTimer
	 * exceeds the value, so a 1 lasts three update calls (timer 0, 1, then 2 > 1 advances) and the
	 * 2 on stage 2's last step lasts four.
	 */
	private int[][] attackSequenceDurations = {
		{1,1,1,},
		{1,1,},
		{1,1,1,1,2},
		{1,1,1,}
	};
	/**
	 * Hold times for the seven die frames, indexed by skillFrame. update advances when skillTimer
	 * reaches the value, so a 2 holds a frame for three calls and a 1 for two.
	 */
	private int[] dieDurations = {2,2,1,1,1,1,1};
	/**
	 * Skill step table set by setFrameData: actionIndex walks it and each entry picks a
	 * skillFrames image. In attack mode 0 the value 6 is not an index into skillFrames (which
	 * holds six images); render draws normalAtkFrames[11] for it instead.
	 */
	private int[] frameOrder;
	/**
	 * Ten spark slots for the landing burst; null marks a free slot, and render nulls a spark once
	 * its radius drops below 1.
	 */
	private HitSpark[] particles;
	private DamagePopup[] stars;
	DamagePopup[] damageNumbers;
	private int[] runFrameOrder = {0,1,2,3,4,5};
	private int[] runFrameDurations = {1,1,1,1,1,1};
	private int runFrameIndex;
	/**
	 * Starts left of the screen; update walks the player right until posX passes stageLeft + 10.
	 */
	private int posX = -50;
	private int posY;
	/**
	 * Stage-space x: copies posX while not grounded, then accumulates every horizontal step so
	 * moveHorizontal can tell the stage ends apart from the screen edges.
	 */
	public int lastX;
	/**
	 * Body rectangle as {x, y, width, height}; render rewrites it from the current image each
	 * frame with pose-specific insets.
	 */
	private int[] hitBox = new int[4];
	/**
	 * Attack rectangle in the same layout as hitBox. Two empty forms exist: render zeroes all four
	 * entries, while clearAttackBox and onHit set them to -100.
	 */
	private int[] attackBox = new int[4];
	/**
	 * 0 or 1; facing 1 poses draw with plain drawImage, facing 0 poses through
	 * DirectImageRenderer.drawTransformed with transform 1.
	 */
	private int facing = 1;
	/**
	 * Horizontal intent: 0 moves by -moveSpeed, 1 by +moveSpeed, 2 stands still; update also
	 * forces 1 during the walk-in.
	 */
	public int moveMode = 2;
	/**
	 * Vertical intent: 0 moves by -moveSpeed/2, 1 by +moveSpeed/2, 2 none. Only moveMode 2
	 * together with moveDirection 2 selects the idle frames.
	 */
	private int moveDirection = 1;
	private int animTimer;
	public int minY;
	public int maxY;
	private int moveSpeed;
	private int stageLeft;
	private int stageRight;
	private int shakeOffset;
	public int halfWidth;
	public int bodyHeight;
	public int hitFacing;

	private int hitTimer;
	private int waitFrameIndex;
	/**
	 * [0] is the combo stage (row of attackSequence), [1] the step inside that row.
	 */
	private int[] comboPosition = new int[2];
	private int comboTimer;
	private int effectFrameIndex;
	private int effectTimer;
	public boolean attacking;
	private boolean attackHeld;
	private boolean attackReleased;
	private boolean attackEffectActive;
	public boolean hurt;
	public boolean hitEffect;
	public int hitRangeX;
	public int hitRangeY;
	public int skillIndex;
	public int hitRangeHeight;
	public boolean comboAdvance;
	public boolean showDamage;
	private boolean hitDone;
	public boolean pendingHit;
	/**
	 * Two step counters paired with hitTimers; update runs them while pendingHit is set and clears
	 * pendingHit once both have finished.
	 */
	private int[] hitCounts = new int[2];
	private boolean hitFlag;
	private int[] hitTimers = new int[2];
	public byte hitDirection;
	public int damageTaken;

	public boolean skillActive;
	public boolean skillPending;
	private int skillFrame;
	private int skillTimer;
	private int attackDirection;
	private int skillOffsetY;
	private int skillMoveSpeed;
	private int skillPhase;
	private boolean skillReleased;
	public boolean skillDone;
	/**
	 * Read from GameState once, at construction, and used to pick the skill assets in loadFrames.
	 * Changing GameState.loadout later does not affect this instance.
	 */
	public int attackMode = GameState.loadout[0];
	public int skillMode = GameState.loadout[1];

	public boolean busy;
	private int busyTimer;
	/**
	 * setFrameData receives a fresh zero-filled array, so every entry is 0 and each skill step
	 * lasts two update calls: one that raises busyTimer, one that advances.
	 */
	private int[] busyDurations;
	public int actionIndex;
	private int jumpHeight;
	private int jumpVelocity;
	private boolean powerMode;
	private int savedVelocity;
	private int savedHeight;

	public boolean magicActive;
	private int magicFrame;
	private int[] magicSequence = {0, 1, 2};
	public boolean skillStarted;
	public int magicBlink;
	private int magicTimer;
	public boolean dying;

	private int[] secondaryFrames;
	private int comboCount;

	private int magicStartX;
	private int magicStartY;
	boolean starPhase;
	private Sparkle[] sparkleParticles;
	private int sparkleCount;
	private int energyValue;
	private int energyStep;
	private int sparkleTimer;
	private boolean energyFull;

	public boolean inBattleLock;
	public boolean grounded;
	public boolean atRightEdge;
	public boolean canUltimate;
	public boolean pinnedLeft;
	private boolean boundedStage;
	private int starsSpawned;
	private boolean paused;
	public int magicUses = 0;

	private int bonusValue;
	private boolean bonusShown;
	private int bonusX;
	private int bonusY;
	private int bonusSpeed;
	public boolean spiritMode;
	private int spiritValue;
	public boolean ringEffect;
	private DamagePopup[] ringParticles;
	private int ringRadius;
	private int ringGrowth;
	public boolean ultimateReady;

	/**
	 * minY and maxY bound posY, stageLeft and stageRight bound lastX, and boundedStage decides
	 * whether the walk-in ends pinned for dialogue or grounded at once. Movement speed is fixed at
	 * 6.
	 */
	public BattlePlayer(int minY, int maxY, int stageLeft, int stageRight, boolean boundedStage) {
		this.minY = minY;
		this.maxY = maxY;
		this.moveDirection = 2;
		this.moveSpeed = 6;
		this.stageLeft = stageLeft;
		this.stageRight = stageRight;
		this.boundedStage = boundedStage;
		this.particles = new HitSpark[10];
		this.ringParticles = new DamagePopup[3];
		this.loadFrames();
	}

	/**
	 * The common image sets and the damage popups are created only while runFrames is null; the
	 * skill images are always loaded for the current attackMode. An attackMode other than 0, 1 or
	 * 2 leaves skillFrames, frameOrder and busyDurations null.
	 */
	private void loadFrames() {
		if (this.runFrames == null) {
			this.dieFrames = DrawUtil.loadImageSeries(7, 0, "/Battle/player/die/", ".png");

			this.runFrames = DrawUtil.loadImageSeries(6, 0, "/Battle/player/run/", ".png");

			this.hitFrames = DrawUtil.loadImageSeries(2, 0, "/Battle/player/isatk/", ".png");

			this.normalAtkFrames = DrawUtil.loadImageSeries(12, 0, "/Battle/player/normalatk/", ".png");

			this.attackEffectFrames = DrawUtil.loadImageSeries(8, 0, "/Battle/player/atkeffect/", ".png");

			this.waitFrames = DrawUtil.loadImageSeries(3, 0, "/Battle/player/wait/daiji", ".png");

			this.halfWidth = this.runFrames[0].getWidth() / 2;
			// Subtracts the same 18 pixels by which render lowers the idle frames.
			this.bodyHeight = this.waitFrames[0].getHeight() - 18;
			// Starts 50 above the lower bound; moveVertical(0) then clamps it into [minY, maxY]
			// without moving it.
			this.posY = this.maxY - 50;
			this.moveVertical(0);
			this.hitBox[0] = this.posX - this.halfWidth / 2;
			this.hitBox[1] = this.posY - this.bodyHeight;
			this.hitBox[2] = this.halfWidth << 1;
			this.hitBox[3] = this.bodyHeight;
			this.damageNumbers = new DamagePopup[10];

			for (int i = 0; i < this.damageNumbers.length; ++i) {
				this.damageNumbers[i] = new DamagePopup();
			}
		}

		switch (this.attackMode) {
			case 0:
				this.skillFrames = DrawUtil.loadImageSeries(6, 0, "/Battle/player/skill0/", ".png");
				this.skillEffectFrames = DrawUtil.loadImageSeries(15, 0, "/Battle/player/skill0/effect/", ".png");

				// Nineteen steps: 0 to 12 alternate body frames 2 to 4 while the body rises, 13 to
				// 17 show normalAtkFrames[11] through the value 6, and 18 shows frame 5.
				this.setFrameData(new int[]{0,1,2,3,4,2,3,4,4,2,3,4,4,6,6,6,6,6,5}, new int[19]);
				return;
			case 1:
				this.skillFrames = DrawUtil.loadImageSeries(6, 0, "/Battle/player/skill1/", ".png");
				// Three series from the same folder with different second arguments: skillFrames
				// for the body, skillEffectFrames for the overlay above the head,
				// skill1EffectFrames for the layer drawSkillEffect draws on top.
				this.skillEffectFrames = DrawUtil.loadImageSeries(5, 6, "/Battle/player/skill1/", ".png");
				this.skill1EffectFrames = DrawUtil.loadImageSeries(4, 11, "/Battle/player/skill1/", ".png");

				// Overlay index for each step; render draws it only while actionIndex is 11 or
				// less.
				this.secondaryFrames = new int[]{0,1,2,3,4,1,0,1,2,3,4,1,0,1,2,3,4,1};
				this.setFrameData(new int[]{0,1,2,3,4,5,0,1,2,3,4,5,0,1,2,3,4,5}, new int[18]);
				return;
			case 2:
				// Slots 0 and 3 reuse normal attack frames 8 and 9, and the loop loads the other
				// six slots from their own files.
				this.skillFrames = new Image[8];
				this.skillFrames[0] = this.normalAtkFrames[8];
				this.skillFrames[3] = this.normalAtkFrames[9];

				for (int i = 1; i < this.skillFrames.length; ++i) {
					if (i != 3) {
						this.skillFrames[i] = DrawUtil.loadImage("/Battle/player/skill2/" + i + ".png");
					}
				}

				// Overlay image drawn under the body per step; -1 means no overlay, so steps 0 and
				// 1 show only the body.
				this.secondaryFrames = new int[]{-1, -1, 4, 5, 6, 7};
				this.setFrameData(new int[]{0,3,1,2,3,3}, new int[6]);
			default:
		}
	}

	private void setFrameData(int[] order, int[] durations) {
		this.frameOrder = order;
		this.busyDurations = durations;
	}

	/**
	 * Draws exactly one pose, chosen in priority order. Some branches also move the player or
	 * advance effects; paused stops only the steps that test it, while the knockdown slide and the
	 * normal-attack effect frames advance regardless.
	 */
	public final void render(Graphics graphics, boolean paused) {
		this.paused = paused;

		// Dying releases the big image sets once; runFrames going null guards against repeating
		// this. From then on nothing in the player is drawn, not even the ring.
		if (this.dying) {
			if (this.runFrames != null) {
				this.runFrames = null;
				this.waitFrames = null;
				this.normalAtkFrames = null;
				this.attackEffectFrames = null;
				this.hitFrames = null;
				this.dieFrames = null;
				this.skillFrames = null;
				this.skillEffectFrames = null;
				this.magicFrames = null;
				System.gc();
			}
		} else if (this.skillActive || this.skillPending) {
			// while lying down after the knockdown the body blinks
			if (!this.skillActive || this.skillActive && !this.skillReleased || this.skillActive && this.skillReleased && this.skillPhase % 4 < 2) {
				// The active knockdown uses only die frames 0 to 2; the pending one goes on
				// through frame 6 in update.
				if (this.skillActive && this.skillFrame > 2) {
					this.skillFrame = 2;
				}

				// attackDirection 0 slides by +skillMoveSpeed, any other value by -skillMoveSpeed,
				// and only until skillReleased; moveHorizontal still scales and clamps the step.
				if (this.attackDirection == 0) {
					DirectImageRenderer.drawTransformed(graphics, this.dieFrames[this.skillFrame], this.posX - this.dieFrames[this.skillFrame].getWidth() / 2 + this.shakeOffset, this.posY - this.skillOffsetY - this.dieFrames[this.skillFrame].getHeight(), 20, 1);
					if (!this.skillReleased) {
						this.moveHorizontal(this.skillMoveSpeed);
					}
				} else {
					graphics.drawImage(this.dieFrames[this.skillFrame], this.posX - this.dieFrames[this.skillFrame].getWidth() / 2 + this.shakeOffset, this.posY - this.skillOffsetY - this.dieFrames[this.skillFrame].getHeight(), 20);
					if (!this.skillReleased) {
						this.moveHorizontal(-this.skillMoveSpeed);
					}
				}
			}

			if (this.skillActive && this.skillReleased) {
				// The rising particles emitted by fall. Each one moves outward by speed
				// every frame, and its radius shrinks by 1 every limit+2 frames until the particle
				// is dropped below radius 1.
				for (int i = 0; i < this.particles.length; ++i) {
					if (this.particles[i] != null) {
						graphics.setColor(16777215);
						// polar offset in fixed point, scaled by 1024
						graphics.fillArc(this.particles[i].centerX - this.particles[i].radius / 2 + (this.particles[i].distance * MathUtil.cos(this.particles[i].angle) >> 10), this.particles[i].centerY + (this.particles[i].distance * MathUtil.sin(this.particles[i].angle) >> 10) - this.particles[i].radius / 2, this.particles[i].radius, this.particles[i].radius, 0, 360);
						this.particles[i].distance += this.particles[i].speed;
						if (this.particles[i].counter > this.particles[i].limit) {
							--this.particles[i].radius;
							this.particles[i].counter = 0;
							if (this.particles[i].radius < 1) {
								this.particles[i] = null;
							}
						} else {
							++this.particles[i].counter;
						}
					}
				}

				// Sets skillDone true only when all ten slots are null: the first live spark
				// breaks out with false, and reaching the last index means none was found.
				for (int i = 0; i < this.particles.length; ++i) {
					if (this.particles[i] != null) {
						this.skillDone = false;
						break;
					}

					if (i == this.particles.length - 1) {
						this.skillDone = true;
					}
				}
			}
		} else if (this.magicActive) {
			if (this.facing == 0) {
				DirectImageRenderer.drawTransformed(graphics, this.magicFrames[this.magicSequence[this.magicFrame]], this.posX - this.magicFrames[this.magicSequence[this.magicFrame]].getWidth() / 2, this.posY - this.magicFrames[this.magicSequence[this.magicFrame]].getHeight(), 20, 1);
			} else {
				graphics.drawImage(this.magicFrames[this.magicSequence[this.magicFrame]], this.posX - this.magicFrames[this.magicSequence[this.magicFrame]].getWidth() / 2 + this.shakeOffset, this.posY - this.magicFrames[this.magicSequence[this.magicFrame]].getHeight(), 20);
			}

			if (this.starPhase && this.skillMode == 1) {
				for (int i = 0; i < this.stars.length; ++i) {
					// While not paused, every free or finished slot is refilled each frame until
					// 25 stars have been spawned in this cast.
					if (!this.paused && this.starsSpawned < 25 && (this.stars[i] == null || this.stars[i] != null && !this.stars[i].active)) {
						if (this.stars[i] == null) {
							this.stars[i] = new DamagePopup();
						}

						++this.starsSpawned;
						// The fifth spawn heals by bonusValue once per cast: starsSpawned only
						// resets when magic starts, and bonusShown blocks a repeat while the text
						// is up.
						if (this.starsSpawned == 5 && !this.bonusShown) {
							this.bonusShown = true;
							this.bonusX = this.posX;
							this.bonusY = this.posY;
							this.bonusSpeed = 3;
							GameState.addHealth(this.bonusValue);
						}

						this.stars[i].active = true;
						this.stars[i].posX = this.posX - this.magicFrames[0].getWidth() / 2 + MathUtil.randomInt(0, this.magicFrames[0].getWidth());
						this.stars[i].posY = this.posY - this.magicFrames[0].getHeight();
						this.stars[i].frameDelay = MathUtil.randomInt(0, 2);
						this.stars[i].frame = 0;
						this.stars[i].fallSpeed = 3 + MathUtil.randomInt(1, 2);
					}
				}

				for (int i = 0; i < this.stars.length; ++i) {
					if (this.stars[i] != null && this.stars[i].active) {
						graphics.drawImage(this.starFrames[this.stars[i].frame], this.stars[i].posX, this.stars[i].posY, 3);
					}
				}

				// The bonus text rises 3 pixels per unpaused frame and disappears once above the
				// top of magic frame 0.
				if (this.bonusShown) {
					DrawUtil.drawShadowText(graphics, "+" + this.bonusValue, this.bonusX, this.bonusY, (byte) 33, 63558, 0);
					if (!this.paused) {
						this.bonusY -= this.bonusSpeed;
						if (this.bonusY < this.posY - this.magicFrames[0].getHeight()) {
							this.bonusShown = false;
						}
					}
				}
			}

			// During the charge, before any star falls, the sparkles gather at the point fixed
			// when magic started, 100 above the feet.
			if (!this.starPhase) {
				this.drawSparkles(graphics, this.magicStartX, this.magicStartY);
			}
		} else if (this.busy) {
			switch (this.attackMode) {
				case 0:
					// Mode 0 layers the effect twice: drawSkillEffect with alt true runs before
					// the body and with alt false after it, so images drawn only in one pass sit
					// behind or in front of the body. Both passes write attackBox, and the later
					// one wins.
					this.drawSkillEffect(graphics, true);
					if (this.facing == 0) {
						// The body is lifted by jumpHeight, which update raises during the early
						// steps and drops again from step 13.
						if (this.frameOrder[this.actionIndex] == 6) {
							DirectImageRenderer.drawTransformed(graphics, this.normalAtkFrames[11], this.posX - this.normalAtkFrames[11].getWidth() / 2, this.posY - this.jumpHeight - this.normalAtkFrames[11].getHeight(), 20, 1);
						} else {
							DirectImageRenderer.drawTransformed(graphics, this.skillFrames[this.frameOrder[this.actionIndex]], this.posX - this.skillFrames[this.frameOrder[this.actionIndex]].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - this.skillFrames[this.frameOrder[this.actionIndex]].getHeight(), 20, 1);
						}
					} else if (this.frameOrder[this.actionIndex] == 6) {
						graphics.drawImage(this.normalAtkFrames[11], this.posX - this.normalAtkFrames[11].getWidth() / 2, this.posY - this.jumpHeight - this.normalAtkFrames[11].getHeight(), 20);
					} else {
						graphics.drawImage(this.skillFrames[this.frameOrder[this.actionIndex]], this.posX - this.skillFrames[this.frameOrder[this.actionIndex]].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - this.skillFrames[this.frameOrder[this.actionIndex]].getHeight(), 20);
					}

					this.drawSkillEffect(graphics, false);
					break;
				case 1:
					// Mode 1 never lifts the body; the overlay is centred 60 above the feet.
					this.jumpHeight = 0;
					if (this.facing == 0) {
						DirectImageRenderer.drawTransformed(graphics, this.skillFrames[this.frameOrder[this.actionIndex]], this.posX - this.skillFrames[this.frameOrder[this.actionIndex]].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - this.skillFrames[this.frameOrder[this.actionIndex]].getHeight(), 20, 1);

						if (this.actionIndex <= 11) {
							DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[this.secondaryFrames[this.actionIndex]], this.posX - this.skillEffectFrames[this.secondaryFrames[this.actionIndex]].getWidth() / 2 + this.shakeOffset, this.posY - 60 - this.skillEffectFrames[this.secondaryFrames[this.actionIndex]].getHeight() / 2, 20, 1);
						}
					} else {
						graphics.drawImage(this.skillFrames[this.frameOrder[this.actionIndex]], this.posX - this.skillFrames[this.frameOrder[this.actionIndex]].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - this.skillFrames[this.frameOrder[this.actionIndex]].getHeight(), 20);

						if (this.actionIndex <= 11) {
							graphics.drawImage(this.skillEffectFrames[this.secondaryFrames[this.actionIndex]], this.posX - this.skillEffectFrames[this.secondaryFrames[this.actionIndex]].getWidth() / 2 + this.shakeOffset, this.posY - 60 - this.skillEffectFrames[this.secondaryFrames[this.actionIndex]].getHeight() / 2, 20);
						}
					}

					this.drawSkillEffect(graphics, false);
					break;
				case 2:
					// Anchor 3 centres the image on the point, so subtracting half the body height
					// sets its bottom on posY. The overlay is drawn first, under the body.
					this.jumpHeight = 0;
					if (this.facing == 0) {
						if (this.secondaryFrames[this.actionIndex] != -1) {
							DirectImageRenderer.drawTransformed(graphics, this.skillFrames[this.secondaryFrames[this.actionIndex]], this.posX + this.shakeOffset, this.posY - this.skillFrames[this.frameOrder[this.actionIndex]].getHeight() / 2, 3, 1);
						}

						DirectImageRenderer.drawTransformed(graphics, this.skillFrames[this.frameOrder[this.actionIndex]], this.posX + this.shakeOffset, this.posY - this.skillFrames[this.frameOrder[this.actionIndex]].getHeight() / 2, 3, 1);
					} else {
						if (this.secondaryFrames[this.actionIndex] != -1) {
							graphics.drawImage(this.skillFrames[this.secondaryFrames[this.actionIndex]], this.posX + this.shakeOffset, this.posY - this.skillFrames[this.frameOrder[this.actionIndex]].getHeight() / 2, 3);
						}

						graphics.drawImage(this.skillFrames[this.frameOrder[this.actionIndex]], this.posX + this.shakeOffset, this.posY - this.skillFrames[this.frameOrder[this.actionIndex]].getHeight() / 2, 3);
					}

					// Mode 2's attack box does not follow the step: it always spans frame 2's
					// width and frame 0's height above the feet.
					this.attackBox[0] = this.posX - this.skillFrames[2].getWidth() / 2;
					this.attackBox[1] = this.posY - this.skillFrames[0].getHeight();
					this.attackBox[2] = this.skillFrames[2].getWidth();
					this.attackBox[3] = this.skillFrames[0].getHeight();
				default:
			}
		} else if (this.hurt) {
			// hitFacing selects one of the two hurt frames.
			if (this.facing == 0) {
				DirectImageRenderer.drawTransformed(graphics, this.hitFrames[this.hitFacing], this.posX - this.hitFrames[this.hitFacing].getWidth() / 2 + this.shakeOffset, this.posY - this.hitFrames[this.hitFacing].getHeight(), 20, 1);
			} else {
				graphics.drawImage(this.hitFrames[this.hitFacing], this.posX - this.hitFrames[this.hitFacing].getWidth() / 2 + this.shakeOffset, this.posY - this.hitFrames[this.hitFacing].getHeight(), 20);
			}

			if (!this.paused) {
				++this.shakeOffset;
				if (this.shakeOffset > 1) {
					this.shakeOffset = 0;
				}

				// The push lasts while hitTimer is 0, 1 or 2, so three pushes of moveSpeed before
				// scaling. It goes in +x when facing and hitFacing differ, for example facing 1
				// with hitFacing 0, and in -x when they match.
				if (this.hitTimer < 3) {
					if (this.facing == 0) {
						if (this.hitFacing != 0) {
							this.moveHorizontal(this.moveSpeed);
						} else {
							this.moveHorizontal(-this.moveSpeed);
						}
					} else if (this.hitFacing == 0) {
						this.moveHorizontal(this.moveSpeed);
					} else {
						this.moveHorizontal(-this.moveSpeed);
					}
				}

				// hitEffect keeps the hurt pose alive; without it the timer runs 0 to 3 and the
				// fifth unpaused frame ends it.
				if (this.hitTimer <= 3 || this.hitEffect) {
					++this.hitTimer;
				} else {
					this.hurt = false;
					this.hitTimer = 0;
				}
			}
		} else if (this.attacking) {
			// Default body box for an attack frame: 35 in from each side and 25 down from the top,
			// with 30 off the height.
			this.hitBox[0] = this.posX - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2 + 35;
			this.hitBox[1] = this.posY - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getHeight() + 25;
			this.hitBox[2] = this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() - 70;
			this.hitBox[3] = this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getHeight() - 30;
			// Stage 1 uses a shallower box, and the final step of stage 2 a wider one offset 15
			// from the left.
			if (this.comboPosition[0] == 1) {
				this.hitBox[1] = this.posY - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getHeight() + 32;
				this.hitBox[3] = this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getHeight() - 35;
			} else if (this.comboPosition[0] == 2 && this.comboPosition[1] == this.attackSequence[this.comboPosition[0]].length - 1) {
				this.hitBox[0] = this.posX - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2 + 15;
				this.hitBox[1] = this.posY - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getHeight() + 20;
				this.hitBox[2] = this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() - 20;
				this.hitBox[3] = this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getHeight() - 25;
			}

			if (this.facing == 1) {
				graphics.drawImage(this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]], this.posX - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2, this.posY - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getHeight(), 20);
			}

			if (this.facing == 0) {
				DirectImageRenderer.drawTransformed(graphics, this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]], this.posX - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2, this.posY - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getHeight(), 20, 1);
				// For facing 0 the wider final-step box of stage 2 starts at the image's left edge
				// instead of 15 in.
				if (this.comboPosition[0] == 2 && this.comboPosition[1] == this.attackSequence[this.comboPosition[0]].length - 1) {
					this.hitBox[0] = this.posX - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2;
					this.hitBox[1] = this.posY - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getHeight() + 20;
					this.hitBox[2] = this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() - 20;
					this.hitBox[3] = this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getHeight() - 25;
				}
			}

			// attackEffectFrames is split by stage: stage 0 uses images 0 and 1, stage 1 images 2
			// and 3, stage 2 images 4, 5 and 6, stage 3 image 7. Each stage shows its effect only
			// on certain steps and zeroes attackBox on the others.
			if (this.attackEffectActive) {
				switch (this.comboPosition[0]) {
					case 0:
						if (this.comboPosition[1] == this.attackSequence[this.comboPosition[0]].length - 1) {
							if (this.facing == 1) {
								// Facing 1 anchors the effect by its bottom-right corner (anchor
								// 40), so the box x is the anchor x minus the effect width; facing
								// 0 anchors bottom-left (36) and the box starts at the anchor x.
								graphics.drawImage(this.attackEffectFrames[this.effectFrameIndex], this.posX + this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2, this.posY - 30, 40);
								this.attackBox[0] = this.posX + this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2 - this.attackEffectFrames[this.effectFrameIndex].getWidth();
								this.attackBox[1] = this.posY - 30 - this.attackEffectFrames[this.effectFrameIndex].getHeight();
								this.attackBox[2] = this.attackEffectFrames[this.effectFrameIndex].getWidth();
								this.attackBox[3] = this.attackEffectFrames[this.effectFrameIndex].getHeight();
							} else if (this.facing == 0) {
								DirectImageRenderer.drawTransformed(graphics, this.attackEffectFrames[this.effectFrameIndex], this.posX - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2, this.posY - 30, 36, 1);
								this.attackBox[0] = this.posX - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2;
								this.attackBox[1] = this.posY - 30 - this.attackEffectFrames[this.effectFrameIndex].getHeight();
								this.attackBox[2] = this.attackEffectFrames[this.effectFrameIndex].getWidth();
								this.attackBox[3] = this.attackEffectFrames[this.effectFrameIndex].getHeight();
							}

							// Stage 0 moves to the next effect image on every second frame; after
							// image 1 the index returns to 0 and attackEffectActive drops, which
							// lets update end or chain the combo.
							if (this.effectTimer > 0) {
								++this.effectFrameIndex;
								if (this.effectFrameIndex > 1) {
									this.effectFrameIndex = 0;
									this.attackEffectActive = false;
								}
								this.effectTimer = 0;
							} else {
								++this.effectTimer;
							}
						} else {
							this.attackBox[0] = 0;
							this.attackBox[1] = 0;
							this.attackBox[2] = 0;
							this.attackBox[3] = 0;
						}
						break;
					case 1:
						if (this.comboPosition[1] == this.attackSequence[this.comboPosition[0]].length - 1) {
							if (this.facing == 1) {
								graphics.drawImage(this.attackEffectFrames[this.effectFrameIndex + 2], this.posX + this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2, this.posY - 30, 40);
								this.attackBox[0] = this.posX + this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2 - this.attackEffectFrames[this.effectFrameIndex + 2].getWidth();
								this.attackBox[1] = this.posY - 30 - this.attackEffectFrames[this.effectFrameIndex + 2].getHeight();
								this.attackBox[2] = this.attackEffectFrames[this.effectFrameIndex + 2].getWidth();
								this.attackBox[3] = this.attackEffectFrames[this.effectFrameIndex + 2].getHeight();
							} else if (this.facing == 0) {
								DirectImageRenderer.drawTransformed(graphics, this.attackEffectFrames[this.effectFrameIndex + 2], this.posX - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2, this.posY - 30, 36, 1);
								this.attackBox[0] = this.posX - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2;
								this.attackBox[1] = this.posY - 30 - this.attackEffectFrames[this.effectFrameIndex + 2].getHeight();
								this.attackBox[2] = this.attackEffectFrames[this.effectFrameIndex + 2].getWidth();
								this.attackBox[3] = this.attackEffectFrames[this.effectFrameIndex + 2].getHeight();
							}

							// Stage 1 waits for effectTimer > 1, so each of its two images stays
							// for three frames.
							if (this.effectTimer > 1) {
								++this.effectFrameIndex;
								if (this.effectFrameIndex > 1) {
									this.effectFrameIndex = 0;
									this.attackEffectActive = false;
								}
								this.effectTimer = 0;
							} else {
								++this.effectTimer;
							}
						} else {
							this.attackBox[0] = 0;
							this.attackBox[1] = 0;
							this.attackBox[2] = 0;
							this.attackBox[3] = 0;
						}
						break;
					case 2:
						// Steps 1 and 3 only show images 4 and 5 and never advance the effect; it
						// is step 4, with image 6, that ends it after one advance.
						if (this.comboPosition[1] == 1) {
							if (this.facing == 1) {
								graphics.drawImage(this.attackEffectFrames[this.effectFrameIndex + 4], this.posX - 35 + this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2 + this.attackEffectFrames[this.effectFrameIndex + 4].getWidth(), this.posY - 20, 40);
								this.attackBox[0] = this.posX - 35 + this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2;
								this.attackBox[1] = this.posY - 20 - this.attackEffectFrames[this.effectFrameIndex + 4].getHeight();
								this.attackBox[2] = this.attackEffectFrames[this.effectFrameIndex + 4].getWidth();
								this.attackBox[3] = this.attackEffectFrames[this.effectFrameIndex + 4].getHeight();
							} else if (this.facing == 0) {
								DirectImageRenderer.drawTransformed(graphics, this.attackEffectFrames[this.effectFrameIndex + 4], this.posX - 35 - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2, this.posY - 20, 36, 1);
								this.attackBox[0] = this.posX - 35 - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2;
								this.attackBox[1] = this.posY - 20 - this.attackEffectFrames[this.effectFrameIndex + 4].getHeight();
								this.attackBox[2] = this.attackEffectFrames[this.effectFrameIndex + 4].getWidth();
								this.attackBox[3] = this.attackEffectFrames[this.effectFrameIndex + 4].getHeight();
							}
						} else if (this.comboPosition[1] == 3) {
							this.attackBox[1] = this.posY - 10 - this.attackEffectFrames[this.effectFrameIndex + 5].getHeight();
							this.attackBox[2] = this.attackEffectFrames[this.effectFrameIndex + 5].getWidth();
							this.attackBox[3] = this.attackEffectFrames[this.effectFrameIndex + 5].getHeight();
							if (this.facing == 1) {
								graphics.drawImage(this.attackEffectFrames[this.effectFrameIndex + 5], this.posX + 10 + this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2, this.posY - 10, 40);
								this.attackBox[0] = this.posX + 10 + this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2 - this.attackEffectFrames[this.effectFrameIndex + 5].getWidth();
							} else if (this.facing == 0) {
								DirectImageRenderer.drawTransformed(graphics, this.attackEffectFrames[this.effectFrameIndex + 5], this.posX - 10 - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2, this.posY - 10, 36, 1);
								this.attackBox[0] = this.posX - 10 - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2;
							}
						} else if (this.comboPosition[1] == 4) {
							this.attackBox[1] = this.posY - 10 - this.attackEffectFrames[this.effectFrameIndex + 6].getHeight();
							this.attackBox[2] = this.attackEffectFrames[this.effectFrameIndex + 6].getWidth();
							this.attackBox[3] = this.attackEffectFrames[this.effectFrameIndex + 6].getHeight();
							if (this.facing == 1) {
								graphics.drawImage(this.attackEffectFrames[this.effectFrameIndex + 6], this.posX + 10 + this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2, this.posY - 10, 40);
								this.attackBox[0] = this.posX + 10 + this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2 - this.attackEffectFrames[this.effectFrameIndex + 6].getWidth();
							} else if (this.facing == 0) {
								DirectImageRenderer.drawTransformed(graphics, this.attackEffectFrames[this.effectFrameIndex + 6], this.posX - 10 - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2, this.posY - 10, 36, 1);
								this.attackBox[0] = this.posX - 10 - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2;
							}

							if (this.effectTimer > 1) {
								++this.effectFrameIndex;
								if (this.effectFrameIndex > 0) {
									this.effectFrameIndex = 0;
									this.attackEffectActive = false;
								}
								this.effectTimer = 0;
							} else {
								++this.effectTimer;
							}
						} else {
							this.attackBox[0] = 0;
							this.attackBox[1] = 0;
							this.attackBox[2] = 0;
							this.attackBox[3] = 0;
						}
						break;
					case 3:
						// Stage 3 anchors its single image at the feet rather than above them, and
						// ends it after one advance like stage 2.
						if (this.comboPosition[1] == 1) {
							this.attackBox[1] = this.posY - this.attackEffectFrames[this.effectFrameIndex + 7].getHeight();
							this.attackBox[2] = this.attackEffectFrames[this.effectFrameIndex + 7].getWidth();
							this.attackBox[3] = this.attackEffectFrames[this.effectFrameIndex + 7].getHeight();
							if (this.facing == 1) {
								graphics.drawImage(this.attackEffectFrames[this.effectFrameIndex + 7], this.posX + 30 + this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2, this.posY, 40);
								this.attackBox[0] = this.posX + 30 + this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2 - this.attackEffectFrames[this.effectFrameIndex + 7].getWidth();
							} else if (this.facing == 0) {
								DirectImageRenderer.drawTransformed(graphics, this.attackEffectFrames[this.effectFrameIndex + 7], this.posX - 30 - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2, this.posY, 36, 1);
								this.attackBox[0] = this.posX - 30 - this.normalAtkFrames[this.attackSequence[this.comboPosition[0]][this.comboPosition[1]]].getWidth() / 2;
							}

							if (this.effectTimer > 1) {
								++this.effectFrameIndex;
								if (this.effectFrameIndex > 0) {
									this.effectFrameIndex = 0;
									this.attackEffectActive = false;
								}
								this.effectTimer = 0;
							} else {
								++this.effectTimer;
							}
						} else {
							this.attackBox[0] = 0;
							this.attackBox[1] = 0;
							this.attackBox[2] = 0;
							this.attackBox[3] = 0;
						}
					default:
				}
			}

			// Once the effect is over the box is emptied, so a held attack pose cannot deal
			// damage.
			if (!this.attackEffectActive) {
				this.attackBox[0] = 0;
				this.attackBox[1] = 0;
				this.attackBox[2] = 0;
				this.attackBox[3] = 0;
			}
		} else {
			// A pending combo advance is dropped back to stage 0 once the player is neither
			// attacking nor busy.
			if (this.comboAdvance) {
				this.comboAdvance = false;
				this.comboPosition[0] = 0;
			}

			// Size is taken from run frame 0 even when an idle frame is drawn.
			this.halfWidth = this.runFrames[this.runFrameOrder[0]].getWidth() / 2;
			this.bodyHeight = this.runFrames[this.runFrameOrder[0]].getHeight();
			// Run frames are drawn whenever the player moves on either axis: plain when moving
			// right, or moving vertically while facing 1; transformed when moving left, or moving
			// vertically while facing 0. With both modes at 2 nothing is drawn here and the idle
			// block below draws.
			if (this.moveMode != 1 && (this.moveDirection == 2 || this.facing != 1)) {
				if (this.moveMode == 0 || this.moveDirection != 2 && this.facing == 0) {
					DirectImageRenderer.drawTransformed(graphics, this.runFrames[this.runFrameOrder[this.runFrameIndex]], this.posX - this.runFrames[this.runFrameOrder[this.runFrameIndex]].getWidth() / 2, this.posY - this.runFrames[this.runFrameOrder[this.runFrameIndex]].getHeight(), 20, 1);
					this.hitBox[0] = this.posX - this.runFrames[this.runFrameOrder[this.runFrameIndex]].getWidth() / 2 + 8;
					this.hitBox[1] = this.posY - this.runFrames[this.runFrameOrder[this.runFrameIndex]].getHeight();
					this.hitBox[2] = this.runFrames[this.runFrameOrder[this.runFrameIndex]].getWidth() - 40;
					this.hitBox[3] = this.runFrames[this.runFrameOrder[this.runFrameIndex]].getHeight();
				}
			} else {
				graphics.drawImage(this.runFrames[this.runFrameOrder[this.runFrameIndex]], this.posX - this.runFrames[this.runFrameOrder[this.runFrameIndex]].getWidth() / 2, this.posY - this.runFrames[this.runFrameOrder[this.runFrameIndex]].getHeight(), 20);
				this.hitBox[0] = this.posX - this.runFrames[this.runFrameOrder[this.runFrameIndex]].getWidth() / 2 + 30;
				this.hitBox[1] = this.posY - this.runFrames[this.runFrameOrder[this.runFrameIndex]].getHeight();
				this.hitBox[2] = this.runFrames[this.runFrameOrder[this.runFrameIndex]].getWidth() - 30;
				this.hitBox[3] = this.runFrames[this.runFrameOrder[this.runFrameIndex]].getHeight();
			}

			// Idle frames sit 18 pixels lower than run frames, and their body box drops 48 from
			// the image top.
			if (this.moveMode == 2 && this.moveDirection == 2) {
				switch (this.facing) {
					case 0:
						DirectImageRenderer.drawTransformed(graphics, this.waitFrames[this.waitFrameIndex], this.posX - this.waitFrames[this.waitFrameIndex].getWidth() / 2, this.posY - this.waitFrames[this.waitFrameIndex].getHeight() + 18, 20, 1);
						this.hitBox[0] = this.posX - this.waitFrames[this.waitFrameIndex].getWidth() / 2 + 30;
						this.hitBox[1] = this.posY - this.waitFrames[this.waitFrameIndex].getHeight() + 48;
						this.hitBox[2] = this.waitFrames[this.waitFrameIndex].getWidth() - 45;
						this.hitBox[3] = this.waitFrames[this.waitFrameIndex].getHeight() - 48;
						break;
					case 1:
						graphics.drawImage(this.waitFrames[this.waitFrameIndex], this.posX - this.waitFrames[this.waitFrameIndex].getWidth() / 2, this.posY - this.waitFrames[this.waitFrameIndex].getHeight() + 18, 20);
						this.hitBox[0] = this.posX - this.waitFrames[this.waitFrameIndex].getWidth() / 2 + 10;
						this.hitBox[1] = this.posY - this.waitFrames[this.waitFrameIndex].getHeight() + 48;
						this.hitBox[2] = this.waitFrames[this.waitFrameIndex].getWidth() - 45;
						this.hitBox[3] = this.waitFrames[this.waitFrameIndex].getHeight() - 48;
					default:
				}
			}
		}

		// The ring is drawn on top of every pose but dying, which has released its frames.
		if (this.ringEffect && !this.dying) {
			this.drawRing(graphics);
		}

	}

	/**
	 * Runs the magic charge at (cx, cy). Before energyFull it keeps up to ten sparkles orbiting
	 * inward while sparkleCount is below 3, then draws a filled core and three outlines that grow
	 * with sparkleCount; after energyFull it draws three flat ellipses whose width grows with
	 * energyValue.
	 */
	private void drawSparkles(Graphics graphics, int cx, int cy) {
		if (this.sparkleParticles == null) {
			this.sparkleParticles = new Sparkle[10];
		}

		// Resets the clip to the whole screen so the effect is not cut by a clip left from earlier
		// drawing.
		graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);

		int k;
		if (!this.energyFull) {
			for (k = 0; k < this.sparkleParticles.length; ++k) {
				// Slot k starts at distance k * 20 + 1 from the centre, so slot 0 begins at 1 and
				// slot 9 at 181; update shrinks the distance each tick by a growing timer until
				// the sparkle reaches the centre.
				if (!this.paused && (this.sparkleParticles[k] == null || !this.sparkleParticles[k].active) && this.sparkleCount < 3) {
					if (this.sparkleParticles[k] == null) {
						this.sparkleParticles[k] = new Sparkle();
					}

					this.sparkleParticles[k].angle = MathUtil.randomInt(0, 360);
					this.sparkleParticles[k].delay = k * 20 + 1;
					this.sparkleParticles[k].timer = MathUtil.randomInt(5, 5);
					this.sparkleParticles[k].active = true;
					// Position is recomputed from angle and distance at spawn and again before
					// every draw, so only angle and delay carry a sparkle's state.
					this.sparkleParticles[k].posX = cx + DrawUtil.scaledCos(this.sparkleParticles[k].angle, this.sparkleParticles[k].delay);
					this.sparkleParticles[k].posY = cy + DrawUtil.scaledSin(this.sparkleParticles[k].angle, this.sparkleParticles[k].delay);
					this.sparkleParticles[k].size = MathUtil.randomInt(2, 3) << 1;
				}

				if (this.sparkleParticles[k].active) {
					this.sparkleParticles[k].posX = cx + DrawUtil.scaledCos(this.sparkleParticles[k].angle, this.sparkleParticles[k].delay);
					this.sparkleParticles[k].posY = cy + DrawUtil.scaledSin(this.sparkleParticles[k].angle, this.sparkleParticles[k].delay);
					graphics.setColor(16777215);
					graphics.fillArc(this.sparkleParticles[k].posX, this.sparkleParticles[k].posY, this.sparkleParticles[k].size, this.sparkleParticles[k].size, 0, 360);
					graphics.setColor(6914815);
					graphics.drawArc(this.sparkleParticles[k].posX - 1, this.sparkleParticles[k].posY - 1, this.sparkleParticles[k].size + 1, this.sparkleParticles[k].size + 1, 0, 360);
				}
			}

			graphics.setColor(16777215);
			// Core diameter is sparkleCount + sparkleTimer + 2; for example count 2 and timer 1
			// give 5, and each outline k adds k more.
			graphics.fillArc(cx + 2 - (this.sparkleCount + this.sparkleTimer + 2) / 2, cy - (this.sparkleCount + this.sparkleTimer + 2) / 2, this.sparkleCount + this.sparkleTimer + 2, this.sparkleCount + this.sparkleTimer + 2, 0, 360);

			for (k = 0; k < 3; ++k) {
				if (k == 0) {
					graphics.setColor(13094906);
				}

				if (k == 1) {
					graphics.setColor(11648511);
				}

				if (k == 2) {
					graphics.setColor(6914815);
				}

				graphics.drawArc(cx + 2 - (this.sparkleCount + k + this.sparkleTimer + 2) / 2, cy - (this.sparkleCount + k + this.sparkleTimer + 2) / 2, this.sparkleCount + k + this.sparkleTimer + 2, this.sparkleCount + k + this.sparkleTimer + 2, 0, 360);
			}
		}

		// Ellipse width W = sparkleCount + k + sparkleTimer + energyValue and height W / 6,
		// centred on cx; update grows energyValue until the left edge passes a third of a screen
		// width off screen.
		if (this.energyFull) {
			for (k = 0; k < 3; ++k) {
				if (k == 0) {
					graphics.setColor(13094906);
				}

				if (k == 1) {
					graphics.setColor(11648511);
				}

				if (k == 2) {
					graphics.setColor(6914815);
				}

				graphics.drawArc(cx - (this.sparkleCount + k + this.sparkleTimer + this.energyValue) / 2, cy - (this.sparkleCount + k + this.sparkleTimer + this.energyValue) / 12, this.sparkleCount + k + this.sparkleTimer + this.energyValue, (this.sparkleCount + k + this.sparkleTimer + this.energyValue) / 6, 0, 360);
			}
		}

	}

	/**
	 * Draws a growing ring and three rotating filled wedges around the body's middle, 20 below
	 * half the idle height. When the ring passes radius 100 it ends the ring and sets busy, which
	 * hands over to the skill in render and update.
	 */
	private void drawRing(Graphics graphics) {
		graphics.setColor(15790320);
		graphics.setColor(6914815);
		graphics.drawArc(this.posX - this.ringRadius / 2, this.posY - this.waitFrames[0].getHeight() / 2 + 20 - this.ringRadius / 2, this.ringRadius, this.ringRadius, 0, 360);
		graphics.setColor(15790320);
		graphics.drawArc(this.posX - this.ringRadius / 2 - 1, this.posY - 1 - this.waitFrames[0].getHeight() / 2 + 20 - this.ringRadius / 2, this.ringRadius, this.ringRadius, 0, 360);
		int i;
		if (!this.paused) {
			for (i = 0; i < this.ringParticles.length; ++i) {
				if (this.ringParticles[i] == null) {
					this.ringParticles[i] = new DamagePopup();
				}

				if (!this.ringParticles[i].active) {
					this.ringParticles[i].active = true;
					// Each inactive slot restarts when not paused: startAngle from the slot's
					// third of the circle, a random step and sweep, size 10, and a maxSize of 80
					// plus twice a random value.
					this.ringParticles[i].startAngle = MathUtil.randomInt((i + 1) * (360 / this.ringParticles.length), 5);
					this.ringParticles[i].step = MathUtil.randomInt(5, 7);
					this.ringParticles[i].sweep = MathUtil.randomInt(5, 9);
					this.ringParticles[i].size = 10;
					this.ringParticles[i].maxSize = 80 + (MathUtil.randomInt(5, 20) << 1);
				}
			}
		}

		for (i = 0; i < this.ringParticles.length; ++i) {
			if (this.ringParticles[i].active) {
				graphics.fillArc(this.posX - this.ringParticles[i].size / 2, this.posY - this.waitFrames[0].getHeight() / 2 + 20 - this.ringParticles[i].size / 2, this.ringParticles[i].size, this.ringParticles[i].size, this.ringParticles[i].startAngle, this.ringParticles[i].sweep);
				if (!this.paused) {
					this.ringParticles[i].startAngle += this.ringParticles[i].step;
					// The wedge grows by twice its step until it passes maxSize, and the step
					// itself rises by 1 per frame, so the wedge spins and grows faster each frame.
					if (this.ringParticles[i].size > this.ringParticles[i].maxSize) {
						this.ringParticles[i].size = this.ringParticles[i].maxSize;
					} else {
						this.ringParticles[i].size += this.ringParticles[i].step << 1;
					}

					++this.ringParticles[i].step;
				}
			}
		}

		if (!this.paused) {
			// Growth rises by 2 each frame, so the radius runs through the squares 1, 4, 9, ...,
			// 100, 121; the eleventh unpaused frame passes 100 and starts the skill.
			this.ringRadius += this.ringGrowth;
			this.ringGrowth += 2;
			if (this.ringRadius > 100) {
				this.ringRadius = 0;
				this.ringGrowth = 1;
				this.ringEffect = false;
				this.busy = true;

				for (i = 0; i < this.ringParticles.length; ++i) {
					this.ringParticles[i].active = false;
				}
			}
		}

	}

	/**
	 * Draws and boxes the skill effect for the current step. In mode 0 alt true is the pass behind
	 * the body and alt false the pass in front; each step picks its images, and some steps draw in
	 * only one pass while others draw the same images in both.
	 */
	private void drawSkillEffect(Graphics graphics, boolean alt) {
		switch (this.attackMode) {
			case 0:
				// Step 0 draws effect image 0 only in front; its box is set in that pass alone.
				if (this.actionIndex == 0) {
					if (!alt) {
						if (this.facing == 0) {
							DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[0], this.posX - 10 - this.skillEffectFrames[0].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - 5 - this.skillEffectFrames[0].getHeight(), 20, 1);
							this.attackBox[0] = this.posX - 10 - this.skillEffectFrames[0].getWidth() / 2 + this.shakeOffset;
						} else {
							graphics.drawImage(this.skillEffectFrames[0], this.posX + 10 - this.skillEffectFrames[0].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - 5 - this.skillEffectFrames[0].getHeight(), 20);
							this.attackBox[0] = this.posX + 10 - this.skillEffectFrames[0].getWidth() / 2 + this.shakeOffset;
						}

						this.attackBox[1] = this.posY - this.jumpHeight - 5 - this.skillEffectFrames[0].getHeight();
						this.attackBox[2] = this.skillEffectFrames[0].getWidth();
						this.attackBox[3] = this.skillEffectFrames[0].getHeight();
					}
				} else {
					// Step 1: image 1 behind the body, image 4 in front; the box covers both
					// images less fixed margins.
					if (this.actionIndex == 1) {
						if (!alt) {
							if (this.facing == 0) {
								DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[4], this.posX + 10 - this.skillEffectFrames[4].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight + 12 - this.skillEffectFrames[4].getHeight(), 20, 1);
							} else {
								graphics.drawImage(this.skillEffectFrames[4], this.posX - 10 - this.skillEffectFrames[4].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight + 12 - this.skillEffectFrames[4].getHeight(), 20);
							}
						} else if (this.facing == 0) {
							DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[1], this.posX - 33 - this.skillEffectFrames[1].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - 2 - this.skillEffectFrames[1].getHeight(), 20, 1);
						} else {
							graphics.drawImage(this.skillEffectFrames[1], this.posX + 33 - this.skillEffectFrames[1].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - 2 - this.skillEffectFrames[1].getHeight(), 20);
						}

						if (this.facing == 0) {
							this.attackBox[0] = this.posX - 33 - this.skillEffectFrames[1].getWidth() / 2 + this.shakeOffset;
							this.attackBox[2] = this.skillEffectFrames[1].getWidth() + this.skillEffectFrames[4].getWidth();
						} else {
							this.attackBox[0] = this.posX - 3 - this.skillEffectFrames[1].getWidth() / 2 + this.shakeOffset;
							this.attackBox[2] = this.skillEffectFrames[1].getWidth() + this.skillEffectFrames[4].getWidth() - 10;
						}

						this.attackBox[1] = this.posY - this.jumpHeight - 2 - this.skillEffectFrames[1].getHeight();
						this.attackBox[3] = this.skillEffectFrames[1].getHeight() + this.skillEffectFrames[4].getHeight() - 20;
					} else if (this.actionIndex != 2 && this.actionIndex != 5 && this.actionIndex != 9) {
						if (this.actionIndex != 3 && this.actionIndex != 6 && this.actionIndex != 10) {
							if (this.actionIndex == 4) {
								if (!alt) {
									if (this.facing == 0) {
										DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[5], this.posX + 7 - this.skillEffectFrames[5].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight + 17 - this.skillEffectFrames[5].getHeight(), 20, 1);
									} else {
										graphics.drawImage(this.skillEffectFrames[5], this.posX - 7 - this.skillEffectFrames[5].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight + 17 - this.skillEffectFrames[5].getHeight(), 20);
									}
								} else if (this.facing == 0) {
									DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[1], this.posX - 35 - this.skillEffectFrames[1].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - 20 - this.skillEffectFrames[1].getHeight(), 20, 1);
								} else {
									graphics.drawImage(this.skillEffectFrames[1], this.posX + 35 - this.skillEffectFrames[1].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - 20 - this.skillEffectFrames[1].getHeight(), 20);
								}

								if (this.facing == 0) {
									this.attackBox[0] = this.posX - 35 - this.skillEffectFrames[1].getWidth() / 2 + this.shakeOffset;
									this.attackBox[2] = this.skillEffectFrames[1].getWidth() + this.skillEffectFrames[5].getWidth() - 5;
								} else {
									this.attackBox[0] = this.posX - 7 - this.skillEffectFrames[5].getWidth() / 2 + this.shakeOffset;
									this.attackBox[2] = this.skillEffectFrames[1].getWidth() + this.skillEffectFrames[5].getWidth() - 5;
								}

								this.attackBox[1] = this.posY - this.jumpHeight - 20 - this.skillEffectFrames[1].getHeight();
								this.attackBox[3] = this.skillEffectFrames[1].getHeight() + this.skillEffectFrames[5].getHeight() - 10;
							} else if (this.actionIndex != 7 && this.actionIndex != 11) {
								if (this.actionIndex != 8 && this.actionIndex != 12) {
									// Steps 13 to 16 draw one image each, 11 to 14, in both
									// passes, bottom-anchored 5 above the feet and 46 to the
									// facing side.
									if (this.actionIndex == 13) {
										if (this.facing == 0) {
											DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[11], this.posX - 46 - this.skillEffectFrames[11].getWidth() / 2 + this.shakeOffset, this.posY - 5 - this.jumpHeight, 36, 1);
										} else {
											graphics.drawImage(this.skillEffectFrames[11], this.posX + 46 - this.skillEffectFrames[11].getWidth() / 2 + this.shakeOffset, this.posY - 5 - this.jumpHeight, 36);
										}

										if (this.facing == 0) {
											this.attackBox[0] = this.posX - 46 - this.skillEffectFrames[11].getWidth() / 2 + this.shakeOffset;
										} else {
											this.attackBox[0] = this.posX + 46 - this.skillEffectFrames[11].getWidth() / 2 + this.shakeOffset;
										}

										this.attackBox[2] = this.skillEffectFrames[11].getWidth();
										this.attackBox[1] = this.posY - this.jumpHeight - 5 - this.skillEffectFrames[11].getHeight();
										this.attackBox[3] = this.skillEffectFrames[11].getHeight();
									} else if (this.actionIndex == 14) {
										if (this.facing == 0) {
											DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[12], this.posX - 46 - this.skillEffectFrames[12].getWidth() / 2 + this.shakeOffset, this.posY - 5 - this.jumpHeight, 36, 1);
										} else {
											graphics.drawImage(this.skillEffectFrames[12], this.posX + 46 - this.skillEffectFrames[12].getWidth() / 2 + this.shakeOffset, this.posY - 5 - this.jumpHeight, 36);
										}

										if (this.facing == 0) {
											this.attackBox[0] = this.posX - 46 - this.skillEffectFrames[12].getWidth() / 2 + this.shakeOffset;
										} else {
											this.attackBox[0] = this.posX + 46 - this.skillEffectFrames[12].getWidth() / 2 + this.shakeOffset;
										}

										this.attackBox[2] = this.skillEffectFrames[12].getWidth();
										this.attackBox[1] = this.posY - this.jumpHeight - 5 - this.skillEffectFrames[12].getHeight();
										this.attackBox[3] = this.skillEffectFrames[12].getHeight();
									} else if (this.actionIndex == 15) {
										if (this.facing == 0) {
											DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[13], this.posX - 46 - this.skillEffectFrames[13].getWidth() / 2 + this.shakeOffset, this.posY - 5 - this.jumpHeight, 36, 1);
										} else {
											graphics.drawImage(this.skillEffectFrames[13], this.posX + 46 - this.skillEffectFrames[13].getWidth() / 2 + this.shakeOffset, this.posY - 5 - this.jumpHeight, 36);
										}

										if (this.facing == 0) {
											this.attackBox[0] = this.posX - 46 - this.skillEffectFrames[13].getWidth() / 2 + this.shakeOffset;
										} else {
											this.attackBox[0] = this.posX + 46 - this.skillEffectFrames[13].getWidth() / 2 + this.shakeOffset;
										}

										this.attackBox[2] = this.skillEffectFrames[13].getWidth();
										this.attackBox[1] = this.posY - this.jumpHeight - 5 - this.skillEffectFrames[13].getHeight();
										this.attackBox[3] = this.skillEffectFrames[13].getHeight();
									} else if (this.actionIndex == 16) {
										if (this.facing == 0) {
											DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[14], this.posX - 46 - this.skillEffectFrames[14].getWidth() / 2 + this.shakeOffset, this.posY - 5 - this.jumpHeight, 36, 1);
										} else {
											graphics.drawImage(this.skillEffectFrames[14], this.posX + 46 - this.skillEffectFrames[14].getWidth() / 2 + this.shakeOffset, this.posY - 5 - this.jumpHeight, 36);
										}

										if (this.facing == 0) {
											this.attackBox[0] = this.posX - 46 - this.skillEffectFrames[14].getWidth() / 2 + this.shakeOffset;
										} else {
											this.attackBox[0] = this.posX + 46 - this.skillEffectFrames[14].getWidth() / 2 + this.shakeOffset;
										}

										this.attackBox[2] = this.skillEffectFrames[14].getWidth();
										this.attackBox[1] = this.posY - this.jumpHeight - 5 - this.skillEffectFrames[14].getHeight();
										this.attackBox[3] = this.skillEffectFrames[14].getHeight();
									} else {
										// Steps 17 and 18 have no effect, so the box is cleared to
										// -100.
										this.clearAttackBox();
									}
								} else {
									if (this.facing == 0) {
										DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[10], this.posX - 34 - this.skillEffectFrames[10].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - 14 - this.skillEffectFrames[10].getHeight(), 20, 1);
									} else {
										graphics.drawImage(this.skillEffectFrames[10], this.posX + 34 - this.skillEffectFrames[10].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - 14 - this.skillEffectFrames[10].getHeight(), 20);
									}

									if (this.facing == 0) {
										DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[9], this.posX - this.skillEffectFrames[9].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight + 2 - this.skillEffectFrames[9].getHeight(), 20, 1);
									} else {
										graphics.drawImage(this.skillEffectFrames[9], this.posX - this.skillEffectFrames[9].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight + 2 - this.skillEffectFrames[9].getHeight(), 20);
									}

									if (this.facing == 0) {
										this.attackBox[0] = this.posX - 32 - this.skillEffectFrames[10].getWidth() / 2 + this.shakeOffset;
									} else {
										this.attackBox[0] = this.posX + 5 - this.skillEffectFrames[9].getWidth() / 2 + this.shakeOffset;
									}

									this.attackBox[2] = this.skillEffectFrames[10].getWidth() + this.skillEffectFrames[9].getWidth() - 15;
									this.attackBox[1] = this.posY - this.jumpHeight - 14 - this.skillEffectFrames[10].getHeight();
									this.attackBox[3] = this.skillEffectFrames[10].getHeight() + this.skillEffectFrames[9].getHeight() - 20;
								}
							} else {
								if (this.facing == 0) {
									DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[7], this.posX - 32 - this.skillEffectFrames[7].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - 12 - this.skillEffectFrames[7].getHeight(), 20, 1);
								} else {
									graphics.drawImage(this.skillEffectFrames[7], this.posX + 32 - this.skillEffectFrames[7].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - 12 - this.skillEffectFrames[7].getHeight(), 20);
								}

								if (this.facing == 0) {
									DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[8], this.posX - 5 - this.skillEffectFrames[8].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight + 2 - this.skillEffectFrames[8].getHeight(), 20, 1);
								} else {
									graphics.drawImage(this.skillEffectFrames[8], this.posX + 5 - this.skillEffectFrames[8].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight + 2 - this.skillEffectFrames[8].getHeight(), 20);
								}

								if (this.facing == 0) {
									this.attackBox[0] = this.posX - 32 - this.skillEffectFrames[7].getWidth() / 2 + this.shakeOffset;
								} else {
									this.attackBox[0] = this.posX + 5 - this.skillEffectFrames[8].getWidth() / 2 + this.shakeOffset;
								}

								this.attackBox[2] = this.skillEffectFrames[7].getWidth() + this.skillEffectFrames[8].getWidth() - 15;
								this.attackBox[1] = this.posY - this.jumpHeight - 20 - this.skillEffectFrames[1].getHeight() + 20;
								this.attackBox[3] = this.skillEffectFrames[7].getHeight() + this.skillEffectFrames[8].getHeight() - 30;
							}
						} else {
							if (!alt) {
								if (this.facing == 0) {
									DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[2], this.posX + 13 - this.skillEffectFrames[2].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight + 6 - this.skillEffectFrames[2].getHeight(), 20, 1);
								} else {
									graphics.drawImage(this.skillEffectFrames[2], this.posX - 13 - this.skillEffectFrames[2].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight + 6 - this.skillEffectFrames[2].getHeight(), 20);
								}

								if (this.facing == 0) {
									DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[0], this.posX - 10 - this.skillEffectFrames[0].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - 10 - this.skillEffectFrames[0].getHeight(), 20, 1);
								} else {
									graphics.drawImage(this.skillEffectFrames[0], this.posX + 10 - this.skillEffectFrames[0].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight - 10 - this.skillEffectFrames[0].getHeight(), 20);
								}
							}

							if (this.facing == 0) {
								this.attackBox[0] = this.posX - 10 - this.skillEffectFrames[0].getWidth() / 2 + this.shakeOffset;
								this.attackBox[2] = this.skillEffectFrames[2].getWidth() + this.skillEffectFrames[0].getWidth() - 35;
							} else {
								this.attackBox[0] = this.posX - 13 - this.skillEffectFrames[2].getWidth() / 2 + this.shakeOffset;
								this.attackBox[2] = this.skillEffectFrames[2].getWidth() + this.skillEffectFrames[0].getWidth() - 40;
							}

							this.attackBox[1] = this.posY - this.jumpHeight - 10 - this.skillEffectFrames[0].getHeight();
							this.attackBox[3] = this.skillEffectFrames[2].getHeight() + this.skillEffectFrames[0].getHeight() - 40;
						}
					} else {
						if (!alt) {
							if (this.facing == 0) {
								DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[6], this.posX + 5 - this.skillEffectFrames[6].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight + 16 - this.skillEffectFrames[6].getHeight(), 20, 1);
							} else {
								graphics.drawImage(this.skillEffectFrames[6], this.posX - 5 - this.skillEffectFrames[6].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight + 16 - this.skillEffectFrames[6].getHeight(), 20);
							}
						} else if (this.facing == 0) {
							DirectImageRenderer.drawTransformed(graphics, this.skillEffectFrames[3], this.posX - 15 - this.skillEffectFrames[3].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight + 2 - this.skillEffectFrames[3].getHeight(), 20, 1);
						} else {
							graphics.drawImage(this.skillEffectFrames[3], this.posX + 15 - this.skillEffectFrames[3].getWidth() / 2 + this.shakeOffset, this.posY - this.jumpHeight + 2 - this.skillEffectFrames[3].getHeight(), 20);
						}

						if (this.facing == 0) {
							this.attackBox[0] = this.posX - 15 - this.skillEffectFrames[3].getWidth() / 2 + this.shakeOffset;
							this.attackBox[2] = this.skillEffectFrames[3].getWidth() + this.skillEffectFrames[6].getWidth() - 30;
						} else {
							this.attackBox[0] = this.posX - 5 - this.skillEffectFrames[3].getWidth() / 2 + this.shakeOffset;
							this.attackBox[2] = this.skillEffectFrames[3].getWidth() + this.skillEffectFrames[6].getWidth() - 25;
						}

						this.attackBox[1] = this.posY - this.jumpHeight + 7 - this.skillEffectFrames[3].getHeight();
						this.attackBox[3] = this.skillEffectFrames[3].getHeight() + this.skillEffectFrames[6].getHeight() - 20;
					}
				}
				break;
			case 1:
				// Mode 1 shows skill1EffectFrames[comboCount] over the body; update keeps
				// comboCount between 0 and 3, within its four images.
				if (this.facing == 0) {
					DirectImageRenderer.drawTransformed(graphics, this.skill1EffectFrames[this.comboCount], this.posX - this.skill1EffectFrames[this.comboCount].getWidth() / 2 + this.shakeOffset, this.posY - this.skill1EffectFrames[this.comboCount].getHeight(), 20, 1);
				} else {
					graphics.drawImage(this.skill1EffectFrames[this.comboCount], this.posX - this.skill1EffectFrames[this.comboCount].getWidth() / 2 + this.shakeOffset, this.posY - this.skill1EffectFrames[this.comboCount].getHeight(), 20);
				}

				this.attackBox[0] = this.posX - this.skill1EffectFrames[this.comboCount].getWidth() / 2 + this.shakeOffset;
				this.attackBox[1] = this.posY - this.skill1EffectFrames[this.comboCount].getHeight();
				this.attackBox[2] = this.skill1EffectFrames[this.comboCount].getWidth();
				this.attackBox[3] = this.skill1EffectFrames[this.comboCount].getHeight();
			default:
		}
	}

	/**
	 * Starts or restarts a knockdown while the player is still in the air: frame, timer and a
	 * slide speed of three times moveSpeed (18) are reset, and facing follows direction. After
	 * landing with skillActive, each call fills every free spark slot instead.
	 */
	public final void fall(int direction) {
		if (!this.skillActive || this.skillActive && !this.skillReleased) {
			this.skillFrame = 0;
			this.skillTimer = 0;
			this.skillMoveSpeed = this.moveSpeed * 3;
			this.skillReleased = false;
			this.attackDirection = direction;
			this.facing = direction;
		}

		if (this.skillActive && this.skillReleased) {
			for (int i = 0; i < this.particles.length; ++i) {
				if (this.particles[i] == null) {
					this.particles[i] = new HitSpark();
					// Sparks start at random x across the current die frame and at the feet,
					// heading at 270 with a small random distance, radius and speed.
					this.particles[i].centerX = MathUtil.randomInt(this.posX - this.dieFrames[this.skillFrame].getWidth() / 2, this.dieFrames[this.skillFrame].getWidth());
					this.particles[i].centerY = this.posY;
					this.particles[i].angle = 270;
					this.particles[i].distance = MathUtil.randomInt(0, 5);
					this.particles[i].radius = MathUtil.randomInt(1, 5);
					this.particles[i].speed = MathUtil.randomInt(1, 3);
					this.particles[i].counter = 0;
					this.particles[i].limit = 5;
				}
			}
		}

	}

	/**
	 * Runs in a fixed order each call: knockdown or pose animation, spirit timeout, magic blink,
	 * then magic or the busy skill, walk-in, the pendingHit counters, combo start, and finally
	 * free movement or combo steps.
	 */
	public final void update() {
		int i;
		if (!this.dying && (this.skillActive || this.skillPending)) {
			if (!this.skillReleased) {
				// Airborne phase: die frames advance by dieDurations but stop at 2, while the
				// slide speed decays by 1 per call down to 2.
				if (this.skillTimer >= this.dieDurations[this.skillFrame]) {
					++this.skillFrame;
					if (this.skillFrame > 2) {
						this.skillFrame = 2;
					}
					this.skillTimer = 0;
				} else {
					++this.skillTimer;
				}

				--this.skillMoveSpeed;
				if (this.skillMoveSpeed <= 2) {
					this.skillMoveSpeed = 2;
				}

				// Starting from 0, the body rises 12 per call during frames 0 and 1 (five calls,
				// up to 60), then drops 9 per call to -15. Each further call at -15 adds to
				// skillPhase; with skillPhase at 0, the ninth such call releases the landing.
				if (this.skillFrame < 2) {
					this.skillOffsetY += this.moveSpeed << 1;
				} else {
					this.skillOffsetY -= this.moveSpeed + 3;
					if (this.skillOffsetY <= -15) {
						this.skillOffsetY = -15;
						++this.skillPhase;
						if (this.skillPhase > 8) {
							this.skillReleased = true;
							this.skillPhase = 0;
							// Landing without skillActive only resets the lift; with skillActive
							// it calls fall, which emits the landing particles.
							if (!this.skillActive) {
								this.skillOffsetY = 0;
							} else {
								this.fall(this.attackDirection);
							}
						}
					}
				}
			} else if (this.skillPending && !this.skillActive) {
				if (this.skillTimer >= this.dieDurations[this.skillFrame]) {
					++this.skillFrame;
					if (this.skillFrame > 6) {
						this.skillFrame = 6;
						this.skillPending = false;
					}
					this.skillTimer = 0;
				} else {
					++this.skillTimer;
				}
			} else if (this.skillActive) {
				++this.skillPhase;
				if (this.skillPhase > 23) {
					this.skillPhase = 23;
				}
			}
		} else if (!this.dying) {
			// Idle and run share animTimer: an idle frame changes every fourth call and a run
			// frame every third.
			if (this.moveMode == 2 && this.moveDirection == 2) {
				if (this.animTimer > 2) {
					++this.waitFrameIndex;
					if (this.waitFrameIndex > this.waitFrames.length - 1) {
						this.waitFrameIndex = 0;
					}
					this.animTimer = 0;
				} else {
					++this.animTimer;
				}
			}

			// Moving resets the idle cycle, so standing still always starts from idle frame 0.
			if (this.moveDirection != 2 || this.moveMode != 2) {
				this.waitFrameIndex = 0;
				if (this.animTimer > this.runFrameDurations[this.runFrameIndex]) {
					++this.runFrameIndex;
					if (this.runFrameIndex > this.runFrameOrder.length - 1) {
						this.runFrameIndex = 0;
					}
					this.animTimer = 0;
				} else {
					++this.animTimer;
				}
			}
		}

		// Spirit mode ends once it has lasted GameState.getCost(2) frames.
		if (this.spiritMode && ++this.spiritValue > GameState.getCost(2)) {
			this.spiritValue = 0;
			this.spiritMode = false;
		}

		// magicBlink cycles 0, 1, 2, changing every second call while spirit mode or magic is on.
		if (this.spiritMode || this.magicActive) {
			if (this.magicTimer > 0) {
				++this.magicBlink;
				if (this.magicBlink > 2) {
					this.magicBlink = 0;
				}
				this.magicTimer = 0;
			} else {
				++this.magicTimer;
			}
		}

		if (this.magicActive) {
			++this.magicFrame;
			if (this.magicFrame > this.magicSequence.length - 1) {
				this.magicFrame = 0;
			}

			// skillMode 2 turns the star phase straight into spirit mode and ends the magic;
			// skillMode 1 lets the stars fall first.
			if (this.starPhase && this.skillMode == 2) {
				this.spiritMode = true;
				this.starPhase = false;
				this.magicActive = false;
				this.skillStarted = false;
			} else if (this.starPhase && this.skillMode == 1) {
				// Each star falls by fallSpeed; every time its frame advances, fallSpeed drops by
				// 1, and the star goes inactive when fallSpeed reaches 0.
				for (i = 0; i < this.stars.length; ++i) {
					if (this.stars[i] != null && this.stars[i].active) {
						this.stars[i].posY += this.stars[i].fallSpeed;
						if (this.stars[i].timer > this.stars[i].frameDelay) {
							++this.stars[i].frame;
							--this.stars[i].fallSpeed;
							if (this.stars[i].frame > this.starFrames.length - 1) {
								this.stars[i].frame = 0;
							}
							this.stars[i].timer = 0;
							if (this.stars[i].fallSpeed <= 0) {
								this.stars[i].active = false;
							}
						} else {
							++this.stars[i].timer;
						}
					}
				}

				// The loop runs on only while each slot exists and is inactive, so the magic ends
				// once all six slots are allocated and inactive; render keeps refilling slots
				// until 25 stars have spawned.
				for (i = 0; i < this.stars.length && (!this.starPhase || this.stars[i] != null && !this.stars[i].active); ++i) {
					if (i == this.stars.length - 1) {
						this.starPhase = false;
						this.magicActive = false;
						this.skillStarted = false;
					}
				}
			}

			if (!this.starPhase) {
				if (!this.energyFull && this.sparkleParticles != null) {
					for (i = 0; i < this.sparkleParticles.length; ++i) {
						if (this.sparkleParticles[i] != null && this.sparkleParticles[i].active) {
							// A sparkle's distance shrinks by its timer, which then grows by 1;
							// with a timer of 5 and distance 21 the steps are 16, 10, 3, then
							// below 0, and the sparkle stops. Each odd slot that finishes adds 1
							// to sparkleCount.
							this.sparkleParticles[i].delay -= this.sparkleParticles[i].timer;
							++this.sparkleParticles[i].timer;
							if (this.sparkleParticles[i].delay <= 0) {
								this.sparkleParticles[i].delay = 0;
								this.sparkleParticles[i].active = false;
								if (i % 2 == 1) {
									++this.sparkleCount;
								}
							}
						}
					}

					// From 0, energyValue first turns negative on the third call (step 10 gives
					// -1); each time it does, the value resets and the slots are checked.
					this.energyValue -= this.energyStep / 10;
					this.energyStep += 5;
					if (this.energyValue < 0) {
						this.energyValue = 0;
						this.energyStep = 10;

						// energyFull is set only when every sparkle slot is inactive, and the
						// ellipse growth then starts from a step of 30.
						for (i = 0; i < this.sparkleParticles.length && !this.sparkleParticles[i].active; ++i) {
							if (i == this.sparkleParticles.length - 1) {
								this.energyFull = true;
								this.energyStep = 30;
							}
						}
					}

					if (this.sparkleTimer > 1) {
						this.sparkleTimer = 0;
					} else {
						++this.sparkleTimer;
					}
				} else {
					// After energyFull, energyValue runs 30, 75, 135, 210, 300, 405, ... as the
					// step grows by 15.
					this.energyValue += this.energyStep;
					this.energyStep += 15;
				}

				// The star phase starts when the ellipse's left edge reaches a third of a screen
				// width past the left edge; for example with magicStartX 100 and screen width 240
				// the width must pass about 360, which happens on the sixth call.
				if (this.energyFull && this.magicStartX - (this.sparkleCount + this.sparkleTimer + this.energyValue) / 2 <= -Screen.screenWidth / 3) {
					this.starPhase = true;
					this.energyFull = false;
					this.energyValue = 0;
					this.sparkleCount = 0;
					this.energyStep = 0;
				}
			}
		} else if (this.busy) {
			switch (this.attackMode) {
				case 0:
					// From step 13 the body falls by jumpVelocity, which grows by 4 per call, and
					// stops at height 0.
					if (this.actionIndex >= 13) {
						this.jumpHeight -= this.jumpVelocity;
						this.jumpVelocity += 4;
						if (this.jumpHeight <= 0) {
							this.jumpHeight = 0;
						}
					}

					if (this.busyTimer > this.busyDurations[this.actionIndex]) {
						++this.actionIndex;
						if (this.actionIndex == 0) {
							this.savedVelocity = this.jumpVelocity - 4;
							this.savedHeight = this.jumpHeight;
						}

						// While power is held with energy left, step 10 loops back to step 0 and
						// restores the saved height and velocity, so steps 0 to 9 repeat.
						if (this.powerMode && GameState.getEnergy() >= 1 && this.actionIndex == 10) {
							this.actionIndex = 0;
							this.jumpHeight = this.savedHeight;
							this.jumpVelocity = this.savedVelocity;
						}

						// Each early step lifts the body 3 more pixels, up to 39 after step 12
						// without looping.
						if (this.actionIndex < 13) {
							this.jumpHeight += 3;
						}

						// Past step 18 the index stays on the last step and busy ends.
						if (this.actionIndex > this.frameOrder.length - 1) {
							this.actionIndex = this.frameOrder.length - 1;
							this.busy = false;
						}

						this.busyTimer = 0;
					} else {
						// Energy drains by 1 on every waiting call, which with zero durations is
						// one per step.
						++this.busyTimer;
						if (!this.spiritMode) {
							GameState.addEnergy(-1);
						}
					}
					break;
				case 1:
					// Mode 1 counts comboCount with each step. Under power with energy it costs 1
					// per step, wraps steps past 11 back to 6 and comboCount back to 0 after 1.
					if (this.busyTimer > this.busyDurations[this.actionIndex]) {
						++this.comboCount;
						++this.actionIndex;
						if (this.powerMode && GameState.getEnergy() >= 1) {
							if (!this.spiritMode) {
								GameState.addEnergy(-1);
							}

							if (this.actionIndex > 11) {
								this.actionIndex = 6;
							}

							if (this.comboCount > 1) {
								this.comboCount = 0;
							}
						} else if (this.actionIndex > 11) {
							this.powerMode = false;
							if (this.comboCount > 3) {
								this.comboCount = 3;
								this.busy = false;
							}
						} else if (this.comboCount > 1) {
							this.comboCount = 0;
						}

						this.busyTimer = 0;
					} else {
						++this.busyTimer;
					}
					break;
				case 2:
					if (this.busyTimer > this.busyDurations[this.actionIndex]) {
						++this.actionIndex;
						// Weapon 2 repeats the whole 6-step cycle for as long as power is held
						// with energy, at 3 energy per cycle (none in spirit mode).
						if (this.actionIndex > this.busyDurations.length - 1) {
							if (this.powerMode && GameState.getEnergy() >= 1) {
								if (!this.spiritMode) {
									GameState.addEnergy(-3);
								}
							} else {
								this.busy = false;
								this.powerMode = false;
							}

							this.actionIndex = 0;
						}

						this.busyTimer = 0;
					} else {
						++this.busyTimer;
					}
				default:
			}
		}

		// During a battle lock or the walk-in the player is driven right, unless pinned for
		// dialogue.
		if (this.inBattleLock || !this.grounded) {
			if (!this.pinnedLeft) {
				this.moveMode = 1;
			}

			// Once the walk-in passes stageLeft+10, the player is snapped there. A bounded stage
			// pins them for dialogue (keyPressed releases it); otherwise they are grounded at
			// once.
			if (!this.grounded && this.posX > this.stageLeft + 10) {
				this.posX = this.stageLeft + 10;
				this.lastX = this.posX;
				if (this.boundedStage) {
					this.pinnedLeft = true;
				} else {
					this.grounded = true;
				}

				this.moveMode = 2;
			}

			// Under a battle lock the player may leave the screen on the right; once fully past
			// the edge they are held there and atRightEdge is set.
			if (this.inBattleLock && this.posX - this.halfWidth >= Screen.screenWidth) {
				this.posX = Screen.screenWidth + this.halfWidth;
				this.atRightEdge = true;
			}
		}

		// hitTimers[0] is always reset to 0, so the first counter steps on every call and finishes
		// on the third; the second steps every other call and sets hitFlag on its third step. With
		// both counters at zero, pendingHit clears on the sixth call.
		if (this.pendingHit) {
			if (!this.hitDone) {
				if (this.hitTimers[0] >= 0) {
					++this.hitCounts[0];
					if (this.hitCounts[0] == 1) {
						this.hitFlag = false;
					}

					if (this.hitCounts[0] > 2) {
						this.hitCounts[0] = 0;
						this.hitDone = true;
					}

					this.hitTimers[0] = 0;
				} else {
					++this.hitTimers[0];
				}
			}

			if (this.hitTimers[1] > 0) {
				++this.hitCounts[1];
				if (this.hitCounts[1] > 2) {
					this.hitCounts[1] = 0;
					this.hitFlag = true;
				}

				this.hitTimers[1] = 0;
			} else {
				++this.hitTimers[1];
			}

			if (this.hitFlag && this.hitDone) {
				this.pendingHit = false;
				this.hitDone = false;
			}
		}

		// Holding attack while idle starts a fresh combo at stage 0, step 0, with its effect
		// active.
		if (!this.attacking && this.attackHeld) {
			this.attacking = true;
			this.attackEffectActive = true;
			this.comboPosition[1] = 0;
			this.comboPosition[0] = 0;
			this.comboTimer = 0;
		} else if (!this.attacking && !this.busy) {
			this.clearAttackBox();
		}

		// Free movement: vertical at half speed (3 before scaling), horizontal at full speed;
		// moveVertical and moveHorizontal apply the clamps.
		if (!this.attacking && !this.hurt && !this.skillActive && !this.skillPending) {
			switch (this.moveDirection) {
				case 0:
					this.moveVertical(-this.moveSpeed / 2);
					break;
				case 1:
					this.moveVertical(this.moveSpeed / 2);
				default:
			}

			switch (this.moveMode) {
				case 0:
					this.moveHorizontal(-this.moveSpeed);
					break;
				case 1:
					this.moveHorizontal(this.moveSpeed);
				default:
			}
		} else {
			if (this.attacking) {
				// At the end of a row, the combo ends only when attack is neither held nor flagged
				// and the effect has finished; otherwise it keeps holding the last step until
				// those hold.
				if (this.comboTimer > this.attackSequenceDurations[this.comboPosition[0]][this.comboPosition[1]]) {
					++this.comboPosition[1];
					if (this.comboPosition[1] > this.attackSequence[this.comboPosition[0]].length - 1) {
						this.comboPosition[1] = this.attackSequence[this.comboPosition[0]].length - 1;
						if (!this.attackHeld && !this.attackReleased) {
							if (!this.attackEffectActive && !this.attackHeld && !this.attackReleased) {
								this.comboPosition[0] = 0;
								this.attacking = false;
							}
						} else {
							// Chaining: comboAdvance moves to the next stage, otherwise the combo
							// restarts at stage 0. Each chain lunges half a moveSpeed forward and
							// wraps back to stage 0 after stage 3.
							this.attackEffectActive = true;
							if (this.comboAdvance) {
								++this.comboPosition[0];
								this.comboAdvance = false;
							} else {
								this.comboPosition[0] = 0;
							}

							this.comboPosition[1] = 0;
							this.effectFrameIndex = 0;
							if (this.facing == 1) {
								this.moveHorizontal(this.moveSpeed / 2);
							} else if (this.facing == 0) {
								this.moveHorizontal(-this.moveSpeed / 2);
							}

							if (this.comboPosition[0] > this.attackSequence.length - 1) {
								this.comboPosition[0] = 0;
							}
						}
					}

					this.comboTimer = 0;
				} else {
					++this.comboTimer;
					// Holding attack during the final step sets attackReleased, which chains the
					// combo even after the key is let go; any earlier step clears it.
					if (this.comboPosition[1] == this.attackSequence[this.comboPosition[0]].length - 1) {
						if (this.attackHeld) {
							this.attackReleased = true;
						}
					} else {
						this.attackReleased = false;
					}
				}
			}

		}
	}

	/**
	 * -100 for every entry puts the box off the screen with a negative size.
	 */
	private void clearAttackBox() {
		this.attackBox[0] = -100;
		this.attackBox[1] = -100;
		this.attackBox[2] = -100;
		this.attackBox[3] = -100;
	}

	/**
	 * Does nothing while the ring plays. Skill mode 0 cuts the step to a third, or to 0 from step
	 * 13, mode 1 to a third, and magic or dying stop it; for example -3 becomes -1. The result is
	 * clamped to [minY, maxY].
	 */
	private void moveVertical(int delta) {
		if (!this.ringEffect) {
			int step = delta;
			if (this.busy) {
				switch (this.attackMode) {
					case 0:
						if (this.actionIndex >= 13) {
							step = 0;
						} else {
							step = delta / 3;
						}
						break;
					case 1:
						step = delta / 3;
					default:
				}
			}

			if (this.magicActive || this.dying) {
				step = 0;
			}

			this.posY += step;
			if (this.posY > this.maxY) {
				this.posY = this.maxY;
			}

			if (this.posY < this.minY) {
				this.posY = this.minY;
			}

		}
	}

	/**
	 * Scales the step like moveVertical, with modes 1 and 2 using a quarter (6 becomes 1), then
	 * applies stage and screen limits.
	 */
	private void moveHorizontal(int delta) {
		if (!this.ringEffect) {
			int step = delta;
			if (this.busy) {
				switch (this.attackMode) {
					case 0:
						if (this.actionIndex < 13) {
							step = delta / 3;
						} else {
							step = 0;
						}
						break;
					case 1:
						step = delta / 4;
						break;
					case 2:
						step = delta / 4;
					default:
				}
			}

			if (this.magicActive || this.dying) {
				step = 0;
			}

			this.posX += step;
			// Grounded, lastX follows every step. Away from the stage start posX may not go left
			// of stageLeft; at the stage start the player is stopped at the screen's left edge and
			// lastX is snapped back to posX.
			if (this.grounded) {
				this.lastX += step;
				if (this.lastX - this.halfWidth > this.stageLeft) {
					if (this.posX - this.halfWidth < this.stageLeft) {
						this.posX = this.stageLeft + this.halfWidth;
					}
				} else if (this.posX - this.halfWidth < 0) {
					this.posX = this.halfWidth;
					this.lastX = this.posX;
				}
			} else {
				this.lastX = this.posX;
			}

			// At the stage's right end lastX is held and posX stops at the screen edge unless a
			// battle lock lets it leave. Elsewhere posX stays 20 pixels inside the right edge, for
			// example at most 190 with screen width 240 and halfWidth 30.
			if (this.lastX + this.halfWidth >= this.stageRight) {
				this.lastX = this.stageRight - this.halfWidth;
				if (!this.inBattleLock && this.halfWidth + this.posX >= Screen.screenWidth) {
					this.posX = Screen.screenWidth - this.halfWidth;
				}
			} else if (this.halfWidth + this.posX > Screen.screenWidth - 20) {
				this.posX = Screen.screenWidth - 20 - this.halfWidth;
			}

		}
	}

	public final int getX() {
		return this.posX;
	}

	public final int getY() {
		return this.posY;
	}

	/**
	 * Returns the live array, so later render calls change what the caller holds.
	 */
	public final int[] bodyBox() {
		return this.hitBox;
	}

	public final int[] attackBox() {
		return this.attackBox;
	}

	/**
	 * Only the combo stage, not the step.
	 */
	public final int getComboPosition() {
		return this.comboPosition[0];
	}

	/**
	 * While pinned for dialogue, any key drives DrawUtil's text pages: it finishes the current
	 * page, then turns to the next, and on the last finished page grounds the player. Otherwise
	 * keys act only when grounded and not in knockdown, hurt, magic, dying or a battle lock.
	 */
	public final void keyPressed(int key) {
		if (this.pinnedLeft) {
			if (DrawUtil.pageIndex == DrawUtil.pageCount - 1 && DrawUtil.charCursor == DrawUtil.pageEnds[DrawUtil.pageIndex]) {
				this.grounded = true;
				this.pinnedLeft = false;
			} else if (DrawUtil.charCursor < DrawUtil.pageEnds[DrawUtil.pageIndex]) {
				DrawUtil.charCursor = DrawUtil.pageEnds[DrawUtil.pageIndex];
			} else {
				++DrawUtil.pageIndex;
				if (DrawUtil.pageIndex > DrawUtil.pageCount - 1) {
					DrawUtil.pageIndex = DrawUtil.pageCount - 1;

					// Keeps pageIndex at 0 when pageCount is 0.
					if (DrawUtil.pageIndex < 0) {
						DrawUtil.pageIndex = 0;
					}
				}
			}

		} else if (this.grounded && !this.skillActive && !this.skillPending && !this.hurt && !this.hurt && !this.magicActive && !this.dying && !this.inBattleLock) {
			// Codes come in pairs with the same action: 0 and 9 attack, 1 and 6 set moveDirection
			// 0, 2 and 12 set 1, 3 and 8 face 0 and move by -moveSpeed, 4 and 10 face 1 and move
			// by +moveSpeed.
			switch (key) {
				case 0:
				case 9:
					if (!this.attackHeld) {
						this.attackHeld = true;
					}
					break;
				case 1:
				case 6:
					this.moveDirection = 0;
					break;
				case 2:
				case 12:
					this.moveDirection = 1;
					break;
				case 3:
				case 8:
					this.facing = 0;
					if (!this.ringEffect) {
						this.moveMode = 0;
					}
					break;
				case 4:
				case 10:
					this.facing = 1;
					if (!this.ringEffect) {
						this.moveMode = 1;
					}
					break;
				default:
					break;
				case 11:
					// Costs 10 energy, free in spirit mode. It cancels the combo, starts the ring,
					// which sets busy when it ends, and turns on powerMode, which stays until code
					// 11 is released. The jump starts at velocity 8.
					if (this.canUltimate && !this.ringEffect && !this.busy && !this.magicActive && GameState.getEnergy() >= 10) {
						if (!this.spiritMode) {
							GameState.addEnergy(-10);
						}

						this.attackHeld = false;
						this.moveMode = 2;
						this.attacking = false;
						this.ringEffect = true;
						this.comboPosition[1] = 0;
						this.comboPosition[0] = 0;
						this.comboTimer = 0;
						this.ringRadius = 0;
						this.ringGrowth = 1;
						this.powerMode = true;
						this.actionIndex = 0;
						this.comboCount = 0;
						this.busyTimer = 0;
						this.jumpHeight = 0;
						this.jumpVelocity = 8;
						this.skillStarted = false;

						for (int i = 0; i < this.ringParticles.length; ++i) {
							if (this.ringParticles[i] != null) {
								this.ringParticles[i].active = false;
							}
						}
					}
					break;
				case 13:
					// Magic is refused in spirit mode, while attacking or busy, and when magicUses is
					// 3 or more. Its images load on first use, and the star slots are allocated
					// together with the star images.
					if (!this.spiritMode && !this.attacking && !this.magicActive && !this.busy && this.magicUses < 3) {
						this.magicActive = true;
						this.starPhase = false;
						this.comboPosition[1] = 0;
						this.comboPosition[0] = 0;
						this.comboTimer = 0;
						this.magicStartX = this.posX;
						this.magicStartY = this.posY - 100;
						if (this.skillMode == 1) {
							// Computed only for skillMode 1, where the fifth star adds it to
							// health.
							this.bonusValue = MathUtil.scaleRatio(GameState.getCost(1), 100, GameState.maxHealth());
						}

						this.starsSpawned = 0;
						if (this.magicFrames == null) {
							this.magicFrames = DrawUtil.loadImageSeries(3, 0, "/Battle/player/magic/", ".png");
						}

						if (this.skillMode == 1 && this.starFrames == null) {
							this.starFrames = DrawUtil.loadImageSeries(3, 0, "/Battle/player/star/", ".png");
							this.stars = new DamagePopup[6];
						}
					}
					break;
				case 15:
					// Sets ultimateReady only; nothing here clears it.
					if (!this.ultimateReady) {
						this.ultimateReady = true;
					}
			}

		}
	}

	/**
	 * Not gated like keyPressed. A release resets a mode only if it is the one that key set, so
	 * releasing code 1 while code 2 still holds leaves moveDirection at 1.
	 */
	public final void keyReleased(int key) {
		switch (key) {
			case 0:
			case 9:
				if (this.attackHeld) {
					this.attackHeld = false;
				}
				break;
			case 1:
			case 6:
				if (this.moveDirection == 0) {
					this.moveDirection = 2;
				}
				break;
			case 2:
			case 12:
				if (this.moveDirection == 1) {
					this.moveDirection = 2;
				}
				break;
			case 3:
			case 8:
				if (this.moveMode == 0) {
					this.moveMode = 2;
				}
				break;
			case 4:
			case 10:
				if (this.moveMode == 1) {
					this.moveMode = 2;
				}
				break;
			default:
				break;
			// Ending powerMode stops the skill loops at their next check in update.
			case 11:
				if (this.powerMode) {
					this.powerMode = false;
				}
		}

	}

	public final int getFacing() {
		return this.facing;
	}

	/**
	 * Resets the combo to stage 0, step 0 and clears its timers and box; attacking itself is left
	 * unchanged.
	 */
	public final void onHit() {
		this.effectTimer = 0;
		this.comboTimer = 0;
		this.comboPosition[0] = 0;
		this.comboPosition[1] = 0;
		this.attackBox[0] = -100;
		this.attackBox[1] = -100;
		this.attackBox[2] = -100;
		this.attackBox[3] = -100;
	}

	/**
	 * Puts the player back at x -50, the same start as the field, to the left of the screen.
	 */
	public final void moveTo(int value) {
		this.posX = -50;
	}
}
