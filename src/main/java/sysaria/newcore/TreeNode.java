/*
 * Holds a tree of arbitrary values in which each node keeps a parent link, a list of children and
 * one cursor over those children. Children are walked by calling moveFirstChild, then hasNextChild
 * and getNextChild in turn. Level and path are found by climbing parent links until a node with no
 * parent is reached.
 */
package sysaria.newcore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TreeNode {
    private TreeNode parent;
    private ArrayList childNodes;
    private Object value;
    /**
     * One cursor per node, so two walks over the same node's children share it. It is rebuilt
     * whenever the child list grows.
     */
    private Iterator iterChildNodes;

    public TreeNode(){
        this(null);
    }

    public TreeNode(TreeNode parent){
        this.parent = parent;
        childNodes = new ArrayList();
        iterChildNodes = childNodes.iterator();
    }

    public TreeNode(TreeNode parent, Object value){
        this(parent);
        this.value = value;
    }

    public TreeNode getParent(){
        TreeNode parent;
        // the root node is reported as its own parent
        if (isRoot())
            parent = this;
        else
            parent = this.parent;

        return parent;
    }

    public Object getValue(){
        return value;
    }

    public void setValue(Object value){
        this.value = value;
    }

    public void insertChild(TreeNode child){
        // Only the list changes here; the child's own parent link is set solely by its
        // constructor.
        childNodes.add(child);
        iterChildNodes = childNodes.iterator();
    }

    public void moveFirstChild(){
        iterChildNodes = childNodes.iterator();
    }

    public TreeNode getNextChild(){
        TreeNode nextChild = null;

        // Gives null once the cursor is exhausted or the node has no children.
        if (hasNextChild())
            nextChild = (TreeNode) iterChildNodes.next();

        return nextChild;
    }

    public boolean hasNextChild(){
        boolean hasNext;

        if (!isLeaf())
            hasNext = iterChildNodes.hasNext();
        else
            hasNext = false;

        return hasNext;
    }

    public boolean isRoot(){
        boolean isroot = (parent==null) ? true : false;
        return isroot;
    }

    public boolean isLeaf(){
        boolean isleaf = (childNodes.size()==0) ? true : false;
        return isleaf;
    }

    public int getLevel(){
        int level = 0;

        // Example: a grandchild counts 1 for itself, 1 more for its parent, which is not the root,
        // and then stops at the root, giving 2. The root gives 0.
        if (!isRoot()){
            level++;
            TreeNode marker;
            marker = getParent();
            while (!marker.isRoot()){
                level++;
                marker = marker.getParent();
            }
        }
        return level;
    }

    public List getPathToRoot(){
        LinkedList path = new LinkedList();
        TreeNode marker;

        path.add(this);

        // The list runs from this node up to the root, which comes last. A root yields a
        // one-element list.
        if (!isRoot()) {
            marker = this;
            do {
                marker = marker.getParent();
                path.add(marker);
            }
            while (!marker.isRoot());
        }

        return path;
    }
    public boolean equals(Object obj){
        boolean equal = false;

        if (obj instanceof TreeNode) {
            TreeNode tmp = (TreeNode)obj;
            // Nodes are equal when they have the same parent object and equal values, so siblings
            // holding equal values compare equal.
            equal = (getParent()==tmp.getParent()) && (value.equals(tmp.value)) ? true : false;
        }
        return equal;
    }

    public boolean equalsValue(Object obj){
        boolean equal = false;
        equal = value.equals(obj) ? true : false;
        return equal;
    }

    public String toString(){
        StringBuffer output = new StringBuffer();
        output.append("Node: " + value.toString() + " parent: " + String.valueOf(getParent().getValue()) + "\n");
        return output.toString();
    }
}
