package oracle.opatch;

import java.util.ArrayList;
import java.util.List;

/**
 * The jar actions of a patch as a tree: a root for the home, a node for each jar level (the top
 * ones in the home, the nested ones inside their parent jar) and a leaf for each action.
 */
public class JarActionEntityTree
{
    public static class TreeNode
    {
        private final TreeNode parent;

        private final String entryName;

        private final JarActionEntity jarAction;

        private final ArrayList<TreeNode> childs = new ArrayList<TreeNode>();

        private boolean entryExist = false;

        TreeNode(TreeNode parent, String entryName, JarActionEntity jarAction)
        {
            this.parent = parent;
            this.entryName = entryName;
            this.jarAction = jarAction;
        }

        public boolean isLeaf()
        {
            return jarAction != null;
        }

        public ArrayList<TreeNode> getChilds()
        {
            return childs;
        }

        public TreeNode getParent()
        {
            return parent;
        }

        /** This node's entry in its parent jar (for a top jar: its path in the home). */
        public String getEntryName()
        {
            return entryName;
        }

        /** The file name of this node's jar, e.g. "inner.jar" for "lib/inner.jar". */
        public String getJarName()
        {
            return entryName.substring(entryName.lastIndexOf('/') + 1);
        }

        /** The directory part of the entry name, e.g. "lib" for "lib/inner.jar". */
        public String getJarPath()
        {
            int slash = entryName.lastIndexOf('/');
            return slash < 0 ? "" : entryName.substring(0, slash);
        }

        public void setEntryExist(boolean exist)
        {
            entryExist = exist;
        }

        public boolean isEntryExist()
        {
            return entryExist;
        }

        public JarActionEntity getJarAction()
        {
            return jarAction;
        }
    }

    private final TreeNode root = new TreeNode(null, "", null);

    public JarActionEntityTree(List<? extends JarActionEntity> actions)
    {
        for (JarActionEntity action : actions)
        {
            TreeNode node = root;
            for (String level : action.getJarName().split(JarActionEntity.LEVEL_SEPARATOR))
            {
                node = child(node, level);
            }
            node.childs.add(new TreeNode(node, action.getChildPath().substring(1), action));
        }
    }

    private static TreeNode child(TreeNode node, String entryName)
    {
        for (TreeNode c : node.childs)
        {
            if (!c.isLeaf() && c.entryName.equals(entryName))
            {
                return c;
            }
        }
        TreeNode c = new TreeNode(node, entryName, null);
        node.childs.add(c);
        return c;
    }

    /** The root stands for the home; its children are the top jars. */
    public TreeNode getRoot()
    {
        return root;
    }

    public static boolean isJarActionNode(TreeNode node)
    {
        return node.isLeaf() && !(node.getJarAction() instanceof DeleteJarAction);
    }

    public static boolean isDeleteJarActionNode(TreeNode node)
    {
        return node.isLeaf() && node.getJarAction() instanceof DeleteJarAction;
    }
}
