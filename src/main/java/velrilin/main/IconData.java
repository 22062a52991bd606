package velrilin.main;

import javax.swing.Icon;

/**
 * A tree node's icons, closed and expanded, with the object the node stands for.
 */
public class IconData
{
    private Icon icon;
    private Icon expandedIcon;
    private Object object;

    public IconData(Icon icon, Icon expandedIcon, Object object)
    {
        this.icon = icon;
        this.expandedIcon = expandedIcon;
        this.object = object;
    }

    public Icon getIcon()
    {
        return icon;
    }

    public Icon getExpandedIcon()
    {
        return expandedIcon;
    }

    public Object getObject()
    {
        return object;
    }

    public String toString()
    {
        return object.toString();
    }
}
