/*
 * Builds one coarser level of a graph by grouping its nodes into solar systems. selectSunNodes
 * picks suns and makes each sun's neighbours its planets. It then attaches every leftover node as
 * a moon of a neighbouring planet, storing the role in each node's type and a SunData, PlanetData
 * or MoonData as user data. buildCoarserGraph creates one node per sun, points every member's data
 * at it, and links two such nodes when any members of their systems are linked. The static getters
 * read this user data, so they work only on nodes of a graph already coarsened here.
 */
package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractGraph;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractLink;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;

// Node types: 0 = sun, 1 = planet, 2 = planet with moons, 3 = moon or not yet coarsed
final class IlvGraphCoarseningAlgo
{
	public IlvGraphCoarseningAlgo() {
	}

	/**
	 * Sets types and user data on the nodes of g as a side effect, and throws a runtime exception
	 * if the result would not have fewer nodes than g.
	 */
	public IlvAbstractGraph createCoarserGraph(IlvAbstractGraph g, 
											   IlvGraphModel gm) {
		final ArrayList solarSystemNodes = selectSunNodes(g, gm);
		IlvAbstractGraph coarserGraph = buildCoarserGraph(g, solarSystemNodes, gm);
		return coarserGraph;
	}

	/**
	 * Example: for a path a-b-c enumerated as a, b, c, the link counts are 1, 2 and 1, so the sort
	 * gives b, a, c. Node c becomes the sun, b its planet, and a is dropped from the candidates.
	 * The second pass then makes a a moon of b, so all three nodes share one coarse node.
	 */
	private static ArrayList selectSunNodes(IlvAbstractGraph g, 
											IlvGraphModel gm) {
		final Enumeration enumNodes = g.getNodes();
		final int nbNodes = g.getNodesCount();
		Object[] nodes = new Object[nbNodes];
		int counter = 0;
		while(enumNodes.hasMoreElements()) {
			final Object n = enumNodes.nextElement();
			nodes[counter++] = n;
		}
		// The sort puts the most-linked nodes first, so the loop below, which takes from the end,
		// picks a remaining node with the fewest links as the next sun.
		Arrays.sort(nodes, new GCANodeDegreeComparator(g));
		ArrayList arrNodes = new ArrayList(nbNodes);
		for(int i = 0; i < nbNodes; i++) {
			arrNodes.add(nodes[i]);
		}
		ArrayList solarSystemNodes = new ArrayList();
		// Each round makes one sun, turns its type 3 neighbours into planets, and drops the type 3
		// neighbours of those planets from the candidates, so later suns are never picked within
		// two links of this one.
		while(!arrNodes.isEmpty()) {
			final IlvSolarSystemNode s = (IlvSolarSystemNode)arrNodes.get(arrNodes.size() - 1);
			makeSun(s);
			arrNodes.remove(s);
			solarSystemNodes.add(s);
			Enumeration enumNeighbours = g.getNeighbors(s);
			while(enumNeighbours.hasMoreElements()) {
				IlvSolarSystemNode neighbour = (IlvSolarSystemNode)enumNeighbours.nextElement();
				if(neighbour == s) {
					// A node listed as its own neighbour stops the coarsening with a runtime
					// exception; the same check is repeated below.
					LogResUtil.logAndThrowRuntimeExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6750E");//must not be true!
				}
				if(neighbour.getType() == 3) {
					arrNodes.remove(neighbour);
					makePlanet(neighbour, s);
				}
			}
			enumNeighbours = g.getNeighbors(s);
			while(enumNeighbours.hasMoreElements()) {
				IlvSolarSystemNode neighbour = (IlvSolarSystemNode)enumNeighbours.nextElement();
				if(neighbour == s) {
					LogResUtil.logAndThrowRuntimeExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6750E"); //must not be true!
				}
				// Every neighbour of a new sun must be a planet by now, otherwise a runtime
				// exception is thrown.
				if(neighbour.getType() != 1) {
					LogResUtil.logAndThrowRuntimeExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6751E"); //must not be true!
				}
				Enumeration enumNeighbours2 = g.getNeighbors(neighbour);
				while(enumNeighbours2.hasMoreElements()) {
					IlvSolarSystemNode neighbour2 = (IlvSolarSystemNode)enumNeighbours2.nextElement();
					if(neighbour2 == neighbour) {
						LogResUtil.logAndThrowRuntimeExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6752E"); //must not be true!		   
					}
					// These nodes stay type 3 but leave the candidate list, and become moons in
					// the pass below.
					if(neighbour2.getType() == 3) {
						arrNodes.remove(neighbour2);
					}
				}
			}
		}
		
		// Second pass: each node still of type 3 becomes a moon of its first neighbour that is a
		// planet, which then becomes type 2; a type 3 node with no such neighbour causes a runtime
		// exception.
		final Enumeration enumNodes2 = g.getNodes();
		while(enumNodes2.hasMoreElements()) {
			final IlvSolarSystemNode s = (IlvSolarSystemNode)enumNodes2.nextElement();
			if(s.getType() == 3) { // could not put it neither in moons nor planets
				final IlvSolarSystemNode s2 = s;
				final Enumeration enumNeighbours2 = g.getNeighbors(s2);
				boolean evtSet = false;
				while(enumNeighbours2.hasMoreElements()) {
					IlvSolarSystemNode neighbour = (IlvSolarSystemNode)enumNeighbours2.nextElement();
					if((neighbour.getType() == 1) ||
					   (neighbour.getType() == 2)) {
						makeMoon(s2, neighbour);
						evtSet = true;
						break;
					}
				}
				if(!evtSet) {
					Object[] params = {s2};
					LogResUtil.logAndThrowRuntimeExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6753E", params);//could not find any planet to attach the moon to
				}
			}
		}
		
		return solarSystemNodes;
	}
	
	private static void makeSun(IlvSolarSystemNode s) {
		s.setType(0);
		s.setUserData(new SunData());
	}
	
	/**
	 * The SunData(s) branch runs only when the sun has no user data; after makeSun, the existing
	 * SunData receives the planet.
	 */
	private static void makePlanet(IlvSolarSystemNode s, IlvSolarSystemNode sun) {
		s.setType(1);
		s.setUserData(new PlanetData());
		SunData sunData = (SunData)sun.getUserData();
		if(sunData == null) {
			sun.setUserData(new SunData(s));
		}
		else {
			sunData.addPlanet(s);
		}
	}
	
	/**
	 * The planet must already carry PlanetData and be type 1 or 2; it is marked type 2, while the
	 * moon keeps type 3 and gets MoonData.
	 */
	private static void makeMoon(IlvSolarSystemNode s, IlvSolarSystemNode planet) {
		if(planet.getUserData() == null) {
			LogResUtil.logAndThrowRuntimeExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6754E");
		}
		if((planet.getType() != 1) &&
		   (planet.getType() != 2)) {
			LogResUtil.logAndThrowRuntimeExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6755E");
		}
		planet.setType(2);
		s.setType(3);
		s.setUserData(new MoonData());
		PlanetData planetData = (PlanetData)planet.getUserData();
		if(planetData != null) {
			planetData.addMoon(s);
		}
		else {
			Object[] params = {planet}; 
			LogResUtil.logAndThrowRuntimeExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6756E", params);
		}
	}
 	
	/**
	 * The first loop creates one coarse node per sun, using the sun's bounding box, and records it
	 * in the data of the sun, its planets and their moons; the second loop needs this mapping to
	 * turn member links into coarse links.
	 */
	private IlvAbstractGraph buildCoarserGraph(IlvAbstractGraph g,
											   ArrayList solarSystemNodes,
											   IlvGraphModel gm) {
		final int nbNodes = g.getNodesCount();
		IlvAbstractGraph coarserGraph = new IlvAbstractGraph(gm);
		final int size = solarSystemNodes.size(); 
		for(int i = 0; i < size; i++) {
			IlvSolarSystemNode s = (IlvSolarSystemNode)solarSystemNodes.get(i);
			IlvSolarSystemNode solarSystemNode = new IlvSolarSystemNode(s, s.boundingBox());
			coarserGraph.addNode(solarSystemNode);
			SunData sunData = (SunData)s.getUserData();
			sunData.setSolarSystemNode(solarSystemNode);
			final ArrayList planets = sunData.getPlanets2();
			for(Iterator iterPlanets = planets.iterator(); iterPlanets.hasNext();) {
				IlvSolarSystemNode planet = (IlvSolarSystemNode)iterPlanets.next();
				PlanetData planetData = (PlanetData)planet.getUserData();
				planetData.setSolarSystemNode(solarSystemNode);
				final ArrayList moons = planetData.getMoons2();
				if(moons != null) {
					for(Iterator iterMoons = moons.iterator(); iterMoons.hasNext();) {
						IlvSolarSystemNode moon = (IlvSolarSystemNode)iterMoons.next();
						MoonData moonData = (MoonData)moon.getUserData();
						moonData.setSolarSystemNode(solarSystemNode);
					}
				}
			}
		}
		
		// Links of the sun, of each planet and of each moon are mapped to coarse links; neighbours
		// in the same chain (the member itself, its planet, its sun) are skipped here, and any
		// other link inside a system is dropped in addCoarseLink.
		for(int i = 0; i < size; i++) {
			IlvSolarSystemNode s = (IlvSolarSystemNode)solarSystemNodes.get(i);
			SunData sunData = (SunData)s.getUserData();
			IlvAbstractNode solarSystemNode = sunData.getSolarSystemNode2();
			Enumeration enumNeighbours = g.getNeighbors(s);
			while(enumNeighbours.hasMoreElements()) {
				IlvSolarSystemNode sunNeighbour = (IlvSolarSystemNode)enumNeighbours.nextElement();
				if(sunNeighbour != s) {
					addCoarseLink(solarSystemNode, sunNeighbour, coarserGraph);
				}
			}
			final ArrayList planets = sunData.getPlanets2();
			for(Iterator iterPlanets = planets.iterator(); iterPlanets.hasNext();) {
				IlvSolarSystemNode planet = (IlvSolarSystemNode)iterPlanets.next();
				Enumeration enumPlanetNeighbours = g.getNeighbors(planet);
				while(enumPlanetNeighbours.hasMoreElements()) {
					IlvSolarSystemNode planetNeighbour = (IlvSolarSystemNode)enumPlanetNeighbours.nextElement();
					if((planetNeighbour != planet) && (planetNeighbour != s)) {
						addCoarseLink(solarSystemNode, planetNeighbour, coarserGraph);
					}
				}
				PlanetData planetData = (PlanetData)planet.getUserData();
				final ArrayList moons = planetData.getMoons2();
				if(moons != null) {
					for(Iterator iterMoons = moons.iterator(); iterMoons.hasNext();) {
						IlvSolarSystemNode moon = (IlvSolarSystemNode)iterMoons.next();
						Enumeration enumMoonNeighbours = g.getNeighbors(moon);
						while(enumMoonNeighbours.hasMoreElements()) {
							IlvSolarSystemNode moonNeighbour = (IlvSolarSystemNode)enumMoonNeighbours.nextElement();
							if((moonNeighbour != moon) && (moonNeighbour != planet) && (moonNeighbour != s)) {
								addCoarseLink(solarSystemNode, moonNeighbour, coarserGraph);
							}
						}
					}
				}
			}
		}
		final int coarserGraphSize = coarserGraph.getNodesCount(); 
		// A level that does not shrink stops coarsening with a runtime exception; for example, a
		// single isolated node gives one sun and one coarse node, and 1 is not less than 1; an
		// empty graph fails the same way with 0.
		if(coarserGraphSize < nbNodes) {
			return coarserGraph;
		}
		else {
			LogResUtil.logAndThrowRuntimeExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6757E", nbNodes);
			return null;//to make the compilator happy
		}
	}
	
	/**
	 * Neighbours without user data are ignored; a link is added only between two different coarse
	 * nodes, and only once however many member links join the two systems.
	 */
	private void addCoarseLink(IlvAbstractNode sunNode, IlvSolarSystemNode t, IlvAbstractGraph coarserGraph) {
		SolarSystemData solarSystemData = (SolarSystemData)t.getUserData();
		if(solarSystemData == null) {
			return;
		}
		IlvAbstractNode node2 = solarSystemData.getSolarSystemNode2();
		if((node2 != sunNode) && (!coarserGraph.isLinkBetween(sunNode, node2))) {
			final IlvAbstractLink abstractLink = new IlvAbstractLink(sunNode, node2);
			coarserGraph.addLink(abstractLink);
		}
	}

	/**
	 * Returns the coarse node that the given node was merged into; requires the data set by
	 * buildCoarserGraph.
	 */
	public static IlvAbstractNode getSolarSystemNode(IlvAbstractNode n) {
		SolarSystemData data = (SolarSystemData)n.getUserData();
		final IlvAbstractNode foundNode = data.getSolarSystemNode2();
		return foundNode;		
	}

	public static ArrayList getPlanets(IlvAbstractNode sun) {
		SunData sunData = (SunData)sun.getUserData();
		return sunData.getPlanets2();		
	}

	/**
	 * Returns null for a planet without moons, because PlanetData creates its list only on the
	 * first addMoon.
	 */
	public static ArrayList getMoons(IlvAbstractNode planet) {
		PlanetData planetData = (PlanetData)planet.getUserData();
		return planetData.getMoons2();		
	}
	
	/**
	 * Common base that keeps the coarse node a member maps to; setting or reading a null node
	 * throws.
	 */
	private static class SolarSystemData
	{
		IlvAbstractNode solarSystemNode;

		SolarSystemData() {
		}

		void setSolarSystemNode(IlvAbstractNode n) {
			if(n == null) {
				LogResUtil.logAndThrowIllegalArgExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6758E"); //IlvAbstractNode cannot be null in this context;
			}
			solarSystemNode = n;
		}

		IlvAbstractNode getSolarSystemNode2() {
			if(solarSystemNode == null) {
				LogResUtil.logAndThrowRuntimeExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6759E");//SolarSystem node cannot be null in this context
			}
			return solarSystemNode;
		}
	}

	private static class SunData extends SolarSystemData 
	{
		private ArrayList planets;

		SunData() {
			planets = new ArrayList();
		}
 
		SunData(IlvSolarSystemNode planet) {
			planets = new ArrayList();
			addPlanet(planet);
		}

		void addPlanet(IlvSolarSystemNode n) {
			if(n == null) {
				LogResUtil.logAndThrowIllegalArgExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6760E");
			}
			planets.add(n);
		}

		ArrayList getPlanets2() {
			return planets;
		}
	}

	private static class PlanetData extends SolarSystemData 
	{
		private ArrayList moons;

		PlanetData() {
		}
 
		void addMoon(IlvSolarSystemNode n) {
			if(moons == null) {
				moons = new ArrayList();
			}
			moons.add(n);
		}

		ArrayList getMoons2() {
			return moons;
		}
	}

	private static class MoonData extends SolarSystemData 
	{
		MoonData() {
		}		
	}
	
	// Sorts nodes by decreasing number of links
	private static class GCANodeDegreeComparator implements Comparator {

		private IlvAbstractGraph graph;

		public GCANodeDegreeComparator(IlvAbstractGraph g) {
			graph = g;
		}

		/**
		 * A higher link count compares as smaller, so it sorts first; equal counts return 0, which
		 * keeps the enumeration order because Arrays.sort on objects is stable.
		 */
		public int compare(Object obj1, Object obj2) {
			int nbLinksNode1 = graph.getLinksCount((IlvAbstractNode)obj1);
			int nbLinksNode2 = graph.getLinksCount((IlvAbstractNode)obj2);
			if(nbLinksNode1 < nbLinksNode2) {
				return 1;
			}
			else if(nbLinksNode1 == nbLinksNode2) {
				return 0;
			}
			else {
				return -1;
			}
		}
	}
}
