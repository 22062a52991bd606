package velrilin.main;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws an IconData node with its own icon (the expanded one when open and set) and its text;
 * other nodes keep the default look.
 */
public class IconCellRenderer extends DefaultTreeCellRenderer
{
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object obj = ((DefaultMutableTreeNode) value).getUserObject();
        if (obj instanceof IconData)
        {
            IconData data = (IconData) obj;
            if (expanded && data.getExpandedIcon() != null)
                setIcon(data.getExpandedIcon());
            else
                setIcon(data.getIcon());
        }
        return this;
    }
}
