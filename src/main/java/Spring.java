/**
 * A non-physical, toggleable actor that adds horizontal speed to physical actors touching it once
 * onStand has set hasLanded. Actor.resolveCollisions calls applyBoost with isBelow true for an
 * actor on top, pushed toward its facingLeft side, and false for an actor beneath, pushed the
 * opposite way. Each call adds boostSpeed, then clamps to boostLimit; with limit 40 and speed 10,
 * velocity 35 becomes 40. The static values come from GamePlay.itemTable columns 7 and 8, with 10
 * subtracted from the limit.
 */
public final class Spring extends Actor{

	public boolean hasLanded = false;
	
	public static int boostSpeed = EntityManager.toPixels(10);
	public static int boostLimit = EntityManager.toPixels(40);
	
	public Spring(int kind) {
		super(kind);

		setSprite(23);
	}

	@Override
	public final void onTypeChanged() {
		boostSpeed = EntityManager.toPixels(GamePlay.itemTable[kind][7]);
		boostLimit = EntityManager.toPixels(GamePlay.itemTable[kind][8]-10);
	}
	
	@Override
	public final boolean isPhysical() {
		return false;
	}
	
	@Override
	public final boolean isToggleable() {
		return true;
	}
	
	@Override
	public final void onStand(Actor a) {
		hasLanded = true;
	}

	public final void applyBoost(Actor rhActor, boolean isBelow) {

		if (!rhActor.isPhysical()){
			return;
		}
		if (!hasLanded){
			return;
		}

		boolean pushLeft = (isBelow) ? facingLeft : !facingLeft;

		int limit = (pushLeft) ? -boostLimit : boostLimit;

		if ( (pushLeft && rhActor.velocity[0] > limit) || (!pushLeft && rhActor.velocity[0] < limit)) {
			int speed = (pushLeft) ? -boostSpeed : boostSpeed;

			// 목표 속도에 도달하기 위해 변화시킴
			rhActor.velocity[0] += speed;
		}

		// 오버되면 캡
		if ( (pushLeft && rhActor.velocity[0] < limit) || (!pushLeft && rhActor.velocity[0] > limit)) {
			rhActor.velocity[0] = (pushLeft) ? -boostLimit : boostLimit;
		}

	}

	@Override
	public final void reset() {
		super.reset();
		hasLanded = false;
	}

	@Override
	public final void paintOverlay() {
		if (hasLanded) {
			sprite.advance();
		}
	}
}
