/*
 * Pairs a File with the tree node that represents it. Both are set once in the constructor and
 * only read afterwards.
 */
package sysaria.gui;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

class DirectoryItem {
  File name;
  DefaultMutableTreeNode node;
  public File getName() {
    return name;
  }
  public DefaultMutableTreeNode getNode() {
    return node;
  }
  public DirectoryItem(File name, DefaultMutableTreeNode node) {
    this.name = name;
    this.node = node;
  }
}
