/*
 * Orders links that meet one node side by handing each pairwise comparison to that side's own
 * compareLinks, passing the layout and whether each link looks inside.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

final class IlvOrthogonalIncidentLinksSorter extends IlvIncidentLinksSorter {

  IlvOrthogonalIncidentLinksSorter(IlvShortLinkAlgorithm layout) {
    super(layout);
  }

  @Override
  protected final boolean compareLinks(IlvLinkData linkA, IlvLinkData linkB, boolean linkALooksInside, boolean linkBLooksInside, IlvNodeSide side) {
    return side.compareLinks(_layout, linkA, linkB, linkALooksInside, linkBLooksInside);
  }
}
