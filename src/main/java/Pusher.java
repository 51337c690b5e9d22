/**
 * A non-physical, toggleable actor. Once another actor stands at its facing edge, it plays its
 * sprite once, and each paintOverlay call at frame 2 sets the horizontal velocity of every live
 * physical entity in a box beside its facing side. Range and speed come from the frameData row for
 * its kind. reset re-arms it.
 */
public final class Pusher extends Actor {
  // Core parameters
  public int pushRange;
  public int pushSpeed;

  public boolean triggered = false;

  public Pusher(int typeId) {
    super(typeId);
    setSprite(97);
    sprite.looping = false;
  }

  public final void onTypeChanged() {
    pushRange = Actor.frameData[kind][7];
    pushSpeed = EntityManager.toPixels(MathUtil.toInt(Actor.frameData[kind][8]));
    System.out.println("initSpecialProperty=" + pushRange + "," + pushSpeed);
  }

  public final boolean isPhysical() {
    return false;
  }

  public final boolean isToggleable() {
    return true;
  }

  public final void onStand(Actor other) {
    if (!triggered) {
      if (facingLeft) {
        if (other.pos[0] + other.getWidth() >= super.pos[0]) {
          triggered = true;
        }
      } else if (other.pos[0] <= super.pos[0] + getWidth()) {
        triggered = true;
      }
    }
  }

  public final void pushNearby() {
    Actor other = null;
    int i = 0;
    for (; i < EntityManager.entityCount; i++) {
      other = EntityManager.entities[i];
      if (other.alive && other.isPhysical() && isInRange(other)) {
        other.velocity[0] = facingLeft ? -pushSpeed : pushSpeed;
      }
    }
  }

  public final void paintOverlay() {
    if (triggered) {
      sprite.advance();
      if (sprite.frame == 2) {
        pushNearby();
      }
    }
  }

  public final void reset() {
    super.reset();
    triggered = false;
  }

  public final boolean isInRange(Actor other) {
    // For example, with x 100, width 16 and range 40, facing right covers x 116 to 156 and facing
    // left covers x 60 to 100.
    int x = facingLeft ? super.pos[0] - pushRange : super.pos[0] + getWidth();
    int y = super.pos[1];
    int width = pushRange;
    int height = getHeight();
    return CollisionUtil.rectsOverlap(x, y, width, height, other.pos[0], other.pos[1], other.getWidth(), other.getHeight());
  }
}
