/*
 * Runs a month-long dating game on a full-screen canvas. A background thread repaints at a fixed
 * interval, keyPressed drives an integer state machine, and paint draws whatever the current state
 * and its fields describe. Each day has three periods: in the first two the player picks an
 * activity, and in the evening the player either calls someone or sleeps. Money, day and period
 * live here, while outings and calls read and change the per-girl stats and the per-activity grid
 * held by the Main object. Paint and key handling share fields: paint loads images and reports
 * through textDone whether wrapped text has more lines, and keyPressed reads that to choose
 * between paging and advancing.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DatingCanvas extends FullCanvas implements Runnable {

	/**
	 * States 1 to 9 are consecutive so that state += 1 steps along the main path: intro to chat,
	 * chat to pick, pick to invite, invite to date, and scene to review. State 20 is set only by
	 * advanceDay once the evening of day 31 ends.
	 */
	public int state;
	private final static int STATE_INTRO = 1;
	private final static int STATE_CHAT = 2;
	private final static int STATE_PICK = 3;
	private final static int STATE_INVITE = 4;
	private final static int STATE_DATE = 5;
	private final static int STATE_SCENE = 6;
	private final static int STATE_REVIEW = 7;
	private final static int STATE_NOT_ENOUGH = 8;
	private final static int STATE_FRIEND_CALL = 9;
	private final static int STATE_ENDING = 20;
	private final static int STATE_SAVING = 50;
	/**
	 * Pause in milliseconds between repaints in the run loop.
	 */
	public int frameDelay = 50;
	public int day = 1;
	/**
	 * Periods 0 and 1 are daytime with the activity menu; period 2 is evening, which swaps in the
	 * phone menu and overlays nightBackground.
	 */
	public int period = 0;
	/**
	 * 0-based index into inviteNames; indexes 0 to 3 have face images and girlX/girlY offsets,
	 * while index 4 appears only in the call list.
	 */
	public int girlIndex = 0;
	/**
	 * 1-based position in choiceNames, so choiceTypes, moneyDeltas and bgImages are read at
	 * pickIndex - 1, and bgX, bgY and savedGrid at pickIndex - 2.
	 */
	public int pickIndex = 1;
	public int textX;
	public int textY;
	public int dayLabelX;
	public int dayLabelY;
	public int money = 100;
	public int topY;
	/**
	 * 1-based number of the first wrapped line drawWrappedText shows; each paging key press adds 2
	 * because two lines are drawn at a time.
	 */
	public int waitCounter;
	/**
	 * Written by paint from drawWrappedText: 1 while more lines remain, 0 once the last line is on
	 * screen.
	 */
	public int textDone;
	public int textTop;
	/**
	 * Step within the date, friend call and ending states; its meaning differs per state.
	 */
	public int subState;
	/**
	 * 1-based; in the confirm overlay 1 means confirm and 2 cancel, and during the friend call it
	 * indexes aboutOptions.
	 */
	public int menuSelection = 1;
	public String dateLine;
	public String[] inviteNames;
	public String[] periodNames = { "上午", "下午", "晚上" };
	public String[] activityNames = { "打工", "逛街", "看电影", "画画", "打球", "游乐场",
			"玩游戏机", "听音乐", "读书", "睡觉" };
	public String[] phoneOptions = { "打电话", "睡觉" };
	public String[] choiceNames;
	public String[] aboutTexts = {
			"小洁啊，具我了解，她好像对你一直很有好感哦，毕竟你们从小一起长大的嘛，又是你的邻居，你应该很有机会啊，有空多联系联系她吧，希望夏令营的时候可以看到你们在一起哦。",
			"琦琦我看你还是不要想了吧，她可是富家小姐，家里有得是钱，人又这么漂亮，追他的公子哥多得排起了队。如果你真要追她，我劝你先多赚点钱，然后就看你运气了。",
			"这个书呆子啊，人是长得不错，就可惜太古板了，要追她其实很简单。",
			"有时候我真怀疑她是不是女的，你要追她，先把身体练好再说，她可是有无限激情的哦。" };
	public String[] aboutOptions = { "关于小洁", "关于琦琦", "关于阿琳", "关于娜娜",
			"好感度查询", "挂电话" };
	/**
	 * Per girl, [0] accepts an outing and [1] refuses it; chatReplies below has the opposite
	 * order, with [0] refusing and [1] accepting a call.
	 */
	public String[][] dateAcceptReplies = {
			{ "好啊，那我们走吧！", "不行，我还有事，不好意思哦。" },
			{ "好吧！", "没门！" }, { "噢，好的", "不行，妈妈不让我去" },
			{ "好的好的，等我一下。", "不去，再见。" } };
	/**
	 * Picked in the review state: [0] when the outing paid off, [1] for no change, [2] for a
	 * negative grid value.
	 */
	public String[][] ratingReplies = {
			{ "太开心了，我好喜欢！", "马马虎虎，不是很喜欢。", "太没劲了，我不喜欢！" },
			{ "不错啊，蛮有意思的。", "一般般，没劲。", "太没意思了，下次别叫我。" },
			{ "嗯，真开心。", "好累哦。", "……" },
			{ "有意思，我喜欢。", "不是很有意思", "真没意思" } };
	public String[][] chatReplies = {
			{ "今天太晚了，下次早点再聊吧。", "好啊，你想聊什么呢？" },
			{ "不聊，烦死了。", "恩，你有什么想说的。" },
			{ "太晚了，不方便，下次再说吧。", "好的，不过要轻点声哦，我怕被爸妈听见。" },
			{ "不行，我要睡了。", "好啊好啊，我跟你说哦……" } };
	public String introText = "(打个哈欠)啊~~~！昨天好像又梦到颖颖了，如果真的能跟她一起去参加毕业狂欢夏令营那该多好啊，可是她现在人在哪里呢？……算了，还是现实点吧，学校的四大美女（小洁，琦琦，阿琳，娜娜，）也不错啊。我发誓，我一定要在这最后的一个月里追到她们其中的一个，恩，就这样决定了。不过可能还是要找小王帮帮忙，好，晚上打电话给他。";
	public String callText = "喂？你好，我是毛毛，真不好意思，这么晚还打扰你，可是我控制不了，就是想听听你的声音，能跟我聊聊天吗？";
	public String endingText = "一个月结束了，你们快乐地去夏令营了！";
	public String[] confirmOptions = { "确定", "取消" };
	public String[] summaryLines;
	public int[] choiceTypes;
	/**
	 * Parallel to activityNames. Before an invitation, money plus the delta must not go below
	 * zero, and the delta is applied only when the girl accepts; work's +100 is added directly in
	 * keyPressed, not from this table.
	 */
	public int[] moneyDeltas = { 100, -100, -100, -50, -50, -100, 0, 0, 0, 0 };
	/**
	 * Choice kinds used throughout: 0 is done alone and ends the period, 1 needs an invitation and
	 * leads to an outing, 2 is a phone call.
	 */
	public int[] activityChoiceTypes = { 0, 1, 1, 1, 1, 1, 1, 1, 1, 0 };
	public int[] phoneChoiceTypes = { 2, 0 };
	public int[] girlX;
	public int[] girlY;
	public int[] bgX;
	public int[] bgY;
	/**
	 * The run loop continues only while this is false.
	 */
	public boolean stopped = true;
	/**
	 * Cleared whenever girlIndex changes so the next paint reloads the girl and face images;
	 * invite-state keys are ignored until paint sets it again.
	 */
	public boolean faceLoaded;
	/**
	 * True while the confirm/cancel overlay covers the pick or invite list.
	 */
	public boolean showingMenu;
	/**
	 * When true, drawOptionMenu appends each entry's money change. It is only set in daytime,
	 * where the list is activityNames and lines up with moneyDeltas.
	 */
	public boolean showDeltas;
	public boolean endingFaceLoaded;
	public Theme softKeys;
	public Main game;
	/**
	 * Outing pictures indexed by pickIndex - 1, loaded on demand in the scene state.
	 */
	public Image[] bgImages = new Image[9];
	public Image currentBg;
	public Image girlImage;
	public Image uglyImage;
	public Image beautyImage;
	/**
	 * Face overlays for the current girl: 0 for a positive response, 1 neutral, 2 negative.
	 */
	public Image[] faceImages = new Image[3];
	public String backLabel = "返回";
	public String confirmLabel = "确定";

	/**
	 * Clears selections and per-screen flags only; day, period, money and state keep their values.
	 */
	public void reset() {
		faceLoaded = false;
		endingFaceLoaded = false;
		subState = 0;
		girlIndex = 0;
		pickIndex = 1;
		menuSelection = 1;
		showingMenu = false;
		showDeltas = false;
	}

	/**
	 * Puts the text area directly under dayBackground and fills fixed pixel offsets. girlX/girlY
	 * place a face over the girl picture drawn at (41, 31), and bgX/bgY place the outing picture
	 * for activities 1 to 8.
	 */
	public DatingCanvas(Main parent) {
		this.game = parent;
		this.softKeys = new Theme(parent.layout);
		this.topY = 21;
		this.textX = 5;
		this.textY = this.topY + this.game.dayBackground.getHeight();
		this.textTop = 15;
		this.girlX = new int[4];
		this.girlY = new int[4];
		this.girlX[0] = 69;
		this.girlX[1] = 78;
		this.girlX[2] = 50;
		this.girlX[3] = 57;
		this.girlY[0] = 60;
		this.girlY[1] = 56;
		this.girlY[2] = 61;
		this.girlY[3] = 57;
		this.bgX = new int[8];
		this.bgY = new int[8];
		this.bgX[0] = 62;
		this.bgX[1] = 62;
		this.bgX[2] = 41;
		this.bgX[3] = 45;
		this.bgX[4] = 62;
		this.bgX[5] = 51;
		this.bgX[6] = 51;
		this.bgX[7] = 41;
		this.bgY[0] = 92;
		this.bgY[1] = 72;
		this.bgY[2] = 92;
		this.bgY[3] = 86;
		this.bgY[4] = 92;
		this.bgY[5] = 86;
		this.bgY[6] = 92;
		this.bgY[7] = 92;
		resetResult();
	}

	/**
	 * Waits half a second, then loops until stopped. Each pass sets the right soft key label for
	 * chat and pick, handles the saving state, and repaints the whole screen every frameDelay
	 * milliseconds. Other states keep whatever confirmLabel was last set.
	 */
	public void run() {
		try {
			Thread.sleep(500L);
		} catch (Exception e) {
		}
		while (!this.stopped) {
			switch (this.state) {
			case STATE_CHAT:
				this.confirmLabel = "选择";
				break;
			case STATE_PICK:
				this.confirmLabel = "确定";
				break;
			case STATE_INVITE:
			case STATE_SCENE:
			case STATE_FRIEND_CALL:
			default:
				break;
			// Reached only through the back key. Before day 31 the game is saved; on later days the
			// save is cleared. Both go back to the menu. Setting stopped ends this loop after the
			// final repaint.
			case STATE_SAVING:
				releaseImages();
				if (this.day < 31)
					this.game.saveGame();
				else {
					this.game.endGame();
				}
				this.stopped = true;
			}

			repaint(0, 0, this.softKeys.screenWidth, this.softKeys.screenHeight);
			try {
				Thread.sleep(this.frameDelay);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Clears to white (16777215) and draws the current state; anchor 20 is Graphics.TOP |
	 * Graphics.LEFT. Several branches load images lazily and write textDone, so keyPressed depends
	 * on paint having run.
	 */
	public void paint(Graphics g) {
		g.setColor(16777215);
		g.fillRect(0, 0, this.softKeys.screenWidth, this.softKeys.screenHeight);
		g.setFont(this.softKeys.smallFont);
		switch (this.state) {
		case STATE_INTRO:
			drawHeader(g);
			g.drawImage(this.game.dayBackground, 0, this.topY, 20);
			this.textDone = drawWrappedText(g, this.introText,
					this.softKeys.xOffsets[14], this.textTop, this.textX,
					this.textY, this.waitCounter);
			this.softKeys.drawBlackTexts(g, this.backLabel, this.confirmLabel,
					16777215);
			break;
		case STATE_CHAT:
			drawHeader(g);
			g.drawImage(this.game.dayBackground, 0, this.topY, 20);
			// Period 2 shows the shorter evening prompt over the night picture.
			if (this.period < 2)
				g.drawString("毛毛:"
						+ this.periodNames[this.period] + "做什么好呢？", this.textX,
						this.textY, 20);
			else {
				g.drawImage(this.game.nightBackground, 40, 21, 20);
				g.drawString("毛毛:要干嘛？", this.textX, this.textY, 20);
			}
			this.softKeys.drawBlackTexts(g, this.backLabel, this.confirmLabel,
					16777215);
			break;
		case STATE_PICK:
			drawHeader(g);
			g.drawImage(this.game.dayBackground, 0, this.topY, 20);
			if (!this.showingMenu) {
				if (this.period < 2) {
					g
							.drawString("毛毛:"
									+ this.periodNames[this.period] + "做什么好呢？",
									this.textX, this.textY, 20);
					// The daytime and evening lists differ only in vertical position.
					drawOptionMenu(g, this.choiceNames, this.pickIndex,
							this.softKeys.xOffsets[6],
							this.softKeys.yOffsets[0] - 3);
				} else {
					g.drawImage(this.game.nightBackground, 40, 21, 20);
					g.drawString("毛毛:要干嘛？", this.textX, this.textY, 20);
					drawOptionMenu(g, this.choiceNames, this.pickIndex,
							this.softKeys.xOffsets[6],
							this.softKeys.yOffsets[6] - 3);
				}
			} else {
				if (this.period == 2)
					g.drawImage(this.game.nightBackground, 40, 21, 20);
				drawOptionMenu(g, this.confirmOptions, this.menuSelection,
						this.softKeys.xOffsets[10], this.softKeys.yOffsets[10]);
			}
			this.softKeys.drawBlackTexts(g, this.backLabel, this.confirmLabel,
					16777215);
			break;
		case STATE_INVITE:
			drawHeader(g);
			g.drawImage(this.game.dayBackground, 0, this.topY, 20);
			// Loads the selected entry's picture once per selection; face images exist only for
			// indexes 0 to 3. A failed load is ignored and faceLoaded is still set, so no retry
			// happens each frame.
			if (!this.faceLoaded) {
				try {
					this.girlImage = Image.createImage("/res/girl"
							+ this.girlIndex + ".png");
					if (this.girlIndex < 4)
						for (int i = 0; i < 3; i++)
							this.faceImages[i] = Image
									.createImage("/res/face" + this.girlIndex
											+ i + ".png");
				} catch (Exception e) {
				}
				this.faceLoaded = true;
			}
			if (!this.showingMenu) {
				if (this.period < 2) {
					// drawOptionMenu highlights 1-based positions, hence girlIndex + 1.
					drawOptionMenu(g, this.inviteNames, this.girlIndex + 1,
							this.softKeys.xOffsets[12],
							this.softKeys.yOffsets[4]);
					g.drawString("毛毛:想邀请谁?", this.textX, this.textY, 20);
				} else {
					g.drawImage(this.game.nightBackground, 40, 21, 20);
					drawOptionMenu(g, this.inviteNames, this.girlIndex + 1,
							this.softKeys.xOffsets[12],
							this.softKeys.yOffsets[4]);
					g.drawString("毛毛:想打给谁？", this.textX, this.textY, 20);
				}
				g.drawImage(this.girlImage, 41, 31, 20);
				if (this.girlIndex < 4)
					g.drawImage(this.faceImages[1], this.girlX[this.girlIndex],
							this.girlY[this.girlIndex], 20);
			} else {
				if (this.period == 2)
					g.drawImage(this.game.nightBackground, 40, 21, 20);
				g.drawImage(this.girlImage, 41, 31, 20);
				if (this.girlIndex < 4)
					g.drawImage(this.faceImages[1], this.girlX[this.girlIndex],
							this.girlY[this.girlIndex], 20);
				drawOptionMenu(g, this.confirmOptions, this.menuSelection,
						this.softKeys.xOffsets[10], this.softKeys.yOffsets[10]);
			}
			this.softKeys.drawBlackTexts(g, this.backLabel, this.confirmLabel,
					16777215);
			break;
		case STATE_DATE:
			drawHeader(g);
			g.drawImage(this.game.dayBackground, 0, this.topY, 20);
			if (this.period == 2)
				g.drawImage(this.game.nightBackground, 40, 21, 20);
			g.drawImage(this.girlImage, 41, 31, 20);
			// subState 0 shows the player's line: an outing request for kind 1, the fixed call
			// text for kind 2.
			if (this.subState == 0) {
				g.drawImage(this.faceImages[1], this.girlX[this.girlIndex],
						this.girlY[this.girlIndex], 20);
				if (this.choiceTypes[this.pickIndex - 1] == 1) {
					this.dateLine = ("毛毛:我们一起去"
							+ this.choiceNames[(this.pickIndex - 1)] + "好吗？");
					this.textDone = drawWrappedText(g, this.dateLine,
							this.softKeys.xOffsets[14], this.textTop,
							this.textX, this.textY, this.waitCounter);
				} else {
					this.textDone = drawWrappedText(g, this.callText,
							this.softKeys.xOffsets[14], this.textTop,
							this.textX, this.textY, this.waitCounter);
				}
			} else if (this.subState == 1) {
				// subState 1 shows the reply: a negative savedStats value means refusal with face
				// 2, otherwise acceptance with face 0.
				if (this.choiceTypes[(this.pickIndex - 1)] == 1) {
					if (this.game.savedStats[this.girlIndex] < 0) {
						g
								.drawImage(this.faceImages[2],
										this.girlX[this.girlIndex],
										this.girlY[this.girlIndex], 20);
						this.textDone = drawWrappedText(
								g,
								this.dateAcceptReplies[this.girlIndex][1],
								this.softKeys.xOffsets[14], this.textTop,
								this.textX, this.textY, this.waitCounter);
					} else {
						g
								.drawImage(this.faceImages[0],
										this.girlX[this.girlIndex],
										this.girlY[this.girlIndex], 20);
						this.textDone = drawWrappedText(g,
								this.dateAcceptReplies[this.girlIndex][0],
								this.softKeys.xOffsets[14], this.textTop,
								this.textX, this.textY, this.waitCounter);
					}
				} else if (this.choiceTypes[(this.pickIndex - 1)] == 2) {
					if (this.game.savedStats[this.girlIndex] < 0) {
						g
								.drawImage(this.faceImages[2],
										this.girlX[this.girlIndex],
										this.girlY[this.girlIndex], 20);
						this.textDone = drawWrappedText(g,
								this.chatReplies[this.girlIndex][0],
								this.softKeys.xOffsets[14], this.textTop,
								this.textX, this.textY, this.waitCounter);
					} else {
						g
								.drawImage(this.faceImages[0],
										this.girlX[this.girlIndex],
										this.girlY[this.girlIndex], 20);
						this.textDone = drawWrappedText(g,
								this.chatReplies[this.girlIndex][1],
								this.softKeys.xOffsets[14], this.textTop,
								this.textX, this.textY, this.waitCounter);
					}
				}
			} else if (this.subState == 2) {
				// subState 2 is the player's closing line after an outing request, matching the
				// reply just shown.
				if (this.game.savedStats[this.girlIndex] < 0) {
					g.drawImage(this.faceImages[2], this.girlX[this.girlIndex],
							this.girlY[this.girlIndex], 20);
					g.drawString("毛毛:哦，那下次吧。", this.textX, this.textY, 20);
				} else {
					g.drawImage(this.faceImages[0], this.girlX[this.girlIndex],
							this.girlY[this.girlIndex], 20);
					g.drawString("毛毛:恩，太感谢了。", this.textX, this.textY, 20);
				}
			}
			this.softKeys.drawBlackTexts(g, this.backLabel, this.confirmLabel,
					16777215);
			break;
		case STATE_SCENE:
			drawHeader(g);
			// Outings draw a scenery picture over a backdrop. Entry 5 reuses bj-1.png; entries 1,
			// 4 and 5 use bj-out, entry 2 uses bj-cinema, and the rest use dayBackground. Kind 1
			// entries are 1 to 8, so pickIndex - 2 stays within the eight bgX/bgY slots.
			if (this.choiceTypes[(this.pickIndex - 1)] == 1) {
				try {
					if (this.bgImages[(this.pickIndex - 1)] == null)
						if (this.pickIndex - 1 == 5)
							this.bgImages[(this.pickIndex - 1)] = Image
									.createImage("/res/bj-1.png");
						else
							this.bgImages[(this.pickIndex - 1)] = Image
									.createImage("/res/bj-"
											+ (this.pickIndex - 1) + ".png");
					if ((this.pickIndex - 1 == 1) || (this.pickIndex - 1 == 4)
							|| (this.pickIndex - 1 == 5)) {
						if (this.currentBg == null)
							this.currentBg = Image.createImage("/res/bj-out.png");
					} else if (this.pickIndex - 1 == 2) {
						if (this.currentBg == null)
							this.currentBg = Image.createImage("/res/bj-cinema.png");
					} else if (this.currentBg == null)
						this.currentBg = this.game.dayBackground;
				} catch (Exception e) {
				}
				g.drawImage(this.currentBg, 0, this.topY, 20);
				g.drawImage(this.bgImages[(this.pickIndex - 1)],
						this.bgX[(this.pickIndex - 2)],
						this.bgY[(this.pickIndex - 2)], 20);
			} else {
				g.drawImage(this.game.dayBackground, 0, this.topY, 20);
				if (this.period == 2)
					g.drawImage(this.game.nightBackground, 40, 21, 20);
				// After a call, the girl's face follows the sign of her stat: negative, zero or
				// positive.
				if (this.choiceTypes[(this.pickIndex - 1)] == 2) {
					g.drawImage(this.girlImage, 41, 31, 20);
					if (this.game.savedStats[this.girlIndex] < 0)
						g
								.drawImage(this.faceImages[2],
										this.girlX[this.girlIndex],
										this.girlY[this.girlIndex], 20);
					else if (this.game.savedStats[this.girlIndex] == 0)
						g
								.drawImage(this.faceImages[1],
										this.girlX[this.girlIndex],
										this.girlY[this.girlIndex], 20);
					else
						g
								.drawImage(this.faceImages[0],
										this.girlX[this.girlIndex],
										this.girlY[this.girlIndex], 20);
				}
			}
			g.drawString(this.choiceNames[(this.pickIndex - 1)] + "中。。。",
					this.textX, this.textY, 20);
			this.softKeys.drawBlackTexts(g, this.backLabel, this.confirmLabel,
					16777215);
			break;
		case STATE_REVIEW:
			drawHeader(g);
			g.drawImage(this.game.dayBackground, 0, this.topY, 20);
			g.drawImage(this.girlImage, 41, 31, 20);
			// The grid entry was lowered by 1 when the girl accepted, so adding 1 recovers the
			// value the scene used. For example, a stored 3 became 2 and reads as 3 here, which is
			// positive and gives reply [0].
			if (this.game.savedGrid[this.girlIndex][(this.pickIndex - 2)]
					+ 1 < 0) {
				g.drawImage(this.faceImages[2], this.girlX[this.girlIndex],
						this.girlY[this.girlIndex], 20);
				g.drawString(
						this.ratingReplies[this.girlIndex][2], this.textX,
						this.textY, 20);
			} else if (this.game.savedGrid[this.girlIndex][(this.pickIndex - 2)]
					+ 1 == 0) {
				g.drawImage(this.faceImages[1], this.girlX[this.girlIndex],
						this.girlY[this.girlIndex], 20);
				g.drawString(
						this.ratingReplies[this.girlIndex][1], this.textX,
						this.textY, 20);
			} else {
				g.drawImage(this.faceImages[0], this.girlX[this.girlIndex],
						this.girlY[this.girlIndex], 20);
				g.drawString(
						this.ratingReplies[this.girlIndex][0], this.textX,
						this.textY, 20);
			}
			this.softKeys.drawBlackTexts(g, this.backLabel, this.confirmLabel,
					16777215);
			break;
		case STATE_NOT_ENOUGH:
			drawHeader(g);
			g.drawImage(this.game.dayBackground, 0, this.topY, 20);
			g.drawString("你的余额不足!", this.textX, this.textY, 20);
			this.softKeys.drawBlackTexts(g, this.backLabel, this.confirmLabel,
					16777215);
			break;
		case STATE_FRIEND_CALL:
			drawHeader(g);
			g.drawImage(this.game.dayBackground, 0, this.topY, 20);
			g.drawImage(this.game.nightBackground, 40, 21, 20);
			g.drawImage(this.girlImage, 41, 31, 20);
			if (this.subState == 0) {
				g.drawString("毛毛：喂，是我.", this.textX, this.textY, 20);
			} else {
				if (this.subState == 1) {
					this.textDone = drawWrappedText(
							g,
							"小王：就知道你要找我的，想知道些什么啊？",
							this.softKeys.xOffsets[14], this.textTop, this.textX,
							this.textY, this.waitCounter);
				} else if (this.subState == 2) {
					// subState 2 lists aboutOptions for the player to choose from.
					drawOptionMenu(g, this.aboutOptions, this.menuSelection,
							this.softKeys.xOffsets[8],
							this.softKeys.yOffsets[4]);
				} else {
					if (this.subState == 3) {
						this.textDone = drawWrappedText(
								g,
								this.aboutTexts[(this.menuSelection - 1)],
								this.softKeys.xOffsets[14], this.textTop,
								this.textX, this.textY, this.waitCounter);
					} else {
						// selectedIndex 0 puts the highlight band one row above the first entry,
						// so no line is marked.
						if (this.subState == 4)
							drawOptionMenu(g, this.summaryLines, 0,
									this.softKeys.xOffsets[8],
									this.softKeys.yOffsets[4]);
					}
				}
			}
			this.softKeys.drawBlackTexts(g, this.backLabel, this.confirmLabel,
					16777215);
			break;
		case STATE_ENDING:
			drawHeader(g);
			g.drawImage(this.game.dayBackground, 0, this.topY, 20);
			// The picture depends on computeEnding's result; only the single-girl ending reloads
			// girl and face images, for girlIndex.
			if (this.subState == 0) {
				if (this.uglyImage == null)
					try {
						this.uglyImage = Image.createImage("/res/ugly.png");
					} catch (Exception e) {
					}
				g.drawImage(this.uglyImage, 41, 31, 20);
			} else if (this.subState == 1) {
				if (this.beautyImage == null)
					try {
						this.beautyImage = Image.createImage("/res/beauty.png");
					} catch (Exception e) {
					}
				g.drawImage(this.beautyImage, 41, 31, 20);
			} else {
				if (!this.endingFaceLoaded) {
					try {
						this.girlImage = Image
								.createImage("/res/girl"
										+ this.girlIndex + ".png");
						for (int i = 0; i < 3; i++)
							this.faceImages[i] = Image
									.createImage("/res/face"
											+ this.girlIndex + i + ".png");
					} catch (Exception e) {
					}
					this.endingFaceLoaded = true;
				}
				g.drawImage(this.girlImage, 41, 31, 20);
				g.drawImage(this.faceImages[0], this.girlX[this.girlIndex],
						this.girlY[this.girlIndex], 20);
			}
			this.textDone = drawWrappedText(g, this.endingText,
					this.softKeys.xOffsets[14], this.textTop, this.textX,
					this.textY, this.waitCounter);
			this.softKeys.drawBlackTexts(g, this.backLabel, this.confirmLabel,
					16777215);
			break;
		case STATE_SAVING:
			// Black screen with a banner while run saves or ends the game.
			g.setColor(0);
			g.fillRect(0, 0, this.softKeys.screenWidth,
					this.softKeys.screenHeight);
			g.setColor(16777113);
			g.fillRect(0, 47, 180, 20);
			g.setColor(0);
			g.drawRect(0, 47, 179, 19);
			g.setColor(0);
			g.drawString("数据保存中，请稍候！", 40, 50, 20);
		}
	}

	/**
	 * Tiles wordBackground along the top and across the text area, then writes the day and period
	 * label and the money balance.
	 */
	private void drawHeader(Graphics g) {
		g.setColor(0);
		this.softKeys.tileImage(g, this.game.wordBackground, 0, 0, true, false);
		this.softKeys.tileImage(g, this.game.wordBackground, 0, this.textY,
				true, true);
		g.drawString("第" + this.day + "天: "
				+ this.periodNames[this.period], this.dayLabelX,
				this.dayLabelY, 20);
		g.drawString("￥" + this.money,
				this.softKeys.xOffsets[11], this.softKeys.yOffsets[0], 20);
	}

	/**
	 * The left soft key switches any state to saving. The right soft key either pages the current
	 * wrapped text or advances the state machine. Codes -1 and -2 move list selections backward
	 * and forward with wraparound. Nothing reacts while saving.
	 */
	public void keyPressed(int keyCode) {
		if ((keyCode == this.softKeys.leftSoftKey)
				&& (this.state != STATE_SAVING))
			this.state = STATE_SAVING;
		else if ((keyCode == this.softKeys.rightSoftKey)
				&& (this.state != STATE_SAVING)) {
			if (this.state == STATE_INTRO) {
				if (this.textDone == 1)
					this.waitCounter += 2;
				else {
					resetResult();
					this.state += 1;
				}
			} else if (this.state == STATE_CHAT) {
				// Daytime offers activities and evening the phone menu; choiceNames and
				// choiceTypes are always swapped as a pair.
				if (this.period < 2) {
					this.choiceNames = this.activityNames;
					this.choiceTypes = this.activityChoiceTypes;
				} else {
					this.choiceNames = this.phoneOptions;
					this.choiceTypes = this.phoneChoiceTypes;
				}
				if (this.period < 2)
					this.showDeltas = true;
				this.state += 1;
			} else if (this.state == STATE_PICK) {
				// The first press opens confirm/cancel; the second acts on it.
				if (!this.showingMenu) {
					this.showingMenu = true;
					this.showDeltas = false;
				} else if (this.showingMenu) {
					this.showingMenu = false;
					if (this.menuSelection == 1) {
						this.showDeltas = false;
						if (this.choiceTypes[(this.pickIndex - 1)] == 0) {
							// The only kind 0 entry at pickIndex 1 is work in the daytime list, so
							// its wage is paid on confirmation; the sleep entries add nothing.
							if (this.pickIndex == 1)
								this.money += 100;
							this.state = STATE_SCENE;
						} else if (this.choiceTypes[(this.pickIndex - 1)] == 1) {
							// This only checks affordability; money changes later, when the girl
							// accepts. With 50 and the cinema at -100, 50 - 100 < 0 leads to the
							// not-enough state.
							if (this.money
									+ this.moneyDeltas[(this.pickIndex - 1)] >= 0) {
								this.inviteNames = new String[4];
								this.inviteNames[0] = "小洁";
								this.inviteNames[1] = "琦琦";
								this.inviteNames[2] = "阿琳";
								this.inviteNames[3] = "娜娜";
								this.state += 1;
							} else {
								this.state = STATE_NOT_ENOUGH;
							}
						} else {
							// Calls list the four girls plus the friend at index 4.
							this.inviteNames = new String[5];
							this.inviteNames[0] = "小洁";
							this.inviteNames[1] = "琦琦";
							this.inviteNames[2] = "阿琳";
							this.inviteNames[3] = "娜娜";
							this.inviteNames[4] = "小王";
							this.state += 1;
						}
					} else if (this.period < 2)
						this.showDeltas = true;
				}
			} else if ((this.state == STATE_INVITE) && (this.faceLoaded)) {
				// Only reached once paint has loaded the selection's images.
				if (!this.showingMenu)
					this.showingMenu = true;
				else {
					this.showingMenu = false;
					if (this.menuSelection == 1) {
						// Confirming a call or invitation lowers every other girl's stat by 1.
						// Choosing the entry whose index equals game.maxLevel lowers nobody's stat
						// and, for a call, goes to STATE_FRIEND_CALL.
						if (this.girlIndex != this.game.maxLevel)
							penalizeOthers(this.girlIndex);
						// Cleared so the invite list reloads its images when it is next entered.
						this.faceLoaded = false;
						if (this.choiceTypes[(this.pickIndex - 1)] == 1)
							this.state += 1;
						else if (this.choiceTypes[(this.pickIndex - 1)] == 2)
							if (this.girlIndex == this.game.maxLevel)
								this.state = STATE_FRIEND_CALL;
							else
								this.state += 1;
					}
				}
			} else if (this.state == STATE_DATE) {
				// Each step first pages its wrapped text; textDone 0 means the text has finished
				// and the step may advance.
				if (this.subState == 0) {
					if (this.textDone == 1)
						this.waitCounter += 2;
					else {
						this.subState = 1;
						resetResult();
					}
				} else if (this.subState == 1) {
					if (this.textDone == 1)
						this.waitCounter += 2;
					else {
						resetResult();
						// An accepted outing lowers this girl's grid entry for the activity and
						// charges its cost, while a refusal only plays the losing sound. Calls go
						// straight to the scene.
						if (this.choiceTypes[(this.pickIndex - 1)] == 1) {
							if (this.game.savedStats[this.girlIndex] < 0) {
								this.game.playSound("/res/lose.ott");
							} else {
								this.game.savedGrid[this.girlIndex][(this.pickIndex - 2)] -= 1;
								this.money += this.moneyDeltas[(this.pickIndex - 1)];
								this.game.playSound("/res/win.ott");
							}
							this.subState = 2;
						} else {
							this.state = STATE_SCENE;
						}
					}
				} else if (this.subState == 2) {
					// After a refused outing the period is spent; an accepted one continues to the
					// scene.
					this.subState = 0;
					if (this.game.savedStats[this.girlIndex] < 0)
						advanceDay();
					else
						this.state = STATE_SCENE;
				}
			} else if (this.state == STATE_SCENE) {
				// Kind 0 lowers every girl's stat by 1, since -1 matches no index. Kind 2 raises
				// the called girl's stat by 1. Kind 1 adds the grid entry plus one when positive,
				// so an entry of 1, lowered to 0 on acceptance, adds 1.
				if (this.choiceTypes[(this.pickIndex - 1)] == 0) {
					penalizeOthers(-1);
					advanceDay();
				} else if (this.choiceTypes[(this.pickIndex - 1)] == 2) {
					this.game.savedStats[this.girlIndex] += 1;
					advanceDay();
				} else {
					if (this.game.savedGrid[this.girlIndex][(this.pickIndex - 2)] + 1 > 0) {
						this.game.savedStats[this.girlIndex] += this.game.savedGrid[this.girlIndex][(this.pickIndex - 2)] + 1;
					}
					this.state += 1;
				}
				// Drops the outing picture and backdrop and requests a collection before the next
				// screen.
				this.bgImages[(this.pickIndex - 1)] = null;
				this.currentBg = null;
				System.gc();
			} else if (this.state == STATE_REVIEW) {
				// Reviews follow only kind 1 outings, which exist only in periods 0 and 1, so
				// advanceDay moves to the next period here rather than to the ending.
				advanceDay();
				this.state = STATE_CHAT;
			} else if (this.state == STATE_NOT_ENOUGH) {
				// Returns to the activity list at its first entry with prices shown.
				this.pickIndex = 1;
				this.showDeltas = true;
				this.state = STATE_PICK;
			} else if (this.state == STATE_FRIEND_CALL) {
				// The call opens with the player's greeting, then the friend's wrapped reply, then
				// the question menu.
				if (this.subState == 0)
					this.subState = 1;
				else if (this.subState == 1) {
					if (this.textDone == 1)
						this.waitCounter += 2;
					else {
						resetResult();
						this.subState = 2;
					}
				} else if (this.subState == 2) {
					// Entries in aboutOptions are 1-based. The last one hangs up and returns to
					// the call list. The one before it lists the stats of the first four names.
					// The rest show aboutTexts[menuSelection - 1].
					if (this.menuSelection == this.aboutOptions.length) {
						this.subState = 0;
						this.menuSelection = 1;
						this.girlIndex = 0;
						this.state = STATE_INVITE;
					} else {
						if (this.menuSelection == this.aboutOptions.length - 1) {
							// Lists the first four inviteNames with their savedStats values, one
							// per menu line.
							this.summaryLines = new String[4];
							for (int i = 0; i < 4; i++)
								this.summaryLines[i] = (this.inviteNames[i] + ":  " + this.game.savedStats[i]);
							this.subState = 4;
							return;
						}
						this.subState = 3;
					}
				} else if (this.subState == 3) {
					if (this.textDone == 1)
						this.waitCounter += 2;
					else {
						resetResult();
						this.subState = 2;
						// Back to the question menu with the first entry selected.
						this.menuSelection = 1;
					}
				} else if (this.subState == 4)
					this.subState = 2;
			} else {
				// Any other state ignores the right key.
				if (this.state != STATE_ENDING)
					return;
				if (this.textDone == 1)
					this.waitCounter += 2;
				else {
					// Once the ending text has finished, the loop stops and control passes to
					// game.endGame.
					resetResult();
					this.stopped = true;
					releaseImages();
					this.game.endGame();
				}
			}
		} else if ((keyCode == -1) && (this.state != STATE_SAVING)) {
			// -1 steps back, wrapping from the first entry to the last; in the two-entry confirm
			// menus it just toggles.
			if (this.state == STATE_PICK) {
				if (!this.showingMenu) {
					if (this.pickIndex <= 1)
						this.pickIndex = this.choiceNames.length;
					else
						this.pickIndex -= 1;
				} else if (this.menuSelection <= 1)
					this.menuSelection = 2;
				else
					this.menuSelection -= 1;
			} else if ((this.state == STATE_INVITE) && (this.faceLoaded)) {
				if (!this.showingMenu) {
					if (this.girlIndex > 0)
						this.girlIndex -= 1;
					else
						this.girlIndex = (this.inviteNames.length - 1);
					// A new selection needs new images, so the flag is cleared for paint to reload
					// them.
					this.faceLoaded = false;
				} else if (this.menuSelection <= 1)
					this.menuSelection = 2;
				else
					this.menuSelection -= 1;
			} else if ((this.state == STATE_FRIEND_CALL)
					&& (this.subState == 2))
				if (this.menuSelection <= 1)
					this.menuSelection = this.aboutOptions.length;
				else
					this.menuSelection -= 1;
		} else if ((keyCode == -2) && (this.state != STATE_SAVING)) {
			// -2 steps forward with the same wraparound.
			if (this.state == STATE_PICK) {
				if (!this.showingMenu) {
					if (this.pickIndex >= this.choiceNames.length)
						this.pickIndex = 1;
					else
						this.pickIndex += 1;
				} else if (this.menuSelection >= 2)
					this.menuSelection = 1;
				else
					this.menuSelection += 1;
			} else if ((this.state == STATE_INVITE) && (this.faceLoaded)) {
				if (!this.showingMenu) {
					if (this.girlIndex < this.inviteNames.length - 1)
						this.girlIndex += 1;
					else
						this.girlIndex = 0;
					this.faceLoaded = false;
				} else if (this.menuSelection >= 2)
					this.menuSelection = 1;
				else
					this.menuSelection += 1;
			} else if ((this.state == STATE_FRIEND_CALL)
					&& (this.subState == 2))
				if (this.menuSelection >= this.aboutOptions.length)
					this.menuSelection = 1;
				else
					this.menuSelection += 1;
		}
	}

	/**
	 * Resets selections and moves to the next period. After the evening the day increases, and
	 * when the evening of day 31 ends, day becomes 32 and the ending is computed and shown. Day 5,
	 * period 1 goes to day 5, period 2, chat; day 31, period 2 goes to day 32 and the ending.
	 */
	private void advanceDay() {
		this.menuSelection = 1;
		this.pickIndex = 1;
		this.girlIndex = 0;
		this.subState = 0;
		if (this.period >= 2) {
			this.period = 0;
			if (this.day < 31) {
				this.day += 1;
				this.state = STATE_CHAT;
			} else {
				this.day += 1;
				computeEnding();
				this.game.playSound("/res/end.ott");
				this.state = STATE_ENDING;
			}
		} else {
			this.period += 1;
			this.state = STATE_CHAT;
		}
	}

	/**
	 * Counts girls among the first game.maxLevel whose stat is at least 85. None gives ending
	 * subState 0, two or more gives 1, and exactly one gives 2, with girlIndex on that girl.
	 */
	private void computeEnding() {
		// girlIndex is overwritten for each qualifying girl, so with several it ends on the last
		// one, which the multi-girl ending does not use.
		int goodCount = 0;
		for (int i = 0; i < this.game.maxLevel; i++)
			if (this.game.savedStats[i] >= 85) {
				goodCount += 1;
				this.girlIndex = i;
			}
		if (goodCount == 0)
			this.subState = 0;
		else if (goodCount >= 2)
			this.subState = 1;
		else
			this.subState = 2;
	}

	/**
	 * Drops references to the girl, backdrop and ending pictures and requests a collection;
	 * faceImages and bgImages keep theirs.
	 */
	private void releaseImages() {
		this.girlImage = null;
		this.currentBg = null;
		this.uglyImage = null;
		this.beautyImage = null;
		System.gc();
	}

	/**
	 * Subtracts 1 from savedStats at each index below game.maxLevel except keepIndex. With
	 * maxLevel 4 and keepIndex 2, indexes 0, 1 and 3 drop.
	 */
	private void penalizeOthers(int keepIndex) {
		for (int i = 0; i < this.game.maxLevel; i++)
			if (i != keepIndex)
				this.game.savedStats[i] -= 1;
	}

	private void resetResult() {
		this.waitCounter = 1;
		this.textDone = 1;
	}

	// Draws two lines of the text starting at the given line; returns 1 while more text follows.
	private int drawWrappedText(Graphics g, String text, int maxWidth, int topY,
			int x, int y, int lineIndex) {
		g.setFont(this.softKeys.smallFont);
		// A line holds charsPerLine characters: the usable width divided by the width of one
		// full-width character. lineCount rounds up. With 50 characters at 12 per line there are 5
		// lines: lineIndex 1 draws characters 0 to 24 and returns 1, lineIndex 3 draws 24 to 48
		// and returns 1, and lineIndex 5 draws the last two and returns 0.
		int result = 1;
		try {
			Font font = g.getFont();
			int lineWidth = maxWidth - 4;
			int charsPerLine = lineWidth / font.stringWidth("帮");
			String firstLine = "";
			String secondLine = "";
			int lineHeight = font.getHeight();
			int offset = 0;
			int lineCount = 0;
			if (text.length() % charsPerLine == 0)
				lineCount = text.length() / charsPerLine;
			else
				lineCount = text.length() / charsPerLine + 1;
			// Draws two full lines while more follow, the last two lines at lineCount - 1, and the
			// last line alone at lineCount; past that nothing is drawn. One-line text hits the
			// lineCount case at lineIndex 1, and empty text reaches the final branch.
			if (lineIndex < lineCount - 1) {
				g
						.drawString(
								text.substring((lineIndex - 1) * charsPerLine,
										lineIndex * charsPerLine), x, y, 20);
				g.drawString(text.substring(lineIndex * charsPerLine,
						(lineIndex + 1) * charsPerLine), x, y + lineHeight + 2,
						20);
			} else if (lineIndex == lineCount - 1) {
				g
						.drawString(
								text.substring((lineIndex - 1) * charsPerLine,
										lineIndex * charsPerLine), x, y, 20);
				g.drawString(text.substring(lineIndex * charsPerLine), x, y
						+ lineHeight + 2, 20);
				result = 0;
			} else if (lineIndex == lineCount) {
				g.drawString(text.substring((lineIndex - 1) * charsPerLine), x,
						y, 20);
				result = 0;
			} else {
				result = 0;
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Draws a framed list as wide as its widest entry plus 8 pixels, with a highlight behind the
	 * 1-based selectedIndex. With showDeltas, entry i shows moneyDeltas[i]: negative values carry
	 * their sign, positive ones get a plus, and zero shows no amount.
	 */
	private void drawOptionMenu(Graphics g, String[] options,
			int selectedIndex, int x, int y) {
		int maxWidth = 0;
		if (this.showDeltas) {
			for (int i = 0; i < options.length; i++) {
				int width = this.softKeys.smallFont.stringWidth(options[i] + " "
						+ this.moneyDeltas[i] + "￥");
				if (width > maxWidth)
					maxWidth = width;
			}
		} else {
			for (int i = 0; i < options.length; i++) {
				int width = this.softKeys.smallFont.stringWidth(options[i]);
				if (width > maxWidth) {
					maxWidth = width;
				}
			}
		}
		maxWidth += 8;
		int itemHeight = this.softKeys.smallFont.getHeight();
		int totalHeight = (itemHeight + 3) * options.length;
		g.setGrayScale(0);
		drawFrame(g, x, y, maxWidth, totalHeight);
		g.setColor(16737809);
		// Rows are itemHeight + 1 apart, so selection 3 highlights from y + 1 + 2 * (itemHeight +
		// 1).
		g.fillRect(x + 1, y + 1 + (selectedIndex - 1) * (itemHeight + 1),
				maxWidth - 2, itemHeight + 4);
		g.setColor(0);
		for (int i = 0; i < options.length; i++) {
			if (this.showDeltas) {
				if (this.moneyDeltas[i] < 0)
					g
							.drawString(options[i] + " " + this.moneyDeltas[i]
									+ "￥", x + 4, y + 3 + (itemHeight + 1)
									* i, 20);
				else if (this.moneyDeltas[i] > 0)
					g.drawString(options[i] + " +" + this.moneyDeltas[i] + "￥", x
							+ 4, y + 3 + (itemHeight + 1) * i, 20);
				else
					g.drawString(options[i], x + 4, y + 3 + (itemHeight + 1)
							* i, 20);
			} else {
				g.drawString(options[i], x + 4, y + 3 + (itemHeight + 1) * i, 20);
			}
		}
	}

	/**
	 * A filled box with a one-pixel black border drawn inside width by height.
	 */
	private static void drawFrame(Graphics g, int x, int y, int width, int height) {
		g.setColor(16777113);
		g.fillRect(x, y, width, height);
		g.setColor(0);
		g.drawRect(x, y, width - 1, height - 1);
	}
}
