/*
 * Keeps each member's numeric ID equal to its position in the list, so callers can use IDs as
 * array indices. Appends set the ID at once, while any removal marks all IDs stale until
 * renumberMembers walks the list and reassigns 0, 1, 2 and so on.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraph;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraphMember;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraphMemberList;

final class HGraphMemberList extends HTBaseGraphMemberList
{
    private boolean numIDsValid = true;

    boolean getNumIDsValid()
    {
        return numIDsValid;
    }

    @Override
    public void add(HTBaseGraph graph, HTBaseGraphMember member)
    {
        super.add(graph, member);
        HGraphMember next = (HGraphMember) member;
        // The size already counts the new member, so in a list that now holds three members the ID
        // is 2.
        next.setNumID(getSize() - 1);
    }

    @Override
    public void remove(HTBaseGraphMember member)
    {
        super.remove(member);
        numIDsValid = false;
    }

    void removeLast()
    {
        boolean valid = numIDsValid;
        remove(getLast());
        // Dropping the tail leaves the earlier IDs unchanged, so the flag that remove cleared is
        // put back.
        numIDsValid = valid;
    }

    void renumberMembers()
    {
        if (!numIDsValid) {
            int id = 0;
            HTBaseGraphMember next = getFirst();
            while (next != null) {
                HGraphMember cur = (HGraphMember) next;
                cur.setNumID(id++);
                next = next.getNextGraphMember();
            }
            numIDsValid = true;
        }
    }
}
