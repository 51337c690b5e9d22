/*
 * Drives the front-end menus and the in-level dialogs as one state machine keyed by the int field
 * state. setState runs a show method that builds the screen, update runs the matching check or
 * pick method once per tick to read keys and choose the next state, and paint draws it. Most menu
 * screens share one list or text area that the parent MenuScreen keeps, so each show call replaces
 * what the previous screen set up. In-level overlays draw gamePlay behind their text and hand
 * control back with setScene(2) rather than a new state. Profiles, settings and level choices live
 * in SaveSlot and LevelState.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

public final class PaletteScreen extends MenuScreen {
  /**
   * Current screen id. It stays 0 only until the constructor calls setState. States 0 and 1 do
   * nothing in update and paint.
   */
  private int state = 0;
  /**
   * Remembers the highlighted main menu row, so returning to state 12 reopens the menu on the same
   * entry.
   */
  private int menuIndex = 0;
  /**
   * New profile being built. State 33 creates it, states 9 and 10 fill in its name and music
   * style, and state 11 adds it to SaveSlot.
   */
  private SaveSlot draft;
  /**
   * infoPartType indexes TileIds.itemInfoIds and is set only through openPartInfo.
   * profileMenuIndex and deleteIndex remember the cursor in the profile submenu and the delete
   * list.
   */
  private int infoPartType, profileMenuIndex, deleteIndex;
  /**
   * True while the first level is played as the tutorial. Set in pickLevel or
   * checkTutorialQuestion, cleared when the level starts without the tutorial.
   */
  public boolean inTutorial = false;
  /**
   * When true, the profile list and the new-profile intro offer no back key, so the player must
   * pick or create a profile. It is set after the sound question and when the last profile is
   * deleted, and cleared on entering the main menu.
   */
  private boolean profileRequired = true;
  /**
   * Position in the tutorial script. showTutorialStep shows text only for the steps it lists, and
   * checkTutorialStep maps each listed step to the next one.
   */
  public int tutorialStep;

  public PaletteScreen(final GameCanvas owner) {
    super(owner);
    // State 1 resets the flags and chains straight into state 2, the first splash.
    setState(1);
  }

  public final void resetFlags() {
    super.resetFlags();
  }

  public final void setState(final int state) {
    // Assigns the field before dispatching, so a show method that calls setState again leaves the
    // newest state in place. Unlisted ids still become the state but show nothing.
    switch (this.state = state) {
      case 1:
        resetFlags();
        // Recursive call. The inner setState(2) runs loadSplash and setScene(1) before this outer
        // call also reaches setScene(1).
        setState(2);
        break;
      case 2:
        loadSplash(1);
        break;
      case 3:
        loadSplash(0);
        break;
      case 4:
        releaseSplash();
        // The title screen is drawn while update waits for updateScreen to return false.
        setScreenState(0);
        break;
      case 5:
        showLanguageList();
        break;
      case 6:
        showSoundQuestion();
        break;
      case 7:
        showProfileList();
        break;
      case 8:
        showNoProfile();
        break;
      case 9:
        showNameEntry();
        break;
      case 10:
        showNewProfileMusic();
        break;
      case 11:
        showWelcome();
        break;
      case 12:
        showMainMenu();
        break;
      case 13:
        showSlots();
        break;
      case 17:
        showDeleteQuestion();
        break;
      case 16:
        showDeleteList();
        break;
      case 21:
        showStageList();
        break;
      case 22:
        showLevelList();
        break;
      case 20:
        showGreeting();
        break;
      case 23:
        showTutorialQuestion();
        break;
      case 24:
        showQuitQuestion();
        break;
      case 30:
        showCredits();
        break;
      case 31:
        showPreview();
        break;
      case 27:
        showAbout();
        break;
      case 28:
        showCommunity();
        break;
      case 29:
        showPortal();
        break;
      case 25:
        showHelp();
        break;
      case 32:
        showQuitLevelQuestion();
        break;
      case 33:
        showNewProfileIntro();
        break;
      case 34:
        showMusicIntro();
        break;
      case 35:
        showResult();
        break;
      case 36:
        showStatistics();
        break;
      case 19:
        showOptions();
        break;
      case 38:
        showLevelHelp();
        break;
      case 37:
        showTutorialStep();
        break;
      case 39:
        showHint();
        break;
      case 40:
        showTask();
        break;
      case 43:
        showHintIntro();
        break;
      case 41:
        showPartInfo();
        break;
      case 42:
        showMusicMenu();
        break;
      case 44:
        showBuy();
        break;
      case 45:
        showNotice();
        break;
      case 47:
        showGameCompleted();
        break;
      case 46:
        showNoMoreHints();
        break;
    }
    // Every state change, including one with no matching case, switches the canvas to this menu
    // scene. In-level dialogs rely on this to appear over gameplay.
    gameCanvas.setScene(1);
  }

  public final boolean isLoading() {
    // Only the title screen counts as loading, which is also the step where saved settings are
    // read.
    if (4 == state) return true;
    return false;
  }

  public final void update() {
    switch (state) {
      case 0:
        break;
      case 1:
        break;
      case 2:
        // The first splash runs until tickSplash returns false, then the second splash starts.
        if (false == tickSplash()) {
          setState(3);
        }
        break;
      case 3:
        // The title is loaded while the second splash is still running, once isSplashReady allows
        // it, so it is ready when state 4 begins.
        if (isSplashReady())
          loadTitle();
        if (false == tickSplash()) {
          setState(4);
        }
        break;
      case 4:
        // Once the title screen finishes, settings come from the saved record if one exists and
        // are reset to defaults otherwise.
        if (false == updateScreen()) {
          hasLanguageChoice = false;
          if (null == SaveData.loadRecord()) {
            resetSettings();
          } else {
            loadSettings();
          }
          statusBarShown = true;
          // If selectLanguage returns false, the player must choose from the language list.
          // languageIndex is 1-based, so 0 is raised to 1 as the default highlight.
          if (false == selectLanguage()) {
            setState(5);
            if (0 == languageIndex) languageIndex = 1;
          } else {
            setState(6);
          }
          // The language option in the options menu is offered only when more than one language
          // exists.
          if (1 < languageCount)
            hasLanguageChoice = true;
          releaseTitle();
        }
        break;
      case 43:
        checkHintIntro();
        break;
      case 37:
        checkTutorialStep();
        break;
      case 38:
        checkLevelHelp();
        break;
      case 39:
        checkHint();
        break;
      case 42:
        pickMusic();
        break;
      case 40:
        checkTask();
        break;
      case 41:
        checkPartInfo();
        break;
      case 5:
        pickLanguage();
        break;
      case 6:
        checkSoundQuestion();
        break;
      case 7:
        pickProfile();
        break;
      case 8:
        checkNoProfile();
        break;
      case 9:
        saveName();
        break;
      case 10:
        pickNewProfileMusic();
        break;
      case 11:
        checkWelcome();
        break;
      case 12:
        // The main menu also passes the raw pending keys to LevelState.checkCheat before normal
        // menu handling.
        LevelState.checkCheat(GameCanvas.pendingKeys);
        pickMainMenuItem();
        break;
      case 13:
        pickSlot();
        break;
      case 17:
        checkDeleteQuestion();
        break;
      case 16:
        pickProfileToDelete();
        break;
      case 21:
        pickStage();
        break;
      case 22:
        pickLevel();
        break;
      case 20:
        checkGreeting();
        break;
      case 23:
        checkTutorialQuestion();
        break;
      case 24:
        checkQuitQuestion();
        break;
      case 30:
        checkCredits();
        break;
      case 31:
        checkPreview();
        break;
      case 27:
        checkAbout();
        break;
      case 28:
        checkCommunity();
        break;
      case 29:
        checkPortal();
        break;
      case 25:
        checkHelp();
        break;
      case 32:
        checkQuitLevelQuestion();
        break;
      case 33:
        checkNewProfileIntro();
        break;
      case 34:
        checkMusicIntro();
        break;
      case 35:
        checkResult();
        break;
      case 19:
        changeOption();
        break;
      case 36:
        checkStatistics();
        break;
      case 44:
        checkBuy();
        break;
      case 45:
        checkNotice();
        break;
      case 46:
        checkNoMoreHints();
        break;
      case 47:
        checkGameCompleted();
        break;
    }
  }

  public final void paint(final Graphics graphics) {
    switch (state) {
      case 0:
        break;
      case 1:
        break;
      case 2:
      case 3:
        paintSplash(graphics);
        break;
      case 4:
        paintTitle(graphics);
        break;
      case 43:
        paintHintIntro(graphics);
        break;
      case 5:
        paintLanguageList(graphics);
        break;
      case 6:
        paintSoundQuestion(graphics);
        break;
      case 7:
        paintProfileList(graphics);
        break;
      case 8:
        paintNoProfile(graphics);
        break;
      case 9:
        paintName(graphics);
        break;
      case 10:
        paintNewProfileMusic(graphics);
        break;
      case 11:
        paintWelcome(graphics);
        break;
      case 12:
        paintMainMenu(graphics);
        break;
      case 13:
        paintSlots(graphics);
        break;
      case 17:
        paintDeleteQuestion(graphics);
        break;
      case 16:
        paintDeleteList(graphics);
        break;
      case 21:
        paintStageList(graphics);
        break;
      case 22:
        paintLevelList(graphics);
        break;
      case 20:
        paintGreeting(graphics);
        break;
      case 23:
        paintTutorialQuestion(graphics);
        break;
      case 24:
        paintQuitQuestion(graphics);
        break;
      case 30:
        paintCredits(graphics);
        break;
      case 31:
        paintPreview(graphics);
        break;
      case 27:
        paintAbout(graphics);
        break;
      case 28:
        paintCommunity(graphics);
        break;
      case 29:
        paintPortal(graphics);
        break;
      case 25:
        paintHelp(graphics);
        break;
      case 32:
        paintQuitLevelQuestion(graphics);
        break;
      case 33:
        paintNewProfileIntro(graphics);
        break;
      case 34:
        paintMusicIntro(graphics);
        break;
      case 35:
        paintResult(graphics);
        break;
      case 19:
        paintOptions(graphics);
        break;
      case 36:
        paintStatistics(graphics);
        break;
      case 38:
        paintLevelHelp(graphics);
        break;
      case 37:
        paintTutorialStep(graphics);
        break;
      case 39:
        paintHint(graphics);
        break;
      case 40:
        paintTask(graphics);
        break;
      case 41:
        paintPartInfo(graphics);
        break;
      case 42:
        paintMusicMenu(graphics);
        break;
      case 44:
        paintBuy(graphics);
        break;
      case 45:
        paintNotice(graphics);
        break;
      case 46:
        paintNoMoreHints(graphics);
        break;
      case 47:
        paintGameCompleted(graphics);
        break;
    }
    // The status bar is painted last, over whichever screen is active, once the title sequence has
    // turned it on.
    if (statusBarShown) drawStatusBar(graphics);
  }

  /**
   * Maps commands raised from gameplay to dialog states. Commands 54 and 55 are accepted and
   * ignored, and any other unlisted command does nothing.
   */
  public final void setScreen(final int command) {
    switch (command) {
      case 45:
        // Hint request. With no hints left, state 46 says so. Otherwise the intro in state 43 is
        // shown once per profile, by clearing hintNoticePending, before state 39 offers the hint.
        if (gameCanvas.gamePlay.hasHintsLeft()) {
          if (SaveSlot.getCurrent().hintNoticePending) {
            SaveSlot.getCurrent().hintNoticePending = false;
            setState(43);
            break;
          } else {
            setState(39);
          }
        } else {
          setState(46);
        }
        break;
      case 46:
        setState(38);
        break;
      case 7:
        setState(37);
        break;
      case 44:
        setState(40);
        break;
      case 54:
        break;
      case 55:
        break;
      case 53:
        setState(35);
        break;
      case 49:
        setState(42);
        break;
      case 50:
        setState(32);
        break;
    }
  }

  private void showLanguageList() {
    setSoftKeys(1, -1);
    showMenu(null, languageNames, 0, 0);
  }

  /**
   * Confirming saves settings and moves on to the sound question. Otherwise the highlighted row is
   * copied live into languageIndex, shifted by one because languageIndex is 1-based. For example,
   * row 0 gives index 1.
   */
  private void pickLanguage() {
    if (gameCanvas.consumeAction()) {
      saveSettings();
      setState(6);
    } else {
      languageIndex = updateSelection() + 1;
    }
  }

  private void paintLanguageList(final Graphics graphics) {
    paintMenu(graphics);
  }

  private void showSoundQuestion() {
    // Texts are reloaded here so the question and every later screen use the language just chosen.
    loadTexts();
    setSoftKeys(65536, 65537);
    showTextList(wrapLargeText(textOf(524280), 108), 0, 0);
  }

  private void checkSoundQuestion() {
    // The return value is unused, but calling it lets the shared text list react to navigation
    // keys.
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      // Yes keeps an existing volume, rescaled to the 0–5 steps setMusicVolume takes (for example,
      // 60 becomes 3). With zero volume, music is switched on instead.
      if (0 < getMusicVolume()) {
        setMusicVolume(getMusicVolume() / 20, true);
      } else {
        setMusic(true, true);
      }
      profileRequired = true;
      // Routing after either answer: no profiles leads to the no-profile notice, exactly one goes
      // straight to the main menu, and more than one opens the profile list.
      if (SaveSlot.count() <= 0) {
        setState(8);
        return;
      }
      if (1 == SaveSlot.count()) {
        setState(12);
        return;
      }
      setState(7);
      return;
    }
    if (gameCanvas.consumeSoftRight()) {
      setMusic(false, true);
      profileRequired = true;
      if (SaveSlot.count() <= 0) {
        setState(8);
        return;
      }
      if (1 == SaveSlot.count()) {
        setState(12);
        return;
      }
      setState(7);
    }
  }

  private void paintSoundQuestion(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showProfileList() {
    // While a profile is required, the right soft key is hidden. Otherwise it leads back to the
    // profile submenu.
    if (profileRequired) {
      setSoftKeys(1, -1);
    } else {
      setSoftKeys(1, 2);
    }
    // Each profile takes two menu rows from buildProfileLabels, so the index that updateSelection
    // returns is treated directly as a slot index by pickProfile.
    showMenu(textOf(131071), buildProfileLabels(), 0, 4);
  }

  private void pickProfile() {
    final int index = updateSelection();
    if (profileRequired) {
      // Both branches select the profile and open the main menu. Only the optional case also
      // listens for the back key.
      if (gameCanvas.consumeAction()) {
        SaveSlot.setCurrent(index);
        setState(12);
        return;
      }
    } else if (gameCanvas.consumeAction()) {
      SaveSlot.setCurrent(index);
      setState(12);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(13);
      return;
    }
  }

  private void paintProfileList(final Graphics graphics) {
    paintMenu(graphics);
  }

  private String[] buildProfileLabels() {
    // Two strings per profile: the name, then a play-time line. With 3 slots the array has 6
    // entries, and entry i belongs to slot i / 2, so entries 4 and 5 describe slot 2.
    final String[] items = new String[SaveSlot.count() * 2];
    for (int index = 0; index < items.length; index += 2) {
      items[index] = SaveSlot.get(index / 2).name;
      items[index + 1] = textOf(524293) + " " + SaveSlot.get(index / 2).formatPlayTime();
    }
    return items;
  }

  private void showNoProfile() {
    setSoftKeys(1, -1);
    setTitle(textOf(524283));
    showProfileSub(524288, 0, 0);
  }

  private void checkNoProfile() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setState(33);
    }
  }

  private void paintNoProfile(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showNameEntry() {
    setSoftKeys(-1, 2);
    setName("");
  }

  private void saveName() {
    final String name = updateNameInput();
    // An empty name is not accepted. The left soft key does nothing until at least one character
    // is entered.
    if (gameCanvas.consumeSoftLeft() && 0 < name.length()) {
      draft.name = name;
      setState(34);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      // Going back returns to the intro, which replaces draft with a fresh SaveSlot and discards
      // the partly built profile.
      setState(33);
      return;
    }
  }

  private void paintName(final Graphics graphics) {
    paintNameEntry(graphics);
  }

  private void showNewProfileMusic() {
    setSoftKeys(1, 2);
    showTextIds(TileIds.musicStyleIds, 0, 2);
  }

  private void pickNewProfileMusic() {
    final int selection = updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      // The selected row index is stored as the style and later used as an index into
      // TileIds.musicStyleIds.
      draft.musicStyle = selection;
      setState(11);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(34);
      return;
    }
  }

  private void paintNewProfileMusic(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showWelcome() {
    // The draft is added and settings are saved as soon as the welcome screen opens, before the
    // player confirms it.
    SaveSlot.add(draft);
    saveSettings();
    // When the current profile's style maps to text code 524299, musicSuppressed is set. The same
    // test appears wherever the style can change.
    if (TileIds.musicStyleIds[SaveSlot.getCurrent().musicStyle] == 524299) {
      musicSuppressed = true;
    } else {
      musicSuppressed = false;
    }
    requestFirstTrack();
    setSoftKeys(1, -1);
    showProfileSub(524300, 0, 0);
  }

  private void checkWelcome() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setState(12);
      return;
    }
  }

  private void paintWelcome(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showMainMenu() {
    setSoftKeys(1, 8);
    if (hasDemoMessage) {
      // In demo mode, SaveSlot.hardMode is forced on each time the main menu opens.
      SaveSlot.hardMode = true;
      // One of four id arrays is chosen, by demo mode and by whether both link URLs exist.
      // pickMainMenuItem must make the same choice so menuIndex points into the same array.
      if ((null != portalUrl) && (null != communityUrl)) {
        showMenuIds(textOf(65538), TileIds.mainMenuIdsDemoLinks, menuIndex, 1);
      } else {
        showMenuIds(textOf(65538), TileIds.mainMenuIdsDemo, menuIndex, 1);
      }
    } else if ((null != portalUrl) && (null != communityUrl)) {
      showMenuIds(textOf(65538), TileIds.mainMenuIdsLinks, menuIndex, 1);
    } else {
      showMenuIds(textOf(65538), TileIds.mainMenuIds, menuIndex, 1);
    }
    // Reaching the main menu means a profile is active, so later profile screens may offer a back
    // key.
    profileRequired = false;
    if (524299 == TileIds.musicStyleIds[SaveSlot.getCurrent().musicStyle]) {
      musicSuppressed = true;
    } else {
      musicSuppressed = false;
    }
    musicReady = true;
  }

  private void pickMainMenuItem() {
    // The selection is stored on every tick, not only on confirm, so the cursor position survives
    // leaving the menu.
    menuIndex = updateSelection();
    if (gameCanvas.consumeAction()) {
      int menuId = 0;
      if (hasDemoMessage) {
        if ((null != portalUrl) && (null != communityUrl)) {
          menuId = TileIds.mainMenuIdsDemoLinks[menuIndex];
        } else {
          menuId = TileIds.mainMenuIdsDemo[menuIndex];
        }
      } else if ((null != portalUrl) && (null != communityUrl)) {
        menuId = TileIds.mainMenuIdsLinks[menuIndex];
      } else {
        menuId = TileIds.mainMenuIds[menuIndex];
      }
      switch (menuId) {
        // Several entries lead to the stage list. The two greeting entries differ: 1179630 shows
        // the greeting while greetingPending is set but leaves the flag set, whereas 131070 clears
        // it so the greeting appears only once.
        case 131078:
          setState(21);
          break;
        case 1179631:
          setState(44);
          break;
        case 1179630:
          if (SaveSlot.getCurrent().greetingPending) {
            setState(20);
          } else {
            setState(21);
          }
          break;
        case 131071:
          // The profile submenu always opens on its first row from here.
          profileMenuIndex = 0;
          setState(13);
          break;
        case 131079:
          setState(21);
          break;
        case 131075:
          setState(29);
          break;
        case 131072:
          setState(19);
          break;
        case 131074:
          setState(28);
          break;
        case 131070:
          if (SaveSlot.getCurrent().greetingPending) {
            SaveSlot.getCurrent().greetingPending = false;
            setState(20);
          } else {
            setState(21);
          }
          break;
        case 131077:
          setState(30);
          break;
        case 131076:
          setState(27);
          break;
        case 131073:
          setState(25);
          break;
      }
    } else if (gameCanvas.consumeSoftRight()) {
      // The right soft key asks whether to quit the application.
      setState(24);
    }
  }

  private void paintMainMenu(final Graphics graphics) {
    paintMenu(graphics);
  }

  private void showHelp() {
    setSoftKeys(-1, 2);
    showTextBlock(131073, 393222, 0);
  }

  private void checkHelp() {
    updateScroll();
    if (gameCanvas.consumeSoftRight()) {
      setState(12);
      return;
    }
  }

  private void paintHelp(final Graphics graphics) {
    paintScrollText(graphics);
  }

  private void showAbout() {
    setSoftKeys(-1, 2);
    // Calls in this file pass the inserted value first, the token second and the text third. Here
    // the app's MIDlet-Version property replaces "%" in the first line of text section 17.
    String text = BitmapFont.replace(GameCanvas.midlet
        .getAppProperty("MIDlet-Version"), "%", textSections[17][0]);
    // The <DEMO> token is removed outside demo mode and becomes a prefix word in demo mode.
    if (!hasDemoMessage) {
      text = BitmapFont.replace("", "<DEMO>", text);
    } else {
      text = BitmapFont.replace("DEMO ", "<DEMO>", text);
    }
    // The remaining lines of section 17 are appended with the "|" separator, then the text is
    // wrapped and shown as one scrolling list.
    for (int index = 1; index < textSections[17].length; index++) {
      text = text + "|" + textSections[17][index];
    }
    showList(textOf(131076), wrapLargeText(text, 148), 0);
  }

  private void checkAbout() {
    updateScroll();
    if (gameCanvas.consumeSoftRight()) {
      setState(12);
      return;
    }
  }

  private void paintAbout(final Graphics graphics) {
    paintScrollText(graphics);
  }

  private void showCredits() {
    setSoftKeys(-1, 2);
    showTextBlock(131077, 1048560, 0);
  }

  private void checkCredits() {
    updateScroll();
    if (gameCanvas.consumeSoftRight()) {
      setState(12);
      return;
    }
  }

  private void paintCredits(final Graphics graphics) {
    paintScrollText(graphics);
  }

  private void showCommunity() {
    setSoftKeys(13, 2);
    setTitle(textOf(131074));
    showProfileSub(262140, 0, 0);
  }

  private void checkCommunity() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      // After opening the community URL, the screen returns to the main menu rather than staying
      // on this dialog.
      openPlatformUrl(communityUrl);
      setState(12);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(12);
      return;
    }
  }

  private void paintCommunity(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showPortal() {
    setSoftKeys(13, 2);
    setTitle(textOf(131075));
    showProfileSub(65548, 0, 0);
  }

  private void checkPortal() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      openPlatformUrl(portalUrl);
      setState(12);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(12);
      return;
    }
  }

  private void paintPortal(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showQuitQuestion() {
    setSoftKeys(65536, 65537);
    showProfileSub(65542, 0, 0);
  }

  private void checkQuitQuestion() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      // Quitting stops the music and clears gameCanvas.looping without changing state. The menu
      // keeps running until the canvas loop stops.
      setMusic(false, false);
      gameCanvas.looping = false;
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(12);
      return;
    }
  }

  private void paintQuitQuestion(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showGreeting() {
    setSoftKeys(1, -1);
    int greeting = 0;
    final Calendar calendar = Calendar.getInstance();
    // Greeting chosen by device-local hour: 6–10, 11–16 and 17–22 each get their own text.
    // Everything else, such as 23 or 3, falls to the last one.
    final int hour = calendar.get(Calendar.HOUR_OF_DAY);
    if (6 <= hour && hour < 11) {
      greeting = 524301;
    } else if (11 <= hour && hour < 17) {
      greeting = 524302;
    } else if (17 <= hour && hour < 23) {
      greeting = 524303;
    } else {
      greeting = 524304;
    }
    setTitle(textOf(131070));
    showProfileSub(greeting, 0, 0);
  }

  private void checkGreeting() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setState(21);
      return;
    }
  }

  private void paintGreeting(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showStageList() {
    setSoftKeys(1, 2);
    // Four stages, two rows each: the name from section 10 and a subtitle from section 20. Row i
    // belongs to stage i / 2.
    final String[] items = new String[8];
    for (int index = 0; index < items.length; index += 2) {
      items[index] = textSections[10][index / 2];
      items[index + 1] = textSections[20][index / 2];
    }
    showMenu(textOf(65539), items, LevelState.group, 5);
  }

  private void pickStage() {
    final int group = updateSelection();
    if (gameCanvas.consumeSoftRight()) {
      setState(12);
      return;
    } else if (gameCanvas.consumeAction()) {
      // When isTimeGood reports true for the chosen group, the press is ignored and the list stays
      // open.
      if (SaveSlot.getCurrent().isTimeGood(group)) return;
      // The stage choice is stored globally so the level list and showResult can compute level
      // numbers from it.
      LevelState.group = (byte) group;
      setState(22);
      return;
    }
  }

  private void paintStageList(final Graphics graphics) {
    paintDeleteList(graphics);
  }

  private void showLevelList() {
    setSoftKeys(1, 2);
    // Ten levels per stage, two rows each. Row i names level group * 10 + i / 2, so in group 2,
    // row 6 belongs to level 23. The second row shows that level's best result.
    final String[] items = new String[20];
    for (int index = 0; index < items.length; index += 2) {
      items[index] = textSections[11][LevelState.group * 10 + index / 2];
      items[index + 1] = textOf(1376235) + " " + SaveSlot.getCurrent().formatBest(
          LevelState.group * 10 + index / 2);
    }
    // Medals are refreshed for the remembered pick before the menu opens on it.
    updateMedals(LevelState.group, LevelState.picks[LevelState.group]);
    showMenu(textOf(65540), items, LevelState.picks[LevelState.group], 6);
  }

  private void pickLevel() {
    final int pick = updateSelection();
    if (gameCanvas.consumeSoftRight()) {
      setState(21);
    } else if (gameCanvas.consumeAction()) {
      // A press is ignored while meetsGoal reports true for that level, keeping the player on the
      // list.
      if (SaveSlot.getCurrent().meetsGoal(LevelState.group * 10 + pick)) return;
      LevelState.picks[LevelState.group] = (short) pick;
      // The level number is loaded before deciding between the tutorial and the preview, so both
      // paths start with the chosen level in gamePlay.
      gameCanvas.gamePlay.levelNumber = LevelState.group * 10 + LevelState.picks[LevelState.group];
      gameCanvas.gamePlay.loadLevel(gameCanvas.gamePlay.levelNumber);
      // Only the first level of the first stage can run the tutorial. On a profile's first visit
      // it starts at step 0 without asking; later visits ask first through state 23.
      if (0 == LevelState.group && 0 == LevelState.picks[LevelState.group]) {
        if (true == SaveSlot.getCurrent().tutorialPending) {
          SaveSlot.getCurrent().tutorialPending = false;
          inTutorial = true;
          gameCanvas.gamePlay.restartLevel();
          tutorialStep = 0;
          setState(37);
          return;
        } else {
          setState(23);
          return;
        }
      } else {
        inTutorial = false;
        setState(31);
        return;
      }
    }
    // Moving the cursor without confirming still records the pick and refreshes medals, so the
    // level list reopens on the same level.
    if (LevelState.picks[LevelState.group] != (short) pick) {
      LevelState.picks[LevelState.group] = (short) pick;
      updateMedals(LevelState.group, LevelState.picks[LevelState.group]);
      System.out.println("changed award=" + LevelState.picks[LevelState.group]);
    }
  }

  private void paintLevelList(final Graphics graphics) {
    paintDeleteList(graphics);
  }

  private void showTutorialQuestion() {
    setSoftKeys(65536, 65537);
    showProfileSub(983025, 0, 0);
  }

  private void checkTutorialQuestion() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      inTutorial = true;
      gameCanvas.gamePlay.restartLevel();
      // Accepting the offered tutorial begins at step 1, skipping the step 0 text shown on a
      // profile's first visit.
      tutorialStep = 1;
      setState(37);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      inTutorial = false;
      setState(31);
      return;
    }
  }

  private void paintTutorialQuestion(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showTutorialStep() {
    // Only the listed steps have text. Any other step shows nothing new here, though pending keys
    // are still cleared.
    switch (tutorialStep) {
      case 0:
        setSoftKeys(1, -1);
        showProfileSub(983026, 0, 4);
        break;
      case 1:
        setSoftKeys(1, -1);
        showProfileSub(983027, 0, 4);
        break;
      case 2:
        setSoftKeys(1, -1);
        showProfileSub(983028, 0, 4);
        break;
      case 4:
        setSoftKeys(1, -1);
        showProfileSub(983029, 0, 4);
        break;
      case 6:
        setSoftKeys(1, -1);
        showProfileSub(983030, 0, 4);
        break;
      case 8:
        setSoftKeys(1, -1);
        showProfileSub(983031, 0, 4);
        break;
      case 10:
        setSoftKeys(1, -1);
        showProfileSub(983034, 0, 4);
        break;
      case 13:
        setSoftKeys(1, -1);
        showProfileSub(983032, 0, 4);
        break;
      case 14:
        setSoftKeys(1, -1);
        showProfileSub(983035, 0, 4);
        break;
      case 18:
        setSoftKeys(1, -1);
        showProfileSub(983037, 0, 4);
        break;
      case 19:
        setSoftKeys(1, -1);
        showProfileSub(983038, 0, 4);
        break;
    }
    // Clears keys so the press that opened this step cannot also dismiss it.
    gameCanvas.clearKeys();
  }

  private void checkTutorialStep() {
    updateAndGetSelection();
    // Transitions: 0 to 1 and 6 to 18 show the next text straight away; 14 to 19 also places the
    // hint part; 1, 2, 8, 13, 18 and 19 resume play in gamePlay state 1; 4 resumes in gamePlay
    // state 4; and 10 opens the result screen. Any other step ignores input here.
    switch (tutorialStep) {
      case 0:
        if (gameCanvas.consumeAction()) {
          tutorialStep = 1;
          setState(37);
          break;
        }
        break;
      case 13:
        if (gameCanvas.consumeAction()) {
          tutorialStep = 15;
          gameCanvas.gamePlay.setState(1);
          gameCanvas.setScene(2);
          break;
        }
        break;
      case 4:
        if (gameCanvas.consumeAction()) {
          tutorialStep = 5;
          gameCanvas.gamePlay.setState(4);
          gameCanvas.setScene(2);
          break;
        }
        break;
      case 14:
        if (gameCanvas.consumeAction()) {
          tutorialStep = 19;
          setState(37);
          gameCanvas.gamePlay.placeHintPart();
          break;
        }
        break;
      case 19:
        if (gameCanvas.consumeAction()) {
          tutorialStep = 20;
          gameCanvas.gamePlay.setState(1);
          gameCanvas.setScene(2);
        }
        break;
      case 1:
        if (gameCanvas.consumeAction()) {
          tutorialStep = 22;
          // Step 1 restarts the level clock when play begins, so time spent reading the tutorial
          // text is not counted.
          gameCanvas.gamePlay.startTime = System.currentTimeMillis();
          gameCanvas.gamePlay.setState(1);
          setSoftKeys(1, -1);
          gameCanvas.setScene(2);
          break;
        }
        break;
      case 2:
        if (gameCanvas.consumeAction()) {
          tutorialStep = 3;
          gameCanvas.gamePlay.setState(1);
          gameCanvas.setScene(2);
          break;
        }
        break;
      case 8:
        if (gameCanvas.consumeAction()) {
          tutorialStep = 20;
          gameCanvas.gamePlay.setState(1);
          gameCanvas.setScene(2);
          break;
        }
        break;
      case 18:
        if (gameCanvas.consumeAction()) {
          tutorialStep = 7;
          gameCanvas.gamePlay.setState(1);
          gameCanvas.setScene(2);
          break;
        }
        break;
      case 6:
        if (gameCanvas.consumeAction()) {
          tutorialStep = 18;
          setState(37);
          break;
        }
        break;
      case 10:
        if (gameCanvas.consumeAction()) {
          setScreen(53);
          return;
        }
        break;
      default:
        break;
    }
  }

  private void paintTutorialStep(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    switch (tutorialStep) {
      // Step 4 also draws the slot bar over the level, because its text refers to it.
      case 4:
        gameCanvas.gamePlay.paintSlotBar(graphics);
        break;
    }
    paintTextList(graphics);
  }

  private void showPreview() {
    setSoftKeys(1, -1);
    // Title and description are both indexed by the level number set in pickLevel.
    setTitle(textSections[11][gameCanvas.gamePlay.levelNumber]);
    showTextList(wrapLargeText(textSections[12][gameCanvas.gamePlay.levelNumber], 108), 0, 0);
  }

  private void checkPreview() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      gameCanvas.gamePlay.restartLevel();
      gameCanvas.setScene(2);
      return;
    }
  }

  private void paintPreview(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showQuitLevelQuestion() {
    setSoftKeys(65536, 65537);
    showProfileSub(393217, 0, 4);
  }

  private void checkQuitLevelQuestion() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      // Leaving the level closes the toolbox and requests the first track again before the main
      // menu opens.
      gameCanvas.gamePlay.toolboxOpen = false;
      requestFirstTrack();
      setState(12);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      // Declining restores the in-level soft keys and returns to gameplay. The dialog's state
      // remains set, but the scene switch stops it from being driven.
      setSoftKeys(9, 2);
      gameCanvas.setScene(2);
    }
  }

  private void paintQuitLevelQuestion(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    paintTextList(graphics);
  }

  private void showNewProfileIntro() {
    setSoftKeys(1, profileRequired ? -1 : 2);
    setTitle(textOf(524283));
    showProfileSub(524289, 0, 0);
    // Each visit to this intro starts a new draft, so backing out of name entry and returning
    // begins from empty data.
    draft = new SaveSlot();
  }

  private void checkNewProfileIntro() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setState(9);
      return;
    } else if (false == profileRequired && gameCanvas.consumeSoftRight()) {
      setState(13);
      return;
    }
  }

  private void paintNewProfileIntro(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showMusicIntro() {
    setSoftKeys(1, 2);
    showProfileSub(524291, 0, 0);
  }

  private void checkMusicIntro() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setState(10);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(9);
      return;
    }
  }

  private void paintMusicIntro(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showResult() {
    // Score, attempts and play count for the finished level are recorded on the current profile
    // before the rating is read, so the rating reflects this result.
    SaveSlot.getCurrent().raiseScore(LevelState.group * 10 + LevelState.picks[LevelState.group]);
    SaveSlot.getCurrent().setAttempts(LevelState.group * 10 + LevelState.picks[LevelState.group],
        LevelState.attempts);
    SaveSlot.getCurrent().incHit(gameCanvas.gamePlay.levelNumber);

    setSoftKeys(1, -1);
    final int rating = SaveSlot.getCurrent().getRating(
        LevelState.group * 10 + LevelState.picks[LevelState.group]);
    int code = 0;
    // The rating, 0 to 5, picks which praise list supplies the first line. A rating outside that
    // range leaves code at 0.
    switch (rating) {
      case 0:
        code = TileIds.ratingPraiseIds0[Math.abs(random.nextInt()) % TileIds.ratingPraiseIds0.length];
        break;
      case 1:
        code = TileIds.ratingPraiseIds1[Math.abs(random.nextInt()) % TileIds.ratingPraiseIds1.length];
        break;
      case 2:
        code = TileIds.ratingPraiseIds2[Math.abs(random.nextInt()) % TileIds.ratingPraiseIds2.length];
        break;
      case 3:
        code = TileIds.ratingPraiseIds3[Math.abs(random.nextInt()) % TileIds.ratingPraiseIds3.length];
        break;
      case 4:
        code = TileIds.ratingPraiseIds4[Math.abs(random.nextInt()) % TileIds.ratingPraiseIds4.length];
        break;
      case 5:
        code = TileIds.ratingPraiseIds5[Math.abs(random.nextInt()) % TileIds.ratingPraiseIds5.length];
        break;
    }
    String message = textOf(code);
    // Two more lines are picked at random from fixed lists. "||" puts an extra separator before
    // the second line, while "|" joins the third.
    code = TileIds.resultSecondLineIds[Math.abs(random.nextInt()) % TileIds.resultSecondLineIds.length];
    message += "||" + textOf(code);
    code = TileIds.resultThirdLineIds[Math.abs(random.nextInt()) % TileIds.resultThirdLineIds.length];
    message += "|" + textOf(code);
    final String[] lines;
    // The <profile> token is replaced by the player's name only when at least one profile exists.
    if (0 < SaveSlot.count()) {
      lines = wrapLargeText(BitmapFont
          .replace(SaveSlot.getCurrent().name, "<profile>", message), 108);
    } else {
      lines = wrapLargeText(message, 108);
    }
    showTextListWithReaction(lines, 0, 3, rating);
  }

  private void checkResult() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setState(36);
      return;
    }
  }

  private void paintResult(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    paintTextList(graphics);
  }

  private void showStatistics() {
    setSoftKeys(1, -1);
    // An empty string is passed in, and the level result view builds its content itself.
    showLevelResult("");
    gameCanvas.clearKeys();
  }

  private void checkStatistics() {
    updateStats();
    if (gameCanvas.consumeAction()) {
      // After the statistics, demo builds go to the notice, and a profile that isFullyDone is
      // marked completed and sees the end screen. Otherwise the level list returns. Settings are
      // saved in every case.
      if (hasDemoMessage) {
        setState(45);
      } else if (SaveSlot.getCurrent().isFullyDone()) {
        SaveSlot.getCurrent().completed = true;
        setState(47);
      } else {
        setState(22);
      }
      saveSettings();
      return;
    }
  }

  private void paintStatistics(final Graphics graphics) {
    paintStats(graphics);
  }

  private void showDeleteList() {
    setSoftKeys(1, 2);
    showMenu(textOf(524285), buildProfileLabels(), deleteIndex, 4);
  }

  private void pickProfileToDelete() {
    deleteIndex = updateSelection();
    if (gameCanvas.consumeAction()) {
      setState(17);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(13);
      return;
    }
  }

  private void paintDeleteList(final Graphics graphics) {
    paintMenu(graphics);
  }

  private void showDeleteQuestion() {
    setSoftKeys(65536, 65537);
    setTitle(textOf(524285));
    showProfileSub(524287, 0, 0);
  }

  private void checkDeleteQuestion() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      // The profile is removed and saved immediately.
      SaveSlot.remove(deleteIndex);
      saveSettings();
      // With no profiles left, one is required again and the new-profile intro opens.
      if (SaveSlot.count() <= 0) {
        profileRequired = true;
        setState(33);
        return;
      } else {
        // If the deleted slot was the current one, the first slot becomes current.
        if (SaveSlot.getCurrentIndex() == deleteIndex) {
          SaveSlot.setCurrent(0);
        }
        setState(13);
        return;
      }
    } else if (gameCanvas.consumeSoftRight()) {
      setState(16);
      return;
    }
  }

  private void paintDeleteQuestion(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showSlots() {
    setSoftKeys(1, 2);
    int[] codes = TileIds.slotMenuIds;
    // More than six profiles switches to the long variant of the submenu ids.
    if (6 < SaveSlot.count()) {
      codes = TileIds.slotMenuIdsLong;
    }
    showMenuIds(textOf(131071), codes, profileMenuIndex, 3);
  }

  private void pickSlot() {
    profileMenuIndex = updateSelection();
    if (gameCanvas.consumeAction()) {
      int[] codes = TileIds.slotMenuIds;
      if (6 < SaveSlot.count()) {
        codes = TileIds.slotMenuIdsLong;
      }
      // The action is read at profileMenuIndex * 2, so each row uses two ints in the array and
      // only the first selects the action. Row 1, for example, reads codes[2].
      switch (codes[profileMenuIndex * 2]) {
        case 524281:
          setState(7);
          break;
        case 524283:
          setState(33);
          break;
        case 524285:
          setState(16);
          break;
      }
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(12);
      return;
    }
  }

  private void paintSlots(final Graphics graphics) {
    paintMenu(graphics);
  }

  private void showOptions() {
    setSoftKeys(12, 2);
    showMenu(textOf(131072), buildOptionLabels(), 0, 7);
  }

  private String[] buildOptionLabels() {
    // The short list is used when only one language exists, so language-dependent code never sees
    // the language option.
    int[] options = TileIds.optionIds;
    if (false == hasLanguageChoice) {
      options = TileIds.optionIdsShort;
    }
    // Two rows per option: its name and its current value. The value row is filled only for the
    // four option ids handled below.
    final String[] items = new String[options.length * 2];
    for (int index = 0; index < items.length; index += 2) {
      items[index] = textOf(options[index / 2]);
      switch (options[index / 2]) {
        case 196606:
          if (true == isVibrationOn()) {
            items[index + 1] = textOf(196607);
          } else {
            items[index + 1] = textOf(196608);
          }
          break;
        case 196609:
          items[index + 1] = textOf(TileIds.musicStyleIds[SaveSlot.getCurrent().musicStyle]);
          break;
        case 196610:
          // languageIndex is 1-based, so it is shifted down by one to index languageNames.
          items[index + 1] = languageNames[languageIndex - 1];
          break;
        case 196605:
          items[index + 1] = gameCanvas.menuScreen.getMusicVolume() + " %";
          break;
      }
    }
    return items;
  }

  private void changeOption() {
    final int selection = updateSelection();
    int[] options = TileIds.optionIds;
    if (false == hasLanguageChoice) {
      options = TileIds.optionIdsShort;
    }
    // Action or right steps a value forward and left steps it back, except vibration, which
    // toggles either way. Every change falls through to rebuild m_menu so the value rows update.
    if (gameCanvas.consumeAction() || gameCanvas.consumeRight()) {
      switch (options[selection]) {
        case 196606:
          setVibration(!isVibrationOn());
          if (isVibrationOn()) {
            // A short vibration confirms the feature was just turned on.
            vibrate();
          }
          break;
        case 196609:
          SaveSlot.getCurrent().musicStyle++;
          // Styles wrap at the array end: with three styles, stepping past index 2 returns to 0.
          if (TileIds.musicStyleIds.length <= SaveSlot.getCurrent().musicStyle) {
            SaveSlot.getCurrent().musicStyle = 0;
          }
          if (524299 == TileIds.musicStyleIds[SaveSlot.getCurrent().musicStyle]) {
            musicSuppressed = true;
          } else {
            musicSuppressed = false;
          }
          // Music is stopped after a style change, and no new track is requested here.
          stopMusic();
          break;
        case 196605:
          // Volume moves in 20-point steps and wraps: 80 becomes 100 and is stored as 5, while 100
          // becomes 120, wraps to 0 and is stored as 0.
          int volume = gameCanvas.menuScreen.getMusicVolume() + 20;
          if (100 < volume) volume = 0;
          gameCanvas.menuScreen.setMusicVolume(volume / 20, true);
          break;
        case 196610:
          languageIndex++;
          if (languageNames.length < languageIndex) {
            languageIndex = 1;
          }
          // Texts reload at once, and the soft keys and title are set again so they appear in the
          // new language. Labels are rebuilt after the switch.
          loadTexts();
          setSoftKeys(12, 2);
          setTitle(textOf(131072));
          break;
      }
    } else if (gameCanvas.consumeLeft()) {
      switch (options[selection]) {
        case 196606:
          setVibration(!isVibrationOn());
          if (isVibrationOn()) {
            vibrate();
          }
          break;
        case 196609:
          SaveSlot.getCurrent().musicStyle--;
          if (SaveSlot.getCurrent().musicStyle < 0) {
            SaveSlot.getCurrent().musicStyle = TileIds.musicStyleIds.length - 1;
          }
          if (524299 == TileIds.musicStyleIds[SaveSlot.getCurrent().musicStyle]) {
            musicSuppressed = true;
          } else {
            musicSuppressed = false;
          }
          stopMusic();
          break;
        case 196605:
          int volume = gameCanvas.menuScreen.getMusicVolume() - 20;
          // Stepping below zero wraps to full volume: 0 becomes -20, then 100, stored as 5.
          if (volume < 0) volume = 100;
          gameCanvas.menuScreen.setMusicVolume(volume / 20, true);
          break;
        case 196610:
          languageIndex--;
          if (languageIndex < 1) {
            languageIndex = languageNames.length;
          }
          loadTexts();
          setSoftKeys(12, 2);
          setTitle(textOf(131072));
          break;
      }
    } else if (gameCanvas.consumeSoftRight()) {
      // Settings are saved only when the options screen is left.
      saveSettings();
      setState(12);
      return;
    } else {
      // With no key pressed, returning here skips rebuilding the labels every tick.
      return;
    }
    m_menu = buildOptionLabels();
  }

  private void paintOptions(final Graphics graphics) {
    paintMenu(graphics);
  }

  private void showLevelHelp() {
    setSoftKeys(-1, 2);
    showProfileSub(393222, 0, 4);
  }

  private void checkLevelHelp() {
    updateAndGetSelection();
    if (gameCanvas.consumeSoftRight()) {
      // Restores the in-level soft keys before handing control back to gameplay. Every overlay
      // that returns to the level repeats this step.
      setSoftKeys(9, 2);
      gameCanvas.setScene(2);
    }
  }

  private void paintLevelHelp(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    paintTextList(graphics);
  }

  private void showHintIntro() {
    setSoftKeys(1, -1);
    showProfileSub(393218, 0, 4);
  }

  private void checkHintIntro() {
    updateAndGetSelection();
    // After the one-time intro, the regular hint offer follows.
    if (gameCanvas.consumeAction()) {
      setState(39);
    }
  }

  private void paintHintIntro(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    paintTextList(graphics);
  }

  private void showNoMoreHints() {
    setSoftKeys(1, -1);
    showTextList(wrapLargeText(textOf(1441770), 108), 0, 4);
  }

  private void checkNoMoreHints() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setSoftKeys(9, 2);
      gameCanvas.setScene(2);
    }
  }

  private void paintNoMoreHints(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    paintTextList(graphics);
  }

  private void showHint() {
    setSoftKeys(65536, 65537);
    // Picks a random hint text. Taking the remainder before Math.abs keeps the index within range
    // for any int.
    showProfileSub(TileIds.hintTextIds[Math.abs(random.nextInt() % TileIds.hintTextIds.length)], 0,
        4);
  }

  private void checkHint() {
    updateAndGetSelection();
    // Accepting closes the toolbox, requests the first track, places the hint part and resumes
    // gameplay in state 1.
    if (gameCanvas.consumeAction()) {
      gameCanvas.gamePlay.toolboxOpen = false;
      requestFirstTrack();
      gameCanvas.gamePlay.placeHintPart();
      gameCanvas.gamePlay.setState(1);
      gameCanvas.setScene(2);
    } else if (gameCanvas.consumeSoftRight()) {
      setSoftKeys(9, 2);
      gameCanvas.setScene(2);
    }
  }

  private void paintHint(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showTask() {
    setSoftKeys(-1, 2);
    showTextList(wrapLargeText(textSections[12][gameCanvas.gamePlay.levelNumber], 108), 0,
        4);
  }

  private void checkTask() {
    updateAndGetSelection();
    if (gameCanvas.consumeSoftRight()) {
      setSoftKeys(9, 2);
      gameCanvas.setScene(2);
    }
  }

  private void paintTask(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    paintTextList(graphics);
  }

  private void showPartInfo() {
    setSoftKeys(-1, 2);
    // infoPartType must be a valid index into TileIds.itemInfoIds, so callers reach this screen
    // through openPartInfo.
    showProfileSub(TileIds.itemInfoIds[infoPartType], 0, 4);
  }

  private void checkPartInfo() {
    updateAndGetSelection();
    if (gameCanvas.consumeSoftRight()) {
      setSoftKeys(9, 2);
      gameCanvas.setScene(2);
    }
  }

  private void paintPartInfo(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    gameCanvas.gamePlay.paintSlotBar(graphics);
    paintTextList(graphics);
  }

  /**
   * Entry point for gameplay to show information about a part. The code is stored first because
   * showPartInfo reads it during setState.
   */
  public final void openPartInfo(final int code) {
    infoPartType = code;
    setState(41);
  }

  private void showMusicMenu() {
    setSoftKeys(1, 2);
    showTextIds(TileIds.musicStyleIds, 0, 6);
  }

  private void pickMusic() {
    // Unlike the new-profile style picker, this in-level picker applies the style to the current
    // profile at once and updates musicSuppressed.
    final int selection = updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      SaveSlot.getCurrent().musicStyle = selection;
      if (524299 == TileIds.musicStyleIds[SaveSlot.getCurrent().musicStyle]) {
        musicSuppressed = true;
      } else {
        musicSuppressed = false;
      }
      setSoftKeys(9, 2);
      gameCanvas.setScene(2);
    } else if (gameCanvas.consumeSoftRight()) {
      setSoftKeys(9, 2);
      gameCanvas.setScene(2);
    }
  }

  private void paintMusicMenu(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    paintTextList(graphics);
  }

  private void showBuy() {
    setSoftKeys(65536, 65537);
    setTitle("");
    showProfileSub(1179632, 0, 0);
  }

  private void checkBuy() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      openPlatformUrl(demoUrl);
      setState(12);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(12);
      return;
    }
  }

  private void paintBuy(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showNotice() {
    // Without a demo URL, only the confirm key is offered and it just returns. With one, confirm
    // opens the URL and back is also available.
    if (null == demoUrl) {
      setSoftKeys(1, -1);
      setTitle("");
      showProfileSub(1179632, 0, 0);
    } else {
      setSoftKeys(13, 2);
      setTitle("");
      showProfileSub(1179632, 0, 0);
    }
  }

  private void checkNotice() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      if (null == demoUrl) {
        setState(12);
      } else {
        openPlatformUrl(demoUrl);
        setState(12);
      }
      return;
    } else if (gameCanvas.consumeSoftRight() && (null != demoUrl)) {
      setState(12);
      return;
    }
  }

  private void paintNotice(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showGameCompleted() {
    setSoftKeys(1, -1);
    // The end-of-game text uses -1 where other text blocks pass a title id, and the scrolling view
    // is painted through paintHelp.
    showTextBlock(-1, 589815, 0);
  }

  private void checkGameCompleted() {
    updateScroll();
    if (gameCanvas.consumeAction()) {
      setState(12);
      return;
    }
  }

  private void paintGameCompleted(final Graphics graphics) {
    paintHelp(graphics);
  }
}
