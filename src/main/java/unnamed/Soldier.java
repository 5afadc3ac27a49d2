/*
 * Runs one computer-controlled unit on a horizontally scrolled field. setupForLevel fills its
 * stats from unitType and the level, update advances it by one tick, and frameBase and
 * effectFrameBase turn its current state into sprite row indices for drawing. update first handles
 * the dead and dying (knocked back and bouncing) cases; otherwise it runs a state machine in
 * state. In that machine 0 waits off-screen, 1 wanders or closes in, 2 walks to an attack spot and
 * plays timed recovery phases, 3 holds for cooldownMax ticks, 4 is a shrinking slide for class 3,
 * and 5 marks a dead unit. Moves between states go through chooseNextState, which rolls random
 * numbers, and startRetreat, which resets the attack bookkeeping back into state 1. Positions are
 * world coordinates, while the player's X given to update is offset by the scroll origin.
 */
package unnamed;

public final class Soldier {
    HitSpark[] dust;
    DamagePopup[] damageNumbers;
    int health;
    int range;
    int damage;
    int unitType;
    int posX;
    int posY;
    int[] hitBox = new int[4];
    /**
     * update zeroes all four attackBox entries on every tick that is neither dead nor dying,
     * unless recovering is set, so an attack box only persists through the recovery part of an
     * attack; hitBox is not touched here.
     */
    int[] attackBox = new int[4];
    /**
     * Horizontal direction: 0 steps posX downward and 1 steps it upward in every movement branch,
     * while the dying knockback pushes the opposite way, away from where the unit faces.
     */
    int facing = 1;
    /**
     * Sequence that frameIndex walks through; its length sets the wrap point, so the constructor's
     * five entries give a five-step cycle and the six-entry arrays from setupForLevel give six.
     */
    int[] frames;
    public byte critDir;
    private byte resetState;
    /**
     * The value phase takes for the wander leg that increases posY; phase 0 is the leg that
     * decreases it.
     */
    private byte activeState;
    boolean active;
    boolean dead;
    public int speed;
    public byte state;
    /**
     * Ticks spent in state 3, held at cooldownMax once reached; chooseNextState clears it when
     * state 3 ends.
     */
    private int cooldown;
    /**
     * Set when the player comes within radius + 40 horizontally and cleared only beyond radius +
     * 80, so the unit does not flip between wandering and approaching near one threshold; class 1
     * never clears it.
     */
    private boolean inRange;
    /**
     * Counts ticks of the current wander leg; after it passes 50 the unit turns and may switch
     * between horizontal and vertical wandering.
     */
    private int idleTimer;
    private int moveMode;
    /**
     * Vertical wander direction: 0 decreases posY toward minY and activeState increases it toward
     * maxY, flipping on reaching either bound.
     */
    private byte phase;
    public int radius;
    public int extent;
    /**
     * Ticks spent in state 1 since the last decision; once it passes attackLimit, chooseNextState
     * rolls again.
     */
    private int attackTimer;
    public int hitEffectX;
    public int hitEffectY;
    public boolean finished;
    public int hitEffectFrame;
    public int finishDelay;
    /**
     * blinkCounts and blinkTimers hold two step counters and their pacing timers: index 0 clears
     * blinkState and later sets blinkOn, and index 1 sets blinkState again; the blinking block at
     * the end of update runs them.
     */
    public int[] blinkCounts;
    public boolean blinking;
    private int[] blinkTimers;
    private boolean blinkOn;
    private boolean blinkState;
    /**
     * Destination in world coordinates, picked once per approach in state 1 (while moving is
     * false) and once per attack walk in state 2 (while attacking is false).
     */
    private int targetX;
    private int targetY;
    private boolean moving;
    public int frameIndex;
    private int frameTimer;
    /**
     * Number of finished recovery phases in state 2; values 1 and 2 trigger class-specific actions
     * such as the class 1 shot or the class 3 dash.
     */
    public int attackFrame;
    /**
     * stateTimer counts ticks within the current recovery phase, and the phase ends on the tick it
     * exceeds stateLimit; setupForLevel starts stateLimit at 5 and the recovery code rewrites it
     * per class and phase.
     */
    private int stateTimer;
    private int stateLimit;
    private boolean attacking;
    /**
     * True from reaching the attack spot until recovery ends; while set, state 2 stops walking,
     * attackBox is kept, and frameBase picks the attack row.
     */
    public boolean recovering;
    private int recoverTimer;
    public boolean attackLocked;
    /**
     * Sub-animation frame shown while dashing; it wraps at 0 for most types and after 5 for unit
     * type 5.
     */
    public int projectileFrame;
    public boolean dashing;
    private int dashTimer;
    /**
     * Set when the dash sub-animation wraps; class 3 will not start another dash in the same
     * recovery while it is set.
     */
    private boolean ended;
    public boolean flashing;
    public boolean dying;
    /**
     * Ticks spent back on the ground after the bounce; the dying phase ends once it passes 20.
     */
    private int knockbackTimer;
    /**
     * Horizontal push applied on each dying tick, shrinking by 1 per tick and held at 0.
     */
    public int knockback;
    public String displayName;
    public boolean showDamage;
    public int hitDamage;
    public byte hitEffectDir;
    public int deathTimer;
    public boolean barShown;
    public byte damageDir;
    public int maxHealth;
    public int attackPower;
    public int projectileX;
    public int projectileY;
    public boolean projectileActive;
    public int savedFacing;
    public int projectileSpeed;
    /**
     * Slide step for state 4: it starts at 20 and drops by 2 each tick.
     */
    private int spinTimer;
    public boolean charging;
    /**
     * Vertical draw offset during the dying bounce: it goes negative while rising and is reset to
     * 0 on landing.
     */
    public int offsetY;
    public boolean bouncing;
    /**
     * Per-tick change of offsetY; it shrinks by 1 while rising, never below 1, and keeps its last
     * value while falling.
     */
    public int bounceSpeed;
    public int animFrame;
    /**
     * Ticks state 1 runs before the next decision: 30 until the first one, then re-rolled each
     * time from MathUtil.randomInt(30, 50), or (30, 40) for class 3.
     */
    private int attackLimit;
    public int cooldownMax;
    public int spawnDelay;
    public int auraFrame;
    /**
     * Alternates 0 and 1 each tick for class 3, so auraFrame advances on every second tick.
     */
    private int shotTimer;
    public int unitClass;
    public int unitId;
    public int troopCount;
    public int dashCount;
    public int attackBonus;

    /**
     * Sets the defaults that update relies on before setupForLevel runs: the five-step walk cycle,
     * activeState 1 for the wander phase, an initial attackLimit of 30 and unitId -1. Only the
     * three damage popups are created up front.
     */
    public Soldier() {
        // frameOrder[0] keeps Java's default 0, giving the cycle 0, 1, 2, 3, 4.
        int[] frameOrder = new int[5];
        frameOrder[1] = 1;
        frameOrder[2] = 2;
        frameOrder[3] = 3;
        frameOrder[4] = 4;
        this.frames = frameOrder;
        this.critDir = 2;
        this.resetState = 0;
        this.activeState = 1;
        this.blinkCounts = new int[2];
        this.blinkTimers = new int[2];
        this.blinkState = true;
        this.projectileSpeed = 2;
        this.attackLimit = 30;
        // unitId stays -1 unless setupForLevel assigns one, which it does for unit types 3 and 5
        // through 10.
        this.unitId = -1;
        this.damageNumbers = new DamagePopup[3];

        for (int index = 0; index < this.damageNumbers.length; index++) {
            this.damageNumbers[index] = new DamagePopup();
        }

        // Java leaves all ten HitSpark slots null; nothing in this class creates them.
        this.dust = new HitSpark[10];
    }

    /**
     * Advances the unit by one tick. The player's world X is playerX + originX; spacing and margin
     * shape the standoff spot, minY and maxY bound vertical wandering, and paused only freezes
     * states 1 and 2, so death, knockback, cooldown, the slide, blinking and the hit effect still
     * run.
     */
    public final void update(int playerX, int playerY, int spacing, int extra, int originX, int maxY, int minY, boolean paused, int margin) {
        // Adding viewOffset puts a world posX into the same frame as playerX; likewise baseX -
        // offset below is the player's world X.
        int viewOffset = -originX;
        // Class 3 aura: shotTimer alternates 1 and 0, so auraFrame steps 0, 1, 2, 0 once every two
        // ticks, whatever the state.
        if (this.unitClass == 3) {
            if (this.shotTimer > 0) {
                this.auraFrame++;
                if (this.auraFrame > 2) {
                    this.auraFrame = 0;
                }

                this.shotTimer = 0;
            } else {
                this.shotTimer++;
            }
        }

        // A dead unit is held in state 5 while deathTimer counts up; with deathTimer starting at 0
        // it reaches 21 after 21 ticks, and on the 22nd both dead and active are cleared.
        if (this.dead) {
            if (this.state != 5) {
                this.state = 5;
            }

            if (this.deathTimer > 20) {
                this.dead = false;
                this.active = false;
                this.deathTimer = 0;
            } else {
                this.deathTimer++;
            }
        } else if (this.dying) {
            // Knockback: the unit slides opposite to facing by a step that decays by 1 per tick
            // while it bounces.
            switch (this.facing) {
                case 0:
                    this.posX += this.knockback;
                    break;
                case 1:
                    this.posX -= this.knockback;
            }

            this.knockback--;
            if (this.knockback <= 0) {
                this.knockback = 0;
            }

            // Rising half of the bounce. bounceSpeed is floored at 1, so offsetY keeps decreasing
            // and always passes -60; from bounceSpeed 10 it reaches -54 after nine ticks and then
            // creeps by 1 to -61 on the sixteenth.
            if (this.bouncing) {
                this.offsetY -= this.bounceSpeed;
                if (this.offsetY < -60) {
                    this.bouncing = false;
                }

                this.bounceSpeed--;
                if (this.bounceSpeed <= 1) {
                    this.bounceSpeed = 1;
                }
            } else {
                // Falling half: offsetY returns toward 0 at whatever bounceSpeed the rise ended
                // with, then the unit rests on the ground for 21 ticks, counting the landing tick,
                // before the dying phase ends.
                this.offsetY += this.bounceSpeed;
                if (this.offsetY >= 0) {
                    this.offsetY = 0;
                    this.knockbackTimer++;
                    if (this.knockbackTimer > 20) {
                        this.dying = false;
                        this.knockbackTimer = 0;
                        // Only a unit with health left resumes its behaviour; one at 0 or below
                        // keeps its current state here.
                        if (this.health > 0) {
                            this.chooseNextState();
                        }
                    }
                }
            }
        } else {
            // For example, with radius 30 the unit enters range at a horizontal distance of 70 and
            // leaves it at 110.
            if (!this.inRange && Math.abs(this.posX + viewOffset - playerX) <= this.radius + 40) {
                this.inRange = true;
            } else if (this.inRange && this.unitClass != 1 && Math.abs(this.posX + viewOffset - playerX) >= this.radius + 80) {
                this.inRange = false;
            }

            if (!this.recovering) {
                this.attackBox[0] = 0;
                this.attackBox[1] = 0;
                this.attackBox[2] = 0;
                this.attackBox[3] = 0;
            }

            switch (this.state) {
                case 0:
                    // State 0 waits until the player is within screenWidth - radius - 20
                    // horizontally; chooseNextState then moves to state 1 and applies the state-1
                    // roll in the same call, so a unit can wake straight into state 2.
                    if (Math.abs(this.posX + viewOffset - playerX) <= Screen.screenWidth - this.radius - 20) {
                        this.chooseNextState();
                    }
                    break;
                case 1:
                    // State 1: close in when inRange, otherwise wander; attackTimer runs on every
                    // unpaused tick either way.
                    if (!paused) {
                        int yMargin = margin;
                        int lowY = minY;
                        int highY = maxY;
                        int offset = viewOffset;
                        int gap = spacing;
                        int baseY = playerY;
                        int baseX = playerX;
                        Soldier self = this;
                        this.attackTimer++;
                        // When no target is pending, one is picked once and the unit walks there;
                        // arriving clears moving, so a later tick re-aims at the player's new
                        // position.
                        if (self.inRange) {
                            if (!self.moving) {
                                switch (self.unitClass) {
                                    case 0:
                                    case 2:
                                    case 3:
                                    case 4:
                                        // Melee classes walk past the player to stand radius
                                        // pixels on the far side; targetX is in world coordinates.
                                        if (self.posX >= baseX - offset) {
                                            self.facing = 0;
                                            self.targetX = baseX - offset - self.radius;
                                        } else {
                                            self.facing = 1;
                                            self.targetX = baseX - offset + self.radius;
                                        }
                                        break;
                                    // Class 1 keeps to its own side at 4 * radius + spacing - 2 *
                                    // margin from the player, and when closer than 4 * radius it
                                    // first faces away so it backs off. For example, radius 10,
                                    // spacing 20 and margin 5 on the right give targetX = player X
                                    // + 50.
                                    case 1:
                                        if (self.posX >= baseX - offset) {
                                            if (self.posX - (baseX - offset) < 4 * self.radius) {
                                                self.facing = 1;
                                            } else {
                                                self.facing = 0;
                                            }

                                            self.targetX = baseX - offset + gap + 4 * self.radius - (yMargin << 1);
                                        } else {
                                            if (baseX - offset - self.posX < 4 * self.radius) {
                                                self.facing = 0;
                                            } else {
                                                self.facing = 1;
                                            }

                                            self.targetX = baseX - offset - gap - 4 * self.radius + (yMargin << 1);
                                        }
                                }

                                // targetY is the player's Y shifted by margin, raised to at least
                                // minY.
                                self.targetY = baseY + yMargin;
                                if (self.targetY < lowY) {
                                    self.targetY = lowY;
                                }

                                self.moving = true;
                            } else if (self.facing == 1) {
                                // Walking toward targetX steps by speed and snaps onto it; if the
                                // unit is on the wrong side of the target for its facing, the
                                // facing flips so the next tick walks the other way.
                                if (self.posX < self.targetX) {
                                    self.posX += self.speed;
                                    if (self.posX >= self.targetX) {
                                        self.posX = self.targetX;
                                    }
                                }

                                if (self.posX > self.targetX) {
                                    self.facing = 0;
                                }
                            } else if (self.facing == 0) {
                                if (self.posX > self.targetX) {
                                    self.posX -= self.speed;
                                    if (self.posX <= self.targetX) {
                                        self.posX = self.targetX;
                                    }
                                }

                                if (self.posX < self.targetX) {
                                    self.facing = 1;
                                }
                            }

                            // Vertical moves start only once within 5 px of targetX, at speed / 2
                            // per tick with integer division, so speed 3 gives 1 px and speed 4
                            // gives 2 px.
                            if (Math.abs(self.posX - self.targetX) <= 5) {
                                if (self.posY < self.targetY) {
                                    self.posY = self.posY + self.speed / 2;
                                    if (self.posY > self.targetY) {
                                        self.posY = self.targetY;
                                    }
                                } else if (self.posY > self.targetY) {
                                    self.posY = self.posY - self.speed / 2;
                                    if (self.posY < self.targetY) {
                                        self.posY = self.targetY;
                                    }
                                }
                            }

                            // Arrival needs both coordinates exact, which the snapping guarantees
                            // once reached; class 1 then rolls a new decision, while the other
                            // classes re-aim on the next tick.
                            if (self.posX == self.targetX && self.posY == self.targetY) {
                                self.moving = false;
                                if (self.unitClass == 1) {
                                    self.chooseNextState();
                                }
                            }
                        } else if (self.idleTimer > 50) {
                            // Wandering: after 51 ticks of walking the unit turns around, toggles
                            // phase and picks moveMode 0 (horizontal) or 1 (vertical) from
                            // MathUtil.randomInt(0, 1).
                            self.moveMode = MathUtil.randomInt(0, 1);
                            if (self.facing == 0) {
                                self.facing = 1;
                            } else {
                                self.facing = 0;
                            }

                            if (self.phase == 0) {
                                self.phase = self.activeState;
                            } else {
                                self.phase = 0;
                            }

                            self.idleTimer = 0;
                        } else {
                            self.idleTimer++;
                            if (self.moveMode == 0) {
                                if (self.facing == 0) {
                                    self.posX -= self.speed;
                                } else if (self.facing == 1) {
                                    self.posX += self.speed;
                                }
                            } else if (self.moveMode == 1) {
                                // Vertical wandering bounces between minY and maxY, reversing
                                // phase at each clamp, separately from the 51-tick turn.
                                if (self.phase == 0) {
                                    self.posY -= self.speed;
                                    if (self.posY < lowY) {
                                        self.posY = lowY;
                                        self.phase = self.activeState;
                                    }
                                } else if (self.phase == self.activeState) {
                                    self.posY += self.speed;
                                    if (self.posY > highY) {
                                        self.posY = highY;
                                        self.phase = 0;
                                    }
                                }
                            }
                        }

                        // frameTimer reaches 2 over two ticks and the third tick advances
                        // frameIndex, so each frame shows for three ticks and the index wraps at
                        // frames.length.
                        if (self.frameTimer > 1) {
                            self.frameIndex++;
                            if (self.frameIndex > self.frames.length - 1) {
                                self.frameIndex = 0;
                            }

                            self.frameTimer = 0;
                        } else {
                            self.frameTimer++;
                        }

                        // Decision timeout; it fires whether the unit is wandering or closing in.
                        if (self.attackTimer > self.attackLimit) {
                            self.chooseNextState();
                        }
                    }
                    break;
                case 2:
                    // State 2: walk to an attack spot, then play the recovery phases. recoverTimer
                    // counts every unpaused tick in this state and serves as a timeout for the
                    // walk.
                    if (!paused) {
                        int yMargin = margin;
                        int lowY = minY;
                        int offset = viewOffset;
                        int gap = spacing;
                        int baseY = playerY;
                        int baseX = playerX;
                        Soldier self = this;
                        self.recoverTimer++;
                        if (!self.recovering) {
                            if (!self.attacking) {
                                switch (self.unitClass) {
                                    case 0:
                                    case 2:
                                    case 3:
                                    case 4:
                                        // Unlike state 1, the target is radius pixels on the
                                        // unit's own side of the player, as class 1 keeps to its
                                        // own side below.
                                        if (self.posX >= baseX - offset) {
                                            self.facing = 0;
                                            self.targetX = baseX - offset + self.radius;
                                        } else {
                                            self.facing = 1;
                                            self.targetX = baseX - offset - self.radius;
                                        }
                                        break;
                                    // Class 1 uses 3 * radius here instead of state 1's 4 *
                                    // radius, so it stands closer before firing; radius 10,
                                    // spacing 20 and margin 5 on the right give player X + 40.
                                    case 1:
                                        if (self.posX >= baseX - offset) {
                                            if (self.posX - (baseX - offset) < 3 * self.radius) {
                                                self.facing = 1;
                                            } else {
                                                self.facing = 0;
                                            }

                                            self.targetX = baseX - offset + gap + 3 * self.radius - (yMargin << 1);
                                        } else {
                                            if (baseX - offset - self.posX < 3 * self.radius) {
                                                self.facing = 0;
                                            } else {
                                                self.facing = 1;
                                            }

                                            self.targetX = baseX - offset - gap - 3 * self.radius + (yMargin << 1);
                                        }
                                }

                                self.targetY = baseY + yMargin;
                                if (self.targetY < lowY) {
                                    self.targetY = lowY;
                                }

                                self.attacking = true;
                            } else if (self.attacking) {
                                // Picking the target and walking happen on separate ticks, so the
                                // first step comes one tick later. Class 3 walks one pixel per
                                // tick faster than in state 1, and unlike state 1, posY moves at
                                // full speed together with posX.
                                if (self.facing == 1) {
                                    if (self.posX < self.targetX) {
                                        if (self.unitClass == 3) {
                                            self.posX = self.posX + (self.speed + 1);
                                        } else {
                                            self.posX += self.speed;
                                        }

                                        if (self.posX >= self.targetX) {
                                            self.posX = self.targetX;
                                        }
                                    }

                                    if (self.posX > self.targetX) {
                                        self.facing = 0;
                                    }
                                } else if (self.facing == 0) {
                                    if (self.posX > self.targetX) {
                                        if (self.unitClass == 3) {
                                            self.posX = self.posX - (self.speed + 1);
                                        } else {
                                            self.posX -= self.speed;
                                        }

                                        if (self.posX <= self.targetX) {
                                            self.posX = self.targetX;
                                        }
                                    }

                                    if (self.posX < self.targetX) {
                                        self.facing = 1;
                                    }
                                }

                                if (self.posY < self.targetY) {
                                    self.posY += self.speed;
                                    if (self.posY > self.targetY) {
                                        self.posY = self.targetY;
                                    }
                                } else if (self.posY > self.targetY) {
                                    self.posY -= self.speed;
                                    if (self.posY < self.targetY) {
                                        self.posY = self.targetY;
                                    }
                                }

                                // On arrival recovery begins: the per-attack flags are cleared,
                                // the unit turns to face the player, and class 3 may switch to the
                                // slide in state 4 instead.
                                if (self.posX == self.targetX && self.posY == self.targetY) {
                                    self.attacking = false;
                                    self.recovering = true;
                                    self.attackLocked = false;
                                    self.flashing = false;
                                    self.ended = false;
                                    if (self.posX >= baseX - offset) {
                                        self.facing = 0;
                                    } else {
                                        self.facing = 1;
                                    }

                                    self.startSpinAttack();
                                }
                            }
                        }

                        // state may have just become 4 through startSpinAttack, in which case
                        // animation and recovery wait and the state-4 handler runs from the next
                        // tick.
                        if (self.state != 4) {
                            if (!self.recovering) {
                                if (self.frameTimer > 1) {
                                    self.frameIndex++;
                                    if (self.frameIndex > self.frames.length - 1) {
                                        self.frameIndex = 0;
                                    }

                                    self.frameTimer = 0;
                                } else {
                                    self.frameTimer++;
                                }
                            } else if (self.recovering) {
                                // Dash sub-animation: projectileFrame advances once every
                                // dashDelay + 2 ticks. For unit type 5 that is every 2 ticks over
                                // frames 0 to 5, so it wraps after 12 ticks; other types wrap on
                                // the first advance, 3 ticks in.
                                if (self.dashing) {
                                    int dashDelay = 1;
                                    if (self.unitType == 5) {
                                        dashDelay = 0;
                                    }

                                    if (self.dashTimer > dashDelay) {
                                        self.projectileFrame++;
                                        int lastSubFrame = 0;
                                        if (self.unitType == 5) {
                                            lastSubFrame = 5;
                                        }

                                        if (self.projectileFrame > lastSubFrame) {
                                            self.projectileFrame = 0;
                                            if (self.unitClass == 3) {
                                                self.dashing = false;
                                            }

                                            self.ended = true;
                                        }

                                        self.dashTimer = 0;
                                    } else {
                                        self.dashTimer++;
                                    }
                                }

                                if (self.unitClass == 1 && self.attackFrame == 0) {
                                    self.stateLimit = 10;
                                }

                                // Recovery goes through numbered phases, each lasting stateLimit+1
                                // frames; attackFrame counts the finished ones.
                                if (self.stateTimer > self.stateLimit) {
                                    self.attackFrame++;
                                    if (self.attackLocked) {
                                        self.attackLocked = false;
                                    }

                                    // Class 1: finishing phase 1 launches the shot from the unit's
                                    // current position with speed 15 and the facing saved at
                                    // launch, and finishing phase 2 ends the attack.
                                    if (self.unitClass == 1) {
                                        if (self.attackFrame == 1 && !self.dashing) {
                                            self.dashing = true;
                                            self.projectileActive = true;
                                            self.savedFacing = self.facing;
                                            self.projectileSpeed = 15;
                                            self.projectileX = self.posX;
                                            self.projectileY = self.posY;
                                            self.projectileFrame = 0;
                                            self.dashTimer = 0;
                                        }

                                        if (self.attackFrame == 1) {
                                            self.stateLimit = 10;
                                        }

                                        if (self.attackFrame > 1 || !self.dashing) {
                                            self.attackFrame = 0;
                                            self.attacking = false;
                                            self.recovering = false;
                                            // chooseNextState from state 2 takes the startRetreat
                                            // path, putting the unit back into state 1.
                                            self.chooseNextState();
                                        }
                                    } else if (self.unitClass == 3 || self.unitClass == 0 || self.unitClass == 2 || self.unitClass == 4) {
                                        // Only class 3 dashes here, when phase 2 finishes; the
                                        // dashing flag then keeps attackFrame clamped until the
                                        // sub-animation clears it.
                                        int dashPhase = 2;
                                        if (self.unitClass == 0 || self.unitClass == 2 || self.unitClass == 4) {
                                            dashPhase = 1;
                                        }

                                        if (self.unitClass == 3 && self.attackFrame == dashPhase && !self.dashing && !self.ended) {
                                            self.dashing = true;
                                            self.dashCount = 0;
                                            self.projectileFrame = 0;
                                            self.dashTimer = 0;
                                        }

                                        // After phase 1 finishes, class 0 sets the next phase to
                                        // stateLimit 8 and later ones to 2, while classes 2 and 4
                                        // do the reverse; class 3 keeps whatever stateLimit holds,
                                        // 5 from setupForLevel.
                                        if (self.unitClass != 2 && self.unitClass != 4) {
                                            if (self.unitClass == 0) {
                                                if (self.attackFrame == 1) {
                                                    self.stateLimit = 8;
                                                } else {
                                                    self.stateLimit = 2;
                                                }
                                            }
                                        } else if (self.attackFrame != 1) {
                                            self.stateLimit = 8;
                                        } else {
                                            self.stateLimit = 2;
                                        }

                                        // Classes 0 and 3 end once a third phase finishes, classes
                                        // 2 and 4 once a second one does.
                                        int maxPhase = 2;
                                        if (self.unitClass == 2 || self.unitClass == 4) {
                                            maxPhase = 1;
                                        }

                                        // Recovery ends past maxPhase only once any dash is done;
                                        // until then attackFrame is held at maxPhase so it cannot
                                        // run away.
                                        if (self.attackFrame > maxPhase && !self.dashing) {
                                            self.attackFrame = 0;
                                            self.attacking = false;
                                            self.ended = false;
                                            self.recovering = false;
                                            self.recoverTimer = 0;
                                            self.stateTimer = 0;
                                            self.attackFrame = 0;
                                            self.chooseNextState();
                                        } else if (self.attackFrame > maxPhase) {
                                            self.attackFrame = maxPhase;
                                        }
                                    }

                                    // With stateTimer starting at 0 and stateLimit 10, the check
                                    // first passes on the twelfth tick, so a phase spans
                                    // stateLimit + 2 ticks of update.
                                    self.stateTimer = 0;
                                } else {
                                    self.stateTimer++;
                                }
                            }

                            // Walk timeout: if the attack spot is not reached after more than 100
                            // ticks (150 for class 3), recovery starts where the unit stands.
                            if (!self.recovering) {
                                int recoverLimit = 100;
                                if (self.unitClass == 3) {
                                    recoverLimit = 150;
                                }

                                if (self.recoverTimer > recoverLimit) {
                                    self.recovering = true;
                                    self.attacking = false;
                                    self.recoverTimer = 0;
                                    self.stateTimer = 0;
                                    self.attackFrame = 0;
                                    self.startSpinAttack();
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    // State 3 runs even when paused: it leaves once cooldown reaches cooldownMax
                    // and neither the hit effect nor a blink is running, so a cooldownMax of 0 or
                    // less exits on the first tick. animFrame cycles 0 to 2 meanwhile.
                    this.cooldown++;
                    if (this.cooldown > this.cooldownMax) {
                        this.cooldown = this.cooldownMax;
                    }

                    if (!this.finished && this.cooldown == this.cooldownMax && !this.blinking) {
                        this.chooseNextState();
                    }

                    this.animFrame++;
                    if (this.animFrame > 2) {
                        this.animFrame = 0;
                    }
                    break;
                case 4:
                    // Only class 3 has a state-4 action: a slide in the facing direction whose
                    // step falls 20, 18, and so on down to 2, covering 110 px over 10 ticks, after
                    // which recovering is cleared and the unit goes back to state 1.
                    switch (this.unitClass) {
                        default:
                            break;
                        case 3:
                            if (this.facing == 0) {
                                this.posX -= this.spinTimer;
                            }

                            if (this.facing == 1) {
                                this.posX += this.spinTimer;
                            }

                            this.spinTimer -= 2;
                            if (this.spinTimer <= 0) {
                                this.spinTimer = 0;
                                this.recovering = false;
                                this.chooseNextState();
                            }
                    }
            }
        }

        // Blink sequence, run every tick whatever the state. From zeroed counters, counter 0
        // advances every tick, clearing blinkState on tick 1 and setting blinkOn on tick 3;
        // counter 1 advances every other tick and sets blinkState again on tick 6, which ends the
        // blink. Counts carried over in blinkCounts shift this timing.
        if (this.blinking) {
            if (!this.blinkOn) {
                if (this.blinkTimers[0] >= 0) {
                    this.blinkCounts[0]++;
                    if (this.blinkCounts[0] == 1) {
                        this.blinkState = false;
                    }

                    if (this.blinkCounts[0] > 2) {
                        this.blinkCounts[0] = 0;
                        this.blinkOn = true;
                    }

                    this.blinkTimers[0] = 0;
                } else {
                    this.blinkTimers[0]++;
                }
            }

            if (this.blinkTimers[1] > 0) {
                this.blinkCounts[1]++;
                if (this.blinkCounts[1] > 2) {
                    this.blinkCounts[1] = 0;
                    this.blinkState = true;
                }

                this.blinkTimers[1] = 0;
            } else {
                this.blinkTimers[1]++;
            }

            if (this.blinkState && this.blinkOn) {
                this.blinking = false;
                this.blinkOn = false;
            }
        }

        // Hit effect: hitEffectFrame advances every second tick through 0 to 3, and on wrapping it
        // clears finished and flashing, so from zeroed counters it lasts eight ticks.
        if (this.finished) {
            if (this.finishDelay > 0) {
                this.hitEffectFrame++;
                if (this.hitEffectFrame > 3) {
                    this.hitEffectFrame = 0;
                    this.finished = false;
                    this.flashing = false;
                }

                this.finishDelay = 0;
            } else {
                this.finishDelay++;
            }
        }
    }

    /**
     * Only class 3: on a roll below 50 from MathUtil.randomInt(0, 100) it switches to state 4 with
     * a first slide step of 20; otherwise nothing changes and recovery goes on in state 2.
     * recovering stays set until the state-4 handler clears it.
     */
    private void startSpinAttack() {
        if (this.unitClass == 3) {
            int roll = MathUtil.randomInt(0, 100);
            if (roll < 50) {
                this.spinTimer = 20;
                this.attackFrame = 0;
                this.charging = true;
                this.state = 4;
            }
        }
    }

    /**
     * Picks the next state from the current one. State 0 is first raised to 1 and then handled as
     * state 1. From 3 it rolls between 2 and 1 and clears the timers. From 1 it re-rolls
     * attackLimit and then attacks or resets: class 3 always attacks, classes 0, 2 and 4 attack on
     * a roll below 30, class 1 below 20, and any other class stays in state 1 with only its timer
     * reset. Every other state goes straight to startRetreat.
     */
    private void chooseNextState() {
        if (this.state == 0) {
            this.state = 1;
        }

        if (this.state == 3) {
            this.cooldown = 0;
            int roll = MathUtil.randomInt(0, 100);
            if (roll <= 50) {
                this.state = 2;
            } else {
                this.state = 1;
            }

            this.recovering = false;
            this.attackTimer = 0;
            this.recoverTimer = 0;
        } else if (this.state == 1) {
            this.attackTimer = 0;
            this.attackLimit = MathUtil.randomInt(30, 50);
            if (this.unitClass == 3) {
                this.attackLimit = MathUtil.randomInt(30, 40);
            }

            if (this.unitClass == 3) {
                this.state = 2;
                return;
            }

            int roll = MathUtil.randomInt(0, 100);
            switch (this.unitClass) {
                case 0:
                case 2:
                case 4:
                    if (roll < 30) {
                        this.state = 2;
                        return;
                    }

                    this.startRetreat();
                    return;
                case 1:
                    if (roll < 20) {
                        this.state = 2;
                        return;
                    }

                    this.startRetreat();
                    return;
                default:
                    return;
            }
        } else {
            this.startRetreat();
        }
    }

    /**
     * The common reset into state 1 for a living unit: it clears the approach and attack flags and
     * timers, so state 1 picks a fresh target. With health at 0 or below it moves to state 5
     * instead, unless a knockback is still playing.
     */
    private void startRetreat() {
        if (this.health > 0) {
            this.state = 1;
            this.moving = false;
            this.recovering = false;
            this.attacking = false;
            this.attackFrame = 0;
            this.attackTimer = 0;
            this.recoverTimer = 0;
            this.charging = false;
        } else if (!this.dying) {
            this.state = 5;
        }
    }

    /**
     * Returns the sprite row base for the current state, class and unit type, trying the branches
     * in order. State 0 uses a class-specific idle row, state 4 has its own row only for class 3,
     * state 3 shifts most rows up by one while dying, state 5 reuses those dying rows, state 1 is
     * row 0, and other states use the attack row while recovering and row 0 otherwise.
     */
    public final int frameBase() {
        if (this.state == 0) {
            if (this.unitClass == 3) {
                if (this.unitType == 5) {
                    return 5;
                }

                return 6;
            }

            if (this.unitClass == 0) {
                return 5;
            }

            if (this.unitClass == 1) {
                return 4;
            }

            if (this.unitClass == 2 || this.unitClass == 4) {
                return 1;
            }
        }

        // A class 3 unit of type 5 in state 4 gets row 6, the same row as its recovery, while the
        // other class 3 types get 11.
        if (this.state == 4 && this.unitClass == 3) {
            if (this.unitType == 5) {
                return 6;
            }

            return 11;
        } else {
            if (this.state == 3) {
                if (!this.dying) {
                    if (this.unitClass == 3 && this.unitType == 5) {
                        return 15;
                    }

                    if (this.unitClass == 1 || this.unitClass == 2 || this.unitClass == 4) {
                        return 7;
                    }

                    if (this.unitClass == 0) {
                        return 8;
                    }
                } else {
                    if (this.unitClass == 3 && this.unitType == 5) {
                        return 16;
                    }

                    if (this.unitClass == 1 || this.unitClass == 2 || this.unitClass == 4) {
                        return 8;
                    }

                    if (this.unitClass == 0) {
                        return 9;
                    }
                }

                // Class 3 types other than 5 reach here in state 3 whether dying or not, so both
                // cases share row 9.
                if (this.unitClass == 3 && this.unitType != 5) {
                    return 9;
                }
            }

            if (this.state == 5) {
                if (this.unitClass != 3 && this.unitClass != 0) {
                    if (this.unitClass == 1 || this.unitClass == 2 || this.unitClass == 4) {
                        return 8;
                    }
                } else {
                    if (this.unitClass == 3 && this.unitType == 5) {
                        return 16;
                    }

                    return 9;
                }
            }

            if (this.state == 1) {
                return 0;
            } else {
                if (this.recovering) {
                    if (this.unitClass == 1 || this.unitClass == 0 || this.unitClass == 2 || this.unitClass == 4) {
                        return 5;
                    }

                    if (this.unitClass == 3) {
                        if (this.unitType == 5) {
                            return 6;
                        }

                        return 6;
                    }
                }

                return 0;
            }
        }
    }

    /**
     * Resets the unit to state 0 and assigns stats by unitType, which must be set beforehand; for
     * a type outside 0 to 10 the previous stats stay and only the common tail runs. Types 6 to 9
     * scale with GameState.level rather than the level argument, while the rest use the flat
     * bonus.
     */
    public final void setupForLevel(int level) {
        this.state = 0;
        // Levels below 4 get a flat stat bonus
        int bonus = 0;
        if (level < 4) {
            bonus = 10;
        }

        // For example, level 2 with unitType 0 gives health 160, damage 12 and troopCount 55.
        switch (this.unitType) {
            case 0:
                this.damage = bonus + 2;
                this.range = bonus + 20;
                this.attackPower = bonus + 5;
                this.speed = 3;
                this.health = bonus + 150;
                this.displayName = "藤甲兵";
                this.unitClass = 0;
                this.troopCount = 5 + bonus * 5;
                this.attackBonus = bonus + 5;
                break;
            case 1:
                this.damage = bonus + 2;
                this.range = bonus + 20;
                this.attackPower = bonus + 5;
                this.speed = 2;
                this.health = bonus + 180;
                this.displayName = "弓箭兵";
                this.unitClass = 1;
                this.troopCount = 5 + bonus * 5;
                this.attackBonus = bonus + 8;
                break;
            case 2:
                this.damage = bonus + 10;
                this.range = bonus + 25;
                this.attackPower = bonus + 10;
                this.speed = 2;
                this.health = bonus + 250;
                this.displayName = "长矛兵";
                // Indices 2 and 5 keep Java's default 0, so this six-step cycle is 1, 2, 0, 3, 4,
                // 0.
                int[] spearFrames = new int[6];
                spearFrames[0] = 1;
                spearFrames[1] = 2;
                spearFrames[3] = 3;
                spearFrames[4] = 4;
                this.frames = spearFrames;
                this.unitClass = 2;
                this.troopCount = 10 + bonus * 10;
                this.attackBonus = bonus + 15;
                break;
            case 3:
                this.damage = bonus + 10;
                this.range = bonus + 50;
                this.speed = 3;
                this.attackPower = bonus + 10;
                this.health = bonus + 1000;
                this.troopCount = 50 + bonus * 50;
                this.unitId = 1000;
                this.displayName = "乐进";
                this.unitClass = 3;
                this.attackBonus = bonus + 50;
                break;
            // Type 4 is given unitClass 2, so it moves and draws as class 2.
            case 4:
                this.damage = bonus + 15;
                this.range = bonus + 20;
                this.speed = 2;
                this.attackPower = bonus + 10;
                this.health = bonus + 300;
                this.displayName = "铁甲兵";
                this.attackBonus = bonus + 25;
                this.unitClass = 2;
                this.troopCount = 20 + bonus * 20;
                break;
            case 5:
                this.damage = bonus + 10;
                this.range = bonus + 80;
                this.speed = 4;
                this.attackPower = bonus + 10;
                this.health = bonus + 1000;
                this.troopCount = 50 + bonus * 50;
                this.unitId = 1002;
                this.displayName = "赵子龙";
                this.unitClass = 3;
                this.attackBonus = bonus + 100;
                break;
            case 6:
                // Shift binds looser than subtraction, so GameState.level - 1 << 1 is (level - 1)
                // * 2; at level 3 damage is 2 + 4 = 6.
                this.damage = 2 + (GameState.level - 1 << 1);
                this.range = 20 + (GameState.level - 1) * 3;
                this.attackPower = 5 + (GameState.level - 1) * 3;
                this.speed = 2;
                this.health = 180 + (GameState.level - 1) * 20;
                this.displayName = "黄巾余党";
                this.unitId = 1003;
                this.unitClass = 1;
                this.troopCount = 5 + (GameState.level - 1) * 5;
                this.attackBonus = 5 + (GameState.level - 1) * 5;
                break;
            case 7:
                this.damage = 5 + (GameState.level - 1) * 5;
                this.range = 5 + (GameState.level - 1) * 3;
                this.attackPower = 20 + (GameState.level - 1 << 2);
                this.speed = 2;
                this.health = 200 + (GameState.level - 1) * 20;
                this.displayName = "山贼";
                this.unitId = 1004;
                // The same six-step cycle as unit type 2.
                int[] banditFrames = new int[6];
                banditFrames[0] = 1;
                banditFrames[1] = 2;
                banditFrames[3] = 3;
                banditFrames[4] = 4;
                this.frames = banditFrames;
                this.unitClass = 2;
                // (level - 1) << 2 is (level - 1) * 4; at level 3 troopCount is 10 + 8 = 18.
                this.troopCount = 10 + (GameState.level - 1 << 2);
                this.attackBonus = 6 + (GameState.level - 1) * 7;
                break;
            case 8:
                this.damage = 2 + (GameState.level - 1 << 2);
                this.range = 10 + (GameState.level - 1 << 2);
                this.attackPower = 5 + (GameState.level - 1 << 1);
                this.speed = 3;
                this.health = 120 + (GameState.level - 1) * 25;
                this.unitId = 1005;
                this.displayName = "绿林大盗";
                this.unitClass = 0;
                this.troopCount = 5 + (GameState.level - 1) * 20;
                this.attackBonus = 7 + (GameState.level - 1) * 10;
                break;
            case 9:
                this.damage = 10 + (GameState.level - 1) * 5;
                this.range = 15 + (GameState.level - 1) * 3;
                this.speed = 2;
                this.attackPower = 10 + (GameState.level - 1) * 5;
                this.health = 200 + (GameState.level - 1) * 25;
                this.displayName = "百夫长";
                this.unitId = 1006;
                this.unitClass = 2;
                this.troopCount = 20 + (GameState.level - 1) * 12;
                this.attackBonus = 15 + (GameState.level - 1) * 12;
                break;
            // Type 10 matches type 3 except for unitId and a larger attackBonus, so it uses the
            // same sprite rows.
            case 10:
                this.damage = bonus + 10;
                this.range = bonus + 50;
                this.speed = 3;
                this.attackPower = bonus + 10;
                this.health = bonus + 1000;
                this.troopCount = 50 + bonus * 50;
                this.unitId = 1001;
                this.displayName = "李典";
                this.unitClass = 3;
                this.attackBonus = bonus + 60;
        }

        // Taken after the switch, so it holds whichever health the type assigned, or the unchanged
        // value for an unrecognised type.
        this.maxHealth = this.health;
        this.stateLimit = 5;
        this.active = true;
    }

    /**
     * Class 4 units get 0 here, though they share sprites with class 2 in frameBase.
     */
    public final int effectFrameBase() {
        // Class 3 types other than 5, which here means types 3 and 10, use row 10; type 5 shares
        // row 9 with class 1.
        if (this.unitClass == 3) {
            if (this.unitType == 5) {
                return 9;
            }

            return 10;
        }

        if (this.unitClass == 1) {
            return 9;
        }

        if (this.unitClass == 0) {
            return 7;
        }

        return this.unitClass == 2 ? 6 : 0;
    }
}
