/*
 * Keeps a list of layout ids and an optional preferred layout id, attached to a manager as a
 * persistent named property under a fixed name. Ids are built from an optional prefix and "%", a
 * name that GenericLayoutUtil.LayoutName derives from the layout's class, "$" and a number;
 * getLayoutName cuts that name back out. The static Get, GetOrCreate and Remove helpers find,
 * attach or detach the block on a manager. write and the stream constructor save and reload the id
 * list, which ends with an "@end" marker entry, plus the preferred id when one is set.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class IlvLayoutParamControlBlock extends IlvNamedProperty
{

    public IlvLayoutParamControlBlock()
    {
        super("__graphLayoutControlBlock");
        preferredLayoutId = null;
        layoutIds = new Vector(3, 3);
    }

    /**
     * Copies only the id list; the preferred id of the source is not carried over and stays null.
     */
    public IlvLayoutParamControlBlock(IlvLayoutParamControlBlock layoutparamcontrolblock)
    {
        super("__graphLayoutControlBlock");
        preferredLayoutId = null;
        layoutIds = new Vector(3, 3);
        for(Enumeration enumeration = layoutparamcontrolblock.layoutIds.elements(); enumeration.hasMoreElements(); push((String)enumeration.nextElement()));
    }

    public IlvLayoutParamControlBlock(IlvInputStream iIn) throws IOException, IlvReadFileException
    {
        super(iIn);
        preferredLayoutId = null;
        layoutIds = new Vector(3, 3);
        String as[] = iIn.readStringArray("layouts");
        for(int i = 0; i < as.length; i++)
            if(!as[i].equals("@end"))
                push(as[i]);

        try
        {
            this.preferredLayoutId = iIn.readString("preferredLayout");
        }
        catch(IlvFieldNotFoundException _ex) { }
    }

    public IlvNamedProperty copy()
    {
        return new IlvLayoutParamControlBlock(this);
    }

    public boolean isPersistent()
    {
        return true;
    }

    public void write(IlvOutputStream oOut) throws IOException
    {
        super.write(oOut);
        // The array is one slot longer than the list so the "@end" marker fits in the last slot.
        String as[] = new String[layoutIds.size() + 1];
        layoutIds.copyInto(as);
        as[layoutIds.size()] = "@end";
        oOut.write("layouts", as);
        if(preferredLayoutId != null)
            oOut.write("preferredLayout", preferredLayoutId);
    }

    private String buildLayoutId(String prefix, Object layout, int name)
    {
        if(prefix.equals(""))
            return (new StringBuilder()).append(layoutNameOf(layout.getClass())).append("$").append(name).toString();
        else
            return (new StringBuilder()).append(prefix).append("%").append(layoutNameOf(layout.getClass())).append("$").append(name).toString();
    }

    private String layoutNameOf(Class class1)
    {
        return GenericLayoutUtil.LayoutName(class1);
    }

        public void push(String layoutId)
    {
        layoutIds.addElement(layoutId);
    }

    public String push(String prefix, Object layout)
    {
        // The number starts at size()+1, so the first push ends in "$1". After a remove, it is
        // raised past any id still held.
        int number = layoutIds.size() + 1;
        // Example: after ids "X$1", "X$2", "X$3" and removing "X$2", size is 2 and number starts
        // at 3. "X$3" is still held, so number rises to 4 and "X$4" is returned.
        while(layoutIds.contains(buildLayoutId(prefix, layout, number)))
            number++;
        String layoutId = buildLayoutId(prefix, layout, number);
        push(layoutId);
        return layoutId;

    }

    public String setPreferredLayout(Object layout)
    {
        return setPreferredLayout("", layout);
    }

    /**
     * A null layout clears the preferred id. Otherwise the most recent id starting with the
     * layout's class name is reused, and the prefix is ignored. Ids stored with a prefix begin
     * with that prefix and so never match here. With no match, a new id numbered size()+1 is built
     * and set as preferred, but it is not pushed onto the list.
     */
    public String setPreferredLayout(String prefix, Object layout)
    {
        String layoutId;
        if(layout == null)
        {
            setPreferredLayoutId(null);
            return null;
        }
        else if((layoutId = searchLayoutId(layout.getClass())) != null)
        {
            setPreferredLayoutId(layoutId);
        }
        else
        {
            layoutId = buildLayoutId(prefix, layout, layoutIds.size() + 1);
            setPreferredLayoutId(layoutId);
        }
        return this.preferredLayoutId;
    }

        public void setPreferredLayoutId(String layoutId)
    {
        preferredLayoutId = layoutId;
    }

        public String getPreferredLayoutId()
    {
        return preferredLayoutId;
    }

    /**
     * Example: "p%Tree$2" gives start 1 and end 6, so the result is "Tree". Without '%' the name
     * starts at 0, and without '$' it runs to the end of the string.
     */
    public String getLayoutName(String layoutId)
    {
        int start = layoutId.lastIndexOf('%');
        int end = layoutId.lastIndexOf('$');
        if(start < 0)
            start = -1;
        if(end < 0)
            end = layoutId.length();
        return layoutId.substring(start + 1, end);
    }

    public Enumeration elements()
    {
        return layoutIds.elements();
    }

    public int size()
    {
        return layoutIds.size();
    }

    /**
     * Counts as empty only when there are no ids and no preferred id.
     */
    public boolean isEmpty()
    {
        return layoutIds.size() == 0 && preferredLayoutId == null;
    }

    /**
     * Scans from newest to oldest, so it returns the most recently pushed id with this prefix, or
     * null when none has it.
     */
    public String searchLayoutId(String prefix)
    {
        for(int i = layoutIds.size() - 1; i >= 0; i--)
        {
            String layoutId = (String)layoutIds.elementAt(i);
            if(layoutId.startsWith(prefix))
                return layoutId;
        }

        return null;
    }

    public String searchLayoutId(Class layoutClass)
    {
        return searchLayoutId(layoutNameOf(layoutClass));
    }

        public String[] getAllLayoutIds()
    {
        String result[] = new String[layoutIds.size()];
        layoutIds.copyInto(result);
        return result;
    }

    /**
     * Example: prefix "A", itt 1 and suffix "%" with "A1%X$1" held: "A1%" matches so itt becomes
     * 2, "A2%" matches nothing, and 2 is returned.
     */
    public int getUniqLayoutIdPrefixNumber(String prefix, int itt, String suffix)
    {
        while(searchLayoutId((new StringBuilder()).append(prefix).append(itt).append(suffix).toString()) != null)
            itt++;
        return itt;


    }

    /**
     * Removes only the first equal id; the preferred id is left unchanged even if it is this one.
     */
    public boolean remove(String layoutId)
    {
        return layoutIds.removeElement(layoutId);
    }

    /**
     * Returns null for a null manager or for a manager without the property.
     */
    public static IlvLayoutParamControlBlock Get(IlvManager manager)
    {
        if(manager == null)
            return null;
        else
            return (IlvLayoutParamControlBlock)((IlvGraphic)manager).getNamedProperty("__graphLayoutControlBlock");
    }

    /**
     * Creates and attaches an empty block on first use, so later Get calls return this same
     * instance.
     */
    public static IlvLayoutParamControlBlock GetOrCreate(IlvManager manager)
    {
        if(manager == null)
            return null;
        IlvLayoutParamControlBlock lpcb = Get(manager);
        if(lpcb == null)
        {
            lpcb = new IlvLayoutParamControlBlock();
            ((IlvGraphic)manager).setNamedProperty(lpcb);
        }
        return lpcb;
    }

    public static void Remove(IlvManager manager)
    {
        if(manager != null)
            ((IlvGraphic)manager).removeNamedProperty("__graphLayoutControlBlock");
    }

    static final long serialVersionUID = -6513076309157722145L;
    private Vector layoutIds;
    private String preferredLayoutId;
    private static final String propertyName = "__graphLayoutControlBlock";


}
