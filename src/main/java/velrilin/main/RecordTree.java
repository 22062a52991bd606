/*
 * Builds the recording tree from a root folder. The root gets one node per "voiceN" folder,
 * labelled with its IpConfig backup name. Under each device, month nodes (yyyyMM) group day
 * folders (yyyyMMdd), which become FileNode leaves wrapped in IconData; a device with no day
 * folders gets a single placeholder leaf instead. getTreeNode and getFileNode unwrap a selected
 * path back to the FileNode of a day folder.
 */
package velrilin.main;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import velrilin.ftp.IpConfig;
import velrilin.ftp.IpInfo;

public class RecordTree extends JTree
{
    /**
     * The icons hold no image; they only fill the IconData slots of leaves.
     */
    public static final ImageIcon ICON_DISK = new ImageIcon();
    public static final ImageIcon ICON_FOLDER = new ImageIcon();
    public static final ImageIcon ICON_EXPANDEDFOLDER = new ImageIcon();
    public final boolean newVision = true;
    String Path;
    protected DefaultTreeModel m_model;
    /**
     * Each call rebuilds and replaces the whole model.
     */
    public void buildTree(String Path)
    {
	this.Path=Path;
	int count=0;
    DefaultMutableTreeNode root;
	// An empty path gives a one-node tree and touches no files.
	if(Path.equals(""))
	    root=new DefaultMutableTreeNode("未设置路径");
	else
	{
	    root = new DefaultMutableTreeNode(Path);
	    DefaultMutableTreeNode end;   
	    DefaultMutableTreeNode node =null;
        DefaultMutableTreeNode voicenode=null;
	    File f=new File(Path);
	    File[] voicedir=f.listFiles();
	    // A path that is no folder lists nothing, leaving the root alone.
	    if(voicedir==null)
	        voicedir=new File[0];
	    // Sorting by name orders devices lexicographically, so voice10 comes before voice2.
	    Arrays.sort(voicedir);
        //读取分机备注信息
          IpConfig ipConfig = new IpConfig();
          // The extension config is read again on each rebuild.
          ipConfig.GetConfig();
          List<IpInfo> list = ipConfig.getList();
	    for(int i=0;i<voicedir.length;i++)
	    {
	        if (voicedir[i].isDirectory() &&
                voicedir[i].getName().startsWith("voice"))
            {
                // The month node and day count start fresh for each device.
                node=null;
                count=0;
                // The number after "voice" is one-based: voice1 uses list index 0. A folder with
                // no number or no matching config entry is no device's and is left out.
                IpInfo ipInfo;
                try
                {
                    // "voice3" maps to index 2; "voice" yields an empty number
                    // (NumberFormatException) and a number beyond the list yields an index error,
                    // and both are caught below.
                    int deviceID = Integer.parseInt(voicedir[i].getName().substring(5)) -
                        1;
                    ipInfo = list.get(deviceID);
                }
                catch (RuntimeException ex)
                {
                    continue;
                }
                // An empty backup name falls back to the folder name as the label.
                String value = ipInfo.getBackup().equals("") ?
                    voicedir[i].getName() : ipInfo.getBackup();
                NameValue device = new NameValue(voicedir[i].getName(), value);
                voicenode=new DefaultMutableTreeNode(device);
                root.add(voicenode);
                File[] sub = voicedir[i].listFiles();
                // Sorting keeps a month's days adjacent, so the current month node can be reused
                // until the prefix changes: 20240301, 20240302, 20240401 give month 202403 with
                // two days, then 202404 with one.
                Arrays.sort(sub);
                for (int k = 0; k < sub.length; k++)
                {
                    // Names are checked only for length 8 and the "20" prefix, not for being all
                    // digits.
                    if (sub[k].isDirectory() &&
                        sub[k].getName().startsWith("20") &&
                        sub[k].getName().length() == 8)
                    {
                        if (node == null)
                            node = new DefaultMutableTreeNode(sub[k].getName().
                                substring(0, 6));
                        if (!sub[k].getName().contains(node.toString()))
                            node = new DefaultMutableTreeNode(sub[k].getName().
                                substring(0, 6));
                        end = new DefaultMutableTreeNode(new IconData(
                            ICON_DISK, null, new FileNode(sub[k])));
                        count++;
                        node.add(end);
                        // Adding the same month node again moves it to the end of its parent
                        // rather than duplicating it, because DefaultMutableTreeNode.add first
                        // removes the child from its current parent.
                        voicenode.add(node);
                    }
                }
                // A device with no day folders still appears, with one placeholder leaf.
                if (count == 0)
                {
                    end = new DefaultMutableTreeNode(new IconData(ICON_DISK,
                        null, "无录音"));
                    if (voicenode == null)
                    {
                        root.add(end);
                    }
                    else
                        voicenode.add(end);
                }
                voicenode=null;
	        }	
	    }
	}
    // Replacing the model clears the old selection; the tree shows only the new structure.
    m_model = new DefaultTreeModel(root);
    setModel(m_model);
    
    // A Swing client property that asks the look and feel to draw angled connecting lines.
    putClientProperty("JTree.lineStyle", "Angled");
        
    TreeCellRenderer renderer = new IconCellRenderer();
    setCellRenderer(renderer);

    getSelectionModel().setSelectionMode
		(TreeSelectionModel.SINGLE_TREE_SELECTION);
    setShowsRootHandles(true);
    setEditable(false);
    }
    
	  DefaultMutableTreeNode getTreeNode(TreePath path)
	  {
		// Every node built here is a DefaultMutableTreeNode, so the cast holds for paths from this
		// tree.
		return (DefaultMutableTreeNode)(path.getLastPathComponent());
	  }

	  /**
	   * Returns null for the root, device and month nodes and the placeholder leaf, since none of
	   * them wraps a FileNode; only day leaves yield one.
	   */
	  FileNode getFileNode(DefaultMutableTreeNode node)
	  {
		if (node == null)
		  return null;
		Object obj = node.getUserObject();
		if (obj instanceof IconData)
		  obj = ((IconData)obj).getObject();
		if (obj instanceof FileNode)
		  return (FileNode)obj;
		else
		  return null;
	  } 
    
}
