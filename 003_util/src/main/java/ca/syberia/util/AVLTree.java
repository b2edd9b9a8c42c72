package ca.syberia.util;

/**
 * An AVLTree is a binary search tree that tries to stay balanced.
*/
public class AVLTree<K extends Comparable<K>> extends BinarySearchTree<K> 
{
    /** Create an AVL tree. */
    public AVLTree()
    {
        // Do nothing special
    }

    /** Create an AVL tree node. */
    protected BinarySearchTreeNode<K> createNode(K newKey, BinarySearchTreeNode<K> parent)
    {
        // Every node is created as an AVLNode, which the casts in AVLNode rely on.
        return new AVLNode<K>(newKey, parent);
    }
}
