/*
 * Holds the state of a shooting game board: a 9 by 10 grid of ball codes laid out as hexagonal
 * rows, where odd rows are shifted half a cell right. initialize must run first; it allocates the
 * grids, copies the given sprite for the cannon, aiming dots and flying shot, and derives all
 * pixel geometry from a cell size taken from animation 23. draw maps each ball code to an
 * animation each frame and empties cells whose one-shot animation has finished, so it also changes
 * balls. floodFill spreads numbered levels through fillLevels from seeded cells to build connected
 * groups. The save and load pairs write and read fields in matching order, storing the deadline as
 * remaining time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameBoard {
	public static final int SCALE = FixedMath.parse("0.05");
	
	private Sprite[][] sprites;
	
	/**
	 * Indexed [column][row]; 0 is empty, and draw throws on any code it has no animation for.
	 */
	public byte[][] balls;
	/**
	 * Scratch grid for floodFill: -1 marks an unvisited cell, 0 a seed and higher values the pass
	 * that reached the cell.
	 */
	public byte[][] fillLevels;
	public boolean finished;
	/**
	 * Aim in degrees; 90 points straight up, because draw subtracts the sine from y.
	 */
	public int angle;
	public byte nextBall;
	/**
	 * -1 means no shot is in flight, and draw then skips the shot sprite.
	 */
	public int shotAngle;
	public byte shotBall;
	/**
	 * shotX and shotY are in cell units as FixedMath values; draw multiplies them by cellSize to
	 * get pixels.
	 */
	public int shotX;
	public int shotY;
	private Sprite cannon;
	private Sprite aimDot;
	private Sprite shotSprite;
	public int score = 0;
	public int guestScore = 0;
	public int level = -1;
	public int shotsLeft = 5;
	/**
	 * Absolute ResourceCache.timestamp value, or -1 for no time limit.
	 */
	private long deadline = -1;
	public int bonus;
	public long frameTime = -1;
	/**
	 * Cached mm:ss text, rebuilt at most once per second.
	 */
	private WrappedText timerLabel = null;
	private long timerLabelTime = -1;
	
	public int areaCols;
	private int areaRows;
	private int cellSize;
	private int pixelWidth;
	private int pixelHeight;
	private int originX;
	private int originY;
	public int midCols;
	public int cannonRow;
	private int cannonOffsetX;
	private int cannonOffsetY;
	private int ballRadius;
	private int ballDiameter;
	private int dotCount;
	private int leftBound;
	private int rightBound;
	
	public final void setDeadline(long time) {
		// Dropping the cached label makes the next getTimerLabel show the new time at once.
		deadline = time;
		timerLabel = null;
	}
	
	public final long getDeadline() {
		return deadline;
	}
	
	public final WrappedText getTimerLabel() {
		if (timerLabel == null || ResourceCache.timestamp - timerLabelTime > 1000) {
			// Example: 125000 ms left gives mm 2 and ss 5, shown as "02:05"; a passed or -1
			// deadline clamps to "00:00", and minutes are not capped.
			long duration = deadline - ResourceCache.timestamp;
			if (duration < 0) duration = 0;
			
			long ss = (duration / 1000) % 60;
			long mm = (duration / 1000) / 60;
			
			timerLabel = new WrappedText(((mm < 10) ? "0" + mm : "" + mm) + ((ss < 10) ? ":0" + ss: ":" + ss), ResourceCache.font);
			timerLabelTime = ResourceCache.timestamp;
		}
		
		return timerLabel;
	}
	
	public final void initialize(Sprite sprite) {
		// Grids are [9 columns][10 rows]; the cell sprites are created lazily by draw.
		balls = new byte[9][10];
		fillLevels = new byte[9][10];
		sprites = new Sprite[9][10];
		finished = false;
		clearBalls();
		
		cannon = sprite.copy();
		sprite.copy();
		aimDot = sprite.copy();
		shotSprite = sprite.copy();
		
		angle = 90;
		shotAngle = -1;
		shotX = -1;
		shotY = -1;
		
		score = 0;
		guestScore = 0;
		level = 0;
		shotsLeft = 5;
		
		// 9.5 cells wide: nine balls plus half a cell for the shifted odd rows.
		areaCols = FixedMath.fromInt(9) + FixedMath.parse("0.5");
		// Height in cells: half a cell above the first centre, nine row gaps of √3/2 cell each,
		// and 1.5 cells below the last row for the cannon.
		areaRows = FixedMath.parse("0.5") + FixedMath.multiply(FixedMath.halfSqrt3, FixedMath.fromInt(9)) + FixedMath.parse("1.5");
		
		// A cell is one pixel wider than a ball image from animation 23.
		cellSize = cannon.getAnimationWidth(23) + 1;

		pixelWidth = FixedMath.toInt(FixedMath.multiply(areaCols, FixedMath.fromInt(cellSize)));
		pixelHeight = FixedMath.toInt(FixedMath.multiply(areaRows, FixedMath.fromInt(cellSize)));
		
		// Centres the board on the screen.
		originX = (Config.scrWidth - pixelWidth) >> 1;
		originY = (Config.scrHeight - pixelHeight) >> 1;
		
		// Halving the raw value puts the cannon at half the width, 4.75 cells, and half a cell
		// above the bottom edge.
		midCols = areaCols >> 1;
		cannonRow = areaRows - FixedMath.parse("0.5");
		cannonOffsetX = FixedMath.toInt(FixedMath.multiply(midCols, FixedMath.fromInt(cellSize)));
		cannonOffsetY = FixedMath.toInt(FixedMath.multiply(cannonRow, FixedMath.fromInt(cellSize)));
		
		ballRadius = cannon.getFrameWidth(2);
		ballDiameter = ballRadius << 1;
		// Number of aiming dots, one ball diameter apart, that fit across the board's pixel width.
		dotCount = pixelWidth / ballDiameter;
		// The lines half a cell inside each side wall that ball centres cannot pass; the aiming
		// dots reflect off them.
		leftBound = FixedMath.toInt(FixedMath.multiply(FixedMath.half, FixedMath.fromInt(cellSize)));
		rightBound = FixedMath.toInt(FixedMath.multiply(areaCols - FixedMath.half, FixedMath.fromInt(cellSize)));
	}
	
	public final void clearBalls() {
		for (int c = 0; c < 9; c++)
			for (int r = 0; r < 10; r++)
				balls[c][r] = 0;
	}
	
	public final void draw(Graphics g, boolean showAiming) {
		g.setColor(0);
		
		// Only the top, left and right edges get a frame line; the bottom stays open.
		g.drawLine(originX, originY - 1, originX + pixelWidth - 1, originY - 1);
		g.drawLine(originX - 1, originY - 1, originX - 1, originY + pixelHeight + 1);
		g.drawLine(originX + pixelWidth, originY - 1, originX + pixelWidth, originY + pixelHeight + 1);
		
		for (int c = 0; c < 9; c++) {
			for (int r = 0; r < 10; r++) {
				Sprite s = sprites[c][r];
				byte ball = balls[c][r];
				
				if (s == null) {
					s = cannon.copy();
					sprites[c][r] = s;
				}
				
				// Code 0 plays animation 30, normal balls 23 + (code - 1) and dim balls 16 + (code
				// - 8), so code 10 plays animation 18.
				if (ball == 0) {
					if (s.animationIndex != 30) s.playAnimation(30, false);
				} else if (BallGame.isNormalBall(ball)) {
					int animation = 23 + (ball - 1);
					if (s.animationIndex != animation) s.playAnimation(animation, false);
				} else if (BallGame.isDimBall(ball)) {
					int animation = 16 + (ball - 8);
					if (s.animationIndex != animation) {
						s.playAnimation(animation, false);
					} else {
						// Once a dim ball's animation reaches its last frame the cell is emptied,
						// so it disappears only while draw keeps being called.
						if (s.isLastFrame()) {
							balls[c][r] = 0;
						}
					}
				} else if (ball == 15) {
					if (s.animationIndex != 0 && s.animationIndex != 1) {
						s.playAnimation(0, true);
					} else {
						if (s.isLastFrame()) {
							// The unsigned shift makes the random value non-negative, so the next
							// loop is picked with even odds between the two animations.
							s.playAnimation((ResourceCache.random.nextInt() >>> 1) % 2 == 0 ?
								0 :
								1, true);
						}
					}
				} else if (ball == 16) {
					if (s.animationIndex != 2) {
						s.playAnimation(2, false);
					} else {
						if (s.isLastFrame()) {
							balls[c][r] = 0;
						}
					}
				} else if (ball == 17) {
					if (s.animationIndex != 3 && s.animationIndex != 4) {
						s.playAnimation(3, true);
					} else {
						if (s.isLastFrame()) {
							s.playAnimation((ResourceCache.random.nextInt() >>> 1) % 2 == 0 ?
								3 :
								4, true);
						}
					}
				} else if (ball == 18) {
					if (s.animationIndex != 5) {
						s.playAnimation(5, false);
					} else {
						if (s.isLastFrame()) {
							balls[c][r] = 0;
						}
					}
				} else if (ball == 19) {
					if (s.animationIndex != 6 && s.animationIndex != 7) {
						s.playAnimation(6, true);
					} else {
						if (s.isLastFrame()) {
							s.playAnimation((ResourceCache.random.nextInt() >>> 1) % 2 == 0 ?
								6 :
								7, true);
						}
					}
				} else if (ball == 20) {
					if (s.animationIndex != 5) {
						s.playAnimation(5, false);
					} else {
						if (s.isLastFrame()) {
							balls[c][r] = 0;
						}
					}
				} else {
					throw new RuntimeException("Ball type denied!");
				}
			}
		}

		// A second pass places and draws every sprite after all animations are set.
		for (int c = 0; c < 9; c++) {
			for (int r = 0; r < 10; r++) {
				Sprite s = sprites[c][r];
				
				// odd rows are shifted right by half a cell
				s.offsetX = originX + (cellSize >> 1) + c * cellSize + ((r % 2 == 1) ? (cellSize >> 1) : 0);
				// Rows sit √3/2 of a cell apart, so row 2 with a 20-pixel cell is about 34 pixels
				// below row 0.
				s.offsetY = originY + (cellSize >> 1) + FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(r * cellSize), FixedMath.halfSqrt3));

				s.draw(g);
			}
		}
		
		// The cannon shows the colour of the ball to be fired next.
		if (BallGame.isNormalBall(nextBall)) {
			int animation = 23 + (nextBall - 1);
			if (cannon.animationIndex != animation) cannon.playAnimation(animation, false);
		}
		
		cannon.offsetX = originX + cannonOffsetX;
		cannon.offsetY = originY + cannonOffsetY;
		cannon.draw(g);
		
		// Shifts one pixel every 32 ms and wraps at one ball diameter, so the dots seem to move
		// outward along the aim.
		int offset = (int)((ResourceCache.timestamp >> 5) % ballDiameter);
		
		if (showAiming) {
			aimDot.frame = 2;
			
			for (int d = 0; d < dotCount; d++) {
				// Dots start half a cell from the cannon centre and are placed at angle from it,
				// using FixedMath cosine and sine.
				int distance = FixedMath.fromInt(d * ballDiameter + offset) + FixedMath.multiply(FixedMath.half, FixedMath.fromInt(cellSize));
				aimDot.offsetX = originX + cannonOffsetX + FixedMath.toInt(FixedMath.multiply(FixedMath.cos(FixedMath.multiply(FixedMath.fromInt(angle), FixedMath.degree)), distance));
				aimDot.offsetY = originY + cannonOffsetY - FixedMath.toInt(FixedMath.multiply(FixedMath.sin(FixedMath.multiply(FixedMath.fromInt(angle), FixedMath.degree)), distance));
				
				// reflect the aiming dots off the side walls
				if (aimDot.offsetX < originX + leftBound)
					aimDot.offsetX = (originX + leftBound << 1) - aimDot.offsetX;
				else if (aimDot.offsetX > originX + rightBound)
					aimDot.offsetX = (originX + rightBound << 1) - aimDot.offsetX;
				
				aimDot.draw(g);		
			}
		}

		if (BallGame.isNormalBall(shotBall)) {
			int animation = 23 + (shotBall - 1);
			if (shotSprite.animationIndex != animation) shotSprite.playAnimation(animation, false);
		}
		
		// The shot sprite is drawn only while a shot is in flight.
		if (shotAngle != -1) {
			int shotX = FixedMath.toInt(FixedMath.multiply(this.shotX, FixedMath.fromInt(cellSize)));
			int shotY = FixedMath.toInt(FixedMath.multiply(this.shotY, FixedMath.fromInt(cellSize)));
			shotSprite.offsetX = originX + shotX;
			shotSprite.offsetY = originY + shotY;
			shotSprite.draw(g);
		}
	}

	public final boolean isNearCannon(int x, int y) {
		// True inside a 64 by 64 pixel square, edges excluded, centred on the cannon.
		return x > originX + cannonOffsetX - 32 && x < originX + cannonOffsetX + 32 && y > originY + cannonOffsetY - 32 && y < originY + cannonOffsetY + 32; 
	}

	public final boolean isLeftSideTap(int x, int y) {
		// Taps above the cannon zone count as left or right by which half of the screen they fall
		// on.
		return y < originY + cannonOffsetY - 32 && x < Config.scrWidth >> 1;
	}

	public final boolean isRightSideTap(int x, int y) {
		return y < originY + cannonOffsetY - 32 && x >= Config.scrWidth >> 1;
	}
	
	/**
	 * Grows groups one level per pass: each cell holding the current level marks its unvisited
	 * (-1) neighbours with a shootable ball as level + 1, and with strictSearch only if the codes
	 * match. Neighbours are left, right, up, down and two diagonals whose column depends on row
	 * parity. Example: a seed at column 4, even row 2, also reaches (3,1) and (3,3). Cells marked
	 * in a pass are expanded only in the next one. Looping stops when a pass marks nothing, or
	 * after one pass if neighboursOnly.
	 */
	public final void floodFill(boolean strictSearch, boolean neighboursOnly) {
		boolean changed = true;
		byte fillLevel = 0;
		
		while (changed) {
			changed = false;
			
			for (int c = 0; c < 9; c++) {
				for (int r = 0; r < 10; r++) {
					byte check = fillLevels[c][r];
					
					if (check != fillLevel) continue;
					
					if (c - 1 >= 0 && fillLevels[c - 1][r] == -1 && BallGame.isShootable(balls[c - 1][r]) && (!strictSearch || balls[c][r] == balls[c - 1][r])) {
						fillLevels[c - 1][r] = (byte)(fillLevel + 1);
						changed = true;
					}
					
					if (c + 1 < 9 && fillLevels[c + 1][r] == -1 && BallGame.isShootable(balls[c + 1][r]) && (!strictSearch || balls[c][r] == balls[c + 1][r])) {
						fillLevels[c + 1][r] = (byte)(fillLevel + 1);
						changed = true;
					}
					
					if (r - 1 >= 0 && fillLevels[c][r - 1] == -1 && BallGame.isShootable(balls[c][r - 1]) && (!strictSearch || balls[c][r] == balls[c][r - 1])) {
						fillLevels[c][r - 1] = (byte)(fillLevel + 1);
						changed = true;
					}
					
					if (r + 1 < 10 && fillLevels[c][r + 1] == -1 && BallGame.isShootable(balls[c][r + 1]) && (!strictSearch || balls[c][r] == balls[c][r + 1])) {
						fillLevels[c][r + 1] = (byte)(fillLevel + 1);
						changed = true;
					}
					
					// diagonal neighbours depend on the row's half-cell shift
					if (r % 2 == 0) {
						if (c - 1 >= 0 && r - 1 >= 0 && fillLevels[c - 1][r - 1] == -1 && BallGame.isShootable(balls[c - 1][r - 1]) && (!strictSearch || balls[c][r] == balls[c - 1][r - 1])) {
							fillLevels[c - 1][r - 1] = (byte)(fillLevel + 1);
							changed = true;
						}

						if (c - 1 >= 0 && r + 1 < 10 && fillLevels[c - 1][r + 1] == -1 && BallGame.isShootable(balls[c - 1][r + 1]) && (!strictSearch || balls[c][r] == balls[c - 1][r + 1])) {
							fillLevels[c - 1][r + 1] = (byte)(fillLevel + 1);
							changed = true;
						}
					} else {
						if (c + 1 < 9 && r - 1 >= 0 && fillLevels[c + 1][r - 1] == -1 && BallGame.isShootable(balls[c + 1][r - 1]) && (!strictSearch || balls[c][r] == balls[c + 1][r - 1])) {
							fillLevels[c + 1][r - 1] = (byte)(fillLevel + 1);
							changed = true;
						}

						if (c + 1 < 9 && r + 1 < 10 && fillLevels[c + 1][r + 1] == -1 && BallGame.isShootable(balls[c + 1][r + 1]) && (!strictSearch || balls[c][r] == balls[c + 1][r + 1])) {
							fillLevels[c + 1][r + 1] = (byte)(fillLevel + 1);
							changed = true;
						}
					}
				}
			}
			
			fillLevel++;
			
			if (neighboursOnly) changed = false;
		}
	}
	
	public final int countDimBalls() {
		int total = 0;
		
		for (int c = 0; c < 9; c++) {
			for (int r = 0; r < 10; r++) {
				byte ball = balls[c][r];
				
				// Counts codes 8 to 14 and 16, 18 and 20, every one of which draw plays once and
				// then empties.
				if (ball >= 8 && ball <= 14
				|| ball == 16
				|| ball == 18
				|| ball == 20) total++;
			}
		}
		
		return total;
	}
	
	public final void loadBoard(DataInputStream dis) throws IOException {
		// Reads the 90 ball codes column by column, then shotsLeft and nextBall, matching
		// saveBoard; other fields are left unchanged.
		for (int c = 0; c < 9; c++) {
			for (int r = 0; r < 10; r++) {
				balls[c][r] = dis.readByte();
			}
		}

		shotsLeft = dis.readInt();
		nextBall = dis.readByte();
	}
	
	public final void saveBoard(DataOutputStream dos) throws IOException {
		for (int c = 0; c < 9; c++) {
			for (int r = 0; r < 10; r++) {
				dos.writeByte(balls[c][r]);
			}
		}

		dos.writeInt(shotsLeft);
		dos.writeByte(nextBall);		
	}
	
	/**
	 * Reads fields in the same order saveGame writes them, so both must change together.
	 */
	public final void loadGame(DataInputStream dis) throws IOException {
		for (int c = 0; c < 9; c++) {
			for (int r = 0; r < 10; r++) {
				balls[c][r] = dis.readByte();
				fillLevels[c][r] = dis.readByte();
			}
		}
		
		finished = dis.readBoolean();
		
		angle = dis.readInt();
		nextBall = dis.readByte();
		shotAngle = dis.readInt();
		shotBall = dis.readByte();
		shotX = dis.readInt();
		shotY = dis.readInt();
		
		score = dis.readInt();
		guestScore = dis.readInt();
		level = dis.readInt();
		shotsLeft = dis.readInt();
		
		deadline = dis.readLong();
		// The stored remaining time is re-anchored to the current timestamp, so the clock does not
		// run while saved: 30000 ms saved and loaded at time T gives T + 30000.
		if (deadline != -1) deadline += ResourceCache.timestamp;
		timerLabel = null;
		bonus = dis.readInt();
	}
	
	public final void saveGame(DataOutputStream dos) throws IOException {
		for (int c = 0; c < 9; c++) {
			for (int r = 0; r < 10; r++) {
				dos.writeByte(balls[c][r]);
				dos.writeByte(fillLevels[c][r]);
			}
		}
		
		dos.writeBoolean(finished);
		
		dos.writeInt(angle);
		dos.writeByte(nextBall);
		dos.writeInt(shotAngle);
		dos.writeByte(shotBall);
		dos.writeInt(shotX);
		dos.writeInt(shotY);
		
		dos.writeInt(score);
		dos.writeInt(guestScore);
		dos.writeInt(level);
		dos.writeInt(shotsLeft);

		// Stores remaining milliseconds rather than the absolute time, keeping -1 as -1.
		dos.writeLong(deadline == -1 ? -1 : deadline - ResourceCache.timestamp);
		dos.writeInt(bonus);
	}
	
	/**
	 * The target must already be initialized; fillLevels, finished, bonus and sprites are not
	 * copied.
	 */
	public final void copyTo(GameBoard board) {
		for (int c = 0; c < 9; c++)
			for (int r = 0; r < 10; r++)
				board.balls[c][r] = balls[c][r];
		
		board.angle = angle;
		board.nextBall = nextBall;
		board.shotAngle = shotAngle;
		board.shotBall = shotBall;
		board.shotX = shotX;
		board.shotY = shotY;
		
		board.score = score;
		board.guestScore = guestScore;
		board.level = level;
		board.shotsLeft = shotsLeft;
		
		board.deadline = deadline;
		board.timerLabel = timerLabel;
		board.timerLabelTime = timerLabelTime;
	}
}
