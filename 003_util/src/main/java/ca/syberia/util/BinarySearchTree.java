package ca.syberia.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * A basic binary search tree implementation.
 *
 * @param <K> Key value for the nodes.
 */
public class BinarySearchTree<K extends Comparable<K>> {
    /** Root of the tree. */
    private BinarySearchTreeNode<K> m_root = null;
    /** Number of nodes in the tree. */
    private int m_size = 0;

    /**
     * Asks if a key is contained in the tree.
     *
     * @param key Key value to search for.
     * @return True if the key value is in the tree, false otherwise.
     */
    public boolean contains( final K key ) {
        return get( key ) != null;
    }

    /**
     * Removes by swapping the key down into a leaf and unlinking that leaf, so a node object can
     * end up holding a different key than before. Code that keeps node references across a delete
     * must look them up again by key. Returns false when the key is absent.
     */
    public boolean delete( final K key ) {
        BinarySearchTreeNode<K> node = find( key );

        // find gives the node with the smallest key not below the one asked for, so an exact match
        // still has to be checked.
        if ( node == null ||
             node.compareKey( key ) != 0 ) {
            return false;
        }

        // The swap partner may itself have a child, so this repeats until the key reaches a leaf.
        // With no left subtree the successor is used, otherwise the predecessor, which keeps the
        // sorted order intact.
        while( ! node.isLeaf() ) {
            BinarySearchTreeNode<K> swapNode;
            if ( node.getLeft() == null ) {
                swapNode = node.getRight().getMin();
            } else {
                swapNode = node.getLeft().getMax();
            }
            swapNode.swapKeys( node );
            node = swapNode;
        }

        // dispose also unlinks the leaf from its parent.
        node.dispose();

        // Only a root that was itself a leaf gets here. In every other case the root node stays
        // and holds a swapped-in key.
        if ( m_root == node ) {
            m_root = null;
        }

        m_size--;

        return true;
    }

    public boolean equals( final Object obj ) {
        if ( ! ( obj instanceof BinarySearchTree ) ) {
            return false;
        }
        
        BinarySearchTree<K> tree = (BinarySearchTree<K> ) obj;
        
        // Equal sizes mean iter2 cannot run out before iter1 does.
        if ( tree.size() != size() ) {
            return false;
        }
        
        // This is hackish, but is the safest method for the moment because it will invoke all the
        // iterator methods and should work so long as the tree order is unique.
        Iterator<K> iter1 = iterator();
        Iterator<K> iter2 = tree.iterator();
        
        while( iter1.hasNext() ) {
            if ( ! iter1.next().equals( iter2.next() ) ) {
                return false;
            }
        }
        
        return true;
    }
    
    public int hashCode() {
        // Built from the keys in sorted order, as equals compares them, so trees holding the same
        // keys in different shapes hash alike.
        int hash = 17; // Arbitrary prime number
        
        Iterator<K> it = iterator();
        while( it.hasNext() ) {
            hash = 37 * hash + ( it.next().hashCode() ); // 37 is some other arbitrary prime number
        }

        return hash;
    }

    /**
     * Note: Returns null on a key that isn't found.
     * 
     * @param key Key to search for.
     * @return The key if it is in the tree, null otherwise.
     */
    public K get( final K key ) {
        final BinarySearchTreeNode<K> node = find( key );

        if ( node != null &&
             node.compareKey( key ) == 0 ) {
            return node.getKey();
        } else {
            return null;
        }
    }

    /**
     * @return The value for the maximum key, null if no keys.
     */
    public K getMax() {
        if ( m_root == null ) {
            return null;
        } else {
            return m_root.getMax().getKey();
        }
    }

    /**
     * @return The value for the minimum key, null if no keys.
     */
    public K getMin() {
        if ( m_root == null ) {
            return null;
        } else {
            return m_root.getMin().getKey();
        }
    }

    /**
     * Walks down to the empty slot where the key belongs. A duplicate raises InvalidInputException
     * and leaves the tree unchanged. The node is linked to its parent inside its own setParent,
     * reached through createNode.
     */
    public void insert( final K key ) throws InvalidInputException {
        BinarySearchTreeNode<K> curNode = m_root;
        BinarySearchTreeNode<K> parentNode = null;

        while ( curNode != null ) {
            final int compareValue = curNode.compareKey( key );

            if ( compareValue == 0 ) {
                throw new InvalidInputException( "Duplicate key found!" );
            }

            if ( compareValue < 0 ) {
                parentNode = curNode;
                curNode = curNode.getRight();
            } else {
                parentNode = curNode;
                curNode = curNode.getLeft();
            }
        }

        final BinarySearchTreeNode<K> newNode = createNode( key, parentNode );

        // parentNode is null only when the tree was empty, so the new node becomes the root.
        if ( m_root == null ) {
            m_root = newNode;
        }

        m_size++;
    }

    /**
     * @return True if the tree is empty, false otherwise.
     */
    public boolean isEmpty() {
        return ( m_root == null );
    }

    /**
     * Forward iterator.
     *
     * @return Iterator for the tree.
     */
    public BiIterator<K> iterator() {
        BinarySearchTreeNode<K> node = m_root;

        if ( m_root != null ) {
            node = m_root.getMin();
        }

        return new NaturalTreeIterator( node );
    }

    public BiIterator<K> iterator( final K key ) {
        // Starts at the smallest key not below key. If key is above every key, the iterator starts
        // past the end, so only previous() yields anything.
        return new NaturalTreeIterator( find( key ) );
    }

    public Iterator<K> iteratorBreadthFirst() {
        return new BreadthFirstTreeIterator( m_root );
    }

    public Iterator<K> iteratorBreadthFirst( final K key ) {
        // Only an exact match starts a traversal of that subtree; otherwise the iterator is empty.
        final BinarySearchTreeNode<K> node = find( key );

        if ( node != null &&
             node.compareKey( key ) == 0 ) {
            return new BreadthFirstTreeIterator( node );
        } else {
            return new BreadthFirstTreeIterator( null );
        }
    }

    public int size() {
        return m_size;
    }

    /**
     * @param key Key value for the node.
     * @param parent Parent.
     */
    protected BinarySearchTreeNode<K> createNode( final K key, final BinarySearchTreeNode<K> parent ) {
        // Subclasses override this to supply their own node type. The node attaches itself to
        // parent.
        return new BinarySearchTreeNode<K>( key, parent );
    }

    protected BinarySearchTreeNode<K> find( final K key ) {
        // Returns the node with the smallest key greater than or equal to key, or null when the
        // tree is empty or key is above all keys. With keys 10, 20, 30, find(15) gives the node of
        // 20 and find(35) gives null.
        if ( m_root == null ) {
            return null;
        }

        BinarySearchTreeNode<K> curNode = m_root;

        while ( true ) {
            final int compareValue = curNode.compareKey( key );

            if ( compareValue == 0 ) {
                return curNode;
            } else if ( compareValue < 0 ) {
                if ( curNode.getRight() == null ) {
                    // key lies between this node and its successor, so the successor is the
                    // answer. It is null when this node is the maximum.
                    return curNode.getNext();
                } else {
                    curNode = curNode.getRight();
                }
            } else {
                if ( curNode.getLeft() == null ) {
                    // key is below this node's key and nothing smaller lies beneath it, so this
                    // node is the ceiling.
                    return curNode;
                } else {
                    curNode = curNode.getLeft();
                }
            }
        }
    }

    /**
     * The cursor sits between keys, as with a ListIterator. m_node holds the key next() would
     * return. When m_atEnd is set the cursor is past the last key, and m_node stays on the maximum
     * so previous() can return it.
     */
    protected class NaturalTreeIterator implements BiIterator<K> {
        private BinarySearchTreeNode<K> m_node   = null;
        private boolean                 m_atEnd  = false;
        private K                       m_lastKey = null;

        /**
         * @param startingNode The node to start the iterator on.
         */
        public NaturalTreeIterator( final BinarySearchTreeNode<K> startingNode ) {
            m_node = startingNode;
            // A null start on a non-empty tree means past the end.
            if ( m_node == null &&
                 ! isEmpty() ) {
                m_node = find( getMax() );
                m_atEnd = true;
            }
        }

        /**
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            return !m_atEnd && m_node != null;
        }

        /**
         * @see ca.syberia.util.BiIterator#hasPrevious()
         */
        public boolean hasPrevious() {
            return m_node != null && ( m_atEnd || m_node.getPrevious() != null );
        }

        /**
         * @see java.util.Iterator#next()
         * @throws NoSuchElementException If there isn't one.
         */
        public K next() throws NoSuchElementException {
            if ( !hasNext() ) {
                throw new NoSuchElementException();
            }

            final K value = m_node.getKey();
            final BinarySearchTreeNode<K> nextNode = m_node.getNext();

            if ( nextNode == null ) {
                m_atEnd = true;
            } else {
                m_node = nextNode;
            }

            m_lastKey = value;

            return value;
        }

        /**
         * @see ca.syberia.util.BiIterator#previous()
         * @throws NoSuchElementException If there isn't one.
         */
        public K previous() throws NoSuchElementException {
            if ( !hasPrevious() ) {
                throw new NoSuchElementException();
            }

            K value = null;

            // Past the end, the key before the cursor is the one m_node already holds.
            if ( m_atEnd ) {
                value = m_node.getKey();
                m_atEnd = false;
            } else {
                m_node = m_node.getPrevious();
                value = m_node.getKey();
            }

            m_lastKey = value;

            return value;
        }

        /**
         * @see java.util.Iterator#remove()
         * @throws IllegalStateException If next hasn't been called yet.
         */
        public void remove() throws IllegalStateException {
            // m_lastKey is cleared after each remove, so every remove needs a fresh next() or
            // previous() first.
            if ( m_lastKey == null ) {
                throw new IllegalStateException();
            }

            // the cursor then stands before the key that followed the removed one
            final BinarySearchTreeNode<K> last = find( m_lastKey );
            final K nextKey = ( last == null || last.getNext() == null ) ? null : last.getNext().getKey();
            delete( m_lastKey );
            // delete may move keys between nodes, so the cursor is found again by key instead of
            // keeping the old node reference.
            m_node = ( nextKey == null ) ? null : find( nextKey );
            // No following key means the removed key was the maximum. The cursor then goes past
            // the end, resting on the new maximum.
            m_atEnd = ( m_node == null && ! isEmpty() );
            if ( m_atEnd ) {
                m_node = find( getMax() );
            }
            m_lastKey = null;
        }
    }

    /**
     * Level-order traversal using a FIFO queue, visiting the left child before the right.
     */
    protected class BreadthFirstTreeIterator implements Iterator<K> {
        private final LinkedList<BinarySearchTreeNode<K>> m_nodeQueue = new LinkedList<BinarySearchTreeNode<K>>();

        /**
         * @param startingNode Node to start on.
         */
        public BreadthFirstTreeIterator( final BinarySearchTreeNode<K> startingNode ) {
            if ( startingNode != null ) {
                m_nodeQueue.addLast( startingNode );
            }
        }

        /**
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            return m_nodeQueue.size() > 0;
        }

        /**
         * @see java.util.Iterator#next()
         * @throws NoSuchElementException When done.
         */
        public K next() throws NoSuchElementException {
            if ( !hasNext() ) {
                throw new NoSuchElementException();
            }

            final BinarySearchTreeNode<K> node = m_nodeQueue.removeFirst();

            if ( node.getLeft() != null ) {
                m_nodeQueue.addLast( node.getLeft() );
            }

            if ( node.getRight() != null ) {
                m_nodeQueue.addLast( node.getRight() );
            }

            return node.getKey();
        }

        /**
         * @see java.util.Iterator#remove()
         * @throws UnsupportedOperationException
         * @see java.util.Iterator#remove()
         */
        public void remove() throws UnsupportedOperationException {
            throw new UnsupportedOperationException();
        }
    }
}
