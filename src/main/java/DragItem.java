import javax.microedition.lcdui.Graphics;

public final class DragItem {
  // Core state
  public boolean active;
  public boolean collidable = true;
  public Element[] nodes = new Element[10];
  public int nodeCount = 0;
  public int distance;
  public int index = -1;

  public DragItem(boolean collidable) {
    // Keep active until detached.
    active = true;
    this.collidable = collidable;
  }

  /**
   * Update cached distance based on head/tail segments.
   */
  public final void updateDistance() {
    if (nodeCount == 2) {
      distance = headDistance();
      return;
    }
    distance = headDistance() + tailDistance();
  }

  /**
   * First node in the chain.
   */
  public final Element first() {
    return nodes[0];
  }

  /**
   * Last node in the chain.
   */
  public final Element last() {
    return nodes[nodeCount - 1];
  }

  /**
   * Distance from the first segment.
   */
  public final int headDistance() {
    Element node = first();
    return CollisionUtil.lineDistance(node.collectCoords(true), neighbor(node).collectCoords(true));
  }

  /**
   * Distance from the last segment.
   */
  public final int tailDistance() {
    Element node = last();
    return CollisionUtil.lineDistance(node.collectCoords(true), neighbor(node).collectCoords(false));
  }

  public final boolean isFirst(Element node) {
    return node == first();
  }

  /**
   * Attach a node to the chain.
   */
  public final void addNode(Element node) {
    nodes[nodeCount] = node;
    nodeCount++;
    node.setChain(this);
  }

  /**
   * Remove from active simulation.
   */
  public final void detach() {
    getOwner().recordCondition(0, null, null, this);
    active = false;
  }

  /**
   * Distance to a given end of the chain.
   */
  public final int distanceFor(Element node) {
    return node == first() ? headDistance() : tailDistance();
  }

  /**
   * Opposite endpoint in the chain.
   */
  public final Element opposite(Element node) {
    return node == first() ? last() : first();
  }

  /**
   * Neighbor node toward the opposite end.
   */
  public final Element neighbor(Element node) {
    return node == first() ? nodes[1] : nodes[nodeCount - 1 - 1];
  }

  /**
   * Adjust a node to respect distance limits.
   */
  public final boolean adjust(Element node) {
    Element other = opposite(node);
    int clamped = distance - distanceFor(other);
    if (clamped < 0) {
      clamped = 0;
    }
    if (clamped >= distanceFor(node)) {
      return false;
    }
    int[] delta = Vec2Util.subtract(node.collectCoords(true), neighbor(node).collectCoords(isFirst(node)));
    int length = Vec2Util.length(delta);
    int[] direction = Vec2Util.divide(delta, length);
    direction = Vec2Util.scale(direction, clamped);
    direction = Vec2Util.subtract(direction, delta);
    node.translate(direction);
    return true;
  }

  /**
   * Render all segments.
   */
  public final void paint(Graphics g) {
    paintAll(g, 0);
  }

  /**
   * Render all segments with a color.
   */
  public final void paintAll(Graphics g, int color) {
    if (!active) {
      return;
    }
    LevelState.resetClip(g);
    for (int i = 0; i < nodeCount - 1; i++) {
      drawSegment(g, nodes[i].collectCoords(false), nodes[i + 1].collectCoords(true), color);
    }
  }

  /**
   * Draw a segment from the last node to a target point.
   */
  public final void paintTo(Graphics g, int[] target, int color) {
    if (!active) {
      return;
    }
    if (nodeCount > 0) {
      drawSegment(g, nodes[nodeCount - 1].getCoords(), target, color);
    }
  }

  /**
   * Draw a colored line segment.
   */
  public static final void drawSegment(Graphics g, int[] start, int[] end, int color) {
    LevelState.resetClip(g);
    g.setColor(color);
    g.drawLine(MathUtil.toInt(start[0]), MathUtil.toInt(start[1]), MathUtil.toInt(end[0]), MathUtil.toInt(end[1]));
  }

  /**
   * Check collision against a single point query.
   */
  public final boolean hits(int[] point) {
    if (!collidable) {
      return false;
    }

    return intersects(point[0], point[1], GamePlay.cursorWidth, GamePlay.cursorHeight);
  }

  /**
   * Check collision against a rectangle.
   */
  public final boolean intersects(int x, int y, int width, int height) {
    for (int i = 0; i < nodeCount - 1; i++) {
      if (CollisionUtil.segmentCrossesBox(nodes[i].collectCoords(false), nodes[i + 1].collectCoords(true), x, y, width, height)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Whether the final node is complete.
   */
  public final boolean isComplete() {
    if (nodeCount >= 2 && nodes[nodeCount - 1] != null && nodes[nodeCount - 1].kind != 15) {
      return true;
    }
    return false;
  }

  /**
   * Remove this group from its owner and clear each node's chain.
   */
  public final void unregister() {
    getOwner().removeGroup(this);
    for (int i = 0; i < nodeCount; i++) {
      nodes[i].clearChain();
    }
  }

  public final EntityManager getOwner() {
    return EntityManager.instance;
  }
}
