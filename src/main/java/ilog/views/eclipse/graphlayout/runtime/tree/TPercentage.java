/*
 * Plain holder of per-step progress shares: package-private float fields with no logic of their
 * own, so other classes of the tree package read and write every value directly.
 */
package ilog.views.eclipse.graphlayout.runtime.tree;

/**
 * The share of the whole progress, in percent, that each step of the tree layout takes.
 * TGraph sets and scales the values; graphs of one hierarchy share one instance.
 */
final class TPercentage {
  // Steps done once per graph.
  float initPercent;
  float moveNodesPercent;
  float routeLinksPercent;
  float extraGraphPercent;

  // Steps done once per layout pass.
  float levelSizesPercent;
  float layoutTreesPercent;
  float arrangePercent;
  float levelPositionsPercent;
  float radialPercent;
  float positioningPercent;
  float extraPassPercent;
}
