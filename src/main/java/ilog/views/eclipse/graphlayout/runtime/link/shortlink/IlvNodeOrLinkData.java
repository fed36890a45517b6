/*
 * Common base for the per-node and per-link layout records, holding the graph object and a
 * bounding box. Subclasses report whether they are a node or a link and whether they block the
 * routing of a given link.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvRect;

// --------------------------------------------------------------------------

/**
 *  Extra information about node or link used during layout.
 */
abstract class IlvNodeOrLinkData {

  protected IlvRect boundingBox = new IlvRect();

  protected Object nodeOrLink;

  // --------------------------------------------------------------------------

  IlvNodeOrLinkData(Object nodeOrLink) {
    this.nodeOrLink = nodeOrLink;
  }

  // --------------------------------------------------------------------------

  abstract boolean isObstacleFor(IlvLinkData linkData);

  abstract boolean isNode();

  abstract boolean isLink();

} // end of IlvNodeOrLinkData

// --------------------------------------------------------------------------
