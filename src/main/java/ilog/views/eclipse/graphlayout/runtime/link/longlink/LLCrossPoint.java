/*
 * Holds one candidate crossing point between two three-point orthogonal links, called a and b,
 * together with the rectangle ("part") spanned by the two segments that cross there and a
 * configuration code that picks one quadrant of that rectangle. resolve classifies the crossing,
 * stores the point, the bounds, the code, the cost and the path length, and returns whether a code
 * was found. The geometry readers (corners, edges, bounds, crossesLink, isCompatible) all decode
 * that code, so they only give meaningful results after resolve has returned true. Points can be
 * linked into chains through next, and release tears down a whole chain.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink;

/*
 * A cross point helper class.
 */
final class LLCrossPoint {

    /*
     * X and Y coordinates of the point.
     */
    private int[] coordinates=new int[2];
    
    /*
     * Bounds of the part surrounding this point.
     */
    private int        leftX, rightX, topY, bottomY;
    
    /**
     * Crossing counters seeded from the cCx and cCy arguments of resolve: X gains one when the
     * crossing lies on the second segment of link a, Y gains one when it lies on the second
     * segment of link b, and neither changes when the two first segments cross.
     */
    private int        crossCountX, crossCountY;
    
    /*
     * Cost of switching to the part containing this point
     * (including passing this point).
     */
    private int        cost;
    
    /*
     * Path length up to this point.
     */
    private int        pathLength;
    
    /*
     * Part configuration.
     * Contains -1 if the point is invalid.
     */
    private int        configuration;
    
    /*
     * Pointer to the next point.
     * Used to store some subsets of points in chains.
     */
    private LLCrossPoint next=null;

    /**
     * Releases the rest of the chain first, recursing once per linked point, then drops this
     * point's array and link. Afterwards getCoordinate throws a NullPointerException, so a
     * released point must not be read again.
     */
    void release() {
        if( next!= null)
            next.release();
        coordinates = null;
        next = null;
    }

    LLCrossPoint getNext() {
        return next;
    }

    void setNext( LLCrossPoint cp) {
        next = cp;
    }

    /**
     * Index 0 is x and index 1 is y; any other index throws ArrayIndexOutOfBoundsException.
     */
    int getCoordinate(int i) {
        return coordinates[i];
    }

    int getCost() {
        return cost;
    }

    int getPathLength() {
        return pathLength;
    }

    int getCrossCountX() {
        return crossCountX; 
    }

    int getCrossCountY() {
        return crossCountY;
    }

    /*
     * Returns the configuration code of this point.
     */
    int getConfiguration() {
        // Codes 0 to 15 are encoded so that configuration%2 picks the horizontal half of the part
        // (even: right of the point, odd: left) and configuration%4 picks the vertical half (0 or
        // 1: above, 2 or 3: below); every reader below decodes the code this way.
        return configuration;
    }

    /*
     * Sets the configuration code of this point to -1, making it invalid.
     */
    void invalidate() {
        // With -1, Java's remainder makes configuration%4 equal -1, so the switches below match no
        // case: fillCorner leaves its array untouched, the bound getters return 0 and crossesLink
        // returns false.
        configuration=-1;
    }

    /*
     * Returns <code>true</code> iff this point is a special one.
     */
    boolean isSpecial() {
        // resolve produces 8 to 15 only when the first segments of the two links are
        // perpendicular, and 0 to 7 when they are parallel.
        return (configuration>=8);
    }

    /*
     * Fills the horizontal range of the forward corner
     * of the part surrounding this point into the given array
     * and returns its vertical coordinate.
     */
    int getForwardCorner(int[] p){
        // The horizontal range is the same one fillFirstEdge gives, but the returned y is the far
        // vertical bound of the chosen half, not the point's y. For the point (5,4) with code 3
        // and bounds x 2..8, y 0..10, p becomes [2,4] and 10 is returned.
        if (configuration%2==0) {
            p[0]=coordinates[0] + 1;
            p[1]=rightX;
        }
        else {
            p[0]=leftX;
            p[1]= coordinates[0] - 1;
        }
        if ((configuration%4==0) || (configuration%4==1))
            return topY;
        else 
            return bottomY;
    }

    /*
     * Fills the vertical range of the backward corner
     * of the part surrounding this point into the given array
     * and returns its horizontal coordinate.
     */
    int getBackwardCorner(int[] p) {
        // Mirror of getForwardCorner: the vertical range matches fillSecondEdge, and the returned
        // x is the far horizontal bound. For the point (5,4) with code 3, p becomes [5,10] and 2
        // is returned.
        if ((configuration%4==0) || (configuration%4==1)) {
            p[0]=topY;
            p[1]= coordinates[1] - 1;
        }
        else {
            p[0]=coordinates[1] + 1;
            p[1]= bottomY;
        }
        if (configuration%2==0)
            return rightX;
        else 
            return leftX;
    }

    /*
     * Fills the range of the first incident edge
     * of the part surrounding this point into the given array.
     * 
     * @return the coordinate of the edge which is not given in the array.
     */
    int fillFirstEdge(int[] p){
        // The range runs from the point to the chosen horizontal bound, leaving out the point
        // itself and keeping the bound. For the point (5,4) with code 3 and leftX 2, p becomes
        // [2,4] and y 4 is returned.
        if (configuration%2==0) {
            p[0] = coordinates[0] + 1;
            p[1] = rightX;
        }
        else {
            p[0] = leftX;
            p[1] = coordinates[0] - 1;
        }
        return coordinates[1];
    }

    /*
     * Fills the range of the second incident edge
     * of the part surrounding this point into the given array.
     * 
     * @return the coordinate of the edge which is not given in the array.
     */
    int fillSecondEdge(int[] p){
        // Same scheme vertically. For the point (5,4) with code 3 and bottomY 10, p becomes [5,10]
        // and x 5 is returned.
        if ((configuration%4==0) || (configuration%4==1)) {
            p[0] = topY;
            p[1] = coordinates[1] - 1;
        }
        else {
            p[0] = coordinates[1] + 1;
            p[1] = bottomY;
        }
        return coordinates[0];
    }

    /*
     * Computes the coordinates of the corner
     * of the part surrounding this point.
     * 
     * <p> The result is stored in the given array.
     */
    void fillCorner(int[] p) {
        // Picks the bounds on the sides chosen by the two halves. In every branch of resolve these
        // are the x of the bend (a2 or b2) on the horizontal segment and the y of the bend on the
        // vertical segment. For code 3 with bounds x 2..8, y 0..10, the result is (2,10).
        switch (configuration%4) {
        case 0: 
            p[0] = rightX;
            p[1] = topY;
            break;
        case 1: 
            p[0] = leftX;
            p[1] = topY;
            break;
        case 2:
            p[0] = rightX;
            p[1] = bottomY;
            break;
        case 3:
            p[0] = leftX;
            p[1] = bottomY;
            break;
        }
    }

    /*
     * Returns the horizontal bound of the part
     * surrounding this point.
     */
    int getFirstBound() {
        // Returns the horizontal bound opposite the chosen half, for example rightX for an odd
        // code. The final return 0 is reached only for an invalid code.
        switch (configuration%4) {
        case 0: 
            return leftX;
        case 1:
            return rightX;
        case 2:
            return leftX;
        case 3:
            return rightX;
        }
        return 0;
    }

    /*
     * Returns the vertical bound of the part
     * surrounding this point.
     */
    int getSecondBound() {
        // Returns the vertical bound opposite the chosen half: bottomY for codes with remainder 0
        // or 1, topY otherwise.
        switch (configuration%4) {
        case 0: 
            return bottomY;
        case 1:
            return bottomY;
        case 2:
            return topY;
        case 3:
            return topY;
        }
        return 0;
    }

    /*
     * Returns the horizontal (0) or vertical (1) bound of the part
     * surrounding this point.
     */
    int getBound(int i) {
        // Any index other than 0 yields the vertical bound.
        if(i == 0) {
            return getFirstBound();
        } else { 
            return getSecondBound();
        }
    }

    /*
     * Returns <code>true</code> iff the given link
     * crosses one of the lines coming out of this point.
     *
     * Parameter specifies which part of the link
     * should be used (0 or 1).
     */
    boolean crossesLink( LLLink lk, int part) {
        // Depends only on the parity of the given part and the sign of its segment length, so a
        // zero length always gives false. With parity 0 the answer follows the horizontal half: a
        // negative length for even codes, a positive one for odd codes. With any other parity it
        // follows the vertical half: a positive length for remainders 0 and 1, a negative one for
        // 2 and 3.
        switch (configuration%4) {
        case 0:
            if (lk.getParity(part)==0)
                if ( (lk.getSegmentLengths())[part] < 0)
                    return true;
                else
                    return false;
            else
                if ( (lk.getSegmentLengths())[part] > 0)
                    return true;
                else
                    return false;
        case 1: 
            if (lk.getParity(part)==0)
                if ( (lk.getSegmentLengths())[part] > 0)
                    return true;
                else
                    return false;
            else
                if ( (lk.getSegmentLengths())[part] > 0)
                    return true;
                else
                    return false;
        case 2:
            if (lk.getParity(part)==0)
                if ( (lk.getSegmentLengths())[part] < 0)
                    return true;
                else
                    return false;
            else
                if ( (lk.getSegmentLengths())[part] < 0)
                    return true;
                else
                    return false;
        case 3:
            if (lk.getParity(part)==0)
                if ( (lk.getSegmentLengths())[part] > 0)
                    return true;
                else
                    return false;
            else
                if ( (lk.getSegmentLengths())[part] < 0)
                    return true;
                else
                    return false;
        }
        // Reached only for an invalid code, whose remainder is -1.
        return false;
    }

    /*
     * Computes the configuration of two links crossing.
     *
     * @param a1 first point of the first link
     * @param a2 second point of the first link
     * @param a3 third point of the first link
     * @param b1 first point of the second link
     * @param b2 second point of the second link
     * @param b3 third point of the second link
     * @return <code>true</code> iff a valid configuration was found
     */
    boolean resolve (int cCx, int cost2,
                     int[] a1, int[] a2, 
                     int[] a3, int cCy, int plen2,
                     int[] b1, int[] b2, 
                     int[] b3){

        // The result depends only on this reset. On a false return the coordinates and cross
        // counts may already have been overwritten by a branch whose later tests failed, while the
        // bounds, cost and path length keep earlier values.
        configuration=-1;

        // Equal x for a1 and a2 means the first segment of a is vertical. The branches then take
        // the y of a's second, horizontal segment from a3.
        if (a1[0]==a2[0]) {
            // Both first segments are vertical, so only codes 1, 3, 4 and 6 can come out. The
            // crossing is either a's first segment with b's second, or a's second segment with b's
            // first.
            if (b1[0]==b2[0]) {
                // The horizontal segment of b, at the y of b3, must fall strictly inside a's first
                // segment running downward, so touching an endpoint is not a crossing.
                if ((a1[1]<b3[1]) && (b3[1]<a2[1])) {
                    coordinates[0] = a1[0];
                    coordinates[1] = b3[1];
                    this.crossCountX = cCx;
                    this.crossCountY = cCy + 1;
                    // The horizontal segment must also straddle a's x strictly. Its direction
                    // decides the code: b2 on the left gives 3 or 1 (left half), b2 on the right
                    // gives 6 or 4 (right half).
                    if (b2[0]<a1[0] && a1[0]<b3[0]) {
                        // Example: a1=(5,0), a2=(5,10), a3=(9,10), b1=(2,1), b2=(2,4), b3=(8,4).
                        // This gives point (5,4), configuration 3, bounds x 2..8 and y 0..10. cost
                        // is cost2+4 and pathLength is plen2+(4-1)+(5-2), which is plen2+6.
                        if (b1[1]<=b2[1] && a2[0]<=a3[0]) {
                            configuration = 3;
                            leftX = b2[0];
                            rightX = b3[0];
                            topY = a1[1];
                            bottomY = a2[1];
                            cost = cost2 + coordinates[1]-topY;
                            pathLength = plen2 + b2[1]-b1[1] + coordinates[0]-leftX;
                        }
                    }
                    else if (b2[0]>a1[0] && a1[0]>b3[0] && b1[1]<=b2[1] && a3[0]<=a2[0]) {
                        // The further tests require b's first segment and a's second segment,
                        // which do not take part in the crossing, to lead away from the chosen
                        // quadrant. Here b comes down from above and a continues to the left.
                        configuration = 6;
                        leftX = b3[0];
                        rightX = b2[0];
                        topY = a1[1];
                        bottomY = a2[1];
                        cost = cost2 + coordinates[1]-topY;
                        pathLength = plen2 + b2[1]-b1[1] + rightX-coordinates[0];
                    }
                }
                else if ((a1[1]>b3[1]) && (b3[1]>a2[1])) {
                    coordinates[0] = a1[0];
                    coordinates[1] = b3[1];
                    this.crossCountX = cCx;
                    this.crossCountY = cCy + 1;
                    if (b2[0]<a1[0] && a1[0]<b3[0]) {
                        if (b2[1]<=b1[1] && a2[0]<=a3[0]) {
                            configuration = 1;
                            leftX = b2[0];
                            rightX = b3[0];
                            topY = a2[1];
                            bottomY = a1[1];
                            cost = cost2 + bottomY-coordinates[1];
                            pathLength = plen2 + b1[1]-b2[1] + coordinates[0]-leftX;
                        }
                    }
                    else if (b2[0]>a1[0] && a1[0]>b3[0] && b2[1]<=b1[1] && a3[0]<=a2[0]) {
                        configuration = 4;
                        leftX = b3[0];
                        rightX = b2[0];
                        topY = a2[1];
                        bottomY = a1[1];
                        cost = cost2 + bottomY-coordinates[1];
                        pathLength = plen2 + b1[1]-b2[1] + rightX-coordinates[0];
                    }
                }
                else if ((b1[1]<a3[1]) && (a3[1]<b2[1])) {
                    coordinates[0] = b1[0];
                    coordinates[1] = a3[1];
                    this.crossCountX = cCx + 1;
                    this.crossCountY = cCy;
                    if (a2[0]<b1[0] && b1[0]<a3[0]) {
                        if (a1[1]<=a2[1] && b2[0]<=b3[0]) {
                            configuration = 3;
                            leftX = a2[0];
                            rightX = a3[0];
                            topY = b1[1];
                            bottomY = b2[1];
                            // Example: a1=(0,0), a2=(0,6), a3=(7,6), b1=(3,2), b2=(3,9), b3=(8,9)
                            // give the point (3,6), code 3 and bounds x 0..7, y 2..9. Cost adds
                            // the whole first segment of a plus 3, which is cost2+9, and
                            // pathLength is plen2+4.
                            cost = cost2 + a2[1]-a1[1] + coordinates[0]-leftX;
                            pathLength = plen2 + coordinates[1]-topY;
                        }
                    }
                    else if (a2[0]>b1[0] && b1[0]>a3[0] && a1[1]<=a2[1] && b3[0]<=b2[0]) {
                        configuration = 6;
                        leftX = a3[0];
                        rightX = a2[0];
                        topY = b1[1];
                        bottomY = b2[1];
                        cost = cost2 + a2[1]-a1[1] + rightX-coordinates[0];
                        pathLength = plen2 + coordinates[1]-topY;
                    }
                }
                else if ((b1[1]>a3[1]) && (a3[1]>b2[1])) {
                    coordinates[0] = b1[0];
                    coordinates[1] = a3[1];
                    this.crossCountX = cCx + 1;
                    this.crossCountY = cCy;
                    if (a2[0]<b1[0] && b1[0]<a3[0]) {
                        if (a2[1]<=a1[1] && b2[0]<=b3[0]) {
                            configuration = 1;
                            leftX = a2[0];
                            rightX = a3[0];
                            topY = b2[1];
                            bottomY = b1[1];
                            cost = cost2 + a1[1]-a2[1] + coordinates[0]-leftX;
                            pathLength = plen2 + bottomY-coordinates[1];
                        }
                    }
                    else if (a2[0]>b1[0] && b1[0]>a3[0] && a2[1]<=a1[1] && b3[0]<=b2[0]) {
                        configuration = 4;
                        leftX = a3[0];
                        rightX = a2[0];
                        topY = b2[1];
                        bottomY = b1[1];
                        cost = cost2 + a1[1]-a2[1] + rightX-coordinates[0];
                        pathLength = plen2 + bottomY-coordinates[1];
                    }
                }
            }
            else if ((a1[1]<b1[1]) && (b1[1]<a2[1])) {
                coordinates[0] = a1[0];
                coordinates[1] = b1[1];
                this.crossCountX = cCx;
                this.crossCountY = cCy;
                if (b1[0]<a1[0] && a1[0]<b2[0]) {
                    if (b3[1]<=b2[1] && a3[0]<=a2[0]) {
                        // Example: a1=(4,0), a2=(4,8), a3=(1,8), b1=(0,3), b2=(9,3), b3=(9,1) give
                        // the point (4,3), code 10 and bounds x 0..9, y 0..8. cost is cost2+3 and
                        // pathLength is plen2+4.
                        configuration = 10;
                        leftX = b1[0];
                        rightX = b2[0];
                        topY = a1[1];
                        bottomY = a2[1];
                        cost = cost2 + coordinates[1]-topY;
                        pathLength = plen2 + coordinates[0]-leftX;
                    }
                }
                else if (b1[0]>a1[0] && a1[0]>b2[0] && b3[1]<=b2[1] && a2[0]<=a3[0]) {
                    configuration = 15;
                    leftX = b2[0];
                    rightX = b1[0];
                    topY = a1[1];
                    bottomY = a2[1];
                    cost = cost2 + coordinates[1]-topY;
                    pathLength = plen2 + rightX-coordinates[0];
                }
            }
            else if ((a1[1]>b1[1]) && (b1[1]>a2[1])) {
                coordinates[0] = a1[0];
                coordinates[1] = b1[1];
                this.crossCountX = cCx;
                this.crossCountY = cCy;
                if (b1[0]<a1[0] && a1[0]<b2[0]) {
                    if (b2[1]<=b3[1] && a3[0]<=a2[0]) {
                        configuration = 12;
                        leftX = b1[0];
                        rightX = b2[0];
                        topY = a2[1];
                        bottomY = a1[1];
                        cost = cost2 + bottomY-coordinates[1];
                        pathLength = plen2 + coordinates[0]-leftX;
                    }
                }
                else if (b1[0]>a1[0] && a1[0]>b2[0] && b2[1]<=b3[1] && a2[0]<=a3[0]) {
                    configuration = 9;
                    leftX = b2[0];
                    rightX = b1[0];
                    topY = a2[1];
                    bottomY = a1[1];
                    cost = cost2 + bottomY-coordinates[1];
                    pathLength = plen2 + rightX-coordinates[0];
                }
            }
            else if ((b2[1]<a3[1]) && (a3[1]<b3[1])) {
                coordinates[0] = b3[0];
                coordinates[1] = a3[1];
                this.crossCountX = cCx + 1;
                this.crossCountY = cCy + 1;
                if (a2[0]<b3[0] && b3[0]<a3[0]) {
                    if (a2[1]<=a1[1] && b2[0]<=b1[0]) {
                        configuration = 13;
                        leftX = a2[0];
                        rightX = a3[0];
                        topY = b2[1];
                        bottomY = b3[1];
                        cost = cost2 + a1[1]-a2[1] + coordinates[0]-leftX;
                        pathLength = plen2 + b1[0]-b2[0] + coordinates[1]-topY;
                    }
                }
                else if (a2[0]>b3[0] && b3[0]>a3[0] && a2[1]<=a1[1] && b1[0]<=b2[0]) {
                    configuration = 8;
                    leftX = a3[0];
                    rightX = a2[0];
                    topY = b2[1];
                    bottomY = b3[1];
                    cost = cost2 + a1[1]-a2[1] + rightX-coordinates[0];
                    pathLength = plen2 + b2[0]-b1[0] + coordinates[1]-topY;
                }
            }
            else if ((b2[1]>a3[1]) && (a3[1]>b3[1])) {
                coordinates[0] = b3[0];
                coordinates[1] = a3[1];
                this.crossCountX = cCx + 1;
                this.crossCountY = cCy + 1;
                if (a2[0]<b3[0] && b3[0]<a3[0]) {
                    if (a1[1]<=a2[1] && b2[0]<=b1[0]) {
                        configuration = 11;
                        leftX = a2[0];
                        rightX = a3[0];
                        topY = b3[1];
                        bottomY = b2[1];
                        cost = cost2 + a2[1]-a1[1] + coordinates[0]-leftX;
                        pathLength = plen2 + b1[0]-b2[0] + bottomY-coordinates[1];
                    }
                }
                else if (a2[0]>b3[0] && b3[0]>a3[0] && a1[1]<=a2[1] && b1[0]<=b2[0]) {
                    configuration = 14;
                    leftX = a3[0];
                    rightX = a2[0];
                    topY = b3[1];
                    bottomY = b2[1];
                    cost = cost2 + a2[1]-a1[1] + rightX-coordinates[0];
                    pathLength = plen2 + b2[0]-b1[0] + bottomY-coordinates[1];
                }
            }
        }
        else if (b1[0]==b2[0]) {
            if ((a2[1]<b3[1]) && (b3[1]<a3[1])) {
                coordinates[0] = a3[0];
                coordinates[1] = b3[1];
                this.crossCountX = cCx + 1;
                this.crossCountY = cCy + 1;
                if (b2[0]<a3[0] && a3[0]<b3[0]) {
                    if (b2[1]<=b1[1] && a2[0]<=a1[0]) {
                        configuration = 13;
                        leftX = b2[0];
                        rightX = b3[0];
                        topY = a2[1];
                        bottomY = a3[1];
                        cost = cost2 + a1[0]-a2[0] + coordinates[1]-topY;
                        pathLength = plen2 + b1[1]-b2[1] + coordinates[0]-leftX;
                    }
                }
                else if (b2[0]>a3[0] && a3[0]>b3[0] && b2[1]<=b1[1] && a1[0]<=a2[0]) {
                    configuration = 8;
                    leftX = b3[0];
                    rightX = b2[0];
                    topY = a2[1];
                    bottomY = a3[1];
                    cost = cost2 + a2[0]-a1[0] + coordinates[1]-topY;
                    pathLength = plen2 + b1[1]-b2[1] + rightX-coordinates[0];
                }
            }
            else if ((a2[1]>b3[1]) && (b3[1]>a3[1])) {
                coordinates[0] = a3[0];
                coordinates[1] = b3[1];
                this.crossCountX = cCx + 1;
                this.crossCountY = cCy + 1;
                if (b2[0]<a3[0] && a3[0]<b3[0]) {
                    if (b1[1]<=b2[1] && a2[0]<=a1[0]) {
                        configuration = 11;
                        leftX = b2[0];
                        rightX = b3[0];
                        topY = a3[1];
                        bottomY = a2[1];
                        cost = cost2 + a1[0]-a2[0] + bottomY-coordinates[1];
                        pathLength = plen2 + b2[1]-b1[1] + coordinates[0]-leftX;
                    }
                }
                else if (b2[0]>a3[0] && a3[0]>b3[0] && b1[1]<=b2[1] && a1[0]<=a2[0]) {
                    configuration = 14;
                    leftX = b3[0];
                    rightX = b2[0];
                    topY = a3[1];
                    bottomY = a2[1];
                    cost = cost2 + a2[0]-a1[0] + bottomY-coordinates[1];
                    pathLength = plen2 + b2[1]-b1[1] + rightX-coordinates[0];
                }
            }
            else if ((b1[1]<a2[1]) && (a2[1]<b2[1])) {
                // The point takes b1's x and a1's y, since here the two first segments cross.
                coordinates[0] = b1[0];
                coordinates[1] = a1[1];
                this.crossCountX = cCx;
                this.crossCountY = cCy;
                if (a1[0]<b1[0] && b1[0]<a2[0]) {
                    if (a3[1]<=a2[1] && b3[0]<=b2[0]) {
                        configuration = 10;
                        leftX = a1[0];
                        rightX = a2[0];
                        topY = b1[1];
                        bottomY = b2[1];
                        cost = cost2 + coordinates[0]-leftX;
                        pathLength = plen2 + coordinates[1]-topY;
                    }
                }
                else if (a1[0]>b1[0] && b1[0]>a2[0] && a3[1]<=a2[1] && b2[0]<=b3[0]) {
                    configuration = 15;
                    leftX = a2[0];
                    rightX = a1[0];
                    topY = b1[1];
                    bottomY = b2[1];
                    cost = cost2 + rightX-coordinates[0];
                    pathLength = plen2 + coordinates[1]-topY;
                }
            }
            else if ((b1[1]>a2[1]) && (a2[1]>b2[1])) {
                coordinates[0] = b1[0];
                coordinates[1] = a1[1];
                this.crossCountX = cCx;
                this.crossCountY = cCy;
                if (a1[0]<b1[0] && b1[0]<a2[0]) {
                    if (a2[1]<=a3[1] && b3[0]<=b2[0]) {
                        configuration = 12;
                        leftX = a1[0];
                        rightX = a2[0];
                        topY = b2[1];
                        bottomY = b1[1];
                        cost = cost2 + coordinates[0]-leftX;
                        pathLength = plen2 + bottomY-coordinates[1];
                    }
                }
                else if (a1[0]>b1[0] && b1[0]>a2[0] && a2[1]<=a3[1] && b2[0]<=b3[0]) {
                    configuration = 9;
                    leftX = a2[0];
                    rightX = a1[0];
                    topY = b2[1];
                    bottomY = b1[1];
                    cost = cost2 + rightX-coordinates[0];
                    pathLength = plen2 + bottomY-coordinates[1];
                }
            }
        }
        else if ((a2[1]<b1[1]) && (b1[1]<a3[1])) {
            coordinates[0] = a3[0];
            coordinates[1] = b1[1];
            this.crossCountX = cCx + 1;
            this.crossCountY = cCy;
            if (b1[0]<a3[0] && a3[0]<b2[0]) {
                if (b2[1]<=b3[1] && a1[0]<=a2[0]) {
                    // Example: a1=(0,2), a2=(6,2), a3=(6,9), b1=(3,5), b2=(10,5), b3=(10,8) give
                    // the point (6,5), code 0 and bounds x 3..10, y 2..9. cost is cost2+6+3, which
                    // is cost2+9, and pathLength is plen2+3.
                    configuration = 0;
                    leftX = b1[0];
                    rightX = b2[0];
                    topY = a2[1];
                    bottomY = a3[1];
                    cost = cost2 + a2[0]-a1[0] + coordinates[1]-topY;
                    pathLength = plen2 + coordinates[0]-leftX;
                }
            }
            else if (b1[0]>a3[0] && a3[0]>b2[0] && b2[1]<=b3[1] && a2[0]<=a1[0]) {
                configuration = 5;
                leftX = b2[0];
                rightX = b1[0];
                topY = a2[1];
                bottomY = a3[1];
                cost = cost2 + a1[0]-a2[0] + coordinates[1]-topY;
                pathLength = plen2 + rightX-coordinates[0];
            }
        }
        else if ((a2[1]>b1[1]) && (b1[1]>a3[1])) {
            coordinates[0] = a3[0];
            coordinates[1] = b1[1];
            this.crossCountX = cCx + 1;
            this.crossCountY = cCy;
            if (b1[0]<a3[0] && a3[0]<b2[0]) {
                if (b3[1]<=b2[1] && a1[0]<=a2[0]) {
                    configuration = 2;
                    leftX = b1[0];
                    rightX = b2[0];
                    topY = a3[1];
                    bottomY = a2[1];
                    cost = cost2 + a2[0]-a1[0] + bottomY-coordinates[1];
                    pathLength = plen2 + coordinates[0]-leftX;
                }
            }
            else if (b1[0]>a3[0] && a3[0]>b2[0] && b3[1]<=b2[1] && a2[0]<=a1[0]) {
                configuration = 7;
                leftX = b2[0];
                rightX = b1[0];
                topY = a3[1];
                bottomY = a2[1];
                cost = cost2 + a1[0]-a2[0] + bottomY-coordinates[1];
                pathLength = plen2 + rightX-coordinates[0];
            }
        }
        else if ((b2[1]<a1[1]) && (a1[1]<b3[1])) {
            coordinates[0] = b3[0];
            coordinates[1] = a1[1];
            this.crossCountX = cCx;
            this.crossCountY = cCy + 1;
            if (a1[0]<b3[0] && b3[0]<a2[0]) {
                if (a2[1]<=a3[1] && b1[0]<=b2[0]) {
                    configuration = 0;
                    leftX = a1[0];
                    rightX = a2[0];
                    topY = b2[1];
                    bottomY = b3[1];
                    cost = cost2 + coordinates[0]-leftX;
                    pathLength = plen2 + b2[0]-b1[0] + coordinates[1]-topY;
                }
            }
            else if (a1[0]>b3[0] && b3[0]>a2[0] && a2[1]<=a3[1] && b2[0]<=b1[0]) {
                configuration = 5;
                leftX = a2[0];
                rightX = a1[0];
                topY = b2[1];
                bottomY = b3[1];
                cost = cost2 + rightX-coordinates[0];
                pathLength = plen2 + b1[0]-b2[0] + coordinates[1]-topY;
            }
        }
        else if ((b2[1]>a1[1]) && (a1[1]>b3[1])) {
            coordinates[0] = b3[0];
            coordinates[1] = a1[1];
            this.crossCountX = cCx;
            this.crossCountY = cCy + 1;
            if (a1[0]<b3[0] && b3[0]<a2[0]) {
                if (a3[1]<=a2[1] && b1[0]<=b2[0]) {
                    configuration = 2;
                    leftX = a1[0];
                    rightX = a2[0];
                    topY = b3[1];
                    bottomY = b2[1];
                    cost = cost2 + coordinates[0]-leftX;
                    pathLength = plen2 + b2[0]-b1[0] + bottomY-coordinates[1];
                }
            }
            else if (a1[0]>b3[0] && b3[0]>a2[0] && a3[1]<=a2[1] && b2[0]<=b1[0]) {
                configuration = 7;
                leftX = a2[0];
                rightX = a1[0];
                topY = b3[1];
                bottomY = b2[1];
                cost = cost2 + rightX-coordinates[0];
                pathLength = plen2 + b1[0]-b2[0] + bottomY-coordinates[1];
            }
        }
        // Only a branch that passed every test leaves a code other than -1.
        return (configuration!=-1);
    }

    /*
     * Checks whether other cross point is compatible with this point.
     * Two points are compatible if they can together belong to
     * the segmentation.
     */
    boolean isCompatible( LLCrossPoint p) {
        // Rejects p when it lies strictly inside one of the two edges that bound this point's
        // quadrant. Both ends are left out here, unlike the ranges from fillSecondEdge and
        // fillFirstEdge, which keep the far bound.
        int x=p.getCoordinate(0);
        int y=p.getCoordinate(1);
        // The else below pairs with the inner if, so it is tested only when the x values match.
        if (x==coordinates[0])
            if ((configuration%4==0) || (configuration%4==1)) {
                // Example: for the point (5,4) with code 3 and y bounds 0..10, p=(5,7) is
                // rejected, while p=(5,10) and p=(5,2) pass.
                if ( (topY+1<=y) && (y<=coordinates[1]-1))
                    return false;
            }
            else {
                if ( (coordinates[1]+1<=y) && (y<=bottomY-1))
                    return false;
            }
        if (y==coordinates[1]) {
            if (configuration%2==0) {
                if ( (coordinates[0]+1<=x) && (x<=rightX-1))
                    return false;
            }
            else {
                // For the same point with leftX 2, p=(3,4) is rejected but p=(6,4) passes, because
                // it lies on the other side.
                if ( (leftX+1<=x) && (x<=coordinates[0]-1))
                    return false;
            }            
        }
        // A point equal to this one also reaches here and counts as compatible.
        return true;
    }
}
