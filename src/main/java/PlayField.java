/*
 * Runs the player and the block grid of a game in which the player moves down a six-column grid:
 * blocks of one type are grouped, scored and removed, and loose blocks fall. All grid state lives
 * in stage.mapCells, where for each row and column k 0 holds the block type, k 1 a fall counter (0
 * resting, 10 to 5 a countdown, 4 moving one row per step), k 2 a hit count or removal mark, and k
 * 3 a visited flag for the flood fills. Every grid pass scans only a window of rows worked out
 * from the player's row, so row decides what each pass can see. findConnected gathers cells and
 * scoreGroup scores and marks them; clearMarked empties marked cells, compactColumns sets blocks
 * above gaps falling, shiftBlocks counts them down and moves them, and resolveMatches stops landed
 * groups and scores falling groups of four or more. advanceRow and settleCell move the player and
 * take lives, while paint and drawTimer draw the sprite, timer bar, lives and score.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayField {

	/**
	 * Owns the block grid mapCells, indexed [row][column][k], and supplies scroll and scrollRow;
	 * every grid method here reads and writes that array directly.
	 */
	GameScreen stage;
	/**
	 * Loaded once in the constructor; if one load throws, that image and every image after it in
	 * the same try block stay null.
	 */
	Image standDownImage, standLeftImage, drillLeftImage, standUpImage, drillUpImage,
			drillDownImage, panelImage, timerImage, digitImage;

	/**
	 * First grid row any pass scans; paint places rows 16 pixels apart, so row 12 is drawn at y
	 * 192.
	 */
	static final int BOARD_TOP = 12;
	/**
	 * Block types stored in k 0 of a grid entry; -1 there means no block. Types 0 to 3 match in
	 * findConnected, TYPE_BOULDER breaks after four hits, and a TYPE_OXYGEN capsule falls and
	 * can be broken by the player.
	 */
	static final byte TYPE_BOULDER = 4, TYPE_OXYGEN = 5;
	/**
	 * Values for facing. FACE_RIGHT has no image of its own: paint mirrors the left-facing images
	 * for it.
	 */
	static final byte FACE_RIGHT = 0, FACE_LEFT = 1,
			FACE_UP = 2, FACE_DOWN = 3;

	/**
	 * Values for state. STATE_DRILLING is drawn for one frame after a drill.
	 */
	static final byte STATE_IDLE = 0;
	static final byte STATE_FALLING = 1;
	static final byte STATE_LIFE_LOST = 2;
	/**
	 * Set when a fall stops; paint then picks the standing image from facing.
	 */
	static final byte STATE_LANDED = 3;
	static final byte STATE_DRILLING = 4;
	/**
	 * Holds the state that was current when settleCell last switched to STATE_LIFE_LOST; if both
	 * checks fire in one call, the second overwrites it with STATE_LIFE_LOST.
	 */
	byte previousState;
	/**
	 * volatile makes each write to state and facing visible to any thread that reads them, but
	 * sequences such as read, test and write are still not atomic.
	 */
	volatile byte state;
	volatile byte facing;

	/**
	 * Raised by scoreGroup and resolveMatches, by 100 times the group size plus 10 times its
	 * square for groups above one cell; drawLives prints it in decimal.
	 */
	int score = 0;
	/**
	 * settleCell lowers it by one and restores the timer while more than one life is left, and
	 * sets it from 1 to 0 otherwise; drawLives shows it as one 6-pixel digit.
	 */
	byte lives = 3;
	/**
	 * Capped at 1900 wherever a capsule adds to it; each boulder broken in findConnected takes
	 * 400, and settleCell takes a life once it drops below 0. drawTimer shows it as a bar timeLeft
	 * / 100 pixels wide.
	 */
	int timeLeft = 19 * 100;

	/**
	 * The player's grid cell; play columns are 1 to 6. row also picks the window every grid pass
	 * scans: rows 12 to row + 11 while row is at most 24, row - 12 to row + 11 from 25 to 50, and
	 * row - 12 to 61 past 50.
	 */
	int row, column;
	/**
	 * pendingCount gates clearMarked, which clears only while it is above 0. scrollStart is the
	 * first row compactColumns has not yet wiped; it starts at BOARD_TOP and is only ever set to
	 * row - 12.
	 */
	int pendingCount, scrollStart = BOARD_TOP;
	/**
	 * Facing given to the player in advanceRow when a fall stops on a block.
	 */
	byte defaultFacing = FACE_DOWN;

	/**
	 * cells gathers findConnected results across its recursive calls and is emptied by scoreGroup;
	 * group does the same for findGroup and is emptied by resolveMatches after each search. Both
	 * are reused, so a search begun before the previous result was emptied appends to it.
	 */
	Vector cells = new Vector();
	Vector group = new Vector();

	/**
	 * Receives playSound(0) for each cell clearMarked empties and playSound(2) when a fall breaks
	 * a capsule.
	 */
	GameScreen2 listener;

	/**
	 * The player starts at row 0, column 3, in STATE_FALLING.
	 */
	public PlayField(GameScreen aStage, GameScreen2 aListener) {
		// Row 0 lies above BOARD_TOP, so advanceRow walks the player down through rows 0 to 11
		// without looking at blocks, and checks the cell below only from row 11 on.
		row = 0;
		column = 3;
		state = STATE_FALLING;
		facing = FACE_DOWN;
		stage = aStage;
		listener = aListener;

		try {
			standDownImage = Image.createImage("/res/1.png");
			standLeftImage = Image.createImage("/res/6.png");
			drillLeftImage = Image.createImage("/res/5.png");
			standUpImage = Image.createImage("/res/7.png");
			drillUpImage = Image.createImage("/res/8.png");
			drillDownImage = Image.createImage("/res/4.png");
			panelImage = Image.createImage("/res/Interface.png");
			digitImage = Image.createImage("/res/number.png");
			timerImage = Image.createImage("/res/oxgenline.png");
		} catch (java.io.IOException ex) {
		}
	}

	/**
	 * Advances every falling block in the window by one step per call. Counters 5 to 10 only count
	 * down; a counter of 4 moves the block one row and keeps it at 4, so it moves again on the
	 * next call until resolveMatches sets it to 0. Resting blocks (0) and counters 1 to 3 are not
	 * touched.
	 */
	public void shiftBlocks() {
		if (row <= 24) {
			// Window for row up to 24: from the bottom row row + 11 up to BOARD_TOP. Going bottom
			// up means a block just moved into y2 + 1 was already passed, so no block moves more
			// than one row per call.
			for (int y2 = row + 12 - 1; y2 >= BOARD_TOP; --y2) {
				for (int x1 = 1; x1 < 7; ++x1) {
					// The delay before moving: a block set to 10 by compactColumns steps 10, 9, 8,
					// 7, 6, 5 and reaches 4 on the sixth call, then moves one row on each call
					// after that.
					if (stage.mapCells[y2][x1][1] <= 10
							&& stage.mapCells[y2][x1][1] > 4) {
						--stage.mapCells[y2][x1][1];
					} else {
						if (stage.mapCells[y2][x1][1] == 4) {
							// A falling capsule that reaches, from directly above, the empty cell the
							// player stands in is destroyed instead of landing. It adds 400 to the
							// timer, capped at 1900: 1200 becomes 1600 and 1700 becomes 1900.
							if (stage.mapCells[y2][x1][0] == TYPE_OXYGEN) {
								if (stage.mapCells[y2 + 1][x1][0] == -1
										&& y2 + 1 == row && x1 == column) {
									stage.mapCells[y2][x1][0] = -1;
									stage.mapCells[y2][x1][1] = 0;
									stage.mapCells[y2][x1][2] = 0;
									if (timeLeft + 100 * 4 < 100 * 19) {
										timeLeft += 100 * 4;
									} else {
										timeLeft = 100 * 19;
									}
								} else {
									// Moving copies type, counter and mark one row down and
									// empties the source cell; the visited flag k 3 stays with the
									// row and is not copied.
									stage.mapCells[y2 + 1][x1][0] = stage.mapCells[y2][x1][0];
									stage.mapCells[y2 + 1][x1][1] = stage.mapCells[y2][x1][1];
									stage.mapCells[y2 + 1][x1][2] = stage.mapCells[y2][x1][2];
									stage.mapCells[y2][x1][0] = -1;
									stage.mapCells[y2][x1][1] = 0;
									stage.mapCells[y2][x1][2] = 0;
								}
							} else {
								stage.mapCells[y2 + 1][x1][0] = stage.mapCells[y2][x1][0];
								stage.mapCells[y2 + 1][x1][1] = stage.mapCells[y2][x1][1];
								stage.mapCells[y2 + 1][x1][2] = stage.mapCells[y2][x1][2];
								stage.mapCells[y2][x1][0] = -1;
								stage.mapCells[y2][x1][1] = 0;
								stage.mapCells[y2][x1][2] = 0;
							}
						}
					}
				}
			}
			// System.gc only asks the runtime to collect; it may do nothing.
			System.gc();
		} else {
			// Window for row 25 to 50: the 24 rows from row + 11 up to row - 12, so the scanned
			// rows follow the player down.
			if (row > 24 && row <= 50) {
				for (int y2 = row + 12 - 1; y2 >= row - 12; --y2) {
					for (int x1 = 1; x1 < 7; ++x1) {
						if (stage.mapCells[y2][x1][1] <= 10
								&& stage.mapCells[y2][x1][1] > 4) {
							--stage.mapCells[y2][x1][1];
						} else {
							if (stage.mapCells[y2][x1][1] == 4) {
								if (stage.mapCells[y2][x1][0] == TYPE_OXYGEN) {
									if (stage.mapCells[y2 + 1][x1][0] == -1
											&& y2 + 1 == row && x1 == column) {
										stage.mapCells[y2][x1][0] = -1;
										stage.mapCells[y2][x1][1] = 0;
										stage.mapCells[y2][x1][2] = 0;
										if (timeLeft + 100 * 4 < 100 * 19) {
											timeLeft += 100 * 4;
										} else {
											timeLeft = 100 * 19;
										}
									} else {
										stage.mapCells[y2 + 1][x1][0] = stage.mapCells[y2][x1][0];
										stage.mapCells[y2 + 1][x1][1] = stage.mapCells[y2][x1][1];
										stage.mapCells[y2 + 1][x1][2] = stage.mapCells[y2][x1][2];
										stage.mapCells[y2][x1][0] = -1;
										stage.mapCells[y2][x1][1] = 0;
										stage.mapCells[y2][x1][2] = 0;
									}
								} else {
									stage.mapCells[y2 + 1][x1][0] = stage.mapCells[y2][x1][0];
									stage.mapCells[y2 + 1][x1][1] = stage.mapCells[y2][x1][1];
									stage.mapCells[y2 + 1][x1][2] = stage.mapCells[y2][x1][2];
									stage.mapCells[y2][x1][0] = -1;
									stage.mapCells[y2][x1][1] = 0;
									stage.mapCells[y2][x1][2] = 0;
								}
							}
						}
					}
				}
				System.gc();
			} else {
				// Window past row 50: from row 61, the last row any pass scans, up to row - 12.
				for (int y2 = 61; y2 >= row - 12; --y2) {
					for (int x1 = 1; x1 < 7; ++x1) {
						if (stage.mapCells[y2][x1][1] <= 10
								&& stage.mapCells[y2][x1][1] > 4) {
							--stage.mapCells[y2][x1][1];
						} else {
							// Unlike the other two windows, this one also requires a block in the
							// cell before treating a counter of 4 as a move.
							if (stage.mapCells[y2][x1][1] == 4
									&& stage.mapCells[y2][x1][0] != -1) {
								if (stage.mapCells[y2][x1][0] == TYPE_OXYGEN) {
									if (stage.mapCells[y2 + 1][x1][0] == -1
											&& y2 + 1 == row && x1 == column) {
										stage.mapCells[y2][x1][0] = -1;
										stage.mapCells[y2][x1][1] = 0;
										stage.mapCells[y2][x1][2] = 0;
										if (timeLeft + 100 * 4 < 100 * 19) {
											timeLeft += 100 * 4;
										} else {
											timeLeft = 100 * 19;
										}
									} else {
										stage.mapCells[y2 + 1][x1][0] = stage.mapCells[y2][x1][0];
										stage.mapCells[y2 + 1][x1][1] = stage.mapCells[y2][x1][1];
										stage.mapCells[y2 + 1][x1][2] = stage.mapCells[y2][x1][2];
										stage.mapCells[y2][x1][0] = -1;
										stage.mapCells[y2][x1][1] = 0;
										stage.mapCells[y2][x1][2] = 0;
									}
								} else {
									stage.mapCells[y2 + 1][x1][0] = stage.mapCells[y2][x1][0];
									stage.mapCells[y2 + 1][x1][1] = stage.mapCells[y2][x1][1];
									stage.mapCells[y2 + 1][x1][2] = stage.mapCells[y2][x1][2];
									stage.mapCells[y2][x1][0] = -1;
									stage.mapCells[y2][x1][1] = 0;
									stage.mapCells[y2][x1][2] = 0;
								}
							}
						}
					}
				}
				System.gc();
			}
		}
	}

	/**
	 * Checks whether the player is crushed or out of time. If so, it sets STATE_LIFE_LOST, takes a
	 * life and clears the blocks above the player. A block of any type but TYPE_OXYGEN in the
	 * player's cell counts as crushing; an empty cell or a capsule does not.
	 */
	public void settleCell() {
		if (stage.mapCells[row][column][0] != -1
				&& stage.mapCells[row][column][0] != TYPE_OXYGEN) {
			previousState = state;
			state = STATE_LIFE_LOST;
			// A lost life restores the timer to 1900 only while a life is left afterwards; at
			// lives 1 the count drops to 0 and timeLeft keeps its value.
			if (lives > 1) {
				lives--;
				timeLeft = 100 * 19;
			} else {
				lives = 0;
			}
		}
		// Because a lost life with lives above 1 restores timeLeft, this check can fire in the
		// same call only when lives was 1, so each call takes at most one life. Example: at lives
		// 3, crushed with timeLeft -50, lives becomes 2 and timeLeft 1900, and this check then
		// does nothing.
		if (timeLeft < 0) {
			previousState = state;
			state = STATE_LIFE_LOST;
			if (lives > 1) {
				lives--;
				timeLeft = 100 * 19;
			} else {
				lives = 0;
			}
		}
		// Clears every row from 12 down to the player's row in the player's column and its
		// neighbours. That is three columns wide, or two at the edge columns 1 and 6, and all four
		// entries of each cell are reset. This runs on every call while state stays
		// STATE_LIFE_LOST, not only on the call that set it.
		if (state == STATE_LIFE_LOST) {
			// Columns 2 to 5 clear both neighbours. Example: the player at row 20, column 4 clears
			// rows 12 to 20 in columns 3, 4 and 5.
			if (column > 1 && column < 6) {
				for (int y2 = BOARD_TOP; y2 < row + 1; ++y2) {
					for (int x1 = column - 1; x1 <= column + 1; ++x1) {
						stage.mapCells[y2][x1][0] = -1;
						stage.mapCells[y2][x1][1] = 0;
						stage.mapCells[y2][x1][2] = 0;
						stage.mapCells[y2][x1][3] = 0;
					}
				}
			} else if (column == 1) {
				for (int y2 = BOARD_TOP; y2 <= row; ++y2) {
					for (int x1 = column; x1 <= column + 1; ++x1) {
						stage.mapCells[y2][x1][0] = -1;
						stage.mapCells[y2][x1][1] = 0;
						stage.mapCells[y2][x1][2] = 0;
						stage.mapCells[y2][x1][3] = 0;
					}
				}
			} else if (column == 6) {
				for (int y2 = BOARD_TOP; y2 <= row; ++y2) {
					for (int x1 = column - 1; x1 <= column; ++x1) {
						stage.mapCells[y2][x1][0] = -1;
						stage.mapCells[y2][x1][1] = 0;
						stage.mapCells[y2][x1][2] = 0;
						stage.mapCells[y2][x1][3] = 0;
					}
				}
			}
		}
	}

	/**
	 * Moves the player down and decides whether it lands. Above row 61 the player falls into an
	 * empty cell below or breaks a capsule below; any other block lands it.
	 */
	public void advanceRow() {
		// The first two checks chain: from row 7 one call gives row 9 with a single scroll. Any
		// row still below 11 after them goes to the else branch and ends LANDED facing
		// down.
		if (row < 8) {
			state = STATE_FALLING;
			++row;
			stage.scroll(1);
		}
		// Rows 8 to 10 step down without calling scroll. One call moves the player at most two
		// rows: from row 10 this gives 11, and if row 12 is empty the fall step below gives 12.
		if (row >= 8 && row < 11) {
			++row;
			state = STATE_FALLING;
		}
		// From row 11 on, state becomes FALLING only when the cell below is empty or a capsule. When
		// that cell holds another block, state keeps its earlier value, and if that value was
		// FALLING the fall step below lands the player.
		if (row < 61 && row >= 11) {
			if (stage.mapCells[row + 1][column][0] != -1) {
				if (stage.mapCells[row + 1][column][0] == TYPE_OXYGEN) {
					state = STATE_FALLING;
				}
			} else {
				state = STATE_FALLING;
			}
		} else {
			// From row 61 on there is no row below to check, so the player lands facing down
			// without moving, and the fall step is skipped.
			state = STATE_LANDED;
			facing = FACE_DOWN;
		}
		if (state == STATE_FALLING) {
			if (row < 61) {
				// An empty cell below moves the player one row and scrolls the stage one row; a
				// resting block, a falling block or a boulder all count as not empty here.
				if (stage.mapCells[row + 1][column][0] == -1) {
					++row;
					stage.scroll(1);
				} else if (stage.mapCells[row + 1][column][0] == TYPE_OXYGEN) {
					// Breaking the capsule below clears only its type; its counter and mark stay in
					// the cell. The timer gains 400, capped at 1900, as in shiftBlocks.
					stage.mapCells[row + 1][column][0] = -1;
					++row;
					listener.playSound(2);
					if (timeLeft + 100 * 4 < 100 * 19) {
						timeLeft += 100 * 4;
					} else {
						timeLeft = 100 * 19;
					}
					stage.scroll(1);
				} else {
					state = STATE_LANDED;
					facing = defaultFacing;
				}
			} else {
				state = STATE_LANDED;
			}
		}
	}

	// Collects the cells of the given type connected to (row, column);
	// cells of TYPE_BOULDER are hit instead and collected on the fourth hit.
	public Vector findConnected(int row, int column, int type) {
		// The window checks use this.row, the player's row, while the parameters row and column
		// name the cell being visited; the bounds match the windows of shiftBlocks.
		if (this.row <= 24) {
			if (type < 4 && type >= 0) {
				// The start cell is taken without checking its own type or visited flag, so the
				// caller picks both; each neighbour must have the same type and k 3 still 0.
				// Setting k 3 before recursing stops the fill from visiting a cell twice;
				// scoreGroup and the end of resolveMatches set it back to 0. Example: a type 2
				// start with two type 2 cells to its right yields three Cells, in visit order.
				stage.mapCells[row][column][3] = 1;
				Cell currCell = new Cell(row, column);
				cells.addElement(currCell);
				if (column - 1 > 0 && stage.mapCells[row][column - 1][0] == type
						&& stage.mapCells[row][column - 1][3] == 0) {
					findConnected(row, column - 1, type);
				}
				if (row - 1 >= BOARD_TOP
						&& stage.mapCells[row - 1][column][0] == type
						&& stage.mapCells[row - 1][column][3] == 0) {
					findConnected(row - 1, column, type);
				}
				if (row + 1 < this.row + 12
						&& stage.mapCells[row + 1][column][0] == type
						&& stage.mapCells[row + 1][column][3] == 0) {
					findConnected(row + 1, column, type);
				}
				if (column + 1 < 7
						&& stage.mapCells[row][column + 1][0] == type
						&& stage.mapCells[row][column + 1][3] == 0) {
					findConnected(row, column + 1, type);
				}
			} else if (type == TYPE_BOULDER) {
				// Each hit on a TYPE_BOULDER cell counts up k 2. Only the hit that makes it exactly
				// 4 collects the cell and takes 400 off the timer, so a fifth hit collects
				// nothing. Types outside 0 to 4, such as TYPE_OXYGEN, add nothing.
				++stage.mapCells[row][column][2];
				if (stage.mapCells[row][column][2] == 4) {
					Cell currCell = new Cell(row, column);
					cells.addElement(currCell);
					// Example: at timeLeft 300 the fourth hit leaves -100, and the next settleCell
					// call takes a life.
					timeLeft -= 100 * 4;
				}
			}
			// Returns the cells field itself, holding every cell gathered since scoreGroup last
			// emptied it.
			return cells;
		} else if (this.row > 24 && this.row <= 50) {
			if (type < 4 && type >= 0) {
				stage.mapCells[row][column][3] = 1;
				Cell currCell = new Cell(row, column);
				cells.addElement(currCell);
				if (column - 1 >= 1
						&& stage.mapCells[row][column - 1][0] == type
						&& stage.mapCells[row][column - 1][3] == 0) {
					findConnected(row, column - 1, type);
				}
				if (row - 1 >= this.row - 12
						&& stage.mapCells[row - 1][column][0] == type
						&& stage.mapCells[row - 1][column][3] == 0) {
					findConnected(row - 1, column, type);
				}
				if (row + 1 < this.row + 12
						&& stage.mapCells[row + 1][column][0] == type
						&& stage.mapCells[row + 1][column][3] == 0) {
					findConnected(row + 1, column, type);
				}
				if (column + 1 < 7
						&& stage.mapCells[row][column + 1][0] == type
						&& stage.mapCells[row][column + 1][3] == 0) {
					findConnected(row, column + 1, type);
				}
			} else if (type == TYPE_BOULDER) {
				++stage.mapCells[row][column][2];
				if (stage.mapCells[row][column][2] == 4) {
					Cell currCell = new Cell(row, column);
					cells.addElement(currCell);
					timeLeft -= 100 * 4;
				}
			}
			return cells;
		} else {

			if (type < 4 && type >= 0) {
				stage.mapCells[row][column][3] = 1;
				Cell currCell = new Cell(row, column);
				cells.addElement(currCell);
				if (column - 1 > 0 && stage.mapCells[row][column - 1][0] == type
						&& stage.mapCells[row][column - 1][3] == 0) {
					findConnected(row, column - 1, type);
				}
				if (row - 1 >= this.row - 12
						&& stage.mapCells[row - 1][column][0] == type
						&& stage.mapCells[row - 1][column][3] == 0) {
					findConnected(row - 1, column, type);
				}
				// Rows run to 61 here, the bottom of the third window.
				if (row + 1 < 62
						&& stage.mapCells[row + 1][column][0] == type
						&& stage.mapCells[row + 1][column][3] == 0) {
					findConnected(row + 1, column, type);
				}
				if (column + 1 < 7
						&& stage.mapCells[row][column + 1][0] == type
						&& stage.mapCells[row][column + 1][3] == 0) {
					findConnected(row, column + 1, type);
				}
			} else if (type == TYPE_BOULDER) {
				++stage.mapCells[row][column][2];
				if (stage.mapCells[row][column][2] == 4) {
					Cell currCell = new Cell(row, column);
					cells.addElement(currCell);
					timeLeft -= 100 * 4;
				}
			}
			return cells;

		}
		
	}

	/**
	 * Draws the player sprite at 16 pixels per cell, so column 3, row 12 draws at (48, 192). The
	 * image depends on state and, once landed, on facing.
	 */
	public void paint(Graphics g) {
		// Every draw goes through DirectGraphics, which supplies the FLIP_HORIZONTAL transform
		// used for facing right.
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		switch (state) {
		case STATE_IDLE:
			// Idle and falling both draw the standing-down image at column * 16, row * 16, the
			// same cell-to-pixel rule the other states use.
			dg.drawImage(standDownImage, column * 16, row
					* 16, Graphics.TOP | Graphics.LEFT, 0);
			break;
		case STATE_FALLING:
			dg.drawImage(standDownImage, column * 16, row
					* 16, Graphics.TOP | Graphics.LEFT, 0);
			break;
		case STATE_LIFE_LOST:
			// The image for STATE_LIFE_LOST is loaded on every paint and dropped right after; if the
			// load fails, nothing is drawn.
			try {
				Image lifeLostImage = Image.createImage("/res/3.png");
				dg.drawImage(lifeLostImage, column * 16, row
						* 16, Graphics.TOP | Graphics.LEFT, 0);
				lifeLostImage = null;
				System.gc();
			} catch (IOException ex) {
			}
			break;
		case STATE_LANDED:
			switch (facing) {
			case FACE_UP:
				dg.drawImage(standUpImage, column * 16, row
						* 16, Graphics.TOP | Graphics.LEFT, 0);
				break;
			case FACE_DOWN:
				dg.drawImage(standDownImage, column * 16, row
						* 16, Graphics.TOP | Graphics.LEFT, 0);
					break;
			case FACE_LEFT:
				dg.drawImage(standLeftImage, column * 16, row
						* 16, Graphics.TOP | Graphics.LEFT, 0);
					break;
			case FACE_RIGHT:
				// Facing right reuses the left-facing image, mirrored, at the same x.
				dg.drawImage(standLeftImage, column * 16 , row
						* 16, Graphics.TOP | Graphics.LEFT,
						DirectGraphics.FLIP_HORIZONTAL);
						break;
			}
			break;
		// STATE_DRILLING is drawn for one frame with the drilling images, after which state falls
		// back to STATE_LANDED.
		case STATE_DRILLING:
			switch (facing) {
			case FACE_UP:
				dg
						.drawImage(drillUpImage, column * 16, row
								* 16, Graphics.TOP
								| Graphics.LEFT, 0);
				break;
			case FACE_DOWN:
				dg.drawImage(drillDownImage, column * 16, row
						* 16, Graphics.TOP | Graphics.LEFT, 0);
					break;
			case FACE_LEFT:
				dg.drawImage(drillLeftImage, column * 16, row
						* 16, Graphics.TOP | Graphics.LEFT, 0);
					break;
			case FACE_RIGHT:
				// Drilling to the right shifts the mirrored image 8 pixels left, so column 3 draws
				// at x 40 instead of 48.
				dg.drawImage(drillLeftImage, column * 16 - 8, row
						* 16, Graphics.TOP | Graphics.LEFT,
						DirectGraphics.FLIP_HORIZONTAL);
						break;
			}
			state = STATE_LANDED;
			break;
		}
	}

	/**
	 * Draws lives and score from one strip of digit glyphs: each digit sets a 6 by 9 clip and
	 * shifts the strip 6 pixels left per unit of the digit's value, so only that glyph lands
	 * inside the clip.
	 */
	private void drawLives(Graphics g) {
		g.setClip(27, stage.scrollRow * 16 + 5, 6, 9);
		// Example: with lives 3 the strip is placed at x 9, so the clip from x 27 to 32 shows
		// strip columns 18 to 23.
		g.drawImage(digitImage, 27 - 6 * lives, stage.scrollRow * 16 + 5,
				Graphics.TOP | Graphics.LEFT);
		// Each clip is reset to the 128 by 128 area right after drawing, so later draws are no
		// longer limited to the glyph box.
		g.setClip(0, 0, 128, 128);

		char[] digits = String.valueOf(score).toCharArray();
		int l = digits.length;

		for (int i = 0; i < l; ++i) {
			g.setClip(64 + 6 * i, stage.scrollRow * 16 + 3, 6, 9);
			// Example: for score 250 the digit 5 at i = 1 uses clip x 70 and strip x 64 - 30 + 6 =
			// 40, showing strip columns 30 to 35.
			g.drawImage(digitImage, 64 - 6 * (digits[i] - '0') + 6 * i,
					stage.scrollRow * 16 + 3, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 128, 128);
		}
	}

	/**
	 * Draws the panel, then the timer bar inside it, then lives and score through drawLives; all
	 * three use y offsets from stage.scrollRow * 16.
	 */
	public void drawTimer(Graphics g) {
		g.drawImage(panelImage, 0, stage.scrollRow * 16, Graphics.TOP
				| Graphics.LEFT);
		// The bar is clipped to timeLeft / 100 pixels: 1900 shows 19 and 1250 shows 12 after
		// integer division. drawLives replaces this clip before it draws.
		g.setClip(40, stage.scrollRow * 16 + 5, timeLeft / 100, 5);
		g.drawImage(timerImage, 40, stage.scrollRow * 16 + 5, Graphics.TOP
				| Graphics.LEFT);
		drawLives(g);
	}

	/**
	 * Scores and marks the cells gathered by findConnected, then empties cells so the next search
	 * starts from nothing.
	 */
	public void scoreGroup() {
		if (cells != null) {
			int size = cells.size();
			if (size == 1) {
				score += 100;
			} else {
				// A group of n cells, n above 1, adds 100n + 10n²: three cells give 390 and four
				// give 560. An empty vector also lands here and adds 0.
				score += (100 * size) + (100 * size * size * 10) / 100;
			}
			if (size > 0) {
				Cell currCell = null;
				for (int i = 0; i < size; i++) {
					currCell = (Cell) cells.elementAt(i);
					// A collected cell below the player in the same column sets FALLING so the
					// player can fall into the gap.
					if (currCell.row > row && currCell.col == column) {
						state = STATE_FALLING;
					}
					// Mark k 2 = 4 for TYPE_BOULDER and k 2 = 1 for other types are the two values
					// clearMarked removes. The fall counter and visited flag are reset here too.
					if (stage.mapCells[currCell.row][currCell.col][0] == TYPE_BOULDER) {
						stage.mapCells[currCell.row][currCell.col][1] = 0;
						stage.mapCells[currCell.row][currCell.col][2] = 4;
						stage.mapCells[currCell.row][currCell.col][3] = 0;
					} else {
						stage.mapCells[currCell.row][currCell.col][1] = 0;
						stage.mapCells[currCell.row][currCell.col][2] = 1;
						stage.mapCells[currCell.row][currCell.col][3] = 0;
					}
				}
			}			
			// Without this the next findConnected would append to this group and score it again.
			cells.removeAllElements();
		}
		System.gc();
	}

	/**
	 * Empties every marked cell in the window: non-boulders with k 2 == 1 and boulders with k 2 ==
	 * 4. With pendingCount starting at 0, the first call only raises it to 1, and each later call
	 * clears.
	 */
	public void clearMarked() {
		while (pendingCount > 0) {
			if (row <= 24) {
				for (int y2 = BOARD_TOP; y2 < row + 12; ++y2) {
					for (int x1 = 1; x1 < 7; ++x1) {
						if ((stage.mapCells[y2][x1][2] == 1 && stage.mapCells[y2][x1][0] != TYPE_BOULDER)
								|| (stage.mapCells[y2][x1][0] == TYPE_BOULDER && stage.mapCells[y2][x1][2] == 4)) {
							// Only type and mark are reset; the fall counter and visited flag keep
							// their values, and compactColumns then sets blocks above the new gap
							// falling. One sound plays per emptied cell, so a four-cell group
							// plays four.
							stage.mapCells[y2][x1][0] = -1;
							stage.mapCells[y2][x1][2] = 0;
							listener
									.playSound(0);

						}
					}
				}
			} else if (row > 24 && row <= 50) {
				// Window for row 25 to 50: row - 12 up to row + 11.
				for (int y2 = row - 12; y2 < row + 12; ++y2) {
					for (int x1 = 1; x1 < 7; ++x1) {
						if ((stage.mapCells[y2][x1][2] == 1 && stage.mapCells[y2][x1][0] != TYPE_BOULDER)
								|| (stage.mapCells[y2][x1][0] == TYPE_BOULDER && stage.mapCells[y2][x1][2] == 4)) {
							stage.mapCells[y2][x1][0] = -1;
							stage.mapCells[y2][x1][2] = 0;
							listener
									.playSound(0);
						}
					}
				}
			} else {
				for (int y2 = row - 12; y2 < 62; ++y2) {
					for (int x1 = 1; x1 < 7; ++x1) {
						if ((stage.mapCells[y2][x1][2] == 1 && stage.mapCells[y2][x1][0] != TYPE_BOULDER)
								|| (stage.mapCells[y2][x1][0] == TYPE_BOULDER && stage.mapCells[y2][x1][2] == 4)) {
							stage.mapCells[y2][x1][0] = -1;
							stage.mapCells[y2][x1][2] = 0;
							listener
									.playSound(0);
						}
					}
				}
			}
			// Setting 0 ends the while after one pass; the increment below leaves pendingCount at
			// 1.
			pendingCount = 0;
		}
		++pendingCount;
	}

	/**
	 * For each column 1 to 6, gives every resting block (counter 0) above an empty cell in the
	 * window the counter 10, which starts the shiftBlocks countdown; blocks already counting or
	 * moving keep their counters. Example: with row 14 holding a resting block and row 16 empty,
	 * row 14 becomes 10.
	 */
	public void compactColumns() {
		for (int x = 1; x < 7; x++) {

			int emptyCell = -1, fillCell = 12;
			if (row <= 24) {
				// Here each empty cell met marks the rows from 12 down to it, and both markers are
				// reset every row; the result is the same as marking down to the lowest empty
				// cell.
				for (int y = 12; y < row + 12; y++) {
					if (stage.mapCells[y][x][0] == -1 && y > emptyCell) {
						emptyCell = y;
					}
					for (int g = fillCell; g < emptyCell; g++) {
						if (stage.mapCells[g][x][0] != -1
								&& stage.mapCells[g][x][1] == 0) {
							stage.mapCells[g][x][1] = 10;
						}
					}
					emptyCell = -1;
					fillCell = 12;
				}
			} else {
				if (row > 24 && row <= 50) {
					// Finds the lowest empty cell in the window first, then marks the blocks above
					// it once.
					for (int y = row - 12; y < row + 12; y++) {
						if (stage.mapCells[y][x][0] == -1 && y > emptyCell) {
							emptyCell = y;
						}
					}
					for (int g = row - 12; g < emptyCell; g++) {
						if (stage.mapCells[g][x][0] != -1
								&& stage.mapCells[g][x][1] == 0) {
							stage.mapCells[g][x][1] = 10;
						}
					}

					// Rows that scrolled out of view are wiped.
					for (int ey = scrollStart; ey < row - 12; ++ey) {
						for (int ex = 1; ex < 7; ++ex) {
							stage.mapCells[ey][ex][0] = -1;
							stage.mapCells[ey][ex][1] = 0;
							stage.mapCells[ey][ex][2] = 0;
							stage.mapCells[ey][ex][3] = 0;
						}
					}

					// The wipe does work only for the first column of each call: after it
					// scrollStart equals row - 12 and later columns find an empty range. Example:
					// at row 30 with scrollStart 12, rows 12 to 17 are wiped and scrollStart
					// becomes 18.
					scrollStart = row - 12;

					emptyCell = -1;
					fillCell = 12;

				} else if (row > 50) {
					// Past row 50 the window runs to row 61, and marking and wiping sit inside the
					// row loop; after the first pass the wipe range is empty and the repeated
					// marking changes nothing more.
					for (int y = row - 12; y < 62; ++y) {
						if (stage.mapCells[y][x][0] == -1 && y > emptyCell) {
							emptyCell = y;
						}
						for (int g = row - 12; g < emptyCell; ++g) {
							if (stage.mapCells[g][x][0] != -1
									&& stage.mapCells[g][x][1] == 0) {
								stage.mapCells[g][x][1] = 10;
							}
						}

						for (int ey = scrollStart; ey < row - 12; ++ey) {
							for (int ex = 1; ex < 7; ++ex) {
								stage.mapCells[ey][ex][0] = -1;
								stage.mapCells[ey][ex][1] = 0;
								stage.mapCells[ey][ex][2] = 0;
								stage.mapCells[ey][ex][3] = 0;
							}
						}

						scrollStart = row - 12;

						emptyCell = -1;
						fillCell = 12;

					}
				}

			}
		}

	}

	/**
	 * Flood-fills cells of the same type, 0 to 4, into the shared group vector, using k 3 as the
	 * visited flag. Unlike findConnected, TYPE_BOULDER cells join groups like any other type and
	 * keep no hit count. The caller must clear group after use, as resolveMatches does after each
	 * search.
	 */
	private Vector findGroup(int row, int column, int type) {
		if (this.row <= 24) {
			// Unlike findConnected, the start cell is skipped when already visited or when type is
			// outside 0 to 4, so a TYPE_OXYGEN start leaves group as it was.
			if (stage.mapCells[row][column][3] == 0 && type <= 4
					&& type >= 0) {
				stage.mapCells[row][column][3] = 1;
				Cell currCell = new Cell(row, column);
				group.addElement(currCell);
				if (column - 1 > 0 && stage.mapCells[row][column - 1][0] == type
						&& stage.mapCells[row][column - 1][3] == 0) {
					findGroup(row, column - 1, type);
				}
				if (row - 1 >= BOARD_TOP
						&& stage.mapCells[row - 1][column][0] == type
						&& stage.mapCells[row - 1][column][3] == 0) {
					findGroup(row - 1, column, type);
				}
				if (row + 1 < this.row + 12
						&& stage.mapCells[row + 1][column][0] == type
						&& stage.mapCells[row + 1][column][3] == 0) {
					findGroup(row + 1, column, type);
				}
				if (column + 1 < 7
						&& stage.mapCells[row][column + 1][0] == type
						&& stage.mapCells[row][column + 1][3] == 0) {
					findGroup(row, column + 1, type);
				}
			}
			return group;
		} else {
			if (this.row > 24 && this.row <= 50) {
				if (stage.mapCells[row][column][3] == 0
						&& type <= 4 && type >= 0) {
					stage.mapCells[row][column][3] = 1;
					Cell currCell = new Cell(row, column);
					group.addElement(currCell);
					if (column - 1 > 0
							&& stage.mapCells[row][column - 1][0] == type
							&& stage.mapCells[row][column - 1][3] == 0) {
						findGroup(row, column - 1, type);
					}
					if (row - 1 >= this.row - 12
							&& stage.mapCells[row - 1][column][0] == type
							&& stage.mapCells[row - 1][column][3] == 0) {
						findGroup(row - 1, column, type);
					}
					if (row + 1 < this.row + 12
							&& stage.mapCells[row + 1][column][0] == type
							&& stage.mapCells[row + 1][column][3] == 0) {
						findGroup(row + 1, column, type);
					}
					if (column + 1 < 7
							&& stage.mapCells[row][column + 1][0] == type
							&& stage.mapCells[row][column + 1][3] == 0) {
						findGroup(row, column + 1, type);
					}
				}
				return group;

			} else {

				if (stage.mapCells[row][column][3] == 0
						&& type <= 4 && type >= 0) {
					stage.mapCells[row][column][3] = 1;
					Cell currCell = new Cell(row, column);
					group.addElement(currCell);
					if (column - 1 >= 1
							&& stage.mapCells[row][column - 1][0] == type
							&& stage.mapCells[row][column - 1][3] == 0) {
						findGroup(row, column - 1, type);
					}
					if (row - 1 >= this.row - 12
							&& stage.mapCells[row - 1][column][0] == type
							&& stage.mapCells[row - 1][column][3] == 0) {
						findGroup(row - 1, column, type);
					}
					// Rows run to 61 here, the bottom of the third window.
					if (row + 1 < 62
							&& stage.mapCells[row + 1][column][0] == type
							&& stage.mapCells[row + 1][column][3] == 0) {
						findGroup(row + 1, column, type);
					}
					if (column + 1 < 7
							&& stage.mapCells[row][column + 1][0] == type
							&& stage.mapCells[row][column + 1][3] == 0) {
						findGroup(row, column + 1, type);
					}
				}
				return group;
			}
		}
	}

	// Falling groups smaller than four keep falling together until they
	// land; groups of four or more are marked for removal and scored.
	public void resolveMatches() {
		// Scans the window from its bottom row up, so lower groups are settled before those above
		// them; each unvisited block at counter 10 or 4 starts one findGroup, and the visited
		// flags then keep its members from starting another search in the same pass.
		if (row <= 24) {
			for (int y1 = row + 12 - 1; y1 >= BOARD_TOP; --y1) {
				for (int x1 = 1; x1 < 7; ++x1) {
					boolean allMatch = true;
					// A falling capsule stops on the window's bottom row or on a resting block. It
					// keeps falling over an empty cell or over a block that is still falling.
					if (stage.mapCells[y1][x1][1] == 10
							&& stage.mapCells[y1][x1][0] == TYPE_OXYGEN) {
						if (y1 == row + 12 - 1) {
							stage.mapCells[y1][x1][1] = 0;
						} else if (stage.mapCells[y1 + 1][x1][0] == -1) {
							stage.mapCells[y1][x1][1] = 10;
						} else if (stage.mapCells[y1 + 1][x1][0] != -1
								&& stage.mapCells[y1 + 1][x1][1] > 0) {
							stage.mapCells[y1][x1][1] = 10;
						} else if (stage.mapCells[y1 + 1][x1][0] != -1
								&& stage.mapCells[y1 + 1][x1][1] == 0) {
							stage.mapCells[y1][x1][1] = 0;
						}
					}
					// A capsule moving one row per step copies the counter of the block it sits on,
					// so it stops when that block stops.
					if (stage.mapCells[y1][x1][1] == 4
							&& stage.mapCells[y1][x1][0] == TYPE_OXYGEN) {
						if (y1 == row + 12 - 1) {
							stage.mapCells[y1][x1][1] = 0;
						} else if (stage.mapCells[y1 + 1][x1][0] == -1) {
							stage.mapCells[y1][x1][1] = 4;
						} else if (stage.mapCells[y1 + 1][x1][0] != -1) {
							stage.mapCells[y1][x1][1] = stage.mapCells[y1 + 1][x1][1];
						}
					}
					// Groups started from a counter-10 cell. Only types 0 to 4 qualify, so
					// capsules never join a group.
					if (stage.mapCells[y1][x1][1] == 10
							&& stage.mapCells[y1][x1][0] >= 0
							&& stage.mapCells[y1][x1][0] <= 4
							&& stage.mapCells[y1][x1][3] == 0) {
						findGroup(y1, x1, stage.mapCells[y1][x1][0]);
						if (group != null) {
							int size = group.size();
							Cell currCell = null;
							// A small group keeps counter 10 only if no member is resting, none is
							// on the window's bottom row and none sits on a resting block;
							// otherwise the whole group is set to 0 and stops together. Example:
							// three cells side by side, one of them over a resting block, all
							// become 0.
							if (size < 4 && size > 0) {
								for (int c = 0; c < size; c++) {
									currCell = (Cell) group.elementAt(c);
									if (currCell.row == row + 12
											- 1) {
										allMatch = false;
										break;
									}
									if (stage.mapCells[currCell.row][currCell.col][1] == 0
											|| stage.mapCells[currCell.row + 1][currCell.col][1] == 0
											&& stage.mapCells[currCell.row + 1][currCell.col][0] != -1) {
										allMatch = false;
										break;
									}
								}
								if (!allMatch) {
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										stage.mapCells[currCell.row][currCell.col][1] = 0;
									}
								}
								if (allMatch) {
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										stage.mapCells[currCell.row][currCell.col][1] = 10;
									}
								}
								currCell = null;

							} else {
								// For four or more, any member already moving at counter 4 makes
								// the group removable at once: every member is set to 0 and
								// marked, boulders with 4 and others with 1. The break means the
								// group is scored only once.
								boolean memberMoving = false;
								for (int c = 0; c < size; c++) {
									currCell = (Cell) group.elementAt(c);
									if (stage.mapCells[currCell.row][currCell.col][1] == 4) {
										memberMoving = true;
										for (int k = 0; k < size; k++) {
											currCell = (Cell) group
													.elementAt(k);
											if (stage.mapCells[currCell.row][currCell.col][0] != TYPE_BOULDER) {
												stage.mapCells[currCell.row][currCell.col][1] = 0;
												stage.mapCells[currCell.row][currCell.col][2] = 1;
											} else {
												stage.mapCells[currCell.row][currCell.col][1] = 0;
												stage.mapCells[currCell.row][currCell.col][2] = 4;
											}
										}
										score += (100 * size)
												+ (100 * size * size * 10) / 100;
										break;
									}
								}
								// With no member moving, the group is stopped without score if any
								// member rests, is on the bottom row or sits on a resting block.
								if (!memberMoving) {
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										if (stage.mapCells[currCell.row][currCell.col][1] == 0) {
											allMatch = false;
											for (int k = 0; k < size; k++) {
												currCell = (Cell) group
														.elementAt(k);
												stage.mapCells[currCell.row][currCell.col][1] = 0;
											}
											break;
										}

										if (currCell.row == row + 12 - 1) {
											allMatch = false;
											for (int k = 0; k < size; k++) {
												currCell = (Cell) group
														.elementAt(k);
												stage.mapCells[currCell.row][currCell.col][1] = 0;
											}
											break;
										}
										if (stage.mapCells[currCell.row + 1][currCell.col][1] == 0
												&& stage.mapCells[currCell.row + 1][currCell.col][0] != -1) {
											allMatch = false;
											for (int k = 0; k < size; k++) {
												currCell = (Cell) group
														.elementAt(k);
												stage.mapCells[currCell.row][currCell.col][1] = 0;
											}
											break;
										}

									}
								}
								// Reached when every member is still counting down and unblocked:
								// the group is scored and marked. Four cells give 400 + 160 = 560.
								if (allMatch && !memberMoving) {
									score += (100 * size)
											+ (100 * size * size * 10) / 100;
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										if (stage.mapCells[currCell.row][currCell.col][0] != TYPE_BOULDER) {
											stage.mapCells[currCell.row][currCell.col][1] = 0;
											stage.mapCells[currCell.row][currCell.col][2] = 1;
										} else {
											stage.mapCells[currCell.row][currCell.col][1] = 0;
											stage.mapCells[currCell.row][currCell.col][2] = 4;
										}
									}
								}
								currCell = null;

							}
							group.removeAllElements();
						}
					}
					// Groups found from cells at counter 4 follow these rules. Fewer than four
					// stop together when any member is blocked. Four or more are marked for
					// removal and scored, as in the branch above.
					if (stage.mapCells[y1][x1][1] == 4
							&& stage.mapCells[y1][x1][0] >= 0
							&& stage.mapCells[y1][x1][0] <= 4
							&& stage.mapCells[y1][x1][3] == 0) {
						findGroup(y1, x1, stage.mapCells[y1][x1][0]);
						if (group != null) {
							int size = group.size();
							Cell currCell = null;
							if (size < 4 && size > 0) {
								for (int c = 0; c < size; c++) {
									currCell = (Cell) group.elementAt(c);
									if (stage.mapCells[currCell.row][currCell.col][1] == 0) {
										allMatch = false;
										break;
									}

									if (currCell.row == row + 12 - 1) {
										allMatch = false;
										break;
									}
									if (stage.mapCells[currCell.row + 1][currCell.col][1] == 0
											&& stage.mapCells[currCell.row + 1][currCell.col][0] != -1) {
										allMatch = false;
										break;
									}
								}
								if (!allMatch) {
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										stage.mapCells[currCell.row][currCell.col][1] = 0;
									}
								} else {
									// When the group may keep moving, the first member found still
									// in the 5 to 10 delay passes its counter to every member, so
									// the group starts moving as one when that count reaches 4.
									// Example: counters 4, 4 and 7 all become 7.
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										if (stage.mapCells[currCell.row][currCell.col][1] > 4) {
											byte count = stage.mapCells[currCell.row][currCell.col][1];

											for (int k = 0; k < size; k++) {
												currCell = (Cell) group.elementAt(k);
												stage.mapCells[currCell.row][currCell.col][1] = count;
											}
											break;
										}
									}
								}
							} else if (size >= 4) {
								score += (100 * size)
										+ (100 * size * size * 10) / 100;
								for (int c = 0; c < size; c++) {
									currCell = (Cell) group.elementAt(c);
									if (stage.mapCells[currCell.row][currCell.col][0] != TYPE_BOULDER) {
										stage.mapCells[currCell.row][currCell.col][1] = 0;
										stage.mapCells[currCell.row][currCell.col][2] = 1;
									} else {
										stage.mapCells[currCell.row][currCell.col][1] = 0;
										stage.mapCells[currCell.row][currCell.col][2] = 4;
									}
								}
							}
							currCell = null;
							group.removeAllElements();
						}
					}
				}
			}
			// Clears the visited flag across the whole window so the next pass, and findConnected,
			// start with every cell unvisited.
			for (int x1 = 1; x1 < 7; ++x1) {
				for (int y1 = BOARD_TOP; y1 < row + 12; ++y1) {
					stage.mapCells[y1][x1][3] = 0;
				}
			}
			System.gc();
		} else if (row > 24 && row <= 50) {
			for (int y1 = row + 12 - 1; y1 >= row - 12; --y1) {
				for (int x1 = 1; x1 < 7; ++x1) {
					boolean allMatch = true;
					// In this window a counter-10 capsule keeps falling over an empty cell or a
					// block also at 10; over a block with a counter from 1 to 9 no branch applies
					// and its counter stays 10.
					if (stage.mapCells[y1][x1][1] == 10
							&& stage.mapCells[y1][x1][0] == TYPE_OXYGEN) {
						if (y1 == row + 12 - 1) {
							stage.mapCells[y1][x1][1] = 0;
						} else if (stage.mapCells[y1 + 1][x1][0] == -1) {
							stage.mapCells[y1][x1][1] = 10;
						} else if (stage.mapCells[y1 + 1][x1][0] != -1
								&& stage.mapCells[y1 + 1][x1][1] == 10) {
							stage.mapCells[y1][x1][1] = 10;
						} else if (stage.mapCells[y1 + 1][x1][0] != -1
								&& stage.mapCells[y1 + 1][x1][1] == 0) {
							stage.mapCells[y1][x1][1] = 0;
						}
					}
					if (stage.mapCells[y1][x1][1] == 4
							&& stage.mapCells[y1][x1][0] == TYPE_OXYGEN) {
						if (y1 == row + 12 - 1) {
							stage.mapCells[y1][x1][1] = 0;
						} else if (stage.mapCells[y1 + 1][x1][0] == -1) {
							stage.mapCells[y1][x1][1] = 4;
						} else if (stage.mapCells[y1 + 1][x1][0] != -1) {
							stage.mapCells[y1][x1][1] = stage.mapCells[y1 + 1][x1][1];
						}
					}
					if (stage.mapCells[y1][x1][1] == 10
							&& stage.mapCells[y1][x1][0] >= 0
							&& stage.mapCells[y1][x1][0] <= 4
							&& stage.mapCells[y1][x1][3] == 0) {
						findGroup(y1, x1, stage.mapCells[y1][x1][0]);
						if (group != null) {
							int size = group.size();
							Cell currCell = null;
							if (size < 4 && size > 0) {
								for (int c = 0; c < size; c++) {
									currCell = (Cell) group.elementAt(c);
									if (stage.mapCells[currCell.row][currCell.col][1] == 0) {
										allMatch = false;
										break;
									}

									if (currCell.row == row + 12 - 1) {
										allMatch = false;
										break;
									}
									if (stage.mapCells[currCell.row + 1][currCell.col][1] == 0
											&& stage.mapCells[currCell.row + 1][currCell.col][0] != -1) {
										allMatch = false;
										break;
									}
								}
								if (!allMatch) {
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										stage.mapCells[currCell.row][currCell.col][1] = 0;
									}
								}
								if (allMatch) {
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										stage.mapCells[currCell.row][currCell.col][1] = 10;
									}
								}
								currCell = null;
							} else {
								boolean memberMoving = false;
								for (int c = 0; c < size; c++) {
									currCell = (Cell) group.elementAt(c);
									if (stage.mapCells[currCell.row][currCell.col][1] == 4) {
										memberMoving = true;
										for (int k = 0; k < size; k++) {
											currCell = (Cell) group
													.elementAt(k);
											if (stage.mapCells[currCell.row][currCell.col][0] != TYPE_BOULDER) {
												stage.mapCells[currCell.row][currCell.col][1] = 0;
												stage.mapCells[currCell.row][currCell.col][2] = 1;
											} else {
												stage.mapCells[currCell.row][currCell.col][1] = 0;
												stage.mapCells[currCell.row][currCell.col][2] = 4;
											}
										}
										score += (100 * size)
												+ (100 * size * size * 10) / 100;
										break;
									}
								}
								if (!memberMoving) {
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										if (stage.mapCells[currCell.row][currCell.col][1] == 0) {
											allMatch = false;
											for (int k = 0; k < size; k++) {
												currCell = (Cell) group
														.elementAt(k);
												stage.mapCells[currCell.row][currCell.col][1] = 0;
											}
											break;
										}
										if (currCell.row == row + 12 - 1) {
											allMatch = false;
											for (int k = 0; k < size; k++) {
												currCell = (Cell) group
														.elementAt(k);
												stage.mapCells[currCell.row][currCell.col][1] = 0;
											}
											break;
										}
										if (stage.mapCells[currCell.row + 1][currCell.col][1] == 0
												&& stage.mapCells[currCell.row + 1][currCell.col][0] != -1) {
											allMatch = false;
											for (int k = 0; k < size; k++) {
												currCell = (Cell) group
														.elementAt(k);
												stage.mapCells[currCell.row][currCell.col][1] = 0;
											}
											break;
										}

									}
								}
								if (allMatch && !memberMoving) {
									score += (100 * size)
											+ (100 * size * size * 10) / 100;
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										if (stage.mapCells[currCell.row][currCell.col][0] != TYPE_BOULDER) {
											stage.mapCells[currCell.row][currCell.col][1] = 0;
											stage.mapCells[currCell.row][currCell.col][2] = 1;
										} else {
											stage.mapCells[currCell.row][currCell.col][1] = 0;
											stage.mapCells[currCell.row][currCell.col][2] = 4;
										}
									}
								}
								currCell = null;

							}
							group.removeAllElements();
						}
					}
					if (stage.mapCells[y1][x1][1] == 4
							&& stage.mapCells[y1][x1][0] >= 0
							&& stage.mapCells[y1][x1][0] <= 4
							&& stage.mapCells[y1][x1][3] == 0) {
						findGroup(y1, x1, stage.mapCells[y1][x1][0]);
						if (group != null) {
							int size = group.size();
							Cell currCell = null;
							if (size < 4 && size > 0) {
								for (int c = 0; c < size; c++) {
									currCell = (Cell) group.elementAt(c);
									if (stage.mapCells[currCell.row][currCell.col][1] == 0) {
										allMatch = false;
										break;
									}
									if (currCell.row == row + 12 - 1) {
										allMatch = false;
										break;
									}
									if (stage.mapCells[currCell.row + 1][currCell.col][1] == 0
											&& stage.mapCells[currCell.row + 1][currCell.col][0] != -1) {
										allMatch = false;
										break;
									}
								}
								if (!allMatch) {
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										stage.mapCells[currCell.row][currCell.col][1] = 0;
									}
								} else {
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										if (stage.mapCells[currCell.row][currCell.col][1] > 4) {
											byte count = stage.mapCells[currCell.row][currCell.col][1];

											for (int k = 0; k < size; k++) {
												currCell = (Cell) group.elementAt(k);
												stage.mapCells[currCell.row][currCell.col][1] = count;
											}
											break;
										}
									}
								}
							} else if (size >= 4) {
								score += (100 * size)
										+ (100 * size * size * 10) / 100;
								for (int c = 0; c < size; c++) {
									currCell = (Cell) group.elementAt(c);
									if (stage.mapCells[currCell.row][currCell.col][0] != TYPE_BOULDER) {
										stage.mapCells[currCell.row][currCell.col][1] = 0;
										stage.mapCells[currCell.row][currCell.col][2] = 1;
									} else {
										stage.mapCells[currCell.row][currCell.col][1] = 0;
										stage.mapCells[currCell.row][currCell.col][2] = 4;
									}
								}
							}
							currCell = null;
							group.removeAllElements();
						}
					}
				}
			}
			// Clears the visited flag for rows row - 12 to row + 11.
			for (int x1 = 1; x1 < 7; ++x1) {
				for (int y1 = row - 12; y1 < row + 12; ++y1) {
					stage.mapCells[y1][x1][3] = 0;
				}
			}
			System.gc();
		}

		else {
			// Third window: the bottom row is fixed at 61 instead of row + 11, so the checks below
			// compare against 61.
			for (int y1 = 61; y1 >= row - 12; --y1) {
				for (int x1 = 1; x1 < 7; ++x1) {
					boolean allMatch = true;
					if (stage.mapCells[y1][x1][1] == 10
							&& stage.mapCells[y1][x1][0] == TYPE_OXYGEN) {
						if (y1 == 61) {
							stage.mapCells[y1][x1][1] = 0;
						} else if (stage.mapCells[y1 + 1][x1][0] == -1) {
							stage.mapCells[y1][x1][1] = 10;
						} else if (stage.mapCells[y1 + 1][x1][0] != -1
								&& stage.mapCells[y1 + 1][x1][1] == 10) {
							stage.mapCells[y1][x1][1] = 10;
						} else if (stage.mapCells[y1 + 1][x1][0] != -1
								&& stage.mapCells[y1 + 1][x1][1] == 0) {
							stage.mapCells[y1][x1][1] = 0;

						}
					}
					if (stage.mapCells[y1][x1][1] == 4
							&& stage.mapCells[y1][x1][0] == TYPE_OXYGEN) {
						if (y1 == 61) {
							stage.mapCells[y1][x1][1] = 0;
						} else if (stage.mapCells[y1 + 1][x1][0] == -1) {
							stage.mapCells[y1][x1][1] = 4;
						} else if (stage.mapCells[y1 + 1][x1][0] != -1) {
							stage.mapCells[y1][x1][1] = (stage.mapCells[y1 + 1][x1][1]);
						}
					}
					if (stage.mapCells[y1][x1][1] == 10
							&& stage.mapCells[y1][x1][0] >= 0
							&& stage.mapCells[y1][x1][0] <= 4
							&& stage.mapCells[y1][x1][3] == 0) {
						findGroup(y1, x1, stage.mapCells[y1][x1][0]);
						if (group != null) {
							int size = group.size();
							Cell currCell = null;
							if (size < 4 && size > 0) {
								for (int c = 0; c < size; c++) {
									currCell = (Cell) group.elementAt(c);
									if (stage.mapCells[currCell.row][currCell.col][1] == 0) {
										allMatch = false;
										break;
									}
									if (currCell.row == 61) {
										allMatch = false;
										break;
									}
									if (stage.mapCells[currCell.row + 1][currCell.col][1] == 0
											&& stage.mapCells[currCell.row + 1][currCell.col][0] != -1) {
										allMatch = false;
										break;
									}
								}
								if (!allMatch) {
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										stage.mapCells[currCell.row][currCell.col][1] = 0;
									}
								}
								if (allMatch) {
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										stage.mapCells[currCell.row][currCell.col][1] = 10;
									}
								}
								currCell = null;
							} else {
								boolean memberMoving = false;
								for (int c = 0; c < size; c++) {
									currCell = (Cell) group.elementAt(c);
									if (stage.mapCells[currCell.row][currCell.col][1] == 4) {
										memberMoving = true;
										for (int k = 0; k < size; k++) {
											currCell = (Cell) group
													.elementAt(k);
											if (stage.mapCells[currCell.row][currCell.col][0] != TYPE_BOULDER) {
												stage.mapCells[currCell.row][currCell.col][1] = 0;
												stage.mapCells[currCell.row][currCell.col][2] = 1;
											} else {
												stage.mapCells[currCell.row][currCell.col][1] = 0;

												stage.mapCells[currCell.row][currCell.col][2] = 4;
											}
										}
										score += (100 * size)
												+ (100 * size * size * 10) / 100;
										break;
									}
								}
								if (!memberMoving) {
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										if (stage.mapCells[currCell.row][currCell.col][1] == 0) {
											allMatch = false;
											for (int k = 0; k < size; k++) {
												currCell = (Cell) group
														.elementAt(k);
												stage.mapCells[currCell.row][currCell.col][1] = 0;
											}
											break;
										}

										if (currCell.row == 61) {
											allMatch = false;
											for (int k = 0; k < size; k++) {
												currCell = (Cell) group
														.elementAt(k);
												stage.mapCells[currCell.row][currCell.col][1] = 0;
											}
											break;
										}
										if (stage.mapCells[currCell.row + 1][currCell.col][1] == 0
												&& stage.mapCells[currCell.row + 1][currCell.col][0] != -1) {
											allMatch = false;
											for (int k = 0; k < size; k++) {
												currCell = (Cell) group
														.elementAt(k);
												stage.mapCells[currCell.row][currCell.col][1] = 0;
											}
											break;
										}

									}
								}
								if (allMatch && !memberMoving) {
									score += (100 * size)
											+ (100 * size * size * 10) / 100;
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										if (stage.mapCells[currCell.row][currCell.col][0] != TYPE_BOULDER) {
											stage.mapCells[currCell.row][currCell.col][1] = 0;
											stage.mapCells[currCell.row][currCell.col][2] = 1;
										} else {
											stage.mapCells[currCell.row][currCell.col][1] = 0;
											stage.mapCells[currCell.row][currCell.col][2] = 4;
										}
									}
								}
								currCell = null;
							}
							group.removeAllElements();
						}
					}
					if (stage.mapCells[y1][x1][1] == 4
							&& stage.mapCells[y1][x1][0] >= 0
							&& stage.mapCells[y1][x1][0] <= 4
							&& stage.mapCells[y1][x1][3] == 0) {
						findGroup(y1, x1, stage.mapCells[y1][x1][0]);
						if (group != null) {
							int size = group.size();
							Cell currCell = null;
							if (size < 4 && size > 0) {
								for (int c = 0; c < size; c++) {
									currCell = (Cell) group.elementAt(c);
									if (stage.mapCells[currCell.row][currCell.col][1] == 0) {
										allMatch = false;
										break;
									}
									if (currCell.row == 61) {
										allMatch = false;
										break;
									}
									if (stage.mapCells[currCell.row + 1][currCell.col][1] == 0
											&& stage.mapCells[currCell.row + 1][currCell.col][0] != -1) {
										allMatch = false;
										break;
									}

								}
								if (!allMatch) {
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										stage.mapCells[currCell.row][currCell.col][1] = 0;
									}
								} else {
									for (int c = 0; c < size; c++) {
										currCell = (Cell) group.elementAt(c);
										if (stage.mapCells[currCell.row][currCell.col][1] > 4) {
											byte count = stage.mapCells[currCell.row][currCell.col][1];

											for (int k = 0; k < size; k++) {
												currCell = (Cell) group.elementAt(k);
												stage.mapCells[currCell.row][currCell.col][1] = count;
											}
											break;
										}
									}
								}
							} else if (size >= 4) {
								score += (100 * size)
										+ (100 * size * size * 10) / 100;
								for (int c = 0; c < size; c++) {
									currCell = (Cell) group.elementAt(c);
									if (stage.mapCells[currCell.row][currCell.col][0] != TYPE_BOULDER) {
										stage.mapCells[currCell.row][currCell.col][1] = 0;
										stage.mapCells[currCell.row][currCell.col][2] = 1;
									} else {
										stage.mapCells[currCell.row][currCell.col][1] = 0;
										stage.mapCells[currCell.row][currCell.col][2] = 4;
									}
								}
							}
							currCell = null;
							group.removeAllElements();
						}
					}
				}
			}
			// Clears the visited flag for rows row - 12 to 61.
			for (int x1 = 1; x1 < 7; ++x1) {
				for (int y1 = row - 12; y1 < 62; ++y1) {
					stage.mapCells[y1][x1][3] = 0;
				}
			}
			System.gc();
		}
	}

	/**
	 * A row and column pair that findConnected and findGroup use to report a cell; as a non-static
	 * inner class each instance also holds a reference to its PlayField.
	 */
	class Cell {

		int row, col;

		public Cell(int newRow, int newCol) {
			row = newRow;
			col = newCol;
		}
	}

}
