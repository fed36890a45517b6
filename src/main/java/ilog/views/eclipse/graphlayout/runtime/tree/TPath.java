/*
 * Represents one element of a singly linked chain of path points. Each element holds its node, an
 * optional anchor node, and a position, a contour and a pending shift for each of two directions
 * indexed 0 and 1. The chain head keeps tail at the last element, so splitAfter and appendChain
 * cut and join chains in constant time. Shifts are applied lazily and folded into later elements
 * by propagateShifts, computeMaxContour and split.
 */
package ilog.views.eclipse.graphlayout.runtime.tree;

final class TPath {

  private TNode node;
  private TNode anchor;
  private TPath next = null;
  /**
   * A new element is a one-element chain whose tail is itself.
   */
  private TPath tail = this;
  private float[] position = new float[2];
  private float[] contour = new float[2];
  /**
   * Offset applied to the elements after this one, not to this one.
   */
  private float[] shift = new float[2];

  TPath(TNode node, boolean inv, int dir) {
    shift[0] = 0;
    shift[1] = 0;
    anchor = null;
    this.node = node;
    initialize(inv, dir);
  }

  /**
   * Clears any of the anchor's four path slots that still point here, then nulls every field; the
   * element is unusable afterwards.
   */
  void release() {
    // Erase reference to this path in anchor node
    if (anchor != null) {
      if (anchor.getPath(0, 0) == this) {
        anchor.setPath(0, 0, null);
      }
      if (anchor.getPath(0, 1) == this) {
        anchor.setPath(0, 1, null);
      }
      if (anchor.getPath(1, 0) == this) {
        anchor.setPath(1, 0, null);
      }
      if (anchor.getPath(1, 1) == this) {
        anchor.setPath(1, 1, null);
      }
    }
    anchor = null;
    position = null;
    contour = null;
    shift = null;
    next = null;
    tail = null;
    node = null;
  }

  /**
   * In direction dir, position and contour both start at the same node edge: its minimum
   * coordinate when inv, its right edge otherwise. In the other direction they span from the
   * node's minimum coordinate to its right edge.
   */
  void initialize(boolean inv, int dir) {
    // Position and Contour initialization
    if (inv) {
      contour[dir] = node.getMinCoordinate(dir);
    } else {
      contour[dir] = node.getRightEdge(dir);
    }
    position[dir] = contour[dir];
    position[1 - dir] = node.getMinCoordinate(1 - dir);
    contour[1 - dir] = node.getRightEdge(1 - dir);
  }

  TNode getNode() {
    return node;
  }

  TPath getNext() {
    return next;
  }

  TPath getTail() {
    return tail;
  }

  TNode getAnchor() {
    return anchor;
  }

  void setAnchor(TNode d) {
    anchor = d;
  }

  float getPosition(int dir) {
    return position[dir];
  }

  void setPosition(int dir, float d) {
    position[dir] = d;
  }

  float getContour(int dir) {
    return contour[dir];
  }

  void setContour(int dir, float d) {
    contour[dir] = d;
  }

  float getLastContour(int dir) {
    TPath p = this;
    while (p.getNext() != null) {
      p = p.getNext();
    }
    return p.getContour(dir);
  }

  void shiftPosition(int dir, float value) {
    position[dir] += value;
    contour[dir] += value;
  }

  float getShift(int dir) {
    return shift[dir];
  }

  void setShift(int dir, float value) {
    shift[dir] = value;
  }

  void addShift(int dir, float value) {
    shift[dir] += value;
  }

  /**
   * Example: for head A of A->B->C with tail C, A.splitAfter(B) leaves A->B with tail B and
   * returns C with tail C; pos must belong to this chain.
   */
  TPath splitAfter(TPath pos) {
    // split normal path to left and right part
    // next members point to first elements of each part
    // tail members point to last elements of each part
    TPath ret = pos.next;
    if (ret != null) {
      ret.tail = this.tail;
    }
    pos.next = null;
    this.tail = pos;
    return ret;
  }

  /**
   * Expects offending to be a chain head and last its final element; offending stops being a head,
   * so its tail is cleared.
   */
  void appendChain(TPath offending, TPath last) {
    // append path chain to left or right part
    tail.next = offending;
    tail = last;
    offending.tail = null;
  }

  void swapWith(TPath p) {
    // swaps the contents of this path element with those of p
    TNode pptr = node;
    node = p.getNode();
    p.node = pptr;
    pptr = anchor;
    anchor = p.getAnchor();
    p.anchor = pptr;
    float v1 = position[0];
    position[0] = p.getPosition(0);
    p.position[0] = v1;
    float v2 = position[1];
    position[1] = p.getPosition(1);
    p.position[1] = v2;
    float v3 = contour[0];
    contour[0] = p.getContour(0);
    p.contour[0] = v3;
    float v4 = contour[1];
    contour[1] = p.getContour(1);
    p.contour[1] = v4;
    float v5 = shift[0];
    shift[0] = p.getShift(0);
    p.shift[0] = v5;
    float v6 = shift[1];
    shift[1] = p.getShift(1);
    p.shift[1] = v6;
    TPath ppath = next;
    next = p.getNext();
    p.next = ppath;
    ppath = tail;
    if (p.getTail() == p) {
      tail = this;
    } else {
      tail = p.getTail();
    }
    if (ppath == this) {
      p.tail = p;
    } else {
      p.tail = ppath;
    }
  }

  /**
   * Example in dir: position 2 and contour 5 become -5 and -2. The old last element becomes the
   * returned head, with its tail set to this element, which is now last.
   */
  TPath mirror(int dir) {
    // mirroring path contours and reversing the chain
    TPath p, ph, pt;
    p = pt = this;
    ph = null;
    while (p != null) {
      float swap = p.position[dir];
      p.position[dir] = -p.contour[dir];
      p.contour[dir] = -swap;
      pt = p.getNext();
      p.next = ph;
      ph = p;
      p = pt;
    }
    ph.tail = this;
    return ph;
  }

  /**
   * Example: A(shift 3) -> B(shift 2) -> C moves A by 0, B by 3 and C by 5, then all shifts are
   * zero.
   */
  void propagateShifts() {
    // disburden chain shift into contour and position info
    float vx = 0;
    float vy = 0;
    for (TPath path = this; path != null; path = path.getNext()) {
      path.shiftPosition(0, vx);
      path.shiftPosition(1, vy);
      vx += path.getShift(0);
      vy += path.getShift(1);
      path.setShift(0, 0);
      path.setShift(1, 0);
    }
  }

  /**
   * Only points strictly on the positive side of the other direction count, or the negative side
   * when inv. If none qualifies, -Float.MAX_VALUE is returned.
   */
  float computeMaxContour(int dir, boolean inv) {
    float result = -Float.MAX_VALUE;
    float vx = 0;
    float vy = 0;
    int od = (1 - dir);
    for (TPath path = this; path != null; path = path.getNext()) {
      path.shiftPosition(0, vx);
      path.shiftPosition(1, vy);
      vx += path.getShift(0);
      vy += path.getShift(1);
      path.setShift(0, 0);
      path.setShift(1, 0);
      if (inv) {
        if (path.getPosition(od) < 0) {
          result = Math.max(result, path.getPosition(dir));
        }
        if (path.getContour(od) < 0) {
          result = Math.max(result, path.getContour(dir));
        }
      } else {
        if (path.getPosition(od) > 0) {
          result = Math.max(result, path.getPosition(dir));
        }
        if (path.getContour(od) > 0) {
          result = Math.max(result, path.getContour(dir));
        }
      }
    }
    return result;
  }

  /**
   * After the cut, the leading run whose contour in dir is not positive forms p2 and the rest
   * forms p1. Example: this->a(-1)->b(0)->c(4) gives p2 = a->b and p1 = c. With trunc it keeps
   * this->a->b and returns c; otherwise it keeps this->c and returns a->b. Returns null when
   * nothing follows this.
   */
  TPath split(int dir, boolean trunc) {
    // splits the chain after this element into two parts;
    // one part is appended back to this path, the other is returned
    TPath p1 = null;
    TPath p2 = null;
    propagateShifts();
    TPath p = this.splitAfter(this);
    // second chain starting path point
    if (p == null) {
      return null;
    }
    TPath pprev = null;
    for (TPath q = p; q != null && !(q.getContour(dir) > 0); q = q.getNext()) {
      pprev = q;
    }
    if (pprev == null) {
      p1 = p;
      p2 = null;
    } else {
      p1 = p.splitAfter(pprev);
      p2 = p;
    }
    if (trunc) {
      if (p2 != null) {
        this.appendChain(p2, p2.getTail());
      }
      return p1;
    }
    if (p1 != null) {
      this.appendChain(p1, p1.getTail());
    }
    return p2;
  }

  void attachChain(TPath p, boolean tail) {
    // append an elementary path for free placement
    if (p == null) {
      return;
    }
    if (tail) {
      appendChain(p, p.getTail());
    } else {
      TPath p2 = splitAfter(this);
      appendChain(p, p.getTail());
      if (p2 != null) {
        appendChain(p2, p2.getTail());
      }
    }
  }

  /**
   * Releases every element after this up to, but not including, p, or to the end if p never comes,
   * and leaves this as a one-element chain.
   */
  void detachUntil(TPath p) {
    // dispose of path until p
    if (p == this) {
      return;
    }
    TPath pOrig = this;
    TPath q = pOrig.next;
    while (q != null && q != p) {
      TPath pt = q.getNext();
      q.release();
      q = pt;
    }
    pOrig.next = null;
    pOrig.tail = pOrig;
  }
}
