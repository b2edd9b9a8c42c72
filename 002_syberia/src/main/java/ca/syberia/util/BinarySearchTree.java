package ca.syberia.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 An implementation of a unbalanced binary-search-tree data structure.  
 Keys may be objects that implement the java.lang.Comparable interface.  */
public class BinarySearchTree
{
    /** Used to store the root node of the tree. */
    private BinarySearchTreeNode m_root = null;

    /** Used to store the tree size. */
    private int m_size = 0;

    /**
     Return a boolean if the specified key exists in the tree.
     @param key The key to search for.
     @return boolean true if the key exists in the tree.
     */
    public boolean contains( Comparable key )
    {
        if( get( key ) != null )
            return true;
        else
            return false;
    }

    /**
     Remove the specified key from the tree.
     Returns true if the specified key is removed
     successfully. 
     @param key The key to remove.
     @return boolean true if the key was removed from the tree.
     */
    public boolean delete( Comparable key )
    {
        // find returns the nearest key at or above the one given, so an exact match still has to
        // be checked.
        BinarySearchTreeNode node = find( key );
        BinarySearchTreeNode swapNode;

        // only an exact match can be removed
        if( node == null || node.compareKey( key ) != 0 )
            return false;

        // Now we find a leaf node to swap with
        while( !node.isLeaf() )
        {
            // Swapping keys with the in-order neighbour keeps the order. That neighbour lies
            // deeper, so repeating ends at a leaf that can be cut off without relinking any
            // children.
            if( node.getLeft() == null )
            {
                // Find the minimum node in the right branch.
                swapNode = node.getRight().getMin();
            }
            else
            {
                // Find the maximum node in the left branch.
                swapNode = node.getLeft().getMax();
            }

            // swap them then start all over again!
            swapNode.swapKeys( node );
            // Carry on from the node that now holds the key being deleted.
            node = swapNode;
        }

        // The node is a leaf here, so dispose only detaches it from its parent and clears its key.
        node.dispose();

        // An unlikely event that the root key was the
        // only one present.
        if( m_root == node )
            m_root = null;

        m_size--;

        return true;
    }

    /**
     Implements the standard java.lang.Object equals(Object obj)
     method.  Returns true if the obj is a BinarySearchTree and
     matches this one.
     */
    public boolean equals( Object obj )
    {
        if( !( obj instanceof BinarySearchTree ) )
            return false;

        BinarySearchTree tree = (BinarySearchTree)obj;

        // short circuit if the two trees are not the same size.
        if( tree.size() != this.size() )
            return false;

        // Iterate the tree and compare the two.
        Iterator iter1 = this.iterator();
        // Both sizes are equal, so iter2 never runs out before iter1. Keys are compared in order,
        // so two trees of different shape holding the same keys are equal.
        Iterator iter2 = tree.iterator();

        while( iter1.hasNext() )
        {
            if( !iter1.next().equals( iter2.next() ) )
                return false;
        }

        return true;
    }

    /**
     Returns the key in the tree that matches the specified key.
     @param key The key of the object to be retrieved.
     @return Comparable The key that matches, or null if none.
     */
    public Comparable get( Comparable key )
    {
        BinarySearchTreeNode node = find( key );

        // only an exact match is returned
        if( node == null || node.compareKey( key ) != 0 )
            return null;
        else
            return node.getKey();
    }

    /**
     Returns the maximum key in the tree.  The maximum key is determined by
     comparing keys using java.lang.Comparable's compareTo method.  If the tree
     is empty, null is returned.
     @return Comparable The Max Key in the Tree.
     */
    public Comparable getMax()
    {
        if( m_root == null )
            return null;

        return m_root.getMax().getKey();
    }

     /**
     Returns the minimum key in the tree.  The minimum key is determined by
     comparing keys using java.lang.Comparable's compareTo method.  If the tree
     is empty, null is returned.
     @return Comparable The Minimum Key in the Tree.
     */
    public Comparable getMin()
    {
        if( m_root == null )
            return null;

        return m_root.getMin().getKey();
    }

    /**
     Inserts the key into the tree.  
     @param key The key to be inserted.
     @throws InvalidInputException If the key is already in the tree.
     */
    public void insert(Comparable key ) throws InvalidInputException
    {
        // Same descent as find. A duplicate throws before anything changes, so the tree is left
        // untouched.
        BinarySearchTreeNode curNode = m_root;
        BinarySearchTreeNode parentNode = null;
        while( curNode != null )
        {
            int compareValue = curNode.compareKey( key );
            if( compareValue == 0 )
            {
                throw new InvalidInputException( "Duplicate key found!" );
            }
            else if( compareValue < 0 )
            {
                parentNode = curNode;
                curNode = curNode.getRight();
            }
            else
            {
                parentNode = curNode;
                curNode = curNode.getLeft();
            }
        }

        // Create a new node and insert it into the tree!
        BinarySearchTreeNode newNode = createNode( key, parentNode );
        // createNode links the new node under parentNode itself. Only the first node has no parent
        // and becomes the root.
        if( m_root == null )
            m_root = newNode;

        m_size++;

    }

    /**
     Returns true if the tree has no nodes.
     @return boolean True if the tree has no nodes.
     */
    public boolean isEmpty()
    {
        if( m_root == null )
            return true;
        else
            return false;
    }
    
    /** Returns an extended Iterator, which is a BiDiretionalIterator which 
     * supports deleting nodes.
     * @return Iterator The iterator.
     */
    public BiIterator iterator() 
    {
        // For an empty tree node stays null and the iterator has no elements.
        BinarySearchTreeNode node = m_root;
        if( m_root != null )
            node = m_root.getMin();
        return new NaturalTreeIterator( node );
    }
    
    /** Returns an iterator that starts at a certain node in the tree. The 
     * returned iterator is a BiDirectionlIterator which supports deleting. 
     * @param key The key of the node which the iteration will start.
     * @return Iterator BiDirection Iterator.
     */
    public BiIterator iterator( Comparable key )
    {
        // Starts at the first key at or above key. With keys 10, 20, 30, iterator(15) starts at
        // 20. iterator(35) gets null, and the iterator is placed just past 30, so previous()
        // returns 30.
        return new NaturalTreeIterator( find( key ) );
    }
    
    /** Returns a breadth first iterator. */
    public Iterator iteratorBreadthFirst() 
    {
        return new BreadthFirstTreeIterator( m_root );
    }
    
    /**Returns a breadth first iterator that starts at a certain node in 
     * the tree.
     * @param key The key for the node to start at.
     * @return Iterator A breadth first iterator.
     */
    public Iterator iteratorBreadthFirst( Comparable key ) 
    {
        // Only an exact match starts the walk. A missing key yields an empty iterator rather than
        // the nearest node.
        BinarySearchTreeNode node = find( key );
        
        // only start at an exact match, otherwise the iterator is empty
        if( node == null || node.compareKey( key ) != 0 )
            return new BreadthFirstTreeIterator( null );
        else
            return new BreadthFirstTreeIterator( node );
    }

    /**
     The current size of the tree, or number of nodes.
     @return int The size of the tree (number of nodes).  
     */
    public int size() { return m_size; }

    /** 
     Creates a binary-search-tree node.  This method is to allow 
     extensions of this binary-search-tree to create extension 
     classes of the binary-search-tree node.   Used primarily by the 
     insert method.
     @param key The key for the node to be inserted in the tree.
     @param parent The parent for the node.
     @return BinarySearchTreeNode The node created.
     */
    protected BinarySearchTreeNode createNode( Comparable key,
        BinarySearchTreeNode parent )
    {
        // Subclasses may return a node subtype, but the node must link itself to its parent,
        // because insert does no linking of its own.
        return new BinarySearchTreeNode( key, parent );
    }

    /**
     Provides a way for extensions to this class to locate nodes.  If the
     key was found, then the exact node is found.
     @param key The key to find.
     @return BinarySearchTreeNode The node that is either a match or closest
     match for the key.  Null is returned if the tree is empty.
     */
    protected BinarySearchTreeNode find( Comparable key )
    {
        // If the tree is empty, then return nothing.
        if( m_root == null )
            return null;

        // Returns the smallest key not below key, or null. With keys 10, 20, 30: find(25) gives
        // 30, find(5) gives 10 and find(35) gives null.
        BinarySearchTreeNode curNode = m_root;
        while( true )
        {
            int compareValue = curNode.compareKey( key );
            if( compareValue == 0 )
            {
                return curNode;
            }
            else if( compareValue < 0 )
            {
                // Nothing larger lies below, so the closest larger key is the in-order successor
                // among the ancestors.
                if( curNode.getRight() == null )
                    return curNode.getNext();
                else
                    curNode = curNode.getRight();
            }
            else
            {
                // This key is above the one sought and nothing smaller lies to its left, so it is
                // the closest larger key.
                if( curNode.getLeft() == null )
                    return curNode;
                else
                    curNode = curNode.getLeft();
            }
        }
    }

    /** Bidirectional iterator over the keys of the tree in natural order. */
    protected class NaturalTreeIterator implements BiIterator
    {
        /** The node within the tree that the iterator is currently at. */
        private BinarySearchTreeNode m_node;

        /** Used to indicate that the iterator is at the far end of the tree. */
        private boolean m_atEnd = false;
        
        /** The last key the user returned from the next or previous method. */
        private Object m_lastKey = null;
        
        /** Creates the new iterator that starts at the currect node. */
        public NaturalTreeIterator( BinarySearchTreeNode node )
        {
            // Cursor rule: next() returns m_node's key unless m_atEnd is set. m_atEnd means the
            // cursor sits just after m_node, which is then the maximum.
            m_node = node;

            if( m_node == null && !BinarySearchTree.this.isEmpty() )
            {
                // this handles the case where a invalid element was specified to the
                // iterator() method, therefore we need to setup the iterator to point to
                // the maximum value in the tree, just past the end so that the iterator
                // is valid backwards.
                m_node = find( BinarySearchTree.this.getMax() );
                m_atEnd = true;
            }
        }

        /** Boolean indicates if the iterator has more elements. */
        public boolean hasNext() 
        {
            if( !m_atEnd && m_node != null )
                return true;
            else
                return false;
        }

        /** Returns if there a previous method element available. */
        public boolean hasPrevious() 
        {
            // At the end, previous() returns m_node itself. Otherwise a node must exist before
            // m_node.
            if( m_node != null && ( m_atEnd || m_node.getPrevious() != null ) )
                return true;
            else
                return false;
        }

        /** Returns the next method item in the iteration in order.  */
        public Object next() throws NoSuchElementException 
        {
            if( !hasNext() )
                throw new NoSuchElementException();
                
            Object value = m_node.getKey();      
            
            // At the last node, m_node is kept and m_atEnd is set, so that previous() can still
            // return the last key.
            BinarySearchTreeNode nextNode = m_node.getNext();
            if( nextNode == null )
            {
                m_atEnd = true;
            }
            else
            {
                m_node = nextNode;   
            }  
            
            m_lastKey = value;
            
            return value;
        }

        /** Returns the previous method object in order. */
        public Object previous() throws NoSuchElementException 
        {
            if( !hasPrevious() )
                throw new NoSuchElementException();

            Object value = null; 
                
            if( m_atEnd ) 
            {
                value = m_node.getKey();
                m_atEnd = false;
            }
            else
            {
                // As with ListIterator, next() followed by previous() returns the same key twice.
                m_node = m_node.getPrevious();
                value = m_node.getKey();
            }    
            
            m_lastKey = value;
            
            return value;
        }

        /** Removes the last returned item from the tree. */
        public void remove() throws IllegalStateException
        {
            // Null means nothing has been returned since the last remove, so calling remove twice
            // in a row throws.
            if( m_lastKey == null )
                throw new IllegalStateException();
                
            BinarySearchTree.this.delete( (Comparable)m_lastKey );
            // delete moves keys between nodes and frees a leaf, so the cursor is re-placed at the
            // first key above the removed one.
            m_node = BinarySearchTree.this.find( (Comparable)m_lastKey );
            m_lastKey = null;
        }
    }

    /** The iterator for the breadth first iterator. */
    protected class BreadthFirstTreeIterator implements Iterator
    {
        /** Used to traverse the items in a breadth first way. */
        private LinkedList m_nodeQueue = new LinkedList();
            
        /** Creates the new iterator starting at the specified node. */
        public BreadthFirstTreeIterator( BinarySearchTreeNode node )
        {
            if( node != null )
                m_nodeQueue.addLast( node );
        }
            
        public boolean hasNext() 
        {
            if( m_nodeQueue.size() > 0 )
                return true;
            else
                return false;
        }
        
        /** Gets the next breadth first item. */
        public Object next() throws NoSuchElementException 
        {
            if( !hasNext() )
                throw new NoSuchElementException();
            // Level order: each node's children are queued left before right.
            BinarySearchTreeNode node = 
                (BinarySearchTreeNode)m_nodeQueue.removeFirst();
            if( node.getLeft() != null )
                m_nodeQueue.addLast( node.getLeft() );
            if( node.getRight() != null )
                m_nodeQueue.addLast( node.getRight() );
            return node.getKey();
        }
            
        /** Removal is not supported by this iterator. */
        public void remove() throws UnsupportedOperationException 
        {
            throw new UnsupportedOperationException();
        }
            
    }
}
