import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

public final class PaletteScreen extends MenuScreen {
  private int state = 0;
  private int menuIndex = 0;
  private SaveSlot draft;
  private int pendingCode, mode, deleteIndex;
  public boolean inGame = false;
  private boolean freshList = true;
  public int stage;

  public PaletteScreen(final GameCanvas owner) {
    super(owner);
    setState(1);
  }

  public final void resetFlags() {
    super.resetFlags();
  }

  public final void setState(final int state) {
    switch (this.state = state) {
      case 1:
        resetFlags();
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
        setScreenState(0);
        break;
      case 5:
        initMusic();
        break;
      case 6:
        showTitle();
        break;
      case 7:
        showSettings();
        break;
      case 8:
        showHelp();
        break;
      case 9:
        showAbout();
        break;
      case 10:
        showMode();
        break;
      case 11:
        startGame();
        break;
      case 12:
        showResume();
        break;
      case 13:
        showSlots();
        break;
      case 17:
        showList();
        break;
      case 16:
        showLabels();
        break;
      case 21:
        showRanksList();
        break;
      case 22:
        showAwards();
        break;
      case 20:
        showRanks();
        break;
      case 23:
        showIntro();
        break;
      case 24:
        showGreeting();
        break;
      case 30:
        showCredits();
        break;
      case 31:
        showPreview();
        break;
      case 27:
        showVersion();
        break;
      case 28:
        showOptions();
        break;
      case 29:
        showAward();
        break;
      case 25:
        showScores();
        break;
      case 32:
        showBonus();
        break;
      case 33:
        showStart();
        break;
      case 34:
        showWait();
        break;
      case 35:
        showResult();
        break;
      case 36:
        showTip();
        break;
      case 19:
        showLanguage();
        break;
      case 38:
        showTimer();
        break;
      case 37:
        runAnimation();
        break;
      case 39:
        showRandomTip();
        break;
      case 40:
        showScore();
        break;
      case 43:
        showLoadingBar();
        break;
      case 41:
        showDifficulty();
        break;
      case 42:
        showStarsMenu();
        break;
      case 44:
        showEmpty();
        break;
      case 45:
        showNotice();
        break;
      case 47:
        showQuit();
        break;
      case 46:
        showVersionInfo();
        break;
    }
    gameCanvas.setScene(1);
  }

  public final boolean isFinished() {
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
        if (false == tickSplash()) {
          setState(3);
        }
        break;
      case 3:
        if (isSplashReady())
          loadTitle();
        if (false == tickSplash()) {
          setState(4);
        }
        break;
      case 4:
        if (false == updateScreen()) {
          hasLanguageChoice = false;
          if (null == SaveData.loadRecord()) {
            resetSettings();
          } else {
            loadSettings();
          }
          statusBarShown = true;
          if (false == selectLanguage()) {
            setState(5);
            if (0 == languageIndex) languageIndex = 1;
          } else {
            setState(6);
          }
          if (1 < languageCount)
            hasLanguageChoice = true;
          releaseTitle();
        }
        break;
      case 43:
        checkLoadingBar();
        break;
      case 37:
        stepAnimation();
        break;
      case 38:
        checkTimer();
        break;
      case 39:
        checkRandomTip();
        break;
      case 42:
        pickMenu();
        break;
      case 40:
        checkScore();
        break;
      case 41:
        checkDifficulty();
        break;
      case 5:
        playTrack();
        break;
      case 6:
        checkProfiles();
        break;
      case 7:
        pickProfile();
        break;
      case 8:
        checkHelp();
        break;
      case 9:
        saveName();
        break;
      case 10:
        saveSlot();
        break;
      case 11:
        checkGame();
        break;
      case 12:
        LevelState.checkCheat(GameCanvas.heldKeys);
        chooseItem();
        break;
      case 13:
        pickSlot();
        break;
      case 17:
        checkList();
        break;
      case 16:
        pickLabel();
        break;
      case 21:
        pickRank();
        break;
      case 22:
        pickAward();
        break;
      case 20:
        checkRanks();
        break;
      case 23:
        checkIntro();
        break;
      case 24:
        checkGreeting();
        break;
      case 30:
        checkCredits();
        break;
      case 31:
        checkPreview();
        break;
      case 27:
        checkVersion();
        break;
      case 28:
        checkOptions();
        break;
      case 29:
        checkAward();
        break;
      case 25:
        checkScores();
        break;
      case 32:
        checkBonus();
        break;
      case 33:
        checkStart();
        break;
      case 34:
        checkWait();
        break;
      case 35:
        checkResult();
        break;
      case 19:
        changeOption();
        break;
      case 36:
        checkTip();
        break;
      case 44:
        checkEmpty();
        break;
      case 45:
        checkNotice();
        break;
      case 46:
        checkVersionInfo();
        break;
      case 47:
        checkQuit();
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
        paintLoadingBar(graphics);
        break;
      case 5:
        saveClip(graphics);
        break;
      case 6:
        restoreClip(graphics);
        break;
      case 7:
        paintSettings(graphics);
        break;
      case 8:
        paintHelp(graphics);
        break;
      case 9:
        paintName(graphics);
        break;
      case 10:
        paintMode(graphics);
        break;
      case 11:
        paintGame(graphics);
        break;
      case 12:
        paintResume(graphics);
        break;
      case 13:
        paintSlots(graphics);
        break;
      case 17:
        paintList(graphics);
        break;
      case 16:
        paintLabels(graphics);
        break;
      case 21:
        paintRankList(graphics);
        break;
      case 22:
        paintAwards(graphics);
        break;
      case 20:
        paintRanks(graphics);
        break;
      case 23:
        paintIntro(graphics);
        break;
      case 24:
        paintGreeting(graphics);
        break;
      case 30:
        paintCredits(graphics);
        break;
      case 31:
        paintPreview(graphics);
        break;
      case 27:
        paintVersion(graphics);
        break;
      case 28:
        paintOptions(graphics);
        break;
      case 29:
        paintAward(graphics);
        break;
      case 25:
        paintScores(graphics);
        break;
      case 32:
        paintBonus(graphics);
        break;
      case 33:
        paintStart(graphics);
        break;
      case 34:
        paintWait(graphics);
        break;
      case 35:
        paintResult(graphics);
        break;
      case 19:
        paintLanguage(graphics);
        break;
      case 36:
        paintTip(graphics);
        break;
      case 38:
        paintTimer(graphics);
        break;
      case 37:
        paintAnimation(graphics);
        break;
      case 39:
        paintRandomTip(graphics);
        break;
      case 40:
        paintScore(graphics);
        break;
      case 41:
        paintDifficulty(graphics);
        break;
      case 42:
        paintMenu2(graphics);
        break;
      case 44:
        paintEmpty(graphics);
        break;
      case 45:
        paintNotice(graphics);
        break;
      case 46:
        paintVersionInfo(graphics);
        break;
      case 47:
        paintQuit(graphics);
        break;
    }
    if (statusBarShown) drawStatusBar(graphics);
  }

  public final void setScreen(final int command) {
    switch (command) {
      case 45:
        if (gameCanvas.gamePlay.hasMoreLevels()) {
          if (SaveSlot.getCurrent().musicOn) {
            SaveSlot.getCurrent().musicOn = false;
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

  private void initMusic() {
    setSoftKeys(1, -1);
    showMenu(null, languageNames, 0, 0);
  }

  private void playTrack() {
    if (gameCanvas.consumeAction()) {
      saveSettings();
      setState(6);
    } else {
      languageIndex = updateSelection() + 1;
    }
  }

  private void saveClip(final Graphics graphics) {
    paintMenu(graphics);
  }

  private void showTitle() {
    loadTexts();
    setSoftKeys(65536, 65537);
    showTextList(wrapLargeText(textOf(524280), 108), 0, 0);
  }

  private void checkProfiles() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      if (0 < getMusicVolume()) {
        setMusicVolume(getMusicVolume() / 20, true);
      } else {
        setMusic(true, true);
      }
      freshList = true;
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
      freshList = true;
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

  private void restoreClip(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showSettings() {
    if (freshList) {
      setSoftKeys(1, -1);
    } else {
      setSoftKeys(1, 2);
    }
    showMenu(textOf(131071), buildItemLabels(), 0, 4);
  }

  private void pickProfile() {
    final int index = updateSelection();
    if (freshList) {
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

  private void paintSettings(final Graphics graphics) {
    paintMenu(graphics);
  }

  private String[] buildItemLabels() {
    final String[] items = new String[SaveSlot.count() * 2];
    for (int index = 0; index < items.length; index += 2) {
      items[index] = SaveSlot.get(index / 2).name;
      items[index + 1] = textOf(524293) + " " + SaveSlot.get(index / 2).formatPlayTime();
    }
    return items;
  }

  private void showHelp() {
    setSoftKeys(1, -1);
    setTitle(textOf(524283));
    showProfileSub(524288, 0, 0);
  }

  private void checkHelp() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setState(33);
    }
  }

  private void paintHelp(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showAbout() {
    setSoftKeys(-1, 2);
    setName("");
  }

  private void saveName() {
    final String name = updateNameInput();
    if (gameCanvas.consumeSoftLeft() && 0 < name.length()) {
      draft.name = name;
      setState(34);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(33);
      return;
    }
  }

  private void paintName(final Graphics graphics) {
    paintNameEntry(graphics);
  }

  private void showMode() {
    setSoftKeys(1, 2);
    showTextIds(TileIds.musicStyleIds, 0, 2);
  }

  private void saveSlot() {
    final int selection = updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      draft.stars = selection;
      setState(11);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(34);
      return;
    }
  }

  private void paintMode(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void startGame() {
    SaveSlot.add(draft);
    saveSettings();
    if (TileIds.musicStyleIds[SaveSlot.getCurrent().stars] == 524299) {
      musicSuppressed = true;
    } else {
      musicSuppressed = false;
    }
    requestFirstTrack();
    setSoftKeys(1, -1);
    showProfileSub(524300, 0, 0);
  }

  private void checkGame() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setState(12);
      return;
    }
  }

  private void paintGame(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showResume() {
    setSoftKeys(1, 8);
    if (hasDemoMessage) {
      SaveSlot.hardMode = true;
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
    freshList = false;
    if (524299 == TileIds.musicStyleIds[SaveSlot.getCurrent().stars]) {
      musicSuppressed = true;
    } else {
      musicSuppressed = false;
    }
    musicReady = true;
  }

  private void chooseItem() {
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
        case 131078:
          setState(21);
          break;
        case 1179631:
          setState(44);
          break;
        case 1179630:
          if (SaveSlot.getCurrent().soundOn) {
            setState(20);
          } else {
            setState(21);
          }
          break;
        case 131071:
          mode = 0;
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
          if (SaveSlot.getCurrent().soundOn) {
            SaveSlot.getCurrent().soundOn = false;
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
      setState(24);
    }
  }

  private void paintResume(final Graphics graphics) {
    paintMenu(graphics);
  }

  private void showScores() {
    setSoftKeys(-1, 2);
    showTextBlock(131073, 393222, 0);
  }

  private void checkScores() {
    updateScroll();
    if (gameCanvas.consumeSoftRight()) {
      setState(12);
      return;
    }
  }

  private void paintScores(final Graphics graphics) {
    paintScrollText(graphics);
  }

  private void showVersion() {
    setSoftKeys(-1, 2);
    String text = BitmapFont.replace(GameCanvas.midlet
        .getAppProperty("MIDlet-Version"), "%", textSections[17][0]);
    if (!hasDemoMessage) {
      text = BitmapFont.replace("", "<DEMO>", text);
    } else {
      text = BitmapFont.replace("DEMO ", "<DEMO>", text);
    }
    for (int index = 1; index < textSections[17].length; index++) {
      text = text + "|" + textSections[17][index];
    }
    showList(textOf(131076), wrapLargeText(text, 148), 0);
  }

  private void checkVersion() {
    updateScroll();
    if (gameCanvas.consumeSoftRight()) {
      setState(12);
      return;
    }
  }

  private void paintVersion(final Graphics graphics) {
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

  private void showOptions() {
    setSoftKeys(13, 2);
    setTitle(textOf(131074));
    showProfileSub(262140, 0, 0);
  }

  private void checkOptions() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      openPlatformUrl(communityUrl);
      setState(12);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(12);
      return;
    }
  }

  private void paintOptions(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showAward() {
    setSoftKeys(13, 2);
    setTitle(textOf(131075));
    showProfileSub(65548, 0, 0);
  }

  private void checkAward() {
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

  private void paintAward(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showGreeting() {
    setSoftKeys(65536, 65537);
    showProfileSub(65542, 0, 0);
  }

  private void checkGreeting() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setMusic(false, false);
      gameCanvas.looping = false;
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(12);
      return;
    }
  }

  private void paintGreeting(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showRanks() {
    setSoftKeys(1, -1);
    int greeting = 0;
    final Calendar calendar = Calendar.getInstance();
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

  private void checkRanks() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setState(21);
      return;
    }
  }

  private void paintRanks(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showRanksList() {
    setSoftKeys(1, 2);
    final String[] items = new String[8];
    for (int index = 0; index < items.length; index += 2) {
      items[index] = textSections[10][index / 2];
      items[index + 1] = textSections[20][index / 2];
    }
    showMenu(textOf(65539), items, LevelState.group, 5);
  }

  private void pickRank() {
    final int group = updateSelection();
    if (gameCanvas.consumeSoftRight()) {
      setState(12);
      return;
    } else if (gameCanvas.consumeAction()) {
      if (SaveSlot.getCurrent().isTimeGood(group)) return;
      LevelState.group = (byte) group;
      setState(22);
      return;
    }
  }

  private void paintRankList(final Graphics graphics) {
    paintLabels(graphics);
  }

  private void showAwards() {
    setSoftKeys(1, 2);
    final String[] items = new String[20];
    for (int index = 0; index < items.length; index += 2) {
      items[index] = textSections[11][LevelState.group * 10 + index / 2];
      items[index + 1] = textOf(1376235) + " " + SaveSlot.getCurrent().formatBest(
          LevelState.group * 10 + index / 2);
    }
    updateMedals(LevelState.group, LevelState.picks[LevelState.group]);
    showMenu(textOf(65540), items, LevelState.picks[LevelState.group], 6);
  }

  private void pickAward() {
    final int pick = updateSelection();
    if (gameCanvas.consumeSoftRight()) {
      setState(21);
    } else if (gameCanvas.consumeAction()) {
      if (SaveSlot.getCurrent().meetsGoal(LevelState.group * 10 + pick)) return;
      LevelState.picks[LevelState.group] = (short) pick;
      gameCanvas.gamePlay.levelNumber = LevelState.group * 10 + LevelState.picks[LevelState.group];
      gameCanvas.gamePlay.loadLevel(gameCanvas.gamePlay.levelNumber);
      if (0 == LevelState.group && 0 == LevelState.picks[LevelState.group]) {
        if (true == SaveSlot.getCurrent().vibrateOn) {
          SaveSlot.getCurrent().vibrateOn = false;
          inGame = true;
          gameCanvas.gamePlay.restartLevel();
          stage = 0;
          setState(37);
          return;
        } else {
          setState(23);
          return;
        }
      } else {
        inGame = false;
        setState(31);
        return;
      }
    }
    if (LevelState.picks[LevelState.group] != (short) pick) {
      LevelState.picks[LevelState.group] = (short) pick;
      updateMedals(LevelState.group, LevelState.picks[LevelState.group]);
      System.out.println("changed award=" + LevelState.picks[LevelState.group]);
    }
  }

  private void paintAwards(final Graphics graphics) {
    paintLabels(graphics);
  }

  private void showIntro() {
    setSoftKeys(65536, 65537);
    showProfileSub(983025, 0, 0);
  }

  private void checkIntro() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      inGame = true;
      gameCanvas.gamePlay.restartLevel();
      stage = 1;
      setState(37);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      inGame = false;
      setState(31);
      return;
    }
  }

  private void paintIntro(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void runAnimation() {
    switch (stage) {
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
    gameCanvas.clearKeys();
  }

  private void stepAnimation() {
    updateAndGetSelection();
    switch (stage) {
      case 0:
        if (gameCanvas.consumeAction()) {
          stage = 1;
          setState(37);
          break;
        }
        break;
      case 13:
        if (gameCanvas.consumeAction()) {
          stage = 15;
          gameCanvas.gamePlay.setState(1);
          gameCanvas.setScene(2);
          break;
        }
        break;
      case 4:
        if (gameCanvas.consumeAction()) {
          stage = 5;
          gameCanvas.gamePlay.setState(4);
          gameCanvas.setScene(2);
          break;
        }
        break;
      case 14:
        if (gameCanvas.consumeAction()) {
          stage = 19;
          setState(37);
          gameCanvas.gamePlay.placeFixedItems();
          break;
        }
        break;
      case 19:
        if (gameCanvas.consumeAction()) {
          stage = 20;
          gameCanvas.gamePlay.setState(1);
          gameCanvas.setScene(2);
        }
        break;
      case 1:
        if (gameCanvas.consumeAction()) {
          stage = 22;
          gameCanvas.gamePlay.startTime = System.currentTimeMillis();
          gameCanvas.gamePlay.setState(1);
          setSoftKeys(1, -1);
          gameCanvas.setScene(2);
          break;
        }
        break;
      case 2:
        if (gameCanvas.consumeAction()) {
          stage = 3;
          gameCanvas.gamePlay.setState(1);
          gameCanvas.setScene(2);
          break;
        }
        break;
      case 8:
        if (gameCanvas.consumeAction()) {
          stage = 20;
          gameCanvas.gamePlay.setState(1);
          gameCanvas.setScene(2);
          break;
        }
        break;
      case 18:
        if (gameCanvas.consumeAction()) {
          stage = 7;
          gameCanvas.gamePlay.setState(1);
          gameCanvas.setScene(2);
          break;
        }
        break;
      case 6:
        if (gameCanvas.consumeAction()) {
          stage = 18;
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

  private void paintAnimation(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    switch (stage) {
      case 4:
        gameCanvas.gamePlay.paintSlotBar(graphics);
        break;
    }
    paintTextList(graphics);
  }

  private void showPreview() {
    setSoftKeys(1, -1);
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

  private void showBonus() {
    setSoftKeys(65536, 65537);
    showProfileSub(393217, 0, 4);
  }

  private void checkBonus() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      gameCanvas.gamePlay.transitioning = false;
      requestFirstTrack();
      setState(12);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setSoftKeys(9, 2);
      gameCanvas.setScene(2);
    }
  }

  private void paintBonus(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    paintTextList(graphics);
  }

  private void showStart() {
    setSoftKeys(1, freshList ? -1 : 2);
    setTitle(textOf(524283));
    showProfileSub(524289, 0, 0);
    draft = new SaveSlot();
  }

  private void checkStart() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setState(9);
      return;
    } else if (false == freshList && gameCanvas.consumeSoftRight()) {
      setState(13);
      return;
    }
  }

  private void paintStart(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showWait() {
    setSoftKeys(1, 2);
    showProfileSub(524291, 0, 0);
  }

  private void checkWait() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setState(10);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(9);
      return;
    }
  }

  private void paintWait(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showResult() {
    SaveSlot.getCurrent().raiseScore(LevelState.group * 10 + LevelState.picks[LevelState.group]);
    SaveSlot.getCurrent().setNote(LevelState.group * 10 + LevelState.picks[LevelState.group],
        LevelState.keyIndex);
    SaveSlot.getCurrent().incHit(gameCanvas.gamePlay.levelNumber);

    setSoftKeys(1, -1);
    final int rating = SaveSlot.getCurrent().getRating(
        LevelState.group * 10 + LevelState.picks[LevelState.group]);
    int code = 0;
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
    code = TileIds.resultSecondLineIds[Math.abs(random.nextInt()) % TileIds.resultSecondLineIds.length];
    message += "||" + textOf(code);
    code = TileIds.resultThirdLineIds[Math.abs(random.nextInt()) % TileIds.resultThirdLineIds.length];
    message += "|" + textOf(code);
    final String[] lines;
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

  private void showTip() {
    setSoftKeys(1, -1);
    showLevelResult("");
    gameCanvas.clearKeys();
  }

  private void checkTip() {
    updateStats();
    if (gameCanvas.consumeAction()) {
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

  private void paintTip(final Graphics graphics) {
    paintStats(graphics);
  }

  private void showLabels() {
    setSoftKeys(1, 2);
    showMenu(textOf(524285), buildItemLabels(), deleteIndex, 4);
  }

  private void pickLabel() {
    deleteIndex = updateSelection();
    if (gameCanvas.consumeAction()) {
      setState(17);
      return;
    } else if (gameCanvas.consumeSoftRight()) {
      setState(13);
      return;
    }
  }

  private void paintLabels(final Graphics graphics) {
    paintMenu(graphics);
  }

  private void showList() {
    setSoftKeys(65536, 65537);
    setTitle(textOf(524285));
    showProfileSub(524287, 0, 0);
  }

  private void checkList() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      SaveSlot.remove(deleteIndex);
      saveSettings();
      if (SaveSlot.count() <= 0) {
        freshList = true;
        setState(33);
        return;
      } else {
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

  private void paintList(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showSlots() {
    setSoftKeys(1, 2);
    int[] codes = TileIds.slotMenuIds;
    if (6 < SaveSlot.count()) {
      codes = TileIds.slotMenuIdsLong;
    }
    showMenuIds(textOf(131071), codes, mode, 3);
  }

  private void pickSlot() {
    mode = updateSelection();
    if (gameCanvas.consumeAction()) {
      int[] codes = TileIds.slotMenuIds;
      if (6 < SaveSlot.count()) {
        codes = TileIds.slotMenuIdsLong;
      }
      switch (codes[mode * 2]) {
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

  private void showLanguage() {
    setSoftKeys(12, 2);
    showMenu(textOf(131072), buildOptionLabels(), 0, 7);
  }

  private String[] buildOptionLabels() {
    int[] iconCode = TileIds.optionIds;
    if (false == hasLanguageChoice) {
      iconCode = TileIds.optionIdsShort;
    }
    final String[] items = new String[iconCode.length * 2];
    for (int index = 0; index < items.length; index += 2) {
      items[index] = textOf(iconCode[index / 2]);
      switch (iconCode[index / 2]) {
        case 196606:
          if (true == isVibrationOn()) {
            items[index + 1] = textOf(196607);
          } else {
            items[index + 1] = textOf(196608);
          }
          break;
        case 196609:
          items[index + 1] = textOf(TileIds.musicStyleIds[SaveSlot.getCurrent().stars]);
          break;
        case 196610:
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
    int[] iconCode = TileIds.optionIds;
    if (false == hasLanguageChoice) {
      iconCode = TileIds.optionIdsShort;
    }
    if (gameCanvas.consumeAction() || gameCanvas.consumeRight()) {
      switch (iconCode[selection]) {
        case 196606:
          setVibration(!isVibrationOn());
          if (isVibrationOn()) {
            vibrate();
          }
          break;
        case 196609:
          SaveSlot.getCurrent().stars++;
          if (TileIds.musicStyleIds.length <= SaveSlot.getCurrent().stars) {
            SaveSlot.getCurrent().stars = 0;
          }
          if (524299 == TileIds.musicStyleIds[SaveSlot.getCurrent().stars]) {
            musicSuppressed = true;
          } else {
            musicSuppressed = false;
          }
          stopMusic();
          break;
        case 196605:
          int volume = gameCanvas.menuScreen.getMusicVolume() + 20;
          if (100 < volume) volume = 0;
          gameCanvas.menuScreen.setMusicVolume(volume / 20, true);
          break;
        case 196610:
          languageIndex++;
          if (languageNames.length < languageIndex) {
            languageIndex = 1;
          }
          loadTexts();
          setSoftKeys(12, 2);
          setTitle(textOf(131072));
          break;
      }
    } else if (gameCanvas.consumeLeft()) {
      switch (iconCode[selection]) {
        case 196606:
          setVibration(!isVibrationOn());
          if (isVibrationOn()) {
            vibrate();
          }
          break;
        case 196609:
          SaveSlot.getCurrent().stars--;
          if (SaveSlot.getCurrent().stars < 0) {
            SaveSlot.getCurrent().stars = TileIds.musicStyleIds.length - 1;
          }
          if (524299 == TileIds.musicStyleIds[SaveSlot.getCurrent().stars]) {
            musicSuppressed = true;
          } else {
            musicSuppressed = false;
          }
          stopMusic();
          break;
        case 196605:
          int volume = gameCanvas.menuScreen.getMusicVolume() - 20;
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
      saveSettings();
      setState(12);
      return;
    } else {
      return;
    }
    m_menu = buildOptionLabels();
  }

  private void paintLanguage(final Graphics graphics) {
    paintMenu(graphics);
  }

  private void showTimer() {
    setSoftKeys(-1, 2);
    showProfileSub(393222, 0, 4);
  }

  private void checkTimer() {
    updateAndGetSelection();
    if (gameCanvas.consumeSoftRight()) {
      setSoftKeys(9, 2);
      gameCanvas.setScene(2);
    }
  }

  private void paintTimer(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    paintTextList(graphics);
  }

  private void showLoadingBar() {
    setSoftKeys(1, -1);
    showProfileSub(393218, 0, 4);
  }

  private void checkLoadingBar() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setState(39);
    }
  }

  private void paintLoadingBar(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    paintTextList(graphics);
  }

  private void showVersionInfo() {
    setSoftKeys(1, -1);
    showTextList(wrapLargeText(textOf(1441770), 108), 0, 4);
  }

  private void checkVersionInfo() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      setSoftKeys(9, 2);
      gameCanvas.setScene(2);
    }
  }

  private void paintVersionInfo(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    paintTextList(graphics);
  }

  private void showRandomTip() {
    setSoftKeys(65536, 65537);
    showProfileSub(TileIds.hintTextIds[Math.abs(random.nextInt() % TileIds.hintTextIds.length)], 0,
        4);
  }

  private void checkRandomTip() {
    updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      gameCanvas.gamePlay.transitioning = false;
      requestFirstTrack();
      gameCanvas.gamePlay.placeFixedItems();
      gameCanvas.gamePlay.setState(1);
      gameCanvas.setScene(2);
    } else if (gameCanvas.consumeSoftRight()) {
      setSoftKeys(9, 2);
      gameCanvas.setScene(2);
    }
  }

  private void paintRandomTip(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showScore() {
    setSoftKeys(-1, 2);
    showTextList(wrapLargeText(textSections[12][gameCanvas.gamePlay.levelNumber], 108), 0,
        4);
  }

  private void checkScore() {
    updateAndGetSelection();
    if (gameCanvas.consumeSoftRight()) {
      setSoftKeys(9, 2);
      gameCanvas.setScene(2);
    }
  }

  private void paintScore(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    paintTextList(graphics);
  }

  private void showDifficulty() {
    setSoftKeys(-1, 2);
    showProfileSub(TileIds.itemInfoIds[pendingCode], 0, 4);
  }

  private void checkDifficulty() {
    updateAndGetSelection();
    if (gameCanvas.consumeSoftRight()) {
      setSoftKeys(9, 2);
      gameCanvas.setScene(2);
    }
  }

  private void paintDifficulty(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    gameCanvas.gamePlay.paintSlotBar(graphics);
    paintTextList(graphics);
  }

  public final void setPendingCode(final int code) {
    pendingCode = code;
    setState(41);
  }

  private void showStarsMenu() {
    setSoftKeys(1, 2);
    showTextIds(TileIds.musicStyleIds, 0, 6);
  }

  private void pickMenu() {
    final int selection = updateAndGetSelection();
    if (gameCanvas.consumeAction()) {
      SaveSlot.getCurrent().stars = selection;
      if (524299 == TileIds.musicStyleIds[SaveSlot.getCurrent().stars]) {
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

  private void paintMenu2(final Graphics graphics) {
    gameCanvas.gamePlay.renderAll(graphics);
    paintTextList(graphics);
  }

  private void showEmpty() {
    setSoftKeys(65536, 65537);
    setTitle("");
    showProfileSub(1179632, 0, 0);
  }

  private void checkEmpty() {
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

  private void paintEmpty(final Graphics graphics) {
    paintTextList(graphics);
  }

  private void showNotice() {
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

  private void showQuit() {
    setSoftKeys(1, -1);
    showTextBlock(-1, 589815, 0);
  }

  private void checkQuit() {
    updateScroll();
    if (gameCanvas.consumeAction()) {
      setState(12);
      return;
    }
  }

  private void paintQuit(final Graphics graphics) {
    paintScores(graphics);
  }
}
