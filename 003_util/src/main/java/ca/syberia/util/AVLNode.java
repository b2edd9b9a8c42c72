package ca.syberia.util;

/**
 * One node in an AVLTree.  Performs operations that affect tree
 * balances.
 */
public class AVLNode<K extends Comparable<K>> extends BinarySearchTreeNode<K>
{
    /** 
     * Number of levels away from a leaf node this node is.
     */
    private int m_height;
    
    /** Create an AVL tree node. */
    public AVLNode(K key, BinarySearchTreeNode<K> parent)
    {
        super(key, parent);
        m_height = 0;
        
        // A new node starts as a leaf of height 0. The walk up from here rebalances every
        // ancestor.
        balance();

    }

    /**
     * Recomputes this node's height, rotates if the two subtree heights differ by more than one,
     * then repeats up to the root. The recursion is as deep as the tree is tall.
     */
    public void balance()
    {
        adjustHeight();
        
        // If this node is unbalanced, perform a rotation
        if (Math.abs(getBalanceFactor()) > 1)
        {
            // A positive factor means the left side is taller. A left child leaning the same way,
            // or level, needs one rotation. A left child leaning right needs two.
            if (getBalanceFactor() > 0)
            {
                if (getLeftAVL().getBalanceFactor() >= 0)
                {
                    doLLRotation();
                }
                else
                {
                    doLRRotation();
                }
            }
            else
            {
                if (getRightAVL().getBalanceFactor() <= 0)
                {
                    doRRRotation();
                }
                else
                {
                    doRLRotation();
                }
            }
        }
        
        if (getParentAVL() != null)
        {
            getParentAVL().balance();
        }
    }
    
    /**
     * The parent is read before super.dispose() so that the rebalance can start from it once this
     * node is removed.
     */
    public void dispose()
    {
        AVLNode<K> parent = getParentAVL();
        super.dispose();

        if (parent != null)
        {
            parent.balance();
        }
    }

    public AVLNode<K> getLeftAVL()
    {
        // This cast holds only while every node in the tree is an AVLNode. AVLTree.createNode
        // keeps it so.
        return (AVLNode<K>)getLeft();
    }
    
    public AVLNode<K> getParentAVL()
    {
        return (AVLNode<K>) getParent();
    }

    public AVLNode<K> getRightAVL()
    {
        return (AVLNode<K>)getRight();
    }

    private void adjustHeight()
    {
        // A missing child counts as height -1, so a leaf gets 0 and a node with one leaf child
        // gets 1.
        int leftHeight = (getLeft() != null) ? getLeftAVL().getHeight() : -1;
        int rightHeight = (getRight() != null) ? getRightAVL().getHeight() : -1;
        
        int newHeight = Math.max(leftHeight, rightHeight) + 1;
        
        if (newHeight != getHeight())
        {
            m_height = newHeight;
        }
    }

    /**
     * A right rotation done in place. The children are relinked and then keys are swapped, so this
     * node object stays at the top and the parent's link never changes. The old left child's
     * object moves to the right, carrying this node's old key.
     */
    private void doLLRotation()
    {
        AVLNode<K> temp = getRightAVL();
        
        // Left subtree becomes right subtree
        setRight(getLeft());
        
        // Right subtree's left subtree becomes left subtree
        setLeft(getRight().getLeft());
        
        // Right subtree's right subtree becomes right subtree's left
        // subtree
        getRight().setLeft(getRight().getRight());
        
        // Old right subtree becomes the right subtree's right subtree
        getRight().setRight(temp);
        
        // We need to adjust the heights in the right order, the right
        // down the tree first
        swapKeys(getRight());
        // The right child's height must be recomputed first because this node's height is derived
        // from it.
        getRightAVL().adjustHeight();
        adjustHeight();
    }
    
    private void doLRRotation()
    {
        // Turns the left-right case into a left-left case before the main rotation.
        if (getLeftAVL() != null)
            getLeftAVL().doRRRotation();
        
        doLLRotation();
    }

    private void doRLRotation()
    {
        if (getRightAVL() != null)
            getRightAVL().doLLRotation();
        
        doRRRotation(); 
    }

    /**
     * Mirror of doLLRotation: a left rotation done in place by relinking and swapping keys.
     */
    private void doRRRotation()
    {
        AVLNode<K> temp = getLeftAVL();
        
        // Right subtrees becomes left subtree
        setLeft(getRight());
        
        // Left subtree's right subtree becomes the right subtree
        setRight(getLeft().getRight());
        
        // Left subtree's left subtree becomes the left subtree's
        // right subtree
        getLeft().setRight(getLeft().getLeft());
        
        // The old left subtree becomes this node's left child's
        // left child
        getLeft().setLeft(temp);
        
        // We need to adjust the heights in the right order, the left
        // down the tree first
        swapKeys(getLeft());
        getLeftAVL().adjustHeight();
        adjustHeight();
    }

    /** The balance factor for this node. */
    private int getBalanceFactor()
    {
        // Equals the left height minus the right height, with a missing side counting as -1. For
        // example, a left leaf and no right child give 0+1 - 0 = 1.
        int myBalance = 0; 

        if (getLeftAVL() != null)
        {
            myBalance += getLeftAVL().getHeight() + 1;
        }
        
        if (getRightAVL() != null)
        {
            myBalance -= getRightAVL().getHeight() + 1;
        }

        return myBalance;
    }
    
    /** Get this node's height. */
    private int getHeight()
    {
        return m_height;
    }
}
