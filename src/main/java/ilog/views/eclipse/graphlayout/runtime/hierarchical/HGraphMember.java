/*
 * Gives an object its owning graph and a settable numeric ID.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

interface HGraphMember
{
    HGraph getOwnerGraph();

    int getNumID();

    void setNumID(int id);
}
