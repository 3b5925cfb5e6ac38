/*
 * Image view that draws its drawable center-cropped and scaled to the area inside its padding.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * 把图片按内边距内的区域居中裁剪后绘制，裁剪结果在首次绘制后缓存。
 */
public class CroppedImageView extends ImageView {
  /**
   * Built on the first onDraw and reused afterwards, so later drawable or size changes are not
   * re-cropped.
   */
  private Bitmap croppedBitmap;

  @Override
  public void onDraw(Canvas canvas) {

    if (croppedBitmap == null) {
      int width = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
      int height = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
      Bitmap originBitmap = ImageDecoder.toBitmap(getDrawable());

      // Nothing is drawn while the drawable yields no bitmap; the crop is tried again on the next
      // draw.
      if (originBitmap == null) {
        return;
      }
      croppedBitmap = ImageDecoder.scaleTo(ImageDecoder.centerCrop(originBitmap, width, height), width, height);
    }

    canvas.drawBitmap(croppedBitmap, getPaddingLeft(), getPaddingTop(), null);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Takes the spec sizes as they are, regardless of the mode or the image size.
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  protected CroppedImageView() {
    super(null);
  }
}
