/*
 * Builds random layouts for a vertically scrolling playfield of 16-pixel tiles, draws that
 * playfield on a 128 by 128 screen, and scrolls it. loadLevel stores the mode and stage, then
 * fills evenLevel or oddLevel with side walls, an empty top band, random coloured stones, oxygen
 * and boulders. paint draws from mapCells, a static array shared like the two layout arrays. paint
 * shows rows from scrollRow up to the exclusive rowLimit, translating the graphics so that a map
 * row number becomes a y coordinate. scroll moves that window through the 62 map rows; once it
 * runs past the map end, it records a band of extra rows that paint fills with wall images. paint
 * and scroll branch on gameMode, stage and subStage; loadLevel sets only the first two.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance state holds the scroll window and the images. The three map arrays are static, so every
 * instance reads and writes the same maps.
 */
public class GameScreen {
	
	/**
	 * tileSize 1个图形块的像素点大小
	 */
	static final int tileSize = 16;

	static final byte modeRun = 2, modeTitle = 9;

	/**
	 * Each map has 62 rows. The loops use levelCols * 2 = 8 as the column count, with columns 0
	 * and 7 as side walls, and give each cell four attribute bytes. stoneColours bounds the random
	 * stone codes.
	 */
	static final byte levelCount = 62, levelRows = 8, levelCols = 4,
			stoneColours = 4;

	/**
	 * Stage numbers matched by the switches in paint, scroll, loadLevel and drawStageMessage. In
	 * paint and scroll, stage N is split into subStages 1 to N.
	 */
	static final byte stageOne = 1, stageTwo = 2, stageThree = 3,
			stageFour = 4, stageFive = 5;

	/**
	 * Codes stored in attribute 0 of a cell. Codes 0 to 6 are also the indices of their base
	 * images in tileImages, and -1 marks an empty cell that paint skips. tileImageCount sizes
	 * tileImages: 7 base images, 4 alternate stones and 4 boulder variants.
	 */
	static final byte tileRedStone = 0, tileBlueStone = 1, tileGreenStone = 2,
			tileYellowStone = 3, tileBoulder = 4, tileOxygen = 5, tileWall = 6,
			tileImageCount = 15;

	/**
	 * mapCells 当前绘制的地图 oddLevel 单数关地图 evenLevel 偶数关地图
	 */
	static final byte levelSize = 10;
	/**
	 * Indexed [row][column][attribute], with levelRows (8) used as the column count of the second
	 * dimension. Attribute 0 is the tile code and attribute 2 picks an image variant; paint reads
	 * no other attribute.
	 */
	static byte[][][] mapCells = new byte[levelCount][levelRows][levelCols];
	/**
	 * Layout that loadLevel builds when its selecting number (map in story mode, stage in endless
	 * mode) is odd. It has the same shape as mapCells.
	 */
	static byte[][][] oddLevel = new byte[levelCount][levelRows][levelCols];
	/**
	 * Layout that loadLevel builds when the selecting number is even, including 0.
	 */
	static byte[][][] evenLevel = new byte[levelCount][levelRows][levelCols];
	/**
	 * backgroundImage 背景图片 tileImages 标识数字对应的图片
	 */
	Image backgroundImage;
	/**
	 * Exclusive end of the rows and columns that paint draws. Both start at 8, so 8 rows of 16
	 * pixels fill the 128-pixel height. scroll moves rowLimit together with scrollRow while the
	 * window is inside the map.
	 */
	int rowLimit, colLimit;
	/**
	 * Value 0 selects story mode and 1 endless mode in paint, scroll and loadLevel. Any other
	 * value makes all three do nothing beyond loadLevel storing the stage and mode.
	 */
	byte gameMode;
	/**
	 * Filled by the constructor. Indices 0 to 6 match the tile codes, 7 to 10 are the alternate
	 * red, blue, green and yellow stones, and 11 to 14 are the boulder looks for attribute 2
	 * values 1 to 4.
	 */
	Image[] tileImages;
	/**
	 * Both start at 1. Within a story stage, subStage decides the end rule in scroll and whether
	 * paint shows the background picture. Every subStage below the stage number keeps scrolling
	 * past the map end; the subStage equal to the stage number snaps to the last 8 rows.
	 */
	byte stage = 1, subStage = 1;
	/**
	 * Map rows from wallFromRow up to, but not including, wallToRow are painted as walls once
	 * scrollRow passes 54. Both start at 0, so nothing extra is drawn until scroll sets them. The
	 * band reaches row 65, past the 62-row array, because paint only draws images for these rows
	 * and reads no map cells there.
	 */
	int wallToRow, wallFromRow;
	/**
	 * Source of the random stone codes and of the oxygen and boulder positions in loadLevel.
	 */
	Random random;
	// 绘制的起始行和起始列
	int scrollRow = 0, scrollCol = 0;

	/**
	 * Sets an 8 by 8 tile window and loads the 15 tile images in index order. All loads share one
	 * try, so if a createImage call throws, the trace is printed and every later index stays null.
	 */
	public GameScreen() {
		rowLimit = 8;
		colLimit = 8;
		wallFromRow = 0;
		wallToRow = 0;
		random = new Random();

		tileImages = new Image[tileImageCount];
		try {
			tileImages[0] = Image.createImage("/res/redstone.png");
			tileImages[1] = Image.createImage("/res/bluestone.png");
			tileImages[2] = Image.createImage("/res/greenstone.png");
			tileImages[3] = Image.createImage("/res/yellowstone.png");
			tileImages[4] = Image.createImage("/res/bowlder.png");
			tileImages[5] = Image.createImage("/res/oxygen.png");
			tileImages[6] = Image.createImage("/res/wall1.png");

			// Indices 7 to 10 follow the base stone order, so a stone's alternate image sits at
			// its code plus 7; red 0 becomes 7 and yellow 3 becomes 10.
			tileImages[7] = Image.createImage("/res/redstone1.png");
			tileImages[8] = Image.createImage("/res/bluestone1.png");
			tileImages[9] = Image.createImage("/res/greenstone1.png");
			tileImages[10] = Image.createImage("/res/yellowstone1.png");
			// Boulder images 11 to 14 line up with attribute 2 values 1 to 4, so boulder look v
			// uses index 10 + v.
			tileImages[11] = Image.createImage("/res/bowlder1.png");
			tileImages[12] = Image.createImage("/res/bowlder2.png");
			tileImages[13] = Image.createImage("/res/bowlder3.png");
			tileImages[14] = Image.createImage("/res/bowlder4.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paints only for gameMode 0 (story), split by stage, and gameMode 1 (endless); any other
	 * gameMode or stage draws nothing. Anchor 20 is Graphics.TOP | Graphics.LEFT.
	 */
	public void paint(Graphics g) {
		// Story mode: each stage case repeats the same tile drawing. The cases differ only in
		// which subStage draws the background picture and which subStages get a fill and translate
		// at all.
		if (gameMode == 0) {
			switch (stage) {
			case stageOne:
				// The fill comes before translate so that it covers screen pixels 0 to 127
				// whatever the scroll; it uses whatever colour g already holds. The translate by
				// -scrollRow * 16 then moves map row i to screen y (i - scrollRow) * 16.
				g.fillRect(0, 0, 128, 128); // 背景
				// 画面的滚动效果
				g.translate(0, -1 * scrollRow * tileSize);
				// With scrollRow 3 and rowLimit 11, rows 3 to 10 fill y 0 to 127. Only rows
				// scrollRow to rowLimit - 1 and columns scrollCol to colLimit - 1 are read.
				for (int i = scrollRow; i < rowLimit; i++) {
					for (int j = scrollCol; j < colLimit; j++) {
						// 每关图片标识对应图片放在map里面里图形块上
						// 岩石比较特殊会发生颠倒所以又分了一个维度
						switch (mapCells[i][j][0]) {
						// Cells holding -1, or any code above 6, match no case and show the fill
						// colour. For the four stones, attribute 2 value 0 draws the base image
						// and value 1 the alternate; other values draw nothing.
						case tileRedStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[0], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[7], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileBlueStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[1], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[8], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileGreenStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[2], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[9], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileYellowStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[3], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[10], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						// Boulders have five looks: attribute 2 value 0 is the base image and
						// values 1 to 4 pick images 11 to 14.
						case tileBoulder:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[4], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[11], j * tileSize, i
										* tileSize, 20);
								break;
							case 2:
								g.drawImage(tileImages[12], j * tileSize, i
										* tileSize, 20);
								break;
							case 3:
								g.drawImage(tileImages[13], j * tileSize, i
										* tileSize, 20);
								break;
							case 4:
								g.drawImage(tileImages[14], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileOxygen:
							g.drawImage(tileImages[5], j * tileSize, i
									* tileSize, 20);
							break;

						case tileWall:
							g.drawImage(tileImages[6], j * tileSize, i
									* tileSize, 20);
							break;
						}
					}

				}

				// 滚动超过54行时在底部补画墙
				if (scrollRow > levelRows * 6 + 6) {
					// Reached only after scroll's run-past rule has pushed scrollRow above 54
					// (levelRows * 6 + 6). The snap rule, the only one stage one uses, leaves
					// scrollRow at exactly 54. Example: scrollRow 56, wallFromRow 62 and wallToRow
					// 66 draw map rows 56 to 61, then walls on rows 62 to 65; of these, rows 62
					// and 63 fall on screen.
					for (int i = wallFromRow; i < wallToRow; i++) {
						for (int j = scrollCol; j < colLimit; j++) {
							g.drawImage(tileImages[6], j * tileSize, i
									* tileSize, 20);
						}
					}
				}
				break;

			case stageTwo:
				// 画面的滚动效果
				switch (subStage) {
				// SubStage 1 of stages 2 to 5 draws the loaded picture at translated 0,0, so it
				// scrolls up with the map. It is drawn only while scrollRow is below 8 and the
				// picture is not null.
				case 1:
					g.fillRect(0, 0, 128, 128);
					g.translate(0, -1 * scrollRow * tileSize);
					if (scrollRow < levelRows && backgroundImage != null) {
						// 背景图片
						g.drawImage(backgroundImage, 0, 0, 20);
					} else {
						// After 8 rows have scrolled by, the picture is wholly off screen, so it
						// is dropped and a collection is requested to free memory. Only loadLevel
						// loads it again; a view scrolled back before then shows no picture.
						backgroundImage = null;
						System.gc();
					}
					break;
				// Later subStages draw no picture, only the fill and translate. A subStage outside
				// the listed cases skips both, yet the tile loop below still runs, in screen
				// coordinates left over from any earlier translate.
				case 2:
					g.fillRect(0, 0, 128, 128); // 背景
					// 画面的滚动效果
					g.translate(0, -1 * scrollRow * tileSize);
					break;
				}
				for (int i = scrollRow; i < rowLimit; i++) {
					for (int j = scrollCol; j < colLimit; j++) {
						switch (mapCells[i][j][0]) {
						case tileRedStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[0], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[7], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileBlueStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[1], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[8], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileGreenStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[2], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[9], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileYellowStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[3], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[10], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileBoulder:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[4], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[11], j * tileSize, i
										* tileSize, 20);
								break;
							case 2:
								g.drawImage(tileImages[12], j * tileSize, i
										* tileSize, 20);
								break;
							case 3:
								g.drawImage(tileImages[13], j * tileSize, i
										* tileSize, 20);
								break;
							case 4:
								g.drawImage(tileImages[14], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileOxygen:
							g.drawImage(tileImages[5], j * tileSize, i
									* tileSize, 20);
							break;

						case tileWall:
							g.drawImage(tileImages[6], j * tileSize, i
									* tileSize, 20);
							break;
						}
					}

				}
				if (scrollRow > levelRows * 6 + 6) {
					for (int i = wallFromRow; i < wallToRow; i++) {
						for (int j = scrollCol; j < colLimit; j++) {
							g.drawImage(tileImages[6], j * tileSize, i
									* tileSize, 20);
						}
					}
				}
				break;

			case stageThree:
				// 画面的滚动效果
				switch (subStage) {
				case 1:
					g.fillRect(0, 0, 128, 128);
					g.translate(0, -1 * scrollRow * tileSize);
					// Same rule as stage two: the picture shows only in subStage 1 and is released
					// once 8 rows have scrolled by.
					if (scrollRow < levelRows && backgroundImage != null) {
						// 背景图片
						g.drawImage(backgroundImage, 0, 0, 20);
					} else {
						backgroundImage = null;
						System.gc();
					}
					break;
				case 2:
				// Stage three has two subStages without a picture; stages four and five list three
				// and four.
				case 3:
					g.fillRect(0, 0, 128, 128); 
					// 画面的滚动效果
					g.translate(0, -1 * scrollRow * tileSize);
					break;
				}

				for (int i = scrollRow; i < rowLimit; i++) {
					for (int j = scrollCol; j < colLimit; j++) {
						switch (mapCells[i][j][0]) {
						case tileRedStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[0], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[7], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileBlueStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[1], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[8], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileGreenStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[2], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[9], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileYellowStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[3], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[10], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;
						case tileBoulder:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[4], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[11], j * tileSize, i
										* tileSize, 20);
								break;
							case 2:
								g.drawImage(tileImages[12], j * tileSize, i
										* tileSize, 20);
								break;
							case 3:
								g.drawImage(tileImages[13], j * tileSize, i
										* tileSize, 20);
								break;
							case 4:
								g.drawImage(tileImages[14], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileOxygen:
							g.drawImage(tileImages[5], j * tileSize, i
									* tileSize, 20);
							break;

						case tileWall:
							g.drawImage(tileImages[6], j * tileSize, i
									* tileSize, 20);
							break;
						}
					}

				}
				if (scrollRow > levelRows * 6 + 6) {
					for (int i = wallFromRow; i < wallToRow; i++) {
						for (int j = scrollCol; j < colLimit; j++) {
							g.drawImage(tileImages[6], j * tileSize, i
									* tileSize, 20);
						}
					}
				}
				break;

			case stageFour:
				// 画面的滚动效果
				switch (subStage) {
				case 1:
					g.fillRect(0, 0, 128, 128);
					g.translate(0, -1 * scrollRow * tileSize);
					if (scrollRow < levelRows && backgroundImage != null) {
						// 背景图片
						g.drawImage(backgroundImage, 0, 0, 20);
					} else {
						backgroundImage = null;
						System.gc();
					}
					break;
				case 2:
				case 3:
				case 4:
					g.fillRect(0, 0, 128, 128);  
					// 画面的滚动效果
					g.translate(0, -1 * scrollRow * tileSize);
					break;
				}

				for (int i = scrollRow; i < rowLimit; i++) {
					for (int j = scrollCol; j < colLimit; j++) {
						switch (mapCells[i][j][0]) {
						case tileRedStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[0], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[7], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileBlueStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[1], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[8], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileGreenStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[2], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[9], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileYellowStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[3], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[10], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;
						case tileBoulder:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[4], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[11], j * tileSize, i
										* tileSize, 20);
								break;
							case 2:
								g.drawImage(tileImages[12], j * tileSize, i
										* tileSize, 20);
								break;
							case 3:
								g.drawImage(tileImages[13], j * tileSize, i
										* tileSize, 20);
								break;
							case 4:
								g.drawImage(tileImages[14], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileOxygen:
							g.drawImage(tileImages[5], j * tileSize, i
									* tileSize, 20);
							break;

						case tileWall:
							g.drawImage(tileImages[6], j * tileSize, i
									* tileSize, 20);
							break;
						}
					}

				}
				if (scrollRow > levelRows * 6 + 6) {
					for (int i = wallFromRow; i < wallToRow; i++) {
						for (int j = scrollCol; j < colLimit; j++) {
							g.drawImage(tileImages[6], j * tileSize, i
									* tileSize, 20);
						}
					}
				}
				break;

			case stageFive:
				// 画面的滚动效果
				switch (subStage) {
				case 1:
					g.fillRect(0, 0, 128, 128);
					g.translate(0, -1 * scrollRow * tileSize);
					if (scrollRow < levelRows && backgroundImage != null) {
						// 背景图片
						g.drawImage(backgroundImage, 0, 0, 20);
					} else {
						backgroundImage = null;
						System.gc();
					}
					break;
				case 2:
				case 3:
				case 4:
				case 5:
					g.fillRect(0, 0, 128, 128); 
					// 画面的滚动效果
					g.translate(0, -1 * scrollRow * tileSize);
					break;
				}

				for (int i = scrollRow; i < rowLimit; i++) {
					for (int j = scrollCol; j < colLimit; j++) {
						switch (mapCells[i][j][0]) {
						case tileRedStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[0], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[7], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileBlueStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[1], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[8], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileGreenStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[2], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[9], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileYellowStone:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[3], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[10], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileBoulder:
							switch (mapCells[i][j][2]) {
							case 0:
								g.drawImage(tileImages[4], j * tileSize, i
										* tileSize, 20);
								break;

							case 1:
								g.drawImage(tileImages[11], j * tileSize, i
										* tileSize, 20);
								break;
							case 2:
								g.drawImage(tileImages[12], j * tileSize, i
										* tileSize, 20);
								break;
							case 3:
								g.drawImage(tileImages[13], j * tileSize, i
										* tileSize, 20);
								break;
							case 4:
								g.drawImage(tileImages[14], j * tileSize, i
										* tileSize, 20);
								break;
							}
							break;

						case tileOxygen:
							g.drawImage(tileImages[5], j * tileSize, i
									* tileSize, 20);
							break;

						case tileWall:
							g.drawImage(tileImages[6], j * tileSize, i
									* tileSize, 20);
							break;
						}
					}

				}
				if (scrollRow > levelRows * 6 + 6) {
					for (int i = wallFromRow; i < wallToRow; i++) {
						for (int j = scrollCol; j < colLimit; j++) {
							g.drawImage(tileImages[6], j * tileSize, i
									* tileSize, 20);
						}
					}
				}
				break;
			}

		}

		// Endless mode uses the same tile layout with no background and no per-stage split.
		if (gameMode == 1) {
			// Endless mode never draws backgroundImage, even when one is still held from a story
			// stage.
			g.fillRect(0, 0, 128, 128); // 背景

			// 画面的滚动效果
			g.translate(0, -1 * scrollRow * tileSize);
			for (int i = scrollRow; i < rowLimit; i++) {
				for (int j = scrollCol; j < colLimit; j++) {
					switch (mapCells[i][j][0]) {
					case tileRedStone:
						switch (mapCells[i][j][2]) {
						case 0:
							g.drawImage(tileImages[0], j * tileSize, i
									* tileSize, 20);
							break;

						case 1:
							g.drawImage(tileImages[7], j * tileSize, i
									* tileSize, 20);
							break;
						}
						break;

					case tileBlueStone:
						switch (mapCells[i][j][2]) {
						case 0:
							g.drawImage(tileImages[1], j * tileSize, i
									* tileSize, 20);
							break;

						case 1:
							g.drawImage(tileImages[8], j * tileSize, i
									* tileSize, 20);
							break;
						}
						break;

					case tileGreenStone:
						switch (mapCells[i][j][2]) {
						case 0:
							g.drawImage(tileImages[2], j * tileSize, i
									* tileSize, 20);
							break;

						case 1:
							g.drawImage(tileImages[9], j * tileSize, i
									* tileSize, 20);
							break;
						}
						break;

					case tileYellowStone:
						switch (mapCells[i][j][2]) {
						case 0:
							g.drawImage(tileImages[3], j * tileSize, i
									* tileSize, 20);
							break;

						case 1:
							g.drawImage(tileImages[10], j * tileSize, i
									* tileSize, 20);
							break;
						}
						break;

					case tileBoulder:
						switch (mapCells[i][j][2]) {
						case 0:
							g.drawImage(tileImages[4], j * tileSize, i
									* tileSize, 20);
							break;

						case 1:
							g.drawImage(tileImages[11], j * tileSize, i
									* tileSize, 20);
							break;
						case 2:
							g.drawImage(tileImages[12], j * tileSize, i
									* tileSize, 20);
							break;
						case 3:
							g.drawImage(tileImages[13], j * tileSize, i
									* tileSize, 20);
							break;
						case 4:
							g.drawImage(tileImages[14], j * tileSize, i
									* tileSize, 20);
							break;
						}
						break;

					case tileOxygen:
						g.drawImage(tileImages[5], j * tileSize, i * tileSize,
								20);
						break;

					case tileWall:
						g.drawImage(tileImages[6], j * tileSize, i * tileSize,
								20);
						break;
					}
				}
			}

			// scroll's endless branch always applies the run-past rule, so this band is reached
			// once scrolling carries scrollRow beyond 54 after the map end.
			if (scrollRow > levelRows * 6 + 6) {
				for (int i = wallFromRow; i < wallToRow; i++) {
					for (int j = scrollCol; j < colLimit; j++)
						g.drawImage(tileImages[6], j * tileSize, i * tileSize,
								20);
				}
			}
		}
	}

	// 画过关信息
	public void drawStageMessage(Graphics g) {
		// Only story mode shows a message, and only for stages 1 to 5. y 64 is the middle of the
		// 128-pixel screen.
		if (gameMode == 0) {
			// Colour 0 is black in 0xRRGGBB form, and it stays set on g after this method returns.
			g.setColor(0);
			switch (stage) {
			case stageOne:
				// Each string congratulates the player on clearing the stage with that number. The
				// text starts at x 0, so a long string can run past the right edge of a 128-pixel
				// screen.
				g.drawString("恭喜你过了第一关！", 0, 64, Graphics.TOP
						| Graphics.LEFT);
				break;

			case stageTwo:
				g.drawString("恭喜你过了第二关！", 0, 64, Graphics.TOP
						| Graphics.LEFT);
				break;

			case stageThree:
				g.drawString("恭喜你过了第三关！", 0, 64, Graphics.TOP
						| Graphics.LEFT);
				break;
			case stageFour:
				g.drawString("恭喜你过了第四关！", 0, 64, Graphics.TOP
						| Graphics.LEFT);
				break;

			case stageFive:
				g.drawString("恭喜你过了第五关！", 0, 64, Graphics.TOP
						| Graphics.LEFT);
				break;
			}
		}
	}

	// 地图加载
	public void loadLevel(byte stage, byte gameMode, byte map) {
		// Builds a fresh random map. In story mode the parity of map selects evenLevel or oddLevel,
		// and in endless mode the parity of stage does. mapCells, which paint reads, is not written
		// here. stage and gameMode are stored first because paint and scroll branch on them.
		this.stage = stage;
		this.gameMode = gameMode;

		// Story mode: the layout array follows the parity of map, then stage picks the background
		// picture.
		if (gameMode == 0) {
			int i, j, k;
			// Story mode places 50 boulders and 10 oxygen cells.
			int stoneCount = levelSize * 5;	//岩石数量
			int oxygenCount = levelSize;	//氧气数量
			// These counters count placements, not distinct cells. Every oxygen draw counts, and
			// every boulder draw onto a non-oxygen cell counts, even when that cell already holds
			// a boulder.
			int stoneIndex = 0;
			int oxygenIndex = 0;

			// Even map values, including 0 and negative ones such as -2, build evenLevel; odd
			// values build oddLevel.
			if (map % 2 == 0) {
				// Clears interior columns 1 to 6 of all 62 rows: the kind becomes -1 and
				// attributes 1 to 3 become 0. Because of this, every stone and boulder placed
				// below has attribute 2 of 0 and paints with its base image. Columns 0 and 7 keep
				// their old attributes; the next loops only set their kind to wall.
				for (i = 0; i < levelCount; i++) {
					for (k = 1; k < levelCols * 2 - 1; k++) {
						// 清空内部格子
						evenLevel[i][k][0] = -1;
						evenLevel[i][k][1] = 0;
						evenLevel[i][k][2] = 0;
						evenLevel[i][k][3] = 0;
					}
				}
				// Rows 0 to 11 form the open top band, with walls at columns 0 and 7 and an empty
				// interior.
				for (i = 0; i < 12; i++) {
					// 初始化墙
					for (j = 0; j < levelCols * 2; j++) {
						// Column 0 and column levelCols * 2 - 1 (7) are the side walls in every
						// row.
						if (j == 0 || j == levelCols * 2 - 1) {
							evenLevel[i][j][0] = tileWall;
						} else {
							evenLevel[i][j][0] = -1;
						}
					}
				}
				// Rows 12 to 61 get a random stone kind from 0 to 3.
				for (i = 12; i < levelCount; i++) {
					// 随机填充彩色石块
					for (j = 0; j < levelCols * 2; j++) {
						if (j == 0 || j == levelCols * 2 - 1) {
							evenLevel[i][j][0] = tileWall;
						} else {
							// Each interior cell of rows 12 to 61 gets its own random code,
							// Math.abs(nextInt()) % stoneColours. The oxygen and boulder passes
							// then overwrite some of these cells.
							evenLevel[i][j][0] = (byte) (Math.abs(random
									.nextInt()) % stoneColours);
						}
					}
				}
				
				// 放置氧气
				boolean flag = false;
				int newRow = 0;
				int newCol = 0;
				// Oxygen pass: exactly 10 draws. The row is a random offset below 50 plus 12, so
				// 12 to 61, and the column is an offset below 6 plus 1, so 1 to 6. A repeated
				// position still counts, so the layout can hold fewer than 10 oxygen cells.
				while (flag == false) {
					newRow = (Math.abs(random.nextInt()) % (62-12)) + 12;
					newCol = (Math.abs(random.nextInt()) % (8-2)) +1;
					evenLevel[newRow][newCol][0] = tileOxygen;
					oxygenIndex++;
					if (oxygenIndex == oxygenCount) {
						flag = true;
					}
				}

				// 画石头
				flag = false;
				// Boulder pass: a draw that hits oxygen is retried, so boulders do not replace
				// oxygen. The loop ends after 50 counted placements. Rows 12 to 61 hold 300
				// interior cells and at most 10 of them are oxygen, so enough cells remain.
				while (flag == false) {
					newRow = (Math.abs(random.nextInt()) % (62-12)) + 12;
					newCol = (Math.abs(random.nextInt()) % (8-2)) +1;
					if (evenLevel[newRow][newCol][0] != tileOxygen) {
						evenLevel[newRow][newCol][0] = tileBoulder;
						stoneIndex++;
						if (stoneIndex == stoneCount) {
							flag = true;
						}
					}
				}
			} else {
				for (i = 0; i < levelCount; i++) {
					for (k = 1; k < levelCols * 2 - 1; k++) {
						oddLevel[i][k][0] = -1;
						oddLevel[i][k][1] = 0;
						oddLevel[i][k][2] = 0;
						oddLevel[i][k][3] = 0;
					}
				}
				for (i = 0; i < 12; i++) {
					// 初始化墙
					for (j = 0; j < levelCols * 2; j++) {
						if (j == 0 || j == levelCols * 2 - 1) {
							oddLevel[i][j][0] = tileWall;
						} else {
							oddLevel[i][j][0] = -1;
						}
					}
				}
				for (i = 12; i < levelCount; i++) {
					// 随机填充彩色石块
					for (j = 0; j < levelCols * 2; j++) {
						if (j == 0 || j == levelCols * 2 - 1) {
							oddLevel[i][j][0] = tileWall;
						} else {
							oddLevel[i][j][0] = (byte) (Math.abs(random
									.nextInt()) % stoneColours);
						}
					}
				}

				// 放置氧气
				boolean flag = false;
				int newRow = 0;
				int newCol = 0;
				while (flag == false) {
					newRow = (Math.abs(random.nextInt()) % (62-12))+ 12;
					newCol = (Math.abs(random.nextInt()) % (8-2))+1;
					oddLevel[newRow][newCol][0] = tileOxygen;
					oxygenIndex++;
					if (oxygenIndex == oxygenCount) {
						flag = true;
					}
				}

				// 画石头
				flag = false;
				while (flag == false) {
					newRow = (Math.abs(random.nextInt()) % (62-12))+ 12;
					newCol = (Math.abs(random.nextInt()) % (8-2))+1;
					if (oddLevel[newRow][newCol][0] != tileOxygen) {
						oddLevel[newRow][newCol][0] = tileBoulder;
						stoneIndex++;
						if (stoneIndex == stoneCount) {
							flag = true;
						}
					}
				}
			}
			
			// Background picture per stage; stage one has none. A failed load is ignored and
			// leaves backgroundImage as it was, which may be a picture from an earlier stage or
			// null.
			switch (stage) {

			case stageOne:
				break;

			case stageTwo:
				try {
					backgroundImage = Image.createImage("/res/background2.png");
				} catch (IOException e) {
				}
				break;

			case stageThree:
				try {
					backgroundImage = Image.createImage("/res/background3.png");
				} catch (IOException e) {
				}
				break;
			case stageFour:
				try {
					backgroundImage = Image.createImage("/res/background4.png");
				} catch (IOException e) {
				}
				break;

			case stageFive:
				try {
					backgroundImage = Image.createImage("/res/background5.png");
				} catch (IOException e) {
				}
				break;
			}
		}
		
		// Endless mode repeats the story build on the array chosen by the parity of stage. It
		// loads no picture.
		if (gameMode == 1) {
			int i, j, k;
			int widthCount = 0;
			// Endless mode adds two boulders per stage; stage 3 gives 50 + 6 = 56.
			int stoneCount = levelSize * 5 + stage * 2;
			int oxygenCount = levelSize;
			int stoneIndex = 0;
			int oxygenIndex = 0;
			
			// Endless mode loads no background; the build steps match those of story mode.
			if (stage % 2 == 0) {
				for (i = 0; i < levelCount; i++) {
					for (k = 1; k < levelCols * 2 - 1; k++) {
						// 清空内部格子
						evenLevel[i][k][0] = -1;
						evenLevel[i][k][1] = 0;
						evenLevel[i][k][2] = 0;
						evenLevel[i][k][3] = 0;
					}
				}
				for (i = 0; i < 12; i++) {
					// 初始化墙
					for (j = 0; j < levelCols * 2; j++) {
						if (j == 0 || j == levelCols * 2 - 1) {
							evenLevel[i][j][0] = tileWall;
						} else {
							evenLevel[i][j][0] = -1;
						}
					}
				}
				for (i = 12; i < levelCount; i++) {
					// 随机填充彩色石块
					for (j = 0; j < levelCols * 2; j++) {
						if (j == 0 || j == levelCols * 2 - 1) {
							evenLevel[i][j][0] = tileWall;
						} else {
							evenLevel[i][j][0] = (byte) (Math.abs(random
									.nextInt()) % stoneColours);
						}
					}
				}
				
				// 放置氧气
				boolean flag = false;
				int newRow = 0;
				int newCol = 0;
				while (flag == false) {
					newRow = (Math.abs(random.nextInt()) % (62-12)) + 12;
					newCol = (Math.abs(random.nextInt()) % (8-2)) +1;
					evenLevel[newRow][newCol][0] = tileOxygen;
					oxygenIndex++;
					if (oxygenIndex == oxygenCount) {
						flag = true;
					}
				}

				// 画石头
				flag = false;
				// The loop ends after 50 + 2 * stage counted placements, again skipping oxygen
				// cells.
				while (flag == false) {
					newRow = (Math.abs(random.nextInt()) % (62-12)) + 12;
					newCol = (Math.abs(random.nextInt()) % (8-2)) +1;
					if (evenLevel[newRow][newCol][0] != tileOxygen) {
						evenLevel[newRow][newCol][0] = tileBoulder;
						stoneIndex++;
						if (stoneIndex == stoneCount) {
							flag = true;
						}
					}
				}
			} else {
				for (i = 0; i < levelCount; i++) {
					for (k = 1; k < levelCols * 2 - 1; k++) {
						oddLevel[i][k][0] = -1;
						oddLevel[i][k][1] = 0;
						oddLevel[i][k][2] = 0;
						oddLevel[i][k][3] = 0;
					}
				}
				for (i = 0; i < 12; i++) {
					// 初始化墙
					for (j = 0; j < levelCols * 2; j++) {
						if (j == 0 || j == levelCols * 2 - 1) {
							oddLevel[i][j][0] = tileWall;
						} else {
							oddLevel[i][j][0] = -1;
						}
					}
				}
				for (i = 12; i < levelCount; i++) {
					// 随机填充彩色石块
					for (j = 0; j < levelCols * 2; j++) {
						if (j == 0 || j == levelCols * 2 - 1) {
							oddLevel[i][j][0] = tileWall;
						} else {
							oddLevel[i][j][0] = (byte) (Math.abs(random
									.nextInt()) % stoneColours);
						}
					}
				}

				// 放置氧气
				boolean flag = false;
				int newRow = 0;
				int newCol = 0;
				while (flag == false) {
					newRow = (Math.abs(random.nextInt()) % (62-12))+ 12;
					newCol = (Math.abs(random.nextInt()) % (8-2))+1;
					oddLevel[newRow][newCol][0] = tileOxygen;
					oxygenIndex++;
					if (oxygenIndex == oxygenCount) {
						flag = true;
					}
				}

				// 画石头
				flag = false;
				while (flag == false) {
					newRow = (Math.abs(random.nextInt()) % (62-12))+ 12;
					newCol = (Math.abs(random.nextInt()) % (8-2))+1;
					if (oddLevel[newRow][newCol][0] != tileOxygen) {
						oddLevel[newRow][newCol][0] = tileBoulder;
						stoneIndex++;
						if (stoneIndex == stoneCount) {
							flag = true;
						}
					}
				}
			}
		}
	}

	// 地图滚动
	public void scroll(int rows) {
		// rows is the signed number of rows to move the window; positive values move toward the
		// map end. Each branch shifts scrollRow and rowLimit together while the move stays inside
		// the map. At the end it applies either the snap rule (pin to the last 8 rows) or the
		// run-past rule (keep moving scrollRow and mark rows beyond the map as walls).
		int scrollRows = rows;
		if (gameMode == 0) {
			switch (stage) {
			case stageOne: // ----------------------------------------------------第一关
				// Snap rule: a move that would end at or beyond row 62 pins the window to rows 54
				// to 61. Example: rowLimit 60 and rows 3 give 63, so scrollRow becomes 54 and
				// rowLimit 62, rather than 57 and 63.
				if (rowLimit + scrollRows < levelCount) {
					scrollRow = scrollRow + scrollRows;
					rowLimit = rowLimit + scrollRows;
				} else {
					scrollRow = levelRows * 6 + 6;
					rowLimit = levelCount;
				}
				break;

			case stageTwo: // ----------------------------------------------------第二关
				switch (subStage) {
				case 1:
					// Run-past rule, first step: while the move ends before row 54, both bounds
					// shift together and the window stays 8 rows tall.
					if (rowLimit + scrollRows < levelRows * 6 + 6) {
						scrollRow = scrollRow + scrollRows;
						rowLimit = rowLimit + scrollRows;
					} else {
						// Near the end, a forward move that ends at or before row 62 still shifts
						// both bounds. A zero or backward move pins rowLimit to 62 while scrollRow
						// changes, so paint reads every row from scrollRow to 61. Example:
						// scrollRow 48, rowLimit 56 and rows -2 give scrollRow 46 and rowLimit 62.
						if (rowLimit + scrollRows <= levelCount) {
							if (scrollRows > 0) {
								scrollRow = scrollRow + scrollRows;
								rowLimit = rowLimit + scrollRows;
							} else {
								scrollRow = scrollRow + scrollRows;
								rowLimit = levelCount;
							}

						} else {
							// Past the end, only scrollRow moves; rowLimit stays, and the rows
							// from it up to 65 become the wall band. Example: scrollRow 54,
							// rowLimit 62 and rows 1 give scrollRow 55, wallFromRow 62 and
							// wallToRow 66. Nothing caps scrollRow here, so screen lines below row
							// 65 later show only the fill.
							scrollRow = scrollRow + scrollRows;
							wallFromRow = rowLimit;
							wallToRow = levelCount + 4;
						}
					}
					break;
				// The last subStage of stage two uses the snap rule, as stage one does for its
				// whole length.
				case 2:
					if (rowLimit + scrollRows < levelCount) {
						scrollRow = scrollRow + scrollRows;
						rowLimit = rowLimit + scrollRows;
					} else {
						scrollRow = levelRows * 6 + 6;
						rowLimit = levelCount;
					}
					break;
				}
				break;

			case stageThree: // ----------------------------------------------------第三关
				switch (subStage) {
				// Stage three uses the run-past rule for subStages 1 and 2 and the snap for 3.
				// Stages four and five extend the same pattern, with the snap only on their last
				// subStage.
				case 1:
				case 2:
					if (rowLimit + scrollRows < levelRows * 6 + 6) {
						scrollRow = scrollRow + scrollRows;
						rowLimit = rowLimit + scrollRows;
					} else {
						if (rowLimit + scrollRows <= levelCount) {
							if (scrollRows > 0) {
								scrollRow = scrollRow + scrollRows;
								rowLimit = rowLimit + scrollRows;
							} else {
								scrollRow = scrollRow + scrollRows;
								rowLimit = levelCount;
							}
						} else {
							scrollRow = scrollRow + scrollRows;
							wallFromRow = rowLimit;
							wallToRow = levelCount + 4;
						}
					}
					break;
				case 3:
					if (rowLimit + scrollRows < levelCount) {
						scrollRow = scrollRow + scrollRows;
						rowLimit = rowLimit + scrollRows;
					} else {
						scrollRow = levelRows * 6 + 6;
						rowLimit = levelCount;
					}
					break;
				}
				break;

			// SubStages 1 to 3 run past the end; subStage 4 snaps.
			case stageFour: // ----------------------------------------------------第四关
				switch (subStage) {
				case 1:
				case 2:
				case 3:
					if (rowLimit + scrollRows < levelRows * 6 + 6) {
						scrollRow = scrollRow + scrollRows;
						rowLimit = rowLimit + scrollRows;
					} else {
						if (rowLimit + scrollRows <= levelCount) {
							if (scrollRows > 0) {
								scrollRow = scrollRow + scrollRows;
								rowLimit = rowLimit + scrollRows;
							} else {
								scrollRow = scrollRow + scrollRows;
								rowLimit = levelCount;
							}
						} else {
							scrollRow = scrollRow + scrollRows;
							wallFromRow = rowLimit;
							wallToRow = levelCount + 4;
						}
					}
					break;
				case 4:
					if (rowLimit + scrollRows < levelCount) {
						scrollRow = scrollRow + scrollRows;
						rowLimit = rowLimit + scrollRows;
					} else {
						scrollRow = levelRows * 6 + 6;
						rowLimit = levelCount;
					}
					break;
				}
				break;

			// SubStages 1 to 4 run past the end; subStage 5 snaps.
			case stageFive: // ----------------------------------------------------第五关
				switch (subStage) {
				case 1:
				case 2:
				case 3:
				case 4:
					if (rowLimit + scrollRows < levelRows * 6 + 6) {
						scrollRow = scrollRow + scrollRows;
						rowLimit = rowLimit + scrollRows;
					} else {
						if (rowLimit + scrollRows <= levelCount) {
							if (scrollRows > 0) {
								scrollRow = scrollRow + scrollRows;
								rowLimit = rowLimit + scrollRows;
							} else {
								scrollRow = scrollRow + scrollRows;
								rowLimit = levelCount;
							}
						} else {
							scrollRow = scrollRow + scrollRows;
							wallFromRow = rowLimit;
							wallToRow = levelCount + 4;
						}
					}
					break;
				case 5:
					if (rowLimit + scrollRows < levelCount) {
						scrollRow = scrollRow + scrollRows;
						rowLimit = rowLimit + scrollRows;
					} else {
						scrollRow = levelRows * 6 + 6;
						rowLimit = levelCount;
					}
					break;
				}
				break;
			}
		}

		// Endless mode always uses the run-past-the-end rule, with no final snap.
		if (gameMode == 1) {
			if (rowLimit + scrollRows < levelRows * 6 + 6) {
				scrollRow = scrollRow + scrollRows;
				rowLimit = rowLimit + scrollRows;
			} else {
				if (rowLimit + scrollRows <= levelCount) {
					if (scrollRows > 0) {
						scrollRow = scrollRow + scrollRows;
						rowLimit = rowLimit + scrollRows;
					} else {
						scrollRow = scrollRow + scrollRows;
						rowLimit = levelCount;
					}

				} else {
					// Same values as the story run-past branch. wallFromRow copies rowLimit, which
					// this branch leaves unchanged, so repeated moves past the end keep the same
					// band start.
					scrollRow = scrollRow + scrollRows;
					wallFromRow = rowLimit;
					wallToRow = levelCount + 4;
				}
			}
		}
	}
}
