/*
 * Holds one Image plus optional frame rectangles, and draws a single frame with a transform code.
 * When frameCount is 1, the whole image is the frame and frameRects is not read; otherwise each
 * row holds x, y, width and height within the image. The size getters return -1 for an index
 * outside 0..frameCount-1, while drawFrame throws IndexOutOfBoundsException.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final  class FrameSet {
	public Image image;	
	public short frameCount;
	public int[][] frameRects;

	public final int getFrameWidth(int frameIndex) {
		if (frameIndex >= 0&& frameIndex < frameCount) {
			if (frameCount == 1) {
				return image.getWidth();
			}
			return frameRects[frameIndex][2];
		}
		return -1;

	}

	public final int getFrameHeight(int frameIndex) {
		if (frameIndex >= 0 && frameIndex < frameCount) {
			if (frameCount == 1) {
				return image.getHeight();
			}
			return frameRects[frameIndex][3];

		}
		return -1;

	}

	private static void drawClipped(Graphics g, Image img, int x, int y,
			int cw, int ch, int transform, int destX, int destY) {
		// The clip stays set to this destination rectangle after the call returns.
		g.setClip(destX, destY, cw, ch);

		g.drawRegion(img, x, y, cw, ch, transform, destX, destY, Graphics.TOP | Graphics.LEFT); 
	}
	
	public final void drawFrame(Graphics graphics, int frameIndex, int sX, int sY, int transform) {
		if (frameIndex >= 0&& frameIndex < frameCount) {
			// Transform codes 1, 2 and 3 map to TRANS_MIRROR, TRANS_MIRROR_ROT180 and
			// TRANS_ROT180; any other code draws nothing and leaves the clip unchanged.
			switch (transform) {
			case 0:
				if (frameCount == 1) {
					graphics.setClip(sX, sY, image.getWidth(), image.getHeight());
					graphics.drawImage(image, sX, sY, 0);
				} else {

					graphics.setClip(sX, sY, frameRects[frameIndex][2], frameRects[frameIndex][3]);
					// Clips to the frame and shifts the whole image back by the frame origin; for
					// example, a frame at (32,0) drawn at (10,10) places the image at (-22,10).
					graphics.drawImage(image, sX - frameRects[frameIndex][0], sY - frameRects[frameIndex][1], 0);				}

				break;

			case 3:
				if (frameCount == 1) {
					drawClipped(graphics, image, 0, 0, image.getWidth(),
							image.getHeight(), Sprite.TRANS_ROT180, sX, sY);
				} else {
					drawClipped(graphics, image, 
							frameRects[frameIndex][0],
							frameRects[frameIndex][1],
							frameRects[frameIndex][2],
							frameRects[frameIndex][3],
							Sprite.TRANS_ROT180, sX, sY);
				}
				break;
				

			case 2:
				if (frameCount == 1) {
					drawClipped(graphics, image, 0, 0, image.getWidth(),
							image.getHeight(), Sprite.TRANS_MIRROR_ROT180, sX,
							sY);
				} else {

					drawClipped(
							graphics,
							image,
							frameRects[frameIndex][0],
							frameRects[frameIndex][1],
							frameRects[frameIndex][2],
							frameRects[frameIndex][3],
							Sprite.TRANS_MIRROR_ROT180, sX, sY);
				}

				break;
			case 1:/// 横反転
				if (frameCount == 1) {
					drawClipped(graphics, image, 0, 0, image.getWidth(),
							image.getHeight(), Sprite.TRANS_MIRROR, sX, sY);
				} else {

					drawClipped(
							graphics,
							image,
							frameRects[frameIndex][0],
							frameRects[frameIndex][1],
							frameRects[frameIndex][2],
							frameRects[frameIndex][3],
							Sprite.TRANS_MIRROR, sX, sY);
				}

				break;
			}

		} else {
			throw new IndexOutOfBoundsException(
					"the index [" + frameIndex
							+ "] is not valid for this eximage with the total frame ["
							+ frameCount + "].");
		}
		return;
	}

}
