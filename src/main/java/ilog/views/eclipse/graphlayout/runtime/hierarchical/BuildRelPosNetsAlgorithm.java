/*
 * Turns the active hierarchical constraints into per-level relative positioning graphs and then
 * runs cycle removal on each of them. The run method works in a fixed order: it first handles
 * extremity constraints, then side-by-side constraints, then relative position constraints, then,
 * when constrained, ordering edges between movable nodes, and finally solves each level. Every
 * step reaches a level's graph through buildRpGraph, so edges added by one step add up with those
 * of the others. The isMovable test is shared by all steps: a movable node is left out of the
 * constraints and is only ordered by its current center.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.Algorithm;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning.HRPColoring;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning.HRPGraph;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning.HRPOrdering;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning.HRPTransform;

import java.util.Enumeration;
import java.util.Vector;

final class BuildRelPosNetsAlgorithm extends HGraphAlgorithm
{
   private ConstraintManager constraintManager;
   private HRPColoring coloring = new HRPColoring(null);
   private HRPOrdering ordering = new HRPOrdering(null);
   private HRPTransform transform = new HRPTransform(null);
   private HNodeSort nodeSort = new HNodeSort();
   private boolean constrained;
   private boolean relaxed = true;

   BuildRelPosNetsAlgorithm(HGraph graph, 
                            ConstraintManager constraintManager)
   {
      init(graph);
      graph.getNumberOfNodes();
      this.constraintManager = constraintManager;
      // Constrained mode applies only when link points are in use and positions are not preserved;
      // relaxed further needs free ports, so relaxed is never true unless constrained is.
      constrained = graph.isUseLinkPoints() && !graph.isPreservePositions();
      relaxed = constrained && !graph.isFixedPorts();
   }

   @Override
   void clearGraph()
   {
      super.clearGraph();
      constraintManager = null;
   }

   @Override
   public void run()
   {
      getProgressController().startStep(getPercentages().stepPercentages[4], 5, false);

      applyExtremityConstraints();
      getProgressController().addPoints(1);
      refreshGraph();

      applySideBySideConstraints();
      getProgressController().addPoints(1);
      refreshGraph();

      applyRelativePositionConstraints();
      getProgressController().addPoints(1);
      refreshGraph();

      // Ordering edges only exist in constrained mode, because isMovable returns false for every
      // node otherwise.
      if (constrained)
         addOrderingEdges();

      getProgressController().addPoints(1);
      refreshGraph();

      // Levels that got no relative positioning graph from the steps above have no constraint to
      // solve and are skipped.
      HLevelIterator it = getGraph().levelIterator();
      while (it.hasNext())
      {
         HRPGraph rpGraph = it.next().getRpGraph();
         if (rpGraph != null)
            solveLevel(rpGraph);
      }
      
      getProgressController().addPoints(1);
      refreshGraph();
   }

   /**
    * Processes the active extremity constraints and builds the
    * relative positioning graphs of the levels that have a first
    * or last node.
    */
   private void applyExtremityConstraints()
   {
      HGraph graph = getGraph();
      Enumeration enumeration = constraintManager.getConstraints();
      while (enumeration.hasMoreElements())
      {
         IlvHierarchicalConstraint constraint =
               (IlvHierarchicalConstraint)enumeration.nextElement();
         if (!constraint.isActive()
               || !(constraint instanceof IlvExtremityConstraint))
            continue;

         IlvExtremityConstraint extremityConstraint =
               (IlvExtremityConstraint)constraint;
         // Side 6 marks the node as the level's last node and side 7 as its first; movable nodes
         // are ignored.
         if (extremityConstraint.getSide() == 6)
         {
            HNode node = graph.findNode(extremityConstraint.getNode());
            if (!isMovable(node))
               node.getLevel().setLastNode(node);
         } else
         if (extremityConstraint.getSide() == 7)
         {
            HNode node = graph.findNode(extremityConstraint.getNode());
            if (!isMovable(node))
               node.getLevel().setFirstNode(node);
         }
      }

      // build relative positioning graphs
      HLevelIterator levelIt = graph.levelIterator();
      while (levelIt.hasNext())
      {
         HLevel level = levelIt.next();
         // A graph is built here only for levels that got a first or last node; levels touched by
         // the later constraints build theirs on demand.
         if (level.getLastNode() == null && level.getFirstNode() == null)
            continue; 
         level.buildRpGraph();
      }
      getProgressController().addPoints(1);
      refreshGraph();
   }

   /**
    * Processes the active side-by-side constraints.
    */
   private void applySideBySideConstraints()
   {
      IlvHierarchicalConstraint[] constraints =
            findConstraints(IlvSideBySideConstraint.class);
      for (int i = 0; i < constraints.length; ++i)
         applySideBySide((IlvSideBySideConstraint)constraints[i]);
      getProgressController().addPoints(1);
      refreshGraph();
   }

   private void applySideBySide(IlvSideBySideConstraint c)
   {
      Vector[] groups = groupByLevel(nodesOf(c.getGroup()));
      for (int i = 0; i < groups.length; ++i)
      {
         // A group with a single node on a level has nothing to keep side by side.
         if (groups[i].size() <= 1)
            continue;
         HRPGraph rpGraph =((HNode)groups[i].firstElement()).getLevel().buildRpGraph();
         Vector nodes = toRelPosNodes(groups[i]);
         coloring.init(rpGraph);
         // The transform is applied only when the coloring run reports success for these nodes.
         if (coloring.run(nodes))
         {
            transform.init(rpGraph);
            transform.run(nodes);
         }
      }
   }

   /**
    * Processes the active relative position constraints.
    */
   private void applyRelativePositionConstraints()
   {
      IlvHierarchicalConstraint[] constraints =
            findConstraints(IlvRelativePositionConstraint.class);
      for (int i = 0; i < constraints.length; ++i)
         applyRelativePosition((IlvRelativePositionConstraint)constraints[i]);
      getProgressController().addPoints(1);
      refreshGraph();
   }

   private void applyRelativePosition(IlvRelativePositionConstraint c)
   {
      // Each subject is split by level, and a lower vector is paired with every higher vector on
      // the same level. For example, a lower group on levels L1 and L2 with a higher node on L2
      // yields one precedence, on L2.
      Vector subjects1[] = subjectVectors(c.getLowerSubject());
      Vector subjects2[] = subjectVectors(c.getHigherSubject());
      float priority = c.getPriority();
      for (int i = 0; i < subjects1.length; ++i)
      {
         if (subjects1[i].size() > 0)
         {
            HLevel level = ((HNode)subjects1[i].firstElement()).getLevel();
            for (int j = 0; j < subjects2.length; ++j)
            {
               if (subjects2[j].size() > 0
                   && ((HNode)subjects2[j].firstElement()).getLevel() == level)
                  addPrecedence(level, subjects1[i], subjects2[j], priority);
            }
         }
      }
   }

   /**
    * Adds relative positioning edges and their nodes
    * into relative positioning graph.
    */
   private void addPrecedence(HLevel level, Vector nodes1, Vector nodes2,
                              float priority)
   {
      HRPGraph rpGraph = level.buildRpGraph();
      Vector rpnodes1 = toRelPosNodes(nodes1);
      Vector rpnodes2 = toRelPosNodes(nodes2);
      ordering.init(rpGraph);
      ordering.run(priority, rpnodes1, rpnodes2);
   }

   // ---------------------------------------------
   // Support methods
   // ---------------------------------------------

   /**
    * Returns true if the specified node is excluded
    * from the constraints.
    */
   private boolean isMovable(HNode node)
   {
      // A node is movable only when constrained, not dirty, and either it has no link or mode is
      // relaxed; e.g. a linked node with fixed ports is never movable.
      if (!constrained)
         return false; // no constraints: never exclude a node
      if (node.isDirty())
         return false;
      if (node.hasLink() && !relaxed)
         return false;
      return true;
   }

   /**
    * Returns a sorted array containing the active constraints
    * of the given class from the manager's collection.
    */   
   private IlvHierarchicalConstraint[] findConstraints(Class cls)
   {
      // Two passes over the same enumeration: the first counts matching active constraints to size
      // the array, the second fills it, so both passes must see the same sequence.
      int n = 0;
      Enumeration enumeration = constraintManager.getConstraints();
      while (enumeration.hasMoreElements())
      {
         IlvHierarchicalConstraint constraint =
               (IlvHierarchicalConstraint)enumeration.nextElement();
         if (constraint.isActive() && cls.isInstance(constraint))
            n += 1;
      }
      IlvHierarchicalConstraint result[] = new IlvHierarchicalConstraint[n];
      int i = 0;
      enumeration = constraintManager.getConstraints();
      while (enumeration.hasMoreElements())
      {
         IlvHierarchicalConstraint constraint =
               (IlvHierarchicalConstraint)enumeration.nextElement();
         if (constraint.isActive() && cls.isInstance(constraint))
            result[i++] = constraint;
      }
      (new HConstraintSort()).sort(result);
      return result;
   }

   /**
    * Returns the nodes or groups of a subject by level.
    */
   private Vector[] subjectVectors(Object subject)
   {
      Vector[] result;
      // A group subject is split by level; a single-node subject gives one vector, or none if the
      // node is movable.
      if (subject instanceof IlvNodeGroup)
         result = groupByLevel(nodesOf((IlvNodeGroup)subject));
      else
      {
         HNode node = getGraph().findNode(subject);
         if (isMovable(node))
            result = new Vector[0]; // subject is ignored
         else
         {
            result = new Vector[1]; // subject specifies a node
            result[0] = new Vector(1, 1);
            result[0].addElement(node);
         }
      }
      return result;
   }
   
   /**
    * Returns an array of vectors containing the nodes
    * of the supplied vector by level. 
    */
   private Vector[] groupByLevel(Vector nodes)
   {
      // Scratch C on nodes and the extent of their levels are reused as temporary marks and are
      // overwritten here; both are reset first so earlier values cannot leak in.
      for (Enumeration e = nodes.elements(); e.hasMoreElements(); )
      {
         HNode node = (HNode)e.nextElement();
         node.setScratchC(0);
         node.getLevel().setExtent(-1);
      }
      // Levels get indexes in order of first appearance. For nodes a(L1), b(L2), c(L1), a again,
      // L1 gets 0 and L2 gets 1, giving [[a, c], [b]].
      int levels = 0;
      for (Enumeration e = nodes.elements(); e.hasMoreElements(); )
      {
         HLevel level = ((HNode)e.nextElement()).getLevel();
         if (level.getExtent() == -1) // unseen level
            level.setExtent(levels++);
      }
      Vector[] result = new Vector[levels];
      for (int i = 0; i < levels; ++i)
         result[i] = new Vector(2, 2);
      for (Enumeration e = nodes.elements(); e.hasMoreElements(); )
      {
         HNode node = (HNode)e.nextElement();
         // Scratch C marks nodes already placed, so a node listed twice is added once.
         if (node.getScratchC() == 0) // not seen
         {
            result[node.getLevel().getExtent()].addElement(node);
            node.setScratchC(1); // seen
         }
      }
      return result;
   }

   /**
    * Returns a vector of the nodes of the specified group
    * that are not excluded from the constraints.
    */
   private Vector nodesOf(IlvNodeGroup group)
   {
      HGraph graph = getGraph();
      // Movable nodes are dropped, so the result may be shorter than the group or empty.
      Vector result = new Vector(group.size());
      for (Enumeration e = group.elements(); e.hasMoreElements(); )
      {
         HNode node = graph.findNode(e.nextElement());
         if (!isMovable(node))
            result.addElement(node);
      }
      return result;
   }

   /**
    * Returns a vector of relative positioning nodes corresponding
    * to the supplied vector of hierarchical nodes.
    */
   private Vector toRelPosNodes(Vector nodes)
   {
      HGraph graph = getGraph();
      // The output keeps the input order, so index i of the result matches node i of the input.
      Vector result = new Vector(nodes.size());
      for (Enumeration e = nodes.elements(); e.hasMoreElements(); )
      {
         HNode node = (HNode)e.nextElement();
         result.addElement(graph.getRelPosNode(node));
      }
      return result;
   }

   /**
    * Runs the cycle removal algorithm on the relative
    * positioning graph of a single level.
    */
   private void solveLevel(HRPGraph g)
   {
      // A new cycle removal algorithm is made per level and cleaned right after its run.
      Algorithm algorithm = new Algorithm(g, getGraph().getLayout(), 
                                          getProgressController());
      algorithm.run();
      algorithm.clean();
   }

   /**
    * Call <code>addLevelEdges</code> for each level of the
    * graph.
    */
   private void addOrderingEdges()
   {
      HLevelIterator levelIt = getGraph().levelIterator();
      while (levelIt.hasNext())
         addLevelEdges(levelIt.next());
   }
   
   /**
    * Adds sequence edges for a level.
    */
   private void addLevelEdges(HLevel level)
   {
      HGraph graph = getGraph();

      // collect movable nodes
      HNodeIterator nodeIt = level.nodeIterator();
      // Movable nodes are gathered in two passes, counting first to size the array; a level with
      // none gets no edges.
      int count = 0;
      while (nodeIt.hasNext())
         if (isMovable(nodeIt.next()))
            count += 1;
      if (count == 0)
         return;
      HNode nodes[] = new HNode[count];
      nodeIt = level.nodeIterator();
      count = 0;
      while (nodeIt.hasNext())
      {
         HNode node = nodeIt.next();
         if (isMovable(node))
            nodes[count++] = node;
      }

      // sort movable nodes according to their centers
      float weight = 1;
      // Each node's offset is its center in the opposite margin mode, scaled by a weight of 1, and
      // nodeSort then orders the array.
      int dependency = graph.getOppositeMarginMode();
      for (int i = 0; i < nodes.length; ++i)
         nodes[i].setOffset(weight * nodes[i].getCenter(dependency));
      nodeSort.sort(nodes);

      // add edges to relative positioning graph
      HRPGraph rpGraph = level.buildRpGraph();
      // Consecutive sorted nodes are chained with heavy edges; three movable nodes give two edges,
      // first to second and second to third.
      for (int i = 0; i < nodes.length - 1; ++i)
         rpGraph.addEdge(10000.0f, true,
                         graph.getRelPosNode(nodes[i]),
                         graph.getRelPosNode(nodes[i + 1]));
   }
}
