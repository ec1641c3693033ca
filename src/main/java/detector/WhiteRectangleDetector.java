package detector;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.detector.MathUtils;

/**
 * <p>Detects a white rectangle around the center of the image.</p>
 */
public final class WhiteRectangleDetector {

   public final BitMatrix image;
   public final int height;
   public final int left;
   public final int right;
   public final int bottom;
   public final int top;
   public final int width;

   public WhiteRectangleDetector(BitMatrix image) throws NotFoundException {
      // The default search box is 10 pixels wide and centred on the image. For a 100 by 80 image
      // that gives left 45, right 55, top 35 and bottom 45.
      this(image, 10, image.getWidth() >> 1, image.getHeight() >> 1);
   }

   /**
    * @param image barcode image to find a rectangle in
    * @param initSize initial size of search area around center
    * @param x x position of search center
    * @param y y position of search center
    * @throws NotFoundException if image is too small to accommodate {@code initSize}
    */
   public WhiteRectangleDetector(BitMatrix image, int initSize, int x, int y) throws NotFoundException {
      this.image = image;
      this.height = image.getHeight();
      this.width = image.getWidth();
      // Integer division makes an odd initSize lose one pixel, so initSize 11 still gives a box
      // with right minus left equal to 10.
      int halfsize = initSize / 2;
      this.left = x - halfsize;
      this.right = x + halfsize;
      this.top = y - halfsize;
      this.bottom = y + halfsize;
      // The starting box must lie fully inside the image. bottom and right are inclusive pixel
      // coordinates, which is why the test uses >=.
      if (this.top < 0 || this.left < 0 || this.bottom >= this.height || this.right >= this.width) {
         throw NotFoundException.getNotFoundInstance();
      }
   }

   /**
    * Detects a rectangular region of black and white -- mostly black -- with a region of mostly
    * white, in an image
    *
    * @return {@link ResultPoint}[] describing the corners of the rectangular region
    * @throws NotFoundException if no rectangle can be found
    */
   public ResultPoint[] detect() throws NotFoundException {

      int left = this.left;
      int right = this.right;
      int top = this.top;
      int bottom = this.bottom;

      boolean sizeExceeded = false;
      boolean aBlackPointFoundOnBorder = true;

      boolean atLeastOneBlackPointFoundOnRight = false;
      boolean atLeastOneBlackPointFoundOnBottom = false;
      boolean atLeastOneBlackPointFoundOnLeft = false;
      boolean atLeastOneBlackPointFoundOnTop = false;

      // Each pass pushes the four sides outward in a fixed order: right, bottom, left, top.
      // Another pass runs whenever any side met black, so the box keeps growing until all four
      // borders are white in the same pass.
      while (aBlackPointFoundOnBorder) {

         aBlackPointFoundOnBorder = false;

         // .....
         // .   |
         // .....
         boolean rightBorderNotWhite = true;
         // A side first moves through white until it touches black. It then keeps moving while its
         // border line holds black, and stops at the first all-white line after black.
         while ((rightBorderNotWhite || !atLeastOneBlackPointFoundOnRight) && right < this.width) {
            rightBorderNotWhite = containsBlackPoint(top, bottom, right, false);
            if (rightBorderNotWhite) {
               right++;
               atLeastOneBlackPointFoundOnRight = true;
               aBlackPointFoundOnBorder = true;
            } else if (!atLeastOneBlackPointFoundOnRight) {
               right++;
            }
         }

         // Reaching the image edge means the box cannot be closed by white, so detection fails
         // instead of clamping the side.
         if (right >= this.width) {
            sizeExceeded = true;
            break;
         }

         // .....
         // .   .
         // .___.
         boolean bottomBorderNotWhite = true;
         while ((bottomBorderNotWhite || !atLeastOneBlackPointFoundOnBottom) && bottom < this.height) {
            bottomBorderNotWhite = containsBlackPoint(left, right, bottom, true);
            if (bottomBorderNotWhite) {
               bottom++;
               atLeastOneBlackPointFoundOnBottom = true;
               aBlackPointFoundOnBorder = true;
            } else if (!atLeastOneBlackPointFoundOnBottom) {
               bottom++;
            }
         }

         if (bottom >= this.height) {
            sizeExceeded = true;
            break;
         }

         // .....
         // |   .
         // .....
         boolean leftBorderNotWhite = true;
         while ((leftBorderNotWhite || !atLeastOneBlackPointFoundOnLeft) && left >= 0) {
            leftBorderNotWhite = containsBlackPoint(top, bottom, left, false);
            if (leftBorderNotWhite) {
               left--;
               atLeastOneBlackPointFoundOnLeft = true;
               aBlackPointFoundOnBorder = true;
            } else if (!atLeastOneBlackPointFoundOnLeft) {
               left--;
            }
         }

         if (left < 0) {
            sizeExceeded = true;
            break;
         }

         // .___.
         // .   .
         // .....
         boolean topBorderNotWhite = true;
         while ((topBorderNotWhite || !atLeastOneBlackPointFoundOnTop) && top >= 0) {
            topBorderNotWhite = containsBlackPoint(left, right, top, true);
            if (topBorderNotWhite) {
               top--;
               atLeastOneBlackPointFoundOnTop = true;
               aBlackPointFoundOnBorder = true;
            } else if (!atLeastOneBlackPointFoundOnTop) {
               top--;
            }
         }

         if (top < 0) {
            sizeExceeded = true;
            break;
         }
      }

      if (sizeExceeded) {
         throw NotFoundException.getNotFoundInstance();
      }

      // The box width bounds the corner scans at all four corners, including the top and bottom
      // ones.
      int maxSize = right - left;

      ResultPoint firstPoint = null;
      // Scans ever longer diagonals across the bottom-left corner, one pixel longer each time. The
      // first black pixel found is the one closest to that corner along a diagonal. The three
      // scans below do the same for the top-left, top-right and bottom-right corners.
      for (int i = 1; firstPoint == null && i < maxSize; i++) {
         firstPoint = getBlackPointOnSegment(left, bottom - i, left + i, bottom);
      }

      if (firstPoint == null) {
         throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint lastPoint = null;
      for (int i = 1; lastPoint == null && i < maxSize; i++) {
         lastPoint = getBlackPointOnSegment(left, top + i, left + i, top);
      }

      if (lastPoint == null) {
         throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint secondPoint = null;
      for (int i = 1; secondPoint == null && i < maxSize; i++) {
         secondPoint = getBlackPointOnSegment(right, top + i, right - i, top);
      }

      if (secondPoint == null) {
         throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint thirdPoint = null;
      for (int i = 1; thirdPoint == null && i < maxSize; i++) {
         thirdPoint = getBlackPointOnSegment(right, bottom - i, right - i, bottom);
      }

      if (thirdPoint == null) {
         throw NotFoundException.getNotFoundInstance();
      }

      // The argument order is bottom-right, bottom-left, top-right, top-left, matching the
      // centerEdges parameters y, z, x, t.
      return centerEdges(thirdPoint, firstPoint, secondPoint, lastPoint);
   }

   /**
    * @param a first coordinate of the range to search
    * @param b last coordinate of the range to search
    * @param fixed row (if horizontal) or column to search in
    * @return true if a black pixel lies in the range
    */
   public boolean containsBlackPoint(int a, int b, int fixed, boolean horizontal) {

      // Both a and b are inclusive. In detect, both ends and fixed are always inside the image
      // when this is called.
      if (horizontal) {
         for (int x = a; x <= b; x++) {
            if (this.image.get(x, fixed)) {
               return true;
            }
         }
      } else {
         for (int y = a; y <= b; y++) {
            if (this.image.get(fixed, y)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Looks for the first black pixel on the segment from the beginning to the ending point.
    *
    * @return a {@link ResultPoint} at the black pixel that was found, or {@code null} if there is none.
    */
   public ResultPoint getBlackPointOnSegment(float aX, float aY, float bX, float bY) {

      int dist = MathUtils.round(MathUtils.distance(aX, aY, bX, bY));

      // Each step is a fraction of the whole segment, so dist samples walk from a toward b. The
      // point b itself is never sampled. If dist is zero the steps become NaN or infinite, but the
      // loop does not run and null is returned.
      float xStep = (bX - aX) / (float) dist;
      float yStep = (bY - aY) / (float) dist;

      // Going from aX,aY towards bX,bY by 1 pixel every step
      for (int i = 0; i < dist; i++) {
         int x = MathUtils.round(aX + i * xStep);
         int y = MathUtils.round(aY + i * yStep);
         if (this.image.get(x, y)) {
            return new ResultPoint(x, y);
         }
      }

      return null;
   }

   /**
    * Center the rectangle line widths on the corners.
    */
   private ResultPoint[] centerEdges(ResultPoint y, ResultPoint z, ResultPoint x, ResultPoint t) {

      // y is the bottom-right point, z bottom-left, x top-right and t top-left, as detect passes
      // them.
      float yi = y.getX();
      float yj = y.getY();
      float zi = z.getX();
      float zj = z.getY();
      float xi = x.getX();
      float xj = x.getY();
      float ti = t.getX();
      float tj = t.getY();

      // The one-pixel offsets depend on whether the bottom-right point lies in the left half of
      // the image. In the other case every corner moves one pixel into the box. Either way the
      // result is ordered top-left, bottom-left, top-right, bottom-right.
      if (yi < this.width / 2f) {
         return new ResultPoint[] {
               new ResultPoint(ti - 1, tj + 1),
               new ResultPoint(zi + 1, zj + 1),
               new ResultPoint(xi - 1, xj - 1),
               new ResultPoint(yi + 1, yj - 1)
         };
      }
      return new ResultPoint[] {
            new ResultPoint(ti + 1, tj + 1),
            new ResultPoint(zi + 1, zj - 1),
            new ResultPoint(xi - 1, xj + 1),
            new ResultPoint(yi - 1, yj - 1)
      };
   }
}
