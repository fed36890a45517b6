package ilog.views.eclipse.graphlayout.runtime;

/**
 * An exception that is thrown when a layout manager cannot process a particular
 * graph because of a particular link.
 *
 **/
public class IlvInappropriateLinkException
    extends IlvInappropriateGraphException {
  // Type flags
  private int type = 0;

  /**
   * Type for a normal link that cannot be reshaped to a straight line.
   **/
  public static final int CANNOT_RESHAPE_TO_STRAIGHT = 0x01;

  /**
   * Type for an intergraph link that cannot be reshaped to a straight line
   **/
  public static final int CANNOT_RESHAPE_INTERGRAPH_LINK_TO_STRAIGHT = 0x08;

  /**
   * Type for a normal link that cannot be reshaped to a polyline.
   **/
  public static final int CANNOT_RESHAPE_TO_POLYLINE = 0x02;

  /**
   * Type for an intergraph link that cannot be reshaped to a polyline
   **/
  public static final int CANNOT_RESHAPE_INTERGRAPH_LINK_TO_POLYLINE = 0x10;

  /**
   * Type for a link with a connection point which is not on its own node,
   * or is movable but the node is pinned.
   */
  public static final int CANNOT_MOVE_CONNECTION_POINT = 0x04;

  /**
   * Type for a link with a movable connection point but the node is
   * pinned.
   */
  public static final int CANNOT_MOVE_PINNED_CONNECTION_POINT = 0x20;

  /**
   * Constructor.
   * @param type Type flags indicating the nature of the problem.
   **/
  public IlvInappropriateLinkException(IlvGraphModel graphModel,
                                       IlvGraphLayout graphLayout,
                                       String message, int type) {
    super(graphModel, graphLayout, message);
    // A pinned connection point always implies the general move flag, so callers that test only
    // CANNOT_MOVE_CONNECTION_POINT also see the pinned case. Example: type 0x20 is stored as 0x24.
    this.type = type;
    if ((type & CANNOT_MOVE_PINNED_CONNECTION_POINT) != 0) {
      this.type |= CANNOT_MOVE_CONNECTION_POINT;
    }
  }

  /**
   * Constructor.
   * @param type Type flags indicating the nature of the problem.
   **/
  public IlvInappropriateLinkException(IlvGraphModel graphModel,
                                       IlvGraphLayout graphLayout,
                                       int type) {
    // The message is built from the raw type before the pinned flag is widened, so 0x20 reads only
    // "cannot move pinned connection point" while getType returns 0x24.
    this(graphModel, graphLayout, buildMessage(type), type);
  }

  /**
   * Returns the type flags indicating the nature of the problem.
   **/
  public final int getType() {
    return type;
  }

  /**
   * Joins one phrase per set flag with "; " in a fixed order (straight, intergraph straight,
   * polyline, intergraph polyline, move, pinned move) that does not follow the bit values. Bits
   * outside the six flags add nothing, and with none of them set the text is " (unknown type)".
   * Example: 0x03 gives "Inappropriate link: cannot reshape normal link to straight-line; cannot
   * reshape normal link to polyline".
   */
  private static String buildMessage(int type) {
    String str = "";
    if ((type & CANNOT_RESHAPE_TO_STRAIGHT) > 0) {
      str += "cannot reshape normal link to straight-line";
    }
    if ((type & CANNOT_RESHAPE_INTERGRAPH_LINK_TO_STRAIGHT) > 0) {
      if (str.length() > 0) {
        str += "; ";
      }
      str += "cannot reshape intergraph link to straight-line";
    }
    if ((type & CANNOT_RESHAPE_TO_POLYLINE) > 0) {
      if (str.length() > 0) {
        str += "; ";
      }
      str += "cannot reshape normal link to polyline";
    }
    if ((type & CANNOT_RESHAPE_INTERGRAPH_LINK_TO_POLYLINE) > 0) {
      if (str.length() > 0) {
        str += "; ";
      }
      str += "cannot reshape intergraph link to polyline";
    }
    if ((type & CANNOT_MOVE_CONNECTION_POINT) > 0) {
      if (str.length() > 0) {
        str += "; ";
      }
      str += "cannot move connection point";
    }
    if ((type & CANNOT_MOVE_PINNED_CONNECTION_POINT) > 0) {
      if (str.length() > 0) {
        str += "; ";
      }
      str += "cannot move pinned connection point";
    }
    if (str.length() == 0) {
      str = " (unknown type)";
    }
    return "Inappropriate link: " + str;
  }
}
