/*
 * Runs the in-level part of a puzzle game where parts are taken from a toolbox, placed and linked
 * until the level's conditions are met. Item and level tables are read from bundled resources into
 * one shared byte buffer and parsed into short arrays. loadLevel then builds the board through
 * EntityManager and fills the toolbox slots. Each frame the canvas calls updateState and then
 * render. Both switch on one static state number: state 1 moves a cursor and picks a target, state
 * 2 carries an item or builds a link group, state 4 shows the toolbox bar, and states 0 and 5 run
 * the entities until the conditions hold. The selection fields are static and shared between the
 * two calls.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GamePlay implements TileIds, LevelData {
  /**
   * Entity being moved in state 2; null when a link group is held instead or nothing is carried.
   */
  public static Actor selectedItem;
  public static boolean placementBlocked;
  /**
   * Link group being built or moved in state 2; it is never set at the same time as selectedItem
   * by the shown transitions.
   */
  public static DragItem heldItem;
  public short[][] obstacles;
  public short[][] fixedPieces;
  /**
   * Row 0 holds slot part types and row 1 the stock left of each, column by column; rebuildSlots
   * replaces these initial rows with the level's toolbox.
   */
  public short[][] slotTable =
      new short[][] {{1, 18, 0, 13, 14, 25, 29}, {5, 2, 1, 2, 2, 1, 1}};
  /**
   * Part types from slotTable row 0 followed by the command slot types; it is longer than
   * slotTable[1], which has counts only for the part slots.
   */
  public short[] slotTypes;
  public static Animation[] slotIcons;
  public static SpriteSheet spriteSheet;
  public Animation currentIcon;
  public Animation pointerIcon;
  public Animation grabIcon;
  public Animation cursorIcon;
  public int frameCount;
  public static String levelLabel = "";
  private int selectedSlot;
  /**
   * Array whose length bounds slot cycling; setSlots points it at slotTypes.
   */
  private short[] slotOrder;
  public int levelNumber = 0;
  /**
   * Shared by the item file and the level file, so each must be parsed before the next load
   * overwrites it; content past 2048 bytes is never read.
   */
  public byte[] dataBuffer = new byte[2048];
  public int levelIndex;
  public short[][] levelEntities;
  public short[][] linkGroups;
  public short[][] toolboxParts;
  public static short[][] conditions;
  public static short[][] itemTable;
  public short itemTableSize;
  public short levelEntityCount;
  public short linkCount;
  public short toolboxPartCount;
  public short conditionCount;
  public static boolean showLevelLabel = false;
  private GameCanvas canvas = null;
  public static GamePlay instance;
  private EntityManager itemManager;
  private static int state;
  public int lastKeys = 0;
  /**
   * Draw offset of the cursor icon from cursorPos, in the units MathUtil.fromInt produces.
   */
  public static int offsetX = MathUtil.fromInt(-2);
  public static int offsetY = MathUtil.fromInt(-2);
  public static int cursorWidth = MathUtil.fromInt(8);
  public static int cursorHeight = MathUtil.fromInt(6);
  /**
   * Cursor position in MathUtil units, starting at the screen centre.
   */
  public static int[] cursorPos =
      Vec2Util.fixedCopy(Vec2Util.of(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1));
  /**
   * Grows by moveSpeed each frame the same keys stay held, which gives the cursor its
   * acceleration.
   */
  public int moveStep = 0;
  public int moveSpeed = MathUtil.fromInt(1);
  public static Actor candidateItem;
  public static boolean canPlace;
  public static DragItem candidateDrag;
  private Image[] toolboxImages = null;
  private int iconFrame;
  private int failedTries;
  private int waitTicks = 0;
  private int blinkTicks;
  /**
   * Position of the selected item when it was picked up; isNearAnchor compares against it to
   * choose the outline colour.
   */
  private int[] anchorPos = new int[2];
  /**
   * Order in which solution placements are revealed by hints; shuffled once per level.
   */
  private int[] shuffleOrder;
  public long startTime;
  private Image[] backgroundImages;
  public boolean toolboxOpen;

  /**
   * Returns the first entity in EntityManager order whose box contains the cursor; when
   * selectableOnly is set, only entities with ignoreBounds count. Returns null when nothing
   * matches.
   */
  public final Actor findAvailableItem(boolean selectableOnly) {
    Actor result = null;
    // With the level label shown, every entity under the cursor can be picked.
    if (showLevelLabel) {
      selectableOnly = false;
    }
    for (int i = 0; i < EntityManager.entityCount; i++) {
      if (EntityManager.entities[i].hitsBox(cursorPos)
          && (!selectableOnly || EntityManager.entities[i].ignoreBounds)) {
        result = EntityManager.entities[i];
        break;
      }
    }
    return result;
  }

  /**
   * Scans entities under the cursor that are linkable and returns the first one the group accepts
   * through canEnter. Linkable entities that refuse are skipped, so the result is null only if
   * none accepts.
   */
  public final Actor findDraggableItem(DragItem group) {
    Element temp = null;
    for (int i = 0; i < EntityManager.entityCount; i++) {
      if (EntityManager.entities[i].hitsBox(cursorPos) && EntityManager.entities[i].isLinkable()) {
        temp = (Element) EntityManager.entities[i];
        if (temp.canEnter(group)) {
          break;
        }
        temp = null;
      }
    }
    return temp;
  }

  /**
   * Returns the first registered link group that reports a hit at the cursor, or null.
   */
  public final DragItem findDragAt() {
    DragItem temp = null;
    for (int i = 0; i < EntityManager.groupCount; i++) {
      if (EntityManager.groups[i].hits(cursorPos)) {
        temp = EntityManager.groups[i];
        break;
      }
    }
    return temp;
  }

  /**
   * Transposes toolboxParts, whose rows are [type, count], into slotTable's type and count rows.
   * For example {{5,2},{0,1}} becomes {{5,0},{2,1}}. It then rebuilds slotTypes and the part
   * icons, so toolboxParts must already be parsed.
   */
  public final void rebuildSlots() {
    slotTable = new short[2][];
    for (int i = 0; i < slotTable.length; i++) {
      slotTable[i] = new short[toolboxParts.length];
      for (int j = 0; j < slotTable[i].length; j++) {
        slotTable[i][j] = toolboxParts[j][i];
      }
    }
    extendSlots();
    initSlotIcons();
  }

  /**
   * Adds one to the stock of the first slot whose type matches; an unknown type changes nothing.
   */
  public final void restockSlot(int type) {
    for (int i = 0; i < slotTable[0].length; i++) {
      if (slotTable[0][i] == type) {
        slotTable[1][i]++;
        break;
      }
    }
  }

  /**
   * Appends the command slot types after the part types so the toolbox bar can cycle through both.
   */
  private void extendSlots() {
    short[] newTable = new short[slotTable[0].length + LevelData.commandSlotTypes.length];
    System.arraycopy(slotTable[0], 0, newTable, 0, slotTable[0].length);
    System.arraycopy(LevelData.commandSlotTypes, 0, newTable, slotTable[0].length, LevelData.commandSlotTypes.length);
    slotTypes = newTable;
  }

  public static final Animation newIconFor(int type) {
    return new Animation(spriteSheet, LevelData.iconAnimIds[type]);
  }

  /**
   * Builds one icon per part slot only; command slots are drawn from toolboxImages instead.
   */
  public final void initSlotIcons() {
    slotIcons = new Animation[slotTypes.length - LevelData.commandSlotTypes.length];
    System.out.println(
        new StringBuffer()
            .append("-------------------- initTbItemIcons=")
            .append(slotIcons.length)
            .toString());
    for (int j = 0; j < slotIcons.length; j++) {
      slotIcons[j] = newIconFor(slotTypes[j]);
    }
  }

  /**
   * Sets the shared instance first and enters state 1. The resources, including the first level
   * data, load before the entity manager is created.
   */
  public GamePlay(GameCanvas gameCanvas) {
    instance = this;
    canvas = gameCanvas;
    setState(1);
    initResources();
    itemManager = new EntityManager(GameCanvas.screenWidth, GameCanvas.screenHeight);
    loadToolboxImages();
    toolboxOpen = false;
  }

  public final void initResources() {
    loadAll();
    Actor.loadFrameData(itemTable);
    spriteSheet = new SpriteSheet("/GameAnimation.ani");
  }

  /**
   * Per-frame logic for the current state. Each branch consumes the keys it reacts to. Returning
   * early skips the rest of that branch for the frame.
   */
  public final void updateState() {
    switch (getState()) {
      case 0:
        // Soft right stops the running entities and goes back to cursor mode.
        if (canvas.consumeSoftRight()) {
          itemManager.suspendAll();
          setState(1);
          return;
        }
        itemManager.updateAll();
        if (itemManager.allConditionsMet()) {
          if (!GameCanvas.running) {
            endLevel();
            return;
          }
          // The success screen appears only on the 17th consecutive update with all conditions
          // met; until then the entities keep running.
          waitTicks = waitTicks + 1;
          if (waitTicks <= 16) {
            break;
          }
          waitTicks = 0;
          // Turns the start time in milliseconds into elapsed tenths of a second, for example
          // 12,345 ms becomes 123.
          LevelState.timer = (System.currentTimeMillis() - LevelState.timer) / 100L;
          if (canvas.menuScreen.inTutorial) {
            canvas.menuScreen.tutorialStep = 10;
            canvas.menuScreen.setScreen(7);
          } else {
            canvas.menuScreen.setScreen(53);
          }
          return;
        }
        break;
      case 1:
        // During this tutorial step only the cursor moves and no target is searched. The step
        // advances after 3000 ms from startTime or on the action key.
        if (canvas.menuScreen.inTutorial && 22 == canvas.menuScreen.tutorialStep) {
          moveCursor(cursorPos, cursorWidth, cursorHeight);
          if ((candidateItem == null) && (candidateDrag == null)) {
            currentIcon = pointerIcon;
          } else {
            currentIcon = grabIcon;
          }
          currentIcon.advance();
          if ((3000L < System.currentTimeMillis() - startTime) || canvas.consumeAction()) {
            canvas.menuScreen.tutorialStep = 2;
            canvas.menuScreen.setScreen(7);
            return;
          }
          break;
        } else if (canvas.consumeSoftLeft()) {
          itemManager.resumeAll();
          waitTicks = 0;
          setState(0);
          LevelState.countAttempt();
          return;
        }
        if (canvas.consumeSoftRight()) {
          setState(4);
          return;
        }
        // While the manager reports activity, only entities update and cursor input is ignored.
        if (EntityManager.active) {
          itemManager.updateAll();
          return;
        }
        moveCursor(cursorPos, cursorWidth, cursorHeight);
        candidateItem = findAvailableItem(true);
        candidateDrag = null;
        // Entities take priority; link groups are searched only when no entity is under the
        // cursor.
        if (candidateItem == null) {
          candidateDrag = findDragAt();
        }
        if ((candidateItem == null) && (candidateDrag == null)) {
          currentIcon = pointerIcon;
        } else {
          currentIcon = grabIcon;
        }
        currentIcon.advance();
        if (canvas.consumeFire() && ((candidateItem != null) || (candidateDrag != null))) {
          selectedItem = candidateItem;
          heldItem = candidateDrag;
          // The start position is kept so the outline can show whether the item moved more than 10
          // units.
          if (null != selectedItem) {
            anchorPos[0] = selectedItem.pos[0];
            anchorPos[1] = selectedItem.pos[1];
          }
          setState(2);
        }
        break;
      case 2:
        if (selectedItem != null) {
          // The carried item's own position is moved and clamped with its size, and the cursor
          // then follows it.
          moveCursor(selectedItem.pos, selectedItem.getWidth(), selectedItem.getHeight());
          selectedItem.onUpdate();
          Vec2Util.set(cursorPos, selectedItem.pos);
          placementBlocked = selectedItem.collidesAny();
        } else if ((heldItem != null) && (!heldItem.isComplete())) {
          moveCursor(cursorPos, cursorWidth, cursorHeight);
          canPlace = false;
          candidateItem = findDraggableItem(heldItem);
          if (candidateItem != null) {
            canPlace = true;
          }
          currentIcon = grabIcon;
          if (canPlace) {
            currentIcon.advance();
          } else {
            currentIcon.setFrame(0);
          }
        }
        // Fire drops a completed group or an item that does not collide. Otherwise, for an
        // unfinished group over an accepting element, it adds that element as a node.
        if (canvas.consumeFire()) {
          if (((heldItem != null) && (heldItem.isComplete()))
              || ((selectedItem != null) && (!placementBlocked))) {
            selectedItem = null;
            heldItem = null;
            if (canvas.menuScreen.inTutorial) {
              // In the tutorial the drop is judged by isGoodPosition. From the fifth failed try
              // on, a different tutorial step is shown.
              if (isGoodPosition()) {
                System.out.println("good position");
                canvas.menuScreen.tutorialStep = 8;
                canvas.menuScreen.setScreen(7);
              } else {
                System.out.println("no good position");
                if (4 <= failedTries) {
                  canvas.menuScreen.tutorialStep = 14;
                  canvas.menuScreen.setScreen(7);
                } else {
                  canvas.menuScreen.tutorialStep = 13;
                  canvas.menuScreen.setScreen(7);
                }
                failedTries += 1;
              }
            } else {
              setState(1);
            }
            return;
          }
          if ((heldItem != null)
              && (!heldItem.isComplete())
              && (canPlace)) {
            heldItem.addNode((Element) candidateItem);
            // A group that completes with this node is registered with the manager and the cursor
            // mode resumes.
            if ((heldItem != null)
                && (heldItem.isComplete())) {
              itemManager.registerGroup(heldItem);
              setState(1);
              return;
            }
          }
        }
        if (canvas.consumeSoftLeft()) {
          if (selectedItem != null) {
            if (selectedItem.isToggleable()) {
              selectedItem.toggle();
            } else if (selectedItem.isInteractive()) {
              selectedItem.onInteract();
            }
            // Toggling or interacting can change the item's box size, so the position is clamped
            // again against the new size.
            clampCursor(selectedItem.pos, selectedItem.getBoxWidth(), selectedItem.getBoxHeight());
          }
        } else if (canvas.consumeSoftRight()) {
          // Soft right discards what is carried: the item removes itself, or the group is
          // unregistered.
          if (selectedItem != null) {
            selectedItem.removeSelf();
            selectedItem = null;
          } else if (heldItem != null) {
            heldItem.unregister();
            heldItem = null;
          }
          if (canvas.menuScreen.inTutorial) {
            canvas.menuScreen.tutorialStep = 3;
            setState(1);
          } else {
            setState(1);
          }
          return;
        }
        break;
      case 4:
        updateInventory();
        break;
      case 5:
        // After endLevel, entities keep updating until the conditions hold. Then the next level
        // loads directly when GameCanvas.running is false, or the result screen opens.
        itemManager.updateAll();
        if (canvas.consumeSoftRight()) {
          canvas.menuScreen.setScreen(54);
        }
        if (itemManager.allConditionsMet()) {
          if (!GameCanvas.running) {
            levelNumber += 1;
            loadLevel(levelNumber);
          } else {
            canvas.menuScreen.setScreen(53);
          }
          return;
        }
        break;
    }
  }

  /**
   * Suspends and then resumes every entity before entering state 5, where updates continue without
   * player input.
   */
  public final void endLevel() {
    itemManager.suspendAll();
    itemManager.resumeAll();
    setState(5);
  }

  /**
   * Moves pos by moveStep on each held direction. The first frame of a new key press moves by 0,
   * then by 1, 2, 3 moveSpeed units, so after four held frames the cursor has moved 0+1+2+3 = 6
   * units.
   */
  private void moveCursor(int[] pos, int width, int height) {
    if (GameCanvas.pressedKeys == 0) {
      moveStep = 0;
      return;
    }
    // holding the same keys accelerates the cursor
    if ((GameCanvas.pressedKeys & lastKeys) != 0) {
      moveStep += moveSpeed;
    } else {
      moveStep = 0;
    }
    if (canvas.isUpHeld()) {
      pos[1] -= moveStep;
    }
    if (canvas.isDownHeld()) {
      pos[1] += moveStep;
    }
    if (canvas.isLeftHeld()) {
      pos[0] -= moveStep;
    }
    if (canvas.isRightHeld()) {
      pos[0] += moveStep;
    }
    // Hitting an edge cancels the acceleration and clears pressedKeys, so lastKeys becomes 0 and
    // the next press starts slowly again.
    if (clampCursor(pos, width, height)) {
      moveStep = 0;
      GameCanvas.pressedKeys = 0;
    }
    lastKeys = GameCanvas.pressedKeys;
  }

  /**
   * Keeps pos inside 0..limit minus size, checking top, bottom, left and right in that order. It
   * returns true at the first bound it corrects.
   */
  private boolean clampCursor(int[] pos, int width, int height) {
    if (pos[1] < 0) {
      pos[1] = 0;
      return true;
    }
    if (pos[1] > EntityManager.limitY - height) {
      pos[1] = (EntityManager.limitY - height);
      return true;
    }
    if (pos[0] < 0) {
      pos[0] = 0;
      return true;
    }
    if (pos[0] > EntityManager.limitX - width) {
      pos[0] = (EntityManager.limitX - width);
      return true;
    }
    return false;
  }

  /**
   * Background first, then entities, so the overlays from render land on top.
   */
  public final void renderAll(Graphics graphics) {
    drawBackground(graphics);
    itemManager.render(graphics);
  }

  /**
   * Draws the board and then the overlay for the current state. These are the cursor target in
   * state 1, the carried item or group in state 2 and the slot bar in state 4, followed by
   * tutorial marks and the status bar.
   */
  public final void render(Graphics graphics) {
    frameCount += 1;
    renderAll(graphics);
    switch (getState()) {
      case 1:
        if (candidateItem != null) {
          paintItemBox(graphics, candidateItem, 16777215);
        } else if (candidateDrag != null) {
          candidateDrag.paintAll(graphics, 16777215);
        }
        if (currentIcon != null) {
          currentIcon.paint(graphics,
              MathUtil.toInt(cursorPos[0] + offsetX),
              MathUtil.toInt(cursorPos[1] + offsetY));
        }
        break;
      case 2:
        if (selectedItem != null) {
          // Blocked placement gets the cross colour; otherwise the colour tells whether the item
          // is still within 10 units of where it was picked up.
          int color = placementBlocked ? 16711680 : isNearAnchor() ? 65280 : 16776960;
          paintItemBox(graphics, selectedItem, color);

        } else if (heldItem != null) {
          if (!heldItem.isComplete()) {
            if (candidateItem != null) {
              paintItemBox(graphics, candidateItem, 16777215);
            }
            currentIcon.paint(graphics,
                MathUtil.toInt(cursorPos[0] + offsetX),
                MathUtil.toInt(cursorPos[1] + offsetY));
            cursorIcon.paint(graphics,
                MathUtil.toInt(cursorPos[0] + offsetX),
                MathUtil.toInt(cursorPos[1] + offsetY));
            heldItem.paint(graphics);
            int color = canPlace ? 65280 : 16711680;
            heldItem.paintTo(graphics, cursorPos, color);
          } else {
            heldItem.paintAll(graphics, 65280);
          }
        }

        break;
      case 4:
        paintSlotBar(graphics);
        break;
    }
    if (canvas.menuScreen.inTutorial) {
      // The tutorial arrow blinks: shown while blinkTicks is 0 to 4, hidden for 5 to 9, and so on.
      if (0 == (blinkTicks / 5) % 2) {
        setFullClip(graphics);
        switch (canvas.menuScreen.tutorialStep) {
          case 3:
            graphics
                .drawImage(toolboxImages[49], GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20,
                    Graphics.BOTTOM | Graphics.RIGHT);
            break;
          case 20:
            if (getState() == 1) {
              graphics.drawImage(toolboxImages[49], 20, GameCanvas.screenHeight - 20,
                  Graphics.BOTTOM | Graphics.LEFT);
            }
            break;
        }
      }
      blinkTicks += 1;
    }
    canvas.menuScreen.drawStatusBar(graphics);
    if (showLevelLabel) {
      setFullClip(graphics);
      graphics.setColor(0);
      levelLabel = new StringBuffer().append("Level: ").append(levelNumber).toString();
      graphics.drawString(levelLabel, 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    }
  }

  /**
   * Paints the item and outlines its box one pixel larger on each side.
   */
  public final void paintItemBox(Graphics graphics, Actor item, int color) {
    setFullClip(graphics);
    item.paint(graphics);
    int x = MathUtil.toInt(item.pos[0] + item.getOffsetX()) - 1;
    int y = MathUtil.toInt(item.pos[1] + item.getOffsetY()) - 1;
    int width = MathUtil.toInt(item.getBoxWidth()) + 1;
    int height = MathUtil.toInt(item.getBoxHeight()) + 1;
    // The clip is reset after item.paint so the outline is drawn against the full screen, whatever
    // clip the paint left.
    setFullClip(graphics);
    graphics.setColor(color);
    graphics.drawRect(x, y, width, height);
    // red marks a blocked position with a cross
    if (color == 16711680) {
      setFullClip(graphics);
      graphics.setColor(color);
      graphics.drawLine(x, y, x + width, y + height);
      graphics.drawLine(x + width, y, x, y + height);
    }
  }

  public final String getItemName(short type) {
    return MenuScreen.textOf(TileIds.itemNameIds[type]);
  }

  /**
   * Clears the manager and adds the level's entities and fixed link groups. Rows are [kind, flag,
   * x, y] and are passed as kind, x, y, flag. Anything the player placed is dropped.
   */
  public final void addObstacles() {
    itemManager.reset();
    for (int i = 0; i < obstacles.length; i++) {
      itemManager.addEntity(obstacles[i][0], obstacles[i][2], obstacles[i][3],
          obstacles[i][1], false);
    }
    for (int j = 0; j < fixedPieces.length; j++) {
      itemManager.createGroup(fixedPieces[j]);
    }
  }

  /**
   * Order matters. The level bytes are loaded and parsed before obstacles and toolboxParts are
   * used, and rebuildSlots must follow the parse. changeState with notify false leaves the soft
   * keys as they are.
   */
  public final void loadLevel(int level) {
    System.gc();
    pointerIcon = new Animation(spriteSheet, 131);
    grabIcon = new Animation(spriteSheet, 83);
    cursorIcon = newIconFor(0);
    currentIcon = pointerIcon;
    loadLevelData(level);
    parseLevelData();
    obstacles = levelEntities;
    fixedPieces = linkGroups;
    addObstacles();
    rebuildSlots();
    itemManager.initConditions();
    itemManager.resumeAll();
    changeState(1, false);
    Vec2Util.setXY(cursorPos, EntityManager.limitX >> 1, EntityManager.limitY >> 1);
    candidateItem = null;
    candidateDrag = null;
    System.gc();
    // The cursor ends at the screen centre in MathUtil units.
    Vec2Util.setXY(cursorPos, MathUtil.fromInt(GameCanvas.screenWidth) >> 1,
        MathUtil.fromInt(GameCanvas.screenHeight) >> 1);
    LevelState.attempts = 0;
    LevelState.hintsUsed = 0;
    selectedSlot = 0;
    // Hint order covers every placement of the level's solution, picked by group*10 plus the
    // group's pick.
    shuffleOrder =
        new int[LevelData.solutions[(LevelState.group * 10
            + LevelState.picks[LevelState.group])].length];
    for (int i = 0; i < shuffleOrder.length; i++) {
      shuffleOrder[i] = i;
    }
    shuffle(shuffleOrder);
    loadBackground();
  }

  public final void restartLevel() {
    setState(1);
    LevelState.timer = System.currentTimeMillis();
    toolboxOpen = false;
  }

  /**
   * Walks from the last index down, swapping each entry with a random index over the whole array;
   * Math.abs of the remainder keeps j in 0..length-1. An empty array skips the loop, so no
   * division by zero happens.
   */
  private void shuffle(int[] order) {
    for (int i = order.length - 1; 0 <= i; i--) {
      int j = Math.abs(canvas.menuScreen.random.nextInt() % order.length);
      int swap = order[i];
      order[i] = order[j];
      order[j] = swap;
    }
  }

  /**
   * Runs at construction. The item table is parsed before loadLevelData reuses dataBuffer, and the
   * level at levelIndex, which starts at 0, is parsed after it.
   */
  public final void loadAll() {
    loadItemFile();
    parseItemTable();
    Actor.loadFrameData(itemTable);
    loadLevelData(levelIndex);
    parseLevelData();
  }

  /**
   * Copies /item.prop into dataBuffer. The read loop ends at end of stream or when the buffer is
   * full, since a read of length 0 returns 0. On failure the buffer keeps its previous bytes.
   */
  public final void loadItemFile() {
    try {
      DataInputStream stream =
          new DataInputStream(GameCanvas.midlet.getClass().getResourceAsStream("/item.prop"));
      // a resource stream may hand the data over in parts
      for (int n = 0, r; (r = stream.read(dataBuffer, n, dataBuffer.length - n)) > 0; n += r) {}
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Format: a little-endian count, then 13 shorts per item. 2 + 26 × 78 = 2030 bytes fit the
   * buffer, while 79 items would need 2056.
   */
  public final void parseItemTable() {
    int i = 0;
    itemTableSize = readShortAt(dataBuffer, 0);
    i += 2;
    itemTable = new short[itemTableSize][13];
    for (int j = 0; j < itemTableSize; j++) {
      for (int ii = 0; ii < 13; ii++) {
        itemTable[j][ii] = readShortAt(dataBuffer, i);
        i += 2;
      }
    }
  }

  /**
   * The file starts with a 2-byte header and a table of 4-byte level offsets. For level 3 the
   * stream skips 12 bytes, reads the offset at bytes 14 to 17, stands at 18 and skips offset minus
   * 18, ending exactly at that offset.
   */
  public final void loadLevelData(int level) {
    try {
      DataInputStream stream =
          new DataInputStream(GameCanvas.midlet.getClass().getResourceAsStream("/h_levels.dat"));
      readShort(stream);
      stream.skipBytes(level * 4);
      // the level's offset is read from the index, then the rest is skipped up to it
      stream.skipBytes(readInt(stream) - 2 - level * 4 - 4);
      // a resource stream may hand the data over in parts
      for (int n = 0, r; (r = stream.read(dataBuffer, n, dataBuffer.length - n)) > 0; n += r) {}
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Parses four consecutive sections: entities as two bytes and two shorts each; link groups as a
   * count and then one byte per node; toolbox parts as [type, count] shorts; conditions as four
   * shorts each. The offset i carries from one section to the next.
   */
  public final void parseLevelData() {
    int i = 0;
    levelEntityCount = readShortAt(dataBuffer, 0);
    i += 2;
    levelEntities = new short[levelEntityCount][4];
    for (int j = 0; j < levelEntityCount; j++) {
      // Single bytes are sign-extended, so values above 127 become negative.
      levelEntities[j][0] = dataBuffer[i++];
      levelEntities[j][1] = dataBuffer[i++];
      levelEntities[j][2] = toShort(readShortAt(dataBuffer, i));
      i += 2;
      levelEntities[j][3] = toShort(readShortAt(dataBuffer, i));
      i += 2;
    }
    linkCount = readShortAt(dataBuffer, i);
    i += 2;
    linkGroups = new short[linkCount][];
    for (int ii = 0; ii < linkCount; ii++) {
      short nodeCount = readShortAt(dataBuffer, i);
      i += 2;
      linkGroups[ii] = new short[nodeCount];
      for (int jj = 0; jj < nodeCount; jj++) {
        linkGroups[ii][jj] = dataBuffer[(i++)];
      }
    }
    toolboxPartCount = readShortAt(dataBuffer, i);
    i += 2;
    toolboxParts = new short[toolboxPartCount][2];
    for (int k = 0; k < toolboxPartCount; k++) {
      toolboxParts[k][0] = readShortAt(dataBuffer, i);
      i += 2;
      toolboxParts[k][1] = readShortAt(dataBuffer, i);
      i += 2;
    }
    conditionCount = readShortAt(dataBuffer, i);
    i += 2;
    conditions = new short[conditionCount][4];
    for (int l = 0; l < conditionCount; l++) {
      for (int i1 = 0; i1 < 4; i1++) {
        conditions[l][i1] = readShortAt(dataBuffer, i);
        i += 2;
      }
    }
  }

  /**
   * Keeps only the low 16 bits, so 70000 becomes 4464.
   */
  public static final short toShort(int value) {
    return (short) value;
  }

  // little-endian 16-bit value
  public final short readShort(DataInputStream stream) {
    // For bytes 0x02 then 0x01 the result is 0x0102, which is 258.
    int first = 0;
    int second = 0;
    try {
      first = stream.readUnsignedByte();
      second = stream.readUnsignedByte();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
       return (short) ((second & 0xFF) << 8 | first & 0xFF);
    }
  }

  // little-endian 32-bit value
  public final int readInt(DataInputStream stream) {
    int first = 0;
    int second = 0;
    int third = 0;
    int fourth = 0;
    try {
      first = stream.readUnsignedByte();
      second = stream.readUnsignedByte();
      third = stream.readUnsignedByte();
      fourth = stream.readUnsignedByte();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
       // Same byte order as readShort, lowest byte first; a failed read leaves the missing bytes
       // as 0.
       return (fourth & 0xFF) << 24 | (third & 0xFF) << 16 | (second & 0xFF) << 8 | first & 0xFF;
    }
  }

  /**
   * Little-endian read from the buffer. The caller must keep offset + 1 inside the array, since
   * there is no bounds check here.
   */
  public static final short readShortAt(byte[] data, int offset) {
    return (short) ((data[(offset + 1)] & 0xFF) << 8 | data[(offset
        + 0)] & 0xFF);
  }

  public final void setState(int newState) {
    changeState(newState, true);
  }

  /**
   * Switches the state and runs the entry work for the new state. It picks a message id and a
   * screen id, which go to setSoftKeys only when notify is true; -1 means none.
   */
  public final void changeState(int newState, boolean notify) {
    int previousState = state;
    state = newState;
    int msgId = -1;
    int screenId = -1;
    switch (newState) {
      case 0:
        screenId = 11;
        break;
      case 1:
        msgId = 4;
        screenId = 3;
        break;
      case 2:
        // The extra message appears only when soft left will do something in state 2, the same
        // test updateState uses.
        if ((null != selectedItem)
            && ((selectedItem.isToggleable()) || (selectedItem.isInteractive()))) {
          msgId = 10;
        }
        screenId = 6;
        break;
      case 4:
        // Entities are frozen only when the toolbox opens from the running state.
        if (0 == previousState) {
          itemManager.suspendAll();
        }
        toolboxOpen = true;
        canvas.menuScreen.stopMusic();
        setSlots(slotTypes);
        if ((canvas.menuScreen.inTutorial) && (3 == canvas.menuScreen.tutorialStep)) {
          canvas.menuScreen.tutorialStep = 4;
          // The tutorial's try counter restarts when its toolbox step begins.
          failedTries = 0;
          msgId = 1;
          screenId = -1;
          canvas.menuScreen.setScreen(7);
        } else {
          msgId = 9;
          screenId = 2;
        }
        break;
      case 5:
        screenId = 7;
        break;
      case 7:
        msgId = 1;
        canvas.menuScreen.setScreen(7);
        break;
    }
    if (notify) {
      canvas.menuScreen.setSoftKeys(msgId, screenId);
    }
  }

  public static final int getState() {
    return state;
  }

  /**
   * Reads 59 images in file order; the rest of the class refers to them by index.
   */
  public final void loadToolboxImages() {
    try {
      System.out.println("loadToolboxResouses");
      toolboxImages = new Image[59];
      DataInputStream stream = canvas.menuScreen.openResource("/toolbox.bin");
      for (int i = 0; i < 59; i++) {
        toolboxImages[i] = canvas.menuScreen.readImage(stream);
      }
      canvas.menuScreen.closeStream(stream);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Resets iconFrame to 1 so the centre slot animation restarts.
   */
  public final void setSlots(short[] slots) {
    slotOrder = slots;
    iconFrame = 1;
  }

  /**
   * Toolbox input. iconFrame runs 1 to 4 and then rests at 0 until the next slot change. Fire uses
   * the selected slot; soft left opens the part info; left and right cycle; soft right closes.
   */
  public final void updateInventory() {
    short type;
    if (1 <= iconFrame) {
      iconFrame += 1;
      if (5 <= iconFrame) {
        iconFrame = 0;
      }
    }
    if (canvas.consumeFire()) {
      type = slotTypes[selectedSlot];
      // A stocked part type other than 0 becomes a new entity at the cursor. The tests before the
      // count lookup keep command slots, which have no count, from being indexed there.
      if ((type < 43)
          && (type != 0)
          && (slotTable[1][selectedSlot] > 0)) {
        toolboxOpen = false;
        canvas.paused = false;
        int value = 1;
        // Types 18 through 22 start with value 0; every other part starts with 1.
        if ((type >= 18)
            && (type <= 22)) {
          value = 0;
        }
        selectedItem = itemManager.createEntity(type,
            MathUtil.toInt(cursorPos[0]),
            MathUtil.toInt(cursorPos[1]), value, true);

        clampCursor(selectedItem.pos, selectedItem.getBoxWidth(), selectedItem.getBoxHeight());
        itemManager.insertEntity(selectedItem);
        slotTable[1][selectedSlot] -= 1;
        if (canvas.menuScreen.inTutorial) {
          canvas.menuScreen.tutorialStep = 6;
          canvas.menuScreen.setScreen(7);
        } else {
          canvas.menuScreen.requestFirstTrack();
          anchorPos[0] = selectedItem.pos[0];
          anchorPos[1] = selectedItem.pos[1];
          setState(2);
        }
      } else if ((type == 0)
          && (slotTable[1][selectedSlot] > 0)) {
        toolboxOpen = false;
        canvas.paused = false;
        heldItem = new DragItem(true);
        slotTable[1][selectedSlot] -= 1;
        canvas.menuScreen.requestFirstTrack();
        setState(2);
      } else {
        // Command slots: 48 toggles vibration and buzzes once when it turns on, 47 steps the
        // volume, and any other type opens the screen with that id.
        if (type == 48) {
          canvas.menuScreen.setVibration(!canvas.menuScreen.isVibrationOn());
          if (canvas.menuScreen.isVibrationOn()) {
            MenuScreen.vibrate();
          }
          return;
        }
        if (type != 47) {
          canvas.menuScreen.setScreen(type);
        } else {
          // volume steps of 20, wrapping back to 0 past 100
          int value = canvas.menuScreen.getMusicVolume() + 20;
          if (100 < value) {
            value = 0;
          }
          // Volume is passed as a level from 0 to 5, so 80 becomes 100 and level 5, while 100
          // wraps to 0.
          canvas.menuScreen.setMusicVolume(value / 20, false);
        }
      }
    } else if (canvas.consumeSoftLeft()) {
      canvas.menuScreen.openPartInfo(slotTypes[selectedSlot]);
    } else if (canvas.consumeLeft()) {
      // The left key moves the index forward and wraps to 0; the right key moves it back and wraps
      // to the last slot.
      selectedSlot += 1;
      if (slotOrder.length <= selectedSlot) selectedSlot = 0;
      iconFrame = 1;
    } else if (canvas.consumeRight()) {
      selectedSlot -= 1;
      if (selectedSlot < 0) selectedSlot = (slotOrder.length - 1);
      iconFrame = 1;
    } else if (canvas.consumeSoftRight()) {
      toolboxOpen = false;
      canvas.paused = false;
      setState(1);
    }
  }

  /**
   * Draws the title bar and five slots centred on the selected one; the two on each side sit half
   * a slot width past the centre image.
   */
  public final void paintSlotBar(Graphics graphics) {
    setFullClip(graphics);
    int cursorY = MathUtil.toInt(cursorPos[1] + offsetY);
    int y = 0;
    // the bar moves to the bottom when the cursor is in the upper half
    if (cursorY < GameCanvas.screenHeight / 2) y = GameCanvas.screenHeight - 80;
    // Only part slots show a stock count, since slotTable[1] has entries only for them.
    if (slotTypes[selectedSlot] <= 42)
      y += canvas.menuScreen.drawTitleBar(graphics,
          new StringBuffer().append(getItemName(slotTypes[selectedSlot]))
              .append(" x").append(slotTable[1][selectedSlot]).toString(), y, true);
    else {
      y += canvas.menuScreen.drawTitleBar(graphics, getItemName(slotTypes[selectedSlot]), y,
          true);
    }
    int centerWidth = toolboxImages[53].getWidth();
    int sideWidth = toolboxImages[55].getWidth();

    paintSlot(graphics, GameCanvas.screenWidth / 2,
        toolboxImages[53].getHeight() / 2 + y, 0);
    y += toolboxImages[55].getHeight() / 2;
    paintSlot(graphics, GameCanvas.screenWidth / 2 - centerWidth / 2 - sideWidth / 2, y, -1);
    paintSlot(graphics, GameCanvas.screenWidth / 2 - centerWidth / 2 - sideWidth / 2 - sideWidth, y, -2);
    paintSlot(graphics, GameCanvas.screenWidth / 2 + centerWidth / 2 + sideWidth / 2 - 2, y, 1);
    paintSlot(graphics, GameCanvas.screenWidth / 2 + centerWidth / 2 + sideWidth / 2 + sideWidth - 2, y, 2);
  }

  /**
   * Offset 0 draws the large centre frame, other offsets the small one. iconFrame 1 leaves the
   * slot empty, 0 draws the icon, and higher values draw the icon with a highlight on top.
   */
  private void paintSlot(Graphics graphics, int x, int y, int offset) {
    int i = slotIndexAt(offset);

    if (0 == offset) {
      graphics.drawImage(toolboxImages[53], x, y, Graphics.VCENTER | Graphics.HCENTER);
      switch (iconFrame) {
        case 0:
          if (47 == slotTypes[i]) {
            paintGauge(graphics, true, x, y);
            break;
          }
          graphics.drawImage(toolboxImages[slotImageId(i)], x, y,
              Graphics.VCENTER | Graphics.HCENTER);
          break;
        case 1:
          break;
        default:
          if (47 == slotTypes[i]) {
            paintGauge(graphics, true, x, y);
          } else {
            graphics.drawImage(toolboxImages[slotImageId(i)], x, y,
                Graphics.VCENTER | Graphics.HCENTER);
          }
          graphics.drawImage(toolboxImages[54], x, y, Graphics.VCENTER | Graphics.HCENTER);
      }
    } else {
      graphics.drawImage(toolboxImages[55], x, y, Graphics.VCENTER | Graphics.HCENTER);
      switch (iconFrame) {
        case 0:
          paintSlotItem(graphics, i, x, y);
          break;
        case 1:
          break;
        default:
          paintSlotItem(graphics, i, x, y);
          graphics.drawImage(toolboxImages[0], x, y, Graphics.VCENTER | Graphics.HCENTER);
      }
    }
  }

  private void paintSlotItem(Graphics graphics, int slot, int x, int y) {
    // Part types draw their animation, and type 25 is shifted 3 pixels right; command types map to
    // fixed images, with the volume slot drawn as a gauge.
    if (slotTypes[slot] < 43) {
      if (25 == slotTypes[slot]) {
        slotIcons[slot].paintCentered(graphics, x + 3, y);
      } else {
        slotIcons[slot].paintCentered(graphics, x, y);
      }
    } else {
      int imgId = 0;
      switch (slotTypes[slot]) {
        case 44:
          imgId = 32;
          break;
        case 45:
          imgId = 14;
          break;
        case 46:
          imgId = 17;
          break;
        case 47:
          imgId = 41;
          break;
        case 48:
          if (canvas.menuScreen.isVibrationOn())
            imgId = 38;
          else {
            imgId = 37;
          }
          break;
        case 49:
          imgId = 30;
          break;
        case 50:
          imgId = 23;
          break;
      }
      if (47 == slotTypes[slot]) {
        paintGauge(graphics, false, x, y);
      } else {
        graphics.drawImage(toolboxImages[imgId], x, y, Graphics.VCENTER | Graphics.HCENTER);
      }
    }
    setFullClip(graphics);
  }

  /**
   * Draws the volume gauge, large or small, with five bars under it. The first volume/20 bars use
   * one image and the rest another, so volume 60 gives three of the first kind.
   */
  private void paintGauge(Graphics graphics, boolean big, int x, int y) {
    int gaugeY = 0;
    int barsX = 0;
    int barsY = 0;
    int barStep = 0;
    if (big) {
      gaugeY = y - (2 + toolboxImages[46].getHeight()) / 2;
      graphics.drawImage(toolboxImages[44], x, gaugeY, Graphics.VCENTER | Graphics.HCENTER);
      barsX = x - toolboxImages[44].getWidth() / 2;
      barsY = gaugeY + toolboxImages[44].getHeight() / 2 + 3;
      barStep = toolboxImages[44].getWidth() / 5;
      for (int i1 = 0; i1 < 5; i1++) {
        if (canvas.menuScreen.getMusicVolume() / 20 <= i1)
          graphics.drawImage(toolboxImages[45], barsX + barStep * i1, barsY,
              Graphics.TOP | Graphics.LEFT);
        else {
          graphics.drawImage(toolboxImages[46], barsX + barStep * i1, barsY,
              Graphics.TOP | Graphics.LEFT);
        }
      }
    } else {
      gaugeY = y - (2 + toolboxImages[43].getHeight()) / 2;
      graphics.drawImage(toolboxImages[41], x, gaugeY, Graphics.VCENTER | Graphics.HCENTER);
      barsX = x - toolboxImages[41].getWidth() / 2;
      barsY = gaugeY + toolboxImages[41].getHeight() / 2 + 2;
      barStep = toolboxImages[41].getWidth() / 5;
      for (int i = 0; i < 5; i++) {
        if (canvas.menuScreen.getMusicVolume() / 20 <= i)
          graphics.drawImage(toolboxImages[42], barsX + barStep * i, barsY,
              Graphics.TOP | Graphics.LEFT);
        else
          graphics.drawImage(toolboxImages[43], barsX + barStep * i, barsY,
              Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /**
   * Wraps offset plus selectedSlot once around slotOrder. For 5 slots with slot 0 selected, offset
   * -2 gives 3.
   */
  private int slotIndexAt(int offset) {
    int result = offset + selectedSlot;
    if (result < 0) {
      result = slotOrder.length + result;
    }
    if (slotOrder.length <= result) {
      result -= slotOrder.length;
    }
    return result;
  }

  /**
   * Centre-slot image: command types have fixed ids, vibration depends on its setting, and part
   * types look theirs up in slotImageIds.
   */
  public final int slotImageId(int slot) {
    int imgId = 0;
    switch (slotTypes[slot]) {
      case 44:
        imgId = 33;
        break;
      case 45:
        imgId = 15;
        break;
      case 46:
        imgId = 18;
        break;
      case 47:
        if (MenuScreen.isMusicOn()) {
          imgId = 44;
        } else {
          imgId = 44;
        }
        break;
      case 48:
        if (canvas.menuScreen.isVibrationOn()) {
          imgId = 40;
        } else {
          imgId = 39;
        }
        break;
      case 49:
        imgId = 31;
        break;
      case 50:
        imgId = 24;
        break;
      default:
        imgId = slotImageIds[slotTypes[slot]];
    }
    return imgId;
  }

  /**
   * Tutorial check on the entity at index obstacles.length, the first index after the level's
   * obstacles. It passes when the integer position is strictly inside x 88..107 and y 96..117,
   * that is x 89 to 106 and y 97 to 117.
   */
  private boolean isGoodPosition() {
    if (obstacles.length < EntityManager.entityCount) {
      Actor item =
          EntityManager.entities[obstacles.length];
      if ((toShort(88) < MathUtil.toInt(item.pos[0]))
          && (MathUtil.toInt(item.pos[0]) < toShort(107))
          && (toShort(96) < MathUtil.toInt(item.pos[1]))
          && (MathUtil.toInt(item.pos[1]) < toShort(118)))
        return true;
    }
    return false;
  }

  /**
   * Hints remain while the count used is under the group's limit, or without limit once
   * cheatDetected is set.
   */
  public final boolean hasHintsLeft() {
    if ((LevelState.hintsUsed < hintLimits[LevelState.group])
        || (LevelState.cheatDetected)) {
      return true;
    }
    return false;
  }

  /**
   * Each hint rebuilds the board from the level data and restores the full stock. It then places
   * the first hintsUsed parts in shuffled order at their solution coordinates, taking one from the
   * matching slot each time. Placement rows are [type, x, y] with an optional fourth flag.
   */
  public final void placeHintPart() {
    int[][] placements = solutions[(LevelState.group * 10
                                    + LevelState.picks[LevelState.group])];
    if (LevelState.hintsUsed < placements.length) {
      LevelState.hintsUsed += 1;
      addObstacles();
      rebuildSlots();
      for (int i = 0; i < LevelState.hintsUsed; i++) {
        int j = shuffleOrder[i];
        for (int i1 = 0; i1 < slotTable[1].length; i1++) {
          // Only a stocked part slot of the same type can supply the hint; placements of type 0 or
          // command types are skipped.
          if ((placements[j][0] != slotTable[0][i1])
              || (placements[j][0] >= 43)
              || (slotTable[0][i1] == 0)
              || (slotTable[1][i1] <= 0)) continue;
          System.out.println(
              new StringBuffer().append("setGadgetOnRightPosition=").append(placements[j][0])
              .toString());

          int flag = 4 <= placements[j].length ? placements[j][3] : 0;
          selectedItem = itemManager.createEntity(placements[j][0],
              toShort(placements[j][1]), toShort(placements[j][2]), flag, true);

          clampCursor(selectedItem.pos, selectedItem.getBoxWidth(), selectedItem.getBoxHeight());
          itemManager.insertEntity(selectedItem);
          slotTable[1][i1] -= 1;
          selectedItem = null;
          heldItem = null;
          break;
        }
      }
    }
  }

  /**
   * True when the item lies within 10 units of its anchor on both axes, bounds included, or when
   * nothing is selected.
   */
  private boolean isNearAnchor() {
    if ((null != selectedItem) && (null != anchorPos)) {
      if ((selectedItem.pos[0] >= anchorPos[0] - MathUtil.fromInt(10))
          && (selectedItem.pos[1] >= anchorPos[1] - MathUtil.fromInt(10))
          && (anchorPos[0] + MathUtil.fromInt(10) >= selectedItem.pos[0])
          && (anchorPos[1] + MathUtil.fromInt(10) >= selectedItem.pos[1]))
        return true;
    } else {
      return true;
    }
    return false;
  }

  /**
   * Decodes the group's background images from a file of four blocks. The indices in
   * stageBackgrounds must be ascending: for {1,3}, block 0 is skipped, 1 goes to slot 0, 2 is
   * skipped and 3 goes to slot 1.
   */
  private void loadBackground() {
    DataInputStream stream = null;
    try {
      int i = LevelState.group;
      backgroundImages = new Image[TileIds.stageBackgrounds[i].length];
      System.gc();
      stream = canvas.menuScreen.openResource("/background.bin");
      // only the images used by this world are decoded, the others are skipped
      for (int j = 0, k = 0; j < 4; j++)
        if (TileIds.stageBackgrounds[i][k] == j) {
          backgroundImages[k] = canvas.menuScreen.readImage(stream);
          k++;
          // Stops once every wanted image is read, so later blocks are neither decoded nor
          // skipped.
          if (TileIds.stageBackgrounds[i].length <= k)
            break;
        } else {
          canvas.menuScreen.skipBlock(stream);
        }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Close errors are ignored so a failed load does not throw out of loadLevel.
      try {
        canvas.menuScreen.closeStream(stream);
      } catch (Exception e) {
      }
    }
  }

  private void drawBackground(Graphics graphics) {
    // Only the first loaded background is drawn, anchored at the top left corner.
    graphics.drawImage(backgroundImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Resets the clip to the whole screen so drawing that follows is not cut off by an earlier clip.
   */
  public static final void setFullClip(Graphics graphics) {
    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }
}
