/*
 * A non-physical actor for kinds 13 and 14. Once onStand sets triggered, it adds dirVec to the
 * impulse of physical actors overlapping a range rectangle beside it. Kind 13 is toggleable, with
 * its range and push both on its facing side. Kind 14 is interactive, and onInteract cycles its
 * mode: modes 0, 1 and 2 place the range left, below or right and push right, up or left.
 * updateRange derives range and dirVec from pos, so it follows spawn and saveState; the tuning
 * values are static and shared.
 */
import javax.microedition.lcdui.Graphics;

public final class MovingPlatform2 extends Actor {

	public boolean triggered = false;
	public int mode = 1;

	/**
	 * Static, so each spawn's onTypeChanged overwrites them for every platform of that kind.
	 */
	public static int sweepDist = MathUtil.fromInt(100);
	public static int stepReach = MathUtil.fromInt(100);
	public int rangeX;
	public int rangeY;
	public int rangeW;
	public int rangeH;
	
	public static int sweepPush = EntityManager.toPixels(30);
	public static int sweepSpeedCap = EntityManager.toPixels(40);
	public static int stepSpeed = EntityManager.toPixels(30);
	public static int stepSpeedCap = EntityManager.toPixels(60);

	public int[] dirVec = Vec2Util.create();

	public MovingPlatform2(int kind) {
		super(kind);

		if (kind == 13) {

			setSprite(109);
			return;

		}
		if (kind == 14) {

			setSprite(100);
		}
	}

	@Override
	public final void onTypeChanged() {
		// Kind 13 reads its speeds from GamePlay.itemTable columns 7 and 8, while kind 14 reads
		// frameData columns 7 and 8 converted back with MathUtil.toInt. Both take column 9
		// unchanged as the range length.
		if (kind == 13) {
 
			sweepPush = EntityManager.toPixels(GamePlay.itemTable[kind][7]); 
			sweepSpeedCap = EntityManager.toPixels(GamePlay.itemTable[kind][8]); 
			sweepDist = frameData[kind][9];
			return;

		}
		stepSpeed = EntityManager.toPixels(MathUtil.toInt(frameData[kind][7]));
		stepSpeedCap = EntityManager.toPixels(MathUtil.toInt(frameData[kind][8]));
		stepReach = frameData[kind][9];
	}

	@Override
	public final boolean isPhysical() {
		return false;
	}

	@Override
	public final boolean isToggleable() {
		if (kind == 13) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean isInteractive() {
		if (kind == 14) {
			return true;
		}
		return false;
	}

	// 종류 14가 가로로 놓이면 폭/높이와 판정 크기가 서로 바뀜
	@Override
	public final int getWidth() {
		// In modes 0 and 2 the columns are swapped, so width 8 and height 32 become width 32 and
		// height 8; the box getters below do the same.
		if (kind == 14) {
			if (mode != 1) {
				return frameData[kind][3];
			}
		}
		return super.getWidth();
	}

	@Override
	public final int getHeight() {
		if (kind == 14) {
			if (mode != 1) {
				return frameData[kind][2];
			}
		}
		return super.getHeight();
	}

	@Override
	public final int getBoxWidth() {
		if (kind == 14) {
			if (mode != 1) {
				return frameData[kind][5];
			}
		}
		return super.getBoxWidth();
	}

	@Override
	public final int getBoxHeight() {
		if (kind == 14) {
			if (mode != 1) {
				return frameData[kind][4];
			}
		}
		return super.getBoxHeight();
	}

	@Override
	public final void setDirection(int modeType) {
		if (kind == 13) {
			super.setDirection(modeType);
			return;
		}

		// Called from spawn before updateRange, so mode and facing are already set when the range
		// is built.
		mode = modeType;
		facingLeft = !(mode == 2);

		// 스프라이트 설정
		setSprite((((mode == 1) ? 100
				: 113)));
	}

	@Override
	public final void spawn(int point_x, int point_y, boolean ig, int modeType) {
		super.spawn(point_x, point_y, ig, modeType);

		// Runs after super.spawn because it needs the new pos, facing, and onTypeChanged's
		// distances.
		updateRange();

	}

	// 작동 범위와 밀어내는 방향 계산
	public final void updateRange() {

		if (kind == 13) {

			// Facing right at x 50 with width 20 and sweepDist 100 gives rangeX 70 and rangeW 100.
			rangeW = sweepDist;
			rangeH = getHeight();

			if (facingLeft) {
				rangeX = pos[0] - rangeW;
				rangeY = pos[1];

				Vec2Util.setXY(dirVec, -sweepPush, 0);
				return;
			}
			rangeX = pos[0] + getWidth();
			rangeY = pos[1];

			Vec2Util.setXY(dirVec,  sweepPush, 0);

			return;
		}

		rangeW = getWidth();
		rangeH = getHeight();

		// A mode outside 0..2 keeps the previous rangeX, rangeY and dirVec.
		switch (mode) {
		case 0: // 왼쪽 범위, 오른쪽으로 밂
			rangeW = stepReach;
			rangeH = getHeight();

			rangeX = pos[0] - rangeW;
			rangeY = pos[1];
			
			Vec2Util.setXY(dirVec, stepSpeed, 0);
			
			break;

		case 1: // 아래쪽 범위, 위로 밂
			rangeW = getWidth();
			rangeH = stepReach;

			rangeX = pos[0];
			rangeY = pos[1] + getHeight();
			
			Vec2Util.setXY(dirVec, 0 , -stepSpeed);
			
			break;
		case 2: // 오른쪽 범위, 왼쪽으로 밂
			rangeW = stepReach;
			rangeH = getHeight();

			rangeX = pos[0] + getWidth();
			rangeY = pos[1];
			
			Vec2Util.setXY(dirVec, -stepSpeed, 0);
			
			break;

		}

	}

	public final void nudgeOthers(Actor rhActor) {

		if (this == rhActor || !rhActor.isPhysical()) {
			return;
		}

		if (triggered) {

			// 작동 범위와 겹치지 않으면 무시
			if (!(rhActor.pos[0] < (rangeX + rangeW) && rhActor.pos[0] + rhActor.getWidth() > rangeX
					&& rhActor.pos[1] < (rangeY + rangeH) &&rhActor.pos[1] + rhActor.getHeight() > rangeY)) {
				return;
			}

			if (kind == 13) {

				// 속도 한계에 닿지 않았을 때만 밀어냄
				if (facingLeft && (rhActor.moveDelta[0] > -sweepSpeedCap) || !facingLeft && (rhActor.moveDelta[0] < sweepSpeedCap)) {
					
					Vec2Util.set(rhActor.impulse, Vec2Util.add(rhActor.impulse ,dirVec));
				
				}
				
				return;
			}

			// Each mode caps only its own push axis: upward for mode 1, rightward for mode 0,
			// leftward for mode 2.
			if (mode == 1 && rhActor.moveDelta[1] > -stepSpeedCap || mode == 0 && rhActor.moveDelta[0] < stepSpeedCap
					|| mode == 2 && rhActor.moveDelta[0] > -stepSpeedCap) {
				Vec2Util.set(rhActor.impulse, Vec2Util.add(rhActor.impulse ,dirVec));
			}

		}

	}

	// 다른 액터가 닿으면 작동 시작
	@Override
	public final void onStand(Actor rhActor) {

		triggered = true;

	}
	
	@Override
	public final void reset() {
		super.reset();

		// A reset platform waits for onStand again.
		triggered = false;
	}

	@Override
	public final void saveState() {
		super.saveState();

		// The range is rebuilt here because onInteract moves pos without recomputing it.
		updateRange();
	}

	@Override
	public final void paintOverlay() {

		if (triggered) {
			sprite.advance();
		}
	}

	@Override
	public final void paint(Graphics g) {
		super.paint(g);

		if (GamePlay.showLevelLabel) {
			LevelState.resetClip(g);
			g.setColor(0x0);
			// The range is drawn dotted only when GamePlay.showLevelLabel is set, and the stroke
			// is restored to solid afterwards.
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawRect(MathUtil.toInt(rangeX), MathUtil.toInt(rangeY), MathUtil.toInt(rangeW), MathUtil.toInt(rangeH));
			g.setStrokeStyle(Graphics.SOLID);

		}

	}

	// 종류 14는 중심을 유지한 채 방향을 다음 모드로 회전
	@Override
	public final void onInteract() {

		if (kind == 14) {
			int[] center = getCenter();
			
			// The mode cycles 1 to 2 to 0. With centre (100,100) and new size 32 by 8, pos becomes
			// (84,96).
			mode++;
			mode %= 3;

			facingLeft = !(mode == 2);
			
			Vec2Util.setXY(pos, center[0] - (getWidth() >> 1), center[1] - (getHeight() >> 1));

			// 스프라이트 설정
			setSprite((((mode == 1) ? 100
					: 113)));

		}
	}


}
