/*
 * Draws and drives the front-end screens on a MIDP Graphics canvas: scrolling menus, text lists
 * and dialog boxes with a portrait, the level statistics page, the name-entry keyboard, the splash
 * and title screens, and the status bar with soft-key labels. Most screens follow one pattern. A
 * show method fills fields and configures the shared ListSelector, an update method consumes
 * GameCanvas key presses each frame, and a paint method lays out the header, title bar, panel and
 * rows using the fonts and the images loaded by loadNextStep. Static fields hold the language
 * tables, the settings and the music state. loadSettings and saveSettings move the settings and
 * the save slots through a single record, and the text loaders fill the tables that textOf reads.
 * loadTitle must run before loadNextStep, and loadNextStep must finish before any method that uses
 * the fonts, m_imgs or the menu sprites.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements TileIds {
	/**
	 * Set by resetSettings from the clock and written to and read from the settings record
	 * together with sessionSeed and randomSeed.
	 */
	public static long startTime = 0L;
	public static int sessionSeed = 0;
	public static int randomSeed = 0;
	public static String communityUrl = null;
	public static String demoUrl;
	public static boolean hasDemoMessage;
	public static String demoMessage;
	public static String portalUrl;
	/**
	 * Language text tables. The outer index is the section order fixed in loadTexts, and the inner
	 * index is the entry within that section, as decoded by textOf.
	 */
	public static String[][] textSections;
	public static ConfigReader textBundle;
	/**
	 * One-based position into languageCodes; code reads it as languageIndex - 1. Zero means no
	 * language has been chosen yet, which makes selectLanguage run detectLocale. It is persisted
	 * in the settings record.
	 */
	public static int languageIndex;
	/**
	 * Number of languages whose text resource was found by loadLanguageList. Only the first
	 * languageCount entries of languageCodes are meaningful.
	 */
	public static int languageCount;
	public static String[] languageCodes;
	public static String[] languageNames;
	public static boolean hasLanguageChoice;
	public GameCanvas gameCanvas;
	private Image m_imgLogo;
	private long m_splashTime;
	private int m_splashFrames;
	private int m_splashIndex = 0;
	private BitmapFont m_fontSmall;
	private BitmapFont m_fontLarge;
	private int m_state;
	private int m_loadingCount;
	/**
	 * Nineteen images read in order from /menu.bin by loadNextStep. The drawing code addresses
	 * them by fixed index, so the order in that file decides which picture each index shows.
	 */
	private Image[] m_imgs = null;
	private Sprite m_spritTextCursor;
	private Sprite menuCursorSprite;
	private Sprite arrowSprite;
	private Sprite dialogBoxShort;
	private Sprite dialogBoxTall;
	private Sprite m_spritPortrait;
	private Sprite m_spritTitle;
	private Sprite m_spritLogo;
	private Sprite spriteIcon;
	private Sprite spriteScroll;
	/**
	 * Ten sprites, all created from bank 2, sprite 0. Menu type 6 indexes them by row and
	 * updateMedals by level within a stage; index 0 also serves the statistics screen.
	 */
	private Sprite[] pallinoCompletamento;
	private Sprite spriteBorderCenter;
	private String[] m_textList;
	public String[] m_menu;
	private String[] m_listData;
	private String m_title;
	private int m_list_type;
	private int m_menu_type;
	private int m_list_mode;
	public boolean statusBarShown = false;
	private static MusicPlayer musicPlayer;
	private static boolean vibrationOn;
	/**
	 * Music volume in the 0 to 100 range used by setMusicVolume. Zero means music is off for
	 * isMusicOn. It is persisted in the settings record.
	 */
	private static int musicVolume;
	private int m_keyboardCursor;
	private String m_inputString;
	public Random random = new Random();
	/**
	 * One row per streak: {x offset, y offset, state}. State 0 means inactive and due to respawn,
	 * 1 means moving left and 2 means moving right. All rows start at zero, so every streak
	 * respawns on the first frame.
	 */
	private int[][] streaks = new int[10][3];
	/**
	 * Set by playTrack when the slot's music style is 5. While it is set, tryStartMusic never
	 * restarts playback.
	 */
	public static boolean musicSuppressed;
	public boolean musicReady = false;
	private boolean firstTrackRequested;
	/**
	 * Frame counter that drives the horizontal scroll of over-long menu items. updateSelection
	 * resets it whenever the selection moves, so a newly selected item scrolls from its start.
	 */
	private int m_textCounter;
	/**
	 * m_rectX to m_rectH hold the clip saved by saveClip. clipTo intersects with this rectangle
	 * and restoreClip puts it back.
	 */
	private int m_rectX;
	private int m_rectY;
	private int m_rectW;
	private int m_rectH;
	/**
	 * Frame counter for scrolling the title text. setTitle resets it so a new title scrolls from
	 * its start.
	 */
	private int m_animTextIndex;
	/**
	 * True when the screen is at most 144 pixels tall. Small screens draw no header image, and
	 * paintStats also skips the title bar on them.
	 */
	private boolean smallScreen = false;
	/**
	 * Scroll counter for the statistics labels, reset by showLevelResult and advanced by each
	 * paintStats call.
	 */
	private int m_hudCycle;

	public MenuScreen(GameCanvas game) {
		this.gameCanvas = game;
		this.smallScreen = true;
		// The header is hidden at 144 pixels of height or less: a 144-pixel screen counts as
		// small, while a 145-pixel screen does not.
		if (144 < GameCanvas.screenHeight) {
			this.smallScreen = false;
		}
	}

	public void resetFlags() {
		this.statusBarShown = false;
		this.musicReady = false;
	}

	/**
	 * Sets the menu text and type and sizes ListSelector so that only whole rows fit between the
	 * chrome of that type. Types 0 and 1 show one small-font row per item. Types 2 to 7 treat
	 * m_menu as pairs made of a small label followed by a large value line, so the selectable
	 * count is half the array length. Type 6 has a title bar but no header.
	 */
	public final void showMenu(String title, String[] menu, int select, int type) {
		this.gameCanvas.clearKeys();
		this.setTitle(title);
		this.m_menu = menu;
		this.m_menu_type = type;
		int visibleItems;
		switch (this.m_menu_type) {
		case 0:
			// Integer division keeps only whole rows. For example, with a 208-pixel screen, a
			// 16-pixel status bar and a 10-pixel font, type 0 fits (208 - 16) / 10 = 19 rows.
			visibleItems = (GameCanvas.screenHeight - this.statusBarHeight()) / (this.smallFontHeight() + 0);
			ListSelector.setup(this.smallFontHeight() + 0, 1, 0, select, visibleItems, this.m_menu.length);
			break;
		case 1:
			visibleItems = (GameCanvas.screenHeight - (this.headerHeight() + this.titleBarHeight() + this.statusBarHeight()))
					/ (this.smallFontHeight() + 0);
			ListSelector.setup(this.smallFontHeight() + 0, 1, 0, select, visibleItems, this.m_menu.length);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
			visibleItems = (GameCanvas.screenHeight - (this.headerHeight() + this.titleBarHeight() + this.statusBarHeight()))
					/ (this.smallFontHeight() + this.largeFontHeight() + 1);
			ListSelector.setup(this.smallFontHeight() + this.largeFontHeight() + 1, 1, 0, select, visibleItems,
					this.m_menu.length / 2);
			break;
		case 6:
			visibleItems = (GameCanvas.screenHeight - this.titleBarHeight() - this.statusBarHeight())
					/ (this.smallFontHeight() + this.largeFontHeight() + 1);
			ListSelector.setup(this.smallFontHeight() + this.largeFontHeight() + 1, 1, 0, select, visibleItems,
					this.m_menu.length / 2);
		}

	}

	/**
	 * Resolves each text id through textOf and hands the strings to showMenu. Ids that resolve to
	 * nothing become empty items, not errors.
	 */
	public final void showMenuIds(String title, int[] menuIds, int select, int mode) {
		String[] menuText = new String[menuIds.length];

		for (int i = 0; i < menuIds.length; ++i) {
			menuText[i] = textOf(menuIds[i]);
		}

		this.showMenu(title, menuText, select, mode);
	}

	/**
	 * Moves the selection with the consumed up and down presses and returns the selected index,
	 * which is a pair index for menu types 2 to 7.
	 */
	public final int updateSelection() {
		boolean upPressed = this.gameCanvas.consumeUp();
		boolean downPressed = this.gameCanvas.consumeDown();
		if (ListSelector.update(upPressed, downPressed)) {
			this.m_textCounter = 0;
		} else {
			++this.m_textCounter;
			// The counter only grows while the selection stays put. After the int wraps negative,
			// it restarts at 0 so the modulo arithmetic in the scrolling text stays non-negative.
			if (this.m_textCounter < 0) {
				this.m_textCounter = 0;
			}
		}

		return ListSelector.selected();
	}

	/**
	 * Draws the chrome for the current menu type, then the visible rows, the selection cursor and
	 * an optional scroll bar. Rows start at ListSelector.firstVisible(), which can be negative so
	 * that rows above the window are skipped. Counting stops one row past visibleCount, so a
	 * partly visible last row is still drawn and then clipped.
	 */
	public final void paintMenu(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		int listTop = 0;
		int listHeight = 0;
		switch (this.m_menu_type) {
		case 0:
			listHeight = GameCanvas.screenHeight - listTop;
			this.drawPanel(g, listTop, listHeight);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
			listTop += this.drawHeader(g);
			listTop += this.drawTitleBar(g, this.m_title, listTop, true);
			listHeight = GameCanvas.screenHeight - listTop;
			this.drawPanel(g, listTop, listHeight);
			break;
		case 6:
			listTop += this.drawTitleBar(g, this.m_title, listTop, true);
			listHeight = GameCanvas.screenHeight - listTop;
			this.drawPanel(g, listTop, listHeight);
		}

		String[] item = this.m_menu;
		int row = ListSelector.firstVisible();
		// Single-line menus indent text to x 48. Pair menus use 36 and start 2 pixels higher.
		int xtext = 48;
		int ytext = 7 + listTop;
		int shown = 0;
		switch (this.m_menu_type) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			xtext = 36;
			ytext = 5 + listTop;
			break;
		}

		switch (this.m_menu_type) {
		case 0:
		case 1:
			// The cursor sprite sits at the right edge, at the row offset that ListSelector
			// reports for the selection.
			this.menuCursorSprite.paint(g, GameCanvas.screenWidth - this.spriteWidth(this.menuCursorSprite),
					listTop + ListSelector.offsetY());

			for (int i = 0; i < item.length; ++i) {
				// Rows that are still above the list top are advanced past without drawing or
				// counting.
				if (0 <= row) {
					boolean current = ListSelector.selected() == i;
					this.drawSmallScrollingText(g, item[i], xtext, ytext + row, 108, current, this.m_textCounter,
							Graphics.TOP | Graphics.LEFT);
					++shown;
					// This break leaves the item loop once one row more than the visible count has
					// been drawn.
					if (ListSelector.visibleCount() < shown) {
						break;
					}
				}

				row += this.smallFontHeight() + 0;
			}
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			this.arrowSprite.paint(g, GameCanvas.screenWidth - this.spriteWidth(this.arrowSprite),
					listTop + ListSelector.offsetY());

			for (int i = 0; i < item.length; ++i) {
				// Even indices are the small labels and odd indices their large value lines. Both
				// belong to pair i / 2, which is what the selection is compared with.
				if (0 == i % 2) {
					if (0 <= row) {
						this.drawSmallScrollingText(g, item[i], xtext, ytext + row, 108,
								ListSelector.selected() == i / 2, this.m_textCounter,
										Graphics.TOP | Graphics.LEFT);
					}

					// Advancing by 2 pixels less than a small line lets the value line sit tight
					// under its label.
					row += this.smallFontHeight() - 2;
				} else {
					if (0 <= row) {
						this.drawLargeScrollingText(g, item[i], xtext, ytext + row, 108, ListSelector.selected() == i / 2,
								this.m_textCounter, Graphics.TOP | Graphics.LEFT);
						switch (this.m_menu_type) {
						case 4:
							// Type 4 picks an icon frame from the completion percentage of save
							// slot i / 2 and draws it 76 pixels from the right edge.
							this.setIconFrame(SaveSlot.get(i / 2).completionPercent(),
									ListSelector.selected() == i / 2);
							this.spriteIcon.update();
							this.spriteIcon.paint(g, GameCanvas.screenWidth - 76, ytext + row - 8);
							break;
						case 5:
							// Type 5 marks row i / 2 with image 17 when the current slot reports
							// isTimeGood for it.
							if (SaveSlot.getCurrent().isTimeGood(i / 2)) {
								g.drawImage(this.m_imgs[17], xtext + 114, ytext + row - 10,
										Graphics.TOP | Graphics.LEFT);
							}
							break;
						case 6:
							// Type 6 rows map to level group * 10 + row. A met goal shows image
							// 17; otherwise that row's own sprite from pallinoCompletamento is
							// drawn and animated. With group 2 and row 3, the level checked is 23.
							if (SaveSlot.getCurrent().meetsGoal(LevelState.group * 10 + i / 2)) {
								g.drawImage(this.m_imgs[17], xtext + 114, ytext + row - 10,
										Graphics.TOP | Graphics.LEFT);
							} else {
								this.pallinoCompletamento[i / 2].paint(g, xtext + 114, ytext + row + 0);
								this.pallinoCompletamento[i / 2].update();
							}
						}

						++shown;
						if (ListSelector.visibleCount() < shown) {
							break;
						}
					}

					row = row + this.largeFontHeight() + 3;
				}
			}
		}

		// The scroll sprite uses animation 2 at the top, 4 at the bottom and 3 in between. Its
		// track is shortened by 36 pixels when a left soft-key label is showing and by 26 when
		// none is.
		if (ListSelector.hasScrollBar()) {
			if (ListSelector.scrollPercent() == 0) {
				this.spriteScroll.setAnim(2, false);
			} else if (ListSelector.scrollPercent() == 100) {
				this.spriteScroll.setAnim(4, false);
			} else {
				this.spriteScroll.setAnim(3, false);
			}

			if (this.gameCanvas.getLabel(-6).length() <= 0) {
				listHeight -= 26;
			} else {
				listHeight -= 36;
			}

			// The thumb moves in proportion to the scroll position. For example, with a 150-pixel
			// panel and a left label present, the track is 114 pixels, so 50 percent places the
			// thumb at 57.
			int scrollY = listHeight * ListSelector.scrollPercent() / 100;
			this.spriteScroll.update();
			this.spriteScroll.paint(g, 8, ytext + scrollY - 11);
		}

	}

	/**
	 * Maps a completion percentage to an icon animation. For 0 to 100 percent, tens are rounded as
	 * (p + 1) / 10 and doubled, and the selected look adds one. So 49 percent gives frame 10
	 * unselected or 11 selected, and 100 percent gives 20 or 21.
	 */
	private void setIconFrame(int percentage, boolean selected) {
		int index;
		if (percentage <= 100) {
			index = (percentage + 1) / 10;
			if (selected) {
				index = index * 2 + 1;
			} else {
				index *= 2;
			}
		} else {
			// Values above 100 skip the selected variant. For example, 120 gives (121 / 10) + 10 =
			// 22.
			index = (percentage + 1) / 10 + 10;
		}
		this.spriteIcon.setAnim(index, false);
	}

	/**
	 * Stores the title and lines. Only mode 0 configures ListSelector, with one large-font row per
	 * line and as many rows as fit below the title bar and above the status bar. Other modes leave
	 * the selector as it was.
	 */
	public final void showList(String title, String[] listData, int list_type) {
		this.setTitle(title);
		this.m_listData = listData;
		this.m_list_mode = list_type;
		switch (this.m_list_mode) {
		case 0:
			int visible = (GameCanvas.screenHeight - this.titleBarHeight() - this.statusBarHeight())
					/ this.largeFontHeight();
			ListSelector.setup(this.largeFontHeight(), 4, 1, 0, visible, this.m_listData.length);
		default:
		}
	}

	/**
	 * Wraps the text with the large font to 148 pixels after replacing "<profile>" with the
	 * current slot's name, or with an empty string when no slot exists. It then shows the result
	 * as a scroll list in the given mode.
	 */
	public final void showTextBlock(int title, int text, int dialog) {
		this.gameCanvas.clearKeys();
		String[] dialogText;
		if (0 < SaveSlot.count()) {
			dialogText = this.wrapLargeText(BitmapFont.replace(SaveSlot.getCurrent().name, "<profile>", textOf(text)), 148);
		} else {
			dialogText = this.wrapLargeText(BitmapFont.replace("", "<profile>", textOf(text)), 148);
		}

		// A title id of -1 produces an empty title string.
		if (-1 == title) {
			this.showList("", dialogText, dialog);
		} else {
			this.showList(textOf(title), dialogText, dialog);
		}

	}

	public final void updateScroll() {
		boolean upPressed = this.gameCanvas.consumeUp();
		boolean downPressed = this.gameCanvas.consumeDown();
		ListSelector.update(upPressed, downPressed);
	}

	/**
	 * Draws a scrolling block of large-font lines. Mode 0 adds a title bar and a panel whose rail
	 * is drawn on the left side only. The row skipping, the early stop and the scroll-bar geometry
	 * match paintMenu, but lines are indented to x 22.
	 */
	public final void paintScrollText(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		int listTop = 0;
		int listHeight = 0;
		switch (this.m_list_mode) {
		case 0:
			listTop += this.drawTitleBar(g, this.m_title, listTop, true);
			listHeight = GameCanvas.screenHeight - listTop;
			this.drawPanelSide(g, listTop, listHeight, false);
		}

		String[] item = this.m_listData;
		int row = ListSelector.firstVisible();
		int xtext = 22;
		int ytext = 6 + listTop;
		int shown = 0;

		for (int i = 0; i < item.length; ++i) {
			if (0 <= row) {
				this.drawLargeText(g, item[i], xtext, ytext + row, Graphics.TOP | Graphics.LEFT);
				++shown;
				if (ListSelector.visibleCount() < shown) {
					break;
				}
			}

			row += this.largeFontHeight();
		}

		if (ListSelector.hasScrollBar()) {
			if (ListSelector.scrollPercent() == 0) {
				this.spriteScroll.setAnim(2, false);
			} else if (ListSelector.scrollPercent() == 100) {
				this.spriteScroll.setAnim(4, false);
			} else {
				this.spriteScroll.setAnim(3, false);
			}

			if (this.gameCanvas.getLabel(-6).length() <= 0) {
				listHeight -= 26;
			} else {
				listHeight -= 36;
			}

			int scrollY = listHeight * ListSelector.scrollPercent() / 100;
			this.spriteScroll.update();
			this.spriteScroll.paint(g, 8, ytext + scrollY - 11);
		}

	}

	/**
	 * Shows lines inside the portrait dialog box. More than two lines switch to the tall box with
	 * five visible rows, while two or fewer use the short box with two. Types 2 and 6 set
	 * ListSelector up with different arguments and get a text cursor in paintTextList. Every type
	 * except 3 resets the portrait to its idle animation.
	 */
	public final void showTextList(String[] menu, int select, int type) {
		this.gameCanvas.clearKeys();
		this.m_list_type = type;
		this.m_textList = menu;
		int size = this.m_textList.length;
		boolean scrollBar = 2 < size;
		if (2 != type && 6 != type) {
			ListSelector.setup(this.largeFontHeight(), 4, 1, select, scrollBar ? 5 : 2, size);
		} else {
			ListSelector.setup(this.largeFontHeight(), 1, 0, select, scrollBar ? 5 : 2, size);
		}

		if (3 != this.m_list_type) {
			this.setPortraitAnim(5);
		}

	}

	/**
	 * Text-id form of showTextList. Each id goes through textOf before the list is shown.
	 */
	public final void showTextIds(int[] menuIds, int select, int type) {
		String[] menuText = new String[menuIds.length];

		for (int i = 0; i < menuIds.length; ++i) {
			menuText[i] = textOf(menuIds[i]);
		}

		this.showTextList(menuText, select, type);
	}

	/**
	 * Like showTextBlock, with the "<profile>" substitution, but wraps to the 108-pixel width of
	 * the dialog box and shows the result in the dialog form.
	 */
	public final void showProfileSub(int text, int select, int type) {
		String[] str;
		if (0 < SaveSlot.count()) {
			str = this.wrapLargeText(BitmapFont.replace(SaveSlot.getCurrent().name, "<profile>", textOf(text)), 108);
		} else {
			str = this.wrapLargeText(BitmapFont.replace("", "<profile>", textOf(text)), 108);
		}

		this.showTextList(str, select, type);
	}

	/**
	 * Shows the dialog, then chooses the portrait reaction from the rating. Ratings 0 to 2 pick a
	 * random entry of goodResultAnims and 3 to 4 a random entry of poorResultAnims. Rating 5 uses
	 * animation 0, and any other value keeps idle animation 5.
	 */
	public final void showTextListWithReaction(String[] menu, int select, int type, int rating) {
		this.showTextList(menu, select, type);
		int portraitAnim = 5;
		switch (rating) {
		case 0:
		case 1:
		case 2:
			portraitAnim = TileIds.goodResultAnims[Math.abs(this.random.nextInt()) % TileIds.goodResultAnims.length];
			break;
		case 3:
		case 4:
			portraitAnim = TileIds.poorResultAnims[Math.abs(this.random.nextInt()) % TileIds.poorResultAnims.length];
			break;
		case 5:
			portraitAnim = 0;
		}

		this.setPortraitAnim(portraitAnim);
	}

	/**
	 * Plays animation 1 first and queues the requested one after it. Idle animation 5 is queued
	 * with false and every other id with true.
	 */
	public final void setPortraitAnim(int id) {
		this.m_spritPortrait.setAnim(1, false);
		if (5 == id) {
			this.m_spritPortrait.queueAnim(id, false);
		} else {
			this.m_spritPortrait.queueAnim(id, true);
		}

	}

	private void drawDialogBox(Graphics g, boolean tall, int x, int y) {
		if (tall) {
			this.dialogBoxTall.paint(g, x, y);
		} else {
			this.dialogBoxShort.paint(g, x, y);
		}

	}

	/**
	 * Height of the chosen dialog box sprite, measured as sprite height minus its anchor.
	 */
	private int dialogBoxHeight(boolean tall) {
		return tall ? this.spriteHeight(this.dialogBoxTall) : this.spriteHeight(this.dialogBoxShort);
	}

	/**
	 * Same key handling as updateSelection, but without touching the text scroll counter.
	 */
	public final int updateAndGetSelection() {
		boolean upPressed = this.gameCanvas.consumeUp();
		boolean downPressed = this.gameCanvas.consumeDown();
		ListSelector.update(upPressed, downPressed);
		return ListSelector.selected();
	}

	public final void setTitle(String str) {
		this.m_animTextIndex = 0;
		this.m_title = str;
	}

	/**
	 * Draws the portrait dialog. Types other than 3, 4 and 6 draw the full header, title and
	 * panel, and place the box just under the header. Types 3, 4 and 6 center the box vertically,
	 * 12 pixels high. Text is clipped to the box, and the full-screen clip is restored before the
	 * scroll bar is drawn.
	 */
	public final void paintTextList(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		boolean scrollBar = 2 < this.m_textList.length;
		int boxY;
		if (3 != this.m_list_type && 4 != this.m_list_type && 6 != this.m_list_type) {
			int top = this.drawHeader(g);
			int listTop = top + this.drawTitleBar(g, this.m_title, top, false);
			this.drawPanel(g, listTop, GameCanvas.screenHeight - listTop);
			boxY = this.headerHeight() - 1;
		} else if (scrollBar) {
			boxY = (GameCanvas.screenHeight - this.dialogBoxHeight(true)) / 2 - 12;
		} else {
			boxY = (GameCanvas.screenHeight - this.dialogBoxHeight(false)) / 2 - 12;
		}

		this.drawDialogBox(g, scrollBar, 2, boxY);
		int boxHeight = this.dialogBoxHeight(scrollBar);
		this.m_spritPortrait.paint(g, 5, 2 + boxY);
		// While the portrait is idle on animation 5 and its current frame is done, it re-queues
		// the idle animation on about one check in ten, so the idle loop restarts at irregular
		// intervals.
		if (this.m_spritPortrait.isFrameDone() && 5 == this.m_spritPortrait.currentAnim && 0 == this.random.nextInt() % 10) {
			this.m_spritPortrait.queueAnim(5, false);
		}

		this.m_spritPortrait.update();
		// The clip stops 4 pixels above the bottom of the box so lines below the window do not
		// spill over its frame.
		g.setClip(0, boxY, GameCanvas.screenWidth, boxHeight - 4);
		String[] item = this.m_textList;
		int row = ListSelector.firstVisible();
		int xtext = 48;
		int ytext = boxY + 31;
		int shown = 0;
		if (2 == this.m_list_type || 6 == this.m_list_type) {
			xtext = 55;
		}

		for (int i = 0; i < item.length; ++i) {
			if (0 <= row) {
				// Unlike paintMenu, this loop keeps going past the window and only skips drawing
				// once more lines than the visible count have been shown.
				if (shown <= ListSelector.visibleCount()) {
					this.drawLargeText(g, item[i], xtext, ytext + row,
							Graphics.TOP | Graphics.LEFT);
				}

				++shown;
			}

			row += this.largeFontHeight();
		}

		// Types 2 and 6 draw the text cursor 13 pixels left of the text, next to the selected
		// line.
		if (2 == this.m_list_type || 6 == this.m_list_type) {
			this.m_spritTextCursor.paint(g, xtext - 13, ytext + ListSelector.offsetY() + 3);
		}

		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (ListSelector.hasScrollBar()) {
			if (ListSelector.scrollPercent() == 0) {
				this.spriteScroll.setAnim(2, false);
			} else if (ListSelector.scrollPercent() == 100) {
				this.spriteScroll.setAnim(4, false);
			} else {
				this.spriteScroll.setAnim(3, false);
			}

			// The dialog scroll track is the box height minus 68 pixels, and the thumb is drawn at
			// x 29, inside the box.
			boxHeight -= 68;
			int scrollY = boxHeight * ListSelector.scrollPercent() / 100;
			this.spriteScroll.update();
			this.spriteScroll.paint(g, 29, ytext + scrollY + 8);
		}

	}

	/**
	 * Prepares the statistics page for the level just played. The level number is group * 10 + the
	 * pick in that group, and its rating selects the medal animation for sprite 0: 0 gives 5, 1
	 * gives 4, 2 gives 3 and anything else 7. The finishing time is then recorded in the current
	 * slot.
	 */
	public final void showLevelResult(String str) {
		this.m_title = str;
		int level = LevelState.group * 10 + LevelState.picks[LevelState.group];
		System.out.println("initializeResult=" + SaveSlot.getCurrent().getRating(level));
		int anim;
		switch (SaveSlot.getCurrent().getRating(level)) {
		case 0:
			anim = 5;
			break;
		case 1:
			anim = 4;
			break;
		case 2:
			anim = 3;
			break;
		default:
			anim = 7;
		}

		this.pallinoCompletamento[0].setAnim(anim, true);
		// The timer is narrowed to int before it is stored.
		SaveSlot.getCurrent().recordTime(level, (int) LevelState.timer);
		this.m_hudCycle = 0;
	}

	public final void updateStats() {
		boolean upPressed = this.gameCanvas.consumeUp();
		boolean downPressed = this.gameCanvas.consumeDown();
		ListSelector.update(upPressed, downPressed);
	}

	/**
	 * Draws each statistic label in the small font with its value underneath in the large font,
	 * followed by the medal and the rating name. Labels narrower than the screen less 4 pixels are
	 * centered; wider ones start at x 4 and scroll using m_hudCycle. The panel is drawn without
	 * side rails.
	 */
	public final void paintStats(Graphics g) {
		int listTop = 0;
		if (!this.smallScreen) {
			listTop += this.drawTitleBar(g, this.m_title, listTop, false);
		}

		this.drawPanelFrame(g, listTop, GameCanvas.screenHeight - listTop, false, false);
		++this.m_hudCycle;
		if (this.m_hudCycle < 0) {
			this.m_hudCycle = 0;
		}

		int level = LevelState.group * 10 + LevelState.picks[LevelState.group];
		int y = listTop + 6;
		int row = 0;

		for (int i = 0; i < TileIds.statLabelIds.length; ++i) {
			String label = textOf(TileIds.statLabelIds[i]);
			int xOffset = 4;
			int labelWidth;
			if ((labelWidth = this.smallTextWidth(label)) < GameCanvas.screenWidth - 4) {
				xOffset = (GameCanvas.screenWidth - labelWidth) / 2;
			}

			this.drawSmallScrollingText(g, label, xOffset, y + row, GameCanvas.screenWidth - 4, true, this.m_hudCycle,
					Graphics.TOP | Graphics.LEFT);
			int valueRow = row + (this.smallFontHeight() - 2);
			switch (i) {
			case 0:
				this.drawLargeText(g, SaveSlot.getCurrent().getAttempts(level) + "x", GameCanvas.screenWidth / 2,
						y + valueRow, Graphics.TOP | Graphics.HCENTER);
				break;
			case 1:
				// The timer counts tenths, so 1234 is shown as "123.4".
				this.drawLargeText(g, LevelState.timer / 10L + "." + LevelState.timer % 10L,
						GameCanvas.screenWidth / 2, y + valueRow, Graphics.TOP | Graphics.HCENTER);
				break;
			case 2:
				this.drawLargeText(g, SaveSlot.getCurrent().getHit(level) + "x", GameCanvas.screenWidth / 2,
						y + valueRow, Graphics.TOP | Graphics.HCENTER);
				break;
			case 3:
				this.drawLargeText(g, LevelState.hintsUsed + "x", GameCanvas.screenWidth / 2, y + valueRow,
						Graphics.TOP | Graphics.HCENTER);
			}

			// Each statistic takes a label line less 2 pixels plus a value line.
			row = valueRow + this.largeFontHeight();
		}

		row += 6;
		this.arrowSprite.paint(g, GameCanvas.screenWidth - this.spriteWidth(this.arrowSprite), listTop + row);
		// The medal sits 26 pixels right of the arrow's left edge, and the rating name starts 20
		// pixels further right.
		this.pallinoCompletamento[0].paint(g,
				GameCanvas.screenWidth - this.spriteWidth(this.arrowSprite) + 26, listTop + row + 13);
		this.pallinoCompletamento[0].update();

		int textX = GameCanvas.screenWidth - this.spriteWidth(this.arrowSprite) + 26 + 20;
		this.drawSmallText(g, textOf(TileIds.ratingNameIds[SaveSlot.getCurrent().getRating(level)]),
				textX, listTop + row + 13 - 1, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Sets each medal sprite from the rating of level stage * 10 + i: 0 gives 2, 1 gives 1, 2
	 * gives 0 and anything else 6. The level at prevLevel is then redone with the other set of
	 * animations (5, 4, 3 or 7), matching showLevelResult. prevLevel must be a valid index into
	 * pallinoCompletamento.
	 */
	public final void updateMedals(int stage, int prevLevel) {
		int anim;

		for (int i = 0; i < this.pallinoCompletamento.length; ++i) {
			switch (SaveSlot.getCurrent().getRating(stage * 10 + i)) {
			case 0:
				anim = 2;
				break;
			case 1:
				anim = 1;
				break;
			case 2:
				anim = 0;
				break;
			default:
				anim = 6;
			}

			this.pallinoCompletamento[i].setAnim(anim, true);

			// random number of frames so the medals do not animate in sync
			for (int n = 0; n < Math.abs(this.random.nextInt()) % 5; ++n) {
				this.pallinoCompletamento[i].update();
			}
		}

		switch (SaveSlot.getCurrent().getRating(stage * 10 + prevLevel)) {
		case 0:
			anim = 5;
			break;
		case 1:
			anim = 4;
			break;
		case 2:
			anim = 3;
			break;
		default:
			anim = 7;
		}

		// Overrides the plain medal set in the loop above for the level just left, and advances it
		// a random number of frames.
		this.pallinoCompletamento[prevLevel].setAnim(anim, true);

		for (int n = 0; n < Math.abs(this.random.nextInt()) % 5; ++n) {
			this.pallinoCompletamento[prevLevel].update();
		}

	}

	/**
	 * Does nothing for null. Otherwise it stops the sprite, releases it and lets
	 * Sprite.ensureResources run afterwards.
	 */
	public final void releaseSprite(Sprite sprite) {
		if (null == sprite) {
			return;
		}

		sprite.stop();
		sprite.release();
		Sprite.ensureResources();
	}

	/**
	 * Must be called before clipTo, because clipTo intersects with the rectangle stored here.
	 */
	private void saveClip(Graphics g) {
		this.m_rectX = g.getClipX();
		this.m_rectY = g.getClipY();
		this.m_rectW = g.getClipWidth();
		this.m_rectH = g.getClipHeight();
	}

	private void restoreClip(Graphics g) {
		g.setClip(this.m_rectX, this.m_rectY, this.m_rectW, this.m_rectH);
	}

	/**
	 * Intersects the requested rectangle with the saved clip. For example, a saved clip of (0, 0,
	 * 176, 208) and a request of (40, 0, 108, 208) give (40, 0, 108, 208). If the two do not
	 * overlap, it returns false and leaves the current clip as it was. An overlap of zero width
	 * still sets the clip.
	 */
	private boolean clipTo(Graphics g, int x, int y, int w, int h) {
		int left = Math.max(x, this.m_rectX);
		int top = Math.max(y, this.m_rectY);
		int right = Math.min(x + w, this.m_rectX + this.m_rectW);
		int bottom = Math.min(y + h, this.m_rectY + this.m_rectH);
		w = right - left;
		h = bottom - top;
		if (0 <= w && 0 <= h) {
			g.setClip(left, top, w, h);
			return true;
		} else {
			return false;
		}
	}

	// moving gradient streaks in the panel background
	private void drawStreaks(Graphics g, int x, int y, int w, int h) {
		// Each streak moves 6 pixels per frame. Width and height are used as moduli when a streak
		// respawns, so both must be positive. drawPanelFrame passes a height of h - 30, which
		// requires panels taller than 30 pixels.
		g.setClip(x, y, w, h);

		for (int i = 0; i < this.streaks.length; ++i) {

			// A streak picks a random row and direction on respawn. Left-moving streaks start up
			// to one area-width beyond the right edge, and right-moving ones start up to one width
			// before the left edge.
			if (this.streaks[i][2] == 0) {
				this.streaks[i][1] = Math.abs(this.random.nextInt()) % h;
				this.streaks[i][2] = Math.abs(this.random.nextInt()) % 2 + 1;
				if (1 == this.streaks[i][2]) {
					this.streaks[i][0] = x + w + Math.abs(this.random.nextInt()) % w;
				} else {
					// The minus sign applies before the modulo, so the start lies in the range
					// from -(w - 1) to 0.
					this.streaks[i][0] = -Math.abs(this.random.nextInt()) % w;
				}
			}

			// A left-moving streak retires once it is 14 pixels past the left edge, and a
			// right-moving one once it is 14 pixels past w. The 14 matches the length of the tail
			// drawn by drawGradientLine.
			if (1 == this.streaks[i][2]) {
				this.streaks[i][0] -= 6;
				if (this.streaks[i][0] < -14) {
					this.streaks[i][2] = 0;
				}
			} else {
				this.streaks[i][0] += 6;
				if (w + 14 < this.streaks[i][0]) {
					this.streaks[i][2] = 0;
				}
			}

			this.drawGradientLine(g, x + this.streaks[i][0], y + this.streaks[i][1], 1 == this.streaks[i][2]);
		}

		// Restores the full-screen clip, not the caller's clip.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Panel with rails on both sides.
	 */
	public final void drawPanel(Graphics g, int y, int h) {
		this.drawPanelSide(g, y, h, true);
	}

	/**
	 * The flag is passed as the right rail, and the left rail is always drawn.
	 */
	public final void drawPanelSide(Graphics g, int y, int h, boolean right) {
		this.drawPanelFrame(g, y, h, right, true);
	}

	/**
	 * Tiles the panel background, draws the top image over it and anchors the footer to the bottom
	 * of the screen, not to y + h. Streaks are then drawn inside, and the optional side rails run
	 * 12 pixels from the left and 17 pixels from the right edge.
	 */
	public final void drawPanelFrame(Graphics g, int y, int h, boolean right, boolean left) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		int headerHeight = this.m_imgs[2].getHeight();
		int footerHeight = this.m_imgs[4].getHeight();
		int fillHeight = this.m_imgs[3].getHeight();

		// The loop runs one tile past the footer line so no gap is left. The top image is drawn
		// after this so it covers the first tiles.
		for (int fillY = y + headerHeight; fillY < y + h - footerHeight + fillHeight; fillY += fillHeight) {
			g.drawImage(this.m_imgs[3], 0, fillY, Graphics.TOP | Graphics.LEFT);
		}

		g.drawImage(this.m_imgs[2], 0, y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.m_imgs[4], 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		this.drawStreaks(g, 3, y + 10, GameCanvas.screenWidth - 6, h - 30);
		if (left) {
			g.drawImage(this.m_imgs[6], 12, y, Graphics.TOP | Graphics.LEFT);
		}

		if (right) {
			g.drawImage(this.m_imgs[6], GameCanvas.screenWidth - 17, y,
					Graphics.TOP | Graphics.RIGHT);
		}

		int topHeight = this.m_imgs[6].getHeight();
		int fillRowHeight = this.m_imgs[7].getHeight();

		// Rail segments also tile one row past y + h, so the rail reaches the bottom of the panel.
		for (int rowY = y + topHeight; rowY < y + h + fillRowHeight; rowY += fillRowHeight) {
			if (left) {
				g.drawImage(this.m_imgs[7], 12, rowY, Graphics.TOP | Graphics.LEFT);
			}

			if (right) {
				g.drawImage(this.m_imgs[7], GameCanvas.screenWidth - 17, rowY,
						Graphics.TOP | Graphics.RIGHT);
			}
		}

	}

	/**
	 * Resolves both ids with textOf. An id of -1 gives an empty label, which the status bar draws
	 * as plain background.
	 */
	public final void setSoftKeys(int leftTextId, int rightTextId) {
		this.gameCanvas.setLabels(textOf(leftTextId), textOf(rightTextId));
	}

	/**
	 * Draws the bottom bar: a background strip, then a cap for each non-empty soft-key label that
	 * grows to fit the label. The left label is key -6 and the right label is key -7.
	 */
	public final void drawStatusBar(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.drawImage(this.m_imgs[14], GameCanvas.screenWidth / 2, GameCanvas.screenHeight,
				Graphics.BOTTOM | Graphics.HCENTER);
		if (this.gameCanvas.getLabel(-7).length() <= 0) {
			g.drawImage(this.m_imgs[14], GameCanvas.screenWidth, GameCanvas.screenHeight,
					Graphics.BOTTOM | Graphics.RIGHT);
		}

		int labelWidth;
		int x;
		if (0 < this.gameCanvas.getLabel(-6).length()) {
			labelWidth = this.smallTextWidth(this.gameCanvas.getLabel(-6));
			g.drawImage(this.m_imgs[10], 0, GameCanvas.screenHeight,
					Graphics.BOTTOM | Graphics.LEFT);
			x = this.m_imgs[10].getWidth();
			int capW = this.m_imgs[8].getWidth();

			// Middle tiles are added until the cap fits the label plus 20 pixels. For example,
			// with a 30-pixel label, a 6-pixel image 10, 4-pixel tiles and a 6-pixel end piece, x
			// runs from 6 to 46, the bar is 52 pixels wide and the text starts at (52 - 30) / 2 -
			// 2 = 9.
			for (; x < labelWidth + 20 - capW; x += this.m_imgs[9].getWidth()) {
				g.drawImage(this.m_imgs[9], x, GameCanvas.screenHeight,
						Graphics.BOTTOM | Graphics.LEFT);
			}

			g.drawImage(this.m_imgs[8], x, GameCanvas.screenHeight,
					Graphics.BOTTOM | Graphics.LEFT);
			int barWidth = x + this.m_imgs[8].getWidth();
			this.drawSmallText(g, this.gameCanvas.getLabel(-6),
					(barWidth - labelWidth) / 2 - 2, GameCanvas.screenHeight - 1,
							Graphics.BOTTOM | Graphics.LEFT);
		} else {
			g.drawImage(this.m_imgs[14], 0, GameCanvas.screenHeight,
					Graphics.BOTTOM | Graphics.LEFT);
		}

		if (0 < this.gameCanvas.getLabel(-7).length()) {
			labelWidth = this.smallTextWidth(this.gameCanvas.getLabel(-7));
			g.drawImage(this.m_imgs[13], GameCanvas.screenWidth, GameCanvas.screenHeight,
					Graphics.BOTTOM | Graphics.RIGHT);
			x = this.m_imgs[13].getWidth();
			int capW = this.m_imgs[11].getWidth();

			// Mirror image of the left cap, measured leftwards from the right screen edge.
			for (; x < labelWidth + 20 - capW; x += this.m_imgs[12].getWidth()) {
				g.drawImage(this.m_imgs[12], GameCanvas.screenWidth - x, GameCanvas.screenHeight,
						Graphics.BOTTOM | Graphics.RIGHT);
			}

			g.drawImage(this.m_imgs[11], GameCanvas.screenWidth - x, GameCanvas.screenHeight,
					Graphics.BOTTOM | Graphics.RIGHT);
			int barWidth = x + this.m_imgs[11].getWidth();
			this.drawSmallText(g, this.gameCanvas.getLabel(-7),
					GameCanvas.screenWidth - (barWidth - labelWidth) / 2 + 2, GameCanvas.screenHeight - 1,
							Graphics.BOTTOM | Graphics.RIGHT);
		}

	}

	/**
	 * On screens that are not small, draws header image 0 and returns its height; small screens
	 * return 0 without drawing. The overlay is image 18 when the current language code is "it" and
	 * image 5 otherwise. languageIndex must be at least 1 here.
	 */
	public final int drawHeader(Graphics g) {
		int listTop = 0;
		if (!this.smallScreen) {
			listTop = this.m_imgs[0].getHeight();
			g.drawImage(this.m_imgs[0], GameCanvas.screenWidth / 2, 0,
					Graphics.TOP | Graphics.HCENTER);
			if (0 == "it".compareTo(languageCodes[languageIndex - 1])) {
				g.drawImage(this.m_imgs[18], GameCanvas.screenWidth / 2 + 0, listTop / 2 + 4,
						Graphics.VCENTER | Graphics.HCENTER);
			} else {
				g.drawImage(this.m_imgs[5], GameCanvas.screenWidth / 2 + 0, listTop / 2 + 4,
						Graphics.VCENTER | Graphics.HCENTER);
			}
		}

		return listTop;
	}

	private int headerHeight() {
		int listTop = 0;
		if (!this.smallScreen) {
			listTop = this.m_imgs[0].getHeight();
		}

		return listTop;
	}

	private int titleBarHeight() {
		return this.m_imgs[1].getHeight();
	}

	/**
	 * The status bar height is the end cap image height plus 6 pixels of margin.
	 */
	private int statusBarHeight() {
		return this.m_imgs[8].getHeight() + 6;
	}

	/**
	 * Draws the title bar at y and returns its height so callers can stack content below it. Text
	 * is vertically centered and scrolls within 108 pixels using m_animTextIndex. Centered text
	 * narrower than 108 pixels is centered on the screen; otherwise it starts at x 52, or at the
	 * left edge of a centered 108-pixel window.
	 */
	public final int drawTitleBar(Graphics g, String text, int y, boolean center) {
		++this.m_animTextIndex;
		if (this.m_animTextIndex < 0) {
			this.m_animTextIndex = 0;
		}

		int height = this.m_imgs[1].getHeight();
		g.drawImage(this.m_imgs[1], 0, y, Graphics.TOP | Graphics.LEFT);
		if (center) {
			int startx = (GameCanvas.screenWidth - 108) / 2;
			int textw;
			if ((textw = this.smallTextWidth(text)) < 108) {
				startx = (GameCanvas.screenWidth - textw) / 2;
			}

			this.drawSmallScrollingText(g, text, startx, y + height / 2, 108, true, this.m_animTextIndex,
					Graphics.VCENTER | Graphics.LEFT);
		} else {
			this.drawSmallScrollingText(g, text, 52, y + height / 2, 108, true, this.m_animTextIndex,
					Graphics.VCENTER | Graphics.LEFT);
		}

		return height;
	}

	/**
	 * Measures the sprite as its size minus its anchor. loadSprite flips the sign of the anchor,
	 * so these sizes depend on that step.
	 */
	public final int spriteWidth(Sprite spr) {
		return spr.getWidth() - spr.getAnchorX();
	}

	public final int spriteHeight(Sprite spr) {
		return spr.getHeight() - spr.getAnchorY();
	}

	/**
	 * Negates the anchor offsets given by Sprite.create before returning the sprite. The helpers
	 * above and every paint position in this class rely on that.
	 */
	private Sprite loadSprite(int bankId, int sprIndex) {
		Sprite spr = Sprite.create(bankId, sprIndex);
		spr.setAnchor(-spr.getAnchorX(), -spr.getAnchorY());
		return spr;
	}

	/**
	 * Defaults for a fresh install. A language index of 0 makes selectLanguage detect the locale.
	 * The seeds come from the clock, with the millisecond time truncated to int plus a random 0 to
	 * 9999 plus 12345. Vibration is on and the volume is 60.
	 */
	public final void resetSettings() {
		languageIndex = 0;
		startTime = System.currentTimeMillis();
		Random r;
		randomSeed = (r = new Random(System.currentTimeMillis())).nextInt();
		sessionSeed = (int) System.currentTimeMillis() + Math.abs(r.nextInt() % 10000) + 12345;
		vibrationOn = true;
		musicVolume = 60;
	}

	/**
	 * Reads the settings record in the exact order saveSettings writes it, followed by the save
	 * slots. On any failure, the error is printed and fields read before the failure keep their
	 * new values while the rest keep their old ones. The streams are then closed quietly.
	 */
	public final void loadSettings() {
		ByteArrayInputStream inputStream = null;
		DataInputStream dataIn = null;

		try {
			byte[] record = SaveData.loadRecord();
			inputStream = new ByteArrayInputStream(record);
			dataIn = new DataInputStream(inputStream);
			// The layout is int language, long start time, int session seed, int random seed, int
			// volume, boolean vibration. Changing it breaks existing saved records.
			languageIndex = dataIn.readInt();
			startTime = dataIn.readLong();
			sessionSeed = dataIn.readInt();
			randomSeed = dataIn.readInt();
			musicVolume = dataIn.readInt();
			vibrationOn = dataIn.readBoolean();
			SaveSlot.load(dataIn);
		} catch (Exception ex) {
			System.out.println("load rms error!!!");
			ex.printStackTrace();
		} finally {
			try {
				if (null != dataIn) {
					dataIn.close();
				}

				if (null != inputStream) {
					inputStream.close();
				}
			} catch (Exception ex) {
			}

		}

	}

	/**
	 * Serializes the settings and then the save slots into one byte array and stores it with
	 * SaveData.saveRecord. The field order must stay in step with loadSettings. Errors are printed
	 * and not rethrown.
	 */
	public final void saveSettings() {
		ByteArrayOutputStream outByteStream = null;
		DataOutputStream dataOut = null;

		try {
			outByteStream = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(outByteStream);
			dataOut.writeInt(languageIndex);
			dataOut.writeLong(startTime);
			dataOut.writeInt(sessionSeed);
			dataOut.writeInt(randomSeed);
			dataOut.writeInt(musicVolume);
			dataOut.writeBoolean(vibrationOn);
			SaveSlot.save(dataOut);
			byte[] record = outByteStream.toByteArray();
			SaveData.saveRecord(record, 0, record.length);
		} catch (Exception ex) {
			System.out.println("save rms error!!!");
			ex.printStackTrace();
		} finally {
			try {
				if (null != dataOut) {
					dataOut.close();
				}

				if (null != outByteStream) {
					outByteStream.close();
				}
			} catch (Exception ex) {
			}

		}

	}

	/**
	 * Runs during loading step 4. Until it has run, the music setters return early without
	 * changing musicVolume.
	 */
	private void initMusic() {
		musicPlayer = new MusicPlayer();
		musicPlayer.loadSources(TileIds.musicPaths);
	}

	public static final boolean isMusicOn() {
		return 0 < musicVolume;
	}

	/**
	 * Turning music on sets volume 60, closes any playing track and applies the volume; it plays
	 * at once only if playNow is set. Turning it off sets volume 0, which isMusicOn treats as off.
	 */
	public final void setMusic(boolean musicOn, boolean playNow) {
		if (null == musicPlayer) {
			return;
		}

		if (musicOn) {
			musicVolume = 60;
			musicPlayer.closePlayer();
			musicPlayer.setVolume(musicVolume);
			if (playNow) {
				this.playTrack();
			}
		} else {
			musicVolume = 0;
			musicPlayer.closePlayer();
		}

	}

	/**
	 * The volume is five steps of 20: step 3 gives 60, and step 0 gives 0, which turns music off.
	 * The current track is closed either way.
	 */
	public final void setMusicVolume(int step, boolean playNow) {
		if (null == musicPlayer) {
			return;
		}

		musicVolume = step * 20;
		musicPlayer.closePlayer();
		musicPlayer.setVolume(musicVolume);
		if (playNow) {
			this.playTrack();
		}

	}

	public final void stopMusic() {
		if (null != musicPlayer) {
			musicPlayer.closePlayer();
		}

	}

	public final int getMusicVolume() {
		return musicVolume;
	}

	/**
	 * Plays only while the volume is above zero and the player exists.
	 */
	private void playSound(int index) {
		if (isMusicOn() && null != musicPlayer) {
			musicPlayer.playOnce(index);
		}

	}

	/**
	 * Restarts music only when every condition holds. Music must be on and marked ready, the game
	 * not paused, a save slot present, the player not already started, no suppression by style 5,
	 * and no gameplay toolbox open.
	 */
	public final void tryStartMusic() {
		if (isMusicOn() && this.musicReady && null != musicPlayer && !this.gameCanvas.paused
				&& 0 < SaveSlot.count()
				&& javax.microedition.media.Player.STARTED != musicPlayer.getPlayState() && !musicSuppressed
				&& (null == this.gameCanvas.gamePlay || false == this.gameCanvas.gamePlay.toolboxOpen)) {
			this.playTrack();
		}

	}

	public final void requestFirstTrack() {
		this.firstTrackRequested = true;
	}

	/**
	 * Chooses a track from the current slot's music style and plays it. Styles 0 to 2 use their
	 * own list: the first entry right after requestFirstTrack, otherwise a random one. Style 3
	 * steps through all tracks in order, style 4 picks any at random and style 5 plays nothing.
	 * Other style values play index 0.
	 */
	private void playTrack() {
		if (!isMusicOn()) {
			return;
		}

		if (SaveSlot.count() <= 0) {
			return;
		}

		int index = 0;
		musicSuppressed = false;
		switch (SaveSlot.getCurrent().musicStyle) {
		case 0:
			if (this.firstTrackRequested) {
				index = TileIds.classicalTracks[0];
			} else {
				index = TileIds.classicalTracks[Math.abs(this.random.nextInt()) % TileIds.classicalTracks.length];
			}
			break;
		case 1:
			if (this.firstTrackRequested) {
				index = TileIds.chilloutTracks[0];
			} else {
				index = TileIds.chilloutTracks[Math.abs(this.random.nextInt()) % TileIds.chilloutTracks.length];
			}
			break;
		case 2:
			if (this.firstTrackRequested) {
				index = TileIds.retroTracks[0];
			} else {
				index = TileIds.retroTracks[Math.abs(this.random.nextInt()) % TileIds.retroTracks.length];
			}
			break;
		case 3:
			// The track position lives in the save slot and wraps. For example, with 8 tracks,
			// position 7 advances to 0.
			SaveSlot.getCurrent().trackIndex++;
			if (TileIds.allTracks.length <= SaveSlot.getCurrent().trackIndex) {
				SaveSlot.getCurrent().trackIndex = 0;
			}

			index = TileIds.allTracks[SaveSlot.getCurrent().trackIndex];
			break;
		case 4:
			index = TileIds.allTracks[Math.abs(this.random.nextInt()) % TileIds.allTracks.length];
			break;
		case 5:
			// Style 5 sets suppression, which also stops tryStartMusic from trying again.
			musicSuppressed = true;
		}

		if (!musicSuppressed) {
			this.playSound(index);
		}

		// The first-track request is used once. It stays set only when an early return above
		// skipped the selection.
		this.firstTrackRequested = false;
	}

	/**
	 * Vibrates for 300 ms when vibration is enabled. A failure from the display is printed and
	 * ignored.
	 */
	public static final void vibrate() {
		if (vibrationOn) {
			try {
				GameCanvas.display.vibrate(300);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	public final boolean isVibrationOn() {
		return vibrationOn;
	}

	public final void setVibration(boolean vibrate) {
		MenuScreen.vibrationOn = vibrate;
	}

	/**
	 * Starts name entry with the given text and the cursor on the first key.
	 */
	public final void setName(String name) {
		this.m_keyboardCursor = 0;
		this.m_inputString = name;
	}

	/**
	 * Handles one frame of name entry. Arrows move the cursor; Fire on '<' deletes the last
	 * character, and Fire on a letter appends it while the name is under 6 characters. The key
	 * tested with 524288 also deletes. Emptying the name clears the left soft key, and adding a
	 * letter sets it to "OK".
	 */
	public final String updateNameInput() {
		boolean upPressed = this.gameCanvas.consumeUp();
		boolean downPressed = this.gameCanvas.consumeDown();
		boolean leftPressed = this.gameCanvas.consumeLeft();
		boolean rightPressed = this.gameCanvas.consumeRight();
		this.m_keyboardCursor = this.moveKeyboardCursor(this.m_keyboardCursor, TileIds.keyboardRowLengths, upPressed,
				downPressed, leftPressed, rightPressed);
		if (this.gameCanvas.consumeFire()) {
			// The key under the cursor is looked up in the 27-character string, so the keyboard
			// row lengths must add up to at most 27.
			if ('<' == "ABCDEFGHIJKLMNOPQRSTUVWXYZ<".charAt(this.m_keyboardCursor)) {
				if (0 < this.m_inputString.length()) {
					this.m_inputString = this.m_inputString.substring(0, this.m_inputString.length() - 1);
					if (this.m_inputString.length() <= 0) {
						this.setSoftKeys(-1, 2);
					}
				}
			} else if (this.m_inputString.length() < 6) {
				this.m_inputString = this.m_inputString + "ABCDEFGHIJKLMNOPQRSTUVWXYZ<".charAt(this.m_keyboardCursor);
				this.setSoftKeys(1, 2);
			}
		} else if (GameCanvas.consumeKey(524288) && 0 < this.m_inputString.length()) {
			this.m_inputString = this.m_inputString.substring(0, this.m_inputString.length() - 1);
			if (this.m_inputString.length() <= 0) {
				this.setSoftKeys(-1, 2);
			}
		}

		return this.m_inputString;
	}

	/**
	 * Moves a linear key index on a keyboard with uneven row lengths. Only one direction is
	 * applied per call, in the priority up, down, left, right. Left and right wrap within the row.
	 * Up and down wrap between rows and skip rows too short for the current column, trying at most
	 * rows.length times.
	 */
	private int moveKeyboardCursor(int cursor, int[] rows, boolean up, boolean down, boolean left, boolean right) {
		if (!up && !down && !left && !right) {
			return cursor;
		} else {
			int curCol = 0;
			int curRow = 0;
			int index = 0;
			int row = 0;

			int col;
			// Converts the linear cursor to a row and column by walking the rows. For rows {9, 9,
			// 9}, cursor 10 is row 1, column 1.
			for (row = 0; row < rows.length; ++row) {
				for (col = 0; col < rows[row]; ++col) {
					if (index == cursor) {
						curRow = row;
						curCol = col;
					}

					++index;
				}
			}

			int tries;
			// With rows {10, 10, 7}, moving down from column 8 of row 1 skips row 2, which only
			// has 7 keys, and wraps to row 0, giving index 8.
			if (up) {
				--curRow;
				if (curRow < 0) {
					curRow = rows.length - 1;
				}

				// skip rows too short for the current column
				for (tries = 0; tries < rows.length && curCol >= rows[curRow]; ++tries) {
					--curRow;
					if (curRow < 0) {
						curRow = rows.length - 1;
					}
				}
			} else if (down) {
				++curRow;
				if (rows.length <= curRow) {
					curRow = 0;
				}

				for (tries = 0; tries < rows.length && curCol >= rows[curRow]; ++tries) {
					++curRow;
					if (rows.length <= curRow) {
						curRow = 0;
					}
				}
			} else if (left) {
				--curCol;
				if (curCol < 0) {
					curCol = rows[curRow] - 1;
				}
			} else if (right) {
				++curCol;
				if (rows[curRow] <= curCol) {
					curCol = 0;
				}
			}

			// Converts back to a linear index by adding up the lengths of the rows above.
			int offset = 0;

			for (int i = 0; i < curRow; ++i) {
				offset += rows[i];
			}

			return offset + curCol;
		}
	}

	/**
	 * Draws the name-entry screen: the header, title and panel, then the tall dialog with the
	 * portrait, the key grid and the typed name. Keys are 12 pixels apart starting at x 48, and
	 * rows 14 pixels apart starting 40 pixels below the box. The selected key gets a 12-by-1
	 * underline 7 pixels below its center, and '<' is drawn with image 16.
	 */
	public final void paintNameEntry(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		int top = this.drawHeader(g);
		int listTop = top + this.drawTitleBar(g, this.m_title, top, false);
		this.drawPanel(g, listTop, GameCanvas.screenHeight - listTop);
		int ty = this.headerHeight() - 1;
		this.drawDialogBox(g, true, 2, ty);
		this.m_spritPortrait.paint(g, 5, 2 + ty);
		if (this.m_spritPortrait.isFrameDone() && 5 == this.m_spritPortrait.currentAnim
				&& 0 == this.random.nextInt() % 10) {
			this.m_spritPortrait.queueAnim(5, false);
		}

		this.m_spritPortrait.update();
		int keyTop = ty + 40;
		int cursor = this.m_keyboardCursor;
		int index = 0;

		for (int j = 0; j < TileIds.keyboardRowLengths.length; ++j) {
			int y = keyTop + 14 * j;

			for (int k = 0; k < TileIds.keyboardRowLengths[j]; ++k) {
				int x = 48 + 12 * k;
				if (index == cursor) {
					g.setColor(0);
					g.fillRect(x - 6, y + 7, 12, 1);
				}

				if ('<' == "ABCDEFGHIJKLMNOPQRSTUVWXYZ<".charAt(index)) {
					g.drawImage(this.m_imgs[16], x, y, Graphics.VCENTER | Graphics.HCENTER);
				} else {
					this.drawSmallText(g, String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ<".charAt(index)), x, y,
							Graphics.VCENTER | Graphics.HCENTER);
				}

				++index;
			}
		}

		int tx = 42;
		int inputY = ty + 100;
		this.spriteBorderCenter.paint(g, 42, inputY);

		// Typed characters are drawn 12 pixels apart, starting at x 66, 94 pixels below the box
		// top.
		for (int i = 0; i < this.m_inputString.length(); ++i) {
			this.drawSmallText(g, String.valueOf(this.m_inputString.charAt(i)), tx + 24, inputY - 6,
					Graphics.TOP | Graphics.HCENTER);
			tx += 12;
		}

	}

	/**
	 * Splash 0 fills the screen with color 0, and any other splash with a fixed color; the logo is
	 * then drawn centered.
	 */
	public final void paintSplash(Graphics g) {
		if (0 == this.m_splashIndex) {
			g.setColor(0);
		} else {
			g.setColor(2377373);
		}

		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.drawImage(this.m_imgLogo, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
				Graphics.VCENTER | Graphics.HCENTER);
	}

	/**
	 * Resets the splash frame count and start time, then loads the logo for the index. A load
	 * failure is ignored, and m_imgLogo keeps its previous value.
	 */
	public final void loadSplash(int index) {
		try {
			this.m_splashIndex = index;
			this.m_splashFrames = 0;
			this.m_splashTime = System.currentTimeMillis();
			this.m_imgLogo = Image.createImage(TileIds.logoPaths[index]);
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Counts a frame and reports true while less than 3 seconds have passed since loadSplash.
	 */
	public final boolean tickSplash() {
		++this.m_splashFrames;
		return System.currentTimeMillis() - this.m_splashTime < 3000L;
	}

	/**
	 * True only when exactly two frames have been counted, so a caller can act once after the logo
	 * has appeared.
	 */
	public final boolean isSplashReady() {
		return 2 == this.m_splashFrames;
	}

	public final void releaseSplash() {
		this.m_imgLogo = null;
		System.gc();
	}

	/**
	 * Opens a resource and skips its leading int. The rest of the stream is a series of
	 * length-prefixed blocks that readImage and skipBlock consume in order.
	 */
	public final DataInputStream openResource(String path) throws Exception {
		DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
		in.readInt();
		return in;
	}

	/**
	 * Reads one block as an int byte count followed by that many bytes, and decodes the bytes as
	 * an image.
	 */
	public final Image readImage(DataInputStream in) throws Exception {
		int count = in.readInt();
		byte[] data = new byte[count];
		in.readFully(data);
		return Image.createImage(data, 0, data.length);
	}

	/**
	 * Skips one length-prefixed block without decoding it.
	 */
	public final void skipBlock(DataInputStream in) throws Exception {
		int count = in.readInt();
		in.skipBytes(count);
	}

	public final void closeStream(DataInputStream in) throws Exception {
		if (null != in) {
			in.close();
		}

	}

	/**
	 * Pauses the game, stops music, waits 100 ms and asks the platform to open the URL. The
	 * application then stops its loop and ends, even when the URL is null or the request fails.
	 */
	public final void openPlatformUrl(String url) {
		this.gameCanvas.paused = true;
		this.stopMusic();

		try {
			if (null != url) {
				Thread.sleep(100L);
				GameCanvas.midlet.platformRequest(url);
			}
		} catch (Exception ex) {
		}

		this.gameCanvas.looping = false;
		GameCanvas.midlet.notifyDestroyed();
	}

	// a text id holds the section in its upper part and the entry index in its lower part
	public static final String textOf(int textId) {
		if (1 == textId) {
			return "OK";
		} else if (-1 == textId) {
			return "";
		} else {
			try {
				// The section is textId / 65535 and the entry is the remainder. For example, 2 *
				// 65535 + 3 = 131073 gives section 2, entry 3. Out-of-range ids and tables that
				// are not loaded yield "".
				return textSections[textId / 65535][textId % 65535];
			} catch (Exception ex) {
				return "";
			}
		}
	}

	/**
	 * Loads every text section for the current language into textSections, then reads the demo and
	 * URL settings for that language. A failure while loading sections is printed, and the
	 * language settings are still read. languageIndex must be at least 1.
	 */
	public final void loadTexts() {
		try {
			String code = languageCodes[languageIndex - 1];

			try {
				textSections = null;
				System.gc();
				textBundle = new ConfigReader("/text__" + code + ".txt");
				System.gc();
				// The 23 slots are filled in a fixed order. textOf decodes the section from this
				// position, so reordering them changes the meaning of every text id.
				textSections = new String[23][];
				System.gc();
				textSections[0] = textBundle.getEntry("softkeys");
				textSections[1] = textBundle.getEntry("messages");
				textSections[2] = textBundle.getEntry("menu");
				textSections[3] = textBundle.getEntry("options");
				textSections[4] = textBundle.getEntry("community");
				textSections[5] = textBundle.getEntry("toolbox");
				textSections[6] = textBundle.getEntry("toolbox_info");
				textSections[7] = textBundle.getEntry("award");
				textSections[8] = textBundle.getEntry("profile");
				textSections[9] = textBundle.getEntry("mirror_mode");
				textSections[10] = textBundle.getEntry("stages");
				textSections[11] = textBundle.getEntry("levels");
				textSections[12] = textBundle.getEntry("tasks");
				textSections[13] = textBundle.getEntry("tools");
				textSections[14] = textBundle.getEntry("tools_descriptions");
				textSections[15] = textBundle.getEntry("tutorials");
				textSections[16] = textBundle.getEntry("bio");
				textSections[17] = textBundle.getEntry("about");
				textSections[18] = textBundle.getEntry("demo");
				textSections[19] = textBundle.getEntry("medals");
				textSections[20] = textBundle.getEntry("stage_2nd_row");
				textSections[21] = textBundle.getEntry("level_2nd_row");
				textSections[22] = textBundle.getEntry("einsteins_help_over");
				textBundle.release();
				textBundle = null;
				System.gc();
			} catch (Exception ex) {
				System.out.println("loadStrings " + ex);
			}

			loadLanguage(languageIndex - 1);
		} catch (Exception ex) {
			System.out.println("loadStrings " + ex);
		}

	}

	/**
	 * Reads /lang.txt and picks the entries for language id. From "demo" it takes the entries
	 * containing "msg__" plus the code and "url__" plus the code; from "urls" it takes the entries
	 * starting "portal=" and "community=". If the file cannot be opened, the method returns
	 * without touching these fields.
	 */
	public static final void loadLanguage(int id) {
		int i = 0;

		try {
			textBundle = new ConfigReader("/lang.txt");
		} catch (Exception e) {
			return;
		}

		demoUrl = null;
		try {
			String[] arr = textBundle.getEntry("demo");

			for (i = 0; i < arr.length; ++i) {
				if (arr[i].indexOf("msg__" + languageCodes[id]) != -1) {
					demoMessage = valueAfterEquals(arr[i]);
					// hasDemoMessage is only ever set to true here, never back to false.
					if (demoMessage.length() > 0) {
						hasDemoMessage = true;
					}
				}
				if (arr[i].indexOf("url__" + languageCodes[id]) != -1) {
					demoUrl = resolveJadProperty(valueAfterEquals(arr[i]));
				}
			}
		} catch (Exception e) {
			// Falls back to a fixed demo message when the demo entries could not be read and none
			// was set earlier.
			if (demoMessage == null) {
				demoMessage = "Demo is over";
			}
		}

		portalUrl = null;
		communityUrl = null;
		try {
			String[] arr;
			if ((arr = textBundle.getEntry("urls")) != null) {
				for (i = 0; i < arr.length; ++i) {
					if (arr[i].indexOf("portal=") == 0) {
						portalUrl = resolveJadProperty(valueAfterEquals(arr[i]));
					}
					if (arr[i].indexOf("community=") == 0) {
						communityUrl = resolveJadProperty(valueAfterEquals(arr[i]));
					}
				}
			}
		} catch (Exception e) {
		}

		// Frees the reader once the entries have been extracted.
		releaseText();
	}

	/**
	 * Clears the reader's sections before dropping it.
	 */
	public static final void releaseText() {
		if (textBundle != null) {
			textBundle.sections.clear();
			textBundle = null;
			System.gc();
		}
	}

	// "jad:<key>|<url>" takes the url and appends the application property named by key
	public static final String resolveJadProperty(String value) {
		String result = value;
		int i;
		if (0 == (i = value.indexOf("jad:"))) {
			// The value must contain '|' after the key. For example, with property "p" for key
			// "K", "jad:K|base" gives "base&url=p". If that result is over 128 characters, it
			// gives "p" alone, and with no property it gives "base".
			int bar = value.indexOf('|');
			String key = value.substring(i + "jad:".length(), bar);
			String fallback = value.substring(bar + 1);
			String property = GameCanvas.midlet.getAppProperty(key);
			if (property == null) {
				result = fallback;
			} else {
				result = fallback + "&url=" + property;
				if (result.length() > 128) {
					result = property;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the text after the first '='. A string without '=' is returned whole, because
	 * indexOf gives -1 and the start becomes 0.
	 */
	public static final String valueAfterEquals(String str) {
		return str.substring(str.indexOf("=") + 1, str.length());
	}

	/**
	 * Returns true when no choice is needed: with one language or none it forces index 1, and a
	 * previously saved index is kept. If no language has been saved, it guesses one from the
	 * device locale and returns false.
	 */
	public final boolean selectLanguage() {
		loadLanguageList();
		if (languageCount <= 1) {
			languageIndex = 1;
			return true;
		} else if (languageIndex == 0) {
			detectLocale();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Parses the "lang" entries of /lang.txt, each in the form "code,name", and keeps only the
	 * languages whose text resource opens. Any failure, including a missing lang.txt, leaves the
	 * previous lists and count in place.
	 */
	public final void loadLanguageList() {
		try {
			ConfigReader file = null;

			try {
				file = new ConfigReader("/lang.txt");
			} catch (Exception ex) {
				System.out.println("file lang.txt not found");
			}

			String[] str = file.getEntry("lang");
			languageCodes = new String[str.length];
			languageNames = new String[str.length];
			int count = 0;
			DataInputStream fin = null;
			Vector languages = new Vector();

			for (int i = 0; i < str.length; ++i) {
				int x = str[i].indexOf(",");
				// Slots are filled at count and count only advances on success, so a skipped
				// language's code is overwritten by the next one. For example, with "en", "xx"
				// missing and "it", the codes become "en" and "it".
				languageCodes[count] = str[i].substring(0, x);
				languageNames[count] = str[i].substring(x + 1, str[i].length());

				try {
					fin = new DataInputStream(
							this.getClass().getResourceAsStream("/text__" + languageCodes[count] + ".txt"));
					fin.close();
				} catch (Exception ex) {
					System.out.println("/text__" + languageCodes[count] + ".txt NOT FOUND");
					continue;
				}

				languages.addElement(languageNames[count]);
				++count;
			}

			// The names are rebuilt at their exact size, while languageCodes keeps its original
			// length. Only the first languageCount codes line up with the names.
			languageCount = count;
			languageNames = new String[languageCount];
			int index = 0;

			for (Enumeration e = languages.elements(); e.hasMoreElements(); ++index) {
				languageNames[index] = (String) e.nextElement();
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Sets languageIndex to the first language whose code is a prefix of the microedition.locale
	 * property, or to 1 when there is no match or no property. For example, locale "it-IT" with
	 * codes {en, it} gives 2.
	 */
	public final void detectLocale() {
		String locale;
		if ((locale = System.getProperty("microedition.locale")) == null) {
			languageIndex = 1;
			return;
		} else {
			languageIndex = 1;

			while (languageIndex <= languageCount && !locale.startsWith(languageCodes[languageIndex - 1])) {
				++languageIndex;
			}

			if (languageIndex >= languageCount + 1) {
				languageIndex = 1;
			}

		}
	}

	/**
	 * Resets the loading counter so state 0 restarts loadNextStep from step 0.
	 */
	public final void setScreenState(int state) {
		this.m_loadingCount = 0;
		this.m_state = state;
	}

	/**
	 * In state 0, runs one loading step and returns its result; any other state returns false.
	 */
	public final boolean updateScreen() {
		boolean isFinished = false;
		switch (this.m_state) {
		case 0:
			isFinished = this.loadNextStep();
		default:
			return isFinished;
		}
	}

	/**
	 * Fills the background, draws the logo centered horizontally from mid-height and the title
	 * sprite 20 pixels below it, and advances both animations.
	 */
	public final void paintTitle(Graphics g) {
		g.setColor(1268568);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		int height = GameCanvas.screenHeight / 2;
		this.m_spritLogo.paint(g, (GameCanvas.screenWidth - this.spriteWidth(this.m_spritLogo)) / 2, height);
		this.m_spritLogo.update();
		height += this.spriteHeight(this.m_spritLogo);
		height += 20;
		this.m_spritTitle.paint(g, (GameCanvas.screenWidth - this.spriteWidth(this.m_spritTitle)) / 2, height);
		this.m_spritTitle.update();
	}

	/**
	 * Loads the sprite cache if needed and creates the title and logo sprites. Errors are printed
	 * and the sprites may remain null.
	 */
	public final void loadTitle() {
		try {
			if (Sprite.cache == null) {
				Sprite.loadAll();
			}

			this.m_spritTitle = this.loadSprite(1, 6);
			this.m_spritLogo = this.loadSprite(4, 0);
			this.m_spritLogo.setAnim(0, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Releases both title sprites and requests garbage collection.
	 */
	public final void releaseTitle() {
		this.releaseSprite(this.m_spritTitle);
		this.releaseSprite(this.m_spritLogo);
		System.gc();
	}

	/**
	 * Runs one loading step per call and moves the title sprite to a new animation as progress. It
	 * returns true while a step ran, and false once all steps 0 to 10 are done or a step throws. A
	 * throwing step skips the counter increment, so the next call retries it. m_spritTitle must
	 * already exist from loadTitle.
	 */
	public final boolean loadNextStep() {
		boolean isFinished = true;

		try {
			switch (this.m_loadingCount) {
			case 0:
				this.m_fontSmall = new BitmapFont();
				this.m_fontSmall.loadFont("/mfont");
				this.m_spritTitle.setAnim(7, true);
				break;
			case 1:
				this.m_fontLarge = new BitmapFont();
				this.m_fontLarge.loadFont("/sfont");
				this.m_spritTitle.setAnim(8, true);
				break;
			case 2:
				// The 19 images are read in file order, and their indices are the ones the drawing
				// methods use.
				this.m_imgs = new Image[19];
				DataInputStream in = this.openResource("/menu.bin");

				for (int i = 0; i < 19; ++i) {
					this.m_imgs[i] = this.readImage(in);
				}

				this.closeStream(in);
				this.m_spritTitle.setAnim(9, true);
				break;
			case 3:
				if (Sprite.cache == null) {
					Sprite.loadAll();
				}

				this.menuCursorSprite = this.loadSprite(1, 0);
				this.arrowSprite = this.loadSprite(1, 1);
				this.m_spritTextCursor = this.loadSprite(1, 5);
				this.spriteBorderCenter = this.loadSprite(1, 17);
				this.dialogBoxTall = this.loadSprite(0, 0);
				this.dialogBoxShort = this.loadSprite(0, 1);
				this.m_spritPortrait = this.loadSprite(3, 0);
				this.m_spritPortrait.setAnim(0, true);
				this.spriteIcon = this.loadSprite(5, 0);
				this.spriteScroll = this.loadSprite(1, 2);
				this.m_spritTitle.setAnim(10, true);
				break;
			case 4:
				this.initMusic();
				this.m_spritTitle.setAnim(11, true);
				break;
			case 5:
				this.gameCanvas.gamePlay = new GamePlay(this.gameCanvas);
				this.m_spritTitle.setAnim(12, true);
				break;
			case 6:
				// All ten sprites are separate instances of the same sprite, so each can run its
				// own animation.
				this.pallinoCompletamento = new Sprite[10];

				for (int i = 0; i < this.pallinoCompletamento.length; ++i) {
					this.pallinoCompletamento[i] = this.loadSprite(2, 0);
				}

				this.m_spritTitle.setAnim(13, true);
				break;
			case 7:
				this.m_spritTitle.setAnim(14, true);
				break;
			case 8:
				Thread.sleep(100L);
				this.m_spritTitle.setAnim(15, true);
				break;
			case 9:
				Thread.sleep(100L);
				this.m_spritTitle.setAnim(16, true);
				break;
			case 10:
				Thread.sleep(100L);
				break;
			default:
				isFinished = false;
			}

			++this.m_loadingCount;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("loadingCount=" + this.m_loadingCount);
			isFinished = false;
		}

		return isFinished;
	}

	public final void drawSmallText(Graphics g, String s, int x, int y, int a) {
		this.m_fontSmall.drawString(g, s, x, y, a);
	}

	/**
	 * Text narrower than maxwidth is drawn plainly. Wider text is clipped to a maxwidth column at
	 * x, within the caller's clip, and the caller's clip is restored afterwards. When overflow is
	 * set, the text scrolls left by counter modulo (width + maxwidth / 2), and a second copy
	 * follows one period behind so the gap never exceeds half the window.
	 */
	public final void drawSmallScrollingText(Graphics g, String s, int x, int y, int maxwidth, boolean overflow,
			int counter, int anchor) {
		int width;
		if ((width = this.smallTextWidth(s)) < maxwidth) {
			this.m_fontSmall.drawString(g, s, x, y, anchor);
		} else {
			this.saveClip(g);
			this.clipTo(g, x, 0, maxwidth, GameCanvas.screenHeight);
			if (overflow) {
				// For example, with width 150 and maxwidth 108, the period is 204. At counter 50,
				// the copies are drawn at x - 50 and x + 154.
				this.m_fontSmall.drawString(g, s, x - counter % (width + maxwidth / 2), y, anchor);
				this.m_fontSmall.drawString(g, s, x + width + maxwidth / 2 - counter % (width + maxwidth / 2), y,
						anchor);
			} else {
				this.m_fontSmall.drawString(g, s, x, y, anchor);
			}

			this.restoreClip(g);
		}

	}

	public final void drawLargeText(Graphics g, String s, int x, int y, int a) {
		this.m_fontLarge.drawString(g, s, x, y, a);
	}

	/**
	 * Large-font twin of drawSmallScrollingText, with the same clipping and two-copy scroll.
	 */
	public final void drawLargeScrollingText(Graphics g, String s, int x, int y, int maxwidth, boolean overflow,
			int counter, int anchor) {
		int width;
		if ((width = this.largeTextWidth(s)) < maxwidth) {
			this.m_fontLarge.drawString(g, s, x, y, anchor);
		} else {
			this.saveClip(g);
			this.clipTo(g, x, 0, maxwidth, GameCanvas.screenHeight);
			if (overflow) {
				this.m_fontLarge.drawString(g, s, x - counter % (width + maxwidth / 2), y, anchor);
				this.m_fontLarge.drawString(g, s, x + width + maxwidth / 2 - counter % (width + maxwidth / 2), y,
						anchor);
			} else {
				this.m_fontLarge.drawString(g, s, x, y, anchor);
			}

			this.restoreClip(g);
		}

	}

	public final int smallFontHeight() {
		return this.m_fontSmall.getLineHeight();
	}

	public final int largeTextWidth(String s) {
		return this.m_fontLarge.getStringWidth(s);
	}

	public final int smallTextWidth(String s) {
		return this.m_fontSmall.getStringWidth(s);
	}

	public final int largeFontHeight() {
		return this.m_fontLarge.getLineHeight();
	}

	/**
	 * Splits the string into lines that fit w pixels in the large font.
	 */
	public final String[] wrapLargeText(String str, int w) {
		return this.m_fontLarge.wrapText(str, w);
	}

	/**
	 * Draws a streak as one head pixel and a 14-pixel tail, each tail pixel taking the next color
	 * of the table. For a left-moving streak the tail trails to the right of the head, starting 2
	 * pixels away; otherwise it trails to the left.
	 */
	private void drawGradientLine(Graphics g, int x, int y, boolean movingLeft) {
		g.setColor(16777215);
		g.drawLine(x, y, x, y);
		int[] colors = new int[] { 16777215, 16776184, 15988723, 15660269, 15200997, 14610651, 14020305, 13429959,
				12839357, 12379573, 12050607, 11721386, 11326884, 11260048 };
		int idx;

		if (movingLeft) {
			for (idx = 0; idx < 14; ++idx) {
				g.setColor(colors[idx]);
				g.drawLine(x + 2 + idx, y, x + 2 + idx, y);
			}
		} else {
			for (idx = 0; idx < 14; ++idx) {
				g.setColor(colors[idx]);
				g.drawLine(x - 2 - idx, y, x - 2 - idx, y);
			}
		}

	}

	static {
		// Resets the static defaults when the class loads: no demo message, no text bundle, no
		// language chosen, vibration on and music not suppressed.
		System.currentTimeMillis();
		hasDemoMessage = false;
		textBundle = null;
		languageIndex = 0;
		languageCodes = null;
		languageNames = null;
		hasLanguageChoice = false;
		vibrationOn = true;
		musicSuppressed = false;
	}
}
