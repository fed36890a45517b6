/*
 * Holds the four selections that a customizer edits (nodes, links, node labels and link labels)
 * and hands each of them out as an iterator. The private iterator helper turns a null selection
 * into an empty iterator, so callers never need a null check.
 */
package ilog.views.eclipse.graphlayout.runtime.customizer;

import ilog.views.customizer.internal.IlvCustomizerModel;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * The customizer model of a graph layout or label layout. It holds the
 * selected nodes, links, node labels and link labels: an
 * {@link IlvGraphLayoutTargetObjectModel} reads node, link and label
 * parameters from them and writes such parameters to all of them at once.
 * The collections are kept, not copied, so a change of the selection is seen
 * by the next read or write.
 */
public class IlvGraphLayoutCustomizerModel extends IlvCustomizerModel {

    /**
     * These references are final and never reassigned, but the contents of the collections may
     * still change.
     */
    private final Collection selectedNodes;
    private final Collection selectedLinks;
    private final Collection selectedNodeLabels;
    private final Collection selectedLinkLabels;

    /**
     * Creates a customizer model on the given selections; a null collection
     * stands for an empty selection.
     */
    public IlvGraphLayoutCustomizerModel(Collection selectedNodes,
                                         Collection selectedLinks,
                                         Collection selectedNodeLabels,
                                         Collection selectedLinkLabels) {
        this.selectedNodes = selectedNodes;
        this.selectedLinks = selectedLinks;
        this.selectedNodeLabels = selectedNodeLabels;
        this.selectedLinkLabels = selectedLinkLabels;
    }

    /**
     * Each call makes a new iterator, so every read starts at the first element and sees the
     * current content. For a null collection, hasNext is false on the first call.
     */
    private static Iterator iterator(Collection c) {
        return c == null ? Collections.EMPTY_LIST.iterator() : c.iterator();
    }

    /** Returns the selected nodes. */
    public Iterator getSelectedNodes() {
        return iterator(selectedNodes);
    }

    /** Returns the selected links. */
    public Iterator getSelectedLinks() {
        return iterator(selectedLinks);
    }

    /** Returns the selected node labels. */
    public Iterator getSelectedNodeLabels() {
        return iterator(selectedNodeLabels);
    }

    /** Returns the selected link labels. */
    public Iterator getSelectedLinkLabels() {
        return iterator(selectedLinkLabels);
    }
}
