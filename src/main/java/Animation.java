/*
 * Plays one animation from a SpriteSheet: pageIds[animIndex] lists one page per frame, and each
 * page lists parts through matching rows of tileIds, tileFrames, tileXs, tileYs and tileTransforms.
 * advance() is called once per tick, holding each frame for its delay in frameDelays and then
 * stepping on; at the last frame it wraps when looping, otherwise sets finished, which setFrame
 * clears again. The paint methods draw every part of the current frame.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 帧动画
 * 
 */
public final class Animation
{

	public Animation(SpriteSheet sheet, int index)
	{
		this.looping = true;
		this.finished = false;
		this.sheet = sheet;
		animIndex = index;
		setFrame(0);
		computeFirstFrameWidth();
	}

	/**
	 * 计算第一帧的最大宽度
	 */
	public final void computeFirstFrameWidth()
	{
		int maxLength = 0;
		// Uses frame 0's page only, and parts left of x 0 never reduce the result: parts at x 0
		// width 10 and x 6 width 8 give 14.
		int spriteCount = sheet.tileIds[sheet.pageIds[animIndex][0]].length;

		for(short i = 0; i < spriteCount; i++)
		{
			FrameSet spr = sheet
					.getSprite(sheet.tileIds[sheet.pageIds[animIndex][0]][i]);
			byte partFrame = sheet.tileFrames[sheet.pageIds[animIndex][0]][i];
			int offset = sheet.tileXs[sheet.pageIds[animIndex][0]][i];
			int width = spr.getFrameWidth(partFrame);

			if(offset + width > maxLength)
				maxLength = offset + width;
		}

		firstFrameWidth = maxLength;
	}

	/**
	 * 返回动画的帧数
	 * 
	 * @return
	 */
	public final int frameCount()
	{
		return sheet.pageIds[animIndex].length;
	}

	/**
	 * 是否为最后一帧
	 * 
	 * @return
	 */
	public final boolean isLastFrame()
	{
		if(frame == sheet.pageIds[animIndex].length - 1)
			return true;
		else
			return false;
	}

	/**
	 * 画帧
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param reflection
	 */
	public final void paintFrame(Graphics g, int x, int y, int reflection)
	{

		int spriteCount = sheet.tileIds[sheet.pageIds[animIndex][frame]].length;

		for(short i = 0; i < spriteCount; i++)
		{
			FrameSet spr = sheet
					.getSprite(sheet.tileIds[sheet.pageIds[animIndex][frame]][i]);
			byte partFrame = sheet.tileFrames[sheet.pageIds[animIndex][frame]][i];
			int offX = sheet.tileXs[sheet.pageIds[animIndex][frame]][i];
			int offY = sheet.tileYs[sheet.pageIds[animIndex][frame]][i];
			int transform = reflection
					^ sheet.tileTransforms[sheet.pageIds[animIndex][frame]][i];

			// Mirroring x moves a part at x 4, width 10, to -14 so its right edge sits at -4;
			// other reflection values leave offsets as stored.
			if(reflection == 1)
				offX = -offX - spr.getFrameWidth(partFrame);
			if(reflection == 2)
				offY = -offY - spr.getFrameHeight(partFrame);

			spr.drawFrame(g, partFrame, x + offX, y + offY, transform);
		}

	}

	/**
	 * 绘制动画
	 * 
	 * @param g
	 * @param x
	 * @param y
	 */
	public final void paint(Graphics g, int x, int y)
	{
		paintFrame(g, x, y, 0);
	}

	/**
	 * 居中绘制
	 * 
	 * @param g
	 * @param midX
	 * @param midY
	 */
	public final void paintCentered(Graphics g, int midX, int midY)
	{
		int spriteCount = sheet.tileIds[sheet.pageIds[animIndex][frame]].length;

		for(short i = 0; i < spriteCount; i++)
		{
			FrameSet spr = sheet
					.getSprite(sheet.tileIds[sheet.pageIds[animIndex][frame]][i]);
			byte partFrame = sheet.tileFrames[sheet.pageIds[animIndex][frame]][i];
			// Stored offsets and transforms are ignored; every part is centred on the same point.
			int offX = -spr.getFrameWidth(partFrame) / 2;
			int offY = -spr.getFrameHeight(partFrame) / 2;
			spr.drawFrame(g, partFrame, midX + offX, midY + offY, 0);
		}

	}

	/**
	 * 控制动画帧的切换
	 */
	public final void advance()
	{
		// A frame with delay 2 is shown for three calls: 2 to 1, 1 to 0, then the step.
		if(delay == 0)
		{
			if(isLastFrame())
			{
				// A finished non-looping animation stays on its last frame, and setFrame(0)
				// restarts it.
				if(looping)
					setFrame(0);
				else
					finished = true;
			} else
			{

				setFrame(frame + 1);
			}
		} else
		{
			delay--;
		}
	}

	/**
	 * 设置动画帧的序号
	 * 
	 * @param num
	 */
	public final void setFrame(int num)
	{

		if(num >= 0 && num < frameCount())
		{
			this.finished = false;
			this.frame = (short) num;
			delay = sheet.frameDelays[animIndex][frame];
		} else
		{
			// Out-of-range indices are refused rather than clamped, so frame always stays valid.
			throw new IndexOutOfBoundsException("the index [" + num
					+ "] is not valid for this animation with the total frame ["
					+ frameCount() + "].");
		}
	}

	// sprite to render from
	/**
	 * 要追溯到的精灵表
	 */
	private SpriteSheet sheet;

	/**
	 * 动画序号
	 */
	public int animIndex;

	/**
	 * 当前帧序号
	 */
	public short frame;

	/**
	 * 动画延迟
	 */
	private int delay;

	/**
	 * 是否循环播放
	 */
	public boolean looping = true;

	/**
	 * 是否播放完成
	 */
	public boolean finished = false;

	/**
	 * 第一帧的最大宽度
	 */
	public int firstFrameWidth;
}
