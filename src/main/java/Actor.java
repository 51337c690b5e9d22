/*
 * Base class for every game object. It holds position, previous position, velocity, per-frame
 * impulse and move delta as two-element arrays in the units of frameData, and it reads each kind's
 * size, offset and box from the static frameData table, so loadFrameData must run before any actor
 * spawns or measures itself. applyGravity saves prevPos and clears, then seeds, the impulse, and
 * resolveCollisions cancels parts of that impulse against EntityManager.entities. move folds
 * impulse into velocity and translates, so both earlier steps only take effect if they run before
 * it. collidesWith and checkCollision choose a CollisionUtil routine from the sum of both shapes,
 * and collideWith then bounce settle position and velocity.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {

	static {
		new Vector<>();
	}

	/**
	 * Shared tuning values, each converted by EntityManager.toPixels. Every physical actor gets
	 * gravity added to impulse[1], except kind 0x03, which gets liftImpulse instead.
	 */
	public static int gravity = EntityManager.toPixels(10);
	public static int liftImpulse = EntityManager.toPixels(-5);
	public static int friction = EntityManager.toPixels(5);
	/**
	 * One row per kind. Columns 0 and 1 are offsets, read negated; 2 and 3 are width and height; 4
	 * and 5 are box size; 6 is speed; subclasses read 7 to 9. The table is null until
	 * loadFrameData runs.
	 */
	public static int[][] frameData;

	/**
	 * Written by saveState and copied back into both pos and prevPos by reset.
	 */
	public int[] savedPos = new int[2];

	public int[] pos = new int[2];
	public int[] prevPos = new int[2];
	public int kind;

	public boolean alive = true;
	public boolean active = true;
	public boolean ignoreBounds;
	public boolean savedFlip = false;
	public boolean facingLeft = false;

	public int speed = MathUtil.fromInt(100);

	public int[] moveDelta = new int[2];
	public int[] velocity = new int[2];
	/**
	 * Rebuilt by applyGravity each frame and trimmed by resolveCollisions or pushed by other
	 * actors, for example MovingPlatform2.nudgeOthers; move then adds it to velocity.
	 */
	public int[] impulse = new int[2];

	public int entityIndex = -1;
	public Animation sprite;
	public int spriteIndex;

	/**
	 * Replaces any earlier table, and rows may differ in length. Every value goes through
	 * MathUtil.fromInt, but columns 0-5 first pass through GamePlay.toShort; for example, in an
	 * 8-entry row, columns 6 and 7 are converted directly.
	 */
	public static final void loadFrameData(short[][] data) {

		// 틀 데이터 초기화
		frameData = new int[data.length][];
		// 틀 데이터를 고정소수점으로 변환 (0~5번 값은 먼저 GamePlay.toShort로 변환)
		for (int i = 0; i < data.length; i++) {
			frameData[i] = new int[data[i].length];
			for (int j = 0; j < data[i].length; j++) {
				short actualData = data[i][j];
				switch (j) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					actualData = GamePlay.toShort(data[i][j]);
					break;
				}
				frameData[i][j] = MathUtil.fromInt(actualData);
			}

		}
	}

	public Actor(int actorKind) {
		this.kind = actorKind;
	}

	/**
	 * Sets the base fields first and calls onTypeChanged last, so subclasses read their kind's
	 * settings after speed and direction are set. Speed comes from column 6 converted back through
	 * MathUtil.toInt.
	 */
	public void spawn(int x, int y, boolean ignoreBounds, int modeType) {
		alive = true;

		pos[0] = MathUtil.fromInt(x);
		pos[1] = MathUtil.fromInt(y);

		this.ignoreBounds = ignoreBounds;

		setDirection(modeType);

		speed = MathUtil.toInt(frameData[kind][6]);

		onTypeChanged();

	}

	/**
	 * 종류별 설정값을 읽어들이는 하위 클래스용 메서드
	 */
	public void onTypeChanged() {

	}

	// 방향 전환이 가능한 액터만 modeType을 따르고, 나머지는 항상 왼쪽을 향함
	public void setDirection(int modeType) {
		
		// For a toggleable actor, only modeType 1 faces left; 0 or 2 face right.
		if(isToggleable()){
			facingLeft = modeType == 1;
		}else {
			facingLeft = true;
		}
		
	}

	/** ▼ width */
	public int getWidth() {
		return frameData[kind][2];
	}

	/** ▼ height */
	public int getHeight() {
		return frameData[kind][3];
	}

	/** ▼ offset X 값 */
	public int getOffsetX() {
		// Offsets are stored as positive amounts and negated here, so a stored 3 places the sprite
		// and box 3 units left of pos.
		return -frameData[kind][0];
	}

	/** ▼ offset Y 값 */
	public int getOffsetY() {
		return -frameData[kind][1];
	}

	/** ▼ bounding box 가로 */
	public int getBoxWidth() {
		return frameData[kind][4];
	}

	/** ▼ bounding box 세로 */
	public int getBoxHeight() {
		return frameData[kind][5];
	}

	/** ▼ 폭의 절반 */
	public final int getHalfWidth() {
		// The shift halves the value, rounding odd values down.
		return getWidth() >> 1;
	}

	/** ▼ center X/Y 값 */
	public final int[] getCenter() {
		int halfWidth = getWidth() >> 1;
		int halfHeight = getHeight() >> 1;

		// 현재 위치에 중앙 좌표값을 더함
		return Vec2Util.of(pos[0] + halfWidth, pos[1] + halfHeight);
	}

	/**
	 * Once applyGravity has stored prevPos, this gives the centre at the start of the frame.
	 */
	public final int[] getPrevCenter() {
		int halfWidth = getWidth() >> 1;
		int halfHeight = getHeight() >> 1;
		return Vec2Util.of(prevPos[0] + halfWidth, prevPos[1] + halfHeight);
	}

	public int getSpeed() {
		return speed;
	}

	public abstract boolean isPhysical();

	public boolean canBePushed() {
		return false;
	}

	public boolean isDeadly() {
		return false;
	}

	public boolean isLinkable() {
		return false;
	}

	/**
	 * resolveCollisions skips these kinds, so they never serve as ground or wall.
	 */
	public final boolean isHazard() {
		switch (kind) {
		case 0x27:
		case 0x26:
			return true;
		default:
			return false;
		}
	}

	public boolean isToggleable() {
		return false;
	}

	public boolean isInteractive() {
		return false;
	}

	/**
	 * 0x0D and 0x0E are 13 and 14, the two kinds MovingPlatform2 handles.
	 */
	public final boolean isRotating() {
		switch (kind) {
		case 0x0D:
		case 0x0E:
			return true;

		default:
			return false;
		}
	}

	/*
	 * 판정 형태 반환: 종류 1은 원형(2), 나머지는 사각형(1)
	 */
	public final int getShape() {
		switch (kind) {
		case 0x01:
			return 2;
		}

		return 1;
	}

	// 이전 위치를 저장하고 이번 프레임의 가속도를 설정
	public final void applyGravity() {
		if (!isPhysical())
			return;

		// Saved before any movement, so hasMoved and collideWith's rollback both refer to the
		// frame's starting position.
		prevPos[0] = pos[0];
		prevPos[1] = pos[1];

		impulse[0] = 0;
		impulse[1] = 0;

		if (!isPhysical())
			return;

		switch (kind) {
		case 0x03:
			impulse[1] += liftImpulse;
			break;

		default:
			impulse[1] += gravity;
		}
	}

	public final void setPos(int[] newPos) {
		pos[0] = newPos[0];
		pos[1] = newPos[1];
	}

	// 충돌 감지 및 반응
	public final void resolveCollisions() {
		if (!isPhysical())
			return;
		// 이번 프레임에 밟고 있는 액터
		Actor ground = null;

		// Only the first matching side is handled per entity, so an actor found above another is
		// not also treated as blocked sideways by it.
		for (int i = 0; i < EntityManager.entityCount; i++) {

			Actor actor = EntityManager.entities[i];

			/** 살아있지 않거나 위험한 개체 제외 */
			if (!actor.alive || actor.isHazard()) {
				continue;
			}

			if (CollisionUtil.isAboveAdjacent(this, actor)) {
				// 밑
				if (impulse[1] > 0 && velocity[1] >= 0) {
					impulse[1] = 0;
				}

				// For kind 0x01, a vertical speed below 1 unit in either direction snaps to zero
				// instead of persisting.
				if (kind == 0x01 && MathUtil.absFixed(velocity[1]) < MathUtil.fromInt(1)) {
					velocity[1] = 0;
				}

				// Kind 0x1E is treated as a Spring: it is armed via onStand only when this actor
				// has velocity, and its boost replaces friction. ground keeps the last supporting
				// entity in list order.
				if (actor.kind == 0x1E) {
					if (isMoving()) {
						actor.onStand(this);
					}
					((Spring) actor).applyBoost(this, true);
				} else {
					applyFriction(actor);
				}

				ground = actor;
				actor.onCollide(this);

			} else if (CollisionUtil.isBelowAdjacent(this, actor)) {
				// 위
				if (impulse[1] < 0) {
					impulse[1] = 0;
				}

				if (actor.kind == 0x1E) {
					if (isMoving()) {
						actor.onStand(this);
					}
					((Spring) actor).applyBoost(this, false);
				}

				// Kind 0x01 at rest under another actor is pushed toPixels(16) away from the
				// other's centre; for example, centre x 40 against 30 adds +16, and equal centres
				// go negative.
				if (kind == 0x01) {
					if (!isMoving()) {
						if (getCenter()[0] > actor.getCenter()[0])
							velocity[0] += EntityManager.toPixels(16);
						else
							velocity[0] += EntityManager.toPixels(-16);
					}
				}

			} else if (CollisionUtil.isLeftAdjacent(this, actor)) {
				// 左からの衝突
				if (impulse[0] > 0) {
					impulse[0] = 0;
				}
			} else if (CollisionUtil.isRightAdjacent(this, actor)) {
				// 오른쪽에서 충돌하면
				if (impulse[0] < 0) {
					impulse[0] = 0;
				}
			}
		}

		// Any subclass answering true to canBePushed is cast to Bullet. It counts as airborne with
		// no ground, on kind 0x18, or with impulse still upward.
		if (canBePushed()) {
			if (ground == null || ground.kind == 0x18 || impulse[1] < 0) {
				((Bullet) this).setAirborne(true);
				return;
			}
			((Bullet) this).setAirborne(false);
		}

	}

	public void onCollide(Actor collider) {
	}

	// 마찰
	public final void applyFriction(Actor collider) {

		// Kinds 0x01 and 0x04 keep their horizontal speed on any ground.
		switch (kind) {
		case 0x01:
		case 0x04:
			return;

		default:
			break;
		}

		// 수평
		if (velocity[0] > 0) {
			velocity[0] -= friction;
			if (velocity[0] < 0) {
				velocity[0] = 0;
			}
		} else if (velocity[0] < 0) {
			// 왼쪽일 경우
			velocity[0] += friction;
			if (velocity[0] > 0) {
				velocity[0] = 0;
			}
		}
	}

	// 실제로 개체 이동
	public boolean move() {

		System.currentTimeMillis();

		if (!isPhysical())
			return false;

		// 가속도를 속도에 반영
		Vec2Util.setXY(velocity, velocity[0] + impulse[0], velocity[1] + impulse[1]);
		// 속도 적용
		Vec2Util.set(moveDelta, velocity);

		// 위치 이동
		translate(moveDelta);

		System.currentTimeMillis();

		// checkBounds only records an event against the box and the 0..limit area. isOffScreen
		// uses the wider range from -limit minus size to 2*limit, and deactivates the actor.
		checkBounds();

		System.currentTimeMillis();

		if (isOffScreen()) {
			// 비활성화 처리
			alive = false;
			active = false;
			return false;
		}
		
		System.currentTimeMillis();

		// Per-axis MathUtil.sameBlock comparison, so a move within one block reports false.
		return hasMoved();
	}

	public final void translate(int[] moveDelta) { // 위치 변경
		Vec2Util.setXY(pos, pos[0] + moveDelta[0], pos[1] + moveDelta[1]);
	}

	// 속도가 있는지 여부
	public final boolean isMoving() {
		if (!isPhysical()) {
			return false;
		}

		return velocity[0] != 0 || velocity[1] != 0;
	}

	// 이전 위치에서 이동했는지 여부
	public final boolean hasMoved() {

		if (!isPhysical())
			return false;

		return !(MathUtil.sameBlock(prevPos[0], pos[0]) && MathUtil.sameBlock(prevPos[1], pos[1]));
	}

	// 두 액터의 판정 형태에 따라 겹침 여부 판정
	public final boolean collidesWith(Actor rhActor) {
		// 자기 자신은 제외
		if (rhActor == this)
			return false;

		boolean result = false;

		// The shape sum identifies the pair: 2 is box and box, 3 is circle and box (the circle is
		// passed first), 4 is circle and circle.
		switch (getShape() + rhActor.getShape()) {
		case 0x02: // 사각형 대 사각형

			result = CollisionUtil.intersects(this, rhActor);
			break;

		case 0x03: // 원형 대 사각형

			if (getShape() == 2) {
				result = CollisionUtil.collidesWithBox(this, rhActor);
			} else {

				result = CollisionUtil.collidesWithBox(rhActor, this);
			}
			break;

		case 0x04: // 원형 대 원형

			result = CollisionUtil.isWithinReach(this, rhActor);
			break;

		default:
			break;
		}

		return result;
	}

	/**
	 * The first overlapping living entity returns true. A kind 0x19 entity is a PetSprite, and its
	 * wagon is tested as well.
	 */
	public boolean collidesAny() {

		Actor tmpActor = null;

		for (int i = 0; i < EntityManager.entityCount; i++) {

			tmpActor = EntityManager.entities[i];

			// 살아있는 개체만
			if (!tmpActor.alive) {
				continue;
			}

			// 펫의 충돌 검색
			if (tmpActor.kind == 0x19) {
				PetSprite p = (PetSprite) tmpActor;
				if (this.collidesWith(p) || this.collidesWith(p.wagon)) {
					return true;
				}

			} else {
				if (this.collidesWith(tmpActor)) {
					return true;
				}
			}
		}

		return false;

	}

	/**
	 * Same shape dispatch as collidesWith, but newPos and refRectXY go to CollisionUtil's resolve
	 * routines. It answers false for a non-physical caller or itself.
	 */
	public final boolean checkCollision(Actor rhActor, int[] newPos, int[] refRectXY) {
		boolean result = false;

		if (!isPhysical() || rhActor == this) {
			return false;
		}

		switch (getShape() + rhActor.getShape()) {
		case 0x02: // 사각형 대 사각형
			result = CollisionUtil.resolveSlide(this, rhActor, newPos, refRectXY);

			break;

		case 0x03: // 원형 대 사각형
			if (getShape() == 2) {
				result = CollisionUtil.resolveBlock(this, rhActor, newPos, refRectXY);

			} else {
				result = CollisionUtil.resolveReverseBlock(this, rhActor, newPos, refRectXY);

			}
			break;

		case 0x04: // 원형 대 원형
			result = CollisionUtil.resolveBounce(this, rhActor, newPos, refRectXY);

			break;

		default:
			break;
		}

		return result;
	}

	// bounce
	public final void collideWith(Actor rhActor, int[] newPos, int[] refRectXY) {

		if (!isPhysical()) {
			return;
		}

		// Takes newPos, then falls back to prevPos from applyGravity if that overlaps any living
		// entity. Condition 0x02 is skipped when either actor is kind 0x2a.
		setPos(newPos);

		// 다른 액터와 겹치면 이동 전 좌표로 되돌림
		if (collidesAny()) {
			setPos(prevPos);
		}

		if (kind != 0x2a && rhActor.kind != 0x2a) {
			getGame().recordCondition(0x02, this, rhActor, null);
		}

		bounce(rhActor, refRectXY);
	}

	/**
	 * Against a non-physical actor, refRectXY {3,0} zeros x velocity, and {0,3} zeros y. Against a
	 * physical box, velocities swap, and if it canBePushed that axis is zeroed on both. A physical
	 * circle must be a SlidingBlock: velocities swap, the other axis reverses on both if it moves,
	 * then it settles.
	 */
	public void bounce(Actor rhActor, int[] refRectXY) {

		if (!isPhysical()) {
			return;
		}

		if (!rhActor.isPhysical()) {
			// 고정된 상대와 부딪히면 해당 축의 속도만 멈춤
			if (refRectXY[1] == 0) { // 水平方向の判定
				velocity[0] = 0;
				return;
			}
			if (refRectXY[0] == 0) { // 垂直方向の判定
				velocity[1] = 0;
				return;
			}
		} else if (rhActor.getShape() == 1) {
			swapVelocity(rhActor);

			if (rhActor.canBePushed()) {
				if (refRectXY[1] == 0) { // 水平方向の判定
					velocity[0] = 0;
					rhActor.velocity[0] = 0;
					return;
				}
				if (refRectXY[0] == 0) { // 垂直方向の判定
					velocity[1] = 0;
					rhActor.velocity[1] = 0;
					return;
				}
			}
		} else {
			swapVelocity(rhActor);

			if (refRectXY[1] == 0 && rhActor.isMoving()) {
				velocity[1] = -velocity[1];
				rhActor.velocity[1] = -rhActor.velocity[1];
			} else if (refRectXY[0] == 0 && rhActor.isMoving()) {
				velocity[0] = -velocity[0];
				rhActor.velocity[0] = -rhActor.velocity[0];
			}
			((SlidingBlock) rhActor).settle();
		}
	}

	public final void swapVelocity(Actor rhActor) {
		Vec2Util.swap(velocity, rhActor.velocity);
	}

	public void onStand(Actor rhActor) {
	}

	public final void kill(Actor rhActor) {
		// Condition 0x03 is recorded on every call, but only a living physical actor is
		// deactivated.
		getGame().recordCondition(0x03, this, rhActor, null);

		if (isPhysical() && alive) {
			alive = false;
			active = false;
		}
	}

	public void paint(Graphics g) {

		// paintOverlay, where subclasses advance animation, runs only in a valid game state. In
		// EntityManager.active mode, living actors are drawn as a black outline at pos without
		// offset.
		if (!active) {
			return;
		}

		if (getGame().isValidState()) {
			paintOverlay();
		}

		int reflection = (facingLeft) ? 0 : 1;

		if (EntityManager.active) {
			// 판정 영역만 표시
			if (!alive){
				return;
			}
				
			GamePlay.setFullClip(g);
			g.setColor(0x0);

			switch (getShape()) {
			case 2:
				g.drawArc(MathUtil.toInt(pos[0]), MathUtil.toInt(pos[1]), MathUtil.toInt(getWidth()),
						MathUtil.toInt(getHeight()), 0, 360);
				return;
			default:
				g.drawRect(MathUtil.toInt(pos[0]), MathUtil.toInt(pos[1]), MathUtil.toInt(getWidth()),
						MathUtil.toInt(getHeight()));
				break;
			}
			
			return;
		}

		// Facing right passes reflection 1 and shifts x by sprite.firstFrameWidth.
		int flipX = (reflection == 0) ? 0 : sprite.firstFrameWidth;

		sprite.paintFrame(g,
				MathUtil.toInt(pos[0] + getOffsetX()) + flipX,
				MathUtil.toInt(pos[1] + getOffsetY()), reflection);
	}

	public final boolean isOffScreen() {
		// With limitX 100, the actor is off screen when its right edge is below -100 or pos[0]
		// exceeds 200.
		if ((pos[0] + getWidth() < 0 - EntityManager.limitX) || (pos[1] + getHeight() < 0 - EntityManager.limitY)
				|| (pos[0] > (EntityManager.limitX + EntityManager.limitX))
				|| (pos[1] > (EntityManager.limitY + EntityManager.limitY))) {
			return true;
		}

		return false;
	}
	
	
	public final void setSprite(int spriteIndex) {
		this.spriteIndex = spriteIndex;
		loadSprite(this.spriteIndex);
	}
	
	public final void loadSprite(int spriteIndex) {

		// Keeps the existing Animation and its frame state when the index is unchanged.
		if(sprite == null || sprite.animIndex != spriteIndex) {
			sprite = new Animation(GamePlay.spriteSheet, spriteIndex);
		}
	}

	public void paintOverlay() {

	}

	public final EntityManager getGame() {
		return EntityManager.instance;
	}

	// 저장된 상태로 되돌림
	public void reset() {
		// The Animation is reloaded and rewound, and pos, prevPos, velocity, moveDelta and facing
		// return to the saveState snapshot.
		alive = true;
		active = true;

		loadSprite(spriteIndex);
		sprite.setFrame(0);

		Vec2Util.set(pos, savedPos);
		Vec2Util.set(prevPos, savedPos);
		Vec2Util.setXY(velocity, 0, 0);
		Vec2Util.setXY(moveDelta, 0, 0);

		facingLeft = savedFlip;
	}

	public void saveState() {
		Vec2Util.set(savedPos, pos);
		savedFlip = facingLeft;
	}

	public final boolean hitsBox(int[] refPos) {
		// refPos is the top-left of a GamePlay.cursorWidth by cursorHeight rectangle, tested
		// against the box at pos plus offset.
		return CollisionUtil.rectsOverlap(refPos[0], refPos[1], GamePlay.cursorWidth, GamePlay.cursorHeight,
				
				pos[0] + getOffsetX(), pos[1] + getOffsetY(), 
				
				getBoxWidth(), getBoxHeight());
	}

	/** 방향 전환이 가능하면 좌우를 반전 */
	public void toggle() {
		if (isToggleable()) {
			facingLeft = !facingLeft;
		}

	}

	public void onInteract() {
	}

	public void removeSelf() {
		getGame().removeEntity(this);
	}

	public void onUpdate() {

	}

	// 판정 영역이 화면 밖으로 나가면 이벤트 기록
	public final void checkBounds() {

		// Condition 4 is recorded on every frame the box stays outside, unless ignoreBounds is
		// set.
		if (!ignoreBounds && (pos[0] + getOffsetX() + getBoxWidth() < 0 || pos[1] + getOffsetY() + getBoxHeight() < 0 || pos[0] + getOffsetX() > EntityManager.limitX|| pos[1] + getOffsetY() > EntityManager.limitY)) {

			getGame().recordCondition(4, this, null, null);
		}

	}

}
