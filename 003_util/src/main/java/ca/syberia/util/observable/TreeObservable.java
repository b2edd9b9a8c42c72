package ca.syberia.util.observable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * TreeObservable extends Observable so that changes in children can be
 * propagated to parents.
 * <p>
 * A parent TreeObservable observes its children through
 * <code>observe(TreeObservable object)</code>. When a child changes, it
 * notifies the parent, which in turn notifies its own observers, so that the
 * TreeObservables up the chain learn about the change.
 * <p>
 * The notification argument is a Change describing what has changed; client
 * code usually only needs to look at the Change passed to its update callback.
 */
public class TreeObservable extends Observable implements Observer,
        Serializable {

	/**
	 * Indicates whether a received update is immediately passed on to this
	 * object's observers. <br>
	 * It is initialized to <code>true</code> during the construction of the
	 * object and reset in <code>readResolve()</code> method.
	 */
	private boolean m_isActiveObserver;

	/**
	 * This indicates that while in a paused update state, that this object
	 * actually received some signal. The only interesting information is that
	 * it received something.
	 */
	private boolean m_hasReceivedChangeNotify;

	/**
	 * This list contains all the TreeObservable that this instance observes.
	 */
	private List<TreeObservable> m_observedObjects;
	
	/**
	 * Non-null only while a notification is in progress; it is disposed and cleared afterwards.
	 */
	private Change m_change;

    // **********************************************************************
	// Constructors
	// **********************************************************************

	public TreeObservable() {
		super();

		init();
	}

	/**
	 * Initialize the fields.
	 */
	private void init() {
		m_isActiveObserver = true;
		m_hasReceivedChangeNotify = false;
		m_observedObjects = new ArrayList<>();
	}

    /**
	 * See description above.
	 */
	public void setActiveObserver(boolean active) {
		m_isActiveObserver = active;
	}

	// **********************************************************************
	// o Observed Tree
	// **********************************************************************

	/**
	 * Add the object to the observed objects and register this instance as one
	 * of its observers.
	 * 
	 * @param object observed object.
	 */
	public void observe(TreeObservable object) {
		// Null is ignored. Observing twice lists the object twice, but Observable registers this
		// observer only once.
		if (object != null) {
			m_observedObjects.add(object);
			object.addObserver(this);
		}
	}

	public void unobserve(TreeObservable object) {
		if (object != null) {
			m_observedObjects.remove(object);
			object.deleteObserver(this);
		}
	}

	/**
	 * Stop observing all the observed objects.
	 */
	public void unobserveAll() {
		// m_observedObjects.clear() is not enough, we have to remove this
		// instance as observer from the previously observed objects.
		for (TreeObservable obj : m_observedObjects) {
			obj.deleteObserver(this);
		}
		m_observedObjects.clear();
	}

    // **********************************************************************
	// o Changes
	// **********************************************************************

	public void notifyThisObjectsObservers() {
		// Inactive during the call, so updates that come back while notifying are only recorded,
		// not forwarded. The change must exist before notifyObservers, which passes it as the
		// argument.
		setActiveObserver(false);
		createAndSetChange();
		notifyObservers();
		setActiveObserver(true);
		removeChange();
	}

    /**
     * Notify the whole tree.
	 */
	public void notifyTree() {
		// The whole subtree is deactivated first, so children notifying their parents only set
		// m_hasReceivedChangeNotify. Nodes then notify post-order, the root last, each with its
		// full change tree.
		setActiveTree(false);
		createChangeTree();
		notifyObserversTree();// this is where notification to observers
								// occur
		setActiveTree(true);
		removeChangeTree();
	}

	/**
	 * Create the change tree.
	 *
	 * @return the change create
	 */
	private Change createChangeTree() {
		// A leaf gets a single change. Otherwise a ChangeList holds this node's change first, then
		// each child's subtree in observation order.
		if (m_observedObjects.size() == 0) {
			createAndSetChange();
			
		} else {
			setChange(new ChangeList());

			/** Pre-order */
			getChange().addChange(createChange());

			/** Start observed object **/
			for (TreeObservable obj : m_observedObjects) {
				obj.createChangeTree();
				getChange().addChange(obj.getChange());
			}
			/** End observed object **/
		}
		return getChange();
	}

	private void createAndSetChange() {
		setChange(createChange());
	}

	private Change createChange() {
		Change change;
		// Read before notifying, because Observable.notifyObservers clears the changed flag.
		if (hasChanged()) {
			change = new SingleChange(this);
		} else {
			change = new EmptyChange(this);
		}
		return change;
	}

	/**
	 * The child's change comes first, then this object's own state, taken before update calls
	 * setChanged.
	 */
	private void addChange(Change aChange) {
		ChangeList changeList = new ChangeList();
		changeList.addChange(aChange);
		changeList.addChange(createChange());
		setChange(changeList);
	}

	/**
	 * Remove the change tree.
	 */
	private void removeChangeTree() {
		for (TreeObservable treeObservable : m_observedObjects) {
            TreeObservable obj = treeObservable;
			obj.removeChangeTree();
		}
				
		removeChange();
	}

	private void removeChange() {
		if (getChange() != null) {
			getChange().dispose();
			setChange(null);
		}
	}

	/**
	 * Remove a change but the specifed one.
	 * 
	 * @param exemptChange the child change that is not disposed
	 */
	private void removeChangeExcept(Change exemptChange) {
		Change change = getChange();
		if (change != null) {
			Iterator<Change> i = change.getChangesIterator();
			while (i.hasNext()) {
				Change childChange = i.next();
				// The sender's change stays intact because the sender may still be notifying its
				// other observers with it; the sender disposes it afterwards.
				if (childChange != exemptChange)
					childChange.dispose();
			}
			change.dispose();		
			setChange(null);
		}
	}

	/**
	 * Post-order tree walk
	 */
	private void setActiveTree(boolean active) {
		/** Start observed object **/
		for (TreeObservable obj : m_observedObjects) {
			// Children first, then this node.
			obj.setActiveTree(active);

		}
		/** End observed object **/
		setActiveObserver(active);
	}

	/**
	 * Post-Order tree walk
	 */
	private void notifyObserversTree() {
		/** Start observed object **/
		/**
		 * Iterate over a copy, since notifying may modify the observed list.
		 */
		for (TreeObservable obj : new ArrayList<>(m_observedObjects)) {
			obj.notifyObserversTree();
		}
		/** End observed object **/
		notifyObservers();
	}

	/**
	 * Marks this object as changed if it received a change notification while
	 * inactive, then notifies the observers with the current change.
	 * 
	 * @see java.util.Observable#notifyObservers()
	 */
	@Override
	public void notifyObservers() {
		// A notification received while inactive marks this object changed. Without this,
		// Observable.notifyObservers would not fire.
		if (m_hasReceivedChangeNotify) {
			m_hasReceivedChangeNotify = false;
			setChanged();
		}
		super.notifyObservers(getChange());
	}

    public boolean isActiveObserver() {
		return m_isActiveObserver;
	}

	/**
	 * Default update method calling the update method and setting up the
	 * changes. This is where the observer pattern occurs.
	 * 
	 * @param o the observable that notified this object
	 * @param arg the Change.
	 */
	@Override
	 public void update(Observable o, Object arg) {
		// Runs for every notification, including ones from plain Observables and ones received
		// while inactive.
		localUpdate(o, arg);

		/**
		 * If it is not a TreeObservable, then it is not what we are looking for.
		 */
		if (!(o instanceof TreeObservable))
			return;

		if (isActiveObserver()) {
			// Combined change: the sender's change plus this object's state, passed up the chain.
			addChange((Change) arg);
			// Needed because Observable.notifyObservers does nothing unless changed.
			setChanged();
			super.notifyObservers(getChange());
			removeChangeExcept((Change) arg);
			
		} else {
			m_hasReceivedChangeNotify = true;
		}
	}

    /**
	 * This method is called when this object is notified an update. Subclassers
	 * should override this method to clean up maps or to remove from the graph
	 * certain objects.
	 * @param o the TreeObserayble that notfied
	 * @param arg the change
	 */
	protected void localUpdate(Observable o, Object arg) {
        // Nothing to do.
	}

	/**
	 * Changes should be set with this as the source.
	 **/
	private void setChange(Change change) {
		m_change = change;
	}

    /**
	 * Get the current change.
	 *
	 * @return the change
	 */
	private Change getChange() {
		return m_change;
	}

    /**
	 * Needed to reconstruct the fields after deserialization.
	 */
	public Object readResolve() {
		// A null list means the instance fields were not restored, so they are initialized again.
		if (m_observedObjects == null) {
			init();

			// Restore the observer list of java.util.Observable if it is missing.
			try {
				// The walk climbs from the runtime class, because subclasses put Observable
				// further up. Any failure, including refused reflective access, is ignored.
				for (Class<?> superclass = getClass().getSuperclass(); superclass != null; superclass = superclass
						.getSuperclass()) {
					if (superclass == Observable.class) {
						Field obsField = superclass.getDeclaredField("obs");
						obsField.setAccessible(true);
						if (obsField.get(this) == null) {
							obsField.set(this, new Vector<>());
							break;
						}
					}
				}
			} catch (Exception e) {
                // nothing can be done by the caller anyway.
			}
		} else {
			// java.util.Observable keeps no observers through serialization: observe the observed objects again.
			for (TreeObservable obj : m_observedObjects) {
				obj.addObserver(this);
			}
		}

		return this;
	}
}
