/**
 * Static collision and geometry helpers on fixed-point vectors. The resolvers
 * fill caller-provided output arrays.
 */
public final class CollisionUtil {

    /** One pixel in fixed point. */
    public static final int unitValue = MathUtil.fromInt(1);

    /**
     * Exact equality, not a range: a's pos[1] plus its height must land on b's pos[1], so a
     * one-unit gap or overlap returns false. The same actor is never adjacent to itself.
     */
    public static final boolean isAboveAdjacent(Actor a, Actor b) {
        if (a == b) return false;
        if (a.pos[1] + a.getHeight() != b.pos[1]) return false;
        return overlapsX(a, b);
    }

    public static final boolean isBelowAdjacent(Actor a, Actor b) {
        if (a == b) return false;
        if (a.pos[1] != b.pos[1] + b.getHeight()) return false;
        return overlapsX(a, b);
    }

    public static final boolean isLeftAdjacent(Actor a, Actor b) {
        if (a == b) return false;
        if (a.pos[0] + a.getWidth() != b.pos[0]) return false;
        return overlapsY(a, b);
    }

    /**
     * Mirror of isLeftAdjacent: a's pos[0] must equal b's pos[0] plus b's width exactly, and the
     * vertical spans must overlap.
     */
    public static final boolean isRightAdjacent(Actor a, Actor b) {
        if (a == b) return false;
        if (a.pos[0] != b.pos[0] + b.getWidth()) return false;
        return overlapsY(a, b);
    }

    /** Horizontal overlap, point-vs-box tolerant. */
    public static final boolean overlapsX(Actor a, Actor b) {
        // Shape 2 is tested by its center x alone. Two such actors overlap only when the centers
        // are equal, and a center against a box counts inclusively at both edges. Two boxes use
        // strict bounds, so boxes at 0 and 10 with width 10 just touch and return false.
        if (a.getShape() == 2) {
            if (b.getShape() == 2) {
                return a.getCenter()[0] == b.getCenter()[0];
            }
            return a.getCenter()[0] >= b.pos[0] && a.getCenter()[0] <= b.pos[0] + b.getWidth();
        }
        if (b.getShape() == 2) {
            return b.getCenter()[0] >= a.pos[0] && b.getCenter()[0] <= a.pos[0] + a.getWidth();
        }
        return a.pos[0] + a.getWidth() > b.pos[0] && a.pos[0] < b.pos[0] + b.getWidth();
    }

    /** Vertical overlap, point-vs-box tolerant. */
    public static final boolean overlapsY(Actor a, Actor b) {
        // Same case split as overlapsX, on the y axis with heights.
        if (a.getShape() == 2) {
            if (b.getShape() == 2) {
                return a.getCenter()[1] == b.getCenter()[1];
            }
            return a.getCenter()[1] >= b.pos[1] && a.getCenter()[1] <= b.pos[1] + b.getHeight();
        }
        if (b.getShape() == 2) {
            return b.getCenter()[1] >= a.pos[1] && b.getCenter()[1] <= a.pos[1] + a.getHeight();
        }
        return a.pos[1] + a.getHeight() > b.pos[1] && a.pos[1] < b.pos[1] + b.getHeight();
    }

    /**
     * b's pos[1] plus its height must equal a's pos[1] exactly, and b's x span must fit inside a's
     * span widened by threshold on each side. With a at x 100, width 20 and threshold 5, b must
     * start at 95 or more and end at 125 or less. CollectibleItem passes itself as a and the
     * collector as b.
     */
    public static final boolean isAboveWithin(Actor a, Actor b, int threshold) {
        return b.pos[1] + b.getHeight() == a.pos[1]
                && b.pos[0] >= a.pos[0] - threshold
                && b.pos[0] + b.getWidth() <= a.pos[0] + a.getWidth() + threshold;
    }

    /**
     * Takes the square root of the squared distance, so both depend on MathUtil.square and
     * MathUtil.sqrt for their fixed-point scaling.
     */
    public static final int lineDistance(int[] p, int[] q) {
        return MathUtil.sqrt(distanceSquared(p, q));
    }

    public static final int distanceSquared(int[] p, int[] q) {
        return MathUtil.square(p[0] - q[0]) + MathUtil.square(p[1] - q[1]);
    }

    /** Did the segment p->q cross an edge of the given box? */
    public static final boolean segmentCrossesBox(int[] p, int[] q,
                                        int bx, int by, int bw, int bh) {
        // Quick reject: the segment's bounding box, built from the smaller coordinates and the
        // absolute differences, must overlap the box. The four calls then test the two horizontal
        // edges (y = by and y = by + bh, over the x range) and the two vertical edges.
        if (!rectsOverlap(MathUtil.minOf(p[0], q[0]), MathUtil.minOf(p[1], q[1]),
                MathUtil.absFixed(p[0] - q[0]), MathUtil.absFixed(p[1] - q[1]),
                bx, by, bw, bh)) {
            return false;
        }
        if (hitsEdge(p, q, bx, bx + bw, by, true)) return true;
        if (hitsEdge(p, q, bx, bx + bw, by + bh, true)) return true;
        if (hitsEdge(p, q, by, by + bh, bx, false)) return true;
        return hitsEdge(p, q, by, by + bh, bx + bw, false);
    }

    /**
     * True when p and q lie strictly on opposite sides of the line at edge, and the crossing point
     * found along t = p - q falls strictly between from and to. A segment that only touches the
     * line or crosses it exactly at a corner is not a hit.
     */
    public static final boolean hitsEdge(int[] p, int[] q, int from, int to,
                                         int edge, boolean yEdge) {
        int dx = p[0] - q[0];
        int dy = p[1] - q[1];
        int[] t = Vec2Util.of(p[0] - q[0], p[1] - q[1]);
        int delta;
        if (yEdge) {
            // A segment with no change in y never crosses a horizontal line. This check also keeps
            // xAtY from dividing by a zero delta[1].
            if (dy == 0) return false;
            delta = MathUtil.mulFixed(p[1] - edge, q[1] - edge);
            if (delta >= 0) return false;
            int x = xAtY(p, t, edge);
            return MathUtil.mulFixed(from - x, to - x) < 0;
        } else {
            // Same guard for vertical edges; yAtX divides by delta[0].
            if (dx == 0) return false;
            delta = MathUtil.mulFixed(p[0] - edge, q[0] - edge);
            if (delta >= 0) return false;
            int y = yAtX(p, t, edge);
            return MathUtil.mulFixed(from - y, to - y) < 0;
        }
    }

    /**
     * Both axis tests are strict, so boxes that share only an edge do not intersect.
     */
    public static final boolean intersects(Actor a, Actor b) {
        return rangesOverlap(a.pos[0], a.getWidth(), b.pos[0], b.getWidth())
                && rangesOverlap(a.pos[1], a.getHeight(), b.pos[1], b.getHeight());
    }

    public static final boolean rectsOverlap(int ax, int ay, int aw, int ah,
                                             int bx, int by, int bw, int bh) {
        return rangesOverlap(ax, aw, bx, bw) && rangesOverlap(ay, ah, by, bh);
    }

    /**
     * Strict on all four sides, so a point lying on the rectangle's border is outside.
     */
    public static final boolean containsPoint(int[] p, int rx, int ry, int rw, int rh) {
        return p[0] > rx && p[0] < rx + rw && p[1] > ry && p[1] < ry + rh;
    }

    public static final boolean rangesOverlap(int a0, int aLen, int b0, int bLen) {
        return a0 + aLen > b0 && a0 < b0 + bLen;
    }

    /**
     * Returns the coordinate where the mover must stop against the target. Moving forward puts its
     * far side on targetOrigin, and moving back puts its origin on the target's far side. With
     * ownDim 16, target at 100 and targetDim 30, that gives 84 or 130; with no motion it gives 0.
     */
    public static final int edgeOffset(int moveComponent, int ownDim,
                                       int targetOrigin, int targetDim) {
        if (moveComponent == 0) return 0;
        if (moveComponent > 0) return targetOrigin - ownDim;
        return targetOrigin + targetDim;
    }

    /**
     * Treats both actors as circles with their half widths as radii. Squared distance is compared
     * with the squared sum of radii, so no square root is taken, and circles that exactly touch do
     * not count.
     */
    public static final boolean isWithinReach(Actor a, Actor b) {
        return distanceSquared(a.getCenter(), b.getCenter())
                < MathUtil.square(a.getHalfWidth() + b.getHalfWidth());
    }

    /**
     * After the box test, the actor hits if its center is inside b, or inside b widened by half
     * its width on y (center x within b) or on x (center y within b). Otherwise the corner nearest
     * the previous center must lie strictly within half of the current center.
     */
    public static final boolean collidesWithBox(Actor a, Actor b) {
        if (!intersects(a, b)) return false;
        int[] center = a.getCenter();
        if (containsPoint(center, b.pos[0], b.pos[1], b.getWidth(), b.getHeight())) {
            return true;
        }
        int[] prev = a.getPrevCenter();
        int half = a.getHalfWidth();
        if (center[1] > b.pos[1] - half && center[1] < b.pos[1] + b.getHeight() + half
                && center[0] >= b.pos[0] && center[0] <= b.pos[0] + b.getWidth()) {
            return true;
        }
        if (center[0] > b.pos[0] - half && center[0] < b.pos[0] + b.getWidth() + half
                && center[1] >= b.pos[1] && center[1] <= b.pos[1] + b.getHeight()) {
            return true;
        }
        // The corner is chosen from the side the previous center came from; a previous coordinate
        // equal to the box origin picks the far edge.
        int cx = prev[0] < b.pos[0] ? b.pos[0] : b.pos[0] + b.getWidth();
        int cy = prev[1] < b.pos[1] ? b.pos[1] : b.pos[1] + b.getHeight();
        return distanceSquared(center, Vec2Util.of(cx, cy)) < MathUtil.square(half);
    }

    /**
     * On overlap, snaps moving against walker and writes the stop position and an axis marker: (0,
     * one pixel) for a stop on y, (one pixel, 0) for a stop on x. Returns false without touching
     * either output array when the boxes do not intersect.
     */
    public static final boolean resolveSlide(Actor moving, Actor walker, int[] newPos, int[] newDelta) {
        if (!intersects(moving, walker)) return false;
        if (moving.moveDelta[0] == 0) {
            newPos[0] = moving.pos[0];
            newPos[1] = edgeOffset(moving.moveDelta[1], moving.getHeight(),
                    walker.pos[1], walker.getHeight());
            Vec2Util.setXY(newDelta, 0, unitValue);
        } else if (moving.moveDelta[1] == 0) {
            newPos[1] = moving.pos[1];
            newPos[0] = edgeOffset(moving.moveDelta[0], moving.getWidth(),
                    walker.pos[0], walker.getWidth());
            Vec2Util.setXY(newDelta, unitValue, 0);
        } else {
            int[] mid = Vec2Util.create();
            mid[1] = edgeOffset(moving.moveDelta[1], moving.getHeight(),
                    walker.pos[1], walker.getHeight());
            mid[0] = xAtY(moving.pos, moving.moveDelta, mid[1]);
            if (rangesOverlap(mid[0], moving.getWidth(), walker.pos[0], walker.getWidth())) {
                Vec2Util.set(newPos, mid);
                Vec2Util.setXY(newDelta, 0, unitValue);
            } else {
                int[] side = Vec2Util.create();
                side[0] = edgeOffset(moving.moveDelta[0], moving.getWidth(),
                        walker.pos[0], walker.getWidth());
                side[1] = yAtX(moving.pos, moving.moveDelta, side[0]);
                Vec2Util.set(newPos, side);
                Vec2Util.setXY(newDelta, unitValue, 0);
            }
        }
        return true;
    }

    public static final boolean resolveBounce(Actor a, Actor b, int[] newPos, int[] scale) {
        // Finds the point on a's path from prevPos to pos that lies exactly the sum of half widths
        // away from b.pos. scale receives the vector from that point to b's previous position.
        if (!isWithinReach(a, b)) return false;
        int reach = a.getHalfWidth() + b.getHalfWidth();
        Vec2Util.set(newPos, bisectToDistance(b.pos, a.prevPos, a.pos, reach));
        Vec2Util.setXY(scale, b.prevPos[0] - newPos[0], b.prevPos[1] - newPos[1]);
        return true;
    }

    /**
     * Treats the mover as a circle of radius half its width around its center, and the wall as a
     * box. The checks run in order: a vertical face, then a horizontal face, then the nearest
     * corner. The first contact found writes newPos as the circle center minus half on each axis.
     */
    public static final boolean resolveBlock(Actor mover, Actor wall, int[] newPos, int[] newSpeed) {
        if (!intersects(mover, wall)) return false;
        int[] cur = mover.getCenter();
        int[] prev = mover.getPrevCenter();
        int half = mover.getHalfWidth();

        // vertical contact zone
        boolean inVerticalZone = containsPoint(cur, wall.pos[0] - 1, wall.pos[1] - half,
                wall.getWidth() + 2, wall.getHeight() + half + half);
        // Requiring y motion also keeps xAtY from dividing by zero. The stop line lies half above
        // the wall top when moving forward on y, and half below its bottom otherwise.
        if (mover.moveDelta[1] != 0 && inVerticalZone) {
            int edge = mover.moveDelta[1] > 0
                    ? wall.pos[1] - half : wall.pos[1] + wall.getHeight() + half;
            int hx = xAtY(cur, mover.moveDelta, edge);
            if (hx >= wall.pos[0] && hx <= wall.pos[0] + wall.getWidth()) {
                Vec2Util.setXY(newPos, hx - half, edge - half);
                Vec2Util.setXY(newSpeed, 0, unitValue);
                return true;
            }
        }

        // horizontal contact zone
        boolean inHorizontalZone = containsPoint(cur, wall.pos[0] - half, wall.pos[1] - 1,
                wall.getWidth() + half + half, wall.getHeight() + 2);
        if (mover.moveDelta[0] != 0 && inHorizontalZone) {
            int edge = mover.moveDelta[0] > 0
                    ? wall.pos[0] - half : wall.pos[0] + wall.getWidth() + half;
            int hy = yAtX(cur, mover.moveDelta, edge);
            if (hy >= wall.pos[1] && hy <= wall.pos[1] + wall.getHeight()) {
                Vec2Util.setXY(newPos, edge - half, hy - half);
                Vec2Util.setXY(newSpeed, unitValue, 0);
                return true;
            }
        }

        // nearest corner
        int ex;
        // If the previous center was within the wall's x span, the corner x follows the move
        // direction; otherwise it is the side the center came from. The y choice below follows the
        // same rule.
        if (prev[0] >= wall.pos[0] && prev[0] <= wall.pos[0] + wall.getWidth()) {
            ex = mover.moveDelta[0] < 0 ? wall.pos[0] : wall.pos[0] + wall.getWidth();
        } else {
            ex = prev[0] < wall.pos[0] ? wall.pos[0] : wall.pos[0] + wall.getWidth();
        }
        int ey;
        if (prev[1] >= wall.pos[1] && prev[1] <= wall.pos[1] + wall.getHeight()) {
            ey = mover.moveDelta[1] < 0 ? wall.pos[1] : wall.pos[1] + wall.getHeight();
        } else {
            ey = prev[1] < wall.pos[1] ? wall.pos[1] : wall.pos[1] + wall.getHeight();
        }
        int[] corner = Vec2Util.of(ex, ey);
        // Outside both zones, only a corner strictly closer than half counts as a hit. Otherwise
        // the method returns false and leaves the outputs unwritten.
        if (!inVerticalZone && !inHorizontalZone
                && distanceSquared(cur, corner) >= MathUtil.square(half)) {
            return false;
        }
        // Searches the step from prev to cur for the point half away from the corner. If that
        // point falls inside the band over the wall, it is replaced by the point half above the
        // corner. newSpeed becomes the vector from the corner to the contact point.
        int[] hit = bisectToDistance(corner, prev, cur, half);
        if (containsPoint(hit, wall.pos[0], wall.pos[1] - half,
                wall.getWidth(), wall.getHeight() + half + half)) {
            Vec2Util.setXY(hit, corner[0], corner[1] - half);
        }
        Vec2Util.setXY(newPos, hit[0] - half, hit[1] - half);
        Vec2Util.set(newSpeed, Vec2Util.subtract(hit, corner));
        return true;
    }

    public static final boolean resolveReverseBlock(Actor mover, Actor walker, int[] newPos, int[] newSpeed) {
        // Runs resolveBlock with the roles swapped. The walker temporarily moves by the mover's
        // negated delta, and its prevPos is derived from that delta, which is why moveDelta is set
        // first. Both fields are changed in place, so they are restored afterwards whether or not
        // there was a hit.
        int[] savedPrev = Vec2Util.copyOf(walker.prevPos);
        int[] savedDelta = Vec2Util.copyOf(walker.moveDelta);
        Vec2Util.set(walker.moveDelta, Vec2Util.negate(mover.moveDelta));
        Vec2Util.set(walker.prevPos, Vec2Util.subtract(walker.pos, walker.moveDelta));

        boolean hit = false;
        if (resolveBlock(walker, mover, newPos, newSpeed)) {
            // Converts the walker's push into the mover's frame: the walker's offset from its own
            // pos is applied negated to the mover's pos, and the speed is negated too.
            int[] probe = Vec2Util.subtract(newPos, walker.pos);
            Vec2Util.set(newPos, Vec2Util.add(mover.pos, Vec2Util.negate(probe)));
            Vec2Util.set(newSpeed, Vec2Util.negate(newSpeed));
            hit = true;
        }

        Vec2Util.set(walker.prevPos, savedPrev);
        Vec2Util.set(walker.moveDelta, savedDelta);
        return hit;
    }

    /**
     * Point on the line through from with direction delta at the given y. For example, from (0,0)
     * with delta (2,4) at y 8 gives x 4. delta[1] must be nonzero.
     */
    public static final int xAtY(int[] from, int[] delta, int y) {
        return from[0] + MathUtil.divFixed(MathUtil.mulFixed(delta[0], y - from[1]), delta[1]);
    }

    public static final int yAtX(int[] from, int[] delta, int x) {
        return from[1] + MathUtil.divFixed(MathUtil.mulFixed(delta[1], x - from[0]), delta[0]);
    }

    /**
     * Adds half the difference with an arithmetic shift, which rounds toward negative infinity on
     * odd gaps: from 0 to -3 gives -2. This form also avoids summing p and q.
     */
    public static final int[] midpoint(int[] p, int[] q) {
        return Vec2Util.of(p[0] + ((q[0] - p[0]) >> 1), p[1] + ((q[1] - p[1]) >> 1));
    }

    /** Binary search along the segment for the point at a given distance from origin. */
    public static final int[] bisectToDistance(int[] origin, int[] from, int[] to, int distance) {
        // Orders the endpoints so lo is the farther one from origin and hi the nearer one, then
        // halves the interval toward the squared target distance. The loop stops on a
        // MathUtil.sameBlock match with the target, when lo and hi match on both axes, or after
        // 1001 passes.
        int target = MathUtil.square(distance);
        int[] lo = Vec2Util.copyOf(from);
        int[] hi = Vec2Util.copyOf(to);
        int dLo = distanceSquared(lo, origin);
        int dHi = distanceSquared(hi, origin);
        if (dHi > dLo) {
            Vec2Util.swap(lo, hi);
            int d = dLo;
            dLo = dHi;
            dHi = d;
        }
        if (MathUtil.sameBlock(target, dLo)) return lo;
        if (MathUtil.sameBlock(target, dHi)) return hi;

        int[] mid = midpoint(lo, hi);
        int dMid = distanceSquared(mid, origin);
        int iterations = 0;
        while (!MathUtil.sameBlock(dMid, target) && 1000 >= iterations) {
            if (dMid > target) {
                lo = mid;
            } else {
                hi = mid;
            }
            mid = midpoint(lo, hi);
            if (MathUtil.sameBlock(lo[0], hi[0]) && MathUtil.sameBlock(lo[1], hi[1])) return lo;
            dMid = distanceSquared(mid, origin);
            iterations++;
        }
        return mid;
    }

    /** Mirror a vector across the normal of the given axis. */
    public static final int[] reflectVector(int[] delta, int[] normal) {
        // A normal with no y component flips only x, and one with no x component flips only y.
        // When both components match in size, the two magnitudes are swapped and each axis keeps
        // its own sign, so (3,-1) becomes (1,-3).
        if (MathUtil.sameBlock(normal[1], 0)) {
            return Vec2Util.of(-delta[0], delta[1]);
        }
        if (MathUtil.sameBlock(normal[0], 0)) {
            return Vec2Util.of(delta[0], -delta[1]);
        }
        if (MathUtil.sameBlock(MathUtil.absFixed(normal[0]), MathUtil.absFixed(normal[1]))) {
            return Vec2Util.of(
                    MathUtil.absFixed(delta[1]) * (delta[0] < 0 ? -1 : 1),
                    MathUtil.absFixed(delta[0]) * (delta[1] < 0 ? -1 : 1));
        }
        // General case: the vector is rotated into the normal's frame using its cosine and negated
        // sine, its y is flipped, and it is rotated back with the positive sine; the result is
        // then negated as a whole.
        int dist = Vec2Util.length(normal);
        int cosB = MathUtil.divFixed(normal[0], dist);
        int sinB = MathUtil.divFixed(normal[1], dist);
        int[] mirrored = Vec2Util.rotate(delta, cosB, -sinB);
        mirrored[1] = -mirrored[1];
        int[] back = Vec2Util.rotate(mirrored, cosB, sinB);
        return Vec2Util.negate(back);
    }

    /** Project a vector onto the axis of the given normal. */
    public static final int[] projectOntoAxis(int[] delta, int[] normal) {
        if (MathUtil.sameBlock(normal[1], 0)) {
            return Vec2Util.of(delta[0], 0);
        }
        if (MathUtil.sameBlock(normal[0], 0)) {
            return Vec2Util.of(0, delta[1]);
        }
        // Same rotation as reflectVector, but the component across the axis is zeroed instead of
        // flipped. Only the part along the normal's direction survives the rotation back.
        int dist = Vec2Util.length(normal);
        int cosB = MathUtil.divFixed(normal[0], dist);
        int sinB = MathUtil.divFixed(normal[1], dist);
        int[] rotated = Vec2Util.rotate(delta, cosB, -sinB);
        rotated[1] = 0;
        return Vec2Util.rotate(rotated, cosB, sinB);
    }
}
