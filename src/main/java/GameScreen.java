import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameScreen handles the splash and main menu screens: drawing, menu navigation,
 * text rendering, resource loading, and persistence (rms storage).
 */
public class GameScreen extends FullCanvas implements Runnable {

	// ========== Menu / selection ==========
	/** cursor / selected menu index */
	public int selectedIndex;

	/** string buffer sized by the midlet */
	public String[] items;
	/** int buffer sized by the midlet */
	public int[] itemSizes;

	/** text color of the help/credits pages */
	public int textColor;
	/** selected row on the settings screen (0 = sound, 1 = vibration) */
	public int toggleIndex2;
	/** total height of the menu in pixels */
	public int totalHeight;
	/** height of one "row" of menu text */
	public int rowHeight;
	/** the largest menu item width (used to place the cursor) */
	public int maxItemWidth;

	/** skip "继续游戏" style item if no saved data */
	public boolean skipFirstItem;

	// --- scrolling help/credits text ---
	/** current vertical scroll offset */
	public int scrollOffset;
	/** scrolling step size */
	public int scrollStep;
	/** 1 = more text below, scrolling down is allowed */
	public int moreBelow;

	// ========== UI labels (soft keys) ==========
	public String leftSoftLabel = null;
	public String rightSoftLabel = null;

	// ========== State flags ==========
	/** current screen state */
	public int state;

	// ========== Waiting deadline for one-time delay ==========
	private static final int WAITING_DEADLINE = 500;

	// ========== Cached resources ==========
	public Image imgMoveMark; // movement mark sprite
	public Image imgLk; // "LK" badge
	public Image imgBoxMark; // box mark
	public Image imgLogo; // logo
	public Image imgBg; // background image
	public Image imgKuang; // frame image for the menu background

	// main loop control
	public boolean isRun;

	private static final int SPLASH = 1;
	private static final int STATE_SELECTING = 2;
	private static final int STATE_PAUSE = 3;
	private static final int STATE_HELP = 4;
	private static final int STATE_CREDITS = 5;
	private static final int STATE_WAIT_BACK = 6;
	private static final int STATE_SETTINGS = 7;
	private static final int STATE_SAVING = 8;
	private static final int STATE_GAME_OVER = 9;

	public Theme ui;
	public Main midlet;

	// ========== Constructor ==========
	/**
	 * @param root the owning midlet
	 */
	public GameScreen(Main root) {
		super();
		this.midlet = root;
		ui = new Theme(root.layout);

		isRun = false;

		// A failed load leaves that image and every image after it null. The last splash stage
		// checks imgBg and imgLogo before drawing them.
		try {
			imgMoveMark = Image.createImage("/res/moveMark.png");
			imgLk = Image.createImage("/res/lkMark.png");
			imgBoxMark = Image.createImage("/res/boxMark.png");
			imgLogo = Image.createImage("/res/logo.png");
			imgBg = Image.createImage("/res/bj-word.png");
		} catch (Exception e) {
			// ignore load errors here
		}

		// measure width for menu items using largeFont
		int charW = ui.largeFont.stringWidth("帮");
		// The width is estimated as character count times one wide glyph, not measured per string.
		for (int i = 0; i < midlet.menuSize; i++) {
			if (charW * midlet.menuItems[i].length() > maxItemWidth) {
				maxItemWidth = charW * midlet.menuItems[i].length();
			}
		}

		// menu metrics
		rowHeight = ui.largeFont.getHeight() + ui.columnCount;
		totalHeight = rowHeight * (midlet.menuSize + 1);

		items = new String[midlet.bufferSize];
		itemSizes = new int[midlet.bufferSize];

		loadSettings();
	}

	// ========== Input handling ==========
	/**
	 * keyState: key code of the pressed key, compared against the theme's key codes.
	 */
	public void keyPressed(int keyState) {

		switch (state) {

		case SPLASH:
			// Clamping the countdown to 5 jumps straight to the last splash stage. The run loop
			// then loads resources when it reaches 0.
			if (midlet.splashCountdown > 5) {
				midlet.splashCountdown = 5;
			}
			break;

		case STATE_SELECTING:
			// Move cursor up
			if (keyState == ui.upKey) {
				selectedIndex--;
				// The skip check must come before the wrap, so a hidden item 0 is passed over to
				// the last item. With menuSize 6, going up from 1 gives 0, then -1, then 5.
				if (skipFirstItem && selectedIndex == 0) {
					selectedIndex--;
				}
				if (selectedIndex < 0) {
					selectedIndex += midlet.menuSize;
				}
			}

			// Move cursor down
			if (keyState == ui.downKey) {
				selectedIndex++;
				if (selectedIndex > midlet.menuSize - 1) {
					selectedIndex -= midlet.menuSize;
				}
				// Here the wrap comes first, so going down from the last item lands on 0 and is
				// then pushed on to 1.
				if (skipFirstItem && selectedIndex == 0) {
					selectedIndex++;
				}
			}

			// Confirm current menu option
			if (keyState == ui.selectKey || keyState == ui.leftSoftKey) {
				handleSelect();
			}
			break;

		case STATE_HELP:
			// scroll up
			if (keyState == ui.upKey && scrollOffset < ui.yOffsets[1]) {
				scrollOffset += scrollStep;
			}
			// scroll down
			if (keyState == ui.downKey && moreBelow == 1) {
				scrollOffset -= scrollStep;
			}
			// back to menu
			if (keyState == ui.rightSoftKey) {
				resetMenu();
				state = STATE_SELECTING;
			}
			break;

		case STATE_CREDITS:
			// scroll up
			if (keyState == ui.upKey && scrollOffset < ui.yOffsets[1]) {
				scrollOffset += scrollStep;
			}
			// scroll down
			if (keyState == ui.downKey && moreBelow == 1) {
				scrollOffset -= scrollStep;
			}
			// back to menu
			if (keyState == ui.rightSoftKey) {
				resetMenu();
				state = STATE_SELECTING;
			}
			break;

		case STATE_WAIT_BACK:
			if (keyState == ui.rightSoftKey) {
				resetMenu();
				state = STATE_SELECTING;
			}
			break;

		case STATE_SETTINGS:
			// Toggle entries
			if (keyState == ui.upKey) {
				if (midlet.hasSound) {
					toggleIndex2 = 0;
				} else {
					toggleIndex2 = 1;
				}
			}
			if (keyState == ui.downKey) {
				if (midlet.hasVibration) {
					toggleIndex2 = 1;
				} else {
					toggleIndex2 = 0;
				}
			}

			// Enable/disable selected toggle
			if (keyState == ui.leftKey) {
				if (toggleIndex2 == 0) {
					midlet.soundEnabled = true;
				}
				if (toggleIndex2 == 1) {
					midlet.vibrationEnabled = true;
				}
			}
			if (keyState == ui.rightKey) {
				if (toggleIndex2 == 0) {
					midlet.soundEnabled = false;
				}
				if (toggleIndex2 == 1) {
					midlet.vibrationEnabled = false;
				}
			}

			// Back out / save
			if (keyState == ui.leftSoftKey || keyState == ui.selectKey) {
				saveSettings();
				resetMenu();
				state = STATE_SELECTING;
			}
			break;
		}
	}

	/**
	 * Main animation / update loop. Runs in its own thread.
	 */
	public void run() {

		// tiny ramp-up delay so the surface is laid out
		try {
			Thread.sleep(WAITING_DEADLINE);
		} catch (Exception e) {
		}

		while (isRun) {

			switch (state) {
			case SPLASH:
				// Splash countdown
				if (midlet.splashCountdown == 0) {
					// time to load game resources + go to menu
					midlet.loadResources();
					resetMenu();
					state = STATE_SELECTING;
				}
				if (midlet.splashCountdown > 0) {
					midlet.splashCountdown--;
				}
				break;

			case STATE_SELECTING:
				// main menu idle update
				update();
				break;

			case STATE_GAME_OVER:
				// show the saving screen, then finish
				state = STATE_SAVING;
				repaint(0, 0, ui.screenWidth, ui.screenHeight);
				try {
					Thread.sleep(WAITING_DEADLINE);
				} catch (Exception e) {
				}
				onLoaded();
				break;
			}

			repaint(0, 0, ui.screenWidth, ui.screenHeight);

			try {
				Thread.sleep(midlet.frameDelay);
			} catch (Exception e) {
			}
		}
	}

	// ========== Rendering ==========
	public void paint(Graphics g) {

		switch (state) {

		case SPLASH:
			renderSplash(g, midlet.splashCountdown);
			break;

		case STATE_SELECTING:
			// main menu
			drawFrame(g);
			drawMenu(g, ui.screenWidth / 2, ui.yOffsets[4], rowHeight, 0, 255);
			break;

		case STATE_HELP:
			// help text
			drawBackground(g);
			moreBelow = drawTextInBox(g, midlet.helpText, ui.xOffsets[14], ui.yOffsets[13],
					ui.xOffsets[1], ui.yOffsets[1], scrollOffset);
			break;

		case STATE_CREDITS:
			// credits text
			drawBackground(g);
			moreBelow = drawTextInBox(g, midlet.creditsText, ui.xOffsets[14], ui.yOffsets[13],
					ui.xOffsets[1], ui.yOffsets[1], scrollOffset);
			break;

		case STATE_SETTINGS:
			// settings menu with sound/vibration toggles
			clearScreen(g);

			// State 1: Sound ON, vibration ON
			if (midlet.hasSound && midlet.hasVibration) {
				drawSettings(g, 0, 0, 0x000000, 0x00ffffff, 0x00ff0000, 0x000000ff);
			}

			// State 2: Sound OFF, vibration ON
			if (!midlet.hasSound && midlet.hasVibration) {
				drawSettings(g, 0, 0 - ui.yOffsets[4], 0x000000, 0x00ffffff, 0x00ff0000, 0x000000ff);
			}

			// State 3: Sound ON, vibration OFF
			if (midlet.hasSound && !midlet.hasVibration) {
				drawSettings(g, 0, 0 + ui.yOffsets[4], 0x000000, 0x00ffffff, 0x00ff0000, 0x000000ff);
			}
			break;

		case STATE_SAVING:
			// score / progress save screen
			drawScore(g);
			break;
		}

		// draw soft key labels at bottom
		ui.drawWhiteTexts(g, leftSoftLabel, rightSoftLabel, 0);
	}

	/**
	 * Draws splash / loading screen stages. Stage thresholds refer to midlet.splashCountdown
	 * countdown.
	 */
	private void renderSplash(Graphics g, int step) {

		// Stages follow the countdown: above 20 shows the movement mark, 6..20 shows the marks,
		// and 1..5 shows the background and logo.
		if (step > 20) {
			// early splash: movement mark
			g.setColor(0x00ffffff);
			g.fillRect(0, 0, ui.screenWidth, ui.screenHeight);
			g.drawImage(imgMoveMark, ui.xOffsets[8], ui.yOffsets[8], Graphics.HCENTER | Graphics.VCENTER);

		} else if (step <= 20 && step > 5) {
			// mid splash: LK mark + box mark
			g.setColor(0x00ffffff);
			g.fillRect(0, 0, ui.screenWidth, ui.screenHeight);
			g.drawImage(imgLk, ui.xOffsets[8], ui.yOffsets[11], Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(imgBoxMark, ui.xOffsets[1], ui.yOffsets[1], Graphics.TOP | Graphics.LEFT);

		} else if (step <= 5 && step > 0) {
			// near end: background + logo
			if (imgBg != null) {
				ui.fillBackground(g, imgBg);
			}

			if (imgLogo != null) {
				g.drawImage(imgLogo, ui.xOffsets[8], ui.yOffsets[8], Graphics.HCENTER | Graphics.VCENTER);

				String loadingText = "请稍等，加载中...";
				g.setFont(ui.smallFont);
				ui.drawOutlinedString(g, loadingText, ui.xOffsets[8], ui.yOffsets[15], 0,
						0x00ffff00, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}

	// ========== Menu / resource setup ==========

	/**
	 * Reset main menu after returning from a sub-page.
	 */
	public void resetMenu() {
		// check if any save state exists in slot 1
		if (readSlot(1) > -1) {
			skipFirstItem = false;
		} else {
			skipFirstItem = true;
		}

		// Continue is offered only when save slot 1 (record sceneCount+1) holds a value above -1.
		// initRecords and clearSave write -1 there, and saveProgress writes the day there.
		if (skipFirstItem) {
			selectedIndex = 1; // don't highlight first item if locked
		} else {
			selectedIndex = 0;
		}

		leftSoftLabel = "确定";
		rightSoftLabel = null;
	}

	/**
	 * Called every frame while in main menu. Currently empty.
	 */
	private void update() {
	}

	/**
	 * Puts up the background with a frame and draws border lines. (Used for the main menu)
	 */
	private void drawFrame(Graphics g) {
		try {
			if (imgBg == null) {
				imgBg = Image.createImage("/res/bj-word.png");
			}
			if (imgKuang == null) {
				imgKuang = Image.createImage("/res/kuang.png");
			}
		} catch (Exception e) {
		}

		ui.fillBackground(g, imgBg);
		// The frame is placed at fixed pixel coordinates; the white lines outline its sides and
		// bottom from y 25 down to y 180.
		g.drawImage(imgKuang, 29, 15, Graphics.TOP | Graphics.LEFT);

		// draw white separators
		g.setColor(0x00ffffff);
		g.drawLine(29, 25, 29, 180);
		g.drawLine(29 + imgKuang.getWidth(), 25, 29 + imgKuang.getWidth(), 180);
		g.drawLine(29, 180, 29 + imgKuang.getWidth(), 180);
	}

	/**
	 * Called when OK/Back is pressed on the main menu. selectedIndex: 0 -> continue / load save
	 * 1 -> start new game 2 -> settings 3 -> show help 4 -> show credits 5 -> exit
	 */
	private void handleSelect() {

		switch (selectedIndex) {

		case 0:
			// "继续游戏 / Continue"
			// read last saved state from slot 1
			imgBg = null;
			imgKuang = null;
			System.gc();

			midlet.savedState = 2;
			midlet.savedDay = readSlot(1);
			midlet.savedPeriod = readSlot(2);
			midlet.savedMoney = readSlot(3);

			midlet.savedStats = readArray(4, midlet.maxLevel);
			// The grid starts right after the stats records, matching the layout saveProgress writes.
			// This holds only while saved stats arrays have maxLevel entries.
			midlet.savedGrid = readMatrix(4 + midlet.savedStats.length,
					midlet.maxLevel, midlet.maxRows);

			// Clearing isRun ends the run loop after its current frame.
			isRun = false;
			midlet.showDatingCanvas();
			break;

		case 1:
			// "新游戏 / New Game"
			imgBg = null;
			imgKuang = null;
			System.gc();

			midlet.savedState = 1;
			midlet.savedDay = 1;
			midlet.savedPeriod = 0;
			midlet.savedMoney = 100;

			midlet.savedStats = new int[midlet.maxLevel];
			midlet.savedGrid = new int[midlet.maxLevel][midlet.maxRows];

			// Filling the fixed new-game values needs maxLevel of at least 4 and maxRows of at
			// least 8.
			midlet.savedStats[0] = 60;
			midlet.savedStats[1] = -10;
			midlet.savedStats[2] = 0;
			midlet.savedStats[3] = -10;

			midlet.savedGrid[0][0] = -10;
			midlet.savedGrid[0][1] = 0;
			midlet.savedGrid[0][2] = 0;
			midlet.savedGrid[0][3] = 0;
			midlet.savedGrid[0][4] = 0;
			midlet.savedGrid[0][5] = 0;
			midlet.savedGrid[0][6] = 10;
			midlet.savedGrid[0][7] = 0;

			midlet.savedGrid[1][0] = 10;
			midlet.savedGrid[1][1] = 5;
			midlet.savedGrid[1][2] = -5;
			midlet.savedGrid[1][3] = -5;
			midlet.savedGrid[1][4] = 5;
			midlet.savedGrid[1][5] = 0;
			midlet.savedGrid[1][6] = 0;
			midlet.savedGrid[1][7] = -10;

			midlet.savedGrid[2][0] = -5;
			midlet.savedGrid[2][1] = 5;
			midlet.savedGrid[2][2] = 5;
			midlet.savedGrid[2][3] = -10;
			midlet.savedGrid[2][4] = 0;
			midlet.savedGrid[2][5] = -10;
			midlet.savedGrid[2][6] = 0;
			midlet.savedGrid[2][7] = 10;

			midlet.savedGrid[3][0] = 5;
			midlet.savedGrid[3][1] = -5;
			midlet.savedGrid[3][2] = 5;
			midlet.savedGrid[3][3] = 10;
			midlet.savedGrid[3][4] = 5;
			midlet.savedGrid[3][5] = 5;
			midlet.savedGrid[3][6] = -5;
			midlet.savedGrid[3][7] = -5;

			isRun = false;
			midlet.showDatingCanvas();
			break;

		case 2:
			// settings screen
			loadSettings();
			leftSoftLabel = "确定";
			rightSoftLabel = null;
			state = STATE_SETTINGS;
			break;

		case 3:
			// help
			resetScroll();
			state = STATE_HELP;
			break;

		case 4:
			// about / credits
			resetScroll();
			state = STATE_CREDITS;
			break;

		case 5:
			// exit
			midlet.destroyApp(true);
			break;
		}
	}

	/**
	 * Draw the vertical main menu list. cx, cy: center coordinates yStep: vertical spacing between
	 * items colorA, colorB: text color selected vs. normal
	 */
	private void drawMenu(Graphics g, int cx, int cy, int yStep, int colorA, int colorB) {

		g.setFont(ui.largeFont);

		// cursor next to the currently selected row
		for (int i = 0; i < midlet.menuSize; i++) {
			// Rows keep their i*yStep position, so a hidden first item leaves an empty row at the
			// top.
			if (skipFirstItem && i == 0) {
				// if no save exists, skip showing disabled first entry
				continue;
			}

			if (i == selectedIndex) {
				// The cursor sits 9 px left of the widest item, so it lines up for every row.
				ui.drawFrame(g, midlet.arrowImage, cx - maxItemWidth / 2 - 9, cy - 10 + i * yStep, 3, 4);
				g.setColor(colorA);
			} else {
				g.setColor(colorB);
			}

			g.drawString(midlet.menuItems[i], cx, cy + i * yStep,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * Reset scrolling state and soft keys for the help/credits pages.
	 */
	private void resetScroll() {
		// The first line starts at the box top (startY), and each key press moves the text one
		// box-top offset.
		scrollStep = ui.yOffsets[1];
		scrollOffset = ui.yOffsets[1];
		moreBelow = 1;
		textColor = 0;
		rightSoftLabel = "返回";
		leftSoftLabel = null;
	}

	/**
	 * Draw generic background for text screens.
	 */
	private void drawBackground(Graphics g) {
		ui.fillBackground(g, imgBg);
	}

	// ========== Long text rendering w/ scroll ==========
	/**
	 * Wraps and draws long multi-line text for help/credits pages. ';' inside the text acts as a
	 * forced line break. Automatically breaks lines to fit width. Supports scrolling by moving 'top'
	 * offset.
	 * 
	 * Also draws up/down arrows indicating scroll state.
	 * 
	 * @param text text to draw
	 * @param lineWidth width of the text box
	 * @param visibleHeight height of the text box
	 * @param startX left edge of the text box
	 * @param startY top edge of the text box
	 * @param scrollPos y position of the first line
	 * @return 0 if the text ends inside the visible area, else 1
	 */
	private int drawTextInBox(Graphics g, String text, int lineWidth, int visibleHeight, int startX, int startY,
			int scrollPos) {

		g.setColor(textColor);
		g.setFont(ui.smallFont);
		int breakFlag = 0;
		int lastLine = 0;

		try {
			Font f = g.getFont();
			int wrapWidth = lineWidth - 4; // inner padding
			int charW = f.stringWidth("帮"); // rough baseline char width assumption
			// Capacity is estimated from the width of one wide glyph. With lineWidth 120 and a
			// glyph 12 px wide, wrapWidth is 116, which gives 9 characters per line.
			int maxCharsPerLine = wrapWidth / charW;

			String slice = "";
			String remain = text;

			int x = startX + 2;
			int y = scrollPos; // scrollable vertical position
			int font_height = f.getHeight();

			while (true) {
				int sep = remain.indexOf(';');

				// If there's no ';' within the capacity, deal with natural wrap.
				if (sep > maxCharsPerLine || sep < 0) {
					// natural wrap
					if (remain.length() > maxCharsPerLine) {
						breakFlag = maxCharsPerLine;
						slice = remain.substring(0, maxCharsPerLine);

						// try to gracefully fill width
						boolean shouldSkipFrame = true;
						while (shouldSkipFrame) {
							int slice_width = f.stringWidth(slice);
							if (slice_width >= wrapWidth - charW) {
								shouldSkipFrame = false;
							} else {
								String mid = "";
								// The line grows one character at a time until it is within one
								// glyph width of wrapWidth. It never reaches the next ';' and
								// never takes the final character of the remaining text. With no
								// ';' ahead, sep is negative, so the line is not extended.
								if (breakFlag + 1 < remain.length() && breakFlag < sep) {
									mid = remain.substring(breakFlag, breakFlag + 1);
									breakFlag++;
								} else {
									shouldSkipFrame = false;
								}
								if (mid.equals("`")) { // a backtick ends the line
									breakFlag--;
									shouldSkipFrame = false;
								} else {
									slice += mid;
								}
							}
						}
						remain = remain.substring(breakFlag);
					} else {
						// last slice fits fully
						slice = remain;
						lastLine = 1;
					}
				} else {
					// hard break at ';' immediately
					if (sep == 0) {
						remain = remain.substring(sep + 1);
						continue;
					}
					if (sep > 0) {
						slice = remain.substring(0, sep);
						remain = remain.substring(sep + 1);
					}
				}

				// Only render lines that are in viewport
				if (y >= startY && y <= startY + visibleHeight - font_height) {
					g.drawString(slice, x, y, Graphics.TOP | Graphics.LEFT);
				}
				y += font_height + 2;

				if (lastLine == 1) {
					// finished entire text
					break;
				}
			}

			// draw scroll arrows if needed
			if (scrollPos < startY) {
				ui.drawFrame(g, midlet.arrowImage, startX + lineWidth / 2 - 4,
						startY + visibleHeight, 0, 4);
			}
			if (y > startY + visibleHeight - font_height) {
				ui.drawFrame(g, midlet.arrowImage, startX + lineWidth / 2 - 4,
						startY + visibleHeight + 8, 1, 4);
			}

			// The text ends inside the visible area, so there is nothing more to scroll to
			if (y < startY + visibleHeight - font_height) {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 1;
	}

	/**
	 * Draw the final score + saving text.
	 */
	private void drawScore(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, ui.screenWidth, ui.screenHeight);

		g.setFont(ui.largeFont);
		ui.drawOutlinedString(g, midlet.playerName, ui.xOffsets[8], ui.yOffsets[6],
				0x00ffff00, 0x00ff0000, Graphics.BOTTOM | Graphics.HCENTER);

		int score = 0;
		for (int i = 0; i < midlet.savedStats.length; i++)
			score += midlet.savedStats[i];
		String scoreText = "得分：" + score;
		ui.drawOutlinedString(g, scoreText, ui.xOffsets[8], ui.yOffsets[10],
				0x00ffff00, 0x00ff0000, Graphics.BOTTOM | Graphics.HCENTER);

		g.setFont(ui.smallFont);
		ui.drawOutlinedString(g, "储存中，请稍等...", ui.xOffsets[8], ui.yOffsets[14],
				0x00ffff00, 0x00ff0000, Graphics.BOTTOM | Graphics.HCENTER);
	}

	// ========== Settings / persistence helpers (rms) ==========

	/**
	 * Load setting flags from RMS into game state. Record 1 holds the sound setting
	 * ('soundEnabled'), record 2 the vibration setting ('vibrationEnabled').
	 */
	private void loadSettings() {
		int storedRecord = ui.readRecord(midlet.gameName, 1);
		int storedPaused = ui.readRecord(midlet.gameName, 2);

		// Any nonzero stored value counts as on.
		if (storedRecord == 0) {
			midlet.soundEnabled = false;
		} else {
			midlet.soundEnabled = true;
		}

		if (storedPaused == 0) {
			midlet.vibrationEnabled = false;
		} else {
			midlet.vibrationEnabled = true;
		}

		// The cursor starts on the sound row when sound is available, otherwise on the vibration
		// row.
		if (midlet.hasSound) {
			toggleIndex2 = 0;
		} else {
			toggleIndex2 = 1;
		}
	}

	/**
	 * Write setting flags from current state back to RMS
	 */
	private void saveSettings() {
		int recEnabledInt;
		if (midlet.soundEnabled) {
			recEnabledInt = 1;
		} else {
			recEnabledInt = 0;
		}

		int pausedInt;
		if (midlet.vibrationEnabled) {
			pausedInt = 1;
		} else {
			pausedInt = 0;
		}

		// Settings share records 1 and 2 with the block that initRecords seeds with 1. With
		// sceneCount at least 2, both settings therefore start on.
		ui.writeRecord(midlet.gameName, recEnabledInt, 1);
		ui.writeRecord(midlet.gameName, pausedInt, 2);
	}

	/**
	 * Fill screen with white color
	 */
	private void clearScreen(Graphics g) {
		g.setColor(0x00ffffff);
		g.fillRect(0, 0, ui.screenWidth, ui.screenHeight);
	}

	/**
	 * Render the settings screen (based on sound / vibration availability)
	 *
	 * @param originX x offset for layout
	 * @param originY y offset for layout
	 * @param labelColor color of the group headings
	 * @param textColor color of the unselected option
	 * @param onColor color of the selected option
	 * @param highlightColor color of the box behind the selected row
	 */
	private void drawSettings(Graphics g, int originX, int originY, int labelColor, int textColor, int onColor,
			int highlightColor) {

		// highlight box behind currently selected toggle row
		g.setColor(highlightColor);
		// The highlight box moves down one yOffsets[7] step per row index, so row 1 sits one step
		// below row 0.
		g.fillRect(originX + (ui.xOffsets[4] - ui.xOffsets[1]),
				originY + (ui.yOffsets[6] - rowHeight + ui.columnCount / 2) + toggleIndex2 * ui.yOffsets[7],
				ui.xOffsets[10], rowHeight + ui.columnCount / 2);

		if (midlet.hasSound) {
			// ---- Sound section ----
			g.setColor(labelColor);
			g.setFont(ui.largeFont);
			g.drawString("声音设置", originX + ui.xOffsets[8], originY + ui.yOffsets[3],
					Graphics.BOTTOM | Graphics.HCENTER);

			if (midlet.soundEnabled) {
				// ON
				g.setColor(onColor);
				g.drawString("开", originX + ui.xOffsets[4], originY + ui.yOffsets[6],
						Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(textColor);
				g.drawString("关", originX + ui.xOffsets[12], originY + ui.yOffsets[6],
						Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				// OFF
				g.setColor(textColor);
				g.drawString("开", originX + ui.xOffsets[4], originY + ui.yOffsets[6],
						Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(onColor);
				g.drawString("关", originX + ui.xOffsets[12], originY + ui.yOffsets[6],
						Graphics.BOTTOM | Graphics.HCENTER);
			}

			// Vibration section
			if (midlet.hasVibration) {
				g.setColor(labelColor);
				g.setFont(ui.largeFont);
				g.drawString("振动设置", originX + ui.xOffsets[8], originY + ui.yOffsets[10],
						Graphics.BOTTOM | Graphics.HCENTER);

				if (midlet.vibrationEnabled) {
					// vibration ON
					g.setColor(onColor);
					g.drawString("开", originX + ui.xOffsets[4], originY + ui.yOffsets[13],
							Graphics.BOTTOM | Graphics.HCENTER);
					g.setColor(textColor);
					g.drawString("关", originX + ui.xOffsets[12], originY + ui.yOffsets[13],
							Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					// vibration OFF
					g.setColor(textColor);
					g.drawString("开", originX + ui.xOffsets[4], originY + ui.yOffsets[13],
							Graphics.BOTTOM | Graphics.HCENTER);
					g.setColor(onColor);
					g.drawString("关", originX + ui.xOffsets[12], originY + ui.yOffsets[13],
							Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
		} else {
			// ---- No sound section => still show vibration ----
			if (midlet.hasVibration) {
				g.setColor(labelColor);
				g.setFont(ui.largeFont);
				g.drawString("振动设置", originX + ui.xOffsets[8], originY + ui.yOffsets[10],
						Graphics.BOTTOM | Graphics.HCENTER);

				if (midlet.vibrationEnabled) {
					// vibration ON
					g.setColor(onColor);
					g.drawString("开", originX + ui.xOffsets[4], originY + ui.yOffsets[13],
							Graphics.BOTTOM | Graphics.HCENTER);
					g.setColor(textColor);
					g.drawString("关", originX + ui.xOffsets[12], originY + ui.yOffsets[13],
							Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					// vibration OFF
					g.setColor(textColor);
					g.drawString("开", originX + ui.xOffsets[4], originY + ui.yOffsets[13],
							Graphics.BOTTOM | Graphics.HCENTER);
					g.setColor(onColor);
					g.drawString("关", originX + ui.xOffsets[12], originY + ui.yOffsets[13],
							Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
		}
	}

	// ========== Raw slot IO / init starting level defaults ==========

	/**
	 * One-time initial save slots if none exist yet. This constructs default level data.
	 */
	public void initRecords() {
		// Defaults are written only when the store is empty, so existing saves and settings are
		// kept.
		if (!ui.isRecordStoreEmpty(midlet.gameName)) {
			return;
		}

		// records 1..sceneCount start with 1
		for (int i = 1; i < midlet.sceneCount + 1; i++) {
			ui.createRecordStore(midlet.gameName);
			ui.writeRecord(midlet.gameName, 1, i);
		}

		// the three single-value save slots
		ui.createRecordStore(midlet.gameName);
		ui.writeRecord(midlet.gameName, -1, midlet.sceneCount + 1);
		ui.createRecordStore(midlet.gameName);
		ui.writeRecord(midlet.gameName, -1, midlet.sceneCount + 2);
		ui.createRecordStore(midlet.gameName);
		ui.writeRecord(midlet.gameName, -1, midlet.sceneCount + 3);

		// level stats init
		for (int i = midlet.sceneCount + 4; i < midlet.sceneCount + 4
				+ midlet.maxLevel; i++) {
			ui.createRecordStore(midlet.gameName);
			// Stats records start at sceneCount+4 and are seeded -2, -3, -4 and so on. With
			// sceneCount 3 and maxLevel 4, records 7..10 hold -2..-5.
			ui.writeRecord(midlet.gameName, -2 - (i - (midlet.sceneCount + 4)), i);
		}

		// level grid init
		for (int i = 0; i < midlet.maxLevel; i++) {
			for (int j = 0; j < midlet.maxRows; j++) {
				ui.createRecordStore(midlet.gameName);
				// Grid cell [i][j] is record sceneCount+4+maxLevel+i*maxRows+j. With sceneCount 3,
				// maxLevel 4 and maxRows 8, cell [1][2] is record 11+8+2 = 21.
				ui.writeRecord(midlet.gameName, 0,
						midlet.sceneCount + 4 + midlet.maxLevel + i * midlet.maxRows + j);
			}
		}
		loadSettings();
	}

	/**
	 * Called after the saving screen has been shown. Currently empty.
	 */
	private void onLoaded() {
	}

	// ========== Save / load helpers for in-game progress ==========

	/**
	 * Persist a new "in-progress" snapshot. day: slot1 period: slot2
	 * money: slot3 stats[]: per-girl stats grid[][]: per-girl grid data
	 */
	public void saveProgress(int day, int period, int money, int[] stats, int[][] grid) {
		ui.writeRecord(midlet.gameName, day, midlet.sceneCount + 1);
		ui.writeRecord(midlet.gameName, period, midlet.sceneCount + 2);
		ui.writeRecord(midlet.gameName, money, midlet.sceneCount + 3);
		ui.writeRecords(midlet.gameName, stats, midlet.sceneCount + 4);
		ui.writeGrid(midlet.gameName, grid, midlet.sceneCount + 4 + stats.length);
		// Continue is unlocked directly, without rereading the store.
		skipFirstItem = false; // once we save, "continue" becomes available
	}

	/**
	 * Clear slot1 (the flag that tells menu whether there's a save).
	 */
	public void clearSave() {
		// Writing -1 hides Continue after the next resetMenu.
		ui.writeRecord(midlet.gameName, -1, midlet.sceneCount + 1);
	}

	// ========== Read from RMS helpers ==========

	/**
	 * Return a single int saved in a previously written slot.
	 */
	public int readSlot(int slot) {
		return ui.readRecord(midlet.gameName, midlet.sceneCount + slot);
	}

	/**
	 * Read an array of ints (Stats per level).
	 */
	public int[] readArray(int slot, int count) {
		return ui.readRecords(midlet.gameName, midlet.sceneCount + slot, count);
	}

	/**
	 * Read the 2D grid (per-level data).
	 */
	public int[][] readMatrix(int slot, int rows, int cols) {
		return ui.readGrid(midlet.gameName, midlet.sceneCount + slot, rows, cols);
	}
}
