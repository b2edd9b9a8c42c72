package ca.syberia.util;

/**
 * Node class for the binary search tree.
 * 
 * @param <K>
 *            Key value for the node.
 */
public class BinarySearchTreeNode<K extends Comparable<K>> {
	/** Node directly left/less than this one. */
	private BinarySearchTreeNode<K> m_left = null;
	/** Node directly right/greater than this one. */
	private BinarySearchTreeNode<K> m_right = null;
	/** Parent */
	private BinarySearchTreeNode<K> m_parent = null;
	/** Value for the node. */
	private K m_key = null;

	/**
	 * @param key
	 *            Key value for the node.
	 * @param parent
	 *            Parent
	 */
	public BinarySearchTreeNode( final K key, final BinarySearchTreeNode<K> parent ) {
		// setParent below compares this key with the parent's to pick the left or right slot.
		setKey( key );
		setParent( parent ); // Key must be set first
	}

	/**
	 * @param key
	 *            To compare to.
	 * @return Value less than 0 if less, 0 if equal, value greater than 0 if
	 *         greater.
	 */
	public int compareKey( final K key ) {
		// A negative result means this node's key is below key, and BinarySearchTree descends to
		// the right in that case.
		return -key.compareTo( getKey() ); // -1 with the value to have it reverse order
	}

	public int compareKey( final BinarySearchTreeNode<K> node ) {
		return -getKey().compareTo( node.getKey() ); // -1 with the value to have it reverse order
	}

	/**
	 * Disposes of all of the objects referenced directly by this node. After
	 * calling this node will not function as expected.
	 */
	public void dispose() {
		// Unlinks from the parent first. The children are disposed too, so calling this on an
		// inner node drops its whole subtree.
		setParent( null );
		setKey( null );
		if ( getLeft() != null ) {
			getLeft().dispose();
		}
		if ( getRight() != null ) {
			getRight().dispose();
		}
	}

	/**
	 * @return Key value for the node.
	 */
	public K getKey() {
		return m_key;
	}

	public BinarySearchTreeNode<K> getLeft() {
		return m_left;
	}

	/**
	 * @return Node with the lowest key going left from this node
	 */
	public BinarySearchTreeNode<K> getMin() {
		BinarySearchTreeNode<K> curNode = this;

		while ( curNode.getLeft() != null ) {
			curNode = curNode.getLeft();
		}

		return curNode;
	}

	/**
	 * @return Node with the highest value going right from this node
	 */
	public BinarySearchTreeNode<K> getMax() {
		BinarySearchTreeNode<K> curNode = this;

		while ( curNode.getRight() != null ) {
			curNode = curNode.getRight();
		}

		return curNode;
	}

	/**
	 * @return Node with the next highest value
	 */
	public BinarySearchTreeNode<K> getNext() {
		if ( getRight() != null ) {
			return getRight().getMin(); // Leftmost of right sub-tree
		} else // Nothing to the right, need to hunt for the parent
		{
			BinarySearchTreeNode<K> curNode = getParent();

			// Climbs past ancestors with smaller keys. The first larger ancestor is the successor,
			// and null means this node is the maximum. This relies on keys being distinct.
			while ( curNode != null && curNode.compareKey( m_key ) < 0 ) {
				curNode = curNode.getParent();
			}

			return curNode; // Next highest parent
		}
	}

	/**
	 * @return Parent.
	 */
	public BinarySearchTreeNode<K> getParent() {
		return m_parent;
	}

	/**
	 * @return Node with the next lowest value
	 */
	public BinarySearchTreeNode<K> getPrevious() {
		if ( getLeft() != null ) {
			return getLeft().getMax(); // Rightmost of left sub-tree
		} else // Nothing to the left, need to hunt for the parent
		{
			BinarySearchTreeNode<K> curNode = getParent();

			// Mirror of getNext: the first ancestor with a smaller key is the predecessor.
			while ( curNode != null && curNode.compareKey( m_key ) > 0 ) {
				curNode = curNode.getParent();
			}

			return curNode; // Next lowest parent
		}
	}

	public BinarySearchTreeNode<K> getRight() {
		return m_right;
	}

	public boolean isLeaf() {
		return getLeft() == null && getRight() == null;
	}

	/**
	 * @param key
	 *            Key value for the node.
	 */
	public void setKey( final K key ) {
		m_key = key;
	}

	/**
	 * @param left
	 *            Left value for the node.
	 */
	public void setLeft( final BinarySearchTreeNode<K> left ) {
		m_left = left;

		// Once the child already points here, nothing more is done, which ends the mutual calls
		// with setParent.
		if ( m_left != null && m_left.getParent() != this ) {
			m_left.setParent( this ); // Unsets the current parent and sets to
										// this
			// Note: the above will also set m_left for this node because
			// setParent is
			// smart
		}
	}

	/**
	 * @param parent
	 *            Parent value for the node.
	 */
	public void setParent( final BinarySearchTreeNode<K> parent ) {
		// Detaching from the old parent first keeps the node from being listed under two parents.
		if ( m_parent != null ) { // Removing from the current parent
			if ( m_parent.getLeft() == this ) {
				m_parent.setLeft( null );
			} else if ( m_parent.getRight() == this ) {
				m_parent.setRight( null );
			}
		}

		m_parent = parent;

		if ( m_parent != null ) {
			// Equal keys go right. A filled slot is not overwritten. setLeft and setRight reach
			// here with the slot already set, which ends the recursion.
			if ( m_parent.compareKey( m_key ) > 0 ) { // This key is less
														// than the parent's
				if ( m_parent.getLeft() == null ) {
					m_parent.setLeft( this );
				}
			} else if ( m_parent.getRight() == null ) {
				m_parent.setRight( this );
			}
		}
	}

	public void setRight( final BinarySearchTreeNode<K> right ) {
		m_right = right;

		if ( m_right != null && m_right.getParent() != this ) {
			m_right.setParent( this ); // Unsets the current parent and sets to
										// this
			// Note: the above will also set m_right for this node because
			// setParent is
			// smart
		}
	}

	/**
	 * Swaps the key values between this node and the passed node object.
	 * 
	 * @param node
	 *            Node to swap with.
	 */
	public void swapKeys( final BinarySearchTreeNode<K> node ) {
		// Only the keys move. The links stay, so both nodes keep their place in the tree.
		final K temp = getKey();

		setKey( node.getKey() );
		node.setKey( temp );
	}

	/**
	 * @return Returns the left avl node if one exists for subclasses.
	 */
	public AVLNode<K> getLeftAVL() {
		return null;
	}
}
