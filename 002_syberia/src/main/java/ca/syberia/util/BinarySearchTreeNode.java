package ca.syberia.util;

/** The Node for the BinarySearchTree class.  Used to store a key
 * and also to contain references to the children. */
public class BinarySearchTreeNode
{
    /** Reference to the left branch from the tree. */
    private BinarySearchTreeNode m_left = null;

    /** Reference to the right branch from this node. */
    private BinarySearchTreeNode m_right = null;

    /** To make deleting a node quicker, the parent is also kept. */
    private BinarySearchTreeNode m_parent = null;

    /** The key of the object. */
    private Comparable m_key = null;

    /** Constructs a new node for the binary-search-tree. */
    public BinarySearchTreeNode( Comparable key, BinarySearchTreeNode parent )
    {
        // The key must be set before setParent, which compares it to choose the left or right
        // slot.
        setKey( key );
        setParent( parent );
    }

    /** Compares two keys, and returns the mathematical value of this key
     * to the provided key. */
    public int compareKey( Comparable key )
    {
        // The sign is that of this node's key relative to key. For node 5 and key 3,
        // 3.compareTo(5) < 0, so the result is positive and a search goes left.
        return -key.compareTo( getKey() );
    }

    /** Compares the key of this node with the key of another node. */
    public int compareKey( BinarySearchTreeNode node )
    {
        // The sign is that of the other node's key relative to this one, the reverse of
        // compareKey(Comparable).
        return -getKey().compareTo( node.getKey() );
    }

    /** Used to free out the node. */
    public void dispose()
    {
        // First unlink this node from its parent.
        setParent( null );
        // Free out our key.
        setKey( null );
        // Then dispose of the children.
        if( getLeft() != null )
            getLeft().dispose();
        // Each child's dispose calls setParent(null), which clears its slot here, so the whole
        // subtree is unlinked.
        if( getRight() != null )
            getRight().dispose();
    }

    /** The key for the node.
     * @return Comparable The key. */
    public Comparable getKey() { return m_key; }

    /** The left node branch.
     * @return BinarySearchTreeNode the left node/branch. */
    public BinarySearchTreeNode getLeft() { return m_left; }

    /** Used by calling the BinarySearchTree class, returns the minimum node
     *  from this node.  */
    public BinarySearchTreeNode getMin() {
        BinarySearchTreeNode curNode = this;for( ; curNode.getLeft() != null; curNode = curNode.getLeft() );
        return curNode;
    }

    /** Used by calling the BinarySearchTree class, returns the max node
     *  from this node.  */
    public BinarySearchTreeNode getMax() {
        BinarySearchTreeNode curNode = this;for( ; curNode.getRight() != null;
            curNode = curNode.getRight() );
        return curNode;
    }

    /** Retrieves the node that next in the tree sequence (from least to most).
     *  @return BinarySearchTreeNode The node that is next.  If no node is
     * available null is returned. */
    public BinarySearchTreeNode getNext()
    {
        // With a right branch, the next node is the minimum
        // of that branch.
        if( getRight() != null )
            return getRight().getMin();

        // Go up the tree while our keys are less than the
        // keys that we are going up to.  If we can go up
        // the tree in this situation, then we will not be at
        // the end.
        BinarySearchTreeNode curNode = getParent();
        // Climbs past ancestors with smaller keys. The first larger one is the successor, and null
        // means this node holds the maximum. This relies on distinct, non-null keys.
        while( curNode != null && curNode.compareKey( m_key ) < 0 )
            curNode = curNode.getParent();

        return curNode;
    }

    /** The parent of this node. */
    public BinarySearchTreeNode getParent() { return m_parent; }

    /** Retrieves the node that previous in the tree sequence (from most to least).
     *  @return BinarySearchTreeNode The node that is previous.  If no node is
     * available null is returned. */
    public BinarySearchTreeNode getPrevious()
    {
        // Checks the left branch
        if( getLeft() != null )
            return getLeft().getMax();

        // Go up the tree while our keys are greater than the
        // keys that we are going up to.  If we can go up
        // the tree in this situation, then we will not be at
        // the beginning.
        BinarySearchTreeNode curNode = getParent();
        // Mirror of getNext: climbs past larger keys, and null means this node holds the minimum.
        while( curNode != null && curNode.compareKey( m_key ) > 0 )
            curNode = curNode.getParent();

        return curNode;
    }

    /** The right node branch.
     * @return BinarySearchTreeNode the right node/branch. */
    public BinarySearchTreeNode getRight() { return m_right; }

    /** Returns the left branch as an AVL node; a plain node has none. */
    public AVLNode getLeftAVL() { return null; }

    /** Used to determine if the node is a leaf, NO left and right branches. */
    public boolean isLeaf()
    {
        if( getLeft() == null && getRight() == null )
            return true;
        else
            return false;
    }

    /** Sets the key for the node. The key is responsible for storing the value
     * as well as providing a method of comparison. */
    public void setKey( Comparable key )
    {
        m_key = key;
    }

    /** Sets the left node. The sub-nodes must be of keys less than the keys
     * for this node. */
    public void setLeft( BinarySearchTreeNode left )
    {
        // The parent check stops the loop between setLeft and setParent, which calls setLeft(this)
        // back.
        m_left = left;

        // Set the children parent
        if( m_left != null && m_left.getParent() != this )
            m_left.setParent( this );
    }

    /** Sets the parent node.  This routine also appends this node to the
     * parent. */
    public void setParent( BinarySearchTreeNode parent )
    {
        // This node's parent exists, so remove this
        // sub-node from the parent.
        if( m_parent != null )
        {
            // Detach from the old parent first so the node is never linked in two places.
            if( m_parent.getLeft() == this )
                m_parent.setLeft( null );
            else
            if( m_parent.getRight() == this )
                m_parent.setRight( null );
        }

        m_parent = parent;

        // Set the childs parent now
        if( m_parent != null )
        {
            // The side is chosen by key: for parent 10 and key 5 the node goes left. Only an empty
            // slot is filled. An occupied slot is left as it is.
            if( m_parent.compareKey( m_key ) > 0 )
            {
                if( m_parent.getLeft() == null )
                    m_parent.setLeft( this );
            }
            else
            {
                if( m_parent.getRight() == null )
                    m_parent.setRight( this );
            }
        }
    }

    /** Sets the right node. The sub-nodes must be of keys that are more
     * than the key for this node. */
    public void setRight( BinarySearchTreeNode right )
    {
        m_right = right;

        // Set the children parent
        if( m_right != null && m_right.getParent() != this )
            m_right.setParent( this );
    }

    /** Swaps the key with another node. */
    public void swapKeys( BinarySearchTreeNode node )
    {
        // Only keys move. Links stay put, so callers must swap with an in-order neighbour to keep
        // the order valid.
        Comparable temp = getKey();
        setKey( node.getKey() );
        node.setKey( temp );
    }
}
