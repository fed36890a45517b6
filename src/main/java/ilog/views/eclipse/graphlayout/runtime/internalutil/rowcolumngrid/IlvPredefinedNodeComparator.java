/*
 * Provides a fixed set of node orderings, each identified by an integer type that also indexes the
 * shared instances in ALL. Stream reading and Java deserialization both end in getReadComparator,
 * which maps the stored type back to its shared instance, so orderings can be compared with ==.
 * Sorting a layout's nodes goes through the package-private compare(Graph, Object, Object), which
 * reads indices or node boxes from the graph. The public Comparator method has no graph and treats
 * every pair as equal.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid;

import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Comparator;

/**
 * The node orderings offered by the grid and bus layouts. Each ordering has a
 * single shared instance; an instance read from a stream or deserialized is
 * replaced by the shared one through {@link #getReadComparator()}, so that the
 * orderings can be compared by reference.
 * <p>
 * The sizes and indices of the nodes are only known inside a layout, which
 * compares them through {@link #compare(Graph, Object, Object)}. Outside of a
 * layout, {@link #compare(Object, Object)} sees all nodes as equal.
 */
public final class IlvPredefinedNodeComparator
    implements Comparator, IlvPersistentObject, Serializable
{
    static final long serialVersionUID = -2745133609722813620L;

    /**
     * The type values run from 0 to 9 without gaps and match the positions of the instances in
     * ALL. A new ordering needs the next value and the matching slot there, or getReadComparator
     * returns the wrong instance.
     */
    private static final int NO_ORDERING_TYPE = 0;
    private static final int AUTOMATIC_TYPE = 1;
    private static final int ASCENDING_WIDTH_TYPE = 2;
    private static final int DESCENDING_WIDTH_TYPE = 3;
    private static final int ASCENDING_HEIGHT_TYPE = 4;
    private static final int DESCENDING_HEIGHT_TYPE = 5;
    private static final int ASCENDING_AREA_TYPE = 6;
    private static final int DESCENDING_AREA_TYPE = 7;
    private static final int ASCENDING_INDEX_TYPE = 8;
    private static final int DESCENDING_INDEX_TYPE = 9;

    /**
     * Keeps the order of the graph model.
     */
    public static final IlvPredefinedNodeComparator NO_ORDERING =
        new IlvPredefinedNodeComparator(NO_ORDERING_TYPE);

    /**
     * Decreasing height in the working frame of the layout (decreasing width
     * when the layout tiles columns).
     */
    public static final IlvPredefinedNodeComparator AUTOMATIC_ORDERING =
        new IlvPredefinedNodeComparator(AUTOMATIC_TYPE);

    public static final IlvPredefinedNodeComparator ASCENDING_WIDTH =
        new IlvPredefinedNodeComparator(ASCENDING_WIDTH_TYPE);

    public static final IlvPredefinedNodeComparator DESCENDING_WIDTH =
        new IlvPredefinedNodeComparator(DESCENDING_WIDTH_TYPE);

    public static final IlvPredefinedNodeComparator ASCENDING_HEIGHT =
        new IlvPredefinedNodeComparator(ASCENDING_HEIGHT_TYPE);

    public static final IlvPredefinedNodeComparator DESCENDING_HEIGHT =
        new IlvPredefinedNodeComparator(DESCENDING_HEIGHT_TYPE);

    public static final IlvPredefinedNodeComparator ASCENDING_AREA =
        new IlvPredefinedNodeComparator(ASCENDING_AREA_TYPE);

    public static final IlvPredefinedNodeComparator DESCENDING_AREA =
        new IlvPredefinedNodeComparator(DESCENDING_AREA_TYPE);

    public static final IlvPredefinedNodeComparator ASCENDING_INDEX =
        new IlvPredefinedNodeComparator(ASCENDING_INDEX_TYPE);

    public static final IlvPredefinedNodeComparator DESCENDING_INDEX =
        new IlvPredefinedNodeComparator(DESCENDING_INDEX_TYPE);

    /**
     * Indexed by type: ALL[3] is DESCENDING_WIDTH because DESCENDING_WIDTH_TYPE is 3.
     */
    private static final IlvPredefinedNodeComparator[] ALL = {
        NO_ORDERING, AUTOMATIC_ORDERING, ASCENDING_WIDTH, DESCENDING_WIDTH,
        ASCENDING_HEIGHT, DESCENDING_HEIGHT, ASCENDING_AREA, DESCENDING_AREA,
        ASCENDING_INDEX, DESCENDING_INDEX };

    /**
     * The only state of an ordering. It selects the branch taken in compare(Graph, Object, Object)
     * and is the value written to and read from streams.
     */
    private int type;

    private IlvPredefinedNodeComparator(int type)
    {
        this.type = type;
    }

    /**
     * Reads the ordering from a stream.
     */
    public IlvPredefinedNodeComparator(IlvInputStream stream)
        throws IOException, IlvReadFileException
    {
        // The value read is not checked here. A value outside 0 to 9 is mapped to NO_ORDERING only
        // when getReadComparator is called.
        type = stream.readInt("type");
    }

    /**
     * Writes the ordering to a stream.
     */
    public void write(IlvOutputStream stream) throws IOException
    {
        stream.write("type", type);
    }

    /**
     * Returns the shared instance of the ordering of this object.
     */
    public IlvPredefinedNodeComparator getReadComparator()
    {
        // Any stored type outside the range of ALL, such as -1 or 10, yields NO_ORDERING rather
        // than an exception.
        if (type >= 0 && type < ALL.length) {
            return ALL[type];
        }
        return NO_ORDERING;
    }

    /**
     * Called by Java serialization after an instance is deserialized; it replaces the new object
     * with the shared one of the same type.
     */
    private Object readResolve()
    {
        return getReadComparator();
    }

    /**
     * Without a layout the nodes have no known size or index: all compare
     * equal, so a stable sort keeps their order.
     */
    public int compare(Object node1, Object node2)
    {
        return 0;
    }

    /**
     * Compares two nodes of the graph model of the given graph.
     */
    int compare(Graph graph, Object node1, Object node2)
    {
        // Index orderings and NO_ORDERING are answered first, so node boxes are fetched only for
        // the size orderings.
        switch (type) {
        case ASCENDING_INDEX_TYPE:
            return compare(graph.getNodeIndex(node1), graph.getNodeIndex(node2));
        case DESCENDING_INDEX_TYPE:
            return compare(graph.getNodeIndex(node2), graph.getNodeIndex(node1));
        case NO_ORDERING_TYPE:
            return 0;
        default:
            break;
        }
        IlvRect r1 = graph.getNodeBox(node1);
        IlvRect r2 = graph.getNodeBox(node2);
        switch (type) {
        case AUTOMATIC_TYPE:
            // The arguments are swapped to sort in decreasing order. The height is taken through
            // the graph in its working frame instead of from r1.height, so the measure follows the
            // frame of the layout.
            return Float.compare(graph.getHeight(r2), graph.getHeight(r1));
        case ASCENDING_WIDTH_TYPE:
            return Float.compare(r1.width, r2.width);
        case DESCENDING_WIDTH_TYPE:
            return Float.compare(r2.width, r1.width);
        case ASCENDING_HEIGHT_TYPE:
            return Float.compare(r1.height, r2.height);
        case DESCENDING_HEIGHT_TYPE:
            return Float.compare(r2.height, r1.height);
        case ASCENDING_AREA_TYPE:
            // Area is width times height. A 10 by 4 node (40) against a 5 by 5 node (25) gives a
            // positive result, so the ascending order puts the 5 by 5 node first.
            return Float.compare(r1.width * r1.height, r2.width * r2.height);
        case DESCENDING_AREA_TYPE:
            return Float.compare(r2.width * r2.height, r1.width * r1.height);
        // Any type not listed, which only an instance built from a stream can hold, compares all
        // nodes as equal.
        default:
            return 0;
        }
    }

    private static int compare(int i1, int i2)
    {
        // Compares with relational tests rather than subtraction, so extreme indices cannot
        // overflow into a wrong sign.
        return (i1 < i2) ? -1 : ((i1 == i2) ? 0 : 1);
    }
}
